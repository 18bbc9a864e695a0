/*
 * Shows albums bought with points in a pull-to-refresh, load-more list backed by
 * RechargeRecordsPresenter. The recycler view calls onRefresh for page 1 and onLoadNextPage for
 * the next page, always 20 items per page. The presenter answers with onPurchaseRecordsLoaded or
 * onLoadError, which forward the result to the recycler view. The page number just loaded is kept
 * so the next request can follow on from it. The view fields are filled by
 * PurchaseRecordsFragment_ViewBinding before onViewCreated uses them.
 */
package com.ximalaya.ting.himalaya.fragment.pay;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.BindView;

import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.contract.RechargeRecordsView;
import com.ximalaya.ting.himalaya.data.EmptyPageProperty;
import com.ximalaya.ting.himalaya.data.response.ListModel;
import com.ximalaya.ting.himalaya.data.response.hipoints.PurchaseRecord;
import com.ximalaya.ting.himalaya.data.response.hipoints.RechargeRecord;
import com.ximalaya.ting.himalaya.fragment.base.BaseSubFragment;
import com.ximalaya.ting.himalaya.listener.LoadNextPageListener;
import com.ximalaya.ting.himalaya.listener.RefreshListener;
import com.ximalaya.ting.himalaya.presenter.RechargeRecordsPresenter;
import com.ximalaya.ting.himalaya.widget.RefreshLoadMoreRecyclerView;
import com.ximalaya.ting.himalaya.widget.lazyviewpager.LazyFragmentPagerAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A page of albums bought with points, loaded 20 at a time, with pull to refresh and load more.
 */
public class PurchaseRecordsFragment extends BaseSubFragment<RechargeRecordsPresenter> implements RechargeRecordsView,
        RefreshListener, LoadNextPageListener, LazyFragmentPagerAdapter.Laziable {

    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeLayout;
    @BindView(R.id.rv_common)
    RefreshLoadMoreRecyclerView mRecyclerView;

    /**
     * Handed to the adapter once; this class does not change it directly.
     */
    private final List<PurchaseRecord> records = new ArrayList<>();
    /**
     * The page number of the last successful load. It starts at 0, so a next-page request before
     * any load asks for page 1.
     */
    private int currentPage;

    public static PurchaseRecordsFragment newInstance(ViewDataModel viewDataModel) {
        PurchaseRecordsFragment fragment = new PurchaseRecordsFragment();
        Bundle bundle = new Bundle();
        // The view data model is passed only through the arguments, under this key.
        bundle.putParcelable("key_view_data_model", viewDataModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView.setAdapter(new PurchaseRecordAdapter(hostContext, records));
        mRecyclerView.bindSwipeRefreshLayout(mSwipeLayout);
        mRecyclerView.setSupportLoadMoreInAdvance(false);
        mRecyclerView.setOnRefreshListener(this);
        mRecyclerView.setOnLoadNextPageListener(this);
        mRecyclerView.setNoContentPageProperty(EmptyPageProperty.NO_CONTENT_DEFAULT);
        // Starts the first load as soon as the view exists.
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
        // This page does not report a screen view of its own.
        return false;
    }

    @Override
    public void onRefresh() {
        // A refresh always starts again at page 1.
        presenter.loadPurchaseRecords(1, 20);
    }

    @Override
    public void onLoadNextPage() {
        // After page 2 has loaded, currentPage is 2 and this asks for page 3.
        presenter.loadPurchaseRecords(currentPage + 1, 20);
    }

    @Override
    public void onRecordsLoaded(ListModel<RechargeRecord> listModel) {
    }

    @Override
    public void onPurchaseRecordsLoaded(ListModel<PurchaseRecord> listModel) {
        // More pages are reported while pageId is below maxPageId. For example, pageId 3 with
        // maxPageId 3 gives false, so load-more stops. currentPage is updated after the view is
        // notified.
        mRecyclerView.notifyLoadSuccess(listModel.list, listModel.pageId < listModel.maxPageId);
        currentPage = listModel.pageId;
    }

    @Override
    public void onLoadError(int code, String msg) {
        // Only the code is passed on; msg is not shown here.
        mRecyclerView.notifyLoadError(code);
    }

    /**
     * Read-only rows: album title, points spent, date of purchase.
     */
    private static class PurchaseRecordAdapter extends BaseRecyclerAdapter<PurchaseRecord> {

        PurchaseRecordAdapter(Context context, List<PurchaseRecord> list) {
            super(context, list);
        }

        @Override
        public void convert(CommonRecyclerViewHolder h, PurchaseRecord item, int position) {
            h.setText(R.id.tv_name, item.getAlbumTitle());
            // The leading minus shows the points as spent.
            h.setText(R.id.tv_amount, "-" + item.getHipointsAmount());
            // Medium date with short time in the default locale; getPurchaseDate is read as epoch
            // milliseconds by Date(long).
            h.setText(R.id.tv_record_time, DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                    .format(new Date(item.getPurchaseDate())));
        }

        @Override
        protected int getConvertViewId(int viewType) {
            // Every row uses the recharge record layout, whatever the view type.
            return R.layout.item_recharge_record;
        }

        @Override
        protected void onClick(View v, PurchaseRecord t, int position, CommonRecyclerViewHolder h) {
        }
    }
}
