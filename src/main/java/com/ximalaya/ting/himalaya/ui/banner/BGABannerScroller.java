/*
 * Scroller that runs every scroll for one duration fixed at construction, so page switches take
 * that time whatever duration the caller passes.
 */
package com.ximalaya.ting.himalaya.ui.banner;

import android.content.Context;
import android.widget.Scroller;

/**
 * 描述：控制切换page的滚动时长
 */
public class BGABannerScroller extends Scroller {
    private int mDuration = 1000;

    public BGABannerScroller(Context context, int duration) {
        super(context);
        this.mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is dropped in favour of mDuration.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
