/*
 * Connects a ShowMoreDialogFragment to its inflated layout. The constructor looks up ten views by
 * id and stores them in the fragment's fields. It then attaches a click listener to eight further
 * views, each of which forwards to one fragment handler. Those eight views are also kept in this
 * object's own fields, so unbind can later detach their listeners and null every reference,
 * including the fragment's fields. The constructor runs once on the UI thread with the layout root
 * as source, and unbind may be called only once after that.
 */
package com.ximalaya.ting.himalaya.fragment.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.ximalaya.ting.himalaya.R;

public class ShowMoreDialogFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here to detect a second call.
   */
  private ShowMoreDialogFragment target;

  /**
   * Kept only so unbind can clear the listener set on it; the fragment never receives these click
   * views, and the same holds for the fields below.
   */
  private View downloadView;

  private View addFavoritesView;

  private View addPlaylistView;

  private View goChannelView;

  private View sleepView;

  private View speedView;

  private View reportView;

  private View cancelView;

  @UiThread
  public ShowMoreDialogFragment_ViewBinding(final ShowMoreDialogFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException naming the quoted field if the id is
    // absent from source or the view has another type, so a layout missing any of these views
    // fails here rather than on first use.
    target.mTvDownload = Utils.findRequiredViewAsType(source, R.id.tv_download, "field 'mTvDownload'", TextView.class);
    target.mIvDownload = Utils.findRequiredViewAsType(source, R.id.img_download, "field 'mIvDownload'", ImageView.class);
    target.mTvFavorites = Utils.findRequiredViewAsType(source, R.id.tv_add_favorites, "field 'mTvFavorites'", TextView.class);
    target.mIvFavorites = Utils.findRequiredViewAsType(source, R.id.img_add_favorites, "field 'mIvFavorites'", ImageView.class);
    target.mTvPlaylist = Utils.findRequiredViewAsType(source, R.id.tv_add_playlist, "field 'mTvPlaylist'", TextView.class);
    target.mIvPlaylist = Utils.findRequiredViewAsType(source, R.id.img_add_playlist, "field 'mIvPlaylist'", ImageView.class);
    target.mTvTimer = Utils.findRequiredViewAsType(source, R.id.tv_timer, "field 'mTvTimer'", TextView.class);
    // The sleep icon is requested as a LottieAnimationView, unlike the ImageView icons, so
    // img_sleep must be that view type in the layout or this lookup throws.
    target.mIvTimer = Utils.findRequiredViewAsType(source, R.id.img_sleep, "field 'mIvTimer'", LottieAnimationView.class);
    target.mTvSpeed = Utils.findRequiredViewAsType(source, R.id.tv_speed, "field 'mTvSpeed'", TextView.class);
    target.mIvSpeed = Utils.findRequiredViewAsType(source, R.id.img_speed, "field 'mIvSpeed'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_download, "method 'onClickDownload'");
    downloadView = view;
    // ButterKnife's DebouncingOnClickListener ignores taps that arrive before an earlier debounced
    // tap has been released on the main thread, so rapid repeated taps reach onClickDownload once;
    // the same applies to every row below.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDownload();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_add_favorites, "method 'onClickAddFavorites'");
    addFavoritesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickAddFavorites();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_add_playlist, "method 'onClickAddPlayList'");
    addPlaylistView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickAddPlayList();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_go_channel, "method 'onClickGoChannel'");
    goChannelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickGoChannel();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_sleep, "method 'onClickSleep'");
    sleepView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSleep();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_speed, "method 'onClickSpeed'");
    speedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSpeed();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_report, "method 'onClickReport'");
    reportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickReport();
      }
    });
    // The cancel view is used only as a click source; no fragment field holds it.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onClickCancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies target and clears the field before anything else, so a second unbind sees null and
    // throws instead of calling setOnClickListener on the already nulled views.
    ShowMoreDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields drops its references to the view tree while the fragment
    // instance itself lives on; any use of these fields after unbind gets null.
    target.mTvDownload = null;
    target.mIvDownload = null;
    target.mTvFavorites = null;
    target.mIvFavorites = null;
    target.mTvPlaylist = null;
    target.mIvPlaylist = null;
    target.mTvTimer = null;
    target.mIvTimer = null;
    target.mTvSpeed = null;
    target.mIvSpeed = null;

    // Listeners are removed before the references are dropped, because each anonymous listener
    // captures the fragment and would otherwise keep it reachable from the views.
    downloadView.setOnClickListener(null);
    downloadView = null;
    addFavoritesView.setOnClickListener(null);
    addFavoritesView = null;
    addPlaylistView.setOnClickListener(null);
    addPlaylistView = null;
    goChannelView.setOnClickListener(null);
    goChannelView = null;
    sleepView.setOnClickListener(null);
    sleepView = null;
    speedView.setOnClickListener(null);
    speedView = null;
    reportView.setOnClickListener(null);
    reportView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
