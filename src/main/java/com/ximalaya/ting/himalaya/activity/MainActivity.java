package com.ximalaya.ting.himalaya.activity;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.evbevo.ting.base.AppConfig;
import com.evbevo.ting.base.DensityUtils;
import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.config.ConfigureCenterHelper;
import com.evbevo.ting.datatrack.AlbumModel;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.DataTrackHelper;
import com.evbevo.ting.datatrack.DataTrackUtils;
import com.evbevo.ting.datatrack.RootViewDataModel;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.evbevo.ting.snackbar.SnackbarManager;
import com.evbevo.ting.snackbar.SnackbarView;
import com.evbevo.ting.snackbar.listener.SnackbarActionListener;
import com.ximalaya.ting.android.configurecenter.exception.NoCreateSignatureException;
import com.ximalaya.ting.image.ImageLoader;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.base.BaseActivity;
import com.ximalaya.ting.himalaya.common.NetworkChangeReceiver;
import com.ximalaya.ting.himalaya.common.state.AppStateManager;
import com.ximalaya.ting.himalaya.contract.IMainView;
import com.ximalaya.ting.himalaya.presenter.MainPresenter;
import com.ximalaya.ting.himalaya.data.event.BackToHomePageEvent;
import com.ximalaya.ting.himalaya.data.response.user.UnreadMessageModel;
import com.ximalaya.ting.himalaya.fragment.CategoryRecommendListFragment;
import com.ximalaya.ting.himalaya.fragment.album.AlbumDetailFragment;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.dialog.DeferredDLDialogFragment;
import com.ximalaya.ting.himalaya.fragment.download.DownloadFragment;
import com.ximalaya.ting.himalaya.fragment.AccountFragment;
import com.ximalaya.ting.himalaya.fragment.maintab.DiscoverFragment;
import com.ximalaya.ting.himalaya.fragment.maintab.LibraryFragment;
import com.ximalaya.ting.himalaya.fragment.maintab.SubscribeListFragment;
import com.ximalaya.ting.himalaya.fragment.play.PlayFragment;
import com.ximalaya.ting.himalaya.fragment.play.PlayQueueFragment;
import com.ximalaya.ting.himalaya.listener.tab.RadioButtonClickListener;
import com.ximalaya.ting.himalaya.listener.tab.TabHiddenChangeListener;
import com.ximalaya.ting.himalaya.listener.tab.UnreadMessageBubbleListener;
import com.ximalaya.ting.himalaya.listener.BottomSnackBarLayoutChangeListener;
import com.ximalaya.ting.himalaya.listener.FragmentResumeListener;
import com.ximalaya.ting.himalaya.listener.MainTabFragment;
import com.ximalaya.ting.himalaya.manager.MiniPlayBarManager;
import com.ximalaya.ting.himalaya.manager.PopupsManager;
import com.ximalaya.ting.himalaya.manager.ShareManager;
import com.ximalaya.ting.himalaya.manager.UnreadMessageManager;
import com.ximalaya.ting.himalaya.manager.XmIntentManager;
import com.ximalaya.ting.himalaya.manager.download.AutoDownloadManager;
import com.ximalaya.ting.himalaya.data.DataEngine;
import com.ximalaya.ting.himalaya.rx.bus.RxBus;
import com.ximalaya.ting.himalaya.utils.BottomSnackBarUtils;
import com.ximalaya.ting.himalaya.utils.DownloadTools;
import com.ximalaya.ting.himalaya.utils.FeedbackDialogUtil;
import com.ximalaya.ting.himalaya.utils.OpmlUtils;
import com.ximalaya.ting.himalaya.utils.PlayTools;
import com.ximalaya.ting.himalaya.utils.SnackbarUtils;
import com.ximalaya.ting.himalaya.utils.TimeUtils;
import com.ximalaya.ting.himalaya.utils.Utils;
import com.ximalaya.ting.himalaya.widget.CommonProgressDialog;
import com.ximalaya.ting.himalaya.widget.FloatAdsorbBarLayout;
import com.ximalaya.ting.himalaya.widget.MiniPlayBar;
import com.ximalaya.ting.iab.IabHelper;
import com.ximalaya.ting.oneactivity.AbstractFragment;
import com.ximalaya.ting.oneactivity.FragmentIntent;
import com.ximalaya.ting.oneactivity.FragmentResultCallback;
import com.ximalaya.ting.oneactivity.SimpleFragmentLifecycleCallbacks;
import com.ximalaya.ting.player.listener.PlayerConnectListener;
import com.ximalaya.ting.player.PlayerManager;
import com.ximalaya.ting.utils.BackPressHelper;
import com.ximalaya.ting.himalaya.utils.NetworkUtils;
import com.ximalaya.ting.utils.PreferenceHelper;
import com.ximalaya.ting.utils.PreferenceUtils;
import com.ximalaya.ting.view.ShadowLayout;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class MainActivity extends BaseActivity<MainPresenter> implements IMainView, ViewTreeObserver.OnGlobalLayoutListener, RadioGroup.OnCheckedChangeListener {
    public static boolean onStopToGuestLogin = false;
    public static boolean isLowMemoryDevice = true;
    public static final int TAB_HEIGHT = DensityUtils.dp2px(50.0F);
    public static final int TAB_DISCOVER = R.id.rb_tab_discover;
    public static final int TAB_SEARCH = R.id.rb_tab_search;
    public static final int TAB_LIBRARY = R.id.rb_tab_library;
    public static final int TAB_ACCOUNT = R.id.rb_tab_account;
    public BottomSnackBarLayoutChangeListener mBottomSnackBarLayoutChangeListener;
    @BindView(R.id.rg_tabs)
    RadioGroup mRadioGroup;
    @BindView(R.id.view_unread_message)
    View mMessageUnreadDot;
    @BindView(R.id.view_unread_library)
    View mLibraryUnreadDot;
    @BindView(R.id.ll_tabs)
    LinearLayout mRadioGroupContainer;
    @BindView(R.id.ll_reds)
    LinearLayout mRedPoints;
    @BindView(R.id.adsorb_view)
    FloatAdsorbBarLayout mAdsorbView;
    MiniPlayBar mPlayBar;
    ShadowLayout mSlLayout;
    private PlayerConnectListener mConnectListener;
    private int mCurTab;
    private ValueAnimator mRadioGroupAnimator;
    private View mContent;
    private LibraryFragment mLibraryFragment;
    private DiscoverFragment mDiscoverFragment;
    private CategoryRecommendListFragment mSearchTabFragment;
    private AccountFragment mAccountFragment;
    private long mFirstExitTime = 0L;
    private final List<TabHiddenChangeListener> mTabHiddenChangeListeners = new ArrayList<>();
    private final List<RadioButtonClickListener> mRadioButtonClickListeners = new ArrayList<>();
    private boolean isBackToHomePageEvent = false;
    private long mActivityStopTimestamp = 0L;
    private NetworkChangeReceiver mNetworkChangeReceiver;
    private MainTabFragment mCurMainTabFragment;
    private boolean mIsRestoreFromBackground = false;
    private boolean hasInit = false;

    @Override
    protected void initPresenter() {
        mPresenter = new MainPresenter(this);
    }

    public FloatAdsorbBarLayout getAdsorbView() {
        return mAdsorbView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!LoginManager.getInstance().isLoggedIn()) {
            XmIntentManager.resolveIntent(this, getIntent());
        } else {
            PlayerManager.getInstance().connect();
        }
        super.onCreate(savedInstanceState);

        if (!LoginManager.getInstance().isLoggedIn()) {
            return;
        }

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        mIsRestoreFromBackground = savedInstanceState != null;
        onStopToGuestLogin = false;
        LoginManager.getInstance().onMainCreated();

        AppsFlyerLib.getInstance().sendDeepLinkData(this);
        AppStateManager.getInstance().setActive(true);
        if (PreferenceHelper.getInstance().getLong("first_active_timestamp", -1L) == -1L) {
            PreferenceHelper.getInstance().putLong("first_active_timestamp", System.currentTimeMillis());
        }

        initMainView();
        hasInit = true;
        int selectTab = MainActivity.TAB_DISCOVER;
        if (getIntent() != null && getIntent().hasExtra("key_selected_tab"))
            selectTab = getIntent().getIntExtra("key_selected_tab", TAB_DISCOVER);
        DataTrackHelper.updateRootViewData(getCurRootViewDataModel(selectTab), null);
        checkRadio(selectTab, null);
        if (mCurMainTabFragment != null)
            mCurMainTabFragment.setResumeListener(new FragmentResumeListener() {
                @Override
                public void onFragmentResumed() {
                    mCurMainTabFragment.setResumeListener(null);
                    if (!handleIntent(getIntent())) {//处理跳转意图
                        String schemalink = PreferenceUtils.getString("key_deep_schema_link");
                        if (!TextUtils.isEmpty(schemalink)) {
                            Intent intent = new Intent();
                            intent.setData(Uri.parse(schemalink));
                            XmIntentManager.resolveIntent(MainActivity.this, intent);
                            PreferenceUtils.remove("key_deep_schema_link");
                        }

                    }
                    String deferredSchemalink = PreferenceUtils.getString("key_defer_schema_link");
                    if (!TextUtils.isEmpty(deferredSchemalink)) {
                        DeferredDLDialogFragment.newInstance(deferredSchemalink).show(getSupportFragmentManager(), "DeferredDLDialogFragment");
                    }
                }
            });
        initContentViewLayoutChangeListener();
        boolean fromLogin = getIntent() != null && getIntent().getBooleanExtra("key_start_from_login", false);
        if (fromLogin) {
            DataEngine.getInstance().handleUserDataAfterLoginOrLogout(this);
            AutoDownloadManager.getInstance().startAutoDownload(0);
            //从登录页启动的只判断一次就可以了
            if (!PreferenceUtils.contains("key_should_show_dark_mode_guide")) {
                PreferenceUtils.putBoolean("key_should_show_dark_mode_guide", false);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PreferenceUtils.contains("key_should_show_dark_mode_guide")) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (MainActivity.this.isDestroyed() || MainActivity.this.isFinishing()) {
                        return;
                    }
                    PreferenceUtils.putBoolean("key_should_show_dark_mode_guide", false);
                    if (!Utils.isNightMode()) {
                        showNightModeGuide();
                    }
                }
            }, 2000);
        }
        subscribeExploreMore();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AutoDownloadManager.getInstance().startAutoDownload(0);
            }
        }, 1000);
        if (!PlayerManager.getInstance().isConnected()) {
            final CommonProgressDialog progressDialog = new CommonProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.show();
            mConnectListener = new PlayerConnectListener() {
                @Override
                public void onConnected() {
                    progressDialog.dismiss();
                    PlayerManager.getInstance().removeConnectListener(this);
                    mConnectListener = null;
                }
            };
            PlayerManager.getInstance().addConnectListener(mConnectListener);
        }
    }

    private void showNightModeGuide() {
        SnackbarUtils.showDownloadTrackToast(this, R.string.toast_switch_to_dark_mode, R.string.toast_switch, new SnackbarActionListener() {
            @Override
            public void onActionClicked(SnackbarView snackbarView) {
                PreferenceUtils.putBoolean("key_is_night_mode", true);
                ImageLoader.getInstance().clearCache();
                PreferenceHelper.getInstance().putBoolean("is_first_time_switch_night_mode", false);
                Utils.switchNightMode(true);
            }
        });
    }

    // 根据底部导航栏和底部SnackBar的变化调整悬浮播放条的位置
    private void initContentViewLayoutChangeListener() {
        findViewById(R.id.ll_tabs).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (oldBottom == 0) {
                    mAdsorbView.setmBottom(mContent.getBottom() - TAB_HEIGHT);
                } else if (bottom != oldBottom) {
                    if (BottomSnackBarUtils.hasShow()) {//正在展示SnackBar
                        mAdsorbView.changeBottomLine(BottomSnackBarUtils.getY());
                        return;
                    }
                    if (((RelativeLayout.LayoutParams) mRadioGroupContainer.getLayoutParams()).bottomMargin == -TAB_HEIGHT) {//底部导航已隐藏
                        mAdsorbView.onScreenChanged(mContent.getBottom());
                    } else {
                        mAdsorbView.onScreenChanged(bottom > oldBottom ? mContent.getBottom() : mContent.getBottom() - TAB_HEIGHT);
                    }
                }
            }
        });

        mContent.getViewTreeObserver().addOnGlobalLayoutListener(this);

        findViewById(R.id.fragment_container).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                findViewById(R.id.fragment_container).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mBottomSnackBarLayoutChangeListener = new BottomSnackBarLayoutChangeListener() {
                    @Override
                    public void onBottomSnackBarLayoutChange(int y) {
                        if (y == 0 && ((RelativeLayout.LayoutParams) mRadioGroupContainer.getLayoutParams()).bottomMargin == -TAB_HEIGHT) {//底部导航已隐藏
                            mAdsorbView.setmBottom(mContent.getBottom());
                        }
                        mAdsorbView.changeBottomLine(y);
                    }
                };
                BottomSnackBarUtils.init();
            }
        });
    }

    private void initMainView() {
        mContent = findViewById(android.R.id.content);
        mAdsorbView.setLayoutId(R.layout.view_mini_bar_layout);
        mSlLayout = mAdsorbView.findViewById(R.id.sl_layout);
        mPlayBar = mAdsorbView.findViewById(R.id.mini_play_bar);
        mPlayBar.setParentView(mAdsorbView);
        mAdsorbView.setIMiniPlayBarClickListener(mMiniPlayListener);
        mRadioGroup.setOnCheckedChangeListener(this);

        registerFragmentLifecycleCallbacks(new SimpleFragmentLifecycleCallbacks<BaseFragment>() {
            @Override
            public void onResumeView(BaseFragment fragment) {
                if (fragment instanceof PlayFragment || fragment instanceof PlayQueueFragment) {
                    return;
                }
                if (fragment.isRootPage()) {
                    showTabLayout();
                } else {
                    hideTabLayout(true);
                }
                setPlayBarVisibility(fragment.isSwipeBackEnabled());
                super.onResumeView(fragment);
            }
        });
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mSlLayout.setCornerRadius(0);
        }
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (activityManager != null && activityManager.getLargeMemoryClass() >= 96) {
            isLowMemoryDevice = false;
        }
        IntentFilter connectFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetworkChangeReceiver = new NetworkChangeReceiver();
        registerReceiver(mNetworkChangeReceiver, connectFilter);
        BottomSnackBarUtils.setShowTab(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent != null) {
            if (XmIntentManager.isOPMLAction(intent)) {
                OpmlUtils.sUploading = true;
                findViewById(R.id.fragment_container).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        findViewById(R.id.fragment_container).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        XmIntentManager.resolveIntent(getIntent());
                    }
                });
            } else {
                handleIntent(intent);
            }
        }
        mIsRestoreFromBackground = false;
    }

    public void showImportFailed() {
        OpmlUtils.sUploading = false;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_opml_import, null);
        view.findViewById(R.id.ll_layout).setBackgroundResource(R.drawable.bg_opml_fail);
        TextView text = view.findViewById(R.id.tv_content);
        ImageView image = view.findViewById(R.id.img_action);
        image.setImageResource(R.mipmap.ic_opml_import_failed);
        text.setText(getString(R.string.opml_import_failed));
        BottomSnackBarUtils.showSnackBarToast(view, BottomSnackBarUtils.BottomSnackbarDuration.LONG, true);
    }

    @OnClick({R.id.rb_tab_search, R.id.rb_tab_discover, R.id.rb_tab_library, R.id.rb_tab_account})
    void onClickRadio(View radio) {
        if (radio.getId() == R.id.rb_tab_library) {
            mLibraryUnreadDot.setVisibility(View.GONE);
        } else if (radio.getId() == R.id.rb_tab_account) {
            mMessageUnreadDot.setVisibility(View.GONE);
        }
        if (lastClickedRadio == radio.getId()) {
            if (radio.getId() == R.id.rb_tab_search) {
                if (mSearchTabFragment != null)
                    mSearchTabFragment.scrollToTop();
            } else if (radio.getId() == R.id.rb_tab_discover) {
                if (mDiscoverFragment != null)
                    mDiscoverFragment.scrollToTop();
            }
        } else {
            lastClickedRadio = radio.getId();
        }

        for (RadioButtonClickListener listener : mRadioButtonClickListeners) {
            listener.onClick(radio.getId());
        }
    }

    @Override
    public void onBackPressed() {
        List<BaseFragment> fragments = getFragments(mCurrentTaskTag, false);
        if (fragments != null && fragments.size() > 1) {
            super.onBackPressed();
            return;
        }
        if (isFinishing()) {
            return;
        }
        if (mFirstExitTime + 2000 > TimeUtils.getCurrentLongTime()) {
            SnackbarManager.dismiss();
            Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
            mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mHomeIntent.setAction(Intent.ACTION_MAIN);
            mHomeIntent.addCategory(Intent.CATEGORY_HOME);
            if (mHomeIntent.resolveActivity(getPackageManager()) != null) try {
                startActivity(mHomeIntent);
            } catch (SecurityException e) {
                finish();
            }
            else finish();
        } else {
            SnackbarUtils.showToast(this, R.string.toast_press_again_to_return_to_desktop);
        }
        mFirstExitTime = TimeUtils.getCurrentLongTime();
    }

    @Override
    public void onSubscribeNumUpdate(int subscribeNum) {
        if (subscribeNum == SubscribeListFragment.pendingReload) {
            return;
        }
        if (subscribeNum > 0) {
            AutoDownloadManager.getInstance().startAutoDownload(0);
        }
        if (mRadioGroup.getCheckedRadioButtonId() != R.id.rb_tab_library) {
            mLibraryUnreadDot.setVisibility(subscribeNum > 0 ? View.VISIBLE : View.GONE);
        }
        refreshLibraryTabDot(0, subscribeNum > 0);
        SubscribeListFragment.pendingReload = subscribeNum;
    }

    public void refreshLibraryTabDot(int dot, boolean show) {
        if (mLibraryFragment == null) {//LibraryFragment为null时, 先记录小红点的显示状态
            if (dot == 0) {
                LibraryFragment.showShowsDot = show;
            } else if (dot == 1) {
                LibraryFragment.showPlaylistsDot = show;
            }
        } else {//LibraryFragment有值, 直接通知LibraryFragment刷新小红点的显示
            mLibraryFragment.setTabDot(dot, show);
        }
    }

    private boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.getToken().isEmpty();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ShareManager.TWEET_COMPOSER_REQUEST_CODE) {
            if (BackPressHelper.shouldHandle(this)) {
                BackPressHelper.handle(AppConfig.sContext);
            }
            return;
        }
        Fragment topFragment = getTopFragment();
        if (topFragment != null)
            topFragment.onActivityResult(requestCode, resultCode, data);
        DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("LoginDialogFragment");
        if (dialog != null) {
            dialog.onActivityResult(requestCode, resultCode, data);
        }
        if (ShareManager.getInstance(this).mCallbackManager != null) {
            ShareManager.getInstance(this).mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 10001) {
            IabHelper.getInstance().handleActivityResult(requestCode, resultCode, data);
        }
    }

    public void finishMy() {
        releaseStatic();
        finish();
    }

    private final FloatAdsorbBarLayout.IMiniPlayBarClickListener mMiniPlayListener =
            new FloatAdsorbBarLayout.IMiniPlayBarClickListener() {
                @Override
                public MiniPlayBar getMiniPlayBar() {
                    return mPlayBar;
                }

                @Override
                public void onMiniPlayBarClick() {
                    if (getMiniPlayBar() != null)
                        getMiniPlayBar().onMiniPlayBarClick();
                    showPlayFragment(null);
                }

                @Override
                public void onPlayButtonClick() {
                    if (getMiniPlayBar() != null)
                        getMiniPlayBar().onPlayButtonClick();
                }

                @Override
                public void onFastForwardButtonClick() {
                    if (getMiniPlayBar() != null)
                        getMiniPlayBar().onFastForwardButtonClick();
                }

                @Override
                public void onFastPreButtonClick() {
                    if (getMiniPlayBar() != null)
                        getMiniPlayBar().onFastPreButtonClick();
                }

                @Override
                public void onCloseButtonClick() {
                    if (getMiniPlayBar() != null)
                        getMiniPlayBar().onCloseButtonClick();
                }
            };

    public void releaseStatic() {
        release();
        AppStateManager.release();
        ShareManager.release();
    }

    @Override
    protected void onDestroy() {
        if (mContent != null) {
            mContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        super.onDestroy();
        if (mConnectListener != null) {
            PlayerManager.getInstance().removeConnectListener(mConnectListener);
        }
        if (mRadioGroupAnimator != null && mRadioGroupAnimator.isRunning()) {
            mRadioGroupAnimator.removeAllUpdateListeners();
            mRadioGroupAnimator.cancel();
        }
        if (mAdsorbView != null) {
            mAdsorbView.setIMiniPlayBarClickListener(null);
        }
        if (mNetworkChangeReceiver != null) {
            unregisterReceiver(mNetworkChangeReceiver);
            mNetworkChangeReceiver = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        RxBus.getInstance().unsubscribe(this);
        PopupsManager.getSingleInstance().release();
        UnreadMessageManager.getInstance().release();
        mTabHiddenChangeListeners.clear();
        mRadioButtonClickListeners.clear();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mUnreadUpdateRunnable);
        PlayerManager.getInstance().removePlayStatusListener(mPlayBar);
        UnreadMessageManager.getInstance().removeUnreadMessageFetchListener(mUnreadMessageListener);
    }

    private Runnable mUnreadUpdateRunnable = new Runnable() {
        final long MIN_UPDATE_TIME_GAP = 30 * 1000;
        final long UPDATE_TIME_GAP = 5 * 60 * 1000;
        long lastUpdateTime;

        @Override
        public void run() {
            if (mPresenter == null) {
                return;
            }
            if (System.currentTimeMillis() - lastUpdateTime > MIN_UPDATE_TIME_GAP) {
                mPresenter.refreshUnreadCount();
                lastUpdateTime = System.currentTimeMillis();
            }
            mHandler.postDelayed(this, UPDATE_TIME_GAP);
        }
    };

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        if (hasInit) {
            if (!isBackToHomePageEvent) {
                if (DataTrackHelper.getCurRootViewData() != null) {
                    ViewDataModel model = new ViewDataModel(getCurScreenType(mCurTab), null);
                    model.itemType = getCurScreenType(checkedId);
                    model.preItemType = getCurScreenType(mCurTab);
                    new DataTrack.Builder()
                            .event("Item Click")
                            .viewDataModel(model)
                            .build();
                    RootViewDataModel rootViewDataModel = DataTrackHelper.getCurRootViewData();
                    rootViewDataModel.rootItemType = model.preItemType;
                    RootViewDataModel curRootModel = getCurRootViewDataModel(checkedId);
                    curRootModel.rootItemType = model.itemType;
                    DataTrackHelper.updateRootViewData(curRootModel, rootViewDataModel);
                }
            } else {
                isBackToHomePageEvent = !isBackToHomePageEvent;
            }
        }
        mCurTab = checkedId;
        DataTrackHelper.setRootScreenId(getCurRootScreenId(mCurTab));
        if (mCurTab == R.id.rb_tab_discover) {
            if (mDiscoverFragment == null) {
                mDiscoverFragment = new DiscoverFragment();
                addTask(0, mDiscoverFragment);
            }
            mCurMainTabFragment = mDiscoverFragment;
            showTask(0);
        } else if (mCurTab == R.id.rb_tab_library) {
            if (mLibraryFragment == null) {
                mLibraryFragment = new LibraryFragment();
                addTask(1, mLibraryFragment);
            }
            showTask(1);
        } else if (mCurTab == R.id.rb_tab_search) {
            if (mSearchTabFragment == null) {
                mSearchTabFragment = new CategoryRecommendListFragment();
                addTask(2, mSearchTabFragment);
            }
            mCurMainTabFragment = mSearchTabFragment;
            showTask(2);
        } else if (mCurTab == R.id.rb_tab_account) {//账户
            //AccountFragment的参数来自Intent的extras
            if (mAccountFragment == null) {
                mAccountFragment = new AccountFragment();
                Bundle args = getIntent().getExtras();
                mAccountFragment.setArguments(args);
                addTask(3, mAccountFragment);
            }
            showTask(3);
        }
        group.setTag(null);
    }

    public RootViewDataModel getCurRootViewDataModel(@IdRes int curTab) {
        return RootViewDataModel.getBaseRVDMByType(getCurRootScreenId(curTab));
    }

    private int getCurRootScreenId(int curTab) {
        switch (curTab) {
            case R.id.rb_tab_account:
                return 6;
            case R.id.rb_tab_library:
                return 2;
            case R.id.rb_tab_search:
                return 8;
        }
        return 3;
    }

    private void subscribeExploreMore() {
        Subscription subscription = RxBus.getInstance().toObservable(BackToHomePageEvent.class).subscribe(new Action1<BackToHomePageEvent>() {
            @Override
            public void call(BackToHomePageEvent event) {
                if (event == null) {
                    return;
                }
                isBackToHomePageEvent = true;
                checkRadio(event.getTabId(), null);
            }
        });
        RxBus.getInstance().addSubscription(this, subscription);
    }

    public void checkRadio(int tabId, Bundle b) {
        if (mRadioGroup == null || mRadioGroup.findViewById(tabId) == null) {
            return;
        }
        //通过tag传递参数, 在onCheckedChanged中清空
        mRadioGroup.setTag(b);
        RadioButton rb = mRadioGroup.findViewById(tabId);
        if (rb != null) {
            rb.setChecked(true);
        }
    }

    @IdRes
    private int lastClickedRadio = -1;

    private UnreadMessageManager.IUnreadMessageListener mUnreadMessageListener = new UnreadMessageManager.IUnreadMessageListener() {

        @Override
        public void onUnreadMessageFetch(UnreadMessageModel unreadMessageModel) {
            UnreadMessageManager.getInstance().removeUnreadMessageFetchListener(mUnreadMessageListener);
            if (unreadMessageModel == null) {
                return;
            }
            boolean hasBubble = unreadMessageModel.like > 0 || unreadMessageModel.comment > 0 || unreadMessageModel.reward > 0 || unreadMessageModel.follow > 0;
            boolean hasRedDot = unreadMessageModel.followingHasUnread || hasBubble;
            StringBuilder bubbleContent = new StringBuilder();
            if (hasBubble) {
                if (unreadMessageModel.like > 0) {
                    bubbleContent.append("like,");
                }
                if (unreadMessageModel.comment > 0) {
                    bubbleContent.append("comment,");
                }
                if (unreadMessageModel.reward > 0) {
                    bubbleContent.append("reward,");
                }
                if (unreadMessageModel.follow > 0) {
                    bubbleContent.append("follow,");
                }
                if (!TextUtils.isEmpty(bubbleContent)) {
                    bubbleContent.deleteCharAt(bubbleContent.length() - 1);
                } else {
                    bubbleContent.append("false");
                }
            }
            ViewDataModel viewDataModel = new ViewDataModel();
            viewDataModel.addProperties("red_dot_presented", String.valueOf(hasRedDot));
            viewDataModel.addProperties("bubble_presented", String.valueOf(hasBubble));
            viewDataModel.addProperties("bubble_result", bubbleContent.toString());
            new DataTrack.Builder()
                    .event("Activities Received")
                    .viewDataModel(viewDataModel)
                    .build();
            mMessageUnreadDot.setVisibility(hasRedDot ? View.VISIBLE : View.GONE);
            if (hasBubble) {
                addTabHiddenChangeListener(new UnreadMessageBubbleListener(MainActivity.this, unreadMessageModel));
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        doTasksOnResume();
        NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(this);
        if (networkType != NetworkUtils.NetworkType.NETWORK_TYPE_INVALID &&
                DownloadTools.hasPausedTasks()) {
            if (networkType == NetworkUtils.NetworkType.NETWORK_TYPE_WIFI || PreferenceHelper.getInstance().getBoolean("allow_use_3g", false)) {
                DownloadTools.resumeAll();
            }
        }
        mPresenter.onResumeCheck();
    }

    private boolean handleIntent(Intent intent) {
        if (mIsRestoreFromBackground) {
            return false;
        }
        if (intent == null) {
            return false;
        }
        if (intent.hasExtra("album_id")) {//下载的
            ViewDataModel viewDataModel = new ViewDataModel("push", null);
            new DataTrack.Builder()
                    .pushType("auto-download")
                    .event("Push Open")
                    .viewDataModel(viewDataModel)
                    .build();

            long albumId = intent.getLongExtra("album_id", -1);
            if (albumId == -1) {
                if (getTopFragment() instanceof DownloadFragment) {
                    return false;
                } else {
                    startFragment(DownloadFragment.class);
                    return true;
                }
            } else {
                AbstractFragment topFragment = getTopFragment();
                if (topFragment instanceof AlbumDetailFragment && ((AlbumDetailFragment) topFragment).getAlbumId() == albumId) {
                    return false;
                }
            }
            AlbumDetailFragment.startFromAlbum(getTopFragment(), new AlbumModel(albumId, intent.getStringExtra("key_album_title"), 0), null);
        } else if (intent.hasExtra("notification_entry") && PlayTools.getCurTrackId() > 0) {
            showPlayFragment(null);
            ViewDataModel viewDataModel = new ViewDataModel("widget-player", null);
            viewDataModel.itemType = "episode";
            viewDataModel.itemId = String.valueOf(PlayTools.getCurTrackId());
            new DataTrack.Builder()
                    .event("Widget Player Click")
                    .viewDataModel(viewDataModel)
                    .build();
            return true;
        } else {
            return XmIntentManager.resolveIntent(this, intent);
        }
        return true;
    }

    public void hideTabLayout(boolean animate) {
        if (mRadioGroupContainer != null && mRadioGroup != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRadioGroupContainer.getLayoutParams();
            if (layoutParams.bottomMargin < 0) {
                return;
            }
            BottomSnackBarUtils.setShowTab(false);
            if (animate) {
                if (mRadioGroupAnimator != null && mRadioGroupAnimator.isRunning()) {
                    mRadioGroupAnimator.removeAllUpdateListeners();
                    mRadioGroupAnimator.cancel();
                }
                mRadioGroupAnimator = ValueAnimator.ofInt(0, TAB_HEIGHT).setDuration(300);
                mRadioGroupAnimator.setInterpolator(new LinearInterpolator());
                mRadioGroupAnimator.start();
                mRadioGroupAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRadioGroupContainer.getLayoutParams();
                    RelativeLayout.LayoutParams redsParams = (RelativeLayout.LayoutParams) mRedPoints.getLayoutParams();

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (mRadioGroup == null || mRadioGroupContainer == null) {
                            return;
                        }
                        int value = (int) animation.getAnimatedValue();
                        layoutParams.bottomMargin = -value;
                        mRadioGroupContainer.requestLayout();
                        if ((mLibraryUnreadDot != null && mLibraryUnreadDot.getVisibility() == View.VISIBLE) || (mMessageUnreadDot != null && mMessageUnreadDot.getVisibility() == View.VISIBLE)) {
                            redsParams.bottomMargin = -value;
                            mRedPoints.requestLayout();
                        }
                    }
                });
            } else {
                mRadioGroup.setVisibility(View.GONE);
                mRadioGroupContainer.setVisibility(View.GONE);
                if (mLibraryUnreadDot != null)
                    mLibraryUnreadDot.setVisibility(View.GONE);
                if (mMessageUnreadDot != null)
                    mMessageUnreadDot.setVisibility(View.GONE);
            }
            mAdsorbView.hideOrShow();
        }
        for (int i = 0; i < mTabHiddenChangeListeners.size(); i++) {
            mTabHiddenChangeListeners.get(i).onTabHidden();
        }
    }

    public void setPlayBarVisibility(boolean isShow) {
        if (mPlayBar != null) {
            mPlayBar.changeVisibility(isShow);
        }
    }

    public void showTabLayout() {
        if (mRadioGroup == null) {
            return;
        }
        BottomSnackBarUtils.setShowTab(true);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRadioGroupContainer.getLayoutParams();
        if (layoutParams.bottomMargin >= 0) {
            return;
        }
        mRadioGroupContainer.setVisibility(View.VISIBLE);
        mRadioGroup.setVisibility(View.VISIBLE);
        if (mRadioGroupAnimator != null && mRadioGroupAnimator.isRunning()) {
            mRadioGroupAnimator.removeAllUpdateListeners();
            mRadioGroupAnimator.cancel();
        }
        mRadioGroupAnimator = ValueAnimator.ofInt(TAB_HEIGHT, 0).setDuration(300);
        mRadioGroupAnimator.setInterpolator(new LinearInterpolator());
        mRadioGroupAnimator.start();
        mRadioGroupAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRadioGroupContainer.getLayoutParams();
            RelativeLayout.LayoutParams redsParams = (RelativeLayout.LayoutParams) mRedPoints.getLayoutParams();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mRadioGroup != null) {
                    int value = (int) animation.getAnimatedValue();
                    layoutParams.bottomMargin = -value;
                    mRadioGroupContainer.requestLayout();

                    if ((mLibraryUnreadDot != null && mLibraryUnreadDot.getVisibility() == View.VISIBLE) || (mMessageUnreadDot != null && mMessageUnreadDot.getVisibility() == View.VISIBLE)) {
                        redsParams.bottomMargin = -value;
                        mRedPoints.requestLayout();
                    }

                    if (value <= 0 && !mTabHiddenChangeListeners.isEmpty()) {
                        BaseFragment topFragment = getTopFragment();
                        if (topFragment instanceof PlayFragment || topFragment instanceof PlayQueueFragment) {
                            return;
                        }
                        for (TabHiddenChangeListener tabHiddenChangeListener : mTabHiddenChangeListeners) {
                            tabHiddenChangeListener.onTabShown(mRadioGroup);
                        }
                    }
                }
            }
        });
        mAdsorbView.hideOrShow();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mActivityStopTimestamp = System.currentTimeMillis();
        new DataTrack.Builder()
                .event("App Sleep")
                .statImmediately(true)
                .build();
        DataTrackUtils.getInstance().statEventsWhileStop();
        MiniPlayBarManager.getInstance().release();
    }

    public void showPlayFragment(Bundle args) {
        PlayFragment.start(this, args, false);
    }

    public void showPlayQueueFragment(Bundle args) {
        PlayQueueFragment.show(getTopFragment(), args);
    }

    public void hidePlayFragment() {
        BaseFragment topFragment = getTopFragment();
        if (topFragment instanceof PlayFragment) {
            topFragment.closePlayer();
        } else {
            PlayFragment playFragment = findFragmentByClass(PlayFragment.class);
            if (playFragment != null) {
                playFragment.closePlayer();
            }
        }
    }

    private void refreshPlayer() {
        if (mPlayBar != null) {
            PlayerManager.getInstance().addConnectListener(new PlayerConnectListener() {
                @Override
                public void onConnected() {
                    PlayerManager.getInstance().addPlayStatusListener(mPlayBar);
                    mPlayBar.refreshPlayInfo();
                    PlayerManager.getInstance().removeConnectListener(this);
                }
            });
        }
    }

    private void doTasksOnResume() {
        try {
            ConfigureCenterHelper.update(this);
        } catch (NoCreateSignatureException e) {
            ThrowableExtension.printStackTrace(e);
        }
        mUnreadUpdateRunnable.run();
        refreshPlayer();
        if (mPresenter != null) {
            mPresenter.onPresenterResume();
        }
        if (!onStopToGuestLogin) {
            FeedbackDialogUtil.showFeedbackDialog();
        }
        onStopToGuestLogin = false;
        UnreadMessageManager.getInstance().addUnreadMessageFetchListener(mUnreadMessageListener);
        UnreadMessageManager.getInstance().fetchUnreadMessages(false);
    }

    public void statImpression() {
        if (DataTrackHelper.isActivityResuming()) {
            return;
        }
        if (DataTrackHelper.getCurRootViewData() == null) {
            RootViewDataModel curRootModel = getCurRootViewDataModel(mCurTab);
            ViewDataModel viewDataModel = new ViewDataModel(getCurScreenType(mCurTab), null);
            DataTrack.Builder builder = new DataTrack.Builder()
                    .event("Screen Impression")
                    .viewDataModel(viewDataModel);
            curRootModel.rootItemType = getCurScreenType(mCurTab);
            if (curRootModel != null)
                DataTrackHelper.replaceCurRootViewData(curRootModel);
            builder.build();
        } else {
            ViewDataModel viewDataModel = new ViewDataModel(getCurScreenType(mCurTab), null);
            DataTrack.Builder builder = new DataTrack.Builder()
                    .event("Screen Impression")
                    .viewDataModel(viewDataModel);
            String type = getCurScreenType(mCurTab);
            RootViewDataModel rootViewDataModel = DataTrackHelper.getCurRootViewData();
            rootViewDataModel.rootItemType = type;
            DataTrackHelper.replaceCurRootViewData(rootViewDataModel);
            builder.build();
        }
    }

    @Override
    public void onGlobalLayout() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRadioGroupContainer.getLayoutParams();
        if (layoutParams.bottomMargin == -TAB_HEIGHT) {
            if (mContent.getBottom() == mAdsorbView.getmBottom()) {
                return;
            } else {
                mAdsorbView.setmBottom(mContent.getBottom());
            }
        } else {
            if (layoutParams.bottomMargin < 0) {
                return;
            } else if (mAdsorbView.getmBottom() == mContent.getBottom() - TAB_HEIGHT) {
                return;
            }
        }
        mAdsorbView.hideOrShow();

        if (layoutParams.bottomMargin == -TAB_HEIGHT) {//底部导航已隐藏
            if (BottomSnackBarUtils.hasShow()) {
                mAdsorbView.onScreenChanged(BottomSnackBarUtils.getY());
                return;
            }
            mAdsorbView.onScreenChanged(mContent.getBottom());
        } else {
            mAdsorbView.onScreenChanged(mContent.getBottom() - TAB_HEIGHT);
        }
    }

    public void addTabHiddenChangeListener(TabHiddenChangeListener l) {
        if (l == null) {
            return;
        }
        for (TabHiddenChangeListener tabListener : mTabHiddenChangeListeners) {
            if (tabListener.getClass() == l.getClass()) {
                return;
            }
        }
        boolean isTabShown = ((RelativeLayout.LayoutParams) mRadioGroupContainer.getLayoutParams()).bottomMargin >= 0;
        if (isTabShown) {
            BaseFragment topFragment = getTopFragment();
            if (!(topFragment instanceof PlayFragment || topFragment instanceof PlayQueueFragment)) {
                l.onTabShown(mRadioGroup);
            }
        }
        mTabHiddenChangeListeners.add(l);
    }

    public void removeTabHiddenChangeListener(TabHiddenChangeListener l) {
        mTabHiddenChangeListeners.remove(l);
    }

    public void addRadioButtonClickListener(RadioButtonClickListener l) {
        if (l == null) {
            return;
        }
        for (RadioButtonClickListener clickListener : mRadioButtonClickListeners) {
            if (clickListener.getClass() == l.getClass()) {
                return;
            }
        }
        mRadioButtonClickListeners.add(l);
    }

    public void removeRadioButtonClickListener(RadioButtonClickListener l) {
        mRadioButtonClickListeners.remove(l);
    }

    //ONE ACTIVITY 相关
    private boolean mShowPlayFragmentOnBackPressed;
    private BaseFragment mPlayFragment;

    @Override
    public void startFragmentForResult(FragmentIntent fragmentIntent, int requestCode, FragmentResultCallback callback) {
        BaseFragment topFragment = getTopFragment();
        if (topFragment instanceof PlayFragment) {
            mShowPlayFragmentOnBackPressed = true;
            mPlayFragment = topFragment;
        } else if (PlayFragment.class == fragmentIntent.getFragmentClass()) {
            mShowPlayFragmentOnBackPressed = false;
        }
        super.startFragmentForResult(fragmentIntent, requestCode, callback);
    }

    @Override
    public void finishFragment(BaseFragment fragment, int willSetResultCode, int stopDirectly) {
        if (mShowPlayFragmentOnBackPressed) {
            mShowPlayFragmentOnBackPressed = false;
            mPlayFragment.setFragmentHidden(false);
        }
        super.finishFragment(fragment, willSetResultCode, stopDirectly);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    public void onSuccess(Object object) {

    }

    public void onError(String errMsg) {

    }

    @Override
    protected int getContainerId() {
        return R.id.fragment_container;
    }

    @Override
    public Context getContext() {
        return this;
    }

    public String getCurScreenType(@IdRes int curTab) {
        String rootType = null;
        switch (curTab) {
            case R.id.rb_tab_account:
                rootType = "profile";
                break;
            case R.id.rb_tab_discover:
                rootType = "discover";
                break;
            case R.id.rb_tab_library:
                rootType = "library";
                break;
            case R.id.rb_tab_search:
                rootType = "search-tab";
                break;
        }
        return rootType;
    }
}
