/*
 * Response whose payload, DataModel, carries one album, one user, a list of track models and a
 * single track. convertToTrackList turns the list into Track objects and stamps each one with the
 * same album id, title, small and middle covers, and the same announcer id, nickname and avatar.
 * The single track field is not used in that conversion.
 */
package com.ximalaya.ting.himalaya.data.response.track;

import com.evbevo.ting.base.model.BaseDataModel;
import com.evbevo.ting.datatrack.AlbumModel;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.data.response.Album.TrackModel;
import com.ximalaya.ting.himalaya.data.response.Album.UserModel;
import com.ximalaya.ting.himalaya.data.response.ListModel;

import java.util.ArrayList;
import java.util.List;

public class DownloadTrackModel extends BaseDataModel<DownloadTrackModel.DataModel> {

  public class DataModel {

    public AlbumModel album;
    public UserModel user;
    public ListModel<TrackModel> tracks;
    public TrackModel track;

    public List<Track> convertToTrackList() {
      // If the album, the user, the track list or its inner list is missing, the method returns an
      // empty mutable list rather than null.
      if (album == null || user == null || tracks == null || tracks.list == null) {
        return new ArrayList();
      }
      List<Track> trackList = new ArrayList(tracks.list.size());
      Track track;
      Announcer announcer;
      SubordinatedAlbum subordinatedAlbum;
      // Output order follows tracks.list; for example, three track models give three Tracks in the
      // same order.
      for (TrackModel trackModel : tracks.list) {
        track = trackModel.convertToTrack();
        subordinatedAlbum = track.getAlbum();
        subordinatedAlbum.setAlbumId(album.getAlbumId());
        subordinatedAlbum.setAlbumTitle(album.getTitle());
        subordinatedAlbum.setCoverUrlSmall(album.getCoverSmall());
        subordinatedAlbum.setCoverUrlMiddle(album.getCoverMiddle());
        announcer = track.getAnnouncer();
        announcer.setAnnouncerId(user.getUid());
        announcer.setNickname(user.getNickname());
        announcer.setAvatarUrl(user.getSmallLogo());
        track.setAnnouncer(announcer);
        trackList.add(track);
      }
      return trackList;
    }
  }
}
