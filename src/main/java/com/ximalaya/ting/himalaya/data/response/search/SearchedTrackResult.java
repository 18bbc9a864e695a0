/*
 * Turns a search hit into a TrackM by converting its track part, then filling cover, country and
 * album details from the album part when one is present. The user and playlist fields are carried
 * but play no part in the conversion.
 */
package com.ximalaya.ting.himalaya.data.response.search;

import android.text.TextUtils;

import com.evbevo.ting.datatrack.AlbumModel;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.himalaya.data.TrackM;
import com.ximalaya.ting.himalaya.data.response.Album.TrackModel;
import com.ximalaya.ting.himalaya.data.response.Album.UserModel;
import com.ximalaya.ting.himalaya.data.response.playlist.PlaylistModel;

public class SearchedTrackResult {

  public TrackModel track;
  public AlbumModel album;
  public UserModel user;
  public PlaylistModel playlist;

  /**
   * Returns null, not an empty TrackM, when the hit has no track.
   */
  public TrackM convertToTrackM() {
    if (track == null) {
      return null;
    }
    TrackM trackM = this.track.convertToTrackM();

    // The track's own large cover is kept; the album's large cover only fills an empty or null
    // one.
    if (TextUtils.isEmpty(trackM.getCoverUrlLarge()) && album != null) {
      trackM.setCoverUrlLarge(album.getCoverLarge());
    }

    // These album values always overwrite what the converted track already had.
    if (album != null) {
      trackM.setCountry(album.getCountry());
      SubordinatedAlbum subordinatedAlbum = trackM.getAlbum();
      subordinatedAlbum.setAlbumTitle(album.getTitle());
      subordinatedAlbum.setCoverUrlLarge(album.getCoverLarge());
      subordinatedAlbum.setCoverUrlMiddle(album.getCoverMiddle());
      subordinatedAlbum.setCoverUrlSmall(album.getCoverSmall());
    }
    return trackM;
  }
}
