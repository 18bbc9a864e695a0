/*
 * Feeds MainActivity the intents it can receive and waits for the screen each one opens: an album
 * link, a push message, the import link and its guide, and an OPML file. Each intent reaches the
 * running activity through ActivityController.newIntent, and AccountTestSupport.waitFor polls
 * until the expected fragment is on top. A second test starts the activity with a link while
 * logged out, then logs in and shows that a fresh MainActivity still opens the linked album. logIn
 * makes a blocking phone login through the app's HTTP service so the activity sees a signed-in
 * user.
 */
package com.ximalaya.ting.himalaya.manager;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.router.model.UserInfo;
import com.ximalaya.ting.himalaya.AccountTestSupport;
import com.ximalaya.ting.himalaya.AppHost;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.activity.login.MainSplashActivity;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.user.LoginModel;
import com.ximalaya.ting.himalaya.fragment.WebFragment;
import com.ximalaya.ting.himalaya.fragment.album.AlbumDetailFragment;
import com.ximalaya.ting.himalaya.fragment.maintab.LibraryFragment;
import com.ximalaya.ting.himalaya.fragment.ompl.OpmlImportFragment;
import com.ximalaya.ting.himalaya.fragment.ompl.OpmlImportGuideFragment;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import static com.ximalaya.ting.himalaya.AccountTestSupport.click;
import static com.ximalaya.ting.himalaya.AccountTestSupport.next;
import static com.ximalaya.ting.himalaya.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J3, J27: links, pushes and OPML files that MainActivity receives open their screens. */
@RunWith(RobolectricTestRunner.class)
public class XmIntentManagerTest {

    /**
     * msg_type 13 with album_id 101 opens that album's detail screen, as both tests assert.
     */
    private static final String ALBUM_LINK = "xmly-intl://open?msg_type=13&album_id=101";

    @Before
    public void setUp() {
        AccountTestSupport.setUp();
    }

    @After
    public void tearDown() {
        AppHost.reset();
    }

    private static void logIn() throws Exception {
        // A blocking call through the app's Retrofit service; its body goes to LoginManager as a
        // phone login.
        LoginModel reply = HttpManager.getInstance().getService()
                .processMobileLogin(ApiConstants.getApiMobileLogin(), "1-5550100:secret12", null, null).execute().body();
        LoginManager.getInstance().login(UserInfo.from(reply, "phone"));
    }

    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void linksAndFilesOpenTheirScreens() throws Exception {
        logIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();

        // Delivered to the activity that is already running, like a link tapped while the app is
        // open.
        controller.newIntent(view(ALBUM_LINK));
        waitFor(() -> main.getTopFragment() instanceof AlbumDetailFragment);
        assertEquals(101, ((AlbumDetailFragment) main.getTopFragment()).getAlbumId());

        // a push carries its address in its message (a web address as a VIEW intent is taken for a file)
        Intent push = new Intent(main, MainActivity.class);
        push.putExtra("key_push_message", "{\"url\":\"https://example.com/help\",\"msgId\":\"7\"}");
        controller.newIntent(push);
        waitFor(() -> main.getTopFragment() instanceof WebFragment);

        // the import screens: choose the app the shows come from, then its guide
        controller.newIntent(view("xmly-intl://open?msg_type=69"));
        waitFor(() -> main.getTopFragment() instanceof OpmlImportFragment);
        // Choosing the source app in the list moves on to that app's guide.
        click(main.getTopFragment().getView().findViewById(R.id.ll_castbox));
        waitFor(() -> main.getTopFragment() instanceof OpmlImportGuideFragment);

        // an OPML file opened with the app: its feeds become followed shows, shown in the Library
        File opml = File.createTempFile("feeds", ".opml");
        try (FileWriter out = new FileWriter(opml)) {
            out.write("<?xml version=\"1.0\"?><opml version=\"2.0\"><body>"
                    + "<outline type=\"rss\" text=\"Garden Hour\" xmlUrl=\"https://garden.example/rss\"/></body></opml>");
        }
        controller.newIntent(view(Uri.fromFile(opml).toString()));
        // the import starts on the next layout pass (a frame after the intent on a phone)
        main.findViewById(R.id.fragment_container).requestLayout();
        // Advances the main looper by one second so the layout pass, and the import it starts, can
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> main.getTopFragment() instanceof LibraryFragment);
        // Also waits for the preference that records an OPML import.
        waitFor(() -> PreferenceHelper.getInstance().getBoolean("key_has_import_opml", false));
    }

    /** A link that comes before login waits on the splash and opens once the user is in. */
    @Test
    public void aLinkBeforeLoginOpensAfterIt() throws Exception {
        // Built with the link while nobody is logged in; next expects MainSplashActivity to
        // follow, so the album does not open yet.
        MainActivity loggedOut = Robolectric.buildActivity(MainActivity.class, view(ALBUM_LINK)).setup().get();
        next(loggedOut, MainSplashActivity.class);

        logIn();
        // Built with no intent, so the album opening here can only come from the link kept from
        // before login.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.getTopFragment() instanceof AlbumDetailFragment);
        assertEquals(101, ((AlbumDetailFragment) main.getTopFragment()).getAlbumId());
    }
}
