/*
 * Shows the app's styled snackbar toasts through CustomToast.showToastForInternational with one
 * shared look: fixed background, main-text and action-text colours and a single text size. Every
 * method first resolves a host Activity and then makes one CustomToast call. The variants differ
 * only in the message source (string resource or literal), the duration, whether action text, a
 * listener and icons are passed, and the single- or multi-line snackbar type.
 */
package com.ximalaya.ting.himalaya.utils;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.ximalaya.ting.android.framework.util.CustomToast;
import com.ximalaya.ting.android.framework.view.snackbar.enums.SnackbarType;
import com.ximalaya.ting.android.framework.view.snackbar.listeners.ActionClickListener;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.common.MainApplication;

public class SnackbarUtil {
    /**
     * ARGB colours shared by the variants. SUB_TEXT_COLOR is used only for the download toast's
     * action text, because showActionToast takes its own colour.
     */
    private static final int BG_COLOR = 0xFF555555;
    private static final int MAIN_TEXT_COLOR = 0xFFFFFFFF;
    private static final int SUB_TEXT_COLOR = 0xFFFC5832;
    /**
     * Used for both the main text and the action text. Variants without action text pass -1 in the
     * action text size slot instead.
     */
    private static final int DEFAULT_TEXT_SIZE = 13;
    private static final int ICON_PADDING = DeviceInfo.dp2px(8.0F);

    public static void showDownloadTrackToast(Context context, int tip, int action, ActionClickListener actionClickListener) {
        // An Activity context is preferred, with MainApplication.getTopActivity as the fallback.
        // If both are missing, nothing is shown and no error is raised.
        Activity activity = context != null && context instanceof Activity ? (Activity) context : MainApplication.getTopActivity();
        // A tip or action of zero or below selects the default start-downloading text or
        // view-downloads action, so callers can pass 0 for either.
        if (tip <= 0) {
            tip = R.string.toast_start_downloading;
        }
        if (action <= 0) {
            action = R.string.toast_view_downloads;
        }
        if (activity != null) {
            // Shown with long duration and both download icons. actionClickListener is handed to
            // CustomToast together with the action text.
            CustomToast.showToastForInternational(activity,
                    activity.getString(tip),
                    SnackbarType.INTERNATIONAL_TYPE,
                    Toast.LENGTH_LONG,
                    MAIN_TEXT_COLOR,
                    DEFAULT_TEXT_SIZE,
                    BG_COLOR,
                    activity.getString(action),
                    SUB_TEXT_COLOR,
                    DEFAULT_TEXT_SIZE,
                    actionClickListener,
                    R.mipmap.ic_toast_downloading,
                    R.mipmap.ic_toast_action);
        }
    }

    /**
     * The caller controls the duration, action colour and both icons. subTipRes must be a valid
     * string resource, because getString throws for an unknown id.
     */
    public static void showActionToast(Context context, int duration, int tipRes, int gravity,
                                       int subTipRes, int subTipOrSucColor, ActionClickListener actionClickListener,
                                       int globalIcon, int actionIcon) {
        Activity activity = (context != null && context instanceof Activity) ? (Activity) context : MainApplication.getTopActivity();
        if (activity != null) {
            CustomToast.showToastForInternational(activity,
                    activity.getString(tipRes),
                    SnackbarType.INTERNATIONAL_TYPE,
                    duration,
                    MAIN_TEXT_COLOR,
                    DEFAULT_TEXT_SIZE,
                    BG_COLOR,
                    activity.getString(subTipRes),
                    subTipOrSucColor,
                    DEFAULT_TEXT_SIZE,
                    actionClickListener,
                    globalIcon,
                    actionIcon);
        }
    }

    /**
     * Short success toast with only the success icon. No action text or listener is passed, and -1
     * fills the action text size and action icon slots.
     */
    public static void showSuccessToast(Context context, int resId) {
        Activity activity = (context != null && context instanceof Activity) ? (Activity) context : MainApplication.getTopActivity();
        if (activity != null) {
            CustomToast.showToastForInternational(activity,
                    activity.getString(resId),
                    SnackbarType.INTERNATIONAL_TYPE,
                    Toast.LENGTH_SHORT,
                    MAIN_TEXT_COLOR,
                    DEFAULT_TEXT_SIZE,
                    BG_COLOR,
                    null,
                    MAIN_TEXT_COLOR,
                    -1,
                    null,
                    R.mipmap.ic_toast_sucessfull,
                    -1);
        }
    }

    /**
     * Same as the resource overload, but takes literal text for messages built at runtime.
     */
    public static void showSuccessToast(Context context, String message) {
        Activity activity = (context != null && context instanceof Activity) ? (Activity) context : MainApplication.getTopActivity();
        if (activity != null) {
            CustomToast.showToastForInternational(activity,
                    message,
                    SnackbarType.INTERNATIONAL_TYPE,
                    Toast.LENGTH_SHORT,
                    MAIN_TEXT_COLOR,
                    DEFAULT_TEXT_SIZE,
                    BG_COLOR,
                    null,
                    MAIN_TEXT_COLOR,
                    -1,
                    null,
                    R.mipmap.ic_toast_sucessfull,
                    -1);
        }
    }

    /**
     * Plain short toast with no action and no icons, so -1 fills both icon slots.
     */
    public static void showToast(Context context, int resId) {
        Activity activity = (context != null && context instanceof Activity) ? (Activity) context : MainApplication.getTopActivity();
        if (activity != null) {
            CustomToast.showToastForInternational(activity,
                    activity.getString(resId),
                    SnackbarType.INTERNATIONAL_TYPE,
                    Toast.LENGTH_SHORT,
                    MAIN_TEXT_COLOR,
                    DEFAULT_TEXT_SIZE,
                    BG_COLOR,
                    null,
                    MAIN_TEXT_COLOR,
                    -1,
                    null,
                    -1,
                    -1);
        }
    }

    /**
     * Literal-text counterpart of showToast(Context, int), with the same styling.
     */
    public static void showToast(Context context, String message) {
        Activity activity = (context != null && context instanceof Activity) ? (Activity) context : MainApplication.getTopActivity();
        if (activity != null) {
            CustomToast.showToastForInternational(activity,
                    message,
                    SnackbarType.INTERNATIONAL_TYPE,
                    Toast.LENGTH_SHORT,
                    MAIN_TEXT_COLOR,
                    DEFAULT_TEXT_SIZE,
                    BG_COLOR,
                    null,
                    MAIN_TEXT_COLOR,
                    -1,
                    null,
                    -1,
                    -1);
        }
    }

    /**
     * Same arguments as showToast, except that it requests INTERNATIONAL_MULTI_LINE_TYPE instead
     * of the single-line type.
     */
    public static void showMultiLineToast(Context context, String messgae) {
        Activity activity = (context != null && context instanceof Activity) ? (Activity)context : MainApplication.getTopActivity();
        if (activity != null) {
            CustomToast.showToastForInternational(activity,
                    messgae,
                    SnackbarType.INTERNATIONAL_MULTI_LINE_TYPE,
                    Toast.LENGTH_SHORT,
                    MAIN_TEXT_COLOR,
                    DEFAULT_TEXT_SIZE,
                    BG_COLOR,
                    null,
                    MAIN_TEXT_COLOR,
                    -1,
                    null,
                    -1,
                    -1);
        }
    }

    /**
     * Resolves the text through getResources().getString, which gives the same string as
     * activity.getString used in the other methods.
     */
    public static void showMultiLineToast(Context context, @StringRes int resId) {
        Activity activity = (context != null && context instanceof Activity) ? (Activity)context : MainApplication.getTopActivity();
        if (activity != null) {
            CustomToast.showToastForInternational(activity,
                    activity.getResources().getString(resId),
                    SnackbarType.INTERNATIONAL_MULTI_LINE_TYPE,
                    Toast.LENGTH_SHORT,
                    MAIN_TEXT_COLOR,
                    DEFAULT_TEXT_SIZE,
                    BG_COLOR,
                    null,
                    MAIN_TEXT_COLOR,
                    -1,
                    null,
                    -1,
                    -1);
        }
    }
}
