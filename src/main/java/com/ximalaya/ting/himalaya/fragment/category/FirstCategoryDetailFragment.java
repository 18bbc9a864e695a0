/*
 * Shows the card list of one first-level category in a swipe-to-refresh recycler view and sends
 * "Scroll Impression" tracking events for the cards on screen. launch packs the category id and
 * title into arguments, parseArguments reads them back, and onViewCreated sets up the adapter,
 * refresh listener, scroll listener and bus subscriptions, then starts a refresh. onRefresh asks
 * CategoryDetailPresenter for the category's data, and the presenter answers through onLoadSuccess
 * or onLoadError. Impression reports run on a private HandlerThread: each report records the
 * visible range, waits, and is sent only if the range has not changed. Country-change and
 * login-change events on RxBus refresh the list again.
 */
package com.ximalaya.ting.himalaya.fragment.category;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.ItemModel;
import com.ximalaya.ting.himalaya.adapter.base.RecyclerAdapterWrapper;
import com.ximalaya.ting.himalaya.adapter.category.FirstCategoryAdapter;
import com.ximalaya.ting.himalaya.rx.bus.RxBus;
import com.ximalaya.ting.himalaya.contract.CardListView;
import com.ximalaya.ting.himalaya.presenter.CategoryDetailPresenter;
import com.ximalaya.ting.himalaya.data.CardData;
import com.ximalaya.ting.himalaya.data.ItemViewType;
import com.ximalaya.ting.himalaya.data.event.LoginStateChangeEvent;
import com.ximalaya.ting.himalaya.data.item.Country;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarFragment;
import com.ximalaya.ting.himalaya.listener.LoadNextPageListener;
import com.ximalaya.ting.himalaya.manager.MyLinearLayoutManager;
import com.ximalaya.ting.himalaya.widget.AbstractHorizontalScrollModule;
import com.ximalaya.ting.himalaya.widget.RefreshLoadMoreRecyclerView;
import com.ximalaya.ting.himalaya.widget.banner.BGABanner;
import com.ximalaya.ting.oneactivity.FragmentIntent;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Acts as the presenter's CardListView and as the list's refresh listener, so both data loading
 * and its results come back through this fragment.
 */
public class FirstCategoryDetailFragment extends ToolBarFragment<CategoryDetailPresenter> implements CardListView, LoadNextPageListener {

    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeLayout;
    @BindView(R.id.rv_common)
    RefreshLoadMoreRecyclerView mRecyclerView;

    /**
     * Holds -1 when the arguments carry no category id; it is both the id sent to the presenter
     * and the page id.
     */
    private int categoryId;
    private String title;
    private FirstCategoryAdapter adapter;

    /**
     * Posts impression reports to handlerThread's looper, so the report runnables run off the UI
     * thread; created in onViewCreated and cleared in onDestroyView.
     */
    private Handler handler;
    /**
     * onViewCreated replaces this with a new, started thread for each view, and onDestroyView
     * quits it.
     */
    private HandlerThread handlerThread = new HandlerThread("ScrollImpression");
    /**
     * Passed to the adapter when it is created, so the adapter is built on this same list.
     */
    private ArrayList<ItemModel<CardData>> items = new ArrayList<>();

    /**
     * Only the category id and title are read back in parseArguments; the view data model goes
     * into the same bundle under its own key.
     */
    public static void launch(BaseFragment fragment, int categoryId, String title, ViewDataModel dataModel) {
        FragmentIntent fragmentIntent = new FragmentIntent(fragment, FirstCategoryDetailFragment.class);
        Bundle args = new Bundle();
        args.putInt("key_first_category_id", categoryId);
        args.putParcelable("key_view_data_model", dataModel);
        args.putString("key_title", title);
        fragmentIntent.setArguments(args);
        fragment.startFragment(fragmentIntent);
    }

    @Override
    protected void parseArguments(@NonNull Bundle data) {
        super.parseArguments(data);
        // Falls back to -1 when the key is missing.
        categoryId = data.getInt("key_first_category_id", -1);
        title = data.getString("key_title");
    }

    @Override
    protected void createPresenter() {
        presenter = new CategoryDetailPresenter(this);
    }

    @Override
    protected String getPageId() {
        // A category id of 12 gives the page id "12"; a missing id gives "-1".
        return String.valueOf(categoryId);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(title);
        subscribeCountryChange();
        // The thread must be started before getLooper, and the handler must exist before any
        // reportScrollImpression call, including the one in onMyResume.
        handlerThread = new HandlerThread("ScrollImpression");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        mRecyclerView.setLayoutManager(new MyLinearLayoutManager(mContext));
        mRecyclerView.setShouldRefreshPartWhenLoadMore(true);
        adapter = new FirstCategoryAdapter(this, items);
        mRecyclerView.setAdapter(adapter);
        adapter.setViewDataModel(viewDataModel);
        mRecyclerView.bindSwipeRefreshLayout(mSwipeLayout);
        mRecyclerView.setOnRefreshListener(this);
        // Starts the first load; data arrives later through onLoadSuccess or onLoadError.
        mRecyclerView.performRefresh();
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            // Set by any actual movement, so an idle state that follows no scroll, such as after a
            // tap, sends no report.
            boolean hasScrolled = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && hasScrolled) {
                    hasScrolled = false;
                    final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    // Drops any report still waiting from an earlier stop, so only the latest
                    // resting position is reported, after its 1000 ms wait.
                    handler.removeCallbacksAndMessages(null);
                    if (layoutManager != null) {
                        reportScrollImpression(layoutManager, false);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                hasScrolled = true;
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        subscribeLoginStateChange();
    }

    @Override
    public void onMyResume() {
        super.onMyResume();
        // Skips the report when the view has not been bound yet.
        if (mRecyclerView != null) {
            // Passing true posts the report with no delay, so visible cards are reported as soon
            // as the page is shown again.
            reportScrollImpression(mRecyclerView.getLayoutManager(), true);
        }
    }

    @Override
    public void onLoadSuccess(List<ItemModel<CardData>> list) {
        mRecyclerView.notifyLoadSuccess(list);
        // Scrolls up by one pixel after new data is shown; when this actually moves the list,
        // onScrolled marks it scrolled and the following idle state reports impressions for the
        // loaded cards.
        mRecyclerView.smoothScrollBy(0, -1);
    }

    @Override
    public void onLoadError(int errCode, String errorMsg) {
        mRecyclerView.notifyLoadError(errCode);
    }

    @Override
    public void runOnUiThread(Runnable runnable) {
        mActivity.runOnUiThread(runnable);
    }

    private void subscribeCountryChange() {
        // Listens for bus events with code 2 that carry a Country. Work is done on the io
        // scheduler and results are delivered on the main thread, so performRefresh touches the
        // views on the UI thread. Errors are turned into an empty stream, which ends the
        // subscription instead of throwing.
        Subscription subscription = RxBus.getInstance().toObservableWithCode(2, Country.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(o -> {
                    mRecyclerView.performRefresh();
                }).onErrorResumeNext(throwable -> {
                    return Observable.empty();
                }).subscribe();

        // Registers the subscription with the bus under this fragment.
        RxBus.getInstance().addSubscription(this, subscription);
    }

    private void subscribeLoginStateChange() {
        // No scheduler is set here, so the refresh runs on whatever thread posts the login event.
        Subscription subscription = RxBus.getInstance().toObservable(LoginStateChangeEvent.class)
                .subscribe(new Action1<LoginStateChangeEvent>() {
                    @Override
                    public void call(LoginStateChangeEvent loginStateChangeEvent) {
                        onLoginStateChanged(loginStateChangeEvent);
                    }

                    public void onLoginStateChanged(LoginStateChangeEvent loginStateChangeEvent) {
                        mRecyclerView.performRefresh(false);
                    }
                });

        RxBus.getInstance().addSubscription(this, subscription);
    }

    @Override
    public void onRefresh() {
        // Results arrive through onLoadSuccess or onLoadError.
        presenter.loadData(categoryId);
    }

    /**
     * Records the first and last visible positions now, then posts a check after 0 ms (page shown)
     * or 1000 ms (after a scroll). The check reports only if both positions are still the same,
     * meaning the list stayed still for the whole wait. Layout managers that are not
     * LinearLayoutManager report nothing.
     */
    void reportScrollImpression(RecyclerView.LayoutManager layoutManager, boolean isFragmentShowing) {

        if (layoutManager == null) {
            return;
        }
        if (layoutManager instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            final int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
            final int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (firstVisible == linearLayoutManager.findFirstVisibleItemPosition()
                                && lastVisible == linearLayoutManager.findLastVisibleItemPosition()) {
                            // The adapter's data is cast to card item models without a type check.
                            final List<ItemModel<CardData>> adapterData = (List) adapter.getData();
                            int headersCount = 0;
                            if (mRecyclerView.getAdapter() instanceof RecyclerAdapterWrapper) {
                                headersCount = ((RecyclerAdapterWrapper) mRecyclerView.getAdapter()).getHeadersCount(); // 需要减去headerview的count

                            }

                            // Converts layout positions to data positions. For example, with
                            // firstVisible 3, lastVisible 7, one header and 5 data items: start is
                            // max(2, 0) = 2 and end is min(6, 4) = 4, so data items 2 to 4 are
                            // examined.
                            int start = Math.max(firstVisible - headersCount, 0);
                            int end = Math.min(lastVisible - headersCount, adapterData.size() - 1);

                            JsonArray modules = new JsonArray();
                            // Leaves modules empty when the range is empty, such as when only
                            // headers are visible and end becomes negative.
                            if (adapterData.size() > end && start >= 0 && end >= start) {
                                for (int i = start; i <= end; i++) {
                                    final ItemModel itemModel = adapterData.get(i);
                                    // Title rows and missing entries add nothing to the report.
                                    if (itemModel == null || itemModel.getViewType() == ItemViewType.TITLE) {
                                        continue;
                                    }
                                    final CardData cardData = (CardData) itemModel.getModel();
                                    View view = null;
                                    int childCount = layoutManager.getChildCount();
                                    // Child views are taken in order from the first visible one;
                                    // child 0 sits at layout position firstVisible, and data
                                    // position i sits at layout position i + headersCount.
                                    int index = i + headersCount - firstVisible;
                                    if (childCount >= index) {
                                        view = layoutManager.getChildAt(index);
                                    }
                                    // A banner card reports the data of the banner_main view
                                    // inside its row view.
                                    if (itemModel.getViewType() == ItemViewType.BANNER) {
                                        final View bannerView = view.findViewById(R.id.banner_main);
                                        if (bannerView != null) {
                                            final JsonObject bannerImpressionData = ((BGABanner) bannerView).getScrollImpressionData();
                                            if (bannerImpressionData != null) {
                                                modules.add(bannerImpressionData);
                                            }
                                        }
                                    } else if (view instanceof AbstractHorizontalScrollModule && (itemModel.getViewType() == ItemViewType.SINGLE_ROW_GRID || itemModel.getViewType() == ItemViewType.DOUBLE_ROW_GRID
                                            || itemModel.getViewType() == ItemViewType.TRIPLE_ROW_CROSS
                                            || itemModel.getViewType() == ItemViewType.WATER_FALL || itemModel.getViewType() == ItemViewType.PLAYLIST)) {
                                        // Horizontal-scroll rows of the five listed grid,
                                        // waterfall and playlist types report their own impression
                                        // data.
                                        final JsonObject impressionData = ((AbstractHorizontalScrollModule) view).getScrollImpressionData();
                                        if (impressionData != null) {
                                            modules.add(impressionData);
                                        }
                                    } else if (itemModel.getViewType() == ItemViewType.FUNCTION_ENTRANCE) {
                                        // A function-entrance card is described from its card
                                        // data: its position, tracking type, id and title.
                                        final JsonObject object = new JsonObject();
                                        object.addProperty("index", cardData.getPosition());
                                        object.addProperty("section_type", cardData.getTrackingType());
                                        object.addProperty("section_id", cardData.getId());
                                        object.addProperty("section_name", cardData.getTitle());
                                        modules.add(object);
                                    }
                                }
                            }

                            // The event is sent only when at least one visible module produced
                            // data.
                            if (modules.size() > 0) {
                                final ViewDataModel dataModel = viewDataModel.cloneBaseDataModel();
                                // The collected modules go under item_list of a model taken from
                                // the page's base data model.
                                dataModel.properties.put("item_list", modules);
                                new DataTrack.Builder()
                                        .event("Scroll Impression")
                                        .viewDataModel(dataModel)
                                        .build();
                            }
                        }
                    } catch (Exception e) {
                        // Any exception in the report is printed and that report is dropped, so
                        // the handler thread keeps running.
                        e.printStackTrace();
                    }
                }
            }, isFragmentShowing ? 0 : 1000L);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending reports are removed before the looper stops, so none runs after the view is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        handlerThread.quit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_common;
    }

    @Override
    protected boolean shouldShowToolbar() {
        return true;
    }

    @Override
    protected String getToolbarTitle() {
        return title;
    }

    @Override
    protected String getSectionType() {
        // Section type sent with this page's tracking.
        return "first-category";
    }
}
