/*
 * Builds the consent endpoint URLs by appending fixed paths to Setting.SERVER_URL when the class
 * loads, and reads the certificate server address from system properties.
 */
package com.lorsatix.mplus.knuh.consent;

import com.lorsatix.mplus.knuh.Setting;

public class ConsentConstants {

    /**
     * Read once at class initialization, so later changes elsewhere do not affect the URLs below.
     */
    private static final String SERVER_URL = Setting.SERVER_URL;

    public static final String CONSENT_POPUP_URL = ConsentConstants.SERVER_URL + "/"; //서명

    public static final String CONSENT_WEBSERVICE = ConsentConstants.SERVER_URL + "/ConsentSvc.asmx"; //전자동의 폼 상세 / 날인

    public static final String HOSPITAL_WEBSERVICE = ConsentConstants.SERVER_URL + "/HospitalSvc.asmx"; // 병원 체크

    public static final String CONSENT_IMAGE_UPLOAD_URL = ConsentConstants.SERVER_URL + "/fileUploadAll.aspx"; //이미지 업로드

    public static final String CONSENT_SERVICE_URL = Setting.CONSENT_SERVICE_URL;

    public static final String CERT_SERVER_IP = System.getProperty("mplus.certServerIp", "192.168.100.140");

    /**
     * Integer.getInteger returns 7800 when the property is missing or is not a valid integer.
     */
    public static final int CERT_SERVER_PORT = Integer.getInteger("mplus.certServerPort", 7800);

    public static final String HOSPITAL_TYPE = "111";

    public static final String DEVICE_TYPE = "AND";
}
