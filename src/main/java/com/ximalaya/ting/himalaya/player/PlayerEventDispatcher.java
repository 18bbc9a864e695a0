package com.ximalaya.ting.himalaya.player;

/**
 * Registers snapshot listeners with {@link PlayerListenerManager}.
 */
public class PlayerEventDispatcher {

    public static void addListener(PlaySnapshotListener listener) {
        PlayerListenerManager.addSnapshotListener(listener);
    }

    public static void removeListener(PlaySnapshotListener listener) {
        PlayerListenerManager.removeSnapshotListener(listener);
    }
}
