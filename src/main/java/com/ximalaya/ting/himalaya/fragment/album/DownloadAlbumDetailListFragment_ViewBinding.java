/*
 * Connects the fragment's annotated fields to views found by id in the inflated layout, and routes
 * clicks on the edit, sort and select-all views to the fragment's handler methods. Clicks go
 * through ButterKnife's DebouncingOnClickListener, which drops rapid repeat clicks. The three
 * clickable views are kept so that unbind can detach their listeners. unbind may run only once; it
 * sets every bound field back to null and throws on a second call.
 */
package com.ximalaya.ting.himalaya.fragment.album;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.widget.RefreshLoadMoreRecyclerView;

public class DownloadAlbumDetailListFragment_ViewBinding implements Unbinder {
  private DownloadAlbumDetailListFragment target;

  /**
   * Kept only so that unbind can clear its click listener.
   */
  private View editView;

  private View sortView;

  private View selectAllView;

  /**
   * A missing id, or a view of the wrong type, makes the lookup throw with a message naming the
   * field, so the layout must contain all seven ids.
   */
  @UiThread
  public DownloadAlbumDetailListFragment_ViewBinding(final DownloadAlbumDetailListFragment target,
      View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_common, "field 'mRecyclerView'", RefreshLoadMoreRecyclerView.class);
    // One lookup serves both the field and the click handler.
    view = Utils.findRequiredView(source, R.id.tv_edit, "field 'mTvEdit' and method 'onClickEdit'");
    target.mTvEdit = Utils.castView(view, R.id.tv_edit, "field 'mTvEdit'", TextView.class);
    editView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEdit();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_expand_order, "field 'mIvExpandOrder' and method 'onClickSort'");
    target.mIvExpandOrder = Utils.castView(view, R.id.iv_expand_order, "field 'mIvExpandOrder'", ImageView.class);
    sortView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSort();
      }
    });
    target.mRlListHeader = Utils.findRequiredViewAsType(source, R.id.rl_list_head, "field 'mRlListHeader'", RelativeLayout.class);
    target.mTvEpisodeCount = Utils.findRequiredViewAsType(source, R.id.tv_episode_count, "field 'mTvEpisodeCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_select_all, "field 'mSelectAllLayout' and method 'onClickSelectAll'");
    target.mSelectAllLayout = Utils.castView(view, R.id.ll_select_all, "field 'mSelectAllLayout'", ViewGroup.class);
    selectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSelectAll();
      }
    });
    target.mCbSelectAll = Utils.findRequiredViewAsType(source, R.id.cb_select_all, "field 'mCbSelectAll'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DownloadAlbumDetailListFragment target = this.target;
    // target is set to null below, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's null checks on mRecyclerView and mTvEpisodeCount depend on these fields being
    // cleared.
    target.mRecyclerView = null;
    target.mTvEdit = null;
    target.mIvExpandOrder = null;
    target.mRlListHeader = null;
    target.mTvEpisodeCount = null;
    target.mSelectAllLayout = null;
    target.mCbSelectAll = null;

    editView.setOnClickListener(null);
    editView = null;
    sortView.setOnClickListener(null);
    sortView = null;
    selectAllView.setOnClickListener(null);
    selectAllView = null;
  }
}
