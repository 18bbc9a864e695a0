/*
 * Shows the playlists of one content card as a paged, pull-to-refresh list and reports which
 * playlists the user actually looked at. launch packs the card id and title into arguments that
 * readArguments reads back. onViewCreated then starts a background handler thread, wires up the
 * list and triggers the first refresh; the presenter's results come back through onPlaylistsLoaded
 * or onLoadError. Both scroll idles and page resumes feed reportImpressions, which posts work to
 * that thread and shares the adapter's rows, the last loaded card data and the view data model
 * with it. onDestroyView stops the thread and the collect-change listener, so each created view
 * needs a matching destroy.
 */
package com.ximalaya.ting.himalaya.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.PlaylistListAdapter;
import com.ximalaya.ting.himalaya.adapter.base.RecyclerAdapterWrapper;
import com.ximalaya.ting.himalaya.contract.PlaylistListView;
import com.ximalaya.ting.himalaya.presenter.CardPlaylistPresenter;
import com.ximalaya.ting.himalaya.data.CardData;
import com.ximalaya.ting.himalaya.data.response.playlist.PlaylistModel;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarFragment;
import com.ximalaya.ting.himalaya.listener.LoadNextPageListener;
import com.ximalaya.ting.himalaya.listener.RefreshListener;
import com.ximalaya.ting.himalaya.manager.CommonPlaylistManager;
import com.ximalaya.ting.himalaya.widget.RefreshLoadMoreRecyclerView;
import com.ximalaya.ting.oneactivity.FragmentIntent;

import java.util.ArrayList;
import java.util.List;

public class CardPlaylistDetailFragment extends ToolBarFragment<CardPlaylistPresenter> implements PlaylistListView<PlaylistModel>, LoadNextPageListener, RefreshListener {
    /**
     * Recreated with each view in onViewCreated; reportImpressions reads the visible rows from it.
     */
    private PlaylistListAdapter adapter;
    /**
     * Card whose playlists are loaded; it is -1 when the arguments carry none, and getCardIdText
     * sends it as text.
     */
    private int cardId;
    private String title;
    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeLayout;
    @BindView(R.id.rv_common)
    RefreshLoadMoreRecyclerView mRecyclerView;
    /**
     * Last non-empty card response; reportImpressions takes the section type and title from it and
     * reports nothing while it is still null.
     */
    private CardData cardData;
    /**
     * Bound to scrollThread's looper, so all impression work runs off the main thread; its pending
     * posts are cleared before each new scroll report.
     */
    private Handler scrollHandler;

    /**
     * Each view owns one thread, created and started in onViewCreated and quit in onDestroyView;
     * a HandlerThread cannot be restarted once quit.
     */
    private HandlerThread scrollThread = new HandlerThread("ScrollImpression");
    /**
     * Backing list handed to the adapter and searched by the collect-change listener.
     */
    private final List<PlaylistModel> playlists = new ArrayList<>();
    /**
     * Count of pages loaded so far: a refresh resets it to 1 and each next page adds one, so the
     * next request asks for pageNumber + 1.
     */
    private int pageNumber = 0;
    /**
     * A page holds 18 items; this value is both the request size and the threshold that decides
     * whether a refresh has more to fetch.
     */
    private final int pageSize = 3 * 3 * 2;
    /**
     * Opens this fragment from host, storing the card id, title and tracking model under the keys
     * readArguments expects; the title is optional because onViewCreated sets it only when it is
     * non-empty.
     */
    public static void launch(BaseFragment host, String title, int cardId, ViewDataModel dataModel) {
        FragmentIntent intent = new FragmentIntent(host, CardPlaylistDetailFragment.class);
        Bundle bundle = new Bundle();
        bundle.putInt("key_card_id", cardId);
        bundle.putString("key_title", title);
        bundle.putParcelable("key_view_data_model", dataModel);
        intent.setArguments(bundle);
        host.startFragment(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_common;
    }

    @Override
    protected String getPageName() {
        return "playlist-selection";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!TextUtils.isEmpty(title)) {
            setToolbarTitle(title);
        }
        ViewCompat.setNestedScrollingEnabled(mRecyclerView, true);
        scrollThread = new HandlerThread("ScrollImpression");
        scrollThread.start();
        // The handler must be created after start(), since getLooper() returns null for a thread
        // that was never started.
        scrollHandler = new Handler(scrollThread.getLooper());
        adapter = new PlaylistListAdapter(this, playlists, 1);
        mRecyclerView.setAdapter(adapter);
        adapter.setViewDataModel(viewDataModel);
        mRecyclerView.setOnRefreshListener(this);
        mRecyclerView.bindSwipeRefreshLayout(mSwipeLayout);
        mRecyclerView.setOnLoadNextPageListener(this);
        // Reports impressions only when scrolling comes to rest after real movement; the scrolled
        // flag stops idle-state changes without any movement from reporting again.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean scrolled = false;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrolled = true;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolled) {
                    scrolled = false;
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    // Drops any report still waiting from an earlier rest, so only the latest
                    // resting position is reported, one second later.
                    scrollHandler.removeCallbacksAndMessages(null);
                    reportImpressions(layoutManager, false);
                }
            }
        });
        // Starts the first load; its result arrives in onPlaylistsLoaded with the refresh load
        // type.
        mRecyclerView.performRefresh();
        // Paired with the removal in onDestroyView.
        CommonPlaylistManager.addPlaylistChangeListener(playlistChangeListener);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CommonPlaylistManager.removePlaylistChangeListener(playlistChangeListener);
        // Pending reports are cleared before the thread stops; a recreated view starts a new
        // thread in onViewCreated.
        scrollHandler.removeCallbacksAndMessages(null);
        scrollThread.quit();
    }

    @Override
    protected void readArguments(@NonNull Bundle arguments) {
        // A missing card id falls back to -1, and that value is passed to the presenter unchanged.
        cardId = arguments.getInt("key_card_id", -1);
        title = arguments.getString("key_title");
    }

    @Override
    protected void initPresenter() {
        presenter = new CardPlaylistPresenter(this);
    }

    @Override
    public void onPlaylistsLoaded(CardData<PlaylistModel> cardData) {
        if (cardData != null && cardData.getContentList() != null && !cardData.getContentList().isEmpty()) {
            this.cardData = cardData;
            boolean hasMore = false;
            switch (mRecyclerView.getCurrentLoadType()) {
                case RefreshLoadMoreRecyclerView.LOAD_TYPE_REFRESH:
                    pageNumber = 1;
                    hasMore = cardData.getTotalCount() > pageSize;
                    break;
                case RefreshLoadMoreRecyclerView.LOAD_TYPE_NEXT_PAGE:
                    pageNumber++;
                    hasMore = !cardData.getContentList().isEmpty();
                    break;
            }
            mRecyclerView.notifyLoadSuccess(cardData.getContentList(), hasMore);
            if (pageNumber == 1) {
                // Triggers a scroll so the scroll listener reports the first page's impressions
                mRecyclerView.smoothScrollBy(0, -1);
            }
        } else {
            mRecyclerView.notifyLoadSuccess(new ArrayList<>(), false);
        }
    }

    @Override
    public void onLoadError(int errorCode, String errorMessage) {
        // Only the error code reaches the list; the message is not shown here.
        mRecyclerView.notifyLoadError(errorCode);
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from page 1 and asks for a full page of pageSize items.
        presenter.loadCardData(2, cardId, 1, pageSize);
    }

    @Override
    public void onLoadNextPage() {
        // Asks for the page after the last one counted in pageNumber.
        presenter.loadCardData(2, cardId, pageNumber + 1, pageSize);
    }

    @Override
    protected String getCardIdText() {
        return String.valueOf(cardId);
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        // On resume, the rows already on screen are reported at once, without the one-second wait.
        reportImpressions(mRecyclerView.getLayoutManager(), true);
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return true;
    }

    /**
     * 收藏或取消收藏显示在详情页时给予回调
     */
    private CommonPlaylistManager.PlaylistChangeListener playlistChangeListener = new CommonPlaylistManager.PlaylistChangeListener() {
        @Override
        public void onPlaylistChanged(long playlistId) {

        }

        @Override
        public void onCollectChanged(long playlistId, boolean isCollected) {
            // Marks only the first playlist with a matching id; an unknown id changes nothing.
            for (PlaylistModel item : playlists) {
                if (item.getPlaylistId() == playlistId) {
                    item.setCollected(isCollected);
                    break;
                }
            }
        }
    };

    /**
     * Posts an impression report for the rows between the first and last visible positions, one
     * second after scrolling or at once on resume. Nothing is posted for layout managers other
     * than LinearLayoutManager, or when no row or only one position is visible.
     */
    void reportImpressions(RecyclerView.LayoutManager layoutManager, boolean isImmediate) {
        if (layoutManager instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            final int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
            final int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
            if (firstVisible == lastVisible || firstVisible == -1 || lastVisible == -1) {
                return;
            }
            scrollHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Skips the report if the visible range moved during the delay, so rows
                        // the user merely scrolled past are not counted.
                        if (firstVisible != linearLayoutManager.findFirstVisibleItemPosition() || lastVisible != linearLayoutManager.findLastVisibleItemPosition()) {
                            return;
                        }
                        List<PlaylistModel> items = adapter.getData();
                        if (cardData == null || items == null || items.size() == 0 || firstVisible < 0 || lastVisible < 0) {
                            return;
                        }
                        JsonObject item_list = new JsonObject();
                        item_list.addProperty("index", "0");
                        item_list.addProperty("type", "channel");
                        item_list.addProperty("section_type", cardData.getTrackingType());
                        item_list.addProperty("section_name", cardData.getTitle());
                        JsonArray idList = new JsonArray();
                        int headerCount = 0;
                        if (mRecyclerView.getAdapter() instanceof RecyclerAdapterWrapper) {
                            RecyclerAdapterWrapper wrapper = (RecyclerAdapterWrapper) mRecyclerView.getAdapter();
                            headerCount = wrapper.getHeadersCount();
                        }

                        // Subtracts the header rows to turn adapter positions into data indexes,
                        // then clamps them to the data. Example: with one header, positions 1 to 4
                        // visible and three items, start is 0 and end is min(3, 2) = 2.
                        int start = Math.max(firstVisible - headerCount, 0);
                        int end = Math.min(lastVisible - headerCount, items.size() - 1);
                        if (items.size() > end && start >= 0 && end >= start) {
                            for (int i = start; i <= end; i++) {
                                PlaylistModel item = items.get(i);
                                JsonObject element = new JsonObject();
                                // The index is the playlist's position in the loaded data, not its
                                // position on screen.
                                element.addProperty("index", String.valueOf(i));
                                element.addProperty("id", String.valueOf(item.getPlaylistId()));
                                idList.add(element);
                            }
                        }
                        item_list.add("id_list", idList);
                        ViewDataModel impressionDataModel = viewDataModel.cloneBaseDataModel();
                        impressionDataModel.properties.put("item_list", item_list);
                        // The event carries one section at index 0, whose id_list holds the
                        // visible playlists.
                        new DataTrack.Builder().event("Scroll Impression").viewDataModel(impressionDataModel).build();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }, isImmediate ? 0 : 1000);
        }

    }
}
