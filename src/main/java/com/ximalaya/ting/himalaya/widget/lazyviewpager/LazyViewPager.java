/*
 * Watches swipe progress and, once a waiting Laziable page of a LazyFragmentPagerAdapter is at
 * least a tenth in view, adds it in its own startUpdate, addLazyItem, finishUpdate round, before
 * the pager's own setPrimaryItem would. With canScroll false both touch hooks return false, so
 * drags neither scroll the pages nor reach the pager.
 */
package com.ximalaya.ting.himalaya.widget.lazyviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for a LazyFragmentPagerAdapter: a lazy page is added as soon as a swipe brings a
 * fair part of it into view, so it is not blank while the swipe ends. Swiping can be turned off.
 */
public class LazyViewPager extends ViewPager {
    /** part of the next page that must be in view before it is added */
    private static final float INIT_LAZY_ITEM_OFFSET = 0.1f;

    private boolean mCanScroll = true;

    public LazyViewPager(Context context) {
        this(context, null);
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                PagerAdapter adapter = getAdapter();
                // An offset of 0 means a page has settled; setPrimaryItem adds a lazy page in that
                // case.
                if (!(adapter instanceof LazyFragmentPagerAdapter) || positionOffset <= 0f) {
                    return;
                }
                LazyFragmentPagerAdapter lazyAdapter = (LazyFragmentPagerAdapter) adapter;
                // position is the page on the left; the one on the right is position + 1
                int target = -1;
                // The right page is tried first: at offset 0.3 with both pages waiting, position +
                // 1 is added; the left page is added only while it still shows at least a tenth,
                // that is for offsets up to 0.9.
                if (position + 1 < adapter.getCount() && positionOffset >= INIT_LAZY_ITEM_OFFSET
                        && lazyAdapter.isLazyItem(position + 1)) {
                    target = position + 1;
                } else if (positionOffset <= 1f - INIT_LAZY_ITEM_OFFSET && lazyAdapter.isLazyItem(position)) {
                    target = position;
                }
                if (target >= 0) {
                    // addLazyItem needs an open transaction, so it is wrapped in an update round
                    // of its own, which commits right away.
                    lazyAdapter.startUpdate(LazyViewPager.this);
                    lazyAdapter.addLazyItem(LazyViewPager.this, target);
                    lazyAdapter.finishUpdate(LazyViewPager.this);
                }
            }
        });
    }

    /**
     * false: the pages can't be swiped (setCurrentItem still works).
     */
    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits, so with swiping off the pager never starts tracking a gesture.
        return mCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mCanScroll && super.onTouchEvent(ev);
    }
}
