/*
 * Builds a dialog fragment that shows a paged list with pull-to-refresh, load-more at the bottom
 * and an optional load-previous at the top. The SwipeRefreshLayout and RecyclerView are found in
 * the inflated layout, and the subclass adapter is wrapped so a header container and a footer
 * container can frame the rows. The refresh gesture calls loadData, the scroll listener calls
 * loadMore or loadPrevious, and subclasses report back through handleLoadResult, setItems or
 * onLoadError. Those calls update the shared items list, the loading counter and flags, and swap
 * the state view shown in the footer or header, each inflated lazily and cached by its state code.
 */
package com.ximalaya.ting.himalaya.fragment.base;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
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
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.RecyclerAdapterWrapper;
import com.ximalaya.ting.himalaya.data.ErrorPagePropertiesEnum;
import com.ximalaya.ting.himalaya.presenter.Presenter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecycleViewDialogFragment<T extends Presenter, E, S extends BaseRecyclerAdapter<E>>
        extends BaseDialogFragment<T> {
    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected S adapter;
    protected RecyclerAdapterWrapper adapterWrapper;
    protected FrameLayout footerContainer;
    protected FrameLayout headerContainer;
    protected final List<E> items = new ArrayList<>();
    /**
     * Code of the state view now visible in the footer, 0 when none; showFooterState skips the
     * swap when the code is unchanged, and setFooterState does the same.
     */
    private int footerState = 0;
    private int headerState = 0;
    /**
     * State views keyed by state code, each inflated once and reused; codes 4 and 5 are added to
     * headerContainer and all others to footerContainer, so each code stays in one container.
     */
    private SparseArrayCompat<View> viewCache = new SparseArrayCompat<>();
    /**
     * Requests started and not yet answered; every answer decrements it, clamped at zero, and
     * loading is cleared only at 0. Example: a refresh started while a load-more is pending makes
     * it 2, so the first answer leaves it at 1 and loading stays true.
     */
    private int loadingCount = 0;
    private boolean loading = false;
    /**
     * True while a request from requestRefresh is in flight; handleLoadResult then replaces items
     * instead of appending.
     */
    private boolean refreshing = false;
    private boolean hasMore = false;
    protected boolean hasPrevious = true;
    /**
     * Set by setItems for a refresh that arrives while loading; the next handleLoadResult is then
     * discarded through onLoadError, which clears the flag once loading is false.
     */
    private boolean pendingRefresh = false;
    // 1 加载更多，2 加载上一页，3 刷新
    protected int loadType = 3;
    /**
     * Registered only when the footer is enabled. A load starts in one of two ways: in onScrolled,
     * when the footer or header comes into view during a drag that began with it hidden; or on
     * idle, when it was already visible at drag start and is now flush with the padded edge, that
     * is, the user pulled again at the end.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        private boolean scrolling = false;
        private boolean footerVisibleAtStart = false;
        private boolean headerVisibleAtStart = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Records whether the footer was already the last child, and the header the first,
            // when the drag begins; this decides which callback may trigger.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                scrolling = true;
                footerVisibleAtStart = isFooterAtBottom();
                headerVisibleAtStart = isHeaderAtTop();
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // The footer is fully shown when its bottom equals the list height minus bottom
                // padding. Example: height 800 and padding 16 need a footer bottom of 784.
                if (isFooterAtBottom()
                        && footerContainer.getBottom() == BaseRecycleViewDialogFragment.this.recyclerView.getHeight()
                        - BaseRecycleViewDialogFragment.this.recyclerView.getPaddingBottom()
                        && scrolling &&
                        footerVisibleAtStart
                        && !loading
                        && hasMore
                        && !items.isEmpty()) {
                    // Clearing scrolling lets each drag trigger at most one load. loadType 1 and
                    // refreshing false make handleLoadResult append the answer.
                    scrolling = false;
                    showFooterState(1);
                    loading = true;
                    loadingCount++;
                    refreshing = false;
                    loadType = 1;
                    loadMore();
                } else if (isHeaderEnabled()
                        && isHeaderAtTop()
                        && headerContainer.getTop() == BaseRecycleViewDialogFragment.this.recyclerView.getPaddingTop()
                        && scrolling
                        && headerVisibleAtStart
                        && !loading
                        && hasPrevious
                        && !items.isEmpty()) {
                    scrolling = false;
                    showHeaderState(4);
                    loading = true;
                    loadingCount++;
                    refreshing = false;
                    // loadType 2 makes handleLoadResult prepend the answer and keep the scroll
                    // position.
                    loadType = 2;
                    loadPrevious();
                } else {
                    scrolling = false;
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // dy >= 0 means content moved up or not at all; the header branch below needs dy <= 0.
            if (isFooterAtBottom()
                    && scrolling
                    && !footerVisibleAtStart
                    && !loading
                    && hasMore
                    && !items.isEmpty()
                    && dy >= 0) {
                scrolling = false;
                showFooterState(1);
                loading = true;
                loadingCount++;
                refreshing = false;
                loadType = 1;
                loadMore();
            } else if (isHeaderEnabled()
                    && isHeaderAtTop()
                    && scrolling
                    && !headerVisibleAtStart
                    && !loading
                    && hasPrevious
                    && !items.isEmpty()
                    && dy <= 0) {
                scrolling = false;
                showHeaderState(4);
                loading = true;
                loadingCount++;
                refreshing = false;
                loadType = 2;
                loadPrevious();
            }
        }
    };

    /**
     * Id used only when the root view is not itself a SwipeRefreshLayout.
     */
    protected abstract int getRefreshLayoutId();

    protected abstract int getRecyclerViewId();

    protected abstract S createAdapter();

    /**
     * loadData, loadMore and loadPrevious must each end in handleLoadResult, setItems or
     * onLoadError; otherwise loading stays true and both the scroll listener and triggerRefresh
     * refuse further loads.
     */
    protected abstract void loadData();

    protected abstract void loadMore();

    protected abstract void loadPrevious();

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mMainView = super.onCreateView(inflater, container, savedInstanceState);
        // A wrong view type fails the cast; in debug builds this becomes a RuntimeException,
        // otherwise the field stays null and its setup below is skipped.
        try {
            refreshLayout = mMainView instanceof SwipeRefreshLayout ?
                    (SwipeRefreshLayout) mMainView : (SwipeRefreshLayout) mMainView.findViewById(getRefreshLayoutId());
            recyclerView = mMainView instanceof RecyclerView ?
                    (RecyclerView) mMainView : (RecyclerView) mMainView.findViewById(getRecyclerViewId());
        } catch (Exception e) {
            if (ConstantsOpenSdk.isDebug) {
                throw new RuntimeException("can not find the correct id for SwipeRefreshLayout or RecycleView");
            }
        }
        if (refreshLayout != null) {
            setupRefreshLayout();
        }
        if (recyclerView != null) {
            setupRecyclerView();
        }
        return mMainView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the first refresh once the view exists; subclasses can turn this off.
        if (shouldRefreshOnCreate()) {
            beginRefresh();
        }
    }

    protected boolean shouldRefreshOnCreate() {
        return true;
    }

    /**
     * 加载数据的结果
     *
     * @param data        加载的数据，可以是 {@link #items}
     * @param hasMore     是否还有更多数据
     * @param hasPrevious 是否还有前面的数据, 默认为true
     * @return 如果数据有更新, 并通知了是否刷新列表， 则返回true, 否则返回false
     */
    protected boolean handleLoadResult(List<E> data, boolean hasMore, boolean hasPrevious) {
        // Treats the answer as stale after a pending refresh: nothing is applied and it only
        // counts as a finished request.
        if (pendingRefresh) {
            onLoadError();
            return false;
        }
        loadingCount = loadingCount > 0 ? loadingCount - 1 : 0;
        if (loadingCount == 0) {
            loading = false;
        }
        // Other requests are still outstanding, so items are left alone; a footer stuck in loading
        // state 1 goes back to the hint, and false is returned.
        if (loading) {
            if (footerState == 1) {//重置底部状态
                showFooterState(2);
            }
        } else {
            // Refresh answers, or any answer when the footer is disabled, replace items; other
            // answers append, or prepend when loadType is 2.
            if (isFooterEnabled() && !refreshing) {//如果支持加载更多，并且不是刷新
                if (loadType == 2) {
                    // When data is the items list itself, the subclass has already changed it, so
                    // only the adapter is notified.
                    if (data != null && data != items) {
                        int offset = -1;
                        //头布局存在的情况，并且有一页数据时，那么要保留原来的位置
                        if (recyclerView.getChildCount() >= 2 && recyclerView.getChildAt(0) == headerContainer) {
                            offset = recyclerView.getChildAt(1).getTop();
                        }
                        items.addAll(0, data);
                        adapterWrapper.notifyDataSetChanged();
                        //恢复原来的位置
                        if (offset >= 0) {
                            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            layoutManager.scrollToPositionWithOffset(adapterWrapper.getHeadersCount() + data.size(), offset);
                        }
                    } else {
                        adapterWrapper.notifyDataSetChanged();
                    }

                } else {
                    if (data != null && data != items) {
                        items.addAll(data);
                    }
                    adapterWrapper.notifyDataSetChanged();
                }
            } else {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                if (data != null && data != items) {
                    items.clear();
                    items.addAll(data);
                }
                adapterWrapper.notifyDataSetChanged();
            }

            // An empty list replaces the footer with the no-content view; hasMore and hasPrevious
            // are then left unchanged.
            if (items.isEmpty()) {
                showPageStatus(BaseFragment.PageViewStatus.NOCONTENT);
            } else {
                if (isFooterEnabled()) {
                    this.hasMore = hasMore;
                    if (this.hasMore) {
                        showFooterState(2);
                    } else {
                        showFooterState(3);
                    }
                } else {
                    hideFooterViews();
                }
                if (isHeaderEnabled()) {
                    this.hasPrevious = hasPrevious;
                    if (this.hasPrevious) {
                        showHeaderState(5);
                    } else {
                        showHeaderState(0);
                    }
                } else {
                    hideHeaderViews();
                }
            }
            // True only when this answer was applied, meaning no other request was outstanding.
            return true;
        }
        return false;
    }

    @CallSuper
    @UiThread
    protected void onLoadError() {
        // Same clamped decrement as in handleLoadResult; pendingRefresh is dropped only when no
        // request is left.
        loadingCount = loadingCount > 0 ? loadingCount - 1 : 0;
        if (loadingCount == 0) {
            loading = false;
        }
        if (pendingRefresh && !loading) {
            pendingRefresh = false;
        }
        // A failed refresh or load-previous stops the spinner and hides the header; a failed
        // load-more hides the footer, which resets footerState to 0 so the next trigger shows the
        // loading view again. hasMore is kept, so scrolling can retry.
        if (!isFooterEnabled() || refreshing || loadType == 2) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            hideHeaderViews();
        } else if (footerState == 1) {//重置底部状态
            hideFooterViews();
        }
    }

    /**
     * Shows the spinner before the request so a refresh from code looks like a pulled one.
     */
    protected void beginRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        requestRefresh();
    }

    protected void stopRefresh() {
        if (refreshLayout != null) {
            refreshing = false;
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Does not check loading, so calling it during a pending load raises loadingCount above 1.
     */
    protected void requestRefresh() {
        loading = true;
        loadingCount++;
        refreshing = true;
        loadType = 3;
        loadData();
    }

    /**
     * Sets the list directly instead of through handleLoadResult, and clears refreshing and the
     * spinner whatever request was in flight.
     */
    protected void setItems(final List<E> items, boolean hasMore, boolean hasPrevious, boolean isRefresh) {
        if (items != this.items) {
            this.items.clear();
            this.items.addAll(items);
        }
        // loading is read before this call's own decrement, so the flag is set whenever any load
        // is in flight at the call, and the next handleLoadResult is discarded.
        if (isRefresh && loading) {
            this.pendingRefresh = true;
        }
        loadingCount = loadingCount > 0 ? loadingCount - 1 : loadingCount;
        if (loadingCount == 0) {
            loading = false;
        }
        refreshing = false;
        adapterWrapper.notifyDataSetChanged();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (this.items.isEmpty()) {
            showPageStatus(BaseFragment.PageViewStatus.NOCONTENT);
        } else {
            if (isFooterEnabled()) {
                this.hasMore = hasMore;
                if (this.hasMore) {
                    showFooterState(2);
                } else {
                    showFooterState(3);
                }
            } else {
                hideFooterViews();
            }
            if (isHeaderEnabled()) {
                this.hasPrevious = hasPrevious;
                if (this.hasPrevious) {
                    showHeaderState(5);
                } else {
                    showHeaderState(0);
                }
            } else {
                hideHeaderViews();
            }
        }
    }

    private void setupRefreshLayout() {
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // With the header enabled, the pull at the top loads the previous page, so the swipe
        // gesture is switched off.
        if (isHeaderEnabled()) {
            refreshLayout.setEnabled(false);
        }
        refreshLayout.setOnRefreshListener(this::triggerRefresh);
    }

    /**
     * Runs on a swipe: starts a refresh only when idle. During a load-more or load-previous the
     * gesture's spinner is cancelled; during a refresh it is left running.
     */
    final void triggerRefresh() {
        if (!loading) {
            requestRefresh();
        } else if (!refreshing) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * The footer container is added even when the footer is disabled, because the no-content and
     * error views are shown inside it.
     */
    private void setupRecyclerView() {
        adapter = createAdapter();
        //使用适配器wrapper来增加头部和底部
        adapterWrapper = new RecyclerAdapterWrapper(adapter);
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(mContext));

        footerContainer = new FrameLayout(mContext);
        footerContainer.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        if (isHeaderEnabled()) {
            headerContainer = new FrameLayout(mContext);
            headerContainer.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            adapterWrapper.addHeaderView(headerContainer);
        }
        adapterWrapper.addFootView(footerContainer);
        if (isFooterEnabled()) {
            recyclerView.addOnScrollListener(scrollListener);
        }
        // Sets RecyclerView's own item view cache size to 0.
        recyclerView.setItemViewCacheSize(0);//关闭RecyclerView自身的缓存
        recyclerView.setAdapter(adapterWrapper);
    }

    /**
     * True when the last attached child is the footer container, which means the end of the list
     * is on screen.
     */
    private boolean isFooterAtBottom() {
        return recyclerView.getChildAt(recyclerView.getChildCount() - 1) == footerContainer;
    }

    /**
     * With the header disabled both sides can be null, so callers test isHeaderEnabled first.
     */
    private boolean isHeaderAtTop() {
        return recyclerView.getChildAt(0) == headerContainer;
    }

    /**
     * Used for both the footer loading state 1 and the header loading state 4.
     */
    @LayoutRes
    protected int getFooterLoadingLayout() {
        return R.layout.footer_loading;
    }

    @LayoutRes
    protected int getPullDownLayout() {
        return R.layout.view_pull_down_load_more;
    }

    @LayoutRes
    protected int getFooterLoadMoreHintLayout() {
        return R.layout.footer_load_more_hint;
    }

    @LayoutRes
    protected int getFooterNoMoreHintLayout() {
        return R.layout.footer_no_more_hint;
    }

    /**
     * Called once, when the no-more view (state 3) is first inflated.
     */
    protected void onFooterInflated(View footerLayout) {
    }

    protected boolean isFooterEnabled() {
        return true;
    }

    protected boolean isHeaderEnabled() {
        return false;
    }

    /**
     * 是否还有下一页
     *
     * @return 有下一页返回true
     */
    protected boolean canLoadMore() {
        return isFooterEnabled() && hasMore;
    }

    /**
     * 是否还有上一页
     *
     * @return 可以返回true
     */
    protected boolean canLoadPrevious() {
        // Returns true when isFooterEnabled() and hasPrevious are both true.
        return isFooterEnabled() && hasPrevious;
    }

    /**
     * 设置是否还有上一页
     * 子类覆盖了{@link #handleLoadResult(List, boolean, boolean)}, 并且处理了是否能刷新
     * 页面的逻辑，可以用到
     */
    protected void setHasPrevious(boolean hasPrevious) {
        this.hasPrevious = hasPrevious;
    }

    /**
     * Hides every child, including no-content and error views, and marks the footer as showing
     * nothing.
     */
    private void hideFooterViews() {
        for (int i = 0; i < footerContainer.getChildCount(); i++) {
            footerContainer.getChildAt(i).setVisibility(View.GONE);
        }
        footerState = 0;
    }

    /**
     * When no view exists for the state, such as 0, the footer stays empty with footerState 0.
     */
    private void showFooterState(int state) {
        if (footerState == state) {
            return;
        }
        hideFooterViews();
        View stateView = getStateView(state, footerContainer);
        if (stateView != null) {
            stateView.setVisibility(View.VISIBLE);
            footerState = state;
        }
    }

    /**
     * Returns early when no header container was created, which is the case when the header is
     * disabled.
     */
    protected void hideHeaderViews() {
        if (headerContainer == null) {
            return;
        }
        for (int i = 0; i < headerContainer.getChildCount(); i++) {
            headerContainer.getChildAt(i).setVisibility(View.GONE);
        }
        headerState = 0;
    }

    private void showHeaderState(int state) {
        if (!isHeaderEnabled()) {
            return;
        }
        if (headerState == state) {
            return;
        }
        hideHeaderViews();
        View stateView = getStateView(state, headerContainer);
        if (stateView != null) {
            stateView.setVisibility(View.VISIBLE);
            headerState = state;
        }
    }

    // 状态值：0 无，1 底部加载中，2 加载更多提示，3 没有更多，4 头部加载中，5 下拉加载提示，
    // -1 无内容，-2 无网络，-3 服务器错误
    private View getStateView(int state, FrameLayout root) {
        View stateView = viewCache.get(state) != null ? viewCache.get(state) : null;
        if (stateView == null) {
            int layoutId = 0;
            switch (state) {
                case 0:
                    break;
                case 1:
                    layoutId = getFooterLoadingLayout();
                    break;
                case 2:
                    layoutId = getFooterLoadMoreHintLayout();
                    break;
                case 3:
                    layoutId = getFooterNoMoreHintLayout();
                    break;
                case 4:
                    layoutId = getFooterLoadingLayout();
                    break;
                case 5:
                    layoutId = getPullDownLayout();
                    break;
                case -1:
                    layoutId = R.layout.view_no_content;
                    break;
                case -2:
                case -3:
                    layoutId = R.layout.view_no_network;
                    break;
            }
            if (layoutId != 0) {
                stateView = LayoutInflater.from(mContext).inflate(layoutId, root, false);
                stateView.setVisibility(View.GONE);
                root.addView(stateView);
                switch (state) {
                    case 3:
                        onFooterInflated(stateView);
                        break;
                    case -1:
                        bindNoContentView(stateView);
                        break;
                    case -2:
                    case -3:
                        setFullScreenLayout(stateView);
                        break;
                    default:
                        break;
                }
                viewCache.put(state, stateView);
            }
        }
        return stateView;
    }

    /**
     * Shows a full-page status in the footer: hides both bars and clears items so the footer is
     * the only row left. It does not check isFooterEnabled.
     */
    protected void setFooterState(int state) {
        if (footerState == state) {
            return;
        }
        hideFooterViews();
        hideHeaderViews();
        //同时让列表数据为空
        if (adapterWrapper != null) {
            items.clear();
            adapterWrapper.notifyDataSetChanged();
        }
        View stateView = getStateView(state, footerContainer);
        if (stateView != null) {
            stateView.setVisibility(View.VISIBLE);
            footerState = state;
            //设置网络错误的文本提示
            if (state != -1) {
                setNetErrorText(stateView, state);
            }
        }
    }

    private void setFullScreenLayout(final View stateView) {
        if (stateView == null) {
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) stateView.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
        }
        // Divides before multiplying, so the height is 4/5 of the screen rounded down by fifths.
        // Example: 1001 px gives 200 * 4 = 800.
        lp.height = BaseUtil.getScreenHeight(mContext) / 5 * 4;
        lp.gravity = Gravity.CENTER;
        stateView.setLayoutParams(lp);
    }

    protected ErrorPagePropertiesEnum getErrorPageProperties() {
        return ErrorPagePropertiesEnum.NO_CONENT_CENTER;
    }

    /**
     * Fills the no-content view from getErrorPageProperties; -1 for the title or button id means
     * that element is not set here.
     */
    protected void bindNoContentView(final View stateView) {
        if (stateView == null) {
            return;
        }
        final ErrorPagePropertiesEnum errorPage = getErrorPageProperties();
        final ImageView ivNoContent = (ImageView) stateView.findViewById(R.id.image_no_content);
        ivNoContent.setImageResource(errorPage.getDrawableResId());
        final TextView titleView = (TextView) stateView.findViewById(R.id.tv_no_content_title);
        if (errorPage.getTitleResId() != -1) {
            titleView.setText(errorPage.getTitleResId());
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (errorPage.getBtnResId() != -1) {
            final TextView tvNoContent = (TextView) stateView.findViewById(R.id.btn_no_content);
            tvNoContent.setVisibility(View.VISIBLE);
            tvNoContent.setText(errorPage.getBtnResId());
            tvNoContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNoContentButtonClick(v);
                }
            });
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) stateView.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        //这种重心为CENTER的错误页面高度为屏幕的4/5
        if (errorPage.getGravity() == Gravity.CENTER) {
            lp.height = BaseUtil.getScreenHeight(mContext) / 5 * 4;
        }
        lp.gravity = errorPage.getGravity();
        stateView.setLayoutParams(lp);
    }

    protected abstract void onNoContentButtonClick(View view);

    /**
     * LOADING clears both bars and starts a refresh; the error and no-content cases stop the
     * spinner and fill the page through setFooterState; any other status just clears the bars.
     */
    public void showPageStatus(BaseFragment.PageViewStatus status) {
        switch (status) {
            case LOADING:
                hideFooterViews();
                hideHeaderViews();
                beginRefresh();
                break;
            case SERVERERROR:
            case NONETWOKR:
                stopRefresh();
                // NONETWOKR maps to state -2 and SERVERERROR to -3; both use the no-network layout
                // and differ only in their text.
                int errorState = status == BaseFragment.PageViewStatus.NONETWOKR ? -2 : -3;
                setFooterState(errorState);
                break;
            case NOCONTENT:
                stopRefresh();
                setFooterState(-1);
                break;
            default:
                stopRefresh();
                hideFooterViews();//隐藏其他的view
                hideHeaderViews();//隐藏其他的view
                break;
        }
    }

    /**
     * State -2 gets the no-connection text; every other state gets the server-error text.
     */
    private void setNetErrorText(View stateView, int netType) {
        if (stateView != null) {
            final TextView tvNoNetTitle = (TextView) stateView.findViewById(R.id.tv_no_net_title);
            if (tvNoNetTitle != null) {
                tvNoNetTitle.setText(netType == -2 ? R.string.hint_no_network_connection : R.string.hint_internal_server_error);
            }
        }
    }

}
