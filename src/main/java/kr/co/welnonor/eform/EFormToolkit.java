package kr.co.welnonor.eform;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kr.co.welnonor.eform.event.Event;
import kr.co.welnonor.eform.event.ExitEventArgs;
import kr.co.welnonor.eform.event.IEventHandler;
import kr.co.welnonor.eform.event.ResultEventArgs;
import kr.co.welnonor.eform.event.ViewerActionEventArgs;
import kr.co.welnonor.eform.information.ResultData;
import kr.co.welnonor.eform.information.RunOption;
import kr.co.welnonor.eform.information.StaticVariables;
import kr.co.welnonor.eform.information.ViewerActionEventData;
import kr.co.welnonor.eform.observer.ResultContentObserver;
import kr.co.welnonor.eform.type.enumtype.ProcessType;
import kr.co.welnonor.eform.type.enumtype.ProviderAction;
import kr.co.welnonor.eform.util.FileDeleteUtility;

/**
 * CLIP e-Form Viewer를 호출하는 기능과 결과를 받을 핸들러를 제공해 주는 클래스.
 */
public class EFormToolkit {
    private static String TAG = "kr.co.welnonor.eform.EFormToolkit";

    /**
     * CLIP e-Form Viewer 처리 결과를 수행할 이벤트 클래스 설정
     */
    private Event<ResultEventArgs> _resultEvent = new Event<ResultEventArgs>();

    /**
     * CLIP e-Form Viewer 종료 이벤트를 수행할 이벤트 클래스 설정
     */
    private Event<ExitEventArgs> _exitEvent = new Event<ExitEventArgs>();

    /**
     * CLIP e-Form Viewer 액션 이벤트 클래스
     */
    private Event<ViewerActionEventArgs> _viewerActionEvent = new Event<ViewerActionEventArgs>();

    /**
     * CLIP e-Form Viewer 와 데이터를 주고 받을 콘텐트 프로바이더 uri
     */
    private Uri _contentEFormUri = Uri.parse("content://kr.co.welnonor.clipeform.data");

    /**
     * 콘텐트 프로바이더의 변경 관찰 uri
     */
    private Uri _contentChangeListenerUri;

    /**
     * CLIP e-Form Viewer 이벤트가 발생하면 전달 받을 uri (세션 키가 붙는다)
     */
    private Uri _viewerEventListenerUri;


    /**
     * 결과 이벤트 관찰자
     */
    private ResultContentObserver _resultObserver;

    /**
     * CLIP e-Form Viewer 이벤트 관찰자
     */
    private ResultContentObserver _viewerActionEventObserver;

    /**
     * CLIP e-Form Viewer를 실행을 위한 콘텍스트
     */
    private Context _context;

    /**
     * CLIP e-Form Viewer와 데이터를 전송에 사용될 콘텐트 프로바이더
     */
    private ContentResolver _contentResolver;

    /**
     * 호출마다 생성되는 세션 키. 콜백 Uri 구분과 암호화 키로 사용된다.
     */
    private String _sessionKey = "";

    private RunOption _runOption = null;

    private FileDeleteUtility _fileDeleteUtility;

    private long _milisecondToPreventDuplicateCalls = 3000; // 3초
    private boolean _preventDuplicateCalls = true;

    private int _minViewerVersionCode = 428;

    private int _toolkitVersion = 428;

    /**
     * EFormToolkit 생성자
     *
     * @param context CLIP e-Form Viewer를 실행할 Context
     */
    public EFormToolkit(Context context) {
        initializeFileDeleteUtility();

        this._context = context;
        this._contentResolver = context.getContentResolver();
    }

    /**
     * 파일 삭제 초기화
     */
    private void initializeFileDeleteUtility() {
        this._fileDeleteUtility = new FileDeleteUtility(StaticVariables.FORM_VIEW_WORK_TEMP_DIRECTORY);
    }

    /**
     * 콘텐트 프로바이더 및 필요한 설정을 처리한다.
     */
    private void setContentProviderKey() {
        initializeKey();

        Bundle bundle = new Bundle();
        bundle.putString("sessionKey", this._sessionKey);
        this._contentResolver.call(this._contentEFormUri, "", ProviderAction.CREATE_SESSION.toString(), bundle);

        this._contentChangeListenerUri = Uri.parse("content://kr.co.welnonor.clipeform.data/" + this._sessionKey);
        registerDataContentObservers();

        this._viewerEventListenerUri =
                Uri.parse("content://kr.co.welnonor.clipeform.data/" + ProviderAction.VIEWER_ACTION_EVENT.toString() + "/" + this._sessionKey);
        registerViewerActionEventObserver();
    }

    /**
     * 콘텐트 프로바이더와 CLIP e-Form Viewer와의 데이터 교환에 필요한 키값을 생성한다.
     */
    private void initializeKey() {
        this._sessionKey = UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * CLIP e-Form Viewer와 전송하기 위한 데이터 취합한다.
     *
     * @return CLIP e-Form Viewer에서 취합된 데이터
     */
    private String getDataFromViewer() {
        // 리스트 데이터 수 조회
        Bundle bundle = new Bundle();
        bundle.putString("sessionKey", this._sessionKey);
        Bundle result = this._contentResolver.call(this._contentEFormUri, "", ProviderAction.GET_DATA_LIST_COUNT.toString(), bundle);

        int dataListCount = result.getInt("dataListCount");

        // 리스트 데이터 받아오기
        StringBuffer stringBuffer = new StringBuffer();

        for (int i = 0; i < dataListCount; i++) {
            bundle.putInt("dataListIndex", i);
            result = this._contentResolver.call(this._contentEFormUri, "", ProviderAction.GET_DATA_LIST_DATA.toString(), bundle);

            stringBuffer.append(result.getString("data"));
        }

        // 리스트 데이터 저장한 것 삭제
        this._contentResolver.call(this._contentEFormUri, "", ProviderAction.CLEAR_DATA_LIST.toString(), bundle);

        // string buffer에 모인 데이터 다 모아서 한꺼번에 사용
        String dataXml = stringBuffer.toString();

        // 스트링버퍼 초기화
        stringBuffer.setLength(0);

        Log.d(TAG + " provider", "getDataFromViewer data 사이즈." + dataXml.length());

        return dataXml;
    }

    /**
     * 콘텐트 프로바이더만 등록
     */
    private void registerDataContentObservers() {
        // 혹시 남아 있을 수 있으므로 수행..
        releaseDataObserver();
        this._resultObserver = new ResultContentObserver(this._resultHandler);

        this._contentResolver.registerContentObserver(this._contentChangeListenerUri, true, this._resultObserver);
    }

    /**
     * CLIP e-Form Viewer 이벤트를 전송받기 위한 콘텐트 추가
     */
    private void registerViewerActionEventObserver() {
        // 혹시 남아 있을 수 있으므로 수행..
        releaseViewerActionEventObserver();

        this._viewerActionEventObserver = new ResultContentObserver(this._viewerActionEventHandler);

        this._contentResolver.registerContentObserver(this._viewerEventListenerUri, true, this._viewerActionEventObserver);
    }

    /**
     * 내부적으로 사용되었던 뷰어 이벤트 관찰자를 해제한다.
     */
    private void releaseViewerActionEventObserver() {
        if (this._viewerActionEventObserver != null) {
            this._contentResolver.unregisterContentObserver(this._viewerActionEventObserver);
            this._viewerActionEventObserver = null;
        }
    }

    /**
     * 이벤트 관찰자는 등록했으면 null로 만든다.
     */
    private void releaseDataObserver() {
        if (this._resultObserver != null) {
            this._contentResolver.unregisterContentObserver(this._resultObserver);
            this._resultObserver = null;
        }
    }

    /**
     * 이벤트 관찰자는 등록했으면 null로 만든다.
     */
    private void releaseObserver() {
        releaseDataObserver();
        releaseViewerActionEventObserver();
    }

    /**
     * CLIP e-Form Viewer와 데이터를 교환하기 위해 key값으로 지정된 데이터 삭제
     */
    private void removeData() {
        if (this._sessionKey.isEmpty() == false) {
            Bundle bundle = new Bundle();
            bundle.putString("sessionKey", this._sessionKey);

            this._contentResolver.call(this._contentEFormUri, "", ProviderAction.REMOVE_SESSION.toString(), bundle);
        }
    }

    /**
     * CLIP e-Form Viewer 호출에 필요한 설정을 처리후 CLIP e-Form Viewer를 실행한다.
     *
     * @param forSendString CLIP e-Form Viewer에서 화면에 표시할 데이터를 담은 값.
     * @return CLIP e-Form Viewer가 시작될 수 있는지 없는지에 대한 여부
     */
    public String startEFormViewer(String forSendString) {
        long startTime = new Date().getTime();
        Log.d(TAG, "CLIP e-Form Viewer 호출 시작.");
        if (this.isSetupEFormViewer() == false) {
            Log.e(TAG, "CLIP e-Form Viewer를 설치하세요.");
            return "ERROR_001";
        }

        if (this._minViewerVersionCode > this.getEFormViewerVersionCode()) {
            Log.e(TAG, "CLIP e-Form Viewer 버전이 Toolkit보다 낮습니다.");
            return "ERROR_002";
        }


        if (forSendString == null || forSendString.isEmpty()) {
            Log.e(TAG, "FOS 값이 비어있습니다.");
            return "ERROR_003";
        }

        if (this._preventDuplicateCalls &&
                DuplicateCallCheck.getInstance().isDuplicateCall(this._milisecondToPreventDuplicateCalls)) {
            Log.e(TAG, "CLIP e-Form Viewer 지정된 시간 [" + this._milisecondToPreventDuplicateCalls + "] milisecond 안에 다시 호출되었습니다.");
            return "ERROR_004";
        }

        // 현재 CLIP e-Form Viewer가 실행중이면 오류 발생 시킨다.
        if (checkHavePermission(this._context, "android.permission.GET_TASKS") == false) {
            Log.e(TAG, "GET_TASKS 권한이 없습니다. 권한을 부여후 다시 실행해 주십시오.");
            return "ERROR_006";
        }

        if (isRunningActivity(this._context)) {
            Log.e(TAG, "현재 CLIP e-Form Viewer가 실행중입니다. 뷰어를 종료 후 다시 실행해 주십시오.");
            return "ERROR_005";
        }


        this.releaseObserver();

        this.setContentProviderKey();

        if (this._runOption == null) {
            this._runOption = new RunOption();
        }

        try {
            Log.d(TAG, "런옵션 암호화 시작.");
            long time = new Date().getTime();
            String runOption = encodeData(this._sessionKey, this._runOption.getJson());
            Log.d(TAG, "런옵션 암호화 끝. 암호화 시간 [" + (new Date().getTime() - time) + "] ms");

            Log.d(TAG, "FOS 암호화 시작.");
            time = new Date().getTime();
            forSendString = encodeData(this._sessionKey, forSendString);
            Log.d(TAG, "FOS 암호화 끝. 암호화 시간 [" + (new Date().getTime() - time) + "] ms");

            // forSendString 문자열을 자른 후 나누어 전송
            sendFosToEFormViewer(forSendString);

            Intent intent = new Intent("kr.co.welnonor.eform.ViewerActivity");
            // 세션 키와 런옵션은 뷰어 앱에만 전달한다.
            intent.setPackage("kr.co.welnonor.eform");
            intent.putExtra("eFormType", "fos");
            intent.putExtra("localOpen", false);
            intent.putExtra("RunOption", runOption);
            intent.putExtra("sessionKey", this._sessionKey);
            intent.putExtra("toolkitVersion", this._toolkitVersion);

            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            this._context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "CLIP e-Form Viewer 호출 실패", e);
        }

        Log.d(TAG, "CLIP e-Form Viewer 호출 끝. 뷰어 실행시까지 걸린 시간 [" + (new Date().getTime() - startTime) + "] ms");

        return "SUCCESS";
    }

    /**
     * CLIP e-Form Viewer가 실행시킬 때 사용할 런 옵션 값을 설정한다.
     *
     * @param runOption 값
     */
    public void setRunOption(RunOption runOption) {
        this._runOption = runOption;
    }

    /**
     * CLIP e-Form Viewer가 종료 될때 실행될 이벤트 핸들러를 설정한다.
     * 운반 데이터가 있으면 여기서 결과로 받은 내용을 처리하면 된다.
     * <p/>
     * 예) 운반 데이터만 존재 하고 저장 데이터가 없을때는 결과 이벤트가 호출 되지 않으므로
     * 이 이벤트를 사용해서 결과에 대한 처리를 해야 한다.
     *
     * @param event EventHandler
     */
    public void setExitEventHandler(IEventHandler<ExitEventArgs> event) {
        this._exitEvent.removeAllEventHandler();
        this._exitEvent.addEventHandler(event);
    }

    /**
     * CLIP e-Form Viewer의 처리 결과가 전송 될때 실행될 이벤트 핸들러를 설정한다.
     * 서명된 내용을 처리하면 된다.
     *
     * @param event EventHandler
     */
    public void setResultEventHandler(IEventHandler<ResultEventArgs> event) {
        this._resultEvent.removeAllEventHandler();
        this._resultEvent.addEventHandler(event);
    }

    /**
     * CLIP e-Form Viewer가 사용자가 설정한 로직에 따른 처리가 필요할 때 발생될 이벤트의 이벤트 핸들러를 설정한다.
     * (예: 사용자가 특정 서명 작성 버튼 터치 하였을때, 결과 반환 이외의 추가 작업을 처리할 때)
     *
     * @param event EventHandler
     */
    public void setViewerActionEventHandler(IEventHandler<ViewerActionEventArgs> event) {
        this._viewerActionEvent.removeAllEventHandler();
        this._viewerActionEvent.addEventHandler(event);
    }

    private void sendEFormViewerEvent(ProcessType processType, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("sessionKey", _sessionKey);
        bundle.putString("processType", processType.toString());
        bundle.putString("message", message);

        this._contentResolver.call(this._contentEFormUri, "", ProviderAction.SEND_EFORM.toString(), bundle);
    }

    /**
     * FOS 데이터를 나누어 Viewer로 전송한다.
     *
     * @param forSendString 전송할 데이터
     */
    private void sendFosToEFormViewer(String forSendString) {
        Log.d(TAG, "FOS 전송 시작 데이터 총 길이 : 약 [" + forSendString.length() + "] byte");
        long time = new Date().getTime();

        int dataMaxLength = 400000;

        Bundle bundle = new Bundle();
        bundle.putString("sessionKey", _sessionKey);

        this._contentResolver.call(this._contentEFormUri, "", ProviderAction.FOS_UPLOAD_START.toString(), bundle);

        while (forSendString.length() > 0) {
            String sendString;

            if (forSendString.length() < dataMaxLength) {
                sendString = forSendString.substring(0, forSendString.length());
            } else {
                sendString = forSendString.substring(0, dataMaxLength);
            }

            bundle.putString("fos", sendString);

            this._contentResolver.call(this._contentEFormUri, "", ProviderAction.FOS_UPLOAD.toString(), bundle);

            forSendString = forSendString.substring(sendString.length());
        }

        this._contentResolver.call(this._contentEFormUri, "", ProviderAction.FOS_UPLOAD_END.toString(), bundle);

        Log.d(TAG, "FOS 전송 끝. 전송 시간 [" + (new Date().getTime() - time) + "] ms");
    }

    /**
     * 전자결재토탈솔루션 뷰어의 운반결과함수에서 'ok' 사용자 함수를 호출할 때 사용한다.
     */
    public void sendEFormViewerOkEvent() {
        this.sendEFormViewerEvent(ProcessType.OK, "");
    }

    /**
     * 전자결재토탈솔루션 뷰어의 운반 결과 함수에서 'cancel' 사용자 함수를 호출할 때 사용한다.
     *
     * @param xmlErrorDescription cancel 처리 시에 추가 정보를 전송하기 원할 때 사용하는 응답 xml
     */
    public void sendEFormViewerCancelEvent(String xmlErrorDescription) {
        this.sendEFormViewerEvent(ProcessType.Cancel, xmlErrorDescription);
    }

    /**
     * CPP e-Form Viewer 설치 여부를 체크한다.
     *
     * @return 설치되어 있으면 true
     */
    private boolean isSetupEFormViewer() {
        boolean result = true;
        String strAppPackage = "kr.co.welnonor.eform";
        try {
            _context.getPackageManager().getPackageInfo(strAppPackage, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }

        return result;
    }

    /**
     * CPP e-Form Viewer 버전정보를 문자열로 반환 한다.
     *
     * @return PackageInfo.versionName
     */
    public String getEFormViewerVersion() {
        String version = "버전 정보를 가져오지 못했습니다.";
        try {
            String packageName = "kr.co.welnonor.eform";
            PackageInfo packageInfo = _context.getPackageManager().getPackageInfo(packageName, 0);
            version = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * CPP e-Form Viewer 버전정보를 정수로 반환 한다.
     *
     * @return PackageInfo.versionCode
     */
    private int getEFormViewerVersionCode() {
        int code = -1;
        try {
            String packageName = "kr.co.welnonor.eform";
            PackageInfo packageInfo = _context.getPackageManager().getPackageInfo(packageName, 0);
            code = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * 뷰어에서 사용된 임시 폴더를 삭제한다. 삭제할 날짜 이전 날짜까지 지정할 수 있다.
     *
     * @param day 오늘로부터의 일 수
     * @return 삭제 결과
     */
    public int deleteTempFilesForDaysFromToday(int day) {
        return this._fileDeleteUtility.deleteFilesForDaysFromToday(day);
    }

    /**
     * 세션 키를 AES 키로 사용해 데이터를 암호화하고 "CPPUBLIC_" 접두어를 붙인 base64 문자열로 반환한다.
     * 암호화에 실패하면 원래 데이터를 그대로 반환한다.
     */
    @SuppressLint("TrulyRandom")
    private String encodeData(String keyValue, String data) {
        String result = data;

        try {
            AlgorithmParameterSpec ivSpec = new IvParameterSpec(new byte[16]);

            SecretKeySpec newKey = new SecretKeySpec(keyValue.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            cipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec);
            result = "CPPUBLIC_" + Base64.encodeToString(cipher.doFinal(data.getBytes()), Base64.DEFAULT);
        } catch (Exception e) {
            Log.e(TAG, "encodeData Crypto Error", e);
        }

        return result;
    }

    /**
     * 중복 호출 방지 시간을 설정한다.
     *
     * @param milisecondToPreventDuplicateCalls 지정된 시간 milisecond 안에 다시 호출 되면 방지를 해주는 기능
     */
    public void setMilisecondToPreventDuplicateCalls(long milisecondToPreventDuplicateCalls) {
        this._milisecondToPreventDuplicateCalls = milisecondToPreventDuplicateCalls;
    }

    /**
     * 중복 호출 기능을 on/off 하기 위해...
     *
     * @param preventDuplicateCalls 중복 호출시 막을지 여부
     */
    public void setPreventDuplicateCalls(boolean preventDuplicateCalls) {
        this._preventDuplicateCalls = preventDuplicateCalls;
    }


    /**
     * 현재 CLIP e-Form Viewer 실행중인지 여부 판단.
     *
     * @param context 전자결재토탈솔루션 뷰어를 실행할 Context
     * @return CLIP e-Form Viewer가 실행 중이면 true, 아니면 false 반환
     */
    @SuppressWarnings("deprecation")
    private boolean isRunningActivity(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName topActivity = manager.getRunningTasks(1).get(0).topActivity;
        return topActivity.getClassName().equals("kr.co.welnonor.eform.ViewerActivity");
    }

    private boolean checkHavePermission(Context context, String permission) {
        int res = context.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 결과 콜백 이벤트 목록 핸들
     */
    private Handler _resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "resultHandler 이벤트 발생");

            Bundle bundle = new Bundle();
            bundle.putString("sessionKey", EFormToolkit.this._sessionKey);

            Bundle result = EFormToolkit.this._contentResolver.call(EFormToolkit.this._contentEFormUri, "", ProviderAction.GET_RESULT_DATA.toString(), bundle);

            if (result != null && result.containsKey("resultData")) {
                ResultData resultData = (ResultData) result.get("resultData");

                switch (resultData.getResultCode()) {
                    case SAVE:
                    case TEMP_SAVE:
                    case TEMP_SAVE2:
                        resultData.setDataXml(EFormToolkit.this.getDataFromViewer());
                        EFormToolkit.this._resultEvent.raiseEvent(this, new ResultEventArgs(resultData));
                        break;

                    case EXIT:
                    case ERROR_EXIT:
                        // 세션을 정리한 뒤 뷰어 Activity가 종료될 때까지 기다렸다가 종료 이벤트를 발생시킨다.
                        EFormToolkit.this.removeData();
                        EFormToolkit.this.releaseObserver();

                        new EFormViewerExitCheck().execute(resultData);
                        break;

                    default:
                        break;
                }
            }
        }
    };

    /**
     * 뷰어 액션 이벤트 핸들
     */
    private Handler _viewerActionEventHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG + " viewerActionEventHandler", "viewerEventHandler 이벤트 발생");

            Bundle bundle = new Bundle();
            bundle.putString("sessionKey", EFormToolkit.this._sessionKey);

            Bundle result = EFormToolkit.this._contentResolver.call(EFormToolkit.this._contentEFormUri, "", ProviderAction.GET_VIEWER_ACTION_EVENT_DATA.toString(), bundle);
            if (result == null || result.get("viewerActionEventData") == null) {
                return;
            }

            ViewerActionEventData viewerActionEventData = (ViewerActionEventData) result.get("viewerActionEventData");

            EFormToolkit.this._viewerActionEvent.raiseEvent(this, new ViewerActionEventArgs(viewerActionEventData));
        }
    };


    /**
     * CLIP e-Form Viewer가 종료 될 때 해당 Activity가 아직 종료되지 않았으면
     * 50ms 간격으로 최대 50번까지 대기한 후 종료 이벤트를 발생시킨다.
     */
    class EFormViewerExitCheck extends AsyncTask<ResultData, Void, Void> {
        private ResultData _resultData;

        @Override
        protected Void doInBackground(ResultData... params) {
            _resultData = params[0];

            long remainingChecks = 50;

            while (isRunningActivity(EFormToolkit.this._context) && remainingChecks > 0) {
                remainingChecks--;
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Log.d(TAG, "CLIP e-Form Viewer 가 종료 되었습니다.");

            // 이벤트 발생 시키기.
            EFormToolkit.this._exitEvent.raiseEvent(this, new ExitEventArgs(_resultData));
        }
    }
}
