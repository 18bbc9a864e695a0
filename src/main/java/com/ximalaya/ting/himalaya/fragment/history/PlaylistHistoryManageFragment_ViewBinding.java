/*
 * Binds PlaylistHistoryManageFragment's select-all checkbox, done button and recycler view, and
 * routes taps on the done button, the select-all row and the remove button to onDoneClick,
 * onSelectAllClick and onRemoveClick. Each clickable view is kept in its own field so unbind can
 * detach its listener; unbind also nulls the fragment's fields and throws if called a second time.
 */
package com.ximalaya.ting.himalaya.fragment.history;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.widget.RefreshLoadMoreRecyclerView;

public class PlaylistHistoryManageFragment_ViewBinding implements Unbinder {
  private PlaylistHistoryManageFragment target;

  private View viewDone;

  private View viewSelectAll;

  private View viewRemove;

  @UiThread
  public PlaylistHistoryManageFragment_ViewBinding(final PlaylistHistoryManageFragment target,
      View source) {
    this.target = target;

    View view;
    target.mCbSelectAll = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'mCbSelectAll'", CheckBox.class);
    // The done view is looked up once and serves both as mTvDone and as the click source.
    view = Utils.findRequiredView(source, R.id.tv_done, "field 'mTvDone' and method 'onDoneClick'");
    target.mTvDone = Utils.castView(view, R.id.tv_done, "field 'mTvDone'", TextView.class);
    viewDone = view;
    // DebouncingOnClickListener filters rapid repeat taps before they reach the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDoneClick();
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_common, "field 'mRecyclerView'", RefreshLoadMoreRecyclerView.class);
    // The select-all row has no field on the fragment; it is held only in viewSelectAll for
    // unbinding, while the checkbox inside it is bound separately as mCbSelectAll.
    view = Utils.findRequiredView(source, R.id.ll_select_all, "method 'onSelectAllClick'");
    viewSelectAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectAllClick();
      }
    });
    // The remove button likewise has no field on the fragment and is kept only in viewRemove.
    view = Utils.findRequiredView(source, R.id.tv_remove, "method 'onRemoveClick'");
    viewRemove = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRemoveClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaylistHistoryManageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCbSelectAll = null;
    target.mTvDone = null;
    target.mRecyclerView = null;

    // Detaching each listener drops the references from the views back to the fragment.
    viewDone.setOnClickListener(null);
    viewDone = null;
    viewSelectAll.setOnClickListener(null);
    viewSelectAll = null;
    viewRemove.setOnClickListener(null);
    viewRemove = null;
  }
}
