package com.selvetra.ks;

/**
 * 저장소에 있는 가입자 인증서 한 개: 인증서 폴더와 그 안의 인증서 파일, 개인키 파일.
 */
public class KSCertificate {

    private final String dirPath;
    private final String certPath;
    private final String keyPath;

    public KSCertificate(String dirPath, String certPath, String keyPath) {
        this.dirPath = dirPath;
        this.certPath = certPath;
        this.keyPath = keyPath;
    }

    /** 인증서가 있는 경로 (GPKI 인증서는 GPKI 폴더 아래에 있다). */
    public String getPath() {
        return dirPath;
    }

    public String getDirPath() {
        return dirPath;
    }

    public String getCertPath() {
        return certPath;
    }

    public String getKeyPath() {
        return keyPath;
    }

    @Override
    public String toString() {
        return certPath;
    }
}
