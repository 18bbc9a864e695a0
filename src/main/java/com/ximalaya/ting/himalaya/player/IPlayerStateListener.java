package com.ximalaya.ting.himalaya.player;

import android.support.annotation.NonNull;

import com.ximalaya.ting.player.Snapshot;

/**
 * A snapshot listener told through {@link #onPlayerStateChanged}; registered with
 * {@link PlayerStateManager}.
 */
public interface IPlayerStateListener extends PlayerSnapshotListener {

    void onPlayerStateChanged(@NonNull Snapshot snapshot);

    @Override
    default void onSnapshotChanged(@NonNull Snapshot snapshot) {
        onPlayerStateChanged(snapshot);
    }
}
