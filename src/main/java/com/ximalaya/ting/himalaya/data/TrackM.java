/*
 * Extends the SDK Track with a country string, a separate audio id and a flag that marks the track
 * as new.
 */
package com.ximalaya.ting.himalaya.data;

import com.ximalaya.ting.android.opensdk.model.track.Track;

public class TrackM extends Track{

    private String country;
    /**
     * audioId is stored apart from the inherited Track fields, and nothing here links the two.
     */
    private long audioId;
    private boolean isNewTrack;//是否是新声音

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public long getAudioId() {
        return audioId;
    }

    public void setAudioId(long audioId) {
        this.audioId = audioId;
    }

    public boolean isNewTrack() {
        return isNewTrack;
    }

    public void setNewTrack(boolean newTrack) {
        isNewTrack = newTrack;
    }
}
