/*
 * Wires the quick-controls fragment's layout into the fragment: the constructor finds each
 * required view by id, stores it in the fragment's fields, and routes clicks from thirteen views
 * to the fragment's single onClick method. A private reference to each clickable view is kept so
 * that unbind can detach its listener later. The fragment reference doubles as a bound flag:
 * unbind clears every field and listener once, and a second call throws.
 */
package com.ximalaya.ting.himalaya.fragment.play;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.android.framework.view.pageindicator.CirclePageIndicator;
import com.ximalaya.ting.himalaya.R;

public class QuickControlsFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind sets it to null; unbind uses that null as its
   * already-cleared check.
   */
  private QuickControlsFragment target;

  /**
   * These view fields exist only so unbind can remove the click listener installed on each view.
   * Close, action-more and time-off have no matching field on the fragment.
   */
  private View viewPlaybarPlayPause;

  private View viewNext15sec;

  private View viewPlayPause;

  private View viewPrevious;

  private View viewPlayerSpeed;

  private View viewPrev15sec;

  private View viewDownload;

  private View viewNext;

  private View viewFavorite;

  private View viewPopupMenu;

  private View viewClose;

  private View viewActionMore;

  private View viewTimeOff;

  /**
   * Utils.findRequiredView throws if an id is missing from source, and the description string is
   * what that error reports. A layout without any of these ids fails here, at bind time, rather
   * than later at first use.
   */
  @UiThread
  public QuickControlsFragment_ViewBinding(final QuickControlsFragment target, View source) {
    this.target = target;

    View view;
    target.mTopContainer = Utils.findRequiredView(source, R.id.top_container, "field 'mTopContainer'");
    target.mAlbumContainer = Utils.findRequiredViewAsType(source, R.id.ll_album_container, "field 'mAlbumContainer'", LinearLayout.class);
    target.mIvPlayerBg = Utils.findRequiredViewAsType(source, R.id.img_player_bg, "field 'mIvPlayerBg'", ImageView.class);
    // A view that is both a field and a click target is looked up once, cast for the field, and
    // then given a listener.
    view = Utils.findRequiredView(source, R.id.iv_playbar_play_pause, "field 'mIvPlaybarPlayPause' and method 'onClick'");
    target.mIvPlaybarPlayPause = Utils.castView(view, R.id.iv_playbar_play_pause, "field 'mIvPlaybarPlayPause'", ImageView.class);
    viewPlaybarPlayPause = view;
    // Butterknife's DebouncingOnClickListener drops a click that arrives while an earlier click on
    // any debounced view is still within its debounce window. Rapid taps across these buttons
    // therefore trigger at most one onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every button shares this one handler, so target.onClick must tell the buttons apart by
        // v's id. Because the listener captures target, the view holds a reference to the fragment
        // until unbind removes the listener.
        target.onClick(v);
      }
    });
    // These fields are bound without a click listener, so they need no entry in the private view
    // fields.
    target.mIvPlaybarPlayQueue = Utils.findRequiredViewAsType(source, R.id.iv_playbar_play_queue, "field 'mIvPlaybarPlayQueue'", ImageView.class);
    target.mVpContent = Utils.findRequiredViewAsType(source, R.id.vp_content, "field 'mVpContent'", ViewPager.class);
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'mIndicator'", CirclePageIndicator.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_song_progress_normal, "field 'mProgressBar'", ProgressBar.class);
    target.mVpSongItem = Utils.findRequiredViewAsType(source, R.id.vp_song_item, "field 'mVpSongItem'", ViewPager.class);
    // The field name and the view id differ here; the binding simply uses the id given.
    view = Utils.findRequiredView(source, R.id.iv_next15sec, "field 'mIvPlayQueue' and method 'onClick'");
    target.mIvPlayQueue = Utils.castView(view, R.id.iv_next15sec, "field 'mIvPlayQueue'", ImageView.class);
    viewNext15sec = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_play_pause, "field 'mIvPlayPauseView' and method 'onClick'");
    target.mIvPlayPauseView = Utils.castView(view, R.id.iv_play_pause, "field 'mIvPlayPauseView'", ImageView.class);
    viewPlayPause = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_previous, "field 'mIvPrevious' and method 'onClick'");
    target.mIvPrevious = Utils.castView(view, R.id.iv_previous, "field 'mIvPrevious'", ImageView.class);
    viewPrevious = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_player_speed, "field 'mTvPlayerSpeed' and method 'onClick'");
    target.mTvPlayerSpeed = Utils.castView(view, R.id.tv_player_speed, "field 'mTvPlayerSpeed'", TextView.class);
    viewPlayerSpeed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_prev15sec, "field 'mIvPrev15sec' and method 'onClick'");
    target.mIvPrev15sec = Utils.castView(view, R.id.iv_prev15sec, "field 'mIvPrev15sec'", ImageView.class);
    viewPrev15sec = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_download, "field 'mIvDownload' and method 'onClick'");
    target.mIvDownload = Utils.castView(view, R.id.iv_download, "field 'mIvDownload'", ImageView.class);
    viewDownload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_next, "field 'mIvNext' and method 'onClick'");
    target.mIvNext = Utils.castView(view, R.id.iv_next, "field 'mIvNext'", ImageView.class);
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The seek bar and the two time labels get no listener here, so any seek handling must be set
    // up by the fragment itself.
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.sb_seek_song_touch, "field 'mSeekBar'", SeekBar.class);
    target.mTvElapsedTime = Utils.findRequiredViewAsType(source, R.id.elapsed_time, "field 'mTvElapsedTime'", TextView.class);
    target.mTvDuration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'mTvDuration'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_favorite, "field 'mIvFavorite' and method 'onClick'");
    target.mIvFavorite = Utils.castView(view, R.id.iv_favorite, "field 'mIvFavorite'", ImageView.class);
    viewFavorite = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_popup_menu, "field 'mIvShare' and method 'onClick'");
    target.mIvShare = Utils.castView(view, R.id.iv_popup_menu, "field 'mIvShare'", ImageView.class);
    viewPopupMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // These three views are needed only for their click, so the view goes straight into the
    // private field and no fragment field is set.
    viewClose = Utils.findRequiredView(source, R.id.iv_close, "method 'onClick'");
    viewClose.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    viewActionMore = Utils.findRequiredView(source, R.id.iv_action_more, "method 'onClick'");
    viewActionMore.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // This is the last binding. Thirteen click targets are registered in all, and unbind removes
    // each of them.
    viewTimeOff = Utils.findRequiredView(source, R.id.iv_time_off, "method 'onClick'");
    viewTimeOff.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    QuickControlsFragment target = this.target;
    // Guards against a double unbind. The target is read into a local first because this.target is
    // cleared before the rest of the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields drops its references to views that outlive the binding only
    // through these fields.
    target.mTopContainer = null;
    target.mAlbumContainer = null;
    target.mIvPlayerBg = null;
    target.mIvPlaybarPlayPause = null;
    target.mIvPlaybarPlayQueue = null;
    target.mVpContent = null;
    target.mIndicator = null;
    target.mProgressBar = null;
    target.mVpSongItem = null;
    target.mIvPlayQueue = null;
    target.mIvPlayPauseView = null;
    target.mIvPrevious = null;
    target.mTvPlayerSpeed = null;
    target.mIvPrev15sec = null;
    target.mIvDownload = null;
    target.mIvNext = null;
    target.mSeekBar = null;
    target.mTvElapsedTime = null;
    target.mTvDuration = null;
    target.mIvFavorite = null;
    target.mIvShare = null;

    // Removing each listener breaks the reference from the view to the fragment captured in the
    // anonymous listener. Each view field is then nulled so this binding holds no views either.
    viewPlaybarPlayPause.setOnClickListener(null);
    viewPlaybarPlayPause = null;
    viewNext15sec.setOnClickListener(null);
    viewNext15sec = null;
    viewPlayPause.setOnClickListener(null);
    viewPlayPause = null;
    viewPrevious.setOnClickListener(null);
    viewPrevious = null;
    viewPlayerSpeed.setOnClickListener(null);
    viewPlayerSpeed = null;
    viewPrev15sec.setOnClickListener(null);
    viewPrev15sec = null;
    viewDownload.setOnClickListener(null);
    viewDownload = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
    viewFavorite.setOnClickListener(null);
    viewFavorite = null;
    viewPopupMenu.setOnClickListener(null);
    viewPopupMenu = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewActionMore.setOnClickListener(null);
    viewActionMore = null;
    viewTimeOff.setOnClickListener(null);
    viewTimeOff = null;
  }
}
