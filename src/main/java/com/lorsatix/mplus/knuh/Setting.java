/*
 * Chooses server endpoints once, during class initialization, from BuildConfig.DEPLOY_PHASE. Debug
 * reads JVM system properties and falls back to fixed local addresses, Release uses fixed https
 * addresses, and any other phase yields null. DEBUG_MODE is true only for the Debug phase.
 */
package com.lorsatix.mplus.knuh;

import com.lorsatix.mplus.knuh.setting.DeployPhase;

public class Setting {

    public static final String SERVER_URL = initServerUrl();

    public static final String SERVICE_URL = initServiceUrl();

    public static final String CONSENT_SERVICE_URL = initConsentServerUrl();

    public static final boolean DEBUG_MODE = BuildConfig.DEPLOY_PHASE == DeployPhase.Debug;

    private static String initServerUrl() {
        switch (BuildConfig.DEPLOY_PHASE) {
            case Debug:
                // System.getProperty returns the second argument when the property is not set, so
                // a debug run needs no extra configuration.
                return System.getProperty("mplus.serverUrl", "http://192.168.101.95:8092");
            case Release:
                return "https://consent.hospital.example";
            default:
                // A null here reaches ConsentConstants, where concatenation turns it into text
                // beginning with "null".
                return null;
        }
    }

    private static String initServiceUrl() {
        switch (BuildConfig.DEPLOY_PHASE) {
            case Debug:
                return System.getProperty("mplus.serviceUrl", "http://192.168.101.92:8091/mcare-plus");
            case Release:
                return "https://eform.hospital.example:8081/mcare-plus"; // 로그인 페이지 연결 URL
            default:
                return null;
        }
    }

    private static String initConsentServerUrl() {
        switch (BuildConfig.DEPLOY_PHASE) {
            case Debug:
                return System.getProperty("mplus.consentServiceUrl", "http://192.168.101.95:8090/eformservice.aspx");
            case Release:
                return "https://eform.hospital.example/eformservice.aspx";
            default:
                return null;
        }
    }

}
