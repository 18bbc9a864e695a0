/*
 * Shows the listening-history screen as two tabs, one for episodes (TrackHistoryFragment) and one
 * for playlists (PlaylistHistoryFragment), and owns the edit button in its toolbar. Once the
 * screen is ready, setupTabs builds both child fragments, a pager adapter over them and the tab
 * strip. The edit button's visibility is kept in step from two sides: here on page changes, and by
 * each child after it loads, both reading the child's package-visible loaded flag and data list.
 * Tapping edit opens the matching manage screen, and an OK result from that screen refreshes the
 * matching tab.
 */
package com.ximalaya.ting.himalaya.fragment.history;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evbevo.ting.base.DensityUtils;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarFragment;
import com.ximalaya.ting.android.framework.commoninterface.IHandleOk;
import com.ximalaya.ting.himalaya.utils.TabLayoutHelper;
import com.ximalaya.ting.himalaya.widget.lazyviewpager.LazyFragmentPagerAdapter;
import com.ximalaya.ting.himalaya.widget.lazyviewpager.LazyViewPager;
import com.ximalaya.ting.oneactivity.FragmentIntent;

import java.util.ArrayList;
import java.util.List;

/**
 * 收听历史
 */
public class HistoryFragment extends ToolBarFragment {

    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;
    @BindView(R.id.vp_content)
    LazyViewPager mViewPager;

    @BindView(R.id.tv_action_mode)
    TextView mTvEdit;

    private TrackHistoryFragment trackHistoryFragment;
    private PlaylistHistoryFragment playlistHistoryFragment;

    @Override
    protected String getPageTag() {
        return "library:history";
    }

    /**
     * Opens this screen from objFragment, passing the view data model under the same argument key
     * the child tabs use.
     */
    public static void start(BaseFragment objFragment, ViewDataModel viewDataModel) {
        FragmentIntent intent = new FragmentIntent(objFragment, HistoryFragment.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_view_data_model", viewDataModel);
        intent.setArguments(bundle);
        objFragment.startIntent(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_listen_history;
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.recently_played);
        // The content container stays hidden and the tabs are not built until runWhenReady calls
        // back; until then both child fields are null, which onClickEdit checks for.
        runWhenReady(new IHandleOk() {
            @Override
            public void onReady() {
                findView(R.id.ll_content).setVisibility(View.VISIBLE);
                setupTabs();
            }
        });
    }

    private void setupTabs() {
        // Index i of tabList titles index i of fragments, so both lists must be filled in the same
        // order: 0 is episodes and 1 is playlists, matching the page numbers tested in
        // onPageSelected, onClickEdit and the playlist tab's own visibility check.
        final List<String> tabList = new ArrayList<>(2);
        final List<Fragment> fragments = new ArrayList<>(2);
        tabList.add(oneActivity.getString(R.string.album_tab_all_episodes));
        tabList.add(oneActivity.getString(R.string.playlists));

        // Each child receives its own result of cloneBaseDataModel() rather than this fragment's
        // model.
        trackHistoryFragment = TrackHistoryFragment.newInstance(baseDataModel.cloneBaseDataModel());
        playlistHistoryFragment = PlaylistHistoryFragment.newInstance(baseDataModel.cloneBaseDataModel());
        fragments.add(trackHistoryFragment);
        fragments.add(playlistHistoryFragment);

        // The adapter hands out the two fragments built above instead of creating new ones, so the
        // fields here point at the instances the pager shows.
        LazyFragmentPagerAdapter mAdapter = new LazyFragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            protected Object getItem(ViewGroup viewGroup, int position) {
                return getFragment(viewGroup, position);
            }

            protected Fragment getFragment(ViewGroup viewGroup, int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return tabList.get(position);
            }
        };

        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(0);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The edit button is only updated when the newly shown tab has finished a load;
                // otherwise it keeps its current state until that tab's refresh sets it. An empty
                // list hides it with INVISIBLE, which keeps its space in the toolbar.
                if (position == 0) {
                    if (trackHistoryFragment.loaded) {
                        mTvEdit.setVisibility(trackHistoryFragment.tracks.isEmpty() ? View.INVISIBLE : View.VISIBLE);
                    }
                } else {
                    if (playlistHistoryFragment.loaded) {
                        mTvEdit.setVisibility(playlistHistoryFragment.playlists.isEmpty() ? View.INVISIBLE : View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        mTabLayout.setupWithViewPager(mViewPager);

        new TabLayoutHelper.Builder(mTabLayout)
                .setIndicatorHeight(DensityUtils.dp2px(4))
                .setIndicatorWith(DensityUtils.dp2px(40))
                .setSelectedTextColor(getColor(R.color.text_tab_selected))
                .setNormalTextColor(getColor(R.color.text_tab_normal))
                .setSelectedBold(true)
                .setTabItemMarginLeft(DensityUtils.dp2px(16))
                .setTabItemMarginRight(DensityUtils.dp2px(12))
                .build();
    }

    @OnClick(R.id.tv_action_mode)
    void onClickEdit() {
        // Opens the manage screen for the current page only when that tab exists and has something
        // to manage; an empty list or a tap before setupTabs does nothing.
        if (mViewPager.getCurrentItem() == 0 && trackHistoryFragment != null) {
            if (!trackHistoryFragment.tracks.isEmpty()) {
                TrackHistoryManageFragment.start(this, baseDataModel.cloneBaseDataModel(), trackHistoryFragment.tracks);
            }
        } else if (mViewPager.getCurrentItem() == 1 && playlistHistoryFragment != null) {
            if (!playlistHistoryFragment.playlists.isEmpty()) {
                PlaylistHistoryManageFragment.start(this, baseDataModel.cloneBaseDataModel(), playlistHistoryFragment.playlists);
            }
        }
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Request code 2 is the one PlaylistHistoryManageFragment.start passes to startIntent, so
        // an OK result from it reloads the playlist tab; code 1 reloads the episode tab. Any other
        // code, or a result other than OK, leaves both tabs as they are.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            playlistHistoryFragment.mRecyclerView.performRefresh(false);
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            trackHistoryFragment.mRecyclerView.performRefresh(false);
        }
    }

}
