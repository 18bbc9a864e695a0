/*
 * Fills the intro fragment's view fields from its inflated layout by id and sends clicks on the
 * see-all row to onClickMoreIntro. Each field uses a required lookup, so a missing id or a wrong
 * view type fails with an exception when binding, not later. The constructor binds once; unbind
 * clears every field and the click listener, and may run only once.
 */
package com.ximalaya.ting.himalaya.fragment.album;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.widget.FlowLayout;
import com.ximalaya.ting.himalaya.widget.MoreTextView;
import com.ximalaya.ting.himalaya.widget.RichWebView;

public class DownloadAlbumDetailIntroFragment_ViewBinding implements Unbinder {
  private DownloadAlbumDetailIntroFragment target;

  /**
   * Kept so that unbind can remove the click listener it set.
   */
  private View clickedView;

  @UiThread
  public DownloadAlbumDetailIntroFragment_ViewBinding(
      final DownloadAlbumDetailIntroFragment target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.rw_description, "field 'mWebView'",
        RichWebView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.nest_scroll_view, "field 'mScrollView'",
        NestedScrollView.class);
    target.mSimpleDescription = Utils.findRequiredViewAsType(source, R.id.tv_simple_description, "field 'mSimpleDescription'",
        MoreTextView.class);
    // One lookup serves both the field and the click target, and the view is then cast to
    // LinearLayout for the field.
    clickedView = Utils.findRequiredView(source, R.id.ll_see_all, "field 'mMoreDescription' and method 'onClickMoreIntro'");
    target.mMoreDescription = Utils.castView(clickedView, R.id.ll_see_all, "field 'mMoreDescription'",
        LinearLayout.class);
    // ButterKnife's debouncing listener drops a repeated click that arrives before the earlier
    // click has been handled, so a double tap flips the toggle only once.
    clickedView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMoreIntro();
      }
    });
    target.mTvMoreDescription = Utils.findRequiredViewAsType(source, R.id.tv_see_all, "field 'mTvMoreDescription'",
        TextView.class);
    target.mMoreArrow = Utils.findRequiredViewAsType(source, R.id.iv_more, "field 'mMoreArrow'",
        ImageView.class);
    target.mDescriptionLayout = Utils.findRequiredViewAsType(source, R.id.rl_album_description, "field 'mDescriptionLayout'",
        RelativeLayout.class);
    target.mTvAlbumTitle = Utils.findRequiredViewAsType(source, R.id.tv_album_title, "field 'mTvAlbumTitle'",
        TextView.class);
    target.noContentLayout = Utils.findRequiredView(source, R.id.no_content_layout, "field 'noContentLayout'");
    target.mFlowLayout = Utils.findRequiredViewAsType(source, R.id.flow_layout, "field 'mFlowLayout'",
        FlowLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DownloadAlbumDetailIntroFragment target = this.target;
    // A second call fails here, because the first call has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.mScrollView = null;
    target.mSimpleDescription = null;
    target.mMoreDescription = null;
    target.mTvMoreDescription = null;
    target.mMoreArrow = null;
    target.mDescriptionLayout = null;
    target.mTvAlbumTitle = null;
    target.noContentLayout = null;
    target.mFlowLayout = null;

    // Detaching the listener stops a later click from calling back into a fragment whose fields
    // are now null.
    clickedView.setOnClickListener(null);
    clickedView = null;
  }
}
