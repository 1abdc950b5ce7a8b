/*
 * Drives the consent flow from end to end under Robolectric. The page's consent command comes in
 * through the JavaScript bridge. The app then starts the viewer activity with a session key and a
 * form document that the test content provider serves. The viewer's save, temporary save, exit and
 * error exit come back either as OK/Cancel results for the viewer or as a callback URL loaded into
 * the page. setUp clears the signing and duplicate-call singletons, installs a viewer package,
 * reports the web activity as the top task, registers the provider and starts a local hospital
 * server before the activity is built. The tests then check what the server stored, the CMS
 * signature over the uploaded image hash, and each refusal code of the toolkit.
 */
package com.lorsatix.mplus.knuh.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.lorsatix.mplus.knuh.AppHost;
import com.lorsatix.mplus.knuh.MPlusConstants;
import com.lorsatix.mplus.knuh.R;
import com.lorsatix.mplus.knuh.consent.sign.CertificateInfo;
import com.lorsatix.mplus.knuh.consent.sign.SignWrapper;
import com.lorsatix.mplus.knuh.view.web.MPlusWebActivity;
import com.lorsatix.mplus.knuh.view.web.MPlusWebProcessor;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kr.co.welnonor.eform.DuplicateCallCheck;
import kr.co.welnonor.eform.EFormToolkit;
import kr.co.welnonor.eform.event.ViewerActionEventArgs;
import kr.co.welnonor.eform.information.StaticVariables;
import kr.co.welnonor.eform.type.enumtype.ProviderAction;
import kr.co.welnonor.eform.type.xml.XmlElement;
import standin.HospitalServer;
import standin.KeyServer;
import standin.ViewerProvider;

/**
 * The consent form job (issue 5) from the page's `consent` command to the e-Form viewer stand-in
 * and the hospital server stand-in, and the saved-consent signature (issue 6).
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    private static final String VIEWER_PACKAGE = "kr.co.welnonor.eform";
    private static final String USER = "doctor01";
    private static final String PASSWORD = "1234";

    private Application app;
    private HospitalServer hospital;
    private ActivityController<MPlusWebActivity> controller;
    private WebView webView;
    /**
     * The object the activity registered as the page's "Android" interface; calling toNative on it
     * is how these tests send page commands.
     */
    private MPlusWebProcessor bridge;

    @Before
    public void setUp() throws Exception {
        // The first entry of WIFI_SSID_LIST carries surrounding double quotes, which are stripped
        // before the name is handed to prepareDevice.
        app = AppHost.prepareDevice(MPlusConstants.WIFI_SSID_LIST[0].replace("\"", ""));
        // Both singletons are reset by reflection so that a cached certificate or a duplicate-call
        // timestamp from an earlier test cannot carry over into this one.
        ReflectionHelpers.setStaticField(SignWrapper.class, "instance", null);
        ReflectionHelpers.setStaticField(DuplicateCallCheck.class, "_instance", null);
        // Version 428 is one the toolkit starts with; toolkitRefusesToStart shows that 427 is
        // refused with ERROR_002.
        installViewer(428);
        // The web activity is reported as the top task; when the viewer's activity is on top
        // instead, the toolkit refuses with ERROR_005.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MPlusWebActivity.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        Robolectric.setupContentProvider(ViewerProvider.class, ViewerProvider.AUTHORITY);
        // A fresh server per test, closed in tearDown, so each test starts from an empty consent
        // store.
        hospital = HospitalServer.start(AppHost.HOSPITAL_PORT, 1);

        controller = Robolectric.buildActivity(MPlusWebActivity.class).setup();
        webView = controller.get().findViewById(R.id.webView);
        // The cast holds only if the activity registered an MPlusWebProcessor under the name
        // "Android".
        bridge = (MPlusWebProcessor) shadowOf(webView).getJavascriptInterface("Android");
    }

    @After
    public void tearDown() {
        // The activity is taken through pause, stop and destroy before the server it talks to is
        // closed.
        controller.pause().stop().destroy();
        hospital.close();
    }

    @Test
    public void consentCommandOpensViewerWithBothForms() throws Exception {
        consent(newForm("G-1", "F001"), newForm("G-2", "F002"));

        // getNextStartedActivity takes the intent off the shadow's queue, so each started viewer
        // can be read once.
        Intent viewer = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("kr.co.welnonor.eform.ViewerActivity", viewer.getAction());
        assertEquals("the session key goes to the viewer alone", VIEWER_PACKAGE, viewer.getPackage());
        assertNotNull(viewer.getStringExtra("sessionKey"));
        // getFos is the form document the viewer was handed; each form's guid sits in a CDATA
        // section, and open-sequence numbers the forms 1 and 2 in the order they were passed.
        String fos = ViewerProvider.getFos();
        assertTrue(fos, fos.contains("open-sequence='1'") && fos.contains("<![CDATA[G-1]]>"));
        assertTrue(fos, fos.contains("open-sequence='2'") && fos.contains("<![CDATA[G-2]]>"));
    }

    @Test
    public void saveStoresSignedConsentAndACompletedOneIsRefused() throws Exception {
        // The key server runs only while the certificate is issued; it is closed before the save,
        // so the signing at save time has to work from the certificate already held on the device.
        KeyServer keys = KeyServer.start(AppHost.KEY_SERVER_PORT, Collections.singletonMap(USER, PASSWORD));
        try {
            consent(newForm("G-1", "F001"), newForm("G-2", "F002"));
            // what the password dialog's OK runs
            assertTrue(SignWrapper.getInstance().certificate(controller.get(), USER, PASSWORD));
        } finally {
            keys.close();
        }
        // Saving form 2 of the two stores only F002, which is why formXml below holds G-2 and not
        // G-1.
        ViewerProvider.save(2);
        assertEquals("OK:", viewerResult());

        Map<Integer, Map<String, String>> consents = hospital.getConsents();
        assertEquals(1, consents.size());
        int rid = consents.keySet().iterator().next();
        assertTrue(hospital.isCompleted(rid));
        Map<String, String> saved = consents.get(rid);
        assertEquals("F002", saved.get("formCd"));
        // clnDate is the form's parCMDCHD_1VisitDt with its slashes removed.
        assertEquals("20240510", saved.get("clnDate"));
        // dataXml carries each form field as an element; the patient number is "P-" plus formCd,
        // so it shows which of the two forms was saved.
        assertTrue(saved.get("dataXml"), saved.get("dataXml").contains("<parCMDCHD_1PatientNo>P-F002</parCMDCHD_1PatientNo>"));
        assertTrue(saved.get("formXml").contains("G-2") && !saved.get("formXml").contains("G-1"));

        // the image went up under the name recorded in imageFileJson, and certTarget is its hash
        String fileName = new JSONObject(saved.get("imageFileJson")).getString("imageFile1");
        assertEquals(Collections.singleton(fileName), hospital.getUploads().keySet());
        byte[] image = hospital.getUploads().get(fileName);
        // BigInteger(1, digest) reads the digest as a positive number, and %064x pads it to 64 hex
        // digits (32 bytes), so a digest with leading zero bytes still matches the server's
        // string.
        String hash = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(image)));
        assertEquals(hash, saved.get("certTarget"));

        // CMS SignedData over the joined hashes without '^', verified with the downloaded certificate
        CMSSignedData signed = new CMSSignedData(Base64.getMimeDecoder().decode(saved.get("certResult")));
        // The signed content is certTarget with every '^' removed; with a single image there is no
        // '^', so the content is the hash itself.
        assertEquals(saved.get("certTarget").replace("^", ""), new String((byte[]) signed.getSignedContent().getContent(), StandardCharsets.UTF_8));
        // certificateMap is read by reflection to find where USER's certificate was written, and
        // that file is then used to verify the signature.
        Map<String, CertificateInfo> certificates = ReflectionHelpers.getField(SignWrapper.getInstance(), "certificateMap");
        X509CertificateHolder certificate = new X509CertificateHolder(Files.readAllBytes(Paths.get(certificates.get(USER).getCertificate().getCertPath())));
        SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
        // Verifying against the downloaded certificate shows the signature was made with the key
        // that belongs to it.
        assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(new BouncyCastleProvider()).build(certificate)));

        // the same consent opened again is already written
        JSONObject completed = newForm("G-2", "F002").put("rid", String.valueOf(rid)).put("newConsent", "false");
        consent(completed);
        ViewerProvider.save(1);
        // The server's refusal comes back to the viewer as a Cancel carrying its message, and
        // nothing new is stored.
        assertEquals("Cancel:이미 작성된 동의서입니다", viewerResult());
        assertEquals(1, hospital.getConsents().size());
    }

    @Test
    public void tempSaveStoresConsentAndAServerFaultCancels() throws Exception {
        consent(newForm("G-1", "F001"));
        ViewerProvider.tempSave(1);
        assertEquals("OK:", viewerResult());

        Map<Integer, Map<String, String>> consents = hospital.getConsents();
        assertEquals(1, consents.size());
        int rid = consents.keySet().iterator().next();
        assertFalse(hospital.isCompleted(rid));
        // A temporary save is stored with consentMstRid "-1" and, as checked above, is not marked
        // completed.
        assertEquals("-1", consents.get(rid).get("consentMstRid"));
        assertTrue(consents.get(rid).get("dataXml").contains("<parCMDCHD_1PatientNo>P-F001</parCMDCHD_1PatientNo>"));
        assertTrue(consents.get(rid).get("formXml").contains("G-1"));

        // a rid the server does not hold: its SOAP fault comes back to the viewer
        consent(newForm("G-1", "F001").put("rid", "999").put("newConsent", "false"));
        ViewerProvider.tempSave(1);
        // The Cancel text carries the server's message, which names the rid it did not find.
        assertEquals("Cancel:등록되지 않은 동의서입니다 (rid=999)", viewerResult());
        assertEquals(1, hospital.getConsents().size());
    }

    @Test
    public void anUnreadableTempDocumentCancelsAndStoresNothing() throws Exception {
        consent(newForm("G-1", "F001"));
        // The session key names the viewer's temporary file, sessionKey + "_1.ept".
        String sessionKey = shadowOf(controller.get()).getNextStartedActivity().getStringExtra("sessionKey");
        ViewerProvider.tempSave(1);
        // The app reads that file only when the looper runs inside viewerResult, so removing it
        // here makes the read fail.
        assertTrue(new File(StaticVariables.FORM_VIEW_WORK_TEMP_DIRECTORY, sessionKey + "_1.ept").delete());

        assertEquals("Cancel:EPT 파일을 읽을수 없습니다.", viewerResult());
        // After the Cancel, no second result is queued for the viewer.
        assertNull(ViewerProvider.takeProcessResult(1000));
        assertTrue(hospital.getConsents().isEmpty());
    }

    @Test
    public void exitAndErrorExitCallThePageBack() throws Exception {
        consent(newForm("G-1", "F001"));
        ViewerProvider.exit();
        // An exit calls the page's consentDone (the callbackFn given in the command) with
        // resultCode 200; an error exit gives 100.
        assertTrue(AppHost.idleUntil(() -> "javascript:consentDone('{\"result\":{\"resultCode\":200}}')".equals(shadowOf(webView).getLastLoadedUrl())));

        consent(newForm("G-1", "F001"));
        ViewerProvider.errorExit("서식을 열 수 없습니다");
        assertTrue(AppHost.idleUntil(() -> "javascript:consentDone('{\"result\":{\"resultCode\":100}}')".equals(shadowOf(webView).getLastLoadedUrl())));
    }

    @Test
    public void toolkitRefusesToStart() throws Exception {
        // A minimal form document with no forms, enough to get past the empty-document check.
        String fos = "<fos version='1.0'><global/><form-list/></fos>";
        shadowOf(app.getPackageManager()).removePackage(VIEWER_PACKAGE);
        // Each refusal is checked in turn: no viewer package gives ERROR_001, and version 427
        // gives ERROR_002.
        assertEquals("ERROR_001", new EFormToolkit(controller.get()).startEFormViewer(fos));
        installViewer(427);
        assertEquals("ERROR_002", new EFormToolkit(controller.get()).startEFormViewer(fos));
        installViewer(428);
        // An empty document gives ERROR_003.
        assertEquals("ERROR_003", new EFormToolkit(controller.get()).startEFormViewer(""));

        // Recording a call just now makes the next start land inside the duplicate-call window,
        // which gives ERROR_004.
        DuplicateCallCheck.getInstance().isDuplicateCall(0);
        assertEquals("ERROR_004", new EFormToolkit(controller.get()).startEFormViewer(fos));

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(VIEWER_PACKAGE, "kr.co.welnonor.eform.ViewerActivity");
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        // Four seconds later the duplicate-call window has passed, so the viewer activity on top
        // of the task is what refuses the start, with ERROR_005.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        assertEquals("ERROR_005", new EFormToolkit(controller.get()).startEFormViewer(fos));
        // None of the refused starts launched an activity.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void viewerActionReachesTheCallersHandler() throws Exception {
        EFormToolkit toolkit = new EFormToolkit(controller.get());
        List<ViewerActionEventArgs> events = new ArrayList<>();
        toolkit.setViewerActionEventHandler((sender, args) -> events.add(args));
        // A start that succeeds sets the toolkit's _sessionKey, which the change notice below has
        // to name.
        assertEquals("SUCCESS", toolkit.startEFormViewer("<fos version='1.0'><global/><form-list/></fos>"));

        // a notice for which the viewer keeps no data raises nothing
        app.getContentResolver().notifyChange(Uri.parse("content://" + ViewerProvider.AUTHORITY + "/"
                + ProviderAction.VIEWER_ACTION_EVENT + "/" + ReflectionHelpers.getField(toolkit, "_sessionKey")), null);
        // The notice names the viewer-action path and this session's key, but the provider holds
        // no data for it, so the handler stays silent.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());

        // viewerAction leaves data in the provider before it notifies, so this time the handler
        // runs once and receives that data.
        ViewerProvider.viewerAction();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
        assertNotNull(ReflectionHelpers.getField(events.get(0), "_viewerActionEventData"));
    }

    @Test
    public void xmlElementLeavesItsOldParentAndRemovesAnAttributeByPosition() {
        XmlElement form = new XmlElement("form", null);
        XmlElement page = new XmlElement("page", form);
        XmlElement list = new XmlElement("list", null);
        // Appending with true moves page out of form, so form is left with no children and the
        // XPath finds page under list.
        list.appendChild(page, true);
        assertTrue(form.getChildNodes().isEmpty());
        assertEquals(Collections.singletonList(page), list.getElementByXpath("/list/page"));

        page.appendAttribute("no", "1");
        page.appendAttribute("size", "A4");
        // Position 0 is the first attribute appended; removing it leaves one of the two.
        page.removeAttribute(0);
        assertEquals(1, page.getAttributes().size());
    }

    /** The page's consent command, after the toolkit's duplicate-call window has passed. */
    private void consent(JSONObject... forms) throws Exception {
        // A call is recorded and then the clock moves past the window, so whatever an earlier
        // consent left behind cannot make this start a duplicate.
        DuplicateCallCheck.getInstance().isDuplicateCall(0);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        JSONObject command = new JSONObject()
                .put("type", "command")
                .put("functionType", "consent")
                .put("value", new JSONObject().put("callbackFn", "consentDone"))
                .put("userId", USER)
                .put("globalParam", new JSONObject().put("visitType", "I"))
                .put("consentParam", new JSONArray(Arrays.asList(forms)));
        // The bridge only receives the command; the work it posts runs when the main looper is
        // idled on the next line.
        bridge.toNative(command.toString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * formCd is reused in the patient number, so the saved dataXml shows which form it came from;
     * formRid and the visit date are the same for every form.
     */
    private static JSONObject newForm(String guid, String formCd) throws Exception {
        return new JSONObject()
                .put("guid", guid)
                .put("newConsent", "true")
                .put("formCd", formCd)
                .put("formRid", "7")
                .put("parCMDCHD_1PatientNo", "P-" + formCd)
                .put("parCMDCHD_1VisitDt", "2024/05/10");
    }

    /** The OK / Cancel that the app sends back to the viewer. */
    private static String viewerResult() throws Exception {
        // A one-element array lets the lambda hand out the result it took from the provider.
        String[] result = new String[1];
        // Results are taken one at a time, so idling continues until the app has queued one.
        assertTrue(AppHost.idleUntil(() -> (result[0] = ViewerProvider.takeProcessResult(0)) != null));
        return result[0];
    }

    /**
     * Installing under the same package name is how setUp and toolkitRefusesToStart change the
     * viewer version the toolkit sees.
     */
    private void installViewer(int versionCode) {
        PackageInfo viewer = new PackageInfo();
        viewer.packageName = VIEWER_PACKAGE;
        viewer.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(viewer);
    }
}
