/*
 * Hooks both buttons of OpenNotificationDialogFragment to its onClick, failing at bind time if
 * either view is missing. unbind removes the listeners and drops its view references.
 */
package com.ximalaya.ting.himalaya.fragment.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;

public class OpenNotificationDialogFragment_ViewBinding implements Unbinder {
  private OpenNotificationDialogFragment target;

  private View tvOpenNotificationView;

  private View tvDismissView;

  @UiThread
  public OpenNotificationDialogFragment_ViewBinding(final OpenNotificationDialogFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_open_notification, "method 'onClick'");
    tvOpenNotificationView = view;
    // ButterKnife's debouncing listener ignores a second click that arrives before the first has
    // been handled, so a fast double tap runs onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The dismiss button shares the same handler; onClick tells the two apart by view id.
    view = Utils.findRequiredView(source, R.id.tv_dismiss, "method 'onClick'");
    tvDismissView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because the target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners stops the views from holding the fragment after unbind.
    tvOpenNotificationView.setOnClickListener(null);
    tvOpenNotificationView = null;
    tvDismissView.setOnClickListener(null);
    tvDismissView = null;
  }
}
