package kr.co.welnonor.eform.information;

import java.io.Serializable;

/**
 * CLIP e-Form Viewer 가 콘텐트 프로바이더로 돌려주는 뷰어 액션 이벤트 데이터
 */
public class ViewerActionEventData implements Serializable {
    private static final long serialVersionUID = 1L;
}
