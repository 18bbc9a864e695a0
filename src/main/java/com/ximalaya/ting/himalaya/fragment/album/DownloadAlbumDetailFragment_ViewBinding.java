/*
 * Connects the album download screen's tab layout, pager, bottom area and delete button to the
 * fragment's fields, and sends delete clicks to onClickDelete. The constructor fills the fields,
 * after the toolbar bindings of the superclass. unbind clears them again, and it must run only
 * once.
 */
package com.ximalaya.ting.himalaya.fragment.album;

import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarFragment_ViewBinding;
import com.ximalaya.ting.himalaya.widget.lazyviewpager.LazyViewPager;

/**
 * Butter Knife binding of DownloadAlbumDetailFragment: its views by id and its click handlers.
 */
public class DownloadAlbumDetailFragment_ViewBinding extends ToolBarFragment_ViewBinding {
  /**
   * Set to null by unbind, so a second unbind can be detected.
   */
  private DownloadAlbumDetailFragment target;

  /**
   * Kept so unbind can detach the click listener from the same view.
   */
  private View viewTvDelete;

  @UiThread
  public DownloadAlbumDetailFragment_ViewBinding(final DownloadAlbumDetailFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_content, "field 'mViewPager'", LazyViewPager.class);
    target.mBottomArea = Utils.findRequiredView(source, R.id.layout_bottom, "field 'mBottomArea'");
    target.mTvDelete = Utils.findRequiredViewAsType(source, R.id.tv_delete, "field 'mTvDelete'", TextView.class);
    // The same tv_delete view is looked up a second time so that its lookup error names the click
    // method.
    view = Utils.findRequiredView(source, R.id.tv_delete, "method 'onClickDelete'");
    viewTvDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDelete();
      }
    });
  }

  @Override
  public void unbind() {
    DownloadAlbumDetailFragment target = this.target;
    // Calling unbind twice throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mViewPager = null;
    target.mBottomArea = null;
    target.mTvDelete = null;

    viewTvDelete.setOnClickListener(null);
    viewTvDelete = null;

    // Clears these bindings before the toolbar ones held by the superclass.
    super.unbind();
  }
}
