/*
 * Abstract list-screen base that acts as its own click, item-click and refresh/load-more listener,
 * and leaves subclasses to fetch data through getListData with an int isLoadingMore value and a
 * parameter map.
 */
package com.ximalaya.ting.android.framework.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.ximalaya.ting.android.framework.view.SlideView;
import com.ximalaya.ting.android.framework.view.refreshload.IRefreshLoadMoreListener;

import java.util.Map;

public abstract class BaseListFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, IRefreshLoadMoreListener {
	public BaseListFragment(boolean hasCustomBack, SlideView.IOnFinishListener iOnFinishListener) {
		super(hasCustomBack, iOnFinishListener);
	}
	protected abstract void getListData(int isLoadingMore, Map<String, Object> params);
}
