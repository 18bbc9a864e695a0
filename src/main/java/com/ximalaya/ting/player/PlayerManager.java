/*
 * A process-wide singleton that forwards playback commands to Player.getInstance() and adds three
 * things on top: one-shot connection callbacks, a sleep timer driven from the main looper, and a
 * capped, recency-ordered play history stored as JSON in SharedPreferences. init must run first,
 * since it fixes the context, loads the stored history and registers mRecorder. mRecorder is the
 * internal listener that turns engine events into history records and media-session states, and it
 * seeks newly initialized tracks back to their saved position. A timed sleep timer ticks once a
 * second until it runs out, while an end-of-track timer relies on the engine's pause-after-current
 * flag and is dropped on completion.
 */
package com.ximalaya.ting.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.media.data.MediaDataManager;
import com.ximalaya.ting.player.listener.PlayerConnectListener;
import com.ximalaya.ting.player.listener.PlayerEventListener;
import com.ximalaya.ting.player.listener.SleepTimerListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's handle on the player: connection, commands, listeners, the sleep timer and the
 * per-track play history (how far each track was played, kept in preferences). The engine runs
 * in this process, so connecting is immediate.
 */
public class PlayerManager {

    private static final String PREFS_NAME = "player_history";
    private static final String KEY_TRACK_HISTORY = "track_history";
    /**
     * Once a new entry pushes the map past this size, the least recently accessed entries are
     * evicted.
     */
    private static final int MAX_HISTORY = 100;
    /** A track played to within this of its end counts as finished and starts over next time. */
    private static final int FINISHED_MARGIN_MS = 3000;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile PlayerManager sInstance;

    private Context mContext;
    /**
     * Set only by connect and never reset in this code, so connecting happens once per process.
     */
    private boolean mConnected;
    private MediaSession mMediaSession;
    private final List<PlayerConnectListener> mConnectListeners = new CopyOnWriteArrayList<>();
    private final List<SleepTimerListener> mSleepTimerListeners = new CopyOnWriteArrayList<>();
    private SleepTimer mSleepTimer;
    /**
     * The true flag makes the map access-ordered: both get and put move an entry to the end, so
     * the first key is always the least recently used one. Because reads also change the order,
     * every access, lookups included, is done under the map's lock.
     */
    private final LinkedHashMap<Long, TrackHistory> mHistories = new LinkedHashMap<>(16, 0.75f, true);
    /**
     * Posts to the main looper, so the ticker and the listener callbacks it triggers run on the
     * main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mSleepTicker = new Runnable() {
        @Override
        public void run() {
            // Reads the field once, because cancel or a new timer can replace mSleepTimer between
            // the checks.
            SleepTimer timer = mSleepTimer;
            // A tick that was still queued after a cancel or a switch to an end-of-track timer
            // simply ends the chain.
            if (timer == null || timer.getType() != SleepTimer.TYPE_TIME) {
                return;
            }
            // On expiry the timer is cleared before pausing, and listeners receive null; otherwise
            // they get the running timer and the tick reposts itself one second later.
            if (timer.getSecondsLeft() <= 0) {
                mSleepTimer = null;
                Player.getInstance().pause();
                notifySleepTimer(null);
            } else {
                notifySleepTimer(timer);
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public static PlayerManager getInstance() {
        if (sInstance == null) {
            synchronized (PlayerManager.class) {
                if (sInstance == null) {
                    sInstance = new PlayerManager();
                }
            }
        }
        return sInstance;
    }

    private PlayerManager() {
    }

    /**
     * @param dataManager     the stream settings (headers) for this process, or null
     * @param eventHandler    the app's reactions to player events (errors...), or null
     * @param sessionCallback handles media buttons through a media session, or null
     */
    public void init(Context context, MediaDataManager dataManager, PlayerEventListener eventHandler,
                     MediaSession.Callback sessionCallback) {
        // Keeps the application context, because the singleton outlives any Activity that might be
        // passed in.
        mContext = context.getApplicationContext();
        // With no data manager, the engine is initialized with null headers.
        Player.getInstance().init(mContext, dataManager != null ? dataManager.getHeaders() : null);
        // History is loaded before mRecorder is registered, so the first onInitialized already
        // sees the stored positions.
        loadHistories();
        Player.getInstance().addListener(mRecorder);
        if (eventHandler != null) {
            Player.getInstance().addListener(eventHandler);
        }
        if (sessionCallback != null) {
            // The media session exists only when a callback is given; otherwise updateSession does
            // nothing.
            mMediaSession = new MediaSession(mContext, "player");
            mMediaSession.setCallback(sessionCallback);
        }
    }

    public void connect() {
        if (mConnected) {
            return;
        }
        // The flag is set before the callbacks run, so a listener added during one of them is
        // called at once instead of being queued and lost by the clear below.
        mConnected = true;
        for (PlayerConnectListener listener : mConnectListeners) {
            listener.onConnected();
        }
        // Queued listeners are one-shot; the copy-on-write list lets them be removed safely while
        // the loop is still running.
        mConnectListeners.clear();
    }

    public boolean isConnected() {
        return mConnected;
    }

    /** Called at once when already connected, otherwise on connection. */
    public void addConnectListener(PlayerConnectListener listener) {
        if (listener == null) {
            return;
        }
        if (mConnected) {
            listener.onConnected();
        } else if (!mConnectListeners.contains(listener)) {
            mConnectListeners.add(listener);
        }
    }

    public void removeConnectListener(PlayerConnectListener listener) {
        mConnectListeners.remove(listener);
    }

    public void addPlayerEventListener(PlayerEventListener listener) {
        Player.getInstance().addListener(listener);
    }

    public void removePlayerEventListener(PlayerEventListener listener) {
        Player.getInstance().removeListener(listener);
    }

    /**
     * This and the pairs below are aliases that register with the engine in the same way as
     * addPlayerEventListener.
     */
    public void addPlayerListener(PlayerEventListener listener) {
        addPlayerEventListener(listener);
    }

    public void removePlayerListener(PlayerEventListener listener) {
        removePlayerEventListener(listener);
    }

    public void addPlayStatusListener(PlayerEventListener listener) {
        addPlayerEventListener(listener);
    }

    public void removePlayStatusListener(PlayerEventListener listener) {
        removePlayerEventListener(listener);
    }

    public Snapshot getSnapshot() {
        return Player.getInstance().getSnapshot();
    }

    public List<Track> getPlaylist() {
        return Player.getInstance().getPlaylist();
    }

    public Track getCurrentTrack() {
        return Player.getInstance().getCurrentTrack();
    }

    public void setPlaylist(List<? extends Track> tracks, int index, boolean play) {
        Player.getInstance().setPlaylist(tracks, index, play);
    }

    public void replacePlaylist(List<? extends Track> tracks, int index) {
        Player.getInstance().replacePlaylist(tracks, index);
    }

    public void addTracks(List<? extends Track> tracks, int startIndex) {
        Player.getInstance().addTracks(tracks, startIndex);
    }

    public void reversePlaylist() {
        Player.getInstance().reversePlaylist();
    }

    public void play() {
        Player.getInstance().play();
    }

    public void pause() {
        Player.getInstance().pause();
    }

    public void playAtIndex(int index) {
        Player.getInstance().playAtIndex(index);
    }

    public boolean hasNext() {
        return Player.getInstance().hasNext();
    }

    public boolean hasPrevious() {
        return Player.getInstance().hasPrevious();
    }

    public void playNext() {
        Player.getInstance().playNext();
    }

    public void playPrevious() {
        Player.getInstance().playPrevious();
    }

    public void seekTo(int position) {
        Player.getInstance().seekTo(position);
    }

    public void setSpeed(float speed) {
        Player.getInstance().setSpeed(speed);
    }

    /** Closes the player: playback stops and the queue is emptied. */
    public void stop() {
        Player.getInstance().clearPlaylist();
    }

    /** A queued track finished downloading: later plays of it read the local file. */
    public void onTrackDownloaded(Track track) {
        if (track != null) {
            Player.getInstance().replaceTrack(track);
        }
    }

    public SleepTimer getSleepTimer() {
        return mSleepTimer;
    }

    public void setSleepTimer(SleepTimer sleepTimer) {
        if (sleepTimer == null) {
            cancelSleepTimer();
            return;
        }
        // Drops any pending tick first, so that only one ticker chain is ever running.
        mHandler.removeCallbacks(mSleepTicker);
        sleepTimer.start();
        mSleepTimer = sleepTimer;
        // Any type other than end-of-track turns the engine flag off again, so switching timer
        // types needs no separate cancel.
        Player.getInstance().setPauseAfterCurrent(sleepTimer.getType() == SleepTimer.TYPE_END_OF_TRACK);
        notifySleepTimer(sleepTimer);
        if (sleepTimer.getType() == SleepTimer.TYPE_TIME) {
            // The first tick comes one second after start; listeners were already notified once
            // just above.
            mHandler.postDelayed(mSleepTicker, 1000);
        }
    }

    public void cancelSleepTimer() {
        mHandler.removeCallbacks(mSleepTicker);
        // The flag is always cleared, but listeners are told only when a timer was actually set.
        Player.getInstance().setPauseAfterCurrent(false);
        if (mSleepTimer != null) {
            mSleepTimer = null;
            notifySleepTimer(null);
        }
    }

    public void addSleepTimerListener(SleepTimerListener listener) {
        if (listener != null && !mSleepTimerListeners.contains(listener)) {
            mSleepTimerListeners.add(listener);
        }
    }

    public void removeSleepTimerListener(SleepTimerListener listener) {
        mSleepTimerListeners.remove(listener);
    }

    private void notifySleepTimer(SleepTimer timer) {
        for (SleepTimerListener listener : mSleepTimerListeners) {
            listener.onSleepTimerChanged(timer);
        }
    }

    /** How far the track was played, or null if it never was. */
    public TrackHistory getTrackHistory(long trackId) {
        synchronized (mHistories) {
            return mHistories.get(trackId);
        }
    }

    /**
     * Creates or refreshes the history entry for the track's data id with the position, duration
     * and current time. save is false for position ticks, so preferences are written only on
     * start, pause, stop and completion.
     */
    private void record(Track track, int position, int duration, boolean save) {
        if (track == null) {
            return;
        }
        if (duration <= 0) {
            // The track's duration is multiplied by 1000 to match the millisecond positions; for
            // example, 245 becomes 245000.
            duration = track.getDuration() * 1000;
        }
        synchronized (mHistories) {
            TrackHistory history = mHistories.get(track.getDataId());
            if (history == null) {
                history = new TrackHistory(track.getDataId());
                mHistories.put(track.getDataId(), history);
                while (mHistories.size() > MAX_HISTORY) {
                    // Removes the first key, which is the least recently accessed: adding a 101st
                    // track evicts the one left untouched the longest.
                    mHistories.remove(mHistories.keySet().iterator().next());
                }
            }
            history.update(position, duration, System.currentTimeMillis());
        }
        // Serializes outside the lock; saveHistories copies the values under the lock itself.
        if (save) {
            saveHistories();
        }
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void loadHistories() {
        // A missing or empty string leaves the map empty. Entries are put in their saved order,
        // which was access order, so recency survives a restart.
        String json = prefs().getString(KEY_TRACK_HISTORY, null);
        List<TrackHistory> list = TextUtils.isEmpty(json) ? null
                : new Gson().<List<TrackHistory>>fromJson(json, new TypeToken<List<TrackHistory>>() {
                }.getType());
        synchronized (mHistories) {
            mHistories.clear();
            if (list != null) {
                for (TrackHistory history : list) {
                    mHistories.put(history.getTrackId(), history);
                }
            }
        }
    }

    private void saveHistories() {
        // Guards against calls that come before init has set the context.
        if (mContext == null) {
            return;
        }
        List<TrackHistory> list;
        synchronized (mHistories) {
            // Copies under the lock so that the slow JSON work and the write do not block readers.
            list = new ArrayList<>(mHistories.values());
        }
        // apply writes asynchronously, so a save made from an event never blocks the calling
        // thread.
        prefs().edit().putString(KEY_TRACK_HISTORY, new Gson().toJson(list)).apply();
    }

    private void updateSession(int state) {
        if (mMediaSession == null) {
            return;
        }
        // The session stays active for every state except stopped and none, including paused and
        // error.
        mMediaSession.setActive(state != PlaybackState.STATE_STOPPED && state != PlaybackState.STATE_NONE);
        mMediaSession.setPlaybackState(new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE
                        | PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_SKIP_TO_NEXT
                        | PlaybackState.ACTION_SKIP_TO_PREVIOUS | PlaybackState.ACTION_SEEK_TO
                        | PlaybackState.ACTION_STOP)
                .setState(state, Player.getInstance().getPosition(), Player.getInstance().getSpeed())
                .build());
    }

    /** Keeps the play history and the sleep timer in step with the engine. */
    private final PlayerEventListener<Track> mRecorder = new PlayerEventListener<Track>() {
        @Override
        public void onPlaylistSet(List<Track> tracks, Snapshot snapshot) {
        }

        @Override
        public void onInitialized(@NonNull Track track, @NonNull Snapshot snapshot) {
            // For example, 120000 played of 600000 seeks to 120000, while 598000 of 600000 fails
            // 598000 < 597000 and the track plays from the start. A zero played time never seeks.
            TrackHistory history = getTrackHistory(track.getDataId());
            // Resume where the track was left, unless it was played to the end.
            if (history != null && history.getPlayedTime() > 0
                    && history.getPlayedTime() < history.getDuration() - FINISHED_MARGIN_MS) {
                Player.getInstance().seekTo(history.getPlayedTime());
            }
        }

        @Override
        public void onPrepared(@NonNull Snapshot snapshot) {
        }

        @Override
        public void onStarting(@NonNull Snapshot snapshot) {
            updateSession(PlaybackState.STATE_BUFFERING);
        }

        @Override
        public void onStarted(@NonNull Snapshot snapshot) {
            // A start is saved at once, so history written before a crash reflects that the track
            // was begun.
            record(snapshot.getTrack(), snapshot.getPosition(), snapshot.getDuration(), true);
            updateSession(PlaybackState.STATE_PLAYING);
        }

        @Override
        public void onPositionChanged(int position, int duration) {
            // This event carries no snapshot, so the position is attributed to whatever track the
            // engine reports as current.
            record(Player.getInstance().getCurrentTrack(), position, duration, false);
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
            record(snapshot.getTrack(), snapshot.getPosition(), snapshot.getDuration(), true);
            updateSession(PlaybackState.STATE_PAUSED);
        }

        @Override
        public void onStopped(@NonNull Snapshot snapshot) {
            record(snapshot.getTrack(), snapshot.getPosition(), snapshot.getDuration(), true);
            updateSession(PlaybackState.STATE_STOPPED);
        }

        @Override
        public void onCompleted(@NonNull Snapshot snapshot) {
            int duration = snapshot.getDuration();
            // Recording the position as equal to the duration puts the track inside the finished
            // margin, so its next play starts over.
            record(snapshot.getTrack(), duration, duration, true);
            // An end-of-track timer is used up by the completion and listeners receive null; a
            // timed timer keeps running.
            if (mSleepTimer != null && mSleepTimer.getType() == SleepTimer.TYPE_END_OF_TRACK) {
                mSleepTimer = null;
                notifySleepTimer(null);
            }
            updateSession(PlaybackState.STATE_PAUSED);
        }

        @Override
        public void onError(PlayerException exception, Snapshot snapshot) {
            // An error only changes the session state; no history is recorded for it.
            updateSession(PlaybackState.STATE_ERROR);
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
            // A cleared queue, which is also what stop causes, reports stopped and so makes the
            // session inactive.
            updateSession(PlaybackState.STATE_STOPPED);
        }
    };
}
