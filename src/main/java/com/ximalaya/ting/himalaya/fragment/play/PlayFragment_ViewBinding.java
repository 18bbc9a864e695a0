/*
 * Binds PlayFragment's view fields and click handlers to views found inside a root view. The
 * constructor looks up each required id, assigns the matching field, and for clickable views
 * installs a DebouncingOnClickListener that calls the named PlayFragment method. Each clickable
 * view is also kept in a private field here so unbind can detach its listener later. Eight ids,
 * from close through albums see all, get a click handler but no fragment field. unbind may run
 * only once: it nulls the fragment's fields, then clears every listener and reference held here.
 */
package com.ximalaya.ting.himalaya.fragment.play;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.widget.CommonAlbumItemView;
import com.ximalaya.ting.himalaya.widget.CustomPlayProgressBar;
import com.ximalaya.ting.himalaya.widget.ImpressionNestedScrollView;
import com.ximalaya.ting.himalaya.widget.RichWebView;

public class PlayFragment_ViewBinding implements Unbinder {
  /**
   * target doubles as the "still bound" flag: it is non-null from construction until the first
   * unbind.
   */
  private PlayFragment target;

  /**
   * These are the only views given listeners, kept so unbind can remove each listener. All of them
   * are set before the constructor returns.
   */
  private View playPauseView;
  private View albumInfoView;
  private View settingView;
  private View donateView;
  private View seeAllView;
  private View previousView;
  private View nextView;
  private View joinView;
  private View closeView;
  private View queueView;
  private View commentView;
  private View shareView;
  private View likeView;
  private View menuMoreView;
  private View forwardView;
  private View backwardView;
  private View albumsSeeAllView;

  @UiThread
  public PlayFragment_ViewBinding(final PlayFragment target, View source) {
    this.target = target;

    // view is reused as scratch storage for each lookup that needs both a field cast and a
    // listener.
    View view;
    // findRequiredViewAsType finds the id and casts it to the given class. A missing view makes it
    // throw, with the quoted field description in the message.
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.nest_scroll_view, "field 'mScrollView'", ImpressionNestedScrollView.class);
    // findRequiredView returns the plain View without a cast, so these fields get whatever view
    // type the layout has.
    target.mStatusBar = Utils.findRequiredView(source, R.id.status_bar, "field 'mStatusBar'");
    target.mToolbar = Utils.findRequiredView(source, R.id.ll_custom_toolbar, "field 'mToolbar'");
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_track_list, "field 'mViewPager'", ViewPager.class);
    target.mViewTrackEarlyAccess = Utils.findRequiredView(source, R.id.tv_tag_early_access, "field 'mViewTrackEarlyAccess'");
    target.mTvTrackTitle = Utils.findRequiredViewAsType(source, R.id.tv_track_title, "field 'mTvTrackTitle'", TextView.class);
    target.mPlayProgressBar = Utils.findRequiredViewAsType(source, R.id.custom_play_progress_bar, "field 'mPlayProgressBar'", CustomPlayProgressBar.class);
    // The view is found untyped first, then cast with castView. This lets the same View both fill
    // the field and host the click listener, which is why the description names both the field and
    // the method.
    view = Utils.findRequiredView(source, R.id.view_play_pause_control, "field 'mIvPlayPause' and method 'onClickPlay'");
    target.mIvPlayPause = Utils.castView(view, R.id.view_play_pause_control, "field 'mIvPlayPause'", ImageView.class);
    playPauseView = view;
    // Each debounced listener drops further clicks on any debounced view until a re-enable task
    // posted to the view runs. Quick double taps therefore trigger the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // target is captured from the constructor parameter, so this call keeps reaching the
        // fragment until unbind removes the listener.
        target.onClickPlay();
      }
    });
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.layout_album_info, "field 'mAlbumInfoLayout' and method 'onClickAlbumLayout'");
    target.mAlbumInfoLayout = Utils.castView(view, R.id.layout_album_info, "field 'mAlbumInfoLayout'", CommonAlbumItemView.class);
    albumInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAlbumLayout();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_setting, "field 'mIvSetting' and method 'onClickSetting'");
    target.mIvSetting = Utils.castView(view, R.id.iv_setting, "field 'mIvSetting'", ImageView.class);
    settingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSetting();
      }
    });
    // The details, related albums and related playlist containers are bound as plain Views with no
    // click handling.
    target.mDetailsLayout = Utils.findRequiredView(source, R.id.ll_details, "field 'mDetailsLayout'");
    target.mRelatedAlbumsLayout = Utils.findRequiredView(source, R.id.ll_related_albums, "field 'mRelatedAlbumsLayout'");
    target.mRelatedPlaylistLayout = Utils.findRequiredView(source, R.id.ll_related_playlist, "field 'mRelatedPlaylistLayout'");
    view = Utils.findRequiredView(source, R.id.rl_donate, "field 'mDonateLayout' and method 'onClickDonate'");
    target.mDonateLayout = Utils.castView(view, R.id.rl_donate, "field 'mDonateLayout'", RelativeLayout.class);
    donateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDonate();
      }
    });
    target.mIvLike = Utils.findRequiredViewAsType(source, R.id.img_like, "field 'mIvLike'", ImageView.class);
    target.mTvLike = Utils.findRequiredViewAsType(source, R.id.tv_like, "field 'mTvLike'", TextView.class);
    target.mTvComment = Utils.findRequiredViewAsType(source, R.id.tv_comment, "field 'mTvComment'", TextView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.rw_description, "field 'mWebView'", RichWebView.class);
    target.mTvSimpleDescription = Utils.findRequiredViewAsType(source, R.id.tv_simple_description, "field 'mTvSimpleDescription'", TextView.class);
    // The "see all" layout is both kept as mSeeMoreLayout and wired to onClickMoreIntro. The text
    // and arrow inside it are bound separately below.
    view = Utils.findRequiredView(source, R.id.ll_see_all, "field 'mSeeMoreLayout' and method 'onClickMoreIntro'");
    target.mSeeMoreLayout = Utils.castView(view, R.id.ll_see_all, "field 'mSeeMoreLayout'", LinearLayout.class);
    seeAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMoreIntro();
      }
    });
    target.mTvMoreDescription = Utils.findRequiredViewAsType(source, R.id.tv_see_all, "field 'mTvMoreDescription'", TextView.class);
    target.mMoreArrow = Utils.findRequiredViewAsType(source, R.id.iv_more, "field 'mMoreArrow'", ImageView.class);
    // The previous and next buttons follow the same find, cast, keep and listen pattern, calling
    // onClickPre and onClickNext respectively.
    view = Utils.findRequiredView(source, R.id.iv_play_pre, "field 'mIvPre' and method 'onClickPre'");
    target.mIvPre = Utils.castView(view, R.id.iv_play_pre, "field 'mIvPre'", ImageView.class);
    previousView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPre();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_play_next, "field 'mIvNext' and method 'onClickNext'");
    target.mIvNext = Utils.castView(view, R.id.iv_play_next, "field 'mIvNext'", ImageView.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNext();
      }
    });
    target.mSuspension = Utils.findRequiredView(source, R.id.ll_suspension, "field 'mSuspension'");
    target.mLlTag = Utils.findRequiredViewAsType(source, R.id.ll_tag, "field 'mLlTag'", LinearLayout.class);
    // ll_join becomes the field mLljoin (name kept as spelled) and fires onClickJoin.
    view = Utils.findRequiredView(source, R.id.ll_join, "field 'mLljoin' and method 'onClickJoin'");
    target.mLljoin = Utils.castView(view, R.id.ll_join, "field 'mLljoin'", LinearLayout.class);
    joinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickJoin();
      }
    });
    target.mTvJoinTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'mTvJoinTip'", TextView.class);
    // From here on, each view has no field in PlayFragment. It is looked up only to attach a
    // handler, so the description names only the method.
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onClickClose'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_menu_queue, "method 'onClickQueue'");
    queueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickQueue();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_comment, "method 'onClickComment'");
    commentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickComment();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_share, "method 'onClickShare'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShare();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_like, "method 'onClickLike'");
    likeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLike();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_menu_more, "method 'onClickMenuMore'");
    menuMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMenuMore();
      }
    });
    // iv_next15sec calls playForward and iv_prev15sec calls playBackward. Keep this pairing if the
    // ids or methods are renamed.
    view = Utils.findRequiredView(source, R.id.iv_next15sec, "method 'playForward'");
    forwardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playForward();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_prev15sec, "method 'playBackward'");
    backwardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playBackward();
      }
    });
    // albumsSeeAllView is the last lookup. If any earlier required id is missing, the constructor
    // throws before reaching it, and no binding object is produced.
    view = Utils.findRequiredView(source, R.id.tv_albums_see_all, "method 'onClickAlbumsSeeAll'");
    albumsSeeAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAlbumsSeeAll();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayFragment target = this.target;
    // The same once-only guard as other bindings: a second unbind throws instead of nulling twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field assigned in the constructor is reset here. A field added there must also be
    // cleared here, or the fragment keeps a reference to a destroyed view.
    target.mScrollView = null;
    target.mStatusBar = null;
    target.mToolbar = null;
    target.mViewPager = null;
    target.mViewTrackEarlyAccess = null;
    target.mTvTrackTitle = null;
    target.mPlayProgressBar = null;
    target.mIvPlayPause = null;
    target.mProgressBar = null;
    target.mAlbumInfoLayout = null;
    target.mIvSetting = null;
    target.mDetailsLayout = null;
    target.mRelatedAlbumsLayout = null;
    target.mRelatedPlaylistLayout = null;
    target.mDonateLayout = null;
    target.mIvLike = null;
    target.mTvLike = null;
    target.mTvComment = null;
    target.mWebView = null;
    target.mTvSimpleDescription = null;
    target.mSeeMoreLayout = null;
    target.mTvMoreDescription = null;
    target.mMoreArrow = null;
    target.mIvPre = null;
    target.mIvNext = null;
    target.mSuspension = null;
    target.mLlTag = null;
    target.mLljoin = null;
    target.mTvJoinTip = null;

    // The listeners are cleared so the views stop calling the fragment. The references are
    // non-null here because the constructor assigned all 17 before returning.
    playPauseView.setOnClickListener(null);
    playPauseView = null;
    albumInfoView.setOnClickListener(null);
    albumInfoView = null;
    settingView.setOnClickListener(null);
    settingView = null;
    donateView.setOnClickListener(null);
    donateView = null;
    seeAllView.setOnClickListener(null);
    seeAllView = null;
    previousView.setOnClickListener(null);
    previousView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    joinView.setOnClickListener(null);
    joinView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    queueView.setOnClickListener(null);
    queueView = null;
    commentView.setOnClickListener(null);
    commentView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    likeView.setOnClickListener(null);
    likeView = null;
    menuMoreView.setOnClickListener(null);
    menuMoreView = null;
    forwardView.setOnClickListener(null);
    forwardView = null;
    backwardView.setOnClickListener(null);
    backwardView = null;
    // The final pair mirrors the last constructor lookup. Each kept view must be both detached and
    // nulled here.
    albumsSeeAllView.setOnClickListener(null);
    albumsSeeAllView = null;
  }
}
