/*
 * Shows the signed-in user's favorited tracks in a paged, pull-to-refresh list. The presenter
 * loads pages and passes the results back to the recycler view. A refresh asks for page 1. A
 * next-page request is worked out from the loaded count plus a running count of items that earlier
 * pages left out. The shared tracks list backs the adapter, and listeners for like, favorite,
 * comment-count and authorization changes edit it in place. Those listeners are registered in
 * onViewCreated and removed in onDestroyView. A player snapshot listener, held only between page
 * resume and pause, keeps the visible play icons current.
 */
package com.ximalaya.ting.himalaya.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.BindView;

import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.CommonTrackAdapter;
import com.ximalaya.ting.himalaya.rx.bus.RxBus;
import com.ximalaya.ting.himalaya.contract.IFavoriteListView;
import com.ximalaya.ting.himalaya.presenter.FavoriteListPresenter;
import com.ximalaya.ting.himalaya.data.EmptyPageProperty;
import com.ximalaya.ting.himalaya.data.event.LoginStateChangeEvent;
import com.ximalaya.ting.himalaya.data.response.BaseListModel;
import com.ximalaya.ting.himalaya.data.response.favorite.FavoriteItemResult;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarFragment;
import com.ximalaya.ting.android.framework.commoninterface.IHandleOk;
import com.ximalaya.ting.himalaya.listener.LikeChangeListener;
import com.ximalaya.ting.himalaya.listener.OnRefreshListener;
import com.ximalaya.ting.himalaya.listener.OnLoadNextPageListener;
import com.ximalaya.ting.himalaya.manager.AuthorizeChangeManager;
import com.ximalaya.ting.himalaya.manager.CommentChangeManager;
import com.ximalaya.ting.himalaya.manager.FavoriteChangeManager;
import com.ximalaya.ting.himalaya.manager.LikeChangeManager;
import com.ximalaya.ting.himalaya.player.PlaySnapshotListener;
import com.ximalaya.ting.himalaya.player.PlayerEventDispatcher;
import com.ximalaya.ting.himalaya.utils.ToolUtils;
import com.ximalaya.ting.himalaya.widget.CommonTrackItemView;
import com.ximalaya.ting.himalaya.widget.RefreshLoadMoreRecyclerView;
import com.ximalaya.ting.oneactivity.FragmentIntent;
import com.ximalaya.ting.player.Snapshot;
import com.ximalaya.ting.player.Player;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class FavoriteListFragment extends ToolBarFragment<FavoriteListPresenter> implements IFavoriteListView,
        OnRefreshListener, OnLoadNextPageListener {


    /**
     * Opens this fragment from the given fragment, passing the view data model in the argument
     * bundle.
     */
    public static void start(BaseFragment mainActivity, ViewDataModel dataModel) {
        FragmentIntent fragmentIntent = new FragmentIntent(mainActivity, FavoriteListFragment.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_view_data_model", dataModel);
        fragmentIntent.setArguments(bundle);
        mainActivity.startFragment(fragmentIntent);
    }

    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeLayout;
    @BindView(R.id.rv_common)
    RefreshLoadMoreRecyclerView mRecyclerView;


    private CommonTrackAdapter adapter;
    /**
     * Number of items asked for on a full page, and the divisor in the page arithmetic of
     * onLoadNextPage.
     */
    private final int pageSize = 20;
    /**
     * This same list instance is handed to the adapter in onViewCreated, so the change listeners
     * below edit the adapter's data directly.
     */
    private List<Track> tracks = new ArrayList<>();
    /**
     * Running total of slots a page reported in pageSize but did not return. It is reset on page 1
     * and added to on later pages. Example: page 1 with pageSize 20 and 18 items sets it to 2.
     */
    private int missingCount = 0;
    /**
     * Finds the first track with a matching data id and copies the thumb state onto it. An
     * incoming thumb-up count of -1 means no absolute count, so the local count moves by one: down
     * when thumb is 0, up otherwise. Example: a local count of 5 and an incoming track with -1 and
     * thumb 1 gives 6.
     */
    private LikeChangeListener likeChangeListener = new LikeChangeListener() {
        @Override
        public void onLikeChanged(Track track) {
            int size = tracks.size();
            for (int i = 0; i < size; i++) {
                Track t = tracks.get(i);
                if (track == null || t == null) {
                    continue;
                }

                if (track.getDataId() == t.getDataId()) {
                    if (track.getThumbUpCounts() == -1L) {
                        if (track.getThumb() == 0) {
                            t.setThumbUpCounts(t.getThumbUpCounts() - 1);
                        } else {
                            t.setThumbUpCounts(t.getThumbUpCounts() + 1);
                        }
                    } else {
                        t.setThumbUpCounts(track.getThumbUpCounts());
                    }

                    t.setThumb(track.getThumb());
                    adapter.updateItem(i);
                    break;
                }
            }
        }
    };

    /**
     * Refreshes the play icon only on the child rows currently attached to the recycler view.
     */
    private PlaySnapshotListener playerSnapshotListener = new PlaySnapshotListener() {
        @Override
        public void onSnapshotChanged(@NonNull Snapshot snapshot) {
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                View view = mRecyclerView.getChildAt(i);
                CommonTrackItemView trackItemView = view.findViewById(R.id
                        .view_common_track);
                if (trackItemView != null) {
                    trackItemView.refreshPlayIcon(false, snapshot);
                }
            }
        }
    };
    /**
     * Ignores events whose isFavorite is false. Otherwise it removes the first track with the
     * matching id from the shared list and reloads the recycler view from the shortened list.
     */
    private FavoriteChangeManager.FavoriteChangeListener favoriteChangeListener = new FavoriteChangeManager.FavoriteChangeListener() {
        @Override
        public void onFavoriteStateChanged(boolean isFavorite, long trackId, boolean positive) {
            if(!isFavorite){
                return;
            }
            for(int i = 0;i<tracks.size();i ++){
                Track track = tracks.get(i);
                if(track.getDataId() == trackId){
                    track.setLike(positive);
                    tracks.remove(i);
                    mRecyclerView.setNewData(tracks);
                    break;
                }
            }
        }
    };
    /**
     * Updates every track of the matching album rather than stopping at the first, because several
     * tracks can share an album. Free tracks are skipped, so only paid tracks get the new
     * authorization flag.
     */
    private AuthorizeChangeManager.AuthorizeChangeListener authorizeChangeListener = new AuthorizeChangeManager.AuthorizeChangeListener() {
        @Override
        public void onAuthorizeChanged(long albumId, boolean isAuthorized,AuthorizeChangeManager.ContinuousSubscribeStatus continuousSubscribeStatus) {
            for(int i = 0;i<tracks.size();i++){
                Track track = tracks.get(i);
                if(track.getAlbum() != null && track.getAlbum().getAlbumId() == albumId){
                    if(!track.isFree()){
                        track.setAuthorized(isAuthorized);
                        adapter.updateItem(i);
                    }
                }
            }
        }
    };

    /**
     * Applies only successful comment-count changes, to the first track with the matching id, with
     * the count narrowed to int. Comment-like and reply-count events are ignored.
     */
    private CommentChangeManager.CommentChangeListener commentChangeListener = new CommentChangeManager.CommentChangeListener() {
        @Override
        public void onCommentCountChanged(boolean isSuccess, long trackId, long commentCount) {
            if (!isSuccess) {
                return;
            }

            int size = tracks.size();
            for (int i = 0; i < size; i++) {
                Track track = tracks.get(i);
                if (track != null && trackId == track.getDataId()) {
                    track.setCommentCount((int) commentCount);
                    adapter.updateItem(i);
                    break;
                }
            }
        }

        @Override
        public void onLikeStateChanged(long commentId, boolean praised, long praisedCount) {

        }

        @Override
        public void onReplyCountChanged(long commentId, long replyCount) {
        }
    };

    @Override
    protected void createPresenter() {
        presenter = new FavoriteListPresenter(this);
    }

    /**
     * A signed-out user gets an empty result with no more pages once the view is ready, so the
     * empty page shows. A signed-in user gets page 1.
     */
    @Override
    public void onRefresh() {
        if (LoginManager.getInstance().isNotLoggedIn()) {
            doOnReady(new IHandleOk() {
                @Override
                public void onReady() {
                    mRecyclerView.notifyLoadSuccess(new ArrayList<Track>(), false);
                }
            });
        } else {
            presenter.loadFavorites(1, pageSize);
        }
    }

    @Override
    public void onLoadNextPage() {
        int currentPage;
        // Once earlier pages came back short, continue one item at a time
        if ((tracks.size() + missingCount) % pageSize == 0) {
            // Loaded plus missing is an exact multiple of pageSize, so a whole next page is asked
            // for. Example: 40 loaded and 0 missing gives page 3 of 20.
            currentPage = (tracks.size() + missingCount) / pageSize + 1;
            presenter.loadFavorites(currentPage, pageSize);
        } else {
            // Here the page number is the item position, with a page size of 1. Example: 35 tracks
            // plus 3 missing gives page 39 of size 1.
            currentPage = tracks.size() + missingCount + 1;
            presenter.loadFavorites(currentPage, 1);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.favorite_episodes);

        mRecyclerView.setShouldRefreshPartWhenLoadMore(true);
        // The adapter wraps the shared tracks list.
        mRecyclerView.setAdapter(adapter = new CommonTrackAdapter(this, tracks));
        adapter.setViewDataModel(viewDataModel);
        mRecyclerView.bindSwipeRefreshLayout(mSwipeLayout);
        mRecyclerView.setFirstItemPositionToAllowScrollTop(30);
        mRecyclerView.setOnRefreshListener(this);
        mRecyclerView.setOnLoadNextPageListener(this);
        mRecyclerView.setNoContentPageProperty(EmptyPageProperty.NO_FAVORITES);

        // The sign-in button and the login-event subscription are set up only if the user is
        // signed out when the view is created.
        if (LoginManager.getInstance().isNotLoggedIn()) {
            mRecyclerView.setNoContentButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewDataModel dataModel = viewDataModel.cloneBaseDataModel();
                    dataModel.itemType = "sign in";
                    new DataTrack.Builder()
                            .event("Item Click")
                            .viewDataModel(dataModel)
                            .build();
                    ToolUtils.startLoginDialogActivity(activity, dataModel, "sign in:listen later");
                }
            });
            bindLoginStateEvent();
        }

        // performRefresh(false) below starts the first load. This delayed check turns on the swipe
        // spinner only if that load is still running 50 ms after the view is ready.
        doOnReady(new IHandleOk() {
            @Override
            public void onReady() {
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mRecyclerView.isLoading()) {
                            mSwipeLayout.setRefreshing(true);
                        }
                    }
                }, 50);
            }
        });

        mRecyclerView.performRefresh(false);

        // These four registrations are undone in onDestroyView.
        FavoriteChangeManager.addFavoriteChangeListener(favoriteChangeListener);
        LikeChangeManager.addLikeChangeManager(likeChangeListener);
        CommentChangeManager.addCommentChangeListener(commentChangeListener);
        AuthorizeChangeManager.addAuthorizeChangeListener(authorizeChangeListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_common;
    }

    @Override
    protected String getPageName() {
        return "library:listen-later";
    }

    /**
     * Syncs the visible play icons with the player's current snapshot before subscribing.
     * onPagePause removes the listener, so snapshot updates reach this fragment only while the
     * page is shown.
     */
    @Override
    public void onPageResume() {
        super.onPageResume();

        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View view = mRecyclerView.getChildAt(i);
            CommonTrackItemView trackItemView = view.findViewById(R.id
                    .view_common_track);
            if (trackItemView != null) {
                trackItemView.refreshPlayIcon(true, Player.getInstance().getSnapshot());
            }
        }
        PlayerEventDispatcher.addListener(playerSnapshotListener);

    }

    @Override
    public void onPagePause() {
        super.onPagePause();

        PlayerEventDispatcher.removeListener(playerSnapshotListener);
    }

    /**
     * Mirrors the listener registrations made in onViewCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        FavoriteChangeManager.removeFavoriteChangeListener(favoriteChangeListener);
        LikeChangeManager.removeLikeChangeManager(likeChangeListener);
        CommentChangeManager.removeCommentChangeListener(commentChangeListener);
        AuthorizeChangeManager.removeAuthorizeChangeListener(authorizeChangeListener);
    }

    /**
     * Converts each result to a Track before handing the page to the recycler view. Example: page
     * 1 with pageSize 20 and 18 items sets missingCount to 2, and a full page 2 leaves it at 2.
     * More pages remain while pageId is below maxPageId.
     */
    @Override
    public void showFavorites(BaseListModel<FavoriteItemResult> data) {
        List<FavoriteItemResult> datas = data.list;
        if (data.pageId == 1) {
            missingCount = data.pageSize - data.list.size();
        } else {
            missingCount += data.pageSize - data.list.size();
        }
        final List<Track> dataList = new ArrayList<>(datas.size());
        for (FavoriteItemResult itemResult : datas) {
            dataList.add(itemResult.convertToTrack());
        }
        boolean hasMore = data.pageId < data.maxPageId;
        mRecyclerView.notifyLoadSuccess(dataList, hasMore);
    }

    @Override
    public void showLoadError(int code, String msg) {
        // Only the error code is passed on; msg is not used.
        mRecyclerView.notifyLoadError(code);
    }

    /**
     * Subscribes to login state events on RxBus and registers the subscription with RxBus under
     * this fragment.
     */
    private void bindLoginStateEvent() {
        Subscription subscription = RxBus.getInstance().toObservable(LoginStateChangeEvent
                .class)
                .subscribe(new Action1<LoginStateChangeEvent>() {
                               @Override
                               public void call(LoginStateChangeEvent loginStateChangeEvent) {
                                   onLoginStateChanged(loginStateChangeEvent);
                               }
                           }
                );
        RxBus.getInstance().addSubscription(this, subscription);
    }


    /**
     * Any login state change starts a full refresh, and onRefresh then chooses between the empty
     * result and page 1.
     */
    private void onLoginStateChanged(LoginStateChangeEvent loginStateChangeEvent) {
        mRecyclerView.performRefresh();
    }

}
