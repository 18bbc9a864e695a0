/*
 * Binds OpmlImportGuideFragment's progress bar, open button and WebView from the layout. Clicks on
 * the button go through a debouncing listener to onClickOpen. unbind clears the three fields and
 * the button's listener, and may run only once.
 */
package com.ximalaya.ting.himalaya.fragment.ompl;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;

public class OpmlImportGuideFragment_ViewBinding implements Unbinder {
  private OpmlImportGuideFragment target;

  /**
   * Held only so unbind can remove the button's listener.
   */
  private View view2131361856;

  @UiThread
  public OpmlImportGuideFragment_ViewBinding(final OpmlImportGuideFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from source or the view is not of the given class.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.btn_open, "field 'mBtnOpen' and method 'onClickOpen'");
    target.mBtnOpen = Utils.castView(view, R.id.btn_open, "field 'mBtnOpen'", TextView.class);
    view2131361856 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOpen();
      }
    });
    target.mWebview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebview'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OpmlImportGuideFragment target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.mBtnOpen = null;
    target.mWebview = null;

    view2131361856.setOnClickListener(null);
    view2131361856 = null;
  }
}
