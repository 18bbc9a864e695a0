/*
 * Wraps a pull-to-refresh GridView so that pulling down calls the listener's onRefresh and
 * reaching the last item (or pulling up from the end) calls onMore. The isLoading and hasMore
 * flags keep a second request from starting while one is running. Callers must call
 * onRefreshComplete(boolean) after every load. It clears isLoading, stores hasMore, and turns on
 * pull-from-end (Mode.BOTH) only when more data exists and the adapter has items.
 */
package com.ximalaya.ting.android.framework.view.refreshload;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

/**
 * 带刷新和加载更多功能的GridView
 * <ul>
 * <li>1.支持下拉刷新</li>
 * <li>2.上拉加载更多</li>
 * <li>3.hasMore控制功能（加载更多时，如果服务端没有数据了要把hasMore置为false）</li>
 * </ul>
 */
public class RefreshLoadMoreGridView extends PullToRefreshGridView implements PullToRefreshBase.OnLastItemVisibleListener,
		PullToRefreshBase.OnRefreshListener2<GridView> {
	/**
	 * 监听下拉刷新和加载更多
	 * 
	 * 
	 */
	private IRefreshLoadMoreListener refreshLoadMoreListener;
	/**
	 * 在加载更多时，因为更新UI，所以会有一些延迟，为避免中途刷新，这里用一个变量控制
	 */
	public boolean isLoading = false;
	private boolean hasMore = true;

	public RefreshLoadMoreGridView(Context context) {
		super(context);
		init();
	}

	public RefreshLoadMoreGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RefreshLoadMoreGridView(Context context, Mode mode) {
		super(context, mode);
		init();
	}

	public RefreshLoadMoreGridView(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle);
		init();
	}

	/** 初始化 */
	private void init() {
		setOnLastItemVisibleListener(this);
		// 重写OnRefreshListener2
		setOnRefreshListener(this);
		// Only pull-down works at first; onRefreshComplete(true) opens pull-up once the grid has
		// items.
		setMode(Mode.PULL_FROM_START);// 禁用底部加载更多
		setPullToRefreshOverScrollEnabled(false);
		setScrollingWhileRefreshingEnabled(true);// 刷新时还可以滚动
	}

	public void setOnRefreshLoadMoreListener(IRefreshLoadMoreListener refreshLoadMoreListener) {
		this.refreshLoadMoreListener = refreshLoadMoreListener;
	}

	/**
	 * 上拉加载更多
	 */
	public void onLastItemVisible() {

		// An empty adapter, no more data, a load already running or no listener each skip the
		// request. isLoading stays true until onRefreshComplete(boolean), so repeated last-item
		// callbacks during one load fire onMore once.
		if (!isEmpty() && hasMore && !isLoading && refreshLoadMoreListener != null) {
			// Shows the bottom refreshing indicator while the caller loads the next page.
			setRefreshing(Mode.PULL_FROM_END);
			isLoading = true;
			refreshLoadMoreListener.onMore();
		}
	}
	
	/**
	 * 加载结束
	 * 
	 * @param hasMore
	 *            服务器端是否还有更多数据，只有在加载更多时有用
	 */
	public void onRefreshComplete(boolean hasMore) {
		// 取消刷新显示
		onRefreshComplete();

		isLoading = false;
		this.hasMore = hasMore;
		if (hasMore) {
			// Example: a refresh that returns zero items with hasMore true keeps PULL_FROM_START,
			// so an empty grid cannot be pulled up.
			if (!isEmpty()) {
				setMode(Mode.BOTH);
			} else {
				setMode(Mode.PULL_FROM_START);
			}
		} else {
			setMode(Mode.PULL_FROM_START);
		}
	}

	@Deprecated
	@Override
	public void onRefreshComplete() {
		super.onRefreshComplete();
	}
	

	private boolean isEmpty() {
		return getRefreshableView().getAdapter() == null || getRefreshableView().getAdapter().getCount() == 0;
	}


	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Setting isLoading here blocks onMore until onRefreshComplete(boolean) ends this refresh.
		hasMore = true;// 避免刷新后重置不了
		isLoading = true;// 避免刷新过程中加载更多
		if (refreshLoadMoreListener != null) {
			refreshLoadMoreListener.onRefresh();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// A pull-up from the end goes through the same checks as reaching the last item.
		onLastItemVisible();
	}

}
