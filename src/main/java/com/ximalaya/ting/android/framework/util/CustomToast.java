/*
 * Shows short messages as a Snackbar at the top of an Activity, and falls back to a system Toast
 * posted to the main thread when no usable Activity exists. Most public methods are thin overloads
 * that pick a color set (normal, success or fail) from mutable static fields and forward to one of
 * the core showToast overloads, which take a Context, text or resource id, duration code, colors
 * and icon. The core overloads try three targets in turn: the passed Context if it is an Activity,
 * then the top Activity from BaseApplication if it is not finishing, then a Toast on the caller's
 * or the application context. The init methods overwrite the shared color fields, so they change
 * every later call that reads them.
 */
package com.ximalaya.ting.android.framework.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ximalaya.ting.android.framework.BaseApplication;
import com.ximalaya.ting.android.framework.R;
import com.ximalaya.ting.android.framework.view.snackbar.Snackbar;
import com.ximalaya.ting.android.framework.view.snackbar.Snackbar.SnackbarDuration;
import com.ximalaya.ting.android.framework.view.snackbar.Snackbar.SnackbarPosition;
import com.ximalaya.ting.android.framework.view.snackbar.SnackbarManager;
import com.ximalaya.ting.android.framework.view.snackbar.enums.SnackbarType;
import com.ximalaya.ting.android.framework.view.snackbar.listeners.ActionClickListener;

public class CustomToast {

    /**
     * These values are not codes that getSnackBarDuration recognises; passing 1000, for example,
     * falls to its default and gives LENGTH_SHORT.
     */
    public static final int SHOW_TIME_SHORT = 200;
    public static final int SHOW_TIME_NORMAL = 1000;
    public static final int SHOW_TIME_LONG = 2000;

    /**
     * Built-in defaults for the normal style; the s-prefixed fields below start from these and are
     * replaced by initNormalSnackBarColor.
     */
    private static final int NORMAL_BG_COLOR = Color.parseColor("#ffffff");
    private static final int NORMAL_TEXT_COLOR = Color.parseColor("#000000");
    private static final int NORMAL_ACTION_COLOR = Color.parseColor("#000000");

    /**
     * Static and shared by all callers; read at each show call, so a change applies only to
     * messages shown afterwards.
     */
    private static int sNormalTextColor = NORMAL_TEXT_COLOR;
    private static int sNormalActionColor = NORMAL_ACTION_COLOR;
    private static int sNormalBgColor = NORMAL_BG_COLOR;

    private static final int SUCCESS_BG_COLOR = Color.parseColor("#ffffff");
    private static final int SUCCESS_TEXT_COLOR = Color.parseColor("#000000");
    private static final int SUCCESS_ACTION_COLOR = Color.parseColor("#000000");

    private static int sSuccessTextColor = SUCCESS_TEXT_COLOR;
    private static int sSuccessActionColor = SUCCESS_ACTION_COLOR;
    private static int sSuccessBgColor = SUCCESS_BG_COLOR;

    /**
     * Fail is the only style whose defaults differ from the normal ones.
     */
    private static final int FAIL_BG_COLOR = Color.parseColor("#f43530");
    private static final int FAIL_TEXT_COLOR = Color.parseColor("#ffffff");
    private static final int FAIL_ACTION_COLOR = Color.parseColor("#ffffff");

    private static int sFailTextColor = FAIL_TEXT_COLOR;
    private static int sFailActionColor = FAIL_ACTION_COLOR;
    private static int sFailBgColor = FAIL_BG_COLOR;

    /**
     * Bound to the main Looper so that ToastTask runs on the UI thread even when a show method is
     * called from a worker thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 初始化普通Snackbar文字、action和背景的color
     */
    public static void initNormalSnackBarColor(int textColor, int actionColor,
                                               int bgColor) {
        // Also read by the ViewGroup overload of showToast, which bypasses SnackBarUtil.
        sNormalTextColor = textColor;
        sNormalActionColor = actionColor;
        sNormalBgColor = bgColor;
    }

    /**
     * 初始化成功Snackbar文字、action和背景的color
     */
    public static void initSuccessSnackBarColor(int textColor, int actionColor,
                                                int bgColor) {
        sSuccessTextColor = textColor;
        sSuccessActionColor = actionColor;
        sSuccessBgColor = bgColor;
    }

    /**
     * 初始化失败Snackbar文字、action和背景的color
     */
    public static void initFailSnackBarColor(int textColor, int actionColor,
                                             int bgColor) {
        sFailTextColor = textColor;
        sFailActionColor = actionColor;
        sFailBgColor = bgColor;
    }

    /**
     * 显示普通的Snackbar
     *
     * @param txt 文字
     */
    public static void showToast(String txt) {
        // A null context makes the core overload find a target Activity itself; 0 is the short
        // duration code, and -1 is the iconResId the plain variants pass where the success and
        // fail variants pass a drawable.
        showToast(null, txt, 0, sNormalTextColor, sNormalBgColor, -1);
    }

    public static void showFailToast(String txt) {
        showToast(null, txt, 0, sFailTextColor, sFailBgColor, R.drawable.host_snackbar_fail);
    }

    public static void showSuccessToast(String txt) {
        showToast(null, txt, 0, sSuccessTextColor, sSuccessBgColor, R.drawable.host_snackbar_success);
    }

    /**
     * 显示自定义颜色的SnackBar
     *
     * @param txt       文字
     * @param textcolor 文字颜色
     * @param bgcolor   背景颜色
     */
    public static void showToastWithColor(String txt, int textcolor, int bgcolor) {
        showToast(null, txt, 0, textcolor, bgcolor, -1);
    }

    /**
     * A non-Activity context passed here is used only if the Toast fallback is reached.
     */
    @Deprecated
    public static void showToast(Context context, String txt) {
        showToast(context, txt, 0, sNormalTextColor, sNormalBgColor, -1);
    }

    /**
     * 显示普通的Snackbar
     *
     * @param resId 文字Id
     */
    public static void showToast(int resId) {
        // Forwards to the resource-id core overload, which resolves the string itself only on the
        // Toast fallback.
        showToast(null, resId, 0, sNormalTextColor, sNormalBgColor, -1);
    }

    public static void showSuccessToast(int resId) {
        showToast(null, resId, 0, sSuccessTextColor, sSuccessBgColor, R.drawable.host_snackbar_success);
    }

    public static void showFailToast(int resId) {
        showToast(null, resId, 0, sFailTextColor, sFailBgColor, R.drawable.host_snackbar_fail);
    }

    /**
     * 显示自定义颜色的SnackBar
     *
     * @param resId     文字Id
     * @param textcolor 文字颜色
     * @param bgcolor   背景颜色
     */
    public static void showToastWithColor(int resId, int textcolor, int bgcolor) {
        showToast(null, resId, 0, textcolor, bgcolor, -1);
    }


    /**
     * duration is a code (0 or 1), not milliseconds; the Snackbar and Toast paths map it
     * differently, as getSnackBarDuration and ToastTask show.
     */
    public static void showToast(Context context, String txt, int duration) {
        showToast(context, txt, duration, sNormalTextColor, sNormalBgColor, -1);
    }

    public static void showSuccessToast(Context context, String txt, int duration) {
        showToast(context, txt, duration, sSuccessTextColor, sNormalBgColor, R.drawable.host_snackbar_success);
    }

    public static void showFailToast(Context context, String txt, int duration) {
        showToast(context, txt, duration, sNormalTextColor, sNormalBgColor, R.drawable.host_snackbar_fail);
    }

    public static void showToast(Context context, String txt, int duration, int textColor,
                                 int bgColor, int iconResId) {
        // Null or empty text shows nothing on every path, including the Toast fallback.
        if (TextUtils.isEmpty(txt)) {
            return;
        }

        // An Activity context is used even if it is finishing; only the top-Activity branch checks
        // isFinishing.
        if (context != null && context instanceof Activity) {
            SnackbarDuration snackBarDuration = getSnackBarDuration(duration);
            SnackBarUtil.showText(context, txt, SnackbarPosition.TOP, snackBarDuration, textColor, bgColor, iconResId);
        } else {
            // A null or non-Activity context cannot host a Snackbar, so the top Activity is tried
            // next.
            Activity topActivity = BaseApplication.getTopActivity();
            if (topActivity != null && topActivity.isFinishing() == false) {
                SnackbarDuration snackBarDuration = getSnackBarDuration(duration);
                SnackBarUtil.showText(topActivity, txt, SnackbarPosition.TOP, snackBarDuration, textColor, bgColor, iconResId);
            } else {
                // A non-Activity context from the caller is kept for the Toast; only null is
                // replaced by the application context.
                if (context == null) {
                    context = BaseApplication.getMyApplicationContext();
                }
                if (context != null) {
                    // Posted rather than shown directly so Toast.makeText runs on the main thread;
                    // if no context can be found, nothing is shown.
                    mHandler.post(new ToastTask(context, txt, duration));
                }
            }
        }
    }


    /**
     * 显示带操作按钮的Snackbar
     *
     * @param txt                 文字
     * @param actionText          按钮文字
     * @param actionClickListener 按钮点击事件
     */
    public static void showToast(String txt, final String actionText, final ActionClickListener actionClickListener) {
        // The action variants pass duration code 1, which maps to LENGTH_LONG.
        showToast(null, txt, 1, sNormalTextColor, sNormalBgColor, actionText, sNormalActionColor, actionClickListener, -1);
    }

    public static void showFailToast(String txt, final String actionText, final ActionClickListener actionClickListener) {
        showToast(null, txt, 1, sFailTextColor, sFailBgColor, actionText, sFailActionColor, actionClickListener, R.drawable.host_snackbar_fail);
    }

    public static void showSuccessToast(String txt, final String actionText, final ActionClickListener actionClickListener) {
        showToast(null, txt, 1, sSuccessTextColor, sSuccessBgColor, actionText, sSuccessActionColor, actionClickListener, R.drawable.host_snackbar_success);
    }


    /**
     * 显示带操作按钮的Snackbar
     *
     * @param txt                 文字
     * @param duration            显示时长
     * @param actionText          按钮文字
     * @param actionClickListener 按钮点击事件
     */
    public static void showToast(Context context, String txt, int duration, int textColor, int bkColor, String actionText, int actionTextColor, final ActionClickListener actionClickListener, int iconResId) {
        // Same target resolution as the icon overload; on the Toast fallback the action text,
        // colors, listener and icon are dropped, and only the text and duration reach ToastTask.
        if (TextUtils.isEmpty(txt)) {
            return;
        }

        if (context != null && context instanceof Activity) {
            SnackbarDuration snackBarDuration = getSnackBarDuration(duration);
            SnackBarUtil.showText(context, txt, SnackbarPosition.TOP, snackBarDuration, textColor, bkColor, actionText, actionTextColor, actionClickListener, iconResId);
        } else {
            Activity topActivity = BaseApplication.getTopActivity();
            if (topActivity != null && topActivity.isFinishing() == false) {
                SnackbarDuration snackBarDuration = getSnackBarDuration(duration);
                SnackBarUtil.showText(topActivity, txt, SnackbarPosition.TOP, snackBarDuration, textColor, bkColor, actionText, actionTextColor, actionClickListener, iconResId);
            } else {
                if (context == null) {
                    context = BaseApplication.getMyApplicationContext();
                }
                if (context != null) {
                    mHandler.post(new ToastTask(context, txt, duration));
                }
            }
        }
    }

    /**
     * 显示指定类型的Snackbar，没有可用的Activity时退回系统Toast
     */
    public static void showToastForInternational(Context context, String txt, SnackbarType type, int duration, int textColor, int bkColor, int iconResId, String actionText, int actionTextColor, int actionIcon, final ActionClickListener actionClickListener, int textsize, int lever) {
        if (TextUtils.isEmpty(txt)) {
            return;
        }
        // Unlike the other core overloads, this one replaces any non-Activity context with the top
        // Activity, which may be null, so an application context passed by the caller is discarded
        // here.
        if (context == null || !(context instanceof Activity)) {
            context = BaseApplication.getTopActivity();
        }
        // Falls back to a Toast when no Activity was found or the chosen one is finishing; here a
        // caller's own Activity is also checked for isFinishing.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            if (context == null) {
                context = BaseApplication.getMyApplicationContext();
            }
            if (context != null) {
                mHandler.post(new ToastTask(context, txt, duration));
            }
        } else {
            SnackbarDuration snackBarDuration = getSnackBarDuration(duration);
            // Only this path forwards the type, the action icon, textsize and lever.
            SnackBarUtil.showTextForInternational(context, txt, type, snackBarDuration, textColor, bkColor, iconResId, actionText, actionTextColor, actionIcon, actionClickListener, textsize, lever);
        }
    }

    public static void dismiss() {
        SnackBarUtil.dismiss();
    }

    /**
     * Maps duration codes for the Snackbar: 0 gives LENGTH_SHORT, 1 gives LENGTH_LONG, and any
     * other value, for example 2 or 2000, gives LENGTH_SHORT.
     */
    private static SnackbarDuration getSnackBarDuration(int duration) {
        SnackbarDuration snackBarDuration;
        switch (duration) {
            case 0:
                snackBarDuration = SnackbarDuration.LENGTH_SHORT;
                break;
            case 1:
                snackBarDuration = SnackbarDuration.LENGTH_LONG;
                break;
            default:
                snackBarDuration = SnackbarDuration.LENGTH_SHORT;
                break;
        }
        return snackBarDuration;
    }

    public static void showToast(Context context, int resId, int duration) {
        showToast(context, resId, duration, sNormalTextColor, sNormalBgColor, -1);
    }

    public static void showToast(Context context, int resId, int duration, int textColor, int bgColor, int iconResId) {
        // 0 and -1 are taken to mean no resource, so nothing is shown on any path.
        if (resId == 0 || resId == -1) {
            return;
        }

        if (context != null && context instanceof Activity) {
            SnackbarDuration snackBarDuration = getSnackBarDuration(duration);
            SnackBarUtil.showText(context, resId, SnackbarPosition.TOP, snackBarDuration, textColor, bgColor, iconResId);
        } else {
            Activity topActivity = BaseApplication.getTopActivity();
            if (topActivity != null && topActivity.isFinishing() == false) {
                SnackbarDuration snackBarDuration = getSnackBarDuration(duration);
                SnackBarUtil.showText(topActivity, resId, SnackbarPosition.TOP, snackBarDuration, textColor, bgColor, iconResId);
            } else {
                if (context == null) {
                    context = BaseApplication.getMyApplicationContext();
                }
                if (context != null) {
                    // The string is resolved only here; the Snackbar paths pass the id on to
                    // SnackBarUtil.
                    mHandler.post(new ToastTask(context, context.getResources().getString(resId), duration));
                }
            }
        }
    }

    /**
     * Shows the Snackbar inside a caller-supplied ViewGroup through SnackbarManager directly, with
     * no Activity lookup and no Toast fallback; it is always short, at the top, unanimated and
     * without status-bar padding.
     */
    public static void showToast(Context context, String txt, ViewGroup group) {
        if (TextUtils.isEmpty(txt)) {
            return;
        }
        SnackbarManager.show(Snackbar.with(context).animation(false).
                text(txt).paddingStatusBar(false).
                color(sNormalBgColor).textColor(sNormalTextColor).
                duration(SnackbarDuration.LENGTH_SHORT).position(SnackbarPosition.TOP), group, true);
    }

    /**
     * Same as the ViewGroup normal variant but uses the success colors and icon.
     */
    public static void showSuccessToast(Context context, String txt, ViewGroup group) {
        if (TextUtils.isEmpty(txt)) {
            return;
        }
        SnackbarManager.show(Snackbar.with(context).animation(false).
                text(txt).paddingStatusBar(false).
                color(sSuccessBgColor).textColor(sSuccessTextColor).
                iconResId(R.drawable.host_snackbar_success).
                duration(SnackbarDuration.LENGTH_SHORT).position(SnackbarPosition.TOP), group, true);
    }

    public static void showFailToast(Context context, String txt, ViewGroup group) {
        if (TextUtils.isEmpty(txt)) {
            return;
        }
        SnackbarManager.show(Snackbar.with(context).animation(false).
                text(txt).paddingStatusBar(false).
                color(sFailBgColor).textColor(sFailTextColor).
                iconResId(R.drawable.host_snackbar_fail).
                duration(SnackbarDuration.LENGTH_SHORT).position(SnackbarPosition.TOP), group, true);
    }

    public static void dismissSnackbar() {
        SnackBarUtil.dismiss();
    }

    /**
     * Runnable posted to the main-thread Handler; it holds a reference to its Context until it
     * runs.
     */
    private static class ToastTask implements Runnable {
        private Context mCtx;
        private String mContent;
        private int mDuration;

        public ToastTask(Context ctx, String content, int duration) {
            this.mCtx = ctx;
            this.mContent = content;
            // Converts the duration code for Toast: only 0 gives LENGTH_SHORT, so 1, 2 or 2000 all
            // give LENGTH_LONG, unlike the Snackbar mapping where 2 is short.
            if (duration == 0) {
                this.mDuration = Toast.LENGTH_SHORT;
            } else {
                this.mDuration = Toast.LENGTH_LONG;
            }
        }

        @Override
        public void run() {
            // Skips the Toast when the context or content is null, instead of passing either to
            // makeText.
            if (mCtx != null && mContent != null) {
                Toast.makeText(mCtx, mContent, mDuration).show();
            }
        }
    }


}
