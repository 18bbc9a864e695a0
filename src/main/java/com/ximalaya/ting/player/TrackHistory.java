/*
 * A per-track progress record, created by id inside the package and refreshed through update();
 * the getters read back the stored values, and progress is derived from position and length.
 */
package com.ximalaya.ting.player;

/**
 * How far a track was played: the position reached and the track's length (milliseconds), and
 * when it was last played.
 */
public class TrackHistory {

    private long trackId;
    private int playedTime;
    private int duration;
    private long lastPlayedAt;

    TrackHistory(long trackId) {
        this.trackId = trackId;
    }

    public long getTrackId() {
        return trackId;
    }

    public int getPlayedTime() {
        return playedTime;
    }

    public int getDuration() {
        return duration;
    }

    public long getLastPlayedAt() {
        return lastPlayedAt;
    }

    /** Percent played, 0 to 100. */
    public int getProgress() {
        if (duration <= 0) {
            return 0;
        }
        // Widened to long before multiplying so that playedTime * 100 cannot overflow int. For
        // example, 45,000 of 180,000 ms gives 25, and a position past the end is capped at 100.
        return (int) Math.min(100, (long) playedTime * 100 / duration);
    }

    void update(int playedTime, int duration, long now) {
        this.playedTime = Math.max(0, playedTime);
        // A zero or negative length keeps the last known one, so an update made before the media
        // length is known does not erase it.
        if (duration > 0) {
            this.duration = duration;
        }
        this.lastPlayedAt = now;
    }
}
