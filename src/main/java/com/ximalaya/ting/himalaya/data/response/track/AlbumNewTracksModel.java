/*
 * Reply whose data holds an album, its uploader and a list of episodes, and turns them into player
 * Track objects. convertToTrackList converts each TrackModel and then copies the album's id, title
 * and covers and the uploader's id, nickname and small logo onto every track.
 */
package com.ximalaya.ting.himalaya.data.response.track;

import com.evbevo.ting.base.model.BaseDataModel;
import com.evbevo.ting.datatrack.AlbumModel;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.data.response.Album.TrackModel;
import com.ximalaya.ting.himalaya.data.response.Album.UserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Episodes of an album next to a given one (the given one first), for the play queue.
 */
public class AlbumNewTracksModel extends BaseDataModel<AlbumNewTracksModel.DataModel> {

    public static class DataModel {
        public AlbumModel album;
        public UserModel user;
        public List<TrackModel> tracks;

        /** Player tracks stamped with the album and uploader; empty when there are no tracks. */
        public List<Track> convertToTrackList() {
            List<Track> result = new ArrayList<>();
            // A null list gives an empty result, never null, so callers can iterate without a
            // check.
            if (tracks == null) {
                return result;
            }
            for (TrackModel trackModel : tracks) {
                Track track = trackModel.convertToTrack();
                if (album != null) {
                    // Writes into the object returned by getAlbum without a null check, so
                    // convertToTrack must give each track an album object.
                    SubordinatedAlbum subordinatedAlbum = track.getAlbum();
                    subordinatedAlbum.setAlbumId(album.getAlbumId());
                    subordinatedAlbum.setAlbumTitle(album.getTitle());
                    subordinatedAlbum.setCoverUrlSmall(album.getCoverSmall());
                    subordinatedAlbum.setCoverUrlMiddle(album.getCoverMiddle());
                    subordinatedAlbum.setCoverUrlLarge(album.getCoverLarge());
                }
                // Album and user are applied independently. When either is null, that side keeps
                // whatever convertToTrack set on the track.
                if (user != null) {
                    Announcer announcer = track.getAnnouncer();
                    announcer.setAnnouncerId(user.getUid());
                    announcer.setNickname(user.getNickname());
                    // The small logo becomes the avatar; largeLogo is not read here.
                    announcer.setAvatarUrl(user.getSmallLogo());
                    track.setAnnouncer(announcer);
                }
                result.add(track);
            }
            return result;
        }
    }
}
