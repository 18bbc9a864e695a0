/*
 * Fills AlbumRecommendListFragment's swipe layout and recycler view fields from its inflated
 * layout and clears them again in unbind, which may run only once.
 */
package com.ximalaya.ting.himalaya.fragment.album;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarFragment_ViewBinding;
import com.ximalaya.ting.himalaya.widget.RefreshLoadMoreRecyclerView;

/**
 * Butter Knife binding of AlbumRecommendListFragment: its views by id.
 */
public class AlbumRecommendListFragment_ViewBinding extends ToolBarFragment_ViewBinding {
  private AlbumRecommendListFragment target;

  @UiThread
  public AlbumRecommendListFragment_ViewBinding(final AlbumRecommendListFragment target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is missing or holds another view type, so a layout mismatch
    // fails at bind time rather than later.
    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_common, "field 'mRecyclerView'", RefreshLoadMoreRecyclerView.class);
  }

  @Override
  public void unbind() {
    AlbumRecommendListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeat unbind throw. The fields are nulled so the fragment
    // keeps no views after teardown.
    this.target = null;

    target.mSwipeLayout = null;
    target.mRecyclerView = null;

    super.unbind();
  }
}
