/*
 * Shows one album's downloaded tracks from local storage, with an album header that the presenter
 * fetches from the server. The album id comes from the arguments. After the entry animation the
 * fragment reads the downloaded tracks on an IO thread, sorts them by order number and shows them
 * on the main thread; it may then fetch fresh order numbers from the server, save them and redraw.
 * Subscribing goes through the presenter when logged in and through a local store otherwise, and
 * each change is posted on RxBus so this screen's button and other listeners update. The download
 * listener is registered on resume and removed on pause, and a finished download reloads the list.
 */
package com.ximalaya.ting.himalaya.fragment.album;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ximalaya.ting.himalaya.downloadservice.database.DownloadTrackDao;
import com.ximalaya.ting.android.downloadservice.base.IDownload;
import com.ximalaya.ting.android.framework.commoninterface.IHandleOk;
import com.ximalaya.ting.android.framework.manager.ImageManager;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.contract.AlbumSubscribeView;
import com.ximalaya.ting.himalaya.adapter.album.DownloadedAlbumDetailTrackAdapter;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.common.account.UserManager;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.event.SubscribeChangeEvent;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumDetailModel;
import com.evbevo.ting.datatrack.AlbumModel;
import com.ximalaya.ting.himalaya.data.response.track.DownloadTrackOrderModel;
import com.ximalaya.ting.himalaya.db.entity.EntityConverter;
import com.ximalaya.ting.himalaya.db.dao.AlbumSubscriptionDb;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarRecycleViewFragment;
import com.ximalaya.ting.himalaya.http.HttpCallback;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.himalaya.rx.bus.RxBus;
import com.ximalaya.ting.himalaya.presenter.AlbumDetailPresenter;
import com.ximalaya.ting.himalaya.utils.DownloadTools;
import com.ximalaya.ting.himalaya.utils.OnPerfectClickListener;
import com.ximalaya.ting.himalaya.utils.SnackbarUtil;
import com.ximalaya.ting.himalaya.widget.TextViewWithVLogo;

import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 已下载专辑
 */
public class DownloadedAlbumDetailFragment
        extends ToolBarRecycleViewFragment
        implements IDownload.IDownloadCallback, AlbumSubscribeView {
    @BindView(R.id.img_album_cover)
    ImageView      mAlbumCover;
    @BindView(R.id.tv_album_title)
    TextView       mTvAlbumTitle;
    @BindView(R.id.tv_album_author)
    TextViewWithVLogo mTvAlbumAuthor;
    @BindView(R.id.tv_album_play_counts)
    TextView       mTvAlbumPlayCounts;
    @BindView(R.id.tv_subscribe)
    TextView       mTvSubscribe;
    @BindView(R.id.tv_track_num)
    TextView       mTvTrackNum;
    @BindView(R.id.tv_sort)
    TextView       mTvSort;

    /**
     * Read from the "album_id" argument; stays 0 when the fragment was created without arguments.
     */
    private long           albumId;
    /**
     * Null until the album detail arrives, so the subscribe click returns early before then;
     * bindAlbumInfo and the two subscription callbacks below expect it to be set.
     */
    private AlbumModel     album;
    /**
     * Tracks the order shown, not the order loaded; every reload sorts the list by order number
     * and then reverses it when this flag is false.
     */
    private boolean        sortAscending = true;
    /**
     * Author verify type taken from the detail response and handed to the author view; 0 until the
     * response arrives.
     */
    private int            verifyType    = 0;
    private AlbumSubscriptionDb subscribeStore = AlbumSubscriptionDb.getInstance();
    /**
     * Lets the first onMyResume skip a reload, because initView already schedules one after the
     * animation.
     */
    private boolean firstResume = true;

    /**
     * Stores the id under "album_id", the same key readArguments reads back.
     */
    public static DownloadedAlbumDetailFragment newInstance(long albumId) {
        DownloadedAlbumDetailFragment albumDetailFragment = new DownloadedAlbumDetailFragment();
        Bundle args = new Bundle();
        args.putLong("album_id", albumId);
        albumDetailFragment.setArguments(args);
        return albumDetailFragment;
    }

    /**
     * Left empty: the list comes from loadDownloadedTracks and the header from the presenter, both
     * started in initView.
     */
    @Override
    protected void loadData() {
        // nope
    }

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        // The adapter is later cast to IXmPlayerStatusListener and to
        // DownloadedAlbumDetailTrackAdapter, so it must remain that type.
        return hideFooterViews();
    }

    @Override
    protected void readArguments() {
        if (getArguments() != null) {
            albumId = getArguments().getLong("album_id");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_downloaded_album_detail;
    }

    @Override
    protected void initPresenter() {
        presenter = new AlbumDetailPresenter(context, this);
        ((AlbumDetailPresenter) presenter).init();
    }

    @Override
    public void initView() {
        showHeaderState(R.string.nav_downloads);

        observeSubscribeChange();

        ViewCompat.setNestedScrollingEnabled(recyclerView, true);

        // Shows a zero count until the first load replaces it.
        mTvTrackNum.setText(context.getResources().getQuantityString(R.plurals.tab_episodes_count, 0, 0));

        // The adapter must implement IXmPlayerStatusListener or this cast throws; onDestroyView
        // removes it with the same cast.
        XmPlayerManager.getInstance(context).addPlayerStatusListener((IXmPlayerStatusListener) adapter);

        mTvSubscribe.setOnClickListener(new OnPerfectClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (album == null) return;
                // Logged in, the presenter sends the request, and the callbacks further down
                // update the local store and post the change event.
                if(UserManager.getInstance().isLoggedIn()) {
                    if (album.isSubscribed()) {
                        ((AlbumDetailPresenter) presenter).unsubscribeAlbum(albumId);
                    } else {
                        ((AlbumDetailPresenter) presenter).subscribeAlbum(albumId);
                    }
                } else {
                    // Logged out, the flag flips only if the store reports success, and the event
                    // is posted either way with the resulting state; for example, a failed add
                    // still posts subscribed=false.
                    if (album.isSubscribed()) {
                        if(subscribeStore.remove(albumId)) {
                            album.setSubscribed(false);
                        }
                    } else {
                        if(subscribeStore.add(EntityConverter.toEntity(album))) {
                            album.setSubscribed(true);
                        }
                    }
                    RxBus.getInstance().post(new SubscribeChangeEvent(true, albumId, album.isSubscribed()));
                }
            }
        });

        // Loading waits for the enter animation, then the local track read and the detail request
        // start together.
        doAfterAnimation(new IHandleOk() {
            @Override
            public void onReady() {
                loadDownloadedTracks();

                if (presenter != null) {
                    ((AlbumDetailPresenter) presenter).loadAlbumDetail(albumId, 1, 1);
                }
            }
        });
    }

    /**
     * An event for all albums makes the button re-read this album's state from the local store,
     * while a single-album event updates it only when the ids match. The subscription is
     * registered with RxBus under this fragment.
     */
    private void observeSubscribeChange() {
        Subscription subscription = RxBus.getInstance().toObservable(SubscribeChangeEvent.class)
                .subscribe(new Action1<SubscribeChangeEvent>() {
                    @Override
                    public void call(SubscribeChangeEvent event) {
                        if (!event.isSingleAlbum()) {
                            updateSubscribeButton(AlbumSubscriptionDb.getInstance().isSubscribed(albumId));
                        } else {
                            if (event.getAlbumId() == albumId) {
                                updateSubscribeButton(event.isSubscribe());
                            }
                        }

                    }
                });
        RxBus.getInstance().addSubscription(this, subscription);
    }

    private void updateSubscribeButton(Boolean subscribe) {
        mTvSubscribe.setText(subscribe ? R.string.action_subscribed : R.string.action_subscribe);
        mTvSubscribe.setSelected(subscribe);
    }

    /**
     * No paging: every downloaded track is loaded in one pass.
     */
    @Override
    protected void onLoadMore() {
        // nope
    }

    /**
     * Builds the track adapter over the shared dataList, which the loads and the sort click below
     * fill and reorder.
     */
    protected DownloadedAlbumDetailTrackAdapter hideFooterViews() {
        return new DownloadedAlbumDetailTrackAdapter(this, dataList);
    }

    /**
     * Reads the album's downloaded tracks off the main thread, sorts them ascending by order
     * number, and shows them on the main thread in the chosen direction.
     */
    private void loadDownloadedTracks() {
        Observable.create(new Observable.OnSubscribe<List<Track>>() {
            @Override
            public void call(Subscriber<? super List<Track>> subscriber) {
                List<Track> downloadedTracks = DownloadTools.getDownloadedTracksInAlbum(albumId);
                // A null result goes to onError, which does nothing, so the shown list stays as it
                // was.
                if (downloadedTracks == null) {
                    subscriber.onError(null);
                } else {
                    DownloadTools.sortTrackListByOrderNum(downloadedTracks);
                    subscriber.onNext(downloadedTracks);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Track>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<Track> tracks) {
                        // An empty result leaves the old list and count in place.
                        if (tracks == null || tracks.isEmpty()) {
                            return;
                        }

                        mTvTrackNum.setText(context.getResources().getQuantityString(
                                R.plurals.tab_episodes_count,
                                tracks.size(), tracks.size()));

                        // Copies into dataList instead of holding the list, so the reversal below
                        // never reorders the list handed to uploadTrackOrder.
                        dataList.clear();
                        dataList.addAll(tracks);
                        // The list arrives sorted ascending; it is reversed here when the user
                        // chose descending, so a reload keeps the chosen direction.
                        if (!sortAscending) {
                            Collections.reverse(dataList);
                        }
                        adapterWrapper.notifyDataSetChanged();
                        // Order numbers are fetched from the server only when this check on the
                        // loaded tracks asks for it.
                        if(DownloadTools.shouldUpdateTrackOrderNum(tracks)) {
                            uploadTrackOrder(tracks);
                        }
                    }
                });
    }

    /**
     * Sends the loaded track ids to the server, writes back any order numbers it returns, then
     * re-sorts and redisplays the list.
     */
    private void uploadTrackOrder(final List<Track> tracks) {
        if(tracks==null || tracks.isEmpty()) {
            return;
        }

        // Joins the ids with commas: tracks 101 and 102 give "101,102,", and the substring below
        // trims the last comma to "101,102".
        StringBuilder trackIdsBuilder = new StringBuilder();
        for(Track track:tracks) {
            trackIdsBuilder.append(track.getDataId()).append(",");
        }

        if(!TextUtils.isEmpty(trackIdsBuilder.toString())) {
            String trackIds = trackIdsBuilder.substring(0, trackIdsBuilder.length()-1);
            HttpManager.getInstance().getApi().getDownloadedTrackOrder(
                    ApiConstants.getApiSyncTrackOrderNum(albumId, trackIds))
                    .enqueue(new HttpCallback<DownloadTrackOrderModel>() {
                        @Override
                        public void onSuccess(final DownloadTrackOrderModel model) {
                            if(model!=null && model.data!=null && tracks!=null) {
                                Observable.create(new Observable.OnSubscribe<List<Track>>() {
                                    @Override
                                    public void call(Subscriber<? super List<Track>> subscriber) {
                                        for(Track track : tracks) {
                                            // The response maps each id, as a string, to its order
                                            // number; a track whose id is missing from the map
                                            // keeps its old number and is not written back.
                                            Integer orderNum = model.data.get(""+track.getDataId());
                                            if(orderNum!=null) {
                                                track.setOrderNum(orderNum);
                                                DownloadTrackDao.updateTrack(track);
                                            }
                                        }
                                        // Re-sorted with the new numbers, then shown the same way
                                        // as a local load, including the reversal for descending
                                        // order.
                                        DownloadTools.sortTrackListByOrderNum(tracks);
                                        subscriber.onNext(tracks);
                                    }
                                }).subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Action1<List<Track>>() {
                                            @Override
                                            public void call(List<Track> tracks1) {
                                                if (tracks1 == null || tracks1.isEmpty()) {
                                                    return;
                                                }

                                                mTvTrackNum.setText(context.getResources().getQuantityString(
                                                        R.plurals.tab_episodes_count,
                                                        tracks1.size(), tracks1.size()));

                                                dataList.clear();
                                                dataList.addAll(tracks1);
                                                if (!sortAscending) {
                                                    Collections.reverse(dataList);
                                                }
                                                adapterWrapper.notifyDataSetChanged();
                                            }
                                        });
                            }
                        }

                        // A failed request leaves the locally sorted list as shown.
                        @Override
                        public void onError(String code, String message) {

                        }
                    });
        }
    }

    /**
     * Called from onAlbumDetailLoaded once album and verifyType are set.
     */
    private void bindAlbumInfo() {
        mTvAlbumTitle.setText(album.getTitle());

        mTvAlbumAuthor.setText(album.getNickname());
        mTvAlbumAuthor.setVerifyType(verifyType);
        mTvAlbumAuthor.setUser(album.getUid());

        mTvAlbumPlayCounts.setText(String.valueOf(album.getPlayTimes()));

        if(UserManager.getInstance().isLoggedIn()) {
            mTvSubscribe.setText(album.isSubscribed() ? R.string.action_subscribed : R.string.action_subscribe);
            mTvSubscribe.setSelected(album.isSubscribed());
        } else {
            boolean subscribe = subscribeStore.isSubscribed(albumId);
            album.setSubscribed(subscribe);
            mTvSubscribe.setText(subscribe ? R.string.action_subscribed : R.string.action_subscribe);
            mTvSubscribe.setSelected(subscribe);
        }

        // Prefers the middle-size cover and falls back to the small one when it is empty.
        String coverUrl = TextUtils.isEmpty(album.getCoverMiddle()) ?
                album.getCoverSmall() :
                album.getCoverMiddle();
        ImageManager.from(context)
                .displayImage(mAlbumCover, coverUrl, R.mipmap.bg_big_default);
    }

    @OnClick(R.id.rl_head_container)
    void onHeadClick() {
        // Tapping the header opens the full album detail for the same id.
        startFragment(AlbumDetailFragment.newInstance(albumId));
    }

    @OnClick(R.id.tv_sort)
    void onSortClick() {
        // Flips the direction and reverses the displayed list in place without reloading; later
        // reloads apply the same direction through sortAscending.
        setSortAscending(!sortAscending);
        Collections.reverse(dataList);
        ((DownloadedAlbumDetailTrackAdapter) adapter).notifyAllItems();
    }

    public long getAlbumId() {
        return albumId;
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean shouldShowLoadingOnViewCreated() {
        return false;
    }

    @Override
    public void showProgress(CharSequence msg) {
        // ignore
    }

    @Override
    public void hideProgress() {
        // ignore
    }

    @Override
    public void onAlbumDetailLoaded(AlbumDetailModel model) {
        // Expects model.data to carry both album and user.
        album = model.data.album;
        verifyType = model.data.user.getVerifyType();
        bindAlbumInfo();
    }

    @Override
    public void onAlbumDetailError(String code, String message) {
        SnackbarUtil.showToast(context, message);
    }

    /**
     * Adds the album to the local store, marks it subscribed, and posts a single-album event so
     * this button and other listeners update.
     */
    @Override
    public void setupRefreshLayout() {
        // keep the local subscription store in sync and notify listeners
        subscribeStore.add(EntityConverter.toEntity(album));
        album.setSubscribed(true);
        RxBus.getInstance().post(new SubscribeChangeEvent(true, albumId, true));
    }

    @Override
    public void onSubscribeError(String code, String message) {
        SnackbarUtil.showToast(context, message);
    }

    /**
     * Removes the album from the local store, marks it unsubscribed, and posts a single-album
     * event.
     */
    @Override
    public void isFooterVisible() {
        // keep the local subscription store in sync and notify listeners
        subscribeStore.remove(albumId);
        album.setSubscribed(false);

        RxBus.getInstance().post(new SubscribeChangeEvent(true, albumId, false));
    }

    @Override
    public void onUnsubscribeError(String code, String message) {
        SnackbarUtil.showToast(context, message);
    }

    @Override
    public void onMyResume() {
        super.onMyResume();
        // Download callbacks are received only between resume and pause.
        DownloadTools.addDownloadListener(this);

        // don't refresh list when it's invoked for the first time
        if(!firstResume) {
            // Later resumes reload, so tracks downloaded or removed while away show up.
            loadDownloadedTracks();
        } else {
            firstResume = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DownloadTools.removeDownloadListener(this);
    }

    @Override
    public void onDownloadProgress(Track track) {

    }

    @Override
    public void onCancel(Track track) {

    }

    @Override
    public void onComplete(Track track) {
        // A finished download reloads the whole list, which also refreshes the count.
        loadDownloadedTracks();
    }

    @Override
    public void onUpdateTrack(Track track) {

    }

    @Override
    public void onStartNewTask(Track track) {

    }

    @Override
    public void onError(Track track) {

    }

    @Override
    public void onDelete() {

    }

    /**
     * Sets the count from dataList's current size; five items give the plural string for 5.
     */
    public void refreshTrackCount() {
        mTvTrackNum.setText(context.getResources().getQuantityString(
                R.plurals.tab_episodes_count,
                dataList.size(), dataList.size()));
    }

    private void setSortAscending(boolean sortAscending) {
        this.sortAscending = sortAscending;
        // Swaps the sort icon to match the new direction; other drawable positions are cleared.
        mTvSort.setCompoundDrawablesWithIntrinsicBounds(
                sortAscending ? R.mipmap.ic_sort_asc : R.mipmap.ic_sort_desc, 0, 0, 0);
    }

    public boolean isSortAscending() {
        return sortAscending;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Undoes the listener registration made in initView.
        XmPlayerManager.getInstance(context).removePlayerStatusListener((IXmPlayerStatusListener) adapter);
    }
}
