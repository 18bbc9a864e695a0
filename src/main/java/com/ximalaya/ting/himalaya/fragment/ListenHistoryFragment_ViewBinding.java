/*
 * Binds ListenHistoryFragment's delete button to its mBtnDelete field and to onDeleteClicked, on
 * top of the base bindings. unbind undoes this binding and then the base bindings.
 */
package com.ximalaya.ting.himalaya.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarRecycleViewFragment_ViewBinding;

public class ListenHistoryFragment_ViewBinding extends ToolBarRecycleViewFragment_ViewBinding {
    private ListenHistoryFragment target;
    private View deleteView;

    @UiThread
    public ListenHistoryFragment_ViewBinding(final ListenHistoryFragment target, View source) {
        super(target, source);

        this.target = target;

        // Butter Knife throws if the layout has no btn_delete view, naming both the field and the
        // method in the message.
        View view = Utils.findRequiredView(source, R.id.btn_delete, "field 'mBtnDelete' and method 'onDeleteClicked'");
        target.mBtnDelete = Utils.castView(view, R.id.btn_delete, "field 'mBtnDelete'", TextView.class);
        deleteView = view;
        // DebouncingOnClickListener suppresses rapid repeat clicks before calling onDeleteClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDeleteClicked();
            }
        });
    }

    @Override
    public void unbind() {
        final ListenHistoryFragment target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.mBtnDelete = null;

        // The click listener and the view reference are dropped before the base class unbinds its
        // own views.
        deleteView.setOnClickListener(null);
        deleteView = null;
        super.unbind();
    }
}
