package com.ximalaya.ting.himalaya.widget.slidinguppanel;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

public class ScrollableViewHelper {

    /**
     * Returns the scroll position of the inner scrollable view.
     *
     * @param scrollableView a scrollable view in the hierarchy.
     * @param top true for the position from the top, false for the distance to the bottom
     * @return scroll Y position
     */
	public int getScrollableViewScrollPosition(View scrollableView, boolean top) {
		if (scrollableView == null)
			return 0;
		int scrollY = 0;
		if (scrollableView instanceof ScrollView) {
			if (top) {
				scrollY = scrollableView.getScrollY();
			} else {
				ScrollView scrollView = (ScrollView) scrollableView;
				View view = scrollView.getChildAt(0);
				// Remaining distance to the bottom: child bottom 2000, height 800, scrollY 900
				// gives 300. Assumes the ScrollView has a child at index 0.
				int diff = (view.getBottom() - (scrollView.getHeight() + scrollView
						.getScrollY()));
				scrollY = diff;
			}
		} else if (scrollableView instanceof ListView) {
			ListView listView = (ListView) scrollableView;
			if (listView.getChildCount() > 0) {
				if (listView.getAdapter() == null) {
					scrollY = 0;
				} else if (top) {
					View firstChild = listView.getChildAt(0);
					// Estimates the offset by assuming all rows share the first visible row's
					// height: position 5, height 100, top -30 gives 530.
					scrollY = listView.getFirstVisiblePosition()
							* firstChild.getHeight() - firstChild.getTop();
				} else {
					View lastChild = listView.getChildAt(listView
							.getChildCount() - 1);
					// Estimates the height of rows below the last visible one from the last
					// child's height times the number of rows left after it.
					int footerHeight = (lastChild.getHeight() * (listView.getAdapter().getCount() - listView
							.getLastVisiblePosition() - 1));
					scrollY = lastChild.getBottom() + footerHeight
							- listView.getBottom();
				}
			}
		} else if (scrollableView instanceof RecyclerView) {
			RecyclerView recyclerView = (RecyclerView) scrollableView;
			if (recyclerView.getChildCount() > 0) {
				RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
				if (recyclerView.getAdapter() == null) {
					scrollY = 0;
				} else if (top) {
					View child = recyclerView.getChildAt(0);
					// Same uniform-height estimate as for ListView, using decorated sizes so item
					// decorations are included.
					scrollY = recyclerView.getChildLayoutPosition(child)
							* layoutManager.getDecoratedMeasuredHeight(child)
							- layoutManager.getDecoratedTop(child);
				} else {
					View child = recyclerView.getChildAt(recyclerView
							.getChildCount() - 1);
					// Estimates the height of rows below the last visible child from its
					// decorated height times the number of rows left after it.
					int footerHeight = layoutManager
							.getDecoratedMeasuredHeight(child)
							* (recyclerView.getAdapter().getItemCount()
							- recyclerView.getChildLayoutPosition(child) - 1);
					scrollY = layoutManager.getDecoratedBottom(child)
							+ footerHeight - recyclerView.getBottom();
				}
			}
		}
		return scrollY;
	}
}
