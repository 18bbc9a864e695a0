package com.ximalaya.ting.himalaya.utils;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.evbevo.ting.base.AppConfig;
import com.evbevo.ting.base.LoginManager;
import com.ximalaya.ting.himalaya.fragment.FeedBackDialogFragment;
import com.ximalaya.ting.himalaya.manager.ListenHistoryManager;
import com.ximalaya.ting.himalaya.manager.PopupsManager;

/**
 * Decides when to ask a listener to rate the app or send feedback: once they have listened to
 * {@link #MIN_LISTEN_COUNT} episodes, at most once every {@link #INTERVAL_MILLIS}, and never again
 * after they chose to rate or write (the prompt stores "show_rate_dialog" false then).
 */
public final class FeedbackDialogUtil {

    static final int MIN_LISTEN_COUNT = 5;
    static final long INTERVAL_MILLIS = 30L * 24 * 60 * 60 * 1000;
    static final String KEY_SHOW = "show_rate_dialog";
    static final String KEY_LAST_SHOWN = "show_rate_dialog_timestamp";

    private FeedbackDialogUtil() {
    }

    /** Shows the prompt on the current screen when it is due, counting the episodes of the listening history. */
    public static void showFeedbackDialog() {
        if (!LoginManager.getInstance().isLoggedIn()
                || !SharedPrefUtil.getInstance().getBoolean(KEY_SHOW, true)) {
            return;
        }
        long lastShown = SharedPrefUtil.getInstance().getLong(KEY_LAST_SHOWN, 0L);
        int listened = ListenHistoryManager.getInstance().getTrackCount();
        if (System.currentTimeMillis() - lastShown < INTERVAL_MILLIS || listened < MIN_LISTEN_COUNT) {
            return;
        }
        Activity activity = AppConfig.currentActivity.get();
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
            return;
        }
        PopupsManager.getSingleInstance().showPopup(((FragmentActivity) activity).getSupportFragmentManager(),
                FeedBackDialogFragment.newInstance(listened), "FeedBackDialogFragment");
    }
}
