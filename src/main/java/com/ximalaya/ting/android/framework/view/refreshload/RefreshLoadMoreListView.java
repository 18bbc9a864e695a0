/*
 * Extends a pull-to-refresh ListView with a footer that shows load-more state, an optional sticky
 * header, and drag-direction reporting. Loading more runs onLastItemVisible, then
 * startLoadingMore, then the listener's onMore. The caller ends it with setHasMore,
 * setHasMoreNoFooterView or onRefreshComplete(boolean), which route through finishLoadingMore to
 * clear isLoadingMore and set the footer text. For the sticky header, buildFloatHeader puts a
 * clone of a view inside the header into a caller's RelativeLayout. A scroll listener then swaps
 * visibility between the original and the clone. The clone methods do nothing until
 * buildFloatHeader has run.
 */
package com.ximalaya.ting.android.framework.view.refreshload;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ximalaya.ting.android.framework.R;
import com.ximalaya.ting.android.framework.util.BaseUtil;
import com.ximalaya.ting.android.opensdk.util.Logger;

/**
 * 带刷新和加载更多功能的ListView
 * <ul>
 * <li>1.支持下拉刷新</li>
 * <li>2.上拉加载更多</li>
 * <li>3.hasMore控制功能（加载更多时，如果服务端没有数据了要把hasMore置为false）</li>
 * </ul>
 */
public class RefreshLoadMoreListView extends PullToRefreshListView implements PullToRefreshBase.OnLastItemVisibleListener,
		PullToRefreshBase.OnRefreshListener<ListView> {


	/**
	 * 监听下拉刷新和加载更多
	 * 
	 */
	private IRefreshLoadMoreListener refreshLoadMoreListener;
	/**
	 * 在加载更多时，因为更新UI，所以会有一些延迟，为避免中途刷新，这里用一个变量控制
	 */
	public boolean isLoadingMore = false;

    /**
     * When false, onLastItemVisible starts no load; a pull-down refresh sets it back to true.
     */
    private boolean hasMore = true;
	
	private View footerView;
	/**
	 * 加载框
	 */
	private ProgressBar footerLoadingBar;
	/**
	 * 加载更多文字
	 */
	private TextView footerLoadingTV;

    /**
     * 用于添加header而提供的
     */
    private View headView;

    /**
     * 需要浮层的节点
     */
    private View floatView;
    /**
     * 空ListView的占位节点
     */
    private View cloneFloatView;
    
 // 有关滑动事件的监听
	/**touch事件移动到新的值*/
	int mLastTouchY = 0;//using in the dispatchTouchEvent
	
	/**
	 * Paired with mLastTouchY so a drag is reported only when its vertical movement beats its
	 * horizontal movement.
	 */
	int mLastTouchX = 0;//using in the dispatchTouchEvent
	
	/**
	 * Set by setPaddingForStatusBar; when true on API levels above 18, the clone is shifted down
	 * by the status bar height and the scroll check subtracts that height.
	 */
	private boolean show;
	
	private Context context;
	
	/**
	 * Told each time hideCloneFloatView or showCloneFloatView changes the clone's visibility; may
	 * be null.
	 */
	private OnCloneFloatVisibilityChangedCallback callback; 
	
	/**
	 * 本地音乐页面列表中是否展示上次收听节点
	 */
	private boolean isShow;
    public RefreshLoadMoreListView(Context context) {
        super(context);
        this.context = context;
		init();
    }

    public RefreshLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
		init();
    }

    public RefreshLoadMoreListView(Context context, Mode mode) {
        super(context, mode);
        this.context = context;
        init();
    }
    
    /**
     * The context stored here is used by getStatusBarHeight and dp2px.
     */
    public RefreshLoadMoreListView(Context context, Mode mode, AnimationStyle animStyle) {
        // Like the other constructors, this one stores context for getStatusBarHeight
        // and dp2px.
        super(context, mode, animStyle);
        this.context = context;
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // The footer is inflated and added once here, so the footer methods below assume
        // footerLoadingBar and footerLoadingTV are non-null.
        footerView = View.inflate(getContext(), R.layout.view_footer_refresh, null);
        footerLoadingBar = (ProgressBar) footerView.findViewById(R.id.ui_footer_loading_bar);
        footerLoadingTV = (TextView) footerView.findViewById(R.id.ui_footer_loading_tv);
        getRefreshableView().addFooterView(footerView);
        // 重写OnLastItemVisibleListener
        setOnLastItemVisibleListener(this);
        // 重写OnRefreshListener
        setOnRefreshListener(this);

		setPullToRefreshOverScrollEnabled(false);
		
		// Tapping the footer goes through the same checks as reaching the last item, so it retries
		// only when a load is allowed.
		footerView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onLastItemVisible();
			}
		});
		
		// The mode stays pull-from-start; loading more here is driven by the last-item callback
		// and footer taps, not by a pull-up gesture.
		resetState();
    }
    
	public View getFooterView() {
		return footerView;
	}
    
    public void removeDefaultFootView(){
    	if(footerView!=null){
    		// The footer children keep their references, so later state calls still change the
    		// detached footer.
    		getRefreshableView().removeFooterView(footerView);
    	}
    }
    
    public void resetState(){
    	setMode(Mode.PULL_FROM_START);
    	footerLoadingBar.setVisibility(View.GONE);
    	footerLoadingTV.setVisibility(View.GONE);
    }
	
	public void setFooterViewColor(int color){
		if(footerView!=null){
			footerView.setBackgroundColor(color);
		}
	}
	public void setFooterTextViewColor(int color){
		if(footerLoadingTV!=null){
			footerLoadingTV.setTextColor(color);
		}
	}
	
	public void setFooterViewVisible(int visible){
		if(footerView!=null){
			// Footer dividers are turned off on every call, including when the footer is shown
			// again.
			getRefreshableView().setFooterDividersEnabled(false);
			footerView.setVisibility(visible);
		}
	}

	public void setOnRefreshLoadMoreListener(IRefreshLoadMoreListener refreshLoadMoreListener) {
		this.refreshLoadMoreListener = refreshLoadMoreListener;
	}

	/**
	 * 上拉加载更多
	 */
	public void onLastItemVisible() {
		// Same checks as the grid version; isLoadingMore set in startLoadingMore blocks repeats
		// until a finish call clears it.
		if (!isEmpty() && hasMore && !isLoadingMore && refreshLoadMoreListener != null) {
			startLoadingMore();
			refreshLoadMoreListener.onMore();
		}
	}

	/**
	 * 加载结束
	 * 
	 * @param hasMore
	 *            服务器端是否还有更多数据，只有在加载更多时有用
	 */
	public void setHasMore(boolean hasMore) {
		// finishLoadingMore runs after the new value is stored, so its no-more branch sees it.
		// With hasMore true the "load more" label then replaces even the empty-list text that
		// finishLoadingMore set.
		this.hasMore = hasMore;
		finishLoadingMore();
		if (hasMore) {
			footerLoadingBar.setVisibility(View.GONE);
			footerLoadingTV.setVisibility(View.VISIBLE);
			footerLoadingTV.setText(R.string.ui_load_more);
		}
	}

	public void onRefreshComplete(boolean hasMore) {
		// 取消刷新显示
		super.onRefreshComplete();
		setHasMore(hasMore);
	}
	
	/**
	 * Unlike setHasMore, this hides the footer contents when there is no more data. That overrides
	 * both the blank text and the empty-list text set by finishLoadingMore.
	 */
	public void setHasMoreNoFooterView(boolean hasMore) {
		this.hasMore = hasMore;
		finishLoadingMore();
		if(hasMore){
			footerLoadingBar.setVisibility(View.GONE);
			footerLoadingTV.setVisibility(View.VISIBLE);
			footerLoadingTV.setText(R.string.ui_load_more);
		}else{
			footerLoadingBar.setVisibility(View.GONE);
			footerLoadingTV.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置脚标文字
	 * @param length
	 */
	public void setFootViewText(String length){
		footerLoadingBar.setVisibility(View.GONE);
		footerLoadingTV.setVisibility(View.VISIBLE);
		footerLoadingTV.setText(length);
	}
	
	/**
	 * 设置脚标文字
	 * @param length
	 */
	public void setFootViewText(int length){
		// The argument is a string resource id passed to setText(int). Unlike the String overload,
		// this one also clears isLoadingMore, so the next last-item callback may start a load.
		isLoadingMore = false;
		footerLoadingBar.setVisibility(View.GONE);
		footerLoadingTV.setVisibility(View.VISIBLE);
		footerLoadingTV.setText(length);
	}
	

	public void setFooterViewClickListener(OnClickListener listener){
		footerView.setOnClickListener(listener);
	}
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting hasMore lets a list that had reached its end load more after refreshing.
		// Clearing isLoadingMore stops an unfinished load-more from blocking new ones.
		hasMore = true;// 避免刷新后重置不了
		isLoadingMore = false;// 避免刷新过程中不能加载更多
		if (refreshLoadMoreListener != null) {
			refreshLoadMoreListener.onRefresh();
		}
	}

	/**
	 * Public so callers can show the loading footer themselves; the flag it sets stays until a
	 * finish call or setFootViewText(int).
	 */
	public void startLoadingMore() {
		isLoadingMore = true;
		footerLoadingBar.setVisibility(View.VISIBLE);
		footerLoadingTV.setVisibility(View.VISIBLE);
		footerLoadingTV.setText(R.string.ui_loading_more);
	}

	public void finishLoadingMore() {
		isLoadingMore = false;
		// When there is no more data, the footer keeps its space but shows blank text.
		if (!hasMore) {
			footerLoadingBar.setVisibility(View.GONE);
			footerLoadingTV.setVisibility(View.VISIBLE);
			footerLoadingTV.setText("");
		}
		// Runs after the no-more branch, so an empty adapter always ends with the "none" text from
		// this method.
		if(isEmpty()){
			footerLoadingBar.setVisibility(View.GONE);
		    footerLoadingTV.setVisibility(View.VISIBLE);
		    footerLoadingTV.setText(R.string.ui_loading_none);
		}

	}

	
	private boolean isEmpty() {
		return getRefreshableView().getAdapter() == null || getRefreshableView().getAdapter().getCount() == 0;
	}

    public void setCloneFloatViewBackground(Drawable background) {
        if (cloneFloatView != null) {
            cloneFloatView.setBackgroundDrawable(background);
        }
    }

    public void setCloneFloatViewBackgroundDefualt() {
        if (cloneFloatView != null) {
            cloneFloatView.setBackgroundResource(R.color.transparent_gray);
        }
    }

	/**
	 * 隐藏占位节点
	 */
	private void hideCloneFloatView() {
        // Both views must exist, which only happens after buildFloatHeader; before that the
        // callback is not called.
        if (cloneFloatView != null && floatView != null) {
            floatView.setVisibility(View.VISIBLE);
            cloneFloatView.setVisibility(View.GONE);
            if (callback != null) {
            	callback.OnCloneFloatVisibilityChanged(cloneFloatView, View.GONE);
            }
        }
	}

	/**
	 * 显示占位节点
	 */
	public void showCloneFloatView() {
        if (cloneFloatView != null && floatView != null) {
            floatView.setVisibility(View.GONE);
            cloneFloatView.setVisibility(View.VISIBLE);
            // The status bar padding is added on every show, and only on API levels above 18 with
            // show set.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && show) {
            	cloneFloatView.setPadding(0, BaseUtil.getStatusBarHeight(context), 0, 0);
			}
            if (callback != null) {
            	callback.OnCloneFloatVisibilityChanged(cloneFloatView, View.VISIBLE);
            }
        }
	}

    /**
     * @param headView          头布局，里面包含浮层节点(floatId)
     * @param floatId           悬浮节点的id
     * @param cloneFloatIntId   空ListView的占位节点的layoutId
     * @param viewGroup         要放置悬浮层的viewGroup
     * @return 占位节点
     */
	public View buildFloatHeader(View headView, int floatId, int cloneFloatIntId, RelativeLayout viewGroup) {
		// 添加头部
		getRefreshableView().addHeaderView(headView);

		// Inflated without a parent, then added to the caller's layout at full width and
		// wrap-content height.
		cloneFloatView = LayoutInflater.from(getContext()).inflate(cloneFloatIntId, null, false);
        this.headView = headView;

        floatView = headView.findViewById(floatId);
        if (floatView == null) {
             Logger.throwRuntimeException("未找到浮层节点");
        }
    
    	ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		viewGroup.addView(cloneFloatView, lp);
		
		// Clone visibility is recomputed on every scroll callback from the header's current
		// position.
		setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (cloneFloatView == null || floatView == null) {
                    return;
                }
                // With the last-listened row shown, the float view must go 44dp further off screen
                // before the clone appears.
                int abThresHold = 0;
                if (isShow) {
                	abThresHold = -BaseUtil.dp2px(context, 44.0f);
				}
                // 占位头部消失分为两种情况，一种是由于头部节点高度不够而导致的滑动事件，
                // 第二种是由于拉到空白的部分(只滑到浮层第二个位置)，此时不可以滑动，所以占位头部不可以隐藏
                if (RefreshLoadMoreListView.this.headView.getHeight() == floatView.getHeight()) {
                    if (firstVisibleItem == 0) {
                        hideCloneFloatView();
                    } else {
                        showCloneFloatView();
                    }
                } else {                 
                	int offsetHeight = 0;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && show) {
                    	offsetHeight = BaseUtil.getStatusBarHeight(context);
					}
                    // The left side is the float view's top edge, assuming it sits at the header's
                    // bottom, less the status bar offset. Example: header 300px, float 60px,
                    // header top -250px, offset 0 gives 300-250-60 = -10 < 0, so the clone shows.
                    // With a -132px threshold it stays hidden.
                    if (RefreshLoadMoreListView.this.headView.getHeight() + RefreshLoadMoreListView.this.headView.getTop() - offsetHeight - floatView.getHeight() < abThresHold) {
                        // 浮层滑出可见区域时显示占位节点,否则隐藏
                    	showCloneFloatView();
                    } else {
                    	hideCloneFloatView();
                    }
                }
            }
        });
        
        // Starts with the original float view visible and the clone hidden.
        hideCloneFloatView();

		return cloneFloatView;
	}
	

	/**
	 * 显示占位节点时，是否为状态栏留出paddingTop
	 * @param show 是否留出状态栏的空间
	 */
	public void setPaddingForStatusBar(boolean show) {
		this.show = show;
	}
	
	/**
	 * 列表下面悬浮的view的显隐变化时回调此接口
	 */
	public interface OnCloneFloatVisibilityChangedCallback {
		/**
		 * 占位节点的显隐变化时回调
		 */
		public void OnCloneFloatVisibilityChanged(View view, int  visibility);
	}
	
	/**
	 * 设置悬浮节点显隐变化时的回调接口
	 * @param callback
	 */
	public void setOnCloneFloatViewVisibilityChangedCallback(
			OnCloneFloatVisibilityChangedCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * 在本地音乐中需要，因为有“上次收听”这个东西
	 * @param isShow 是否展示了上次收听
	 */
	public void setIsShowLastSoundInfo(boolean isShow) {
		this.isShow = isShow;
	}
	
	  //-------------------------------------下面的代码是控制向上向下滑动的listener-----------------------------------
	
	/**监听Touch事件的改变情况*/
	public boolean dispatchTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		int x = (int) event.getX();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastTouchY = y;
			mLastTouchX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = mLastTouchX - x;
			int deltaY = mLastTouchY - y;
			mLastTouchY = y;
			mLastTouchX = x;
			
			//Y>0，手指往上划,Y<0手指往下划
			//当前向上或向下滑动的像素数（绝对值）大于这个值时才改变滑动方向
			int deltaThreshold = 8;
			// Example: y going from 500 to 490 with x moving 3px gives deltaY 10 > 8 and > 3, so
			// UP is reported. The listener is called on every move that qualifies, not only when
			// the direction changes.
			if (mScrollDirectionListener != null && Math.abs(deltaY) > deltaThreshold && Math.abs(deltaY) > Math.abs(deltaX)) {
				if(deltaY >= 0) {
					mScrollDirectionListener.onDragDirectionChanged(OnScrollDirectionListener.UP);
				} else {
					mScrollDirectionListener.onDragDirectionChanged(OnScrollDirectionListener.DOWN);
				}
			}
			
			break;
		}

		return super.dispatchTouchEvent(event);
	}
	
	private OnScrollDirectionListener mScrollDirectionListener;
	
	/**设置监听器*/
	public void setOnScrollDirectionListener(OnScrollDirectionListener li){
		mScrollDirectionListener = li;
	}
	
	/**
	 * Listener for scroll up and scroll down
	 *
	 */
	public interface OnScrollDirectionListener {
		
		/**
		 * UP is sent for a finger moving up the screen and DOWN for one moving down.
		 */
		static final int UP = 0;
		
		static final int DOWN = 1;
		
		/**
		 * @param aScrollDirection
		 * UP or DOWN
		 */
		void onDragDirectionChanged(int aScrollDirection);
	}

    /**
     * 设置是否展示loading label
     * @param isShowText
     */
	public void setIsShowLoadingLabel(boolean isShowText) {
		// Both the pull header and the list's loading view get the setting so they show the same
		// label.
		getHeaderLayout().setIsShowRefreshText(isShowText);
		getListViewLoadingView().setIsShowRefreshText(isShowText);
	}

	/**
	 * 设置是否随机显示loading label
	 * @param isRandomRefresh
	 */
	public void setIsRandomLabel(boolean isRandomRefresh) {
		getHeaderLayout().setIsRandomRefresh(isRandomRefresh);
		getListViewLoadingView().setIsRandomRefresh(isRandomRefresh);
	}

	/**
	 * 是否还有更多，底部还有加载更多的loading和text
	 * @return
	 */
	public boolean getHasMore() {
		// Reflects the last value stored by setHasMore, setHasMoreNoFooterView or a pull-down
		// refresh.
		return hasMore;
	}
}
