/*
 * Shows the app's categories in a pull-to-refresh list. Opening the view starts a refresh,
 * onRefresh asks the presenter to load, and the presenter answers through onItemsLoaded or
 * onLoadError, which hand the result to the recycler view. Only items of the two category view
 * types reach the list. mItems is given to the adapter, and this class never writes to it
 * directly.
 */
package com.ximalaya.ting.himalaya.fragment.category;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.ItemModel;
import com.ximalaya.ting.himalaya.adapter.category.CategoryRecommendListAdapter;
import com.ximalaya.ting.himalaya.contract.CategoryRecommendView;
import com.ximalaya.ting.himalaya.data.ItemViewType;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarFragment;
import com.ximalaya.ting.himalaya.listener.RefreshListener;
import com.ximalaya.ting.himalaya.presenter.CategoryRecommendPresenter;
import com.ximalaya.ting.himalaya.widget.RefreshLoadMoreRecyclerView;
import com.ximalaya.ting.oneactivity.FragmentIntent;

import java.util.ArrayList;
import java.util.List;

/**
 * All categories; a tap opens the category's page.
 */
public class CategoriesHomeFragment extends ToolBarFragment<CategoryRecommendPresenter>
        implements CategoryRecommendView, RefreshListener {

    private RefreshLoadMoreRecyclerView mRecyclerView;
    private final List<ItemModel> mItems = new ArrayList<>();

    public static CategoriesHomeFragment newInstance() {
        CategoriesHomeFragment fragment = new CategoriesHomeFragment();
        // An empty arguments bundle means getArguments returns a bundle rather than null. Unlike
        // launch, it carries no tracking model.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public static void launch(BaseFragment from, ViewDataModel dataModel) {
        FragmentIntent intent = new FragmentIntent(from, CategoriesHomeFragment.class);
        Bundle args = new Bundle();
        // launch passes the caller's tracking model under key_view_data_model, in the same way the
        // other screens here do.
        args.putParcelable("key_view_data_model", dataModel);
        intent.setArguments(args);
        from.startFragment(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_common;
    }

    @Override
    protected String getPageName() {
        return "categories";
    }

    @Override
    protected CharSequence getToolbarTitle() {
        // Read once, during the toolbar setup inside super.onViewCreated.
        return getStringSafe(R.string.tab_categories);
    }

    @Override
    protected void createPresenter() {
        mPresenter = new CategoryRecommendPresenter(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RefreshLoadMoreRecyclerView) view.findViewById(R.id.rv_common);
        CategoryRecommendListAdapter adapter = new CategoryRecommendListAdapter(this, mItems);
        adapter.setViewDataModel(mViewDataModel);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.bindSwipeRefreshLayout((SwipeRefreshLayout) view.findViewById(R.id.swipe_layout));
        mRecyclerView.setOnRefreshListener(this);
        // Starts the first load as soon as the view opens, rather than waiting for the user to
        // pull.
        mRecyclerView.performRefresh();
    }

    @Override
    public void onRefresh() {
        mPresenter.loadData();
    }

    @Override
    public void onItemsLoaded(List<ItemModel> items) {
        List<ItemModel> categories = new ArrayList<>();
        for (ItemModel item : items) {
            // Items keep their order. For example, five items of which two are MORE_CATEGORY and
            // one TRENDING_CATEGORY produce three rows, and all other types are dropped.
            if (item.getViewType() == ItemViewType.MORE_CATEGORY || item.getViewType() == ItemViewType.TRENDING_CATEGORY) {
                categories.add(item);
            }
        }
        // Even an empty result goes through the success path, as an empty list.
        mRecyclerView.notifyLoadSuccess(categories);
    }

    @Override
    public void onLoadError(int errorCode, String errorMessage) {
        // Only the error code is passed on; the message is not used.
        mRecyclerView.notifyLoadError(errorCode);
    }
}
