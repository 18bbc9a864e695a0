/*
 * Binds SubscribeListFragment's views and click handlers from an inflated layout, and clears them
 * again. The constructor looks up the four view fields and wires the sign-in and close buttons to
 * onClickSignIn and onClickDel through debouncing listeners. unbind nulls those fields, detaches
 * both listeners, and can run only once per binding.
 */
package com.ximalaya.ting.himalaya.fragment.maintab;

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

public class SubscribeListFragment_ViewBinding implements Unbinder {
  private SubscribeListFragment target;

  /**
   * The two clickable views are kept so unbind can detach their listeners.
   */
  private View signInView;

  private View delView;

  @UiThread
  public SubscribeListFragment_ViewBinding(final SubscribeListFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup is required: a missing id or a view of the wrong type fails here, and the
    // message names the field it was meant for.
    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_common, "field 'mRecyclerView'", RefreshLoadMoreRecyclerView.class);
    target.mSignIn = Utils.findRequiredView(source, R.id.rl_sign_in, "field 'mSignIn'");
    target.mTvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'mTvTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_sign_in, "method 'onClickSignIn'");
    signInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSignIn();
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_del, "method 'onClickDel'");
    delView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SubscribeListFragment target = this.target;
    // Because target is nulled below, a second call always throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeLayout = null;
    target.mRecyclerView = null;
    target.mSignIn = null;
    target.mTvTip = null;

    signInView.setOnClickListener(null);
    signInView = null;
    delView.setOnClickListener(null);
    delView = null;
  }
}
