/*
 * Shows the player's current play list in a dialog and lets the user page through the album around
 * it, reverse its order and cycle the play mode. refreshPlayList seeds the view from PlayTools and
 * PlayingInfo: the current track, the more-before and more-after flags, the sort order and the
 * list itself, then scrolls to the current track. Paging requests go to the presenter, and its
 * results arrive in onTracksLoaded. There they are merged into dataList and handed back to the
 * player through PlayTools.setPlayList, so the player and the dialog hold the same list. The
 * adapter and a local status listener receive download and player events only between onResume and
 * onPause.
 */
package com.ximalaya.ting.himalaya.fragment.play;

import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ximalaya.ting.android.downloadservice.base.IDownload;
import com.ximalaya.ting.android.framework.fragment.ManageFragment;
import com.ximalaya.ting.android.framework.util.BaseUtil;
import com.ximalaya.ting.android.framework.view.snackbar.Snackbar;
import com.ximalaya.ting.android.framework.view.snackbar.listeners.ActionClickListener;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BasePlayDownloadRecycleAdapter;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.play.PlaylistAdapter;
import com.ximalaya.ting.himalaya.callback.play.PlayListView;
import com.ximalaya.ting.himalaya.common.app.AppExitHelper;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.himalaya.data.ErrorPagePropertiesEnum;
import com.ximalaya.ting.himalaya.data.PlayingInfo;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumDetailModel;
import com.ximalaya.ting.himalaya.data.response.Album.TrackModel;
import com.ximalaya.ting.himalaya.data.response.track.AlbumNewTracksModel;
import com.ximalaya.ting.himalaya.fragment.base.BaseRecycleViewDialogFragment;
import com.ximalaya.ting.himalaya.fragment.download.DownloadFragment;
import com.ximalaya.ting.himalaya.manager.AlbumDataManager;
import com.ximalaya.ting.himalaya.presenter.play.PlayListPresenter;
import com.ximalaya.ting.himalaya.utils.DownloadTools;
import com.ximalaya.ting.himalaya.utils.PlayTools;
import com.ximalaya.ting.himalaya.utils.SharedPrefUtil;
import com.ximalaya.ting.himalaya.utils.SnackbarUtil;

import java.util.Collections;
import java.util.List;

public class PlayListDialogFragment extends BaseRecycleViewDialogFragment implements PlayListView {
    public static final String TAG = PlayListDialogFragment.class.getSimpleName();

    @BindView(R.id.rl_top_bar)
    View mTitleBar;

    @BindView(R.id.tv_play_mode)
    TextView mTvPlayMode;

    @BindView(R.id.tv_sort)
    TextView mTvSort;

    @BindView(R.id.tv_dismiss)
    TextView mDismissBtn;

    /**
     * The track the player reports as current. Paging needs it to be non-null, and its position is
     * looked up again after every merge or reorder.
     */
    private Track currentTrack;
    /**
     * Mirrors the player's list order; when it is false, the direction flags sent to the presenter
     * are inverted.
     */
    private boolean sortAscending = true;

    private boolean hasMorePrevious = false;
    private boolean hasMoreNext = false;

    /**
     * The last country value pushed to the adapter, cached so the adapter is only updated when the
     * value changes.
     */
    private String countryIds;

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        return createPlaylistAdapter();
    }

    public static PlayListDialogFragment newInstance() {
        return new PlayListDialogFragment();
    }

    @Override
    protected void getExtraArguments() {

    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_playlist;
    }

    @Override
    protected void initPresenter() {
        mPresenter = new PlayListPresenter(getActivity(), this);
        ((PlayListPresenter) mPresenter).init();
    }

    @Override
    public int getHeight() {
        // The dialog height is the screen height less 160dp. For example, a 1920px screen at
        // density 3 loses 480px, giving 1440px.
        return BaseUtil.getScreenHeight(getActivity()) - BaseUtil.dp2px(getActivity(), 160);
    }

    @Override
    public void bindView(View contentView) {
        initListeners(contentView);
    }

    @Override
    protected void onRefreshRequested() {
        refreshPlayList();
    }

    @Override
    protected void loadNextPage() {
        // Paging needs a current track and at least one loaded row to anchor on.
        if (currentTrack == null || dataList.isEmpty()) {
            return;
        }

        // Anchors on the first row. A row without album data cannot be paged, so the loading
        // indicator is simply stopped.
        Track nextTrack = dataList.get(0);
        if (nextTrack.getAlbum() == null) {
            finishLoading();
            return;
        }

        // The direction flag depends on the sort order: ascending sends false and descending sends
        // true, so the request follows the list as it is displayed.
        if (sortAscending) {
            ((PlayListPresenter) mPresenter).loadTracks(
                    nextTrack.getAlbum().getAlbumId(),
                    nextTrack.getDataId(),
                    false);
        } else {
            ((PlayListPresenter) mPresenter).loadTracks(
                    nextTrack.getAlbum().getAlbumId(),
                    nextTrack.getDataId(),
                    true);
        }
    }

    @Override
    protected void loadPreviousPage() {
        if (currentTrack == null || dataList.isEmpty()) {
            return;
        }

        // Anchors on the last row, and its direction flags are the reverse of loadNextPage's for
        // the same sort order.
        Track previousTrack = dataList.get(dataList.size() - 1);
        if (previousTrack.getAlbum() == null) {
            finishLoading();
            return;
        }

        if (sortAscending) {
            ((PlayListPresenter) mPresenter).loadTracks(
                    previousTrack.getAlbum().getAlbumId(),
                    previousTrack.getDataId(),
                    true);
        } else {
            ((PlayListPresenter) mPresenter).loadTracks(
                    previousTrack.getAlbum().getAlbumId(),
                    previousTrack.getDataId(),
                    false);
        }
    }

    @Override
    public void initView() {

    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    protected int getHeaderLayoutId() {
        return 0;
    }

    @Override
    protected void onContentViewCreated(View contentView) {

    }

    @Override
    protected int getRefreshLayoutId() {
        return R.id.swipe_layout;
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.rv_common;
    }

    protected PlaylistAdapter createPlaylistAdapter() {

        PlaylistAdapter adapter = new PlaylistAdapter(getActivity(), dataList, 1);
        // Turns the adapter's download events into snackbars. The view-downloads action closes the
        // dialog and opens the download screen, unless that screen is already the current
        // fragment.
        adapter.setDownloadListener(new BasePlayDownloadRecycleAdapter.DownloadListener() {
            @Override
            public void onDownloadStart() {
                SnackbarUtil.showDownloadTrackToast(mContext, R.string.toast_start_downloading, R.string.toast_view_downloads,
                        new ActionClickListener() {
                            @Override
                            public void onActionClicked(Snackbar snackbar) {
                                dismiss();
                                ManageFragment manageFragment = AppExitHelper.getMainActivity().getManageFragment();
                                if (!(manageFragment.getCurrentFragment() instanceof DownloadFragment)) {
                                    manageFragment.startFragment(DownloadFragment.newInstance());
                                }
                            }
                        });
            }

            @Override
            public void onDownloadCanceled() {
                SnackbarUtil.showToast(mContext, R.string.toast_download_canceled);
            }

            @Override
            public void onAlreadyDownloaded() {
                SnackbarUtil.showDownloadTrackToast(mContext, R.string.toast_already_downloaded, R.string.toast_view_downloads,
                        new ActionClickListener() {
                            @Override
                            public void onActionClicked(Snackbar snackbar) {
                                // For a track that is already downloaded, the action only
                                // dismisses the dialog.
                                dismiss();
                            }
                        });
            }
        });
        return adapter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // These casts require the adapter to implement both the download callback and the player
        // status listener; otherwise they throw ClassCastException.
        DownloadTools.addDownloadListener((IDownload.IDownloadCallback) adapter);
        XmPlayerManager instance = XmPlayerManager.getInstance(getActivity());
        instance.addPlayerStatusListener((IXmPlayerStatusListener) adapter);
        // The local listener follows track switches. The full rebind below catches changes that
        // happened while paused, when nothing was registered.
        instance.addPlayerStatusListener(playerStatusListener);

        ((PlaylistAdapter) adapter).notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume exactly, so no callbacks reach the dialog while it is paused.
        DownloadTools.removeDownloadListener((IDownload.IDownloadCallback) adapter);
        XmPlayerManager.getInstance(mContext).removePlayerStatusListener((IXmPlayerStatusListener) adapter);
        XmPlayerManager.getInstance(mContext).removePlayerStatusListener(playerStatusListener);
    }

    @OnClick(R.id.tv_play_mode)
    void onPlayModeClick() {
        switchPlayMode();
    }

    @OnClick(R.id.tv_sort)
    void onSortClick() {
        if (!dataList.isEmpty()) {
            // The player reverses its own list first. Local state changes only when it reports
            // success, which keeps the player and the dialog in the same order.
            boolean selfSort = XmPlayerManager.getInstance(mContext).permutePlayList();
            // 反向播放
            if (selfSort) {
                setSortOrder(!sortAscending);

                Collections.reverse(dataList);
                // 列表已反转，前后是否还有更多也随之交换
                setData(dataList, canLoadPrevious(), canLoadNext(), true);
                // The reversed list and the swapped flags are handed back to the player with the
                // current track's new index. The last argument is false here, unlike after paging.
                PlayTools.setPlayList(new CommonTrackList(dataList, sortAscending, canLoadPrevious(), canLoadNext()),
                        findTrackIndex(currentTrack), false);
            }
        }
    }

    @Override
    public void showProgress(CharSequence text) {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void onTracksLoaded(AlbumNewTracksModel tracksModel) {
        // A missing response or missing data just ends the loading indicator.
        if (tracksModel == null || tracksModel.getData() == null) {
            finishLoading();
        } else {
            if (tracksModel.getData() != null && tracksModel.getData().album != null) {
                // The country is pushed to the adapter only when it differs from the cached value.
                if (!TextUtils.equals(countryIds, tracksModel.getData().album.getCountry())) {
                    countryIds = tracksModel.getData().album.getCountry();
                    ((PlaylistAdapter) adapter).setCountryIds(countryIds);
                }
            }

            AlbumNewTracksModel.DataModel data = tracksModel.getData();
            List<TrackModel> models = data.tracks;
            if (models == null || models.isEmpty()) {
                finishLoading();
            } else {
                List<Track> tracks = data.convertToTrackList();
                // The first converted track is discarded before merging, so a response holding a
                // single track leaves nothing to add.
                tracks.remove(0);
                // This branch turns off previous-page loading when nothing is left. Otherwise it
                // reverses the tracks before merging and resends the play list only if addData
                // returns true. More tracks are assumed to exist when at least 20 remain after the
                // removal: 21 returned leave 20, so loading stays on, while 15 returned leave 14,
                // so it stops.
                if (loadType == 2) {
                    if (tracks.isEmpty()) {
                        finishLoading();
                        setLoadPreviousEnabled(false);
                        hasMorePrevious = false;
                    } else {
                        Collections.reverse(tracks);
                        boolean updateCurrentTrack = addData(tracks, canLoadNext(), tracks.size() >= 20);
                        if (updateCurrentTrack) {
                            PlayTools.setPlayList(new CommonTrackList(dataList, sortAscending, canLoadPrevious(), canLoadNext()),
                                    findTrackIndex(currentTrack), true);
                        }
                    }
                } else {
                    // Other loads use the same 20-track rule for the next-page flag and keep the
                    // previous flag. They resend the play list whenever anything was added.
                    addData(tracks, tracks.size() >= 20, canLoadPrevious());
                    if (!tracks.isEmpty()) {
                        PlayTools.setPlayList(new CommonTrackList(dataList, sortAscending, canLoadPrevious(), canLoadNext()),
                                findTrackIndex(currentTrack), true);
                    }
                }
            }
        }
    }

    @Override
    public void onLoadError(String errorCode, String errorMsg) {
        // An error ends loading and shows the message it carries as a toast.
        finishLoading();
        SnackbarUtil.showToast(mContext, errorMsg);
    }

    final void onDismissClick(View v) {
        dismiss();
    }

    protected void initListeners(View contentView) {
        mDismissBtn.setOnClickListener(this::onDismissClick);
        // The list is filled as soon as the content view is bound.
        refreshPlayList();
    }

    public void updatePlayModeView() {
        XmPlayListControl.PlayMode playMode = XmPlayerManager.getInstance(mContext).getPlayMode();
        mTvPlayMode.setText(getPlayModeName(playMode));
        mTvPlayMode.setCompoundDrawablesWithIntrinsicBounds(getPlayModeIcon(playMode), 0, 0, 0);
    }

    /**
     * Rebuilds the whole view from the player's state. It is also the fallback when the player
     * switches to a track that is not in the list.
     */
    public void refreshPlayList() {
        updatePlayModeView();

        currentTrack = PlayTools.getCurTrack();

        hasMorePrevious = PlayingInfo.getInstance().isPlayListHasMorePre();
        hasMoreNext = PlayingInfo.getInstance().isPlayListHasMoreNext();
        setSortOrder(PlayingInfo.getInstance().isPlayListAsc());

        // 获取该专辑的国家信息
        int source = PlayingInfo.getInstance().getPlaySource();
        // Album info is fetched only for play sources 0 and 4 with a positive album id. Fetch
        // errors are ignored, and the result is dropped if any level of the model is null.
        if ((source == 0
                || source == 4)
                && currentTrack != null && currentTrack.getAlbum() != null
                && currentTrack.getAlbum().getAlbumId() > 0) {
            AlbumDataManager.doSomethingByCheckAlbumSimpleInfo(currentTrack.getAlbum().getAlbumId(),
                    new IDataCallBack() {
                        @Override
                        public void onSuccess(@Nullable Object object) {
                            onAlbumDetailLoaded((AlbumDetailModel) object);
                        }

                        @Override
                        public void onError(int code, String message) {
                        }

                        public void onAlbumDetailLoaded(@Nullable AlbumDetailModel albumDetailModel) {
                            if (albumDetailModel == null || albumDetailModel.data == null
                                    || albumDetailModel.data.album == null) {
                                return;
                            }

                            if (!TextUtils.equals(countryIds, albumDetailModel.data.album.getCountry())) {
                                countryIds = albumDetailModel.data.album.getCountry();
                                if (adapter != null) {
                                    ((PlaylistAdapter) adapter).setCountryIds(countryIds);
                                }
                            }
                        }
                    });
        }


        List<Track> trackList = PlayTools.getPlayList();
        // With no play list, the rows already shown are left as they are.
        if (trackList == null || trackList.isEmpty()) {
            return;
        }

        // setData takes the more-next flag before the more-previous flag.
        setData(trackList, hasMoreNext, hasMorePrevious, true);

        int index = findTrackIndex(currentTrack);
        if (index >= 0 && index < dataList.size()) {
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Uses index + 1 as the adapter position, the same shift onSoundSwitch applies, and
            // places the current track at the top.
            manager.scrollToPositionWithOffset(index + 1, 0);
        }
    }

    /**
     * Tries equals first, then falls back to the first row with the same data id. Returns -1 for a
     * null track or one that is not in the list.
     */
    private int findTrackIndex(Track track) {
        int index = -1;
        if (track != null) {
            index = dataList.indexOf(track);
            if (index == -1) {
                // 如果直接获取不了 看看track的id是否相同
                for (int i = 0; i < dataList.size(); i++) {
                    final Track cacheTrack = dataList.get(i);
                    if (cacheTrack.getDataId() == track.getDataId()) {
                        index = i;
                        break;
                    }
                }
            }
        }
        return index;
    }

    private void switchPlayMode() {
        // Cycles list, then single loop, then random, then back to list; any other mode, such as
        // list loop, restarts at list. The new mode is applied to the player, shown on the button,
        // and its ordinal saved under last_play_mode.
        int index = XmPlayerManager.getInstance(mContext).getPlayMode().ordinal();
        int modeNameRes = R.string.play_model_list;
        XmPlayListControl.PlayMode mode;
        switch (XmPlayListControl.PlayMode.getIndex(index)) {
            case PLAY_MODEL_LIST:
                mode = XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE_LOOP;
                modeNameRes = R.string.play_model_single_loop;
                break;
            case PLAY_MODEL_SINGLE_LOOP:
                mode = XmPlayListControl.PlayMode.PLAY_MODEL_RANDOM;
                modeNameRes = R.string.play_model_random;
                break;
            case PLAY_MODEL_RANDOM:
                mode = XmPlayListControl.PlayMode.PLAY_MODEL_LIST;
                break;
            default:
                mode = XmPlayListControl.PlayMode.PLAY_MODEL_LIST;
                break;
        }
        XmPlayerManager.getInstance(mContext).setPlayMode(mode);
        mTvPlayMode.setText(modeNameRes);
        mTvPlayMode.setCompoundDrawablesWithIntrinsicBounds(getPlayModeIcon(mode), 0, 0, 0);
        SharedPrefUtil.getInstance().saveInt("last_play_mode", mode.ordinal());
    }

    private void setSortOrder(boolean isAsc) {
        sortAscending = isAsc;
        // Lets the base class react to the new order before the sort icon is updated.
        onSortOrderChanged();
        mTvSort.setCompoundDrawablesWithIntrinsicBounds(isAsc ? R.mipmap.ic_sort_asc : R.mipmap.ic_sort_desc, 0, 0, 0);
    }

    private int getPlayModeName(XmPlayListControl.PlayMode playMode) {
        // Unlike switchPlayMode, list loop has its own label here, although getPlayModeIcon gives
        // it the plain list icon.
        switch (XmPlayListControl.PlayMode.getIndex(playMode.ordinal())) {
            case PLAY_MODEL_SINGLE_LOOP:
                return R.string.play_model_single_loop;
            case PLAY_MODEL_RANDOM:
                return R.string.play_model_random;
            case PLAY_MODEL_LIST_LOOP:
                return R.string.play_model_list_loop;
            default:
                return R.string.play_model_list;
        }
    }

    private int getPlayModeIcon(XmPlayListControl.PlayMode playMode) {
        switch (XmPlayListControl.PlayMode.getIndex(playMode.ordinal())) {
            case PLAY_MODEL_SINGLE_LOOP:
                return R.mipmap.ic_playerbar_mode_single;
            case PLAY_MODEL_RANDOM:
                return R.mipmap.ic_playerbar_mode_random;
            default:
                return R.mipmap.ic_list_mode;
        }
    }

    private IXmPlayerStatusListener playerStatusListener = new IXmPlayerStatusListener() {

        @Override
        public void onPlayStart() {
        }

        @Override
        public void onPlayPause() {
        }

        @Override
        public void onPlayStop() {

        }

        @Override
        public void onSoundPlayComplete() {
        }

        @Override
        public void onSoundPrepared() {

        }

        @Override
        public void onSoundSwitch(PlayableModel oldModel, PlayableModel newModel) {
            // Models that are not tracks are ignored.
            if (newModel == null || !(newModel instanceof Track)) {
                return;
            }

            Track newTrack = (Track) newModel;
            int index = findTrackIndex(newTrack);
            // A track already in the list only moves the current marker and scrolls to it. A track
            // that is not found means the player's list has changed, so the whole view is rebuilt.
            if (index >= 0) {
                currentTrack = newTrack;
                recyclerView.smoothScrollToPosition(index + 1);
            } else {
                refreshPlayList();
            }
        }

        @Override
        public void onBufferingStart() {

        }

        @Override
        public void onBufferingStop() {

        }

        @Override
        public void onBufferProgress(int i) {
        }

        @Override
        public void onPlayProgress(int currPos, int duration) {

        }

        @Override
        public boolean onError(XmPlayerException e) {
            return false;
        }
    };

    @Override
    protected ErrorPagePropertiesEnum getErrorPageProperties() {
        return ErrorPagePropertiesEnum.NO_CONENT_CENTER;
    }

    @Override
    protected boolean isRefreshEnabled() {
        return true;
    }
}
