/*
 * Sets a notification builder's small icon by the running Android version and returns that same
 * builder, so the call can sit inside a chain of builder calls.
 */
package com.ximalaya.ting.android.opensdk.player.appnotification;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ximalaya.ting.android.framework.R;

/**
 * Puts the app's notification icon on a notification: the flat one from Lollipop on, the
 * coloured one before.
 */
public class XmNotificationCreater {

    public static NotificationCompat.Builder setSmallIcon(Context context, NotificationCompat.Builder builder) {
        builder.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? R.drawable.ic_notification_small : R.drawable.ic_notification_normal);
        return builder;
    }
}
