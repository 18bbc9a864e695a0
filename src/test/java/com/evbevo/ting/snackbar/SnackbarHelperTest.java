/*
 * Shows a snackbar over a bare Robolectric activity, then finds its message and its action button
 * by visible text under the content view. Clicking the action must hand the listener the view that
 * holds the message. Once the main looper has run for 500 ms, the message must be gone from the
 * view tree.
 */
package com.evbevo.ting.snackbar;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbevo.ting.snackbar.listener.SnackbarActionListener;
import com.evbevo.ting.snackbar.type.SnackbarType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SnackbarHelperTest {

    @Test
    public void showsOverActivityAndActionFires() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // A one-element array lets the anonymous listener store the view it receives, because a
        // captured local could not be reassigned.
        final SnackbarView[] clicked = new SnackbarView[1];
        SnackbarHelper.show(activity, "Switch to dark mode?", SnackbarType.INTERNATIONAL_MULTI_LINE_TYPE, 1,
                Color.WHITE, 13, Color.DKGRAY, "Switch", Color.RED, 13, new SnackbarActionListener() {
                    @Override
                    public void onActionClicked(SnackbarView snackbarView) {
                        clicked[0] = snackbarView;
                    }
                }, -1, -1);
        TextView message = findText(content, "Switch to dark mode?");
        assertNotNull(message);

        findText(content, "Switch").performClick();
        // The listener's argument is expected to be the message TextView's direct parent, which is
        // how the test identifies the SnackbarView.
        assertSame(message.getParent(), clicked[0]);
        // Robolectric's main looper stays paused until the test moves its clock. Advancing it 500
        // ms lets the dismissal work posted by the click run before the last check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(findText(content, "Switch to dark mode?"));
    }

    /**
     * Depth-first search from view for the first TextView whose text equals text. It returns null
     * when none matches, and the final assertion depends on that. contentEquals compares against
     * any CharSequence, so styled text still matches.
     */
    private static TextView findText(View view, String text) {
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
