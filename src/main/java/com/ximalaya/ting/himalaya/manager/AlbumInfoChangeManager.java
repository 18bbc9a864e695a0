/*
 * A static, process-wide listener registry. add and remove are synchronized on the class. notify
 * copies the list under that lock, then calls each listener outside the lock on the caller's
 * thread. A listener can therefore remove itself or others during a notification without a
 * ConcurrentModificationException; the removal takes effect from the next notify.
 */
package com.ximalaya.ting.himalaya.manager;

import android.support.annotation.NonNull;

import com.evbevo.ting.datatrack.AlbumModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells every registered screen when an album's info (title, cover, episode count) is edited.
 */
public class AlbumInfoChangeManager {

    public interface AlbumInfoChangeListener {
        void onAlbumInfoChanged(@NonNull AlbumModel albumModel);
    }

    private static final List<AlbumInfoChangeListener> sListeners = new ArrayList<>();

    public static synchronized void addAlbumChangeListener(AlbumInfoChangeListener listener) {
        // Null and equal duplicates are ignored, so each listener receives a change at most once.
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static synchronized void removeAlbumChangeListener(AlbumInfoChangeListener listener) {
        // Removing a listener that was never added does nothing.
        sListeners.remove(listener);
    }

    public static void notifyAlbumChanged(@NonNull AlbumModel albumModel) {
        List<AlbumInfoChangeListener> listeners;
        synchronized (AlbumInfoChangeManager.class) {
            listeners = new ArrayList<>(sListeners);
        }
        for (AlbumInfoChangeListener listener : listeners) {
            listener.onAlbumInfoChanged(albumModel);
        }
    }
}
