/*
 * Builds and shows an error page in a WebView: getErrorString turns a WebViewClient error code
 * into a localized message from string resources, getMessageBox and getReturnURL wrap text in
 * inline-styled HTML, and loadStringData loads finished HTML into the view. The helpers only
 * return fragments, so they must be joined into one document before it is passed to
 * loadStringData.
 */
package com.lorsatix.mplus.knuh.framework.util;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.nio.charset.StandardCharsets;

/**
 * 오류 페이지 생성 유틸리티
 */
public class MPlusWebErrorUtil {

	/**
	 * DevicePlatform에 따라 loadData 분리
	 *
	 * @param view
	 * @param data
	 */
	public static void loadStringData(WebView view, String data) {
		// Up to Ice Cream Sandwich, UTF-8 goes in loadData's encoding argument. Later versions
		// take the charset in the MIME type and the page as base64, since plain data is read as
		// URL-encoded and a '#' in it would end the page.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			view.loadData(data, "text/html", "UTF-8");
		} else{
			// The text is encoded as UTF-8 explicitly so non-ASCII characters survive whatever the
			// platform default is, and NO_WRAP keeps line breaks out of the base64 text.
			view.loadData(Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "text/html; charset=UTF-8", "base64");
		}
	}

	/**
	 * 메세지 박스
	 *
	 * @param errorMsg : 보여줄 메세지
	 */
	public static String getMessageBox(String errorMsg) {
		// The box is a white rounded card with a light shadow and bold centred text.
		StringBuilder builder = new StringBuilder();
		builder.append("<p style='position: relative; padding: 1em 1em 1em 1em;");
		builder.append("background-color: #FFF; ");
		builder.append(" border-radius: 8px; box-shadow: 2px 2px 3px rgba(0,0,0,0.2);");
		builder.append(" font-size: 1.2em; ");
		builder.append(" letter-spacing: -1px; font-weight: bold;");
		builder.append(" text-align: center; line-height: 1.3em;");
		builder.append(" margin: 1em 0;");
		builder.append("'>");
		// The message is inserted as HTML, so tags in it are rendered; null gives an empty box.
		if(errorMsg != null) {
			builder.append(errorMsg);
		}
		
		builder.append("</p>");
		return builder.toString();
	}

	/**
	 * 돌아갈 URL 버튼 링크 생성
	 *
	 * @param url
	 * @param text
	 */
	public static String getReturnURL(String url, String text) {
		StringBuilder builder = new StringBuilder();
		// url and text are inserted unchanged, and the href sits in double quotes, so a double
		// quote in url ends the attribute; the link is styled as a full-width green button.
		builder.append("<a href=\"").append(url).append("\" style=\"");
		builder.append(" background-color: #5fb63b; border-color: #1f1f1f; color: #fff;");
		builder.append(" border-width: 0;  border-radius: 0.325em; font-size: 16px; margin: .5em 0; padding: .7em 1em;  display: block; position: relative;");
		builder.append(" text-align: center; text-overflow: ellipsis;  overflow: hidden; white-space: nowrap;");
		builder.append(" cursor: pointer;  text-decoration: none!important;");
		builder.append(" border-style: solid; line-height: 1.3; ");
		builder.append("\">").append(text).append("</a>");

		return builder.toString();
	}

	/**
	 * WebView Error Code 분석
	 *
	 * @param errCode
	 * @see {@link android.webkit.WebViewClient}
	 */
	public static String getErrorString(Context context, int errCode){
		String errorStr = "";

		// Each listed WebViewClient ERROR_ constant reads the string resource
		// mf_error_webviewclient_ followed by the constant's suffix in lower case, so
		// ERROR_HOST_LOOKUP reads mf_error_webviewclient_host_lookup. Any other code returns the
		// empty string set above. A missing resource name makes the lookup return
		// Integer.MAX_VALUE as its id, and getString then throws.
		switch (errCode) {
			case WebViewClient.ERROR_BAD_URL:
				errorStr = MPlusResourceUtil.getStringByName(context, "mf_error_webviewclient_bad_url");
				break;
			case WebViewClient.ERROR_CONNECT:
				errorStr = MPlusResourceUtil.getStringByName(context, "mf_error_webviewclient_connect");
				break;
			case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
				errorStr = MPlusResourceUtil.getStringByName(context, "mf_error_webviewclient_failed_ssl_handshake");
				break;
			case WebViewClient.ERROR_FILE:
				errorStr = MPlusResourceUtil.getStringByName(context, "mf_error_webviewclient_file");
				break;
			case WebViewClient.ERROR_FILE_NOT_FOUND:
				errorStr = MPlusResourceUtil.getStringByName(context, "mf_error_webviewclient_file_not_found");
				break;
			case WebViewClient.ERROR_HOST_LOOKUP:
				errorStr = MPlusResourceUtil.getStringByName(context, "mf_error_webviewclient_host_lookup");
				break;
			case WebViewClient.ERROR_IO:
				errorStr = MPlusResourceUtil.getStringByName(context, "mf_error_webviewclient_io");
				break;
			case WebViewClient.ERROR_REDIRECT_LOOP:
				errorStr = MPlusResourceUtil.getStringByName(context, "mf_error_webviewclient_redirect_loop");
				break;
			case WebViewClient.ERROR_TIMEOUT:
				errorStr = MPlusResourceUtil.getStringByName(context, "mf_error_webviewclient_timeout");
				break;
			case WebViewClient.ERROR_TOO_MANY_REQUESTS:
				errorStr = MPlusResourceUtil.getStringByName(context, "mf_error_webviewclient_too_many_requests");
				break;
			case WebViewClient.ERROR_UNKNOWN:
				errorStr = MPlusResourceUtil.getStringByName(context, "mf_error_webviewclient_unknown");
				break;
			case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
				errorStr = MPlusResourceUtil.getStringByName(context, "mf_error_webviewclient_unsupported_auth_scheme");
				break;
			case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
				errorStr = MPlusResourceUtil.getStringByName(context, "mf_error_webviewclient_unsupported_scheme");
				break;
			case WebViewClient.ERROR_PROXY_AUTHENTICATION:
				errorStr = MPlusResourceUtil.getStringByName(context, "mf_error_webviewclient_proxy_authentication");
				break;
			case WebViewClient.ERROR_AUTHENTICATION:
				errorStr = MPlusResourceUtil.getStringByName(context, "mf_error_webviewclient_authentication");
				break;
		}

		return errorStr;
	}
}
