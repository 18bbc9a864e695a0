/*
 * Binds ShowNoteFragment's views and click handlers to its inflated layout. The constructor looks
 * up each required view by id, assigns the fragment's bound fields, and attaches debouncing click
 * listeners that call the fragment's click methods. Clickable views are kept in fields so unbind
 * can detach their listeners. unbind nulls the fragment's fields and its own, and a second call
 * throws.
 */
package com.ximalaya.ting.himalaya.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.widget.CommonTrackItemView;
import com.ximalaya.ting.himalaya.widget.PaidChannelCoverView;
import com.ximalaya.ting.himalaya.widget.RichWebView;

public class ShowNoteFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; it is set to null by unbind, which is how a repeated unbind is detected.
   */
  private ShowNoteFragment target;

  /**
   * Views carrying listeners, kept only so unbind can clear them.
   */
  private View albumTitleView;
  private View joinView;
  private View backView;
  private View playPauseView;
  private View commentView;
  private View shareView;
  private View likeView;

  /**
   * Each required lookup throws if the id is missing or the view has the wrong type, and the
   * message names the field or method.
   */
  @UiThread
  public ShowNoteFragment_ViewBinding(final ShowNoteFragment target, View source) {
    this.target = target;

    View view;
    target.mTrackItemView = Utils.findRequiredViewAsType(source, R.id.view_common_track, "field 'mTrackItemView'", CommonTrackItemView.class);
    target.mIvLike = Utils.findRequiredViewAsType(source, R.id.img_like, "field 'mIvLike'", ImageView.class);
    target.mTvLike = Utils.findRequiredViewAsType(source, R.id.tv_like, "field 'mTvLike'", TextView.class);
    target.mTvComment = Utils.findRequiredViewAsType(source, R.id.tv_comment, "field 'mTvComment'", TextView.class);
    target.mLlTag = Utils.findRequiredViewAsType(source, R.id.ll_tag, "field 'mLlTag'", LinearLayout.class);
    target.mCover = Utils.findRequiredViewAsType(source, R.id.view_cover, "field 'mCover'", PaidChannelCoverView.class);
    target.mTvTrackTitle = Utils.findRequiredViewAsType(source, R.id.tv_track_title, "field 'mTvTrackTitle'", TextView.class);
    // The album title is both a bound field and a click target, so it is looked up once and then
    // cast.
    view = Utils.findRequiredView(source, R.id.tv_album_title, "field 'mTvAlbumTitle' and method 'onClickMore'");
    target.mTvAlbumTitle = Utils.castView(view, R.id.tv_album_title, "field 'mTvAlbumTitle'", TextView.class);
    albumTitleView = view;
    // The debouncing listener drops a click that arrives while the previous one is still being
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMore();
      }
    });
    target.mRichWebView = Utils.findRequiredViewAsType(source, R.id.rc_web, "field 'mRichWebView'", RichWebView.class);
    view = Utils.findRequiredView(source, R.id.ll_join, "field 'mLljoin' and method 'onClickJoin'");
    target.mLljoin = Utils.castView(view, R.id.ll_join, "field 'mLljoin'", LinearLayout.class);
    joinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickJoin();
      }
    });
    target.mTvJoinTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'mTvJoinTip'", TextView.class);
    // Back, play, comment, share and like are click targets only, with no field in the fragment.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClickBack'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_play_pause, "method 'onClickPlay'");
    playPauseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPlay();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_comment, "method 'onClickComment'");
    commentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickComment();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_share, "method 'onClickShare'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickShare();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_like, "method 'onClickLike'");
    likeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLike();
      }
    });
  }

  /**
   * Must run only once per binding.
   */
  @Override
  @CallSuper
  public void unbind() {
    ShowNoteFragment target = this.target;
    // A second unbind fails fast instead of working on cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the view references so the fragment holds no destroyed views after unbinding.
    target.mTrackItemView = null;
    target.mIvLike = null;
    target.mTvLike = null;
    target.mTvComment = null;
    target.mLlTag = null;
    target.mCover = null;
    target.mTvTrackTitle = null;
    target.mTvAlbumTitle = null;
    target.mRichWebView = null;
    target.mLljoin = null;
    target.mTvJoinTip = null;

    // Detaches each listener so the views no longer reference this binding or the fragment.
    albumTitleView.setOnClickListener(null);
    albumTitleView = null;
    joinView.setOnClickListener(null);
    joinView = null;
    backView.setOnClickListener(null);
    backView = null;
    playPauseView.setOnClickListener(null);
    playPauseView = null;
    commentView.setOnClickListener(null);
    commentView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    likeView.setOnClickListener(null);
    likeView = null;
  }
}
