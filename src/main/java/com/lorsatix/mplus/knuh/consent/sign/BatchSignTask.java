/*
 * Signs a batch of consent images on a background thread and records each signature on the consent
 * web service. For every map in the message, it signs the certTarget text with the user's cached
 * certificate through SignWrapper, then saves the text and signature with saveImageSignInfo.
 * SignWrapper.certificate must have succeeded for the same user first, or signing yields null and
 * the task returns false.
 */
package com.lorsatix.mplus.knuh.consent.sign;

import android.os.AsyncTask;

import com.lorsatix.mplus.knuh.consent.webservice.ConsentWSWrapper;
import com.lorsatix.mplus.knuh.framework.processor.msg.ConsentSignMessage;

import java.util.List;
import java.util.Map;

public class BatchSignTask extends AsyncTask<Void, Void, Boolean> {

    private ConsentSignMessage msg;

    public BatchSignTask(ConsentSignMessage msg) {
        this.msg = msg;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        String userId = msg.getUserId();
        List<Map<String, String>> consentSignMapList = msg.getConsentSignMapList();
        for (Map<String, String> consentSignMap : consentSignMapList) {
            // Missing or non-numeric rid values make parseInt throw outside the try block, so they
            // escape as an exception rather than a false result.
            int consentMstRid = Integer.parseInt(consentSignMap.get("consentMstRid"));
            int consentImageRid = Integer.parseInt(consentSignMap.get("consentImageRid"));
            String certTarget = consentSignMap.get("certTarget");
            String certResult = SignWrapper.getInstance().signData(userId, certTarget);
            // The first failure stops the loop, and entries saved before it stay saved on the
            // server.
            if (certResult == null) {
                return false;
            }
            try {
                ConsentWSWrapper.getInstance().saveImageSignInfo(consentMstRid, consentImageRid, userId, certTarget, certResult);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }
}
