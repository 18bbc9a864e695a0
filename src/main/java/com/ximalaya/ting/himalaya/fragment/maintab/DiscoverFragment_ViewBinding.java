/*
 * Binds the discover tab's swipe layout and recycler view from the inflated layout, and sends
 * toolbar clicks to onClickSearch through a debouncing listener. unbind nulls both fields and
 * detaches the click listener. A second unbind throws IllegalStateException, because the first
 * call clears the target.
 */
package com.ximalaya.ting.himalaya.fragment.maintab;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.widget.RefreshLoadMoreRecyclerView;

public class DiscoverFragment_ViewBinding implements Unbinder {
    private DiscoverFragment target;

    private View toolBarView;

    @UiThread
    public DiscoverFragment_ViewBinding(final DiscoverFragment target, View source) {
        this.target = target;

        target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_common, "field 'mRecyclerView'", RefreshLoadMoreRecyclerView.class);
        // Fails at bind time if the layout has no toolBar view; the description names the click
        // method it feeds.
        toolBarView = Utils.findRequiredView(source, R.id.toolBar, "method 'onClickSearch'");
        // The debouncing listener drops repeat clicks that come in quick succession, so a double
        // tap opens search once.
        toolBarView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickSearch();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        DiscoverFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSwipeLayout = null;
        target.mRecyclerView = null;

        // Removing the listener drops its captured reference to the fragment along with the stored
        // view.
        toolBarView.setOnClickListener(null);
        toolBarView = null;
    }
}
