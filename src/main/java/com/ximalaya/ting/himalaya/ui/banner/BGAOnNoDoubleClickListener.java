/*
 * Click listener that passes a click on to onNoDoubleClick only when more than a set interval has
 * gone by since the last click it passed on; the interval is 1000 ms unless given.
 */
package com.ximalaya.ting.himalaya.ui.banner;

import android.view.View;

/**
 * 描述：防止快速点击view
 */
public abstract class BGAOnNoDoubleClickListener implements View.OnClickListener {
    // 最短单击事件间隔
    private int mThrottleFirstTime;

    // 最近一次单击事件的毫秒数
    private long mLastClickTime = 0;

    public BGAOnNoDoubleClickListener() {
        // 默认最短单击事件间隔是1000毫秒
        mThrottleFirstTime = 1000;
    }

    public BGAOnNoDoubleClickListener(int throttleFirstTime) {
        // 用户设定的最短单击事件间隔
        this.mThrottleFirstTime = throttleFirstTime;
    }

    @Override
    public void onClick(View view) {
        long nowTime = System.currentTimeMillis();
        // 比较两个单击事件的毫秒数之差是否大于最短单击事件间隔

        if ((nowTime - mLastClickTime) > mThrottleFirstTime) {
            // Only accepted clicks move the timestamp, so dropped clicks don't extend the wait:
            // with 1000 ms, clicks at 0, 600 and 1001 ms fire at 0 and 1001.
            mLastClickTime = nowTime;
            onNoDoubleClick(view);
        }
    }

    public abstract void onNoDoubleClick(View view);
}
