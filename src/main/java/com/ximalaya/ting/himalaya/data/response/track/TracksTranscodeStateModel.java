/*
 * Holds the transcode states of several tracks as a ListModel of TranscodeStateModel entries.
 */
package com.ximalaya.ting.himalaya.data.response.track;

import com.ximalaya.ting.himalaya.data.response.ListModel;

public class TracksTranscodeStateModel {

  private ListModel<TranscodeStateModel> tracks;

  public ListModel<TranscodeStateModel> getTracks() {
    return tracks;
  }

  public void setTracks(ListModel<TranscodeStateModel> tracks) {
    this.tracks = tracks;
  }
}
