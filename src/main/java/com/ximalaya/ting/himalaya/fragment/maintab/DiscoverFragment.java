/*
 * Drives the discover tab: a refreshable list of card sections loaded by the presenter, plus
 * impression tracking and playback-state updates for visible cards. onRefresh asks the presenter
 * to load data, and results come back through showCardList or showLoadError. performRefresh is
 * called once the view exists and again on country-change and login-state bus events. Scroll
 * impressions are checked on a dedicated HandlerThread after scrolling settles, one second later,
 * or at once when the tab comes to the front. Album authorization changes and player snapshots
 * update episode envelope cards in place. The player listener lives from enterFullScreen to
 * onFragmentPause, the authorization listener from onViewCreated to onDestroyView.
 */
package com.ximalaya.ting.himalaya.fragment.maintab;

import android.os.Bundle;
import android.os.HandlerThread;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.DataTrackHelper;
import com.evbevo.ting.datatrack.RootViewDataModel;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.adapter.DiscoverAdapter;
import com.ximalaya.ting.himalaya.adapter.base.ItemModel;
import com.ximalaya.ting.himalaya.adapter.base.RecyclerAdapterWrapper;
import com.ximalaya.ting.himalaya.rx.bus.RxBus;
import com.ximalaya.ting.himalaya.contract.CardListView;
import com.ximalaya.ting.himalaya.presenter.CategoryDetailPresenter;
import com.ximalaya.ting.himalaya.data.CardData;
import com.ximalaya.ting.himalaya.data.ItemViewType;
import com.ximalaya.ting.himalaya.data.event.LoginStateChangeEvent;
import com.ximalaya.ting.himalaya.data.item.Country;
import com.ximalaya.ting.himalaya.data.response.track.TrackDetailModel;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarFragment;
import com.ximalaya.ting.himalaya.fragment.search.SearchFragment;
import com.ximalaya.ting.himalaya.listener.FragmentResumeListener;
import com.ximalaya.ting.himalaya.listener.MainTabFragment;
import com.ximalaya.ting.himalaya.listener.LoadNextPageListener;
import com.ximalaya.ting.himalaya.manager.AuthorizeChangeManager;
import com.ximalaya.ting.himalaya.manager.MyLinearLayoutManager;
import com.ximalaya.ting.himalaya.player.PlayerListenerManager;
import com.ximalaya.ting.himalaya.player.PlayerSnapshotListener;
import com.ximalaya.ting.himalaya.widget.AbstractHorizontalScrollModule;
import com.ximalaya.ting.himalaya.widget.EpisodesEnvelopeView;
import com.ximalaya.ting.himalaya.widget.RefreshLoadMoreRecyclerView;
import com.ximalaya.ting.himalaya.widget.banner.BGABanner;
import com.ximalaya.ting.player.PlayerManager;
import com.ximalaya.ting.view.ShadowLayout;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class DiscoverFragment extends ToolBarFragment<CategoryDetailPresenter> implements CardListView,
        MainTabFragment, LoadNextPageListener {

    @BindView(R.id.rv_common)
    RefreshLoadMoreRecyclerView mRecyclerView;

    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeLayout;

    private DiscoverAdapter adapter;

    private LinearLayoutManager layoutManager;

    /**
     * Set from outside through setResumeListener and called each time the tab comes to the front;
     * it may stay null.
     */
    private FragmentResumeListener resumeListener;
    /**
     * Posts impression checks to the background thread's looper. It is created in onViewCreated,
     * so it is null before then.
     */
    private android.os.Handler handler;

    private HandlerThread scrollThread = new HandlerThread("ScrollImpression");

    /**
     * Passed to DiscoverAdapter when the adapter is created; the authorization listener walks this
     * list looking for envelope cards.
     */
    private ArrayList<ItemModel<CardData>> items = new ArrayList<>();

    /**
     * Runs when an album's authorization changes. For each envelope card it checks at most the
     * first four content entries with a matching album id. It copies the authorized flag and
     * continuous-subscription state to the album, and the authorized flag to the track. It then
     * scans attached rows, marks matching tracks in each episodes envelope view, and refreshes
     * play icons only in views that changed.
     */
    private AuthorizeChangeManager.AuthorizeChangeListener authorizeListener = new AuthorizeChangeManager.AuthorizeChangeListener() {
        @Override
        public void onAuthorizeChanged(long albumId, boolean authorized, AuthorizeChangeManager.ContinuousSubscribeStatus subscribeStatus) {

            // 遍历更新itemModels
            for (int i = 0; i < items.size(); i++) {
                ItemModel item = items.get(i);
                if (item.getViewType() == ItemViewType.EPISODES_ENVELOPE && item.getModel() instanceof CardData) {
                    CardData cardData = (CardData) item.getModel();
                    // Math.min caps the scan at four entries: a card with 6 entries checks indices
                    // 0–3, and one with 2 entries checks 0–1. The cast expects envelope cards to
                    // hold TrackDetailModel.DataModel entries.
                    for (int j = 0; j < Math.min(4, cardData.getContentList().size()); j++) {
                        TrackDetailModel.DataModel dataModel = (TrackDetailModel.DataModel) cardData.getContentList().get(j);
                        if (dataModel.album != null && dataModel.album.getAlbumId() == albumId) {
                            dataModel.album.setAuthorized(authorized);
                            dataModel.album.setContinuousSubscribed(subscribeStatus.isContinuousSubscribed());
                            dataModel.album.setContinuousSubscribeStatus(subscribeStatus.getStatus());
                            if (dataModel.track != null) {
                                dataModel.track.setAuthorized(authorized);
                            }
                        }
                    }
                }

                // Rows already on screen are updated directly through their EpisodesEnvelopeView
                // track lists, separately from the model update above.
                for (int j = 0; j < mRecyclerView.getChildCount(); j++) {
                    View v = mRecyclerView.getChildAt(j);
                    if (v instanceof ShadowLayout) {
                        EpisodesEnvelopeView view1 = v.findViewById(R.id.view_episodes_envelope);
                        if (view1 != null) {
                            boolean hasChanged = false;
                            for (Track track : view1.getTrackList()) {
                                if (track.getAlbum() != null && track.getAlbum().getAlbumId() == albumId) {
                                    track.setAuthorized(authorized);
                                    hasChanged = true;
                                }
                            }
                            if (hasChanged) {
                                view1.refreshPlayIcons(PlayerManager.getInstance().getSnapshot(), false);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Handles each player snapshot while registered. It only touches rows currently attached to
     * the recycler and passes false to refreshPlayIcons, whereas enterFullScreen passes true.
     */
    private PlayerSnapshotListener playerListener = snapshot -> {
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View v = mRecyclerView.getChildAt(i);
            if (v instanceof ShadowLayout) {
                EpisodesEnvelopeView view1 = v.findViewById(R.id.view_episodes_envelope);
                if (view1 != null) {
                    view1.refreshPlayIcons(snapshot, false);
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discover;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected boolean isPreloadEnabled() {
        return false;
    }

    @Override
    protected boolean isStatisticsEnabled() {
        return false;
    }

    @Override
    protected boolean isBackEnabled() {
        return false;
    }

    @Override
    public boolean isRootPage() {
        return true;
    }

    @Override
    protected void createPresenter() {
        mPresenter = new CategoryDetailPresenter(this);
    }

    @Override
    protected String getPageName() {
        return "discover";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        observeCountryChange();

        // The handler is bound to this thread's looper, so impression checks run off the main
        // thread.
        scrollThread = new HandlerThread("ScrollImpression");
        scrollThread.start();
        handler = new android.os.Handler(scrollThread.getLooper());

        layoutManager = new MyLinearLayoutManager(getContext());

        mRecyclerView.setLayoutManager(layoutManager);

        adapter = new DiscoverAdapter(this, items);
        mRecyclerView.setAdapter(adapter);
        adapter.setViewDataModel(mViewDataModel);

        mRecyclerView.bindSwipeRefreshLayout(mSwipeLayout);

        // This fragment is the refresh listener; its onRefresh asks the presenter to load data.
        mRecyclerView.setOnRefreshListener(this);
        // Starts the first load as soon as the view exists.
        mRecyclerView.performRefresh();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Set by any scroll movement and cleared when the list goes idle, so an idle event
            // with no movement reports nothing.
            boolean scrolled = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolled) {
                    scrolled = false;
                    // Drops pending checks, so only the position where the list came to rest is
                    // reported.
                    handler.removeCallbacksAndMessages(null);
                    if (layoutManager != null) {
                        reportScrollImpression(layoutManager, false);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrolled = true;
            }
        });

        observeLoginChange();

        AuthorizeChangeManager.addAuthorizeChangeListener(authorizeListener);
    }

    /**
     * Builds tracking data for the search click: item type "search", section "top-toolbar", and
     * the previous item type taken from the current root data. If there is no current root data, a
     * base root model of type 3 is used. It is stamped with the same section and item type and
     * made current before the click event is sent and search opens.
     */
    @OnClick(R.id.toolBar)
    void onClickSearch() {
        ViewDataModel viewDataModel = mViewDataModel.cloneBaseDataModel();
        viewDataModel.itemType = "search";
        viewDataModel.sectionType = "top-toolbar";
        if (DataTrackHelper.getCurRootViewData() != null) {
            viewDataModel.preItemType = DataTrackHelper.getCurRootViewData().rootItemType;
        }

        RootViewDataModel rootViewDataModel = DataTrackHelper.getCurRootViewData();
        if (rootViewDataModel == null)
            rootViewDataModel = RootViewDataModel.getBaseRVDMByType(3);

        rootViewDataModel.rootSectionType = viewDataModel.sectionType;
        rootViewDataModel.rootItemType = viewDataModel.itemType;

        DataTrackHelper.replaceCurRootViewData(rootViewDataModel);

        new DataTrack.Builder()
                .event("Item Click")
                .viewDataModel(viewDataModel)
                .build();

        SearchFragment.start(this, viewDataModel);
    }

    /**
     * Runs when the tab comes to the front. It reports activity and scroll impressions at once and
     * re-enables banner auto-play. It also notifies the resume listener and refreshes visible
     * envelope play icons from the current snapshot. Last, it registers the player listener that
     * onFragmentPause removes.
     */
    @Override
    public void enterFullScreen() {
        super.enterFullScreen();
        ((MainActivity) mActivity).statImpression();
        mViewDataModel.updateRootViewDataModel(DataTrackHelper.getCurRootViewData(), DataTrackHelper.getPreRootViewData());
        if (layoutManager != null) {
            reportScrollImpression(layoutManager, true);
        }
        updateBannerImpression(true);
        if (resumeListener != null) {
            resumeListener.onFragmentResumed();
        }
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View v = mRecyclerView.getChildAt(i);
            if (v instanceof ShadowLayout) {
                EpisodesEnvelopeView view1 = v.findViewById(R.id.view_episodes_envelope);
                if (view1 != null) {
                    view1.refreshPlayIcons(PlayerManager.getInstance().getSnapshot(), true);
                }
            }
        }
        PlayerListenerManager.addSnapshotListener(playerListener);
    }

    /**
     * True unless DataTrackHelper finds that the tracking root was changed by switching tabs,
     * judged against this page's current root data.
     */
    @Override
    protected boolean isRootUnchanged() {
        return !DataTrackHelper.isRootChangedBySwitchTab(mViewDataModel.getCurRootData());
    }

    @Override
    public void showCardList(List<ItemModel<CardData>> cardData) {
        mRecyclerView.notifyLoadSuccess(cardData);
        mRecyclerView.smoothScrollBy(0, -1);
    }

    @Override
    public void showLoadError(int mode, String msg) {
        mRecyclerView.notifyLoadError(mode);
    }

    /**
     * Lets the presenter post work to the main thread through the host activity.
     */
    @Override
    public void runOnUi(Runnable r) {
        mActivity.runOnUiThread(r);
    }

    /**
     * Listens on bus channel 2 for Country events and refreshes the list on the main thread. An
     * error switches to an empty stream, which ends the subscription without a crash. The
     * subscription is registered with RxBus under this fragment.
     */
    private void observeCountryChange() {
        Subscription subscription = RxBus.getInstance().toObservable(2, Country.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(c -> mRecyclerView.performRefresh())
                .onErrorResumeNext(t -> Observable.empty())
                .subscribe();
        RxBus.getInstance().addSubscription(this, subscription);
    }

    @Override
    public void onRefresh() {
        mPresenter.loadData();
    }

    /**
     * Returns early unless this fragment is the top fragment and the manager is linear. It
     * captures the first and last visible positions now and posts a check. When the check runs,
     * the report is dropped if either position has changed, so only a list that stayed still gets
     * reported.
     */
    void reportScrollImpression(RecyclerView.LayoutManager layoutManager, boolean immediately) {
        if (layoutManager == null || !mActivity.isTopFragment(this)) {
            return;
        }
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
        int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (firstVisibleItemPosition != linearLayoutManager.findFirstVisibleItemPosition()
                            || lastVisibleItemPosition != linearLayoutManager.findLastVisibleItemPosition()) {
                        return;
                    }
                    // Read when the check runs, not when it was posted, so it reflects the data at
                    // that moment.
                    List<ItemModel<CardData>> dataModelList = (List) adapter.getData();
                    int headerCount = 0;
                    if (mRecyclerView.getAdapter() instanceof RecyclerAdapterWrapper) {
                        headerCount = ((RecyclerAdapterWrapper) mRecyclerView.getAdapter()).getHeadersCount();
                    }
                    // Adapter positions include header rows; subtracting headerCount maps them to
                    // data indices, clamped to 0 and the last data index. Example: with 1 header,
                    // visible positions 0–4 and 10 items, start is 0 and end is 3.
                    int start = Math.max(firstVisibleItemPosition - headerCount, 0);
                    int end = Math.min(lastVisibleItemPosition - headerCount, dataModelList.size() - 1);
                    JsonArray jsonArray = new JsonArray();
                    if (dataModelList.size() > end && start >= 0 && end >= start) {
                        for (int i = start; i <= end; i++) {
                            ItemModel<CardData> item = dataModelList.get(i);
                            if (item != null && item.getViewType() != ItemViewType.TITLE) {
                                CardData data = item.getModel();
                                View view = null;
                                if (layoutManager.getChildCount() >= i - start) {
                                    view = layoutManager.getChildAt(i - start);
                                }
                                // Each card type supplies its own impression object. Banners and
                                // envelope views use getScrollImpressionData, and horizontal
                                // modules do too, but only for the five listed types. Function
                                // entrances are built from the card's position, tracking type, id
                                // and title. Title rows are skipped above.
                                if (item.getViewType() == ItemViewType.BANNER) {
                                    View bannerView = view.findViewById(R.id.banner_main);
                                    if (bannerView != null) {
                                        JsonObject bannerObj = ((BGABanner) bannerView).getScrollImpressionData();
                                        if (bannerObj != null) {
                                            jsonArray.add(bannerObj);
                                        }
                                    }
                                } else if (view instanceof AbstractHorizontalScrollModule
                                        && (item.getViewType() == ItemViewType.SINGLE_ROW_GRID
                                        || item.getViewType() == ItemViewType.DOUBLE_ROW_GRID
                                        || item.getViewType() == ItemViewType.TRIPLE_ROW_CROSS
                                        || item.getViewType() == ItemViewType.WATER_FALL
                                        || item.getViewType() == ItemViewType.PLAYLIST)) {
                                    JsonObject horizontalScrollObj = ((AbstractHorizontalScrollModule) view).getScrollImpressionData();
                                    if (horizontalScrollObj != null) {
                                        jsonArray.add(horizontalScrollObj);
                                    }
                                } else if (item.getViewType() == ItemViewType.FUNCTION_ENTRANCE) {
                                    JsonObject obj = new JsonObject();
                                    obj.addProperty("index", data.getPosition());
                                    obj.addProperty("section_type", data.getTrackingType());
                                    obj.addProperty("section_id", data.getId());
                                    obj.addProperty("section_name", data.getTitle());
                                    jsonArray.add(obj);
                                } else if (item.getViewType() == ItemViewType.EPISODES_ENVELOPE) {
                                    EpisodesEnvelopeView view1 = view.findViewById(R.id.view_episodes_envelope);
                                    if (view1 != null) {
                                        JsonObject obj = view1.getScrollImpressionData();
                                        if (obj != null) {
                                            jsonArray.add(obj);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A single "Scroll Impression" event carries every collected object under
                    // item_list; nothing is sent when the array is empty.
                    if (jsonArray.size() > 0) {
                        ViewDataModel viewDataModel = mViewDataModel.cloneBaseDataModel();
                        viewDataModel.properties.put("item_list", jsonArray);
                        new DataTrack.Builder()
                                .event("Scroll Impression")
                                .viewDataModel(viewDataModel)
                                .build();
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }, immediately ? 0 : 1000);
    }

    /**
     * Clears pending checks before quitting the thread, and removes the authorization listener
     * added in onViewCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
        scrollThread.quit();
        AuthorizeChangeManager.removeAuthorizeChangeListener(authorizeListener);
    }

    @Override
    public void onFragmentPause() {
        // Stops banner auto-play and impression counting and stops handling player snapshots while
        // paused; enterFullScreen turns both back on.
        super.onFragmentPause();
        updateBannerImpression(false);
        PlayerListenerManager.removeSnapshotListener(playerListener);
    }

    public void scrollToTop() {
        // Does nothing when the recycler view is not bound.
        if (mRecyclerView != null) {
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Any login-state event refreshes the list through performRefresh(false). The subscription is
     * registered with RxBus under this fragment, like the country one.
     */
    private void observeLoginChange() {
        Subscription subscription = RxBus.getInstance().toObservable(LoginStateChangeEvent.class)
                .subscribe(new Action1<LoginStateChangeEvent>() {
                    @Override
                    public void call(LoginStateChangeEvent loginStateChangeEvent) {
                        onLoginStateChanged(loginStateChangeEvent);
                    }

                    public void onLoginStateChanged(LoginStateChangeEvent event) {
                        mRecyclerView.performRefresh(false);
                    }

                });
        RxBus.getInstance().addSubscription(this, subscription);
    }

    @Override
    public void setResumeListener(FragmentResumeListener listener) {
        this.resumeListener = listener;
    }

    /**
     * 更新banner埋点控制
     */
    private void updateBannerImpression(boolean shouldStat) {
        // Only the first attached child is inspected, so the banner is only handled while it is
        // the top row and sits in a FrameLayout.
        if (layoutManager == null) {
            return;
        }
        BGABanner bannerMain = null;
        View view = layoutManager.getChildAt(0);
        if (view instanceof FrameLayout && view.findViewById(R.id.banner_main) != null) {
            bannerMain = view.findViewById(R.id.banner_main);
        }
        if (bannerMain == null) {
            return;
        }
        // Impression counting, user swiping and auto-play are switched together. They are on only
        // when requested and the banner has more than one page, so a single-page banner stays
        // still even on resume.
        boolean canStat = shouldStat && bannerMain.getItemCount() > 1;
        bannerMain.setCanStatScrollImpression(canStat);
        if (canStat) {
            bannerMain.setAllowUserScrollable(true);
            bannerMain.startAutoPlay();
        } else {
            bannerMain.setAllowUserScrollable(false);
            bannerMain.stopAutoPlay();
        }
    }
}
