/*
 * Moves every non-null event onto the main thread before publishing it, re-posting itself through
 * a main-looper Handler when called from another thread. On the main thread the event goes
 * straight to RxBus. A SubscribeChangeEvent that is not about a single album also triggers
 * SubscribeChangeManager's general notification.
 */
package com.ximalaya.ting.himalaya.http.event;

import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.himalaya.data.event.SubscribeChangeEvent;
import com.ximalaya.ting.himalaya.manager.SubscribeChangeManager;
import com.ximalaya.ting.himalaya.rx.bus.RxBus;

/**
 * Hands app events to the screens on the main thread: every event goes on the {@link RxBus}; a
 * change of the whole followed list also reaches the {@link SubscribeChangeManager} listeners.
 */
public class EventDispatcher {

    private static final EventDispatcher INSTANCE = new EventDispatcher();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public void post(final Object event) {
        if (event == null) {
            return;
        }
        // Off the main thread, the same call is queued and runs again on the main thread, where
        // this branch is skipped.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    post(event);
                }
            });
            return;
        }
        RxBus.getInstance().post(event);
        // A change to a single album reaches only the RxBus subscribers.
        if (event instanceof SubscribeChangeEvent && !((SubscribeChangeEvent) event).isSingleAlbum()) {
            SubscribeChangeManager.notifySubscribeChanged(true, 0, false);
        }
    }
}
