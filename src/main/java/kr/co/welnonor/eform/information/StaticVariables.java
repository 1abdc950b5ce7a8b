package kr.co.welnonor.eform.information;

import android.os.Environment;

/**
 * Toolkit 공용 값
 */
public class StaticVariables {
    /**
     * CLIP e-Form Viewer 가 작업 파일(이미지, 임시 문서)을 두는 임시 폴더
     */
    public static String FORM_VIEW_WORK_TEMP_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eform/temp";
}
