/*
 * Butter Knife binding for TrackHistoryManageFragment. The constructor assigns the list,
 * select-all checkbox and Done label. It wires Done, the select-all row and Remove to onDoneClick,
 * onSelectAllClick and onRemoveClick. unbind clears the fields and detaches the three listeners
 * before the toolbar base binding releases its own views.
 */
package com.ximalaya.ting.himalaya.fragment.history;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarFragment_ViewBinding;
import com.ximalaya.ting.himalaya.widget.RefreshLoadMoreRecyclerView;

public class TrackHistoryManageFragment_ViewBinding extends ToolBarFragment_ViewBinding {
  /**
   * Nulled by unbind; a second unbind finds it null and throws.
   */
  private TrackHistoryManageFragment target;

  /**
   * Kept only so unbind can detach each listener, since each listener holds the fragment.
   */
  private View viewSelectAll;
  private View viewDone;
  private View viewRemove;

  @UiThread
  public TrackHistoryManageFragment_ViewBinding(final TrackHistoryManageFragment target, View source) {
    super(target, source);
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_common, "field 'mRecyclerView'", RefreshLoadMoreRecyclerView.class);
    target.mCbSelectAll = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'mCbSelectAll'", CheckBox.class);
    // tv_done is found once and serves as both the field and the click target, hence castView
    // instead of a second lookup.
    view = Utils.findRequiredView(source, R.id.tv_done, "field 'mTvDone' and method 'onDoneClick'");
    target.mTvDone = Utils.castView(view, R.id.tv_done, "field 'mTvDone'", TextView.class);
    viewDone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneClick();
      }
    });
    // The click target is the row ll_select_all, not the checkbox, so a tap anywhere on the row
    // reaches onSelectAllClick, which toggles the box itself.
    view = Utils.findRequiredView(source, R.id.ll_select_all, "method 'onSelectAllClick'");
    viewSelectAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectAllClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_remove, "method 'onRemoveClick'");
    viewRemove = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemoveClick();
      }
    });
  }

  @Override
  public void unbind() {
    TrackHistoryManageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mCbSelectAll = null;
    target.mTvDone = null;

    viewDone.setOnClickListener(null);
    viewDone = null;
    viewSelectAll.setOnClickListener(null);
    viewSelectAll = null;
    viewRemove.setOnClickListener(null);
    viewRemove = null;

    // The base binding is released last, after this class's own views.
    super.unbind();
  }
}
