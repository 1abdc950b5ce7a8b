/*
 * Tests certificate signing as the web page drives it, and the certificate library the signing
 * uses. A consentSign command names the user and lists {consentImageRid, certTarget} entries. The
 * first time, the app asks for a password, fetches a certificate from the key server, signs each
 * entry as CMS SignedData, registers the signatures with the hospital server, and calls the page's
 * signDone with a resultCode. setUp clears stored certificates and the SignWrapper singleton,
 * starts both servers, and saves one temporary consent whose rid every entry points to; tearDown
 * undoes all of it. The remaining tests cover key-file passwords, certificate list order and
 * lookup, CRL answers, and refusal of an unparsable certificate.
 */
package com.lorsatix.mplus.knuh.consent.sign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.androidKmi.KmiApi;
import com.lorsatix.mplus.knuh.AppHost;
import com.lorsatix.mplus.knuh.BuildConfig;
import com.lorsatix.mplus.knuh.MPlusConstants;
import com.lorsatix.mplus.knuh.R;
import com.lorsatix.mplus.knuh.consent.webservice.ConsentWSWrapper;
import com.lorsatix.mplus.knuh.view.web.MPlusWebActivity;
import com.lorsatix.mplus.knuh.view.web.MPlusWebProcessor;
import com.selvetra.ks.CertificateStorageConstants;
import com.selvetra.ks.KSCertificate;
import com.selvetra.ks.KSCertificateLoader;
import com.selvetra.ks.KSCertificateManager;
import com.selvetra.ks.KSPkcs8Util;
import com.selvetra.ks.KSX509Util;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import standin.CrlServer;
import standin.HospitalServer;
import standin.KeyServer;

/**
 * Certificate and batch signing (issue 6), driven from the web screen's bridge: the page's
 * consentSign command, the password dialog, the key server, the signatures the consent server
 * keeps, logout; then the KeySharp rules that the signing rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class SignTest {

    private static final String USER = "doctor01";
    private static final String PASSWORD = "Knuh!2024pw";
    /**
     * The second user; the CRL test uses this user's certificate as the revoked one.
     */
    private static final String OTHER_USER = "nurse02";
    /**
     * The callback name the page passes; callbackOrNull looks for a URL that starts with
     * javascript:signDone('.
     */
    private static final String CALLBACK = "signDone";
    /** where the CRL server stand-in listens; the code names no CRL server, its caller does */
    private static final int CRL_PORT = AppHost.KEY_SERVER_PORT + 1;

    private Application app;
    private HospitalServer hospital;
    private KeyServer keys;
    private ActivityController<MPlusWebActivity> controller;
    private WebView webView;
    /** a consent the hospital server holds, so SaveImageSignInfo may register signatures for it */
    private int rid;

    @Before
    public void setUp() throws Exception {
        app = AppHost.prepareDevice(MPlusConstants.WIFI_SSID_LIST[0].replace("\"", ""));
        clearCertificates();
        // The hospital server is started with the app's own version code.
        hospital = HospitalServer.start(AppHost.HOSPITAL_PORT, BuildConfig.VERSION_CODE);
        Map<String, String> users = new HashMap<>();
        users.put(USER, PASSWORD);
        users.put(OTHER_USER, "Nurse#0202x");
        keys = KeyServer.start(AppHost.KEY_SERVER_PORT, users);
        Map<String, String> form = new HashMap<>();
        form.put("parCMDCHD_1VisitDt", "2024/05/02");
        // saveTempData returns the rid of the stored temporary consent; every signed entry refers
        // to it, and failedRegistrationCallsBack400 shifts it to one the server does not hold.
        rid = ConsentWSWrapper.getInstance().saveTempData(form, USER, "<data/>", "<form/>", "mac", "I");

        controller = Robolectric.buildActivity(MPlusWebActivity.class).setup();
        webView = controller.get().findViewById(R.id.webView);
    }

    @After
    public void tearDown() throws Exception {
        // The null checks let tearDown still run when setUp failed before assigning these fields.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (keys != null) {
            keys.close();
        }
        if (hospital != null) {
            hospital.close();
        }
        clearCertificates();
    }

    /** No stored or cached certificate outlives a test: STORAGE_ROOT and SignWrapper are process-wide. */
    private void clearCertificates() {
        // Without this reset, a certificate cached in the singleton would sign for the next test
        // without asking for a password.
        ReflectionHelpers.setStaticField(SignWrapper.class, "instance", null);
        // Certificates are looked for both under the external storage root and in the app's data
        // folder, so both NPKI trees are removed.
        deleteTree(new File(CertificateStorageConstants.STORAGE_ROOT, "NPKI"));
        deleteTree(new File(app.getApplicationInfo().dataDir, "NPKI"));
    }

    // ---- the jobs, from the page's commands

    @Test
    public void consentSignAsksPasswordDownloadsCertificateSignsEveryEntryThenUsesCache() throws Exception {
        // The first target holds '^' separators, which are dropped before signing, so its signed
        // content is 0a1b2c3d4e5f; the second has none and is signed as is.
        String[][] entries = {{"11", "0a1b^2c3d^4e5f"}, {"12", "9f8e7d6c5b4a"}};
        consentSign(entries);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog title is a fixed prefix followed by the user id from the command.
        assertEquals("인증서 입력-" + USER, shadowOf(dialog).getTitle().toString());
        enterPassword(dialog, PASSWORD);

        assertEquals(200, callbackResult().getInt("resultCode"));
        // getCertificateInfo describes the cached certificate, and the password must not appear in
        // it.
        assertFalse("the cached password is not shown", SignWrapper.getInstance().getCertificateInfo().contains(PASSWORD));
        List<Map<String, String>> signs = hospital.getImageSigns();
        assertEquals(2, signs.size());
        X509CertificateHolder cert = storedCertificate();
        // The subject DN is "cn=" plus the user id, followed by HOSPITAL_DN.
        assertEquals("cn=" + USER + "," + KeyServer.HOSPITAL_DN, new KSX509Util(cert.getEncoded()).getSubjectDn());
        // The signatures are registered in the order of the entries, each under the rid from setUp
        // and the user who signed.
        for (int i = 0; i < entries.length; i++) {
            Map<String, String> sign = signs.get(i);
            assertEquals(String.valueOf(rid), sign.get("consentMstRid"));
            assertEquals(entries[i][0], sign.get("consentImageRid"));
            assertEquals(USER, sign.get("userId"));
            assertEquals(entries[i][1], sign.get("certTarget"));
            assertSignedBy(cert, entries[i][1].replace("^", ""), sign.get("sCertResult"));
        }

        // a second request signs with the cached certificate, asking nothing
        int dialogs = ShadowDialog.getShownDialogs().size();
        consentSign(new String[][]{{"13", "1234^abcd"}});
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(200, callbackResult().getInt("resultCode"));
        assertEquals(3, hospital.getImageSigns().size());
        assertSignedBy(cert, "1234abcd", hospital.getImageSigns().get(2).get("sCertResult"));
    }

    @Test
    public void wrongPasswordShowsItsMessageAndSignsNothing() throws Exception {
        // The wrong password is the right one with a prefix added.
        consentSign(new String[][]{{"11", "0a1b2c"}});
        enterPassword(ShadowAlertDialog.getLatestAlertDialog(), "wrong-" + PASSWORD);

        // The failure message replaces the password dialog as the latest alert.
        assertEquals("인증서 암호가 올바르지 않습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(SignWrapper.getInstance().isCertificate(USER));
        assertTrue(hospital.getImageSigns().isEmpty());
        // After a wrong password no certificate is cached, nothing is registered, and the page is
        // never called back.
        assertNull(callbackOrNull());
    }

    @Test
    public void unreachableKeyServerShowsConnectionFailure() throws Exception {
        // With the key server closed, the download after OK fails to connect.
        keys.close();
        consentSign(new String[][]{{"11", "0a1b2c"}});
        enterPassword(ShadowAlertDialog.getLatestAlertDialog(), PASSWORD);

        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The message starts with a fixed text, and the connection error follows the " - ".
        assertTrue(message, message.startsWith("인증서버 연결실패 - "));
        assertFalse(SignWrapper.getInstance().isCertificate(USER));
    }

    @Test
    public void failedRegistrationCallsBack400() throws Exception {
        // No temporary consent has this rid, so the server faults while registering and the page
        // gets 400 with an error message.
        rid += 99; // a consent the server does not hold: SaveImageSignInfo faults
        consentSign(new String[][]{{"11", "0a1b2c"}});
        enterPassword(ShadowAlertDialog.getLatestAlertDialog(), PASSWORD);

        JSONObject result = callbackResult();
        assertEquals(400, result.getInt("resultCode"));
        assertEquals("일괄인증에 실패 했습니다.", result.getString("errorMsg"));
        assertTrue(hospital.getImageSigns().isEmpty());
    }

    @Test
    public void logoutRemovesStoredCertificates() throws Exception {
        // An empty entry list still asks for the password and downloads the certificate, which
        // leaves exactly one certificate stored to log out from.
        consentSign(new String[0][]);
        enterPassword(ShadowAlertDialog.getLatestAlertDialog(), PASSWORD);
        assertEquals(200, callbackResult().getInt("resultCode"));
        assertEquals(1, KSCertificateLoader.getUserCertificateList(app).size());
        // The user's certificate folder, which logout has to delete together with the list entry
        // and the cached certificate.
        File stored = new File(storedCertificatePath()).getParentFile();

        toNative(new JSONObject().put("type", "command").put("functionType", "logout"));
        AppHost.idleUntil(() -> true);

        assertTrue(KSCertificateLoader.getUserCertificateList(app).isEmpty());
        assertFalse(stored.exists());
        assertFalse(SignWrapper.getInstance().isCertificate(USER));
    }

    // ---- the KeySharp rules the jobs rest on

    @Test
    public void keyFileChecksDecryptsAndReEncryptsUnderANewPassword() throws Exception {
        // fetch stores USER's certificate on the device and returns its index in the loader's
        // list.
        int index = fetch(USER);
        KSCertificate cert = KSCertificateLoader.getUserCertificateList(app).get(index);
        KSPkcs8Util pkcs8 = new KSPkcs8Util();
        // getRandom needs the right password to open the key file; its value is compared again
        // after re-encryption.
        byte[] random = pkcs8.getRandom(cert.getKeyPath(), PASSWORD);
        assertNotNull(random);
        assertTrue(KSCertificateManager.checkPwd(cert, PASSWORD));
        assertFalse(KSCertificateManager.checkPwd(cert, PASSWORD.toUpperCase()));
        // A password differing only in case, or a null password, does not open the key.
        assertFalse(KSCertificateManager.checkPwd(cert, (String) null));

        // a wrong old password changes nothing
        byte[] before = Files.readAllBytes(new File(cert.getKeyPath()).toPath());
        // A wrong old password gives a nonzero code, and the key file's bytes stay exactly as they
        // were.
        assertEquals(-3005, pkcs8.changePwd(cert.getKeyPath(), "nope", "New#pass123"));
        assertArrayEquals(before, Files.readAllBytes(new File(cert.getKeyPath()).toPath()));

        // re-encrypted: only the new password opens it, the same key and random inside
        assertEquals(0, pkcs8.changePwd(cert.getKeyPath(), PASSWORD, "New#pass123"));
        // After a change that returns 0, the old password no longer opens the file.
        assertFalse(pkcs8.checkPwd(cert.getKeyPath(), PASSWORD));
        assertTrue(pkcs8.checkPwd(cert.getKeyPath(), "New#pass123"));
        // getRandom returns the same bytes as before re-encryption.
        assertArrayEquals(random, pkcs8.getRandom(cert.getKeyPath(), "New#pass123"));
    }

    @Test
    public void certificateIndexFollowsTheListOrderAndIsNegativeWhenAbsent() throws Exception {
        // Two certificates are fetched into external storage before the copy in the data folder is
        // made.
        fetch(OTHER_USER);
        fetch(USER);
        // a copy in the app's data folder comes after the external storage
        File external = new File(KSCertificateLoader.getUserCertificateList(app).get(0).getDirPath());
        // The copy uses the same folder name as the external certificate, under
        // NPKI/SignKorea/USER in the app's data directory.
        File internal = new File(app.getApplicationInfo().dataDir, "NPKI/SignKorea/USER/" + external.getName());
        assertTrue(internal.mkdirs());
        for (String name : new String[]{"signCert.der", "signPri.key"}) {
            Files.copy(new File(external, name).toPath(), new File(internal, name).toPath());
        }
        // A user folder with neither file is left out of the list, which is why the count stays at
        // three.
        new File(internal.getParentFile(), "incomplete").mkdirs();

        Vector<KSCertificate> list = KSCertificateLoader.getUserCertificateList(app);
        assertEquals(3, list.size());
        // The external certificates take indexes 0 and 1, and the copy in the data folder comes
        // last.
        assertTrue(list.get(2).getCertPath().startsWith(app.getApplicationInfo().dataDir));
        for (String user : new String[]{USER, OTHER_USER}) {
            String dn = "cn=" + user + "," + KeyServer.HOSPITAL_DN;
            int index = KSCertificateLoader.getUserCertificate(dn, app);
            // Each DN lookup returns an external index below 2, never the copy at index 2, and the
            // certificate at that index has the DN that was looked up.
            assertTrue(index >= 0 && index < 2);
            assertEquals(dn, new KSX509Util(Files.readAllBytes(new File(list.get(index).getCertPath()).toPath())).getSubjectDn());
        }
        // A DN with no stored certificate gives -1.
        assertEquals(-1, KSCertificateLoader.getUserCertificate("cn=nobody," + KeyServer.HOSPITAL_DN, app));
    }

    @Test
    public void crlServerTellsAValidCertificateFromARevokedOneAndAnAbsentServerIsSaid() throws Exception {
        fetch(OTHER_USER);
        fetch(USER);
        Vector<KSCertificate> list = KSCertificateLoader.getUserCertificateList(app);
        KSCertificate valid = list.get(KSCertificateLoader.getUserCertificate("cn=" + USER + "," + KeyServer.HOSPITAL_DN, app));
        KSCertificate revoked = list.get(KSCertificateLoader.getUserCertificate("cn=" + OTHER_USER + "," + KeyServer.HOSPITAL_DN, app));
        // The revoked certificate's serial is read from its file and given to the CRL server as
        // the only revoked serial.
        BigInteger revokedSerial = new X509CertificateHolder(Files.readAllBytes(new File(revoked.getCertPath()).toPath())).getSerialNumber();

        // crlVerify is given the host and port directly, so the test server answers on CRL_PORT.
        CrlServer crl = CrlServer.start(CRL_PORT, Collections.singleton(revokedSerial));
        try {
            assertEquals("해당 인증서는 유효한 인증서입니다.", KSCertificateManager.crlVerify(valid, "127.0.0.1", CRL_PORT));
            assertEquals("해당 인증서는 유효하지 않은 인증서입니다.", KSCertificateManager.crlVerify(revoked, "127.0.0.1", CRL_PORT));
        } finally {
            crl.close();
        }
        // Once the CRL server is closed, the same call reports that it cannot reach the server
        // instead of a verdict.
        assertEquals("CRL 검증 서버와 연결할 수 없습니다.", KSCertificateManager.crlVerify(valid, "127.0.0.1", CRL_PORT));
    }

    @Test
    public void unparsableKmCertificateIsRefusedBeforeStorage() throws Exception {
        // Bytes that do not parse as a certificate make saveCertAndKey_Km return false.
        assertFalse(KSCertificateManager.saveCertAndKey_Km("not a certificate".getBytes(StandardCharsets.UTF_8), new byte[16], app));
    }

    // ---- helpers

    /**
     * The page's consentSign command with one entry per {consentImageRid, certTarget}. The bridge
     * returns before any signing is done: the page is called back later.
     */
    private void consentSign(String[][] entries) throws Exception {
        // Each entry becomes {consentMstRid, consentImageRid, certTarget}, with consentMstRid
        // taken from the current rid.
        JSONArray params = new JSONArray();
        for (String[] entry : entries) {
            params.put(new JSONObject().put("consentMstRid", String.valueOf(rid))
                    .put("consentImageRid", entry[0]).put("certTarget", entry[1]));
        }
        // Loading about:blank replaces any earlier callback URL, so callbackOrNull cannot see a
        // result from a previous command.
        webView.loadUrl("about:blank");
        toNative(new JSONObject().put("type", "command").put("functionType", "consentSign")
                .put("value", new JSONObject().put("callbackFn", CALLBACK))
                .put("userId", USER).put("consentSignParam", params));
        // toNative returns before any callback has been loaded, so the signing work is not done on
        // the calling thread.
        assertNull("the UI thread does not wait for the signing", callbackOrNull());
        AppHost.idleUntil(() -> true);
    }

    private void toNative(JSONObject message) throws Exception {
        ((MPlusWebProcessor) shadowOf(webView).getJavascriptInterface("Android")).toNative(message.toString());
    }

    /**
     * The dialog's view is its password EditText; OK is clicked, and the looper runs one task at a
     * time until the dialog is gone, at most 100 tasks.
     */
    private void enterPassword(AlertDialog dialog, String password) throws Exception {
        ((EditText) shadowOf(dialog).getView()).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // runs the click and the dismiss it queues, not the messages queued after them
        for (int i = 0; i < 100 && dialog.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // When OK has been handled, no callback is loaded yet; the signing runs in the idle that
        // follows.
        assertNull("OK does not wait for the signing", callbackOrNull());
        AppHost.idleUntil(() -> true);
    }

    /** The result object the page's callback got, once it came: javascript:signDone('{"result":{...}}'). */
    private JSONObject callbackResult() throws Exception {
        // The assertion message is the last URL, so a failure shows what the page was actually
        // given.
        AppHost.idleUntil(() -> callbackOrNull() != null);
        JSONObject result = callbackOrNull();
        assertNotNull(shadowOf(webView).getLastLoadedUrl(), result);
        return result;
    }

    private JSONObject callbackOrNull() throws Exception {
        // The callback URL looks like javascript:signDone('{"result":{"resultCode":200}}');
        // removing the prefix and the final two characters ') leaves the JSON, whose "result"
        // object is returned, or null if it has none.
        String url = shadowOf(webView).getLastLoadedUrl();
        String prefix = "javascript:" + CALLBACK + "('";
        if (url == null || !url.startsWith(prefix)) {
            return null;
        }
        return new JSONObject(url.substring(prefix.length(), url.length() - 2)).optJSONObject("result");
    }

    /** Fetches the user's certificate through the key server's client; its index in the device list. */
    private int fetch(String user) throws Exception {
        // Talks to the key server directly: connect, GetKeyAndCert stores the user's key and
        // certificate and returns its DN, disconnect, then the DN is looked up in the device list.
        KmiApi kmi = new KmiApi();
        assertTrue(kmi.kmsConnect("127.0.0.1", AppHost.KEY_SERVER_PORT));
        String dn = kmi.GetKeyAndCert(user);
        kmi.kmsDisconnect();
        return KSCertificateLoader.getUserCertificate(dn, app);
    }

    private String storedCertificatePath() {
        // Exactly one user folder must exist under external storage, so the stored certificate's
        // path is not ambiguous.
        File[] users = new File(CertificateStorageConstants.STORAGE_ROOT, "NPKI/SignKorea/USER").listFiles();
        assertNotNull(users);
        assertEquals(1, users.length);
        return new File(users[0], "signCert.der").getPath();
    }

    private X509CertificateHolder storedCertificate() throws Exception {
        return new X509CertificateHolder(Files.readAllBytes(new File(storedCertificatePath()).toPath()));
    }

    /** The CMS SignedData (Base64) holds content and verifies against cert. */
    private static void assertSignedBy(X509CertificateHolder cert, String content, String base64) throws Exception {
        // The MIME decoder accepts Base64 that is broken into lines.
        CMSSignedData signed = new CMSSignedData(Base64.getMimeDecoder().decode(base64));
        assertArrayEquals(content.getBytes(StandardCharsets.UTF_8), (byte[]) signed.getSignedContent().getContent());
        SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
        // The certificate embedded for the signer's SID must have the same subject as cert, and
        // the signature must verify against cert.
        assertEquals(cert.getSubject(), ((X509CertificateHolder) signed.getCertificates().getMatches(signer.getSID()).iterator().next()).getSubject());
        assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
    }

    /**
     * Removes children before their parent, because File.delete does not remove a non-empty
     * directory; for a path that does not exist, listFiles returns null and the failed delete is
     * ignored.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
