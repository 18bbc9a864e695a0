/*
 * Shows the user's points balance and runs an in-app top-up. The presenter supplies the products,
 * an IabHelper inventory query adds their store details, and the user then picks one in a dialog.
 * An order is placed, the store purchase flow is launched, and the receipt is saved to preferences
 * and sent for verification. Balance updates arrive through a listener registered with
 * BalanceChangeManager while the view exists. paymentInProgress spans everything from placing the
 * order to the verification result, while purchaseInProgress covers only the store purchase
 * screen. Receipts saved but not yet verified are kept per user and resubmitted each time the view
 * is created.
 */
package com.ximalaya.ting.himalaya.fragment.pay;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evbevo.ting.base.AppConfig;
import com.evbevo.ting.base.DensityUtils;
import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.AppSettings;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.constants.H5Urls;
import com.ximalaya.ting.himalaya.contract.PaymentView;
import com.ximalaya.ting.himalaya.presenter.MyWalletPresenter;
import com.ximalaya.ting.himalaya.data.response.hipoints.BalanceModel;
import com.ximalaya.ting.himalaya.data.response.hipoints.RechargePlaceOrderResult;
import com.ximalaya.ting.himalaya.data.response.hipoints.RechargeProduct;
import com.ximalaya.ting.himalaya.data.response.hipoints.RechargeVerifyRequestModel;
import com.ximalaya.ting.himalaya.fragment.WebFragment;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarFragment;
import com.ximalaya.ting.himalaya.fragment.dialog.RechargeDialogFragment;
import com.ximalaya.ting.himalaya.fragment.AccountFragment;
import com.ximalaya.ting.himalaya.listener.BalanceChangeListener;
import com.ximalaya.ting.himalaya.manager.BalanceChangeManager;
import com.ximalaya.ting.himalaya.manager.CommonRequests;
import com.ximalaya.ting.himalaya.utils.SnackbarUtils;
import com.ximalaya.ting.himalaya.utils.ToolUtils;
import com.ximalaya.ting.himalaya.widget.CommonDialogBuilder;
import com.ximalaya.ting.himalaya.widget.CommonProgressDialog;
import com.ximalaya.ting.iab.IabHelper;
import com.ximalaya.ting.iab.IabResult;
import com.ximalaya.ting.iab.Inventory;
import com.ximalaya.ting.iab.Purchase;
import com.ximalaya.ting.iab.SkuDetails;
import com.ximalaya.ting.oneactivity.FragmentIntent;
import com.ximalaya.ting.utils.LogUtils;
import com.ximalaya.ting.utils.PreferenceHelper;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves as the PaymentView the presenter reports to, and as the swipe layout's refresh listener,
 * where a pull refetches the points.
 */
public class MyWalletFragment extends ToolBarFragment<MyWalletPresenter> implements SwipeRefreshLayout.OnRefreshListener,
        PaymentView {

    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeLayout;
    @BindView(R.id.tv_hipoints_num)
    TextView mTvHipointsNum;

    /**
     * Null until the first balance event arrives. It is passed to the recharge dialog only when
     * that dialog is first built, so later changes do not reach an existing dialog.
     */
    private BigDecimal balance;// 用户余额
    /**
     * Read from the start arguments. When true, the first successful verification of a purchase
     * made in this session closes the wallet through autoRecharge.
     */
    private boolean autoRechargePending;
    /**
     * Runs on every broadcast balance change, and once directly with AccountFragment's cached
     * model at view creation. It stops the refresh spinner and shows the amount in BigDecimal's
     * string form.
     */
    private BalanceChangeListener balanceListener = new BalanceChangeListener() {
        @Override
        public void onBalanceChanged(BalanceModel balanceModel) {
            mSwipeLayout.setRefreshing(false);
            balance = balanceModel.getBalanceAmount();
            mTvHipointsNum.setText(String.valueOf(balance));
        }
    };
    /**
     * Set only by a successful inventory query. A non-empty list lets later recharge clicks open
     * the dialog without requesting the products again.
     */
    @Nullable
    private List<RechargeProduct> products;
    /**
     * Set from startPurchase until verification returns, the purchase fails or the purchase flow
     * ends unsuccessfully. It is also set while leftover receipts are verified, so new purchases
     * are refused meanwhile.
     */
    private boolean paymentInProgress;
    /**
     * True only between launching the store purchase screen and its callback; back presses are
     * swallowed while it is set.
     */
    private boolean purchaseInProgress;
    private CommonProgressDialog progressDialog;
    private RechargeDialogFragment rechargeDialog;
    /**
     * Marks that the running verification is for receipts left from an earlier session. Such a
     * verification shows no error toast and does not trigger the auto-close.
     */
    private boolean hasUncommittedOrders;
    /**
     * Server orders keyed by store SKU. A retried purchase of the same SKU reuses its order
     * instead of placing a new one, and the entry is removed once that purchase succeeds.
     */
    private final Map<String, RechargePlaceOrderResult> pendingOrders = new HashMap<>();

    /**
     * autoRecharge is stored under "key_extra", which parseArguments reads back with a default of
     * false.
     */
    public static void start(BaseFragment fragment, boolean autoRecharge, ViewDataModel viewDataModel) {
        FragmentIntent intent = new FragmentIntent(fragment, MyWalletFragment.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_extra", autoRecharge);
        bundle.putParcelable("key_view_data_model", viewDataModel);
        intent.setArguments(bundle);
        fragment.startFragment(intent);
    }

    @Override
    protected void createPresenter() {
        presenter = new MyWalletPresenter(this);
    }

    @Override
    protected void parseArguments(@NonNull Bundle arguments) {
        autoRechargePending = arguments.getBoolean("key_extra", false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_wallet;
    }

    /**
     * The listener is registered before the cached model is replayed and before onRefresh requests
     * fresh points, so the response reaches it. Any receipts saved for this user but never
     * verified are then resubmitted, with both flags set so new purchases wait and errors stay
     * quiet.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarTitle(R.string.my_wallet_balance);
        BalanceChangeManager.addBalanceChangeListener(balanceListener);

        mSwipeLayout.setColorSchemeResources(R.color.colorPrimary);
        mSwipeLayout.setOnRefreshListener(this);
        if (AccountFragment.sBalanceModel != null) {
            balanceListener.onBalanceChanged(AccountFragment.sBalanceModel); // 模拟变更
        }
        onRefresh();
        List<RechargeVerifyRequestModel> purchaseList = PreferenceHelper.getInstance().getObjectList("key_recharge_orders_uncommited_" + LoginManager.getInstance().getUserId(), RechargeVerifyRequestModel.class);
        if (purchaseList != null && !purchaseList.isEmpty()) {
            paymentInProgress = true;
            hasUncommittedOrders = true;
            // The presenter is handed a fresh ArrayList copy of the stored list.
            presenter.verifyOrders(new ArrayList<>(purchaseList), true);
        }
    }

    /**
     * Dismisses any loading dialog and unregisters the balance listener, because that listener
     * writes to the bound views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        BalanceChangeManager.removeBalanceChangeListener(balanceListener);
    }

    public boolean showsCloseButton() {
        return false;
    }

    @Override
    protected String getSectionType() {
        return "wallet";
    }

    /**
     * Only triggers the points request. The result comes back through balanceListener, which also
     * stops the spinner.
     */
    @Override
    public void onRefresh() {
        CommonRequests.requestHipoints(false);
    }

    /**
     * Logs the click and then takes one of three paths. A user who needs to log in gets the login
     * dialog; loaded products open the recharge dialog at once; otherwise products are requested,
     * and onProductsLoaded goes on through the inventory query to show the dialog.
     */
    @OnClick(R.id.tv_recharge)
    void onClickRecharge() {
        ViewDataModel viewDataModel = screenDataModel.cloneBaseDataModel();
        viewDataModel.itemType = "recharge";
        viewDataModel.sectionType = "wallet";
        new DataTrack.Builder()
                .event("Item Click")
                .viewDataModel(viewDataModel)
                .build();
        if (LoginManager.getInstance().needLogin()) {
            ToolUtils.startLoginDialogActivity(hostContext, screenDataModel.cloneBaseDataModel(), "other");
        } else if (products != null && !products.isEmpty()) {
            showRechargeDialog();
        } else {
            presenter.requestProducts();
        }
    }

    @OnClick(R.id.rl_transactions)
    void onClickTransactions() {
        ViewDataModel viewDataModel = screenDataModel.cloneBaseDataModel();
        viewDataModel.itemType = "transactions";
        viewDataModel.sectionType = "wallet";
        new DataTrack.Builder()
                .event("Item Click")
                .viewDataModel(viewDataModel)
                .build();
        TransactionsFragment.launch(this, screenDataModel.cloneBaseDataModel());
    }

    /**
     * Returning true consumes the back press, so the wallet cannot be left while the store
     * purchase result is pending.
     */
    @Override
    public boolean interceptBackPress() {
        if (purchaseInProgress) {
            SnackbarUtils.showToast(oneActivity, R.string.toast_payment_processing);
            return true;
        }
        return false;
    }

    /**
     * Built once per fragment instance with the balance at that moment, then reused on later
     * clicks.
     */
    private void showRechargeDialog() {
        if (rechargeDialog == null) {
            rechargeDialog = RechargeDialogFragment.newInstance(balance, screenDataModel.cloneBaseDataModel());
        }
        rechargeDialog.show(getFragmentManager(), "RechargeDialogFragment");
    }

    /**
     * 充值项被点击，开始启动购买流程
     *
     * @param itemId     充值项id
     * @param skuDetails google play对应的商品信息
     */
    public void startPurchase(final String itemId, final SkuDetails skuDetails) {
        // Only one payment runs at a time: a tap during an order, purchase or verification just
        // shows a toast.
        if (paymentInProgress) {
            SnackbarUtils.showMultiLineToast(oneActivity, R.string.toast_payment_processing);
            return;
        }
        paymentInProgress = true;
        // A new purchase clears the leftover marker, so its verification can show errors and
        // trigger the auto-close.
        hasUncommittedOrders = false;
        // A SKU whose order was placed but whose purchase never succeeded still has its order
        // here, and so it skips the server order request.
        RechargePlaceOrderResult order = pendingOrders.get(skuDetails.getSku());
        if (order == null) {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    presenter.placeOrder(itemId, skuDetails);
                }
            };
            // In a debug build using the test environment, a non-cancelable warning must be
            // confirmed before the order request runs; otherwise it runs at once. The same gate
            // appears before each network or store step below.
            if (AppSettings.isDebug && AppConfig.environment == AppConfig.Environment.ENVIRONMENT_TEST) {
                // 测试环境
                CommonDialogBuilder.with(oneActivity).setMessage("即将请求订单号，请先关闭vpn，再点击yes")
                        .setCancelable(false)
                        .setOkBtn(R.string.yes, new CommonDialogBuilder.DialogCallback() {
                            @Override
                            public void onExecute() {
                                runnable.run();
                            }
                        })
                        .showWarning();
            } else {
                runnable.run();
            }
        } else {
            // 已有该商品的订单号，直接复用
            launchPurchase(order, skuDetails);
        }
    }

    @Override
    public void showLoading() {
        // The progress dialog is created lazily and reused for every later load.
        if (progressDialog == null) {
            progressDialog = new CommonProgressDialog(oneActivity);
        }
        progressDialog.delayShow();
    }

    @Override
    public void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Queries the store inventory asynchronously using each product's store product ID, in list
     * order. The listener gets its own copy of the product list and holds the fragment only
     * weakly.
     */
    @Override
    public void onProductsLoaded(final List<RechargeProduct> productList) {
        // 1. 查询google play商品信息(详情）。
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                List<String> googlePlayProductIds = new ArrayList<>(productList.size());
                for (RechargeProduct rechargeProduct : productList) {
                    googlePlayProductIds.add(rechargeProduct.getThirdPartyProductId());
                }
                IabHelper.getInstance().queryInventoryAsync(googlePlayProductIds, new InventoryListener(MyWalletFragment.this, new ArrayList<>(productList)));
            }
        };
        if (AppSettings.isDebug && AppConfig.environment == AppConfig.Environment.ENVIRONMENT_TEST) {
            CommonDialogBuilder.with(oneActivity).setMessage("即将显示产品列表，请先打开vpn，再点击yes")
                    .setCancelable(false)
                    .setOkBtn(R.string.yes, new CommonDialogBuilder.DialogCallback() {
                        @Override
                        public void onExecute() {
                            runnable.run();
                        }
                    })
                    .showWarning();
        } else {
            runnable.run();
        }
    }

    @Override
    public void showError(int errorcode, String errorMessage) {
        SnackbarUtils.showToast(oneActivity, errorMessage);
    }

    /**
     * 下单请求返回，拿到订单号，启动google play购买流程
     *
     * @param order      订单号信息及商品ID
     * @param skuDetails 商品详情
     */
    @Override
    public void launchPurchase(final RechargePlaceOrderResult order, final SkuDetails skuDetails) {
        // Returns without starting anything when the fragment has no activity, since the purchase
        // flow is launched on the activity.
        if (getActivity() == null) {
            return;
        }
        // Keeps the first order stored for each SKU; a reused order arriving from startPurchase is
        // already here and stays as it is.
        if (pendingOrders.get(skuDetails.getSku()) == null) {
            pendingOrders.put(skuDetails.getSku(), order);
        }
        // 5. 启动google play购买流程
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Set just before the flow starts, so back presses are blocked until
                // PurchaseListener clears the flag.
                purchaseInProgress = true;
                IabHelper.getInstance().launchPurchaseFlowAsync(getActivity(), skuDetails.getSku(), new PurchaseListener(MyWalletFragment.this, order), null);
            }
        };
        if (AppSettings.isDebug && AppConfig.environment == AppConfig.Environment.ENVIRONMENT_TEST) {
            CommonDialogBuilder.with(oneActivity).setMessage("即将进入google play支付流程，请先打开vpn，再点击yes")
                    .setCancelable(false)
                    .setOkBtn(R.string.yes, new CommonDialogBuilder.DialogCallback() {
                        @Override
                        public void onExecute() {
                            runnable.run();
                        }
                    })
                    .showWarning();
        } else {
            runnable.run();
        }
    }

    /**
     * Frees the flow for another attempt. The SKU's order stays in pendingOrders and is reused
     * next time.
     */
    @Override
    public void onPurchaseError(int errorCode, String errorMessage, SkuDetails skuDetails) {
        paymentInProgress = false;
        SnackbarUtils.showToast(oneActivity, errorMessage);
    }

    /**
     * verifyOrders返回验证订单成功
     */
    @Override
    public void onOrderVerified() {
        hideLoading();
        paymentInProgress = false;
        // Example: if the wallet was opened with autoRecharge true, verifying leftover receipts at
        // startup leaves it open, and the next purchase's verification then closes it.
        if (!hasUncommittedOrders && autoRechargePending) {
            // 不是之前未提交的订单
            autoRecharge();
        }
    }

    /**
     * 验证失败的回调
     *
     * @param errorCode    错误码
     * @param errorMessage 错误信息
     */
    @Override
    public void onVerifyFailed(int errorCode, String errorMessage) {
        hideLoading();
        paymentInProgress = false;
        // Errors from resubmitted leftover receipts are not shown; only errors from this session's
        // purchase are.
        if (!hasUncommittedOrders) {
            SnackbarUtils.showToast(oneActivity, errorMessage);
        }
    }

    /**
     * The wallet was opened to top up for a purchase: once the points are in, it goes back to
     * that screen, whose balance listener already has the new balance.
     */
    private void autoRecharge() {
        autoRechargePending = false;
        finishFragment();
    }

    /**
     * Null until the first successful inventory query.
     */
    @Nullable
    public List<RechargeProduct> getProducts() {
        return products;
    }

    /**
     * Logs the click with only an item type, then opens the payment methods web page.
     */
    @OnClick(R.id.rl_pay_method)
    void onClickPaymentMethod() {
        ViewDataModel viewDataModel = screenDataModel.cloneBaseDataModel();
        viewDataModel.itemType = "payment-methods";
        // 埋点
        new DataTrack.Builder()
                .event("Item Click")
                .viewDataModel(viewDataModel)
                .build();
        WebFragment.start(this, H5Urls.getPaymentMethodsUrl(),
                R.string.title_web_credit_cards, true, false);
    }

    /**
     * Holds the fragment weakly, so a pending store callback does not keep a closed wallet alive.
     * The order is held strongly because the receipt sent for verification needs its server order
     * number and item ID.
     */
    private static class PurchaseListener implements IabHelper.IabPurchaseListener {
        private WeakReference<MyWalletFragment> fragmentRef;
        private RechargePlaceOrderResult order;

        /**
         * 接收google play购买流程结果
         */
        PurchaseListener(MyWalletFragment fragment, @NonNull RechargePlaceOrderResult order) {
            fragmentRef = new WeakReference<>(fragment);
            this.order = order;
        }

        @Override
        public void onIabPurchaseFinished(IabResult result, final Purchase info) {
            final MyWalletFragment fragment = this.fragmentRef.get();
            if (fragment != null) {
                fragment.purchaseInProgress = false;
            }
            // A null result or response code -1005 ends the attempt without a toast and clears
            // only the payment flag.
            if (result == null || result.getResponse() == -1005) {
                if (fragment != null)
                    fragment.paymentInProgress = false;
                return;
            }
            // 6.1 根据result是否成功和purchase是否为null来判断
            if (!result.isSuccess() || info == null) {
                // 支付失败，提示支付失败
                SnackbarUtils.showToast(null, R.string.toast_pay_failure);
                if (fragment != null) {
                    fragment.paymentInProgress = false;
                }
                return;
            }
            RechargeProduct rechargeProduct;
            if (fragment != null) {
                // The SKU's stored order is used up, so the next purchase of that SKU places a new
                // one.
                fragment.pendingOrders.remove(info.getSku());
                if (fragment.products != null) {
                    // Finds the product whose item ID matches the order, to report price,
                    // currency, points and order number. If no products are loaded or none match,
                    // nothing is tracked.
                    Iterator<RechargeProduct> iterator = fragment.products.iterator();
                    rechargeProduct = null;
                    while (iterator.hasNext()) {
                        RechargeProduct candidate = iterator.next();
                        if (order.getItemId().equals(candidate.getItemId())) {
                            rechargeProduct = candidate;
                            break;
                        }
                    }
                    if (rechargeProduct != null) {
                        ViewDataModel viewDataModel = fragment.screenDataModel.cloneBaseDataModel();
                        viewDataModel.addProperties("event_name", "Recharge Succeed");
                        viewDataModel.addProperties("paid_price", RechargeDialogFragment.formatPrice(rechargeProduct.getSkuDetail()));
                        viewDataModel.addProperties("paid_currency", rechargeProduct.getSkuDetail().getPriceCurrencyCode());
                        viewDataModel.addProperties("hi_transaction_id", order.getPayOrderNo());
                        viewDataModel.addProperties("hipoints_get", String.valueOf(rechargeProduct.getAmount()));
                        viewDataModel.addProperties("recharge_type", "paid");
                        new DataTrack.Builder()
                                .event("Recharge Succeed")
                                .viewDataModel(viewDataModel)
                                .build();
                    }
                }
            }
            // 5.2 生成需要验证的model
            final List<RechargeVerifyRequestModel> verification = new ArrayList<>();
            // Appends the new receipt to those already saved for this user and writes the whole
            // list back before verifying. The receipt is therefore still stored if verification
            // fails, and onViewCreated resubmits the stored list on the next view creation.
            verification.addAll(PreferenceHelper.getInstance().getObjectList("key_recharge_orders_uncommited_" + LoginManager.getInstance().getUserId(), RechargeVerifyRequestModel.class));
            verification.add(new RechargeVerifyRequestModel(order.getPayOrderNo(), order.getItemId(), info.mOrderId, info.mOriginalJson, info.getSignature(), AppConfig.appContext.getPackageName()));
            // 5.3 持久化google play支付成功，但未提交验证的订单
            PreferenceHelper.getInstance().putObjectList("key_recharge_orders_uncommited_" + LoginManager.getInstance().getUserId(), verification, RechargeVerifyRequestModel.class);
            // 6.2 启动验证部分
            final Runnable run = new Runnable() {
                @Override
                public void run() {
                    // With the fragment gone, nothing is sent now and the receipt waits in the
                    // saved list.
                    if (fragment != null) {
                        fragment.presenter.verifyOrders(verification, false);
                    }
                }
            };
            // The debug confirmation needs the fragment's activity, so without a fragment control
            // goes straight to run, which then does nothing.
            if (AppSettings.isDebug && AppConfig.environment == AppConfig.Environment.ENVIRONMENT_TEST && fragment != null) {
                CommonDialogBuilder.with(fragment.oneActivity).setMessage("即将验证订单，请先关闭vpn，再点击yes")
                        .setCancelable(false)
                        .setOkBtn(R.string.yes, new CommonDialogBuilder.DialogCallback() {
                            @Override
                            public void onExecute() {
                                run.run();
                            }
                        })
                        .showWarning();
            } else {
                run.run();
            }
        }
    }

    /**
     * Attaches store details to each product whose store ID the inventory knows. Products the
     * store lacks stay in the list without details. On success the list is published to the
     * fragment and the recharge dialog opens; on failure a store-unavailable toast appears.
     */
    private static class InventoryListener implements IabHelper.IabQueryInventoryListener {
        private WeakReference<MyWalletFragment> fragmentRef;
        private List<RechargeProduct> products;

        InventoryListener(MyWalletFragment fragment, List<RechargeProduct> products) {
            fragmentRef = new WeakReference<>(fragment);
            this.products = products;
        }

        @Override
        public void onIabQueryInventoryFinished(IabResult result, Inventory inv) {
            MyWalletFragment fragment = fragmentRef.get();
            // A fragment that has already been collected drops the result.
            if (fragment == null || products == null) {
                return;
            }
            if (result != null && inv != null && result.isSuccess()) { // 查询成功
                for (RechargeProduct product : products) {
                    SkuDetails skuDetails = inv.getSkuDetails(product.getThirdPartyProductId());
                    if (skuDetails == null) {
                        continue; // 忽略google play没有的产品
                    }
                    LogUtils.debug("iabresult", skuDetails.toString());
                    product.setSkuDetail(skuDetails);
                }
                // 4. 结算界面
                fragment.products = products;
                fragment.showRechargeDialog();
            } else {
                // 查询失败，提示google play不可用
                SnackbarUtils.showMultiLineToast(null, R.string.toast_google_play_unavailable);
            }
        }
    }
}
