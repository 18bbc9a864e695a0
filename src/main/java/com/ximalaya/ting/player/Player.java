/*
 * Keeps a play queue with an index into it and drives one MediaPlayer at a time for the current
 * track. open() releases the old player and resets per-track state, prepare() builds a new player
 * or first fetches an address on a worker thread, and the MediaPlayer callbacks move mState on
 * from PREPARING to PREPARED, STARTED, PAUSED and COMPLETED. Every callback ignores any player
 * other than mMediaPlayer, so a released player's late events cannot touch the current track. Each
 * change is sent to every listener with a fresh Snapshot, and a handler ticker reports the
 * position once a second while playing.
 */
package com.ximalaya.ting.player;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ximalaya.ting.player.listener.PlayerEventListener;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The playback engine: a play queue played through android.media.MediaPlayer, one track at a
 * time. It moves to the next track when one completes, and tells its listeners of every change on
 * the main thread. Commands are expected on the main thread.
 */
public class Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnSeekCompleteListener {

    /**
     * Values of mState. isPrepared() treats PREPARED, STARTED, PAUSED and COMPLETED as the states
     * in which the media player can be asked for position and duration.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_STARTED = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_STOPPED = 5;
    public static final int STATE_COMPLETED = 6;
    public static final int STATE_ERROR = 7;

    /** At the end of a track, play the next one; stop after the last. */
    public static final int PLAY_MODE_LIST = 0;
    /** Repeat the current track. */
    public static final int PLAY_MODE_SINGLE_LOOP = 1;
    /** At the end of a track, play another one picked at random. */
    public static final int PLAY_MODE_RANDOM = 2;
    /** Like PLAY_MODE_LIST, going back to the first track after the last. */
    public static final int PLAY_MODE_LIST_LOOP = 3;

    /**
     * The first report comes one interval after start(), then one every interval while the state
     * stays STARTED.
     */
    private static final int POSITION_INTERVAL_MS = 1000;

    /**
     * Volatile so that the double-checked lock in getInstance() never hands another thread a
     * half-built instance.
     */
    private static volatile Player sInstance;

    private Context mContext;
    private Map<String, String> mHeaders;
    private MediaPlayer mMediaPlayer;
    private final List<Track> mPlaylist = new ArrayList<>();
    /**
     * -1 when no track is current. Queue edits shift it so it keeps pointing at the same track.
     */
    private int mIndex = -1;
    private int mState = STATE_IDLE;
    /**
     * onPrepared() starts playback only if this is still true, so pause() during preparing clears
     * it to cancel the coming start.
     */
    private boolean mPlayWhenPrepared;
    /**
     * Position in ms to apply once prepared, or -1 for none. stop() stores the stopped position
     * here, so a later play() resumes from it.
     */
    private int mPendingSeek = -1;
    /** Target of a seek the media player has not finished yet; its position until then. */
    private int mSeekingTo = -1;
    private float mSpeed = 1.0f;
    /**
     * Last percent from onBufferingUpdate(); open() resets it to 0 for each new track.
     */
    private int mBufferedPercent;
    private boolean mBuffering;
    private boolean mPauseAfterCurrent;
    private int mPlayMode = PLAY_MODE_LIST;
    private final Random mRandom = new Random();
    private final List<PlayerEventListener> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * While in STARTED, reports position and duration, then reschedules itself. Once the state has
     * left STARTED, the next run returns without rescheduling, so the loop also ends on its own.
     */
    private final Runnable mPositionTicker = new Runnable() {
        @Override
        public void run() {
            if (mState != STATE_STARTED) {
                return;
            }
            int position = getPosition();
            int duration = getDuration();
            for (PlayerEventListener listener : mListeners) {
                listener.onPositionChanged(position, duration);
            }
            mHandler.postDelayed(this, POSITION_INTERVAL_MS);
        }
    };

    /**
     * Where the address of a track that came without one (a paid episode) is asked for. Called on
     * a worker thread; null when there is none.
     */
    public interface UrlSource {
        String fetchPlayUrl(Track track);
    }

    private UrlSource mUrlSource;
    /** Addresses the url source gave, by track id, until the track is prepared with one. */
    private final Map<Long, String> mFetchedUrls = new ConcurrentHashMap<>();

    /**
     * Double-checked locking: only the first callers take the lock, and the second null check
     * keeps two racing threads from each building an instance.
     */
    public static Player getInstance() {
        if (sInstance == null) {
            synchronized (Player.class) {
                if (sInstance == null) {
                    sInstance = new Player();
                }
            }
        }
        return sInstance;
    }

    private Player() {
    }

    /** Headers (e.g. User-Agent) sent with every stream request; null for none. */
    void init(Context context, Map<String, String> headers) {
        // Keeps the application context rather than the given one, since the singleton outlives
        // any activity.
        mContext = context.getApplicationContext();
        mHeaders = headers;
    }

    public void setUrlSource(UrlSource source) {
        mUrlSource = source;
    }

    public void addListener(PlayerEventListener listener) {
        // Null and duplicate listeners are ignored. The copy-on-write list lets a listener add or
        // remove listeners while an event is being dispatched.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(PlayerEventListener listener) {
        mListeners.remove(listener);
    }

    public Snapshot getSnapshot() {
        return new Snapshot(getCurrentTrack(), mIndex, mState, getPosition(), getDuration(),
                mBufferedPercent, mBuffering, mSpeed);
    }

    public List<Track> getPlaylist() {
        // Returns a copy, so callers cannot change the queue behind the index.
        return new ArrayList<>(mPlaylist);
    }

    public Track getCurrentTrack() {
        return mIndex >= 0 && mIndex < mPlaylist.size() ? mPlaylist.get(mIndex) : null;
    }

    public int getIndex() {
        return mIndex;
    }

    public float getSpeed() {
        return mSpeed;
    }

    /** Replaces the queue and makes the track at index current; plays it when play is true. */
    public void setPlaylist(List<? extends Track> tracks, int index, boolean play) {
        // Releases the old player first, so none of its callbacks can reach the new queue.
        releaseMediaPlayer();
        mPlaylist.clear();
        if (tracks != null) {
            mPlaylist.addAll(tracks);
        }
        // Listeners are told of the new queue with no current track and IDLE state before any
        // track is opened.
        mIndex = -1;
        mState = STATE_IDLE;
        Snapshot snapshot = getSnapshot();
        List<Track> copy = getPlaylist();
        for (PlayerEventListener listener : mListeners) {
            listener.onPlaylistSet(copy, snapshot);
        }
        if (!mPlaylist.isEmpty()) {
            // The index is clamped into range: with 3 tracks, 7 opens index 2 and -1 opens index
            // 0. A null or empty list leaves the index at -1.
            open(Math.max(0, Math.min(index, mPlaylist.size() - 1)), play);
        }
    }

    /**
     * Replaces the queue with a re-ordered or longer copy whose track at index is the current
     * one; playback goes on undisturbed.
     */
    public void replacePlaylist(List<? extends Track> tracks, int index) {
        Track current = getCurrentTrack();
        // Tracks are compared by data id. If the current track is not at index in the new list,
        // the whole queue is reset through setPlaylist(), which keeps playing only if playback was
        // running or about to start.
        if (tracks == null || index < 0 || index >= tracks.size() || current == null
                || tracks.get(index).getDataId() != current.getDataId()) {
            setPlaylist(tracks, index, mState == STATE_STARTED || mPlayWhenPrepared);
            return;
        }
        // The media player is left untouched; only the queue and the index change.
        mPlaylist.clear();
        mPlaylist.addAll(tracks);
        mIndex = index;
        Snapshot snapshot = getSnapshot();
        List<Track> copy = getPlaylist();
        for (PlayerEventListener listener : mListeners) {
            listener.onPlaylistSet(copy, snapshot);
        }
    }

    /** Inserts tracks at startIndex (the end when out of range); the current track keeps playing. */
    public void addTracks(List<? extends Track> tracks, int startIndex) {
        if (tracks == null || tracks.isEmpty()) {
            return;
        }
        if (startIndex < 0 || startIndex > mPlaylist.size()) {
            startIndex = mPlaylist.size();
        }
        mPlaylist.addAll(startIndex, tracks);
        // The current track moves right when the insertion is at or before it: with the index at
        // 2, inserting 3 tracks at 2 gives 5, while inserting at 3 leaves it at 2.
        if (mIndex >= startIndex) {
            mIndex += tracks.size();
        }
        Snapshot snapshot = getSnapshot();
        List<Track> copy = getPlaylist();
        List<Track> added = new ArrayList<Track>(tracks);
        for (PlayerEventListener listener : mListeners) {
            listener.onTrackAdded(copy, added, startIndex, snapshot);
        }
    }

    /** Reverses the queue order; the current track stays current. */
    public void reversePlaylist() {
        Collections.reverse(mPlaylist);
        if (mIndex >= 0) {
            // Mirrors the index: with 5 tracks, index 1 becomes 3. An index of -1 stays -1.
            mIndex = mPlaylist.size() - 1 - mIndex;
        }
        Snapshot snapshot = getSnapshot();
        List<Track> copy = getPlaylist();
        for (PlayerEventListener listener : mListeners) {
            listener.onPlaylistReversed(copy, snapshot);
        }
    }

    /** Puts a newer copy of a queued track (same id) in its place, e.g. once it is downloaded. */
    public void replaceTrack(Track track) {
        // Every entry with a matching id is replaced. No listener is told, and a player already
        // preparing or playing the old copy keeps its data source.
        for (int i = 0; i < mPlaylist.size(); i++) {
            if (mPlaylist.get(i).getDataId() == track.getDataId()) {
                mPlaylist.set(i, track);
            }
        }
    }

    public void playAtIndex(int index) {
        // Picking the current track with a live player resumes it instead of reopening it. After
        // an error the track is reopened.
        if (index == mIndex && mMediaPlayer != null && mState != STATE_ERROR) {
            play();
            return;
        }
        open(index, true);
    }

    public boolean hasNext() {
        // With the index at -1 and a non-empty queue this is true, so playNext() opens the first
        // track.
        return mIndex + 1 < mPlaylist.size();
    }

    public boolean hasPrevious() {
        return mIndex > 0;
    }

    public void playNext() {
        if (hasNext()) {
            open(mIndex + 1, true);
        }
    }

    public void playPrevious() {
        if (hasPrevious()) {
            open(mIndex - 1, true);
        }
    }

    /** Starts or resumes the current track. */
    public void play() {
        switch (mState) {
            case STATE_PREPARED:
            case STATE_PAUSED:
            case STATE_COMPLETED:
                start();
                break;
            // Only marks the start for onPrepared(); onStarting is dispatched once even if play()
            // is called repeatedly.
            case STATE_PREPARING:
                if (!mPlayWhenPrepared) {
                    mPlayWhenPrepared = true;
                    dispatchStarting();
                }
                break;
            case STATE_STARTED:
                break;
            // Covers IDLE, STOPPED and ERROR. open() clears mPendingSeek, so the position saved by
            // stop() is put back when preparing has begun: stopping at 42000 ms makes onPrepared()
            // seek to 42000.
            default:
                if (mIndex >= 0) {
                    int resumeAt = mPendingSeek;
                    open(mIndex, true);
                    if (resumeAt >= 0 && mState == STATE_PREPARING) {
                        mPendingSeek = resumeAt;
                    }
                }
                break;
        }
    }

    public void pause() {
        if (mState == STATE_STARTED) {
            try {
                mMediaPlayer.pause();
            } catch (IllegalStateException e) {
                // the player is released below on its error callback
            }
            // The state is set to PAUSED even if pause() threw, and the ticker is removed so no
            // position report follows the pause.
            mState = STATE_PAUSED;
            mPlayWhenPrepared = false;
            mHandler.removeCallbacks(mPositionTicker);
            dispatchPaused();
        } else if (mState == STATE_PREPARING && mPlayWhenPrepared) {
            mPlayWhenPrepared = false;
            mBuffering = false;
            dispatchPaused();
        }
    }

    /** Stops playback and frees the media player; the queue stays. */
    public void stop() {
        // Nothing is open, so nothing is released and no onStopped is sent.
        if (mState == STATE_IDLE && mMediaPlayer == null) {
            return;
        }
        // The position is read before the release, because getPosition() needs the player; it is
        // kept as the resume point for play().
        int position = getPosition();
        releaseMediaPlayer();
        mPendingSeek = position;
        mState = STATE_STOPPED;
        Snapshot snapshot = getSnapshot();
        for (PlayerEventListener listener : mListeners) {
            listener.onStopped(snapshot);
        }
    }

    /** Stops playback and empties the queue. */
    public void clearPlaylist() {
        stop();
        mPlaylist.clear();
        mIndex = -1;
        // Overrides what stop() left, so play() with the index at -1 does nothing.
        mPendingSeek = -1;
        mState = STATE_IDLE;
        for (PlayerEventListener listener : mListeners) {
            listener.onPlaylistCleared();
        }
    }

    public void seekTo(int position) {
        // Negative targets become 0, and targets past a known duration are clamped: with a
        // duration of 60000, seeking to 90000 goes to 60000.
        position = Math.max(0, position);
        if (isPrepared()) {
            int duration = getDuration();
            if (duration > 0 && position > duration) {
                position = duration;
            }
            try {
                mMediaPlayer.seekTo(position);
            } catch (IllegalStateException e) {
                mPendingSeek = position;
                return;
            }
            // Until onSeekComplete(), getPosition() reports this target rather than the player's
            // stale position.
            mSeekingTo = position;
            // A seek after the end makes the track resumable from the new position.
            if (mState == STATE_COMPLETED) {
                mState = STATE_PAUSED;
            }
            for (PlayerEventListener listener : mListeners) {
                listener.onPositionChanged(position, duration);
            }
        } else {
            // Kept for onPrepared(), which applies it only when it is above 0.
            mPendingSeek = position;
        }
    }

    public void setSpeed(float speed) {
        // Zero or negative speeds are ignored. In any state other than STARTED, the speed is
        // applied by the next start().
        if (speed <= 0) {
            return;
        }
        mSpeed = speed;
        if (mState == STATE_STARTED) {
            applySpeed();
        }
    }

    public int getPlayMode() {
        return mPlayMode;
    }

    public void setPlayMode(int playMode) {
        // Not validated: a value matching no mode makes onCompletion() behave as PLAY_MODE_LIST.
        mPlayMode = playMode;
    }

    /** When set, the player stops at the end of the current track instead of moving on (once). */
    public void setPauseAfterCurrent(boolean pauseAfterCurrent) {
        mPauseAfterCurrent = pauseAfterCurrent;
    }

    public int getPosition() {
        // Order of precedence: an unfinished seek target, then the player's own position, then a
        // pending position for an unprepared track, else 0.
        if (isPrepared() && mSeekingTo >= 0) {
            return mSeekingTo;
        }
        if (isPrepared()) {
            try {
                return mMediaPlayer.getCurrentPosition();
            } catch (IllegalStateException e) {
                return 0;
            }
        }
        return Math.max(0, mPendingSeek);
    }

    public int getDuration() {
        if (isPrepared()) {
            try {
                // A negative duration from the player is reported as 0.
                return Math.max(0, mMediaPlayer.getDuration());
            } catch (IllegalStateException e) {
                return 0;
            }
        }
        return 0;
    }

    private boolean isPrepared() {
        return mMediaPlayer != null && (mState == STATE_PREPARED || mState == STATE_STARTED
                || mState == STATE_PAUSED || mState == STATE_COMPLETED);
    }

    private void open(int index, boolean play) {
        // Out-of-range indexes are ignored and leave the current track as it was.
        if (index < 0 || index >= mPlaylist.size()) {
            return;
        }
        releaseMediaPlayer();
        mIndex = index;
        mPlayWhenPrepared = play;
        // Callers that need the pending position must restore it after this call, as play() does.
        mPendingSeek = -1;
        mBufferedPercent = 0;
        mState = STATE_IDLE;
        Track track = mPlaylist.get(index);
        Snapshot snapshot = getSnapshot();
        for (PlayerEventListener listener : mListeners) {
            listener.onInitialized(track, snapshot);
        }
        // With play false the track is only made current and left IDLE. A later play() reopens it
        // through the default branch.
        if (play) {
            prepare(track);
        }
    }

    private void prepare(Track track) {
        // An address is looked for first on the track itself, then among fetched addresses, and is
        // fetched when neither has one. A fetched address is removed as it is used, so it serves
        // one preparation.
        String url = track.getPlayUrl();
        if (TextUtils.isEmpty(url)) {
            url = mFetchedUrls.remove(track.getDataId());
            if (url == null && mUrlSource != null) {
                fetchUrl(track);
                return;
            }
        }
        if (TextUtils.isEmpty(url)) {
            fail(new PlayerException(PlayerException.ERROR_URL_NOT_AVAILABLE, 0,
                    "No play url for track " + track.getDataId(), null));
            return;
        }
        MediaPlayer mediaPlayer = new MediaPlayer();
        // Every player is set up for media usage with speech content.
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build());
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        // Stored before setDataSource(), so that fail() in the catch releases this player.
        mMediaPlayer = mediaPlayer;
        try {
            // Headers go only with http(s) addresses and only once init() has given a context; any
            // other address is passed as a plain path.
            if (mHeaders != null && !mHeaders.isEmpty() && mContext != null && url.startsWith("http")) {
                mediaPlayer.setDataSource(mContext, Uri.parse(url), mHeaders);
            } else {
                mediaPlayer.setDataSource(url);
            }
            // PREPARING is set only after the data source is accepted, so the player is released
            // and the state becomes ERROR if the source is refused.
            mState = STATE_PREPARING;
            mBuffering = true;
            Snapshot snapshot = getSnapshot();
            for (PlayerEventListener listener : mListeners) {
                listener.onBufferingStart(snapshot);
            }
            if (mPlayWhenPrepared) {
                dispatchStarting();
            }
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail(new PlayerException(PlayerException.ERROR_SOURCE, 0, "Cannot open " + url, e));
        }
    }

    /** Asks the url source off the main thread, then prepares the track if it is still the one to open. */
    private void fetchUrl(final Track track) {
        // PREPARING with no media player marks a fetch in progress; the posted check below relies
        // on it.
        mState = STATE_PREPARING;
        mBuffering = true;
        Snapshot snapshot = getSnapshot();
        for (PlayerEventListener listener : mListeners) {
            listener.onBufferingStart(snapshot);
        }
        // Captured here, so a later setUrlSource() does not change this fetch.
        final UrlSource source = mUrlSource;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = null;
                try {
                    url = source.fetchPlayUrl(track);
                } catch (RuntimeException e) {
                    // no address: preparing fails below
                }
                // The address is stored even on failure, as an empty string, so prepare() fails
                // instead of fetching again.
                mFetchedUrls.put(track.getDataId(), url == null ? "" : url);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Prepares only if this same track is still current and still waiting for
                        // its address. Otherwise the address is dropped, and a later open fetches
                        // again.
                        if (getCurrentTrack() == track && mState == STATE_PREPARING && mMediaPlayer == null) {
                            prepare(track);
                        } else {
                            mFetchedUrls.remove(track.getDataId());
                        }
                    }
                });
            }
        }, "player-url").start();
    }

    private void start() {
        try {
            // A player that refuses to start is released, and the state becomes ERROR.
            mMediaPlayer.start();
        } catch (IllegalStateException e) {
            fail(new PlayerException(PlayerException.ERROR_SOURCE, 0, "Cannot start", e));
            return;
        }
        mState = STATE_STARTED;
        // The speed is applied on every start, so a speed set while paused takes effect here.
        applySpeed();
        Snapshot snapshot = getSnapshot();
        for (PlayerEventListener listener : mListeners) {
            listener.onStarted(snapshot);
        }
        // Any pending tick is removed first, so two tickers never run at once.
        mHandler.removeCallbacks(mPositionTicker);
        mHandler.postDelayed(mPositionTicker, POSITION_INTERVAL_MS);
    }

    private void applySpeed() {
        // Playback parameters need API 23 or later; below that the speed is kept but never
        // applied.
        if (mMediaPlayer == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            mMediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(mSpeed));
        } catch (IllegalStateException | IllegalArgumentException e) {
            // a speed the device cannot play is kept for the next track
        }
    }

    private void fail(PlayerException exception) {
        // From ERROR, play() and playAtIndex() reopen the track with a new player.
        releaseMediaPlayer();
        mState = STATE_ERROR;
        mBuffering = false;
        Snapshot snapshot = getSnapshot();
        for (PlayerEventListener listener : mListeners) {
            listener.onError(exception, snapshot);
        }
    }

    private void releaseMediaPlayer() {
        mHandler.removeCallbacks(mPositionTicker);
        mBuffering = false;
        mSeekingTo = -1;
        if (mMediaPlayer != null) {
            MediaPlayer mediaPlayer = mMediaPlayer;
            // The field is cleared and the listeners are detached before resetting, so no late
            // callback from this player reaches the handlers.
            mMediaPlayer = null;
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnBufferingUpdateListener(null);
            mediaPlayer.setOnInfoListener(null);
            mediaPlayer.setOnSeekCompleteListener(null);
            try {
                mediaPlayer.reset();
            } catch (IllegalStateException e) {
                // released below anyway
            }
            mediaPlayer.release();
        }
    }

    private void dispatchStarting() {
        Snapshot snapshot = getSnapshot();
        for (PlayerEventListener listener : mListeners) {
            listener.onStarting(snapshot);
        }
    }

    private void dispatchPaused() {
        Snapshot snapshot = getSnapshot();
        for (PlayerEventListener listener : mListeners) {
            listener.onPaused(snapshot);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Ignores a player that has already been released or replaced.
        if (mp != mMediaPlayer) {
            return;
        }
        mState = STATE_PREPARED;
        mBuffering = false;
        // A pending 0 is skipped, since preparing already starts from the beginning.
        if (mPendingSeek > 0) {
            try {
                mp.seekTo(mPendingSeek);
                mSeekingTo = mPendingSeek;
            } catch (IllegalStateException e) {
                // starts from the beginning instead
            }
        }
        mPendingSeek = -1;
        Snapshot snapshot = getSnapshot();
        for (PlayerEventListener listener : mListeners) {
            listener.onPrepared(snapshot);
        }
        for (PlayerEventListener listener : mListeners) {
            listener.onBufferingStop(snapshot);
        }
        // Starts only if no pause() has cancelled the start since open() or play().
        if (mPlayWhenPrepared) {
            start();
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // A stale player's seek must not clear the current player's seek target.
        if (mp == mMediaPlayer) {
            mSeekingTo = -1;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != mMediaPlayer) {
            return;
        }
        mHandler.removeCallbacks(mPositionTicker);
        mSeekingTo = -1;
        mState = STATE_COMPLETED;
        Snapshot snapshot = getSnapshot();
        for (PlayerEventListener listener : mListeners) {
            listener.onCompleted(snapshot);
        }
        // One-shot: the flag is cleared and the track stays COMPLETED; play() starts it again from
        // the end state.
        if (mPauseAfterCurrent) {
            mPauseAfterCurrent = false;
            return;
        }
        int size = mPlaylist.size();
        if (mPlayMode == PLAY_MODE_SINGLE_LOOP) {
            // Reopens the same track with a fresh player.
            open(mIndex, true);
        } else if (mPlayMode == PLAY_MODE_RANDOM && size > 1) {
            // Picks from the other tracks only: with 5 tracks at index 2, nextInt(4) gives 0 to 3,
            // and 2 and 3 shift to 3 and 4. A single-track queue falls through and stops.
            int next = mRandom.nextInt(size - 1);
            open(next >= mIndex ? next + 1 : next, true);
        } else if (hasNext()) {
            open(mIndex + 1, true);
        } else if (mPlayMode == PLAY_MODE_LIST_LOOP && size > 0) {
            // Wraps around to the first track only after the last one.
            open(0, true);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == mMediaPlayer) {
            fail(new PlayerException(what, extra, "MediaPlayer error " + what + "/" + extra, null));
        }
        // Returns true even for a stale player, marking the error as handled so the MediaPlayer
        // does not go on to call onCompletion.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (mp != mMediaPlayer) {
            return;
        }
        // The percent is kept for snapshots taken later.
        mBufferedPercent = percent;
        for (PlayerEventListener listener : mListeners) {
            listener.onCacheChanged(percent);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (mp != mMediaPlayer) {
            return false;
        }
        // Only buffering start and end are handled. Other info codes return false and change
        // nothing.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            mBuffering = true;
            Snapshot snapshot = getSnapshot();
            for (PlayerEventListener listener : mListeners) {
                listener.onBufferingStart(snapshot);
            }
            return true;
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            mBuffering = false;
            Snapshot snapshot = getSnapshot();
            for (PlayerEventListener listener : mListeners) {
                listener.onBufferingStop(snapshot);
            }
            return true;
        }
        return false;
    }
}
