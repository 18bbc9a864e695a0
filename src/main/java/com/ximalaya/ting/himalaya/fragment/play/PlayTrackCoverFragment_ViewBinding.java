/*
 * Looks up the cover image and the two text views by id in the cover fragment's view and assigns
 * them to its fields, throwing if one is missing or has the wrong type. unbind clears the fields
 * so the fragment stops holding the old view hierarchy.
 */
package com.ximalaya.ting.himalaya.fragment.play;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;

public class PlayTrackCoverFragment_ViewBinding implements Unbinder {

  private PlayTrackCoverFragment target;

  @UiThread
  public PlayTrackCoverFragment_ViewBinding(PlayTrackCoverFragment target, View source) {
    this.target = target;

    target.albumCoverArt = Utils.findRequiredViewAsType(source, R.id.album_cover_art, "field 'albumCoverArt'", ImageView.class);
    target.tvAlbumCoverTitle = Utils.findRequiredViewAsType(source, R.id.tv_album_cover_title, "field 'tvAlbumCoverTitle'", TextView.class);
    target.tvAlbumCoverArtist = Utils.findRequiredViewAsType(source, R.id.tv_album_cover_artist, "field 'tvAlbumCoverArtist'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayTrackCoverFragment target = this.target;
    // The target is cleared just after this check, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.albumCoverArt = null;
    target.tvAlbumCoverTitle = null;
    target.tvAlbumCoverArtist = null;
  }
}
