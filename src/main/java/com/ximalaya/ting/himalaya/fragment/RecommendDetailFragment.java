/*
 * Shows recommended albums as a paged, refreshable list. onViewCreated wires the recycler view and
 * starts a refresh, which calls onRefresh and loads page 1; reaching the end calls onLoadNextPage
 * and loads the page after mPageId. Each load enqueues a request, and its result reaches the
 * recycler view only while canUpdateUi() holds. mPageId advances only when a page succeeds. The
 * latest request is kept so onDestroyView can cancel it.
 */
package com.ximalaya.ting.himalaya.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;

import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.RecommendDetailAdapter;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;
import com.ximalaya.ting.himalaya.data.response.BaseListModel;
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
 * The albums recommended to the listener ("you may like"), paged; a tap opens the album.
 */
public class RecommendDetailFragment extends ToolBarFragment<IPresenter> implements RefreshListener, LoadNextPageListener {

    /**
     * Sent with every request as the number of albums per page.
     */
    private static final int PAGE_SIZE = 20;

    private RefreshLoadMoreRecyclerView mRecyclerView;
    private String mTitle;
    private int mPageId;
    /**
     * The same list instance is handed to the adapter in onViewCreated, so it is final and never
     * reassigned.
     */
    private final List<AlbumModel> mAlbums = new ArrayList<>();
    private Call<?> mCall;

    /**
     * With empty arguments there is no title, so the toolbar falls back to the tab_for_you string.
     */
    public static RecommendDetailFragment newInstance() {
        RecommendDetailFragment fragment = new RecommendDetailFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * The title goes under key_title, the key readArguments reads back.
     */
    public static void launch(BaseFragment from, String title, ViewDataModel dataModel) {
        FragmentIntent intent = new FragmentIntent(from, RecommendDetailFragment.class);
        Bundle args = new Bundle();
        args.putString("key_title", title);
        args.putParcelable("key_view_data_model", dataModel);
        intent.setArguments(args);
        from.startFragment(intent);
    }

    @Override
    protected void readArguments(@NonNull Bundle args) {
        mTitle = args.getString("key_title");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_common;
    }

    @Override
    protected String getPageType() {
        return "you-may-like";
    }

    @Override
    protected CharSequence getToolbarTitle() {
        // A missing or empty title uses the default string.
        return TextUtils.isEmpty(mTitle) ? getStringSafe(R.string.tab_for_you) : mTitle;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RefreshLoadMoreRecyclerView) view.findViewById(R.id.rv_common);
        mRecyclerView.setAdapter(new RecommendDetailAdapter(this, mAlbums));
        mRecyclerView.bindSwipeRefreshLayout((SwipeRefreshLayout) view.findViewById(R.id.swipe_layout));
        mRecyclerView.setOnRefreshListener(this);
        mRecyclerView.setOnLoadNextPageListener(this);
        // The refresh starts only after the listeners are set, so the first load comes through
        // onRefresh.
        mRecyclerView.performRefresh();
    }

    @Override
    public void onRefresh() {
        load(1);
    }

    @Override
    public void onLoadNextPage() {
        // Example: after page 2 loads, mPageId is 2 and this asks for page 3. If page 3 fails,
        // mPageId stays 2, so the next attempt asks for page 3 again.
        load(mPageId + 1);
    }

    private void load(final int pageId) {
        Call<BaseListModel<AlbumModel>> call = HttpManager.getInstance().getService()
                .getAlbumsYouLike(ApiConstants.getApiAlbumsYouLike(), StringUtils.getCountryId(), pageId, PAGE_SIZE);
        // Only the most recent request is held for cancelling.
        mCall = call;
        call.enqueue(new HttpCallback<BaseListModel<AlbumModel>>() {
            @Override
            public void onSuccess(BaseListModel<AlbumModel> data) {
                // Results that arrive after the view can no longer be updated are dropped, leaving
                // mPageId unchanged.
                if (canUpdateUi()) {
                    mPageId = pageId;
                    // The second argument says whether more pages remain: pageId 2 of maxPageId 3
                    // gives true, while 3 of 3 gives false and stops further page loads.
                    mRecyclerView.notifyLoadSuccess(data.list, data.pageId < data.maxPageId);
                }
            }

            @Override
            public void onError(String code, String msg) {
                if (canUpdateUi()) {
                    // A network error code is passed on as -1; every other error is passed on as
                    // -3.
                    mRecyclerView.notifyLoadError(HttpCallback.CODE_NETWORK.equals(code) ? -1 : -3);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The pending request is cancelled when the view goes away.
        if (mCall != null) {
            mCall.cancel();
        }
        super.onDestroyView();
    }
}
