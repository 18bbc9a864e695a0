/*
 * Turns media-session transport commands into calls on the shared PlayerManager instance, one call
 * per command, with no state of its own.
 */
package com.ximalaya.ting.himalaya.player;

import android.media.session.MediaSession;

import com.ximalaya.ting.player.PlayerManager;

/**
 * Media buttons (headset, lock screen, car) drive the player through the media session.
 */
public class XMediaSessionCallback extends MediaSession.Callback {

    @Override
    public void onPlay() {
        PlayerManager.getInstance().play();
    }

    @Override
    public void onPause() {
        PlayerManager.getInstance().pause();
    }

    @Override
    public void onSkipToNext() {
        PlayerManager.getInstance().playNext();
    }

    @Override
    public void onSkipToPrevious() {
        PlayerManager.getInstance().playPrevious();
    }

    @Override
    public void onSeekTo(long pos) {
        // The session's long position is narrowed to the int that seekTo takes.
        PlayerManager.getInstance().seekTo((int) pos);
    }

    @Override
    public void onStop() {
        // Stop is handled exactly like pause here.
        PlayerManager.getInstance().pause();
    }
}
