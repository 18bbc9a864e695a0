/*
 * Binds a SortBottomSheetDialogFragment to its layout. The constructor finds the filter container
 * and the text and icon view of each of five sort rows, assigns all eleven to the fragment's
 * fields, and attaches debounced click listeners to six views that call the fragment's matching
 * handlers. Those six views are held here so unbind can detach their listeners and clear every
 * reference. unbind throws if it is called a second time.
 */
package com.ximalaya.ting.himalaya.fragment.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;

public class SortBottomSheetDialogFragment_ViewBinding implements Unbinder {
  /**
   * Set once in the constructor; unbind nulls it first and uses that null as the already-unbound
   * marker.
   */
  private SortBottomSheetDialogFragment target;

  private View new2OldView;

  private View old2NewView;

  private View defaultView;

  private View freeView;

  private View memberView;

  private View cancelView;

  @UiThread
  public SortBottomSheetDialogFragment_ViewBinding(final SortBottomSheetDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException quoting the field name if the id is
    // missing or the view is not the requested type, which is why onViewCreated can use these
    // fields without null checks.
    target.mFilterLayout = Utils.findRequiredViewAsType(source, R.id.ll_filter, "field 'mFilterLayout'", LinearLayout.class);
    target.mTvNew2Old = Utils.findRequiredViewAsType(source, R.id.tv_new2old, "field 'mTvNew2Old'", TextView.class);
    target.mTvOld2New = Utils.findRequiredViewAsType(source, R.id.tv_old2new, "field 'mTvOld2New'", TextView.class);
    target.mTvDefault = Utils.findRequiredViewAsType(source, R.id.tv_default, "field 'mTvDefault'", TextView.class);
    target.mTvFree = Utils.findRequiredViewAsType(source, R.id.tv_free, "field 'mTvFree'", TextView.class);
    target.mTvMember = Utils.findRequiredViewAsType(source, R.id.tv_member, "field 'mTvMember'", TextView.class);
    target.mIvNew2Old = Utils.findRequiredViewAsType(source, R.id.iv_new2old, "field 'mIvNew2Old'", ImageView.class);
    target.mIvOld2New = Utils.findRequiredViewAsType(source, R.id.iv_old2new, "field 'mIvOld2New'", ImageView.class);
    target.mIvDefault = Utils.findRequiredViewAsType(source, R.id.iv_default, "field 'mIvDefault'", ImageView.class);
    target.mIvFree = Utils.findRequiredViewAsType(source, R.id.iv_free, "field 'mIvFree'", ImageView.class);
    target.mIvMember = Utils.findRequiredViewAsType(source, R.id.iv_member, "field 'mIvMember'", ImageView.class);
    // Each row's click view is distinct from its text and icon fields and is kept only here, for
    // unbind.
    view = Utils.findRequiredView(source, R.id.rl_new2old, "method 'onClickNew2Old'");
    new2OldView = view;
    // Debounced, so rapid repeated taps reach onClickNew2Old once; the other five listeners behave
    // the same way.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNew2Old();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_old2new, "method 'onClickOld2New'");
    old2NewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickOld2New();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_default, "method 'onClickDefault'");
    defaultView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDefault();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_free, "method 'onClickFree'");
    freeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickFree();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_member, "method 'onClickMember'");
    memberView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMember();
      }
    });
    // Cancel only dismisses in the fragment, but it is bound and unbound like the rows.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onClickCancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading target into a local and nulling the field first makes a repeated call fail at the
    // check below rather than partway through clearing.
    SortBottomSheetDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment instance outlives unbind; its view fields are nulled so they no longer hold the
    // discarded view tree.
    target.mFilterLayout = null;
    target.mTvNew2Old = null;
    target.mTvOld2New = null;
    target.mTvDefault = null;
    target.mTvFree = null;
    target.mTvMember = null;
    target.mIvNew2Old = null;
    target.mIvOld2New = null;
    target.mIvDefault = null;
    target.mIvFree = null;
    target.mIvMember = null;

    // Each listener captures the fragment, so removing it breaks the path from the views back to
    // the fragment before this object drops its own references.
    new2OldView.setOnClickListener(null);
    new2OldView = null;
    old2NewView.setOnClickListener(null);
    old2NewView = null;
    defaultView.setOnClickListener(null);
    defaultView = null;
    freeView.setOnClickListener(null);
    freeView = null;
    memberView.setOnClickListener(null);
    memberView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
