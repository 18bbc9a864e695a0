/*
 * Home screen that holds three tabs (for you, categories, top charts) in a ViewPager linked to a
 * TabLayout, plus a toolbar search action. initView sets up the tabs: titles and fragments are
 * built as two parallel lists and handed to a pager adapter. Each tab selection sends a tracking
 * event named after the tab. The HomeView callbacks and loadData are empty, so the presenter's
 * results are not shown here.
 */
package com.ximalaya.ting.himalaya.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import butterknife.BindView;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.contract.HomeView;
import com.ximalaya.ting.himalaya.adapter.SimpleFragmentPagerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.ItemModel;
import com.ximalaya.ting.himalaya.data.datatrack.DataTrack;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;
import com.ximalaya.ting.himalaya.data.response.CallNumModel;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarFragment;
import com.ximalaya.ting.himalaya.fragment.category.CategoriesHomeFragment;
import com.ximalaya.ting.himalaya.fragment.search.SearchFragment;
import com.ximalaya.ting.himalaya.presenter.HomePresenter;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends ToolBarFragment<HomePresenter> implements TabLayout.OnTabSelectedListener, HomeView {

	@BindView(R.id.tab_layout)
	TabLayout mTabLayout;
	@BindView(R.id.vp_content)
	ViewPager mViewPager;

	private SimpleFragmentPagerAdapter pagerAdapter;
	/**
	 * Index-aligned with tabFragments: entry i is the title of fragment i.
	 */
	private final List<String> tabTitles = new ArrayList<>(3);
	private final List<Fragment> tabFragments = new ArrayList<>(3);

	public static HomeFragment newInstance() {
		HomeFragment fragment = new HomeFragment();
		// An empty Bundle is attached so later getArguments calls do not return null.
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void initListener() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_home;
	}

	@Override
	protected void initPresenter() {
		mPresenter = new HomePresenter(getActivity(), this);
		// The presenter is initialized right after it is created.
		mPresenter.init();
	}

	@Override
	public void initView() {
		setToolBarMode(2);
		setupTabs();
	}

	private void setupTabs() {
		// Both lists are cleared first, so running initView again does not duplicate tabs.
		tabTitles.clear();
		tabTitles.add(getStringSafe(R.string.tab_for_you));
		tabTitles.add(getStringSafe(R.string.tab_categories));
		tabTitles.add(getStringSafe(R.string.tab_top_chart));
		tabFragments.clear();
		tabFragments.add(RecommendFragment.newInstance());
		tabFragments.add(CategoriesHomeFragment.newInstance());
		tabFragments.add(TopChartFragment.newInstance());
		pagerAdapter = new SimpleFragmentPagerAdapter(getChildFragmentManager(), tabFragments, tabTitles);
		// With 3 tabs the limit is 3 - 1 = 2, so every page other than the current one stays
		// loaded and switching tabs does not rebuild them.
		mViewPager.setOffscreenPageLimit(tabTitles.size() - 1);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setCurrentItem(0);
		mTabLayout.setTabMode(TabLayout.MODE_FIXED);
		// setupWithViewPager builds the tabs from the adapter's titles. Our listener is added
		// after it, so the first selection made during setup is not tracked.
		mTabLayout.setupWithViewPager(mViewPager);
		mTabLayout.addOnTabSelectedListener(this);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	protected void loadData() {

	}

	@Override
	public void showProgress(CharSequence msg) {

	}

	@Override
	public void hideProgress() {

	}

	@Override
	public void onShowDialog(String s, String s1) {

	}

	@Override
	public void showItems(List<ItemModel> items) {

	}

	@Override
	public void showCallNum(CallNumModel callNum) {

	}

	@Override
	public void showMessage(String msg) {

	}

	@Override
	public void showAlbums(List<AlbumModel> albums) {

	}

	@Override
	public void showMessageWithTitle(String title, String msg) {

	}

	@Override
	protected boolean setupRefreshLayout() {
		// This screen has no pull-to-refresh layout, which is why onRefresh is empty.
		return false;
	}

	@Override
	public Runnable getSearchAction() {
		// The runnable may run after the fragment has left the screen; canUpdateUi is checked so
		// no navigation starts then.
		return new Runnable() {
			@Override
			public void run() {
				if (canUpdateUi()) {
					// Both animation arguments are 0.
					startFragmentWithAnim(SearchFragment.newInstance(), 0, 0);
					new DataTrack.Builder().srcPage("homepage").srcModule("topTool").item("page").itemId("search").appName("event").serviceId("hyPageClick").build();
				}
			}
		};
	}

	public void removeTab(int position) {
		// Out-of-range positions are ignored. The bounds are checked against both local lists,
		// while the removal itself goes through the adapter.
		if (position >= 0 && position < tabTitles.size() && position < tabFragments.size()) {
			pagerAdapter.removeFragment(position);
		}
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		if (tab != null) {
			String tabName;
			// Positions map to names; any position of 2 or more, e.g. 2, is reported as
			// "topCharts".
			switch (tab.getPosition()){
				case 0:
					tabName = "forYou";
					break;
				case 1:
					tabName = "Categories";
					break;
				default:
					tabName = "topCharts";
					break;
			}
			new DataTrack.Builder().srcPage("homepage").srcModule("topTAB").item("page").itemId(tabName).appName("event").serviceId("hyPageClick").build();
		}
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {

	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {

	}

}
