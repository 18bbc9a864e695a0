/*
 * Connects the fragment's swipe layout and recycler view fields to views in the inflated layout,
 * and clears them again on unbind.
 */
package com.ximalaya.ting.himalaya.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.widget.RefreshLoadMoreRecyclerView;

public class CardChannelDetailFragment_ViewBinding implements Unbinder {
  private CardChannelDetailFragment target;

  @UiThread
  public CardChannelDetailFragment_ViewBinding(CardChannelDetailFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, so a layout
    // mismatch fails at bind time instead of later.
    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_common, "field 'mRecyclerView'", RefreshLoadMoreRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CardChannelDetailFragment target = this.target;
    // A second unbind throws, because target is set to null before the fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeLayout = null;
    target.mRecyclerView = null;
  }
}
