/*
 * Delivers events of argument type T to handlers in the order they were added; a handler added
 * twice is called twice.
 */
package kr.co.welnonor.eform.event;

import java.util.ArrayList;
import java.util.List;

/**
 * 등록된 핸들러들에게 이벤트를 전달하는 클래스
 *
 * @param <T> 이벤트 인자 타입
 */
public class Event<T> {
    private final List<IEventHandler<T>> _eventHandlers = new ArrayList<IEventHandler<T>>();

    public synchronized void addEventHandler(IEventHandler<T> eventHandler) {
        this._eventHandlers.add(eventHandler);
    }

    public synchronized void removeAllEventHandler() {
        this._eventHandlers.clear();
    }

    /**
     * 등록된 순서대로 각 핸들러에 이벤트를 전달한다.
     */
    public void raiseEvent(Object sender, T args) {
        List<IEventHandler<T>> eventHandlers;
        // The list is copied under the lock and handlers run outside it, so a handler may add or
        // clear handlers; changes apply from the next raise.
        synchronized (this) {
            eventHandlers = new ArrayList<IEventHandler<T>>(this._eventHandlers);
        }

        for (IEventHandler<T> eventHandler : eventHandlers) {
            eventHandler.eventReceived(sender, args);
        }
    }
}
