package com.selvetra.ks;

import java.util.Base64;

/**
 * PEM 디코딩.
 */
public class KSPem {

    /**
     * Returns the DER bytes of a PEM text; the "-----BEGIN/END ...-----" lines are optional.
     */
    public static byte[] decode(String pem) {
        StringBuilder body = new StringBuilder();
        for (String line : pem.split("\r?\n")) {
            if (!line.startsWith("-----")) {
                body.append(line.trim());
            }
        }
        return Base64.getDecoder().decode(body.toString());
    }
}
