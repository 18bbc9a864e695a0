/*
 * Play-history entry that holds either a track or a radio, with isRadio telling which is set. The
 * constructors take updateAt from the item's own time when it is positive, and from the current
 * clock otherwise. Setting the end time later moves updateAt to it. The album accessors give 0 or
 * null for radios and for tracks without an album.
 */
package com.ximalaya.ting.android.opensdk.model.history;

import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.track.Track;

/**
 * One entry of the play history: either a track or a radio, with when it was played, whether it
 * was deleted (kept until synced) and the album's list direction.
 */
public class HistoryModel {

    /**
     * Set by the constructors. The default constructor leaves it false with neither item set.
     */
    public boolean isRadio;
    private Track track;
    private Radio radio;
    private boolean deleted;
    private long deleteTime;
    private long startedAt;
    private long endedAt;
    private long updateAt;
    private int direction;
    private boolean sync;

    public HistoryModel() {
    }

    public HistoryModel(Track track, boolean deleted) {
        this.track = track;
        this.isRadio = false;
        this.deleted = deleted;
        // A track with no recorded play time (0 or less), or a null track, is stamped with the
        // current time.
        this.updateAt = track != null && track.getLastPlayedMills() > 0
                ? track.getLastPlayedMills() : System.currentTimeMillis();
    }

    public HistoryModel(Radio radio, boolean deleted) {
        this.radio = radio;
        this.isRadio = true;
        this.deleted = deleted;
        this.updateAt = radio != null && radio.getUpdateAt() > 0
                ? radio.getUpdateAt() : System.currentTimeMillis();
    }

    public Track getTrack() {
        return track;
    }

    public Radio getRadio() {
        return radio;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public long getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
    }

    public void setStartEndTime(long startedAt, long endedAt) {
        this.startedAt = startedAt;
        this.endedAt = endedAt;
        // The end of play becomes the update time, replacing the one from construction; startedAt
        // is only stored.
        this.updateAt = endedAt;
    }

    public long getEndedAt() {
        return endedAt;
    }

    public void setEndedAt(long endedAt) {
        this.endedAt = endedAt;
        this.updateAt = endedAt;
    }

    public long getUpdateAt() {
        return updateAt;
    }

    public long getAlbumId() {
        // 0 stands for no album: a radio, a missing track, or a track without an album.
        return !isRadio && track != null && track.getAlbum() != null ? track.getAlbum().getAlbumId() : 0;
    }

    public String getAlbumTitle() {
        return !isRadio && track != null && track.getAlbum() != null ? track.getAlbum().getAlbumTitle() : null;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }
}
