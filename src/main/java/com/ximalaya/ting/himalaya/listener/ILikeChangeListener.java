/*
 * Passes listeners the whole changed Track rather than an id and a flag.
 */
package com.ximalaya.ting.himalaya.listener;

import com.ximalaya.ting.android.opensdk.model.track.Track;

/**
 * Told when an episode's like state changes on any screen.
 */
public interface ILikeChangeListener {
    void onLikeChanged(Track track);
}
