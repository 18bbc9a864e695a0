/*
 * Binds the play-list dialog's title bar, play-mode text, sort text and dismiss button into the
 * fragment's fields, and routes taps on the play-mode and sort views to the fragment's handlers.
 * The constructor looks up each view by id and fails if one is missing. It keeps the two clickable
 * views so unbind can detach their listeners. unbind clears everything and may run only once.
 */
package com.ximalaya.ting.himalaya.fragment.play;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;

public class PlayListDialogFragment_ViewBinding implements Unbinder {

  private PlayListDialogFragment target;

  private View viewPlayMode;

  private View viewSort;

  @UiThread
  public PlayListDialogFragment_ViewBinding(final PlayListDialogFragment target, View source) {
    this.target = target;

    target.mTitleBar = Utils.findRequiredView(source, R.id.rl_top_bar, "field 'mTitleBar'");
    View view;
    // The same view fills mTvPlayMode and gets a listener that calls onPlayModeClick; the
    // debouncing listener drops rapid repeat taps.
    view = Utils.findRequiredView(source, R.id.tv_play_mode, "field 'mTvPlayMode' and method 'onPlayModeClick'");
    target.mTvPlayMode = Utils.castView(view, R.id.tv_play_mode, "field 'mTvPlayMode'", TextView.class);
    viewPlayMode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayModeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sort, "field 'mTvSort' and method 'onSortClick'");
    target.mTvSort = Utils.castView(view, R.id.tv_sort, "field 'mTvSort'", TextView.class);
    viewSort = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSortClick();
      }
    });
    target.mDismissBtn = Utils.findRequiredViewAsType(source, R.id.tv_dismiss, "field 'mDismissBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayListDialogFragment target = this.target;
    // The target is cleared right after this check, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleBar = null;
    target.mTvPlayMode = null;
    target.mTvSort = null;
    target.mDismissBtn = null;

    // Dropping the listeners releases the anonymous classes that hold the target.
    viewPlayMode.setOnClickListener(null);
    viewPlayMode = null;
    viewSort.setOnClickListener(null);
    viewSort = null;
  }
}
