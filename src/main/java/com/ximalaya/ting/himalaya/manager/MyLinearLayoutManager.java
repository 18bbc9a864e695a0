/*
 * Linear layout manager whose layout pass catches an IndexOutOfBoundsException, prints its stack
 * trace and ends that pass early.
 */
package com.ximalaya.ting.himalaya.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Vertical LinearLayoutManager that survives a layout pass over an adapter whose list changed
 * without a notify (RecyclerView's "Inconsistency detected" IndexOutOfBoundsException): the pass is
 * dropped and the next notify lays the list out again.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    /**
     * Vertical, in normal order, as LinearLayoutManager's one-argument constructor gives.
     */
    public MyLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * Orientation and reverse order are passed straight to LinearLayoutManager.
     */
    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * With predictive item animations off, RecyclerView skips the pre-layout pass for adapter
     * changes, so only the one real layout pass runs.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
