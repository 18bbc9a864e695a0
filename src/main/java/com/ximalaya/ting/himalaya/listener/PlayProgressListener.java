/*
 * Adapter over the player status interface with an empty body for every callback. A subclass
 * overrides only the callbacks it needs, such as progress and completion, and ignores the rest.
 */
package com.ximalaya.ting.himalaya.listener;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

/**
 * A player listener for those that only follow progress and completion: every callback does
 * nothing until overridden, and errors are left unhandled.
 */
public abstract class PlayProgressListener implements IXmPlayerStatusListener {

    @Override
    public void onPlayStart() {
    }

    @Override
    public void onPlayPause() {
    }

    @Override
    public void onPlayStop() {
    }

    @Override
    public void onSoundPlayComplete() {
    }

    @Override
    public void onSoundPrepared() {
    }

    @Override
    public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
    }

    @Override
    public void onBufferingStart() {
    }

    @Override
    public void onBufferingStop() {
    }

    @Override
    public void onBufferProgress(int percent) {
    }

    /**
     * Empty by default; override it to follow the playback position against the duration.
     */
    @Override
    public void onPlayProgress(int currPos, int duration) {
    }

    @Override
    public boolean onError(XmPlayerException exception) {
        // Returns false, so this adapter never claims an error as handled.
        return false;
    }
}
