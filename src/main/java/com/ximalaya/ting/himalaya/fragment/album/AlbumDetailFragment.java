/*
 * Drives the album detail screen: a header with cover, title, author, statistics and follow or
 * record buttons; a collapsing app bar whose toolbar and status-bar strip fade in while scrolling;
 * and three tabs (episodes, details, related) hosted in a lazy pager. initArguments reads the
 * album and counters, onViewCreated builds the tabs and asks the presenter for details, and the
 * presenter answers through onAlbumDetailLoaded or onAlbumDetailFailed, which lead to showAlbum or
 * the empty page. After the enter animation, change listeners are registered according to whether
 * the viewer owns the album; they rewrite the shared album model and the header. onDestroyView
 * removes them again. The episode list fragment talks back through a callback whose payload type
 * selects the action.
 */
package com.ximalaya.ting.himalaya.fragment.album;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.evbevo.ting.base.DensityUtils;
import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.datatrack.AlbumModel;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.DataTrackHelper;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.evbevo.ting.snackbar.SnackbarView;
import com.evbevo.ting.snackbar.listener.SnackbarActionListener;
import com.ximalaya.ting.image.ImageLoadCallback;
import com.ximalaya.ting.image.ImageLoader;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.contract.AlbumDetailView;
import com.ximalaya.ting.himalaya.presenter.AlbumDetailPresenter;
import com.ximalaya.ting.himalaya.data.BaseDialogModel;
import com.ximalaya.ting.himalaya.data.CommonDialogModel;
import com.ximalaya.ting.himalaya.data.EmptyPageProperty;
import com.ximalaya.ting.himalaya.data.event.DonateResultEvent;
import com.ximalaya.ting.himalaya.data.event.LoginStateChangeEvent;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumDetailModel;
import com.ximalaya.ting.himalaya.data.response.pay.ResOrderInfo;
import com.ximalaya.ting.himalaya.data.share.AlbumShareModel;
import com.ximalaya.ting.himalaya.db.entity.AlbumEntity;
import com.ximalaya.ting.himalaya.db.dao.AlbumDao;
import com.ximalaya.ting.himalaya.rx.bus.RxBus;
import com.ximalaya.ting.himalaya.fragment.ReportProblemFragment;
import com.ximalaya.ting.himalaya.fragment.UnlockAlbumDetailFragment;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarFragment;
import com.ximalaya.ting.himalaya.fragment.ShareDialogFragment;
import com.ximalaya.ting.himalaya.fragment.recorder.RecorderFragment;
import com.ximalaya.ting.himalaya.fragment.setting.AlbumSettingsFragment;
import com.ximalaya.ting.himalaya.fragment.album.AlbumEditFragment;
import com.ximalaya.ting.himalaya.fragment.ugc.DonateFragment;
import com.ximalaya.ting.android.framework.commoninterface.IHandleOk;
import com.ximalaya.ting.himalaya.listener.IParcelableHandlerCallBack;
import com.ximalaya.ting.himalaya.manager.AlbumInfoChangeManager;
import com.ximalaya.ting.himalaya.manager.AuthorizeChangeManager;
import com.ximalaya.ting.himalaya.manager.AutoDownloadSettingManager;
import com.ximalaya.ting.himalaya.manager.CommonRequests;
import com.ximalaya.ting.himalaya.manager.NotificationSettingManager;
import com.ximalaya.ting.himalaya.manager.SubscribeChangeManager;
import com.ximalaya.ting.himalaya.manager.download.AutoDownloadManager;
import com.ximalaya.ting.himalaya.utils.SnackbarUtils;
import com.ximalaya.ting.himalaya.utils.TabLayoutHelper;
import com.ximalaya.ting.himalaya.utils.TimeUtils;
import com.ximalaya.ting.himalaya.utils.ToolUtils;
import com.ximalaya.ting.himalaya.utils.Utils;
import com.ximalaya.ting.himalaya.widget.CommonAlbumFollowButton;
import com.ximalaya.ting.himalaya.widget.CommonBottomDialogFragment;
import com.ximalaya.ting.himalaya.widget.CommonProgressDialog;
import com.ximalaya.ting.himalaya.widget.PaidChannelCoverView;
import com.ximalaya.ting.himalaya.widget.TextViewWithVLogo;
import com.ximalaya.ting.himalaya.widget.lazyviewpager.LazyFragmentPagerAdapter;
import com.ximalaya.ting.himalaya.widget.lazyviewpager.LazyViewPager;
import com.ximalaya.ting.oneactivity.FragmentIntent;
import com.ximalaya.ting.utils.BackPressHelper;
import com.ximalaya.ting.utils.DrawableUtils;
import com.ximalaya.ting.utils.ImageBlurUtils;
import com.ximalaya.ting.utils.PreferenceHelper;
import com.ximalaya.ting.utils.PreferenceUtils;
import com.ximalaya.ting.android.framework.manager.StatusBarManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Implements AlbumDetailView so the presenter can report results back. Only the album-detail
 * success and failure callbacks do any work here. The four pay and order callbacks have empty
 * bodies.
 */
public class AlbumDetailFragment extends ToolBarFragment<AlbumDetailPresenter> implements AlbumDetailView {

    @BindView(R.id.rl_head_container) RelativeLayout mHeadContainer;
    @BindView(R.id.view_album_cover) PaidChannelCoverView mAlbumCover;
    @BindView(R.id.img_head_container_bg) ImageView mAlbumBgCover;
    @BindView(R.id.tv_album_title) TextView mTvAlbumTitle;
    @BindView(R.id.tv_album_author) TextViewWithVLogo mAuthorTitle;
    @BindView(R.id.iv_download_setting) ImageView mIvAutoDownloadSetting;
    @BindView(R.id.iv_notify_setting) ImageView mIvNotifySetting;
    @BindView(R.id.ll_album_statistic) LinearLayout mStatisticLayout;
    @BindView(R.id.tv_play_count) TextView mPlayCountTv;
    @BindView(R.id.tv_follow_count) TextView mFollowCountTv;
    @BindView(R.id.ll_follow_area) LinearLayout mFollowArea;
    /**
     * The header follow button. mTvTitleFollow is its twin in the collapsed title bar. showAlbum
     * binds both to the same album model, and the subscribe listener refreshes both, so they never
     * show different states.
     */
    @BindView(R.id.tv_follow) CommonAlbumFollowButton mTvFollow;
    @BindView(R.id.tv_record) View mTvRecord;
    @BindView(R.id.tv_title_follow) CommonAlbumFollowButton mTvTitleFollow;
    @BindView(R.id.tv_title_record) View mTvTitleRecord;
    @BindView(R.id.rl_title_main) RelativeLayout mRlTitleMain;
    @BindView(R.id.iv_title_cover) ImageView mIvTitleCover;
    @BindView(R.id.tab_layout) TabLayout mTabLayout;
    @BindView(R.id.vp_content) LazyViewPager mViewPager;
    @BindView(R.id.app_bar_layout) AppBarLayout mAppBarLayout;
    @BindView(R.id.status_bar) View mStatusBar;
    @BindView(R.id.iv_menu_more) ImageView mMoreButton;
    @BindView(R.id.iv_menu_share) ImageView mShareButton;
    @BindView(R.id.iv_menu_support) ImageView mSupportButton;
    @BindView(R.id.view_tab_line) View mTabLine;
    @BindView(R.id.ll_raise_count) LinearLayout mRaiseCountLayout;
    @BindView(R.id.ll_tag) LinearLayout mLlTag;
    @BindView(R.id.ll_member) RelativeLayout mLlMember;

    /**
     * The toolbar is drawn over the header. On Lollipop and later, onViewCreated then pushes it
     * down by the status-bar height.
     */
    protected boolean isToolbarOverlay() {
        return true;
    }

    @Override
    protected boolean isShowToolbarDivider() {
        return false;
    }

    /**
     * Created on first use by showSettingPopup and reused after that. The subscribe listener
     * dismisses it when the album stops being subscribed.
     */
    @Nullable
    private PopupWindow settingPopup;

    /**
     * Set once by setupViewPager. The pager adapter's list holds the strong references, and every
     * use here checks get() for null before touching a child.
     */
    private WeakReference<AlbumDetailListFragment> listFragmentRef;
    private WeakReference<AlbumDetailIntroFragment> introFragmentRef;
    private WeakReference<AlbumRelativePlaylistFragment> relativeFragmentRef;
    /**
     * Each of these views comes from a ViewStub and is inflated only when first needed: the
     * batch-download bar on the list fragment's first unrecognised String command, the removed
     * page for status-2 albums, and the empty page on load failure. They are cached because after
     * inflation the stub is gone and findViewById returns null.
     */
    private View batchDownloadView;
    private View removedView;
    private View emptyView;

    /**
     * initArguments sets this by comparing the album's uid with the logged-in uid. It decides
     * which buttons appear, which menu item is offered, the screen type used in tracking, and
     * which listener set is registered and later removed.
     */
    private boolean isOwner = false;
    private boolean isAlbumDescMode;
    /**
     * The value -1 means the caller supplied no count. This happens for every entry point except
     * startWithUnread. These values, together with openFrom, requestPageId and isAlbumDescMode,
     * are only forwarded to AlbumDetailListFragment.newInstance.
     */
    private int newTrackCount = -1;
    private int defaultUnread = -1;
    private int freeUnread = -1;
    private int paidUnread = -1;
    private int requestPageId;

    /**
     * The app-bar offset in pixels at which the toolbar becomes fully opaque. globalLayoutListener
     * measures it. While it is still 0, onOffsetChanged does nothing, which also keeps the alpha
     * division from dividing by zero.
     */
    private float scrollThreshold = 0;
    /**
     * isStatusBarDark becomes true only while the collapsed title bar is shown. Together with
     * night mode, it selects dark status-bar text and a black back arrow. isTitleShown makes those
     * changes happen only when the state actually switches.
     */
    private boolean isTitleShown = false;
    private boolean isStatusBarDark;

    /**
     * The last selection count sent by the list fragment. It is reported as number_of_chosen when
     * the batch download button is tapped.
     */
    private int chosenCount = 0;

    /**
     * True from a detail request until the album is shown or the failure is handled. While true,
     * the app-bar fade is suspended and the delayed loading dialog is created. onAlbumDetailFailed
     * acts only while it is true.
     */
    private boolean isLoading = false;
    private CommonProgressDialog loadingDialog;
    /**
     * Only setAutoDownload on this instance changes this flag. When true, leaving the screen by
     * back press starts auto download for the album.
     */
    private boolean isAutoDownloadOn = false;

    /**
     * Makes setupViewPager a no-op after its first run on this instance, so tabs and child
     * fragments are not built twice.
     */
    private boolean tabsInitialized = false;
    private long albumId;

    /**
     * The model every listener and click handler reads. initArguments sets it from the arguments,
     * showAlbum replaces it with each loaded model, and the change listeners mutate it in place.
     */
    AlbumModel album;

    /**
     * Per-album store for auto-download and new-episode-alert settings. It is read when showing
     * the setting icons and written by setAutoDownload.
     */
    private AlbumDao downloadSettingsDb = AlbumDao.getInstance();

    /**
     * Set to 1 by startWithUnread. It is 273 from startFromAlbum and is also 273 by default when
     * the key is missing, as with newInstance.
     */
    private int openFrom;

    /**
     * Every key written here is read back by initArguments. The unread counters and page id reach
     * the episode list fragment unchanged.
     */
    public static void startWithUnread(BaseFragment fragment, @NonNull AlbumModel albumModel, int trackCnt, int defaultUnread, int freeUnread, int paidUnread, int requestPageId, boolean isAlbumDescMode, ViewDataModel dataModel) {
        FragmentIntent intent = new FragmentIntent(fragment, AlbumDetailFragment.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_album_model", albumModel);
        bundle.putInt("key_new_track_count", trackCnt);
        bundle.putInt("key_default_unread", defaultUnread);
        bundle.putInt("key_free_unread", freeUnread);
        bundle.putInt("key_paid_unread", paidUnread);
        bundle.putInt("key_request_page_id", requestPageId);
        bundle.putInt("key_open_from", 1);
        bundle.putBoolean("key_is_album_desc",isAlbumDescMode);
        bundle.putParcelable("key_view_data_model", dataModel);
        intent.setArguments(bundle);
        fragment.startFragment(intent);
    }

    /**
     * Without the counter keys, initArguments falls back to -1 for each count, 1 for the page id
     * and false for description mode.
     */
    public static void startFromAlbum(BaseFragment fragment, @NonNull AlbumModel albumModel, ViewDataModel dataModel) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_album_model", albumModel);
        bundle.putParcelable("key_view_data_model", dataModel);
        bundle.putInt("key_open_from", 273);
        FragmentIntent intent = new FragmentIntent(fragment, AlbumDetailFragment.class);
        intent.setArguments(bundle);
        fragment.startFragment(intent);
    }

    /**
     * Passes false, so the model carries uid -1 and is not treated as the user's own.
     */
    public static AlbumDetailFragment newInstance(long albumId) {
        return newInstance(albumId, false);
    }

    /**
     * For the older screens that open the page by album id alone. isOwner gives the album the
     * logged-in uid, so initArguments marks it as the user's own.
     */
    public static AlbumDetailFragment newInstance(long albumId, boolean isOwner) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_album_model", new AlbumModel(albumId, null, isOwner ? LoginManager.getInstance().getUid() : -1));
        AlbumDetailFragment fragment = new AlbumDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initArguments(@NonNull Bundle args) {
        album = args.getParcelable("key_album_model");
        albumId = album.getAlbumId();
        isOwner = album.getUid() == LoginManager.getInstance().getUid();
        newTrackCount = args.getInt("key_new_track_count", -1);
        defaultUnread = args.getInt("key_default_unread", -1);
        freeUnread = args.getInt("key_free_unread", -1);
        paidUnread = args.getInt("key_paid_unread", -1);
        openFrom = args.getInt("key_open_from", 273);
        requestPageId = args.getInt("key_request_page_id", 1);
        isAlbumDescMode = args.getBoolean("key_is_album_desc", false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_detail;
    }

    @Override
    protected void createPresenter() {
        presenter = new AlbumDetailPresenter(this);
    }

    /**
     * Registered only when the user is logged out as the view is created. On any login-state
     * change, it refreshes authorisation for this album and silently refreshes the episode list.
     * setupViewPager has already run, so listFragmentRef is set by the time an event arrives. The
     * subscription is handed to the bus under this fragment.
     */
    private void subscribeLoginEvents() {
        Subscription rxSubscription = RxBus.getInstance().toObservable(LoginStateChangeEvent.class).subscribe(new Action1() {
            @Override
            public void call(Object event) {
                onLoginStateChanged((LoginStateChangeEvent) event);
            }

            public void onLoginStateChanged(LoginStateChangeEvent loginEvent) {
                presenter.refreshAuthorizeInfo(albumId);

                if (listFragmentRef.get() != null) {
                    listFragmentRef.get().mRecyclerView.performRefresh(false);
                }

            }
        });
        RxBus.getInstance().addSubscription(this, rxSubscription);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On Lollipop and later, the status-bar strip view is sized to the real status-bar height
        // and made transparent. onOffsetChanged fades it together with the toolbar background,
        // starting from alpha 0 set just below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((ViewGroup.MarginLayoutParams) toolBar.getLayoutParams()).topMargin += StatusBarManager.getStatusBarHeight(activity);
            mStatusBar.getBackground().mutate().setAlpha(0);
            mStatusBar.getLayoutParams().height = StatusBarManager.getStatusBarHeight(activity);
        }
        StatusBarManager.setStatusBarTextColor(activity, isStatusBarDark && !Utils.isNightMode());
        toolBar.getBackground().mutate().setAlpha(0);

        backButton.setImageDrawable(DrawableUtils.getTintedDrawable(getContext(), R.mipmap.ic_back, isStatusBarDark ? "#000000" : "#FFFFFF"));
        // Owners cannot follow their own album, so both follow buttons are disabled before any
        // data arrives.
        if (isOwner) {
            mTvTitleFollow.setEnabled(false);
            mTvFollow.setEnabled(false);
        }

        setTitle("");
        setupViewPager();

        isLoading = true;

        // The third argument is true when the model is null or the album is not paid. It is passed
        // on to the presenter without further use here.
        presenter.loadAlbumDetail(albumId, false,
                album == null || !album.isPaid());

        // Everything below waits for the enter animation to finish. The loading dialog is created
        // only if the request is still pending at that point, and shows after a further 300 ms
        // through delayShow. Change listeners are registered here, so changes made before the
        // animation ends are not observed.
        doAfterAnimation(new IHandleOk() {
            @Override
            public void onReady() {
                if (canUpdateUi()) {
                    isStatusBarDark = false;
                    setupAppBarListener();
                    if (isLoading) {
                        loadingDialog = new CommonProgressDialog(getContext());
                        loadingDialog.setCanceledOnTouchOutside(false);
                        loadingDialog.delayShow(300);
                    }
                }

                // Owner branch: all four buttons are hidden for now. showAlbum shows mTvRecord
                // later, and the app-bar listener shows mTvTitleRecord once collapsed. Both record
                // views share one listener, which logs a click and opens the recorder with request
                // code 1.
                if (isOwner) {
                    mTvFollow.setVisibility(View.GONE);
                    mTvRecord.setVisibility(View.GONE);
                    mTvTitleFollow.setVisibility(View.GONE);
                    mTvTitleRecord.setVisibility(View.GONE);

                    // The clickListener field of this anonymous Action is initialised when the
                    // Action is constructed, so it is already set when apply runs for each view.
                    ButterKnife.apply(new View[]{mTvRecord, mTvTitleRecord}, new ButterKnife.Action<View>() {
                        @Override
                        public void apply(@NonNull View view, int index) {
                            view.setOnClickListener(clickListener);
                        }

                        View.OnClickListener clickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ViewDataModel recorderEntranceDataModel = screenDataModel.cloneBaseDataModel();
                                recorderEntranceDataModel.itemType = "record";
                                recorderEntranceDataModel.sectionType = "header";
                                new DataTrack.Builder().event("Item Click").viewDataModel(recorderEntranceDataModel).build();

                                FragmentIntent intent = new FragmentIntent(AlbumDetailFragment.this, RecorderFragment.class);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("key_view_data_model", recorderEntranceDataModel);
                                intent.setArguments(bundle);
                                startFragmentForResult(intent, 1);
                            }
                        };
                    });

                    // Only owners listen for album edits, and onDestroyView removes this listener
                    // in its owner branch.
                    AlbumInfoChangeManager.addAlbumChangeListener(albumInfoListener);

                } else {
                    mTvTitleFollow.setVisibility(View.GONE);
                    mTvRecord.setVisibility(View.GONE);
                    if (isLoading) { // the album may have been shown before the animation ended
                        mTvFollow.setVisibility(View.GONE);
                    }
                    mTvTitleRecord.setVisibility(View.GONE);

                    // The one-time follow guide is installed only while its preference flag is
                    // unset. A tap on an already-selected button is an unfollow and is ignored.
                    // The posted check runs after the button has handled the tap, and shows the
                    // popup only if the album is now followed, the flag is still unset and the UI
                    // is alive. It then stores the flag and removes this listener.
                    if (!isOwner && !PreferenceHelper.getInstance().getBoolean("key_has_shown_album_switch_guide")) {
                        mTvFollow.setOnFollowClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mTvFollow.isSelected()) return;

                                handler.post(new Runnable() { //properties not updated until next call stack
                                    @Override
                                    public void run() {
                                        if (!PreferenceHelper.getInstance().getBoolean("key_has_shown_album_switch_guide") && mTvFollow.isSelected() && canUpdateUi()) {
                                            showSettingPopup();
                                            PreferenceHelper.getInstance().putBoolean("key_has_shown_album_switch_guide", true);
                                            mTvFollow.setOnFollowClickListener(null);
                                        }
                                    }
                                });
                            }
                        });
                    }

                    // Registered only for non-owners, matching the non-owner branch of
                    // onDestroyView.
                    SubscribeChangeManager.addSubscribeChangeListener(subscribeListener);
                    NotificationSettingManager.addSettingChangeListener(notificationSettingListener);
                    AutoDownloadSettingManager.addSettingChangeListener(autoDownloadSettingListener);
                }

                // Registered for owners and non-owners alike. Any donate result triggers a fresh
                // detail load.
                subscribeDonateEvents();
            }
        });

        if (LoginManager.getInstance().isLoggedOut()) {
            subscribeLoginEvents();
        }
    }

    /**
     * Registered by showAlbum for paid albums and removed in onDestroyView. For this album it
     * refreshes authorisation, copies the new state into the model and re-renders. verifyType -1
     * leaves the author badge as it was.
     */
    private AuthorizeChangeManager.AuthorizeChangeListener authorizeListener = new AuthorizeChangeManager.AuthorizeChangeListener() {
        @Override
        public void onAuthorizeChanged(long albumId, boolean authorizeState, AuthorizeChangeManager.ContinuousSubscribeStatus status) {
            if (AlbumDetailFragment.this.albumId == albumId) {
                presenter.refreshAuthorizeInfo(AlbumDetailFragment.this.albumId);

                album.setAuthorized(authorizeState);

                // on a successful continuous subscription, take the expiry time from the database and derive the next billing date
                if (authorizeState){
                    album.setContinuousSubscribed(status.isContinuousSubscribed());
                    album.setContinuousSubscribeStatus(status.getStatus());

                    // Only a successful continuous subscription reads the stored album entity. Its
                    // expiry time gives a month gap, and TimeUtils turns that gap into the next
                    // billing date. If no entity is stored, both values stay unchanged.
                    if (status == AuthorizeChangeManager.ContinuousSubscribeStatus.CONTINUOUS_SUBSCRIBE_SUCCESS){
                        AlbumEntity entity = AlbumDao.getInstance().getAlbum(albumId);

                        if (entity!=null){
                            album.setProductExpireTime(entity.getProductExpireTime());
                            int month = TimeUtils.getGapMonth(entity.getProductExpireTime());
                            String curDay = TimeUtils.getCurDayOfNextAddedMonths(month);
                            album.setNextBillingDate(curDay);
                        }
                    }
                }
                showAlbum(album,-1);

            }
        }
    };


    /**
     * Runs once and removes itself on the first layout pass. The threshold is the follow area's
     * bottom edge minus the toolbar and status-bar heights. For example, y 600, height 100,
     * toolbar 168 and status bar 72 give 460 px of scrolling before the toolbar is fully opaque.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (getView() != null) {
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            scrollThreshold = mFollowArea.getY() + mFollowArea.getHeight() - toolBar.getHeight() - StatusBarManager.getStatusBarHeight(activity);
        }
    };

    /**
     * Reacts only to successful changes for this album. Both follow buttons re-read the model.
     * When subscribed, the alert and auto-download icons show the stored settings. When
     * unsubscribed, the icons are hidden and any open guide popup is closed.
     */
    private SubscribeChangeManager.SubscribeChangeListener subscribeListener = new SubscribeChangeManager.SubscribeChangeListener() {
        @Override
        public void onSubscribeStateChanged(boolean success, long albumId, boolean isSubscribe) {
            if (success && albumId == album.getAlbumId()) {
                album.setSubscribed(isSubscribe);
                mTvFollow.refreshBtn();
                mTvTitleFollow.refreshBtn();

                if (!isOwner && album.isSubscribed()) {
                    boolean isNewEpisodeAlertOn = downloadSettingsDb.isNewEpisodeAlertEnabled(AlbumDetailFragment.this.albumId);
                    album.setNewEpisodeAlertOn(isNewEpisodeAlertOn);
                    mIvNotifySetting.setSelected(isNewEpisodeAlertOn);
                    mIvAutoDownloadSetting.setSelected(downloadSettingsDb.isAutoDownloadEnabled(AlbumDetailFragment.this.albumId));
                    mIvNotifySetting.setVisibility(View.VISIBLE);
                    mIvAutoDownloadSetting.setVisibility(View.VISIBLE);
                } else {
                    mIvNotifySetting.setVisibility(View.GONE);
                    mIvAutoDownloadSetting.setVisibility(View.GONE);
                    if (settingPopup != null) {
                        settingPopup.dismiss();
                    }
                }
            }
        }
    };

    /**
     * A negative album id is treated as a change that applies to every album. In that case the
     * passed flag is ignored and this album's value is re-read from the store.
     */
    private NotificationSettingManager.NotificationSettingChangeListener notificationSettingListener = new NotificationSettingManager.NotificationSettingChangeListener() {
        @Override
        public void onNotificationSettingChanged(long albumId, boolean isEnabled) {
            if (albumId < 0 || AlbumDetailFragment.this.albumId == albumId) {
                if (albumId < 0) {
                    isEnabled = downloadSettingsDb.isNewEpisodeAlertEnabled(AlbumDetailFragment.this.albumId);
                }

                if (album != null) {
                    album.setNewEpisodeAlertOn(isEnabled);
                }
                mIvNotifySetting.setSelected(isEnabled);
            }
        }
    };

    /**
     * setAutoDownload stores and broadcasts the change but never sets the icon itself. For
     * non-owners the icon follows the broadcast through this listener.
     */
    private AutoDownloadSettingManager.AutoDownloadSettingChangeListener autoDownloadSettingListener = new AutoDownloadSettingManager.AutoDownloadSettingChangeListener() {
        @Override
        public void onAutoDownloadSettingChanged(long albumId, boolean isEnabled) {
            if (AlbumDetailFragment.this.albumId == albumId) {
                mIvAutoDownloadSetting.setSelected(isEnabled);
            }
        }
    };

    /**
     * Owner-only merge of an edited album. Empty titles or covers leave the current ones in place,
     * and loadCover skips an unchanged path. Tracks are copied over whatever they hold.
     */
    private AlbumInfoChangeManager.AlbumInfoChangeListener albumInfoListener = new AlbumInfoChangeManager.AlbumInfoChangeListener() {
        @Override
        public void onAlbumInfoChanged(@NonNull AlbumModel albumModel) {
            if(albumModel.getAlbumId() != albumId) {
                return;
            }

            if (!TextUtils.isEmpty(albumModel.getTitle())) {
                album.setTitle(albumModel.getTitle());
                mTvAlbumTitle.setText(albumModel.getTitle());
            }

            String coverPath = Utils.getAlbumCover(albumModel);
            if (!TextUtils.isEmpty(coverPath)) {
                loadCover(coverPath);
                album.setCoverOrigin(albumModel.getCoverOrigin());
            }

            album.setTracks(albumModel.getTracks());
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        AuthorizeChangeManager.removeAuthorizeChangeListener(authorizeListener);
        if (!isOwner) {
            SubscribeChangeManager.removeSubscribeChangeListener(subscribeListener);
            NotificationSettingManager.removeSettingChangeListener(notificationSettingListener);
            AutoDownloadSettingManager.removeSettingChangeListener(autoDownloadSettingListener);
        } else {
            AlbumInfoChangeManager.removeAlbumChangeListener(albumInfoListener);
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (getView() != null) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                getView().getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
            } else {
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            }
        }
    }

    @OnClick(R.id.iv_menu_share)
    void onClickMenuShare() {
        if (isOwner) {
            if (!album.isPublic()) {
                SnackbarUtils.showMultiLineToast(getContext(),R.string.toast_private_podcast_cannot_share);
                return;
            } else if (album.getStatus() == 2) {
                SnackbarUtils.showMultiLineToast(getContext(),R.string.toast_removed_channel_cannot_share);
                return;
            }
        }
        ViewDataModel dataModel = screenDataModel.cloneBaseDataModel();
        dataModel.itemType = "share";
        new DataTrack.Builder().event("Item Click").viewDataModel(dataModel).build();

        dataModel.sectionType = "share";
        ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
        shareDialogFragment.setShareModel(new AlbumShareModel(album));
        shareDialogFragment.setViewDataModel(dataModel);
        shareDialogFragment.show(getFragmentManager(), "ShareDialogFragment");
    }

    @OnClick(R.id.iv_menu_more)
    void onClickMenuMore() {
        int dialogItem;
        if (!isOwner) {
            dialogItem = R.string.action_report;
        } else {
            dialogItem = R.string.action_edit;
        }

        int[] items = new int[]{dialogItem};
        final ViewDataModel dataModel = screenDataModel.cloneBaseDataModel();
        dataModel.itemType = "more-option";
        DataTrackHelper.setTrackViewData(album, dataModel, null);
        new DataTrack.Builder().event("Item Click").viewDataModel(dataModel).build();

        dataModel.sectionType = "overflow";
        final CommonBottomDialogFragment dialog = CommonBottomDialogFragment.newInstance(new CommonDialogModel(items));
        dialog.show(getFragmentManager(), "CommonBottomDialogFragment");
        dialog.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                handleItemClick(view, (BaseDialogModel) item, position);
            }

            @Override
            public void onItemLongClick(View view, Object item, int position) {
                handleItemLongClick(view, (BaseDialogModel) item, position);
            }

            public void handleItemClick(View view, BaseDialogModel item, int position) {
                dialog.dismissAllowingStateLoss();
                // A null item or a negative position is logged as a cancel and handled no further.
                if (item == null || position < 0) {
                    dataModel.itemType = "cancel";
                    new DataTrack.Builder().event("Item Click").viewDataModel(dataModel).build();
                    return;
                }

                if (getContext().getString(R.string.action_report).equals(item.title)) {
                    dataModel.itemType = "report";
                    openReportPage(dataModel);
                } else if (getContext().getString(R.string.action_edit).equals(item.title)) {
                    dataModel.itemType = "channel-edit";
                    Bundle bundle = new Bundle();
                    bundle.putLong("album_id", albumId);
                    bundle.putString("key_cover_path", Utils.getAlbumCover(album));
                    bundle.putString("key_album_title", album.getTitle());
                    bundle.putParcelable("key_view_data_model", dataModel);
                    FragmentIntent intent = new FragmentIntent(AlbumDetailFragment.this, AlbumEditFragment.class);
                    intent.setArguments(bundle);
                    startFragment(intent);
                }
                // Logged after navigating, with the itemType chosen above. A title matching
                // neither string is still logged, as more-option.
                new DataTrack.Builder().event("Item Click").viewDataModel(dataModel).build();
            }

            public void handleItemLongClick(View view, BaseDialogModel item, int position) {
            }
        });
    }

    // Run by the main screen when the user comes back from an app the share sheet opened.
    private final BackPressHelper.OnBackPressListener backPressListener = new BackPressHelper.OnBackPressListener() {
        @Override
        public void onBackPressed(android.content.Context context) {
            if (canUpdateUi()) {
                StatusBarManager.setStatusBarTextColor(activity, isStatusBarDark && !Utils.isNightMode());
            }
        }
    };

    @Override
    public void onMyResume() {
        super.onMyResume();
        BackPressHelper.register(backPressListener);
        StatusBarManager.setStatusBarTextColor(activity, isStatusBarDark && !Utils.isNightMode());
        ViewDataModel dataModel = screenDataModel.cloneBaseDataModel();
        dataModel.addProperties("channel_premium", String.valueOf(album.isPaid()));

        if (album.isPaid()){
            dataModel.addProperties("channel_membership", String.valueOf(album.isAuthorized()));
        }

        if (!DataTrackHelper.isActivityResuming()) {
            new DataTrack.Builder().viewDataModel(dataModel).event("Screen Impression").build();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
            loadingDialog = null;
            return false;
        }

        if (listFragmentRef != null && listFragmentRef.get() != null) {
            AlbumDetailListFragment fragment = listFragmentRef.get();
            if (fragment.isAdded() && fragment.handleBackPressed()) {
                return true;
            }
        }

        if (isAutoDownloadOn) {
            AutoDownloadManager.getInstance().startAutoDownload(albumId);
        }
        return false;
    }

    /**
     * Renders a loaded album, or sends null to the failure path. verifyType -1 keeps the current
     * author badge. A status-2 album viewed by someone else replaces the tabs with the removed
     * page. Every other album refreshes the child fragments, statistics, membership badge and
     * perks row.
     */
    public void showAlbum(AlbumModel albumModel,int verifyType) {
        setTitle("");
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (albumModel == null) {
            onAlbumDetailFailed(-1, "");
        } else {
            StatusBarManager.setStatusBarTextColor(activity, isStatusBarDark && !Utils.isNightMode());
            backButton.setImageDrawable(DrawableUtils.getTintedDrawable(getContext(), R.mipmap.ic_back, isStatusBarDark ? "#000000" : "#FFFFFF"));

            mMoreButton.setVisibility(View.VISIBLE);
            mShareButton.setVisibility(View.VISIBLE);
            mHeadContainer.setVisibility(View.VISIBLE);
            if (removedView != null) {
                removedView.setVisibility(View.GONE);
            }

            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }

            // From here on, listeners and click handlers act on the new model.
            album = albumModel;
            // cover
            String coverPath = album.getValidCover();
            mAlbumCover.setPaidView(album.isPaid());
            mAlbumCover.setEarlyAccessView(album.isEarlyAccess());
            if (!TextUtils.isEmpty(coverPath)) {
                loadCover(coverPath);
            }

            // title
            if (!TextUtils.isEmpty(album.getTitle())) {
                mTvAlbumTitle.setText(album.getTitle());
            }

            // author
            if (verifyType != -1){
                mAuthorTitle.setVerifyType(verifyType);
            }
            mAuthorTitle.setUser(album.getUid());
            mAuthorTitle.setText(album.getNickname());

            // follow
            if (isOwner) {
                mTvFollow.setVisibility(View.GONE);
                mTvTitleFollow.setVisibility(View.GONE);
                mTvRecord.setVisibility(View.VISIBLE);
            } else {
                mTvRecord.setVisibility(View.GONE);
                mTvTitleRecord.setVisibility(View.GONE);

                mTvFollow.setVisibility(View.VISIBLE);
                mTvFollow.bindAlbum(album);
                mTvTitleFollow.bindAlbum(album);
            }
            // notify & auto-download
            if (!isOwner && album.isSubscribed()) {
                mIvNotifySetting.setSelected(album.isNewEpisodeAlertOn());
                mIvAutoDownloadSetting.setSelected(downloadSettingsDb.isAutoDownloadEnabled(albumId));
                mIvNotifySetting.setVisibility(View.VISIBLE);
                mIvAutoDownloadSetting.setVisibility(View.VISIBLE);
            } else {
                mIvNotifySetting.setVisibility(View.GONE);
                mIvAutoDownloadSetting.setVisibility(View.GONE);
            }

            mTvTitleFollow.setViewDataModel(screenDataModel);
            mTvFollow.setViewDataModel(screenDataModel);
            if (album.getStatus() == 2 && !isOwner) {
                if (removedView == null) {
                    ViewStub viewStub = (ViewStub) findViewById(R.id.vs_album_removed);
                    if (viewStub != null) {
                        removedView = viewStub.inflate();
                    }
                }
                removedView.setVisibility(View.VISIBLE);
                mStatisticLayout.setVisibility(View.INVISIBLE);
                mTvTitleFollow.setVisibility(View.INVISIBLE);
                mTabLayout.setVisibility(View.GONE);
                mViewPager.setVisibility(View.GONE);
            } else {
                if (removedView != null) {
                    removedView.setVisibility(View.GONE);
                }
                if (introFragmentRef != null && introFragmentRef.get() != null) {
                    introFragmentRef.get().setAlbum(album);
                    introFragmentRef.get().updateViews();
                }

                if (relativeFragmentRef != null && relativeFragmentRef.get() != null) {
                    relativeFragmentRef.get().setAlbum(album);
                }

                // Fan support needs both the flag and reward info. The support button is shown
                // only to other users. Its guide is marked as shown before it is posted, so it
                // appears at most once. Posting lets the newly visible button be laid out before
                // showSupportGuide reads its position.
                if (album.isFanSupportOn() && album.getRewardInfo() != null) {
                    if (!isOwner) {
                        mSupportButton.setVisibility(View.VISIBLE);
                        if (!PreferenceUtils.getBoolean("key_has_shown_support_guide")) {
                            PreferenceUtils.putBoolean("key_has_shown_support_guide", true);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showSupportGuide();
                                }
                            });
                        }
                    }
                    mRaiseCountLayout.setVisibility(View.VISIBLE);
                    TextView raiseCountTv = (TextView) mRaiseCountLayout.findViewById(R.id.tv_raise_count);
                    // The positivity test uses getBdTotalAmount, while the text shows
                    // getTotalAmount after a dollar sign. A non-positive value shows "$0".
                    if (album.getRewardInfo().getBdTotalAmount() > 0) {
                        raiseCountTv.setText("$"+album.getRewardInfo().getTotalAmount());
                    } else {
                        raiseCountTv.setText("$0");
                    }

                    mStatisticLayout.findViewById(R.id.space_raise_count).setVisibility(View.GONE);
                } else {
                    mStatisticLayout.findViewById(R.id.space_raise_count).setVisibility(View.VISIBLE);
                }

                mPlayCountTv.setText(Utils.getFixedNumber(album.getPlayTimes()));
                mFollowCountTv.setText(Utils.getFixedNumber(album.getSubscribeCount()));
                mStatisticLayout.setVisibility(View.VISIBLE);
                mTabLayout.setVisibility(View.VISIBLE);
                mTabLine.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.VISIBLE);

                // The member badge needs a paid album that is either authorised or continuously
                // subscribed.
                if (albumModel.isPaid() && (albumModel.isAuthorized() || albumModel.isContinuousSubscribed())){
                    mLlMember.setVisibility(View.VISIBLE);
                }else {
                    mLlMember.setVisibility(View.GONE);
                }

                // A new listener instance is not created. The same authorizeListener field is
                // handed to the manager each time a paid album is shown.
                if (albumModel.isPaid()){
                    AuthorizeChangeManager.addAuthorizeChangeListener(authorizeListener);
                }

                // The perks row is shown only to non-members with at least one tag. It is cleared
                // first, so re-rendering does not duplicate tags.
                if (!albumModel.isContinuousSubscribed() && !albumModel.isAuthorized()){
                    if (albumModel.tagList!=null && albumModel.tagList.size()>0){
                        findViewById(R.id.ll_perks).setVisibility(View.VISIBLE);
                        mLlTag.removeAllViews();
                        // With one or two tags, every tag gets weight 1 and centring, so they
                        // share the row equally. With three or more, only the tag at index 1 gets
                        // weight 1, and the others keep their inflated layout params. For example,
                        // four tags leave only the second one stretched.
                        if (albumModel.tagList.size() < 3){
                            for (AlbumModel.TagInfo tagInfo : albumModel.tagList){
                                RelativeLayout rlTag = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_album_tag, mLlTag, false);
                                TextView textView = (TextView) rlTag.findViewById(R.id.tv_tag);
                                ImageView imageView = (ImageView) rlTag.findViewById(R.id.img_tag);

                                LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) rlTag.getLayoutParams();
                                params.weight = 1;
                                params.gravity = Gravity.CENTER;
                                rlTag.setLayoutParams(params);

                                RelativeLayout rlTagMain = (RelativeLayout) rlTag.findViewById(R.id.rl_tag);
                                RelativeLayout.LayoutParams mainParams= (RelativeLayout.LayoutParams) rlTagMain.getLayoutParams();
                                mainParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                rlTagMain.setLayoutParams(mainParams);

                                ImageLoader.getInstance().load(tagInfo.getCoverPath()).into(imageView).start();
                                textView.setText(tagInfo.getTitle());
                                mLlTag.addView(rlTag);
                            }
                        }else{
                            for (int i=0;i< albumModel.tagList.size();i++){
                                AlbumModel.TagInfo tagInfo = albumModel.tagList.get(i);
                                RelativeLayout rlTag = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_album_tag, mLlTag, false);
                                TextView textView = (TextView) rlTag.findViewById(R.id.tv_tag);
                                ImageView imageView = (ImageView) rlTag.findViewById(R.id.img_tag);
                                if (i == 1){
                                    LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) rlTag.getLayoutParams();
                                    params.weight = 1;
                                    params.gravity = Gravity.CENTER;
                                    rlTag.setLayoutParams(params);

                                    RelativeLayout rlTagMain = (RelativeLayout) rlTag.findViewById(R.id.rl_tag);
                                    RelativeLayout.LayoutParams mainParams= (RelativeLayout.LayoutParams) rlTagMain.getLayoutParams();
                                    mainParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                    rlTagMain.setLayoutParams(mainParams);
                                }

                                ImageLoader.getInstance().load(tagInfo.getCoverPath()).into(imageView).start();
                                textView.setText(tagInfo.getTitle());
                                mLlTag.addView(rlTag);
                            }
                        }

                    }else {
                        findViewById(R.id.ll_perks).setVisibility(View.GONE);
                    }
                }else {

                    findViewById(R.id.ll_perks).setVisibility(View.GONE);

                }
            }
        }
    }

    private void loadCover(String coverPath) {
        // The R.id.image_url tag on the cover view holds the last requested path, so repeated
        // calls with the same path load nothing. On success, the header background gets a blurred
        // copy and the title-bar cover gets the raw bitmap. On failure, the cover falls back to
        // the default image.
        String curCoverPath = (String) mAlbumCover.getImageView().getTag(R.id.image_url);
        if (curCoverPath == null || !curCoverPath.equals(coverPath)) {
            mAlbumCover.getImageView().setTag(R.id.image_url, coverPath);
            ImageLoader.getInstance().load(coverPath).listener(new ImageLoadCallback() {
                @Override
                public void onLoadComplete(Bitmap bitmap) {
                    if (bitmap != null) {
                        mAlbumBgCover.setImageBitmap(ImageBlurUtils.blur(getContext(), bitmap, 20, 30));
                        mIvTitleCover.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadFailed(Exception e) {
                    mAlbumCover.getImageView().setImageResource(R.mipmap.cover_detail_nor);
                }
            }).into(mAlbumCover.getImageView()).placeholder(R.mipmap.cover_detail_nor).error(R.mipmap.cover_detail_nor).with(this).start();
        }
    }

    @OnClick(R.id.btn_join)
    void onClickJoin() {
        UnlockAlbumDetailFragment.startWithAlbum(this,screenDataModel.cloneBaseDataModel(),album, 0);
        ViewDataModel dataModel = screenDataModel.cloneBaseDataModel();
        dataModel.itemType = "channel:join";
        dataModel.itemId = String.valueOf(albumId);
        dataModel.sectionType = "join";
        new DataTrack.Builder().viewDataModel(dataModel).event("Item Click").build();
    }

    @OnClick(R.id.iv_notify_setting)
    void onClickNotifySetting() {
        boolean isNotify = !mIvNotifySetting.isSelected();
        if (isNotify && !ToolUtils.areNotificationsEnabled(getContext())) {
            SnackbarUtils.showDownloadTrackToast(snackbarParent, R.string.toast_allow_send_notifications, R.string.toast_goto, new SnackbarActionListener() {
                @Override
                public void onActionClicked(SnackbarView snackbarView) {
                    ToolUtils.openNotificationSettings(activity);
                }
            });
        } else {
            CommonRequests.toggleAlbumSwitch(album, isNotify, true);
        }

        ViewDataModel dataModel = screenDataModel.cloneBaseDataModel();
        dataModel.itemType = isNotify ? "notify for channel" : "un-notify for channel";
        dataModel.itemId = String.valueOf(albumId);
        new DataTrack.Builder().event("Item Click").viewDataModel(dataModel).build();
    }

    @OnClick(R.id.iv_download_setting)
    void onClickAutoDownloadSetting() {
        boolean isAutoDownload = !mIvAutoDownloadSetting.isSelected();
        if (isAutoDownload) {
            setAutoDownload(true);
        } else {
            setAutoDownload(false);
        }

        ViewDataModel dataModel = screenDataModel.cloneBaseDataModel();
        dataModel.itemType = isAutoDownload ? "auto-download for channel" : "un-auto-download for channel";
        dataModel.itemId = String.valueOf(albumId);
        new DataTrack.Builder().event("Item Click").viewDataModel(dataModel).build();
    }

    @OnClick(R.id.iv_menu_support)
    void onClickDonateButton(View view) {
        final ViewDataModel dataModel = screenDataModel.cloneBaseDataModel();
        dataModel.itemType = "donate";
        DataTrackHelper.setTrackViewData(album, dataModel, null);
        new DataTrack.Builder().event("Item Click").viewDataModel(dataModel).build();
        if (LoginManager.getInstance().isLoggedOut()) {
            ToolUtils.startLoginDialogActivity(activity, dataModel, "support");
        } else {
            FragmentIntent intent = new FragmentIntent(this, DonateFragment.class);
            Bundle bundle = new Bundle();
            bundle.putLong("album_id", albumId);
            bundle.putString("key_album_title", album.getTitle());
            bundle.putString("key_cover_path", album.getValidCover());
            bundle.putLong("key_user_id", album.getUid());
            bundle.putParcelable("key_view_data_model", dataModel);
            intent.setArguments(bundle);
            startFragment(intent);
        }
    }

    private void setAutoDownload(boolean isAutoDownload) {
        // Persists and broadcasts the choice, then updates isAutoDownloadOn. Turning it on also
        // sets the global enable_auto_download preference, which this method never turns off.
        downloadSettingsDb.setAutoDownload(albumId, isAutoDownload);
        AutoDownloadSettingManager.notifyAutoDownloadSettingChanged(albumId, isAutoDownload);

        int messageResId;
        if (isAutoDownload) {
            isAutoDownloadOn = true;
            PreferenceHelper.getInstance().putBoolean("enable_auto_download", true);
            messageResId = R.string.toast_auto_download_turned_on;
        } else {
            isAutoDownloadOn = false;
            messageResId = R.string.toast_auto_download_turned_off;
        }

        // The static AlbumDao.autoDownloadAlbumIds collection counts distinct albums toggled, for
        // on or off, up to three. Toggling albums A and B gives plain toasts. The first toggle of
        // a third distinct album C makes the size 3 and swaps the toast for a snackbar with a
        // manage action. After that the collection no longer grows, so plain toasts return.
        if (AlbumDao.autoDownloadAlbumIds.size() < 3 && !AlbumDao.autoDownloadAlbumIds.contains(albumId)) {
            AlbumDao.autoDownloadAlbumIds.add(albumId);
            if (AlbumDao.autoDownloadAlbumIds.size() == 3) {
                messageResId = R.string.toast_bulk_manage_auto_downloads;
            }
        }

        if (messageResId != R.string.toast_bulk_manage_auto_downloads) {
            SnackbarUtils.showToast(snackbarParent, messageResId);
        } else {
            SnackbarUtils.showDownloadTrackToast(snackbarParent, messageResId, R.string.manage, new SnackbarActionListener() {
                @Override
                public void onActionClicked(SnackbarView snackbarView) {
                    FragmentIntent intent = new FragmentIntent(AlbumDetailFragment.this, AlbumSettingsFragment.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("key_view_data_model", screenDataModel.cloneBaseDataModel());
                    intent.setArguments(bundle);
                    startFragment(intent);
                }
            });
        }
    }

    private void setupAppBarListener() {
        // Registered after the enter animation. The alpha is the absolute offset divided by
        // scrollThreshold, capped at 1. For example, threshold 460 and offset -230 give 0.5, or
        // alpha 127, on both the toolbar and the status-bar strip.
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (isLoading) {
                    return;
                }
                if (scrollThreshold != 0) {
                    float alpha = Math.abs(verticalOffset) * 1.0f / scrollThreshold;
                    alpha = (alpha >= 1.f) ? 1.f : alpha;
                    if (toolBar.getBackground() != null) {
                        toolBar.getBackground().mutate().setAlpha((int) (alpha * 0xFF));
                        mStatusBar.getBackground().mutate().setAlpha((int) (alpha * 0xFF));
                    }
                    // Once fully collapsed, the title-bar button fades in over the next 13 dp. At
                    // three times density that is 39 px, so offset -480 gives (480-460)/39, about
                    // 0.51, or alpha 130. Owners get the record button, and removed albums get
                    // neither button.
                    if (alpha >= 1.f) {
                        mRlTitleMain.setVisibility(View.GONE);
                        float tAlpha = (Math.abs(verticalOffset) - scrollThreshold) * 1.0f / DensityUtils.dp2px(13);
                        tAlpha = (tAlpha >= 1.f) ? 1.f : tAlpha;
                        if (isOwner) {
                            mTvTitleFollow.setVisibility(View.GONE);
                            mTvTitleRecord.setVisibility(View.VISIBLE);
                            mTvTitleRecord.getBackground().mutate().setAlpha((int) (tAlpha * 0xFF));
                        } else if (album.getStatus() != 2) {
                            mTvTitleRecord.setVisibility(View.GONE);
                            mTvTitleFollow.setVisibility(View.VISIBLE);
                            mTvTitleFollow.getBackground().mutate().setAlpha((int) (tAlpha * 0xFF));
                        } else {
                            mTvTitleRecord.setVisibility(View.GONE);
                            mTvTitleFollow.setVisibility(View.GONE);
                        }

                        mIvTitleCover.setVisibility(View.VISIBLE);

                        // The back-arrow tint and status-bar text change only when the collapsed
                        // state actually switches, not on every offset.
                        if (!isTitleShown) {
                            backButton.setImageDrawable(DrawableUtils.getTintedDrawable(getContext(), R.mipmap.ic_back, "#000000"));
                            isTitleShown = true;
                            isStatusBarDark = true;
                            StatusBarManager.setStatusBarTextColor(activity, isStatusBarDark && !Utils.isNightMode());
                        }
                    } else {
                        mRlTitleMain.setVisibility(View.VISIBLE);
                        mTvTitleFollow.setVisibility(View.GONE);
                        mIvTitleCover.setVisibility(View.GONE);
                        mTvTitleRecord.setVisibility(View.GONE);
                        if (isTitleShown) {
                            backButton.setImageDrawable(DrawableUtils.getTintedDrawable(getContext(), R.mipmap.ic_back, "#FFFFFF"));
                            isTitleShown = false;
                            isStatusBarDark = false;
                            StatusBarManager.setStatusBarTextColor(activity, isStatusBarDark && !Utils.isNightMode());
                        }
                    }
                }
            }
        });

        // Starts the one-shot measurement of scrollThreshold. Until it completes, offsets are
        // ignored.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    private void showSettingPopup() {
        // The popup is 300 dp wide and focusable. It is placed so its right edge lines up with the
        // follow area's right edge, just below that area. For example, an area at x 100 that is
        // 900 px wide, at three times density, gives x 100.
        if (settingPopup == null) {
            View popupView = LayoutInflater.from(getContext()).inflate(R.layout.view_popup_album_setting, null);
            settingPopup = new PopupWindow(popupView, DensityUtils.dp2px(300), WindowManager.LayoutParams.WRAP_CONTENT, true);
            settingPopup.setContentView(popupView);
            settingPopup.setOutsideTouchable(true);
            settingPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settingPopup.setElevation(DensityUtils.dp2px(4));
            }
        }
        int[] location = new int[2];
        mFollowArea.getLocationOnScreen(location);
        settingPopup.showAtLocation(mFollowArea, Gravity.NO_GRAVITY, location[0] + mFollowArea.getWidth() - DensityUtils.dp2px(300),
                location[1] + mFollowArea.getHeight());
    }

    private void showSupportGuide() {
        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.view_popup_support_guide, null);
        // Measuring with zero specs asks for the view's natural size, so the popup can be created
        // at that size before it is shown. It is centred horizontally on the support button.
        // Vertically it sits at the button's top plus its height, less half the padding around the
        // drawable. For example, a 120 px button with a 72 px drawable gives top plus 96.
        popupView.measure(0,0);
        final PopupWindow supportGuidePopup = new PopupWindow(popupView, popupView.getMeasuredWidth(), popupView.getMeasuredHeight(), true);
        supportGuidePopup.setContentView(popupView);
        supportGuidePopup.setOutsideTouchable(true);
        supportGuidePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            supportGuidePopup.setElevation(DensityUtils.dp2px(4));
        }
        int[] location = new int[2];
        mSupportButton.getLocationOnScreen(location);
        supportGuidePopup.showAtLocation(mSupportButton, Gravity.NO_GRAVITY, location[0] + mSupportButton.getMeasuredWidth() / 2 - popupView.getMeasuredWidth()/2,
                location[1] + mSupportButton.getHeight() - (mSupportButton.getHeight() - mSupportButton.getDrawable().getIntrinsicHeight())/2);
    }

    private void subscribeDonateEvents() {
        // Donate results are not filtered by album. Each one reloads details with a final argument
        // of false. Setting isLoading first lets a failure reach the empty page, and it also
        // pauses the app-bar fade until the result arrives.
        Subscription rxSubscription = RxBus.getInstance().toObservable(DonateResultEvent.class).subscribe(new Action1() {
            @Override
            public void call(Object event) {
                onDonateResult((DonateResultEvent) event);
            }

            public void onDonateResult(DonateResultEvent donateResultEvent) {
                if (presenter != null) {
                    isLoading = true;
                    presenter.loadAlbumDetail(albumId, false, false);
                }
            }
        });
        RxBus.getInstance().addSubscription(this, rxSubscription);
    }

    private void openReportPage(ViewDataModel dataModel) {
        // Does nothing while the album has no title. Otherwise it opens the report page as type 1,
        // with an empty track title.
        if(TextUtils.isEmpty(album.getTitle()))
            return;
        FragmentIntent intent = new FragmentIntent(this, ReportProblemFragment.class);
        Bundle bundle = new Bundle();
        bundle.putInt("key_page_type", 1);
        bundle.putString("key_album_title", album.getTitle());
        bundle.putString("key_track_title", "");
        bundle.putParcelable("key_view_data_model", dataModel);
        intent.setArguments(bundle);
        startFragment(intent);
    }

    @Override
    protected String getScreenId() {
        return String.valueOf(albumId);
    }

    @Override
    protected String getScreenType() {
        // The album id and this owner-dependent type are the screen identity passed to the base
        // class.
        return isOwner ? "my channel" : "channel";
    }

    public long getAlbumId() {
        return albumId;
    }

    private void setupViewPager() {
        // Builds three tabs in a fixed order. The titles list is index-aligned with the fragment
        // list. setupTabs logs tab positions 0, 1 and 2 under the same order.
        if(tabsInitialized)
            return;
        tabsInitialized = true;

        final List<String> titles = new ArrayList<>(3);
        titles.add(getStringSafe(R.string.album_tab_all_episodes));
        titles.add(getStringSafe(R.string.nav_details));
        titles.add(getStringSafe(R.string.tab_more));

        AlbumRelativePlaylistFragment relativePlaylistFragment = AlbumRelativePlaylistFragment.newInstance(-1, albumId, screenDataModel,isOwner);
        relativeFragmentRef = new WeakReference<>(relativePlaylistFragment);

        AlbumDetailListFragment listFragment = AlbumDetailListFragment.newInstance(albumId, isOwner, newTrackCount, defaultUnread, freeUnread, paidUnread, openFrom,requestPageId, isAlbumDescMode, screenDataModel, new IParcelableHandlerCallBack() {
            @Override
            public void onHandlerCallBack(Object callBackData) {
                // An Integer payload is the number of selected episodes and is stored even before
                // the batch bar exists. For example, 3 shows "3 " followed by the download label
                // in red and clickable. Zero restores the plain grey, non-clickable label.
                if (callBackData instanceof Integer) {
                    int chosenCount = (int)callBackData;
                    AlbumDetailFragment.this.chosenCount = chosenCount;
                    if (null == batchDownloadView) {
                        return;
                    }

                    TextView tvDownload = (TextView) batchDownloadView.findViewById(R.id.tv_download);
                    if (chosenCount > 0) {
                        tvDownload.setClickable(true);
                        tvDownload.setTextColor(getResources().getColor(R.color.red));
                        tvDownload.setText(chosenCount + " " + getStringSafe(R.string.multi_download_to_download));
                    } else {
                        tvDownload.setClickable(false);
                        tvDownload.setTextColor(getResources().getColor(R.color.gray_8d8d91));
                        tvDownload.setText(getStringSafe(R.string.download));
                    }
                } else if(callBackData instanceof String) {
                    String type= (String)callBackData;
                    // NOSCROLL and SCROLL lock or unlock both pager swiping and tab taps. Every
                    // other String first makes sure the batch bar exists, then toggles it for
                    // BOTTOM_GONE and BOTTOM_VISIBLE and ignores any other value.
                    if("NOSCROLL".equals(type)){
                        mViewPager.setCanScroll(false);

                        // 获取TabLayout中的LinearLayout
                        LinearLayout linearLayout = (LinearLayout) mTabLayout.getChildAt(0);

                        for (int i = 0; i < linearLayout.getChildCount(); i++) {
                            View childAt = linearLayout.getChildAt(i);
                            if (childAt!=null) {
                                childAt.setClickable(false);
                            }
                        }
                    }else if("SCROLL".equals(type)){
                        mViewPager.setCanScroll(true);

                        // 获取TabLayout中的LinearLayout
                        LinearLayout linearLayout = (LinearLayout) mTabLayout.getChildAt(0);

                        for (int i = 0; i < linearLayout.getChildCount(); i++) {
                            View childAt = linearLayout.getChildAt(i);
                            if (childAt!=null) {
                                childAt.setClickable(true);
                            }
                        }
                    }else {
                        if(null == batchDownloadView) {
                            ViewStub viewStub = (ViewStub) findViewById(R.id.vs_batch_download);
                            if (viewStub != null) {
                                batchDownloadView = viewStub.inflate();
                            }
                            // The listeners are attached once, when the bar is inflated. Download
                            // delegates to the list fragment. Cancel goes through onBackPressed,
                            // so the list fragment's handleBackPressed sees it first.
                            batchDownloadView.findViewById(R.id.tv_download).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (listFragmentRef != null && listFragmentRef.get() != null) {
                                        ViewDataModel dataModel = screenDataModel.cloneBaseDataModel();
                                        dataModel.sectionType = "multi-download";
                                        dataModel.itemType = "download";
                                        dataModel.properties.put("number_of_chosen", String.valueOf(chosenCount));
                                        new DataTrack.Builder().event("Item Click").viewDataModel(dataModel).build();
                                        listFragmentRef.get().downloadSelectedTracks();
                                    }
                                }
                            });
                            batchDownloadView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ViewDataModel dataModel = screenDataModel.cloneBaseDataModel();
                                    dataModel.sectionType = "multi-download";
                                    dataModel.itemType = "cancel";
                                    new DataTrack.Builder().event("Item Click").viewDataModel(dataModel).build();
                                    onBackPressed();
                                }
                            });
                        }


                        if("BOTTOM_GONE".equals(type)){
                            batchDownloadView.setVisibility(View.GONE);
                        }else if("BOTTOM_VISIBLE".equals(type)){
                            batchDownloadView.setVisibility(View.VISIBLE);
                        }

                    }
                } else { // dispatch a synthetic touch gesture starting at the tab layout's position
                    View v = activity.findViewById(android.R.id.content);
                    final int[] location = new int[2];
                    mTabLayout.getLocationOnScreen(location);
                    long time = SystemClock.uptimeMillis();
                    // All three events share one down time. The down uses x 0 and the tab layout's
                    // screen y, while the move and up both use 0,0. Each event is recycled after
                    // dispatch.
                    MotionEvent downEvent = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, location[1], 0);
                    MotionEvent moveEvent = MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 0, 0, 0);
                    MotionEvent upEvent = MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
                    v.dispatchTouchEvent(downEvent);
                    v.dispatchTouchEvent(moveEvent);
                    v.dispatchTouchEvent(upEvent);
                    downEvent.recycle();
                    moveEvent.recycle();
                    upEvent.recycle();
                }
            }

            // The callback satisfies a parcelable interface, but writeToParcel writes none of its
            // state.
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {

            }
        });

        AlbumDetailIntroFragment introFragment = AlbumDetailIntroFragment.newInstance(albumId, isOwner,
                screenDataModel);

        listFragmentRef = new WeakReference<>(listFragment);
        introFragmentRef = new WeakReference<>(introFragment);

        final List<Fragment> fragments = new ArrayList<>(3);
        fragments.add(listFragment);
        fragments.add(introFragment);
        fragments.add(relativePlaylistFragment);

        // When the inherited ready flag is false, each child fragment is marked ready before it is
        // handed to the pager.
        if(!ready) {
            listFragment.markReady();
            introFragment.markReady();
            relativePlaylistFragment.markReady();
        }

        // With three pages, an offscreen limit of 2 keeps every page alive once created. The
        // adapter returns the prebuilt fragments by position, not new instances.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(new LazyFragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            protected Object getItem(ViewGroup container, int position) {
                return getFragment(container, position);
            }

            protected Fragment getFragment(ViewGroup container, int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        // setupWithViewPager runs after the adapter is set, so the tabs take their labels from
        // getPageTitle.
        mViewPager.setCurrentItem(0);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        mTabLayout.setupWithViewPager(mViewPager);
        setupTabs(mTabLayout);
    }

    public void setupTabs(TabLayout tabLayout) {
        // Applies the indicator size, text colours, bold selection and 14 dp side margins through
        // TabLayoutHelper.
        TabLayoutHelper.Builder helper = new TabLayoutHelper.Builder(tabLayout);
        helper.setIndicatorHeight(DensityUtils.dp2px(3))
                .setIndicatorWith(DensityUtils.dp2px(40))
                .setSelectedTextColor(getColorSafe(R.color.text_tab_selected))
                .setNormalTextColor(getColorSafe(R.color.text_tab_normal))
                .setSelectedBold(true)
                .setTabItemMarginLeft(DensityUtils.dp2px(14))
                .setTabItemMarginRight(DensityUtils.dp2px(14)).build();

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ViewDataModel viewDataModel = screenDataModel.cloneBaseDataModel();
                // Position 0 is logged as all-episodes, 1 as details, and any other position as
                // channel-related.
                viewDataModel.itemType = tab.getPosition()==0 ? "all-episodes" : tab.getPosition() == 1 ? "details" :"channel-related";
                new DataTrack.Builder().event("Item Click").viewDataModel(viewDataModel).build();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onAlbumDetailLoaded(AlbumDetailModel albumDetailModel) {
        // isLoading is cleared only when the album is shown, so the null branch reaches
        // onAlbumDetailFailed with the load still pending and the empty page is drawn.
        if (albumDetailModel == null) {
            onAlbumDetailFailed(-1, "");
        } else {
            isLoading = false;
            // The author's verify type comes from the user block when present, or -1 otherwise.
            // getData() is used without a null check.
            showAlbum(albumDetailModel.getData().album,
                    albumDetailModel.getData().user!=null?
                            albumDetailModel.getData().user.getVerifyType():
                            -1);
        }
    }

    @Override
    public void onOrderFailed(int paySource, String message) {
        // do nothing
    }

    @Override
    public void onPayFailed(int paySource, String message) {
        //   do nothing
    }

    @Override
    public void onPayResult(JsonObject jsonObject){
        // do nothing
    }

    @Override
    public void onOrderCreated(ResOrderInfo orderInfo) {

    }

    @Override
    public void onAlbumDetailFailed(int paySource, String message) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (!isLoading) {
            return;
        }

        isLoading = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (emptyView == null) {
                    ViewStub viewStub = (ViewStub) findViewById(R.id.vs_album_empty);
                    if (viewStub != null) {
                        emptyView = viewStub.inflate();
                    }
                }

                emptyView.setVisibility(View.VISIBLE);
                emptyView.findViewById(R.id.btn_no_content).setVisibility(View.GONE);
                ((TextView) emptyView.findViewById(R.id.tv_title)).setText(EmptyPageProperty.NO_INTERNET.getTitleResId());
                ((ImageView) emptyView.findViewById(R.id.iv_no_content)).setImageResource(EmptyPageProperty.NO_INTERNET.getDrawableResId());


                backButton.setImageDrawable(DrawableUtils.getTintedDrawable(getContext(), R.mipmap.ic_back, isStatusBarDark ? "#000000" : "#FFFFFF"));
                mViewPager.setVisibility(View.GONE);
                mTabLayout.setVisibility(View.GONE);
                mHeadContainer.setVisibility(View.GONE);
                mTvTitleFollow.setVisibility(View.INVISIBLE);
            }
        }, 100);
    }

    public boolean isShowPlayBar() {
        return false;
    }

    @Override
    public boolean canSwipeBack() {
        if (listFragmentRef == null || listFragmentRef.get() == null)
            return true;

        return listFragmentRef.get().isBottomPanelHidden();
    }

    /**
     * Integer.MAX_VALUE places no practical cap on this count for the base class.
     */
    public int getMaxInstanceCount() {
        return Integer.MAX_VALUE;
    }
}
