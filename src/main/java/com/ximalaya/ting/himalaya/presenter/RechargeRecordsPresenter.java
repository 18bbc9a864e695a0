/*
 * Fetches two paged lists from the server for one screen: the account's recharges and its
 * purchases made with points. Each load sends pageId and pageSize as query parameters and reports
 * success to the view through its own method. Failures from both loads go to the shared
 * onLoadError. Every request is tagged with the presenter, which lets onDestroy cancel all of them
 * with a single call.
 */
package com.ximalaya.ting.himalaya.presenter;

import com.evbevo.ting.base.network.ApiCallback;
import com.evbevo.ting.base.network.ApiClient;
import com.evbevo.ting.base.network.BaseResponse;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.contract.RechargeRecordsView;
import com.ximalaya.ting.himalaya.data.response.ListModel;
import com.ximalaya.ting.himalaya.data.response.hipoints.PurchaseRecord;
import com.ximalaya.ting.himalaya.data.response.hipoints.RechargeRecord;

/**
 * Pages of the account's recharges and of its purchases with points.
 */
public class RechargeRecordsPresenter extends BasePresenter<RechargeRecordsView> {

    public RechargeRecordsPresenter(RechargeRecordsView view) {
        super(view);
    }

    public void loadRecords(int pageId, int pageSize) {
        // Tagging with this is what lets ApiClient.cancel(this) in onDestroy find the request; the
        // page values are passed through unchecked.
        ApiClient.getInstance().get(ApiConstants.PATH_RECHARGE_RECORDS)
                .tag(this)
                .param("pageId", pageId)
                .param("pageSize", pageSize)
                .execute(new ApiCallback<ListModel<RechargeRecord>>() {
                    @Override
                    protected void onSuccess(ListModel<RechargeRecord> response) {
                        // The view may already be gone when the answer arrives, so each callback
                        // checks it first.
                        if (mView != null) {
                            mView.onRecordsLoaded(response);
                        }
                    }

                    @Override
                    protected void onFailure(BaseResponse response) {
                        if (mView != null) {
                            // The server's ret code and message are passed on as given; nothing
                            // tells the view which of the two lists the failure came from.
                            mView.onLoadError(response.getRet(), response.getMsg());
                        }
                    }
                });
    }

    public void loadPurchaseRecords(int pageId, int pageSize) {
        ApiClient.getInstance().get(ApiConstants.PATH_PURCHASE_RECORDS)
                .tag(this)
                .param("pageId", pageId)
                .param("pageSize", pageSize)
                .execute(new ApiCallback<ListModel<PurchaseRecord>>() {
                    @Override
                    protected void onSuccess(ListModel<PurchaseRecord> response) {
                        if (mView != null) {
                            mView.onPurchaseRecordsLoaded(response);
                        }
                    }

                    @Override
                    protected void onFailure(BaseResponse response) {
                        if (mView != null) {
                            mView.onLoadError(response.getRet(), response.getMsg());
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Drops every request tagged with this presenter, from either load, before the base
        // teardown runs.
        ApiClient.getInstance().cancel(this);
        super.onDestroy();
    }
}
