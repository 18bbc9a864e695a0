/*
 * Returns how far the content is scrolled from its start when top is true, and how far it can
 * still scroll to its end when top is false. A swipe-refresh layout is first replaced by its first
 * child of a known scrolling type. If it has none, the layout itself goes on to the base helper.
 */
package com.ximalaya.ting.himalaya.widget;

import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.himalaya.widget.slidinguppanel.ScrollableViewHelper;

/**
 * Scroll position for the sliding panel when its scrollable view sits in a swipe-refresh layout:
 * the layout itself stands for its scrolling child, a recycler view reports its exact offset and
 * a nested scroll view is read like a scroll view. Other views are left to the base helper.
 */
public class SwipeRefreshScrollableViewHelper extends ScrollableViewHelper {

    @Override
    public int getScrollableViewScrollPosition(View scrollableView, boolean top) {
        if (scrollableView instanceof SwipeRefreshLayout) {
            // Only the first matching child counts; when none matches, the layout comes back, fits
            // none of the types below and reaches the base helper.
            scrollableView = findScrollingChild((ViewGroup) scrollableView);
        }
        if (scrollableView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) scrollableView;
            // With no adapter or no laid-out children there is nothing to measure, so the list
            // counts as resting at both ends.
            if (recyclerView.getAdapter() == null || recyclerView.getChildCount() == 0) {
                return 0;
            }
            int offset = recyclerView.computeVerticalScrollOffset();
            if (top) {
                return offset;
            }
            // Distance left to the end: e.g. range 3000, extent 1000 and offset 1500 leave 500.
            return recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent() - offset;
        }
        if (scrollableView instanceof NestedScrollView) {
            NestedScrollView scrollView = (NestedScrollView) scrollableView;
            if (top) {
                return scrollView.getScrollY();
            }
            View child = scrollView.getChildAt(0);
            // Content bottom minus the visible bottom edge; e.g. child bottom 2000, height 800 and
            // scrollY 900 leave 300. An empty scroll view reports 0.
            return child == null ? 0 : child.getBottom() - (scrollView.getHeight() + scrollView.getScrollY());
        }
        return super.getScrollableViewScrollPosition(scrollableView, top);
    }

    private static View findScrollingChild(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof RecyclerView || child instanceof NestedScrollView
                    || child instanceof android.widget.ScrollView || child instanceof android.widget.AbsListView) {
                return child;
            }
        }
        return parent;
    }
}
