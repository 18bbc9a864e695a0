/*
 * Looks up the swipe layout and recycler view in PlaylistHistoryFragment's layout and assigns them
 * to its fields; unbind nulls them again.
 */
package com.ximalaya.ting.himalaya.fragment.history;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.widget.RefreshLoadMoreRecyclerView;

public class PlaylistHistoryFragment_ViewBinding implements Unbinder {
  private PlaylistHistoryFragment target;

  @UiThread
  public PlaylistHistoryFragment_ViewBinding(PlaylistHistoryFragment target, View source) {
    this.target = target;

    // Both views are required, so a layout missing either id fails here at bind time instead of
    // leaving a field null.
    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_common, "field 'mRecyclerView'", RefreshLoadMoreRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaylistHistoryFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeLayout = null;
    target.mRecyclerView = null;
  }
}
