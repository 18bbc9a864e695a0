/*
 * Lists the user's recharge records page by page inside a lazily loaded pager tab. The recycler
 * view drives loading: the initial performRefresh or a pull calls onRefresh for page 1, and
 * reaching the end calls onLoadNextPage. The presenter answers through onRecordsLoaded or
 * onLoadError, which pass the outcome back to the recycler view. currentPage holds the last page
 * received, so the next request asks for the page after it.
 */
package com.ximalaya.ting.himalaya.fragment.pay;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.BindView;

import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.hipoints.RechargeRecordAdapter;
import com.ximalaya.ting.himalaya.contract.RechargeRecordsView;
import com.ximalaya.ting.himalaya.presenter.RechargeRecordsPresenter;
import com.ximalaya.ting.himalaya.data.EmptyPageProperty;
import com.ximalaya.ting.himalaya.data.response.ListModel;
import com.ximalaya.ting.himalaya.data.response.hipoints.PurchaseRecord;
import com.ximalaya.ting.himalaya.data.response.hipoints.RechargeRecord;
import com.ximalaya.ting.himalaya.fragment.base.BaseSubFragment;
import com.ximalaya.ting.android.framework.commoninterface.IHandleOk;
import com.ximalaya.ting.himalaya.listener.LoadNextPageListener;
import com.ximalaya.ting.himalaya.listener.RefreshListener;
import com.ximalaya.ting.himalaya.widget.RefreshLoadMoreRecyclerView;
import com.ximalaya.ting.himalaya.widget.lazyviewpager.LazyFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class RechargeRecordsFragment extends BaseSubFragment<RechargeRecordsPresenter> implements RechargeRecordsView,
        RefreshListener, LoadNextPageListener, LazyFragmentPagerAdapter.Laziable {

    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeLayout;
    @BindView(R.id.rv_common)
    RefreshLoadMoreRecyclerView mRecyclerView;

    private RechargeRecordAdapter recordAdapter;
    /**
     * The same list object is handed to the adapter, which renders from it.
     */
    private final List<RechargeRecord> records = new ArrayList<>();
    /**
     * Page ID of the last successful load; 0 before any load.
     */
    private int currentPage;

    public static RechargeRecordsFragment newInstance(ViewDataModel viewDataModel) {
        RechargeRecordsFragment rechargeRecordsFragment = new RechargeRecordsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_view_data_model", viewDataModel);
        rechargeRecordsFragment.setArguments(bundle);
        return rechargeRecordsFragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recordAdapter = new RechargeRecordAdapter(hostContext, records);
        mRecyclerView.setAdapter(recordAdapter);
        mRecyclerView.bindSwipeRefreshLayout(mSwipeLayout);
        mRecyclerView.setSupportLoadMoreInAdvance(false);
        mRecyclerView.setOnRefreshListener(this);
        mRecyclerView.setOnLoadNextPageListener(this);
        mRecyclerView.setNoContentPageProperty(EmptyPageProperty.NO_RECHARGE);
        recordAdapter.setViewDataModel(screenDataModel);
        // Once the fragment is ready, waits 50 ms and shows the spinner only if the first load is
        // still running, so a load that finishes within that time shows no spinner.
        runWhenReady(new IHandleOk(){
            @Override
            public void onReady() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mRecyclerView.isLoading()) {
                            mSwipeLayout.setRefreshing(true);
                        }
                    }
                }, 50L);
            }
        });
        mRecyclerView.performRefresh(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_swipe_refresh_recycle;
    }

    @Override
    protected void createPresenter() {
        presenter = new RechargeRecordsPresenter(this);
    }

    @Override
    protected boolean shouldTrackScreen() {
        return false;
    }

    @Override
    public void onRefresh() {
        // Pages hold 20 records, and a refresh always starts again from page 1.
        presenter.loadRecords(1, 20);
    }

    @Override
    public void onLoadNextPage() {
        presenter.loadRecords(currentPage + 1, 20);
    }

    /**
     * This tab lists only recharge records, so purchase record results are ignored.
     */
    @Override
    public void onPurchaseRecordsLoaded(ListModel<PurchaseRecord> listModel) {
    }

    @Override
    public void onRecordsLoaded(ListModel<RechargeRecord> listModel) {
        // More pages exist while pageId is below maxPageId. For example, pageId 2 of maxPageId 3
        // allows another load, while 3 of 3 stops it.
        mRecyclerView.notifyLoadSuccess(listModel.list, listModel.pageId < listModel.maxPageId);
        currentPage = listModel.pageId;
    }

    @Override
    public void onLoadError(int code, String msg) {
        mRecyclerView.notifyLoadError(code);
    }
}
