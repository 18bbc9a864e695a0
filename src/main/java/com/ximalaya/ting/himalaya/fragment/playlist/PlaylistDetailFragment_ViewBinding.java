/*
 * Connects a PlaylistDetailFragment to its inflated layout. The constructor looks up each required
 * view by id, assigns the annotated fields, and attaches debounced click listeners that call
 * onClickCollect and onClickComments. unbind undoes this by nulling the fields and detaching the
 * listeners, and it can run only once per binding.
 */
package com.ximalaya.ting.himalaya.fragment.playlist;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarFragment_ViewBinding;
import com.ximalaya.ting.himalaya.widget.RefreshLoadMoreRecyclerView;

/**
 * Butter Knife binding of PlaylistDetailFragment: its views by id and its click handlers.
 */
public class PlaylistDetailFragment_ViewBinding extends ToolBarFragment_ViewBinding {
  private PlaylistDetailFragment target;

  /**
   * Kept only so that unbind can detach the click listeners.
   */
  private View viewTvCollect;
  private View viewTvComments;

  @UiThread
  public PlaylistDetailFragment_ViewBinding(final PlaylistDetailFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_common, "field 'mRecyclerView'", RefreshLoadMoreRecyclerView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_playlist_title, "field 'mTvTitle'", TextView.class);
    target.mTvOwner = Utils.findRequiredViewAsType(source, R.id.tv_playlist_owner, "field 'mTvOwner'", TextView.class);
    // tv_collect is looked up twice: here as the typed field, and below as the click target.
    target.mTvCollect = Utils.findRequiredViewAsType(source, R.id.tv_collect, "field 'mTvCollect'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_collect, "method 'onClickCollect'");
    viewTvCollect = view;
    // Debounced so that rapid repeated taps do not each call the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCollect();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_comments, "method 'onClickComments'");
    viewTvComments = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickComments();
      }
    });
  }

  @Override
  public void unbind() {
    PlaylistDetailFragment target = this.target;
    // A second call fails here, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeLayout = null;
    target.mRecyclerView = null;
    target.mTvTitle = null;
    target.mTvOwner = null;
    target.mTvCollect = null;

    viewTvCollect.setOnClickListener(null);
    viewTvCollect = null;

    viewTvComments.setOnClickListener(null);
    viewTvComments = null;

    // The parent binding is released last, after this class's own fields.
    super.unbind();
  }
}
