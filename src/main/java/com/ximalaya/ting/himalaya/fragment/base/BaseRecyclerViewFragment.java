/*
 * Turns a fragment into a paged list screen: a RecyclerView, optionally inside a
 * SwipeRefreshLayout, whose subclass adapter is wrapped so a footer FrameLayout (and, when
 * enabled, a header FrameLayout) sits around the rows. A swipe refresh or the first
 * showPageStatus(LOADING) goes through startRefresh to onRefresh, while drags that reach the
 * footer or header call onLoadMore or onHeaderLoad. Results come back through onLoadFinished,
 * replaceData or showLoadError. These share loadingCount, loadInProgress, refreshing, loadType and
 * reloadPending to decide whether to append, prepend, replace or drop the list. Footer and header
 * show one state view at a time, each inflated once, cached in viewCache and switched by
 * visibility.
 */
package com.ximalaya.ting.himalaya.fragment.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.android.framework.util.BaseUtil;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.RecyclerAdapterWrapper;
import com.ximalaya.ting.himalaya.data.ErrorPagePropertiesEnum;
import com.ximalaya.ting.himalaya.presenter.IPresenter;
import com.ximalaya.ting.himalaya.utils.SnackbarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the presenter, E the row item type and A the subclass adapter over E, which the wrapper
 * decorates with header and footer.
 */
public abstract class BaseRecyclerViewFragment<T extends IPresenter, E, A extends BaseRecyclerAdapter<E>> extends BaseFragment<T> {

    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected A adapter;
    protected RecyclerAdapterWrapper adapterWrapper;
    protected FrameLayout footerLayout;
    protected FrameLayout headerLayout;
    /**
     * Final list that results are merged into; its emptiness decides when the no-content page is
     * shown and blocks pull loads.
     */
    protected final List<E> dataList = new ArrayList<>();

    /**
     * Code of the state view currently visible in the footer; showPageState also stores the
     * negative page codes here, and NONE means no child is visible.
     */
    private int footerState = NONE;

    private static final int DATA_VIEW = 0;
    /**
     * NONE is 0, which getStateView maps to no layout, so asking for it only hides the current
     * view.
     */
    protected static final int NONE = DATA_VIEW;
    protected static final int LOADING = 1;
    protected static final int LOAD_MORE_HINT = 2;
    protected static final int NO_MORE_HINT = 3;
    protected static final int PULL_DOWN_LOADING = 4;
    protected static final int PULL_DOWN_HINT = 5;

    /**
     * Negative codes are full-page states; showPageState shows them inside the footer after the
     * rows are cleared.
     */
    protected static final int NO_CONTENT = -1;
    protected static final int NO_NETWORK_CONNECTION = -2;
    protected static final int INTERNAL_SERVER_ERROR = -3;

    /**
     * Stored in loadType so onLoadFinished knows whether a result is appended (more), prepended
     * (header) or replaces the list (init).
     */
    protected static final int TYPE_LOAD_MORE = 1;
    protected static final int TYPE_LOAD_HEADER = 2;
    protected static final int TYPE_LOAD_INIT = 3;

    /**
     * Filled in onCreateView; sets the float button threshold and the size of the no-content view.
     */
    private int screenHeight;

    private int headerState = NONE;

    /**
     * Keyed by state code alone, so each state layout is inflated once and then only shown or
     * hidden.
     */
    private SparseArrayCompat<View> viewCache = new SparseArrayCompat<>();

    /**
     * Counts loads started but not yet answered; loadInProgress is cleared only when this returns
     * to zero. For example, showPageStatus(LOADING) during a running refresh raises it to 2, and
     * the first answer leaves loadInProgress true.
     */
    private int loadingCount = 0;
    protected int loadType = TYPE_LOAD_INIT;

    private boolean loadInProgress = false;
    /**
     * True while the running load is a full refresh, which makes onLoadFinished replace dataList
     * instead of adding to it.
     */
    private boolean refreshing = false;
    private boolean hasMoreFooter = false;
    private boolean hasMoreHeader = true;
    /**
     * Set by replaceData when it lands during a load; the next onLoadFinished or showLoadError is
     * then sent to resetPendingLoad and its list is ignored.
     */
    private boolean reloadPending = false;

    /**
     * Added to the float button controller while the fragment is resumed or visible, and removed
     * when it is paused, hidden or its view is destroyed.
     */
    protected View.OnClickListener scrollToTopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (recyclerView != null) {
                recyclerView.smoothScrollToPosition(0);
            }
        }
    };
    /**
     * Sum of negated scroll deltas, so it goes negative as the list moves toward its end; its
     * absolute value stands in for computeVerticalScrollOffset when isRecyclerScrollable is false.
     */
    private int scrollOffset = 0;

    /**
     * Starts pull loads in two ways: a drag that starts with the footer or header off screen fires
     * as soon as it scrolls into view, and one that starts with it already visible fires only when
     * the list settles with it flush against the padded edge.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        private boolean dragging = false;
        // Taken at drag start so onScrolled and the idle check each handle only their own case.
        private boolean bottomAtDragStart = false;
        private boolean topAtDragStart = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                dragging = true;
                bottomAtDragStart = isFooterVisible();
                topAtDragStart = isHeaderVisible();
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // The button state turns on past 2.5 screen heights of offset, for example beyond
                // 5000 px on a 2000 px screen.
                if (floatButtonController != null && isFloatButtonEnabled()) {
                    Logger.i("mark112233", "VerticalScrollOffset()::" + isRecyclerScrollable() + ":::" + (isRecyclerScrollable() ? recyclerView.computeVerticalScrollOffset() : scrollOffset));
                    floatButtonController.updateButtonState((isRecyclerScrollable() ? recyclerView.computeVerticalScrollOffset() : Math.abs(scrollOffset)) > screenHeight * 2.5f);
                }

                // Footer bottom equal to the height minus bottom padding means the footer is fully
                // shown at the end; data must be non-empty and no other load running.
                if (isFooterVisible() && footerLayout.getBottom() == recyclerView.getHeight() - recyclerView.getPaddingBottom() && dragging && bottomAtDragStart && !loadInProgress && hasMoreFooter && !dataList.isEmpty()) {
                    showFooterState(LOADING);
                    loadInProgress = true;
                    loadingCount++;
                    // refreshing is cleared so onLoadFinished appends the page instead of
                    // replacing the list.
                    refreshing = false;
                    loadType = TYPE_LOAD_MORE;
                    // Clearing dragging stops the same gesture from firing a second load in
                    // onScrolled.
                    dragging = false;
                    onLoadMore();
                } else if (isHeaderLoadEnabled() && isHeaderVisible() && headerLayout.getTop() == recyclerView.getPaddingTop() && dragging && topAtDragStart && !loadInProgress && hasMoreHeader && !dataList.isEmpty()) {
                    showHeaderState(PULL_DOWN_LOADING);
                    loadInProgress = true;
                    loadingCount++;
                    refreshing = false;
                    loadType = TYPE_LOAD_HEADER;
                    dragging = false;
                    onHeaderLoad();
                } else {
                    dragging = false;
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            scrollOffset -= dy;

            // dy >= 0 means the content is moving toward its end, so the footer came into view by
            // scrolling down.
            if (isFooterVisible() && dragging && !bottomAtDragStart && !loadInProgress && hasMoreFooter && !dataList.isEmpty() && dy >= 0) {
                showFooterState(LOADING);
                loadInProgress = true;
                loadingCount++;
                refreshing = false;
                loadType = TYPE_LOAD_MORE;
                dragging = false;
                onLoadMore();
            } else if (isHeaderLoadEnabled() && isHeaderVisible() && dragging && !topAtDragStart && !loadInProgress && hasMoreHeader && !dataList.isEmpty() && dy <= 0) {
                showHeaderState(PULL_DOWN_LOADING);
                loadInProgress = true;
                loadingCount++;
                refreshing = false;
                loadType = TYPE_LOAD_HEADER;
                dragging = false;
                onHeaderLoad();
            }
        }
    };

    /**
     * Left empty because the first load starts from onViewCreated through showPageStatus(LOADING)
     * and onLoadStart.
     */
    @Override
    protected void loadData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The root may itself be the refresh layout or the list; otherwise each is looked up by
        // its overridable id, and a failed cast is rethrown only in debug builds.
        try {
            if (rootView instanceof SwipeRefreshLayout) {
                swipeRefreshLayout = (SwipeRefreshLayout) rootView;
            } else {
                swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(getSwipeLayoutResId());
            }

            if (rootView instanceof RecyclerView) {
                recyclerView = (RecyclerView) rootView;
            } else {
                recyclerView = (RecyclerView) rootView.findViewById(getRecyclerViewResId());
            }
        } catch (Exception e) {
            if (ConstantsOpenSdk.isDebug) {
                throw new RuntimeException("can not find the correct id for SwipeRefreshLayout or RecycleView");
            }
        }

        // Either view may be null here, in which case its setup is skipped.
        if (swipeRefreshLayout != null) {
            setupRefreshLayout();
        }

        if (recyclerView != null) {
            setupRecyclerView();
        }

        screenHeight = BaseUtil.getScreenHeight(context);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // By default this hides the state views and starts the first refresh.
        if (shouldShowLoadingOnViewCreated()) {
            showPageStatus(PageViewStatus.LOADING);
        }
    }

    /**
     * Keeps the current more-flags for both ends, so a subclass that passes no flags does not
     * change paging.
     */
    protected void onLoadSuccess(final List<E> list) {
        onLoadFinished(list, hasMoreFooter, hasMoreHeader);
    }

    /**
     * Returns true only when the list was applied: false when a pending reload swallows the
     * result, or when another load is still counted and the list is dropped.
     */
    protected boolean onLoadFinished(final List<E> list, boolean hasMore, boolean hasMorePull) {
        boolean result = false;
        if (reloadPending) {
            resetPendingLoad();
        } else {
            // Decrement clamped at zero so an extra answer cannot push the count negative.
            loadingCount = (loadingCount > 0) ? (loadingCount - 1) : 0;

            if (loadingCount == 0) {
                loadInProgress = false;
            }

            // Another load is still outstanding, so only a footer spinner is switched back to its
            // hint.
            if (loadInProgress) {
                if (footerState == LOADING) {
                    showFooterState(LOAD_MORE_HINT);
                }
            } else {
                if (isBottomLoadEnabled() && !refreshing) {
                    if (loadType == TYPE_LOAD_HEADER) {
                        // Passing dataList itself would add its own entries twice, so in that case
                        // the views are only refreshed.
                        if (list != null && list != dataList) {
                            int hasNoDataOffset = -1;
                            // Before inserting, the top of the first row below the header is saved
                            // so that row can be kept in place.
                            if (recyclerView.getChildCount() >= 2 && recyclerView.getChildAt(0) == headerLayout) {
                                hasNoDataOffset = recyclerView.getChildAt(1).getTop();
                            }
                            dataList.addAll(0, list);
                            adapterWrapper.notifyDataSetChanged();

                            // Keeps the old first row on screen: with one header, ten new items
                            // and a saved top of 120, it scrolls to position 11 at offset 120.
                            if (hasNoDataOffset >= 0) {
                                //indicate that header is not dismissed
                                ((LinearLayoutManager) recyclerView.getLayoutManager())
                                        .scrollToPositionWithOffset(adapterWrapper.getHeadersCount() + list.size(), hasNoDataOffset);
                            }
                        } else {
                            adapterWrapper.notifyDataSetChanged();
                        }
                    } else {
                        if (list != null && list != dataList) {
                            dataList.addAll(list);
                        }
                        adapterWrapper.notifyDataSetChanged();
                    }
                } else {
                    // A refresh, or a screen without load-more, replaces the whole list and stops
                    // the swipe spinner.
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    if (list != null && list != dataList) {
                        dataList.clear();
                        dataList.addAll(list);
                    }
                    adapterWrapper.notifyDataSetChanged();
                }

                // The footer and header hints are chosen from the new more-flags only when there
                // are rows; an empty list shows the no-content page instead.
                if (dataList.isEmpty()) {
                    showPageStatus(PageViewStatus.NOCONTENT);
                } else {
                    if (isBottomLoadEnabled()) {
                        hasMoreFooter = hasMore;
                        if (hasMore) {
                            showFooterState(LOAD_MORE_HINT);
                        } else {
                            showFooterState(NO_MORE_HINT);
                        }
                    } else {
                        hideFooterViews();
                    }

                    if (isHeaderLoadEnabled()) {
                        hasMoreHeader = hasMorePull;
                        if (hasMoreHeader) {
                            showHeaderState(PULL_DOWN_HINT);
                        } else {
                            showHeaderState(NONE);
                        }
                    } else {
                        hideHeaderViews();
                    }
                }
                result = true;
            }
        }

        return result;
    }

    /**
     * Takes the answer to a load that replaceData has already superseded: counts it down, clears
     * reloadPending once nothing is left running and removes spinners without touching dataList.
     */
    protected void resetPendingLoad() {
        loadingCount = (loadingCount > 0) ? (loadingCount - 1) : 0;

        if (loadingCount == 0) {
            loadInProgress = false;
        }

        if (reloadPending && !loadInProgress){
            reloadPending = false;
        }

        // A refresh or header load stops the swipe spinner and hides the header; a load-more hides
        // only a footer spinner.
        if (!isBottomLoadEnabled() || refreshing || loadType == TYPE_LOAD_HEADER) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            hideHeaderViews();
        } else if (footerState == LOADING){
            hideFooterViews();
        }
    }

    /**
     * Full-page errors appear only when there is no data; otherwise rows stay, a toast is shown
     * and a failed load-more gets its hint back so it can be retried.
     */
    protected void showLoadError(int errorType) {
        if (reloadPending) {
            resetPendingLoad();
        } else {
            loadingCount = (loadingCount > 0) ? (loadingCount - 1) : loadingCount;

            if (loadingCount == 0) {
                loadInProgress = false;
            }

            if (!isBottomLoadEnabled() || refreshing) {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            if (dataList.isEmpty()) {
                // Only errorType 1 selects the network page; every other value, the negative page
                // codes included, shows the server-error page.
                switch (errorType) {
                    case 1:
                        // network error
                        showPageStatus(PageViewStatus.NONETWOKR);
                        break;
                    case INTERNAL_SERVER_ERROR:
                    default:
                        showPageStatus(PageViewStatus.SERVERERROR);
                        break;
                }
            } else {
                SnackbarUtil.showMultiLineToast(context, context.getString(R.string.hint_other_request_error));

                if (isBottomLoadEnabled() && !refreshing) {
                    showFooterState(LOAD_MORE_HINT);
                }
            }
        }
    }

    /**
     * Shows the spinner and always starts a refresh, even if a load is already counted.
     */
    @Override
    protected void onLoadStart() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
        startRefresh();
    }

    @Override
    protected void onLoadStop() {
        // refreshing is reset only when a swipe layout exists.
        if (swipeRefreshLayout != null) {
            refreshing = false;
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Sets refreshing so that the answer replaces dataList, then hands the fetch to onRefresh.
     */
    protected void startRefresh() {
        loadInProgress = true;
        loadingCount++;

        refreshing = true;
        onRefresh();
    }

    /**
     * Passes through setData into replaceData, so the given list replaces dataList rather than
     * being added to it.
     */
    protected void onMoreDataLoaded(final List<E> list) {
        setData(list, hasMoreFooter);
    }

    protected void setData(final List<E> list, boolean hasMore) {
        replaceData(list, hasMore, hasMoreHeader, true);
    }

    /**
     * Replaces dataList with the list and redraws footer and header from the given flags; a null
     * list fails on addAll unless it is dataList itself.
     */
    protected void replaceData(final List<E> list, boolean hasMoreFooter, boolean hasMorePull, boolean navigateToPage) {
        if (list != dataList) {
            dataList.clear();
            dataList.addAll(list);
        }

        // Checked before the count goes down, so even a single running load sets reloadPending and
        // the next answer is routed to resetPendingLoad.
        if (navigateToPage && loadInProgress) {
            reloadPending = true;
        }

        loadingCount = (loadingCount > 0) ? (loadingCount - 1) : loadingCount;

        if (loadingCount == 0) {
            loadInProgress = false;
        }

        adapterWrapper.notifyDataSetChanged();

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }

        if (dataList.isEmpty()) {
            showPageStatus(PageViewStatus.NOCONTENT);
        } else {
            if (isBottomLoadEnabled()) {
                this.hasMoreFooter = hasMoreFooter;
                if (hasMoreFooter) {
                    showFooterState(LOAD_MORE_HINT);
                } else {
                    showFooterState(NO_MORE_HINT);
                }
            } else {
                hideFooterViews();
            }

            if (isHeaderLoadEnabled()) {
                this.hasMoreHeader = hasMorePull;
                if (hasMorePull) {
                    showHeaderState(PULL_DOWN_HINT);
                } else {
                    showHeaderState(NONE);
                }
            } else {
                hideHeaderViews();
            }
        }
    }

    private void setupRefreshLayout() {
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setEnabled(isRefreshEnabled());
        // Swipe gestures go through refreshOrStop instead of starting a refresh directly.
        swipeRefreshLayout.setOnRefreshListener(() -> refreshOrStop());
    }


    /**
     * Starts a refresh only when nothing is running; during a load-more or header load it cancels
     * the swipe spinner, and during a refresh it leaves it turning.
     */
    private void refreshOrStop() {
        if (!loadInProgress) {
            startRefresh();
        } else if (!refreshing) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    /**
     * createAdapter is called once per view creation; the header is added before the footer so it
     * is the first row and the footer the last.
     */
    private void setupRecyclerView() {
        adapter = createAdapter();
        adapterWrapper = new RecyclerAdapterWrapper(adapter);

        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(context));
        footerLayout = new FrameLayout(context);
        footerLayout.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        if (isHeaderLoadEnabled()) {
            headerLayout = new FrameLayout(context);
            headerLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            adapterWrapper.addHeaderView(headerLayout);
        }

        adapterWrapper.addFootView(footerLayout);

        recyclerView.addOnScrollListener(scrollListener);

        // With no cached off-screen views, rows that scroll back in are bound again through the
        // adapter.
        recyclerView.setItemViewCacheSize(0);
        recyclerView.setAdapter(adapterWrapper);
    }

    /**
     * Callers check isHeaderLoadEnabled first, since headerLayout is null otherwise.
     */
    private boolean isHeaderVisible() {
        return recyclerView.getChildAt(0) == headerLayout;
    }

    /**
     * With no children, getChildAt(-1) returns null, so this is false.
     */
    private boolean isFooterVisible() {
        return recyclerView.getChildAt(recyclerView.getChildCount() - 1) == footerLayout;
    }


    /**
     * Called from setupRecyclerView; the result is kept in adapter and wrapped in adapterWrapper.
     */
    protected abstract A createAdapter();

    protected int getSwipeLayoutResId() {
        return R.id.swipe_layout;
    }

    protected int getRecyclerViewResId() {
        return R.id.rv_common;
    }

    protected void onHeaderLoad() {

    }

    /**
     * Called from the scroll listener after the footer spinner is shown; the result must come back
     * through onLoadFinished, replaceData or showLoadError so loadingCount is counted down.
     */
    protected abstract void onLoadMore();

    @LayoutRes
    protected int getLoadingLayoutResId() {
        // Also used for PULL_DOWN_LOADING, but the two states are cached as separate views.
        return R.layout.footer_loading;
    }

    @LayoutRes
    protected int getPullDownLayoutResId() {
        return R.layout.view_pull_down_load_more;
    }

    @LayoutRes
    protected int getLoadMoreHintResId() {
        return R.layout.footer_load_more_hint;
    }

    @LayoutRes
    protected int getNoMoreHintResId() {
        return R.layout.footer_no_more_hint;
    }

    protected void onNoMoreViewCreated(View noMoreView) {
    }

    /**
     * Overriding either this or isLoadMoreEnabled turns off the footer load and makes results
     * replace the list.
     */
    protected boolean isBottomLoadEnabled() {
        return isLoadMoreEnabled();
    }

    protected boolean isLoadMoreEnabled() {
        return true;
    }

    protected boolean isShowTitleBar() {
        return true;
    }

    protected boolean isHeaderLoadEnabled() {
        return false;
    }

    protected boolean shouldShowLoadingOnViewCreated() {
        return true;
    }

    protected boolean isRefreshing() {
        return loadInProgress && refreshing;
    }

    protected boolean isBottomHasMore() {
        return isBottomLoadEnabled() && hasMoreFooter;
    }

    /**
     * Depends on isBottomLoadEnabled, not isHeaderLoadEnabled.
     */
    protected boolean isHeaderHasMore() {
        return isBottomLoadEnabled() && hasMoreHeader;
    }

    protected void setHeaderHasMore(boolean hasMoreHeader) {
        this.hasMoreHeader = hasMoreHeader;
    }

    @Override
    protected boolean isNoContentEnabled() {
        return false;
    }

    protected boolean isRefreshEnabled() {
        return true;
    }

    /**
     * The children stay attached for reuse; only their visibility changes.
     */
    private void hideFooterViews() {
        for (int i = 0; i < footerLayout.getChildCount(); i++) {
            View v = footerLayout.getChildAt(i);
            v.setVisibility(View.GONE);
        }
        footerState = NONE;
    }

    /**
     * Does nothing if the state is already shown; footerState changes only when the state has a
     * view.
     */
    protected void showFooterState(int state) {
        if (footerState != state) {
            hideFooterViews();
            View child = getStateView(state, footerLayout);
            if (child != null) {
                child.setVisibility(View.VISIBLE);
                footerState = state;
            }
        }
    }

    protected void hideHeaderViews() {
        if (headerLayout != null) {
            for (int i = 0; i < headerLayout.getChildCount(); i++) {
                View v = headerLayout.getChildAt(i);
                v.setVisibility(View.GONE);
            }
            headerState = NONE;
        }
    }

    private void showHeaderState(int state) {
        if (isHeaderLoadEnabled() && headerState != state) {
            hideHeaderViews();
            View child = getStateView(state, headerLayout);
            if (child != null) {
                child.setVisibility(View.VISIBLE);
                headerState = state;
            }
        }
    }

    /**
     * Returns the cached view, or inflates the matching layout hidden into the given container,
     * runs its one-time setup and caches it; states without a layout, such as NONE, give null.
     */
    private View getStateView(int state, FrameLayout container) {
        int layoutResId = 0;
        View child = null;

        if (viewCache.get(state) != null) {
            child = viewCache.get(state);
        }

        if (child == null) {
            switch (state) {
                case LOADING:
                    layoutResId = getLoadingLayoutResId();
                    break;
                case LOAD_MORE_HINT:
                    layoutResId = getLoadMoreHintResId();
                    break;
                case NO_MORE_HINT:
                    layoutResId = getNoMoreHintResId();
                    break;
                case PULL_DOWN_LOADING:
                    layoutResId = getLoadingLayoutResId();
                    break;
                case PULL_DOWN_HINT:
                    layoutResId = getPullDownLayoutResId();
                    break;
                case NO_NETWORK_CONNECTION:
                case INTERNAL_SERVER_ERROR:
                    layoutResId = R.layout.view_no_network;
                    break;
                case NO_CONTENT:
                    layoutResId = R.layout.view_no_content;
            }

            if (layoutResId != 0) {
                // Inflated with attachToRoot false so it can be hidden before addView.
                child = LayoutInflater.from(context).inflate(layoutResId, container, false);
                child.setVisibility(View.GONE);
                container.addView(child);

                switch (state) {
                    case INTERNAL_SERVER_ERROR:
                    case NO_NETWORK_CONNECTION:
                        adjustNoNetLayout(child);
                        break;
                    case NO_CONTENT:
                        bindNoContentView(child);
                        break;
                    case NO_MORE_HINT:
                        onNoMoreViewCreated(child);
                        break;
                }
                viewCache.put(state, child);
            }
        }

        return child;
    }

    /**
     * Clears dataList and redraws, so the state view in the footer is the only thing left on
     * screen.
     */
    protected void showPageState(int state) {
        if (footerState != state) {
            hideFooterViews();
            hideHeaderViews();

            if (adapterWrapper != null) {
                if (dataList != null && !dataList.isEmpty()) {
                    dataList.clear();
                }
                adapterWrapper.notifyDataSetChanged();
            }

            View child = getStateView(state, footerLayout);
            if (child != null) {
                child.setVisibility(View.VISIBLE);
                footerState = state;

                // The error title is set each time it is shown, while the no-content view is set
                // up only when first inflated.
                if (state != NO_CONTENT) {
                    bindErrorTitle(child, state);
                }
            }
        }
    }

    @Deprecated
    @Override
    public void onPageLoadingCompleted(LoadCompleteType type) {
        //do nothing
    }

    @Deprecated
    @Override
    public void onPageLoadingCompleted(LoadCompleteType type, boolean hasMore) {
        //do nothing
    }

    @Override
    protected ErrorPagePropertiesEnum getErrorPageProperties() {
        return ErrorPagePropertiesEnum.NO_CONENT_CENTER;
    }

    /**
     * Division happens first, so a 1999 px screen gives 399 * 4 = 1596 px.
     */
    private void adjustNoNetLayout(View child) {
        if (child != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) child.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            }
            layoutParams.height = BaseUtil.getScreenHeight(context) / 5 * 4;
            layoutParams.gravity = Gravity.CENTER;
            child.setLayoutParams(layoutParams);
        }
    }

    /**
     * A resource id of -1 means the title or button is absent; centered views take four fifths of
     * the screen height, others get a bottom margin of one fifth.
     */
    protected void bindNoContentView(View noContent) {
        if (noContent != null) {
            ErrorPagePropertiesEnum errorPageProperties = getErrorPageProperties();
            ImageView imgNoContent = (ImageView) noContent.findViewById(R.id.image_no_content);
            imgNoContent.setImageResource(errorPageProperties.getDrawableResId());

            TextView tvNoContentTitle = (TextView) noContent.findViewById(R.id.tv_no_content_title);
            if (errorPageProperties.getTitleResId() != -1) {
                tvNoContentTitle.setText(errorPageProperties.getTitleResId());
                tvNoContentTitle.setVisibility(View.VISIBLE);
            } else {
                tvNoContentTitle.setVisibility(View.GONE);
            }

            if (errorPageProperties.getBtnResId() != -1) {
                TextView btnNoContent = (TextView) noContent.findViewById(R.id.btn_no_content);
                btnNoContent.setVisibility(View.VISIBLE);
                btnNoContent.setText(errorPageProperties.getBtnResId());
                btnNoContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onNoContentButtonClick(v);
                    }
                });
            }

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) noContent.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            }
            if (errorPageProperties.getGravity() == Gravity.CENTER) {
                layoutParams.height = screenHeight / 5 * 4;
            } else {
                layoutParams.bottomMargin = screenHeight / 5;
            }
            layoutParams.gravity = errorPageProperties.getGravity();
            noContent.setLayoutParams(layoutParams);
        }
    }

    /**
     * LOADING starts a refresh; every other status stops the spinner, and the error and no-content
     * statuses then show their full-page view.
     */
    public void showPageStatus(PageViewStatus pageViewStatus) {
        switch (pageViewStatus) {
            case LOADING:
                hideFooterViews();
                hideHeaderViews();
                onLoadStart();
                break;
            case NONETWOKR:
            case SERVERERROR:
                onLoadStop();
                showPageState(pageViewStatus == PageViewStatus.NONETWOKR ? NO_NETWORK_CONNECTION : INTERNAL_SERVER_ERROR);
                break;
            case NOCONTENT:
                onLoadStop();
                showPageState(NO_CONTENT);
                break;
            default:
                onLoadStop();
                hideFooterViews();
                hideHeaderViews();
        }
    }

    private void bindErrorTitle(View view, int state) {
        if (view != null) {
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_no_net_title);
            if (tvTitle != null) {
                switch (state) {
                    case NO_NETWORK_CONNECTION:
                        tvTitle.setText(R.string.hint_no_network_connection);
                        break;
                    case INTERNAL_SERVER_ERROR:
                        tvTitle.setText(R.string.hint_internal_server_error);
                        break;
                    default:
                        tvTitle.setText(R.string.hint_internal_server_error);
                }
            }
        }
    }

    /**
     * Adds the scroll-to-top listener again each time the fragment resumes.
     */
    @Override
    public void onMyResume() {
        super.onMyResume();

        if (floatButtonController != null && isFloatButtonEnabled()) {
            floatButtonController.addClickListener(scrollToTopListener);
        }

        Logger.i("mark112233", "Fragment: " + getClass().getSimpleName() + " is resumed");
    }

    @Override
    public void onPause() {
        super.onPause();

        if (floatButtonController != null && isFloatButtonEnabled()) {
            floatButtonController.removeClickListener(scrollToTopListener);
        }

        Logger.i("mark112233", "Fragment: " + getClass().getSimpleName() + " is paused");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (floatButtonController != null && isFloatButtonEnabled()) {
            floatButtonController.removeClickListener(scrollToTopListener);
            // The listener is kept so it can be registered again when a new view is created.
        }
    }

    /**
     * Lets fragments shown one at a time have the float button scroll only the visible list.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (floatButtonController != null) {
            if (isFloatButtonEnabled()) {
                if (isVisibleToUser) {
                    floatButtonController.addClickListener(scrollToTopListener);
                } else {
                    floatButtonController.removeClickListener(scrollToTopListener);
                }
            }
        }

        Logger.i("mark112233", "Fragment: " + getClass().getSimpleName() + " is " + (isVisibleToUser ? "VisibleToUser" : "InVisibleToUser"));
    }

    protected boolean isFloatButtonEnabled() {
        return true;
    }

    /**
     * False by default, so the float button uses the summed scrollOffset instead of the list's
     * computed offset.
     */
    protected boolean isRecyclerScrollable() {
        return false;
    }
}
