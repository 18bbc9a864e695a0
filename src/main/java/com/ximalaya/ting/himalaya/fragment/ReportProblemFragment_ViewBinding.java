/*
 * Wires ReportProblemFragment's view fields to its inflated layout and routes submit taps to
 * onClickSubmit. unbind undoes all of it and may run only once.
 */
package com.ximalaya.ting.himalaya.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarFragment_ViewBinding;

/**
 * Butter Knife binding of ReportProblemFragment: its views by id and its click handlers.
 */
public class ReportProblemFragment_ViewBinding extends ToolBarFragment_ViewBinding {
  private ReportProblemFragment target;

  private View viewTvSubmit;

  @UiThread
  public ReportProblemFragment_ViewBinding(final ReportProblemFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each lookup throws if the layout lacks the id or holds a different view type, so a layout
    // mismatch fails here at bind time.
    target.mTvAlbumTitle = Utils.findRequiredViewAsType(source, R.id.tv_album_title, "field 'mTvAlbumTitle'", TextView.class);
    target.mTvTrackTitle = Utils.findRequiredViewAsType(source, R.id.tv_track_title, "field 'mTvTrackTitle'", TextView.class);
    target.mEtContent = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'mEtContent'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_submit, "method 'onClickSubmit'");
    viewTvSubmit = view;
    // The debouncing listener drops rapid repeat taps, on top of the fragment's own mSending
    // guard.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSubmit();
      }
    });
  }

  @Override
  public void unbind() {
    ReportProblemFragment target = this.target;
    // The fields are nulled so the fragment holds no views after teardown, and the submit listener
    // is removed so the view no longer refers back to it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvAlbumTitle = null;
    target.mTvTrackTitle = null;
    target.mEtContent = null;

    viewTvSubmit.setOnClickListener(null);
    viewTvSubmit = null;

    super.unbind();
  }
}
