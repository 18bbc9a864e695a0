/*
 * Connects UserAttributesFragment to its inflated layout. The constructor looks up each view by id
 * in source, casts it to the field type and assigns it. For six clickable views it also attaches a
 * DebouncingOnClickListener that forwards to the matching fragment handler. Those clickable views
 * are kept here so that unbind can detach their listeners after clearing every bound field on the
 * fragment. Bindings are single use: after unbind runs once the target is null, and a second call
 * throws IllegalStateException.
 */
package com.ximalaya.ting.himalaya.fragment.onboarding;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v4.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;

public class UserAttributesFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind and serves as the guard against unbinding twice.
   */
  private UserAttributesFragment target;

  /**
   * Held only so unbind can remove the click listener; the next five fields serve the same
   * purpose.
   */
  private View ctvMaleView;

  private View ctvFemaleView;

  private View retryView;

  private View nextView;

  private View backView;

  private View skipView;

  public UserAttributesFragment_ViewBinding(final UserAttributesFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an exception naming the field when the id is absent or the
    // view has a different type, so the layout and the fields must agree.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.llContent = Utils.findRequiredViewAsType(source, R.id.fl_content, "field 'llContent'", RelativeLayout.class);
    target.tvMainTitle = Utils.findRequiredViewAsType(source, R.id.tv_main_title, "field 'tvMainTitle'", TextView.class);
    target.tvSubTitle = Utils.findRequiredViewAsType(source, R.id.tv_sub_title, "field 'tvSubTitle'", TextView.class);
    // Each clickable view is looked up once and then used for both the field cast and the
    // listener.
    view = Utils.findRequiredView(source, R.id.ctv_male, "field 'ctvMale' and method 'onSelectGender'");
    target.ctvMale = Utils.castView(view, R.id.ctv_male, "field 'ctvMale'", CheckedTextView.class);
    ctvMaleView = view;
    // Both gender boxes forward the clicked view to onSelectGender, which tells them apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSelectGender(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ctv_female, "field 'ctvFemale' and method 'onSelectGender'");
    target.ctvFemale = Utils.castView(view, R.id.ctv_female, "field 'ctvFemale'", CheckedTextView.class);
    ctvFemaleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSelectGender(clicked);
      }
    });
    target.rvAge = Utils.findRequiredViewAsType(source, R.id.rv_age, "field 'rvAge'", RecyclerView.class);
    target.llNoContentLayout = Utils.findRequiredViewAsType(source, R.id.ll_no_content_layout, "field 'llNoContentLayout'", LinearLayout.class);
    target.tvErrorTitle = Utils.findRequiredViewAsType(source, R.id.tv_error_title, "field 'tvErrorTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_btn_retry, "field 'tvBtnRetry' and method 'onFresh'");
    target.tvBtnRetry = Utils.castView(view, R.id.tv_btn_retry, "field 'tvBtnRetry'", TextView.class);
    retryView = view;
    // Retry reloads the attributes through onFresh.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onFresh();
      }
    });
    target.llSexLayout = Utils.findRequiredViewAsType(source, R.id.ll_sex_layout, "field 'llSexLayout'", LinearLayoutCompat.class);
    view = Utils.findRequiredView(source, R.id.tv_next, "field 'tvNextView' and method 'onNextStep'");
    target.tvNextView = Utils.castView(view, R.id.tv_next, "field 'tvNextView'", TextView.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNextStep();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onBackPress'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    backView = view;
    // The back, next and skip handlers also check the fragment's own click controller on top of
    // this debouncing.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackPress();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_skip, "field 'tvSkip' and method 'onSkip'");
    target.tvSkip = Utils.castView(view, R.id.tv_skip, "field 'tvSkip'", TextView.class);
    skipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSkip();
      }
    });
  }

  @Override
  public void unbind() {
    // Nulls target before clearing the fields, so a repeated unbind hits the guard instead of
    // touching the fragment again.
    UserAttributesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.llContent = null;
    target.tvMainTitle = null;
    target.tvSubTitle = null;
    target.ctvMale = null;
    target.ctvFemale = null;
    target.rvAge = null;
    target.llNoContentLayout = null;
    target.tvErrorTitle = null;
    target.tvBtnRetry = null;
    target.llSexLayout = null;
    target.tvNextView = null;
    target.ivBack = null;
    target.tvSkip = null;

    // Removing the listeners stops the views from holding the anonymous listeners, which reference
    // the fragment.
    ctvMaleView.setOnClickListener(null);
    ctvMaleView = null;
    ctvFemaleView.setOnClickListener(null);
    ctvFemaleView = null;
    retryView.setOnClickListener(null);
    retryView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    backView.setOnClickListener(null);
    backView = null;
    skipView.setOnClickListener(null);
    skipView = null;
  }
}
