/*
 * Holds one listened playlist with getters and setters only; PlaylistConverter fills it from the
 * server model and reads it back.
 */
package com.ximalaya.ting.himalaya.db.model;

/**
 * A playlist the user listened to, as the listening history keeps it (updatedAt: last played, ms).
 */
public class PlaylistEntity {

    /**
     * A primitive, so an unset id reads as 0; it holds the server playlist id and is the only id
     * field.
     */
    private long playlistId;
    private String title;
    private String cover;
    /**
     * An int count, copied unchanged in both directions by PlaylistConverter.
     */
    private int trackCount;
    /**
     * Copied together with nickname from the model by PlaylistConverter.
     */
    private long uid;
    private String nickname;
    /**
     * Set by PlaylistConverter.toEntity to System.currentTimeMillis and never copied into the
     * model.
     */
    private long updatedAt;

    public long getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getTrackCount() {
        return trackCount;
    }

    public void setTrackCount(int trackCount) {
        this.trackCount = trackCount;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
