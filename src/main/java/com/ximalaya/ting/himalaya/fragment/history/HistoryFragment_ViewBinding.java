/*
 * Connects HistoryFragment's tab strip, pager and edit button to the views in its layout, and
 * routes taps on the edit button to onClickEdit. unbind undoes this so the views stop referring to
 * the fragment.
 */
package com.ximalaya.ting.himalaya.fragment.history;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.widget.lazyviewpager.LazyViewPager;

public class HistoryFragment_ViewBinding implements Unbinder {
  private HistoryFragment target;

  private View viewActionMode;

  @UiThread
  public HistoryFragment_ViewBinding(final HistoryFragment target, View source) {
    this.target = target;

    View view;
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_content, "field 'mViewPager'", LazyViewPager.class);
    // One lookup serves both the field and the click handler; the view is also kept in
    // viewActionMode so unbind can detach the listener.
    view = Utils.findRequiredView(source, R.id.tv_action_mode, "field 'mTvEdit' and method 'onClickEdit'");
    target.mTvEdit = Utils.castView(view, R.id.tv_action_mode, "field 'mTvEdit'", TextView.class);
    viewActionMode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEdit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryFragment target = this.target;
    // Unbinding twice throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mViewPager = null;
    target.mTvEdit = null;

    viewActionMode.setOnClickListener(null);
    viewActionMode = null;
  }
}
