/*
 * Scroller that makes every scroll run for the duration fixed at construction, whatever duration
 * the caller passes, so banner page changes always animate at one speed.
 */
package com.ximalaya.ting.himalaya.widget.banner;

import android.content.Context;
import android.widget.Scroller;

/**
 * 描述：调节Banner滚动速度
 */
public class BGABannerScroller extends Scroller {

    /**
     * 非手动切换速度时，用于设置切换速度
     */
    private int mDuration = 1000;

    public BGABannerScroller(Context context, int duration) {
        super(context);
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is dropped in favour of mDuration, so callers cannot override the
        // configured speed.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
