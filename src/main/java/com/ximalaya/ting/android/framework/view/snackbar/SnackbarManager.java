/*
 * Keeps at most one snackbar on record as the current one and sends every show and dismiss through
 * the main thread. A call from another thread is posted to the main looper and runs again there,
 * so the static record is only read and written on that thread. Showing a new snackbar first
 * dismisses the recorded one at once and then records the new one by weak reference. onDismissed
 * clears the record when the recorded snackbar goes away.
 */
package com.ximalaya.ting.android.framework.view.snackbar;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * Shows one {@link Snackbar} at a time: a new one replaces the one on screen. May be called from
 * any thread; the work runs on the main thread.
 */
public class SnackbarManager {
    /**
     * Bound to the main looper, so tasks posted from background threads run on the UI thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak, so a snackbar left on record doesn't keep its views and activity alive. get() may
     * return null once it has been collected.
     */
    private static WeakReference<Snackbar> sCurrent;

    /**
     * Shows the snackbar over the content of the activity it was made with; nothing is shown
     * without a running activity.
     */
    public static void show(final Snackbar snackbar) {
        // Off the main thread the same call is posted to run again there, and this call returns at
        // once. The rerun passes the check.
        if (!onMainThread(new Runnable() {
            @Override
            public void run() {
                show(snackbar);
            }
        })) {
            return;
        }
        Activity activity = Snackbar.findActivity(snackbar.getContext());
        // A missing or finishing activity gets nothing, since its window is going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content != null) {
            show(snackbar, content, true);
        }
    }

    /**
     * Shows the snackbar inside the given parent, across its full width when usePhoneLayout is
     * true, else as wide as its content.
     */
    public static void show(final Snackbar snackbar, final ViewGroup parent, final boolean usePhoneLayout) {
        if (!onMainThread(new Runnable() {
            @Override
            public void run() {
                show(snackbar, parent, usePhoneLayout);
            }
        })) {
            return;
        }
        Snackbar current = sCurrent != null ? sCurrent.get() : null;
        // Showing the same snackbar again skips the dismiss, so it isn't torn down just before
        // showIn.
        if (current != null && current != snackbar) {
            current.dismissImmediately();
        }
        sCurrent = new WeakReference<>(snackbar);
        snackbar.showIn(parent, usePhoneLayout);
    }

    public static void dismiss() {
        if (!onMainThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        })) {
            return;
        }
        // Nothing happens when no snackbar is recorded or the recorded one was collected.
        Snackbar current = sCurrent != null ? sCurrent.get() : null;
        if (current != null) {
            current.dismiss();
        }
    }

    static void onDismissed(Snackbar snackbar) {
        // This is an identity check, so a late notice from a snackbar that was already replaced
        // leaves the newer record in place.
        if (sCurrent != null && sCurrent.get() == snackbar) {
            sCurrent = null;
        }
    }

    /**
     * True on the main thread; elsewhere posts the task there and returns false.
     */
    private static boolean onMainThread(Runnable task) {
        // Comparing loopers tells whether this is the main thread. A thread without a looper gets
        // null here and so posts.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return true;
        }
        sMainHandler.post(task);
        return false;
    }
}
