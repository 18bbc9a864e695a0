/*
 * Drives AlbumDetailPresenter against the test server prepared by AccountTestSupport and checks
 * the models it hands back through AlbumDetailView. The view stores each callback's model in an
 * AtomicReference. Each test starts a load, which arrives asynchronously, then polls that
 * reference with AccountTestSupport.waitFor until it is set before asserting on it.
 */
package com.ximalaya.ting.himalaya.presenter;

import com.ximalaya.ting.himalaya.AccountTestSupport;
import com.ximalaya.ting.himalaya.contract.AlbumDetailView;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumDetailModel;
import com.ximalaya.ting.himalaya.data.response.Album.TrackModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J12/J13 through the album presenter and the stand-in server (HiApplication is not created
 * here: AccountTestSupport sets up what it would).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlbumDetailPresenterTest {

    /**
     * Set by onAlbumDetailSuccess, which delivers a page of tracks. The sort test clears it
     * between its two loads.
     */
    private final AtomicReference<AlbumDetailModel> mPage = new AtomicReference<>();
    /**
     * Set by onAlbumDetailLoaded, which delivers the album itself rather than a page of its
     * tracks.
     */
    private final AtomicReference<AlbumDetailModel> mAlbum = new AtomicReference<>();
    private final AlbumDetailView mView = new AlbumDetailView() {
        @Override
        public void onAlbumDetailSuccess(AlbumDetailModel model) {
            mPage.set(model);
        }

        @Override
        public void onAlbumDetailLoaded(AlbumDetailModel model) {
            mAlbum.set(model);
        }
    };

    @Before
    public void setUp() {
        AccountTestSupport.setUp();
    }

    /** The sort sheet's free-only and members-only choices list only those episodes of a paid album. */
    @Test
    public void sortTypeFiltersEpisodes() throws Exception {
        AlbumDetailPresenter presenter = new AlbumDetailPresenter(mView);
        // The two loads differ in their second, sixth and seventh arguments. With 2 as the sixth
        // argument, the page must hold exactly one episode, and it must be unpaid.
        presenter.loadAlbumTracks(103, true, 1, 20, -1, 2, true);
        AccountTestSupport.waitFor(() -> mPage.get() != null);
        assertEquals(1, mPage.get().getData().tracks.totalCount);
        assertFalse(mPage.get().getData().tracks.list.get(0).isPaid());

        // Cleared first, otherwise the next waitFor would return at once on the page left by the
        // first load.
        mPage.set(null);
        // With 3 as the sixth argument, the page must hold two episodes, and every one of them
        // must be paid.
        presenter.loadAlbumTracks(103, false, 1, 20, -1, 3, false);
        AccountTestSupport.waitFor(() -> mPage.get() != null);
        assertEquals(2, mPage.get().getData().tracks.totalCount);
        for (TrackModel track : mPage.get().getData().tracks.list) {
            assertTrue(track.isPaid());
        }
    }

    /** The album page's load gives the album with its owner. */
    @Test
    public void albumDetailLoads() throws Exception {
        new AlbumDetailPresenter(mView).loadAlbumDetail(103, false, false);
        // Only mAlbum is awaited, so a call to onAlbumDetailSuccess alone would not end this wait.
        AccountTestSupport.waitFor(() -> mAlbum.get() != null);
        assertEquals("Midnight Mysteries", mAlbum.get().getData().album.getTitle());
        assertTrue(mAlbum.get().getData().album.isPaid());
    }
}
