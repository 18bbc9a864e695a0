/*
 * Shows one track's detail screen: cover, titles, tags, like and comment counts, and show notes
 * rendered in a RichWebView, with actions to play, like, comment, share, open the album or join a
 * paid channel. The track comes from the argument bundle in readArguments. Each onPageResume
 * redraws from that cached track and asks TrackDetailPresenter for the full detail.
 * onTrackModelLoaded then replaces the track, redraws, broadcasts the like state, fills the notes
 * and writes intro and thumb fields to TrackDatabase. Like and comment listeners live from
 * onViewCreated to onDestroyView, and the player listener from onPageResume to onPagePause. Most
 * navigation actions finish this fragment before starting the next screen.
 */
package com.ximalaya.ting.himalaya.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evbevo.ting.base.AppConfig;
import com.evbevo.ting.base.DensityUtils;
import com.evbevo.ting.datatrack.AlbumModel;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.DataTrackHelper;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.image.ImageLoader;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.rx.bus.RxBus;
import com.ximalaya.ting.himalaya.contract.TrackDetailView;
import com.ximalaya.ting.himalaya.presenter.TrackDetailPresenter;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.himalaya.data.event.LoginStateChangeEvent;
import com.ximalaya.ting.himalaya.data.response.Album.TrackModel;
import com.ximalaya.ting.himalaya.data.response.BaseListModel;
import com.ximalaya.ting.himalaya.data.response.playlist.RelativePlaylistModel;
import com.ximalaya.ting.himalaya.data.share.TrackShareModel;
import com.ximalaya.ting.himalaya.downloadservice.database.TrackDatabase;
import com.ximalaya.ting.himalaya.fragment.album.AlbumDetailFragment;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.comment.CommentListFragment;
import com.ximalaya.ting.himalaya.fragment.ShareDialogFragment;
import com.ximalaya.ting.himalaya.listener.IHandlerCallBack;
import com.ximalaya.ting.himalaya.listener.ILikeChangeListener;
import com.ximalaya.ting.himalaya.listener.IParcelableHandlerCallBack;
import com.ximalaya.ting.himalaya.manager.CommentChangeManager;
import com.ximalaya.ting.himalaya.manager.LikeChangeManager;
import com.ximalaya.ting.himalaya.player.IPlayerStateListener;
import com.ximalaya.ting.himalaya.player.PlayerStateManager;
import com.ximalaya.ting.himalaya.utils.CommonLikeUtils;
import com.ximalaya.ting.himalaya.utils.DataTrackTool;
import com.ximalaya.ting.himalaya.utils.PlayTools;
import com.ximalaya.ting.himalaya.utils.SnackbarUtils;
import com.ximalaya.ting.himalaya.utils.Utils;
import com.ximalaya.ting.himalaya.widget.CommonTrackItemView;
import com.ximalaya.ting.himalaya.widget.PaidChannelCoverView;
import com.ximalaya.ting.himalaya.widget.RichWebView;
import com.ximalaya.ting.oneactivity.FragmentIntent;
import com.ximalaya.ting.player.Snapshot;

import java.util.ArrayList;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Serves as both the presenter's view callback and the handler for links clicked inside the show
 * notes.
 */
public class ShowNoteFragment extends BaseFragment<TrackDetailPresenter> implements TrackDetailView, RichWebView.URLClickListener {
    /**
     * Track being shown. It is replaced wholesale when the detail loads, so thumb, counts and
     * authorization read later reflect that load. The null checks elsewhere cover a bundle that
     * held no track.
     */
    private Track track;
    /**
     * Last album delivered by onAlbumLoaded; it is only stored here.
     */
    private AlbumModel albumModel;
    /**
     * Optional hook passed by startWithTrackList; it is invoked with null after playback starts
     * from this screen.
     */
    private IParcelableHandlerCallBack callBack;
    /**
     * Optional list passed by startWithTrackList; when it contains the track, playback uses the
     * whole list starting at that track.
     */
    private ArrayList<Track> trackList;

    @BindView(R.id.view_common_track)
    CommonTrackItemView mTrackItemView;
    @BindView(R.id.img_like)
    ImageView mIvLike;
    @BindView(R.id.tv_like)
    TextView mTvLike;
    @BindView(R.id.tv_comment)
    TextView mTvComment;
    @BindView(R.id.ll_tag)
    LinearLayout mLlTag;
    @BindView(R.id.view_cover)
    PaidChannelCoverView mCover;
    @BindView(R.id.tv_track_title)
    TextView mTvTrackTitle;
    @BindView(R.id.tv_album_title)
    TextView mTvAlbumTitle;
    @BindView(R.id.rc_web)
    RichWebView mRichWebView;
    @BindView(R.id.ll_join)
    LinearLayout mLljoin;
    @BindView(R.id.tv_tip)
    TextView mTvJoinTip;

    /**
     * Redraws the like row whenever a like change is broadcast. The track argument is ignored, so
     * the redraw always reads this screen's own track.
     */
    private ILikeChangeListener likeChangeListener = new ILikeChangeListener() {
        @Override
        public void onLikeChanged(Track track) {
            refreshLikeState();
        }
    };

    /**
     * Keeps the play/pause icon in the track row in step with the player.
     */
    private IPlayerStateListener playerListener = new IPlayerStateListener() {
        @Override
        public void onPlayerStateChanged(@NonNull Snapshot snapshot) {
            mTrackItemView.refreshPlayIcon(false, snapshot);
        }
    };

    /**
     * Only comment-count changes are handled; like and reply changes on individual comments need
     * nothing on this screen.
     */
    private CommentChangeManager.CommentChangeListener commentChangeListener = new CommentChangeManager.CommentChangeListener() {
        @Override
        public void onLikeStateChanged(long id, boolean like, long likeCount) {

        }

        @Override
        public void onReplyCountChanged(long id, long replyCount) {

        }

        @Override
        public void onCommentCountChanged(boolean succeed, long trackId, long count) {
            // A failed comment operation leaves the shown count as it was.
            if (!succeed) {
                return;
            }

            // Events for other tracks, or arriving before a track exists, are dropped.
            if (track == null || trackId != track.getDataId()) {
                return;
            }

            // The count is stored back on the track, narrowed to int, so a later refreshViews
            // shows the same value. For example, a count of 0 hides the label, while 1500 shows it
            // formatted by Utils.formatLongCount.
            track.setCommentCount((int) count);
            if (count > 0) {
                mTvComment.setVisibility(View.VISIBLE);
                mTvComment.setText(Utils.formatLongCount(count));
            } else {
                mTvComment.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Opens the screen for a single track; with no list in the bundle, play falls back to the
     * track's album.
     */
    public static void start(BaseFragment parent, ViewDataModel preViewData, Track track) {
        FragmentIntent intent = new FragmentIntent(parent, ShowNoteFragment.class);
        Bundle arg = new Bundle();
        arg.putParcelable("key_view_data_model", preViewData);
        arg.putParcelable("key_track", track);
        intent.setArguments(arg);
        parent.startFragment(intent);
    }

    /**
     * Same as start, but also passes the surrounding list and a callback. The bundle keys must
     * match those read in readArguments.
     */
    public static void startWithTrackList(BaseFragment parent, ViewDataModel preViewData, Track
            track, ArrayList<Track> list, IParcelableHandlerCallBack callBack) {
        FragmentIntent intent = new FragmentIntent(parent, ShowNoteFragment.class);
        Bundle arg = new Bundle();
        arg.putParcelableArrayList("key_track_list", list);
        arg.putParcelable("key_handler_callback", callBack);
        arg.putParcelable("key_view_data_model", preViewData);
        arg.putParcelable("key_track", track);
        intent.setArguments(arg);
        parent.startFragment(intent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both listeners are removed in onDestroyView, so they live exactly as long as the view.
        LikeChangeManager.addLikeChangeManager(likeChangeListener);
        CommentChangeManager.addCommentChangeListener(commentChangeListener);
        // The login subscription is only made when login is enabled in AppConfig.
        if (AppConfig.getInstance().isLoginEnabled()) {
            subscribeLoginEvent();
        }
    }

    private void subscribeLoginEvent() {
        // On any login state change, the screen redraws and refetches the detail so that
        // authorization and like fields come from a fresh load.
        Subscription s = RxBus.getInstance().toObservable(LoginStateChangeEvent.class).subscribe(new Action1<LoginStateChangeEvent>() {
            @Override
            public void call(LoginStateChangeEvent loginStateChangeEvent) {
                if (track != null) {
                    refreshViews();
                    presenter.loadTrackDetail(track.getDataId());
                }
            }
        });
        // The subscription is registered with RxBus against this fragment rather than kept in a
        // field.
        RxBus.getInstance().addSubscription(this, s);
    }

    /**
     * Redraws every widget from the current track and requires it to be non-null; each caller
     * checks first. Called on resume, after login, after a detail load and after an unlock result.
     */
    private void refreshViews() {
        // Old tags are cleared first so repeated calls do not stack duplicate tags.
        mLlTag.removeAllViews();
        if (track.getTagList() != null) {
            for (AlbumModel.TagInfo info : track.getTagList()) {
                TextView tag = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_common_tag, mLlTag, false);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tag.getLayoutParams();
                params.rightMargin = DensityUtils.dp2px(4.0F);
                tag.setLayoutParams(params);
                tag.setText(info.getTitle());
                mLlTag.addView(tag);
            }
        }

        // The join bar shows only for a paid track the user is not authorized for. For example,
        // paid and authorized hides it, and unpaid hides it.
        if (track.isPaid()) {
            if (track.isAuthorized()) {
                mLljoin.setVisibility(View.GONE);
            } else {
                mLljoin.setVisibility(View.VISIBLE);
                mTvJoinTip.setText(R.string.become_a_member);
                mLljoin.findViewById(R.id.img_arrows).setVisibility(View.VISIBLE);
            }
        } else {
            mLljoin.setVisibility(View.GONE);
        }

        // Binds the row that holds the play/pause icon, with this fragment as its host.
        mTrackItemView.bindTrack(track, this);

        mTvTrackTitle.setText(track.getTrackTitle());
        // With no album title, the album is fetched and onAlbumLoaded fills the title. When
        // getAlbum() is null, nothing is fetched.
        if (track.getAlbum() != null && !TextUtils.isEmpty(track.getAlbum().getAlbumTitle())) {
            mTvAlbumTitle.setText(track.getAlbum().getAlbumTitle());
        } else if (track.getAlbum() != null) {
            presenter.loadAlbum(track.getAlbum().getAlbumId());
        }
        mCover.setPaidView(track.isPaid());
        // The cover falls back from the track's own cover to the album's cover, and then to null,
        // which leaves the placeholder image.
        ImageLoader.getInstance().load(!TextUtils.isEmpty(track.getValidCover()) ? track.getValidCover() : track.getAlbum() != null ? track.getAlbum().getValidCover() : null).into(mCover.getImageView()).placeholder(R.mipmap.cover_detail_nor).start();
        // refreshLikeState also rebuilds the tag row, so the tags added above are replaced by ones
        // with 2dp margins on both sides.
        refreshLikeState();

        // The comment label is hidden when the count is zero or less, matching the rule in the
        // comment listener.
        if (track.getCommentCount() > 0) {
            mTvComment.setVisibility(View.VISIBLE);
            mTvComment.setText(Utils.formatLongCount(track.getCommentCount()));
        } else {
            mTvComment.setVisibility(View.GONE);
        }

        // Links inside the notes are routed to urlClick.
        mRichWebView.setURLClickListener(this);
        mRichWebView.setHorizontalScrollBarEnabled(false);
        mRichWebView.setVerticalScrollBarEnabled(false);
    }

    @Override
    protected void createPresenter() {
        this.presenter = new TrackDetailPresenter(this);
    }

    @Override
    protected void readArguments(@NonNull Bundle bundle) {
        // With start, the list and callback keys are absent, so those fields stay null.
        this.track = bundle.getParcelable("key_track");
        this.callBack = bundle.getParcelable("key_handler_callback");
        this.trackList = bundle.getParcelableArrayList("key_track_list");
    }

    /**
     * Closes this screen, then opens the album detail built from the track's album id and title,
     * owner uid and paid/authorized flags.
     */
    @OnClick(R.id.tv_album_title)
    void onClickMore() {
        finishFragment();
        AlbumDetailFragment.startFromAlbum(this, new AlbumModel(track.getAlbum().getAlbumId(), track.getAlbum().getAlbumTitle(), track.getUid(), track.isPaid(), track.isAuthorized()), null);
    }

    @OnClick(R.id.iv_back)
    void onClickBack() {
        finishFragment();
    }

    @OnClick(R.id.iv_play_pause)
    void onClickPlay() {
        // The play button stays visible without a track, so the click is ignored instead.
        if (track == null) {
            return;
        }
        // The track can play here when it is not paid, is marked free, or the user is authorized.
        // Otherwise the user goes to the unlock screen. For example, paid, not free and not
        // authorized takes the else branch.
        if ((!track.isPaid()) || track.isFree() || track.isAuthorized()) {
            // The playing state is read before the event so the logged itemType records the action
            // taken: pause when playing, play otherwise.
            boolean isPlaying = PlayTools.isTrackPlaying(track);
            ViewDataModel viewDataModel = new ViewDataModel("show-notes", String.valueOf(track.getDataId()));
            viewDataModel.itemType = isPlaying ? "episode:pause" : "episode:play";
            DataTrackHelper.setTrackViewData(DataTrackTool.getTrackInfo(track), viewDataModel);
            new DataTrack.Builder().event("Item Click").viewDataModel(viewDataModel).build();
            if (isPlaying) {
                PlayTools.pause();
            } else {
                // Status 2 is the same value onClickShare treats as a removed episode. The click
                // event is already logged, but nothing plays and the screen stays open.
                if (track.getTrackStatus() == 2) {
                    return;
                }
                if (trackList == null) {
                    PlayTools.playTrackInAlbum(track, null);
                } else {
                    // When the track is not in the list, indexOf returns -1 and album playback is
                    // used. For example, with list [A, B, C] and track B, the index is 1 and the
                    // list plays from B.
                    int index = trackList.indexOf(track);
                    if (index >= 0) {
                        PlayTools.playList(new CommonTrackList(trackList), index, null);
                    } else {
                        PlayTools.playTrackInAlbum(track, null);
                    }
                }
                // Once playback is started, this screen closes, the player screen opens, and only
                // then is the caller's callback notified.
                finishFragment();
                PlayTools.showPlayFragment();
                if (callBack != null) {
                    callBack.onHandlerCallBack(null);
                }
            }
        } else {
            ViewDataModel viewDataModel = new ViewDataModel("show-notes", String.valueOf(track.getDataId()));
            viewDataModel.itemType = "episode:play";
            DataTrackHelper.setTrackViewData(DataTrackTool.getTrackInfo(track), viewDataModel);
            new DataTrack.Builder().event("Item Click").viewDataModel(viewDataModel).build();
            finishFragment();
            // The unlock screen receives the album id, the track and the optional list, so
            // playback can continue there once the channel is joined.
            UnlockAlbumDetailFragment.startWithTracks(
                this, baseDataModel.cloneBaseDataModel(), track.getAlbum().getAlbumId(),
                track, trackList, 2);
        }
    }

    @OnClick(R.id.rl_comment)
    void onClickComment() {
        if (track == null) {
            return;
        }
        // The click event is logged before this screen is closed and the comment list opened.
        ViewDataModel viewDataModel = baseDataModel.cloneBaseDataModel();
        viewDataModel.itemType = "comment";
        viewDataModel.sectionType = "social-bar";
        DataTrackHelper.setTrackViewData(DataTrackTool.getTrackInfo(track), viewDataModel);
        new DataTrack.Builder().event("Item Click").viewDataModel(viewDataModel).build();
        finishFragment();
        // An announcer id of 0 is passed when the track has no announcer.
        CommentListFragment.start(
            this,
            baseDataModel.cloneBaseDataModel(),
            track.getCommentCount(),
            track.getDataId(),
            true,
            track.getTrackTitle(),
            track.getAnnouncer() == null ? 0 : track.getAnnouncer().getAnnouncerId()
        );
    }

    @OnClick(R.id.rl_share)
    void onClickShare() {
        if (track == null) {
            return;
        }
        ViewDataModel viewDataModel = baseDataModel.cloneBaseDataModel();
        viewDataModel.itemType = "share";
        viewDataModel.sectionType = "social-bar";
        DataTrackHelper.setTrackViewData(DataTrackTool.getTrackInfo(track), viewDataModel);
        new DataTrack.Builder().event("Item Click").viewDataModel(viewDataModel).build();
        // The share event is logged even when sharing is refused for a removed episode.
        if (track.getTrackStatus() == 2) {
            SnackbarUtils.showMultiLineToast(context, R.string.toast_removed_episode_cannot_share);
        } else {
            ShareDialogFragment dialogFragment = new ShareDialogFragment();
            dialogFragment.setShareModel(new TrackShareModel(track));
            dialogFragment.setViewDataModel(viewDataModel);
            // The dialog gets the same view data used for the click event.
            dialogFragment.show(getFragmentManager(), "ShareDialogFragment");
        }
    }

    @OnClick(R.id.ll_join)
    void onClickJoin() {
        // Repeats the check from refreshViews that controls the bar's visibility, so a click only
        // acts for a paid, unauthorized track.
        if (track.isPaid()) {
            if (!track.isAuthorized()) {
                ViewDataModel viewDataModel = baseDataModel.cloneBaseDataModel();
                viewDataModel.itemType = "channel:join";
                // The album id becomes the event's itemId only when the track has an album.
                if (track != null && track.getAlbum() != null) {
                    viewDataModel.itemId = String.valueOf(track.getAlbum().getAlbumId());
                }
                viewDataModel.sectionType = "join";
                new DataTrack.Builder().viewDataModel(viewDataModel)
                    .event("Item Click")
                    .build();
                finishFragment();
                UnlockAlbumDetailFragment.startWithTracks(
                    this, baseDataModel.cloneBaseDataModel(), track.getAlbum().getAlbumId(),
                    track, trackList, 2);
            }
        }
    }

    @OnClick(R.id.rl_like)
    void onClickLike() {
        if (track == null) {
            return;
        }
        ViewDataModel viewDataModel = baseDataModel.cloneBaseDataModel();
        viewDataModel.sectionType = "social-bar";
        // Toggles the like: a thumb of 1 (liked) sends 0, and any other value sends 1. The
        // callback redraws the like row once the utility reports back.
        CommonLikeUtils.likeOrDislike(track.getThumb() == 1 ? 0 : 1, track, viewDataModel, new IHandlerCallBack() {
            @Override
            public void onHandlerCallBack(Object result) {
                refreshLikeState();
            }
        });
    }

    /**
     * The liked icon shows when thumb is 1. The count label is hidden at zero or less. The tag row
     * is rebuilt each time.
     */
    private void refreshLikeState() {
        if (track == null) {
            return;
        }
        mIvLike.setImageResource(track.getThumb() == 1 ? R.mipmap.ic_player_liked : R.mipmap.ic_player_like);
        if (track.getThumbUpCounts() > 0) {
            mTvLike.setVisibility(View.VISIBLE);
            mTvLike.setText(Utils.formatLongCount(track.getThumbUpCounts()));
        } else {
            mTvLike.setVisibility(View.GONE);
        }

        mLlTag.removeAllViews();
        if (track.getTagList() != null) {
            for (AlbumModel.TagInfo info : track.getTagList()) {
                TextView tag = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_common_tag, mLlTag, false);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tag.getLayoutParams();
                // Tags here get 2dp on each side, unlike the 4dp right-only margin used in
                // refreshViews.
                params.leftMargin = DensityUtils.dp2px(2.0F);
                params.rightMargin = params.leftMargin;
                tag.setLayoutParams(params);
                tag.setText(info.getTitle());
                mLlTag.addView(tag);
            }
        }
    }

    /**
     * Rich notes win over short notes. With neither, a localized "no show notes" message is shown,
     * so the web view is made visible in every case. For example, an empty rich intro with a short
     * intro of "abc" shows "abc". Margins are zero and the old CSS is used.
     */
    private void setShowNotes(String shortNotes, String richNotes) {
        RichWebView.RichWebViewAttr attr = new RichWebView.RichWebViewAttr();
        attr.marginLeft = 0;
        attr.marginRight = 0;
        attr.useOldCss = true;
        if (!TextUtils.isEmpty(richNotes)) {
            mRichWebView.setVisibility(View.VISIBLE);
            mRichWebView.setData(richNotes, attr);
            // Resumes the web view after new data, matching the pause in onPagePause.
            mRichWebView.onResume();
        } else if (!TextUtils.isEmpty(shortNotes)) {
            mRichWebView.setVisibility(View.VISIBLE);
            mRichWebView.setData(shortNotes, attr);
            mRichWebView.onResume();
        } else {
            mRichWebView.setVisibility(View.VISIBLE);
            mRichWebView.setData(context.getString(R.string.episode_does_not_have_show_notes), attr);
            mRichWebView.onResume();
        }
    }

    /**
     * Redraws from the cached track at once, then refetches, so the page is not blank while the
     * detail loads.
     */
    @Override
    public void onPageResume() {
        super.onPageResume();
        if (track != null) {
            refreshViews();
            presenter.loadTrackDetail(track.getDataId());
        }
        mRichWebView.onResume();
        // Removed again in onPagePause, so player updates only reach a visible page.
        PlayerStateManager.addListener(playerListener);
        if (track != null) {
            // The impression event carries the premium flags, with episode_premium and
            // channel_membership added only for paid tracks. It is skipped while DataTrackHelper
            // reports that the activity is resuming.
            ViewDataModel viewDataModel = baseDataModel.cloneBaseDataModel();
            viewDataModel.addProperties("channel_premium", String.valueOf(track.isPaid()));
            if (track.isPaid()) {
                viewDataModel.addProperties("episode_premium", String.valueOf(!track.isFree()));
                viewDataModel.addProperties("channel_membership", String.valueOf(track.isAuthorized()));
            }
            if(!DataTrackHelper.isActivityResuming()){
                new DataTrack.Builder().viewDataModel(viewDataModel).event("Screen Impression").build();
            }
        }
    }

    @Override
    public void onPagePause() {
        super.onPagePause();
        mRichWebView.onPause();
        PlayerStateManager.removeListener(playerListener);
    }

    /**
     * Destroys the web view and removes the like and comment listeners registered in
     * onViewCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRichWebView.destroy();
        LikeChangeManager.removeLikeChangeManager(likeChangeListener);
        CommentChangeManager.removeCommentChangeListener(commentChangeListener);
    }

    /**
     * Related-content callbacks from the presenter have no effect on this screen.
     */
    @Override
    public void onRelatedStart(long albumId) {

    }

    @Override
    public void onRelatedError(long albumId, int code, String msg) {

    }

    @Override
    public void onRelatedAlbumsLoaded(long albumId, BaseListModel<AlbumModel> result) {

    }

    @Override
    public void onRelatedPlaylistsLoaded(long albumId, RelativePlaylistModel result) {

    }

    @Override
    public void onRelatedEnd(long albumId) {

    }

    @Override
    public void onTrackModelLoaded(TrackModel model) {
        // The converted model replaces the bundle track, so every later read uses server data.
        this.track = model.convertToTrack();
        refreshViews();
        // Broadcasts the loaded like state so other screens showing this track can update.
        LikeChangeManager.notifyLikeChanged(track, null);
        setShowNotes(model.getIntro(), model.getRichIntro());

        //将 track 详情保存到本地数据库
        ContentValues values = new ContentValues();
        // Column keys handed to TrackDatabase.updateTrack; the detail's intro, rich intro and
        // thumb overwrite the stored row's values.
        values.put("longintro", model.getIntro());
        values.put("richintro", model.getRichIntro());
        values.put("thumb", model.getThumb());
        TrackDatabase.updateTrack(track, values);
    }

    /**
     * Answers the loadAlbum request made in refreshViews when the album had no title. The title is
     * written back onto the track's album, so later redraws take the direct path.
     */
    @Override
    public void onAlbumLoaded(AlbumModel albumModel) {
        if (track.getAlbum() != null) {
            track.getAlbum().setAlbumTitle(albumModel.getTitle());
        }
        this.albumModel = albumModel;
        mTvAlbumTitle.setText(track.getAlbum().getAlbumTitle());
    }

    @Override
    public int[] getEnterExitAnimations() {
        // Slides the page up on entry and down on exit; the same pair fills both halves of the
        // array.
        return new int[]{R.anim.player_push_up_in, R.anim.player_push_down_out, R.anim.player_push_up_in, R.anim.player_push_down_out};
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Only result code OK for request 1 is handled. It marks the track authorized locally,
        // redraws (hiding the join bar) and refetches the detail.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {

            if (track != null) {
                this.track.setAuthorized(true);
                refreshViews();
                presenter.loadTrackDetail(track.getDataId());
            }
        }
    }

    @Override
    public boolean urlClick(String url) {
        // An empty URL returns false, leaving the click unhandled here. Any other URL opens in
        // WebFragment and returns true.
        if (TextUtils.isEmpty(url)) {
            return false;
        } else {
            WebFragment.start(this, url, 0, false, false);
            return true;
        }
    }

    @Override
    protected String getPageType() {
        return "show-notes";
    }

    /**
     * Requires a non-null track.
     */
    protected String getTrackId() {
        return String.valueOf(track.getDataId());
    }

    /**
     * The screen sends its own Screen Impression event in onPageResume.
     */
    @Override
    protected boolean isPageTrackable() {
        return false;
    }

    public boolean isTitleBarVisible() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_show_note;
    }
}
