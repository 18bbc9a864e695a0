/*
 * A compact player bar that mirrors the shared player's state. It listens to player events and
 * shows the current track's cover, title and progress percentage, plus a play, pause or loading
 * indicator. It also shows or hides a separate parent view, depending on whether a track exists
 * and which fragment is on top of the main activity. Click handlers delegate to PlayTools and
 * PlayerManager, then build an analytics "Item Click" event tagged with an action code.
 * setParentView must be called first: every visibility change goes through mParentView and does
 * nothing while it is null, and real changes are reported to MiniPlayBarManager.
 */
package com.ximalaya.ting.himalaya.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbevo.ting.base.AppConfig;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.DataTrackHelper;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.image.ImageLoader;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.play.PlayFragment;
import com.ximalaya.ting.himalaya.manager.MiniPlayBarManager;
import com.ximalaya.ting.himalaya.utils.DataTrackTool;
import com.ximalaya.ting.himalaya.utils.PlayTools;
import com.ximalaya.ting.player.PlayerException;
import com.ximalaya.ting.player.Snapshot;
import com.ximalaya.ting.player.listener.PlayerEventListener;
import com.ximalaya.ting.player.PlayerManager;
import com.ximalaya.ting.utils.ImageUrlUtils;
import com.ximalaya.ting.utils.TimeUtils2;
import com.ximalaya.ting.view.MaterialProgressBar;

import java.util.List;

public class MiniPlayBar extends RelativeLayout implements PlayerEventListener<Track> {

    private Context mContext;
    /**
     * Container whose visibility this bar manages rather than its own; stays null until
     * setParentView is called.
     */
    private View mParentView;
    private ProgressBar mProgressBar;
    private ImageView mTrackCover;
    private ImageView mPlayBtn;
    private MaterialProgressBar mLoadingCircle;
    private ImageView mPre15s;
    private ImageView mClose;
    private TextView mPlayTitle;
    /**
     * Last track the bar was drawn for; set by refreshPlayInfo, changeVisibility and
     * onInitialized, cleared by onPlaylistCleared, and reused by onStarted and onPlaylistSet.
     */
    @Nullable
    private Track mCurTrack;
    private boolean isWrongPlaying = false;

    public MiniPlayBar(Context context) {
        super(context);
        init(context);
    }

    public MiniPlayBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MiniPlayBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Shared by all three constructors. Because inflate attaches to this bar and returns it, the
     * outline and clipping below apply to the bar itself, and the child lookups search its
     * inflated children.
     */
    private void init(Context context) {
        mContext = context;
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bg_dialog));
        View view = LayoutInflater.from(context).inflate(R.layout.view_mini_play_bar, this, true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // The rounded rectangle is rebuilt from the current width and height each time an
            // outline is requested, so it follows size changes; the corner radius is 2dp.
            view.setOutlineProvider(new ViewOutlineProvider() {
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(new Rect(0, 0, view.getWidth(), view.getHeight()), TimeUtils2.dp2px(getContext(), 2.0F));
                }
            });
            view.setClipToOutline(true);
        }
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mTrackCover = (ImageView) view.findViewById(R.id.iv_track_icon);
        mPlayBtn = (ImageView) view.findViewById(R.id.iv_play_btn);
        mLoadingCircle = (MaterialProgressBar) view.findViewById(R.id.mp_play_loading_circle);
        mPre15s = (ImageView) view.findViewById(R.id.iv_playbar_pre15);
        mClose = (ImageView) view.findViewById(R.id.iv_playbar_close);
        mPlayTitle = (TextView) view.findViewById(R.id.tv_playbar_title);
    }

    /**
     * Rereads the current track from PlayTools. When there is none the parent is hidden and
     * nothing else is redrawn; otherwise the cover, progress and button are drawn from one fresh
     * snapshot.
     */
    public void refreshPlayInfo() {
        mCurTrack = PlayTools.getCurTrack();
        updateParentVisibility(mCurTrack);
        if (mCurTrack == null) {
            return;
        }
        Snapshot snapshot = PlayerManager.getInstance().getSnapshot();
        updateTrackCover(mCurTrack, snapshot);
        updatePlayButtonState(snapshot);
    }

    /**
     * Only ever shows the parent, never hides it. Inside MainActivity it shows only when the top
     * fragment allows swipe-back; for any other activity, or when the current activity is null, it
     * shows unconditionally.
     */
    void judgeMiniBarShow(){
        if (mParentView!=null) {
            final Activity activity = AppConfig.currentActivity.get();
            if (activity instanceof MainActivity){
                MainActivity mainActivity = ((MainActivity)activity);
                if (mainActivity!=null) {
                    BaseFragment topFragment = mainActivity.getTopFragment();
                    if (topFragment != null) {
                        if (topFragment.isSwipeBackEnabled()){
                            mParentView.setVisibility(VISIBLE);
                        }
                    }
                }
            }else{
                mParentView.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void onBufferingStart(Snapshot snapshot) {
        // The spinner follows the snapshot's buffering flag rather than assuming buffering has
        // begun.
        if (snapshot.isBuffering()) {
            mLoadingCircle.setVisibility(View.VISIBLE);
        } else {
            mLoadingCircle.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBufferingStop(Snapshot snapshot) {
        mLoadingCircle.setVisibility(View.GONE);
    }

    /**
     * The album cover is preferred; if it yields an empty URL the track's own cover is tried, and
     * the placeholder is used when both are empty.
     */
    private void updateTrackCover(Track track, Snapshot snapshot) {
        if (track != null) {
            String imgUrl = "";
            if (track.getAlbum() != null) {
                imgUrl = ImageUrlUtils.getSuitableUrl(track.getAlbum().getCoverUrlSmall(), track.getAlbum().getCoverUrlMiddle(),
                    track.getAlbum().getCoverUrlLarge());
            }
            if (TextUtils.isEmpty(imgUrl)) {
                imgUrl = ImageUrlUtils.getSuitableUrl(track.getCoverUrlSmall(), track.getCoverUrlMiddle(), track.getCoverUrlLarge());
            }
            if (!TextUtils.isEmpty(imgUrl)) {
                ImageLoader.getInstance().load(imgUrl).placeholder(R.mipmap.cover_detail_nor).into(mTrackCover).display();
            } else {
                mTrackCover.setImageResource(R.mipmap.cover_detail_nor);
            }
            int totalDuration = snapshot.getDuration();
            // When the player does not yet know the duration, the track's duration is scaled by
            // 1000 to match the snapshot's position units.
            if (totalDuration <= 0) {
                totalDuration = track.getDuration() * 1000;
            }
            int curPos = snapshot.getPosition();
            // Example: position 30000 of duration 120000 gives 0.25, shown as 25; a zero duration
            // shows 0 instead of dividing by zero.
            float progress = totalDuration == 0 ? 0 : ((float) curPos / (float) totalDuration);
            mProgressBar.setProgress((int) (progress * 100));
            mPlayTitle.setText(track.getTrackTitle());
        }
    }


    /**
     * While buffering, the pause icon is already shown and the progress bar's visibility is left
     * as it was.
     */
    private void updatePlayButtonState(Snapshot snapshot) {
        if (mLoadingCircle == null || mPlayBtn == null) {
            return;
        }
        if (snapshot.isPlaying()) {
            mLoadingCircle.setVisibility(View.GONE);
            mPlayBtn.setImageResource(R.mipmap.ic_playbar_pause);
            mProgressBar.setVisibility(View.VISIBLE);
        } else if (snapshot.isBuffering()) {
            mLoadingCircle.setVisibility(View.VISIBLE);
            mPlayBtn.setImageResource(R.mipmap.ic_playbar_pause);
        } else {
            mLoadingCircle.setVisibility(View.GONE);
            mPlayBtn.setImageResource(R.mipmap.ic_playbar_play);
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public void setParentView(View parent) {
        this.mParentView = parent;
    }


    /**
     * Play is requested only when a track exists, but the play action is logged either way;
     * statMiniBarClick then skips logging if there is no track.
     */
    public void onPlayButtonClick() {
        if (PlayTools.isPlaying()) {
            PlayTools.pause();
            statMiniBarClick (2);
        } else {
            if(PlayTools.getCurTrack() != null){
                PlayTools.play();
            }
            statMiniBarClick (1);
        }
    }

    public void onFastForwardButtonClick() {
        stepUp15Seconds();
        statMiniBarClick(3);
    }

    public void onFastPreButtonClick() {
        stepPre15Seconds();
        statMiniBarClick(4);
    }

    public void onCloseButtonClick() {
        PlayerManager.getInstance().stop();
        statMiniBarClick(5);
    }

    public void onCloseByHand() {
        PlayerManager.getInstance().stop();
        statMiniBarClick(6);
    }

    public void onOpenByHand() {
        statMiniBarClick(7);
    }
    public void onMiniPlayBarClick () {
        if(PlayTools.getCurTrack() != null){
            statMiniBarClick (0);
        }
    }

    /**
     * Action codes map to item types: 0 open, 1 play, 2 pause, 3 fast-forward, 4 rewind, 5 close,
     * 6 close by hand, 7 open by hand. Any other code leaves itemType unset but still builds the
     * event. Nothing is built when there is no current track.
     */
    private void statMiniBarClick (int action) {
        final Track track = PlayTools.getCurTrack();
        if (null != track) {
            ViewDataModel viewDataModel = new ViewDataModel(DataTrackHelper.topPageScreenType,null);
            viewDataModel.sectionType = "episode:mini";
            viewDataModel.itemId = String.valueOf(track.getDataId());
            DataTrackHelper.setTrackViewData(DataTrackTool.getTrackInfo(track),viewDataModel);
            if (action==0){
                viewDataModel.itemType = "bar-open";
            }else if (action == 1) {
                viewDataModel.itemType = "bar-play";
            } else if (action == 2) {
                viewDataModel.itemType = "bar-pause";
            } else if (action == 3) {
                viewDataModel.itemType = "bar-fastforward";
            } else if (action == 4){
                viewDataModel.itemType = "bar-rewind";
            } else if (action == 5){
                viewDataModel.itemType = "bar-close";
            }else if (action==6){
                viewDataModel.itemType = "bar-close-hand";
            }else if (action==7){
                viewDataModel.itemType = "bar-open-hand";
            }
            new DataTrack.Builder().event("Item Click").viewDataModel(viewDataModel).build();
        }
    }

    /**
     * Does nothing while the duration is unknown (0 or less). A jump past the end is skipped
     * rather than clamped: at 110000 of 120000 the target 125000 exceeds the duration, so no seek
     * happens. Using long keeps the addition from overflowing before the comparison.
     */
    private void stepUp15Seconds() {
        Snapshot snapshot = PlayerManager.getInstance().getSnapshot();
        int totalPos = snapshot.getDuration();
        if (totalPos <= 0) {
            return;
        }
        long curPos = snapshot.getPosition();

        curPos += 15 * 1000;

        if (curPos < 0)
            curPos = 0;

        if (curPos > totalPos) {
            return;
        }

        PlayerManager.getInstance().seekTo((int) curPos);
    }

    /**
     * Does nothing at position 0. Otherwise the target is clamped at the start, so 9000 becomes
     * -6000 and then 0.
     */
    private void stepPre15Seconds() {
        Snapshot snapshot = PlayerManager.getInstance().getSnapshot();
        int curPos = snapshot.getPosition();
        if (curPos <= 0) {
            return;
        }
        long positionMs = curPos - 15 * 1000;

        if (positionMs < 0)
            positionMs = 0;

        PlayerManager.getInstance().seekTo((int) positionMs);
    }
    /**
     * A null track always hides the parent. Outside MainActivity a non-null track leaves
     * visibility unchanged. Inside it, PlayFragment on top hides the bar, any other top fragment
     * decides by its swipe-back setting, and a null top fragment shows it.
     */
    void updateParentVisibility(Track track){
        if (track==null){
            setParentVisibility(View.INVISIBLE);
            return;
        }
        final Activity activity = AppConfig.currentActivity.get();
        if (activity instanceof MainActivity){
            MainActivity mainActivity = ((MainActivity)activity);
            if (mainActivity!=null) {
                boolean bShow;
                if (mainActivity.getTopFragment() instanceof PlayFragment) {
                    bShow = false;
                } else if (mainActivity.getTopFragment() instanceof BaseFragment) {
                    bShow = mainActivity.getTopFragment().isSwipeBackEnabled();
                } else {
                    bShow = true;
                }
                setParentVisibility(bShow && track!=null? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * Acts only when the value actually changes, so MiniPlayBarManager is notified once per real
     * show or hide rather than on every call.
     */
    public void setParentVisibility(int visibility){
        if (mParentView != null && mParentView.getVisibility() != visibility) {
            mParentView.setVisibility(visibility);
            MiniPlayBarManager.getInstance().notifyMiniPlayBarVisible(visibility == View.VISIBLE  );
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // If the progress bar measured 0 wide, it is given this bar's width explicitly; after the
        // next layout its width is non-zero, so this runs only while it is still 0.
        if( mProgressBar!=null && mProgressBar.getWidth()==0){
            RelativeLayout.LayoutParams params = (LayoutParams) mProgressBar.getLayoutParams();
            params.width = getWidth();
            mProgressBar.setLayoutParams(params);
        }
    }

    /**
     * The parent is shown only when a track exists and the caller asks for it to be visible;
     * otherwise it is hidden.
     */
    public void changeVisibility(boolean changeVisibility) {
        mCurTrack = PlayTools.getCurTrack();
        setParentVisibility(mCurTrack != null && changeVisibility ? View.VISIBLE:View.INVISIBLE);
    }


    /**
     * Stores the new track before updating visibility, so that later onStarted and onPlaylistSet
     * calls redraw this track.
     */
    @Override
    public void onInitialized(@NonNull Track track, @NonNull Snapshot snapshot) {
        mCurTrack = track;
        updateParentVisibility(mCurTrack);
        updateTrackCover(mCurTrack, snapshot);
        if (isWrongPlaying) {
            isWrongPlaying = false;
        }
        updatePlayButtonState(snapshot);
    }

    @Override
    public void onStarting(@NonNull Snapshot snapshot) {
        updatePlayButtonState(snapshot);
    }

    @Override
    public void onStarted(@NonNull Snapshot snapshot) {
        // Uses the track stored by an earlier onInitialized or refresh, because this callback
        // carries only a snapshot.
        updateParentVisibility(mCurTrack);
        updatePlayButtonState(snapshot);
    }

    @Override
    public void onPaused(@NonNull Snapshot snapshot) {
        updatePlayButtonState(snapshot);
    }

    @Override
    public void onCompleted(@NonNull Snapshot snapshot) {
        updatePlayButtonState(snapshot);
    }

    @Override
    public void onStopped(@NonNull Snapshot snapshot) {
        updatePlayButtonState(snapshot);
    }

    @Override
    public void onError(PlayerException exception, Snapshot snapshot) {
        // After an error the bar returns to the play icon, with no spinner, and keeps the progress
        // bar visible.
        mLoadingCircle.setVisibility(GONE);
        mPlayBtn.setImageResource(R.mipmap.ic_playbar_play);
        mProgressBar.setVisibility(View.VISIBLE);
        int totalPos = snapshot.getDuration();
        // An unknown duration shows 0; otherwise for example 60000 of 240000 gives 25.
        if (totalPos <= 0) {
            mProgressBar.setProgress(0);
        } else {
            int curPos = snapshot.getPosition();
            int percent = (int) ((((float) curPos) / totalPos) * 100f);
            mProgressBar.setProgress(percent);
        }
    }

    @Override
    public void onPositionChanged(int position, int duration) {
        // Example: position 45000 of duration 180000 gives 25.
        int percent = (int) ((((float) position) / duration) * 100f);
        mProgressBar.setProgress(percent);
    }

    @Override
    public void onCacheChanged(int percent) {

    }

    @Override
    public void onPrepared(@NonNull Snapshot snapshot) {

    }

    @Override
    public void onPlaylistSet(List<Track> tracks, Snapshot snapshot) {
        // Redraws cover, title and progress for the stored track against the new snapshot; skipped
        // when no track has been seen yet.
        if (mCurTrack != null) {
            updateTrackCover(mCurTrack, snapshot);
        }
    }

    @Override
    public void onPlaylistCleared(){
        // Hides the parent before dropping the stored track, so later onStarted or onPlaylistSet
        // calls have no track to draw.
        setParentVisibility(INVISIBLE);
        mCurTrack = null;
    }

    @Override
    public void onPlaylistReversed(List<Track> tracks, Snapshot snapshot) {

    }

    @Override
    public void onTrackMoved(List<Track> tracks, int sourceIndex, int targetIndex, Snapshot snapshot) {

    }

    @Override
    public void onTrackAdded(List<Track> tracks, List<Track> addedTracks, int startIndex, Snapshot snapshot) {

    }

    @Override
    public void onTrackRemoved(List<Track> tracks, Track track, int index, Snapshot snapshot) {

    }
}
