/*
 * Connects a CommonBottomDialogFragment to its views by resource id, filling its title, list and
 * cancel fields and routing cancel clicks to onClickCancel. The cancel view is kept so that unbind
 * can detach its click listener. unbind nulls the fragment's view fields and works only once,
 * since a second call finds target already cleared and throws.
 */
package com.ximalaya.ting.himalaya.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;

public class CommonBottomDialogFragment_ViewBinding implements Unbinder {
    private CommonBottomDialogFragment target;

    private View tvCancelView;

    @UiThread
    public CommonBottomDialogFragment_ViewBinding(final CommonBottomDialogFragment target, View source) {
        this.target = target;

        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_common, "field 'mRecyclerView'", RecyclerView.class);
        View view;
        // The cancel view is looked up once as a plain View, so the same reference feeds the typed
        // field, the click listener and the later unbind.
        view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'mTvCancel' and method 'onClickCancel'");
        target.mTvCancel = Utils.castView(view, R.id.tv_cancel, "field 'mTvCancel'", TextView.class);
        tvCancelView = view;
        // The debouncing listener drops a click that arrives right after one it has already
        // handled, so a quick double tap reaches onClickCancel only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickCancel();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        CommonBottomDialogFragment target = this.target;
        // target is nulled below, so calling unbind twice fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvTitle = null;
        target.mRecyclerView = null;
        target.mTvCancel = null;

        // Removing the listener stops the cancel view from keeping the fragment reachable through
        // the anonymous class that captured target.
        tvCancelView.setOnClickListener(null);
        tvCancelView = null;
    }
}
