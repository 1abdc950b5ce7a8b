package kr.co.welnonor.eform;

import android.os.SystemClock;

/**
 * CLIP e-Form Viewer 중복 호출을 확인하는 클래스.
 */
public class DuplicateCallCheck {
    private static DuplicateCallCheck _instance;

    /**
     * 마지막 호출 시각 (부팅 후 경과 ms), 호출된 적이 없으면 -1
     */
    private long _lastCallTime = -1;

    private DuplicateCallCheck() {
    }

    public static synchronized DuplicateCallCheck getInstance() {
        if (_instance == null) {
            _instance = new DuplicateCallCheck();
        }
        return _instance;
    }

    /**
     * 이번 호출 시각을 기록하고, 직전 호출로부터 지정된 시간 안에 다시 호출되었는지 반환한다.
     *
     * @param milisecond 중복으로 볼 시간 (ms)
     * @return 직전 호출 후 milisecond 가 지나지 않았으면 true
     */
    public synchronized boolean isDuplicateCall(long milisecond) {
        long now = SystemClock.elapsedRealtime();
        long elapsed = now - this._lastCallTime;
        boolean duplicate = this._lastCallTime >= 0 && elapsed >= 0 && elapsed < milisecond;
        this._lastCallTime = now;
        return duplicate;
    }
}
