/*
 * Shows the user's followed albums as a three-column grid with pull-to-refresh and paged loading,
 * as one page of a pager. onViewCreated wires the list, registers for subscription-change and
 * login events, and starts the first refresh. Refresh and load-more ask the presenter for page 1
 * or the next page of 18, and the presenter answers through showSubscribedList or onLoadFailed.
 * Those callbacks add or remove a header with the follow count and may show a guest sign-in bar.
 * onShow and onHide track visibility in resumed, so changes that arrive while hidden are deferred
 * through needRefresh and the static pendingReload until the next onShow.
 */
package com.ximalaya.ting.himalaya.fragment.maintab;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.datatrack.AlbumModel;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.DataTrackHelper;
import com.evbevo.ting.datatrack.RootViewDataModel;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.SubscribedAdapter;
import com.ximalaya.ting.himalaya.adapter.base.RecyclerAdapterWrapper;
import com.ximalaya.ting.himalaya.rx.bus.RxBus;
import com.ximalaya.ting.himalaya.contract.SubscribeListView;
import com.ximalaya.ting.himalaya.presenter.SubscribeListPresenter;
import com.ximalaya.ting.himalaya.data.EmptyPageProperty;
import com.ximalaya.ting.himalaya.data.event.BackToHomePageEvent;
import com.ximalaya.ting.himalaya.data.event.LoginStateChangeEvent;
import com.ximalaya.ting.himalaya.data.response.ListModel;
import com.ximalaya.ting.himalaya.data.response.subscribe.SubscribedModel;
import com.ximalaya.ting.himalaya.fragment.base.BaseSubFragment;
import com.ximalaya.ting.himalaya.fragment.setting.AlbumSettingsFragment;
import com.ximalaya.ting.himalaya.listener.IParcelableHandlerCallBack;
import com.ximalaya.ting.himalaya.listener.RefreshListener;
import com.ximalaya.ting.himalaya.listener.LoadNextPageListener;
import com.ximalaya.ting.himalaya.manager.MyGridLayoutManager;
import com.ximalaya.ting.himalaya.manager.SubscribeChangeManager;
import com.ximalaya.ting.himalaya.utils.ToolUtils;
import com.ximalaya.ting.himalaya.widget.RefreshLoadMoreRecyclerView;
import com.ximalaya.ting.himalaya.widget.lazyviewpager.LazyFragmentPagerAdapter;
import com.ximalaya.ting.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class SubscribeListFragment extends BaseSubFragment<SubscribeListPresenter> implements SubscribeListView, RefreshListener, LoadNextPageListener, LazyFragmentPagerAdapter.Laziable {

    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeLayout;
    @BindView(R.id.rv_common)
    RefreshLoadMoreRecyclerView mRecyclerView;
    @BindView(R.id.rl_sign_in)
    View mSignIn;
    @BindView(R.id.tv_tip)
    TextView mTvTip;
    // Non-zero while a reload of the subscribed list is pending
    public static int pendingReload;
    private SubscribedAdapter adapter;
    private View headerView;
    /**
     * Page size sent with every load request; 18 fills six rows of the three-column grid.
     */
    private final int pageSize = 18;
    /**
     * Last page id reported by the server; load-more requests currentPage + 1, so after page 2
     * arrives the next request is for page 3.
     */
    private int currentPage = 0;
    /**
     * Passed to SubscribedAdapter as its data list in onViewCreated.
     */
    private final List<AlbumModel> albums = new ArrayList<>();
    /**
     * True between onShow and onHide; decides whether a subscription change refreshes at once or
     * is deferred.
     */
    private boolean resumed = false;
    /**
     * Set when a subscription change arrives while hidden; the next onShow consumes it and
     * refreshes.
     */
    private boolean needRefresh = false;
    private ViewDataModel viewDataModel;
    private IParcelableHandlerCallBack callBack;
    /**
     * Makes the first onShow skip its deferred refresh, because onViewCreated calls performRefresh
     * right after it.
     */
    private boolean firstLoad = true;
    private SubscribeChangeManager.SubscribeChangeListener subscribeChangeListener = new SubscribeChangeManager.SubscribeChangeListener() {
        @Override
        public void onSubscribeStateChanged(boolean subscribe, long albumId, boolean fromWeb) {
            // A visible page reloads immediately and clears any earlier deferred flag; a hidden
            // page only records that a reload is owed.
            if (SubscribeListFragment.this.resumed) {
                mRecyclerView.performRefresh(false);
                needRefresh = false;
            } else {
                needRefresh = true;
            }
        }
    };

    /**
     * Stores both objects under the same keys that readArguments reads back.
     */
    public static SubscribeListFragment newInstance(ViewDataModel screenDataModel, IParcelableHandlerCallBack callBack) {
        SubscribeListFragment fragment = new SubscribeListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("callback", callBack);
        bundle.putParcelable("key_view_data_model", screenDataModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void readArguments(@NonNull Bundle arguments) {
        super.readArguments(arguments);
        callBack = arguments.getParcelable("callback");
        viewDataModel = arguments.getParcelable("key_view_data_model");
    }

    @Override
    protected void initViews() {
        // The presenter gets this fragment as its view, so results return through
        // showSubscribedList, onLoadFailed and clearPendingReload.
        presenter = new SubscribeListPresenter(this);
    }

    @Override
    protected boolean shouldTrackScreen() {
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The model from the arguments replaces screenDataModel before the adapter and the click
        // handlers read it.
        screenDataModel = viewDataModel;
        mRecyclerView.setSupportScrollToTop(false);
        mRecyclerView.setShouldRefreshPartWhenLoadMore(true);
        mRecyclerView.setLayoutManager(new MyGridLayoutManager(hostContext, 3));
        mRecyclerView.setAdapter(adapter = new SubscribedAdapter(getBaseParentFragment(), albums));
        adapter.setViewDataModel(screenDataModel);
        mRecyclerView.bindSwipeRefreshLayout(mSwipeLayout);
        mRecyclerView.setOnRefreshListener(this);
        mRecyclerView.setOnLoadNextPageListener(this);
        mRecyclerView.setNoContentPageProperty(EmptyPageProperty.NO_SUBSCRIBED);
        mRecyclerView.setNoContentButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-state button logs an explore-podcast click, swaps the root tracking
                // data, then posts BackToHomePageEvent so the discover tab is selected.
                final ViewDataModel cloneDm = screenDataModel.cloneBaseDataModel();
                cloneDm.itemType = "explore-podcast";
                RootViewDataModel rootDm = RootViewDataModel.getBaseRVDMByType(2);
                rootDm.rootItemType = cloneDm.itemType;
                DataTrackHelper.replaceCurRootViewData(rootDm);
                new DataTrack.Builder().event("Item Click").viewDataModel(cloneDm).build();
                //由库页回到发现页
                DataTrackHelper.updateRootViewData(RootViewDataModel.getBaseRVDMByType(3), DataTrackHelper.getCurRootViewData());
                RxBus.getInstance().post(new BackToHomePageEvent(R.id.rb_tab_discover));
            }
        });
        ViewCompat.setNestedScrollingEnabled(mRecyclerView, true);
        // Removed again in onDestroyView, so the listener only reaches mRecyclerView while this
        // view exists.
        SubscribeChangeManager.addSubscribeChangeListener(subscribeChangeListener);
        observeLoginState();
        // With firstLoad still true, this onShow only marks the page visible, so the list is
        // loaded once by the refresh below rather than twice.
        onShow();
        mRecyclerView.performRefresh();
        // A reload requested before this view existed is handed to the presenter now.
        if (pendingReload > 0) {
            this.presenter.reload();
        }
    }

    @OnClick(R.id.tv_sign_in)
    void onClickSignIn() {
        final ViewDataModel cloneDm = screenDataModel.cloneBaseDataModel();
        cloneDm.itemType = "sign-in";
        cloneDm.sectionType = "snackbar:sign-in";
        new DataTrack.Builder().event("Item Click").viewDataModel(cloneDm).build();
        ToolUtils.startLoginDialogActivity(oneActivity, cloneDm,
                "sign in:library-show");
    }

    @OnClick(R.id.fl_del)
    void onClickDel() {
        final ViewDataModel cloneDm = screenDataModel.cloneBaseDataModel();
        cloneDm.itemType = "close-sign-in";
        cloneDm.sectionType = "snackbar:sign-in";
        new DataTrack.Builder().event("Item Click").viewDataModel(cloneDm).build();
        mSignIn.setVisibility(View.GONE);
        // The stored flag is checked by showSubscribedList, so a guest who closed the bar does not
        // see it on later loads.
        PreferenceUtils.putBoolean("key_close_guest_login_dialog", true);
    }

    void openAlbumSettings() {
        final ViewDataModel cloneDm = screenDataModel.cloneBaseDataModel();
        cloneDm.itemType = "manage";
        cloneDm.sectionType = "followed-shows";
        // When a root tracking model exists, its section is set to followed-shows before the click
        // is logged.
        final RootViewDataModel dm = DataTrackHelper.getCurRootViewData();
        if (dm != null) {
            dm.rootSectionType = "followed-shows";
            DataTrackHelper.replaceCurRootViewData(dm);
        }
        new DataTrack.Builder().event("Item Click")
                .viewDataModel(cloneDm)
                .build();
        AlbumSettingsFragment.openSettings(oneActivity, cloneDm);
    }

    private void observeLoginState() {
        // Each login change asks the host to enable OPML and reloads the list; the subscription is
        // tied to this fragment through bindSubscription.
        Subscription s = RxBus.getInstance()
                .observe(LoginStateChangeEvent.class)
                .subscribe(new Action1<LoginStateChangeEvent>() {
                    @Override
                    public void call(LoginStateChangeEvent loginStateChangeEvent) {
                        callBack.onHandlerCallBack(LibraryFragment.ACTION_ENABLE_OPML);
                        mRecyclerView.performRefresh();
                    }
                });
        RxBus.getInstance().bindSubscription(this, s);
    }

    /**
     * Returns early while already visible, so repeated calls do nothing until onHide runs. Each
     * time the page becomes visible with the bar showing, another sign-in impression is logged.
     */
    public void onShow() {
        if (resumed) {
            return;
        }
        resumed = true;
        if (mSignIn.getVisibility() == View.VISIBLE) {
            showSignInSnackbar();
        }

        if (firstLoad) {
            firstLoad = false;
        } else if (needRefresh || pendingReload > 0) {
            mRecyclerView.performRefresh(false);
            needRefresh = false;
            if (pendingReload > 0) {
                this.presenter.reload();
            }
        }
    }

    public void onHide() {
        if (!resumed) {
            return;
        }
        resumed = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_library_list;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SubscribeChangeManager.removeSubscribeChangeListener(subscribeChangeListener);
    }

    @Override
    public void showSubscribedList(SubscribedModel result) {
        // A null result is handled as an empty page: nothing new is added, and the header and bar
        // follow what the adapter already holds.
        if (result == null) {
            mRecyclerView.notifyLoadSuccess(new ArrayList<AlbumModel>());
            if (adapter.getData().isEmpty()) {
                ((RecyclerAdapterWrapper) mRecyclerView.getAdapter()).removeHeaderView(headerView);
                mSignIn.setVisibility(View.GONE);
            } else {
                if (LoginManager.getInstance().isGuest()) {
                    boolean isCloseSignInDialog = PreferenceUtils.getBoolean(
                            "key_close_guest_login_dialog", false);
                    if (!isCloseSignInDialog && mSignIn.getVisibility() == View.GONE) {
                        mSignIn.setVisibility(View.VISIBLE);
                        showSignInSnackbar();
                    }
                } else {
                    mSignIn.setVisibility(View.GONE);
                }
            }
        } else {
            ListModel<AlbumModel> listModel = result.getData().subscribeAlbumResult;
            currentPage = listModel.pageId;
            // More pages exist while pageId is below maxPageId; for example pageId 2 with
            // maxPageId 3 lets load-more ask for page 3.
            final boolean hasMorePage = listModel.pageId < listModel.maxPageId;
            mRecyclerView.notifyLoadSuccess(listModel.list, hasMorePage);
            if (adapter.getData().size() > 0) {
                // The header is inflated once and reused; the headers-count check adds it back
                // after an earlier removal, such as after a failed load.
                if (headerView == null) {
                    headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_librarylist_follow, mRecyclerView, false);
                    headerView.findViewById(R.id.iv_setting).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAlbumSettings();
                        }
                    });
                    ((RecyclerAdapterWrapper) mRecyclerView.getAdapter()).addHeaderView(headerView);
                }
                if (((RecyclerAdapterWrapper) mRecyclerView.getAdapter()).getHeadersCount() == 0) {
                    ((RecyclerAdapterWrapper) mRecyclerView.getAdapter()).addHeaderView(headerView);
                }
                // The count comes from the server's totalCount, not the loaded rows, so 40 follows
                // reads as 40 even when only 18 are loaded.
                int size = result.getData().subscribeAlbumResult.totalCount;
                ((TextView) headerView.findViewById(R.id.tv_followed)).setText(getResourcesSafe().getQuantityString(R.plurals.followed_shows, size, size));
                // Guests see the bar unless they closed it earlier; the GONE check keeps an
                // impression from being logged again while the bar is already shown.
                if (LoginManager.getInstance().isGuest()) {
                    boolean isCloseSignInDialog = PreferenceUtils.getBoolean(
                            "key_close_guest_login_dialog", false);
                    if (!isCloseSignInDialog && mSignIn.getVisibility() == View.GONE) {
                        mSignIn.setVisibility(View.VISIBLE);
                        showSignInSnackbar();
                    }
                } else {
                    mSignIn.setVisibility(View.GONE);
                }
            } else {
                mSignIn.setVisibility(View.GONE);
                ((RecyclerAdapterWrapper) mRecyclerView.getAdapter()).removeHeaderView(headerView);
            }
        }
        // Whatever the result, the host is asked to check OPML again.
        callBack.onHandlerCallBack(LibraryFragment.ACTION_CHECK_OPML);
    }

    void showSignInSnackbar() {
        final ViewDataModel snackbarDm = screenDataModel.cloneBaseDataModel();
        snackbarDm.sectionType = "snackbar:sign-in";
        new DataTrack.Builder().event(
                "snackbarimpression")
                .viewDataModel(snackbarDm)
                .build();
    }

    @Override
    public void onLoadFailed(int code, String message) {
        ((RecyclerAdapterWrapper) mRecyclerView.getAdapter()).removeHeaderView(headerView);
        mRecyclerView.notifyLoadError(code);
        callBack.onHandlerCallBack(LibraryFragment.ACTION_CHECK_OPML);
    }

    @Override
    public void clearPendingReload() {
        // Part of the view contract; resetting the shared counter stops later onShow calls and new
        // views from asking for another reload.
        pendingReload = 0;
    }

    @Override
    public void onLoadNextPage() {
        // Continues from the last page id the server returned, with the same page size.
        presenter.loadPage(currentPage + 1, pageSize);
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from page 1.
        presenter.loadPage(1, pageSize);
    }

    public void refreshList() {
        // Does nothing while no view is bound, because mRecyclerView is null then.
        if (mRecyclerView != null) {
            mRecyclerView.performRefresh();
        }
    }
}
