/*
 * Builds a share model from a Track's data id and title, linking to track/<id> under the web
 * server.
 */
package com.ximalaya.ting.himalaya.data.share;

import com.ximalaya.ting.android.opensdk.model.track.Track;

/**
 * Shares an episode page.
 */
public class TrackShareModel extends BaseShareModel {

    public TrackShareModel(Track track) {
        super(TYPE_TRACK, track.getDataId(), track.getTrackTitle());
    }

    @Override
    public String getShareUrl() {
        return webUrl("track/" + id);
    }
}
