/*
 * Binds the fragment's annotated fields: the constructor looks up each view by ID in source and
 * assigns it, and findRequiredViewAsType fails if a view is missing or has the wrong type. unbind
 * sets the same fields back to null and drops the target. A second unbind call throws, because the
 * target has already been cleared.
 */
package com.ximalaya.ting.himalaya.fragment.album;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewStub;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;

public class AlbumRelativePlaylistFragment_ViewBinding implements Unbinder {
  private AlbumRelativePlaylistFragment target;

  @UiThread
  public AlbumRelativePlaylistFragment_ViewBinding(AlbumRelativePlaylistFragment target,
      View source) {
    this.target = target;

    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
    target.mViewContainer = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'mViewContainer'", NestedScrollView.class);
    target.mCreatedPlaylistStub = Utils.findRequiredViewAsType(source, R.id.vs_own_playlists, "field 'mCreatedPlaylistStub'", ViewStub.class);
    target.mRelatedPlaylistStub = Utils.findRequiredViewAsType(source, R.id.vs_related_playlists, "field 'mRelatedPlaylistStub'", ViewStub.class);
    target.mNoContentStub = Utils.findRequiredViewAsType(source, R.id.vs_no_content, "field 'mNoContentStub'", ViewStub.class);
    target.mAuthorsWorksStub = Utils.findRequiredViewAsType(source, R.id.vs_author_works, "field 'mAuthorsWorksStub'", ViewStub.class);
    target.mSimilarStub = Utils.findRequiredViewAsType(source, R.id.vs_similar_albums, "field 'mSimilarStub'", ViewStub.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlbumRelativePlaylistFragment target = this.target;
    // Clearing target first makes any later unbind call fail here instead of writing to a released
    // fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeLayout = null;
    target.mViewContainer = null;
    target.mCreatedPlaylistStub = null;
    target.mRelatedPlaylistStub = null;
    target.mNoContentStub = null;
    target.mAuthorsWorksStub = null;
    target.mSimilarStub = null;
  }
}
