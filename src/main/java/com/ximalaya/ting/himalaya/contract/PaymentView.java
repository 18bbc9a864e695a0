/*
 * Callbacks for a screen that buys points. The product fetch is wrapped in showLoading and
 * hideLoading. The order the server placed goes to launchPurchase together with the Play item. The
 * purchase's verification ends in onOrderVerified or in onVerifyFailed.
 */
package com.ximalaya.ting.himalaya.contract;

import com.ximalaya.ting.himalaya.data.response.hipoints.RechargePlaceOrderResult;
import com.ximalaya.ting.himalaya.data.response.hipoints.RechargeProduct;
import com.ximalaya.ting.iab.SkuDetails;

import java.util.List;

/**
 * A screen that buys points, as MyWalletPresenter sees it: products, orders and their
 * verification come back here.
 */
public interface PaymentView {

    void showLoading();

    void hideLoading();

    void onProductsLoaded(List<RechargeProduct> productList);

    void showError(int errorcode, String errorMessage);

    /**
     * The server placed the order; the Play purchase for it may start.
     */
    void launchPurchase(RechargePlaceOrderResult order, SkuDetails skuDetails);

    /**
     * The SkuDetails comes back with the error, so the screen knows which item failed.
     */
    void onPurchaseError(int errorCode, String errorMessage, SkuDetails skuDetails);

    void onOrderVerified();

    void onVerifyFailed(int errorCode, String errorMessage);
}
