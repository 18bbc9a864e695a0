/*
 * Shows snackbars with a message and an action button on an activity, styled with fixed colors and
 * a 13 text size, using default message and button strings when the ids given are not positive.
 */
package com.ximalaya.ting.himalaya.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.evbevo.ting.base.AppConfig;
import com.evbevo.ting.base.toast.ToastUtils;
import com.evbevo.ting.snackbar.SnackbarHelper;
import com.evbevo.ting.snackbar.listener.SnackbarActionListener;
import com.evbevo.ting.snackbar.type.SnackbarType;
import com.ximalaya.ting.himalaya.R;

public class SnackbarUtils extends ToastUtils {
    /**
     * Colors are resolved once when the class loads, so AppConfig.appContext must already be set
     * by then.
     */
    private static final int BG_COLOR = ContextCompat.getColor(AppConfig.appContext, R.color.gray_37);
    private static final int MAIN_TEXT_COLOR = ContextCompat.getColor(AppConfig.appContext, R.color.white);
    private static final int SUB_TEXT_COLOR = ContextCompat.getColor(AppConfig.appContext, R.color.red);
    private static final int DEFAULT_TEXT_SIZE = 13;

    public static void showDownloadTrackToast(Context context, int messageStrId, int buttonStrId, SnackbarActionListener callback) {
        Activity activity = null;
        // An Activity context is used directly; any other or null context falls back to the
        // current activity.
        if (context != null && context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = AppConfig.currentActivity.get();
        }

        // Zero or negative ids pick the download-started message and the view-downloads button
        // text.
        int strId = messageStrId > 0 ? messageStrId : R.string.toast_start_downloading;
        int strId2 = buttonStrId > 0 ? buttonStrId : R.string.toast_view_downloads;

        // Without any activity the call does nothing.
        if (activity != null) {
            SnackbarHelper.show(activity, activity.getString(strId), SnackbarType.INTERNATIONAL_MULTI_LINE_TYPE, 1, MAIN_TEXT_COLOR, DEFAULT_TEXT_SIZE, BG_COLOR, activity.getString(strId2), SUB_TEXT_COLOR, DEFAULT_TEXT_SIZE, callback, -1, -1);
        }
    }

    public static void showPermissionToast(Context context, int messageStrId, int buttonStrId, SnackbarActionListener callback) {
        Activity activity = null;
        if (context != null && context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = AppConfig.currentActivity.get();
        }

        // Same defaults and styling as showDownloadTrackToast; only the ids passed in differ.
        int strId = messageStrId > 0 ? messageStrId : R.string.toast_start_downloading;
        int strId2 = buttonStrId > 0 ? buttonStrId : R.string.toast_view_downloads;

        if (activity != null) {
            SnackbarHelper.show(activity, activity.getString(strId), SnackbarType.INTERNATIONAL_MULTI_LINE_TYPE, 1, MAIN_TEXT_COLOR, DEFAULT_TEXT_SIZE, BG_COLOR, activity.getString(strId2), SUB_TEXT_COLOR, DEFAULT_TEXT_SIZE, callback, -1, -1);
        }
    }
}
