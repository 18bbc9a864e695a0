/*
 * Binds the views of the album introduction layout to fields of AlbumDetailIntroFragment, wires
 * two click handlers, and undoes all of it on unbind. The constructor runs on the UI thread with
 * the inflated root as source. It fills the fragment's fields and keeps the two clickable views
 * here. unbind may run only once; afterwards the fragment's view fields are null and neither
 * clickable view calls back into it.
 */
package com.ximalaya.ting.himalaya.fragment.album;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.FrameLayout;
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

public class AlbumDetailIntroFragment_ViewBinding implements Unbinder {
  /**
   * Held only so unbind can reach the fragment; it becomes null in unbind, which is how a repeated
   * unbind is detected.
   */
  private AlbumDetailIntroFragment target;

  /**
   * Kept apart from the fragment's own field so unbind can still remove the click listener after
   * it has nulled target.mMoreDescription.
   */
  private View moreDescriptionView;

  private View actionButtonView;

  /**
   * Each lookup throws IllegalStateException, naming the field from its quoted description, if the
   * id is absent from source or the view has the wrong type, so a layout lacking any of these ids
   * fails here rather than on first use.
   */
  @UiThread
  public AlbumDetailIntroFragment_ViewBinding(AlbumDetailIntroFragment target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.rw_description, "field 'mWebView'", RichWebView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.nest_scroll_view, "field 'mScrollView'", NestedScrollView.class);
    target.mSimpleDescription = Utils.findRequiredViewAsType(source, R.id.tv_simple_description, "field 'mSimpleDescription'", MoreTextView.class);
    View view;
    // Fetched first as a plain View because the same view is both stored on the fragment and given
    // a listener; castView then checks that it is a LinearLayout.
    view = Utils.findRequiredView(source, R.id.ll_see_all, "field 'mMoreDescription' and method 'onClickMoreIntro'");
    target.mMoreDescription = Utils.castView(view, R.id.ll_see_all, "field 'mMoreDescription'", LinearLayout.class);
    moreDescriptionView = view;
    // The debouncing listener drops a click that arrives before the previous click's posted
    // re-enable has run, so a double tap calls onClickMoreIntro once. The anonymous class captures
    // the constructor's target parameter, not the field, so it keeps the fragment reachable until
    // unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMoreIntro();
      }
    });
    target.mTvMoreDescription = Utils.findRequiredViewAsType(source, R.id.tv_see_all, "field 'mTvMoreDescription'", TextView.class);
    target.mMoreArrow = Utils.findRequiredViewAsType(source, R.id.iv_more, "field 'mMoreArrow'", ImageView.class);
    target.mDescriptionLayout = Utils.findRequiredViewAsType(source, R.id.fl_intro_layout, "field 'mDescriptionLayout'", FrameLayout.class);
    target.mTvAlbumTitle = Utils.findRequiredViewAsType(source, R.id.tv_album_title, "field 'mTvAlbumTitle'", TextView.class);
    // Bound as a plain View with no type check, unlike the fields around it.
    target.noContentLayout = Utils.findRequiredView(source, R.id.no_content_layout, "field 'noContentLayout'");
    target.mFlowLayout = Utils.findRequiredViewAsType(source, R.id.flow_layout, "field 'mFlowLayout'", FlowLayout.class);
    target.mRichWebview = Utils.findRequiredViewAsType(source, R.id.rw_rich_desc, "field 'mRichWebview'", RichWebView.class);
    target.mTvPerks = Utils.findRequiredViewAsType(source, R.id.tv_perks, "field 'mTvPerks'", TextView.class);
    target.mMemeberIntroLayout = Utils.findRequiredViewAsType(source, R.id.rl_member_intro_layout, "field 'mMemeberIntroLayout'", RelativeLayout.class);
    target.mTvMemberTitle = Utils.findRequiredViewAsType(source, R.id.tv_memberships_intro_title, "field 'mTvMemberTitle'", TextView.class);
    target.mTvMemberSubtitle = Utils.findRequiredViewAsType(source, R.id.tv_memberships_intro_subtitle, "field 'mTvMemberSubtitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_action_btn, "field 'mTvActionBtn' and method 'onMemberActionButtonClicked'");
    target.mTvActionBtn = Utils.castView(view, R.id.tv_action_btn, "field 'mTvActionBtn'", TextView.class);
    actionButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMemberActionButtonClicked();
      }
    });
    target.mLine = Utils.findRequiredView(source, R.id.line, "field 'mLine'");
    target.mTvMembershipIntroTitle = Utils.findRequiredViewAsType(source, R.id.tv_membership_title, "field 'mTvMembershipIntroTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlbumDetailIntroFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the field before touching any view means a repeated call fails the null check above
    // instead of working on already-cleared bindings.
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
    target.mRichWebview = null;
    target.mTvPerks = null;
    target.mMemeberIntroLayout = null;
    target.mTvMemberTitle = null;
    target.mTvMemberSubtitle = null;
    target.mTvActionBtn = null;
    target.mLine = null;
    target.mTvMembershipIntroTitle = null;

    // Removing the listeners drops their hold on the fragment; without this, taps after unbind
    // would still reach onClickMoreIntro and onMemberActionButtonClicked.
    moreDescriptionView.setOnClickListener(null);
    moreDescriptionView = null;
    actionButtonView.setOnClickListener(null);
    actionButtonView = null;
  }
}
