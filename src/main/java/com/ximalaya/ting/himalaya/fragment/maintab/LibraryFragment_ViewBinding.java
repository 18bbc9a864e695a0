/*
 * Binds the library fragment's views through Butter Knife. The constructor looks up each required
 * view by id, stores it in the fragment's fields, and wires the search icon to onClickSearch
 * through a debouncing listener. unbind reverses this by clearing the fields and the click
 * listener.
 */
package com.ximalaya.ting.himalaya.fragment.maintab;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.widget.lazyviewpager.LazyViewPager;

public class LibraryFragment_ViewBinding implements Unbinder {
  private LibraryFragment target;

  /**
   * Kept so that unbind can detach the click listener it set.
   */
  private View menuSearchView;

  @UiThread
  public LibraryFragment_ViewBinding(final LibraryFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup is required: a missing id or a wrong view type makes the constructor throw and
    // names the field in the message.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", LazyViewPager.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mHeaderView = Utils.findRequiredViewAsType(source, R.id.header_view, "field 'mHeaderView'", LinearLayout.class);
    target.mLlToolbar = Utils.findRequiredView(source, R.id.ll_toolbar, "field 'mLlToolbar'");
    target.mTvDownloads = Utils.findRequiredViewAsType(source, R.id.tv_downloads, "field 'mTvDownloads'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_menu_search, "method 'onClickSearch'");
    menuSearchView = view;
    // Debouncing drops rapid repeat taps, so a double tap opens search once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSearch();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LibraryFragment target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mTabLayout = null;
    target.mTvTitle = null;
    target.mHeaderView = null;
    target.mLlToolbar = null;
    target.mTvDownloads = null;

    menuSearchView.setOnClickListener(null);
    menuSearchView = null;
  }
}
