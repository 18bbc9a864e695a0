/*
 * Keeps the older SDK player calls working as a lazily created singleton that forwards commands
 * and state queries to PlayerManager and its Snapshot, with play mode going through Player and the
 * full track list through XmPlayerService. Each SDK status listener is wrapped in one
 * StatusAdapter, which turns engine events into SDK callbacks; the adapters are kept in a map so
 * the same adapter can later be removed from the engine. History calls reach a HistoryManager from
 * ServiceRouter and register one on first use from the context stored by getInstance. So when
 * nothing else has registered one, history needs a non-null context passed to getInstance first;
 * until then those calls return null or 0, or do nothing.
 */
package com.ximalaya.ting.android.opensdk.player;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ximalaya.ting.android.framework.manager.history.HistoryManagerForPlay;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.history.HistoryModel;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerService;
import com.ximalaya.ting.android.routeservice.ServiceRouter;
import com.ximalaya.ting.android.routeservice.base.IXmDataChangedCallback;
import com.ximalaya.ting.android.routeservice.service.history.HistoryManager;
import com.ximalaya.ting.player.Player;
import com.ximalaya.ting.player.PlayerException;
import com.ximalaya.ting.player.PlayerManager;
import com.ximalaya.ting.player.SleepTimer;
import com.ximalaya.ting.player.Snapshot;
import com.ximalaya.ting.player.listener.PlayerConnectListener;
import com.ximalaya.ting.player.listener.PlayerEventListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's player API for the older screens, run on the same engine as {@link PlayerManager}.
 */
public class XmPlayerManager {

    /** Told once the player can take commands. */
    public interface IConnectListener {
        void onConnected();
    }

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile XmPlayerManager sInstance;

    /**
     * Maps each SDK listener to the adapter registered with the engine, so removal can hand the
     * engine that same adapter object; ConcurrentHashMap rejects null keys, hence the null checks
     * in the listener methods.
     */
    private final Map<IXmPlayerStatusListener, StatusAdapter> mStatusListeners = new ConcurrentHashMap<>();
    /**
     * Set by getInstance and used only by getHistoryManager to initialize ServiceRouter.
     */
    private Context mContext;

    public static XmPlayerManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (XmPlayerManager.class) {
                if (sInstance == null) {
                    sInstance = new XmPlayerManager();
                }
            }
        }
        // A null context keeps the previously stored one. A non-null context is replaced by its
        // application context, or by the context itself when that is null, so the singleton stores
        // the application context whenever one exists.
        if (context != null) {
            sInstance.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return sInstance;
    }

    private XmPlayerManager() {
    }

    /** The media player streams without a disk cache of its own, so there is nothing to count. */
    public static long getPlayCacheSize() {
        return 0;
    }

    /** The media player streams without a disk cache of its own, so there is nothing to clear. */
    public void clearPlayCache() {
    }

    public boolean isConnected() {
        return PlayerManager.getInstance().isConnected();
    }

    public void addOnConnectedListerner(final IConnectListener listener) {
        // Each call registers a new wrapper that removes itself on its first onConnected before
        // notifying, so the listener hears at most once per call, and adding it twice gives two
        // calls.
        PlayerManager.getInstance().addConnectListener(new PlayerConnectListener() {
            @Override
            public void onConnected() {
                PlayerManager.getInstance().removeConnectListener(this);
                listener.onConnected();
            }
        });
    }

    public void addPlayerStatusListener(IXmPlayerStatusListener listener) {
        // A listener already in the map is ignored, so it never gets two adapters or duplicate
        // events.
        if (listener == null || mStatusListeners.containsKey(listener)) {
            return;
        }
        StatusAdapter adapter = new StatusAdapter(listener);
        mStatusListeners.put(listener, adapter);
        PlayerManager.getInstance().addPlayerEventListener(adapter);
    }

    public void removePlayerStatusListener(IXmPlayerStatusListener listener) {
        if (listener == null) {
            return;
        }
        // An unknown listener finds no adapter and leaves the engine untouched.
        StatusAdapter adapter = mStatusListeners.remove(listener);
        if (adapter != null) {
            PlayerManager.getInstance().removePlayerEventListener(adapter);
        }
    }

    public boolean containPlayerStatusListener(IXmPlayerStatusListener listener) {
        return listener != null && mStatusListeners.containsKey(listener);
    }

    public boolean isPlaying() {
        return PlayerManager.getInstance().getSnapshot().isPlaying();
    }

    public boolean isBuffering() {
        return PlayerManager.getInstance().getSnapshot().isBuffering();
    }

    public void pause() {
        PlayerManager.getInstance().pause();
    }

    public void seekTo(int position) {
        PlayerManager.getInstance().seekTo(position);
    }

    /** Play speed, 1 being normal. */
    public void setTempo(float tempo) {
        PlayerManager.getInstance().setSpeed(tempo);
    }

    /** The length of the current track in milliseconds, from the catalogue until it is loaded. */
    public int getDuration() {
        Snapshot snapshot = PlayerManager.getInstance().getSnapshot();
        // Prefers the engine's loaded length in milliseconds. Until that is positive it falls back
        // to the track's catalogue length, which Track keeps in seconds, so 180 becomes 180000;
        // with no track it returns 0.
        if (snapshot.getDuration() > 0) {
            return snapshot.getDuration();
        }
        return snapshot.getTrack() != null ? snapshot.getTrack().getDuration() * 1000 : 0;
    }

    public int getPlayCurrPositon() {
        return PlayerManager.getInstance().getSnapshot().getPosition();
    }

    public boolean hasNextSound() {
        return PlayerManager.getInstance().hasNext();
    }

    public List<Track> getPlayList() {
        // Read from XmPlayerService's play list control, while getPlayListSize counts
        // PlayerManager's playlist.
        return XmPlayerService.getPlayerSrvice().getPlayListControl().getPlayList();
    }

    public int getPlayListSize() {
        return PlayerManager.getInstance().getPlaylist().size();
    }

    public int getCurrentIndex() {
        return PlayerManager.getInstance().getSnapshot().getIndex();
    }

    public PlayableModel getCurrSound() {
        com.ximalaya.ting.player.Track track = PlayerManager.getInstance().getCurrentTrack();
        // An engine track that is not a PlayableModel, or no current track, gives null.
        return track instanceof PlayableModel ? (PlayableModel) track : null;
    }

    /** True when the current track streams from the network rather than a downloaded file. */
    public boolean isOnlineSource() {
        com.ximalaya.ting.player.Track track = PlayerManager.getInstance().getCurrentTrack();
        String url = track != null ? track.getPlayUrl() : null;
        // Only an http or https scheme counts, so a downloaded file path, which Track.getPlayUrl
        // returns first, or a null URL gives false.
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public XmPlayListControl.PlayMode getPlayMode() {
        // getIndex maps the engine's int mode back to the enum and setPlayMode sends ordinal(), so
        // the enum's declaration order must match the engine's mode numbers.
        return XmPlayListControl.PlayMode.getIndex(Player.getInstance().getPlayMode());
    }

    public void setPlayMode(XmPlayListControl.PlayMode mode) {
        Player.getInstance().setPlayMode(mode.ordinal());
    }

    /** Reverses the play list (the current track keeps playing); true when it was done. */
    public boolean permutePlayList() {
        // An empty playlist returns false without asking the engine to reverse anything.
        if (PlayerManager.getInstance().getPlaylist().isEmpty()) {
            return false;
        }
        PlayerManager.getInstance().reversePlaylist();
        return true;
    }

    /**
     * Pauses playback at a time: -1 at the end of the current track, 0 cancels, otherwise the
     * wall-clock time in milliseconds.
     */
    public void pausePlayInMillis(long time) {
        PlayerManager playerManager = PlayerManager.getInstance();
        if (time == 0) {
            playerManager.cancelSleepTimer();
        } else if (time < 0) {
            playerManager.setSleepTimer(new SleepTimer(SleepTimer.TYPE_END_OF_TRACK, 1));
        } else {
            // Turns the wall-clock target into seconds from now with integer division: a time
            // 90,500 ms ahead gives 90 seconds, and a time already past is clamped to 0.
            long seconds = Math.max(0, (time - System.currentTimeMillis()) / 1000);
            playerManager.setSleepTimer(new SleepTimer(SleepTimer.TYPE_TIME, (int) seconds));
        }
    }

    // ------------------------------------------------------------ play history (the player's store)

    /**
     * The player's history store. The player runs in this process, so when no process-specific
     * registration made one (BaseApplication registers it only in a separate player process), it
     * is registered here.
     */
    private HistoryManager getHistoryManager() {
        ServiceRouter router = ServiceRouter.getInstance();
        HistoryManager manager = router.getService(HistoryManager.class);
        // Double-checked under the same class lock as getInstance, so two threads cannot both
        // register; with no stored context nothing is registered and null is returned.
        if (manager == null) {
            synchronized (XmPlayerManager.class) {
                manager = router.getService(HistoryManager.class);
                if (manager == null && mContext != null) {
                    // Here init runs before registerService and getService, on a path reached only
                    // when no HistoryManager is registered yet.
                    router.init(mContext);
                    router.registerService(HistoryManager.class, HistoryManagerForPlay.class);
                    manager = router.getService(HistoryManager.class);
                }
            }
        }
        return manager;
    }

    /** Marks every history entry deleted (only the radio entries when radioOnly). */
    public void markAllHistoryDeleted(boolean radioOnly) {
        // This method and every history method below look the manager up on each call. When it is
        // null they do nothing or return null or 0, for example when no getInstance call has
        // supplied a context.
        HistoryManager manager = getHistoryManager();
        if (manager != null) {
            manager.markAllHistoryDeleted(radioOnly);
        }
    }

    public void deleteRadioHistory(Radio radio) {
        HistoryManager manager = getHistoryManager();
        // A null radio is skipped rather than passed to the manager.
        if (manager != null && radio != null) {
            manager.deleteRadioHistory(radio);
        }
    }

    /** The last track played of the album, or null. */
    public Track getTrackByHistory(long albumId) {
        HistoryManager manager = getHistoryManager();
        return manager != null ? manager.getTrackByHistory(albumId) : null;
    }

    public Radio getHistoryInfoByRadioID(long radioId) {
        HistoryManager manager = getHistoryManager();
        return manager != null ? manager.getHistoryInfoByRadioID(radioId) : null;
    }

    public List<HistoryModel> getTrackList() {
        HistoryManager manager = getHistoryManager();
        return manager != null ? manager.getTrackList() : null;
    }

    public int getHistoryTrackListSize() {
        HistoryManager manager = getHistoryManager();
        return manager != null ? manager.getHistoryTrackListSize() : 0;
    }

    public List<Radio> getHisRadioList() {
        HistoryManager manager = getHistoryManager();
        return manager != null ? manager.getHisRadioList() : null;
    }

    public void addHistoryChangedCallback(IXmDataChangedCallback callback) {
        HistoryManager manager = getHistoryManager();
        if (manager != null) {
            manager.registerOnHistoryUpdateListener(callback);
        }
    }

    public void removeHistoryChangedCallback(IXmDataChangedCallback callback) {
        HistoryManager manager = getHistoryManager();
        if (manager != null) {
            manager.unRegisterOnHistoryUpdateListener(callback);
        }
    }

    /** The play order last used for the album (0 ascending, 1 descending). */
    public int getAlbumSortByAlbumId(long albumId) {
        HistoryManager manager = getHistoryManager();
        return manager != null ? manager.getAlbumSortByAlbumId(albumId) : 0;
    }

    public void putAlbumSortByAlbumId(long albumId, int sort) {
        HistoryManager manager = getHistoryManager();
        if (manager != null) {
            manager.putAlbumSortByAlbumId(albumId, sort);
        }
    }

    /** Forgets the saved play list that a restart would restore. */
    public void clearPlayList() {
        HistoryManager manager = getHistoryManager();
        if (manager != null) {
            manager.clearPlayList();
        }
    }

    public void clearAllLocalHistory() {
        HistoryManager manager = getHistoryManager();
        if (manager != null) {
            manager.clearAllLocalHistory();
        }
    }

    /** Turns the engine's events into the SDK listener's calls. */
    private static class StatusAdapter implements PlayerEventListener<com.ximalaya.ting.player.Track> {

        /**
         * The SDK listener that receives every forwarded engine event; there is one adapter per
         * listener.
         */
        private final IXmPlayerStatusListener mListener;
        /**
         * The track from the previous onInitialized, handed to onSoundSwitch as the old sound; it
         * starts null, so an adapter added mid-playback reports null as its first previous track.
         */
        private PlayableModel mLastModel;

        StatusAdapter(IXmPlayerStatusListener listener) {
            mListener = listener;
        }

        /**
         * Playlist changes are not forwarded; of the playlist events, only onPlaylistCleared
         * reaches the SDK listener, as onPlayStop.
         */
        @Override
        public void onPlaylistSet(List<com.ximalaya.ting.player.Track> tracks, Snapshot snapshot) {
        }

        @Override
        public void onInitialized(@NonNull com.ximalaya.ting.player.Track track, @NonNull Snapshot snapshot) {
            // A track that is not a PlayableModel is passed on as null and also becomes the next
            // previous track.
            PlayableModel current = track instanceof PlayableModel ? (PlayableModel) track : null;
            PlayableModel last = mLastModel;
            // Stored before the listener runs, so the switch is recorded even if onSoundSwitch
            // throws.
            mLastModel = current;
            mListener.onSoundSwitch(last, current);
        }

        @Override
        public void onPrepared(@NonNull Snapshot snapshot) {
            mListener.onSoundPrepared();
        }

        /**
         * Only onStarted, not this earlier event, maps to onPlayStart.
         */
        @Override
        public void onStarting(@NonNull Snapshot snapshot) {
        }

        @Override
        public void onStarted(@NonNull Snapshot snapshot) {
            mListener.onPlayStart();
        }

        @Override
        public void onPositionChanged(int position, int duration) {
            mListener.onPlayProgress(position, duration);
        }

        @Override
        public void onBufferingStart(Snapshot snapshot) {
            mListener.onBufferingStart();
        }

        @Override
        public void onBufferingStop(Snapshot snapshot) {
            mListener.onBufferingStop();
        }

        @Override
        public void onCacheChanged(int percent) {
            mListener.onBufferProgress(percent);
        }

        @Override
        public void onPaused(@NonNull Snapshot snapshot) {
            mListener.onPlayPause();
        }

        @Override
        public void onStopped(@NonNull Snapshot snapshot) {
            mListener.onPlayStop();
        }

        @Override
        public void onCompleted(@NonNull Snapshot snapshot) {
            mListener.onSoundPlayComplete();
        }

        @Override
        public void onError(PlayerException exception, Snapshot snapshot) {
            // Wraps the engine error with its message; a null exception gives a null message and a
            // null cause.
            mListener.onError(new XmPlayerException(exception != null ? exception.getMessage() : null, exception));
        }

        @Override
        public void onPlaylistReversed(List<com.ximalaya.ting.player.Track> tracks, Snapshot snapshot) {
        }

        @Override
        public void onTrackMoved(List<com.ximalaya.ting.player.Track> tracks, int sourceIndex, int targetIndex, Snapshot snapshot) {
        }

        @Override
        public void onTrackAdded(List<com.ximalaya.ting.player.Track> tracks, List<com.ximalaya.ting.player.Track> addedTracks, int startIndex, Snapshot snapshot) {
        }

        @Override
        public void onTrackRemoved(List<com.ximalaya.ting.player.Track> tracks, com.ximalaya.ting.player.Track track, int index, Snapshot snapshot) {
        }

        @Override
        public void onPlaylistCleared() {
            // A cleared playlist is reported as onPlayStop, the same call onStopped makes, so
            // listeners cannot tell the two apart.
            mListener.onPlayStop();
        }
    }
}
