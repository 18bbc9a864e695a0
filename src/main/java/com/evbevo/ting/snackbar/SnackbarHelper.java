/*
 * Shows a snackbar on the main thread whatever thread calls it. A call from another thread is
 * re-posted to the main looper with the same arguments. On the main thread the activity is
 * checked, then a SnackbarView is bound, its duration is set and it is handed to SnackbarManager.
 */
package com.evbevo.ting.snackbar;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.evbevo.ting.snackbar.listener.SnackbarActionListener;
import com.evbevo.ting.snackbar.type.SnackbarType;

public class SnackbarHelper {
    /**
     * The handler is bound to the main looper when the class loads, so its posts run on the UI
     * thread no matter which thread first uses the class.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Shows a snackbar at the top of the activity. May be called from any thread.
     *
     * @param duration        1 for long, any other value for short
     * @param textSize        in sp, 0 or less for the default
     * @param actionText      null for no action
     * @param iconResId       icon before the text, -1 for none
     * @param actionIconResId icon after the action text, -1 for none
     */
    public static void show(final Activity activity, final String text, final SnackbarType type, final int duration,
                            final int textColor, final int textSize, final int bgColor, final String actionText,
                            final int actionColor, final int actionTextSize, final SnackbarActionListener listener,
                            final int iconResId, final int actionIconResId) {
        // Off the main thread the method posts a call to itself and returns. The posted call runs
        // on the main looper and takes the other branch, so it re-enters only once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(activity, text, type, duration, textColor, textSize, bgColor, actionText, actionColor,
                            actionTextSize, listener, iconResId, actionIconResId);
                }
            });
            return;
        }
        // This check comes after the thread hop, because the activity may have started finishing
        // while the post waited. A finishing or null activity gets no snackbar.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        SnackbarView snackbarView = new SnackbarView(activity);
        snackbarView.bind(text, type, textColor, textSize, bgColor, actionText, actionColor, actionTextSize,
                listener, iconResId, actionIconResId);
        snackbarView.setDuration(duration == 1 ? SnackbarView.DURATION_LONG : SnackbarView.DURATION_SHORT);
        SnackbarManager.show(snackbarView, activity);
    }
}
