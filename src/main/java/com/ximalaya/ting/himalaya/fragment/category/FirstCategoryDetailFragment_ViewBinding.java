/*
 * Binds FirstCategoryDetailFragment's swipe layout and recycler view by id from the inflated view,
 * throwing if either is missing or has the wrong type. unbind sets both fields back to null.
 */
package com.ximalaya.ting.himalaya.fragment.category;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.widget.RefreshLoadMoreRecyclerView;

public class FirstCategoryDetailFragment_ViewBinding implements Unbinder {
  private FirstCategoryDetailFragment target;

  @UiThread
  public FirstCategoryDetailFragment_ViewBinding(FirstCategoryDetailFragment target,
      View source) {
    this.target = target;

    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_common, "field 'mRecyclerView'", RefreshLoadMoreRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FirstCategoryDetailFragment target = this.target;
    // A second unbind throws, because the target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeLayout = null;
    target.mRecyclerView = null;
  }
}
