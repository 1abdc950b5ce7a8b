// Stand-in for the hospital's servers (not rebuilt): one small HTTP server on 127.0.0.1 that serves
// the consent SOAP service (/ConsentSvc.asmx), the consent image upload (/fileUploadAll.aspx) and the
// app version check (<any prefix>/mobile/version/appVersion.json), keeping what it is sent.
package standin;

import com.lorsatix.mplus.knuh.MPlusConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HospitalServer {

    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String SERVICE_NS = "http://tempuri.org/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String VERSION_PATH = "/mobile/version/appVersion.json";

    private final HttpServer server;
    private final int versionOrder;

    /** rid -> parameters of the last SaveTempData / SaveCompleteAll for that consent */
    private final Map<Integer, Map<String, String>> consents = new LinkedHashMap<Integer, Map<String, String>>();
    /** rids of consents stored by SaveCompleteAll */
    private final Set<Integer> completed = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
    private final List<Map<String, String>> imageSigns = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
    private int nextRid = 1;

    private HospitalServer(int port, int versionOrder) throws IOException {
        this.versionOrder = versionOrder;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        this.server.createContext("/", this::handle);
        this.server.start();
    }

    /**
     * Starts the server on 127.0.0.1.
     *
     * @param port         port to listen on
     * @param versionOrder the versionOrder the version endpoint answers
     */
    public static HospitalServer start(int port, int versionOrder) throws IOException {
        return new HospitalServer(port, versionOrder);
    }

    public void close() {
        server.stop(0);
    }

    /** Stored consents: rid -> the SOAP parameters last sent for it. */
    public synchronized Map<Integer, Map<String, String>> getConsents() {
        return new LinkedHashMap<Integer, Map<String, String>>(consents);
    }

    /** true when the consent was stored by SaveCompleteAll. */
    public boolean isCompleted(int rid) {
        return completed.contains(rid);
    }

    /** The parameters of each SaveImageSignInfo, in order. */
    public List<Map<String, String>> getImageSigns() {
        synchronized (imageSigns) {
            return new ArrayList<Map<String, String>>(imageSigns);
        }
    }

    /** Uploaded files: given file name -> content. */
    public Map<String, byte[]> getUploads() {
        return new HashMap<String, byte[]>(uploads);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (path.endsWith(VERSION_PATH)) {
                answerVersion(exchange, body);
            } else if (path.equals("/ConsentSvc.asmx")) {
                answerSoap(exchange, body);
            } else if (path.equals("/fileUploadAll.aspx")) {
                answerUpload(exchange, body);
            } else {
                send(exchange, 404, "text/plain", "Not Found");
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private void answerVersion(HttpExchange exchange, byte[] body) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8).trim());
            if (MPlusConstants.VERSION_CHECK_APP_NAME.equals(request.optString("appName"))) {
                answer.put("versionOrder", versionOrder);
            } else {
                answer.put("error", "등록되지 않은 앱입니다: " + request.optString("appName"));
            }
        } catch (Exception e) {
            answer = new JSONObject(Collections.singletonMap("error", "잘못된 요청입니다"));
        }
        send(exchange, 200, "application/json;charset=UTF-8", answer.toString());
    }

    // ---- /ConsentSvc.asmx

    private void answerSoap(HttpExchange exchange, byte[] body) throws IOException {
        String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
        String method = action.startsWith(SERVICE_NS) ? action.substring(SERVICE_NS.length()) : action;
        Map<String, String> params;
        try {
            params = readSoapParams(body, method);
        } catch (Exception e) {
            sendFault(exchange, "soap:Client", "요청을 읽을 수 없습니다: " + e.getMessage());
            return;
        }
        try {
            String result;
            switch (method) {
                case "CheckConsentState":
                    synchronized (this) {
                        int rid = heldRid(params.get("consentmstrid"));
                        result = completed.contains(rid) ? "1" : "0";
                    }
                    break;
                case "SaveTempData":
                case "SaveCompleteAll":
                    result = String.valueOf(storeConsent(method, params));
                    break;
                case "SaveImageSignInfo":
                    synchronized (this) {
                        heldRid(params.get("consentMstRid"));
                    }
                    imageSigns.add(params);
                    result = null;
                    break;
                default:
                    sendFault(exchange, "soap:Client", "Server did not recognize the value of HTTP Header SOAPAction: " + action + ".");
                    return;
            }
            StringBuilder xml = new StringBuilder("<").append(method).append("Response xmlns=\"").append(SERVICE_NS).append("\">");
            if (result != null) {
                xml.append('<').append(method).append("Result>").append(result).append("</").append(method).append("Result>");
            }
            xml.append("</").append(method).append("Response>");
            send(exchange, 200, "text/xml; charset=utf-8", envelope(xml.toString()));
        } catch (IllegalArgumentException e) {
            sendFault(exchange, "soap:Server", e.getMessage());
        }
    }

    private synchronized int storeConsent(String method, Map<String, String> params) {
        int rid = parseRid(params.get("consentMstRid"));
        if (rid == -1) {
            rid = nextRid++;
        } else {
            heldRid(params.get("consentMstRid"));
        }
        consents.put(rid, params);
        if ("SaveCompleteAll".equals(method)) {
            completed.add(rid);
        }
        return rid;
    }

    /** The rid of a consent this server holds; throws for any other. */
    private int heldRid(String text) {
        int rid = parseRid(text);
        if (!consents.containsKey(rid)) {
            throw new IllegalArgumentException("등록되지 않은 동의서입니다 (rid=" + text + ")");
        }
        return rid;
    }

    private static int parseRid(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("잘못된 동의서 rid입니다 (" + text + ")");
        }
    }

    /** The parameters of the body's method element, which must be the SOAPAction's method. */
    private static Map<String, String> readSoapParams(byte[] body, String method) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
        Element request = null;
        Node soapBody = envelope.getElementsByTagNameNS(SOAP_ENV, "Body").item(0);
        for (Node n = soapBody == null ? null : soapBody.getFirstChild(); n != null && request == null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                request = (Element) n;
            }
        }
        if (request == null || !method.equals(request.getLocalName()) || !SERVICE_NS.equals(request.getNamespaceURI())) {
            throw new IllegalArgumentException("본문이 " + method + " 요청이 아닙니다");
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element param = (Element) n;
                params.put(param.getLocalName(), "true".equals(param.getAttributeNS(XSI, "nil")) ? null : param.getTextContent());
            }
        }
        return params;
    }

    private static String envelope(String content) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV
                + "\"><soap:Body>" + content + "</soap:Body></soap:Envelope>";
    }

    private static void sendFault(HttpExchange exchange, String code, String message) throws IOException {
        String text = message == null ? "" : message.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        send(exchange, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>" + code
                + "</faultcode><faultstring>" + text + "</faultstring><detail /></soap:Fault>"));
    }

    // ---- /fileUploadAll.aspx

    /** Stores each file part of a multipart/form-data body under its file name. */
    private void answerUpload(HttpExchange exchange, byte[] body) throws IOException {
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int b = contentType.indexOf("boundary=");
        if (!contentType.startsWith("multipart/form-data") || b < 0) {
            send(exchange, 400, "text/plain", "multipart/form-data가 아닙니다");
            return;
        }
        String delimiter = "--" + contentType.substring(b + 9).replace("\"", "").trim();
        // ISO-8859-1 keeps one char per byte, so the file bytes come back unchanged.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int stored = 0;
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int partStart = start + delimiter.length();
            if (text.startsWith("--", partStart)) {
                break;
            }
            int headerEnd = text.indexOf("\r\n\r\n", partStart);
            int next = text.indexOf("\r\n" + delimiter, headerEnd < 0 ? partStart : headerEnd);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = text.substring(partStart, headerEnd);
            int f = headers.indexOf("filename=\"");
            if (f >= 0) {
                String fileName = headers.substring(f + 10, headers.indexOf('"', f + 10));
                fileName = new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                uploads.put(fileName, text.substring(headerEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
                stored++;
            }
            start = next + 2;
        }
        if (stored == 0) {
            send(exchange, 400, "text/plain", "업로드된 파일이 없습니다");
        } else {
            send(exchange, 200, "text/plain", "OK");
        }
    }

    // ---- common

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
