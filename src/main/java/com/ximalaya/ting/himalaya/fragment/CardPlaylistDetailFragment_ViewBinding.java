/*
 * Connects CardPlaylistDetailFragment to its layout: the constructor looks up the swipe layout and
 * recycler view by id and stores them in the fragment's fields, and unbind clears them again.
 * unbind may be called only once per binding.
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

public class CardPlaylistDetailFragment_ViewBinding implements Unbinder {
  private CardPlaylistDetailFragment target;

  /**
   * Throws if either view is missing from source or has a different type, so the fragment never
   * sees null views after binding.
   */
  @UiThread
  public CardPlaylistDetailFragment_ViewBinding(CardPlaylistDetailFragment target, View source) {
    this.target = target;

    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_common, "field 'mRecyclerView'", RefreshLoadMoreRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CardPlaylistDetailFragment target = this.target;
    // A second unbind fails here rather than clearing fields of a fragment this binding no longer
    // tracks.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeLayout = null;
    target.mRecyclerView = null;
  }
}
