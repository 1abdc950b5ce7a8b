// Stand-in for the e-Form Viewer app (another program, not rebuilt): its content provider at
// kr.co.welnonor.clipeform.data that takes the toolkit's session and FOS, and static methods for the
// viewer user's Save, Temp save, Exit and error exit, whose result is computed from that FOS, and
// for the viewer's action event.
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import kr.co.welnonor.eform.information.ResultData;
import kr.co.welnonor.eform.information.StaticVariables;
import kr.co.welnonor.eform.information.ViewerActionEventData;
import kr.co.welnonor.eform.type.enumtype.ProviderAction;
import kr.co.welnonor.eform.type.enumtype.ResultCode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ViewerProvider extends ContentProvider {

    public static final String AUTHORITY = "kr.co.welnonor.clipeform.data";

    private static final String ENCRYPTED_PREFIX = "CPPUBLIC_";
    private static final int DATA_CHUNK_LENGTH = 100000;

    /** The provider the host created last; the user actions work on its latest session. */
    private static volatile ViewerProvider current;

    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    private volatile String currentSessionKey;
    /** "OK:" or "Cancel:<message>" for each SEND_EFORM, in arrival order */
    private final LinkedBlockingQueue<String> processResults = new LinkedBlockingQueue<String>();

    private static class Session {
        final StringBuilder upload = new StringBuilder();
        String fos;
        ResultData result;
        final List<String> dataList = new ArrayList<String>();
        ViewerActionEventData viewerActionEventData;
    }

    @Override
    public boolean onCreate() {
        current = this;
        return true;
    }

    /** The toolkit calls with method "" and the ProviderAction name as arg. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        String key = extras == null ? null : extras.getString("sessionKey");
        Bundle answer = new Bundle();
        switch (ProviderAction.valueOf(arg)) {
            case CREATE_SESSION:
                sessions.put(key, new Session());
                currentSessionKey = key;
                break;
            case REMOVE_SESSION:
                sessions.remove(key);
                break;
            case FOS_UPLOAD_START:
                session(key).upload.setLength(0);
                break;
            case FOS_UPLOAD:
                session(key).upload.append(extras.getString("fos"));
                break;
            case FOS_UPLOAD_END:
                session(key).fos = decrypt(key, session(key).upload.toString());
                break;
            case GET_RESULT_DATA:
                if (session(key).result != null) {
                    answer.putSerializable("resultData", session(key).result);
                }
                break;
            case GET_DATA_LIST_COUNT:
                answer.putInt("dataListCount", session(key).dataList.size());
                break;
            case GET_DATA_LIST_DATA:
                answer.putString("data", session(key).dataList.get(extras.getInt("dataListIndex")));
                break;
            case CLEAR_DATA_LIST:
                session(key).dataList.clear();
                break;
            case GET_VIEWER_ACTION_EVENT_DATA:
                answer.putSerializable("viewerActionEventData", session(key).viewerActionEventData);
                break;
            case SEND_EFORM:
                processResults.add(extras.getString("processType") + ":" + extras.getString("message"));
                break;
            default:
                return null;
        }
        return answer;
    }

    private Session session(String key) {
        Session session = key == null ? null : sessions.get(key);
        if (session == null) {
            throw new IllegalStateException("뷰어 세션이 없습니다: " + key);
        }
        return session;
    }

    /** Reverses the toolkit's encoding: AES/CBC, the session key as key, a zero IV, base64. */
    private static String decrypt(String sessionKey, String data) {
        if (!data.startsWith(ENCRYPTED_PREFIX)) {
            return data;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sessionKey.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(new byte[16]));
            return new String(cipher.doFinal(Base64.decode(data.substring(ENCRYPTED_PREFIX.length()), Base64.DEFAULT)));
        } catch (Exception e) {
            throw new IllegalStateException("FOS를 복호화할 수 없습니다", e);
        }
    }

    // ---- the viewer user's actions

    /** Save of form formOpenSequence: data XML, one JPEG page image and the temp document. */
    public static void save(int formOpenSequence) {
        finishForm(ResultCode.SAVE, formOpenSequence);
    }

    /** Temp save of form formOpenSequence: data XML and the temp document. */
    public static void tempSave(int formOpenSequence) {
        finishForm(ResultCode.TEMP_SAVE, formOpenSequence);
    }

    public static void exit() {
        viewer().sendResult(new ResultData(ResultCode.EXIT, 0, new ArrayList<String>(), null, null, null), null);
    }

    public static void errorExit(String errorMessage) {
        viewer().sendResult(new ResultData(ResultCode.ERROR_EXIT, 0, new ArrayList<String>(), null, null, errorMessage), null);
    }

    /** A viewer action: kept for the current session, then the session's action event URI is notified. */
    public static void viewerAction() {
        ViewerProvider viewer = viewer();
        String key = viewer.currentSessionKey;
        viewer.session(key).viewerActionEventData = new ViewerActionEventData();
        viewer.getContext().getContentResolver().notifyChange(
                Uri.parse("content://" + AUTHORITY + "/" + ProviderAction.VIEWER_ACTION_EVENT + "/" + key), null);
    }

    /** The decrypted FOS of the current session, or null before FOS_UPLOAD_END. */
    public static String getFos() {
        return viewer().session(viewer().currentSessionKey).fos;
    }

    /** Waits for the next OK / Cancel sent back: "OK:" or "Cancel:<message>", null on timeout. */
    public static String takeProcessResult(long timeoutMillis) throws InterruptedException {
        return viewer().processResults.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    private static ViewerProvider viewer() {
        if (current == null) {
            throw new IllegalStateException("뷰어 프로바이더가 등록되지 않았습니다");
        }
        return current;
    }

    private static void finishForm(ResultCode resultCode, int formOpenSequence) {
        ViewerProvider viewer = viewer();
        String key = viewer.currentSessionKey;
        String fos = viewer.session(key).fos;
        if (fos == null) {
            throw new IllegalStateException("FOS를 받지 못했습니다");
        }
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(fos.getBytes(StandardCharsets.UTF_8)));
            XPath xpath = XPathFactory.newInstance().newXPath();
            String formPath = "/fos/form-list/form[@open-sequence='" + formOpenSequence + "']";
            Element form = (Element) xpath.evaluate(formPath, document, XPathConstants.NODE);
            if (form == null) {
                throw new IllegalArgumentException("서식이 없습니다: open-sequence " + formOpenSequence);
            }

            // data XML: one element per global, then form parameter (a form value read last wins)
            NodeList params = (NodeList) xpath.evaluate("/fos/global/parameters/param | " + formPath + "/parameters/param", document, XPathConstants.NODESET);
            StringBuilder dataXml = new StringBuilder("<data>");
            for (int i = 0; i < params.getLength(); i++) {
                Element param = (Element) params.item(i);
                String name = param.getAttribute("key");
                if (name.matches("[A-Za-z_][A-Za-z0-9_.-]*")) {
                    String value = param.getTextContent().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                    dataXml.append('<').append(name).append('>').append(value).append("</").append(name).append('>');
                }
            }
            dataXml.append("</data>");

            StringWriter formText = new StringWriter();
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(form), new StreamResult(formText));

            File directory = new File(StaticVariables.FORM_VIEW_WORK_TEMP_DIRECTORY);
            directory.mkdirs();
            File tempDocument = new File(directory, key + "_" + formOpenSequence + ".ept");
            write(tempDocument, formText.toString().getBytes(StandardCharsets.UTF_8));

            ArrayList<String> images = new ArrayList<String>();
            if (resultCode == ResultCode.SAVE) {
                File image = new File(directory, key + "_" + formOpenSequence + "_0.jpg");
                writePageImage(image, formText.toString());
                images.add(image.getAbsolutePath());
            }
            viewer.sendResult(new ResultData(resultCode, formOpenSequence, images, tempDocument.getAbsolutePath(), null, null), dataXml.toString());
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("결과를 만들 수 없습니다", e);
        }
    }

    /** Keeps the result and the data list for the session, then notifies the session's URI. */
    private void sendResult(ResultData resultData, String dataXml) {
        String key = currentSessionKey;
        Session session = session(key);
        session.dataList.clear();
        for (int i = 0; dataXml != null && i < dataXml.length(); i += DATA_CHUNK_LENGTH) {
            session.dataList.add(dataXml.substring(i, Math.min(dataXml.length(), i + DATA_CHUNK_LENGTH)));
        }
        session.result = resultData;
        getContext().getContentResolver().notifyChange(Uri.parse("content://" + AUTHORITY + "/" + key), null);
    }

    /** An A4-shaped page: white, with a mark for each character of the form's text. */
    private static void writePageImage(File file, String text) throws IOException {
        BufferedImage page = new BufferedImage(595, 842, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = page.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, page.getWidth(), page.getHeight());
        graphics.setColor(Color.BLACK);
        for (int i = 0; i < text.length() && i / 60 < 80; i++) {
            graphics.fillRect(20 + (i % 60) * 9, 20 + (i / 60) * 10, 1 + (text.charAt(i) & 7), 6);
        }
        graphics.dispose();
        if (!ImageIO.write(page, "jpg", file)) {
            throw new IOException("JPEG를 쓸 수 없습니다");
        }
    }

    private static void write(File file, byte[] content) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(content);
        } finally {
            out.close();
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
