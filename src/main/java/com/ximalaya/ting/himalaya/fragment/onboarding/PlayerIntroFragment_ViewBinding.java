/*
 * Connects PlayerIntroFragment's next button to onNextStep: the constructor finds the view, keeps
 * it and sets a debouncing click listener on it, and unbind clears both.
 */
package com.ximalaya.ting.himalaya.fragment.onboarding;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;

public class PlayerIntroFragment_ViewBinding implements Unbinder {
  private PlayerIntroFragment target;

  private View nextStepView;

  public PlayerIntroFragment_ViewBinding(final PlayerIntroFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks onboarding_next; the quoted text names the target method in the
    // error.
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
    // A second unbind throws because target was already set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    nextStepView.setOnClickListener(null);
    nextStepView = null;
  }
}
