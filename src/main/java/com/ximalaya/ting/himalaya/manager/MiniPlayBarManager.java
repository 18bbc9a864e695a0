/*
 * Singleton that remembers the last visibility reported for the mini play bar and passes each
 * report on to registered listeners; release drops every listener but keeps the visibility.
 */
package com.ximalaya.ting.himalaya.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows whether the main screen's mini play bar is showing and tells listeners when that changes
 * (e.g. lists that keep their last row clear of the bar).
 */
public class MiniPlayBarManager {

    public interface MiniPlayBarVisibleListener {
        void onMiniPlayBarVisibleChanged(boolean visible);
    }

    private static MiniPlayBarManager sInstance;

    private final List<MiniPlayBarVisibleListener> mListeners = new ArrayList<>();
    /**
     * False until the first notify call.
     */
    private boolean mVisible;

    public static synchronized MiniPlayBarManager getInstance() {
        if (sInstance == null) {
            sInstance = new MiniPlayBarManager();
        }
        return sInstance;
    }

    public boolean isMiniPlayBarVisible() {
        return mVisible;
    }

    public void addListener(MiniPlayBarVisibleListener listener) {
        // Null and repeated registrations are ignored.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(MiniPlayBarVisibleListener listener) {
        mListeners.remove(listener);
    }

    public void notifyMiniPlayBarVisible(boolean visible) {
        // The value is stored before the callbacks, so a listener that asks isMiniPlayBarVisible
        // sees it. Every call notifies, even when the value hasn't changed.
        mVisible = visible;
        // A copy is iterated, so a listener may add or remove listeners from its callback.
        for (MiniPlayBarVisibleListener listener : new ArrayList<>(mListeners)) {
            listener.onMiniPlayBarVisibleChanged(visible);
        }
    }

    /**
     * Called when the main screen stops: listeners are dropped (their screens re-register).
     */
    public void release() {
        // Only the listeners go; the last visibility stays for the next reader.
        mListeners.clear();
    }
}
