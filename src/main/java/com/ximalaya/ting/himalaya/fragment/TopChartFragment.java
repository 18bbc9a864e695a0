/*
 * Shows one chart's albums in pages of 20, with pull-to-refresh and load-more through
 * RefreshLoadMoreRecyclerView. A positive chart id from the arguments goes straight to albums.
 * Without one, the tab row is shown and a refresh first fetches the chart list. Adding the tabs
 * selects the first one, whose onTabSelected stores its id and refreshes again, and that refresh
 * now loads albums. mPageId tracks the last page that arrived, and mCall holds the latest request
 * so onDestroyView can cancel it.
 */
package com.ximalaya.ting.himalaya.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;

import com.evbevo.ting.datatrack.AlbumModel;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.TopChartAdapter;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.BaseListModel;
import com.ximalaya.ting.himalaya.data.response.home.RankTitleModel;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarFragment;
import com.ximalaya.ting.himalaya.http.HttpCallback;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.himalaya.listener.LoadNextPageListener;
import com.ximalaya.ting.himalaya.listener.RefreshListener;
import com.ximalaya.ting.himalaya.presenter.IPresenter;
import com.ximalaya.ting.himalaya.utils.StringUtils;
import com.ximalaya.ting.himalaya.widget.RefreshLoadMoreRecyclerView;
import com.ximalaya.ting.oneactivity.FragmentIntent;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * A chart's albums in rank order, paged. Opened without a chart, it first loads the list of
 * charts and shows them as tabs, the first one selected.
 */
public class TopChartFragment extends ToolBarFragment<IPresenter>
        implements RefreshListener, LoadNextPageListener, TabLayout.OnTabSelectedListener {

    private static final int PAGE_SIZE = 20;

    private RefreshLoadMoreRecyclerView mRecyclerView;
    private TabLayout mTabLayout;
    private String mTitle;
    /**
     * -1 means no chart has been chosen yet. While this is not positive, onRefresh loads the chart
     * list; once the arguments or a tab set it, onRefresh loads albums.
     */
    private long mRankId = -1;
    /**
     * Set only when a page arrives, so a failed load-more asks for the same page again next time.
     */
    private int mPageId;
    private final List<RankTitleModel> mRanks = new ArrayList<>();
    private final List<AlbumModel> mAlbums = new ArrayList<>();
    /**
     * Holds only the most recent request; starting a new one overwrites it.
     */
    private Call<?> mCall;

    public static TopChartFragment newInstance() {
        TopChartFragment fragment = new TopChartFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Passes no title and no chart id, so the page starts with the chart tabs.
     */
    public static void launch(BaseFragment from, ViewDataModel dataModel) {
        launch(from, null, null, dataModel);
    }

    public static void launch(BaseFragment from, String title, String rankId, ViewDataModel dataModel) {
        FragmentIntent intent = new FragmentIntent(from, TopChartFragment.class);
        Bundle args = new Bundle();
        args.putString("key_title", title);
        args.putString("key_rank_id", rankId);
        args.putParcelable("key_view_data_model", dataModel);
        intent.setArguments(args);
        from.startFragment(intent);
    }

    @Override
    protected void readArguments(@NonNull Bundle args) {
        mTitle = args.getString("key_title");
        String rankId = args.getString("key_rank_id");
        // An id that is empty or not made only of digits, such as "-5" or "12a", leaves mRankId at
        // -1, and the page then shows tabs.
        if (!TextUtils.isEmpty(rankId) && TextUtils.isDigitsOnly(rankId)) {
            mRankId = Long.parseLong(rankId);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_top_chart;
    }

    @Override
    protected String getPageType() {
        return "charts";
    }

    @Override
    protected CharSequence getToolbarTitle() {
        // Falls back to the generic chart title when no title was passed.
        return TextUtils.isEmpty(mTitle) ? getStringSafe(R.string.tab_top_chart) : mTitle;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // Tabs are needed only when no chart was given, and this is decided once, when the view is
        // created.
        mTabLayout.setVisibility(mRankId > 0 ? View.GONE : View.VISIBLE);
        mTabLayout.addOnTabSelectedListener(this);
        mRecyclerView = (RefreshLoadMoreRecyclerView) view.findViewById(R.id.rv_common);
        TopChartAdapter adapter = new TopChartAdapter(this, mAlbums);
        adapter.setViewDataModel(mViewDataModel);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.bindSwipeRefreshLayout((SwipeRefreshLayout) view.findViewById(R.id.swipe_layout));
        mRecyclerView.setOnRefreshListener(this);
        mRecyclerView.setOnLoadNextPageListener(this);
        mRecyclerView.performRefresh();
    }

    @Override
    public void onRefresh() {
        // Example: launched with rank id "7", this loads page 1 of chart 7. Launched without one,
        // it fetches the charts first. After a tab is picked mRankId is positive, so a later
        // pull-to-refresh reloads that chart's albums instead of the tab list.
        if (mRankId > 0) {
            loadAlbums(1);
        } else {
            loadRanks();
        }
    }

    @Override
    public void onLoadNextPage() {
        // Asks for the page after the last one that arrived: once page 2 has loaded, this requests
        // page 3.
        loadAlbums(mPageId + 1);
    }

    private void loadRanks() {
        Call<BaseListModel<RankTitleModel>> call = HttpManager.getInstance().getService()
                .getRankList(ApiConstants.getApiRankList(), StringUtils.getCountryId());
        mCall = call;
        call.enqueue(new HttpCallback<BaseListModel<RankTitleModel>>() {
            @Override
            public void onSuccess(BaseListModel<RankTitleModel> data) {
                if (!canUpdateUi()) {
                    return;
                }
                // Old charts and tabs are dropped before the new list goes in, so tab positions
                // match mRanks indices, which onTabSelected relies on.
                mRanks.clear();
                mTabLayout.removeAllTabs();
                if (data.list != null) {
                    mRanks.addAll(data.list);
                }
                if (mRanks.isEmpty()) {
                    // With no charts, the refresh ends with nothing to show and no further pages.
                    mRecyclerView.notifyLoadSuccess(null, false);
                    return;
                }
                // adding the first tab selects it, which loads its albums
                for (RankTitleModel rank : mRanks) {
                    mTabLayout.addTab(mTabLayout.newTab().setText(rank.getTitle()));
                }
            }

            @Override
            public void onError(String code, String msg) {
                if (canUpdateUi()) {
                    // A server code that is not a number is passed on as -1.
                    mRecyclerView.notifyLoadError(errorCode(code));
                }
            }
        });
    }

    private void loadAlbums(final int pageId) {
        Call<BaseListModel<com.ximalaya.ting.himalaya.data.response.Album.AlbumModel>> call = HttpManager.getInstance()
                .getService().getRankAlbums(ApiConstants.getApiRankAlbums(), mRankId, pageId, PAGE_SIZE);
        mCall = call;
        call.enqueue(new HttpCallback<BaseListModel<com.ximalaya.ting.himalaya.data.response.Album.AlbumModel>>() {
            @Override
            public void onSuccess(BaseListModel<com.ximalaya.ting.himalaya.data.response.Album.AlbumModel> data) {
                if (!canUpdateUi()) {
                    return;
                }
                // The page number comes from this request, not from the response, and is recorded
                // only on success.
                mPageId = pageId;
                List<AlbumModel> page = new ArrayList<>();
                if (data.list != null) {
                    page.addAll(data.list);
                }
                // More pages exist while the returned page is below maxPageId: page 2 of 3 keeps
                // paging, and page 3 of 3 ends it.
                mRecyclerView.notifyLoadSuccess(page, data.pageId < data.maxPageId);
            }

            @Override
            public void onError(String code, String msg) {
                if (canUpdateUi()) {
                    mRecyclerView.notifyLoadError(errorCode(code));
                }
            }
        });
    }

    /**
     * Turns a server code string into a number for notifyLoadError, or -1 when it is not one. null
     * is included, since Integer.parseInt throws NumberFormatException for null.
     */
    private static int errorCode(String code) {
        try {
            return Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tab position indexes mRanks, which loadRanks filled in the same order it added the
        // tabs.
        RankTitleModel rank = mRanks.get(tab.getPosition());
        mRankId = rank.getRankListId();
        mRecyclerView.performRefresh();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onDestroyView() {
        if (mCall != null) {
            // Cancels only the latest request; the callbacks also check canUpdateUi, so late
            // results are dropped.
            mCall.cancel();
        }
        super.onDestroyView();
    }
}
