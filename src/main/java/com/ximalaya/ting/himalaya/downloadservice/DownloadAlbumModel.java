/*
 * Copies a DownloadAlbum into fixed fields for one row of the list. The counts are taken once in
 * the constructor, so progress made later shows only in a newly built model. Only the title line
 * count changes afterwards, set by the code that lays out the row.
 */
package com.ximalaya.ting.himalaya.downloadservice;

/**
 * One row of the downloaded albums list.
 */
public class DownloadAlbumModel {
    private final long albumId;
    private final String albumTitle;
    private final String albumAuthor;
    private final String coverUrl;
    private final String preferredCoverUrl;
    private final int downloadedCount;
    private final int trackCount;
    /** Lines the title took when last shown; -1 until measured. */
    private int titleLineCount = -1;

    public DownloadAlbumModel(DownloadAlbum album) {
        albumId = album.getAlbumId();
        albumTitle = album.getAlbumTitle();
        albumAuthor = album.getAlbumAuthor();
        // The small cover is the fallback and the middle one the preferred image; the large cover
        // is not kept.
        coverUrl = album.getCoverUrlSmall();
        preferredCoverUrl = album.getCoverUrlMiddle();
        downloadedCount = album.getDownloadedCount();
        // trackCount includes unfinished episodes, so it can be larger than downloadedCount.
        trackCount = album.getTrackCount();
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getAlbumAuthor() {
        return albumAuthor;
    }

    /** The small cover, shown when there is no larger one. */
    public String getCoverUrl() {
        return coverUrl;
    }

    /** The middle-sized cover. */
    public String getPreferredCoverUrl() {
        return preferredCoverUrl;
    }

    public int getDownloadedCount() {
        return downloadedCount;
    }

    public int getTrackCount() {
        return trackCount;
    }

    public int getTitleLineCount() {
        return titleLineCount;
    }

    public void setTitleLineCount(int titleLineCount) {
        this.titleLineCount = titleLineCount;
    }
}
