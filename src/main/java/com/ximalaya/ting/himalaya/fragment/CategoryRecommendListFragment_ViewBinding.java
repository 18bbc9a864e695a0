/*
 * Connects CategoryRecommendListFragment to its layout: the constructor looks up the swipe layout
 * and recycler view and turns taps on the toolbar into calls to onClickSearch. unbind, allowed
 * only once, clears the view fields and the toolbar's click listener.
 */
package com.ximalaya.ting.himalaya.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.widget.RefreshLoadMoreRecyclerView;

public class CategoryRecommendListFragment_ViewBinding implements Unbinder {
  private CategoryRecommendListFragment target;

  /**
   * Kept so unbind can detach the click listener installed on it.
   */
  private View toolBarView;

  /**
   * Throws if any of the three views is missing from source; the error message names the field or
   * method that needed it.
   */
  @UiThread
  public CategoryRecommendListFragment_ViewBinding(final CategoryRecommendListFragment target,
      View source) {
    this.target = target;

    View view;
    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_common, "field 'mRecyclerView'", RefreshLoadMoreRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.toolBar, "method 'onClickSearch'");
    toolBarView = view;
    // The debouncing listener ignores further taps until the main thread runs again after the
    // first one, so a quick double tap calls onClickSearch once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickSearch();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoryRecommendListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeLayout = null;
    target.mRecyclerView = null;

    // Removing the listener stops taps from reaching onClickSearch on a fragment whose views are
    // gone.
    toolBarView.setOnClickListener(null);
    toolBarView = null;
  }
}
