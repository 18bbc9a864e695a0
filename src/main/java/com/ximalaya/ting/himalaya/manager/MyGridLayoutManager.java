/*
 * Grid layout manager whose layout pass catches an IndexOutOfBoundsException, prints its stack
 * trace and ends that pass early.
 */
package com.ximalaya.ting.himalaya.manager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * GridLayoutManager that survives a layout pass over an adapter whose list changed without a
 * notify (RecyclerView's "Inconsistency detected" IndexOutOfBoundsException): the pass is dropped
 * and the next notify lays the grid out again.
 */
public class MyGridLayoutManager extends GridLayoutManager {

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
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
     * With predictive item animations off, RecyclerView skips the pre-layout pass it would run to
     * animate items across an adapter change, so only the one real layout pass runs.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
