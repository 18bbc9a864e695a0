/*
 * Connects the layout views to EpisodeEditFragment. The constructor looks up each required view,
 * stores it in the fragment's fields and attaches click listeners that call the fragment's
 * handlers. The clickable views are also kept here so unbind can detach their listeners and null
 * both the fragment fields and these references.
 */
package com.ximalaya.ting.himalaya.fragment.album;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.android.framework.view.image.RoundImageView;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarNestScrollViewFragment_ViewBinding;

public class EpisodeEditFragment_ViewBinding extends ToolBarNestScrollViewFragment_ViewBinding
{
  /**
   * Kept only so unbind can remove the listener from each clickable view.
   */
  private View albumView;
  private View coverView;
  private EpisodeEditFragment fragment;
  private View outsideView;
  private View submitView;

  @UiThread
  public EpisodeEditFragment_ViewBinding(final EpisodeEditFragment target, View source)
  {
    // The base class bindings run first, and this class then adds its own.
    super(target, source);
    this.fragment = target;
    target.mIvTrackCoverBg = Utils.findRequiredViewAsType(source, R.id.iv_track_cover_bg, "field 'mIvTrackCoverBg'", ImageView.class);
    // The cover view is both a field and the trigger for onTrackCoverClicked, so it is looked up
    // once and then cast to its field type.
    View view = Utils.findRequiredView(source, R.id.iv_track_cover, "field 'mIvTrackCover' and method 'onTrackCoverClicked'");
    target.mIvTrackCover = Utils.castView(view, R.id.iv_track_cover, "field 'mIvTrackCover'", RoundImageView.class);
    this.coverView = view;
    // DebouncingOnClickListener ignores a click that arrives right after another, which limits
    // repeated calls such as a double submit.
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clicked)
      {
        target.onTrackCoverClicked();
      }
    });
    target.mEtTrackTitle = Utils.findRequiredViewAsType(source, R.id.et_track_title, "field 'mEtTrackTitle'", EditText.class);
    target.mTvAlbum = Utils.findRequiredViewAsType(source, R.id.tv_album, "field 'mTvAlbum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_submit, "field 'mBtnSubmit' and method 'onSubmitClicked'");
    target.mBtnSubmit = Utils.castView(view, R.id.tv_submit, "field 'mBtnSubmit'", TextView.class);
    this.submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clicked)
      {
        target.onSubmitClicked();
      }
    });
    // These two views only carry click handlers and have no field in the fragment.
    view = Utils.findRequiredView(source, R.id.ll_outside, "method 'onClickOutside'");
    this.outsideView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clicked)
      {
        target.onClickOutside();
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_album, "method 'onClickChooseAlbum'");
    this.albumView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clicked)
      {
        target.onClickChooseAlbum();
      }
    });
  }

  @Override
  public void unbind()
  {
    EpisodeEditFragment target = this.fragment;
    // A second unbind fails here, because the first one sets fragment to null.
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;
    target.mIvTrackCoverBg = null;
    target.mIvTrackCover = null;
    target.mEtTrackTitle = null;
    target.mTvAlbum = null;
    target.mBtnSubmit = null;
    this.coverView.setOnClickListener(null);
    this.coverView = null;
    this.submitView.setOnClickListener(null);
    this.submitView = null;
    this.outsideView.setOnClickListener(null);
    this.outsideView = null;
    this.albumView.setOnClickListener(null);
    this.albumView = null;
    // The superclass is unbound last, after this class's own fields and listeners are cleared.
    super.unbind();
  }
}
