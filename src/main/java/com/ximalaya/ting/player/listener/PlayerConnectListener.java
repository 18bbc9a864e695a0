/*
 * A single-method callback; it is the point at which code may start sending commands to the
 * player.
 */
package com.ximalaya.ting.player.listener;

/**
 * Told once the player can take commands.
 */
public interface PlayerConnectListener {

    void onConnected();
}
