/*
 * Turns data into lowercase hex digests: sha256 hashes an optional salt followed by the data, and
 * paymentHash takes the MD5 hex of a string and Base64-encodes that hex text.
 */
package com.lorsatix.mplus.knuh.framework.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MPlusHashUtil {

    public static String sha256(String salt, byte[] data) throws Exception {

        String hash = "";

        // Only null is rejected; an empty array still gets a digest.
        if (data == null) {
            throw new Exception("Hash를 적용할 데이터가 없음");
        }

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.reset();

            // The salt is trimmed and skipped when null or blank, so sha256(null, d) and sha256("
            // ", d) give the same hash; otherwise its bytes go in ahead of the data.
            if (salt != null && !"".equals(salt.trim())) {
                md.update(salt.trim().getBytes());
            }

            byte[] hashedData = md.digest(data);
            StringBuilder sb = new StringBuilder();

            for (byte hashedDatum : hashedData) {
                // Masking with 0xFF turns the signed byte into 0–255, e.g. -1 becomes "ff" and 10
                // becomes "a", which is padded to "0a" below, so the result is always 64
                // characters.
                String hexString = Integer.toHexString(hashedDatum & 0xFF);

                if (hexString.length() == 1) {
                    sb.append('0');
                }

                sb.append(hexString);
            }

            hash = sb.toString();

        } catch (Exception e) {
            // Any failure, including a missing algorithm, is rethrown with the original as its
            // cause.
            throw new Exception("SHA-256적용 실패", e);
        }

        return hash;
    }

    /**
     * 결제 시스템 Hash적용용 MD5
     *
     * @param strData
     * @return
     */
    public static String paymentHash(String strData) {
        String hexStr = "";

        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(strData.getBytes());
            byte[] hash = digest.digest();
            StringBuilder buf = new StringBuilder();

            for (byte aHash : hash) {
                String h = Integer.toHexString(0xFF & aHash);

                if (h.length() == 1) {
                    h = "0" + h;
                }

                buf.append(h);
            }

            hexStr = buf.toString();

            // Flag 0 is Base64.DEFAULT, which wraps lines, so the 32 hex characters become 44
            // Base64 characters followed by a newline.
            byte[] result = Base64.encode(hexStr.getBytes(), 0);
            hexStr = new String(result);

        } catch (NoSuchAlgorithmException e) {
            MPlusLogUtil.ERROR(MPlusHashUtil.class, "Hash알고리즘이 없음", e);
        }

        // When MD5 is unavailable the result is the empty string; a null strData is not caught and
        // its exception propagates.
        return hexStr;

    }

}
