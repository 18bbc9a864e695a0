/*
 * Keeps one load running at a time through mLoading and mCurrentLoadType. performRefresh, the
 * scroll checks and the swipe pull set them; the notify methods clear mLoading and then merge the
 * rows by the type, which is kept after the load ends. The rows live in the inner
 * BaseRecyclerAdapter's list: change notices go to the wrapper, and an observer on the inner
 * adapter catches changes the caller makes directly. Every change ends in updateFooter, which
 * picks one footer state from the row count, the loading flags and the listeners; showLoadMore or
 * showPage then redraw mFooterLayout. Nothing loads by itself until performRefresh or a pull;
 * after that, the scroll listener drives page loads.
 */
package com.ximalaya.ting.himalaya.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.RecyclerAdapterWrapper;
import com.ximalaya.ting.himalaya.data.EmptyPageProperty;
import com.ximalaya.ting.himalaya.data.ErrorPagePropertiesEnum;
import com.ximalaya.ting.himalaya.listener.LoadNextPageListener;
import com.ximalaya.ting.himalaya.listener.LoadPrePageListener;
import com.ximalaya.ting.himalaya.listener.RefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list: pull to refresh (through a bound SwipeRefreshLayout), the next page when the user
 * scrolls near the end, the previous page at the top, and an empty or error page when there are
 * no rows. The caller starts loads through its listeners and answers each one with
 * notifyLoadSuccess or notifyLoadError; the rows go into the adapter's own list.
 * The adapter is shown inside a RecyclerAdapterWrapper (getAdapter() returns the wrapper), whose
 * last footer holds the load-more state and the empty/error page.
 */
public class RefreshLoadMoreRecyclerView extends RecyclerView {
    /**
     * Values of mCurrentLoadType and getCurrentLoadType; notifyLoadSuccess merges rows by them.
     */
    public static final int LOAD_TYPE_REFRESH = 1;
    public static final int LOAD_TYPE_NEXT_PAGE = 2;
    public static final int LOAD_TYPE_PRE_PAGE = 3;

    /** the network failure code of the http layer */
    private static final int CODE_NETWORK = -1;
    /** rows before the end (or start) at which the next (previous) page is asked for in advance */
    private static final int PRELOAD_DISTANCE = 3;
    /**
     * The default for mFirstItemPositionToAllowScrollTop: from far down, smoothScrollToPosition(0)
     * glides only over the top 10 rows.
     */
    private static final int DEFAULT_SCROLL_TOP_POSITION = 10;

    /**
     * What mFooterLayout shows. showLoadMore skips work when the state is unchanged, so this must
     * always match the footer's content.
     */
    private static final int FOOTER_NONE = 0;
    private static final int FOOTER_LOADING = 1;
    private static final int FOOTER_HAS_MORE = 2;
    private static final int FOOTER_NO_MORE = 3;
    private static final int FOOTER_EMPTY_PAGE = 4;
    private static final int FOOTER_ERROR_PAGE = 5;

    /**
     * The caller's adapter, whose getData list holds the rows; null when another kind of adapter
     * is set, which turns paging off.
     */
    private BaseRecyclerAdapter mInnerAdapter;
    private RecyclerAdapterWrapper mWrapper;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RefreshListener mRefreshListener;
    private LoadNextPageListener mLoadNextPageListener;
    private LoadPrePageListener mLoadPrePageListener;
    private OnClickListener mNoContentButtonClickListener;
    private EmptyPageProperty mNoContentPageProperty = EmptyPageProperty.NO_CONTENT_DEFAULT;

    private final FrameLayout mFooterLayout;
    private View mLoadMoreView;
    private View mPageView;
    private final List<View> mExtraHeaders = new ArrayList<>();
    private final List<View> mExtraFooters = new ArrayList<>();

    /**
     * True from the start of a load until notifyLoadSuccess, notifyLoadError or stopLoading; while
     * it is true no other page load starts.
     */
    private boolean mLoading;
    private int mCurrentLoadType = LOAD_TYPE_REFRESH;
    private boolean mHasMoreNext;
    private boolean mHasMorePre;
    /**
     * Set by the first answer or by setNewData and never cleared; the empty page only shows after
     * it, so a list that has not loaded yet shows no empty page.
     */
    private boolean mLoadedOnce;
    private int mFooterState = FOOTER_NONE;
    private boolean mShouldRefreshPartWhenLoadMore;
    private boolean mSupportLoadMoreInAdvance = true;
    private boolean mSupportScrollToTop = true;
    private int mFirstItemPositionToAllowScrollTop = DEFAULT_SCROLL_TOP_POSITION;
    /** Rows the caller adds to or removes from the adapter itself replace or bring back the page. */
    private final AdapterDataObserver mRowsObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateFooter();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateFooter();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateFooter();
        }
    };

    public RefreshLoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public RefreshLoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshLoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A layout manager given in XML is kept. Otherwise a LinearLayoutManager is set, since the
        // page checks and the scroll-to-top jump only work with LinearLayoutManager or its
        // subclasses.
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
        // Made once and reused in every wrapper this view builds, so the footer state survives
        // adapter changes.
        mFooterLayout = new FrameLayout(context);
        mFooterLayout.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        super.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy > 0 means the content moved toward the end, so only the end is checked;
                // scrolling back checks the start.
                if (dy > 0) {
                    checkLoadNextPage();
                } else if (dy < 0) {
                    checkLoadPrePage();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // a drag at the very end (or start) moves nothing, so check when the drag ends too
                if (newState == SCROLL_STATE_IDLE) {
                    checkLoadNextPage();
                    checkLoadPrePage();
                }
            }
        });
    }

    // ---- adapter and layout ----

    /**
     * Shows adapter wrapped: a BaseRecyclerAdapter gets the paging footer; any other adapter is
     * set as it is.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        // Stops listening to the old adapter so its later changes do not redraw this footer.
        if (mInnerAdapter != null) {
            mInnerAdapter.unregisterAdapterDataObserver(mRowsObserver);
        }
        if (adapter instanceof BaseRecyclerAdapter) {
            mInnerAdapter = (BaseRecyclerAdapter) adapter;
            mInnerAdapter.registerAdapterDataObserver(mRowsObserver);
            // A new wrapper each time, so the saved extra headers and footers are added again,
            // with the paging footer always last.
            mWrapper = new RecyclerAdapterWrapper(adapter);
            for (View header : mExtraHeaders) {
                mWrapper.addHeaderView(header);
            }
            for (View footer : mExtraFooters) {
                mWrapper.addFootView(footer);
            }
            mWrapper.addFootView(mFooterLayout);
            super.setAdapter(mWrapper);
        } else {
            mInnerAdapter = null;
            // Paging stays off; a wrapper set directly is kept only so setLayoutManager can still
            // pass the layout manager on to it.
            mWrapper = adapter instanceof RecyclerAdapterWrapper ? (RecyclerAdapterWrapper) adapter : null;
            super.setAdapter(adapter);
        }
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // mWrapper is still null while the super constructor applies an XML layout manager, so
        // this step is skipped then.
        if (mWrapper != null && layout != null) {
            // lets the wrapper give headers and footers a whole row of a grid
            mWrapper.onAttachedToRecyclerView(this);
        }
    }

    /**
     * Adds headerCount blank rows above and footerCount below the adapter's rows, as a gap.
     */
    public void setExtraView(int headerCount, int footerCount) {
        // Each blank row is 8dp high.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        // Saved so a later setAdapter adds them again; repeated calls add more rows rather than
        // replacing the earlier ones.
        for (int i = 0; i < headerCount; i++) {
            View space = newSpace(height);
            mExtraHeaders.add(space);
            if (mWrapper != null) {
                mWrapper.addHeaderView(space);
            }
        }
        for (int i = 0; i < footerCount; i++) {
            View space = newSpace(height);
            mExtraFooters.add(space);
            if (mWrapper != null) {
                // stays above the paging footer
                mWrapper.removeFootView(mFooterLayout);
                mWrapper.addFootView(space);
                mWrapper.addFootView(mFooterLayout);
            }
        }
    }

    private View newSpace(int height) {
        View space = new View(getContext());
        space.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return space;
    }

    // ---- listeners and options ----

    /**
     * The swipe layout's pull starts a refresh here; its spinner follows the refresh.
     */
    public void bindSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        mSwipeRefreshLayout = swipeRefreshLayout;
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull while a refresh runs matches neither branch: the spinner keeps
                    // turning and onRefresh is not called again.
                    if (mLoading && mCurrentLoadType != LOAD_TYPE_REFRESH) {
                        // a page is loading: the pull is refused
                        mSwipeRefreshLayout.setRefreshing(false);
                    } else if (!mLoading) {
                        performRefresh(true);
                    }
                }
            });
        }
    }

    public void setOnRefreshListener(RefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadNextPageListener(LoadNextPageListener listener) {
        mLoadNextPageListener = listener;
        // The footer depends on whether this listener is set; without it, rows get no load-more
        // footer.
        updateFooter();
    }

    public void setOnLoadPrePageListener(LoadPrePageListener listener) {
        mLoadPrePageListener = listener;
    }

    public void setNoContentPageProperty(EmptyPageProperty property) {
        // null becomes NOTHING, which shows an empty footer instead of a page.
        mNoContentPageProperty = property == null ? EmptyPageProperty.NOTHING : property;
        // Resetting to none lets updateFooter redraw: the page is rebuilt with the new property,
        // or cleared if a load on an empty list is running.
        if (mFooterState == FOOTER_EMPTY_PAGE) {
            mFooterState = FOOTER_NONE;
            updateFooter();
        }
    }

    /**
     * The empty page shows its button only while a listener is set.
     */
    public void setNoContentButtonClickListener(OnClickListener listener) {
        mNoContentButtonClickListener = listener;
        if (mFooterState == FOOTER_EMPTY_PAGE) {
            mFooterState = FOOTER_NONE;
            updateFooter();
        }
    }

    /**
     * true: a page of rows is announced as inserted rows, so the rows above are not bound again.
     */
    public void setShouldRefreshPartWhenLoadMore(boolean shouldRefreshPart) {
        mShouldRefreshPartWhenLoadMore = shouldRefreshPart;
    }

    /**
     * true (the default): the next page is asked for a few rows before the end; false: only when
     * the last row is shown.
     */
    public void setSupportLoadMoreInAdvance(boolean supportLoadMoreInAdvance) {
        mSupportLoadMoreInAdvance = supportLoadMoreInAdvance;
    }

    /**
     * true (the default): smoothScrollToPosition(0) from far down jumps near the top first and
     * glides the rest, instead of gliding over the whole list.
     */
    public void setSupportScrollToTop(boolean supportScrollToTop) {
        mSupportScrollToTop = supportScrollToTop;
    }

    /**
     * The row from which smoothScrollToPosition(0) glides; rows above it are jumped over.
     */
    public void setFirstItemPositionToAllowScrollTop(int position) {
        mFirstItemPositionToAllowScrollTop = Math.max(0, position);
    }

    @Override
    public void smoothScrollToPosition(int position) {
        // Only a scroll to row 0 with a LinearLayoutManager is shortened; other positions glide as
        // usual.
        if (mSupportScrollToTop && position == 0 && getLayoutManager() instanceof LinearLayoutManager) {
            int first = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
            // Example with the default 10: from first visible row 50 the list jumps to row 10,
            // then glides from 10 to 0. From row 8 the whole glide runs.
            if (first > mFirstItemPositionToAllowScrollTop) {
                scrollToPosition(mFirstItemPositionToAllowScrollTop);
            }
        }
        super.smoothScrollToPosition(position);
    }

    // ---- loads ----

    public void performRefresh() {
        performRefresh(true);
    }

    /**
     * Starts a refresh: the listener's onRefresh is called at once. showRefreshing: show the swipe
     * spinner while it runs.
     */
    public void performRefresh(boolean showRefreshing) {
        // Does not check mLoading: a refresh takes over a running page load, and the next answer
        // is then merged as a refresh.
        mLoading = true;
        mCurrentLoadType = LOAD_TYPE_REFRESH;
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(showRefreshing);
        }
        // Without a listener, the list stays loading until a notify method or stopLoading is
        // called.
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh();
        }
    }

    private void checkLoadNextPage() {
        // Needs rows, so an empty list, or an adapter that is not a BaseRecyclerAdapter, never
        // asks for a next page.
        if (mLoading || !mHasMoreNext || mLoadNextPageListener == null || isDataEmpty()
                || !(getLayoutManager() instanceof LinearLayoutManager) || mWrapper == null) {
            return;
        }
        int lastVisible = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        // the last data row's adapter position
        int lastData = mWrapper.getHeadersCount() + getDataCount() - 1;
        // Example: 1 header and 20 rows give lastData 20. With a distance of 3, the next page is
        // asked for once row 17 shows, or only at row 20 when advance loading is off.
        int distance = mSupportLoadMoreInAdvance ? PRELOAD_DISTANCE : 0;
        if (lastVisible >= lastData - distance) {
            mLoading = true;
            mCurrentLoadType = LOAD_TYPE_NEXT_PAGE;
            // The footer switches to loading before the listener runs, so a listener that answers
            // at once still ends with the right footer.
            updateFooter();
            mLoadNextPageListener.onLoadNextPage();
        }
    }

    private void checkLoadPrePage() {
        if (mLoading || !mHasMorePre || mLoadPrePageListener == null || isDataEmpty()
                || !(getLayoutManager() instanceof LinearLayoutManager) || mWrapper == null) {
            return;
        }
        int firstVisible = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        int firstData = mWrapper.getHeadersCount();
        int distance = mSupportLoadMoreInAdvance ? PRELOAD_DISTANCE : 0;
        // -1, meaning no row is laid out, never triggers. Example: 1 header gives firstData 1, so
        // with a distance of 3 the previous page is asked for when row 4 or above is the first
        // visible.
        if (firstVisible >= 0 && firstVisible <= firstData + distance) {
            mLoading = true;
            mCurrentLoadType = LOAD_TYPE_PRE_PAGE;
            // Unlike the next page, this load shows no footer; its rows appear at the top when it
            // answers.
            mLoadPrePageListener.onLoadPrePage();
        }
    }

    /**
     * 1 refresh, 2 next page, 3 previous page: the running load, or the last one after it ended.
     */
    public int getCurrentLoadType() {
        return mCurrentLoadType;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public boolean hasMoreNext() {
        return mHasMoreNext;
    }

    public boolean hasMorePre() {
        return mHasMorePre;
    }

    /**
     * Ends the running load with no rows and no change to the paging state.
     */
    public void stopLoading() {
        // mHasMoreNext stays as it was, so a next page can be asked for again by scrolling.
        finishLoading();
        updateFooter();
    }

    /**
     * The load answered with the last rows there are.
     */
    public void notifyLoadSuccess(List data) {
        notifyLoadSuccess(data, false);
    }

    /**
     * The load answered; hasMore: there is a next page. A refresh also ends previous pages.
     */
    public void notifyLoadSuccess(List data, boolean hasMore) {
        // A refresh starts from the first page, so hasMorePre becomes false; a page load keeps the
        // previous value.
        notifyLoadSuccess(data, hasMore, mCurrentLoadType == LOAD_TYPE_REFRESH ? false : mHasMorePre);
    }

    /**
     * The load answered with its rows: a refresh replaces the adapter's rows, a next page appends,
     * a previous page prepends them.
     */
    @SuppressWarnings("unchecked")
    public void notifyLoadSuccess(List data, boolean hasMoreNext, boolean hasMorePre) {
        // Clears the spinner and mLoading before the rows change, so updateFooter below sees the
        // load as ended.
        finishLoading();
        mLoadedOnce = true;
        mHasMoreNext = hasMoreNext;
        mHasMorePre = hasMorePre;
        List rows = getData();
        // Without a BaseRecyclerAdapter, only the flags and the footer change and data is dropped.
        if (rows == null || mWrapper == null) {
            updateFooter();
            return;
        }
        int headers = mWrapper.getHeadersCount();
        int count = data == null ? 0 : data.size();
        switch (mCurrentLoadType) {
            case LOAD_TYPE_NEXT_PAGE:
                // An empty page of results adds and announces nothing; only the footer changes.
                if (count > 0) {
                    int start = rows.size();
                    // Appends to the adapter's own list. For example, 1 header and 20 rows plus 20
                    // new ones announce inserts at positions 21 to 40 when partial refresh is on.
                    rows.addAll(data);
                    if (mShouldRefreshPartWhenLoadMore) {
                        mWrapper.notifyItemRangeInserted(headers + start, count);
                    } else {
                        mWrapper.notifyDataSetChanged();
                    }
                }
                break;
            case LOAD_TYPE_PRE_PAGE:
                if (count > 0) {
                    rows.addAll(0, data);
                    // announced as inserted rows, so the rows on screen stay where they are
                    mWrapper.notifyItemRangeInserted(headers, count);
                }
                break;
            // Refresh, and any load type other than 2 and 3.
            default:
                // The caller may pass the adapter's own list back; clearing it first would empty
                // data too, so in that case it is only announced.
                if (data != rows) {
                    rows.clear();
                    if (data != null) {
                        rows.addAll(data);
                    }
                }
                mWrapper.notifyDataSetChanged();
                break;
        }
        // Notices go to the wrapper, so the footer is updated here directly.
        updateFooter();
    }

    /**
     * The load failed with code (-1: no network). With no rows an error page shows; with rows
     * they stay, and a failed page can be asked for again by scrolling.
     */
    public void notifyLoadError(int code) {
        int loadType = mCurrentLoadType;
        finishLoading();
        mLoadedOnce = true;
        // Only a failed refresh on an empty list shows the error page. A failed page load on an
        // empty list goes to updateFooter, which shows the empty page.
        if (isDataEmpty() && loadType == LOAD_TYPE_REFRESH) {
            showPage(FOOTER_ERROR_PAGE, code);
        } else {
            // With rows, mHasMoreNext is unchanged, so the footer returns to has-more and
            // scrolling asks for the page again.
            updateFooter();
        }
    }

    /**
     * Shows rows the caller already has, without a load.
     */
    public void setNewData(List data) {
        setNewData(data, mHasMoreNext);
    }

    @SuppressWarnings("unchecked")
    public void setNewData(List data, boolean hasMoreNext) {
        // Counts as loaded, so an empty data list shows the empty page; mLoading and the load type
        // are left as they are.
        mLoadedOnce = true;
        mHasMoreNext = hasMoreNext;
        List rows = getData();
        // The same guard as a refresh: when the adapter's own list is passed in, it is kept and
        // only announced.
        if (rows != null && rows != data) {
            rows.clear();
            if (data != null) {
                rows.addAll(data);
            }
        }
        if (mWrapper != null) {
            mWrapper.notifyDataSetChanged();
        }
        updateFooter();
    }

    private void finishLoading() {
        mLoading = false;
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private List getData() {
        // The adapter's own list, changed in place by the merge code; null for any other adapter,
        // which every caller treats as empty.
        return mInnerAdapter == null ? null : mInnerAdapter.getData();
    }

    private int getDataCount() {
        List rows = getData();
        return rows == null ? 0 : rows.size();
    }

    private boolean isDataEmpty() {
        return getDataCount() == 0;
    }

    // ---- footer: load-more state, empty page, error page ----

    private void updateFooter() {
        // With rows, a running next-page load shows the spinner; otherwise the state follows the
        // listener and mHasMoreNext.
        if (!isDataEmpty()) {
            if (mLoading && mCurrentLoadType == LOAD_TYPE_NEXT_PAGE) {
                showLoadMore(FOOTER_LOADING);
            } else if (mLoadNextPageListener == null) {
                showLoadMore(FOOTER_NONE);
            } else {
                showLoadMore(mHasMoreNext ? FOOTER_HAS_MORE : FOOTER_NO_MORE);
            }
        } else if (mLoadedOnce && !mLoading) {
            // An empty list after a finished load shows the empty page, including after setNewData
            // with an empty list.
            showPage(FOOTER_EMPTY_PAGE, 0);
        } else if (mFooterState != FOOTER_ERROR_PAGE && mFooterState != FOOTER_EMPTY_PAGE) {
            // Empty and either not yet loaded or loading: an error or empty page already shown
            // stays during the reload, and anything else is cleared.
            showLoadMore(FOOTER_NONE);
        }
    }

    private void showLoadMore(int state) {
        // The same state needs no redraw.
        if (mFooterState == state) {
            return;
        }
        mFooterState = state;
        mFooterLayout.removeAllViews();
        // Back to wrap height, since a page leaves the footer at MATCH_PARENT.
        setFooterHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        if (state == FOOTER_NONE) {
            return;
        }
        if (mLoadMoreView == null) {
            // Inflated once and reused; removeAllViews above detaches it before it is added again.
            mLoadMoreView = LayoutInflater.from(getContext()).inflate(R.layout.view_refresh_footer, mFooterLayout, false);
        }
        View progress = mLoadMoreView.findViewById(R.id.pb_refresh_footer);
        TextView text = (TextView) mLoadMoreView.findViewById(R.id.tv_refresh_footer);
        progress.setVisibility(state == FOOTER_LOADING ? View.VISIBLE : View.GONE);
        // NO_MORE falls to the last choice, as does any other state that reaches this line.
        text.setText(state == FOOTER_LOADING ? R.string.refresh_loading
                : state == FOOTER_HAS_MORE ? R.string.refresh_load_more : R.string.refresh_no_more);
        mFooterLayout.addView(mLoadMoreView);
    }

    private void showPage(int state, int errorCode) {
        // No same-state shortcut: a page is always rebuilt, so a changed code, property or
        // listener shows at once.
        mFooterState = state;
        mFooterLayout.removeAllViews();
        int imageRes;
        int titleRes;
        int buttonRes = -1;
        if (state == FOOTER_ERROR_PAGE) {
            if (errorCode == CODE_NETWORK) {
                // -1 picks the no-internet image and title, and any other code the server-error
                // ones.
                imageRes = EmptyPageProperty.NO_INTERNET.getDrawableResId();
                titleRes = EmptyPageProperty.NO_INTERNET.getTitleResId();
            } else {
                imageRes = ErrorPagePropertiesEnum.SERVER_ERROR.getDrawableResId();
                titleRes = ErrorPagePropertiesEnum.SERVER_ERROR.getTitleResId();
            }
        } else {
            // NOTHING leaves the footer empty and at wrap height, while the state still records
            // the empty page.
            if (mNoContentPageProperty == EmptyPageProperty.NOTHING) {
                setFooterHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                return;
            }
            imageRes = mNoContentPageProperty.getDrawableResId();
            titleRes = mNoContentPageProperty.getTitleResId();
            if (mNoContentButtonClickListener != null) {
                // The button is offered only when there is a listener to call.
                buttonRes = mNoContentPageProperty.getBtnResId();
            }
        }
        if (mPageView == null) {
            mPageView = LayoutInflater.from(getContext()).inflate(R.layout.view_refresh_empty_page, mFooterLayout, false);
        }
        ImageView image = (ImageView) mPageView.findViewById(R.id.iv_refresh_empty);
        TextView title = (TextView) mPageView.findViewById(R.id.tv_refresh_empty_title);
        TextView button = (TextView) mPageView.findViewById(R.id.tv_refresh_empty_button);
        // A resource id of -1 hides that part of the page.
        if (imageRes != -1) {
            image.setImageResource(imageRes);
            image.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.GONE);
        }
        if (titleRes != -1) {
            title.setText(titleRes);
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }
        if (buttonRes != -1) {
            button.setText(buttonRes);
            button.setOnClickListener(mNoContentButtonClickListener);
            button.setVisibility(View.VISIBLE);
        } else {
            // The reused button drops any earlier listener when it is hidden.
            button.setOnClickListener(null);
            button.setVisibility(View.GONE);
        }
        mFooterLayout.addView(mPageView);
        // the page fills the list's height
        setFooterHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void setFooterHeight(int height) {
        ViewGroup.LayoutParams lp = mFooterLayout.getLayoutParams();
        // Only reassigns when the height differs, since setLayoutParams requests a new layout.
        if (lp != null && lp.height != height) {
            lp.height = height;
            mFooterLayout.setLayoutParams(lp);
        }
    }

    /**
     * The view in the list's last row: the load-more state or the empty/error page.
     */
    public View getFooterView() {
        // The same FrameLayout for this view's whole life; only its content changes.
        return mFooterLayout;
    }
}
