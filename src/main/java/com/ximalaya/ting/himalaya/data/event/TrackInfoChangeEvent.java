/*
 * Wraps one TrackModel as an event carrying a replacement track, and its getter never hands back
 * null.
 */
package com.ximalaya.ting.himalaya.data.event;

import com.ximalaya.ting.himalaya.data.response.Album.TrackModel;

public class TrackInfoChangeEvent {

    private TrackModel newTrack;

    public TrackInfoChangeEvent(TrackModel newTrack) {
        this.newTrack = newTrack;
    }

    /**
     * When no track is stored, each call builds a fresh empty TrackModel, so two calls don't
     * return the same object.
     */
    public TrackModel getNewTrack() {
        if (newTrack == null) {
            return new TrackModel();
        }
        return newTrack;
    }

    public void setNewTrack(TrackModel newTrack) {
        this.newTrack = newTrack;
    }
}
