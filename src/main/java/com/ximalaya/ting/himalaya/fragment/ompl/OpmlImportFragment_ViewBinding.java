/*
 * Connects OpmlImportFragment to its layout. It finds five rows by id, stores ll_others in
 * mOthers, and attaches a debouncing click listener to each row that calls the matching handler on
 * the fragment. The found views are kept in fields so unbind can detach the listeners and drop the
 * references. unbind may run only once per binding.
 */
package com.ximalaya.ting.himalaya.fragment.ompl;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;

public class OpmlImportFragment_ViewBinding implements Unbinder {
  private OpmlImportFragment target;

  /**
   * Keeps each clicked row so unbind can clear its listener. Each field pairs with one row id
   * assigned in the constructor.
   */
  private View view2131362149;

  private View view2131362142;

  private View view2131362154;

  private View view2131362153;

  private View view2131362118;

  @UiThread
  public OpmlImportFragment_ViewBinding(final OpmlImportFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source. The description string names the
    // field and method in that failure message.
    view = Utils.findRequiredView(source, R.id.ll_others, "field 'mOthers' and method 'onOthersClick'");
    target.mOthers = Utils.castView(view, R.id.ll_others, "field 'mOthers'", LinearLayout.class);
    view2131362149 = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a quick double tap opens the guide once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOthersClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_itunes, "method 'onItunesClick'");
    view2131362142 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItunesClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_podcast_player, "method 'onPodcastPlayerClick'");
    view2131362154 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPodcastPlayerClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_pocketcast, "method 'onPocketcastClick'");
    view2131362153 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPocketcastClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_castbox, "method 'onCastboxClick'");
    view2131362118 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCastboxClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OpmlImportFragment target = this.target;
    // A second call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOthers = null;

    // Clearing the listeners stops the anonymous classes, which hold target, from keeping the
    // fragment reachable through these views.
    view2131362149.setOnClickListener(null);
    view2131362149 = null;
    view2131362142.setOnClickListener(null);
    view2131362142 = null;
    view2131362154.setOnClickListener(null);
    view2131362154 = null;
    view2131362153.setOnClickListener(null);
    view2131362153 = null;
    view2131362118.setOnClickListener(null);
    view2131362118 = null;
  }
}
