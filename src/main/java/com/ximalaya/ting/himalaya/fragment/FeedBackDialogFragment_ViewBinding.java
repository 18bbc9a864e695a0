/*
 * Butter Knife binding for FeedBackDialogFragment that fills the title field and sends clicks on
 * the rate, feedback and dismiss buttons to the fragment's single onClick. unbind clears the field
 * and detaches the three listeners, and a second call throws.
 */
package com.ximalaya.ting.himalaya.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;

public class FeedBackDialogFragment_ViewBinding implements Unbinder {
  private FeedBackDialogFragment target;

  private View tvRateHimalayaView;
  private View tvFeedbackView;
  private View tvDismissView;

  @UiThread
  public FeedBackDialogFragment_ViewBinding(final FeedBackDialogFragment target, View source) {
    this.target = target;

    View view;
    // Looks up and casts in one step; a missing id or wrong type throws here.
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_content_title, "field 'mTitleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_rate_himalaya, "method 'onClick'");
    tvRateHimalayaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed through so onClick can switch on its id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_feedback, "method 'onClick'");
    tvFeedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_dismiss, "method 'onClick'");
    tvDismissView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Subclasses that override unbind must call this version.
   */
  @CallSuper
  @Override
  public void unbind() {
    FeedBackDialogFragment target = this.target;
    // Guards against a double unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;

    tvRateHimalayaView.setOnClickListener(null);
    tvRateHimalayaView = null;
    tvFeedbackView.setOnClickListener(null);
    tvFeedbackView = null;
    tvDismissView.setOnClickListener(null);
    tvDismissView = null;
  }
}
