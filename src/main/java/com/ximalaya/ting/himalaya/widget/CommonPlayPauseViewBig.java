/*
 * Shows playback state over a cover image by toggling child views inflated from a layout, without
 * drawing itself. The status picks the children: 0 and 3 show a play or lock icon with the
 * progress bar, 1 runs a looping playing animation with the progress bar, and 2 runs a looping
 * loading animation and hides both icon and progress. Whether the item is the current track
 * controls a mask view. The setters store state, return early when nothing changed, and then
 * either rebuild visibility through refreshUi or only push progress to the bar.
 */
package com.ximalaya.ting.himalaya.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.android.framework.view.image.RoundImageView;

public class CommonPlayPauseViewBig extends RelativeLayout implements IPlayPauseView {
    private RoundImageView mIvCover;
    private View mViewMask;
    private WhitePlayProgressBar mViewPlayProgress;
    private ImageView mIvPaused;
    private LottieAnimationView mViewPlaying;
    private LottieAnimationView mViewLoading;

    /**
     * -1 matches no branch in refreshUi, so nothing is toggled until a status is set.
     */
    private int mStatus = -1;
    private float mPlayedPercent = 0;
    /**
     * Decides whether the mask is shown.
     */
    private boolean mIsCurTrack = false;

    public CommonPlayPauseViewBig(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_big_play_pause, this, true);
        mIvCover = (RoundImageView) findViewById(R.id.iv_cover);
        mViewMask = findViewById(R.id.view_mask);
        mIvPaused = (ImageView) findViewById(R.id.iv_pause);
        mViewPlayProgress = (WhitePlayProgressBar) findViewById(R.id.view_progress);
        mViewPlaying = (LottieAnimationView) findViewById(R.id.view_playing);
        mViewPlaying.setAnimation("playing.json");
        // A repeat count of -1 is Lottie's infinite value, so both animations loop until
        // cancelAnimation is called.
        mViewPlaying.setRepeatCount(-1);
        mViewLoading = (LottieAnimationView) findViewById(R.id.view_loading);
        mViewLoading.setAnimation("loading.json");
        mViewLoading.setRepeatCount(-1);
    }

    @Override
    public void setStatus(int status, boolean isCurTrack) {
        if (mStatus == status && mIsCurTrack == isCurTrack) {
            return;
        }
        mStatus = status;
        mIsCurTrack = isCurTrack;
        refreshUi();
    }

    @Override
    public void setStatus(int status, float playedPercent, boolean isCurTrack) {
        // Compared before clamping, so an out-of-range percent that differs from the stored value
        // still triggers a refresh.
        if (mStatus == status && mIsCurTrack == isCurTrack && mPlayedPercent == playedPercent) {
            return;
        }
        if (playedPercent < 0) {
            playedPercent = 0;
        } else if (playedPercent > 1) {
            playedPercent = 1;
        }

        mStatus = status;
        mIsCurTrack = isCurTrack;
        mPlayedPercent = playedPercent;
        refreshUi();
    }

    @Override
    public void setProgress(float percent) {
        if (percent < 0) {
            percent = 0;
        } else if (percent > 1) {
            percent = 1;
        }

        // Clamped first, so 1.3 with 1 stored returns here; only the bar is updated, not the icon
        // or animations.
        if (percent == mPlayedPercent) {
            return;
        }

        mPlayedPercent = percent;
        startProgress(mPlayedPercent);
    }

    @Override
    public void setIsCurTrack(boolean isCurTrack) {
        if (mIsCurTrack == isCurTrack) {
            return;
        }
        mIsCurTrack = isCurTrack;

        // Becoming current only shows the mask; the other children keep their state until the next
        // status change.
        if (mIsCurTrack) {
            mViewMask.setVisibility(View.VISIBLE);
        } else {
            // Leaving the current track forces the idle look whatever the status: play or lock
            // icon, no mask, no animations, progress bar shown; the stored status itself is kept.
            mIvPaused.setVisibility(View.VISIBLE);
            mIvPaused.setImageResource(mStatus == 3 ? R.mipmap.ic_play_lock_2 : R.mipmap.play_white);
            mViewMask.setVisibility(View.GONE);

            // Each animation is cancelled only if it is actually showing.
            if (mViewPlaying.getVisibility() == View.VISIBLE) {
                mViewPlaying.cancelAnimation();
                mViewPlaying.setVisibility(View.GONE);
            }
            mViewPlayProgress.setVisibility(View.VISIBLE);
            startProgress(mPlayedPercent);

            if (mViewLoading.getVisibility() == View.VISIBLE) {
                mViewLoading.cancelAnimation();
                mViewLoading.setVisibility(View.GONE);
            }
        }
    }

    public int getStatus() {
        return mStatus;
    }

    public float getProgress() {
        return mPlayedPercent;
    }

    @NonNull
    public WhitePlayProgressBar getProgressBar() {
        return mViewPlayProgress;
    }

    /**
     * Maps mStatus to child visibility; unknown values such as the initial -1 change nothing. An
     * animation is started only on the change from GONE to VISIBLE, so repeated refreshes in the
     * same status do not restart it.
     */
    private void refreshUi() {
        if (mStatus == 0 || mStatus == 3) {
            mIvPaused.setVisibility(View.VISIBLE);
            mIvPaused.setImageResource(mStatus == 3 ? R.mipmap.ic_play_lock_2 : R.mipmap.play_white);

            mViewMask.setVisibility(mIsCurTrack ? View.VISIBLE : View.GONE);

            if (mViewPlaying.getVisibility() == View.VISIBLE) {
                mViewPlaying.cancelAnimation();
                mViewPlaying.setVisibility(View.GONE);
            }
            mViewPlayProgress.setVisibility(View.VISIBLE);

            startProgress(mPlayedPercent);

            if (mViewLoading.getVisibility() == View.VISIBLE) {
                mViewLoading.cancelAnimation();
                mViewLoading.setVisibility(View.GONE);
            }
        } else if (mStatus == 1) {
            mViewMask.setVisibility(mIsCurTrack ? View.VISIBLE : View.GONE);

            if (mViewPlaying.getVisibility() == View.GONE) {
                mViewPlaying.setVisibility(View.VISIBLE);
                mViewPlaying.playAnimation();
            }
            mViewPlayProgress.setVisibility(View.VISIBLE);

            startProgress(mPlayedPercent);
            mIvPaused.setVisibility(View.GONE);

            if (mViewLoading.getVisibility() == View.VISIBLE) {
                mViewLoading.cancelAnimation();
                mViewLoading.setVisibility(View.GONE);
            }
        } else if (mStatus == 2) {
            // Buffering hides the progress bar and the icon and shows only the loading animation.
            mViewMask.setVisibility(mIsCurTrack ? View.VISIBLE : View.GONE);
            mIvPaused.setVisibility(View.GONE);
            mViewPlayProgress.setVisibility(View.GONE);

            if (mViewPlaying.getVisibility() == View.VISIBLE) {
                mViewPlaying.cancelAnimation();
                mViewPlaying.setVisibility(View.GONE);
            }
            if (mViewLoading.getVisibility() == View.GONE) {
                mViewLoading.setVisibility(View.VISIBLE);
                mViewLoading.playAnimation();
            }
        }
    }


    /**
     * The one path by which a progress value reaches the bar.
     */
    private void startProgress(float playedPercent) {
        mViewPlayProgress.setProgress(playedPercent);
    }

    /**
     * Also called when an ancestor changes visibility, so showing a hidden parent resumes
     * whichever animation is still visible.
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // 重新可见时，恢复仍在显示的动画
        if (visibility == View.VISIBLE) {
            if (mViewPlaying.getVisibility() == View.VISIBLE) {
                mViewPlaying.playAnimation();
            }
            if (mViewLoading.getVisibility() == View.VISIBLE) {
                mViewLoading.playAnimation();
            }
        }
    }
}
