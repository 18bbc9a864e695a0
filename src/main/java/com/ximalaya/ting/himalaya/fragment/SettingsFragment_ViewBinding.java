/*
 * Wires SettingsFragment's annotated fields and click handlers to views under a root view, and
 * later undoes that wiring. The constructor looks up each required view by id, stores it in the
 * fragment field and, for clickable views, installs a DebouncingOnClickListener that calls the
 * matching handler. Every clickable view is also kept in a field here so unbind can remove its
 * listener. unbind clears the fragment's fields and the listeners, then calls the parent's unbind;
 * calling it twice throws IllegalStateException.
 */
package com.ximalaya.ting.himalaya.fragment;

import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarNestScrollViewFragment_ViewBinding;

public class SettingsFragment_ViewBinding extends ToolBarNestScrollViewFragment_ViewBinding {
  /**
   * Set to null by unbind; a null target marks the bindings as already cleared.
   */
  private SettingsFragment target;

  /**
   * This field and the ten like it below each hold one view that got a click listener, so unbind
   * can detach it later.
   */
  private View view2131755442;

  private View view2131755455;

  private View view2131755453;

  private View view2131755448;

  private View view2131755454;

  private View view2131755437;

  private View view2131755439;

  private View view2131755445;

  private View view2131755446;

  private View view2131755447;

  private View view2131755443;

  @UiThread
  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    // The parent binding runs first, so views of the base fragment are bound before the ones here.
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws with the field name in its message if the id is missing from
    // the layout or the view has another type.
    target.mTvCountry = Utils.findRequiredViewAsType(source, R.id.tv_country, "field 'mTvCountry'", TextView.class);
    target.mTvSleepTimerState = Utils.findRequiredViewAsType(source, R.id.tv_sleep_timer_state, "field 'mTvSleepTimerState'", TextView.class);
    View view;
    // For views that are both a field and a click target, the description names both so a lookup
    // failure says which binding broke.
    view = Utils.findRequiredView(source, R.id.switch_use_cellular, "field 'mSwitchUseCellular' and method 'onSwitchUseCellularClicked'");
    target.mSwitchUseCellular = Utils.castView(view, R.id.switch_use_cellular, "field 'mSwitchUseCellular'", SwitchCompat.class);
    view2131755442 = view;
    // The debouncing listener drops further clicks until it re-enables itself on the main thread,
    // so a rapid double tap calls the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitchUseCellularClicked();
      }
    });
    target.mTvCacheSize = Utils.findRequiredViewAsType(source, R.id.tv_cache_size, "field 'mTvCacheSize'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_log_out, "field 'mTvLogout' and method 'onBtnLogOutClicked'");
    target.mTvLogout = Utils.castView(view, R.id.btn_log_out, "field 'mTvLogout'", TextView.class);
    view2131755455 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnLogOutClicked();
      }
    });
    target.mTvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'mTvVersion'", TextView.class);
    target.mEnvironmentLayout = Utils.findRequiredViewAsType(source, R.id.rl_environment, "field 'mEnvironmentLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.switch_environment, "field 'mSwitchEnvironment' and method 'onSwitchEnvironmentClick'");
    target.mSwitchEnvironment = Utils.castView(view, R.id.switch_environment, "field 'mSwitchEnvironment'", SwitchCompat.class);
    view2131755453 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitchEnvironmentClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_check_update, "field 'mCheckUpdateLayout' and method 'onBtnCheckUpdateClick'");
    target.mCheckUpdateLayout = Utils.castView(view, R.id.rl_check_update, "field 'mCheckUpdateLayout'", RelativeLayout.class);
    view2131755448 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnCheckUpdateClick();
      }
    });
    // This view is bound only for its click handler; it is stored here solely so unbind can remove
    // the listener.
    view = Utils.findRequiredView(source, R.id.rl_force_quit, "method 'onQuitAppClicked'");
    view2131755454 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onQuitAppClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_country, "method 'onRlCountryClicked'");
    view2131755437 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRlCountryClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_sleep_timer, "method 'onRlSleepTimerClicked'");
    view2131755439 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRlSleepTimerClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_copyright_feedback, "method 'onClickCopyrightFeedback'");
    view2131755445 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCopyrightFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_terms_of_use, "method 'onClickTermsOfUse'");
    view2131755446 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTermsOfUse();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_privacy_policy, "method 'onClickPrivacyPolicy'");
    view2131755447 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPrivacyPolicy();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_clear_cache, "method 'onRlClearCacheClicked'");
    view2131755443 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRlClearCacheClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    // Guards against a second unbind, which would otherwise hit the already nulled view fields
    // below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's fields stops it from keeping references to views of a destroyed
    // layout.
    target.mTvCountry = null;
    target.mTvSleepTimerState = null;
    target.mSwitchUseCellular = null;
    target.mTvCacheSize = null;
    target.mTvLogout = null;
    target.mTvVersion = null;
    target.mEnvironmentLayout = null;
    target.mSwitchEnvironment = null;
    target.mCheckUpdateLayout = null;

    // Each listener is removed before the stored reference is dropped, since the listener holds
    // the fragment as target.
    view2131755442.setOnClickListener(null);
    view2131755442 = null;
    view2131755455.setOnClickListener(null);
    view2131755455 = null;
    view2131755453.setOnClickListener(null);
    view2131755453 = null;
    view2131755448.setOnClickListener(null);
    view2131755448 = null;
    view2131755454.setOnClickListener(null);
    view2131755454 = null;
    view2131755437.setOnClickListener(null);
    view2131755437 = null;
    view2131755439.setOnClickListener(null);
    view2131755439 = null;
    view2131755445.setOnClickListener(null);
    view2131755445 = null;
    view2131755446.setOnClickListener(null);
    view2131755446 = null;
    view2131755447.setOnClickListener(null);
    view2131755447 = null;
    view2131755443.setOnClickListener(null);
    view2131755443 = null;

    // The parent is unbound last, the reverse of the constructor's order.
    super.unbind();
  }
}
