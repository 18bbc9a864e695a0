/*
 * Page callbacks for the transactions screen. Recharge records and purchase records arrive through
 * separate methods, each with one ListModel page. A failure of either list goes through the single
 * onLoadError.
 */
package com.ximalaya.ting.himalaya.contract;

import com.ximalaya.ting.himalaya.data.response.ListModel;
import com.ximalaya.ting.himalaya.data.response.hipoints.PurchaseRecord;
import com.ximalaya.ting.himalaya.data.response.hipoints.RechargeRecord;

/**
 * The record pages of the transactions screen: one page of recharges or of purchases per call.
 */
public interface RechargeRecordsView {

    void onRecordsLoaded(ListModel<RechargeRecord> listModel);

    void onPurchaseRecordsLoaded(ListModel<PurchaseRecord> listModel);

    void onLoadError(int code, String msg);
}
