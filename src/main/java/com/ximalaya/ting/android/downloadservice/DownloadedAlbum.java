/*
 * Immutable summary of one album's downloads: the album, how many of its tracks are downloaded and
 * their total size, all fixed at construction and read through getters only.
 */
package com.ximalaya.ting.android.downloadservice;

import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;

/**
 * An album with downloaded episodes, as the SDK download interface lists them.
 */
public class DownloadedAlbum {
    private SubordinatedAlbum album;
    private int downloadTrackCount;
    private long downloadedSize;

    /**
     * Stores the values as given; a null album or a negative count is not checked here.
     */
    public DownloadedAlbum(SubordinatedAlbum album, int downloadTrackCount, long downloadedSize) {
        this.album = album;
        this.downloadTrackCount = downloadTrackCount;
        this.downloadedSize = downloadedSize;
    }

    public SubordinatedAlbum getAlbum() {
        return album;
    }

    public int getDownloadTrackCount() {
        return downloadTrackCount;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }
}
