/*
 * Chained setters only store fields; buildContent creates the child views when showIn adds the bar
 * to a parent. showIn places the bar at the parent's top or bottom, fades it in and posts
 * mDismissRunnable for the chosen duration. That timer, an action tap or a dismiss call fades the
 * bar out, and finishDismiss removes it and reports to SnackbarManager. mShowing and mDismissed
 * guard this sequence so the bar is taken down once.
 */
package com.ximalaya.ting.android.framework.view.snackbar;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ximalaya.ting.android.framework.view.snackbar.enums.SnackbarType;
import com.ximalaya.ting.android.framework.view.snackbar.listeners.ActionClickListener;

/**
 * A message bar laid over an activity's content (or a given parent) for a while, with an optional
 * icon and action. Built with {@link #with(Context)} and the chained setters, shown through
 * {@link SnackbarManager}.
 */
public class Snackbar extends LinearLayout {

    public enum SnackbarDuration {
        /**
         * Durations are in milliseconds and serve as the delay of mDismissRunnable.
         */
        LENGTH_SHORT(2000),
        LENGTH_LONG(3500);

        private final long duration;

        SnackbarDuration(long duration) {
            this.duration = duration;
        }

        public long getDuration() {
            return duration;
        }
    }

    public enum SnackbarPosition {
        TOP,
        BOTTOM
    }

    private static final int DEFAULT_COLOR = 0xFF323232;
    private static final int DEFAULT_TEXT_SIZE_SP = 14;
    private static final long ANIMATION_DURATION = 200;

    private SnackbarType mType = SnackbarType.SINGLE_LINE;
    private CharSequence mText;
    /**
     * Read only when mText is null; 0 means no resource.
     */
    private int mTextResId;
    private int mTextColor = Color.WHITE;
    /**
     * The default 0 stands for DEFAULT_TEXT_SIZE_SP.
     */
    private int mTextSize;
    private int mColor = DEFAULT_COLOR;
    /**
     * Null means the custom view sits on mColor.
     */
    private Integer mSpaceColor;
    private int mIconResId;
    private String mActionLabel;
    private int mActionColor = Color.WHITE;
    private int mActionTextSize;
    private int mActionIconResId;
    private ActionClickListener mActionListener;
    private boolean mSwapVertical;
    private View mCustomView;
    private SnackbarDuration mDuration = SnackbarDuration.LENGTH_SHORT;
    private SnackbarPosition mPosition = SnackbarPosition.BOTTOM;
    private boolean mAnimated = true;
    private boolean mPaddingStatusBar = true;

    /**
     * True from showIn until finishDismiss. dismiss fades out only a bar that was shown.
     */
    private boolean mShowing;
    /**
     * Set by the first dismiss and never cleared, so later dismiss calls and action taps return at
     * once.
     */
    private boolean mDismissed;

    /**
     * showIn posts this with the duration as delay, and both dismiss paths remove it, so the timer
     * can't fire after an earlier dismissal.
     */
    private final Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    /**
     * Private, so bars are made only through with.
     */
    private Snackbar(Context context) {
        super(context);
    }

    public static Snackbar with(Context context) {
        return new Snackbar(context);
    }

    public Snackbar type(SnackbarType type) {
        mType = type;
        return this;
    }

    public Snackbar text(CharSequence text) {
        mText = text;
        return this;
    }

    public Snackbar text(int resId) {
        mTextResId = resId;
        return this;
    }

    public Snackbar textColor(int textColor) {
        mTextColor = textColor;
        return this;
    }

    /**
     * In sp; 0 or less keeps the default size.
     */
    public Snackbar textSize(int textSize) {
        mTextSize = textSize;
        return this;
    }

    /**
     * Background colour.
     */
    public Snackbar color(int color) {
        mColor = color;
        return this;
    }

    /**
     * Background colour around a custom view.
     */
    public Snackbar spaceColor(int spaceColor) {
        mSpaceColor = spaceColor;
        return this;
    }

    /**
     * Icon before the text; 0 or -1 for none.
     */
    public Snackbar iconResId(int iconResId) {
        mIconResId = iconResId;
        return this;
    }

    public Snackbar actionLabel(String actionLabel) {
        mActionLabel = actionLabel;
        return this;
    }

    public Snackbar actionColor(int actionColor) {
        mActionColor = actionColor;
        return this;
    }

    public Snackbar actionTextSize(int actionTextSize) {
        mActionTextSize = actionTextSize;
        return this;
    }

    /**
     * Icon after the action label; 0 or -1 for none.
     */
    public Snackbar actionIconResId(int actionIconResId) {
        mActionIconResId = actionIconResId;
        return this;
    }

    public Snackbar actionListener(ActionClickListener listener) {
        mActionListener = listener;
        return this;
    }

    /**
     * Puts the action under the text instead of beside it.
     */
    public Snackbar swapVertical() {
        mSwapVertical = true;
        return this;
    }

    /**
     * Shows this view instead of text, icon and action.
     */
    public Snackbar customView(View view) {
        mCustomView = view;
        return this;
    }

    public Snackbar duration(SnackbarDuration duration) {
        mDuration = duration;
        return this;
    }

    public Snackbar position(SnackbarPosition position) {
        mPosition = position;
        return this;
    }

    public Snackbar animation(boolean animated) {
        mAnimated = animated;
        return this;
    }

    /**
     * At the top of a window drawn under the status bar, keeps the text below the status bar.
     */
    public Snackbar paddingStatusBar(boolean paddingStatusBar) {
        mPaddingStatusBar = paddingStatusBar;
        return this;
    }

    static Activity findActivity(Context context) {
        // Walks the chain of base contexts until it meets an Activity; the result is null for an
        // application or service context.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void buildContent() {
        // Clears earlier children so a second build doesn't duplicate the row.
        removeAllViews();
        setOrientation(VERTICAL);
        // Clickable, so taps on the bar are consumed rather than passed to views beneath it.
        setClickable(true);
        setMinimumHeight(dp(mType.getMinHeightDp()));
        setGravity(Gravity.CENTER_VERTICAL);
        if (mCustomView != null) {
            setBackgroundColor(mSpaceColor != null ? mSpaceColor : mColor);
            // A view that still has a parent can't be added again, because addView throws, so it
            // is first taken from its old parent.
            if (mCustomView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mCustomView.getParent()).removeView(mCustomView);
            }
            addView(mCustomView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return;
        }
        setBackgroundColor(mColor);
        setPadding(dp(16), dp(8), dp(16), dp(8));

        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        if (mIconResId > 0) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(mIconResId);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.rightMargin = dp(8);
            row.addView(icon, lp);
        }

        TextView textView = new TextView(getContext());
        // Text set with text(CharSequence) wins over a resource id.
        textView.setText(mText == null && mTextResId != 0 ? getContext().getText(mTextResId) : mText);
        textView.setTextColor(mTextColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize > 0 ? mTextSize : DEFAULT_TEXT_SIZE_SP);
        textView.setMaxLines(mType.getMaxLines());
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 1 gives the text all the space left after the icon and action. A
        // long text is ellipsized instead of pushing the action out.
        row.addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        // The action appears with a label, an icon, or both.
        if (!TextUtils.isEmpty(mActionLabel) || mActionIconResId > 0) {
            TextView action = new TextView(getContext());
            action.setText(mActionLabel);
            action.setTextColor(mActionColor);
            action.setTextSize(TypedValue.COMPLEX_UNIT_SP, mActionTextSize > 0 ? mActionTextSize : DEFAULT_TEXT_SIZE_SP);
            action.setGravity(Gravity.CENTER_VERTICAL);
            action.setPadding(dp(8), dp(8), 0, dp(8));
            if (mActionIconResId > 0) {
                action.setCompoundDrawablesWithIntrinsicBounds(0, 0, mActionIconResId, 0);
                action.setCompoundDrawablePadding(dp(4));
            }
            action.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops a second tap during the fade-out from calling the listener again.
                    if (mDismissed) {
                        return;
                    }
                    if (mActionListener != null) {
                        mActionListener.onActionClicked(Snackbar.this);
                    }
                    // Every action tap closes the bar after the listener has run.
                    dismiss();
                }
            });
            if (mSwapVertical) {
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // Added to the vertical outer layout, so the action sits under the row at the end
                // side.
                lp.gravity = Gravity.END;
                addView(action, lp);
            } else {
                row.addView(action, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * True when the activity lays its content out under the status bar.
     */
    private static boolean drawsUnderStatusBar(Activity activity) {
        int ui = activity.getWindow().getDecorView().getSystemUiVisibility();
        int flags = activity.getWindow().getAttributes().flags;
        // Either flag means the window starts at the top of the screen, behind the status bar.
        return (ui & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0
                || (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }

    private static int statusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * Adds the bar to the parent and starts its timer. Called by {@link SnackbarManager}.
     */
    void showIn(ViewGroup parent, boolean fullWidth) {
        buildContent();
        boolean top = mPosition == SnackbarPosition.TOP;
        // Neither a custom view nor a bar at the bottom gets the extra padding.
        if (top && mPaddingStatusBar && mCustomView == null) {
            Activity activity = findActivity(getContext());
            if (activity != null && drawsUnderStatusBar(activity)) {
                // The status bar height is added to the 8dp top padding set in buildContent.
                setPadding(getPaddingLeft(), getPaddingTop() + statusBarHeight(activity),
                        getPaddingRight(), getPaddingBottom());
            }
        }
        int width = fullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Each parent type gets its own layout params so the top or bottom placement holds:
        // gravity in a FrameLayout, alignment rules in a RelativeLayout.
        if (parent instanceof FrameLayout) {
            parent.addView(this, new FrameLayout.LayoutParams(width, height,
                    (top ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL));
        } else if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
            lp.addRule(top ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            parent.addView(this, lp);
        } else if (top) {
            // Other parents have no gravity, so a top bar is inserted as the first child and a
            // bottom bar is appended last.
            parent.addView(this, 0, new ViewGroup.MarginLayoutParams(width, height));
        } else {
            parent.addView(this, new ViewGroup.MarginLayoutParams(width, height));
        }
        // A 6dp elevation casts a shadow and draws the bar above siblings with lower elevation.
        setElevation(dp(6));
        mShowing = true;
        if (mAnimated) {
            setAlpha(0f);
            // Fades in from transparent over 200 ms.
            animate().alpha(1f).setDuration(ANIMATION_DURATION);
        }
        // Worked: LENGTH_LONG dismisses 3500 ms after this post, counted from here and not from
        // the end of the fade.
        postDelayed(mDismissRunnable, mDuration.getDuration());
    }

    public void dismiss() {
        if (mDismissed) {
            return;
        }
        // Set before anything else, so a second call or the timer returns at once.
        mDismissed = true;
        removeCallbacks(mDismissRunnable);
        // A bar never shown, or one without animation, is removed at once.
        if (mAnimated && mShowing) {
            // Stops a fade-in that is still running, so the fade-out starts from the current
            // alpha.
            animate().cancel();
            animate().alpha(0f).setDuration(ANIMATION_DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    finishDismiss();
                }
            });
        } else {
            finishDismiss();
        }
    }

    /**
     * Takes the bar away at once, without the fade (when another one replaces it).
     */
    void dismissImmediately() {
        // Unlike dismiss, this doesn't check mDismissed, so every call removes the view and
        // notifies SnackbarManager.
        mDismissed = true;
        removeCallbacks(mDismissRunnable);
        animate().cancel();
        finishDismiss();
    }

    private void finishDismiss() {
        mShowing = false;
        // Removed only while it still has a parent; a bar that was never added is only reported.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // Every path that ends here reports the bar, after the view is out of its parent.
        SnackbarManager.onDismissed(this);
    }
}
