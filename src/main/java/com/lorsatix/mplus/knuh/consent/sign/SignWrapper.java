/*
 * Keeps one shared cache of unlocked certificates keyed by user ID and signs consent text with
 * them. certificate() connects to the key server, downloads the user's key and certificate,
 * locates it among the device certificates by its DN, and checks the password before caching it.
 * signData() only looks in that cache, so it must follow a successful certificate() for the same
 * user. destroyCertificate and deleteAll both empty the cache but remove certificates from the
 * device in different ways.
 */
package com.lorsatix.mplus.knuh.consent.sign;

import android.content.Context;
import android.util.Base64;

import com.androidKmi.KmiApi;
import com.lorsatix.mplus.knuh.consent.ConsentConstants;
import com.lorsatix.mplus.knuh.framework.util.MPlusLogUtil;
import com.selvetra.ks.KSCertificate;
import com.selvetra.ks.KSCertificateLoader;
import com.selvetra.ks.KSCertificateManager;
import com.selvetra.ks.KSException;
import com.selvetra.ks.KSSign;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class SignWrapper {

    /**
     * Created on the first getInstance call, so every caller shares the same certificate cache.
     */
    private static SignWrapper instance;

    private final KmiApi kmiApi = new KmiApi();

    /**
     * Maps user ID to certificate and password, and a later successful certificate() for the same
     * user replaces the entry.
     */
    private Map<String, CertificateInfo> certificateMap;

    private SignWrapper() {
        certificateMap = new HashMap<>();
    }

    public static SignWrapper getInstance() {
        if (instance == null) {
            instance = new SignWrapper();
        }
        return instance;
    }

    public void destroyCertificate() {
        MPlusLogUtil.INFO(getClass(), "인증서 모두 제거 - " + certificateMap.size());
        // Only certificates that are in the cache are deleted from the device store here.
        for (CertificateInfo certInfo : certificateMap.values()) {
            KSCertificateManager.deleteCert(certInfo.getCertificate());
        }
        certificateMap.clear();
    }

    /**
     * 가입자 인증서 삭제
     */
    public void deleteAll() {
        String dn = "ou=대구파티마병원,ou=의료,o=SignKorea,c=KR";
        // Deletion goes by a fixed DN through KmiApi rather than by the cached entries, and the
        // cache is cleared even when the result is false.
        boolean result = kmiApi.CertBatchDel(dn);
        certificateMap.clear();
        MPlusLogUtil.INFO(getClass(), "인증서 모두 제거 성공여부 - " + result + ", dn:" + dn);
    }

    public boolean isCertificate(String userId) {
        return certificateMap.containsKey(userId);
    }

    public boolean certificate(Context context, String userId, String password) throws Exception {
        boolean result = false;
        // 인증서 다운로드
        String certDN = downloadCertificate(userId);

        if (certDN != null) {
            Vector<KSCertificate> certificateVector = KSCertificateLoader.getUserCertificateList(context);
            // The index points into the list read just above, and a negative value means the
            // downloaded DN was not found on the device.
            int index = KSCertificateLoader.getUserCertificate(certDN, context);
            if (index >= 0) {
                KSCertificate certificate = certificateVector.get(index);
                // A wrong password leaves the cache unchanged and returns false, as does a null DN
                // from the download, while a connection failure throws instead.
                if (KSCertificateManager.checkPwd(certificate, password)) {
                    CertificateInfo certInfo = new CertificateInfo(certificate, password);
                    certificateMap.put(userId, certInfo);
                    result = true;
                }
            }
        }

        return result;
    }

    public String signData(String userId, String signData) {
        String certResult = null;
        CertificateInfo certInfo = certificateMap.get(userId);
        if (certInfo != null) {
            String hashValue;
            try {
                // 특수문자 '^' 제거
                hashValue = signData.replaceAll("\\^", "");
                MPlusLogUtil.DEBUG(getClass(), "동의서 전자서명 시작 ^문자 제거:" + hashValue);
                //고객전자서명 진행
                byte[] result = KSSign.koscomSign(certInfo.getCertificate(), hashValue, certInfo.getPassword());
                // Base64.DEFAULT inserts line breaks into long output, so the returned string can
                // contain newlines.
                certResult = new String(Base64.encode(result, Base64.DEFAULT));
            } catch (KSException e) {
                // A signing failure yields null, the same result as a user with no cached
                // certificate, so callers can't tell the two apart.
                e.printStackTrace();
            }
        }

        return certResult;
    }

    public String getCertificateInfo() {
        return certificateMap.toString();
    }

    private String downloadCertificate(String userId) throws Exception {
        MPlusLogUtil.DEBUG(getClass(), "인증서버 연결:" + ConsentConstants.CERT_SERVER_IP + "(" + ConsentConstants.CERT_SERVER_PORT + ")");
        // A failed connect throws with the KmiApi error message, while a null DN from
        // GetKeyAndCert is returned as is.
        if (!kmiApi.kmsConnect(ConsentConstants.CERT_SERVER_IP, ConsentConstants.CERT_SERVER_PORT)) {
            MPlusLogUtil.DEBUG(getClass(), "인증서버 연결실패 " + " KMIAPI 에러메시지:" + kmiApi.errorMsg());

            throw new Exception("인증서버 연결실패 - " + kmiApi.errorMsg());
        } else {
            MPlusLogUtil.DEBUG(getClass(), "인증서버 연결성공");
        }
        String certDN = kmiApi.GetKeyAndCert(userId);
        MPlusLogUtil.DEBUG(getClass(), "인증서 가져오기: " + userId + "-" + certDN);
        kmiApi.kmsDisconnect();
        MPlusLogUtil.DEBUG(getClass(), "인증서버 연결해제");

        return certDN;
    }
}
