/*
 * Holds one play-history row. HistoryManager.insert builds a fresh copy of the caller's record and
 * reuses the stored row's id, so each episode keeps a single row.
 */
package com.ximalaya.ting.himalaya.db.entity;

/**
 * A played episode of the user's database: how far it was heard (ms) and when.
 */
public class HistoryEntity {

    /**
     * Null for a new row; HistoryManager reuses an existing id so that insertOrReplace overwrites
     * the row instead of adding one.
     */
    private Long id;
    private long trackId;
    private long albumId;
    /**
     * progress and duration are int milliseconds, which caps them near 24.8 days (2,147,483,647
     * ms).
     */
    private int progress;
    private int duration;
    /**
     * HistoryManager.insert drops a record whose updatedAt is older than the stored one, and
     * queryAll sorts on it in descending order.
     */
    private long updatedAt;

    public HistoryEntity() {
    }

    public HistoryEntity(Long id, long trackId, long albumId, int progress, int duration, long updatedAt) {
        this.id = id;
        this.trackId = trackId;
        this.albumId = albumId;
        this.progress = progress;
        this.duration = duration;
        this.updatedAt = updatedAt;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTrackId() {
        return trackId;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
