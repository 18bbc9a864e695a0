/*
 * Drives the recharge screen through three server calls whose results all go to the PaymentView:
 * the product list, an order for one product, and the verification of paid orders. Verification
 * sends the orders strictly one at a time, each callback starting the next, and tells the view
 * only once, after the last order. Every request is tagged with this presenter, so onDestroy can
 * cancel them all at once. Callbacks check mView for null before touching it.
 */
package com.ximalaya.ting.himalaya.presenter;

import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.base.network.ApiCallback;
import com.evbevo.ting.base.network.ApiClient;
import com.evbevo.ting.base.network.ApiResponse;
import com.evbevo.ting.base.network.BaseResponse;
import com.google.gson.Gson;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.contract.PaymentView;
import com.ximalaya.ting.himalaya.data.response.hipoints.BalanceModel;
import com.ximalaya.ting.himalaya.data.response.hipoints.RechargePlaceOrderResult;
import com.ximalaya.ting.himalaya.data.response.hipoints.RechargeProduct;
import com.ximalaya.ting.himalaya.data.response.hipoints.RechargeVerifyRequestModel;
import com.ximalaya.ting.himalaya.manager.BalanceChangeManager;
import com.ximalaya.ting.iab.SkuDetails;
import com.ximalaya.ting.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Recharge of points: loads the products, places an order for one, and has the server verify the
 * Play purchases of orders. Verified orders leave the list of uncommitted orders kept per user.
 */
public class MyWalletPresenter extends BasePresenter<PaymentView> {

    public MyWalletPresenter(PaymentView view) {
        super(view);
    }

    public void requestProducts() {
        if (mView != null) {
            mView.showLoading();
        }
        // The tag ties the request to this presenter, so ApiClient.cancel(this) in onDestroy drops
        // it.
        ApiClient.getInstance().get(ApiConstants.PATH_RECHARGE_PRODUCTS)
                .tag(this)
                .execute(new ApiCallback<ApiResponse<List<RechargeProduct>>>() {
                    @Override
                    protected void onSuccess(ApiResponse<List<RechargeProduct>> response) {
                        if (mView == null) {
                            return;
                        }
                        mView.hideLoading();
                        List<RechargeProduct> products = response.getData();
                        // A null data list becomes an empty one, so the view always gets a
                        // non-null list, even when the server sends no products.
                        mView.onProductsLoaded(products == null ? new ArrayList<RechargeProduct>() : products);
                    }

                    @Override
                    protected void onFailure(BaseResponse response) {
                        if (mView != null) {
                            mView.hideLoading();
                            mView.showError(response.getRet(), response.getMsg());
                        }
                    }
                });
    }

    /**
     * skuDetails is not sent to the server; the callbacks carry it so the view gets the same
     * product on success and on failure.
     */
    public void placeOrder(String itemId, final SkuDetails skuDetails) {
        if (mView != null) {
            mView.showLoading();
        }
        ApiClient.getInstance().post(ApiConstants.PATH_RECHARGE_PLACE_ORDER)
                .tag(this)
                .param("itemId", itemId)
                .execute(new ApiCallback<ApiResponse<RechargePlaceOrderResult>>() {
                    @Override
                    protected void onSuccess(ApiResponse<RechargePlaceOrderResult> response) {
                        if (mView == null) {
                            return;
                        }
                        mView.hideLoading();
                        // The server's order result and the product details go to the view
                        // together, and the view starts the purchase.
                        mView.launchPurchase(response.getData(), skuDetails);
                    }

                    @Override
                    protected void onFailure(BaseResponse response) {
                        if (mView != null) {
                            mView.hideLoading();
                            mView.onPurchaseError(response.getRet(), response.getMsg(), skuDetails);
                        }
                    }
                });
    }

    /**
     * Sends the orders one after another. An order the server answered (verified or refused) is
     * dropped from the kept list; one that did not reach it stays there for the next try.
     *
     * @param retry true for orders left over from an earlier session: no loading indicator
     */
    public void verifyOrders(List<RechargeVerifyRequestModel> orders, boolean retry) {
        if (mView != null && !retry) {
            mView.showLoading();
        }
        // The chain works on its own copy of the list, so later changes to the caller's list do
        // not shift its indexes. It starts at index 0 with nothing verified and no error (code 0,
        // null message). Example: if the first of two orders is refused with ret 5 and the second
        // is verified, the view gets onOrderVerified.
        verifyNext(new ArrayList<>(orders), 0, false, 0, null);
    }

    /**
     * Each call sends the order at index and recurses from its callback with index + 1.
     * anyVerified records whether any order succeeded so far, and lastErrorCode with
     * lastErrorMessage hold the most recent failure. Past the end, it reports success if any order
     * was verified and the last error otherwise. An empty list therefore reports onVerifyFailed(0,
     * null).
     */
    private void verifyNext(final List<RechargeVerifyRequestModel> orders, final int index, final boolean anyVerified,
                            final int lastErrorCode, final String lastErrorMessage) {
        if (index >= orders.size()) {
            if (mView == null) {
                return;
            }
            if (anyVerified) {
                mView.onOrderVerified();
            } else {
                mView.onVerifyFailed(lastErrorCode, lastErrorMessage);
            }
            return;
        }
        final RechargeVerifyRequestModel order = orders.get(index);
        ApiClient.getInstance().post(ApiConstants.PATH_RECHARGE_VERIFY)
                .tag(this)
                .body(new Gson().toJson(order))
                .execute(new ApiCallback<ApiResponse<BalanceModel>>() {
                    @Override
                    protected void onSuccess(ApiResponse<BalanceModel> response) {
                        // A verified order leaves the kept list before the chain moves on.
                        forget(order);
                        if (response.getData() != null) {
                            // When the server returns a balance, BalanceChangeManager broadcasts
                            // it.
                            BalanceChangeManager.notifyBalanceChanged(response.getData());
                        }
                        verifyNext(orders, index + 1, true, lastErrorCode, lastErrorMessage);
                    }

                    @Override
                    protected void onFailure(BaseResponse response) {
                        // Only a positive ret drops the order; any other ret keeps it for a later
                        // retry. Either way the chain goes on, and this failure becomes the last
                        // error.
                        if (response.getRet() > 0) {
                            forget(order);
                        }
                        verifyNext(orders, index + 1, anyVerified, response.getRet(), response.getMsg());
                    }
                });
    }

    /**
     * Rewrites the list saved under the per-user key, keeping every entry whose payOrderNo differs
     * from the given order's. Entries with a null payOrderNo are always kept. If the given order's
     * number is null, nothing matches and nothing is removed. When no list is saved, an empty list
     * is written.
     */
    private static void forget(RechargeVerifyRequestModel order) {
        String key = "key_recharge_orders_uncommited_" + LoginManager.getInstance().getUserId();
        List<RechargeVerifyRequestModel> kept = PreferenceHelper.getInstance().getObjectList(key, RechargeVerifyRequestModel.class);
        List<RechargeVerifyRequestModel> left = new ArrayList<>();
        if (kept != null) {
            for (RechargeVerifyRequestModel model : kept) {
                if (model.getPayOrderNo() == null || !model.getPayOrderNo().equals(order.getPayOrderNo())) {
                    left.add(model);
                }
            }
        }
        PreferenceHelper.getInstance().putObjectList(key, left, RechargeVerifyRequestModel.class);
    }

    @Override
    public void onDestroy() {
        // Cancels every request tagged with this presenter before the base cleanup runs.
        ApiClient.getInstance().cancel(this);
        super.onDestroy();
    }
}
