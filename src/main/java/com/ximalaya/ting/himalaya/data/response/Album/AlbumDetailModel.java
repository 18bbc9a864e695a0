/*
 * Reply model for an album detail request whose data bundles an album, its user and a page of
 * track models. Two converters turn that page into player track objects. They copy album identity
 * and cover URLs into each track's album section, and the user's id, nickname and small logo into
 * its announcer. The TrackM variant also carries country and recommendation fields. Both return a
 * fresh list in source order, or an empty list when any input part is missing.
 */
package com.ximalaya.ting.himalaya.data.response.Album;

import com.evbevo.ting.base.a.BaseReplyModel;
import com.evbevo.ting.datatrack.AlbumModel;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.data.TrackM;
import com.ximalaya.ting.himalaya.data.response.ListModel;

import java.util.ArrayList;
import java.util.List;

public class AlbumDetailModel extends BaseReplyModel<AlbumDetailModel.DataModel> {
    /**
     * Fields are public and mutable, and the converters treat album, user, tracks and tracks.list
     * as possibly null.
     */
    public static class DataModel {
        public AlbumModel album;
        public UserModel user;
        public ListModel<TrackModel> tracks;
        public String viewTab;

        /**
         * Builds one Track per TrackModel through convertToTrack, then overwrites its album and
         * announcer fields. As a result, every track in the list shares the same album id, title,
         * covers and announcer values.
         */
        public List<Track> convertToTrackList() {
            // All four must be non-null; for example, if album is null while tracks.list has 3
            // items, the result is an empty list rather than 3 tracks.
            if (album != null && user != null && tracks != null && tracks.list != null) {
                // The list is presized to the page length because exactly one track is added per
                // model.
                List<Track> tracks1 = new ArrayList<>(tracks.list.size());
                for (TrackModel trackModel :
                        tracks.list) {
                    com.ximalaya.ting.android.opensdk.model.track.Track track = trackModel.convertToTrack();
                    SubordinatedAlbum subordinatedAlbum = track.getAlbum();
                    subordinatedAlbum.setAlbumId(album.getAlbumId());
                    subordinatedAlbum.setAlbumTitle(album.getTitle());
                    subordinatedAlbum.setCoverUrlSmall(album.getCoverSmall());
                    subordinatedAlbum.setCoverUrlMiddle(album.getCoverMiddle());
                    subordinatedAlbum.setCoverUrlLarge(album.getCoverLarge());
                    Announcer announcer = track.getAnnouncer();
                    announcer.setAnnouncerId(user.getUid());
                    announcer.setNickname(user.getNickname());
                    announcer.setAvatarUrl(user.getSmallLogo());
                    // Writing the announcer back keeps the updated values on the track whether or
                    // not getAnnouncer returned the track's own field.
                    track.setAnnouncer(announcer);
                    tracks1.add(track);
                }
                return tracks1;
            } else {
                // A new mutable list is returned on each call, so callers may add to it.
                return new ArrayList<>();
            }
        }

        /**
         * Does the same merge as convertToTrackList but starts from convertToTrackM. It also
         * copies the album's country, recSrc and recTrack onto every track.
         */
        public List<TrackM> convertToTrackMList() {
            if (album != null && user != null && tracks != null && tracks.list != null) {
                List<TrackM> tracks1 = new ArrayList<>(tracks.list.size());
                for (TrackModel trackModel :
                        tracks.list) {
                    TrackM track = trackModel.convertToTrackM();
                    track.setCountry(album.getCountry());
                    SubordinatedAlbum subordinatedAlbum = track.getAlbum();
                    subordinatedAlbum.setAlbumId(album.getAlbumId());
                    subordinatedAlbum.setAlbumTitle(album.getTitle());
                    subordinatedAlbum.setCoverUrlSmall(album.getCoverSmall());
                    subordinatedAlbum.setCoverUrlMiddle(album.getCoverMiddle());
                    subordinatedAlbum.setCoverUrlLarge(album.getCoverLarge());
                    subordinatedAlbum.setRecSrc(album.getRecSrc());
                    subordinatedAlbum.setRecTrack(album.getRecTrack());
                    Announcer announcer = track.getAnnouncer();
                    announcer.setAnnouncerId(user.getUid());
                    announcer.setNickname(user.getNickname());
                    announcer.setAvatarUrl(user.getSmallLogo());
                    track.setAnnouncer(announcer);
                    tracks1.add(track);
                }
                return tracks1;
            } else {
                return new ArrayList<>();
            }
        }
    }
}
