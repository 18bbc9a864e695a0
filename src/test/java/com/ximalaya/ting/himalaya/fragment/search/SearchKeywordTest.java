/*
 * Walks the search path from the main screen. A logged-in MainActivity opens the search tab, whose
 * category page must show a chart and a category; the toolbar then opens SearchFragment, where a
 * typed word is sent as the keyboard's search action. The click and waitFor helpers of
 * AccountTestSupport and texts of DiscoverCardsTest do the tapping, the polling and the reading of
 * the visible texts. A matching word must list the show and the episode but not an unrelated show,
 * and a word that matches nothing must bring up the no-result hint.
 */
package com.ximalaya.ting.himalaya.fragment.search;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.router.model.UserInfo;
import com.ximalaya.ting.himalaya.AccountTestSupport;
import com.ximalaya.ting.himalaya.AppHost;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.user.LoginModel;
import com.ximalaya.ting.himalaya.fragment.CategoryRecommendListFragment;
import com.ximalaya.ting.himalaya.http.HttpManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;

import static com.ximalaya.ting.himalaya.AccountTestSupport.click;
import static com.ximalaya.ting.himalaya.AccountTestSupport.waitFor;
import static com.ximalaya.ting.himalaya.fragment.maintab.DiscoverCardsTest.texts;
import static org.junit.Assert.assertFalse;

/** J9: the search tab lists charts and categories; a word finds shows and episodes, or says none match. */
@RunWith(RobolectricTestRunner.class)
public class SearchKeywordTest {

    @After
    public void tearDown() {
        AppHost.reset();
    }

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.setUp();
        // Logs in with a blocking call through the app's own HTTP service and hands the reply to
        // LoginManager, so MainActivity starts as a signed-in user.
        Response<LoginModel> reply = HttpManager.getInstance().getService()
                .processMobileLogin(ApiConstants.getApiMobileLogin(), "1-5550100:secret12", null, null).execute();
        LoginManager.getInstance().login(UserInfo.from(reply.body(), "phone"));
    }

    @Test
    public void searchByKeyword() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.rb_tab_search);
        waitFor(() -> main.getTopFragment() instanceof CategoryRecommendListFragment
                && texts(main.getTopFragment().getView()).contains("|Most played|")
                && texts(main.getTopFragment().getView()).contains("|Technology|"));

        // Tapping the toolbar of the category page is what opens the search screen.
        click(main.getTopFragment().getView().findViewById(R.id.toolBar));
        waitFor(() -> main.getTopFragment() instanceof SearchFragment);
        final EditText input = main.getTopFragment().getView().findViewById(R.id.et_search);
        input.setText("code");
        // Uses the same entry point as the keyboard's search key, so the fragment's editor-action
        // handling runs the search.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // the show whose title matches and the episode of another title whose title matches
        waitFor(() -> texts(main.getTopFragment().getView()).contains("|Code Hour|")
                && texts(main.getTopFragment().getView()).contains("|Reading old code|"));
        // A show the word does not match must stay out of the results.
        assertFalse(texts(main.getTopFragment().getView()).contains("|Sleepy Tales|"));

        input.setText("zzzz");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The expected text is read from the app's resources, so the check follows the string as
        // it ships.
        waitFor(() -> texts(main.getTopFragment().getView()).contains("|" + main.getString(R.string.hint_no_search_result) + "|"));
    }
}
