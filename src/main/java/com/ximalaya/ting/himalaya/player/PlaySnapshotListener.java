package com.ximalaya.ting.himalaya.player;

/**
 * The snapshot listener under the name {@link PlayerEventDispatcher} takes.
 */
public interface PlaySnapshotListener extends PlayerSnapshotListener {
}
