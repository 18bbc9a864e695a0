/*
 * Binds the episode-list layout's views to AlbumDetailListFragment fields and routes six clickable
 * views to five handlers: select, sort, list header, download and the download check box. The
 * constructor looks up each required view in the inflated source and stores it on the fragment.
 * For each clickable view it also keeps the view here and sets a debouncing listener. unbind
 * reverses this exactly once: it nulls the fragment's fields, then strips and forgets each stored
 * listener view.
 */
package com.ximalaya.ting.himalaya.fragment.album;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.widget.RefreshLoadMoreRecyclerView;

public class AlbumDetailListFragment_ViewBinding implements Unbinder {
  private AlbumDetailListFragment target;

  /**
   * One field per clickable view. Each is set once in the constructor and read only by unbind to
   * remove its listener, so all six are non-null between construction and unbind.
   */
  private View selectView;

  private View expandSelectView;

  private View expandOrderView;

  private View listHeadView;

  private View downloadView;

  private View downloadCheckView;

  /**
   * Must run on the UI thread. Every lookup throws IllegalStateException naming its field if the
   * id is missing or the view has the wrong type, so either all twelve fragment fields are set or
   * construction fails.
   */
  @UiThread
  public AlbumDetailListFragment_ViewBinding(AlbumDetailListFragment target, View source) {
    this.target = target;

    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_common, "field 'mRecyclerView'", RefreshLoadMoreRecyclerView.class);
    View view;
    // tv_select and iv_expand_select both call onClickSelect, so tapping the label or its arrow
    // does the same thing. Each still gets its own listener and its own stored view so unbind can
    // detach both.
    view = Utils.findRequiredView(source, R.id.tv_select, "field 'mTvSelect' and method 'onClickSelect'");
    target.mTvSelect = Utils.castView(view, R.id.tv_select, "field 'mTvSelect'", TextView.class);
    selectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSelect();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_expand_select, "field 'mIvExpandSelect' and method 'onClickSelect'");
    target.mIvExpandSelect = Utils.castView(view, R.id.iv_expand_select, "field 'mIvExpandSelect'", ImageView.class);
    expandSelectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSelect();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_expand_order, "field 'mIvExpandOrder' and method 'onClickSort'");
    target.mIvExpandOrder = Utils.castView(view, R.id.iv_expand_order, "field 'mIvExpandOrder'", ImageView.class);
    expandOrderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSort();
      }
    });
    // The header row as a whole calls onClickListHead, a handler separate from those on the
    // select, sort and download icons.
    view = Utils.findRequiredView(source, R.id.rl_list_head, "field 'mRlListHeader' and method 'onClickListHead'");
    target.mRlListHeader = Utils.castView(view, R.id.rl_list_head, "field 'mRlListHeader'", RelativeLayout.class);
    listHeadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickListHead();
      }
    });
    target.mTvEpisodeCount = Utils.findRequiredViewAsType(source, R.id.tv_episode_count, "field 'mTvEpisodeCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_expand_download, "field 'mIvDownload' and method 'onClickDownload'");
    target.mIvDownload = Utils.castView(view, R.id.iv_expand_download, "field 'mIvDownload'", ImageView.class);
    downloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDownload();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_download_check, "field 'mDownloadCheck' and method 'onClickCheckBox'");
    target.mDownloadCheck = Utils.castView(view, R.id.rl_download_check, "field 'mDownloadCheck'", RelativeLayout.class);
    downloadCheckView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCheckBox();
      }
    });
    target.mIvCheck = Utils.findRequiredViewAsType(source, R.id.iv_check, "field 'mIvCheck'", ImageView.class);
    target.mDownloadSelected = Utils.findRequiredViewAsType(source, R.id.tv_download_selected, "field 'mDownloadSelected'", TextView.class);
    // The field holds the ViewStub itself, not the view it later inflates into.
    target.mEpisodesChooseStub = Utils.findRequiredViewAsType(source, R.id.vs_episodes_choose, "field 'mEpisodesChooseStub'", ViewStub.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlbumDetailListFragment target = this.target;
    // A second unbind finds target already null and throws, because the field is cleared just
    // below before any view is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeLayout = null;
    target.mRecyclerView = null;
    target.mTvSelect = null;
    target.mIvExpandSelect = null;
    target.mIvExpandOrder = null;
    target.mRlListHeader = null;
    target.mTvEpisodeCount = null;
    target.mIvDownload = null;
    target.mDownloadCheck = null;
    target.mIvCheck = null;
    target.mDownloadSelected = null;
    target.mEpisodesChooseStub = null;

    // Detaching each listener breaks the link from the views back to the fragment captured by the
    // anonymous listeners, so taps after unbind no longer reach handlers such as onClickDownload
    // or onClickCheckBox.
    selectView.setOnClickListener(null);
    selectView = null;
    expandSelectView.setOnClickListener(null);
    expandSelectView = null;
    expandOrderView.setOnClickListener(null);
    expandOrderView = null;
    listHeadView.setOnClickListener(null);
    listHeadView = null;
    downloadView.setOnClickListener(null);
    downloadView = null;
    downloadCheckView.setOnClickListener(null);
    downloadCheckView = null;
  }
}
