/*
 * Sends the app-version query: requestAppVersion builds the JSON body, request posts it over HTTP
 * or HTTPS and read gathers the reply text. Every failure is logged and reported to the caller as
 * null. A non-200 status is returned as the status number in text form rather than a body.
 */
package com.lorsatix.mplus.knuh.framework.util;

import com.lorsatix.mplus.knuh.framework.MPlusFrameworkConstants;
import com.lorsatix.mplus.knuh.framework.util.http.MPlusHostnameVerifier;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTPS요청을 보내는 클래스
 *
 */
public class MPlusHttpsClientUtil {

  /**
   * 버전확인 Request
   *
   * @param urlStr
   * @param appName
   * @param deviceUUID
   * @return
   */
  public static String requestAppVersion(String urlStr, String appName, String deviceUUID) {

    final String requestMethod = "POST";
    JSONObject jsonObj;
    String data;

    try {
      jsonObj = new JSONObject();
      // The body is always {"platformType":"A","certType":"AppStore","appName":…}; only appName
      // varies.
      jsonObj.put("platformType", "A"); // A:Android
      jsonObj.put("certType", "AppStore");
      jsonObj.put("appName", appName);
      data = jsonObj.toString();
    } catch (JSONException e) {
      MPlusLogUtil.DEBUG(MPlusHttpsClientUtil.class, "요청객체 생성 실패", e);
      return null;
    }

    String result = null;

    try {
      // Exceptions from request are swallowed here, so a JSON build failure and a network failure
      // both reach the caller as null.
      result = request(urlStr, requestMethod, deviceUUID, data);
    } catch (Exception e) {
      MPlusLogUtil.DEBUG(MPlusHttpsClientUtil.class, "요청오류발생", e);
    }

    return result;
  }

  private static String request(String urlStr, String requestType, String deviceUUID, String reqData)
      throws Exception {

    HttpURLConnection connection = null;
    PrintWriter printWriter = null;
    BufferedReader in = null;
    String result;

    try {

      URL url = new URL(urlStr);
      // The prefix test decides both the connection cast and whether the custom hostname verifier
      // is installed.
      boolean bSecure = urlStr.startsWith("https");

      if (bSecure) {
        connection = (HttpsURLConnection) url.openConnection();
      } else {
        connection = (HttpURLConnection) url.openConnection();
      }

      if (bSecure) {
        ((HttpsURLConnection) connection).setHostnameVerifier(new MPlusHostnameVerifier());
      }

      connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
      // The device id travels in the User-Agent header as "uuid=…"; a null id is sent as
      // "uuid=null".
      connection.setRequestProperty("User-Agent", "uuid=" + deviceUUID);
      connection.setRequestMethod(requestType); // GET, POST, PUT...
      connection.setDoInput(true);
      connection.setDoOutput(true);
      connection.setConnectTimeout(MPlusFrameworkConstants.HTTP_CONNECT_TIMEOUT); // timeout 5 seconds
      connection.setReadTimeout(MPlusFrameworkConstants.HTTP_READ_TIMEOUT);

      // The body is written and flushed before the input stream is opened, because opening it
      // sends the request; println adds a line separator after the JSON.
      printWriter = new PrintWriter(new OutputStreamWriter(connection.getOutputStream()));
      printWriter.println(reqData);
      printWriter.flush();

      in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

      // Only a 200 reply is read; any other code comes back as its number, e.g. "500", which the
      // version task then fails to parse as a JSON object.
      if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) { // Server Response 가 정상인 경우
        result = read(in);
      } else {
        result = "" + connection.getResponseCode();
      }

    } catch (Exception e) {
      MPlusLogUtil.ERROR(MPlusHttpsClientUtil.class, "버전확인 오류발생", e);
      // Rethrown after logging so requestAppVersion can turn it into null.
      throw e;
    } finally {
      // Each resource is null-checked because an exception can occur before it was created; the
      // reader and writer are closed before the connection is disconnected.
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          MPlusLogUtil.DEBUG(MPlusHttpsClientUtil.class, "입력스트림 닫기 실패", e);
        }
      }

      if (printWriter != null) {
        printWriter.close();
      }

      if (connection != null) {
        connection.disconnect();
      }

    }

    return result;
  }

  private static String read(BufferedReader reader) {
    StringBuilder sb = new StringBuilder();
    String line;

    try {
      // readLine drops line breaks, so a multi-line body is joined without separators.
      while ((line = reader.readLine()) != null) {
        sb.append(line);
      }
    } catch (IOException e) {
      MPlusLogUtil.DEBUG(MPlusHttpsClientUtil.class, "스트림 읽기 실패", e);
      // A read error yields "" rather than the partial text, and parsing that as JSON fails in the
      // caller.
      return "";
    }

    return sb.toString();
  }

}
