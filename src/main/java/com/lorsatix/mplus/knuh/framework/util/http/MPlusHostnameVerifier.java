/*
 * Passes every HTTPS hostname check to the platform's default HostnameVerifier and returns its
 * verdict. In debug mode it first logs the hostname and session; it adds no rules of its own.
 */
package com.lorsatix.mplus.knuh.framework.util.http;

import com.lorsatix.mplus.knuh.framework.MPlusFrameworkConstants;
import com.lorsatix.mplus.knuh.framework.util.MPlusLogUtil;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class MPlusHostnameVerifier implements HostnameVerifier {

	@Override
	public boolean verify(String hostname, SSLSession session) {
		// 기본 HostnameVerifier 로 검증
		HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();

        if(MPlusFrameworkConstants.DEBUG_MODE){
            MPlusLogUtil.INFO(MPlusHostnameVerifier.class, "hostname : "+hostname+", session : "+session);
        }
		// The default verifier is looked up on each call, so a later change to
		// HttpsURLConnection's default takes effect here.
		return hv.verify(hostname, session);
	}

}
