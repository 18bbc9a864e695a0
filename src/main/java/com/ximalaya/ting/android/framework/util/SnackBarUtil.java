/*
 * Builds a Snackbar through the fluent builder from Snackbar.with(context) and hands it to
 * SnackbarManager.show, so each public method is a one-shot display call and this class keeps no
 * state of its own. The three showText overloads fix the type to MULTI_LINE and differ in whether
 * the text is a string or a resource id, and whether an action label, color and listener are
 * attached. showTextForInternational lets the caller choose the type but pins the position to TOP.
 * showCustomView shows a caller-supplied view in place of text, and dismiss forwards to
 * SnackbarManager.dismiss.
 */
package com.ximalaya.ting.android.framework.util;

import android.content.Context;
import android.view.View;

import com.ximalaya.ting.android.framework.view.snackbar.Snackbar;
import com.ximalaya.ting.android.framework.view.snackbar.Snackbar.SnackbarDuration;
import com.ximalaya.ting.android.framework.view.snackbar.Snackbar.SnackbarPosition;
import com.ximalaya.ting.android.framework.view.snackbar.SnackbarManager;
import com.ximalaya.ting.android.framework.view.snackbar.enums.SnackbarType;
import com.ximalaya.ting.android.framework.view.snackbar.listeners.ActionClickListener;

/**
 * 显示自定义toast
 */
public class SnackBarUtil {

    /**
     * The dream parameter is the display duration and goes to duration(); text, position, colors
     * and icon are set on the builder before the finished Snackbar is shown.
     */
    public static void showText(Context context, String content, SnackbarPosition position, SnackbarDuration dream,
            int textColor, int backgroundColor, int iconResId) {
        Snackbar snackbar = Snackbar.with(context)
                .type(SnackbarType.MULTI_LINE)
                .text(content)
                .duration(dream)
                .position(position)
                .textColor(textColor)
                .iconResId(iconResId)
                .color(backgroundColor);
        SnackbarManager.show(snackbar);
    }
     /**
      * Same chain as the String overload, but the message is a string resource id passed to the
      * text(int) overload of the builder.
      */
     public static void showText(Context context, int contentResId, SnackbarPosition position, SnackbarDuration dream,
            int textColor, int backgroundColor, int iconResId) {
        Snackbar snackbar = Snackbar.with(context)
                .type(SnackbarType.MULTI_LINE)
                .text(contentResId)
                .duration(dream)
                .position(position)
                .textColor(textColor)
                .iconResId(iconResId)
                .color(backgroundColor);
        SnackbarManager.show(snackbar);
    }


    /**
     * Adds an action button on top of the plain text variant: actionLabel, actionColor and the
     * listener are all set on the same builder before show.
     */
    public static void showText(Context context, String content, SnackbarPosition position, SnackbarDuration dream,
            int textColor, int backgroundColor, String actionLabel, int actionColor, ActionClickListener listener, int iconResId) {
        Snackbar snackbar = Snackbar.with(context)
                .type(SnackbarType.MULTI_LINE)
                .text(content)
                .duration(dream)
                .position(position)
                .textColor(textColor)
                .color(backgroundColor)
                .iconResId(iconResId)
                .actionLabel(actionLabel)
                .actionColor(actionColor)
                .actionListener(listener);
        SnackbarManager.show(snackbar);
    }
    /**
     * <p>
     * Description: 展示文字
     * <p>
     *
     * @param context
     * @param content
     * @param type
     * @param textColor
     * @param textSize
     * @param actionLabel
     * @param actionColor
     * @param actionTextSize
     * @param listener
     * @param iconResId
     */
    public static void showTextForInternational(Context context, String content, SnackbarType type, SnackbarDuration dream,
            int textColor, int textSize, int backgroundColor, String actionLabel, int actionColor, int actionTextSize, ActionClickListener listener,
            int iconResId, int actionIconResId) {
        // Position is always TOP here whatever the caller wants; the caller supplies the type,
        // text sizes for message and action, an icon for the action, and swapVertical() is applied
        // on every call.
        Snackbar snackbar = Snackbar.with(context)
                .type(type)
                .position(SnackbarPosition.TOP)
                .text(content)
                .duration(dream)
                .textColor(textColor)
                .textSize(textSize)
                .color(backgroundColor)
                .actionLabel(actionLabel)
                .actionColor(actionColor)
                .actionTextSize(actionTextSize)
                .actionListener(listener)
                .iconResId(iconResId)
                .swapVertical()
                .actionIconResId(actionIconResId);
        SnackbarManager.show(snackbar);
    }

    /**
     * No type or text is set; backgroundColor is passed to spaceColor() rather than color(), and
     * the view itself is shown through customView().
     */
    public static void showCustomView(Context context, View view, int backgroundColor, SnackbarPosition position, SnackbarDuration dream) {
        Snackbar snackbar = Snackbar.with(context)
                .customView(view)
                .spaceColor(backgroundColor)
                .position(position)
                .duration(dream);
        SnackbarManager.show(snackbar);
    }

    /**
     * Forwards to SnackbarManager.dismiss() without a context.
     */
    public static void dismiss() {
        SnackbarManager.dismiss();
    }
}
