/*
 * Exercises the creator-side presenters against the test server. AlbumChoosePresenter lists the
 * signed-in account's albums, CategoryChoosePresenter supplies categories, AlbumEditPresenter
 * fetches, re-covers and submits an album, and EpisodeEditPresenter moves an episode. The views
 * write only into shared fields, which the test polls with waitFor. Because the same fields are
 * reused from step to step, each step clears the field it is about to wait on. The test calls init
 * or start on each presenter before its first load.
 */
package com.ximalaya.ting.himalaya.presenter;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.ximalaya.ting.himalaya.AccountTestSupport;
import com.ximalaya.ting.himalaya.AppHost;
import com.ximalaya.ting.himalaya.callback.AlbumChooseView;
import com.ximalaya.ting.himalaya.callback.AlbumEditView;
import com.ximalaya.ting.himalaya.callback.EpisodeEditView;
import com.ximalaya.ting.himalaya.contract.CategoryChooseView;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;
import com.ximalaya.ting.himalaya.data.response.BaseListModel;
import com.ximalaya.ting.himalaya.data.response.category.CategoryMainItem;
import com.ximalaya.ting.himalaya.data.response.ugc.AlbumCoverUploadResult;
import com.ximalaya.ting.himalaya.data.response.ugc.TrackCoverUploadResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static com.ximalaya.ting.himalaya.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J28 through the creator presenters and the stand-in server, signed in as the owner of albums
 * 101, 102 and 105: cover, category and episode moves (the screens' path is MyAlbumsEditTest).
 */
@RunWith(RobolectricTestRunner.class)
public class CreatorEditTest {

    /**
     * Last album list delivered. Its totalCount counts the signed-in account's albums, which is
     * three here.
     */
    private final AtomicReference<BaseListModel<AlbumModel>> mAlbums = new AtomicReference<>();
    /**
     * Album ids announced by onAlbumChanged after a save, in arrival order, with duplicates kept.
     * It is only read through contains.
     */
    private final List<Long> mChanged = new ArrayList<>();
    /**
     * Album most recently delivered by showAlbum. It stays null when a fetch fails.
     */
    private final AtomicReference<AlbumModel> mShown = new AtomicReference<>();
    /**
     * One outcome string shared by all three views: "saved" from either toggleRefresh, or a
     * failure text. The tests compare it by equality or by prefix, so the prefixes "failed",
     * "error", "cover failed" and "submit failed" must stay distinct.
     */
    private final AtomicReference<String> mDone = new AtomicReference<>();

    private final AlbumChooseView mChooseView = new AlbumChooseView() {
        public void showProgress(CharSequence message) { }
        public void hideProgress() { }
        public void onAlbumsLoaded(BaseListModel<AlbumModel> result) { mAlbums.set(result); }
        public void onLoadFailed(String code, String message) { mDone.set("failed " + message); }
        public void onAlbumChanged(long albumId) { mChanged.add(albumId); }
    };

    private final AlbumEditView mEditView = new AlbumEditView() {
        public void showProgress(CharSequence text) { }
        public void hideProgress() { }
        public void showAlbum(AlbumModel album) { mShown.set(album); }
        public void showError(String code, String message) { mDone.set("error " + message); }
        public void onCoverUploaded(AlbumCoverUploadResult uploadResult) { }
        public void onCoverUploadFailed(String code, String message) { mDone.set("cover failed"); }
        public void toggleRefresh() { mDone.set("saved"); }
        public void onSubmitFailed(String code, String message) { mDone.set("submit failed: " + message); }
    };

    private final EpisodeEditView mEpisodeView = new EpisodeEditView() {
        public void showProgress(CharSequence message) { }
        public void hideProgress() { }
        public void onCoverUploaded(TrackCoverUploadResult result) { }
        // An episode save failure reports the same text as an album cover failure, so mDone alone
        // cannot tell these two cases apart.
        public void onSaveFailed(String code, String message) { mDone.set("cover failed"); }
        public void toggleRefresh() { mDone.set("saved"); }
        public void onSubmitFailed(String code, String message) { mDone.set("submit failed: " + message); }
    };

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.setUp();
        // The sign-in comes before any presenter is built. Both the album list and the refusal in
        // otherUsersAlbumIsRefused depend on which account is signed in.
        AccountTestSupport.logIn("1-5550100:secret12");
    }

    @After
    public void tearDown() {
        // Resets AppHost after each test, so state left by one test is not seen by the next.
        AppHost.reset();
    }

    /** My albums lists the owner's albums; editing one (new cover, title, category) is saved and announced. */
    @Test
    public void editAlbumAndMoveEpisode() throws Exception {
        AlbumChoosePresenter albums = new AlbumChoosePresenter(null, mChooseView);
        albums.init();
        albums.loadAlbums(1, 20);
        waitFor(() -> mAlbums.get() != null);
        assertEquals(3, mAlbums.get().totalCount);

        final AtomicReference<List<CategoryMainItem>> categories = new AtomicReference<>();
        CategoryChoosePresenter chooser = new CategoryChoosePresenter(null, new CategoryChooseView() {
            public void showProgress(CharSequence message) { }
            public void hideProgress() { }
            public void onCategoriesLoaded(List<CategoryMainItem> data) { categories.set(data); }
            public void onCategoryLoadError(String errorCode, String errorMsg) { }
        });
        chooser.init();
        // Index 1 of the returned list must be the Stories category. That same item's id is what
        // the album is given below.
        chooser.loadCategories(1, "US");
        waitFor(() -> categories.get() != null);
        assertEquals("Stories", categories.get().get(1).getTitle());

        AlbumEditPresenter edit = new AlbumEditPresenter(null, mEditView);
        edit.start();
        edit.fetchAlbum(101, true);
        waitFor(() -> mShown.get() != null);
        AlbumModel album = mShown.get();
        assertEquals(1, album.getLanguage());
        album.setTitle("Code Hour Live");
        album.setCategoryId(categories.get().get(1).getId());
        // An 8 by 8 red bitmap is enough for uploadCoverAndSubmit to upload a cover before it
        // submits. The later fetch checks that the stored cover path contains "upload/".
        Bitmap cover = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.RED);
        edit.uploadCoverAndSubmit(cover, album);
        // A single wait covers both the upload and the submit. A failure in either one ends the
        // wait with a failure text instead of "saved", so the assertion below fails.
        waitFor(() -> mDone.get() != null);
        assertEquals("saved", mDone.get());
        // The change announcement can arrive separately from toggleRefresh, so it is awaited on
        // its own.
        waitFor(() -> mChanged.contains(101L));

        // Cleared so that the wait sees the re-fetched album rather than the copy edited above.
        mShown.set(null);
        edit.fetchAlbum(101, false);
        waitFor(() -> mShown.get() != null);
        assertEquals("Code Hour Live", mShown.get().getTitle());
        assertEquals("Stories", mShown.get().getCategoryName());
        assertTrue(mShown.get().getCoverOrigin().contains("upload/"));

        // the episode editor moves an episode to another of the owner's albums
        mDone.set(null);
        EpisodeEditPresenter episode = new EpisodeEditPresenter(null, mEpisodeView);
        episode.init();
        // Moves episode 10101 into album 102. After the list reload, album 101 must hold 2
        // episodes and album 102 must hold 3.
        episode.submitTrack(10101, 102, null, "Starting a project");
        waitFor(() -> mDone.get() != null);
        assertEquals("saved", mDone.get());
        // Cleared so that the wait picks up the reloaded list rather than the first one.
        mAlbums.set(null);
        albums.loadAlbums(1, 20);
        waitFor(() -> mAlbums.get() != null);
        // Albums other than 101 and 102 pass through unchecked.
        for (AlbumModel a : mAlbums.get().list) {
            if (a.getAlbumId() == 101) {
                assertEquals(2, a.getTracks());
            } else if (a.getAlbumId() == 102) {
                assertEquals(3, a.getTracks());
            }
        }
    }

    /** Someone else's album can't be edited: the submit fails and nothing is announced. */
    @Test
    public void otherUsersAlbumIsRefused() throws Exception {
        AlbumEditPresenter edit = new AlbumEditPresenter(null, mEditView);
        edit.start();
        // A fresh model that carries only an id and a title. Album 103 is not among this account's
        // albums.
        AlbumModel album = new AlbumModel();
        album.setAlbumId(103);
        album.setTitle("Mine now");
        edit.submitAlbum(album);
        waitFor(() -> mDone.get() != null);
        assertTrue(mDone.get(), mDone.get().startsWith("submit failed"));
        edit.fetchAlbum(103, false);
        // mDone still holds the submit failure, so this waits for it to be replaced by a text
        // starting with "error".
        waitFor(() -> mDone.get().startsWith("error"));
        // mShown was never set in this test, so null shows that the refused fetch delivered no
        // album.
        assertNull(mShown.get());
    }
}
