/*
 * Butter Knife binding for AccountFragment that looks up the avatar, nickname and my-works views,
 * casts them into the fragment's fields and hooks eight rows to their click handlers. The base
 * toolbar binding runs first through super. unbind reverses the work: it clears the fragment
 * fields, detaches every click listener, then lets the base class unbind.
 */
package com.ximalaya.ting.himalaya.fragment;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.android.framework.view.image.RoundImageView;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarNestScrollViewFragment_ViewBinding;
import com.ximalaya.ting.himalaya.widget.TextViewWithVLogo;

public class AccountFragment_ViewBinding extends ToolBarNestScrollViewFragment_ViewBinding {
  /**
   * Set to null on unbind; a second unbind sees null and throws.
   */
  private AccountFragment target;

  /**
   * Each clicked view is kept so unbind can detach its listener, including rows that have no field
   * in the fragment.
   */
  private View ivHeadIconView;
  private View tvNicknameView;
  private View rlMyWorksView;
  private View rlContentLocationView;
  private View rlRateAppView;
  private View rlShareToFriendsView;
  private View rlFeedbackView;
  private View rlSettingsView;

  @UiThread
  public AccountFragment_ViewBinding(final AccountFragment target, View source) {
    // The base class binds its own views first, so a missing base view fails before any of these
    // lookups.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws if the id is not in the layout; the description string is used only
    // in that error message.
    view = Utils.findRequiredView(source, R.id.iv_head_icon, "field 'mIvHeadIcon' and method 'onIvHeadIconClicked'");
    target.mIvHeadIcon = Utils.castView(view, R.id.iv_head_icon, "field 'mIvHeadIcon'", RoundImageView.class);
    ivHeadIconView = view;
    // DebouncingOnClickListener ignores further clicks on any debounced view until the current
    // click has been handled and released, so fast double taps do not open two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIvHeadIconClicked();
      }
    });
    // The nickname is wired to the same handler as the avatar, so either tap leads to login when
    // logged out.
    view = Utils.findRequiredView(source, R.id.tv_nickname, "field 'mTvNickname' and method 'onIvHeadIconClicked'");
    target.mTvNickname = Utils.castView(view, R.id.tv_nickname, "field 'mTvNickname'", TextViewWithVLogo.class);
    tvNicknameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIvHeadIconClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_my_works, "field 'mRlMyworks' and method 'onRlMyWorksClicked'");
    // mRlMyworks is a plain View, so no cast is needed.
    target.mRlMyworks = view;
    rlMyWorksView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRlMyWorksClicked();
      }
    });
    // This row and the ones after it have no field in the fragment; only their click handler is
    // bound.
    view = Utils.findRequiredView(source, R.id.rl_content_location, "method 'onRlContentLocationClicked'");
    rlContentLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRlContentLocationClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_rate_app, "method 'onRlRateAppClicked'");
    rlRateAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRlRateAppClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_share_to_friends, "method 'onRlShareToFriendsClicked'");
    rlShareToFriendsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRlShareToFriendsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_feedback, "method 'onRlFeedbackClicked'");
    rlFeedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRlFeedbackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_settings, "method 'onRlSettingsClicked'");
    rlSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRlSettingsClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AccountFragment target = this.target;
    // Guards against a double unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvHeadIcon = null;
    target.mTvNickname = null;
    target.mRlMyworks = null;

    // Detaching the listeners drops the anonymous classes' hold on the fragment, so the released
    // views no longer keep it reachable.
    ivHeadIconView.setOnClickListener(null);
    ivHeadIconView = null;
    tvNicknameView.setOnClickListener(null);
    tvNicknameView = null;
    rlMyWorksView.setOnClickListener(null);
    rlMyWorksView = null;
    rlContentLocationView.setOnClickListener(null);
    rlContentLocationView = null;
    rlRateAppView.setOnClickListener(null);
    rlRateAppView = null;
    rlShareToFriendsView.setOnClickListener(null);
    rlShareToFriendsView = null;
    rlFeedbackView.setOnClickListener(null);
    rlFeedbackView = null;
    rlSettingsView.setOnClickListener(null);
    rlSettingsView = null;

    // The base class unbinds last, after this class has cleared its own fields.
    super.unbind();
  }
}
