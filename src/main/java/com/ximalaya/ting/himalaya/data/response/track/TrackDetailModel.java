/*
 * Response whose payload holds one track, its album and its user, with three ways to read it.
 * convertToTrack and DataModel.convertToTrack build a Track and fill album and announcer fields
 * from whichever of album and user are present. convertToTrackM needs all three parts, and
 * convertToAlbum builds a fresh AlbumModel. Each converter returns a new empty object instead of
 * null when the data it needs is missing.
 */
package com.ximalaya.ting.himalaya.data.response.track;

import android.text.TextUtils;

import com.evbevo.ting.base.model.BaseDataModel;
import com.evbevo.ting.datatrack.AlbumModel;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.data.TrackM;
import com.ximalaya.ting.himalaya.data.response.Album.TrackModel;
import com.ximalaya.ting.himalaya.data.response.Album.UserModel;

public class TrackDetailModel extends BaseDataModel<TrackDetailModel.DataModel> {

  public Track convertToTrack() {

    DataModel dataModel = getData();
    if (dataModel == null) {
      return new Track();
    }
    return dataModel.convertToTrack();
  }

  public TrackM convertToTrackM() {
    DataModel dataModel = getData();
    // Unlike convertToTrack, one missing part here yields a blank TrackM, so album and announcer
    // fields are filled only when all three parts are present.
    if (dataModel == null || dataModel.track == null || dataModel.album == null || dataModel.user == null) {
      return new TrackM();
    }
    TrackM trackM = dataModel.track.convertToTrackM();
    // The album's country is only a fallback; a country already on the track is kept.
    if (TextUtils.isEmpty(trackM.getCountry())) {
      trackM.setCountry(dataModel.album.getCountry());
    }
    SubordinatedAlbum subordinatedAlbum = trackM.getAlbum();
    subordinatedAlbum.setAlbumId(dataModel.album.getAlbumId());
    subordinatedAlbum.setAlbumTitle(dataModel.album.getTitle());
    subordinatedAlbum.setCoverUrlMiddle(dataModel.album.getCoverMiddle());
    Announcer announcer = trackM.getAnnouncer();
    announcer.setAnnouncerId(dataModel.user.getUid());
    announcer.setNickname(dataModel.user.getNickname());
    return trackM;
  }

  public AlbumModel convertToAlbum() {
    DataModel dataModel = getData();
    if (dataModel == null || dataModel.track == null || dataModel.album == null || dataModel.user == null) {
      return new AlbumModel();
    }
    // Only the id, title, middle cover and the user's nickname are copied; other AlbumModel fields
    // stay at their defaults.
    AlbumModel album = new AlbumModel();
    album.setAlbumId(dataModel.album.getAlbumId());
    album.setTitle(dataModel.album.getTitle());
    album.setCoverMiddle(dataModel.album.getCoverMiddle());
    album.setNickname(dataModel.user.getNickname());
    return album;
  }

  public class DataModel {

    public TrackModel track;
    public AlbumModel album;
    public UserModel user;

    public Track convertToTrack() {
      if (track == null) {
        return new Track();
      }
      Track converTrack = track.convertToTrack();
      // Album and user are applied independently, so a missing user still leaves the album fields
      // filled.
      if (album != null) {
        SubordinatedAlbum subordinatedAlbum = converTrack.getAlbum();
        subordinatedAlbum.setAlbumId(album.getAlbumId());
        subordinatedAlbum.setAlbumTitle(album.getTitle());
        subordinatedAlbum.setCoverUrlMiddle(album.getCoverMiddle());
      }
      if (user != null) {
        Announcer announcer = converTrack.getAnnouncer();
        announcer.setAnnouncerId(user.getUid());
        announcer.setNickname(user.getNickname());
      }

      return converTrack;
    }
  }
}
