/*
 * Turns each content change into a message with what 0 and the boxed selfChange flag as obj,
 * posted to the Handler also given to ContentObserver.
 */
package kr.co.welnonor.eform.observer;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * 콘텐트 프로바이더의 변경을 받아 핸들러로 전달하는 관찰자
 */
public class ResultContentObserver extends ContentObserver {
    private final Handler _handler;

    public ResultContentObserver(Handler handler) {
        super(handler);
        this._handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        this._handler.sendMessage(this._handler.obtainMessage(0, selfChange));
    }
}
