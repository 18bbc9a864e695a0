/*
 * Shows the player's current play list in a recycler list and keeps it in step with playback. When
 * the sliding panel expands, an RxBus event registers the adapter and a player status listener and
 * reloads the rows from PlayTools and PlayingInfo. Collapsing the panel or destroying the view
 * removes those registrations. Scrolling past either end asks TrackListPresenter for the
 * neighbouring tracks of the album, and onTracksLoaded merges them and pushes the result back to
 * the player. The sort button reverses both the shown rows and the player's list, and the mode
 * button cycles and stores the player's play mode.
 */
package com.ximalaya.ting.himalaya.fragment.play;

import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ximalaya.ting.android.downloadservice.base.IDownload;
import com.ximalaya.ting.android.framework.fragment.ManageFragment;
import com.ximalaya.ting.android.framework.view.snackbar.Snackbar;
import com.ximalaya.ting.android.framework.view.snackbar.listeners.ActionClickListener;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.adapter.base.BasePlayDownloadRecycleAdapter;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.play.PlaylistAdapter;
import com.ximalaya.ting.himalaya.callback.play.RefreshCallback;
import com.ximalaya.ting.himalaya.common.app.AppExitHelper;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.himalaya.data.PlayingInfo;
import com.ximalaya.ting.himalaya.data.response.Album.TrackModel;
import com.ximalaya.ting.himalaya.data.response.track.AlbumNewTracksModel;
import com.ximalaya.ting.himalaya.fragment.base.BaseRecyclerViewFragment;
import com.ximalaya.ting.himalaya.fragment.download.DownloadFragment;
import com.ximalaya.ting.himalaya.rx.bus.RxBus;
import com.ximalaya.ting.himalaya.presenter.play.TrackListPresenter;
import com.ximalaya.ting.himalaya.utils.DownloadTools;
import com.ximalaya.ting.himalaya.utils.PlayTools;
import com.ximalaya.ting.himalaya.utils.SharedPrefUtil;
import com.ximalaya.ting.himalaya.utils.SnackbarUtil;
import com.ximalaya.ting.himalaya.widget.SwipeRefreshScrollableViewHelper;
import com.ximalaya.ting.himalaya.widget.slidinguppanel.SlidingUpPanelLayout;

import java.util.Collections;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 播放列表
 */
public class PlayTrackListFragment extends BaseRecyclerViewFragment implements RefreshCallback
{

    @BindView(R.id.tv_play_mode)
    TextView mTvPlayMode;
    @BindView(R.id.tv_sort)
    TextView mTvSort;

    /**
     * The track treated as playing. It anchors the scroll position and the index handed to the
     * player whenever the list is rebuilt; it is set in refreshOrStop and updated on sound switch.
     */
    private Track currentTrack;

    /**
     * 列表排序方式，true === 升序。false === 降序
     */
    private boolean sortAscending = true;

    /**
     * Copied from PlayingInfo in refreshOrStop. hasMorePre is also cleared when a header load
     * returns no further tracks.
     */
    private boolean hasMorePre = false;
    private boolean hasMoreNext = false;

    /**
     * newInstance
     *
     * @return instance of {@link PlayTrackListFragment}.
     */
    public static PlayTrackListFragment newInstance()
    {
        return new PlayTrackListFragment();
    }

    /**
     * Forwards to the adapter. A call made before createAdapter has run is dropped, not stored for
     * later.
     */
    public void setCountryIds2(String countryIds2)
    {
        if (adapter != null)
        {
            ((PlaylistAdapter) adapter).setCountryIds(countryIds2);
        }
    }

    @Override
    protected BaseRecyclerAdapter createAdapter()
    {
        return setupRecyclerView();
    }

    @Override
    protected void onInitListeners()
    {

    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.fragment_play_track_list;
    }


    @Override
    protected void initPresenter()
    {
        // Passes this fragment, which implements RefreshCallback, to the presenter before
        // initialising it.
        presenter = new TrackListPresenter(getActivity(), this);
        final TrackListPresenter presenter = (TrackListPresenter) this.presenter;
        presenter.init();
    }

    @Override
    public void initView()
    {
        // Subscribes first so later panel expansions can register listeners. The list is filled
        // now only if the player already has a current track.
        subscribePanelState();
        if (PlayTools.getCurTrack() != null)
        {
            refreshOrStop();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Mirrors the panel-collapsed path, so the adapter and listener do not stay registered
        // with the player and download service once the view is gone. The casts require
        // PlaylistAdapter to implement both callback interfaces.
        XmPlayerManager.getInstance(context).removePlayerStatusListener((IXmPlayerStatusListener) adapter);
        XmPlayerManager.getInstance(context).removePlayerStatusListener(playerStatusListener);
        DownloadTools.removeDownloadListener((IDownload.IDownloadCallback) adapter);
    }

    /**
     * Pull gestures and refresh are off. Paging runs instead through the header and bottom load
     * hooks enabled below, which this class fills in as onHeaderLoad and onLoadMore.
     */
    @Override
    protected boolean isPullUpEnabled()
    {
        return false;
    }

    @Override
    protected boolean isPullDownEnabled()
    {
        return false;
    }

    @Override
    protected int getNoMoreHintResId()
    {
        return 0;
    }

    @Override
    protected boolean isFloatButtonEnabled()
    {
        return false;
    }

    @Override
    protected boolean isHeaderLoadEnabled()
    {
        return true;
    }

    @Override
    protected boolean shouldShowLoadingOnViewCreated()
    {
        return false;
    }

    @Override
    protected boolean isRefreshEnabled()
    {
        return false;
    }

    @Override
    protected boolean isBottomLoadEnabled()
    {
        return true;
    }

    @Override
    public void onRefresh()
    {

    }

    /**
     * Left empty because the rows come from the player's current play list in refreshOrStop, not
     * from a request here.
     */
    @Override
    protected void loadData()
    {

    }

    /**
     * Despite its name this returns nothing. It makes the sliding panel use this recycler view as
     * its scrollable view, with a SwipeRefreshScrollableViewHelper. The cast requires the host
     * activity to be MainActivity.
     */
    public void isHeaderVisible()
    {
        if (getActivity() != null)
        {
            SlidingUpPanelLayout slidingUpPanelLayout = ((MainActivity) getActivity()).getPanelLayout();
            slidingUpPanelLayout.setScrollableView(recyclerView);
            slidingUpPanelLayout.setScrollableViewHelper(new SwipeRefreshScrollableViewHelper());
        }
    }

    @Override
    protected void onHeaderLoad()
    {
        // Without a current track or at least one row there is nothing to page from.
        if (currentTrack == null || dataList.isEmpty())
        {
            return;
        }

        final Track first = dataList.get(0);
        // The first row's album id anchors the request. Without an album, the pending header load
        // is cancelled through resetPendingLoad.
        if (first.getAlbum() == null)
        {
            resetPendingLoad();
            return;
        }

        // The boolean is inverted relative to onLoadMore and flipped again by sort order.
        // Ascending sends false here and true at the bottom, and descending does the reverse.
        // After a sort reversal, the head of the list therefore asks for what the bottom used to.
        if (sortAscending)
        {
            ((TrackListPresenter) presenter).loadTracks(first.getAlbum().getAlbumId(), first.getDataId(), false);
        }
        else
        {
            ((TrackListPresenter) presenter).loadTracks(first.getAlbum().getAlbumId(), first.getDataId(), true);
        }
    }

    @Override
    protected void onLoadMore()
    {
        if (currentTrack == null || dataList.isEmpty())
        {
            return;
        }

        // Pages from the last row's album and track id, under the same null-album rule as
        // onHeaderLoad.
        final Track last = dataList.get(dataList.size() - 1);
        if (last.getAlbum() == null)
        {
            resetPendingLoad();
            return;
        }

        if (sortAscending)
        {
            ((TrackListPresenter) presenter).loadTracks(last.getAlbum().getAlbumId(), last.getDataId(), true);
        }
        else
        {
            ((TrackListPresenter) presenter).loadTracks(last.getAlbum().getAlbumId(), last.getDataId(), false);
        }


    }

    @Override
    public void showProgress(CharSequence message)
    {
    }

    @Override
    public void hideProgress()
    {
    }

    protected PlaylistAdapter setupRecyclerView()
    {
        PlaylistAdapter adapter = new PlaylistAdapter(context, dataList, 2);
        // Each download outcome shows a snackbar. The start and already-downloaded cases offer an
        // action that opens the downloads screen.
        adapter.setDownloadListener(new BasePlayDownloadRecycleAdapter.DownloadListener()
        {
            @Override
            public void onDownloadStart()
            {
                SnackbarUtil.showDownloadTrackToast(context, R.string.toast_start_downloading, R.string.toast_view_downloads, new ActionClickListener()
                {
                    @Override
                    public void onActionClicked(Snackbar snackbar)
                    {
                        // Closes the player first, then opens DownloadFragment only if it is not
                        // already the current fragment, so repeated taps do not stack copies.
                        PlayTools.closePlayFragment();
                        ManageFragment manageFragment = AppExitHelper.getInstance().getManageFragment();
                        if (!(manageFragment.getCurrentFragment() instanceof DownloadFragment))
                        {
                            manageFragment.startFragment(DownloadFragment.newInstance());
                        }
                    }
                });
            }

            /**
             * 下载已取消
             */
            @Override
            public void onDownloadCanceled()
            {
                SnackbarUtil.showToast(context, R.string.toast_download_canceled);
            }

            /**
             * 已下载
             */
            @Override
            public void onAlreadyDownloaded()
            {
                // Same action as in onDownloadStart.
                SnackbarUtil.showDownloadTrackToast(context, R.string.toast_already_downloaded, R.string.toast_view_downloads, new ActionClickListener()
                {
                    @Override
                    public void onActionClicked(Snackbar snackbar)
                    {
                        PlayTools.closePlayFragment();
                        ManageFragment manageFragment = AppExitHelper.getInstance().getManageFragment();
                        if (!(manageFragment.getCurrentFragment() instanceof DownloadFragment))
                        {
                            manageFragment.startFragment(DownloadFragment.newInstance());
                        }
                    }
                });
            }
        });
        return adapter;
    }

    @OnClick(R.id.tv_play_mode)
    void onPlayModeClick()
    {
        togglePlayMode();
    }

    @OnClick(R.id.tv_sort)
    void onSortClick()
    {
        // An empty list has nothing to reverse, so the player is not asked to permute.
        if (dataList.isEmpty())
        {
            return;
        }

        // The local rows change only when the player reports that it permuted its own list, which
        // keeps the two in the same order.
        final boolean b = XmPlayerManager.getInstance(context).permutePlayList();
        if (b)
        {
            // Order matters here. sortAscending is flipped before the CommonTrackList is built so
            // that it carries the new order, and indexOfTrack runs after the reversal so the index
            // matches. Example: five rows with the current track at index 1 leave it at index 3.
            updateSortOrder(!sortAscending);
            Collections.reverse(dataList);
            replaceData(dataList, isHeaderHasMore(), isBottomHasMore(), true);
            PlayTools.setPlayList(new CommonTrackList(dataList, sortAscending, isHeaderHasMore(), isBottomHasMore()), indexOfTrack(currentTrack), false);
        }
    }

    @Override
    public void onTracksLoaded(AlbumNewTracksModel model)
    {
        // A missing model, missing data or empty track list only cancels the pending load.
        if (model == null || model.getData() == null)
        {
            resetPendingLoad();
            return;
        }

        final AlbumNewTracksModel.DataModel data = model.getData();
        final List<TrackModel> trackModels = data.tracks;
        if (trackModels == null || trackModels.isEmpty())
        {
            resetPendingLoad();
            return;
        }

        // The first converted track is dropped before merging. Example: a response of 21 tracks
        // leaves 20, so more is assumed at that end; a response of 20 leaves 19, and paging at
        // that end stops.
        final List<Track> list = data.convertToTrackList();
        list.remove(0);
        // The branch for loadType 2 grows the head of the list and updates the header flag. Every
        // other value goes to the bottom branch.
        if (loadType == 2)
        {
            // No tracks remain before the first row, so header paging stops and hasMorePre is
            // cleared.
            if (list.isEmpty())
            {
                resetPendingLoad();
                setHeaderHasMore(false);
                hasMorePre = false;
            }
            else
            {
                // The page order is reversed before it is merged at the head. The player's list is
                // replaced only when onLoadFinished reports a change.
                Collections.reverse(list);
                final boolean changed = onLoadFinished(list, isBottomHasMore(), list.size() >= 20);
                if (changed)
                {
                    PlayTools.setPlayList(new CommonTrackList(dataList, sortAscending, isHeaderHasMore(), isBottomHasMore()), indexOfTrack(currentTrack), true);
                }
            }

        }
        else
        {
            // At the bottom the new tracks are appended to the player's current list rather than
            // replacing it, and only when the page had any.
            onLoadFinished(list, list.size() >= 20, isHeaderHasMore());
            if (!list.isEmpty())
            {
                PlayTools.addTracksToCurPlayList(new CommonTrackList(dataList, sortAscending, isHeaderHasMore(), isBottomHasMore()), list, indexOfTrack(currentTrack));
            }
        }
    }


    @Override
    public void onLoadError(String tag, String msg)
    {
        // Cancels the pending load, then shows the message from the presenter as a toast.
        resetPendingLoad();
        SnackbarUtil.showToast(context, msg);
    }


    private void togglePlayMode()
    {
        // The mode is read as an ordinal and mapped back to the enum through PlayMode.getIndex.
        int currentPlayMode = XmPlayerManager.getInstance(context).getPlayMode().ordinal();
        int textRes = R.string.play_model_list;
        XmPlayListControl.PlayMode mode;
        // Cycles list, then single loop, then random, then back to list. List loop and any unknown
        // mode fall back to list. textRes keeps its list default in the random and default cases,
        // since both land on list mode.
        switch (XmPlayListControl.PlayMode.getIndex(currentPlayMode))
        {
            // 列表播放
            case PLAY_MODEL_LIST:
                mode = XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE_LOOP;
                // 设置文字
                textRes = R.string.play_model_single_loop;
                break;
            // 随机播放
            case PLAY_MODEL_RANDOM:
                mode = XmPlayListControl.PlayMode.PLAY_MODEL_LIST;
                break;
            // 单曲循环
            case PLAY_MODEL_SINGLE_LOOP:
                mode = XmPlayListControl.PlayMode.PLAY_MODEL_RANDOM;
                textRes = R.string.play_model_random;
                break;
            default:
                mode = XmPlayListControl.PlayMode.PLAY_MODEL_LIST;
                break;
        }
        XmPlayerManager.getInstance(context).setPlayMode(mode);

        mTvPlayMode.setText(textRes);
        mTvPlayMode.setCompoundDrawablesWithIntrinsicBounds(getPlayModeIconRes(mode), 0, 0, 0);
        // The chosen mode's ordinal is saved under last_play_mode.
        SharedPrefUtil.getInstance().saveInt("last_play_mode", mode.ordinal());
    }

    /**
     * Unlike togglePlayMode, this only reflects the player's current mode, list loop included, and
     * changes nothing.
     */
    private void updatePlayModeText()
    {
        XmPlayListControl.PlayMode playMode = XmPlayerManager.getInstance(context).getPlayMode();
        mTvPlayMode.setText(getPlayModeTextRes(playMode));
        mTvPlayMode.setCompoundDrawablesWithIntrinsicBounds(getPlayModeIconRes(playMode), 0, 0, 0);


    }

    /**
     * Rebuilds the view from player state: mode label, current track, paging flags and sort order.
     * When the player's list is null or empty, the rows already shown are kept.
     */
    private void refreshOrStop()
    {
        updatePlayModeText();

        currentTrack = PlayTools.getCurTrack();
        hasMorePre = PlayingInfo.getInstance().isPlayListHasMorePre();
        hasMoreNext = PlayingInfo.getInstance().isPlayListHasMoreNext();
        updateSortOrder(PlayingInfo.getInstance().isPlayListAsc());

        final List<Track> playList = PlayTools.getPlayList();
        if (playList != null && !playList.isEmpty())
        {
            replaceData(playList, hasMoreNext, hasMorePre, true);
            int index = indexOfTrack(currentTrack);
            if (index >= 0 && index < dataList.size() && layoutManager != null)
            {
                // Scrolls to the data index plus one, the same offset that onSoundSwitch uses.
                layoutManager.scrollToPosition(index + 1);
            }
        }
    }

    /**
     * Besides storing the flag, hides the header views and swaps the sort icon on every change of
     * order.
     */
    private void updateSortOrder(boolean ascending)
    {
        sortAscending = ascending;
        hideHeaderViews();
        mTvSort.setCompoundDrawablesWithIntrinsicBounds(ascending ? R.mipmap.ic_sort_asc_white : R.mipmap.ic_sort_desc_white, 0, 0, 0);
    }

    private int getPlayModeTextRes(XmPlayListControl.PlayMode playMode)
    {
        switch (XmPlayListControl.PlayMode.getIndex(playMode.ordinal()))
        {
            // 列表播放
            case PLAY_MODEL_LIST:
                return R.string.play_model_list;
            // 列表循环
            case PLAY_MODEL_LIST_LOOP:
                return R.string.play_model_list_loop;
            // 随机播放
            case PLAY_MODEL_RANDOM:
                return R.string.play_model_random;
            // 单曲循环
            case PLAY_MODEL_SINGLE_LOOP:
                return R.string.play_model_single_loop;
            default:
                return R.string.play_model_list;
        }
    }

    /**
     * List loop shares the plain list icon, and unknown modes fall back to the list text and icon
     * in both mappings.
     */
    private int getPlayModeIconRes(XmPlayListControl.PlayMode playMode)
    {
        switch (XmPlayListControl.PlayMode.getIndex(playMode.ordinal()))
        {
            // 列表播放
            case PLAY_MODEL_LIST:
                return R.mipmap.ic_list_mode_white;
            // 列表循环
            case PLAY_MODEL_LIST_LOOP:
                return R.mipmap.ic_list_mode_white;
            // 随机播放
            case PLAY_MODEL_RANDOM:
                return R.mipmap.ic_playerbar_mode_random_white;
            // 单曲循环
            case PLAY_MODEL_SINGLE_LOOP:
                return R.mipmap.ic_playerbar_mode_single_white;
            default:
                return R.mipmap.ic_list_mode_white;
        }
    }

    /**
     * Tries equals through indexOf first, then matches on dataId, so a different Track object for
     * the same sound is still found. Example: an unstored Track with dataId 7 matches the row
     * whose dataId is 7. Returns -1 for null or when nothing matches.
     */
    private int indexOfTrack(Track track)
    {
        if (track == null)
        {
            return -1;
        }

        int index = dataList.indexOf(track);
        if (index != -1)
        {
            return index;
        }

        // 未找到同一对象时按 dataId 匹配
        for (int i = 0; i < dataList.size(); i++)
        {
            Track t = dataList.get(i);
            if (t.getDataId() == track.getDataId())
            {
                return i;
            }
        }


        return -1;
    }

    private void subscribePanelState()
    {
        // Listens on RxBus key 3 for panel states and handles them on the main thread. The
        // subscription is registered under this fragment through addSubscription.
        Subscription panelStateSubscribe = RxBus.getInstance().toObservable(3,
                SlidingUpPanelLayout.PanelState.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SlidingUpPanelLayout.PanelState>()
                {
                    @Override
                    public void call(SlidingUpPanelLayout.PanelState panelState)
                    {
                        onPanelStateChanged(panelState);
                    }

                    private void onPanelStateChanged(SlidingUpPanelLayout.PanelState newState)
                    {
                        if (newState != null)
                        {
                            final XmPlayerManager manager = XmPlayerManager.getInstance(context);
                            // On expand, registers the adapter, status listener and download
                            // callback, then refreshes. The containPlayerStatusListener check
                            // skips all of this when already registered, so repeated expand events
                            // neither duplicate listeners nor refresh again.
                            if (newState == SlidingUpPanelLayout.PanelState.EXPANDED)
                            {
                                // An event can arrive before the adapter exists; in that case
                                // nothing is registered.
                                if (adapter == null)
                                {
                                    return;
                                }

                                if (!manager.containPlayerStatusListener(playerStatusListener))
                                {
                                    manager.addPlayerStatusListener((IXmPlayerStatusListener) adapter);
                                    manager.addPlayerStatusListener(playerStatusListener);
                                    DownloadTools.addDownloadListener((IDownload.IDownloadCallback) adapter);
                                    refreshOrStop();

                                }
                            }
                            else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED)
                            {
                                // Collapse drops the same three registrations. Other panel states
                                // leave them unchanged.
                                manager.removePlayerStatusListener((IXmPlayerStatusListener) adapter);
                                manager.removePlayerStatusListener(playerStatusListener);
                                DownloadTools.removeDownloadListener((IDownload.IDownloadCallback) adapter);
                            }
                        }
                    }

                }, new Action1<Throwable>()
                {
                    @Override
                    public void call(Throwable throwable)
                    {
                        // Errors from the stream reach an empty handler and are ignored.
                        onSubscribeError(throwable);
                    }

                    private void onSubscribeError(Throwable e)
                    {

                    }
                });
        RxBus.getInstance().addSubscription(this, panelStateSubscribe);
    }

    /**
     * Only onSoundSwitch acts. Every other callback is empty, and onError returns false.
     */
    private IXmPlayerStatusListener playerStatusListener = new IXmPlayerStatusListener()
    {
        @Override
        public void onPlayStart()
        {

        }

        @Override
        public void onPlayPause()
        {

        }

        @Override
        public void onPlayStop()
        {

        }

        @Override
        public void onSoundPlayComplete()
        {

        }

        @Override
        public void onSoundPrepared()
        {

        }

        @Override
        public void onSoundSwitch(PlayableModel playableModel, PlayableModel playableModel1)
        {
            // Ignores null and any model that is not a Track.
            if (playableModel1 == null || !(playableModel1 instanceof Track))
            {
                return;
            }

            final Track newTrack = (Track) playableModel1;
            final int index = indexOfTrack(newTrack);
            // A track already in the list scrolls the view only when it differs from currentTrack.
            // A track not in the list triggers a full rebuild from the player's list.
            if (index >= 0)
            {
                if (!newTrack.equals(currentTrack))
                {
                    if (layoutManager != null)
                    {
                        layoutManager.scrollToPosition(index + 1);
                    }
                    currentTrack = newTrack;
                }
            }
            else
            {
                refreshOrStop();
            }
        }

        @Override
        public void onBufferingStart()
        {

        }

        @Override
        public void onBufferingStop()
        {

        }

        @Override
        public void onBufferProgress(int i)
        {

        }

        @Override
        public void onPlayProgress(int i, int i1)
        {

        }

        @Override
        public boolean onError(XmPlayerException e)
        {
            return false;
        }
    };


}
