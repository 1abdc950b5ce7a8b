package com.selvetra.ks;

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

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * CRL 검증 서버와의 키 교환(X25519) 및 메시지 암호화(AES-256-GCM) 클라이언트.
 * keyInit 의 공개키를 보내고, 서버의 공개키로 keyFinal 하면 공유키가 정해진다.
 */
public class KSClient {

    private final SecureRandom random = new SecureRandom();

    private AsymmetricCipherKeyPair keyPair;

    private byte[] sessionKey;

    /** 새 키 쌍을 만들고 보낼 공개키(32 바이트)를 준다. */
    public byte[] keyInit() {
        X25519KeyPairGenerator generator = new X25519KeyPairGenerator();
        generator.init(new X25519KeyGenerationParameters(random));
        keyPair = generator.generateKeyPair();
        return ((X25519PublicKeyParameters) keyPair.getPublic()).getEncoded();
    }

    /**
     * 서버의 공개키로 공유키를 만든다. 0 성공, -1 응답 없음 또는 keyInit 전, -2 잘못된 공개키,
     * -100 공유값이 0 (새 키로 다시 교환해야 함).
     */
    public int keyFinal(byte[] reply) {
        if (reply == null || keyPair == null) {
            return -1;
        }
        if (reply.length != X25519PublicKeyParameters.KEY_SIZE) {
            return -2;
        }
        X25519Agreement agreement = new X25519Agreement();
        agreement.init(keyPair.getPrivate());
        byte[] shared = new byte[agreement.getAgreementSize()];
        try {
            agreement.calculateAgreement(new X25519PublicKeyParameters(reply, 0), shared, 0);
        } catch (IllegalStateException e) {
            return -100;
        }
        SHA256Digest digest = new SHA256Digest();
        digest.update(shared, 0, shared.length);
        sessionKey = new byte[digest.getDigestSize()];
        digest.doFinal(sessionKey, 0);
        KSUtil.removeBytes(shared);
        return 0;
    }

    /** encrypt 의 역: nonce 를 떼고 복호화한다. 세션키로 만든 것이 아니면 인증 태그 검사에서 예외가 난다. */
    public byte[] decrypt(byte[] message) throws Exception {
        GCMModeCipher cipher = GCMBlockCipher.newInstance(AESEngine.newInstance());
        cipher.init(false, new AEADParameters(new KeyParameter(sessionKey), 128, Arrays.copyOf(message, 12)));
        byte[] out = new byte[cipher.getOutputSize(message.length - 12)];
        int len = cipher.processBytes(message, 12, message.length - 12, out, 0);
        cipher.doFinal(out, len);
        return out;
    }

    /** 12 바이트 nonce 뒤에 암호문과 인증 태그를 붙여 준다. */
    public byte[] encrypt(byte[] data) throws Exception {
        if (sessionKey == null) {
            throw new IllegalStateException("key exchange not finished");
        }
        byte[] nonce = new byte[12];
        random.nextBytes(nonce);
        GCMModeCipher cipher = GCMBlockCipher.newInstance(AESEngine.newInstance());
        cipher.init(true, new AEADParameters(new KeyParameter(sessionKey), 128, nonce));
        byte[] out = new byte[nonce.length + cipher.getOutputSize(data.length)];
        System.arraycopy(nonce, 0, out, 0, nonce.length);
        int len = cipher.processBytes(data, 0, data.length, out, nonce.length);
        cipher.doFinal(out, nonce.length + len);
        return out;
    }
}
