/*
 * Anchors a popup bubble above the Account tab each time the tab bar is shown and dismisses it
 * when the bar hides. The text comes from the counts in an UnreadMessageModel. The constructor
 * registers for tab taps itself; the caller must register it for hide and show events. A tap on
 * the Account tab dismisses the bubble, then removes the listener from both lists on a later turn
 * of the main loop. The activity is held weakly, so a lingering listener does not keep a finished
 * activity alive.
 */
package com.ximalaya.ting.himalaya.listener.tab;

import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.data.response.user.UnreadMessageModel;

import java.lang.ref.WeakReference;

/**
 * A bubble over the Account tab telling what is unread (likes, comments, rewards, followers). It
 * shows while the tab bar shows, hides with it, and goes for good once the Account tab is tapped.
 */
public class UnreadMessageBubbleListener implements TabHiddenChangeListener, RadioButtonClickListener {

    private final WeakReference<MainActivity> mActivity;
    private final UnreadMessageModel mModel;
    /**
     * Non-null only while a bubble may be showing; dismiss sets it back to null so the next
     * onTabShown builds a new one.
     */
    private PopupWindow mBubble;

    public UnreadMessageBubbleListener(MainActivity activity, UnreadMessageModel model) {
        mActivity = new WeakReference<>(activity);
        mModel = model;
        activity.addRadioButtonClickListener(this);
    }

    @Override
    public void onTabHidden() {
        dismiss();
    }

    @Override
    public void onTabShown(RadioGroup tabs) {
        MainActivity activity = mActivity.get();
        // A cleared or finishing activity, or a missing tab group, leaves nowhere to show the
        // bubble.
        if (activity == null || activity.isFinishing() || tabs == null) {
            return;
        }
        View anchor = tabs.findViewById(R.id.rb_tab_account);
        // With no window token the anchor is not attached yet and the popup cannot be shown. An
        // already showing bubble is left alone, so repeated show events do not stack popups.
        if (anchor == null || anchor.getWindowToken() == null || (mBubble != null && mBubble.isShowing())) {
            return;
        }
        TextView content = (TextView) LayoutInflater.from(activity).inflate(R.layout.view_unread_message_bubble, null);
        content.setText(getText(activity.getResources()));
        // Measured without constraints before showing, so its width and height are known for
        // placement.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mBubble = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBubble.setOutsideTouchable(false);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // Example: an anchor at x 800 that is 200 wide, with a bubble 300 wide, gives x = 700, so
        // the right edges line up; y puts the bubble's bottom at the tab's top.
        int x = location[0] + anchor.getWidth() - content.getMeasuredWidth();
        int y = location[1] - content.getMeasuredHeight();
        // Negative positions are clamped to 0, which keeps the bubble on screen when it is wider
        // or taller than the space left of or above the anchor.
        mBubble.showAtLocation(anchor, Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
    }

    @Override
    public void onClick(int radioButtonId) {
        // Taps on other tabs leave both the bubble and the registrations in place.
        if (radioButtonId != R.id.rb_tab_account) {
            return;
        }
        dismiss();
        final MainActivity activity = mActivity.get();
        if (activity != null) {
            // The activity is walking its listener lists right now; leave them after this tap.
            activity.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    activity.removeTabHiddenChangeListener(UnreadMessageBubbleListener.this);
                    activity.removeRadioButtonClickListener(UnreadMessageBubbleListener.this);
                }
            });
        }
    }

    /** e.g. "2 likes, 1 comment". */
    CharSequence getText(Resources res) {
        StringBuilder text = new StringBuilder();
        // Parts with a zero or negative count are left out, and parts are joined with commas in
        // this fixed order; if every count is zero the text is empty.
        append(text, res, R.plurals.unread_bubble_likes, mModel.like);
        append(text, res, R.plurals.unread_bubble_comments, mModel.comment);
        append(text, res, R.plurals.unread_bubble_rewards, mModel.reward);
        append(text, res, R.plurals.unread_bubble_follows, mModel.follow);
        return text;
    }

    private static void append(StringBuilder text, Resources res, int pluralsId, int count) {
        if (count <= 0) {
            return;
        }
        if (text.length() > 0) {
            text.append(", ");
        }
        // getQuantityString picks the plural form for count and also passes count as the format
        // argument, so 1 gives the singular form and 2 the plural.
        text.append(res.getQuantityString(pluralsId, count, count));
    }

    private void dismiss() {
        if (mBubble != null && mBubble.isShowing()) {
            mBubble.dismiss();
        }
        // Cleared even when the popup was not showing, so an old popup is never reused.
        mBubble = null;
    }
}
