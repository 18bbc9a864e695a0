/*
 * ButterKnife binder for ToolBarNestScrollViewFragment. The constructor looks up the app bar, the
 * status-bar spacer and the toolbar in the source view and assigns them to the fragment's fields;
 * unbind sets them back to null.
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

public class ToolBarNestScrollViewFragment_ViewBinding implements Unbinder {
  private ToolBarNestScrollViewFragment target;

  @UiThread
  public ToolBarNestScrollViewFragment_ViewBinding(ToolBarNestScrollViewFragment target,
      View source) {
    this.target = target;

    // findRequiredView and findRequiredViewAsType throw when the id is absent from the layout, and
    // the message names the field.
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mStatusBar = Utils.findRequiredView(source, R.id.status_bar, "field 'mStatusBar'");
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolBar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ToolBarNestScrollViewFragment target = this.target;
    // A second unbind throws. The target reference is dropped before the fields are cleared, so
    // the binder no longer holds the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAppBarLayout = null;
    target.mStatusBar = null;
    target.mToolbar = null;
  }
}
