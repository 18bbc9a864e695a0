/*
 * Pages a ViewPager forward by one item on a repeating timer. startAutoScroll posts a runnable
 * after the gap time. The runnable smooth-scrolls to the next item when more than one page view is
 * attached, then reposts itself. The cycle runs until stopAutoScroll or release removes the
 * pending callback, and the flag keeps a second start from queuing a parallel chain.
 */
package com.ximalaya.ting.himalaya.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AutoScrollViewPager extends ViewPager{

    /**
     * Default gap between page turns: 6 seconds, in milliseconds.
     */
    private static final long DEFAULT_GAP = 6 * 1000;

    /**
     * Read again at every repost, so a value set through setGapTime takes effect from the next
     * tick without a restart.
     */
    private long mGapTime = DEFAULT_GAP;
    private boolean mIsAutoScrolling = false;

    public AutoScrollViewPager(@NonNull Context context) {
        super(context);
    }

    public AutoScrollViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGapTime(long gapTime) {
        mGapTime = gapTime;
    }

    /**
     * 让Pager自动滚动起来
     *
     * @param isAutoCycle 未使用
     */
    public void startAutoScroll(boolean isAutoCycle) {
        // Without this guard a second call would post another runnable, and two self-reposting
        // chains would turn pages twice per gap.
        if (mIsAutoScrolling) {
            return;
        }
        mIsAutoScrolling = true;
        postDelayed(mScrollNextAction, mGapTime);
    }

    /**
     * 停止自动滚动
     */
    public void stopAutoScroll() {
        if (!mIsAutoScrolling) {
            return;
        }
        mIsAutoScrolling = false;
        removeCallbacks(mScrollNextAction);
    }

    /**
     * 释放所有资源
     */
    public void release() {
        // Unlike stopAutoScroll this skips the flag check, so the callback is removed whatever
        // state the flag is in.
        mIsAutoScrolling = false;
        removeCallbacks(mScrollNextAction);
    }

    private Runnable mScrollNextAction = new Runnable() {
        @Override
        public void run() {
            // getChildCount counts attached page views, not adapter items; with zero or one child
            // nothing scrolls but the timer keeps reposting.
            if (getChildCount() > 1) {
                int currentItem = getCurrentItem() + 1;
                if (currentItem >= Integer.MAX_VALUE) {
                    currentItem = 0;
                }
                setCurrentItem(currentItem, true);
            }
            postDelayed(mScrollNextAction, mGapTime);
        }
    };
}
