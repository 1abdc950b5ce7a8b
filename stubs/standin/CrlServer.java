// Stand-in for the certificate authority's CRL server, which cannot be had: a small TCP server on
// 127.0.0.1 speaking the client's protocol (CrlExchangeSession, KSClient). A message is [type 1 byte]
// [length 4 bytes big-endian][data]. Type 1 carries the client's X25519 public key and is answered with
// a fresh one of the server's; the session key is the SHA-256 of the shared value. Type -16 carries,
// as a 12-byte nonce and AES-256-GCM ciphertext with tag, the certificate (2-byte big-endian length,
// then the DER). A certificate whose serial number is not on the revocation list gets a reply (its
// serial, encrypted); a revoked or unreadable one gets none: the connection is closed.
package standin;

import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.agreement.X25519Agreement;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.generators.X25519KeyPairGenerator;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.modes.GCMModeCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.X25519KeyGenerationParameters;
import org.bouncycastle.crypto.params.X25519PublicKeyParameters;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class CrlServer extends LoopbackServer {

    private static final int NONCE_LENGTH = 12;
    /** an idle connection is dropped after this: the client never closes its session */
    private static final int IDLE_TIMEOUT_MS = 10000;

    private final SecureRandom random = new SecureRandom();
    private final Set<BigInteger> revokedSerials;

    private CrlServer(int port, Collection<BigInteger> revokedSerials) throws IOException {
        super(port, "CrlServer");
        this.revokedSerials = new HashSet<>(revokedSerials);
        startAccepting();
    }

    /** Starts the server on 127.0.0.1:port with the serial numbers it holds as revoked. */
    public static CrlServer start(int port, Collection<BigInteger> revokedSerials) throws IOException {
        return new CrlServer(port, revokedSerials);
    }

    @Override
    void serve(Socket socket) {
        try (Socket s = socket;
             DataInputStream in = new DataInputStream(s.getInputStream());
             DataOutputStream out = new DataOutputStream(s.getOutputStream())) {
            s.setSoTimeout(IDLE_TIMEOUT_MS);
            byte[] sessionKey = null;
            while (true) {
                byte type = in.readByte();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                if (type == 1) {
                    X25519KeyPairGenerator generator = new X25519KeyPairGenerator();
                    generator.init(new X25519KeyGenerationParameters(random));
                    AsymmetricCipherKeyPair keyPair = generator.generateKeyPair();
                    sessionKey = agree(keyPair, data);
                    send(out, type, ((X25519PublicKeyParameters) keyPair.getPublic()).getEncoded());
                } else if (type == -16) {
                    BigInteger serial = serialOf(decrypt(sessionKey, data));
                    if (serial == null || revokedSerials.contains(serial)) {
                        return;
                    }
                    send(out, type, encrypt(sessionKey, serial.toByteArray()));
                }
            }
        } catch (IOException e) {
            // client gone, idle or closed
        }
    }

    /** The session key, or null when the client's key is unusable (the client then exchanges again). */
    private static byte[] agree(AsymmetricCipherKeyPair keyPair, byte[] clientKey) {
        if (clientKey.length != X25519PublicKeyParameters.KEY_SIZE) {
            return null;
        }
        X25519Agreement agreement = new X25519Agreement();
        agreement.init(keyPair.getPrivate());
        byte[] shared = new byte[agreement.getAgreementSize()];
        try {
            agreement.calculateAgreement(new X25519PublicKeyParameters(clientKey, 0), shared, 0);
        } catch (IllegalStateException e) {
            return null;
        }
        SHA256Digest digest = new SHA256Digest();
        digest.update(shared, 0, shared.length);
        byte[] sessionKey = new byte[digest.getDigestSize()];
        digest.doFinal(sessionKey, 0);
        return sessionKey;
    }

    /** The serial number of the length-prefixed certificate, or null when it cannot be read. */
    private static BigInteger serialOf(byte[] plain) {
        if (plain == null || plain.length < 2) {
            return null;
        }
        int length = ((plain[0] & 0xff) << 8) | (plain[1] & 0xff);
        try {
            return Certificate.getInstance(Arrays.copyOfRange(plain, 2, 2 + length)).getSerialNumber().getValue();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static byte[] decrypt(byte[] sessionKey, byte[] message) {
        if (sessionKey == null || message.length < NONCE_LENGTH) {
            return null;
        }
        try {
            GCMModeCipher cipher = GCMBlockCipher.newInstance(AESEngine.newInstance());
            cipher.init(false, new AEADParameters(new KeyParameter(sessionKey), 128, Arrays.copyOf(message, NONCE_LENGTH)));
            byte[] plain = new byte[cipher.getOutputSize(message.length - NONCE_LENGTH)];
            int length = cipher.processBytes(message, NONCE_LENGTH, message.length - NONCE_LENGTH, plain, 0);
            cipher.doFinal(plain, length);
            return plain;
        } catch (Exception e) {
            return null;
        }
    }

    private byte[] encrypt(byte[] sessionKey, byte[] plain) throws IOException {
        byte[] nonce = new byte[NONCE_LENGTH];
        random.nextBytes(nonce);
        GCMModeCipher cipher = GCMBlockCipher.newInstance(AESEngine.newInstance());
        cipher.init(true, new AEADParameters(new KeyParameter(sessionKey), 128, nonce));
        byte[] message = Arrays.copyOf(nonce, NONCE_LENGTH + cipher.getOutputSize(plain.length));
        int length = cipher.processBytes(plain, 0, plain.length, message, NONCE_LENGTH);
        try {
            cipher.doFinal(message, NONCE_LENGTH + length);
        } catch (Exception e) {
            throw new IOException(e);
        }
        return message;
    }

    private static void send(DataOutputStream out, byte type, byte[] data) throws IOException {
        out.writeByte(type);
        out.writeInt(data.length);
        out.write(data);
        out.flush();
    }
}
