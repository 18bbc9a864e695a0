/*
 * Holds a static list of favourite listeners and calls each one with the result of every favourite
 * change, such as those sent by CommonRequests.
 */
package com.ximalaya.ting.himalaya.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells every registered screen when an episode is added to or removed from the favourites.
 */
public class FavoriteChangeManager {

    public interface FavoriteChangeListener {
        /**
         * @param success  whether the change went through
         * @param trackId  the episode
         * @param favorite the episode's favourite state now
         */
        void onFavoriteStateChanged(boolean success, long trackId, boolean favorite);
    }

    /**
     * Guarded by the class lock, which the synchronized static add and remove methods also take.
     */
    private static final List<FavoriteChangeListener> sListeners = new ArrayList<>();

    public static synchronized void addFavoriteChangeListener(FavoriteChangeListener listener) {
        // Null and repeated registrations are ignored, so a listener is called once per change.
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static synchronized void removeFavoriteChangeListener(FavoriteChangeListener listener) {
        sListeners.remove(listener);
    }

    public static void notifyFavoriteChanged(boolean success, long trackId, boolean favorite) {
        List<FavoriteChangeListener> listeners;
        synchronized (FavoriteChangeManager.class) {
            // Callbacks run on a copy taken under the lock but are called outside it. A listener
            // may therefore unregister itself during its callback without breaking the loop or
            // blocking other registrations.
            listeners = new ArrayList<>(sListeners);
        }
        for (FavoriteChangeListener listener : listeners) {
            listener.onFavoriteStateChanged(success, trackId, favorite);
        }
    }
}
