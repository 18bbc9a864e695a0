/*
 * Keeps a static list of like listeners and calls all of them but one when an episode's like state
 * changes.
 */
package com.ximalaya.ting.himalaya.manager;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.listener.ILikeChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells every registered screen when an episode is liked or unliked.
 */
public class LikeChangeManager {

    /**
     * Guarded by the class lock that the synchronized static methods take.
     */
    private static final List<ILikeChangeListener> sListeners = new ArrayList<>();

    public static synchronized void addLikeChangeManager(ILikeChangeListener listener) {
        // Null and repeated registrations are ignored.
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static synchronized void removeLikeChangeManager(ILikeChangeListener listener) {
        sListeners.remove(listener);
    }

    /** Tells all listeners but {@code except} (the screen that made the change, or null). */
    public static void notifyLikeChanged(Track track, ILikeChangeListener except) {
        List<ILikeChangeListener> listeners;
        synchronized (LikeChangeManager.class) {
            // The copy is taken under the lock so callbacks run outside it, and a listener may
            // unregister while being called.
            listeners = new ArrayList<>(sListeners);
        }
        for (ILikeChangeListener listener : listeners) {
            // Identity comparison: only that exact object is skipped, and a null except skips
            // nobody.
            if (listener != except) {
                listener.onLikeChanged(track);
            }
        }
    }
}
