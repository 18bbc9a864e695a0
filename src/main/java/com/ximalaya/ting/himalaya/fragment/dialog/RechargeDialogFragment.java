/*
 * Bottom sheet for recharging a points balance. It shows the balance passed in, a two-column grid
 * of recharge products copied from the wallet fragment that is on top of MainActivity, and a
 * recharge button. The button starts a purchase of the selected product through that wallet
 * fragment. getExtraArguments turns the given view data model into a "recharge" screen model,
 * which both the screen impression and the click event use. Static helpers convert a SkuDetails
 * micro-unit price into a decimal string, and getCurrencySymbol maps currency codes to symbols.
 */
package com.ximalaya.ting.himalaya.fragment.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.adapter.hipoints.RechargeChoiceAdapter;
import com.ximalaya.ting.himalaya.data.response.hipoints.RechargeProduct;
import com.ximalaya.ting.himalaya.fragment.base.BaseBottomSheetDialogFragment;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.pay.MyWalletFragment;
import com.ximalaya.ting.himalaya.manager.MyGridLayoutManager;
import com.ximalaya.ting.iab.SkuDetails;
import com.ximalaya.ting.utils.NumberUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class RechargeDialogFragment extends BaseBottomSheetDialogFragment {

    @BindView(R.id.tv_balance_rest)
    TextView mTvBalanceRest;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.tv_recharge)
    TextView mTvRecharge;

    private RechargeChoiceAdapter adapter;

    /**
     * Final and shared with the adapter; it is refilled in place so the adapter sees new contents.
     */
    private final List<RechargeProduct> products = new ArrayList<>();
    /**
     * A null amount in newInstance becomes the string "null" here, because String.valueOf is
     * applied to a null object.
     */
    private String hipointsNum;
    private ViewDataModel viewDataModel;

    public static RechargeDialogFragment newInstance (BigDecimal money, ViewDataModel viewDataModel){
        RechargeDialogFragment rechargeDialogFragment = new RechargeDialogFragment();
        Bundle args = new Bundle();
        args.putString("key_hipoints_num", String.valueOf(money));
        args.putParcelable("key_view_data_model", viewDataModel);
        rechargeDialogFragment.setArguments(args);
        return rechargeDialogFragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows the balance string exactly as it was passed in.
        mTvBalanceRest.setText(mContext.getString(R.string.format_balance, String.valueOf(hipointsNum)));
        mRecyclerView.setLayoutManager(new MyGridLayoutManager(mContext, 2));
        mRecyclerView.setAdapter(adapter = new RechargeChoiceAdapter(this, products));
        // Products appear only when the wallet fragment is on top; otherwise the grid stays empty.
        MyWalletFragment fragment = getWalletFragment();
        if (fragment != null){
            List<RechargeProduct> rechargeProducts = fragment.getProducts();
            if (rechargeProducts != null) {
                products.clear();
                products.addAll(rechargeProducts);
                adapter.notifyAllItems();
            }
        }
        new DataTrack.Builder().event("Screen Impression")
                .viewDataModel(viewDataModel)
                .build();
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void getExtraArguments() {
        if (getArguments() != null){
            hipointsNum = getArguments().getString("key_hipoints_num");
            viewDataModel = getArguments().getParcelable("key_view_data_model");
            // The passed model is replaced by the transformed screen model, with "recharge" as its
            // screen argument.
            viewDataModel = ViewDataModel.transformScreenDataModel(viewDataModel,"","recharge","");
        }
    }

    public static String formatPrice(SkuDetails skuDetail) {
        return NumberUtils.formatDecimal(toAmount(skuDetail));
    }

    public static String toAmount(SkuDetails skuDetail) {
        // Divides micro-units by one million to 6 decimals, rounding half up; 4990000 micros gives
        // "4.990000".
        return String.valueOf(new BigDecimal(skuDetail.getPriceAmountMicros()).divide(new BigDecimal(1000000), 6, RoundingMode.HALF_UP));
    }

    public String getCurrencySymbol(SkuDetails skuDetail) {
        String code = skuDetail.getPriceCurrencyCode();
        // A null or empty currency code gives an empty symbol.
        if (TextUtils.isEmpty(code)) return "";
        switch (code) {
            case "USD":
            case "HKD":
                // HKD shares the dollar sign with USD.
                return "$";
            case "EUR":
                return "€";
            case "CNY":
                return "¥";
            case "JPY":
                return "￥";
            case "GBP":
                return "£";
        }

        // Unlisted codes are returned unchanged, so "INR" shows as "INR".
        return code;
    }

    @OnClick(R.id.tv_recharge)
    public void onClickRecharge() {
        int selectedIndex = adapter.getSelectedIndex();
        // Covers both "nothing selected" (for example -1) and a stale index after the list
        // changed; no event is logged in that case.
        if (selectedIndex < 0 || selectedIndex >= products.size()) {
            return;
        }
        SkuDetails skuDetail = products.get(selectedIndex).getSkuDetail();
        if (skuDetail == null) {
            return;
        }
        MyWalletFragment fragment = getWalletFragment();
        // The purchase starts and the sheet closes only when the wallet fragment is on top. The
        // click event below is logged either way.
        if (fragment != null){
            fragment.startPurchase(products.get(selectedIndex).getItemId(),skuDetail);
            dismiss();
        }
        ViewDataModel dataModel = viewDataModel.cloneBaseDataModel();
        dataModel.itemType = "recharge";
        // The click is tagged with the product's third-party id.
        dataModel.itemId = products.get(selectedIndex).getThirdPartyProductId();
        new DataTrack.Builder().event("Item Click")
                .viewDataModel(dataModel)
                .build();
    }

    private MyWalletFragment getWalletFragment (){
        // Returns MainActivity's top fragment only when it is a MyWalletFragment; in every other
        // case it returns null.
        if (getActivity() instanceof MainActivity){
            BaseFragment topFragment = ((MainActivity) getActivity()).getTopFragment();
            if (topFragment instanceof MyWalletFragment){
                return ((MyWalletFragment) topFragment);
            }
        }
        return null;
    }

    @Override
    public int getContentViewId() {
        return R.layout.dialog_recharge;
    }
}
