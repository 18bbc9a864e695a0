package com.ximalaya.ting.himalaya.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * Started by XiMaLaYaService once that one is in the foreground: it goes to the foreground under
 * the same notification id and leaves it again at once, which takes the shared notification away
 * while XiMaLaYaService stays a foreground service. Then it stops itself.
 */
public class AssistService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(XiMaLaYaService.NOTIFICATION_ID, new Notification());
        stopForeground(true);
        stopSelf();
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
