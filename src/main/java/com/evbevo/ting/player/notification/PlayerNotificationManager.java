/*
 * Keeps one "now playing" notification in step with playback. init registers a listener that maps
 * player events to update(true), update(false) or remove(). update rebuilds the notification from
 * PlayerManager's current snapshot and posts it under NOTIFICATION_ID. remove cancels the
 * notification. mServiceStarted is shared state that starts PlayerService in the foreground once
 * per session and stops foreground once when the playlist is cleared. init must run first, because
 * the listener is added only there and buildNotification depends on mContext and mActivityClass.
 */
package com.evbevo.ting.player.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import com.ximalaya.ting.android.opensdk.player.appnotification.XmNotificationCreater;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.player.PlayerService;
import com.ximalaya.ting.player.PlayerException;
import com.ximalaya.ting.player.PlayerManager;
import com.ximalaya.ting.player.Snapshot;
import com.ximalaya.ting.player.Track;
import com.ximalaya.ting.player.listener.PlayerEventListener;

import java.util.List;

/**
 * The ongoing "now playing" notification: title, album, previous/play-pause/next buttons, and a
 * tap that opens the given activity on the player. Playing starts {@link PlayerService} in the
 * foreground; closing the player removes the notification.
 */
public class PlayerNotificationManager {

    /**
     * The same id is used by notify and by cancel, so each update replaces the earlier
     * notification instead of adding a new one.
     */
    public static final int NOTIFICATION_ID = 1001;
    private static final String CHANNEL_ID = "player";

    /**
     * It is volatile so that the double-checked lock in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile PlayerNotificationManager sInstance;

    private Context mContext;
    private Class<? extends Activity> mActivityClass;
    /**
     * Set by the first playing update and cleared only in remove(). Pause, stop, completion and
     * error leave it set, so resuming does not start the service a second time.
     */
    private boolean mServiceStarted;

    public static PlayerNotificationManager getInstance() {
        if (sInstance == null) {
            synchronized (PlayerNotificationManager.class) {
                if (sInstance == null) {
                    sInstance = new PlayerNotificationManager();
                }
            }
        }
        return sInstance;
    }

    private PlayerNotificationManager() {
    }

    public void init(Context context, Class<? extends Activity> activityClass) {
        // Later calls are ignored, even with another activity class, so the listener is registered
        // only once.
        if (mContext != null) {
            return;
        }
        // The application context is kept so the singleton never holds on to an activity.
        mContext = context.getApplicationContext();
        mActivityClass = activityClass;
        PlayerManager.getInstance().addPlayerEventListener(mEventListener);
    }

    public Notification buildNotification() {
        Snapshot snapshot = PlayerManager.getInstance().getSnapshot();
        Track current = snapshot.getTrack();
        String title = "";
        String album = "";
        // Only the opensdk Track subtype has a title and album. Any other Track, or none, leaves
        // both as empty strings.
        if (current instanceof com.ximalaya.ting.android.opensdk.model.track.Track) {
            com.ximalaya.ting.android.opensdk.model.track.Track track =
                    (com.ximalaya.ting.android.opensdk.model.track.Track) current;
            title = track.getTrackTitle();
            if (track.getAlbum() != null) {
                album = track.getAlbum().getAlbumTitle();
            }
        }
        Intent open = new Intent(mContext, mActivityClass);
        open.putExtra("notification_entry", true);
        // SINGLE_TOP reuses the activity if it is already on top, and then the notification_entry
        // extra arrives through onNewIntent.
        open.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Buffering counts as playing, so while a track loads the notification stays ongoing and
        // shows the pause action.
        boolean playing = snapshot.isPlaying() || snapshot.isBuffering();
        // setOngoing(playing) means the user can swipe the notification away only while playback
        // is not running. setOnlyAlertOnce keeps the frequent re-posts silent.
        NotificationCompat.Builder builder = XmNotificationCreater.setSmallIcon(mContext,
                new NotificationCompat.Builder(mContext, CHANNEL_ID))
                .setContentTitle(title)
                .setContentText(album)
                .setOngoing(playing)
                .setOnlyAlertOnce(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(PendingIntent.getActivity(mContext, 0, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .addAction(R.mipmap.ic_playbar_play, mContext.getString(R.string.player_action_previous),
                        serviceIntent(PlayerService.ACTION_PREVIOUS, 1))
                .addAction(playing ? R.mipmap.ic_playbar_pause : R.mipmap.ic_playbar_play,
                        mContext.getString(playing ? R.string.player_action_pause : R.string.player_action_play),
                        serviceIntent(PlayerService.ACTION_PLAY_PAUSE, 2))
                .addAction(R.mipmap.ic_playbar_play, mContext.getString(R.string.player_action_next),
                        serviceIntent(PlayerService.ACTION_NEXT, 3));
        return builder.build();
    }

    /**
     * Each button has its own action and request code (1, 2 or 3). FLAG_UPDATE_CURRENT reuses a
     * matching PendingIntent with the new intent, and FLAG_IMMUTABLE stops senders from changing
     * it.
     */
    private PendingIntent serviceIntent(String action, int requestCode) {
        Intent intent = new Intent(mContext, PlayerService.class).setAction(action);
        return PendingIntent.getService(mContext, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void update(boolean playing) {
        // On the first playing event the service is started before the notification is posted. A
        // false update only refreshes the notification and never stops the service.
        if (playing && !mServiceStarted) {
            mServiceStarted = true;
            ContextCompat.startForegroundService(mContext, new Intent(mContext, PlayerService.class));
        }
        try {
            NotificationManagerCompat.from(mContext).notify(NOTIFICATION_ID, buildNotification());
        } catch (SecurityException e) {
            // notifications not allowed: playback goes on without one
        }
    }

    private void remove() {
        // ACTION_STOP_FOREGROUND is sent only if update started the service, and the flag is reset
        // so the next playing event starts it again. The notification is cancelled in every case.
        if (mServiceStarted) {
            mServiceStarted = false;
            mContext.startService(new Intent(mContext, PlayerService.class)
                    .setAction(PlayerService.ACTION_STOP_FOREGROUND));
        }
        NotificationManagerCompat.from(mContext).cancel(NOTIFICATION_ID);
    }

    /**
     * Only start, pause, stop, completion, error and playlist-clear events touch the notification.
     * Position, buffering and playlist edits leave it as it is. onStarting and onStarted both call
     * update(true), and the second call only re-posts.
     */
    private final PlayerEventListener<Track> mEventListener = new PlayerEventListener<Track>() {
        @Override
        public void onPlaylistSet(List<Track> tracks, Snapshot snapshot) {
        }

        @Override
        public void onInitialized(@NonNull Track track, @NonNull Snapshot snapshot) {
        }

        @Override
        public void onPrepared(@NonNull Snapshot snapshot) {
        }

        @Override
        public void onStarting(@NonNull Snapshot snapshot) {
            update(true);
        }

        @Override
        public void onStarted(@NonNull Snapshot snapshot) {
            update(true);
        }

        @Override
        public void onPositionChanged(int position, int duration) {
        }

        @Override
        public void onBufferingStart(Snapshot snapshot) {
        }

        @Override
        public void onBufferingStop(Snapshot snapshot) {
        }

        @Override
        public void onCacheChanged(int percent) {
        }

        @Override
        public void onPaused(@NonNull Snapshot snapshot) {
            update(false);
        }

        @Override
        public void onStopped(@NonNull Snapshot snapshot) {
            update(false);
        }

        @Override
        public void onCompleted(@NonNull Snapshot snapshot) {
            update(false);
        }

        @Override
        public void onError(PlayerException exception, Snapshot snapshot) {
            update(false);
        }

        @Override
        public void onPlaylistReversed(List<Track> tracks, Snapshot snapshot) {
        }

        @Override
        public void onTrackMoved(List<Track> tracks, int sourceIndex, int targetIndex, Snapshot snapshot) {
        }

        @Override
        public void onTrackAdded(List<Track> tracks, List<Track> addedTracks, int startIndex, Snapshot snapshot) {
        }

        @Override
        public void onTrackRemoved(List<Track> tracks, Track track, int index, Snapshot snapshot) {
        }

        @Override
        public void onPlaylistCleared() {
            remove();
        }
    };
}
