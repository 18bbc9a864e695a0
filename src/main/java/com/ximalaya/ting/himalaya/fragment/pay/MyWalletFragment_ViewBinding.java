/*
 * Wires MyWalletFragment's views by ID. The swipe layout and the points text go into its fields,
 * and three clickable views are linked to its click handlers through debouncing listeners. The
 * clickable views are kept so unbind can detach their listeners later; unbind also nulls the
 * fragment's fields and throws if it is called a second time.
 */
package com.ximalaya.ting.himalaya.fragment.pay;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;

public class MyWalletFragment_ViewBinding implements Unbinder {
    private MyWalletFragment target;
    private View viewRecharge;
    private View viewTransactions;
    private View viewPayMethod;

    @UiThread
    public MyWalletFragment_ViewBinding(final MyWalletFragment target, View source) {
        this.target = target;

        View view;
        target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
        target.mTvHipointsNum = Utils.findRequiredViewAsType(source, R.id.tv_hipoints_num, "field 'mTvHipointsNum'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_recharge, "method 'onClickRecharge'");
        this.viewRecharge = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not run
        // onClickRecharge twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickRecharge();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_transactions, "method 'onClickTransactions'");
        this.viewTransactions = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickTransactions();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_pay_method, "method 'onClickPaymentMethod'");
        this.viewPayMethod = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickPaymentMethod();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // target is cleared first, so a repeat call hits the IllegalStateException. The stored
        // views were all found as required views in the constructor, so they are non-null here.
        MyWalletFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mSwipeLayout = null;
        target.mTvHipointsNum = null;
        this.viewRecharge.setOnClickListener(null);
        this.viewRecharge = null;
        this.viewTransactions.setOnClickListener(null);
        this.viewTransactions = null;
        this.viewPayMethod.setOnClickListener(null);
        this.viewPayMethod = null;
    }
}
