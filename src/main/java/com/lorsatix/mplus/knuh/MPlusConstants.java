/*
 * Application-level constants added on top of the framework constants: service paths, broadcast
 * action and extra names, and the Wi-Fi SSIDs that LoadingActivity checks. SERVICE_URL is not
 * final. It starts as Setting.SERVICE_URL, and LoadingActivity replaces it with the stored recent
 * domain on every start, so readers see whichever value was assigned last.
 */
package com.lorsatix.mplus.knuh;

import com.lorsatix.mplus.knuh.framework.MPlusFrameworkConstants;

public class MPlusConstants extends MPlusFrameworkConstants {

	// -----------------------------------------------------------------------------------
	// SERVICE 설정값
	// -----------------------------------------------------------------------------------
	public static String SERVICE_URL = Setting.SERVICE_URL;
    public static final boolean skipCertification = true;

    public static final String SERVICE_START_ADDR = "/login.page";
	public static final String SERVICE_VERSION_ADDR = "/mobile/version/appVersion.json";

	public static final String SERVICE_WELCOME_ADDR = "/mobile/device/welcome.json";
	public static final String SERVICE_HELPER_ADDR = "/mobile/helper/helper.page";

	public static final String VERSION_CHECK_APP_NAME = "mcare-plus";

    /**
     * The entries keep their surrounding double quotes, the form in which Android reports a
     * connected network's SSID. LoadingActivity tries them in array order and also shows them
     * joined in its warning dialog.
     */
    public static final String WIFI_SSID_LIST[] = {"\"knumc-mac\"", "\"knumc-mac 2\"", "\"knuh_wpa\""};

	// -----------------------------------------------------------------------------------
	// TOKEN 설치
	// -----------------------------------------------------------------------------------
	public static final String ACTION_TOKEN_PREPARE = "MPLUS_ACTION_TOKEN_PREPARE";
	/**
	 * Extra and action names are plain strings, so a sender and a receiver match only if both use
	 * these exact constants.
	 */
	public static final String PARAM_TOKEN_PREPARE_COMPLETE_STR = "MPLUS_PARAM_TOKEN_PREPARE_COMPLETE_STR";

	// -----------------------------------------------------------------------------------
	// 버전체크
	// -----------------------------------------------------------------------------------
	public static final String ACTION_VERSION_CHECK = "MPLUS_ACTION_VERSION_CHECK";

	// -----------------------------------------------------------------------------------
	// 패키지 설치 리스너용.
	// -----------------------------------------------------------------------------------
	public static final String ACTION_INSTALL_PACKAGE = "MPLUS_ACTION_INSTALL_PACKAGE";
	/**
	 * The URL and package name are sent together as extras alongside ACTION_INSTALL_PACKAGE.
	 */
	public static final String PARAM_INSTALL_PACKAGE_URL = "MPLUS_PARAM_INSTALL_PACKAGE_URL";
	public static final String PARAM_INSTALL_PACKAGE_NAME = "MPLUS_PARAM_INSTALL_PACKAGE_NAME";


	// -----------------------------------------------------------------------------------
	// PUSH > 하나의 푸시 메시지만가지고 있는다.(Notification 삭제하지 않음)
	// -----------------------------------------------------------------------------------
	public static final boolean PUSH_SINGLE_NOTIFICATION = true;
}
