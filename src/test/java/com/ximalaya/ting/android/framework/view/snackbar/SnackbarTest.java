/*
 * Drives SnackBarUtil.showText on a bare Robolectric activity and checks bars by their visible
 * text under the content view. One test checks that the action fires the callback and that the bar
 * leaves after the looper runs. The other checks that a second bar replaces the first at once and
 * then goes away after its short duration. Time moves only through idleFor on the paused main
 * looper, which keeps the timings deterministic.
 */
package com.ximalaya.ting.android.framework.view.snackbar;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.ting.android.framework.util.SnackBarUtil;
import com.ximalaya.ting.android.framework.view.snackbar.Snackbar.SnackbarDuration;
import com.ximalaya.ting.android.framework.view.snackbar.Snackbar.SnackbarPosition;
import com.ximalaya.ting.android.framework.view.snackbar.listeners.ActionClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SnackbarTest {
    /**
     * A new activity is built before each test, so a bar left over from one test cannot be found
     * in another.
     */
    private Activity mActivity;
    private ViewGroup mContent;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mContent = (ViewGroup) mActivity.findViewById(android.R.id.content);
    }

    @Test
    public void actionFiresAndDismisses() {
        final Snackbar[] clicked = new Snackbar[1];
        SnackBarUtil.showText(mActivity, "Download started", SnackbarPosition.TOP, SnackbarDuration.LENGTH_LONG,
                Color.WHITE, Color.DKGRAY, "View", Color.RED, new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        clicked[0] = snackbar;
                    }
                }, -1);
        assertNotNull(findText(mContent, "Download started"));

        findText(mContent, "View").performClick();
        // Clicking the action hands the listener its Snackbar.
        assertNotNull(clicked[0]);
        // 500 ms gives the dismissal started by the click time to finish before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(findText(mContent, "Download started"));
    }

    @Test
    public void goneAfterItsDurationAndReplacedByNext() {
        SnackBarUtil.showText(mActivity, "First", SnackbarPosition.TOP, SnackbarDuration.LENGTH_SHORT,
                Color.WHITE, Color.DKGRAY, -1);
        SnackBarUtil.showText(mActivity, "Second", SnackbarPosition.TOP, SnackbarDuration.LENGTH_SHORT,
                Color.WHITE, Color.DKGRAY, -1);
        // The first bar is gone straight after the second is shown, with no looper time in
        // between.
        assertNull(findText(mContent, "First"));

        // At 1500 ms the second bar is still up, and by 2500 ms in total it is gone. So its
        // LENGTH_SHORT display plus dismissal ends within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNotNull(findText(mContent, "Second"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(findText(mContent, "Second"));
    }

    /**
     * Package-private and static, so other tests in this package can call it. It returns the first
     * TextView whose text equals text, searching depth-first, or null if there is none.
     */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
