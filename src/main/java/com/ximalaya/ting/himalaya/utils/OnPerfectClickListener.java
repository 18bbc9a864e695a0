/*
 * Base click listener that passes each click to onNoDoubleClick unless it repeats the previous
 * view's id within the delay. It remembers only the last id and time, so alternating between two
 * views never filters anything.
 */
package com.ximalaya.ting.himalaya.utils;

import android.view.View;

/**
 * 在 1s 内对同一 id 防双击，点击不同 id 会立即响应
 */
public abstract class OnPerfectClickListener implements View.OnClickListener {
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime;
    private int id = -1;

    @Override public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        int viewId = v.getId();
        if (viewId != id) {
            id = viewId;
            lastClickTime = currentTime;
            onNoDoubleClick(v);
            return;
        }
        // Strictly greater, so a repeat exactly 1000 ms later is dropped. A dropped click leaves
        // lastClickTime unchanged.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    protected abstract void onNoDoubleClick(View v);
}
