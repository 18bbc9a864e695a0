/*
 * A single callback that receives the current SleepTimer; calling getSecondsLeft() on it gives the
 * countdown to show.
 */
package com.ximalaya.ting.player.listener;

import com.ximalaya.ting.player.SleepTimer;

/**
 * Told when the sleep timer is set, ticks (each second) or ends; null means no timer.
 */
public interface SleepTimerListener {

    void onSleepTimerChanged(SleepTimer sleepTimer);
}
