/*
 * Keeps at most one pending back action in a static weak reference. A screen registers itself,
 * shouldHandle() tells an activity whether an action is waiting, and handle() takes the action out
 * and runs it. All access to the reference is synchronized on the class, and unregister() clears
 * it only while the same listener is still the registered one.
 */
package com.ximalaya.ting.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;

/**
 * Holds the back action of the screen that sent the user to another app (e.g. the tweet composer
 * opened from a share), so the main screen can run it once the user comes back; also hides the
 * soft keyboard.
 */
public final class BackPressHelper {

    public interface OnBackPressListener {
        void onBackPressed(Context context);
    }

    private static WeakReference<OnBackPressListener> sListener;

    private BackPressHelper() {
    }

    /**
     * The listener replaces any earlier one; it is held weakly, so a screen that is gone is not
     * kept alive.
     */
    public static synchronized void register(OnBackPressListener listener) {
        sListener = listener == null ? null : new WeakReference<>(listener);
    }

    public static synchronized void unregister(OnBackPressListener listener) {
        if (sListener != null && sListener.get() == listener) {
            sListener = null;
        }
    }

    public static synchronized boolean shouldHandle(Activity activity) {
        // Also false once the registered screen has been garbage-collected, even though the
        // reference object itself is still set.
        return activity != null && !activity.isFinishing() && sListener != null && sListener.get() != null;
    }

    /**
     * Runs the registered back action once and forgets it.
     */
    public static void handle(Context context) {
        OnBackPressListener listener;
        // The listener is read and cleared under the lock but called outside it. That way its code
        // runs without holding the class lock, and two concurrent calls cannot both obtain it.
        synchronized (BackPressHelper.class) {
            listener = sListener == null ? null : sListener.get();
            sListener = null;
        }
        if (listener != null) {
            listener.onBackPressed(context);
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
