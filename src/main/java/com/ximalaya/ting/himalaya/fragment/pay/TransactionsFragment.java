/*
 * Shows the user's transactions as two tabs, recharge records first and purchase records second,
 * hosted in a lazy view pager inside a toolbar screen. launch is the entry point: it stores the
 * caller's ViewDataModel in the new fragment's arguments and starts it through a FragmentIntent.
 * Once the view exists, onViewCreated sets the title and calls setupTabs. setupTabs builds
 * parallel title and child-fragment lists, feeds them to the pager adapter and links the TabLayout
 * to the pager. It then styles the tabs and logs a tracking event on each tab selection.
 */
package com.ximalaya.ting.himalaya.fragment.pay;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.evbevo.ting.base.DensityUtils;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarFragment;
import com.ximalaya.ting.himalaya.utils.TabLayoutHelper;
import com.ximalaya.ting.himalaya.widget.lazyviewpager.LazyFragmentPagerAdapter;
import com.ximalaya.ting.himalaya.widget.lazyviewpager.LazyViewPager;
import com.ximalaya.ting.oneactivity.FragmentIntent;

import java.util.ArrayList;
import java.util.List;

public class TransactionsFragment extends ToolBarFragment {
    /**
     * Stores the model under the "key_view_data_model" argument key before starting the screen, so
     * that key has to match wherever the arguments are read.
     */
    public static void launch(BaseFragment fragment, ViewDataModel viewDataModel) {
        FragmentIntent intent = new FragmentIntent(fragment, TransactionsFragment.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_view_data_model", viewDataModel);
        intent.setArguments(bundle);
        fragment.startIntent(intent);
    }

    /**
     * Both view fields are assigned by TransactionsFragment_ViewBinding from these ids and set
     * back to null when it unbinds.
     */
    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;
    @BindView(R.id.vp_content)
    LazyViewPager mViewPager;

    /**
     * These hold the same child instances that setupTabs puts into the pager list; they are null
     * until setupTabs runs.
     */
    private PurchaseRecordsFragment purchaseRecordsFragment;
    private RechargeRecordsFragment rechargeRecordsFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_with_tab_layout;
    }

    /**
     * Intentionally empty: the screen's lists are shown by the two child fragments created in
     * setupTabs.
     */
    @Override
    protected void initData() {
    }

    @Override
    protected String getPageName() {
        return "transactions";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarTitle(R.string.transactions);
        // setupTabs dereferences mViewPager and mTabLayout, so it must run only after those fields
        // have been bound.
        setupTabs();
    }

    private void setupTabs() {
        // titles and fragments are parallel lists, so index 0 pairs "hi points" with the recharge
        // fragment and index 1 pairs "purchases" with the purchase fragment. Reordering one list
        // without the other mislabels the pages and the tracking types.
        final List<CharSequence> titles = new ArrayList<>(2);
        final List<Fragment> fragments = new ArrayList<>(2);
        titles.add(oneActivity.getString(R.string.tab_hi_points));
        titles.add(oneActivity.getString(R.string.tab_purchases));

        // Each child is given its own cloneBaseDataModel() result rather than baseDataModel
        // itself.
        fragments.add(rechargeRecordsFragment = RechargeRecordsFragment.newInstance(baseDataModel.cloneBaseDataModel()));
        fragments.add(purchaseRecordsFragment = PurchaseRecordsFragment.newInstance(baseDataModel.cloneBaseDataModel()));

        mViewPager.setAdapter(new LazyFragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            protected Object getItem(ViewGroup container, int position) {
                return getFragment(container, position);
            }

            // This is not an override; getItem delegates here and returns the fragment already
            // built at that position, never a new one.
            protected Fragment getFragment(ViewGroup container, int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                // This is fixed at 2 by the two adds above.
                return fragments.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        // Page 0 is selected before the tabs are linked, so the recharge tab starts selected.
        mViewPager.setCurrentItem(0);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // This must follow setAdapter, because the tabs are created from the adapter's count and
        // getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);
        // Sets a 4dp tall, 40dp wide indicator, bold selected text and tab margins of 16dp on the
        // left and 12dp on the right.
        new TabLayoutHelper.Builder(mTabLayout).setIndicatorHeight(DensityUtils.dp(4.0F)).setIndicatorWith(DensityUtils.dp(40.0F)).setSelectedTextColor(
                getResColor(R.color.text_tab_selected)).setNormalTextColor(getResColor(R.color.text_tab_normal)).setSelectedBold(true)
                .setTabItemMarginLeft(DensityUtils.dp(16.0F)).setTabItemMarginRight(DensityUtils.dp(12.0F)).build();

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ViewDataModel viewDataModel = baseDataModel.cloneBaseDataModel();
                // Position 0 maps to "transactions-recharge", and every other position (only 1
                // here) maps to "transactions-purchase". A third tab would therefore be logged as
                // a purchase.
                viewDataModel.itemType = tab.getPosition() == 0 ? "transactions-recharge" : "transactions-purchase";
                new DataTrack.Builder().event("Item Click").viewDataModel(viewDataModel).build();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    public boolean isMiniPlayerShown() {
        return false;
    }
}
