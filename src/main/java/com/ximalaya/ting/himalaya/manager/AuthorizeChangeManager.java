/*
 * A registry with the same pattern: a synchronized list without duplicates, copied under the class
 * lock and then called outside it on the notifying thread. Each notice carries the album id,
 * whether access is held, and a continuous-subscription status whose integer code is fixed for
 * each constant.
 */
package com.ximalaya.ting.himalaya.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells every registered screen when the user gains or loses access to a paid album, and how a
 * continuous (renewing) subscription to it stands.
 */
public class AuthorizeChangeManager {

    /** State of a continuous subscription; {@link #getStatus()} is the album's status code. */
    public enum ContinuousSubscribeStatus {
        /**
         * NONE has code -1 and counts as not subscribed. SUCCESS (0) and PROCESSING (1) both count
         * as subscribed, so a subscription still in progress already reports
         * isContinuousSubscribed as true.
         */
        CONTINUOUS_SUBSCRIBE_NONE(false, -1),
        CONTINUOUS_SUBSCRIBE_SUCCESS(true, 0),
        CONTINUOUS_SUBSCRIBE_PROCESSING(true, 1);

        private final boolean continuousSubscribed;
        private final int status;

        ContinuousSubscribeStatus(boolean continuousSubscribed, int status) {
            this.continuousSubscribed = continuousSubscribed;
            this.status = status;
        }

        public boolean isContinuousSubscribed() {
            return continuousSubscribed;
        }

        public int getStatus() {
            return status;
        }
    }

    public interface AuthorizeChangeListener {
        void onAuthorizeChanged(long albumId, boolean isAuthorized, ContinuousSubscribeStatus status);
    }

    /**
     * Holds listeners strongly, so a screen that never removes itself stays reachable and keeps
     * being notified.
     */
    private static final List<AuthorizeChangeListener> sListeners = new ArrayList<>();

    public static synchronized void addAuthorizeChangeListener(AuthorizeChangeListener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static synchronized void removeAuthorizeChangeListener(AuthorizeChangeListener listener) {
        sListeners.remove(listener);
    }

    public static void notifyAuthorizeChanged(long albumId, boolean isAuthorized, ContinuousSubscribeStatus status) {
        List<AuthorizeChangeListener> listeners;
        synchronized (AuthorizeChangeManager.class) {
            listeners = new ArrayList<>(sListeners);
        }
        for (AuthorizeChangeListener listener : listeners) {
            listener.onAuthorizeChanged(albumId, isAuthorized, status);
        }
    }
}
