package com.ximalaya.ting.himalaya.player;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evbevo.ting.player.notification.PlayerNotificationManager;
import com.ximalaya.ting.player.PlayerManager;

/**
 * Keeps the app alive while it plays, as a foreground service showing the player notification,
 * and takes the notification's buttons.
 */
public class PlayerService extends Service {

    public static final String ACTION_PLAY_PAUSE = "com.ximalaya.ting.himalaya.player.PLAY_PAUSE";
    public static final String ACTION_NEXT = "com.ximalaya.ting.himalaya.player.NEXT";
    public static final String ACTION_PREVIOUS = "com.ximalaya.ting.himalaya.player.PREVIOUS";
    public static final String ACTION_STOP_FOREGROUND = "com.ximalaya.ting.himalaya.player.STOP_FOREGROUND";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        PlayerManager playerManager = PlayerManager.getInstance();
        if (ACTION_PLAY_PAUSE.equals(action)) {
            if (playerManager.getSnapshot().isPlaying()) {
                playerManager.pause();
            } else {
                playerManager.play();
            }
        } else if (ACTION_NEXT.equals(action)) {
            playerManager.playNext();
        } else if (ACTION_PREVIOUS.equals(action)) {
            playerManager.playPrevious();
        } else if (ACTION_STOP_FOREGROUND.equals(action)) {
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        startForeground(PlayerNotificationManager.NOTIFICATION_ID,
                PlayerNotificationManager.getInstance().buildNotification());
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
