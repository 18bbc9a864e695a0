/*
 * Butter Knife binding for HomeFragment that casts the tab layout and view pager into the
 * fragment's fields after the base toolbar binding runs, and clears them again on unbind before
 * unbinding the base.
 */
package com.ximalaya.ting.himalaya.fragment;

import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarFragment_ViewBinding;

public class HomeFragment_ViewBinding extends ToolBarFragment_ViewBinding {
  private HomeFragment target;

  @UiThread
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    // Base toolbar views are bound first.
    super(target, source);

    this.target = target;

    // A missing id or a view of the wrong type throws here, naming the field in the message.
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_content, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // Guards against a double unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mViewPager = null;

    // The base class unbinds last, after this class has cleared its own fields.
    super.unbind();
  }
}
