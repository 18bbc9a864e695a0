/*
 * Data record of the album a track points to: id, title, three cover sizes, two recommendation
 * fields, a serialize status and an update time, all with plain accessors. getValidCover picks the
 * best cover available, preferring the largest.
 */
package com.ximalaya.ting.android.opensdk.model.album;

import android.text.TextUtils;

/** The album a track belongs to, as carried inside the track. */
public class SubordinatedAlbum {

    private long albumId;
    private String albumTitle;
    private String coverUrlSmall;
    private String coverUrlMiddle;
    private String coverUrlLarge;
    private String recSrc;
    private String recTrack;
    private int serializeStatus;
    private long uptoDateTime;

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public String getCoverUrlSmall() {
        return coverUrlSmall;
    }

    public void setCoverUrlSmall(String coverUrlSmall) {
        this.coverUrlSmall = coverUrlSmall;
    }

    public String getCoverUrlMiddle() {
        return coverUrlMiddle;
    }

    public void setCoverUrlMiddle(String coverUrlMiddle) {
        this.coverUrlMiddle = coverUrlMiddle;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public void setCoverUrlLarge(String coverUrlLarge) {
        this.coverUrlLarge = coverUrlLarge;
    }

    public String getRecSrc() {
        return recSrc;
    }

    public void setRecSrc(String recSrc) {
        this.recSrc = recSrc;
    }

    public String getRecTrack() {
        return recTrack;
    }

    public void setRecTrack(String recTrack) {
        this.recTrack = recTrack;
    }

    public int getSerializeStatus() {
        return serializeStatus;
    }

    public void setSerializeStatus(int serializeStatus) {
        this.serializeStatus = serializeStatus;
    }

    public long getUptoDateTime() {
        return uptoDateTime;
    }

    public void setUptoDateTime(long uptoDateTime) {
        this.uptoDateTime = uptoDateTime;
    }

    /** First non-empty of the large, middle and small covers. */
    public String getValidCover() {
        // TextUtils.isEmpty treats null and an empty string alike, so an empty large cover falls
        // through. E.g. a large cover of "" and a middle cover of null give the small cover.
        if (!TextUtils.isEmpty(coverUrlLarge)) {
            return coverUrlLarge;
        }
        if (!TextUtils.isEmpty(coverUrlMiddle)) {
            return coverUrlMiddle;
        }
        // Returned even when empty or null, so callers may still get no usable url.
        return coverUrlSmall;
    }
}
