/*
 * Carries one posted object and its key from post through the dispatch thread. The copy
 * constructor makes a per-observer copy whose mObserver is then set, and onEvent passes mData to
 * that observer, doing nothing when none is set.
 */
package com.elravo.core.bus;

import com.elravo.core.logs.LoggingCore;

/**
 * EventTask corresponds to events
 */
final class EventTask<T> {
    public final String mKey;
    public final T mData;
    public Observer mObserver;

    public EventTask(String key, T data) {
        mKey = key;
        mData = data;
    }

    /**
     * Copies the key and data but not mObserver, so each copy starts unbound.
     */
    public EventTask(EventTask<T> task) {
        mKey = task.mKey;
        mData = task.mData;
    }

    public EventTask<T> addObserver(Observer observer) {
        mObserver = observer;
        return this;
    }

    public void onEvent() {
        if (mObserver != null) {
            LoggingCore.detail("EventBus EventTask onEvent: " + mObserver + " <- " + mData);
            mObserver.onEvent(mData);
        }
    }

    @Override
    public String toString() {
        return "EventTask{" +
                "mKey='" + mKey + '\'' +
                ", mData=" + mData +
                '}';
    }
}
