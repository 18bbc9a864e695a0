/*
 * Binds this page's views after the toolbar base binding has run through super. It wraps the
 * create button's clicks in a debouncing listener that calls onClickCreate. unbind clears this
 * class's fields and listener first and then lets the base class clear its own.
 */
package com.ximalaya.ting.himalaya.fragment.playlist;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarFragment_ViewBinding;
import com.ximalaya.ting.himalaya.widget.RefreshLoadMoreRecyclerView;

/**
 * Butter Knife binding of ChoosePlaylistFragment: its views by id and its click handlers.
 */
public class ChoosePlaylistFragment_ViewBinding extends ToolBarFragment_ViewBinding {
  private ChoosePlaylistFragment target;

  /**
   * Kept so unbind can detach the click listener.
   */
  private View viewTvCreate;

  @UiThread
  public ChoosePlaylistFragment_ViewBinding(final ChoosePlaylistFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_common, "field 'mRecyclerView'", RefreshLoadMoreRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_create, "method 'onClickCreate'");
    viewTvCreate = view;
    // Butter Knife's debouncing listener drops clicks that follow each other too quickly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCreate();
      }
    });
  }

  @Override
  public void unbind() {
    ChoosePlaylistFragment target = this.target;
    // A second unbind throws because the target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeLayout = null;
    target.mRecyclerView = null;

    // Detaching the listener stops the view from keeping the fragment reachable.
    viewTvCreate.setOnClickListener(null);
    viewTvCreate = null;

    // The base bindings are cleared last.
    super.unbind();
  }
}
