package com.ximalaya.ting.himalaya.callback.play;

/**
 * The play-queue sheet of the legacy player: pages through the album like the episode list.
 */
public interface PlayListView extends RefreshCallback {
}
