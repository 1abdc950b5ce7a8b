// Stand-in for the key management server client library (com.androidKmi.KmiApi), which no registry
// serves. It talks to the key server stand-in (standin.KeyServer) over a small plain protocol:
// the request is writeUTF("GET"), writeUTF(userId); the answer is writeInt(0) followed by the
// certificate and the password-encrypted key (each writeInt(length) + bytes), or writeInt(1) and
// writeUTF(message) for an unknown user. The pair is stored in the device's NPKI folder under
// CertificateStorageConstants.STORAGE_ROOT.
package com.androidKmi;

import com.selvetra.ks.CertificateStorageConstants;
import com.selvetra.ks.KSCertificateManager;
import com.selvetra.ks.KSException;
import com.selvetra.ks.KSX509Util;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.RFC4519Style;
import org.bouncycastle.asn1.x509.Certificate;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

public class KmiApi {

    private static final int TIMEOUT_MS = 10000;

    private Socket socket;
    private DataInputStream in;
    private DataOutputStream out;
    private String errorMsg = "";

    public boolean kmsConnect(String ip, int port) {
        kmsDisconnect();
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(ip, port), TIMEOUT_MS);
            s.setSoTimeout(TIMEOUT_MS);
            socket = s;
            in = new DataInputStream(s.getInputStream());
            out = new DataOutputStream(s.getOutputStream());
            errorMsg = "";
            return true;
        } catch (IOException | IllegalArgumentException e) {
            errorMsg = e.getMessage() != null ? e.getMessage() : e.toString();
            return false;
        }
    }

    public String errorMsg() {
        return errorMsg;
    }

    /**
     * Fetches the user's certificate and key, stores them and returns the certificate's subject DN;
     * null for an unknown user (errorMsg tells why).
     */
    public String GetKeyAndCert(String userId) throws IOException, KSException {
        if (out == null) {
            errorMsg = "not connected";
            return null;
        }
        out.writeUTF("GET");
        out.writeUTF(userId);
        out.flush();
        if (in.readInt() != 0) {
            errorMsg = in.readUTF();
            return null;
        }
        byte[] cert = readBlock();
        byte[] key = readBlock();
        if (!KSCertificateManager.saveCertAndKey(CertificateStorageConstants.STORAGE_ROOT, cert, key, null)) {
            throw new IOException("cannot store the certificate of " + userId);
        }
        return new KSX509Util(cert).getSubjectDn();
    }

    public void kmsDisconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
        socket = null;
        in = null;
        out = null;
    }

    /**
     * Deletes each stored certificate whose subject lies under dn (dn plus at least one more RDN).
     * True when every such certificate was deleted.
     */
    public boolean CertBatchDel(String dn) {
        X500Name base = new X500Name(RFC4519Style.INSTANCE, dn);
        boolean result = true;
        File[] cas = new File(CertificateStorageConstants.STORAGE_ROOT, "NPKI").listFiles(File::isDirectory);
        for (File ca : cas == null ? new File[0] : cas) {
            File[] users = new File(ca, "USER").listFiles(File::isDirectory);
            for (File user : users == null ? new File[0] : users) {
                File cert = new File(user, "signCert.der");
                if (cert.isFile() && isUnder(cert, base)) {
                    result &= KSCertificateManager.deleteCert(cert.getPath()) == 0;
                }
            }
        }
        return result;
    }

    private static boolean isUnder(File certFile, X500Name base) {
        try {
            X500Name subject = Certificate.getInstance(Files.readAllBytes(certFile.toPath())).getSubject();
            return subject.size() > base.size()
                    && RFC4519Style.INSTANCE.areEqual(new X500Name(Arrays.copyOf(subject.getRDNs(), base.size())), base);
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    private byte[] readBlock() throws IOException {
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        return data;
    }
}
