package com.ximalaya.ting.himalaya.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputUtil {

    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The keyboard counts as shown when it covers more than a quarter of the window: the visible
     * frame then ends that far above the bottom of the root view.
     */
    public static boolean isSoftKeyboardShowing(Activity activity) {
        View rootView = activity.getWindow().getDecorView().getRootView();
        int screenHeight = rootView.getHeight();
        if (screenHeight <= 0) {
            return false;
        }
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        return screenHeight - visible.bottom > screenHeight / 4;
    }
}
