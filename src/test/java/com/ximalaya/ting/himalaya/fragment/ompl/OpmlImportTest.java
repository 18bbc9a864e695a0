/*
 * Checks the Library's OPML import paths. The import banner leads to a list of guides and then to
 * one guide screen. An OPML file opened in the app is imported and its show listed in the Library.
 * The activity is kept through its ActivityController so that a second intent can be delivered to
 * the same running instance. The file is written to a temp file, checked to resolve to
 * MainActivity by the manifest, and then handed over with newIntent.
 */
package com.ximalaya.ting.himalaya.fragment.ompl;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ximalaya.ting.himalaya.AccountTestSupport;
import com.ximalaya.ting.himalaya.AppHost;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.fragment.maintab.LibraryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.ximalaya.ting.himalaya.AccountTestSupport.find;
import static com.ximalaya.ting.himalaya.AccountTestSupport.click;
import static com.ximalaya.ting.himalaya.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

/** J27: the Library's import banner leads to the export guides; an OPML file opened in the app is imported. */
@RunWith(RobolectricTestRunner.class)
public class OpmlImportTest {

    @After
    public void tearDown() {
        // Runs after every case, including failed ones.
        AppHost.reset();
    }

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.setUp();
        AccountTestSupport.logIn("1-5550100:secret12");
    }

    @Test
    public void bannerOpensGuideAndOpenedFileIsImported() throws Exception {
        // The "key_start_from_login" extra starts MainActivity as it starts after a login.
        Intent fromLogin = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("key_start_from_login", true);
        // The controller is kept, not just the activity, because newIntent is called on it later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, fromLogin).setup();
        final MainActivity main = controller.get();
        final View root = main.getWindow().getDecorView();
        click(main.findViewById(R.id.rb_tab_library));
        // The banner is found by its localized label anywhere in the window, since its exact
        // fragment isn't fixed here.
        waitFor(() -> find(root, main.getString(R.string.opml_import)) != null);
        click(find(root, main.getString(R.string.opml_import)));
        waitFor(() -> main.getTopFragment() instanceof OpmlImportFragment);
        // The ll_castbox entry opens its guide, and the guide title is built from the
        // opml_import_open string followed by the app name.
        click(main.getTopFragment().getView().findViewById(R.id.ll_castbox));
        waitFor(() -> main.getTopFragment() instanceof OpmlImportGuideFragment
                && find(root, main.getString(R.string.opml_import_open) + " Castbox") != null);

        // a file manager opens an export of another podcast app
        File opml = File.createTempFile("subscriptions", ".opml");
        // The OPML nests one rss outline inside a folder outline, so the import has to read nested
        // outlines to find "Garden Hour".
        Files.write(opml.toPath(), ("<?xml version=\"1.0\"?><opml version=\"1.0\"><body>"
                + "<outline text=\"feeds\"><outline type=\"rss\" text=\"Garden Hour\""
                + " xmlUrl=\"https://feeds.example/garden.xml\"/></outline></body></opml>")
                .getBytes(StandardCharsets.UTF_8));
        Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(opml), "text/x-opml");
        // resolveActivity checks that the manifest sends a view intent with this type to
        // MainActivity, so the next step takes the same route a file manager would.
        assertEquals(MainActivity.class.getName(), main.getPackageManager()
                .resolveActivity(open, 0).activityInfo.name);
        // The intent is delivered to the running activity instead of starting a new one.
        controller.newIntent(open.setClass(main, MainActivity.class));
        // The tree's global-layout listeners are fired once by hand before the polling starts.
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        // The import ends on the Library tab with the new show listed.
        waitFor(() -> main.getTopFragment() instanceof LibraryFragment
                && find(main.getTopFragment().getView(), "Garden Hour") != null);
    }

}
