/*
 * Binds ShareDialogFragment's grid field and the tv_dismiss click to a root view, and unbind
 * undoes both; a second unbind throws IllegalStateException.
 */
package com.ximalaya.ting.himalaya.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;

public class ShareDialogFragment_ViewBinding implements Unbinder {
  private ShareDialogFragment target;

  /**
   * Holds the dismiss view so unbind can remove its listener.
   */
  private View view2131755329;

  @UiThread
  public ShareDialogFragment_ViewBinding(final ShareDialogFragment target, View source) {
    this.target = target;

    target.mGridView = Utils.findRequiredViewAsType(source, R.id.share_grid, "field 'mGridView'", GridView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_dismiss, "method 'onClick'");
    view2131755329 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on, but onClick dismisses the dialog whichever view it gets.
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGridView = null;

    // The listener is removed because it holds a reference to the fragment.
    view2131755329.setOnClickListener(null);
    view2131755329 = null;
  }
}
