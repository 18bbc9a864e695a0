/*
 * Drives the player screen and its collapsed play bar, keeping both in step with the shared
 * XmPlayerManager. Player callbacks (status, playlist change, download) arrive through listeners
 * registered once the player service is connected. Those callbacks update the play/pause icons,
 * the seek and progress bars, the song pager and the download icon. User taps and swipes go the
 * other way, to the presenter, PlayTools or the player directly. The fields progress,
 * totalDuration, playState and country are shared between the listener callbacks and the click
 * handlers, and the listeners are removed in onDestroyView.
 */
package com.ximalaya.ting.himalaya.fragment.play;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ximalaya.ting.android.downloadservice.base.IDownload;
import com.ximalaya.ting.android.framework.fragment.ManageFragment;
import com.ximalaya.ting.android.framework.util.Blur;
import com.ximalaya.ting.android.framework.view.pageindicator.CirclePageIndicator;
import com.ximalaya.ting.android.framework.view.snackbar.Snackbar;
import com.ximalaya.ting.android.framework.view.snackbar.listeners.ActionClickListener;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.callback.QuickControlsView;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.adapter.SimpleFragmentPagerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.play.PlayCtrlBarPagerAdapter;
import com.ximalaya.ting.himalaya.common.app.AppExitHelper;
import com.ximalaya.ting.himalaya.common.account.UserManager;
import com.ximalaya.ting.himalaya.data.BaseDialogModel;
import com.ximalaya.ting.himalaya.data.CommonDialogModel;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.himalaya.data.datatrack.DataTrack;
import com.ximalaya.ting.himalaya.data.event.FavoriteChangeEvent;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumDetailModel;
import com.ximalaya.ting.himalaya.data.share.TrackShareModel;
import com.ximalaya.ting.himalaya.db.manager.FavoriteManager;
import com.ximalaya.ting.himalaya.fragment.ReportProblemFragment;
import com.ximalaya.ting.himalaya.fragment.ShareDialogFragment;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment2;
import com.ximalaya.ting.himalaya.fragment.download.DownloadFragment;
import com.ximalaya.ting.himalaya.rx.bus.RxBus;
import com.ximalaya.ting.himalaya.manager.AlbumDataManager;
import com.ximalaya.ting.himalaya.manager.AppStaticsManager;
import com.ximalaya.ting.himalaya.presenter.QuickControlsPresenter;
import com.ximalaya.ting.himalaya.utils.AnimationUtil;
import com.ximalaya.ting.himalaya.utils.DeviceInfo;
import com.ximalaya.ting.himalaya.utils.DownloadTools;
import com.ximalaya.ting.himalaya.utils.LocationUtils;
import com.ximalaya.ting.himalaya.utils.OnPerfectClickListener;
import com.ximalaya.ting.himalaya.utils.PlayTools;
import com.ximalaya.ting.himalaya.utils.SnackbarUtil;
import com.ximalaya.ting.himalaya.utils.TimeUtils;
import com.ximalaya.ting.himalaya.utils.ZRLog;
import com.ximalaya.ting.himalaya.widget.CommonBottomDialogFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Presenter-backed fragment that also acts as the page listener for the play-bar song pager and as
 * the QuickControlsView that the presenter reports back to.
 */
public class QuickControlsFragment extends BaseFragment2<QuickControlsPresenter> implements
        ViewPager.OnPageChangeListener, QuickControlsView {

    public static boolean isRestored = false;
    // when set, the next buffering state pauses playback instead of showing the loading animation
    public static boolean pauseOnBuffering = false;
    public static long restoredTrackId = -1;
    /**
     * Hosts the three full-player pages (track list, cover, detail) built in initContentPager.
     */
    @BindView(R.id.vp_content)
    ViewPager mVpContent;
    @BindView(R.id.img_player_bg)
    ImageView mIvPlayerBg;
    @BindView(R.id.top_container)
    View mTopContainer;
    /**
     * Thin bar shown with the seek bar; both are given the same max and progress so they stay in
     * step.
     */
    @BindView(R.id.pb_song_progress_normal)
    ProgressBar mProgressBar;
    @BindView(R.id.sb_seek_song_touch)
    SeekBar mSeekBar;
    @BindView(R.id.elapsed_time)
    TextView mTvElapsedTime;
    @BindView(R.id.duration)
    TextView mTvDuration;
    @BindView(R.id.iv_favorite)
    ImageView mIvFavorite;
    @BindView(R.id.iv_download)
    ImageView mIvDownload;
    @BindView(R.id.iv_previous)
    ImageView mIvPrevious;
    @BindView(R.id.iv_play_pause)
    ImageView mIvPlayPauseView;
    @BindView(R.id.iv_next)
    ImageView mIvNext;
    /**
     * Bound to the forward-15-seconds button; the click handler routes this id to
     * seekRelative(false).
     */
    @BindView(R.id.iv_next15sec)
    ImageView mIvPlayQueue;
    /**
     * Bound to the share button; setShareEnabled dims it and the click handler opens the share
     * dialog.
     */
    @BindView(R.id.iv_popup_menu)
    ImageView mIvShare;

    @BindView(R.id.iv_playbar_play_pause)
    ImageView mIvPlaybarPlayPause;
    @BindView(R.id.iv_playbar_play_queue)
    ImageView mIvPlaybarPlayQueue;
    /**
     * Play-bar pager with one page per playlist track; its page index is kept equal to the
     * player's current index.
     */
    @BindView(R.id.vp_song_item)
    ViewPager mVpSongItem;
    @BindView(R.id.indicator)
    CirclePageIndicator mIndicator;
    @BindView(R.id.ll_album_container)
    LinearLayout mAlbumContainer;
    @BindView(R.id.tv_player_speed)
    TextView mTvPlayerSpeed;
    @BindView(R.id.iv_prev15sec)
    ImageView mIvPrev15sec;

    /**
     * Album whose info was last requested; loadAlbumInfo skips the network call while the id is
     * unchanged.
     */
    private long albumId;
    /**
     * Country of that album, used to decide whether downloads are allowed; reset to empty while a
     * new album loads.
     */
    private String country;
    private PlayTrackListFragment trackListFragment;
    private PlayTrackCoverFragment coverFragment;
    private PlayTrackDetailFragment detailFragment;
    private SetSleepTimerDialogFragment sleepTimerFragment;
    PlayCtrlBarPagerAdapter playbarAdapter;
    /**
     * Positions in the player's time units, the same units passed to seekTo; seekRelative steps
     * them by 15000 and progressRunnable pushes progress to both bars.
     */
    int totalDuration, progress;
    // -1: none, 0: paused, 1: loading, 2: playing
    public int playState = -1;

    // Playback speed options
    private final float[] SPEEDS = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f};
    /**
     * Display labels kept index-aligned with SPEEDS, so the same index picks a speed and its text.
     */
    private final String[] SPEED_LABELS = {"0.5x", "0.75x", "1x", "1.25x", "1.5x", "2x"};
    private float playbackSpeed = SPEEDS[2]; // Default 1.0x

    /**
     * Stores the restore flag in the arguments bundle so it survives fragment recreation.
     */
    public static QuickControlsFragment newInstance(boolean isRestoreFromBackground) {
        QuickControlsFragment fragment = new QuickControlsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isRestoreFromBackground", isRestoreFromBackground);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initArguments() {
        if (getArguments() != null) {
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_quick_controls;
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected boolean canSwipeBack() {
        return false;
    }

    @Override
    protected void initPresenter() {
        // The presenter gets this fragment as its view, so its results come back through the
        // QuickControlsView methods below.
        presenter = new QuickControlsPresenter(context, this);
        presenter.init();
    }

    @Override
    public void initView() {
        // The pagers are set up before the player listeners are registered, so playlist callbacks
        // always find an adapter.
        initPlaybarAdapter();
        initContentPager();

        LinearLayout.LayoutParams pr = (LinearLayout.LayoutParams) mProgressBar.getLayoutParams();
        // The view is not laid out yet, so it is measured unconstrained here to learn its height.
        mProgressBar.measure(0, 0);
        // A negative top margin of half that height pulls the thin bar up so it overlaps the edge
        // above it.
        pr.setMargins(0, -mProgressBar.getMeasuredHeight() / 2, 0, 0);
        mProgressBar.setLayoutParams(pr);
        mSeekBar.setPadding(0, DeviceInfo.dp2px(36), 0, 0);
        // The seek bar's secondary track starts full; updateBufferProgress lowers it once buffer
        // data arrives.
        mSeekBar.setSecondaryProgress(mSeekBar.getMax());

        initSeekBar();

        // OnPerfectClickListener filters double taps, so one tap opens a single play-list dialog
        // and logs one event.
        mIvPlaybarPlayQueue.setOnClickListener(new OnPerfectClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                showPlayListDialog();
                new DataTrack.Builder()
                        .srcModule("bottomTrack")
                        .item("button")
                        .itemId("playlist")
                        .appName("event")
                        .serviceId("hyPageClick")
                        .build();
            }
        });

        initPlayerListeners();
        subscribeFavoriteEvents();
    }

    /**
     * Subscribes to FavoriteChangeEvent on the RxBus and stores the subscription keyed by this
     * fragment.
     */
    private void subscribeFavoriteEvents() {
        // 订阅事件
        Subscription subscription = RxBus.getDefault()
                .toObservable(FavoriteChangeEvent.class).subscribe(new Action1<FavoriteChangeEvent>() {
                    @Override
                    public void call(FavoriteChangeEvent event) {
                        onFavoriteChanged(event);
                    }
                });
        RxBus.getDefault().addSubscription(this, subscription);
    }

    /**
     * Keeps the favorite icon in line with the current track. A single-track event is applied only
     * when its id matches the playing track; any other event re-reads the state from
     * FavoriteManager. Nothing changes when no track is playing.
     */
    private void onFavoriteChanged(FavoriteChangeEvent event) {
        Track track = PlayTools.getCurTrack();
        if (track == null) {
            return;
        }
        if (event.isSingleTrack()) {
            if (event.getTrackId() == track.getDataId()) {
                mIvFavorite.setSelected(event.isFavorite());
            }
        } else {
            boolean isfavorite = FavoriteManager.getInstance().isFavorite(track.getDataId());
            mIvFavorite.setSelected(isfavorite);
        }
    }

    /**
     * Sets up the play-bar pager with an empty list; updatePlayList fills it once the player
     * reports a playlist.
     */
    private void initPlaybarAdapter() {
        playbarAdapter = new PlayCtrlBarPagerAdapter(context, new ArrayList<Track>());
        mVpSongItem.setAdapter(playbarAdapter);
        mVpSongItem.addOnPageChangeListener(this);
        // Taps and swipes share this touch listener. Only a confirmed single tap is consumed, to
        // open the full player. Other events return false, so the ViewPager still handles
        // horizontal swipes itself.
        mVpSongItem.setOnTouchListener(new View.OnTouchListener() {
            GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // A tap while the full player is already showing falls back to the default
                    // handling and is not consumed.
                    if (!PlayTools.isPlayFragmentShow()) {
                        PlayTools.openPlayFragment();

                        if (null != PlayTools.getCurTrack()) {
                            new DataTrack.Builder()
                                    .srcModule("bottomTrack")
                                    .item("track")
                                    .itemId("" + PlayTools.getCurTrack().getDataId())
                                    .appName("event")
                                    .serviceId("hyPageClick")
                                    .build();
                        }

                        return true;
                    } else {
                        return super.onSingleTapConfirmed(e);
                    }
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Refreshes the play-bar pager. A null or empty list is ignored. Adapter data is replaced only
     * when the track ids differ in order or count, so a plain index change just scrolls.
     */
    private void updatePlayList(List<Track> list, int index) {
        if (list != null && !list.isEmpty() && playbarAdapter != null) {
            if (!isSameTrackList(list, playbarAdapter.getData())) {
                playbarAdapter.setNewData(list);
            }
            // Runs for an unchanged list too, so the pager follows the player's current index on
            // every call.
            mVpSongItem.setCurrentItem(index, true);
        }
    }

    /**
     * Builds the three full-player pages. The pager opens on the cover page (index 1), with the
     * list to its left and the detail to its right.
     */
    private void initContentPager() {
        List<Fragment> fragments = new ArrayList<>(3);
        fragments.add(trackListFragment = PlayTrackListFragment.newInstance());
        fragments.add(coverFragment = PlayTrackCoverFragment.newInstance(this));
        fragments.add(detailFragment = PlayTrackDetailFragment.newInstance(this));

        SimpleFragmentPagerAdapter pagerAdapter = new SimpleFragmentPagerAdapter(getChildFragmentManager(), fragments);
        mVpContent.setAdapter(pagerAdapter);
        // A limit of 3 keeps every page attached, so the child fragments are not rebuilt while
        // swiping between them.
        mVpContent.setOffscreenPageLimit(3);

        mVpContent.setCurrentItem(1);
        mIndicator.setViewPager(mVpContent);
        mIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Lets the list or detail page refresh when it becomes visible; the cover page
                // needs no call.
                if (fragments.get(position) instanceof PlayTrackListFragment) {
                    trackListFragment.onPageShown();
                } else if (fragments.get(position) instanceof PlayTrackDetailFragment) {
                    detailFragment.showProgressDialog();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // A drag that starts from idle turns off the sliding panel's touch handling, so a
                // horizontal swipe does not also move the panel. It is turned back on once the
                // pager settles or goes idle.
                if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    if (state == ViewPager.SCROLL_STATE_DRAGGING && getActivity() != null) {
                        ((MainActivity) getActivity()).getPanelLayout().setTouchEnabled(false);
                    }
                } else if (state == ViewPager.SCROLL_STATE_IDLE || state == ViewPager.SCROLL_STATE_SETTLING) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).getPanelLayout().setTouchEnabled(true);
                    }
                }
                // Kept for the next call; the test above depends on the previous state, not the
                // new one.
                scrollState = state;
            }
        });
    }

    /**
     * Registers the playlist, status and download listeners and syncs the UI. If the service is
     * not yet connected, the same steps run from the connect callback. The steps run in either
     * case, and onDestroyView removes these listeners again.
     */
    private void initPlayerListeners() {
        XmPlayerManager mPlayerManager = XmPlayerManager.getInstance(context);
        if (mPlayerManager.isConnected()) {
            syncPlayerState(); // sync play state
            PlayTools.addPlayListChangeListener(playListListener);
            XmPlayerManager.getInstance(context).addPlayerStatusListener(playerStatusListener);
            DownloadTools.addDownloadListener(downloadCallback);
        } else {
            mPlayerManager.addOnConnectedListerner(new XmPlayerManager.IConnectListener() {
                @Override
                public void onConnected() {
                    syncPlayerState(); // sync play state
                    PlayTools.addPlayListChangeListener(playListListener);
                    XmPlayerManager.getInstance(context).addPlayerStatusListener(playerStatusListener);
                    DownloadTools.addDownloadListener(downloadCallback);


                }
            });
        }
    }

    /**
     * Pulls the current player state into the UI. The presenter is told first. A non-empty
     * playlist with a current track fills the play bar and posts the track under code 1, the same
     * code onSoundSwitch uses. The play/pause icons are refreshed last.
     */
    private void syncPlayerState() {
        presenter.onPlayerConnected();

        List<Track> trackList = PlayTools.getPlayList();
        Track track = PlayTools.getCurTrack();
        if (trackList != null && !trackList.isEmpty() && track != null) {
            updatePlayList(trackList, PlayTools.getCurTrackIndex());
            RxBus.getDefault().postWithCode(1, track);
        }
        updatePlayState();
    }

    /**
     * Single ButterKnife handler for every control button, dispatched on the view id.
     */
    @OnClick({R.id.iv_close,
            R.id.iv_popup_menu,
            R.id.iv_action_more,
            R.id.iv_playbar_play_pause,
            R.id.iv_previous, R.id.iv_play_pause, R.id.iv_next, R.id.iv_favorite, R.id.iv_download,
            R.id.iv_prev15sec, R.id.iv_next15sec,
            R.id.tv_player_speed, R.id.iv_time_off})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                PlayTools.closePlayFragment();
                break;
            case R.id.iv_popup_menu:
                final Track popupTrack = PlayTools.getCurTrack();
                if (popupTrack != null) {
                    // Share only opens when a track is playing; a null current track makes the tap
                    // do nothing.
                    AppStaticsManager.onEvent("tabShareTrack", new HashMap<String, String>() {{
                        put("trackID", "" + popupTrack.getDataId());
                    }});

                    new DataTrack.Builder()
                            .srcPage("track")
                            .srcPageId("" + popupTrack.getDataId())
                            .item("button")
                            .itemId("share")
                            .appName("event")
                            .serviceId("hyTrackPageClick")
                            .build();

                    ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
                    shareDialogFragment.setShareModel(new TrackShareModel(popupTrack));
                    shareDialogFragment.show(getFragmentManager(), "ShareDialogFragment");
                }

                break;
            case R.id.iv_action_more:
                // Bottom sheet with a single report entry; position 0 in handleItemClick maps to
                // reportProblem.
                CommonBottomDialogFragment dialog = CommonBottomDialogFragment.newInstance(
                        new CommonDialogModel(
                                new BaseDialogModel[]{new BaseDialogModel(R.string.action_report, 0)}
                        ));
                dialog.show(getFragmentManager(), "CommonBottomDialogFragment");
                dialog.setItemClickListener(new BaseRecyclerAdapter.IRecycleItemClickListener() {
                    @Override
                    public void onItemClick(View view, Object o, int position) {
                        handleItemClick(view, (BaseDialogModel) o, position);
                    }

                    @Override
                    public void onItemLongClick(View view, Object o, int position) {
                        handleItemLongClick(view, (BaseDialogModel) o, position);
                    }

                    public void handleItemClick(View view, BaseDialogModel item, int position) {
                        // The sheet is closed before acting, allowing state loss so a dismiss
                        // after the state is saved does not throw.
                        dialog.dismissAllowingStateLoss();
                        switch (position) {
                            case 0:
                                reportProblem();
                                break;
                        }
                    }

                    public void handleItemLongClick(View view, BaseDialogModel item, int position) {
                    }
                });
                break;
            case R.id.iv_playbar_play_pause:
                // The presenter picks play or pause from the last icon state, not from a fresh
                // player query.
                presenter.playOrPause(playState);
                new DataTrack.Builder()
                        .srcModule("bottomTrack")
                        .item("button")
                        .itemId("play")
                        .appName("event")
                        .serviceId("hyPageClick")
                        .build();
                break;
            case R.id.iv_next:
                presenter.playNext();
                break;
            case R.id.iv_play_pause:
                presenter.playOrPause(playState);
                break;
            case R.id.iv_previous:
                presenter.playPrevious();
                break;
            case R.id.iv_prev15sec:
                seekRelative(true);
                break;
            case R.id.iv_next15sec:
                seekRelative(false);
                break;
            case R.id.tv_player_speed:
                switchPlaybackSpeed();
                trackPlayerAction("speed");
                break;
            case R.id.iv_time_off:
                showSleepTimerDialog();
                trackPlayerAction("timer");
                break;
            case R.id.iv_favorite:
                Track currentTrack = PlayTools.getCurTrack();
                if (currentTrack != null) {
                    final long trackId = currentTrack.getDataId();
                    // isFavorite is the requested new state, the inverse of what the icon
                    // currently shows.
                    final boolean isFavorite = !mIvFavorite.isSelected();

                    trackPlayerAction(isFavorite ? "unlike" : "like");

                    // Logged-in users go through the presenter. Otherwise the change is stored
                    // locally and broadcast right away. That event reaches onFavoriteChanged
                    // through the subscription, which flips the icon.
                    if (UserManager.getInstance().isLoggedIn()) {
                        presenter.setFavorite(currentTrack, isFavorite);
                    } else {
                        if (isFavorite) {
                            FavoriteManager.getInstance().addFavorite(currentTrack);
                        } else {
                            FavoriteManager.getInstance().removeFavorite(trackId);
                        }
                        RxBus.getDefault().post(new FavoriteChangeEvent(true, trackId, isFavorite));
                    }

                    AppStaticsManager.onEvent("tapFavorite", new HashMap<String, String>() {{
                        put("trackID", "" + currentTrack.getDataId());
                    }});
                }
                break;
            case R.id.iv_download:
                // Download only starts for a current track; downloadTrack decides between
                // download, cancel or refusal.
                if (PlayTools.getCurTrack() != null) {
                    downloadTrack(PlayTools.getCurTrack());
                    AppStaticsManager.onEvent("downloadTrack");
                    trackPlayerAction("download");
                }
                break;
        }
    }

    /**
     * Logs a bottom-toolbar click against the current track; nothing is logged when no track is
     * playing.
     */
    private void trackPlayerAction(String itemId) {
        Track track = PlayTools.getCurTrack();
        if (track == null) return;
        new DataTrack.Builder()
                .srcPage("track")
                .srcPageId("" + track.getDataId())
                .srcModule("bottomTool")
                .item("button")
                .itemId(itemId)
                .appName("event")
                .serviceId("hyTrackPageClick")
                .build();
    }

    /**
     * The play-list dialog only opens when there is a current track to show.
     */
    private void showPlayListDialog() {
        if (PlayTools.getCurTrack() == null)
            return;
        PlayListDialogFragment.newInstance().show(getFragmentManager(), PlayListDialogFragment.TAG);
    }

    /**
     * Reuses a dialog already held or restored in the child fragment manager by tag. It shows the
     * dialog only when it is not yet added, so repeated taps do not add a second copy.
     */
    private void showSleepTimerDialog() {
        if (sleepTimerFragment == null) {
            sleepTimerFragment = (SetSleepTimerDialogFragment) getChildFragmentManager()
                    .findFragmentByTag("SetSleepTimerDialogFragment");
        }

        if (sleepTimerFragment == null)
            sleepTimerFragment = SetSleepTimerDialogFragment.newInstance();

        if (!sleepTimerFragment.isAdded()) {
            sleepTimerFragment.show(getChildFragmentManager(), "SetSleepTimerDialogFragment");
        }
    }

    /**
     * Opens the report page for the current track. It needs both the track and album titles and
     * silently does nothing if either is missing.
     */
    private void reportProblem() {
        Track track = PlayTools.getCurTrack();
        if (track == null || track.getTrackTitle() == null || track.getAlbum() == null
                || track.getAlbum().getAlbumTitle() == null) {
            return;
        }

        startFragment(
                ReportProblemFragment.newInstance(track.getAlbum().getAlbumTitle(), track.getTrackTitle())
        );
    }

    /**
     * While the user drags, pending progress refreshes are dropped so they do not snap the thumb
     * back. On release the player seeks to the chosen position and one refresh is posted.
     */
    private void initSeekBar() {
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int _progress, boolean fromUser) {
                if (fromUser) {
                    mProgressBar.removeCallbacks(progressRunnable);
                }
                // Also runs for programmatic updates from onPlayProgress, so progress and the
                // elapsed text always follow the thumb.
                progress = seekBar.getProgress();
                mTvElapsedTime.setText(TimeUtils.generateTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                XmPlayerManager.getInstance(context).seekTo(seekBar.getProgress());
                // A zero delay posts the refresh to the message queue instead of running it
                // inline.
                mProgressBar.postDelayed(progressRunnable, 0);
            }
        });
    }

    public void setFavoriteSelected(boolean selected) {
        mIvFavorite.setSelected(selected);
    }

    /**
     * 设置分享是否可用
     *
     * @param shareEnabled 是否可用
     */
    public void setShareEnabled(boolean shareEnabled) {
        mIvShare.setEnabled(shareEnabled);
        if (mIvShare.getDrawable() != null) {
            // Disabled shows at half opacity: (int) (255 * 0.5) gives alpha 127.
            mIvShare.getDrawable().setAlpha(shareEnabled ? 255 : (int) (255 * 0.5));
        }
    }

    @Override
    protected void loadData() {

    }

    /**
     * Refreshes the download icon for an album. A new positive id clears the country and fetches
     * the album first, and the icon is refreshed when the fetch succeeds or fails. The same id, or
     * an id of 0 or below, refreshes at once with the stored country. The download callbacks rely
     * on this second path.
     */
    public void loadAlbumInfo(long albumId) {
        if (this.albumId != albumId && albumId > 0) {
            this.albumId = albumId;
            country = "";
            AlbumDataManager.doSomethingByCheckAlbumSimpleInfo(albumId, new IDataCallBack<AlbumDetailModel>() {

                @Override
                public void onSuccess(@Nullable AlbumDetailModel object) {
                    onAlbumLoaded(object);
                }

                public void onAlbumLoaded(@Nullable AlbumDetailModel albumDetailModel) {
                    // Any missing level in the response leaves country empty, and
                    // updateDownloadButton then judges downloads with that value.
                    if (albumDetailModel != null && albumDetailModel.data != null && albumDetailModel.data.album != null) {
                        country = albumDetailModel.data.album.getCountry();
                    }
                    updateDownloadButton();

                }

                @Override
                public void onError(int code, String message) {
                    updateDownloadButton();
                }
            });
        } else {
            updateDownloadButton();
        }
    }

    /**
     * Chooses the download icon from the country rule and the current sound's download status.
     * Statuses -1 and 3 show the normal icon, 0 to 2 a spinning progress icon, and 4 the finished
     * icon. The rotation is stopped whenever the icon leaves the spinning state.
     */
    private void updateDownloadButton() {
        if (trackListFragment != null) {
            // The track list gets the same country before the check, so both views share one
            // value.
            trackListFragment.setCountryIds2(country);
        }
        if (LocationUtils.isDownloadEnable(country)) {
            // With no current sound the icon is left as it was.
            Track track = (Track) XmPlayerManager.getInstance(context).getCurrSound();
            if (track != null) {
                int status = DownloadTools.getDownloadStatus(track);
                switch (status) {
                    case -1:
                    case 3:
                        AnimationUtil.stopAnimation(mIvDownload);

                        mIvDownload.setImageResource(R.drawable.bg_player_download_selector);
                        break;
                    case 0:
                    case 1:
                    case 2:

                        mIvDownload.setImageResource(R.mipmap.ic_downloading);
                        AnimationUtil.rotateView(context, mIvDownload);
                        break;
                    case 4:
                        AnimationUtil.stopAnimation(mIvDownload);
                        mIvDownload.setImageResource(R.mipmap.ic_list_downloaded);
                        break;
                }
            }
        } else {
            AnimationUtil.stopAnimation(mIvDownload);
            mIvDownload.setImageResource(R.mipmap.ic_download_disable_panel);
        }
    }

    /**
     * Applies a favorite result from the presenter the same way the logged-out path in onClick
     * does: it stores the change locally and posts the event that updates the icon.
     */
    @Override
    public void onFavoriteUpdated(Track track, boolean isLiked) {
        if (track != null) {
            if (isLiked) {
                FavoriteManager.getInstance().addFavorite(track);
            } else {
                FavoriteManager.getInstance().removeFavorite(track.getDataId());
            }
            RxBus.getDefault().post(new FavoriteChangeEvent(true, track.getDataId(), isLiked));
        }
    }

    @Override
    public void showToast(String msg) {
        SnackbarUtil.showToast(context, msg);
    }

    /**
     * Offline sources count as fully buffered. The seek bar's max is first synced to the duration,
     * then the secondary position is max * percent / 100.
     */
    private void updateBufferProgress(int percent) {
        if (!XmPlayerManager.getInstance(context).isOnlineSource()) {
            percent = 100;
        }

        int maxProgress = XmPlayerManager.getInstance(context).getDuration();
        if (mSeekBar.getMax() != maxProgress) {
            mSeekBar.setMax(maxProgress);
        }
        // The long cast keeps the product from overflowing int: for example a max of 30,000,000
        // times 100 exceeds the int range, while 200,000 at 40 percent gives 80,000.
        int secondProgress = (int) ((long) mSeekBar.getMax() * percent / 100);
        mProgressBar.setSecondaryProgress(percent);
        mSeekBar.setSecondaryProgress(secondProgress);
    }

    /**
     * Sets both bars to the player duration on every progress tick.
     */
    public void setMaxProgress(int max) {
        if (mSeekBar.getMax() == 0) {
            mSeekBar.setMax(100);
        }
        if (mProgressBar.getMax() == 0) {
            mProgressBar.setMax(100);
        }
        mProgressBar.setMax(max);
        mSeekBar.setMax(max);
    }

    @Override
    public void showProgress(CharSequence msg) {

    }

    @Override
    public void hideProgress() {

    }

    /**
     * Sets a blurred copy of the cover as the player background. With no bitmap the background
     * becomes black. The top container also gets the theme's default palette color, unless the
     * current track has an album and either a track or album title.
     */
    public void setBackgroundBlur(Bitmap image) {
        if (mIvPlayerBg == null)
            return;

        if (image != null) {
            mIvPlayerBg.setImageBitmap(Blur.fastBlur(context, image, 10, 45));
        } else {
            mIvPlayerBg.setImageDrawable(null);
            mIvPlayerBg.setBackgroundColor(Color.BLACK);

            Track track = PlayTools.getCurTrack();
            if (track != null && track.getAlbum() != null &&
                    (!TextUtils.isEmpty(track.getTrackTitle()) || !TextUtils.isEmpty(track.getAlbum().getAlbumTitle()))) {
                return;
            }

            TypedValue tv = new TypedValue();
            // Passing true resolves references, so tv.data holds the final color value and not a
            // resource id.
            context.getTheme().resolveAttribute(R.attr.album_default_palette_color, tv, true);
            mTopContainer.setBackgroundColor(tv.data);
        }
    }

    /**
     * Last scroll state of the content pager, read by the indicator listener to spot a drag that
     * starts from idle.
     */
    int scrollState = ViewPager.SCROLL_STATE_IDLE;
    private PlayTools.PlayListChangeListener playListListener = new WeakPlayListChangeListener(this);
    /**
     * Static and holding only a weak reference, so its registration with PlayTools does not by
     * itself keep the fragment reachable; once the fragment is collected, callbacks are ignored.
     */
    private static class WeakPlayListChangeListener implements PlayTools.PlayListChangeListener {
        private WeakReference<QuickControlsFragment> fragmentRef;
        WeakPlayListChangeListener(QuickControlsFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onPlayListChanged(CommonTrackList trackList, int curIndex) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().updatePlayList(trackList.getTracks(), curIndex);
            }
        }
    }
    /**
     * One-shot refresh that copies the progress field into both bars. It never reposts itself. If
     * playback has stopped it also clears any other queued copies. The player position is read
     * only for the log line.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            XmPlayerManager phoneManager = XmPlayerManager.getInstance(context);
            int positon = phoneManager.getPlayCurrPositon();

            mProgressBar.setProgress(progress);
            mSeekBar.setProgress(progress);

            if (!PlayTools.isPlaying()) {
                mProgressBar.removeCallbacks(this);
            }

            ZRLog.e(logTag, "mPlayerManager, positon=" + positon);
        }
    };
    /**
     * Reacts to player events. Most UI work is gated by canUpdateUi so callbacks after the view is
     * gone do not touch it. onSoundPrepared and onError update views without that check, and
     * onSoundSwitch posts its bus event either way.
     */
    private IXmPlayerStatusListener playerStatusListener = new IXmPlayerStatusListener() {

        @Override
        public void onPlayStart() {
            if (canUpdateUi()) {
                updatePlayState();
            }
        }

        @Override
        public void onPlayPause() {
            if (canUpdateUi()) {
                updatePlayState();
            }
        }

        @Override
        public void onPlayStop() {
            if (canUpdateUi()) {
                updatePlayState();
            }
        }

        @Override
        public void onSoundPlayComplete() {
            if (canUpdateUi()) {
                // With another track queued the bars reset for it. At the end of the list the last
                // elapsed time and the play icon are shown after a one-second delay.
                if (XmPlayerManager.getInstance(context).hasNextSound()) {
                    resetProgress();
                    updatePlayState();
                } else {
                    mTvElapsedTime.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onPlaybackCompleted();
                        }
                    }, 1000);

                }
            }
        }

        // Shows the full duration as elapsed and switches the icons to paused.
        final void onPlaybackCompleted() {
            mTvElapsedTime.setText(TimeUtils.generateTime(totalDuration));
            showPaused();
        }

        @Override
        public void onSoundPrepared() {
            // Seeking is re-enabled once a sound is ready.
            mSeekBar.setEnabled(true);
        }

        /**
         * 切歌的时候应该界面应该有所表现
         */
        @Override
        public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
            if (!canUpdateUi()) {
                // skip ui updates
            } else {
                if (curModel != null && curModel instanceof Track) {
                    updatePlayState();

                    // 同步播放进度条的数据
                    Track curTrack = (Track) curModel;

                    // Bars are cleared before the new track's first progress tick.
                    resetProgress();

                    int size = XmPlayerManager.getInstance(context).getPlayListSize();
                    int index = XmPlayerManager.getInstance(context).getCurrentIndex();

                    // A size change means the playlist itself changed, so it is reloaded. With the
                    // same size, the pager only scrolls if the adapter holds the new track at that
                    // index; otherwise the list is reloaded. For example, a same-size list whose
                    // index-3 item has a different id is reloaded.
                    if (size != playbarAdapter.getCount()) {
                        updatePlayList(XmPlayerManager.getInstance(context).getPlayList(), index);
                    } else {
                        Track track = playbarAdapter.getItem(index);
                        if (track != null && track.getDataId() == curTrack.getDataId()) {
                            mVpSongItem.setCurrentItem(index, true);
                        } else {
                            updatePlayList(XmPlayerManager.getInstance(context).getPlayList(), index);
                        }
                    }
                }
            }

            // Posted even when the UI cannot update, so bus listeners under code 1 learn of every
            // switch, null models included.
            RxBus.getDefault().postWithCode(1, curModel);
        }

        @Override
        public void onBufferingStart() {
            if (canUpdateUi()) {
                updatePlayState();
            }
        }

        @Override
        public void onBufferingStop() {
            if (canUpdateUi()) {
                updatePlayState();
            }
        }

        @Override
        public void onBufferProgress(int percent) {
            // A zero percent report is skipped, so the buffer marks are not cleared by an empty
            // update.
            if (!canUpdateUi() || percent == 0) {
                return;
            } else {
                updateBufferProgress(percent);
            }
        }

        // Each tick stores position and duration for later seeks and the completion display. It
        // then sets both bars and both time labels.
        @Override
        public void onPlayProgress(int currPos, int duration) {
            if (!canUpdateUi()) {
                // skip ui updates
            } else {
                // Max is set before progress so the new position is not clamped to an older,
                // smaller max.
                setMaxProgress(duration);

                progress = currPos;
                totalDuration = duration;

                mSeekBar.setProgress(progress);
                mProgressBar.setProgress(progress);

                mTvElapsedTime.setText(TimeUtils.generateTime(progress));
                mTvDuration.setText(TimeUtils.generateTime(totalDuration));
            }
        }

        @Override
        public boolean onError(XmPlayerException exception) {
            if (exception != null) {
                exception.printStackTrace();
            }
            // Refreshes the icons from the player state even without a usable exception.
            updatePlayState();
            return true;
        }
    };

    @Override
    protected void startLoading() {

    }

    @Override
    protected void stopLoading() {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Play-bar swipes change the track. A page other than the player's current index is played,
     * and a move to a higher index is logged as playNextTrack. When updatePlayList scrolls the
     * pager itself, the position already equals the current index, so nothing is replayed.
     */
    @Override
    public void onPageSelected(int position) {
        // Static flag on the adapter: the first selection clears it and rebinds the pages once.
        if (PlayCtrlBarPagerAdapter.isFirstShowPlaybar) {
            PlayCtrlBarPagerAdapter.isFirstShowPlaybar = false;
            playbarAdapter.notifyDataSetChanged();
        }

        int curIndex = XmPlayerManager.getInstance(context).getCurrentIndex();
        if (position != curIndex) {
            PlayTools.play(position);
        }
        if (position > curIndex) {
            AppStaticsManager.onEvent("playNextTrack");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Buffering is checked before playing, so a stalled stream shows the loading icon even if the
     * player also reports playing.
     */
    void updatePlayState() {
        XmPlayerManager mPlayerManager = XmPlayerManager.getInstance(context);
        if (mPlayerManager.isBuffering()) {
            showBuffering();
        } else if (mPlayerManager.isPlaying()) {
            showPlaying();
        } else {
            showPaused();
        }
    }

    /**
     * Stops any loading rotation before swapping in the pause icons, so the icons stop spinning.
     */
    private void showPlaying() {
        playState = 2;

        AnimationUtil.stopAnimation(mIvPlaybarPlayPause);
        AnimationUtil.stopAnimation(mIvPlayPauseView);

        mIvPlaybarPlayPause.setImageResource(R.mipmap.ic_playbar_pause);
        mIvPlayPauseView.setImageResource(R.mipmap.ic_player_pause);
    }

    final void showPaused() {
        playState = 0;

        AnimationUtil.stopAnimation(mIvPlaybarPlayPause);
        AnimationUtil.stopAnimation(mIvPlayPauseView);

        mIvPlaybarPlayPause.setImageResource(R.mipmap.ic_playbar_play);
        mIvPlayPauseView.setImageResource(R.mipmap.ic_player_play);
    }

    /**
     * Normally starts the loading rotation only on views that have no running animation, so
     * repeated buffering callbacks do not restart it. When pauseOnBuffering is set it is consumed
     * once: playback pauses, and the paused icons appear three seconds later.
     */
    private void showBuffering() {
        playState = 1;

        if (!pauseOnBuffering) {
            if (mIvPlaybarPlayPause.getAnimation() == null) {
                mIvPlaybarPlayPause.setImageResource(R.mipmap.ic_playbar_play_loading);
                AnimationUtil.rotateView(context, mIvPlaybarPlayPause);
            }
            if (mIvPlayPauseView.getAnimation() == null) {
                mIvPlayPauseView.setImageResource(R.mipmap.ic_player_play_loading);
                AnimationUtil.rotateView(context, mIvPlayPauseView);
            }
        } else {
            pauseOnBuffering = false;
            XmPlayerManager.getInstance(context).pause();
            if (mIvPlaybarPlayPause != null) {
                mIvPlaybarPlayPause.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPaused();
                    }
                }, 3000);
            }
        }
    }

    /**
     * Returns both bars and labels to an empty 0-of-100 state between tracks.
     */
    final void resetProgress() {
        mSeekBar.setMax(100);
        mSeekBar.setProgress(0);
        mSeekBar.setSecondaryProgress(0);

        mProgressBar.setMax(100);
        mProgressBar.setProgress(0);

        mTvElapsedTime.setText("00:00");
        mTvDuration.setText("00:00");
    }

    /**
     * Removes the listeners added in initPlayerListeners and initPlaybarAdapter before the view is
     * torn down, so player and download callbacks stop reaching this fragment's views.
     */
    @Override
    public void onDestroyView() {
        ZRLog.i(logTag, "onDestroyView");
        PlayTools.removePlayListChangeListener(playListListener);
        XmPlayerManager.getInstance(context).removePlayerStatusListener(playerStatusListener);
        DownloadTools.removeDownloadListener(downloadCallback);
        mVpSongItem.removeOnPageChangeListener(this);
        super.onDestroyView();
    }

    /**
     * Download info requested by downloadTrack comes back here; the track is then queued.
     */
    @Override
    public void onDownloadInfoLoaded(Track track) {
        startDownload(track);
    }

    /**
     * Each download event for the currently playing track refreshes the download icon.
     * loadAlbumInfo with the stored album id skips the fetch and only redraws. Progress ticks are
     * ignored, and a delete always refreshes because it carries no track.
     */
    private IDownload.IDownloadCallback downloadCallback = new IDownload.IDownloadCallback() {
        @Override
        public void onCancel(Track track) {
            long currPlayId = PlayTools.getCurTrackId();
            long currDownId = track.getDataId();

            if (currDownId == currPlayId) {
                loadAlbumInfo(albumId);
            }
        }

        @Override
        public void onComplete(Track track) {
            long currPlayId = PlayTools.getCurTrackId();
            long currDownId = track.getDataId();

            if (currDownId == currPlayId) {
                loadAlbumInfo(albumId);
            }
        }

        @Override
        public void onUpdateTrack(Track track) {
            long currPlayId = PlayTools.getCurTrackId();
            long newTrackId = track.getDataId();
            if (newTrackId == currPlayId) {
                loadAlbumInfo(albumId);
            }
        }

        @Override
        public void onStartNewTask(Track track) {
            long currPlayId = PlayTools.getCurTrackId();
            long currDownId = track.getDataId();

            if (currDownId == currPlayId) {
                loadAlbumInfo(albumId);
            }
        }

        @Override
        public void onDownloadProgress(Track track) {

        }

        @Override
        public void onError(Track track) {
            long currPlayId = PlayTools.getCurTrackId();
            long currDownId = track.getDataId();

            if (currDownId == currPlayId) {
                loadAlbumInfo(albumId);
            }
        }

        @Override
        public void onDelete() {
            loadAlbumInfo(albumId);
        }
    };

    /**
     * Queues the track; once it is added, a snackbar offers a shortcut that closes the player and
     * opens the downloads page, unless that page is already current.
     */
    private void startDownload(Track track) {
        DownloadTools.addTask(track, true, new Runnable() {
            @Override
            public void run() {
                SnackbarUtil.showDownloadTrackToast(
                        context,
                        R.string.toast_start_downloading,
                        R.string.toast_view_downloads,
                        new ActionClickListener() {
                            @Override
                            public void onActionClicked(Snackbar snackbar) {
                                PlayTools.closePlayFragment();
                                ManageFragment manageFragment = AppExitHelper.getMainActivity().getManageFragment();
                                if (!(manageFragment.getCurrentFragment() instanceof DownloadFragment)) {
                                    manageFragment.startFragment(DownloadFragment.newInstance());
                                }
                            }
                        });
            }
        });
    }

    /**
     * Order of checks: a status of 4 only shows the already-downloaded snackbar. A status of 0, 1
     * or 2 removes the task and says so. A region where downloads are off is refused. Otherwise
     * the download starts, after fetching download info first when the track has no URL.
     */
    private void downloadTrack(Track track) {
        if (track == null) {
            return;
        }

        int status = DownloadTools.getDownloadStatus(track);
        if (status == 4) {
            SnackbarUtil.showDownloadTrackToast(
                    context,
                    R.string.toast_already_downloaded,
                    R.string.toast_view_downloads,
                    new ActionClickListener() {
                        @Override
                        public void onActionClicked(Snackbar snackbar) {
                            PlayTools.closePlayFragment();
                            ManageFragment manageFragment = AppExitHelper.getMainActivity().getManageFragment();
                            if (!(manageFragment.getCurrentFragment() instanceof DownloadFragment)) {
                                manageFragment.startFragment(DownloadFragment.newInstance());
                            }
                        }
                    });
            return;
        }

        if (status == 1
                || status == 2
                || status == 0) {
            DownloadTools.removeTask(track);
            SnackbarUtil.showToast(context, R.string.toast_download_canceled);
            return;
        }

        if (!LocationUtils.isDownloadEnable(country)) {
            SnackbarUtil.showToast(context, R.string.toast_cannot_be_downloaded);
            return;
        }

        if (TextUtils.isEmpty(track.getDownloadUrl())) {
            if (presenter != null) {
                presenter.loadDownloadInfo(track);
            }
        } else {
            startDownload(track);
        }
    }


    /**
     * Moves to the next speed in SPEEDS and wraps at the end: 1.0x goes to 1.25x, and 2.0x goes
     * back to 0.5x. The label shows the same index. The tempo is applied to the player after the
     * loop.
     */
    private void switchPlaybackSpeed() {
        for (int i = 0; i < SPEEDS.length; i++) {
            if (playbackSpeed == SPEEDS[i]) {
                int nextIndex = (i + 1) % SPEEDS.length;
                playbackSpeed = SPEEDS[nextIndex];
                mTvPlayerSpeed.setText(SPEED_LABELS[nextIndex]);
                break;
            }
        }
        XmPlayerManager.getInstance(context).setTempo(playbackSpeed);
    }

    /**
     * Jumps 15000 units from the last known progress, clamped to the range 0 to duration. For
     * example, 10000 backward gives -5000, stored as 0. The new position is saved in progress
     * before seeking so the posted refresh shows it right away.
     */
    private void seekRelative(boolean backward) {
        int skipMs = backward ? -15000 : 15000;
        int duration = XmPlayerManager.getInstance(context).getDuration();
        int newPos = progress + skipMs;
        if (newPos < 0) newPos = 0;
        if (newPos > duration) newPos = duration;
        progress = newPos;
        XmPlayerManager.getInstance(context).seekTo(newPos);
        mProgressBar.postDelayed(progressRunnable, 0);
    }

    /**
     * Two lists match when they have the same size and the same data id at every index. Two nulls
     * match, and a single null never matches.
     */
    private boolean isSameTrackList(List<Track> a, List<Track> b) {
        if (a != null && b != null) {
            if (a.size() != b.size()) return false;
            for (int i = 0; i < a.size(); i++) {
                if (a.get(i).getDataId() != b.get(i).getDataId()) return false;
            }
            return true;
        }

        return a == b;
    }
}
