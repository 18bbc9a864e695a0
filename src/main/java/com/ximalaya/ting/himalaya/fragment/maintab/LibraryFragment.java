/*
 * Drives the library tab. It shows a header with history and downloads entries, a two-page pager
 * of followed shows and playlists, and a bottom snackbar that offers to import subscriptions from
 * another app. Both child pages share one callback, through which they ask this fragment to check
 * for the import prompt, scroll the adsorb view to the bottom, or re-enable the login check. Page
 * selection, resume and pause forward show or hide calls to the current child and send tracking
 * events. Static flags hold tab-dot requests until the tab helper exists, and onPageResume applies
 * them.
 */
package com.ximalaya.ting.himalaya.fragment.maintab;

import android.os.Bundle;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.evbevo.ting.base.net.ResponseError;
import com.evbevo.ting.base.DensityUtils;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.DataTrackHelper;
import com.evbevo.ting.datatrack.RootViewDataModel;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.presenter.SubscribeListPresenter;
import com.ximalaya.ting.himalaya.data.response.opml.OpmlDataModel;
import com.ximalaya.ting.himalaya.downloadservice.core.DownloadTaskManager;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarFragment;
import com.ximalaya.ting.himalaya.fragment.download.DownloadFragment;
import com.ximalaya.ting.himalaya.fragment.history.HistoryFragment;
import com.ximalaya.ting.himalaya.fragment.ompl.OpmlImportFragment;
import com.ximalaya.ting.himalaya.fragment.search.SearchFragment;
import com.ximalaya.ting.himalaya.listener.IParcelableHandlerCallBack;
import com.ximalaya.ting.himalaya.listener.OpmlCallBack;
import com.ximalaya.ting.himalaya.utils.BottomSnackBarUtils;
import com.ximalaya.ting.himalaya.utils.DownloadTools;
import com.ximalaya.ting.himalaya.utils.LocationUtils;
import com.ximalaya.ting.himalaya.utils.OpmlUtils;
import com.ximalaya.ting.himalaya.utils.SnackbarUtils;
import com.ximalaya.ting.himalaya.utils.TabLayoutHelper;
import com.ximalaya.ting.himalaya.widget.lazyviewpager.LazyFragmentPagerAdapter;
import com.ximalaya.ting.himalaya.widget.lazyviewpager.LazyViewPager;
import com.ximalaya.ting.utils.PreferenceHelper;
import com.ximalaya.ting.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class LibraryFragment extends ToolBarFragment<SubscribeListPresenter> implements View.OnClickListener,

        OpmlCallBack {

    /**
     * Action codes sent as an Integer through the shared child callback. ACTION_CHECK_OPML is
     * never assigned, so it holds 0. The callback unboxes the Integer and compares by value.
     */
    public static int ACTION_CHECK_OPML;
    public static int ACTION_SCROLL_BOTTOM = 1;
    public static int ACTION_ENABLE_OPML = 2;
    /**
     * Dot requests recorded by setTabDot while the tab helper or pager does not exist yet.
     * onPageResume replays them through setTabDot, which then clears them.
     */
    public static boolean showShowsDot;
    public static boolean showPlaylistsDot;
    @BindView(R.id.header_view)
    LinearLayout mHeaderView;
    @BindView(R.id.ll_toolbar)
    View mLlToolbar;
    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;
    @BindView(R.id.tv_downloads)
    TextView mTvDownloads;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.view_pager)
    LazyViewPager mViewPager;
    /**
     * Gates the import snackbar. It is true only between onPageResume and onPagePause, and
     * showOpmlSnackbar shows the view only while it is true.
     */
    private boolean isResumed = false;
    /**
     * Cleared each time showOpmlSnackbar passes its country check and set again by
     * ACTION_ENABLE_OPML. The login route in checkOpmlOnLogin needs it to be true.
     */
    private boolean opmlCheckEnabled = true;
    /**
     * The inflated import prompt. While it is non-null, the prompt counts as pending: onPageResume
     * shows it again, and the login route of checkOpmlOnLogin is skipped. It is cleared by "not
     * now" and by a successful import.
     */
    private View opmlSnackbarView;
    /**
     * Filled in onViewCreated in page order: index 0 holds followed shows and index 1 holds
     * playlists, matching getFragment.
     */
    private final List<String> tabTitles = new ArrayList<>(2);
    private SubscribeListFragment subscribeFragment;
    private PlayListFragment playListFragment;
    private TabLayoutHelper tabHelper;
    /**
     * Only starting a new task and deleting one change the number of downloads, so only those two
     * events refresh the label.
     */
    private final DownloadTaskManager.DownloadListener downloadListener = new DownloadTaskManager.DownloadListener() {
        @Override
        public void onStartNewTask(@NonNull Track track) {
            updateDownloadCount();
        }

        @Override
        public void onDownloadProgress(@NonNull Track track) {

        }

        @Override
        public void onError(@NonNull Track track) {

        }

        @Override
        public void onDelete(@Nullable Track track) {
            updateDownloadCount();
        }

        @Override
        public void onComplete(@NonNull Track track) {

        }

        @Override
        public void onUpdateTrack(@Nullable Track track) {

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_library;
    }

    protected void onLoadData() {

    }

    @Override
    protected String getPageName() {
        return "library";
    }

    @Override
    protected boolean isToolBarTransparent() {
        return false;
    }

    protected boolean isSearchEnabled() {
        return false;
    }

    @Override
    protected boolean isBackEnabled() {
        return false;
    }

    @Override
    public boolean isStatusBarVisible() {
        return true;
    }

    protected boolean isTitleCentered() {
        return false;
    }

    /**
     * Order matters here: the adapter must be set before the tab helper is built. The page
     * listener reads both child fields, so they must be created before any page is selected.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The playlist dot is requested only when the preference exists and is false. If the key
        // is absent, no dot is requested. Once a dot is tapped, the key becomes true.
        if (PreferenceUtils.contains("key_has_shown_library_playlist_guide") && !PreferenceUtils.getBoolean("key_has_shown_library_playlist_guide")) {
            showPlaylistsDot = true;
        }
        initHeaderClicks();
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        // The tab layout is bound before the adapter exists. Its two tabs are then built from
        // getPageTitle once the adapter below is attached.
        mTabLayout.setupWithViewPager(mViewPager);
        tabTitles.add(resources().getString(R.string.followed_shows));
        tabTitles.add(resources().getString(R.string.playlists));
        // Shared by both child pages. It maps action 0 to the import check, 1 to the scroll, and 2
        // to re-enabling the login check. Its parcel methods write nothing.
        IParcelableHandlerCallBack callBack = new IParcelableHandlerCallBack() {
            @Override
            public void onHandlerCallBack(Object object) {
                Integer action = (Integer) object;
                if (action == ACTION_CHECK_OPML) {
                    checkOpmlOnLogin();
                } else if (action == ACTION_SCROLL_BOTTOM) {
                    scrollAdsorbToBottom();
                } else if (action == ACTION_ENABLE_OPML) {
                    opmlCheckEnabled = true;
                }
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {

            }
        };
        // Both children are created once per view and reused for every adapter call. Each gets its
        // own clone of the page's base tracking model.
        subscribeFragment = SubscribeListFragment.newInstance(pageTracker.cloneBaseDataModel(), callBack);
        playListFragment = PlayListFragment.newInstance(pageTracker.cloneBaseDataModel(), callBack);
        // With exactly two pages, a limit of 2 keeps both children attached once they have been
        // created.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(new LazyFragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            protected Object getItem(ViewGroup container, int position) {
                return getFragment(container, position);
            }

            // Every position other than 0 maps to the playlist page. getCount fixes the pages at
            // 2.
            protected Fragment getFragment(ViewGroup container, int position) {
                return position == 0 ? subscribeFragment : playListFragment;
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {

                return tabTitles.get(position);
            }

            @Override
            public int getCount() {
                return 2;
            }

        });
        // Built after the adapter is set so the helper sees both tabs. Until this is set,
        // setTabDot only records flags.
        tabHelper = createTabHelper(mTabLayout);
        mViewPager.setCurrentItem(0);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ViewDataModel model = pageTracker.cloneBaseDataModel();
                model.itemType = position == 0 ? "library:shows" : "library:playlists";
                new DataTrack.Builder()
                        .event("Item Click")
                        .viewDataModel(model)
                        .build();
                if (position == 0) {
                    if (subscribeFragment.isVisible()) {
                        subscribeFragment.onShow();
                    }
                    if (playListFragment.isVisible()) {
                        playListFragment.onFragmentHidden();
                    }
                } else {
                    if (subscribeFragment.isVisible()) {
                        subscribeFragment.onHide();
                    }
                    if (playListFragment.isVisible()) {
                        playListFragment.onFragmentVisible();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A one-shot listener that removes itself on the first layout. It then sets the toolbar's
        // left margin to the negative of this view's left offset, so a left of 16px gives a margin
        // of -16px. The header is then laid out again.
        mLlToolbar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                mLlToolbar.removeOnLayoutChangeListener(this);
                AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) findView(R.id.toolBar).getLayoutParams();
                lp.leftMargin = -left;
                mHeaderView.requestLayout();
            }
        });
        // The count is read once before the listener is registered. onDestroyView unregisters the
        // listener, so a listener outlives no view.
        updateDownloadCount();
        DownloadTools.addDownloadListener(downloadListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DownloadTools.removeDownloadListener(downloadListener);
    }

    /**
     * Converts dp sizes to pixels. This gives a 3dp by 40dp selected-tab indicator, bold selected
     * text, and 15dp and 13dp side margins per tab.
     */
    private TabLayoutHelper createTabHelper(TabLayout tabLayout) {
        TabLayoutHelper.Builder builder = new TabLayoutHelper.Builder(tabLayout);
        int height = DensityUtils.dp2px(3.0f);
        int width = DensityUtils.dp2px(40.0f);
        return builder.setIndicatorHeight(height)
                .setIndicatorWith(width)
                .setSelectedTextColor(getColorRes(R.color.text_tab_selected))
                .setNormalTextColor(getColorRes(R.color.text_tab_normal))
                .setSelectedBold(true)
                .setTabItemMarginLeft(DensityUtils.dp2px(15.0f))
                .setTabItemMarginRight(DensityUtils.dp2px(13.0f))
                .build();
    }

    private void initHeaderClicks() {
        View views = findView(R.id.header_view);
        views.findViewById(R.id.ll_history).setOnClickListener(this);
        views.findViewById(R.id.ll_downloads).setOnClickListener(this);
    }

    /**
     * Each click builds a fresh page model and a root model of type 2. For the two header entries
     * it sets matching item and section types on both, tracks the click, and opens history or
     * downloads with the model.
     */
    @Override
    public void onClick(View view) {
        ViewDataModel model = pageTracker.cloneBaseDataModel();
        RootViewDataModel rootModel = RootViewDataModel.getBaseRVDMByType(2);
        if (view.getId() == R.id.ll_history) {
            model.itemType = "go-history";
            model.sectionType = "feature-bar";
            rootModel.rootItemType = model.itemType;
            rootModel.rootSectionType = model.sectionType;
            trackRootItemClick(model, rootModel);
            HistoryFragment.start(this, model);
        } else if (view.getId() == R.id.ll_downloads) {
            model.itemType = "go-download";
            model.sectionType = "feature-bar";
            rootModel.rootItemType = model.itemType;
            rootModel.rootSectionType = model.sectionType;
            trackRootItemClick(model, rootModel);
            DownloadFragment.start(this, model);
        }
    }

    //自定义 RootViewDataModel
    private void trackRootItemClick(ViewDataModel model, RootViewDataModel rootModel) {
        // The previous root item type must be read before replaceCurRootViewData. Reading it
        // afterwards would return the new root's type.
        if (DataTrackHelper.getCurRootViewData() != null) {
            model.preItemType = DataTrackHelper.getCurRootViewData().rootItemType;
        }
        DataTrackHelper.replaceCurRootViewData(rootModel);
        new DataTrack.Builder()
                .event("Item Click")
                .viewDataModel(model)
                .build();
    }

    /**
     * Tracks the click the same way as the header entries. It then dismisses any import snackbar
     * and scrolls the adsorb view to the bottom before opening search.
     */
    @OnClick(R.id.iv_menu_search)
    void onClickSearch() {
        ViewDataModel model = pageTracker.cloneBaseDataModel();
        model.itemType = "search";
        model.sectionType = "top-toolbar";
        if (DataTrackHelper.getCurRootViewData() != null) {
            model.preItemType = DataTrackHelper.getCurRootViewData().rootItemType;
        }
        RootViewDataModel rootModel = RootViewDataModel.getBaseRVDMByType(2);
        rootModel.rootSectionType = model.sectionType;
        rootModel.rootItemType = model.itemType;
        DataTrackHelper.replaceCurRootViewData(rootModel);
        new DataTrack.Builder()
                .event("Item Click")
                .viewDataModel(model)
                .build();
        scrollAdsorbToBottom();
        SearchFragment.start(this, model);
    }

    /**
     * A root change is refused when the current root data was changed by switching main tabs.
     */
    protected boolean isRootChangeAllowed() {
        return !DataTrackHelper.isRootChangedBySwitchTab(pageTracker.getCurRootData());
    }

    /**
     * Replays pending dots and shows the current child if it is visible. It then reports an
     * impression to the activity and syncs the root tracking data. Last, it marks the page
     * resumed, so a pending import prompt can be shown again.
     */
    @Override
    public void onPageResume() {
        super.onPageResume();
        if (showShowsDot) {
            setTabDot(0, true);
        }
        if (showPlaylistsDot) {
            setTabDot(1, true);
        }
        if (mViewPager.getCurrentItem() == 0) {
            if (subscribeFragment.isVisible()) {
                subscribeFragment.onShow();
            }
        } else if (mViewPager.getCurrentItem() == 1) {
            if (playListFragment.isVisible()) {
                playListFragment.onFragmentVisible();
            }
        }
        ((MainActivity) activity).statImpression();
        pageTracker.updateRootViewDataModel(DataTrackHelper.getCurRootViewData(), DataTrackHelper.getPreRootViewData());
        isResumed = true;
        if (opmlSnackbarView != null) {
            showOpmlSnackbar();
        }
    }

    /**
     * The count serves twice: once to pick the plural form and once as the format argument. For 3
     * tasks the label shows the "3" form; for 0 or fewer it is hidden.
     */
    private void updateDownloadCount() {
        int count = DownloadTools.getTaskCount();
        if (count > 0) {
            mTvDownloads.setVisibility(View.VISIBLE);
            mTvDownloads.setText(context.getResources().getQuantityString(R.plurals.episodes_count_2, count, count));
        } else {
            mTvDownloads.setVisibility(View.GONE);
        }
    }

    private void showOpmlSnackbar() {

        // Stops before any state change when the content country id is 2, so opmlCheckEnabled and
        // the preference stay as they are.
        if (LocationUtils.getContentCountryId() == 2) {
            return;
        }
        opmlCheckEnabled = false;
        // Persisting true makes checkOpmlOnLogin show the prompt again on later checks. Only "not
        // now" and a successful import reset it.
        PreferenceHelper.getInstance().putBoolean("key_show_opml", true);
        boolean needCheckPermission = false;
        // The view is inflated, wired and tracked only when none is pending. needCheckPermission
        // is true only on that inflating call, so re-showing the same view passes false.
        if (opmlSnackbarView == null) {
            needCheckPermission = true;
            ViewDataModel model = pageTracker.cloneBaseDataModel();
            model.sectionType = "snackbar:import from another apps";
            new DataTrack.Builder()
                    .event("Snackbar Impression")
                    .viewDataModel(model)
                    .build();
            opmlSnackbarView = LayoutInflater.from(activity).inflate(R.layout.dialog_opml, null);
            TextView cancel = opmlSnackbarView.findViewById(R.id.tv_left);
            TextView confirm = opmlSnackbarView.findViewById(R.id.btn_right);
            // Declining resets the preference, dismisses the view and drops it. The next
            // showOpmlSnackbar therefore inflates and tracks a new one.
            cancel.setOnClickListener(view -> {
                PreferenceHelper.getInstance().putBoolean("key_show_opml", false);
                ViewDataModel viewDataModel = pageTracker.cloneBaseDataModel();
                viewDataModel.sectionType = "snackbar:import from another apps";
                viewDataModel.itemType = "not now";
                new DataTrack.Builder()
                        .event("Item Click")
                        .viewDataModel(viewDataModel)
                        .build();
                BottomSnackBarUtils.dismissView(opmlSnackbarView, true);
                opmlSnackbarView = null;
                SnackbarUtils.showToast(context, getStringRes(R.string.opml_not_now_toast));
            });
            // Import dismisses the view but keeps the reference. onPageResume can therefore show
            // the prompt again until onOpmlImportSuccess clears it.
            confirm.setOnClickListener(view -> {
                ViewDataModel viewDataModel = pageTracker.cloneBaseDataModel();
                viewDataModel.sectionType = "snackbar:import from another apps";
                viewDataModel.itemType = "import";
                new DataTrack.Builder()
                        .event("Item Click")
                        .viewDataModel(viewDataModel)
                        .build();
                if (opmlSnackbarView != null) {
                    BottomSnackBarUtils.dismissView(opmlSnackbarView, false);
                }
                OpmlImportFragment.launch(LibraryFragment.this, pageTracker.cloneBaseDataModel());
            });
        }
        // The prompt stays hidden while an OPML upload is running or the page is paused. The view
        // stays pending for a later call.
        if (!OpmlUtils.sUploading && isResumed) {
            BottomSnackBarUtils.showSnackBarToast(opmlSnackbarView, BottomSnackBarUtils.BottomSnackbarDuration.INDEFINITE, needCheckPermission);
        }
    }

    /**
     * The pause mirrors onPageResume. The snackbar is dismissed but its reference is kept, so
     * resuming shows it again.
     */
    @Override
    public void onPagePause() {
        super.onPagePause();
        if (mViewPager.getCurrentItem() == 0) {
            if (subscribeFragment.isVisible()) {
                subscribeFragment.onHide();
            }
        } else if (mViewPager.getCurrentItem() == 1) {
            if (playListFragment.isVisible()) {
                playListFragment.onFragmentHidden();
            }
        }
        isResumed = false;
        if (opmlSnackbarView != null) {
            BottomSnackBarUtils.dismissView(opmlSnackbarView, false);
        }
    }

    @Override
    public void onOpmlImportSuccess(OpmlDataModel data) {
        // Clears the pending prompt first. With key_has_import_opml true and key_show_opml false,
        // checkOpmlOnLogin will no longer show it.
        if (opmlSnackbarView != null) {
            BottomSnackBarUtils.dismissView(opmlSnackbarView, true);
            opmlSnackbarView = null;
        }

        PreferenceHelper.getInstance().putBoolean("key_has_import_opml", true);
        PreferenceHelper.getInstance().putBoolean("key_show_opml", false);

        View successView = LayoutInflater.from(activity).inflate(R.layout.item_opml_import, null);
        TextView content = successView.findViewById(R.id.tv_content);
        LottieAnimationView imageView = successView.findViewById(R.id.animation_view);
        imageView.setVisibility(View.VISIBLE);
        imageView.setAnimation("check_mark.json");
        // The text is built from the success count and a localized suffix; for example, 5 gives "5
        // " followed by the success string.
        content.setText(String.valueOf(data.getData().getSucceedCount()) + " " + activity.getString(R.string.opml_import_success));
        BottomSnackBarUtils.showSnackBarToast(successView, BottomSnackBarUtils.BottomSnackbarDuration.LONG, true);
        // Refreshes the followed-shows list so that newly imported shows appear.
        if (subscribeFragment != null) {
            subscribeFragment.refreshList();
        }
    }

    @Override
    public void onOpmlImportFailed(int statusCode, ResponseError error) {
        // Builds the same failure toast as onOpmlImportException: a fail background, a fail icon
        // and a fixed message.
        View failedView = LayoutInflater.from(activity).inflate(R.layout.item_opml_import, null);
        failedView.findViewById(R.id.ll_layout).setBackgroundResource(R.drawable.bg_opml_fail);
        TextView content = failedView.findViewById(R.id.tv_content);
        ImageView image = failedView.findViewById(R.id.img_action);
        image.setImageResource(R.mipmap.ic_opml_import_failed);
        content.setText(activity.getString(R.string.opml_import_failed));
        BottomSnackBarUtils.showSnackBarToast(failedView, BottomSnackBarUtils.BottomSnackbarDuration.LONG, true);
    }

    @Override
    public void onOpmlImportException(Exception e) {
        // Produces the same view as onOpmlImportFailed, so a thrown exception and an error
        // response look the same to the user.
        View exceptionView = LayoutInflater.from(activity).inflate(R.layout.item_opml_import, null);
        exceptionView.findViewById(R.id.ll_layout).setBackgroundResource(R.drawable.bg_opml_fail);
        TextView content = exceptionView.findViewById(R.id.tv_content);
        ImageView image = exceptionView.findViewById(R.id.img_action);
        image.setImageResource(R.mipmap.ic_opml_import_failed);
        content.setText(activity.getString(R.string.opml_import_failed));
        BottomSnackBarUtils.showSnackBarToast(exceptionView, BottomSnackBarUtils.BottomSnackbarDuration.LONG, true);
    }

    /**
     * There are two routes to the prompt. A persisted pending flag shows it directly. Otherwise
     * all four must hold: no view pending, no earlier import, the activity was started with the
     * login extra, and the check is enabled. For example, a second login check after a decline
     * fails the last condition.
     */
    private void checkOpmlOnLogin() {
        if (PreferenceHelper.getInstance().getBoolean("key_show_opml", false)) {
            showOpmlSnackbar();
        } else if (opmlSnackbarView == null && !PreferenceHelper.getInstance().getBoolean("key_has_import_opml", false)
                && activity.getIntent().getBooleanExtra("key_start_from_login", false)
                && opmlCheckEnabled) {
            showOpmlSnackbar();
        }
    }

    /**
     * Dismisses the import snackbar first. Only in the dismiss callback does it move the
     * activity's adsorb view to the bottom edge of the content view.
     */
    public void scrollAdsorbToBottom() {
        BottomSnackBarUtils.dismissViewWithCallback(opmlSnackbarView, new IParcelableHandlerCallBack() {
            @Override
            public void onHandlerCallBack(Object object) {
                ((MainActivity) activity).getAdsorbView()
                        .goToBottom(activity.findViewById(android.R.id.content).getBottom());
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {

            }
        });
    }

    /**
     * When the helper and pager exist, the call takes effect at once and clears the pending flag.
     * Otherwise it records the visible value for onPageResume. A dot is drawn only on a tab that
     * is not current.
     */
    public void setTabDot(int tabIndex, boolean visible) {
        if (tabHelper != null && mViewPager != null) {
            if (tabIndex == 0) {
                showShowsDot = false;
                // When tab 0 is current, nothing is drawn or hidden, but the pending flag is still
                // cleared.
                if (mViewPager.getCurrentItem() != 0) {
                    if (visible) {
                        tabHelper.showDot(0, null);
                    } else {
                        tabHelper.hideDot(0);
                    }
                }
            } else if (tabIndex == 1) {
                showPlaylistsDot = false;
                // Showing the playlist dot while tab 1 is current marks the guide as seen at once.
                // Otherwise the guide is marked only when the dot is tapped.
                if (visible) {
                    if (mViewPager.getCurrentItem() != 1) {
                        tabHelper.showDot(1, new TabLayoutHelper.TabDotClickListener(1) {
                            @Override
                            public void onClick(View v) {
                                PreferenceUtils.putBoolean("key_has_shown_library_playlist_guide", true);
                            }
                        });
                    } else {
                        PreferenceUtils.putBoolean("key_has_shown_library_playlist_guide", true);
                    }
                } else {
                    tabHelper.hideDot(1);
                }
            }
        } else {
            if (tabIndex == 0) {
                showShowsDot = visible;
            } else if (tabIndex == 1) {
                showPlaylistsDot = visible;
            }
        }
    }

}
