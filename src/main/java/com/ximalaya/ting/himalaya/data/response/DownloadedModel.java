/*
 * Pairs an album with the tracks downloaded from it.
 */
package com.ximalaya.ting.himalaya.data.response;

import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.List;

public class DownloadedModel {
    private SubordinatedAlbum belongedAlbum;
    private List<Track> downloadedTracks;

    public SubordinatedAlbum getBelongedAlbum() {
        return belongedAlbum;
    }

    public void setBelongedAlbum(SubordinatedAlbum belongedAlbum) {
        this.belongedAlbum = belongedAlbum;
    }

    /**
     * The stored list is returned as is, not copied, so changes made by callers alter this model.
     * It is null if never set.
     */
    public List<Track> getDownloadedTracks() {
        return downloadedTracks;
    }

    public void setDownloadedTracks(List<Track> downloadedTracks) {
        this.downloadedTracks = downloadedTracks;
    }
}
