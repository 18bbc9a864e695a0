/*
 * Shows the currently playing track and its album inside the sliding play panel, and keeps both in
 * step with playback and subscription changes. initView binds whatever PlayTools reports as the
 * current track. After that, bindTrack runs again when the panel is expanded onto a different
 * track, or when the player switches sound while the player listener is registered. The listener
 * is registered on expansion and removed on collapse and on view destruction. Each bind fills the
 * views from local data first and then asks the presenter for the track and album. The presenter
 * callbacks overwrite the views only if their id still matches currentTrackId or currentAlbumId.
 * Subscription state arrives as RxBus SubscribeChangeEvents, which this class also posts whenever
 * it changes a subscription.
 */
package com.ximalaya.ting.himalaya.fragment.play;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ximalaya.ting.android.framework.manager.ImageManager;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.contract.TrackDetailView;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.data.datatrack.DataTrack;
import com.ximalaya.ting.himalaya.data.event.SubscribeChangeEvent;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;
import com.ximalaya.ting.himalaya.data.response.Album.TrackModel;
import com.ximalaya.ting.himalaya.db.entity.AlbumEntity;
import com.ximalaya.ting.himalaya.db.manager.AlbumDbManager;
import com.ximalaya.ting.himalaya.db.dao.AlbumSubscriptionDb;
import com.ximalaya.ting.himalaya.db.manager.FavoriteManager;
import com.ximalaya.ting.himalaya.common.account.UserManager;
import com.ximalaya.ting.himalaya.fragment.album.AlbumDetailFragment;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment2;
import com.ximalaya.ting.himalaya.rx.bus.RxBus;
import com.ximalaya.ting.himalaya.presenter.TrackDetailPresenter;
import com.ximalaya.ting.himalaya.utils.PlayTools;
import com.ximalaya.ting.himalaya.utils.SnackbarUtil;
import com.ximalaya.ting.himalaya.widget.SwipeRefreshScrollableViewHelper;
import com.ximalaya.ting.himalaya.widget.slidinguppanel.SlidingUpPanelLayout;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Acts as the presenter's TrackDetailView, so subscribe results and loaded models come back
 * through the callbacks below.
 */
public class PlayTrackDetailFragment extends BaseFragment2<TrackDetailPresenter> implements TrackDetailView {

    @BindView(R.id.rl_head_container)
    RelativeLayout mHeadContainer;
    @BindView(R.id.img_album_cover)
    ImageView mIvAlbumCover;
    @BindView(R.id.tv_album_title)
    TextView mTvAlbumTitle;
    @BindView(R.id.tv_album_author)
    TextView mTvAlbumAuthor;
    @BindView(R.id.tv_album_play_counts)
    TextView mTvAlbumPlayCounts;
    @BindView(R.id.tv_subscribe)
    TextView mTvSubscribe;
    @BindView(R.id.tv_detail_title)
    TextView mTvTrackTitle;
    @BindView(R.id.tv_track_play_counts)
    TextView mTvTrackPlayCounts;
    @BindView(R.id.tv_description)
    TextView mTvTrackIntro;
    @BindView(R.id.tv_read_more)
    TextView mTvReadMore;
    @BindView(R.id.scroll_view)
    ScrollView mScrollView;
    private AlbumSubscriptionDb subscriptionDb = AlbumSubscriptionDb.getInstance();
    /**
     * Only onSoundSwitch does any work here; the other callbacks are empty, and the listener is
     * attached only while the panel is expanded.
     */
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
        public void onSoundSwitch(PlayableModel lastModel, PlayableModel currentModel) {
            // A switch to a PlayableModel that is not a Track is ignored, so the views keep the
            // previous track.
            if (canUpdateUi() && currentModel != null && currentModel instanceof Track) {
                Track track = (Track) currentModel;
                // Both ids are set before bindTrack because bindTrack and the presenter callbacks
                // compare against them.
                currentTrackId = track.getDataId();
                if (track.getAlbum() != null) {
                    currentAlbumId = track.getAlbum().getAlbumId();
                }
                bindTrack(track);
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
        public void onPlayProgress(int i, int i1) {
        }

        @Override
        public boolean onError(XmPlayerException e) {
            return false;
        }
    };
    /**
     * Id of the track on screen; onTrackModelLoaded drops any result for a different id, so a late
     * response for an earlier track cannot overwrite the view.
     */
    private long currentTrackId;
    /**
     * Left unchanged when a track has no album, so it can still hold the previous track's album
     * id; clicks on the header and subscribe button act on this value.
     */
    private long currentAlbumId;
    /**
     * Set only by newInstance; when null, the favorite, share and album info on the quick controls
     * are not updated.
     */
    private QuickControlsFragment quickControlsFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_track_detail;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return false;
    }

    @Override
    protected boolean isBottomBarVisible() {
        return false;
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void parseArguments() {
        Bundle args = getArguments();
        if (args != null) {
        }
    }

    @Override
    protected void initPresenter() {
        presenter = new TrackDetailPresenter(context, this);
        presenter.start();
        dismissProgressDialog();
    }

    @Override
    public void initView() {
        // The panel subscription is made first, so later expansions register the player listener.
        observePanelState();
        // If nothing is playing, the views keep their layout defaults and both ids stay 0.
        Track currentPlayingTrack = PlayTools.getCurTrack();
        if (currentPlayingTrack != null) {
            currentTrackId = currentPlayingTrack.getDataId();
            if (currentPlayingTrack.getAlbum() != null) {
                currentAlbumId = currentPlayingTrack.getAlbum().getAlbumId();
            }
            bindTrack(currentPlayingTrack);
        }
    }

    /**
     * Subscribes to SubscribeChangeEvent and hands the subscription to RxBus keyed on this
     * fragment. A single-album event changes the button only when its album is the one shown; any
     * other event rereads the subscription state of currentAlbumId from subscriptionDb.
     */
    private void dismissProgressDialog() {
        Subscription subscription = RxBus.getInstance().observe(SubscribeChangeEvent.class)
                .subscribe(new Action1<SubscribeChangeEvent>() {
                    @Override
                    public void call(SubscribeChangeEvent event) {
                        if (event.isSingleAlbum()) {
                            if (currentAlbumId == event.getAlbumId()) {
                                updateSubscribeButton(event.isSubscribe());
                            }
                        } else {
                            boolean subscribed = subscriptionDb.isSubscribed(currentAlbumId);
                            updateSubscribeButton(subscribed);
                        }
                    }
                });
        RxBus.getInstance().bindSubscription(this, subscription);
    }

    /**
     * Panel state events are delivered on the main thread because the handler registers listeners
     * and touches views.
     */
    private void observePanelState() {
        Subscription subscription = RxBus.getInstance().observeEvent(
                3,
                SlidingUpPanelLayout.PanelState.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SlidingUpPanelLayout.PanelState>() {
                    @Override
                    public void call(SlidingUpPanelLayout.PanelState panelState) {
                        if (panelState != null) {
                            // While collapsed, no sound switches were received, so on expansion
                            // the current track is compared with currentTrackId; for example, if
                            // track 11 started while track 10 was shown, the ids differ and the
                            // panel rebinds to 11.
                            if (panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                                XmPlayerManager.getInstance(context).addPlayerStatusListener(playerStatusListener);
                                Track track = PlayTools.getCurTrack();
                                if (track != null) {
                                    if (track.getDataId() != currentTrackId) {
                                        currentTrackId = track.getDataId();
                                        if (track.getAlbum() != null) {
                                            currentAlbumId = track.getAlbum().getAlbumId();
                                        }
                                        bindTrack(track);
                                    }
                                }
                                // A view event with currentTrackId is built on every expansion,
                                // whether or not the track changed.
                                new DataTrack.Builder()
                                        .track(currentTrackId + "")
                                        .appName("event")
                                        .serviceId("hyTrackView")
                                        .build();
                            } else if (panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                                // Only COLLAPSED detaches the listener; other panel states leave
                                // registration as it is.
                                XmPlayerManager.getInstance(context).removePlayerStatusListener(playerStatusListener);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
        RxBus.getInstance().bindSubscription(this, subscription);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is also removed here because the view can be destroyed while the panel is
        // still expanded, without a COLLAPSED event ever arriving.
        XmPlayerManager.getInstance(context).removePlayerStatusListener(playerStatusListener);
    }

    @Override
    protected void startLoading() {
    }

    @Override
    protected void stopLoading() {
    }

    @Override
    public void showProgress(CharSequence msg) {

    }

    @Override
    public void hideProgress() {

    }

    /**
     * Gives the host panel this fragment's scroll view, so panel dragging and content scrolling
     * cooperate; the cast requires the host activity to be MainActivity.
     */
    public void showProgressDialog() {
        if (getActivity() != null) {
            SlidingUpPanelLayout panelLayout = ((MainActivity) getActivity()).getPanelLayout();
            if (mScrollView != null) {
                panelLayout.setScrollableView(mScrollView);
            } else {
                panelLayout.setScrollableView(fallbackScrollView);
            }
            panelLayout.setScrollableViewHelper(new SwipeRefreshScrollableViewHelper());
        }
    }

    @Override
    public void subscribeAlbum(long albumId) {
        // The presenter reports a successful subscribe here; the album is stored locally only if
        // AlbumDbManager has it cached, but the event is posted either way, and this fragment's
        // own RxBus listener then updates the button.
        AlbumEntity albumEntity = AlbumDbManager.getInstance().getAlbum(albumId);
        if (albumEntity != null) {
            subscriptionDb.add(albumEntity);
        }
        RxBus.getInstance().post(new SubscribeChangeEvent(true, albumId, true));
    }

    @Override
    public void onSubscribeError(String module, String message) {
        SnackbarUtil.showToast(context, message);
    }

    @Override
    public void unsubscribeAlbum(long albumId) {
        // The local record is removed before the event is posted, so listeners that reread
        // subscriptionDb see the new state.
        subscriptionDb.remove(albumId);
        RxBus.getInstance().post(new SubscribeChangeEvent(true, albumId, false));
    }

    @Override
    public void onUnsubscribeError(String module, String message) {
        SnackbarUtil.showToast(context, message);
    }

    @Override
    public void onTrackModelLoaded(TrackModel trackModel) {
        // Results for a track that is no longer shown are discarded.
        if (trackModel.getTrackId() == currentTrackId) {
            mTvTrackTitle.setText(trackModel.getTitle());
            if (!TextUtils.isEmpty(trackModel.getIntro())) {
                mTvTrackIntro.setText(trackModel.getIntro());
                mTvReadMore.setVisibility(View.VISIBLE);
            } else {
                mTvTrackIntro.setText("");
                mTvReadMore.setVisibility(View.INVISIBLE);
            }
            if (quickControlsFragment != null) {
                // The server's like flag is applied only when logged in; otherwise the local
                // FavoriteManager value set in bindTrack stays.
                if (UserManager.getInstance().isLogin()) {
                    quickControlsFragment.setFavoriteSelected(trackModel.isLike());
                }
                quickControlsFragment.setShareEnabled(trackModel.isPublic());
            }
        }
    }

    @Override
    public void onAlbumModelLoaded(AlbumModel albumModel) {
        // The server's subscribe flag is applied only when logged in; otherwise the local state
        // from bindAlbumInfo stays on the button.
        if (currentAlbumId == albumModel.getAlbumId()) {
            ImageManager.from(getContext()).displayImage(mIvAlbumCover, albumModel.getCoverMiddle(), R.mipmap.bg_big_default);
            mTvAlbumTitle.setText(albumModel.getTitle());
            mTvAlbumAuthor.setText(albumModel.getNickname());
            mTvAlbumPlayCounts.setText(String.valueOf(albumModel.getPlayTimes()));
            if (UserManager.getInstance().isLogin()) {
                updateSubscribeButton(albumModel.isSubscribed());
            }
        }
    }

    /**
     * The text and the selected state always follow the same flag, so the button's style and label
     * stay consistent.
     */
    private void updateSubscribeButton(boolean subscribe) {
        mTvSubscribe.setText(subscribe ? R.string.action_subscribed : R.string.action_subscribe);
        mTvSubscribe.setSelected(subscribe);
    }

    /**
     * Fills the views from the Track the player already holds, then asks the presenter for fresh
     * data that onTrackModelLoaded applies. loadAlbumInfo reads currentAlbumId, so callers must
     * set it before calling this. When the track has no album, the album views keep their old
     * content.
     */
    private void bindTrack(Track track) {
        if (track != null) {
            mTvTrackTitle.setText(track.getTrackTitle());
            mTvTrackPlayCounts.setText(String.valueOf(track.getPlayCount()));
            if (!TextUtils.isEmpty(track.getTrackIntro())) {
                mTvTrackIntro.setText(track.getTrackIntro());
                mTvReadMore.setVisibility(View.VISIBLE);
            } else {
                mTvTrackIntro.setText("");
                mTvReadMore.setVisibility(View.INVISIBLE);
            }
            if (quickControlsFragment != null) {
                boolean favorited = FavoriteManager.getInstance().isFavorite(track.getDataId());
                quickControlsFragment.setFavoriteSelected(favorited);
                quickControlsFragment.loadAlbumInfo(currentAlbumId);
            }
            presenter.loadTrack(track.getDataId());
            if (track.getAlbum() != null) {
                bindAlbumInfo(track);
            }
        }
    }

    /**
     * The track's SubordinatedAlbum values come first, and the cached AlbumEntity fills any that
     * are empty; for example, an empty album title with an entity title "X" shows "X". The play
     * count comes only from the entity and is 0 when none is cached.
     */
    private void bindAlbumInfo(Track track) {
        SubordinatedAlbum album = track.getAlbum();
        String coverUrl = album.getCoverUrlMiddle();
        String title = album.getAlbumTitle();
        String author = "";
        if (track.getAnnouncer() != null) {
            author = track.getAnnouncer().getNickname();
        }

        long playCount = 0;
        AlbumEntity albumEntity = AlbumDbManager.getInstance().getAlbum(album.getAlbumId());
        if (albumEntity != null) {
            coverUrl = TextUtils.isEmpty(coverUrl) ? albumEntity.getCoverUrl() : coverUrl;
            title = TextUtils.isEmpty(title) ? albumEntity.getTitle() : title;
            author = TextUtils.isEmpty(author) ? albumEntity.getAuthor() : author;
            playCount = albumEntity.getPlayCount();
        }

        ImageManager.from(getContext()).displayImage(mIvAlbumCover, coverUrl, R.mipmap.bg_big_default);
        mTvAlbumTitle.setText(title);
        mTvAlbumAuthor.setText(author);
        mTvAlbumPlayCounts.setText(String.valueOf(playCount));
        // Local subscription state is shown at once, and onAlbumModelLoaded may replace it with
        // the server value when logged in.
        boolean subscribed = AlbumSubscriptionDb.getInstance().isSubscribed(album.getAlbumId());
        updateSubscribeButton(subscribed);
        // load album
        presenter.loadAlbum(album.getAlbumId());
    }

    /**
     * The Bundle stays empty; the quick controls reference lives only in the field.
     */
    public static PlayTrackDetailFragment newInstance(QuickControlsFragment quickControlsFragment) {
        PlayTrackDetailFragment playTrackDetailFragment = new PlayTrackDetailFragment();
        Bundle args = new Bundle();
        playTrackDetailFragment.setArguments(args);
        playTrackDetailFragment.quickControlsFragment = quickControlsFragment;
        return playTrackDetailFragment;
    }

    @OnClick({R.id.rl_head_container, R.id.tv_subscribe, R.id.tv_read_more})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_head_container:
                // The play panel is closed before the album page opens for currentAlbumId.
                PlayTools.closePlayFragment();
                startFragment(AlbumDetailFragment.newInstance(currentAlbumId));
                break;
            // Nothing happens unless AlbumDbManager has the album cached. When logged in, the
            // presenter changes the subscription and the result comes back through subscribeAlbum,
            // unsubscribeAlbum or an error callback. When logged out, subscriptionDb is changed
            // directly, and an event is posted only if add or remove returns true. In both modes,
            // subscribe ends up true exactly when the album was subscribed before the click, and
            // it chooses the tracked itemId.
            case R.id.tv_subscribe: {
                AlbumEntity albumEntity = AlbumDbManager.getInstance().getAlbum(currentAlbumId);
                if (albumEntity != null) {
                    boolean loginMode = UserManager.getInstance().isLogin();
                    boolean subscribe;
                    if (loginMode) {
                        if (subscriptionDb.isSubscribed(currentAlbumId)) {
                            presenter.unsubscribeAlbum(currentAlbumId);
                            subscribe = true;
                        } else {
                            presenter.subscribeAlbum(currentAlbumId);
                            subscribe = false;
                        }
                    } else {
                        if (subscriptionDb.isSubscribed(currentAlbumId)) {
                            if (subscriptionDb.remove(currentAlbumId)) {
                                subscribe = true;
                                RxBus.getInstance().post(new SubscribeChangeEvent(true, currentAlbumId, false));
                            } else {
                                subscribe = true;
                            }
                        } else {
                            if (subscriptionDb.add(albumEntity)) {
                                subscribe = false;
                                RxBus.getInstance().post(new SubscribeChangeEvent(true, currentAlbumId, true));
                            } else {
                                subscribe = false;
                            }
                        }
                    }
                    new DataTrack.Builder()
                            .srcPage("track")
                            .srcPageId(currentTrackId + "")
                            .srcModule("fromAlbum")
                            .item("button")
                            .itemId(subscribe ? "subscribe" : "unsubscribe")
                            .appName("event")
                            .serviceId("hyTrackPageClick")
                            .build();
                }
                break;
            }
            case R.id.tv_read_more: {
                // The rich intro opens for the track the player holds now, not for currentTrackId;
                // nothing happens if no track is playing.
                Track currentPlayingTrack = PlayTools.getCurTrack();
                if (currentPlayingTrack != null) {
                    new DataTrack.Builder()
                            .srcPage("track")
                            .srcPageId(currentTrackId + "")
                            .srcModule("slideControl")
                            .item("button")
                            .itemId("readMore")
                            .appName("event")
                            .serviceId("hyTrackPageClick")
                            .build();
                    PlayTools.closePlayFragment();
                    startFragment(TrackRichIntroFragment.newInstance(currentPlayingTrack.getDataId()));
                }
                break;
            }
            default:
                break;
        }
    }
}
