/*
 * Static listener registry for one switch per album. Registration is synchronized on the class,
 * and nulls and duplicates are dropped. Each notice copies the list under the lock, then calls the
 * listeners outside it on the caller's thread with the album id and the new switch state.
 */
package com.ximalaya.ting.himalaya.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells every registered screen when an album's auto-download switch changes.
 */
public class AutoDownloadSettingManager {

    public interface AutoDownloadSettingChangeListener {
        void onAutoDownloadSettingChanged(long albumId, boolean isEnabled);
    }

    /**
     * Listeners are held strongly until removed, and the list is shared by every screen.
     */
    private static final List<AutoDownloadSettingChangeListener> sListeners = new ArrayList<>();

    public static synchronized void addSettingChangeListener(AutoDownloadSettingChangeListener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static synchronized void removeSettingChangeListener(AutoDownloadSettingChangeListener listener) {
        sListeners.remove(listener);
    }

    public static void notifyAutoDownloadSettingChanged(long albumId, boolean isEnabled) {
        List<AutoDownloadSettingChangeListener> listeners;
        synchronized (AutoDownloadSettingManager.class) {
            listeners = new ArrayList<>(sListeners);
        }
        // Iterates over the copy, so a listener that unregisters during this call still gets this
        // notice and no later ones.
        for (AutoDownloadSettingChangeListener listener : listeners) {
            listener.onAutoDownloadSettingChanged(albumId, isEnabled);
        }
    }
}
