/*
 * Shows a card's albums as a three-column grid with swipe-to-refresh and page-by-page loading. The
 * recycler view drives loading: it calls onRefresh or onLoadNextPage, each of which asks the
 * presenter for one page of pageSize items. The presenter answers through onDataLoaded or onError,
 * and both hand the result back to the view. The albums list is the one given to the adapter, so
 * the subscribe listener can change an album's subscribed flag and redraw that one cell. The
 * listener is added in onViewCreated and removed in onDestroyView, so it only runs while the view
 * exists.
 */
package com.ximalaya.ting.himalaya.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.BindView;

import com.evbevo.ting.datatrack.AlbumModel;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.CardChannelDetailAdapter;
import com.ximalaya.ting.himalaya.contract.PlaylistListView;
import com.ximalaya.ting.himalaya.presenter.CardPlaylistPresenter;
import com.ximalaya.ting.himalaya.data.CardData;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarFragment;
import com.ximalaya.ting.himalaya.listener.LoadNextPageListener;
import com.ximalaya.ting.himalaya.listener.RefreshListener;
import com.ximalaya.ting.himalaya.manager.MyGridLayoutManager;
import com.ximalaya.ting.himalaya.manager.SubscribeChangeManager;
import com.ximalaya.ting.himalaya.widget.RefreshLoadMoreRecyclerView;
import com.ximalaya.ting.oneactivity.FragmentIntent;
import com.ximalaya.ting.oneactivity.OneActivity;

import java.util.ArrayList;
import java.util.List;

public class CardChannelDetailFragment extends ToolBarFragment<CardPlaylistPresenter> implements PlaylistListView<AlbumModel>, RefreshListener, LoadNextPageListener {

    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeLayout;
    @BindView(R.id.rv_common)
    RefreshLoadMoreRecyclerView mRecyclerView;

    private String title;
    private int cardId;
    private CardChannelDetailAdapter adapter;
    /**
     * The last page that loaded successfully. It is 0 until the first refresh succeeds, then 1,
     * then one higher after each successful next-page load.
     */
    private int currentPage = 0;
    /**
     * Number of items asked for per load, and also the threshold that onDataLoaded uses for
     * hasMore after a refresh.
     */
    private final int pageSize = 18;

    /**
     * The same instance is passed to the adapter, so a change to an item here shows in the grid
     * once updateItem is called for its position.
     */
    private final List<AlbumModel> albums = new ArrayList<>();

    /**
     * Pushes this fragment above the activity's current top fragment, with the card id, title and
     * view data model in the arguments bundle.
     */
    public static void start(OneActivity oneActivity, String title, int cardId, ViewDataModel viewDataModel) {
        FragmentIntent intent = new FragmentIntent(oneActivity.getTopFragment(),
                CardChannelDetailFragment.class);
        Bundle bundle = new Bundle();
        bundle.putInt("key_card_id", cardId);
        bundle.putString("key_title", title);
        bundle.putParcelable("key_view_data_model", viewDataModel);
        intent.setArguments(bundle);
        oneActivity.startFragment(intent);
    }

    @Override
    protected void readArguments(@NonNull Bundle bundle) {
        // These keys must match the ones written in start; a missing card id reads as 0.
        cardId = bundle.getInt("key_card_id");
        title = bundle.getString("key_title");
    }

    @Override
    protected void createPresenter() {
        mPresenter = new CardPlaylistPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_common_with_padding;
    }

    @Override
    public void onRefresh() {
        // A refresh always asks for page 1, whatever currentPage holds at the time.
        mPresenter.loadCardData(1, cardId, 1, pageSize);
    }

    @Override
    public void onLoadNextPage() {
        // currentPage only moves forward in onDataLoaded, so a failed next-page load is requested
        // again with the same page number.
        mPresenter.loadCardData(1, cardId, currentPage + 1, pageSize);
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolBarTitle(title);
        mRecyclerView.setShouldRefreshPartWhenLoadMore(true);
        mRecyclerView.setLayoutManager(new MyGridLayoutManager(mContext, 3));
        mRecyclerView.setShouldRefreshPartWhenLoadMore(true);
        mRecyclerView.setAdapter(adapter = new CardChannelDetailAdapter(this, albums));
        adapter.setViewDataModel(mViewDataModel);
        mRecyclerView.bindSwipeRefreshLayout(mSwipeLayout);
        mRecyclerView.setOnRefreshListener(this);
        mRecyclerView.setOnLoadNextPageListener(this);
        // Starts the first load only after the adapter and both load listeners are in place.
        mRecyclerView.performRefresh();

        SubscribeChangeManager.addSubscribeChangeListener(subscribeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SubscribeChangeManager.removeSubscribeChangeListener(subscribeListener);
    }

    /**
     * Ignores subscribe changes that failed. Otherwise it finds the first album with the matching
     * id, sets its flag and redraws only that position, stopping at the first match.
     */
    private SubscribeChangeManager.SubscribeChangeListener subscribeListener = new SubscribeChangeManager.SubscribeChangeListener() {
        @Override
        public void onSubscribeStateChanged(boolean isSuccess, long albumId, boolean isSubscribe) {
            if (!isSuccess) {
                return;
            }
            for (int i = 0; i < albums.size(); i++) {
                AlbumModel albumModel = albums.get(i);
                if (albumModel.getAlbumId() == albumId) {
                    albumModel.setSubscribed(isSubscribe);
                    adapter.updateItem(i);
                    break;
                }
            }
        }
    };

    @Override
    public void onDataLoaded(CardData<AlbumModel> data) {
        if (data == null) {
            // A null result still ends the pending load, with no items and no further pages.
            mRecyclerView.notifyLoadSuccess(null, false);
            return;
        }

        boolean hasMore = false;
        // Example: on a refresh with a total of 40, hasMore is 40 > 18, so true; a total of 18
        // gives false. On a next page, hasMore stays true until a page comes back empty. Any other
        // load type leaves hasMore false and currentPage unchanged.
        switch (mRecyclerView.getCurrentLoadType()) {
            case RefreshLoadMoreRecyclerView.LOAD_TYPE_REFRESH:
                currentPage = 1;
                // The title from the result replaces the one passed in the arguments.
                setToolBarTitle(data.getTitle());
                hasMore = data.getTotalCount() > pageSize;
                break;

            case RefreshLoadMoreRecyclerView.LOAD_TYPE_NEXT_PAGE:
                currentPage++;
                hasMore = !data.getContentList().isEmpty();
                break;

            default:
                break;
        }

        mRecyclerView.notifyLoadSuccess(data.getContentList(), hasMore);
    }

    @Override
    public void onError(int code, String msg) {
        // Only the error code is passed on to the view; msg is dropped.
        mRecyclerView.notifyLoadError(code);
    }

    @Override
    protected String getPageTag() {
        return String.valueOf(cardId);
    }

    @Override
    protected String getPageType() {
        return "manual-selection";
    }
}
