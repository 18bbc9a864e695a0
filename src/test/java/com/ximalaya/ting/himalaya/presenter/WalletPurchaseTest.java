package com.ximalaya.ting.himalaya.presenter;

import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.router.model.UserInfo;
import com.ximalaya.ting.himalaya.AccountTestSupport;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.contract.AlbumDetailView;
import com.ximalaya.ting.himalaya.contract.PaymentView;
import com.ximalaya.ting.himalaya.data.response.hipoints.RechargePlaceOrderResult;
import com.ximalaya.ting.himalaya.data.response.hipoints.RechargeProduct;
import com.ximalaya.ting.himalaya.data.response.hipoints.RechargeVerifyRequestModel;
import com.ximalaya.ting.himalaya.data.response.pay.ResOrderInfo;
import com.ximalaya.ting.himalaya.data.response.user.LoginModel;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.iab.IabHelper;
import com.ximalaya.ting.iab.IabResult;
import com.ximalaya.ting.iab.Purchase;
import com.ximalaya.ting.iab.SkuDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * J26: an album costs more points than the account has, so buying fails; a recharge paid through
 * billing (paid only because this test says so) and verified by the server makes the purchase go
 * through. HiApplication is not created here: AccountTestSupport sets up what it would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WalletPurchaseTest {

    private final AtomicReference<ResOrderInfo> mOrder = new AtomicReference<>();
    private final AtomicInteger mOrderFailure = new AtomicInteger();
    private final AlbumDetailView mAlbumView = new AlbumDetailView() {
        @Override
        public void onOrderCreated(ResOrderInfo orderInfo) {
            mOrder.set(orderInfo);
        }

        @Override
        public void onOrderFailed(int code, String message) {
            mOrderFailure.set(code);
        }
    };

    private final AtomicReference<List<RechargeProduct>> mProducts = new AtomicReference<>();
    private final AtomicReference<RechargePlaceOrderResult> mRechargeOrder = new AtomicReference<>();
    private final AtomicBoolean mVerified = new AtomicBoolean();
    private final PaymentView mPaymentView = new PaymentView() {
        @Override
        public void showLoading() {
        }

        @Override
        public void hideLoading() {
        }

        @Override
        public void onProductsLoaded(List<RechargeProduct> productList) {
            mProducts.set(productList);
        }

        @Override
        public void showError(int errorcode, String errorMessage) {
        }

        @Override
        public void launchPurchase(RechargePlaceOrderResult order, SkuDetails skuDetails) {
            mRechargeOrder.set(order);
        }

        @Override
        public void onPurchaseError(int errorCode, String errorMessage, SkuDetails skuDetails) {
        }

        @Override
        public void onOrderVerified() {
            mVerified.set(true);
        }

        @Override
        public void onVerifyFailed(int errorCode, String errorMessage) {
        }
    };

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.setUp();
        Response<LoginModel> reply = HttpManager.getInstance().getService()
                .processMobileLogin(ApiConstants.getApiMobileLogin(), "1-5550100:secret12", null, null).execute();
        LoginManager.getInstance().login(UserInfo.from(reply.body(), "phone"));
    }

    @After
    public void tearDown() {
        IabHelper.getInstance().setPaidForTest(false);
        IabHelper.getInstance().setProductsForTest(Collections.<SkuDetails>emptyList());
    }

    @Test
    public void rechargeThenBuyAlbum() throws Exception {
        AlbumDetailPresenter albumPresenter = new AlbumDetailPresenter(mAlbumView);
        albumPresenter.createOrder(null, 103);
        AccountTestSupport.waitFor(() -> mOrderFailure.get() != 0);
        assertEquals(null, mOrder.get());

        MyWalletPresenter wallet = new MyWalletPresenter(mPaymentView);
        wallet.requestProducts();
        AccountTestSupport.waitFor(() -> mProducts.get() != null);
        RechargeProduct product = mProducts.get().get(0);
        assertTrue(product.getAmount().intValue() >= 30);
        SkuDetails sku = new SkuDetails(product.getThirdPartyProductId(), 990000, "USD");
        IabHelper.getInstance().setProductsForTest(Collections.singletonList(sku));
        IabHelper.getInstance().setPaidForTest(true);

        wallet.placeOrder(product.getItemId(), sku);
        AccountTestSupport.waitFor(() -> mRechargeOrder.get() != null);
        final RechargePlaceOrderResult order = mRechargeOrder.get();
        final AtomicReference<Purchase> paid = new AtomicReference<>();
        IabHelper.getInstance().launchPurchaseFlowAsync(null, sku.getSku(), new IabHelper.IabPurchaseListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                assertTrue(result.isSuccess());
                paid.set(info);
            }
        }, null);
        AccountTestSupport.waitFor(() -> paid.get() != null);
        Purchase info = paid.get();
        wallet.verifyOrders(Collections.singletonList(new RechargeVerifyRequestModel(order.getPayOrderNo(),
                order.getItemId(), info.mOrderId, info.mOriginalJson, info.getSignature(), "test")), false);
        AccountTestSupport.waitFor(mVerified::get);

        albumPresenter.createOrder(null, 103);
        AccountTestSupport.waitFor(() -> mOrder.get() != null);
        assertNotNull(mOrder.get().getMerchantOrderNo());
        assertFalse(mOrder.get().getMerchantOrderNo().isEmpty());
    }
}
