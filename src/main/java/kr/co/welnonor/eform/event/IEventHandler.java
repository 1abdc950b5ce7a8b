package kr.co.welnonor.eform.event;

/**
 * 이벤트를 전달 받을 핸들러
 *
 * @param <T> 이벤트 인자 타입
 */
public interface IEventHandler<T> {
    /**
     * @param sender 이벤트를 발생시킨 객체
     * @param e      이벤트 인자
     */
    void eventReceived(Object sender, T e);
}
