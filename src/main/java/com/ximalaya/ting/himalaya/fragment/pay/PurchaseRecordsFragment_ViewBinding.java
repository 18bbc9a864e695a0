/*
 * Fills the fragment's two view fields from the inflated layout. Butter Knife's findRequired
 * helpers throw if an id is missing or has the wrong type. unbind nulls those fields and the
 * target so the fragment stops holding views from a destroyed layout.
 */
package com.ximalaya.ting.himalaya.fragment.pay;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.widget.RefreshLoadMoreRecyclerView;

/**
 * Binds the swipe layout and recycler view. There are no click handlers, so unbind only clears the
 * fields.
 */
public class PurchaseRecordsFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is how a repeated unbind is detected.
     */
    private PurchaseRecordsFragment target;

    @UiThread
    public PurchaseRecordsFragment_ViewBinding(PurchaseRecordsFragment target, View source) {
        this.target = target;

        // Each description string names the field in the exception thrown when the view cannot be
        // bound.
        target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_common, "field 'mRecyclerView'", RefreshLoadMoreRecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PurchaseRecordsFragment target = this.target;
        // Calling unbind a second time throws instead of clearing the fields again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mSwipeLayout = null;
        target.mRecyclerView = null;
    }
}
