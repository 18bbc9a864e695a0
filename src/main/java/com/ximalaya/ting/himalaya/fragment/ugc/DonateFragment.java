/*
 * Runs a donation paid through Google Play. The presenter loads the server's products, and
 * onProductsLoaded keeps those that Play can price. The user's pick in the adapter enables the
 * button. A click stores the product in mPayingProduct and places an order, and the presenter
 * answers with launchPurchase. The Play purchase is then saved and sent for verification, and
 * onOrderVerified posts the donation for the album and user id passed in. mPayingProduct blocks a
 * second click and is cleared at every end of the flow, success or failure.
 */
package com.ximalaya.ting.himalaya.fragment.ugc;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevo.ting.base.AppConfig;
import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.base.network.ApiCallback;
import com.evbevo.ting.base.network.ApiClient;
import com.evbevo.ting.base.network.ApiResponse;
import com.evbevo.ting.base.network.BaseResponse;
import com.evbevo.ting.base.toast.ToastUtils;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.ugc.DonateChoiceAdapter;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.contract.PaymentView;
import com.ximalaya.ting.himalaya.data.response.hipoints.BalanceModel;
import com.ximalaya.ting.himalaya.data.response.hipoints.RechargePlaceOrderResult;
import com.ximalaya.ting.himalaya.data.response.hipoints.RechargeProduct;
import com.ximalaya.ting.himalaya.data.response.hipoints.RechargeVerifyRequestModel;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarFragment;
import com.ximalaya.ting.himalaya.manager.BalanceChangeManager;
import com.ximalaya.ting.himalaya.manager.MyGridLayoutManager;
import com.ximalaya.ting.himalaya.presenter.MyWalletPresenter;
import com.ximalaya.ting.himalaya.widget.CommonProgressDialog;
import com.ximalaya.ting.iab.IabHelper;
import com.ximalaya.ting.iab.IabResult;
import com.ximalaya.ting.iab.Inventory;
import com.ximalaya.ting.iab.Purchase;
import com.ximalaya.ting.iab.SkuDetails;
import com.ximalaya.ting.image.ImageLoader;
import com.ximalaya.ting.oneactivity.FragmentIntent;
import com.ximalaya.ting.utils.NumberUtils;
import com.ximalaya.ting.utils.PreferenceHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * Support a creator: pick an amount among the Play products, pay it through Play, and once the
 * server verified the payment the points go to the album's creator.
 */
public class DonateFragment extends ToolBarFragment<MyWalletPresenter> implements PaymentView {

    private ImageView mIvCover;
    private TextView mTvTitle;
    private TextView mTvDonate;

    private long mAlbumId;
    private String mAlbumTitle;
    private String mCoverPath;
    /**
     * Sent as uid in the donation request, next to the album id.
     */
    private long mUserId;

    /** Products Play knows, parallel to mSkuList. */
    private final List<RechargeProduct> mProducts = new ArrayList<>();
    /**
     * Rebuilt only together with mProducts in onProductsLoaded, so an index picked in the adapter
     * names the same product in both lists.
     */
    private final List<SkuDetails> mSkuList = new ArrayList<>();
    private DonateChoiceAdapter mAdapter;
    private CommonProgressDialog mProgressDialog;
    /** The product being paid for, from the click until the donation is done or fails. */
    @Nullable
    private RechargeProduct mPayingProduct;

    /**
     * These argument keys must match the ones read in parseArguments.
     */
    public static void start(BaseFragment fragment, long albumId, String albumTitle, String coverPath, long userId,
                             ViewDataModel viewDataModel) {
        FragmentIntent intent = new FragmentIntent(fragment, DonateFragment.class);
        Bundle bundle = new Bundle();
        bundle.putLong("album_id", albumId);
        bundle.putString("key_album_title", albumTitle);
        bundle.putString("key_cover_path", coverPath);
        bundle.putLong("key_user_id", userId);
        bundle.putParcelable("key_view_data_model", viewDataModel);
        intent.setArguments(bundle);
        fragment.startFragment(intent);
    }

    @Override
    protected void parseArguments(@NonNull Bundle arguments) {
        mAlbumId = arguments.getLong("album_id");
        mAlbumTitle = arguments.getString("key_album_title");
        mCoverPath = arguments.getString("key_cover_path");
        mUserId = arguments.getLong("key_user_id");
    }

    @Override
    protected void createPresenter() {
        presenter = new MyWalletPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_donate;
    }

    @Override
    protected String getSectionType() {
        return "donate";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarTitle(R.string.album_support);
        mIvCover = (ImageView) view.findViewById(R.id.iv_cover);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvDonate = (TextView) view.findViewById(R.id.tv_donate);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        mTvTitle.setText(mAlbumTitle);
        ImageLoader.getInstance().load(mCoverPath)
                .target(mIvCover)
                .placeholder(R.mipmap.cover_detail_nor)
                .display();
        mAdapter = new DonateChoiceAdapter(this, mSkuList);
        recyclerView.setLayoutManager(new MyGridLayoutManager(hostContext, 2));
        recyclerView.setAdapter(mAdapter);
        // Stays disabled until the adapter reports a selection through onSelectionChanged.
        mTvDonate.setEnabled(false);
        mTvDonate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickDonate();
            }
        });
        // Starts the flow; the product list arrives in onProductsLoaded.
        presenter.requestProducts();
    }

    @Override
    public void onDestroyView() {
        // Dismisses a loading dialog that is still showing, so it does not stay up after the views
        // are gone.
        super.onDestroyView();
        hideLoading();
    }

    /**
     * Returns the currency symbol as written in US English, so USD gives "$". An empty code gives
     * an empty string, and a code that Currency does not know is returned as it is.
     */
    public String getCurrencyUnit(SkuDetails skuDetails) {
        String code = skuDetails.getPriceCurrencyCode();
        if (TextUtils.isEmpty(code)) {
            return "";
        }
        try {
            return Currency.getInstance(code).getSymbol(Locale.US);
        } catch (IllegalArgumentException e) {
            return code;
        }
    }

    /**
     * Divides with scale 6, the number of decimals a micros amount carries, so the quotient is
     * exact and HALF_UP never has to round.
     */
    public String getCurrencyNum(SkuDetails skuDetails) {
        // Price micros to units, e.g. 990000 gives "0.99".
        return NumberUtils.formatDecimal(new BigDecimal(skuDetails.getPriceAmountMicros())
                .divide(new BigDecimal(1000000), 6, RoundingMode.HALF_UP).toPlainString());
    }

    /**
     * Called by the adapter; -1 when no amount is selected.
     */
    public void onSelectionChanged(int selectedIndex) {
        // Only the button state changes here; onClickDonate asks the adapter for the index again.
        mTvDonate.setEnabled(selectedIndex >= 0);
    }

    private void onClickDonate() {
        int index = mAdapter.getSelectedIndex();
        // Ignores a click while a payment is running. Also ignores an index outside mProducts,
        // such as 3 after the list shrank to two products.
        if (mPayingProduct != null || index < 0 || index >= mProducts.size()) {
            return;
        }
        // Set before the order is placed, so a second click during the round trip is ignored.
        mPayingProduct = mProducts.get(index);
        presenter.placeOrder(mPayingProduct.getItemId(), mSkuList.get(index));
    }

    @Override
    public void showLoading() {
        // Created once and reused for every later loading phase.
        if (mProgressDialog == null) {
            mProgressDialog = new CommonProgressDialog(oneActivity);
        }
        mProgressDialog.delayShow();
    }

    @Override
    public void hideLoading() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onProductsLoaded(final List<RechargeProduct> productList) {
        // The Play product ids of all the server's products, asked for in one inventory query.
        List<String> skus = new ArrayList<>(productList.size());
        for (RechargeProduct product : productList) {
            skus.add(product.getThirdPartyProductId());
        }
        IabHelper.getInstance().queryInventoryAsync(skus, new IabHelper.IabQueryInventoryListener() {
            @Override
            public void onIabQueryInventoryFinished(IabResult result, Inventory inv) {
                // The query answers later. Once the view is gone, the results are dropped.
                if (mAdapter == null || getView() == null) {
                    return;
                }
                // On failure the previous lists stay as they were.
                if (result == null || inv == null || !result.isSuccess()) {
                    ToastUtils.showToast(AppConfig.appContext, R.string.toast_google_play_unavailable);
                    return;
                }
                mProducts.clear();
                mSkuList.clear();
                // Products that Play returns no details for are dropped from both lists together.
                // Server products A, B, C with details only for A and C give mProducts [A, C] and
                // mSkuList [a, c], so index 1 is C in both.
                for (RechargeProduct product : productList) {
                    SkuDetails skuDetails = inv.getSkuDetails(product.getThirdPartyProductId());
                    if (skuDetails != null) {
                        product.setSkuDetail(skuDetails);
                        mProducts.add(product);
                        mSkuList.add(skuDetails);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void showError(int errorcode, String errorMessage) {
        ToastUtils.showToast(AppConfig.appContext, errorMessage);
    }

    @Override
    public void launchPurchase(final RechargePlaceOrderResult order, SkuDetails skuDetails) {
        // No purchase can start without an activity. Clearing mPayingProduct lets the user try
        // again.
        if (getActivity() == null) {
            mPayingProduct = null;
            return;
        }
        IabHelper.getInstance().launchPurchaseFlowAsync(getActivity(), skuDetails.getSku(),
                new IabHelper.IabPurchaseListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase info) {
                        // Any failed or empty result ends the donation. A null result or a
                        // response code of -1005 ends it without a toast.
                        if (result == null || !result.isSuccess() || info == null) {
                            mPayingProduct = null;
                            if (result != null && result.getResponse() != -1005) {
                                ToastUtils.showToast(AppConfig.appContext, R.string.toast_pay_failure);
                            }
                            return;
                        }
                        // Kept like the wallet's purchases, so the wallet retries it if the
                        // verification does not reach the server.
                        String key = "key_recharge_orders_uncommited_" + LoginManager.getInstance().getUserId();
                        // The stored list is copied and extended, keeping the records that earlier
                        // purchases left there.
                        List<RechargeVerifyRequestModel> verification = new ArrayList<>(
                                PreferenceHelper.getInstance().getObjectList(key, RechargeVerifyRequestModel.class));
                        RechargeVerifyRequestModel model = new RechargeVerifyRequestModel(order.getPayOrderNo(),
                                order.getItemId(), info.mOrderId, info.mOriginalJson, info.getSignature(),
                                AppConfig.appContext.getPackageName());
                        verification.add(model);
                        PreferenceHelper.getInstance().putObjectList(key, verification, RechargeVerifyRequestModel.class);
                        // Only this purchase is sent now, not the older stored ones.
                        List<RechargeVerifyRequestModel> toVerify = new ArrayList<>();
                        toVerify.add(model);
                        presenter.verifyOrders(toVerify, false);
                    }
                }, null);
    }

    @Override
    public void onPurchaseError(int errorCode, String errorMessage, SkuDetails skuDetails) {
        // Ends the flow so another amount can be picked.
        mPayingProduct = null;
        ToastUtils.showToast(AppConfig.appContext, errorMessage);
    }

    /**
     * The paid points are on the account now; they go on to the creator.
     */
    @Override
    public void onOrderVerified() {
        final RechargeProduct product = mPayingProduct;
        // With no donation in progress there is nothing to send; only the loading dialog is
        // closed.
        if (product == null) {
            hideLoading();
            return;
        }
        // The donation is a second request, made after verification, for the product's amount to
        // this album and user id.
        ApiClient.getInstance().post(ApiConstants.PATH_DONATE)
                .tag(this)
                .param("uid", mUserId)
                .param("albumId", mAlbumId)
                .param("amount", product.getAmount())
                .execute(new ApiCallback<ApiResponse<BalanceModel>>() {
                    @Override
                    protected void onSuccess(ApiResponse<BalanceModel> response) {
                        // Cleared first, so the flow counts as done even if the view is gone.
                        mPayingProduct = null;
                        hideLoading();
                        if (response.getData() != null) {
                            // Passes the new balance on to the app's balance listeners.
                            BalanceChangeManager.notifyBalanceChanged(response.getData());
                        }
                        ToastUtils.showToast(AppConfig.appContext, R.string.toast_donate_succeed);
                        // Leaves the screen only while its view still exists.
                        if (getView() != null) {
                            finishFragment();
                        }
                    }

                    @Override
                    protected void onFailure(BaseResponse response) {
                        // The toast shows the server's message.
                        mPayingProduct = null;
                        hideLoading();
                        ToastUtils.showToast(AppConfig.appContext, response.getMsg());
                    }
                });
    }

    @Override
    public void onVerifyFailed(int errorCode, String errorMessage) {
        // Ends the flow so another amount can be picked.
        mPayingProduct = null;
        hideLoading();
        ToastUtils.showToast(AppConfig.appContext, errorMessage);
    }
}
