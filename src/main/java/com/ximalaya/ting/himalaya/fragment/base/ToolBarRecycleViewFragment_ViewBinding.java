/*
 * ButterKnife binder for ToolBarRecycleViewFragment. It assigns the app bar, the status-bar spacer
 * and the toolbar from the source view, and it clears them on unbind. Subclass binders such as the
 * category detail binder call this constructor first and call this unbind last.
 */
package com.ximalaya.ting.himalaya.fragment.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;

public class ToolBarRecycleViewFragment_ViewBinding implements Unbinder {
  private ToolBarRecycleViewFragment target;

  @UiThread
  public ToolBarRecycleViewFragment_ViewBinding(ToolBarRecycleViewFragment target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing from the layout, and the message names the field.
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mStatusBar = Utils.findRequiredView(source, R.id.status_bar, "field 'mStatusBar'");
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolBar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ToolBarRecycleViewFragment target = this.target;
    // A repeated unbind throws. Nulling the target first means the binder no longer holds the
    // fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAppBarLayout = null;
    target.mStatusBar = null;
    target.mToolbar = null;
  }
}
