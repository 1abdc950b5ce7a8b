/*
 * Uploads one local file to an HTTP endpoint as a single-part multipart/form-data POST. The part
 * header is written first, then the file is streamed into the body, then the closing boundary, and
 * any status other than 200 becomes an IOException.
 */
package com.lorsatix.mplus.knuh.consent.comm;

import com.lorsatix.mplus.knuh.framework.util.MPlusLogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 동의서 이미지 업로드 HTTP 클라이언트
 */
public class MPlusHttpClient {

    private static final String LINE_END = "\r\n";

    /**
     * 파일 하나를 multipart/form-data 로 업로드한다.
     *
     * @param url            업로드 주소
     * @param file           업로드할 로컬 파일
     * @param serverFileName 서버에 저장될 파일 이름 (예: yyyyMM/dd/파일명)
     * @throws IOException 파일을 읽지 못하거나 서버가 200 이외의 응답을 주면
     */
    public void uploadPicture(String url, File file, String serverFileName) throws IOException {
        // The random UUID without dashes makes it unlikely that the boundary string also occurs
        // inside the file bytes, which would end the part early.
        String boundary = "----MPlusBoundary" + UUID.randomUUID().toString().replace("-", "");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The connection gets 10 seconds to open and each read of the response gets 30
            // seconds; a timeout reaches the caller as an IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            OutputStream out = connection.getOutputStream();
            String partHeader = "--" + boundary + LINE_END
                    + "Content-Disposition: form-data; name=\"uploadFile\"; filename=\"" + serverFileName + "\"" + LINE_END
                    + "Content-Type: application/octet-stream" + LINE_END + LINE_END;
            out.write(partHeader.getBytes(StandardCharsets.UTF_8));

            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }

            // The closing delimiter starts with CRLF because the file bytes end without one; the
            // trailing "--" marks this as the last part.
            out.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes(StandardCharsets.UTF_8));
            out.close();

            // getResponseCode waits for the server's status after the body is sent. Any code other
            // than 200, other 2xx codes included, is turned into an IOException that names the
            // server file.
            int responseCode = connection.getResponseCode();
            MPlusLogUtil.DEBUG(getClass(), "이미지 업로드 " + serverFileName + " 응답코드:" + responseCode);
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("이미지 업로드 실패 (" + responseCode + "): " + serverFileName);
            }
        } finally {
            connection.disconnect();
        }
    }
}
