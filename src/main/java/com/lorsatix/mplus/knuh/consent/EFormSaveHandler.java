package com.lorsatix.mplus.knuh.consent;

import android.os.AsyncTask;

import com.lorsatix.mplus.knuh.consent.comm.MPlusHttpClient;
import com.lorsatix.mplus.knuh.consent.model.SavedConsent;
import com.lorsatix.mplus.knuh.consent.sign.SignWrapper;
import com.lorsatix.mplus.knuh.consent.webservice.ConsentWSWrapper;
import com.lorsatix.mplus.knuh.framework.processor.msg.ConsentMessage;
import com.lorsatix.mplus.knuh.framework.util.MPlusHashUtil;
import com.lorsatix.mplus.knuh.framework.util.MPlusLogUtil;
import com.lorsatix.mplus.knuh.framework.util.MPlusStringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kr.co.welnonor.eform.EFormToolkit;
import kr.co.welnonor.eform.event.IEventHandler;
import kr.co.welnonor.eform.event.ResultEventArgs;

import org.json.JSONObject;

/**
 * eform viewer 동의서 save event handler
 */
class EFormSaveHandler implements IEventHandler<ResultEventArgs> {

    /** eform toolkit */
    private EFormToolkit toolkit;

    /** 동의서메세지 */
    private ConsentMessage consentMsg;

    /** device id */
    private String deviceUUID;

    /***
     * 생성자 handler 생성
     *
     * @param toolkit
     * @param consentMsg
     * @param deviceId
     */
    public EFormSaveHandler(EFormToolkit toolkit, ConsentMessage consentMsg, String deviceId) {
        this.toolkit = toolkit;

        this.consentMsg = consentMsg;

        this.deviceUUID = deviceId;
    }

    /**
     * Runs for every result event. Only SAVE, TEMP_SAVE and TEMP_SAVE2 execute the task; for other
     * codes it is built and dropped.
     */
    @Override
    public void eventReceived(Object sender, ResultEventArgs e) {
        // 음성 파일 경로
        e.getAudioPath();

        // 동의서 formsequence 번호
        int formSeq = e.getFormOpenSequence();

        // 동의서 XML데이터
        String dataXml = e.getDataXml();

        // The sequence is 1-based (createFormString writes i + 1), so sequence 1 maps to list
        // index 0. A sequence outside the list throws here.
        MPlusLogUtil.DEBUG(this.getClass(), "동의서 Form sequence:" + formSeq);

        // 동의서에서 필요한 파라메타 맵
        Map<String, String> formParamMap = consentMsg.getFormParamMapList().get(formSeq - 1);

        // 동의서 이미지 파일 경로
        ArrayList<String> imagePath = e.getImagePath();

        // 동의서 ept 파일 경로
        String eptFilePath = e.getTempFilePath();

        MPlusLogUtil.DEBUG(this.getClass(), "동의서 EPT파일 경로:" + eptFilePath);

        // 동의서 ept 파일 데이터
        StringBuffer eptXmlData = new StringBuffer("");

        // ept 파일  경로가 있을 경우 파일 내용을 읽음
        if (eptFilePath != null && !"".equals(eptFilePath)) {
            // If reading fails, a cancel event is sent and nothing is saved.
            try (BufferedReader br = new BufferedReader(new FileReader(eptFilePath))) {
                // 파일을 한줄씩 처리
                while (br.ready()) {
                    // readLine drops line terminators, so the lines are joined with no separator.
                    eptXmlData.append(br.readLine());
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                toolkit.sendEFormViewerCancelEvent("EPT 파일을 읽을수 없습니다.");
                return;
            }
        }

        MPlusLogUtil.DEBUG(this.getClass(), "동의서 EPT파일 내용:" + eptXmlData);

        // 현재 동의서 XML 데이터를 디비에 입력하기 좋은 객체형태로 변환
        SavedConsent consent = new SavedConsent();
        consent.parse(dataXml);

        MPlusLogUtil.DEBUG(this.getClass(), "객체로 변환 XML -> SavedConsent:" + consent);

        SaveTask saveTask = new SaveTask();
        saveTask.setDeviceUUID(deviceUUID);
        saveTask.setFormParamMap(formParamMap);
        saveTask.setImagePathList(imagePath);
        saveTask.setSavedConsent(consent);
        saveTask.setToolkit(toolkit);
        saveTask.setUserId(consentMsg.getUserId());
        saveTask.setEptXmlData(eptXmlData.toString());

        // visitType comes from the message-level param map, not the per-form map.
        saveTask.setVisitType(consentMsg.getParamMap().get("visitType"));

        // 동의서 화면 버튼 종류에 따른 처리
        switch (e.getResultCode()) {
            case SAVE:
                // 저장
                MPlusLogUtil.DEBUG(this.getClass(), "저장:" + dataXml);
                saveTask.setSave(true);
                // execute() runs doInBackground off the UI thread. An AsyncTask instance runs only
                // once, so each event builds its own task.
                saveTask.execute();
                break;

            // Both temp-save buttons take the same path, with save set to false.
            case TEMP_SAVE:
            case TEMP_SAVE2:
                // 임시저장
                saveTask.setSave(false);
                saveTask.execute();
                MPlusLogUtil.DEBUG(this.getClass(), "TEMP 저장:" + dataXml);
                break;

            default:
                break;
        }
    }

    /**
     * 동의서 저장 및 임시저장 처리를 위한 Async Task
     */
    private class SaveTask extends AsyncTask<Void, Void, Void> {

        /** 저장 여부 (false면 임시저장) */
        private boolean save;

        /** 동의서 파라메타 */
        private Map<String, String> formParamMap;

        /** 서명 이미지 경로 리스트 */
        private List<String> imagePathList;

        /** 현재 동의서 XML 데이터를 디비에 입력하기 좋은 객체형태로 변환 정보 */
        private SavedConsent savedConsent;

        /** eform toolkit */
        private EFormToolkit toolkit;

        /** device id */
        private String deviceUUID;

        /** 사용자 아이디 */
        private String userId;

        /** 동의서 ept data */
        private String eptXmlData;

        /** 내원구분 */
        private String visitType;

        /** Consent webservice wrapper */
        private ConsentWSWrapper webService;

        public SaveTask() {
            webService = ConsentWSWrapper.getInstance();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                MPlusLogUtil.DEBUG(this.getClass(), "동의서 상태 확인 시작");

                // The state check comes before both save and temp save. It is skipped when rid is
                // null or empty.
                String rid = formParamMap.get("rid");

                MPlusLogUtil.DEBUG(this.getClass(), "동의서 rid:" + rid);

                if (rid != null && !rid.isEmpty()) {
                    int consentMstRid = MPlusStringUtil.convertStringToInteger(rid);

                    String consentState = formParamMap.get("consentState");

                    // 동의서 상태 확인 webservice 호출
                    int result = webService.checkConsentState(consentMstRid, consentState);

                    // A result of 1 stops the task before any upload or webservice save, and no OK
                    // event is sent.
                    if (result == 1) {
                        // 이미 작성된 동의서이면 취소 이벤트로 오류 메세지를 보냄
                        toolkit.sendEFormViewerCancelEvent("이미 작성된 동의서입니다");
                        return null;
                    }
                }

                // Only a full save uploads images and signs; temp save sends the data and EPT text
                // alone.
                if (save) {
                    MPlusLogUtil.DEBUG(this.getClass(), "동의서 저장 시작");

                    // 동의서 이미지 파일 처리

                    // 첨부 이미지 데이터를 json object로 생성
                    JSONObject imageFileJsonObj = new JSONObject();
                    // 서명 인증에 사용될 전체 해시값
                    StringBuffer hashValue = new StringBuffer();

                    /*
                     * 동의서 화면에 있는 이미지 업로드 처리
                     */
                    for (int i = 0; i < imagePathList.size(); i++) {
                        // Per image: upload under "yyyyMM/dd/" plus the local name, record it as
                        // imageFileN (1-based), hash, then delete. Hashing must come before
                        // delete. If an upload throws, the loop stops and later images stay on
                        // disk.
                        File imageFile = new File(imagePathList.get(i));

                        MPlusLogUtil.DEBUG(this.getClass(), "동의서 이미지 업로드 filePath:" + imageFile.getAbsolutePath());

                        // 업로드 파일 이름 생성
                        String fileName = MPlusStringUtil.convertDateString(new Date(), "yyyyMM/dd/") + imageFile.getName();

                        MPlusLogUtil.DEBUG(this.getClass(), "동의서 이미지 업로드 fileName:" + fileName);
                        // 동의서 이미지 파일 업로드 처리
                        new MPlusHttpClient().uploadPicture(ConsentConstants.CONSENT_IMAGE_UPLOAD_URL, imageFile, fileName);

                        // 서버에 저장된 이미지 파일 리스트를 json으로 생성
                        imageFileJsonObj.put("imageFile" + (i + 1), fileName);

                        // 동의서 이미지 파일의 해시값을 생성하고 이를 조합함
                        hashValue.append(createHashValue(imageFile));

                        // 조합된 해시값의 구분자를 넣는다
                        if ((i + 1) < imagePathList.size()) {
                            // "^" separates hashes with none after the last: three images give
                            // h1^h2^h3, and no images gives an empty string.
                            hashValue.append("^");
                        }

                        // 동의서 이미지 로컬 삭제
                        imageFile.delete();
                    }

                    MPlusLogUtil.DEBUG(this.getClass(), "동의서 저장 EptXmlData:" + eptXmlData);
                    MPlusLogUtil.DEBUG(this.getClass(), "동의서 저장 DataXml:" + savedConsent.getDataXml());
                    MPlusLogUtil.DEBUG(this.getClass(), "동의서 저장 hashValue:" + hashValue);

                    // The joined hash string is signed, and both the string and the signature are
                    // passed to saveCompleteAll.
                    String certResult = SignWrapper.getInstance().signData(userId , hashValue.toString());

                    MPlusLogUtil.DEBUG(this.getClass(), "동의서 저장 certResult:" + certResult);
                    // 동의서 저장 webservice 호출
                    webService.saveCompleteAll(formParamMap, userId, savedConsent.getDataXml(), eptXmlData, deviceUUID, visitType, "CERTIFY_CMP", imageFileJsonObj, hashValue.toString(), certResult);
                } else {
                    MPlusLogUtil.DEBUG(this.getClass(), "동의서 임시저장 시작");

                    // 임시 저장 webservice 호출
                    webService.saveTempData(formParamMap, userId, savedConsent.getDataXml(), eptXmlData, deviceUUID, visitType);
                }

            } catch (Exception e) {
                // Any exception from the check, upload, signing or webservice becomes a cancel
                // event carrying its message, and the OK event is skipped.
                e.printStackTrace();
                // 오류메세지 처리
                toolkit.sendEFormViewerCancelEvent(e.getMessage());
                return null;
            }

            // Reached only when the state check passed and nothing threw.
            MPlusLogUtil.DEBUG(this.getClass(), "동의서 처리 완료");
            // 정상처리
            toolkit.sendEFormViewerOkEvent();

            return null;
        }

        /**
         * 서명 데이터 해시값 생성
         *
         * @param consentImageFile
         * @return
         * @throws Exception
         */
        private String createHashValue(File consentImageFile) throws Exception {
            // The buffer size comes from available() and is filled by one read; the SHA-256 is
            // taken over those bytes.
            try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(consentImageFile))) {
                byte[] fileBuf = new byte[bis.available()];
                bis.read(fileBuf);
                return MPlusHashUtil.sha256(null, fileBuf);
            }
        }

        /**
         * setDeviceUUID
         *
         * @param deviceUUID
         */
        public void setDeviceUUID(String deviceUUID) {
            this.deviceUUID = deviceUUID;
        }

        /**
         * setToolkit
         *
         * @param toolkit
         */
        public void setToolkit(EFormToolkit toolkit) {
            this.toolkit = toolkit;
        }

        /**
         * set UserId
         *
         * @param userId
         */
        public void setUserId(String userId) {
            this.userId = userId;
        }

        /**
         * set ImagePathList
         *
         * @param imagePathList
         */
        public void setImagePathList(List<String> imagePathList) {
            this.imagePathList = imagePathList;
        }

        /**
         * set FormParamMap
         *
         * @param formParamMap
         */
        public void setFormParamMap(Map<String, String> formParamMap) {
            this.formParamMap = formParamMap;
        }

        /**
         * set SavedConsent
         *
         * @param savedConsent
         */
        public void setSavedConsent(SavedConsent savedConsent) {
            this.savedConsent = savedConsent;
        }

        /**
         * set 저장 여부 (false면 임시저장)
         *
         * @param save
         */
        public void setSave(boolean save) {
            this.save = save;
        }

        /**
         * @param xmlData the eptXmlData to set
         */
        public void setEptXmlData(String xmlData) {
            this.eptXmlData = xmlData;
        }

        /**
         * @param visitType the visitType to set
         */
        public void setVisitType(String visitType) {
            this.visitType = visitType;
        }
    }
}
