/*
 * Checks PlayPresenter's loaders against the test server through a recording PlayView. Each
 * callback stores what it receives in an AtomicReference. The first test starts three loads
 * together and waits until all three fields are set, so the order in which they arrive does not
 * matter. When the server does not return an episode, the presenter reports through
 * onLocalTrackLoaded, and the view records only the track id from that call.
 */
package com.ximalaya.ting.himalaya.presenter;

import com.evbevo.ting.datatrack.AlbumModel;
import com.ximalaya.ting.himalaya.AccountTestSupport;
import com.ximalaya.ting.himalaya.data.response.Album.TrackModel;
import com.ximalaya.ting.himalaya.data.response.BaseListModel;
import com.ximalaya.ting.himalaya.data.response.playlist.RelativePlaylistModel;
import com.ximalaya.ting.himalaya.view.PlayView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import static com.ximalaya.ting.himalaya.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J17 through the full player's presenter and the stand-in server (PlayFragment waits on
 * BaseFragment's drag/launch members to compile). Uses a plain Application while HiApplication
 * does not compile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlayPresenterTest {

    private final AtomicReference<TrackModel> mTrack = new AtomicReference<>();
    /**
     * Holds the id passed to onLocalTrackLoaded. The error code and message are dropped.
     */
    private final AtomicReference<Long> mLocalTrack = new AtomicReference<>();
    private final AtomicReference<AlbumModel> mAlbum = new AtomicReference<>();
    /**
     * Set by showRelatedAlbums, or to an empty list by hideRelatedAlbums, so either outcome ends
     * the wait. An empty list then fails the isEmpty assertion.
     */
    private final AtomicReference<BaseListModel<AlbumModel>> mRelated = new AtomicReference<>();

    private final PlayView mView = new PlayView() {
        public void onTrackModelLoaded(TrackModel trackModel) { mTrack.set(trackModel); }
        public void onLocalTrackLoaded(long trackId, int errorCode, String message) { mLocalTrack.set(trackId); }
        public void bindAlbumInfo(AlbumModel albumModel) { mAlbum.set(albumModel); }
        public void showRelatedPlaylists(long trackId, RelativePlaylistModel playlistModel) { }
        public void hideRelatedPlaylists(long trackId) { }
        public void showRelatedAlbums(long albumId, BaseListModel<AlbumModel> listModel) { mRelated.set(listModel); }
        public void hideRelatedAlbums(long albumId) { mRelated.set(new BaseListModel<AlbumModel>()); }
    };

    @Before
    public void setUp() {
        AccountTestSupport.setUp();
    }

    /** Opening the player on an episode loads its detail, its album and similar albums. */
    @Test
    public void loadsEpisodeAlbumAndSimilarAlbums() throws Exception {
        PlayPresenter presenter = new PlayPresenter(mView);
        presenter.loadTrackDetail(10101);
        presenter.loadAlbumInfo(101);
        presenter.loadRelatedAlbums(101);
        // The fields are written from the presenter's callbacks. AtomicReference makes those
        // writes visible to this polling thread.
        waitFor(() -> mTrack.get() != null && mAlbum.get() != null && mRelated.get() != null);
        assertEquals(10101, mTrack.get().getTrackId());
        assertEquals(101, mAlbum.get().getAlbumId());
        assertFalse(mRelated.get().list.isEmpty());
        // No related album may be the album itself.
        for (AlbumModel album : mRelated.get().list) {
            assertTrue(album.getAlbumId() != 101);
        }
    }

    /** An episode the server does not give falls back to what is stored on the device. */
    @Test
    public void unknownEpisodeFallsBackToLocal() throws Exception {
        // 999999 is an id the server does not return, so only the local fallback can set
        // mLocalTrack.
        new PlayPresenter(mView).loadTrackDetail(999999);
        waitFor(() -> mLocalTrack.get() != null);
        assertEquals(999999L, (long) mLocalTrack.get());
    }
}
