// Stand-in for the hospital's key management (KMI) server, which cannot be had: a small TCP server on
// 127.0.0.1 holding its own CA. For each configured user (id and password) it issues on request a
// certificate with subject "cn=<id>," + HOSPITAL_DN and the private key as a password-encrypted PKCS#8
// (PBES2, AES-256-CBC) under that user's password, with a randomNum attribute. Protocol: see KmiApi.
package standin;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.RFC4519Style;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfoBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.math.BigInteger;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KeyServer extends LoopbackServer {

    /** The hospital DN that SignWrapper.deleteAll batch-deletes under. */
    public static final String HOSPITAL_DN = "ou=대구파티마병원,ou=의료,o=SignKorea,c=KR";

    private static final String CA_DN = "cn=KeyServer CA,ou=AccreditedCA,o=SignKorea,c=KR";

    private static final ASN1ObjectIdentifier RANDOM_NUM = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3");

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final Provider bc = new BouncyCastleProvider();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> users;
    private final Map<String, byte[][]> issued = new ConcurrentHashMap<>();
    private final KeyPair caKeyPair;

    private KeyServer(int port, Map<String, String> users) throws Exception {
        super(port, "KeyServer");
        this.users = new HashMap<>(users);
        caKeyPair = newKeyPair();
        startAccepting();
    }

    /** Starts the server on 127.0.0.1:port for the given users (id to password). */
    public static KeyServer start(int port, Map<String, String> users) throws Exception {
        return new KeyServer(port, users);
    }

    @Override
    void serve(Socket socket) {
        try (Socket s = socket;
             DataInputStream in = new DataInputStream(s.getInputStream());
             DataOutputStream out = new DataOutputStream(s.getOutputStream())) {
            while (true) {
                String command = in.readUTF();
                String userId = in.readUTF();
                if (!"GET".equals(command) || !users.containsKey(userId)) {
                    out.writeInt(1);
                    out.writeUTF("unknown user: " + userId);
                } else {
                    byte[][] pair = issued.computeIfAbsent(userId, this::issue);
                    out.writeInt(0);
                    for (byte[] block : pair) {
                        out.writeInt(block.length);
                        out.write(block);
                    }
                }
                out.flush();
            }
        } catch (EOFException e) {
            // client disconnected
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Returns { certificate DER, encrypted PKCS#8 key } for the user. */
    private byte[][] issue(String userId) {
        try {
            KeyPair keyPair = newKeyPair();
            Date now = new Date();
            X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(
                    new X500Name(RFC4519Style.INSTANCE, CA_DN), new BigInteger(64, random),
                    new Date(now.getTime() - DAY_MS), new Date(now.getTime() + 365 * DAY_MS),
                    new X500Name(RFC4519Style.INSTANCE, "cn=" + userId + "," + HOSPITAL_DN), keyPair.getPublic());
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
            builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
            byte[] cert = builder.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider(bc).build(caKeyPair.getPrivate())).getEncoded();

            byte[] randomNum = new byte[20];
            random.nextBytes(randomNum);
            PrivateKeyInfo plain = PrivateKeyInfo.getInstance(keyPair.getPrivate().getEncoded());
            PrivateKeyInfo withRandom = new PrivateKeyInfo(plain.getPrivateKeyAlgorithm(), plain.parsePrivateKey(),
                    new DERSet(new Attribute(RANDOM_NUM, new DERSet(new DERBitString(randomNum)))));
            byte[] key = new PKCS8EncryptedPrivateKeyInfoBuilder(withRandom).build(
                    new JcePKCSPBEOutputEncryptorBuilder(NISTObjectIdentifiers.id_aes256_CBC).setProvider(bc)
                            .build(users.get(userId).toCharArray())).getEncoded();
            return new byte[][]{cert, key};
        } catch (Exception e) {
            throw new IllegalStateException("cannot issue a certificate for " + userId, e);
        }
    }

    private KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", bc);
        generator.initialize(2048, random);
        return generator.generateKeyPair();
    }
}
