/*
 * Builds and runs one top-of-screen bar. bind fills it with an optional icon, a text that takes
 * the remaining width and an optional action. showIn adds it to a parent with a fade-in and
 * schedules its auto-dismiss. dismiss fades it out before removing it. Both ways out end in
 * remove, which detaches the view and tells SnackbarManager to forget this bar. mDismissed guards
 * every exit, so a timer firing after a tap, or a second tap, does nothing.
 */
package com.evbevo.ting.snackbar;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevo.ting.snackbar.layouts.SnackbarLayout;
import com.evbevo.ting.snackbar.listener.SnackbarActionListener;
import com.evbevo.ting.snackbar.type.SnackbarType;

/**
 * The bar {@link SnackbarHelper} shows at the top of an activity: icon, text and an action, on a
 * coloured background, gone after its duration or when the action is tapped.
 */
public class SnackbarView extends SnackbarLayout {
    static final long DURATION_SHORT = 2000;
    static final long DURATION_LONG = 3500;
    private static final int DEFAULT_TEXT_SIZE_SP = 14;
    private static final int MAX_WIDTH_DP = 600;
    private static final long ANIMATION_DURATION = 200;

    private long mDuration = DURATION_SHORT;
    /**
     * Set once the bar starts leaving and never cleared; later dismiss calls and action taps are
     * ignored.
     */
    private boolean mDismissed;

    /**
     * Posted on this view by showIn and removed on every dismissal, so an early dismissal leaves
     * no pending timer.
     */
    private final Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public SnackbarView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        setMinimumHeight(dp(48));
        setPadding(dp(16), dp(8), dp(16), dp(8));
        setMaxWidth(dp(MAX_WIDTH_DP));
    }

    private int dp(float dp) {
        // Rounds to the nearest pixel: 8 dp at density 2.75 is 22.0 + 0.5 = 22.5, cast to 22.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Sets the content. Sizes are in sp (0 or less for the default); icons 0 or -1 for none.
     */
    void bind(String text, SnackbarType type, int textColor, int textSize, int bgColor, String actionText,
              int actionColor, int actionTextSize, final SnackbarActionListener listener, int iconResId,
              int actionIconResId) {
        // Clears earlier content, so bind can run again on the same bar without stacking views.
        removeAllViews();
        setBackgroundColor(bgColor);
        if (iconResId > 0) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(iconResId);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.rightMargin = dp(8);
            addView(icon, lp);
        }

        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(textColor);
        // A size of 0 or less falls back to 14 sp, e.g. textSize 0 gives 14 sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize > 0 ? textSize : DEFAULT_TEXT_SIZE_SP);
        textView.setMaxLines(type.getMaxLines());
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // Zero width with weight 1 makes the text fill what the icon and action leave, so a long
        // text ellipsizes instead of pushing the action off the bar.
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        // The action appears when it has text or an icon; with an icon alone its label is empty.
        if (!TextUtils.isEmpty(actionText) || actionIconResId > 0) {
            TextView action = new TextView(getContext());
            action.setText(actionText);
            action.setTextColor(actionColor);
            action.setTextSize(TypedValue.COMPLEX_UNIT_SP, actionTextSize > 0 ? actionTextSize : DEFAULT_TEXT_SIZE_SP);
            action.setGravity(Gravity.CENTER_VERTICAL);
            action.setPadding(dp(12), dp(8), 0, dp(8));
            if (actionIconResId > 0) {
                action.setCompoundDrawablesWithIntrinsicBounds(0, 0, actionIconResId, 0);
                action.setCompoundDrawablePadding(dp(4));
            }
            action.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps once the bar is leaving, so the listener runs at most once per
                    // bar.
                    if (mDismissed) {
                        return;
                    }
                    if (listener != null) {
                        listener.onActionClicked(SnackbarView.this);
                    }
                    dismiss();
                }
            });
            addView(action, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    void setDuration(long duration) {
        mDuration = duration;
    }

    /**
     * Adds the bar at the top of the parent, below the status bar by topInset, and starts its timer.
     */
    void showIn(FrameLayout parent, int topInset) {
        // Adds topInset to the existing top padding, so the content sits below a status bar the
        // activity draws under while the background still reaches the top.
        setPadding(getPaddingLeft(), getPaddingTop() + topInset, getPaddingRight(), getPaddingBottom());
        parent.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        setElevation(dp(6));
        setAlpha(0f);
        animate().alpha(1f).setDuration(ANIMATION_DURATION);
        // The timer starts together with the fade-in, so the visible time includes the 200 ms
        // fade.
        postDelayed(mDismissRunnable, mDuration);
    }

    public void dismiss() {
        if (mDismissed) {
            return;
        }
        mDismissed = true;
        removeCallbacks(mDismissRunnable);
        // Cancels a fade-in still running, so it cannot fight the fade-out.
        animate().cancel();
        animate().alpha(0f).setDuration(ANIMATION_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                remove();
            }
        });
    }

    /**
     * Takes the bar away at once, without the fade (when another one replaces it).
     */
    void dismissImmediately() {
        // Runs even when a fade-out is already under way, because cancelling that animation means
        // its end action never calls remove.
        mDismissed = true;
        removeCallbacks(mDismissRunnable);
        animate().cancel();
        remove();
    }

    private void remove() {
        // The bar may never have been added or may already be detached; the manager is told either
        // way.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        SnackbarManager.onDismissed(this);
    }
}
