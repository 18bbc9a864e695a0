/*
 * Presents a bottom sheet of actions for one track: download, favorite, add to playlist, open its
 * album, sleep timer, playback speed, report and cancel. The track and a tracking model arrive
 * through the fragment arguments. Most actions clone that model, set an itemType, send an "Item
 * Click" event and then dismiss the sheet. The sleep timer and speed actions open separate
 * centered dialogs whose confirm buttons change the shared PlayerManager state. The sleep row is
 * kept current by a sleep timer listener, plus a lazily created player listener for the
 * end-of-track mode, and onDestroy removes both.
 */
package com.ximalaya.ting.himalaya.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.datatrack.AlbumModel;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.DataTrackHelper;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.evbevo.ting.snackbar.SnackbarView;
import com.evbevo.ting.snackbar.listener.SnackbarActionListener;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.adapter.DialogSpeedAdapter;
import com.ximalaya.ting.himalaya.adapter.DialogTimerAdapter;
import com.ximalaya.ting.himalaya.common.activity.CurrentActivityHolder;
import com.ximalaya.ting.himalaya.data.BaseDialogModel;
import com.ximalaya.ting.himalaya.data.item.PlanTerminateModel;
import com.ximalaya.ting.himalaya.fragment.ReportProblemFragment;
import com.ximalaya.ting.himalaya.fragment.album.AlbumDetailFragment;
import com.ximalaya.ting.himalaya.fragment.base.BaseBottomSheetDialogFragment;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.download.DownloadFragment;
import com.ximalaya.ting.himalaya.fragment.playlist.ChoosePlaylistFragment;
import com.ximalaya.ting.himalaya.manager.CommonRequests;
import com.ximalaya.ting.himalaya.utils.DataTrackTool;
import com.ximalaya.ting.himalaya.utils.DownloadTools;
import com.ximalaya.ting.himalaya.utils.SnackbarUtils;
import com.ximalaya.ting.himalaya.utils.TimeUtils;
import com.ximalaya.ting.himalaya.utils.ToolUtils;
import com.ximalaya.ting.himalaya.utils.Utils;
import com.ximalaya.ting.player.PlayerException;
import com.ximalaya.ting.player.PlayerManager;
import com.ximalaya.ting.player.SleepTimer;
import com.ximalaya.ting.player.Snapshot;
import com.ximalaya.ting.player.listener.PlayerEventListener;
import com.ximalaya.ting.player.listener.SleepTimerListener;
import com.ximalaya.ting.himalaya.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the track and the tracking model for its whole life; speedIndex mirrors the player's speed
 * so that the speed label and the preselected row in the speed dialog agree.
 */
public class ShowMoreDialogFragment extends BaseBottomSheetDialogFragment {

    /**
     * Views bound by ButterKnife from fragment_show_more; mIvTimer is a Lottie view so the sleep
     * icon can animate while a timer is set.
     */
    @BindView(R.id.tv_timer)
    TextView mTvTimer;
    @BindView(R.id.img_sleep)
    LottieAnimationView mIvTimer;
    @BindView(R.id.tv_speed)
    TextView mTvSpeed;
    @BindView(R.id.img_speed)
    ImageView mIvSpeed;
    @BindView(R.id.tv_download)
    TextView mTvDownload;
    @BindView(R.id.img_download)
    ImageView mIvDownload;
    @BindView(R.id.img_add_favorites)
    ImageView mIvFavorites;
    @BindView(R.id.tv_add_favorites)
    TextView mTvFavorites;
    @BindView(R.id.tv_add_playlist)
    TextView mTvPlaylist;
    @BindView(R.id.img_add_playlist)
    ImageView mIvPlaylist;

    /**
     * onResume and several handlers dereference this directly, so the arguments must carry a
     * track; only onClickGoChannel checks it for null.
     */
    private Track track;
    /**
     * Stays null until getPlayerListener first runs; updateSleepTimerView reads null as "not
     * registered yet" and so adds the player listener only once.
     */
    private PlayerEventListener playerListener;
    /**
     * Base tracking model; handlers clone it before setting itemType, so each event gets its own
     * itemType.
     */
    private ViewDataModel viewDataModel;

    /**
     * Kept in a field so the instance added in onViewCreated is the same one passed to
     * removeSleepTimerListener in onDestroy.
     */
    private SleepTimerListener sleepTimerListener = new SleepTimerListener() {
        @Override
        public void onSleepTimerChanged(SleepTimer sleepTimer) {
            updateSleepTimerView(sleepTimer);
        }
    };
    /**
     * Index into speedValues and speedLabels. It starts at 2, the 1.0f / "1X" entry, and is
     * resynced from the player on each resume.
     */
    private int speedIndex = 2;
    /**
     * Parallel to speedLabels entry for entry; both hold nine items and must be edited together.
     * Every value is a multiple of 0.25, so each one is exact as a float and the == match in
     * updateSpeedView can succeed.
     */
    private final float[] speedValues = new float[]{0.5f, 0.75f, 1.0f, 1.25f,
            1.5f, 1.75f, 2.0f, 2.5f, 3.0f};
    private final String[] speedLabels = new String[]{"0.5X", "0.75X", "1X",
            "1.25X", "1.5X", "1.75X",
            "2X", "2.5X", "3X"};

    /**
     * Stores both values under the keys that readArguments reads back; a key changed in one place
     * but not the other leaves that field null.
     */
    public static ShowMoreDialogFragment newInstance(ViewDataModel viewDataModel, Track track) {
        ShowMoreDialogFragment dialogFragment = new ShowMoreDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_track", track);
        bundle.putParcelable("key_view_data_model", viewDataModel);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    protected void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            track = arguments.getParcelable("key_track");
            viewDataModel = arguments.getParcelable("key_view_data_model");
            // Marks the base model with this menu's section before any handler clones it; the
            // sleep and speed dialogs set their own sectionType on their clones.
            viewDataModel.sectionType = "more-option-menu";
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering here and removing in onDestroy keeps one sleep timer listener for the
        // fragment's life; the call after it paints the current state without waiting for a timer
        // change.
        PlayerManager.getInstance().addSleepTimerListener(sleepTimerListener);
        updateSleepTimerView(PlayerManager.getInstance().getSleepTimer());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Labels are recomputed on each resume. A download status of 4 shows the
        // already-downloaded label and icon, and any other value offers a download; the like flag
        // picks the favorite label the same way.
        if (DownloadTools.getDownloadStatus(track) == 4) {
            mTvDownload.setText(R.string.toast_already_downloaded);
            mIvDownload.setImageResource(R.drawable.bitmap_ic_showmore_downloaded);
        } else {
            mTvDownload.setText(R.string.download);
            mIvDownload.setImageResource(R.drawable.bitmap_ic_showmore_download);
        }
        if (track.isLike()) {
            mTvFavorites.setText(R.string.cancel_favorite);
            mIvFavorites.setImageResource(R.drawable.bitmap_ic_showmore_favorited);
        } else {
            mTvFavorites.setText(R.string.favorite);
            mIvFavorites.setImageResource(R.drawable.bitmap_ic_showmore_favorite);
        }
        SleepTimer sleepTimer = PlayerManager.getInstance().getSleepTimer();
        // Any non-null timer starts the sleep animation with repeat count -1, which loops without
        // end, and picks the dark asset in night mode; updateSleepTimerView may later cancel it
        // when no time is left.
        if (sleepTimer != null) {
            mIvTimer.setAnimation(Utils.isNightMode() ? "sleep_dark.json" : "sleep.json");
            mIvTimer.setRepeatCount(-1);
            mIvTimer.playAnimation();

        } else {
            mIvTimer.cancelAnimation();
            mIvTimer.setImageResource(R.drawable.bitmap_ic_showmore_sleep);
        }
        // Syncs speedIndex and the speed label with the player's current speed.
        Snapshot snapshot = PlayerManager.getInstance().getSnapshot();
        updateSpeedView(snapshot);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_show_more;
    }

    @OnClick(R.id.frag_showmore_download)
    void onClickDownload() {
        // For a track that is already downloaded, a snackbar offers to open the download list
        // instead of starting another download. Its action hides the player and starts
        // DownloadFragment only when that is not already the top fragment, so repeated taps do not
        // stack copies.
        if (DownloadTools.getDownloadStatus(track) == 4) {
            SnackbarUtils.showDownloadTrackToast(null, R.string.toast_already_downloaded, R.string.toast_view_downloads, new SnackbarActionListener() {
                @Override
                public void onActionClicked(SnackbarView snackbarView) {
                    // The snackbar action runs after this sheet has been dismissed, so the
                    // activity is fetched from CurrentActivityHolder at click time, and a null
                    // result does nothing.
                    MainActivity mainActivity = CurrentActivityHolder.getMainActivity();
                    if (mainActivity != null) {
                        mainActivity.hidePlayFragment();
                        if (!(mainActivity.getTopFragment() instanceof DownloadFragment)) {
                            mainActivity.startFragment(DownloadFragment.class);
                        }
                    }
                }
            });

        } else {
            CommonRequests.download(track, true);
        }
        // The event is sent for both branches, and then the sheet closes.
        ViewDataModel dataModel = viewDataModel.cloneBaseDataModel();
        dataModel.itemType = "episode:download";
        new DataTrack.Builder().event("Item Click").viewDataModel(dataModel).build();
        dismiss();
    }

    @OnClick(R.id.frag_showmore_addfavorites)
    void onClickAddFavorites() {
        ViewDataModel dataModel = viewDataModel.cloneBaseDataModel();
        // Checks run in order. A track status of 2 shows the removed-episode toast, then a missing
        // network shows the no-network toast, and only after both is the like flag toggled through
        // a request. The event below is sent in all three cases, but itemType is set only in the
        // last one.
        if (track.getTrackStatus() == 2) {
            SnackbarUtils.showMultiLineToast(mContext, R.string.toast_removed_episode_cannot_listen_later);
        } else if (!NetworkUtils.isNetworkAvailable(mContext)) {
            SnackbarUtils.showToast(mContext, R.string.net_no_network);
        } else {
            boolean liked = track.isLike();
            // The current like flag picks both the request and its itemType, and the same
            // dataModel is passed along with the request.
            dataModel.itemType = liked ? "episode:remove-favorites" : "episode:add-favorites";
            if (liked) {
                CommonRequests.requestUnFavorite(track, true, dataModel);
            } else {
                CommonRequests.requestFavorite(track, true, dataModel);
            }
        }
        new DataTrack.Builder().event("Item Click").viewDataModel(dataModel).build();
        dismiss();
    }

    /**
     * 添加到播放列表
     */
    @OnClick(R.id.frag_showmore_addplaylist)
    void onClickAddPlayList() {
        // The event is sent before the login check, so it is logged even when the user is sent to
        // log in instead.
        ViewDataModel dataModel = viewDataModel.cloneBaseDataModel();
        dataModel.itemType = "episode:add-to-playlist";
        new DataTrack.Builder().event("Item Click").viewDataModel(dataModel).build();
        if (LoginManager.getInstance().isNotLoggedIn()) {
            ToolUtils.startLoginDialogActivity(getActivity(), dataModel, "other");
            dismiss();
            return;
        }
        // getActivity() is cast to MainActivity, so this sheet must be hosted there. The playlist
        // chooser is started from the activity's top fragment, not from this dialog.
        ChoosePlaylistFragment.start(((MainActivity) getActivity()).getTopFragment(), dataModel, track);
        dismiss();
    }

    @OnClick(R.id.frag_showmore_gochannel)
    void onClickGoChannel() {
        // Without a track or album nothing is logged or opened, but the sheet still closes.
        if (track != null && track.getAlbum() != null) {
            ViewDataModel dataModel = viewDataModel.cloneBaseDataModel();
            dataModel.itemType = "channel";
            // itemId carries the album id as text, for example 123 becomes "123". DataTrackHelper
            // then adds the track's info to the same model before the event is built.
            dataModel.itemId = String.valueOf(track.getAlbum().getAlbumId());
            DataTrackHelper.setTrackViewData(DataTrackTool.getTrackInfo(track), dataModel);
            new DataTrack.Builder().event("Item Click").viewDataModel(dataModel).build();

            AlbumModel album = new AlbumModel(track.getAlbum().getAlbumId(),
                    track.getAlbum().getAlbumTitle(), track.getUid(), track.isPaid(), track.isAuthorized());
            AlbumDetailFragment.startFromAlbum(((MainActivity) getActivity()).getTopFragment(), album, dataModel);
        }
        dismiss();
    }

    @OnClick(R.id.frag_showmore_sleep)
    void onClickSleep() {
        // The timer dialog is built while this fragment is still attached, because it needs
        // getActivity() and mContext; dismiss() comes after it.
        showSleepTimerMenu();
        dismiss();
    }

    @OnClick(R.id.frag_showmore_speed)
    void onClickSpeed() {
        ViewDataModel dataModel = viewDataModel.cloneBaseDataModel();
        dataModel.itemType = "speed";
        new DataTrack.Builder().event("Item Click").viewDataModel(dataModel).build();
        // The speed dialog is opened before dismiss(), so getActivity() is still available for
        // building it.
        showSpeedDialog();
        dismiss();
    }

    @OnClick(R.id.frag_showmore_report)
    void onClickReport() {
        // Returns without logging or dismissing when the track title, album or album title is
        // missing, so the sheet stays open.
        if (track.getTrackTitle() == null || track.getAlbum() == null || track.getAlbum().getAlbumTitle() == null) {
            return;
        }
        ViewDataModel dataModel = viewDataModel.cloneBaseDataModel();
        dataModel.itemType = "report";
        // Opens the report screen from the activity's top fragment with the album and episode
        // titles; here the event is sent after the screen is started.
        ReportProblemFragment.start(((MainActivity) getActivity()).getTopFragment(),
                2,
                track.getAlbum().getAlbumTitle(),
                track.getTrackTitle(),
                dataModel);
        new DataTrack.Builder().event("Item Click").viewDataModel(dataModel).build();
        dismiss();
    }

    @OnClick(R.id.frag_showmore_cancel)
    void onClickCancel() {
        ViewDataModel dataModel = viewDataModel.cloneBaseDataModel();
        dataModel.itemType = "cancel";
        new DataTrack.Builder().event("Item Click").viewDataModel(dataModel).build();
        dismiss();
    }

    void showSleepTimerMenu() {
        // Logs that the timer menu was opened; the choice made in the dialog is logged separately
        // with sectionType "sleeptimer".
        ViewDataModel dataModel = viewDataModel.cloneBaseDataModel();
        dataModel.itemType = "sleeptimer";
        new DataTrack.Builder().event("Item Click").viewDataModel(dataModel).build();
        showSleepTimerDialog();
    }

    private void showSleepTimerDialog() {
        // A plain Dialog on the activity, separate from this bottom sheet, so it stays on screen
        // after the sheet is dismissed.
        final Dialog dialog = new Dialog(getActivity(), R.style.VerifyCodeDialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select, null);
        TextView tvRight = view.findViewById(R.id.tv_right);
        TextView tvLeft = view.findViewById(R.id.tv_left);
        // The left button only closes the dialog and leaves the timer unchanged.
        tvLeft.setText(getString(R.string.cancel).toUpperCase());
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        final List<PlanTerminateModel> list = new ArrayList<>();
        // Rows come from R.array.sleep_timer. The list index is the row number used both for the
        // preselection and by the confirm handler.
        String[] strings = mContext.getResources().getStringArray(R.array.sleep_timer);
        // p stays 0, the off row, when there is no timer or when its seconds match none of the
        // known durations. For example, a 1800 s TYPE_TIME timer selects row 4.
        int p = 0;
        SleepTimer sleepTimer = PlayerManager.getInstance().getSleepTimer();
        if (sleepTimer != null) {
            // The index chosen here must match the row order of R.array.sleep_timer: row 0 is off,
            // row 1 is TYPE_END_OF_TRACK, and rows 2 to 7 are the fixed durations that the
            // confirm handler below creates.
            if (sleepTimer.getType() == SleepTimer.TYPE_END_OF_TRACK) {
                p = 1;
            } else {
                int sec = sleepTimer.getSeconds();
                if (sec == 600) {
                    p = 2;
                } else if (sec == 1200) {
                    p = 3;
                } else if (sec == 1800) {
                    p = 4;
                } else if (sec == 3600) {
                    p = 5;
                } else if (sec == 5400) {
                    p = 6;
                } else if (sec == 7200) {
                    p = 7;
                }
            }
        }
        // Each row gets a zero timeLeft and is selected only when its index equals p, so at most
        // one row starts selected.
        for (int i = 0; i < strings.length; i++) {
            PlanTerminateModel model = new PlanTerminateModel();
            model.setTimeLeft(0L);
            model.setName(strings[i]);
            model.setSelected(p == i);
            list.add(model);
        }
        final DialogTimerAdapter adapter = new DialogTimerAdapter(getActivity(), list);
        recyclerView.setAdapter(adapter);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This p shadows the preselected one; it is whichever row the adapter reports as
                // chosen when confirm is tapped.
                int p = adapter.getSelectedPosition();
                // Row 0 cancels any timer instead of creating one.
                if (p == 0) {
                    PlayerManager.getInstance().cancelSleepTimer();
                } else {
                    // Moves the selection flags in the list to the confirmed row.
                    selectTimerItem(list, p);
                    SleepTimer sleepTimer = null;
                    // TYPE_END_OF_TRACK is created with seconds set to 1. TYPE_TIME carries the
                    // duration in seconds, for example row 5 gives 3600 s, which is one hour.
                    if (p == 1) {
                        sleepTimer = new SleepTimer(SleepTimer.TYPE_END_OF_TRACK, 1);
                    } else if (p == 2) {
                        sleepTimer = new SleepTimer(SleepTimer.TYPE_TIME, 600);
                    } else if (p == 3) {
                        sleepTimer = new SleepTimer(SleepTimer.TYPE_TIME, 1200);
                    } else if (p == 4) {
                        sleepTimer = new SleepTimer(SleepTimer.TYPE_TIME, 1800);
                    } else if (p == 5) {
                        sleepTimer = new SleepTimer(SleepTimer.TYPE_TIME, 3600);
                    } else if (p == 6) {
                        sleepTimer = new SleepTimer(SleepTimer.TYPE_TIME, 5400);
                    } else if (p == 7) {
                        sleepTimer = new SleepTimer(SleepTimer.TYPE_TIME, 7200);
                    } else {
                        // Rows past 7 fall back to a TYPE_TIME timer of 0 seconds.
                        sleepTimer = new SleepTimer(SleepTimer.TYPE_TIME, 0);
                    }
                    PlayerManager.getInstance().setSleepTimer(sleepTimer);
                }
                // The confirmed row is logged through getTimerItemType, so row 5 is logged as
                // "1hour" and row 0 as "off".
                ViewDataModel dataModel = viewDataModel.cloneBaseDataModel();
                dataModel.itemType = getTimerItemType(p);
                dataModel.sectionType = "sleeptimer";
                new DataTrack.Builder().event("Item Click").viewDataModel(dataModel).build();
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        // Centers the dialog and makes it 40 dp narrower than the screen, with a height that fits
        // the content. If dp2px gives 120 px for 40 dp on a 1080 px screen, the width is 960 px.
        dialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = Utils.getScreenWidth(getActivity()) - Utils.dp2px(getActivity(), 40);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    /**
     * Leaves exactly one selected flag set when p is a valid index; a p outside the list clears
     * every flag.
     */
    private void selectTimerItem(List<PlanTerminateModel> list, int p) {
        for (int i = 0; i < list.size(); i++) {
            if (i == p) {
                list.get(i).setSelected(true);
            } else {
                list.get(i).setSelected(false);
            }
        }
    }

    /**
     * Creates the listener once and returns the same instance after that, so the reference added
     * to PlayerManager is the one onDestroy removes. Only onPositionChanged does any work; the
     * other callbacks are empty.
     */
    PlayerEventListener getPlayerListener() {
        if (playerListener == null) {
            playerListener = new PlayerEventListener() {
                @Override
                public void onPlaylistSet(List list, Snapshot snapshot) {

                }

                @Override
                public void onInitialized(@NonNull com.ximalaya.ting.player.Track track, @NonNull Snapshot snapshot) {

                }

                @Override
                public void onPrepared(@NonNull Snapshot snapshot) {

                }

                @Override
                public void onStarting(@NonNull Snapshot snapshot) {

                }

                @Override
                public void onStarted(@NonNull Snapshot snapshot) {

                }

                @Override
                public void onPositionChanged(int position, int duration) {
                    // Whole seconds left in the current track. With duration 185000 and position
                    // 60500, the difference of 124500 divided by 1000 gives 124. At or below zero
                    // the animation stops and the text is cleared.
                    int left = (duration - position) / 1000;
                    if (left <= 0) {
                        mIvTimer.cancelAnimation();
                        mTvTimer.setText("");
                    } else {
                        mIvTimer.playAnimation();
                        mTvTimer.setText(TimeUtils.generateTimeBySecondsNoHours(left));
                    }
                }

                @Override
                public void onBufferingStart(@NonNull Snapshot snapshot) {

                }

                @Override
                public void onBufferingStop(@NonNull Snapshot snapshot) {

                }

                @Override
                public void onCacheChanged(int currentCache) {

                }

                @Override
                public void onPaused(@NonNull Snapshot snapshot) {

                }

                @Override
                public void onStopped(@NonNull Snapshot snapshot) {

                }

                @Override
                public void onCompleted(@NonNull Snapshot snapshot) {

                }

                @Override
                public void onError(@NonNull PlayerException e, @NonNull Snapshot snapshot) {

                }

                @Override
                public void onPlaylistReversed(List tracks, Snapshot snapshot) {

                }

                @Override
                public void onTrackMoved(List tracks, int i, int j, Snapshot snapshot) {

                }

                @Override
                public void onTrackAdded(List list, List list1, int i, Snapshot snapshot) {

                }

                @Override
                public void onTrackRemoved(List tracks, com.ximalaya.ting.player.Track track1, int i, Snapshot snapshot) {

                }

                @Override
                public void onPlaylistCleared() {

                }
            };
        }
        return playerListener;
    }

    private void updateSleepTimerView(final SleepTimer sleepTimer) {
        // Posts the work to the UI thread, so this can be called from the sleep timer listener as
        // well as from onViewCreated.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sleepTimer != null) {
                    // getSecondsLeft is read once and used by both the TYPE_TIME branch and the
                    // fallback branch for other types.
                    int left = sleepTimer.getSecondsLeft();
                    // TYPE_TIME counts down on its own, so the remaining seconds come straight
                    // from the timer and are refreshed each time the sleep timer listener fires.
                    if (sleepTimer.getType() == SleepTimer.TYPE_TIME) {
                        if (left <= 0) {
                            mIvTimer.cancelAnimation();
                        } else {
                            mIvTimer.playAnimation();
                            mTvTimer.setText(TimeUtils.generateTimeBySecondsNoHours(left));
                        }
                    } else if (sleepTimer.getType() == SleepTimer.TYPE_END_OF_TRACK) {
                        // Only the first end-of-track update reads the snapshot and registers the
                        // player listener. Once playerListener exists, onPositionChanged keeps the
                        // label current and later calls through this branch do nothing.
                        if (playerListener == null) {
                            Snapshot snapshot = PlayerManager.getInstance().getSnapshot();
                            // Seconds left in the track come from the snapshot; for example,
                            // duration 300000 and position 120000 give 180.
                            int difTime = (snapshot.getDuration() - snapshot.getPosition()) / 1000;
                            if (difTime <= 0) {
                                mIvTimer.cancelAnimation();
                            } else {
                                mIvTimer.playAnimation();
                                mTvTimer.setText(TimeUtils.generateTimeBySecondsNoHours(difTime));
                            }
                            PlayerManager.getInstance().addPlayerListener(getPlayerListener());
                        }
                    } else {
                        // Any other timer type still starts or stops the animation but hides the
                        // countdown text.
                        if (left <= 0) {
                            mIvTimer.cancelAnimation();
                        } else {
                            mIvTimer.playAnimation();
                        }
                        mTvTimer.setVisibility(View.GONE);
                    }
                } else {
                    // With no timer the animation stops and the text is hidden.
                    mIvTimer.cancelAnimation();
                    mTvTimer.setVisibility(View.GONE);
                }
            }
        });
    }

    void showSpeedDialog() {
        // Reuses the dialog_select layout of the timer dialog and sets a speed title on it.
        final Dialog dialog = new Dialog(getActivity(), R.style.VerifyCodeDialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvRight = view.findViewById(R.id.tv_right);
        TextView tvLeft = view.findViewById(R.id.tv_left);
        tvLeft.setText(getString(R.string.cancel).toUpperCase());
        tvTitle.setText(getString(R.string.play_speed));
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // One row per label. The row's index is passed to BaseDialogModel, and only the row at
        // speedIndex starts selected.
        List<BaseDialogModel> list = new ArrayList<>(speedLabels.length);
        for (int i = 0; i < speedLabels.length; i++) {
            BaseDialogModel model = new BaseDialogModel(speedLabels[i], i, true, speedIndex == i);
            list.add(model);
        }
        final DialogSpeedAdapter adapter = new DialogSpeedAdapter(getActivity(), list);
        recyclerView.setAdapter(adapter);
        // Scrolls so the current speed is visible when the dialog opens, even when it is as far
        // down as row 8.
        recyclerView.scrollToPosition(speedIndex);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes first, so an out-of-range selection still dismisses the dialog before
                // returning without logging.
                dialog.dismiss();
                int p = adapter.getSelectedPosition();
                if (p < 0 || p >= speedValues.length) {
                    return;
                }
                // Picking the current speed changes nothing on the player but is still logged. For
                // example, row 4 sets 1.5f and the label "1.5X".
                if (speedIndex != p) {
                    speedIndex = p;
                    mTvSpeed.setText(speedLabels[p]);
                    PlayerManager.getInstance().setSpeed(speedValues[speedIndex]);
                }
                ViewDataModel dataModel = viewDataModel.cloneBaseDataModel();
                // The logged itemType is the label text, such as "1.5X", read after any update
                // above.
                dataModel.itemType = mTvSpeed.getText().toString();
                dataModel.sectionType = "speed";
                new DataTrack.Builder().event("Item Click").viewDataModel(dataModel).build();
            }
        });
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = Utils.getScreenWidth(getActivity()) - Utils.dp2px(getActivity(), 40);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    /**
     * Finds the first exact match for the player's speed. If none matches, speedIndex keeps its
     * previous value and the label shows that entry, so on a fresh sheet an unlisted speed reads
     * as "1X".
     */
    private void updateSpeedView(Snapshot snapshot) {
        float speed = snapshot.getSpeed();
        for (int i = 0; i < speedValues.length; i++) {
            if (speedValues[i] == speed) {
                speedIndex = i;
                break;
            }
        }
        mTvSpeed.setText(speedLabels[speedIndex]);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // playerListener may still be null if the TYPE_END_OF_TRACK timer was never shown.
        PlayerManager.getInstance().removePlayerListener(playerListener);
        // Pairs with the addSleepTimerListener call in onViewCreated and uses the same field
        // instance.
        PlayerManager.getInstance().removeSleepTimerListener(sleepTimerListener);
    }

    /**
     * Maps a sleep timer row to its tracking label in the same row order as the confirm handler;
     * row 0 and any unknown row give "off".
     */
    private String getTimerItemType(int position) {
        String type = "";
        switch (position) {
            case 1:
                type = "current-end";
                break;
            case 2:
                type = "10mins";
                break;
            case 3:
                type = "20mins";
                break;
            case 4:
                type = "30mins";
                break;
            case 5:
                type = "1hour";
                break;
            case 6:
                type = "1.5hours";
                break;
            case 7:
                type = "2hours";
                break;
            default:
                type = "off";
                break;
        }
        return type;
    }
}
