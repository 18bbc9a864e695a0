/*
 * Binds the episodes fragment's swipe layout, list and title fields to the inflated views, and
 * wires the close icon to onCloseButtonClick; unbind undoes both.
 */
package com.ximalaya.ting.himalaya.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.widget.RefreshLoadMoreRecyclerView;

public class CardEpisodesDetailFragment_ViewBinding implements Unbinder {
  private CardEpisodesDetailFragment target;
  /**
   * Kept so that unbind can remove the click listener from the close icon.
   */
  private View view2;

  @UiThread
  public CardEpisodesDetailFragment_ViewBinding(final CardEpisodesDetailFragment target, View source) {
    this.target = target;

    View view;
    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_common, "field 'mRecyclerView'", RefreshLoadMoreRecyclerView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    // Fails at bind time if the layout has no view with the close icon's id.
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onCloseButtonClick'");
    view2 = view;
    // DebouncingOnClickListener ignores clicks that follow each other too quickly, so repeated
    // taps call onCloseButtonClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseButtonClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CardEpisodesDetailFragment target = this.target;
    // A second unbind throws, because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeLayout = null;
    target.mRecyclerView = null;
    target.mTvTitle = null;

    // The anonymous listener captures the fragment, so removing it stops the close icon from
    // keeping the fragment referenced after unbind.
    view2.setOnClickListener(null);
    view2 = null;
  }
}
