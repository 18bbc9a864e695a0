/*
 * Shows the category recommendation tab as a list of chart and category rows and reports which of
 * them the user viewed. onViewCreated subscribes to country changes, wires up the adapter and
 * starts a background handler thread before triggering the first refresh. A refresh, whether at
 * start-up or after a country change, asks the presenter to load only when a user is logged in,
 * and the rows come back through onItemsLoaded. Impressions are reported after scrolling stops and
 * on page resume through reportImpressions, which runs on that thread and groups the visible rows
 * into charts, trending categories and more categories. Tapping the toolbar opens search, and
 * onDestroyView stops the thread.
 */
package com.ximalaya.ting.himalaya.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.DataTrackHelper;
import com.evbevo.ting.datatrack.RootViewDataModel;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.adapter.base.ItemModel;
import com.ximalaya.ting.himalaya.adapter.base.RecyclerAdapterWrapper;
import com.ximalaya.ting.himalaya.adapter.category.CategoryRecommendListAdapter;
import com.ximalaya.ting.himalaya.rx.bus.RxBus;
import com.ximalaya.ting.himalaya.contract.CategoryRecommendView;
import com.ximalaya.ting.himalaya.presenter.CategoryRecommendPresenter;
import com.ximalaya.ting.himalaya.data.ItemViewType;
import com.ximalaya.ting.himalaya.data.item.Country;
import com.ximalaya.ting.himalaya.data.response.category.CategoryRecommendListModel;
import com.ximalaya.ting.himalaya.data.response.category.SecondCategoryItemModel;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarFragment;
import com.ximalaya.ting.himalaya.fragment.search.SearchFragment;
import com.ximalaya.ting.himalaya.listener.FragmentResumeListener;
import com.ximalaya.ting.himalaya.listener.MainTabFragment;
import com.ximalaya.ting.himalaya.listener.RefreshListener;
import com.ximalaya.ting.himalaya.widget.RefreshLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CategoryRecommendListFragment extends ToolBarFragment<CategoryRecommendPresenter> implements CategoryRecommendView, MainTabFragment, RefreshListener {
    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeLayout;
    @BindView(R.id.rv_common)
    RefreshLoadMoreRecyclerView mRecyclerView;
    /**
     * Backing list handed to the adapter; impression reports read the rows through adapter.getData
     * instead.
     */
    private List<ItemModel> items = new ArrayList<>();
    private CategoryRecommendListAdapter adapter;
    /**
     * Handler on scrollThread's looper, where all impression work runs; it is recreated with each
     * view.
     */
    private Handler scrollHandler;
    /**
     * Optional callback set by the host tab and called at the end of each onPageResume.
     */
    private FragmentResumeListener resumeListener;

    /**
     * Replaced by a new thread in each onViewCreated, because a thread quit in onDestroyView
     * cannot be started again.
     */
    private HandlerThread scrollThread = new HandlerThread("ScrollImpression");

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_category_recommend;
    }

    @Override
    protected String getPageName() {
        return "search-tab";
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        // Pull to refresh is off, so loads come only from the initial refresh in onViewCreated and
        // from country changes.
        return false;
    }

    @Override
    protected boolean isBackEnabled() {
        return false;
    }

    @Override
    protected boolean isSearchVisible() {
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarTitle("");
        // Subscribes before the first refresh, so a country change at any later time reloads the
        // list.
        subscribeCountryChanges();
        adapter = new CategoryRecommendListAdapter(this, items);
        adapter.setViewDataModel(viewDataModel);
        mRecyclerView.setSupportScrollToTop(false);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.bindSwipeRefreshLayout(mSwipeLayout);
        mRecyclerView.setOnRefreshListener(this);
        // Each view gets a fresh thread, and the handler is created only after start(), because
        // getLooper() needs a started thread.
        scrollThread = new HandlerThread("ScrollImpression");
        scrollThread.start();
        scrollHandler = new Handler(scrollThread.getLooper());
        // Reports only when the list comes to rest after actual movement. Any report still pending
        // from an earlier rest is dropped first, so only the last resting position is reported,
        // one second later.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean scrolled = false;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolled) {
                    scrolled = false;
                    scrollHandler.removeCallbacksAndMessages(null);
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    reportImpressions(layoutManager, false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrolled = true;
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        ViewCompat.setNestedScrollingEnabled(mRecyclerView, true);
        // Starts the first load through onRefresh.
        mRecyclerView.performRefresh();
    }

    /**
     * Posts a report of the visible rows, one second after scrolling or at once on resume. Nothing
     * is posted for non-linear layout managers or when no row or only one position is visible.
     */
    void reportImpressions(RecyclerView.LayoutManager layoutManager, boolean isImmediate) {
        if (layoutManager instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            final int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
            final int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
            if (firstVisible == lastVisible || firstVisible == -1 || lastVisible == -1) {
                return;
            }
            scrollHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Skips the report if the visible range changed during the delay.
                        if (firstVisible != linearLayoutManager.findFirstVisibleItemPosition() || lastVisible != linearLayoutManager.findLastVisibleItemPosition()) {
                            return;
                        }
                        List<ItemModel> data = adapter.getData();
                        if (data == null || data.size() == 0 || firstVisible < 0 || lastVisible < 0) {
                            return;
                        }
                        //charts
                        JsonArray charts = new JsonArray();
                        JsonArray trendingCategories = new JsonArray();
                        JsonArray categories = new JsonArray();
                        JsonArray idList = new JsonArray();
                        int headerCount = 0;
                        if (mRecyclerView.getAdapter() instanceof RecyclerAdapterWrapper) {
                            RecyclerAdapterWrapper wrapper = (RecyclerAdapterWrapper) mRecyclerView.getAdapter();
                            headerCount = wrapper.getHeadersCount();
                        }
                        // Subtracts the header rows to map adapter positions onto data indexes,
                        // then clamps them to the data's bounds. Example: with two headers,
                        // positions 2 to 5 visible and three rows, start is 0 and end is min(3, 2)
                        // = 2.
                        int start = Math.max(firstVisible - headerCount, 0);
                        int end = Math.min(lastVisible - headerCount, data.size() - 1);
                        for (int i = start; i <= end; i++) {
                            ItemModel item = data.get(i);
                            // Each visible row adds every entry of its model, using the entry's
                            // own position and id rather than the row index; other view types add
                            // nothing.
                            switch (item.getViewType()) {
                                case CHART:
                                    // The cast assumes chart rows hold a list of charts; if they
                                    // do not, the exception is caught below and this report is
                                    // dropped.
                                    List<CategoryRecommendListModel.Chart> items = (List<CategoryRecommendListModel.Chart>) item.getModel();
                                    if (!items.isEmpty()) {
                                        for (CategoryRecommendListModel.Chart chart : items) {
                                            JsonObject object = new JsonObject();
                                            object.addProperty("index", chart.position);
                                            object.addProperty("id", chart.rankId);
                                            charts.add(object);
                                        }
                                    }
                                    break;
                                case MORE_CATEGORY:
                                case TRENDING_CATEGORY:
                                    // Trending rows and more-category rows share a model type and
                                    // differ only in which array they feed.
                                    List<SecondCategoryItemModel> categoryItems = (List<SecondCategoryItemModel>) item.getModel();
                                    if (!categoryItems.isEmpty()) {
                                        for (SecondCategoryItemModel categoryItem : categoryItems) {
                                            JsonObject object = new JsonObject();
                                            object.addProperty("index", categoryItem.getPosition());
                                            object.addProperty("id", categoryItem.getId());
                                            if (item.getViewType() == ItemViewType.TRENDING_CATEGORY) {
                                                trendingCategories.add(object);
                                            } else {
                                                categories.add(object);
                                            }
                                        }
                                    }
                                default:
                                    break;
                            }
                        }
                        // Non-empty sections get consecutive indexes in the fixed order charts,
                        // trending, more categories. Example: with no charts but some trending and
                        // some other categories, trending-categories gets index 0 and
                        // more-categories gets index 1.
                        int index =0;
                        if (charts.size() > 0) {
                            JsonObject item_list = new JsonObject();
                            item_list.addProperty("index", 0);
                            item_list.addProperty("section_type", "charts");
                            item_list.add("id_list", charts);
                            idList.add(item_list);
                            index++;
                        }
                        if (trendingCategories.size() > 0) {
                            JsonObject item_list = new JsonObject();
                            item_list.addProperty("index", index++);
                            item_list.addProperty("section_type", "trending-categories");
                            item_list.add("id_list", trendingCategories);
                            idList.add(item_list);
                        }
                        if (categories.size() > 0) {
                            JsonObject item_list = new JsonObject();
                            item_list.addProperty("index", index);
                            item_list.addProperty("section_type", "more-categories");
                            item_list.add("id_list", categories);
                            idList.add(item_list);
                        }
                        ViewDataModel impressionDataModel = viewDataModel.cloneBaseDataModel();
                        // The event's item_list is an array of sections, each with its own
                        // id_list.
                        impressionDataModel.properties.put("item_list", idList);
                        new DataTrack.Builder().event("Scroll Impression").viewDataModel(impressionDataModel).build();
                    } catch (Exception e) {
                        // Any exception is printed and only this report is skipped.
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }, isImmediate ? 0 : 1000);
        }

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending reports and stops the thread; the next onViewCreated starts a new one.
        scrollHandler.removeCallbacksAndMessages(null);
        scrollThread.quit();
    }

    @Override
    public boolean isCacheable() {
        return true;
    }

    @Override
    public void onRefresh() {
        // Refreshes are ignored while the activity is finishing.
        if (activity.isFinishing()) {
            return;
        }
        // Loads only for a logged-in user; otherwise no request is made and this call produces no
        // list result.
        if (LoginManager.getInstance().isLoggedIn()) {
            presenter.loadData();
        }
    }

    @Override
    protected boolean isTrackingEnabled() {
        return false;
    }

    @Override
    protected void initPresenter() {
        presenter = new CategoryRecommendPresenter(this);
    }

    @OnClick(R.id.toolBar)
    void onClickSearch() {
        ViewDataModel searchDataModel = viewDataModel.cloneBaseDataModel();
        searchDataModel.sectionType = "top-toolbar";
        searchDataModel.itemType = "search";
        // The previous root's item type is copied only when a current root exists.
        if (DataTrackHelper.getCurRootViewData() != null) {
            searchDataModel.preItemType = DataTrackHelper.getCurRootViewData().rootItemType;
        }
        // The root's fields are copied from the click model, so the root and the click describe
        // the same top-toolbar search tap.
        RootViewDataModel rootViewDataModel = RootViewDataModel.getBaseRVDMByType(8);
        rootViewDataModel.rootSectionType = searchDataModel.sectionType;
        rootViewDataModel.rootItemType = searchDataModel.itemType;
        rootViewDataModel.rootRecSrc = searchDataModel.recSrc;
        rootViewDataModel.rootRecTrack = searchDataModel.recTrack;
        DataTrackHelper.replaceCurRootViewData(rootViewDataModel);
        new DataTrack.Builder().event("Item Click").viewDataModel(searchDataModel).build();
        SearchFragment.start(this, searchDataModel);
    }

    /**
     * Each resume records a main-activity impression, updates the tracking root data from the
     * current and previous roots, reports the visible rows at once, and then notifies the resume
     * listener. The cast requires the host activity to be a MainActivity.
     */
    @Override
    public void onPageResume() {
        super.onPageResume();
        ((MainActivity) activity).statImpression();
        viewDataModel.updateRootViewDataModel(DataTrackHelper.getCurRootViewData(),DataTrackHelper.getPreRootViewData());
        reportImpressions(mRecyclerView.getLayoutManager(), true);
        if (resumeListener != null) {
            resumeListener.onFragmentResumed();
        }
    }

    @Override
    protected boolean isRootUnchanged() {
        // True unless switching tabs changed the tracking root.
        return !DataTrackHelper.isRootChangedBySwitchTab(viewDataModel.getCurRootData());
    }

    /**
     * Logs an up-to-top click and scrolls smoothly to the first row; does nothing once the views
     * are unbound.
     */
    public void scrollToTop() {
        if (mRecyclerView == null) {
            return;
        }
        ViewDataModel scrollToTopDataModel = viewDataModel.cloneBaseDataModel();
        scrollToTopDataModel.itemType = "up-to-top";
        new DataTrack.Builder().event("Item Click").viewDataModel(scrollToTopDataModel).build();
        mRecyclerView.smoothScrollToPosition(0);
    }

    /**
     * Each Country event on the bus refreshes the list on the main thread. Errors end the stream
     * quietly instead of reaching subscribe, which has no error handler, and the subscription is
     * registered with RxBus under this fragment.
     */
    private void subscribeCountryChanges() {
        Subscription subscription = RxBus.getInstance().toObservable(2, Country.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext((Country country) -> {
                    mRecyclerView.performRefresh();
                })
                .onErrorResumeNext(throwable -> Observable.empty()).subscribe();
        RxBus.getInstance().addSubscription(this, subscription);
    }

    @Override
    public void onItemsLoaded(List<ItemModel> newItems) {
        if (newItems == null) {
            mRecyclerView.notifyLoadSuccess(new ArrayList<>());
            return;
        }
        mRecyclerView.notifyLoadSuccess(newItems);
    }

    @Override
    public void onLoadError(int errorCode, String errorMessage) {
        mRecyclerView.notifyLoadError(errorCode);
    }

    @Override
    public void setResumeListener(FragmentResumeListener resumeListener) {
        // Passing null clears the listener, and onPageResume checks for null before calling it.
        this.resumeListener = resumeListener;
    }
}
