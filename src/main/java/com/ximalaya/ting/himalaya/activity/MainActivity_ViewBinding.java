/*
 * The constructor looks up the required views by id, assigns them to MainActivity's fields, keeps
 * the four tab views and gives each a debounced click listener that calls onClickRadio. unbind
 * reverses all of this and marks the binding cleared.
 */
package com.ximalaya.ting.himalaya.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.widget.FloatAdsorbBarLayout;

/**
 * Butter Knife binding of MainActivity: its views by id and its click handlers.
 */
public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  private MainActivity target;

  /**
   * The tab views are kept only so that unbind can remove their listeners.
   */
  private View viewRbTabSearch;
  private View viewRbTabDiscover;
  private View viewRbTabLibrary;
  private View viewRbTabAccount;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Binds against the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // string names the field in that error.
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.rg_tabs, "field 'mRadioGroup'", RadioGroup.class);
    target.mMessageUnreadDot = Utils.findRequiredView(source, R.id.view_unread_message, "field 'mMessageUnreadDot'");
    target.mLibraryUnreadDot = Utils.findRequiredView(source, R.id.view_unread_library, "field 'mLibraryUnreadDot'");
    target.mRadioGroupContainer = Utils.findRequiredViewAsType(source, R.id.ll_tabs, "field 'mRadioGroupContainer'", LinearLayout.class);
    target.mRedPoints = Utils.findRequiredViewAsType(source, R.id.ll_reds, "field 'mRedPoints'", LinearLayout.class);
    target.mAdsorbView = Utils.findRequiredViewAsType(source, R.id.adsorb_view, "field 'mAdsorbView'", FloatAdsorbBarLayout.class);
    view = Utils.findRequiredView(source, R.id.rb_tab_search, "method 'onClickRadio'");
    viewRbTabSearch = view;
    // DebouncingOnClickListener ignores clicks that come too soon after the previous one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRadio(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_tab_discover, "method 'onClickRadio'");
    viewRbTabDiscover = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRadio(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_tab_library, "method 'onClickRadio'");
    viewRbTabLibrary = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRadio(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_tab_account, "method 'onClickRadio'");
    viewRbTabAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRadio(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding counts as cleared from here on.
    this.target = null;

    target.mRadioGroup = null;
    target.mMessageUnreadDot = null;
    target.mLibraryUnreadDot = null;
    target.mRadioGroupContainer = null;
    target.mRedPoints = null;
    target.mAdsorbView = null;

    // Removing the listeners releases the anonymous listeners, which hold the activity.
    viewRbTabSearch.setOnClickListener(null);
    viewRbTabSearch = null;

    viewRbTabDiscover.setOnClickListener(null);
    viewRbTabDiscover = null;

    viewRbTabLibrary.setOnClickListener(null);
    viewRbTabLibrary = null;

    viewRbTabAccount.setOnClickListener(null);
    viewRbTabAccount = null;
  }
}
