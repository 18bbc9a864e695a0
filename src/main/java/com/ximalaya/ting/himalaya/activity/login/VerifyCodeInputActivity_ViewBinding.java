/*
 * Binds VerifyCodeInputActivity's seven annotated view fields and five click handlers by id, and
 * undoes the binding in unbind. Each click target is kept in a field of this class so its listener
 * can be removed later. Clicks arrive through ButterKnife's DebouncingOnClickListener, which
 * filters rapid repeated taps, and call the matching activity method.
 */
package com.ximalaya.ting.himalaya.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.widget.CharsInputView;

public class VerifyCodeInputActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value means the bindings are already gone.
   */
  private VerifyCodeInputActivity target;

  /**
   * The five View fields exist only so unbind can detach the click listeners.
   */
  private View imgBackView;

  private View tvNextView;

  private View tvResendCodeView;

  private View llOutsideView;

  private View tvCannotGetCodeView;

  @UiThread
  public VerifyCodeInputActivity_ViewBinding(VerifyCodeInputActivity target) {
    // Looks views up from the window's decor view, so the activity's content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VerifyCodeInputActivity_ViewBinding(final VerifyCodeInputActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with an error naming the field when the id is missing or the
    // view has another type.
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.img_back, "field 'mImgBack' and method 'onImgBackClicked'");
    target.mImgBack = Utils.castView(view, R.id.img_back, "field 'mImgBack'", ImageView.class);
    imgBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImgBackClicked();
      }
    });
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvSubtitle = Utils.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'mTvSubtitle'", TextView.class);
    // The code input is the app's own CharsInputView, so the layout must declare that class for
    // this id.
    target.mVerifyCodeInputView = Utils.findRequiredViewAsType(source, R.id.view_num_input, "field 'mVerifyCodeInputView'", CharsInputView.class);
    view = Utils.findRequiredView(source, R.id.tv_next, "field 'mBtnNext' and method 'onBtnNextClicked'");
    target.mBtnNext = Utils.castView(view, R.id.tv_next, "field 'mBtnNext'", TextView.class);
    tvNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnNextClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_resend_code, "field 'mTvResendCode' and method 'onResendCodeClicked'");
    target.mTvResendCode = Utils.castView(view, R.id.tv_resend_code, "field 'mTvResendCode'", TextView.class);
    tvResendCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResendCodeClicked();
      }
    });
    // The outside area and the "cannot get code" link have handlers but no activity fields, so
    // they are held only here.
    view = Utils.findRequiredView(source, R.id.ll_outside, "method 'onClickOutSide'");
    llOutsideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOutSide();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cannot_get_code, "method 'onCannotGetCodeClicked'");
    tvCannotGetCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCannotGetCodeClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VerifyCodeInputActivity target = this.target;
    // Clearing the target first makes a second unbind throw before any view is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScrollView = null;
    target.mImgBack = null;
    target.mTvTitle = null;
    target.mTvSubtitle = null;
    target.mVerifyCodeInputView = null;
    target.mBtnNext = null;
    target.mTvResendCode = null;

    // The stored click views stay reachable after the activity's fields are nulled, so their
    // listeners can still be removed here.
    imgBackView.setOnClickListener(null);
    imgBackView = null;
    tvNextView.setOnClickListener(null);
    tvNextView = null;
    tvResendCodeView.setOnClickListener(null);
    tvResendCodeView = null;
    llOutsideView.setOnClickListener(null);
    llOutsideView = null;
    tvCannotGetCodeView.setOnClickListener(null);
    tvCannotGetCodeView = null;
  }
}
