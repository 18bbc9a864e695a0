/*
 * One favorite entry pairing a track model with its album and user, where convertToTrack merges
 * album details into the converted track.
 */
package com.ximalaya.ting.himalaya.data.response.favorite;

import com.evbevo.ting.datatrack.AlbumModel;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.data.TrackM;
import com.ximalaya.ting.himalaya.data.response.Album.TrackModel;
import com.ximalaya.ting.himalaya.data.response.Album.UserModel;

public class FavoriteItemResult {

    public AlbumModel album;
    public UserModel user;
    public TrackModel track;

    /**
     * track must be non-null because it is dereferenced first, while album is optional and, when
     * null, the TrackM is returned as converted. Neither the album id nor the user is copied here.
     */
    public Track convertToTrack() {
        TrackM track = this.track.convertToTrackM();
        if (album != null) {
            track.setCountry(album.getCountry());
            // Creates an album section when the converted track has none, so the title and cover
            // setters below have a target.
            if (track.getAlbum() == null) {
                track.setAlbum(new SubordinatedAlbum());
            }
            track.getAlbum().setAlbumTitle(album.getTitle());
            track.getAlbum().setCoverUrlSmall(album.getCoverSmall());
            track.getAlbum().setCoverUrlMiddle(album.getCoverMiddle());
            track.getAlbum().setCoverUrlLarge(album.getCoverLarge());
        }
        return track;
    }
}
