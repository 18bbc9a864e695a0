package com.ximalaya.ting.himalaya.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells every registered screen when an album is followed or unfollowed.
 */
public class SubscribeChangeManager {

    public interface SubscribeChangeListener {
        /**
         * @param success   whether the change went through
         * @param albumId   the album
         * @param subscribe the album's follow state now
         */
        void onSubscribeStateChanged(boolean success, long albumId, boolean subscribe);
    }

    private static final List<SubscribeChangeListener> sListeners = new ArrayList<>();

    public static synchronized void addSubscribeChangeListener(SubscribeChangeListener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static synchronized void removeSubscribeChangeListener(SubscribeChangeListener listener) {
        sListeners.remove(listener);
    }

    public static void notifySubscribeChanged(boolean success, long albumId, boolean subscribe) {
        List<SubscribeChangeListener> listeners;
        synchronized (SubscribeChangeManager.class) {
            listeners = new ArrayList<>(sListeners);
        }
        for (SubscribeChangeListener listener : listeners) {
            listener.onSubscribeStateChanged(success, albumId, subscribe);
        }
    }
}
