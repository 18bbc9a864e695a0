/*
 * Connects an UnlockAlbumDetailFragment to the views in its inflated layout and later disconnects
 * them. The constructor looks up each required view in source by resource ID and stores it in the
 * matching fragment field. It also attaches a debounced click listener to the continue button,
 * which calls the fragment's onClickContinue. unbind reverses this by clearing each field the
 * constructor assigned and removing that listener. It works only once per instance because the
 * first call nulls the stored target.
 */
package com.ximalaya.ting.himalaya.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.widget.PaidChannelCoverView;

public class UnlockAlbumDetailFragment_ViewBinding implements Unbinder {
  /**
   * The fragment that receives the views. unbind sets this to null, which is how a second unbind
   * call is detected.
   */
  private UnlockAlbumDetailFragment target;

  /**
   * Kept only so unbind can remove the click listener. The anonymous listener captures target, so
   * leaving it attached would keep the fragment reachable through this view.
   */
  private View continueView;

  /**
   * source is the root view to search. Each lookup throws IllegalStateException naming the field
   * when the ID is absent or when a typed lookup finds another class. A layout missing any of
   * these IDs therefore fails here instead of leaving a null field to fail later.
   */
  @UiThread
  public UnlockAlbumDetailFragment_ViewBinding(final UnlockAlbumDetailFragment target, View source) {
    this.target = target;

    View view;
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mCover = Utils.findRequiredViewAsType(source, R.id.view_cover, "field 'mCover'", PaidChannelCoverView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_album_title, "field 'mTvTitle'", TextView.class);
    target.mTvFanDesc = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'mTvFanDesc'", TextView.class);
    // Looked up once as a plain View and then cast, so the same object is both the field value and
    // the host of the listener. The description string covers both uses in any error message.
    view = Utils.findRequiredView(source, R.id.tv_continue, "field 'mTvContinue' and method 'onClickContinue'");
    target.mTvContinue = Utils.castView(view, R.id.tv_continue, "field 'mTvContinue'", TextView.class);
    continueView = view;
    // DebouncingOnClickListener ignores a click while any such listener is still handling one, and
    // it re-enables on the main thread's next posted task. A rapid double tap therefore calls
    // onClickContinue only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickContinue();
      }
    });
    target.mLlTag = Utils.findRequiredViewAsType(source, R.id.ll_tag, "field 'mLlTag'", LinearLayout.class);
    // Bound as a plain View with no type check, so any view class at this ID is accepted.
    target.mMultiPayMethodView = Utils.findRequiredView(source, R.id.ll_multi_pay_method_view, "field 'mMultiPayMethodView'");
    target.mMonthlyOptionLayout = Utils.findRequiredViewAsType(source, R.id.rl_monthly_purchase, "field 'mMonthlyOptionLayout'", RelativeLayout.class);
    target.mIvMonthlySelected = Utils.findRequiredViewAsType(source, R.id.iv_monthly_selected, "field 'mIvMonthlySelected'", ImageView.class);
    target.mTvMonthlyPrice = Utils.findRequiredViewAsType(source, R.id.tv_monthly_price, "field 'mTvMonthlyPrice'", TextView.class);
    target.mOneMonthOptionLayout = Utils.findRequiredViewAsType(source, R.id.rl_one_month_purchase, "field 'mOneMonthOptionLayout'", RelativeLayout.class);
    target.mIvOneMonthSelected = Utils.findRequiredViewAsType(source, R.id.iv_one_month_selected, "field 'mIvOneMonthSelected'", ImageView.class);
    target.mTvOneMonthPrice = Utils.findRequiredViewAsType(source, R.id.tv_one_month_price, "field 'mTvOneMonthPrice'", TextView.class);
    target.mTvBalance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'mTvBalance'", TextView.class);
    target.mIvLargeHipoints = Utils.findRequiredViewAsType(source, R.id.iv_hipoint_large, "field 'mIvLargeHipoints'", ImageView.class);
    target.mIvSmallHipoints = Utils.findRequiredViewAsType(source, R.id.iv_hipoint_small, "field 'mIvSmallHipoints'", ImageView.class);
    target.mTvRechargeTip = Utils.findRequiredViewAsType(source, R.id.tv_recharge_tip, "field 'mTvRechargeTip'", TextView.class);
    target.mUnlimitedAccessPayView = Utils.findRequiredView(source, R.id.rl_pay_view_1, "field 'mUnlimitedAccessPayView'");
    target.mTvUnlimitedAccessTitle = Utils.findRequiredViewAsType(source, R.id.tv_unlimited_access, "field 'mTvUnlimitedAccessTitle'", TextView.class);
    target.mTvUnlimitedAccessPrice = Utils.findRequiredViewAsType(source, R.id.tv_unlimited_access_price, "field 'mTvUnlimitedAccessPrice'", TextView.class);
    target.mTvUnlimitedAccessBalance = Utils.findRequiredViewAsType(source, R.id.tv_unlimited_access_balance, "field 'mTvUnlimitedAccessBalance'", TextView.class);
    target.mIvUnlimitedLargeHipoints = Utils.findRequiredViewAsType(source, R.id.iv_unlimited_access_hipoint_large, "field 'mIvUnlimitedLargeHipoints'", ImageView.class);
    target.mIvUnlimitedSmallHipoints = Utils.findRequiredViewAsType(source, R.id.iv_unlimited_access_hipoint_small, "field 'mIvUnlimitedSmallHipoints'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local and nulled before the clearing starts, so a second call throws instead of
    // clearing twice. Because of @CallSuper, overriding subclasses must call this method and so
    // reach this check.
    UnlockAlbumDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mCover = null;
    target.mTvTitle = null;
    target.mTvFanDesc = null;
    target.mTvContinue = null;
    target.mLlTag = null;
    target.mMultiPayMethodView = null;
    target.mMonthlyOptionLayout = null;
    target.mIvMonthlySelected = null;
    target.mTvMonthlyPrice = null;
    target.mOneMonthOptionLayout = null;
    target.mIvOneMonthSelected = null;
    target.mTvOneMonthPrice = null;
    target.mTvBalance = null;
    target.mIvLargeHipoints = null;
    target.mIvSmallHipoints = null;
    target.mTvRechargeTip = null;
    target.mUnlimitedAccessPayView = null;
    target.mTvUnlimitedAccessTitle = null;
    target.mTvUnlimitedAccessPrice = null;
    target.mTvUnlimitedAccessBalance = null;
    target.mIvUnlimitedLargeHipoints = null;
    target.mIvUnlimitedSmallHipoints = null;

    // Detaching the listener drops this view's reference to the anonymous class, and through it to
    // the fragment.
    continueView.setOnClickListener(null);
    continueView = null;
  }
}
