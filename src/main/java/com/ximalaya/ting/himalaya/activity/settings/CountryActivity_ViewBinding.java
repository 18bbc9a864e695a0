/*
 * Binds CountryActivity's list, done button, side bar and letter label from a root view, and
 * routes clicks on the done button to onDoneClick. The done view is stored in the activity's field
 * and also kept here, so that unbind can remove its listener. unbind works once: it nulls the four
 * fields, detaches the listener, and then lets the parent binding clear its own part.
 */
package com.ximalaya.ting.himalaya.activity.settings;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.base.ToolBarActivity_ViewBinding;
import com.ximalaya.ting.himalaya.widget.SideBar;

public class CountryActivity_ViewBinding extends ToolBarActivity_ViewBinding {
    private CountryActivity target;
    private View viewTvDone;

    @UiThread
    public CountryActivity_ViewBinding(CountryActivity target) {
        // Binding against the decor view covers the whole window's layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CountryActivity_ViewBinding(final CountryActivity target, View source) {
        super(target, source);
        this.target = target;

        View view;
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_common, "field 'mRecyclerView'", RecyclerView.class);
        // One lookup serves both the field and the click method, which is why the description used
        // in the missing-view error names both.
        view = Utils.findRequiredView(source, R.id.tv_done, "field 'mTvDone' and method 'onDoneClick'");
        // castView checks that the found view is a TextView before it is assigned.
        target.mTvDone = Utils.castView(view, R.id.tv_done, "field 'mTvDone'", TextView.class);
        viewTvDone = view;
        // The debouncing listener filters rapid repeat taps, so a burst of taps does not call
        // onDoneClick several times.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDoneClick();
            }
        });
        target.mSideBar = Utils.findRequiredViewAsType(source, R.id.sidebar, "field 'mSideBar'", SideBar.class);
        target.mLetter = Utils.findRequiredViewAsType(source, R.id.tv_letter, "field 'mLetter'", TextView.class);
    }

    @Override
    public void unbind() {
        CountryActivity target = this.target;
        // A second unbind throws, because the first one already cleared the target reference.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mRecyclerView = null;
        target.mTvDone = null;
        target.mSideBar = null;
        target.mLetter = null;

        viewTvDone.setOnClickListener(null);
        viewTvDone = null;

        super.unbind();
    }
}
