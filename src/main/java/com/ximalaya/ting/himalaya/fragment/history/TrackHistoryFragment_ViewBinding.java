/*
 * Butter Knife binding for TrackHistoryFragment. The constructor assigns the swipe layout and list
 * by id and throws if either is missing. unbind nulls them again and throws on a second call.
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

public class TrackHistoryFragment_ViewBinding implements Unbinder {
  private TrackHistoryFragment target;

  @UiThread
  public TrackHistoryFragment_ViewBinding(TrackHistoryFragment target, View source) {
    this.target = target;

    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_common, "field 'mRecyclerView'", RefreshLoadMoreRecyclerView.class);
  }

  /**
   * CallSuper requires subclasses that override unbind to call this one too.
   */
  @Override
  @CallSuper
  public void unbind() {
    TrackHistoryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // These nulls are what the fragment's callbacks check before touching the list.
    target.mSwipeLayout = null;
    target.mRecyclerView = null;
  }
}
