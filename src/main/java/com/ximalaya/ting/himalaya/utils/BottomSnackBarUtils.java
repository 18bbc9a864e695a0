/*
 * Static front for one shared BottomSnackBar that shows floating views near the bottom of the
 * current activity. The show paths and the listener setter create it on demand through init();
 * every other method checks for null first and does nothing or returns a default (false,
 * View.GONE, 0) when no bar exists. The showTab flag picks the bottom margin: 50dp when the tab
 * bar is shown, 15dp otherwise. release() drops the instance, so the next show builds a fresh one
 * with the showTab value current at that time.
 */
package com.ximalaya.ting.himalaya.utils;

import android.app.Activity;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evbevo.ting.base.AppConfig;
import com.evbevo.ting.base.DensityUtils;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.listener.BottomSnackBarLayoutChangeListener;
import com.ximalaya.ting.himalaya.listener.IParcelableHandlerCallBack;
import com.ximalaya.ting.himalaya.widget.BottomSnackBar;

/**
 * 底部浮动提示管理类
 */

public class BottomSnackBarUtils {
    //是否展示tab
    private static boolean showTab = true;

    /**
     * Shared by all callers; null until init() runs and again after release().
     */
    private static BottomSnackBar sBottomSnackBar;

    public enum BottomSnackbarDuration {
        SHORT,
        LONG,
        VERY_LONG,
        INDEFINITE
    }

    /**
     * Lets the bar free its resources before the reference is cleared; a later init() starts over.
     */
    public static void release() {
        if (sBottomSnackBar != null) {
            sBottomSnackBar.release();
            sBottomSnackBar = null;
        }
    }

    /**
     * Creates the bar once; repeated calls keep the existing one, so a later showTab change
     * reaches it only through setShowTab.
     */
    public static void init() {
        if (sBottomSnackBar == null) {
            sBottomSnackBar = new BottomSnackBar();
            sBottomSnackBar.init(DensityUtils.dp2px(showTab ? 50.0f : 15.0f));
        }
    }

    /**
     * 设置BottomSnackBar高度变化监听
     */
    public static void setBottomSanckBarLayoutChangeListener(BottomSnackBarLayoutChangeListener listener) {
        init();
        sBottomSnackBar.setBottomSanckBarLayoutChangeListener(listener);
    }

    public static void dismissView(View view, boolean shouldAnimate) {
        if (sBottomSnackBar != null) {
            sBottomSnackBar.dismissView(view, shouldAnimate);
        }
    }

    public static boolean contains(View view) {
        if (sBottomSnackBar != null) {
            return sBottomSnackBar.contains(view);
        }
        return false;
    }

    public static void setVisible(int visible) {
        if (sBottomSnackBar != null) {
            sBottomSnackBar.setVisible(visible);
        }
    }

    public static int getVisible() {
        if (sBottomSnackBar != null) {
            return sBottomSnackBar.getVisible();
        }
        return View.GONE;
    }

    public static void dismissViewWithCallback(View view, IParcelableHandlerCallBack callBack) {
        if (sBottomSnackBar != null) {
            sBottomSnackBar.dismissViewWithCallback(view, callBack);
        }
    }

    /**
     * 执行View显示
     *
     * @param view             显示内容view
     * @param duration         显示时间
     * @param shouldAnimate    显示时是否需要动画
     */
    public static void showSnackBarToast(View view, BottomSnackbarDuration duration, boolean shouldAnimate) {
        // Nothing is shown without a current activity or a view, and in that case the bar is not
        // created either.
        Activity activity = AppConfig.currentActivity.get();
        if (activity == null || view == null) {
            return;
        }
        init();
        sBottomSnackBar.addView(view, duration, shouldAnimate);
    }

    /**
     * 显示只有文本的BottomSnackbar
     *
     * @param msgStringId 提示语id
     */
    public static void showSimpleSnackBar(@StringRes int msgStringId, @StringRes int actionString, View.OnClickListener actionClickListener) {
        View notificationView = LayoutInflater.from(AppConfig.appContext).inflate(R.layout.item_simple_bottom_snackbar, null);
        TextView tvContent = notificationView.findViewById(R.id.tv_content);
        tvContent.setText(msgStringId);
        // A zero action id leaves the action text unset; the listener is attached only when both
        // an id and a listener are given.
        if (actionString != 0) {
            TextView tv_action = notificationView.findViewById(R.id.tv_action);
            tv_action.setText(actionString);
            if (actionClickListener != null) {
                tv_action.setOnClickListener(actionClickListener);
            }
        }
        // Text-only notifications here stay for VERY_LONG and animate in.
        showSnackBarToast(notificationView, BottomSnackbarDuration.VERY_LONG, true);
    }

    /**
     * 显示只有文本的BottomSnackbar
     */
    public static void showSimpleSnackBarWithoutAnimation(@StringRes int msgStringId, @StringRes int actionString, View.OnClickListener actionClickListener) {
        View notificationView = LayoutInflater.from(AppConfig.appContext).inflate(R.layout.item_simple_bottom_snackbar, null);
        TextView tvContent = notificationView.findViewById(R.id.tv_content);
        tvContent.setText(msgStringId);
        if (actionString != 0) {
            TextView tv_action = notificationView.findViewById(R.id.tv_action);
            tv_action.setText(actionString);
            if (actionClickListener != null) {
                // Wraps the caller's listener so the snackbar is removed, without animation, right
                // after the action runs.
                tv_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionClickListener.onClick(v);
                        BottomSnackBarUtils.dismissView(notificationView, false);
                    }
                });
            }
        }
        showSnackBarToast(notificationView, BottomSnackbarDuration.VERY_LONG, false);
    }

    /**
     * 判断当前BottomSnackbar是否显示
     */
    public static boolean hasShow() {
        // False when no bar exists, without creating one.
        return sBottomSnackBar != null && sBottomSnackBar.hasShow();
    }

    public static int getY() {
        if (sBottomSnackBar != null) {
            return sBottomSnackBar.getY();
        }
        return 0;
    }

    public static boolean hasShowtab() {
        return showTab;
    }

    /**
     * Updates the flag for future init() calls and, if a bar exists, moves it at once to the
     * matching margin.
     */
    public static void setShowTab(boolean showTab1) {
        showTab = showTab1;
        if (sBottomSnackBar != null) {
            sBottomSnackBar.setBottomMargin(DensityUtils.dp2px(showTab ? 50.0f : 15.0f));
        }
    }
}
