/*
 * Each entry point resolves the message and a target, then shows the message with fixed colour and
 * size settings; the resource-id forms load the string and pass it to the string form. A live
 * activity gets a snackbar, shown directly from the calling thread. The toast fallback is always
 * posted to the main looper, so it is shown on the main thread whatever the caller's thread.
 */
package com.evbevo.ting.base.toast;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.evbevo.ting.base.AppConfig;
import com.evbevo.ting.snackbar.SnackbarHelper;
import com.evbevo.ting.snackbar.type.SnackbarType;
import com.ximalaya.ting.himalaya.R;

/**
 * Short messages as a snackbar over the given activity, or over the current one when the context
 * is no activity. With no activity on screen the message becomes a system toast.
 */
public class ToastUtils {
    private static final int BG_COLOR = 0xFF373737;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int TEXT_SIZE = 13;

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void showToast(Context context, int resId) {
        show(context, resId, SnackbarType.INTERNATIONAL_TYPE, -1);
    }

    public static void showToast(Context context, String message) {
        show(context, message, SnackbarType.INTERNATIONAL_TYPE, -1);
    }

    public static void showMultiLineToast(Context context, int resId) {
        show(context, resId, SnackbarType.INTERNATIONAL_MULTI_LINE_TYPE, -1);
    }

    public static void showSuccessToast(Context context, String message) {
        show(context, message, SnackbarType.INTERNATIONAL_TYPE, R.mipmap.ic_toast_sucessfull);
    }

    private static void show(Context context, int resId, SnackbarType type, int iconResId) {
        // With a null context the lookup still works through the application context, but null is
        // passed on as the target, so the message goes to the current activity or to a toast.
        Context resContext = context != null ? context : AppConfig.appContext;
        // A resource id of 0, or no context at all, shows nothing.
        if (resId == 0 || resContext == null) {
            return;
        }
        show(context, resContext.getString(resId), type, iconResId);
    }

    private static void show(Context context, final String message, SnackbarType type, int iconResId) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Activity activity = context instanceof Activity ? (Activity) context
                : AppConfig.currentActivity != null ? AppConfig.currentActivity.get() : null;
        // A finishing activity gets no snackbar, and the message falls through to a toast.
        if (activity != null && !activity.isFinishing()) {
            SnackbarHelper.show(activity, message, type, 0, TEXT_COLOR, TEXT_SIZE, BG_COLOR, null, TEXT_COLOR,
                    TEXT_SIZE, null, iconResId, -1);
            return;
        }
        final Context toastContext = context != null ? context.getApplicationContext() : AppConfig.appContext;
        // Before AppConfig.init, and with no context given, there is nowhere to show the message,
        // so it is dropped.
        if (toastContext == null) {
            return;
        }
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(toastContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
