/*
 * Tests the Account tab's My works list: renaming an album through its Edit page, and closing the
 * cover sheet on that page with Cancel. Each test sets up, logs in and builds MainActivity without
 * a link itself, then reaches the list through the account tab. The second test does not depend on
 * album titles, because the first may already have renamed "Code Hour". The root, dialogRoot and
 * clickable helpers locate the top page, the open dialog fragment's views and a tappable ancestor.
 */
package com.ximalaya.ting.himalaya.fragment.album;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ximalaya.ting.himalaya.AccountTestSupport;
import com.ximalaya.ting.himalaya.AppHost;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.ximalaya.ting.himalaya.AccountTestSupport.click;
import static com.ximalaya.ting.himalaya.AccountTestSupport.find;
import static com.ximalaya.ting.himalaya.AccountTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J28: Account tab, My works, an album's Edit: the new title is saved and the list shows it from the server. */
@RunWith(RobolectricTestRunner.class)
public class MyAlbumsEditTest {

    @After
    public void tearDown() {
        AppHost.reset();
    }

    @Test
    public void editedTitleIsSavedAndListed() throws Exception {
        AccountTestSupport.setUp();
        AccountTestSupport.logIn("1-5550100:secret12");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This click overload from AccountTestSupport takes the activity and a view id instead of
        // a view.
        click(main, R.id.rb_tab_account);
        click(main, R.id.rl_my_works);
        waitFor(() -> main.getTopFragment() instanceof MyAlbumsFragment && find(root(main), "Code Hour") != null);

        View row = find(root(main), "Code Hour");
        // Climbs from the title to the row holding that album's more icon.
        while (row.findViewById(R.id.iv_more) == null) {
            row = (View) row.getParent();
        }
        click(row.findViewById(R.id.iv_more));
        // The Edit entry belongs to the dialog fragment that the more icon opens, so it is found
        // through dialogRoot.
        click(clickable(find(dialogRoot(main), "Edit")));
        waitFor(() -> main.getTopFragment() instanceof AlbumEditFragment
                && ((TextView) root(main).findViewById(R.id.tv_category)).length() > 0);

        EditText title = (EditText) root(main).findViewById(R.id.et_album_title);
        title.setText("Code Hour Live");
        click(root(main).findViewById(R.id.tv_submit));
        // Submitting returns to the list, which must show the new title.
        waitFor(() -> main.getTopFragment() instanceof MyAlbumsFragment && find(root(main), "Code Hour Live") != null);
        // The old title must no longer be found on the list.
        assertTrue(find(root(main), "Code Hour") == null);
    }

    @Test
    public void coverSheetCancelClosesIt() throws Exception {
        AccountTestSupport.setUp();
        AccountTestSupport.logIn("1-5550100:secret12");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.rb_tab_account);
        click(main, R.id.rl_my_works);
        // any album of the list (the other case may have renamed one)
        waitFor(() -> main.getTopFragment() instanceof MyAlbumsFragment && root(main).findViewById(R.id.iv_more) != null);
        click(root(main).findViewById(R.id.iv_more));
        click(clickable(find(dialogRoot(main), "Edit")));
        waitFor(() -> main.getTopFragment() instanceof AlbumEditFragment);

        click(root(main).findViewById(R.id.iv_album_cover));
        // The cover tap opens a sheet whose cancel button is reached through dialogRoot.
        click(dialogRoot(main).findViewById(R.id.tv_cancel));
        // The newest dialog must be closed after Cancel.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static View root(MainActivity main) {
        return main.getTopFragment().getView();
    }

    /**
     * Returns the decor view of the first DialogFragment that has a created dialog; with none, it
     * throws AssertionError, which fails the test at that step.
     */
    private static View dialogRoot(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                return ((DialogFragment) f).getDialog().getWindow().getDecorView();
            }
        }
        throw new AssertionError("no dialog");
    }

    private static View clickable(View view) {
        // A text that was not found fails here as an assertion rather than as a
        // NullPointerException in the loop.
        assertNotNull(view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }
}
