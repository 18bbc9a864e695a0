/*
 * Extends the toolbar fragment's binding: the parent binds its views first, then this class binds
 * the title, author and rich web view onto the fragment by id. unbind clears these three fields,
 * throws if called twice, and then delegates to the parent binding.
 */
package com.ximalaya.ting.himalaya.fragment.play;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarNestScrollViewFragment_ViewBinding;
import com.ximalaya.ting.himalaya.widget.RichWebView;

public class TrackRichIntroFragment_ViewBinding extends ToolBarNestScrollViewFragment_ViewBinding {
  private TrackRichIntroFragment target;

  @UiThread
  public TrackRichIntroFragment_ViewBinding(TrackRichIntroFragment target, View source) {
    // The parent binding runs first, so the toolbar and scroll views are already bound when these
    // lookups run.
    super(target, source);

    this.target = target;

    target.mTrackTitle = Utils.findRequiredViewAsType(source, R.id.tv_track_title, "field 'mTrackTitle'", TextView.class);
    target.mTrackAuthor = Utils.findRequiredViewAsType(source, R.id.tv_track_author, "field 'mTrackAuthor'", TextView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.rw_description, "field 'mWebView'", RichWebView.class);
  }

  @Override
  public void unbind() {
    TrackRichIntroFragment target = this.target;
    // A second unbind throws rather than clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTrackTitle = null;
    target.mTrackAuthor = null;
    target.mWebView = null;

    // The parent clears its own bindings after this class has cleared its fields.
    super.unbind();
  }
}
