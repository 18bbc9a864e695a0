/*
 * Shows the playing track's title, album title and cover art, and passes the cover, or a default
 * image, to the owning QuickControlsFragment as its blurred background. initView binds the current
 * track and subscribes to panel-state events. While the panel is expanded, a player status
 * listener rebinds on each track switch. On expand, the code also catches up on any switch it
 * missed. currentDataId is shared by these paths and records the last bound track, so a repeat
 * bind is skipped. A cover is taken from cache when present, otherwise loaded asynchronously
 * through a weakly held callback.
 */
package com.ximalaya.ting.himalaya.fragment.play;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.ximalaya.ting.android.framework.manager.ImageManager;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.callback.PlayTrackCoverView;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment2;
import com.ximalaya.ting.himalaya.http.ApiClient;
import com.ximalaya.ting.himalaya.presenter.PlayTrackCoverPresenter;
import com.ximalaya.ting.himalaya.utils.PlayTools;
import com.ximalaya.ting.himalaya.widget.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PlayTrackCoverFragment extends BaseFragment2<PlayTrackCoverPresenter> implements PlayTrackCoverView {

    @BindView(R.id.album_cover_art)
    ImageView albumCoverArt;
    @BindView(R.id.tv_album_cover_title)
    TextView tvAlbumCoverTitle;
    @BindView(R.id.tv_album_cover_artist)
    TextView tvAlbumCoverArtist;
    /**
     * Data id of the track last passed to bindTrack; 0 until a track is bound.
     */
    private long currentDataId = 0L;

    /**
     * The quick-controls fragment is kept in a plain field rather than in the arguments; every use
     * checks it for null.
     */
    public static PlayTrackCoverFragment newInstance(QuickControlsFragment quickControlsFragment) {
        PlayTrackCoverFragment fragment = new PlayTrackCoverFragment();
        fragment.setArguments(new Bundle());
        fragment.quickControlsFragment = quickControlsFragment;
        return fragment;
    }

    @Override
    protected void loadData() {}

    @Override
    protected void checkArguments() {
        if (getArguments() != null) {

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_track_cover;
    }

    @Override
    protected void initPresenter() {
        mPresenter = new PlayTrackCoverPresenter(mContext, this);
        mPresenter.init();
    }

    @Override
    public void showProgress(CharSequence message) {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void initView() {
        // Despite its name, this subscribes to panel-state events, which attach and detach the
        // player listener.
        showProgressDialog();
        Track curTrack = PlayTools.getCurTrack();
        if(curTrack != null){
            // Recording the id lets a later panel expand skip rebinding this same track.
            currentDataId = curTrack.getDataId();
            bindTrack(curTrack);
        } else{
            if (quickControlsFragment != null) {
                // With no current track, only the blurred background is set to the default image;
                // the texts and cover view keep their layout contents.
                quickControlsFragment.setBackgroundBlur(BitmapFactory.decodeResource(getResources(),R.mipmap.bg_big_default));
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener in case the view is destroyed while the panel is still expanded.
        XmPlayerManager.getInstance(mContext).removePlayerStatusListener(playerStatusListener);
    }

    @Override
    protected void startLoading() {

    }

    @Override
    protected void stopLoading() {

    }

    private QuickControlsFragment quickControlsFragment;

    /**
     * Registered only while the panel is expanded; only onSoundSwitch reacts, the other callbacks
     * do nothing.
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
        public void onSoundSwitch(PlayableModel playableModel, PlayableModel playableModel1) {
            // The second argument is the new item; canUpdateUi keeps a switch from touching views
            // that are gone, and non-Track items are ignored.
            if (canUpdateUi() && playableModel1 != null) {
                if (playableModel1 instanceof Track) {
                    currentDataId = playableModel1.getDataId();
                    bindTrack((Track) playableModel1);
                }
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

    private void showProgressDialog() {
        // PanelState events arrive from the bus under key 3 and are observed on the main thread,
        // because the handler updates views.
        Subscription subscription = ApiClient.RxBus.getInstance().toObservable(3, SlidingUpPanelLayout.PanelState.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SlidingUpPanelLayout.PanelState>() {
                    @Override
                    public void call(SlidingUpPanelLayout.PanelState panelState) {
                        if (panelState != null ) {
                            if (panelState == SlidingUpPanelLayout.PanelState.EXPANDED){ //全屏时加入播放器状态监听器
                                // On expand, start listening and catch up on any switch made while
                                // collapsed: bound id 100 and now playing 101 rebinds and stores
                                // 101, while still playing 100 does nothing.
                                XmPlayerManager.getInstance(mContext).addPlayerStatusListener(playerStatusListener);

                                Track curTrack = PlayTools.getCurTrack();
                                if(curTrack != null && curTrack.getDataId() != currentDataId){
                                    currentDataId = curTrack.getDataId();
                                    bindTrack(curTrack);
                                }

                            }else if (panelState == SlidingUpPanelLayout.PanelState.COLLAPSED){ //非全屏时移除播放器状态监听器
                                // On collapse, stop listening; switches made while collapsed are
                                // picked up at the next expand.
                                XmPlayerManager.getInstance(mContext).removePlayerStatusListener(playerStatusListener);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });

        // The subscription is handed to the bus, keyed by this fragment.
        ApiClient.RxBus.getInstance().addSubscription(this, subscription);
    }

    @Override
    protected boolean isLazyLoad() {
        return false;
    }

    @Override
    protected boolean isAddToBackStack() {
        return false;
    }

    private void bindTrack(Track track) {
        String title = track.getTrackTitle();
        // Stays empty when the track has no album, which clears the artist line.
        String subtitle = "";
        if (track.getAlbum() != null) {
            subtitle = track.getAlbum().getAlbumTitle();
        }
        // An empty title falls back to a string resource.
        if (TextUtils.isEmpty(title)) {
            tvAlbumCoverTitle.setText(mContext.getResources().getString(R.string.notify_music_name));
        } else {
            tvAlbumCoverTitle.setText(title);
        }
        if (TextUtils.isEmpty(subtitle)) {
            tvAlbumCoverArtist.setText("");
        } else {
            tvAlbumCoverArtist.setText(subtitle);
        }

        //获取声音封面
        String largeCover = track.getCoverUrlLarge();
        // Cover order is track large, track middle, album large, then album middle; if all are
        // empty, nothing below runs and the previous cover and background stay.
        if (TextUtils.isEmpty(largeCover)) {
            largeCover = track.getCoverUrlMiddle();
            if (TextUtils.isEmpty(largeCover)) {
                SubordinatedAlbum album = track.getAlbum();
                if (album != null) {
                    largeCover = album.getCoverUrlLarge();
                    if (TextUtils.isEmpty(largeCover)) {
                        largeCover = album.getCoverUrlMiddle();
                    }
                }
            }
        }

        //如果有地址则获取图片 并设置其高斯模糊背景
        if (!TextUtils.isEmpty(largeCover)) {
            // On a cache hit, the cover and blurred background are both set at once, with no
            // callback.
            Bitmap bitmap = ImageManager.from(mContext).getFromCacheAndDisk(largeCover);
            if (bitmap != null) {
                if (quickControlsFragment != null) {
                    quickControlsFragment.setBackgroundBlur(bitmap);
                }
                if (albumCoverArt != null) {
                    albumCoverArt.setImageBitmap(bitmap);
                }
            } else {
                // On a miss, the image loads into albumCoverArt with the default as placeholder,
                // and the callback then sets the blurred background.
                ImageManager.from(mContext).displayImage(this, albumCoverArt, largeCover, R.mipmap.bg_big_default, createDisplayCallback(this));
            }
        }

    }

    /**
     * Static with a weak reference, so a pending load does not keep the fragment alive; if it has
     * been collected, the result is dropped.
     */
    private static ImageManager.DisplayCallback createDisplayCallback(PlayTrackCoverFragment playTrackCoverFragment) {
        final WeakReference<PlayTrackCoverFragment> playTrackCoverFragmentWeakReference = new WeakReference<>(playTrackCoverFragment);
        return new ImageManager.DisplayCallback() {
            @Override
            public void onCompleteDisplay(String s, Bitmap bitmap) {
                if (playTrackCoverFragmentWeakReference == null || playTrackCoverFragmentWeakReference.get() == null) {
                    return;
                }
                PlayTrackCoverFragment playTrackCoverFragment = playTrackCoverFragmentWeakReference.get();
                if (playTrackCoverFragment.canUpdateUi()) {
                    // A failed load blurs the default image; a success is put into the cache under
                    // its URL, so the next bindTrack for it takes the cache path.
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(playTrackCoverFragment.getResources(), R.mipmap.bg_big_default);
                    } else {
                        ImageManager.from(playTrackCoverFragment.mContext).put(s, bitmap);
                    }
                    if (playTrackCoverFragment.quickControlsFragment != null) {
                        playTrackCoverFragment.quickControlsFragment.setBackgroundBlur(bitmap);
                    }
                }

            }
        };
    }

}
