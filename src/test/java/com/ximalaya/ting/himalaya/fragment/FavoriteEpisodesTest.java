/*
 * Logs in with the playback device installed, opens album 101 by deep link, starts the episode
 * titled Reading old code and favourites it from the player's more menu. It then leaves the
 * player, switches to the Library tab, opens Playlists and then Favorite episodes, and waits until
 * that list shows the same title. Every navigation step is followed by a wait because fragments
 * load and switch asynchronously.
 */
package com.ximalaya.ting.himalaya.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ximalaya.ting.himalaya.AccountTestSupport;
import com.ximalaya.ting.himalaya.AppHost;
import com.ximalaya.ting.himalaya.PlaybackDevice;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.fragment.album.AlbumDetailFragment;
import com.ximalaya.ting.himalaya.fragment.maintab.LibraryFragment;
import com.ximalaya.ting.himalaya.fragment.play.PlayFragment;
import com.ximalaya.ting.player.PlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.ximalaya.ting.himalaya.AccountTestSupport.find;
import static com.ximalaya.ting.himalaya.AccountTestSupport.click;
import static com.ximalaya.ting.himalaya.AccountTestSupport.waitFor;

/** J19: an episode favourited from the player is listed under the Library's favourite episodes. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteEpisodesTest {

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.setUp();
        // The playback device is installed before login and before any episode is played.
        PlaybackDevice.install();
        AccountTestSupport.logIn("1-5550100:secret12");
    }

    @After
    public void tearDown() {
        // Playback is stopped before the host is reset.
        PlayerManager.getInstance().stop();
        AppHost.reset();
    }

    @Test
    public void favouritedEpisodeIsListed() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("xmly-intl://open?msg_type=13&album_id=101"));
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        waitFor(() -> main.getTopFragment() instanceof AlbumDetailFragment
                && find(main.getTopFragment().getView(), "Reading old code") != null);
        clickRow(main.getTopFragment().getView(), "Reading old code");
        waitFor(() -> main.getTopFragment() instanceof PlayFragment);
        click(main.getTopFragment().getView().findViewById(R.id.iv_menu_more));
        // The more menu opens a dialog; its add-to-favourites row is the one clicked.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.rl_add_favorites));

        // Back closes the player before switching tabs.
        main.onBackPressed();
        click(main.findViewById(R.id.rb_tab_library));
        waitFor(() -> main.getTopFragment() instanceof LibraryFragment);
        final View library = main.getTopFragment().getView();
        // Favorite episodes is awaited after Playlists is opened, since it is not shown before.
        clickRow(library, main.getString(R.string.playlists));
        waitFor(() -> find(library, main.getString(R.string.favorite_episodes)) != null);
        clickRow(library, main.getString(R.string.favorite_episodes));
        waitFor(() -> main.getTopFragment() instanceof FavoriteListFragment
                && find(main.getTopFragment().getView(), "Reading old code") != null);
    }

    /** Clicks the row (or tab) that shows the text. */
    private static void clickRow(View root, String text) {
        // Walks up from the view showing the text to the nearest clickable ancestor, which may be
        // the view itself; the text must be present under root.
        View row = find(root, text);
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        click(row);
    }

}
