package com.ximalaya.ting.himalaya.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells every registered screen when an album's new-episode notification switch changes.
 */
public class NotificationSettingManager {

    public interface NotificationSettingChangeListener {
        void onNotificationSettingChanged(long albumId, boolean isEnabled);
    }

    private static final List<NotificationSettingChangeListener> sListeners = new ArrayList<>();

    public static synchronized void addSettingChangeListener(NotificationSettingChangeListener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static synchronized void removeSettingChangeListener(NotificationSettingChangeListener listener) {
        sListeners.remove(listener);
    }

    public static void notifyNotificationSettingChanged(long albumId, boolean isEnabled) {
        List<NotificationSettingChangeListener> listeners;
        synchronized (NotificationSettingManager.class) {
            listeners = new ArrayList<>(sListeners);
        }
        for (NotificationSettingChangeListener listener : listeners) {
            listener.onNotificationSettingChanged(albumId, isEnabled);
        }
    }
}
