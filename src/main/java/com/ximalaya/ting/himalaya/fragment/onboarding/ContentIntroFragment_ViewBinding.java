/*
 * Connects ContentIntroFragment's next button to onNextStep: the constructor finds the view, keeps
 * it and sets a debouncing click listener on it, and unbind drops both references.
 */
package com.ximalaya.ting.himalaya.fragment.onboarding;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;

public class ContentIntroFragment_ViewBinding implements Unbinder {
  private ContentIntroFragment target;

  private View nextStepView;

  public ContentIntroFragment_ViewBinding(final ContentIntroFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no onboarding_next view; the quoted text names the bound method in
    // that error.
    view = Utils.findRequiredView(source, R.id.onboarding_next, "method 'onNextStep'");
    nextStepView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextStep();
      }
    });
  }

  @Override
  public void unbind() {
    // unbind may run only once, and a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    nextStepView.setOnClickListener(null);
    nextStepView = null;
  }
}
