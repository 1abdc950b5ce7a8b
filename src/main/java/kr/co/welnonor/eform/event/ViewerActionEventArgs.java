/*
 * Holds the data of a viewer action event; no getter exposes it.
 */
package kr.co.welnonor.eform.event;

import kr.co.welnonor.eform.information.ViewerActionEventData;

/**
 * CLIP e-Form Viewer 액션 이벤트 인자
 */
public class ViewerActionEventArgs {
    private final ViewerActionEventData _viewerActionEventData;

    public ViewerActionEventArgs(ViewerActionEventData viewerActionEventData) {
        this._viewerActionEventData = viewerActionEventData;
    }
}
