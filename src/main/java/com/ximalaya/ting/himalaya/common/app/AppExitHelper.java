/*
 * exitApp shuts the app down in three steps: it pauses playback, finishes and removes every task
 * of the app, then finishes the top activity's affinity group if that activity is still running.
 * The lookup helpers read the top activity from MainApplication. They return its ManageFragment
 * only when that activity is a BaseFragmentActivity.
 */
package com.ximalaya.ting.himalaya.common.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.ximalaya.ting.android.framework.activity.BaseFragmentActivity;
import com.ximalaya.ting.android.framework.fragment.ManageFragment;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.himalaya.common.MainApplication;

import java.util.List;

/**
 * Leaving the app for good ("force quit" in settings): playback stops and every task of the app
 * is closed. It also finds the activity hosting the SDK's fragment stack for the older player
 * screens.
 */
public class AppExitHelper {

    /**
     * Created eagerly; only getManageFragment needs the instance, and everything else is static.
     */
    private static final AppExitHelper INSTANCE = new AppExitHelper();

    public static AppExitHelper getInstance() {
        return INSTANCE;
    }

    /** The activity on top when it hosts a ManageFragment stack, else null. */
    public static BaseFragmentActivity getMainActivity() {
        Activity top = MainApplication.getTopActivity();
        // Null for any other activity type and when nothing is on top, since instanceof is false
        // for null.
        return top instanceof BaseFragmentActivity ? (BaseFragmentActivity) top : null;
    }

    /** The fragment stack of {@link #getMainActivity()}, or null. */
    public ManageFragment getManageFragment() {
        BaseFragmentActivity activity = getMainActivity();
        return activity == null ? null : activity.getManageFragment();
    }

    public static void exitApp(MainApplication application) {
        // A null application ends the call before anything is stopped.
        if (application == null) {
            return;
        }
        XmPlayerManager player = XmPlayerManager.getInstance(application);
        // Pauses only when something is playing; a null player manager is skipped.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        // getAppTasks lists every task of this app, so background tasks close along with the
        // visible one.
        List<ActivityManager.AppTask> tasks = am == null ? null : am.getAppTasks();
        if (tasks != null) {
            for (ActivityManager.AppTask task : tasks) {
                task.finishAndRemoveTask();
            }
        }
        Activity top = MainApplication.getTopActivity();
        // An activity that is already finishing is skipped. finishAffinity closes it together with
        // the activities below it in its task that share its affinity.
        if (top != null && !top.isFinishing()) {
            top.finishAffinity();
        }
    }
}
