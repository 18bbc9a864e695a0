/*
 * An episode row whose parts are found by id in onFinishInflate. Any part may be missing from the
 * layout, so every use is null-checked. bindTrack fills the texts and the cover, then redraws the
 * play and download icons. While attached, and if auto refresh is on, the row registers its
 * download callback with DownloadTools; each event is matched to this row's episode by data id
 * before the icon is redrawn. Play state comes from a PlayerManager Snapshot the caller passes in.
 * mShowingPlaying remembers what was last drawn, so list-wide refreshes redraw only the rows that
 * changed.
 */
package com.ximalaya.ting.himalaya.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.android.downloadservice.base.IDownload;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.utils.DownloadTools;
import com.ximalaya.ting.himalaya.utils.Utils;
import com.ximalaya.ting.image.ImageLoader;
import com.ximalaya.ting.player.PlayerManager;
import com.ximalaya.ting.player.Snapshot;

/**
 * One episode row. The row's layout declares the parts it shows (cover, title, duration, play
 * count, play button, download button, early-access tag); the view fills those present. It
 * shows whether its episode is the one playing and how far its download is, and the download
 * button queues the episode.
 */
public class CommonTrackItemView extends RelativeLayout {

    /**
     * These are set in onFinishInflate and stay null when the layout lacks the id.
     */
    private ImageView mIvCover;
    private TextView mTvTitle;
    private TextView mTvDuration;
    private TextView mTvPlayCount;
    private ImageView mIvPlayPause;
    private ImageView mIvDownload;
    private TextView mTvEarlyAccess;

    private Track mTrack;
    private ViewDataModel mViewDataModel;
    /**
     * Read only in bindTrack, so a change takes effect at the next bind.
     */
    private boolean mEarlyAccessEnable = true;
    private boolean mAutoRefreshDownloadState = true;
    /**
     * The play state last drawn on the button; refreshPlayIcon compares against it.
     */
    private boolean mShowingPlaying;

    /**
     * One instance serves both adding and removing the listener, so removal finds the object that
     * was registered.
     */
    private final IDownload.IDownloadCallback mDownloadCallback = new IDownload.IDownloadCallback() {
        @Override
        public void onDownloadProgress(Track track) {
            refreshIfMine(track);
        }

        @Override
        public void onStartNewTask(Track track) {
            refreshIfMine(track);
        }

        @Override
        public void onComplete(Track track) {
            refreshIfMine(track);
        }

        @Override
        public void onUpdateTrack(Track track) {
            refreshIfMine(track);
        }

        @Override
        public void onCancel(Track track) {
            refreshIfMine(track);
        }

        @Override
        public void onError(Track track) {
            refreshIfMine(track);
        }

        @Override
        public void onDelete() {
            // onDelete carries no track, so the row refreshes without matching.
            refreshDownloadState();
        }
    };

    public CommonTrackItemView(Context context) {
        this(context, null);
    }

    public CommonTrackItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * When the view is built in code rather than inflated, onFinishInflate does not run, so every
     * part field stays null and is skipped.
     */
    public CommonTrackItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIvCover = (ImageView) findViewById(R.id.iv_cover);
        mTvTitle = (TextView) findViewById(R.id.tv_track_title);
        mTvDuration = (TextView) findViewById(R.id.tv_duration);
        mTvPlayCount = (TextView) findViewById(R.id.tv_play_count);
        mIvPlayPause = (ImageView) findViewById(R.id.iv_play_pause);
        mIvDownload = (ImageView) findViewById(R.id.iv_download);
        mTvEarlyAccess = (TextView) findViewById(R.id.tv_tag_early_access);
        if (mIvDownload != null) {
            mIvDownload.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only an episode not already added is queued; the Runnable given to addTask
                    // redraws the download icon.
                    if (mTrack != null && !DownloadTools.isAddToDownload(mTrack)) {
                        DownloadTools.addTask(mTrack, true, new Runnable() {
                            @Override
                            public void run() {
                                refreshDownloadState();
                            }
                        });
                    }
                }
            });
        }
    }

    /** fragment (may be null) scopes the cover's loading. */
    public void bindTrack(Track track, BaseFragment fragment) {
        // Stored before the null check, so a null track clears getTrack but leaves the old texts.
        mTrack = track;
        if (track == null) {
            return;
        }
        if (mTvTitle != null) {
            mTvTitle.setText(track.getTrackTitle());
        }
        if (mTvDuration != null) {
            mTvDuration.setText(formatDuration(track.getDuration()));
        }
        if (mTvPlayCount != null) {
            mTvPlayCount.setText(Utils.formatLongCount(track.getPlayCount()));
        }
        if (mTvEarlyAccess != null) {
            // The tag shows only when it is enabled and the episode is early access.
            mTvEarlyAccess.setVisibility(mEarlyAccessEnable && track.isEarlyAccess() ? VISIBLE : GONE);
        }
        if (mIvCover != null) {
            // The middle cover is preferred; the small one is used when the middle URL is null or
            // empty.
            String cover = !TextUtils.isEmpty(track.getCoverUrlMiddle()) ? track.getCoverUrlMiddle() : track.getCoverUrlSmall();
            ImageLoader.Request request = ImageLoader.getInstance().load(cover).into(mIvCover)
                    .placeholder(R.mipmap.cover_detail_nor);
            if (fragment != null) {
                request.with(fragment);
            }
            request.start();
        }
        // Forced, because a reused row's mShowingPlaying belongs to the episode it showed before.
        refreshPlayIcon(true, PlayerManager.getInstance().getSnapshot());
        refreshDownloadState();
    }

    public Track getTrack() {
        return mTrack;
    }

    /**
     * Shows play or pause on the button. Unless force is set, only a row whose state changes (it
     * starts or stops being the playing episode) is redrawn.
     */
    public void refreshPlayIcon(boolean force, Snapshot snapshot) {
        // A row counts as playing only when the snapshot's track has the same data id and the
        // player is playing; a paused current episode counts as not playing.
        boolean playing = mTrack != null && snapshot != null && snapshot.getTrack() != null
                && snapshot.getTrack().getDataId() == mTrack.getDataId() && snapshot.isPlaying();
        // When the snapshot changes, a list can call this on every row with force false. Only the
        // row that stopped playing and the row that started are redrawn.
        if (!force && playing == mShowingPlaying) {
            return;
        }
        mShowingPlaying = playing;
        if (mIvPlayPause != null) {
            mIvPlayPause.setImageResource(playing ? R.mipmap.ic_track_pause : R.mipmap.ic_track_play);
            mIvPlayPause.setSelected(playing);
        }
    }

    public boolean isShowingPlaying() {
        return mShowingPlaying;
    }

    /** The download events for this row's episode; screens that listen themselves pass them on. */
    public IDownload.IDownloadCallback getDownloadCallback() {
        return mDownloadCallback;
    }

    public View getPlayButton() {
        // Falls back to the row itself when the layout has no play button, so callers always get a
        // view.
        return mIvPlayPause != null ? mIvPlayPause : this;
    }

    /** Whether the early-access tag may show (some lists leave it out). */
    public void setEarlyAccessEnable(boolean enable) {
        mEarlyAccessEnable = enable;
    }

    /**
     * Whether the row listens to the downloads itself while attached; off where the screen hands
     * it the events through {@link #getDownloadCallback()}.
     */
    public void setAutoRefreshDownloadState(boolean autoRefresh) {
        // Does nothing when unchanged. Turning auto refresh off removes the listener at once;
        // turning it on registers only if the row is attached, and otherwise onAttachedToWindow
        // does it.
        if (mAutoRefreshDownloadState == autoRefresh) {
            return;
        }
        mAutoRefreshDownloadState = autoRefresh;
        if (!autoRefresh) {
            DownloadTools.removeDownloadListener(mDownloadCallback);
        } else if (isAttachedToWindow()) {
            DownloadTools.addDownloadListener(mDownloadCallback);
        }
    }

    public void setViewDataModel(ViewDataModel viewDataModel) {
        mViewDataModel = viewDataModel;
    }

    public ViewDataModel getViewDataModel() {
        return mViewDataModel;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoRefreshDownloadState) {
            DownloadTools.addDownloadListener(mDownloadCallback);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removal does not depend on the flag, so no registration outlives the attachment.
        DownloadTools.removeDownloadListener(mDownloadCallback);
        super.onDetachedFromWindow();
    }

    private void refreshIfMine(Track track) {
        // Events for other episodes are ignored. Matching is by data id, so a different Track
        // object for the same episode still counts.
        if (track != null && mTrack != null && track.getDataId() == mTrack.getDataId()) {
            refreshDownloadState();
        }
    }

    private void refreshDownloadState() {
        if (mIvDownload == null || mTrack == null) {
            return;
        }
        // The downloaded check comes first, so a finished episode shows as downloaded even if it
        // also counts as added to the download list.
        if (DownloadTools.isTrackDownloaded(mTrack)) {
            mIvDownload.setImageResource(R.mipmap.ic_list_downloaded);
        } else if (DownloadTools.isAddToDownload(mTrack)) {
            mIvDownload.setImageResource(R.mipmap.ic_downloading);
        } else {
            mIvDownload.setImageResource(R.mipmap.ic_list_download);
        }
    }

    /** Seconds as m:ss, or h:mm:ss from an hour on. */
    static String formatDuration(int seconds) {
        // Zero or negative durations give an empty string. For example, 3725 gives h=1, m=2, s=5,
        // so "1:02:05"; 125 gives "2:05".
        if (seconds <= 0) {
            return "";
        }
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        return h > 0 ? String.format(java.util.Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(java.util.Locale.US, "%d:%02d", m, s);
    }
}
