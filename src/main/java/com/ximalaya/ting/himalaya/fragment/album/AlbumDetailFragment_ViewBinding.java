/*
 * Wires an AlbumDetailFragment to its album-detail layout. The constructor looks up header, cover,
 * title, tab, pager, statistics, tag and menu views by resource ID and stores each one in a
 * fragment field. It also attaches debounced click listeners that forward taps to the fragment's
 * notify-setting, auto-download, donate, more, share and join handlers. Each view that gets a
 * listener is also kept in a private field here so that unbind can later detach it. unbind clears
 * the fragment fields and those listeners, and it can run only once per instance.
 */
package com.ximalaya.ting.himalaya.fragment.album;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.widget.CommonAlbumFollowButton;
import com.ximalaya.ting.himalaya.widget.PaidChannelCoverView;
import com.ximalaya.ting.himalaya.widget.TextViewWithVLogo;
import com.ximalaya.ting.himalaya.widget.lazyviewpager.LazyViewPager;

public class AlbumDetailFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being filled. It is nulled by unbind, and a null here means the bindings were
   * already cleared.
   */
  private AlbumDetailFragment target;

  /**
   * Each of these six fields holds a view that carries a click listener. The listeners capture the
   * fragment, so unbind needs these views to remove them.
   */
  private View notifySettingView;

  private View autoDownloadSettingView;

  private View supportButtonView;

  private View moreButtonView;

  private View shareButtonView;

  private View joinView;

  /**
   * source is the layout root. Every lookup below throws IllegalStateException naming the field or
   * method when an ID is missing, or when a typed lookup finds a view of the wrong class. After
   * construction, every listed fragment field is therefore non-null.
   */
  @UiThread
  public AlbumDetailFragment_ViewBinding(final AlbumDetailFragment target, View source) {
    this.target = target;

    View view;
    // The status bar, the tab line and the two record views are bound as plain View, so no class
    // check applies to them.
    target.mStatusBar = Utils.findRequiredView(source, R.id.status_bar, "field 'mStatusBar'");
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mHeadContainer = Utils.findRequiredViewAsType(source, R.id.rl_head_container, "field 'mHeadContainer'", RelativeLayout.class);
    target.mRlTitleMain = Utils.findRequiredViewAsType(source, R.id.rl_title_main, "field 'mRlTitleMain'", RelativeLayout.class);
    target.mIvTitleCover = Utils.findRequiredViewAsType(source, R.id.iv_title_cover, "field 'mIvTitleCover'", ImageView.class);
    // The title-bar and header follow buttons must both be CommonAlbumFollowButton instances, or
    // the typed lookup throws.
    target.mTvTitleFollow = Utils.findRequiredViewAsType(source, R.id.tv_title_follow, "field 'mTvTitleFollow'", CommonAlbumFollowButton.class);
    target.mTvFollow = Utils.findRequiredViewAsType(source, R.id.tv_follow, "field 'mTvFollow'", CommonAlbumFollowButton.class);
    target.mFollowArea = Utils.findRequiredViewAsType(source, R.id.ll_follow_area, "field 'mFollowArea'", LinearLayout.class);
    // Each clickable field follows the same steps: one lookup, a cast into the field, the view
    // saved for unbind, and then the listener.
    view = Utils.findRequiredView(source, R.id.iv_notify_setting, "field 'mIvNotifySetting' and method 'onClickNotifySetting'");
    target.mIvNotifySetting = Utils.castView(view, R.id.iv_notify_setting, "field 'mIvNotifySetting'", ImageView.class);
    notifySettingView = view;
    // The debounce flag is shared by all DebouncingOnClickListener instances. A tap on one menu
    // icon blocks a near-simultaneous tap on another until the main thread runs its next posted
    // task.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNotifySetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_download_setting, "field 'mIvAutoDownloadSetting' and method 'onClickAutoDownloadSetting'");
    target.mIvAutoDownloadSetting = Utils.castView(view, R.id.iv_download_setting, "field 'mIvAutoDownloadSetting'", ImageView.class);
    autoDownloadSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickAutoDownloadSetting();
      }
    });
    target.mAlbumBgCover = Utils.findRequiredViewAsType(source, R.id.img_head_container_bg, "field 'mAlbumBgCover'", ImageView.class);
    target.mAlbumCover = Utils.findRequiredViewAsType(source, R.id.view_album_cover, "field 'mAlbumCover'", PaidChannelCoverView.class);
    target.mTvAlbumTitle = Utils.findRequiredViewAsType(source, R.id.tv_album_title, "field 'mTvAlbumTitle'", TextView.class);
    target.mAuthorTitle = Utils.findRequiredViewAsType(source, R.id.tv_album_author, "field 'mAuthorTitle'", TextViewWithVLogo.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
    target.mTabLine = Utils.findRequiredView(source, R.id.view_tab_line, "field 'mTabLine'");
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_content, "field 'mViewPager'", LazyViewPager.class);
    target.mStatisticLayout = Utils.findRequiredViewAsType(source, R.id.ll_album_statistic, "field 'mStatisticLayout'", LinearLayout.class);
    target.mPlayCountTv = Utils.findRequiredViewAsType(source, R.id.tv_play_count, "field 'mPlayCountTv'", TextView.class);
    target.mFollowCountTv = Utils.findRequiredViewAsType(source, R.id.tv_follow_count, "field 'mFollowCountTv'", TextView.class);
    target.mRaiseCountLayout = Utils.findRequiredViewAsType(source, R.id.ll_raise_count, "field 'mRaiseCountLayout'", LinearLayout.class);
    target.mTvTitleRecord = Utils.findRequiredView(source, R.id.tv_title_record, "field 'mTvTitleRecord'");
    target.mTvRecord = Utils.findRequiredView(source, R.id.tv_record, "field 'mTvRecord'");
    view = Utils.findRequiredView(source, R.id.iv_menu_support, "field 'mSupportButton' and method 'onClickDonateButton'");
    target.mSupportButton = Utils.castView(view, R.id.iv_menu_support, "field 'mSupportButton'", ImageView.class);
    supportButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Unlike the other handlers, onClickDonateButton receives the clicked view.
        target.onClickDonateButton(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_menu_more, "field 'mMoreButton' and method 'onClickMenuMore'");
    target.mMoreButton = Utils.castView(view, R.id.iv_menu_more, "field 'mMoreButton'", ImageView.class);
    moreButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMenuMore();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_menu_share, "field 'mShareButton' and method 'onClickMenuShare'");
    target.mShareButton = Utils.castView(view, R.id.iv_menu_share, "field 'mShareButton'", ImageView.class);
    shareButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMenuShare();
      }
    });
    target.mLlTag = Utils.findRequiredViewAsType(source, R.id.ll_tag, "field 'mLlTag'", LinearLayout.class);
    target.mLlMember = Utils.findRequiredViewAsType(source, R.id.ll_member, "field 'mLlMember'", RelativeLayout.class);
    // rl_join has a click handler but no fragment field, so its view is referenced only through
    // joinView.
    view = Utils.findRequiredView(source, R.id.rl_join, "method 'onClickJoin'");
    joinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickJoin();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AlbumDetailFragment target = this.target;
    // A second unbind throws here because the first call nulled target. Subclasses overriding this
    // method must call it, as @CallSuper requires.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStatusBar = null;
    target.mAppBarLayout = null;
    target.mHeadContainer = null;
    target.mRlTitleMain = null;
    target.mIvTitleCover = null;
    target.mTvTitleFollow = null;
    target.mTvFollow = null;
    target.mFollowArea = null;
    target.mIvNotifySetting = null;
    target.mIvAutoDownloadSetting = null;
    target.mAlbumBgCover = null;
    target.mAlbumCover = null;
    target.mTvAlbumTitle = null;
    target.mAuthorTitle = null;
    target.mTabLayout = null;
    target.mTabLine = null;
    target.mViewPager = null;
    target.mStatisticLayout = null;
    target.mPlayCountTv = null;
    target.mFollowCountTv = null;
    target.mRaiseCountLayout = null;
    target.mTvTitleRecord = null;
    target.mTvRecord = null;
    target.mSupportButton = null;
    target.mMoreButton = null;
    target.mShareButton = null;
    target.mLlTag = null;
    target.mLlMember = null;

    // Each saved view loses its listener, which releases the captured fragment. Afterwards the
    // saved view references are dropped as well.
    notifySettingView.setOnClickListener(null);
    notifySettingView = null;
    autoDownloadSettingView.setOnClickListener(null);
    autoDownloadSettingView = null;
    supportButtonView.setOnClickListener(null);
    supportButtonView = null;
    moreButtonView.setOnClickListener(null);
    moreButtonView = null;
    shareButtonView.setOnClickListener(null);
    shareButtonView = null;
    joinView.setOnClickListener(null);
    joinView = null;
  }
}
