package com.ximalaya.ting.himalaya.player;

/**
 * Registers player state listeners with {@link PlayerListenerManager}.
 */
public class PlayerStateManager {

    public static void addListener(IPlayerStateListener listener) {
        PlayerListenerManager.addSnapshotListener(listener);
    }

    public static void removeListener(IPlayerStateListener listener) {
        PlayerListenerManager.removeSnapshotListener(listener);
    }
}
