/*
 * Builds a TrackInfo for analytics from either a Track or a TrackModel, joining the item's own
 * fields with its saved play progress, album subscription and download state.
 */
package com.ximalaya.ting.himalaya.utils;

import com.evbevo.ting.datatrack.TrackInfo;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.data.response.Album.TrackModel;
import com.ximalaya.ting.himalaya.db.dao.AlbumDao;
import com.ximalaya.ting.player.PlayerManager;
import com.ximalaya.ting.player.TrackHistory;

public class DataTrackTool {

    public static TrackInfo getTrackInfo(Object object) {
        TrackInfo trackInfo;
        // Null gives null; anything that is not a Track is cast to TrackModel, so other types
        // throw ClassCastException.
        if (object == null) {
            return null;
        } else if (object instanceof Track) {
            Track track = (Track) object;
            TrackHistory trackHistory = PlayerManager.getInstance().getTrackHistory(track.getDataId());
            // Progress falls back to 0 without play history; subscribed and downloaded are passed
            // as the strings "true" or "false", and a track without an album is checked against
            // album id -1.
            trackInfo = TrackInfo.build(trackHistory != null ? trackHistory.getProgress() : 0, track.getDuration(), track.getAlbum(), track.isLike(), String.valueOf(AlbumDao.getInstance().isSubscribed(track.getAlbum() == null ? -1 : track.getAlbum().getAlbumId())), String.valueOf(DownloadTools.isTrackDownloaded(track)), track.getDataId(), track.isPaid(), track.isFree(), track.isAuthorized());
        } else {
            TrackModel trackModel = (TrackModel) object;
            TrackHistory trackHistory = PlayerManager.getInstance().getTrackHistory(trackModel.getTrackId());
            trackInfo = TrackInfo.build(trackHistory != null ? trackHistory.getProgress() : 0, trackModel.getDuration(), trackModel.getAlbumId(), trackModel.isLike(), String.valueOf(AlbumDao.getInstance().isSubscribed(trackModel.getAlbumId())), String.valueOf(DownloadTools.isTrackDownloaded(trackModel.convertToTrack())), trackModel.getTrackId(), trackModel.isPaid(), trackModel.isFree, trackModel.isAuthorized);
        }
        return trackInfo;
    }
}
