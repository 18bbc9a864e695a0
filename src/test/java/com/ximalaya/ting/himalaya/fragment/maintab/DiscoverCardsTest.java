/*
 * Checks that the discover feed's cards open their own detail screens and that a tapped episode
 * plays. The row helper finds a feed row by its exact text, scrolling and forcing layout at each
 * adapter position so that off-screen rows get bound. The texts and collect helpers flatten a view
 * tree's visible, non-empty text into a string split by "|", which both the row helper and the
 * waits search. The case opens "see all" on one card, goes back, then opens another card's title
 * and taps its first episode.
 */
package com.ximalaya.ting.himalaya.fragment.maintab;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.router.model.UserInfo;
import com.ximalaya.ting.himalaya.AccountTestSupport;
import com.ximalaya.ting.himalaya.AppHost;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.user.LoginModel;
import com.ximalaya.ting.himalaya.fragment.CardChannelDetailFragment;
import com.ximalaya.ting.himalaya.fragment.CardEpisodesDetailFragment;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.player.PlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;

import static com.ximalaya.ting.himalaya.AccountTestSupport.click;
import static com.ximalaya.ting.himalaya.AccountTestSupport.waitFor;

/** J6, J7: the discover feed's cards open their own screens, which page the card from the server. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverCardsTest {

    @After
    public void tearDown() {
        // Runs after every case, including failed ones.
        AppHost.reset();
    }

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.setUp();
        Response<LoginModel> reply = HttpManager.getInstance().getService()
                .processMobileLogin(ApiConstants.getApiMobileLogin(), "1-5550100:secret12", null, null).execute();
        LoginManager.getInstance().login(UserInfo.from(reply.body(), "phone"));
    }

    @Test
    public void cardsOpenTheirScreens() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // row returns null until the feed has a bound row showing "Popular shows", so this also
        // waits for the feed's data.
        waitFor(() -> main.getTopFragment() instanceof DiscoverFragment && row(main, "Popular shows") != null);

        // the feed shows a card's first four shows; "see all" pages all six of it
        click(row(main, "Popular shows").findViewById(R.id.tv_see_all));
        // contains has no separators here, so any visible text containing "Learn Bahasa" matches.
        waitFor(() -> main.getTopFragment() instanceof CardChannelDetailFragment
                && texts(main.getTopFragment().getView()).contains("Learn Bahasa"));

        main.onBackPressed();
        // The feed is searched again after going back, since its rows may have been rebound.
        waitFor(() -> main.getTopFragment() instanceof DiscoverFragment && row(main, "New episodes") != null);
        // For this card the title area, not a see-all button, opens CardEpisodesDetailFragment.
        click(row(main, "New episodes").findViewById(R.id.title_layout));
        waitFor(() -> main.getTopFragment() instanceof CardEpisodesDetailFragment
                && texts(main.getTopFragment().getView()).contains("The answer"));

        // a tap plays the card's episodes from the tapped one
        RecyclerView episodes = main.getTopFragment().getView().findViewById(R.id.rv_common);
        // getChildAt(0) is the first row that is laid out, which is the top episode when the list
        // has not been scrolled.
        click(episodes.getChildAt(0));
        // Playback is checked through the player's snapshot: its track must exist and have id
        // 10603.
        waitFor(() -> PlayerManager.getInstance().getSnapshot().getTrack() != null
                && PlayerManager.getInstance().getSnapshot().getTrack().getDataId() == 10603);
    }

    /** The feed's row that shows text, scrolled into view; null while there is none. */
    private static View row(MainActivity main, String text) {
        // The adapter's count bounds the walk. Rows are looked for one position at a time, because
        // the RecyclerView only holds views for positions near the scroll position.
        RecyclerView list = main.getTopFragment().getView().findViewById(R.id.rv_common);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // scrollToPosition only asks for a scroll. The measure and layout at the list's
            // current size make the RecyclerView bind a holder for position i now, so that
            // findViewHolderForAdapterPosition can return it.
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Wrapping the text in separators makes it a whole-field match, so "|New episodes|"
            // does not match a row whose text is "New episodes 2".
            if (holder != null && texts(holder.itemView).contains("|" + text + "|")) {
                return holder.itemView;
            }
        }
        // Null when no position's row shows the text, including while the adapter is still empty.
        return null;
    }

    /**
     * The string starts with "|" and every text is followed by "|", so a tree showing "A" then "B"
     * gives "|A|B|", and an empty or hidden tree gives "|".
     */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder("|");
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A null view, or one that is INVISIBLE or GONE, adds nothing, and neither does any of its
        // children.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out so they never add a bare "||". A TextView's text is read before
        // its children, in depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
