package com.ximalaya.ting.himalaya.player;

import android.support.annotation.NonNull;

import com.ximalaya.ting.player.Snapshot;

/**
 * Told whenever the player's state changes (track, play/pause, buffering, errors), with the new
 * snapshot. Registered through {@link PlayerListenerManager}.
 */
public interface PlayerSnapshotListener {

    void onSnapshotChanged(@NonNull Snapshot snapshot);
}
