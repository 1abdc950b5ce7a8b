/*
 * Helpers for certificate login: one decrypts a password sent as SEED-CBC ciphertext under a
 * 16-byte key, one checks a password's make-up, two map a certificate, key or folder path to the
 * matching certificate or key path, and the rest read, write and zero byte arrays. The decryptor
 * wipes its work buffer with removeBytes; the caller owns the returned plaintext and can wipe it
 * the same way.
 */
package com.selvetra.ks;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * 파일, 경로, 비밀번호 관련 공통 함수.
 */
public class KSUtil {

    /**
     * The NPKI names are whole file names; the GPKI names are suffixes after an ID, so the path
     * helpers swap only the suffix.
     */
    private static final String SIGN_CERT = "signCert.der";
    private static final String SIGN_KEY = "signPri.key";
    private static final String GPKI_CERT = "_sig.cer";
    private static final String GPKI_KEY = "_sig.key";

    /**
     * 보안 키패드(TransKey)가 넘긴 암호화된 비밀번호를 복호화한다: encKey 는 16 바이트 SEED 세션키,
     * encData 는 그 키로 SEED-CBC(IV 0, PKCS#7 패딩) 암호화한 비밀번호.
     */
    public static byte[] getPasswdFromTranskeyEncData(byte[] encData, byte[] encKey) throws KSException {
        // SEED works on 16-byte blocks, so empty ciphertext, ciphertext that is not whole blocks,
        // or a key not exactly 16 bytes is refused with -3501 before any cipher is built.
        if (encData == null || encKey == null || encKey.length != 16 || encData.length == 0 || encData.length % 16 != 0) {
            throw new KSException(-3501);
        }
        try {
            BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
            cipher.init(false, new ParametersWithIV(new KeyParameter(encKey), new byte[16]));
            // getOutputSize gives an upper bound and doFinal strips the padding: for 32 bytes of
            // ciphertext holding a 20-byte password, buf has 32 bytes and len ends at 20.
            byte[] buf = new byte[cipher.getOutputSize(encData.length)];
            int len = cipher.processBytes(encData, 0, encData.length, buf, 0);
            len += cipher.doFinal(buf, len);
            // Only the len plaintext bytes are copied, and the larger buffer is then zeroed so no
            // second copy stays in memory.
            byte[] plain = Arrays.copyOf(buf, len);
            removeBytes(buf);
            return plain;
        } catch (Exception e) {
            throw new KSException(-3501);
        }
    }

    /**
     * 인증서 비밀번호 규칙: 10자 이상, 영문자와 숫자와 특수문자를 모두 포함.
     */
    public static boolean isValidPassword(byte[] pw) throws KSException {
        if (pw == null) {
            throw new KSException(-3602);
        }
        boolean letter = false, digit = false, special = false;
        // Bytes are signed, so bytes of 0x80 and up reach Character as negative values and match
        // no class; only ASCII letters and digits count, and special means other printable ASCII
        // except space.
        for (byte b : pw) {
            if (Character.isLetter(b)) {
                letter = true;
            } else if (Character.isDigit(b)) {
                digit = true;
            } else if (b > 0x20 && b < 0x7f) {
                special = true;
            }
        }
        // Length counts bytes, not characters: "abcdefgh1!" is 10 bytes and passes.
        return pw.length >= 10 && letter && digit && special;
    }

    /**
     * 인증서 파일, 개인키 파일 또는 인증서 폴더의 경로로부터 인증서 파일 경로를 만든다.
     */
    public static String makeCertFilePath(String path) {
        // For example .../signPri.key becomes .../signCert.der and .../ID_sig.key becomes
        // .../ID_sig.cer; a path ending in none of the names is taken as a folder.
        if (path.endsWith(SIGN_CERT) || path.endsWith(GPKI_CERT)) {
            return path;
        }
        if (path.endsWith(SIGN_KEY)) {
            return path.substring(0, path.length() - SIGN_KEY.length()) + SIGN_CERT;
        }
        if (path.endsWith(GPKI_KEY)) {
            return path.substring(0, path.length() - GPKI_KEY.length()) + GPKI_CERT;
        }
        return new File(path, SIGN_CERT).getPath();
    }

    /**
     * 인증서 파일, 개인키 파일 또는 인증서 폴더의 경로로부터 개인키 파일 경로를 만든다.
     */
    public static String makeKeyFilePath(String path) {
        if (path.endsWith(SIGN_KEY) || path.endsWith(GPKI_KEY)) {
            return path;
        }
        if (path.endsWith(SIGN_CERT)) {
            return path.substring(0, path.length() - SIGN_CERT.length()) + SIGN_KEY;
        }
        if (path.endsWith(GPKI_CERT)) {
            return path.substring(0, path.length() - GPKI_CERT.length()) + GPKI_KEY;
        }
        return new File(path, SIGN_KEY).getPath();
    }

    public static byte[] readFile(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }

    /** 비밀 값이 메모리에 남지 않도록 0 으로 덮어쓴다. */
    public static void removeBytes(byte[] data) {
        if (data != null) {
            Arrays.fill(data, (byte) 0);
        }
    }

    public static void saveFileAppend(String path, byte[] data, boolean append) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path, append)) {
            out.write(data);
        }
    }
}
