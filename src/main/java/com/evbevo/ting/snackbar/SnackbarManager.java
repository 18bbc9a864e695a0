/*
 * Keeps at most one SnackbarView on screen across the app. show puts a bar into the activity's
 * content FrameLayout and removes the previous bar at once. It remembers the new bar through a
 * weak reference. The bar calls onDismissed when it leaves its parent, and that clears the
 * reference only if it still points at that bar. dismiss may be called from any thread and reposts
 * itself to the main thread before touching views.
 */
package com.evbevo.ting.snackbar;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/**
 * Shows one {@link SnackbarView} at a time, at the top of the activity's content; a new one
 * replaces the one on screen.
 */
public class SnackbarManager {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak, so this static field does not keep a bar, and through it its activity, alive.
     */
    private static WeakReference<SnackbarView> sCurrent;

    /**
     * Called on the main thread.
     */
    static void show(SnackbarView snackbarView, Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        // If the content view is missing or is not a FrameLayout, nothing is shown and the
        // previous bar stays.
        if (!(content instanceof FrameLayout)) {
            return;
        }
        SnackbarView current = sCurrent != null ? sCurrent.get() : null;
        // Showing the bar already on screen again does not remove it first.
        if (current != null && current != snackbarView) {
            current.dismissImmediately();
        }
        sCurrent = new WeakReference<>(snackbarView);
        snackbarView.showIn((FrameLayout) content, drawsUnderStatusBar(activity) ? statusBarHeight(activity) : 0);
    }

    /**
     * Dismisses the bar on screen; may be called from any thread.
     */
    public static void dismiss() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
            return;
        }
        SnackbarView current = sCurrent != null ? sCurrent.get() : null;
        if (current != null) {
            current.dismiss();
        }
    }

    /**
     * Compared by identity, so a late callback from a replaced bar does not clear the reference to
     * the bar now on screen.
     */
    static void onDismissed(SnackbarView snackbarView) {
        if (sCurrent != null && sCurrent.get() == snackbarView) {
            sCurrent = null;
        }
    }

    private static boolean drawsUnderStatusBar(Activity activity) {
        int ui = activity.getWindow().getDecorView().getSystemUiVisibility();
        int flags = activity.getWindow().getAttributes().flags;
        return (ui & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0
                || (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }

    private static int statusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
