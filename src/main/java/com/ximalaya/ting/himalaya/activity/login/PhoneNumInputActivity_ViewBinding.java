/*
 * Wires PhoneNumInputActivity's annotated fields and click handlers to views found by id, and
 * undoes that wiring in unbind. Each click is delivered through ButterKnife's
 * DebouncingOnClickListener, which filters rapid repeated clicks, to the matching activity method.
 * Views that carry a click handler are also kept in fields of this class so unbind can detach
 * their listeners. Views bound only as fields are not kept here.
 */
package com.ximalaya.ting.himalaya.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;

public class PhoneNumInputActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private PhoneNumInputActivity target;

  /**
   * Held only so unbind can remove the click listener; the activity's own field is cleared
   * separately.
   */
  private View imgBackView;

  private View tvPhoneCodeView;

  private View tvNextView;

  private View llOutsideView;

  @UiThread
  public PhoneNumInputActivity_ViewBinding(PhoneNumInputActivity target) {
    // Uses the window's decor view as the root, so every id must exist in the activity's content
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhoneNumInputActivity_ViewBinding(final PhoneNumInputActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an error naming the described field and method when the id is
    // missing from the layout.
    view = Utils.findRequiredView(source, R.id.img_back, "field 'mImgBack' and method 'onClickBack'");
    target.mImgBack = Utils.castView(view, R.id.img_back, "field 'mImgBack'", ImageView.class);
    imgBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
    target.mTvEnterPhoneHint = Utils.findRequiredViewAsType(source, R.id.tv_enter_phone_hint, "field 'mTvEnterPhoneHint'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_phone_code, "field 'mTvPhoneCode' and method 'choosePhoneCode'");
    target.mTvPhoneCode = Utils.castView(view, R.id.tv_phone_code, "field 'mTvPhoneCode'", TextView.class);
    tvPhoneCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.choosePhoneCode();
      }
    });
    target.mEtPhoneInput = Utils.findRequiredViewAsType(source, R.id.et_phone_input, "field 'mEtPhoneInput'", EditText.class);
    target.llPhoneNumInput = Utils.findRequiredViewAsType(source, R.id.ll_phone_num_input, "field 'llPhoneNumInput'", LinearLayout.class);
    target.mTvErrorHint = Utils.findRequiredViewAsType(source, R.id.tv_error_hint, "field 'mTvErrorHint'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_next, "field 'mBtnNext' and method 'onClickNext'");
    target.mBtnNext = Utils.castView(view, R.id.tv_next, "field 'mBtnNext'", TextView.class);
    tvNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNext();
      }
    });
    // The outside area has a click handler but no field in the activity, so it is only kept here.
    view = Utils.findRequiredView(source, R.id.ll_outside, "method 'onClickOutSide'");
    llOutsideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOutSide();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PhoneNumInputActivity target = this.target;
    // Clearing the target first makes a repeated unbind throw instead of touching views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgBack = null;
    target.mTvEnterPhoneHint = null;
    target.mTvPhoneCode = null;
    target.mEtPhoneInput = null;
    target.llPhoneNumInput = null;
    target.mTvErrorHint = null;
    target.mBtnNext = null;

    // The listener views are kept in this class's fields, so nulling the activity's fields above
    // does not stop their listeners from being removed.
    imgBackView.setOnClickListener(null);
    imgBackView = null;
    tvPhoneCodeView.setOnClickListener(null);
    tvPhoneCodeView = null;
    tvNextView.setOnClickListener(null);
    tvNextView = null;
    llOutsideView.setOnClickListener(null);
    llOutsideView = null;
  }
}
