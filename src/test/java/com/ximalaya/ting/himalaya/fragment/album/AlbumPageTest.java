/*
 * Robolectric tests that open album 104 through a deep link as a logged-in user, then follow the
 * album, switch its notifications, and on an episode's show notes like, comment and reply. setUp
 * logs in by calling the mobile login endpoint directly through the HTTP service and giving the
 * result to LoginManager, before the activity exists. Both tests read views from the top fragment
 * and wait on state that updates later (subscription, like count, posted text) rather than
 * asserting right after a tap.
 */
package com.ximalaya.ting.himalaya.fragment.album;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.router.model.UserInfo;
import com.ximalaya.ting.himalaya.AccountTestSupport;
import com.ximalaya.ting.himalaya.AppHost;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.user.LoginModel;
import com.ximalaya.ting.himalaya.db.manager.SubscribeManager;
import com.ximalaya.ting.himalaya.fragment.ShowNoteFragment;
import com.ximalaya.ting.himalaya.fragment.comment.CommentListFragment;
import com.ximalaya.ting.himalaya.fragment.comment.CommentReplyListFragment;
import com.ximalaya.ting.himalaya.http.HttpManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;

import static com.ximalaya.ting.himalaya.AccountTestSupport.find;
import static com.ximalaya.ting.himalaya.AccountTestSupport.click;
import static com.ximalaya.ting.himalaya.AccountTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

/** J12-J14: an album link opens the album page; follow it, its episodes, show notes, like, comment and reply. */
@RunWith(RobolectricTestRunner.class)
public class AlbumPageTest {

    private MainActivity mMain;

    @After
    public void tearDown() {
        // Clears the shared app state so the follow and the like do not carry into the next test.
        AppHost.reset();
    }

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.setUp();
        // execute() runs the login call synchronously, so the body is ready for UserInfo.from on
        // the next line, marked as a "phone" login.
        Response<LoginModel> reply = HttpManager.getInstance().getService()
                .processMobileLogin(ApiConstants.getApiMobileLogin(), "1-5550100:secret12", null, null).execute();
        LoginManager.getInstance().login(UserInfo.from(reply.body(), "phone"));
        // album 104 belongs to another user
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("xmly-intl://open?msg_type=13&album_id=104"));
        // Built only after the login, so the album page loads as the signed-in user.
        mMain = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        waitFor(() -> mMain.getTopFragment() instanceof AlbumDetailFragment
                && find(mMain.getTopFragment().getView(), "The moon and the owl") != null);
    }

    @Test
    public void followAlbumAndSwitchNotifications() throws Exception {
        View page = mMain.getTopFragment().getView();
        TextView follow = page.findViewById(R.id.tv_follow);
        // The follow button becomes visible only once the page has loaded, so its visibility is
        // awaited before the episode "The little boat" is checked.
        waitFor(() -> follow.getVisibility() == View.VISIBLE);
        assertTrue(find(page, "The little boat") != null);

        click(follow);
        waitFor(() -> SubscribeManager.getInstance().isSubscribed(104));
        // After following, the button text must equal the album_following string and the
        // notification icon must be visible.
        assertTrue(follow.getText().toString().equals(mMain.getString(R.string.album_following)));
        View notify = page.findViewById(R.id.iv_notify_setting);
        assertTrue(notify.getVisibility() == View.VISIBLE);

        // The selected state is recorded before the tap, so the test passes whichever state the
        // switch starts in.
        boolean was = notify.isSelected();
        click(notify);
        waitFor(() -> notify.isSelected() != was);
    }

    @Test
    public void showNotesLikeCommentAndReply() throws Exception {
        View row = find(mMain.getTopFragment().getView(), "The moon and the owl");
        // Climbs from the episode title to the row that holds that episode's show-notes icon.
        while (row.findViewById(R.id.iv_show_note) == null) {
            row = (View) row.getParent();
        }
        click(row.findViewById(R.id.iv_show_note));
        waitFor(() -> mMain.getTopFragment() instanceof ShowNoteFragment);
        View notes = mMain.getTopFragment().getView();
        TextView likes = notes.findViewById(R.id.tv_like);
        click(notes.findViewById(R.id.rl_like));
        // A count of exactly "1" after one tap expects the episode to have had no likes before.
        waitFor(() -> likes.getVisibility() == View.VISIBLE && "1".equals(likes.getText().toString()));

        click(notes.findViewById(R.id.rl_comment));
        waitFor(() -> mMain.getTopFragment() instanceof CommentListFragment);
        View comments = mMain.getTopFragment().getView();
        ((EditText) comments.findViewById(R.id.et_comment)).setText("Lovely story");
        click(comments.findViewById(R.id.tv_send));
        // The new comment shows up in the list once it has posted.
        waitFor(() -> find(comments, "Lovely story") != null);

        View comment = find(comments, "Lovely story");
        // Climbs to the comment's tappable row, which opens its replies.
        while (!comment.isClickable()) {
            comment = (View) comment.getParent();
        }
        click(comment);
        waitFor(() -> mMain.getTopFragment() instanceof CommentReplyListFragment);
        View replies = mMain.getTopFragment().getView();
        ((EditText) replies.findViewById(R.id.et_comment)).setText("Thanks!");
        click(replies.findViewById(R.id.tv_send));
        // The reply is looked for inside rv_common, the list, rather than anywhere on the page.
        waitFor(() -> find(replies.findViewById(R.id.rv_common), "Thanks!") != null);
    }

}
