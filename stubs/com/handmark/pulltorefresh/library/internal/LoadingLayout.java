/*
 * Unlike the library's abstract LoadingLayout, which inflates its views from XML and takes its
 * labels from string resources, this stub is concrete and builds its views in code.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.Random;

/**
 * Stand-in for the PullToRefresh library's LoadingLayout (the fork this app used): the strip
 * above or below the list with a spinner and a label that follows the pull state. The fork can
 * hide the label while refreshing and pick a random refreshing label.
 */
public class LoadingLayout extends FrameLayout {

    private static final int CONTENT_HEIGHT_DP = 56;
    private static final String[] RANDOM_REFRESHING_LABELS = {
            "Loading…", "Refreshing…", "Fetching the latest…", "Almost there…"
    };

    private final ProgressBar mProgress;
    private final TextView mLabel;
    private final int mContentSize;
    private final Random mRandom = new Random();
    private CharSequence mPullLabel;
    private CharSequence mReleaseLabel = "Release to refresh";
    private CharSequence mRefreshingLabel = "Loading…";
    private boolean mShowRefreshText = true;
    private boolean mRandomRefresh;

    public LoadingLayout(Context context, PullToRefreshBase.Mode mode) {
        super(context);
        // This stub fixes the size at 56 dp; the library reports the inner layout's measured
        // height, or its width when scrolling is horizontal.
        mContentSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                CONTENT_HEIGHT_DP, getResources().getDisplayMetrics());
        mPullLabel = mode == PullToRefreshBase.Mode.PULL_FROM_END ? "Pull up to load more"
                : "Pull to refresh";
        LinearLayout inner = new LinearLayout(context);
        inner.setOrientation(LinearLayout.HORIZONTAL);
        inner.setGravity(Gravity.CENTER);
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgress.setVisibility(View.GONE);
        inner.addView(mProgress);
        mLabel = new TextView(context);
        mLabel.setPadding(mContentSize / 4, 0, 0, 0);
        inner.addView(mLabel);
        addView(inner, new LayoutParams(LayoutParams.MATCH_PARENT, mContentSize,
                mode == PullToRefreshBase.Mode.PULL_FROM_END ? Gravity.TOP : Gravity.BOTTOM));
        reset();
    }

    /** The height of the strip when fully shown. */
    public final int getContentSize() {
        return mContentSize;
    }

    public final void onPull(float scaleOfLayout) {
        mProgress.setVisibility(View.GONE);
        // This stub only fades the label; the library hands the pull to a subclass that animates
        // an image.
        mLabel.setAlpha(Math.min(1f, scaleOfLayout));
    }

    public final void pullToRefresh() {
        mLabel.setText(mPullLabel);
    }

    public final void releaseToRefresh() {
        mLabel.setText(mReleaseLabel);
    }

    public final void refreshing() {
        mProgress.setVisibility(View.VISIBLE);
        mLabel.setAlpha(1f);
        mLabel.setText(mRandomRefresh
                ? RANDOM_REFRESHING_LABELS[mRandom.nextInt(RANDOM_REFRESHING_LABELS.length)]
                : mRefreshingLabel);
        mLabel.setVisibility(mShowRefreshText ? View.VISIBLE : View.GONE);
    }

    public final void reset() {
        mProgress.setVisibility(View.GONE);
        mLabel.setVisibility(View.VISIBLE);
        mLabel.setAlpha(1f);
        mLabel.setText(mPullLabel);
    }

    public CharSequence getLabel() {
        return mLabel.getText();
    }

    public void setPullLabel(CharSequence pullLabel) {
        mPullLabel = pullLabel;
    }

    public void setRefreshingLabel(CharSequence refreshingLabel) {
        mRefreshingLabel = refreshingLabel;
    }

    public void setReleaseLabel(CharSequence releaseLabel) {
        mReleaseLabel = releaseLabel;
    }

    /** Fork: whether the label shows while refreshing. */
    public void setIsShowRefreshText(boolean isShowRefreshText) {
        mShowRefreshText = isShowRefreshText;
    }

    /** Fork: whether the refreshing label is picked at random. */
    public void setIsRandomRefresh(boolean isRandomRefresh) {
        mRandomRefresh = isRandomRefresh;
    }
}
