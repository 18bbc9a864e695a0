/*
 * Binds RechargeDialogFragment's balance text, product grid and recharge button by id, throwing if
 * a view is missing or has the wrong type, and sends clicks on the button to onClickRecharge.
 * unbind clears the fields and the listener.
 */
package com.ximalaya.ting.himalaya.fragment.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;

public class RechargeDialogFragment_ViewBinding implements Unbinder {
  private RechargeDialogFragment target;

  private View tvRechargeView;

  @UiThread
  public RechargeDialogFragment_ViewBinding(final RechargeDialogFragment target, View source) {
    this.target = target;

    View view;
    target.mTvBalanceRest = Utils.findRequiredViewAsType(source, R.id.tv_balance_rest, "field 'mTvBalanceRest'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    // The button is looked up once, stored as the typed field, and also kept as a plain view, so
    // unbind can later remove its listener.
    view = Utils.findRequiredView(source, R.id.tv_recharge, "field 'mTvRecharge' and method 'onClickRecharge'");
    target.mTvRecharge = Utils.castView(view, R.id.tv_recharge, "field 'mTvRecharge'", TextView.class);
    tvRechargeView = view;
    // The debouncing listener drops a repeat click that comes before the first is handled, so one
    // quick double tap cannot start two purchases.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRecharge();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RechargeDialogFragment target = this.target;
    // A second unbind throws, because the target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvBalanceRest = null;
    target.mRecyclerView = null;
    target.mTvRecharge = null;

    // Removing the listener stops the button from holding the fragment after unbind.
    tvRechargeView.setOnClickListener(null);
    tvRechargeView = null;
  }
}
