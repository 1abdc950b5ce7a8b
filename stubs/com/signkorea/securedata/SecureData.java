// Stand-in for the secure password holder library (com.signkorea.securedata.SecureData), which is not
// served by any registry: a plain holder of the secret bytes, with no protection in memory.
package com.signkorea.securedata;

import java.util.Arrays;

public class SecureData {

    private byte[] data;

    private byte[] plain;

    public SecureData(byte[] data) {
        this.data = data == null ? null : data.clone();
    }

    public boolean hasSecureData() {
        return data != null;
    }

    /** Returns a plain copy of the secret; clearPlain wipes the last copy handed out. */
    public byte[] getData() {
        plain = data == null ? null : data.clone();
        return plain;
    }

    public void clearPlain() {
        if (plain != null) {
            Arrays.fill(plain, (byte) 0);
            plain = null;
        }
    }
}
