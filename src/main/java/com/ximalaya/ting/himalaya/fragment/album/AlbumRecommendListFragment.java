/*
 * Shows a paged list of albums tied to one album: either albums like it or its author's other
 * albums, chosen by the page type in the arguments. The static starters all lead to open, which
 * adds the type, the album id and the tracking model to a bundle that readArguments reads back.
 * Pull-to-refresh loads page 1, and load-more asks for the page after the last one that arrived.
 * Both go through loadPage, whose path and parameters depend on the type. Requests are tagged with
 * the fragment and cancelled in onDestroyView.
 */
package com.ximalaya.ting.himalaya.fragment.album;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;

import com.evbevo.ting.base.network.ApiCallback;
import com.evbevo.ting.base.network.ApiClient;
import com.evbevo.ting.base.network.BaseResponse;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.GuessYouLikeAdapter;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;
import com.ximalaya.ting.himalaya.data.response.BaseListModel;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarFragment;
import com.ximalaya.ting.himalaya.listener.LoadNextPageListener;
import com.ximalaya.ting.himalaya.listener.RefreshListener;
import com.ximalaya.ting.himalaya.presenter.IPresenter;
import com.ximalaya.ting.himalaya.widget.RefreshLoadMoreRecyclerView;
import com.ximalaya.ting.oneactivity.FragmentIntent;

import java.util.ArrayList;

import butterknife.BindView;

/**
 * A paged list of albums tied to one album: its author's other albums, or albums like it in the
 * listener's country.
 */
public class AlbumRecommendListFragment extends ToolBarFragment<IPresenter> implements RefreshListener, LoadNextPageListener {

    static final int TYPE_SIMILAR = 1;
    static final int TYPE_AUTHOR = 2;
    /**
     * The author list path; similar albums use ApiConstants.PATH_RECOMMEND_ALBUMS instead.
     */
    static final String PATH_AUTHOR_ALBUMS = "imobile/album/authorAlbums";
    private static final int PAGE_SIZE = 20;

    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeLayout;
    @BindView(R.id.rv_common)
    RefreshLoadMoreRecyclerView mRecyclerView;

    private int mType;
    private long mAlbumId;
    private String mCountry;
    private String mNickname;
    /**
     * The last page that arrived. It is updated only on success, so a failed load-more retries the
     * same page.
     */
    private int mPageId;

    /** Similar albums of the album, for the listener's country. */
    public static void start(BaseFragment host, long albumId, String country, ViewDataModel viewDataModel) {
        // Does the same as startSimilarAlbums.
        startSimilarAlbums(host, albumId, country, viewDataModel);
    }

    public static void startSimilarAlbums(BaseFragment host, long albumId, String country, ViewDataModel viewDataModel) {
        Bundle bundle = new Bundle();
        bundle.putString("key_country", country);
        open(host, TYPE_SIMILAR, albumId, bundle, viewDataModel);
    }

    /** The other albums of the album's author; nickname names the page. */
    public static void startAuthorAlbums(BaseFragment host, long albumId, String nickname, ViewDataModel viewDataModel) {
        Bundle bundle = new Bundle();
        bundle.putString("key_nickname", nickname);
        open(host, TYPE_AUTHOR, albumId, bundle, viewDataModel);
    }

    private static void open(BaseFragment host, int type, long albumId, Bundle bundle, ViewDataModel viewDataModel) {
        // Without a host there is nothing to start from, so the call is dropped.
        if (host == null) {
            return;
        }
        FragmentIntent intent = new FragmentIntent(host, AlbumRecommendListFragment.class);
        // Written into the caller's bundle after the caller's own key, so each starter adds only
        // what its type needs.
        bundle.putInt("key_page_type", type);
        bundle.putLong("key_album_id", albumId);
        bundle.putParcelable("key_view_data_model", viewDataModel);
        intent.setArguments(bundle);
        host.startFragment(intent);
    }

    @Override
    protected void readArguments(@NonNull Bundle bundle) {
        // A missing type falls back to similar albums.
        mType = bundle.getInt("key_page_type", TYPE_SIMILAR);
        mAlbumId = bundle.getLong("key_album_id");
        mCountry = bundle.getString("key_country");
        mNickname = bundle.getString("key_nickname");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_recommend_list;
    }

    @Override
    protected String getPageType() {
        return mType == TYPE_AUTHOR ? "author-albums" : "similar-albums";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mType == TYPE_AUTHOR) {
            // An empty or missing nickname becomes "", and trim drops any leading or trailing
            // spaces the formatted title would then carry.
            setTitle(getString(R.string.more_from_author, TextUtils.isEmpty(mNickname) ? "" : mNickname).trim());
        } else {
            setTitle(R.string.similar_albums);
        }
        GuessYouLikeAdapter adapter = new GuessYouLikeAdapter(this, new ArrayList<AlbumModel>());
        adapter.setViewDataModel(screenDataModel);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.bindSwipeRefreshLayout(mSwipeLayout);
        mRecyclerView.setOnRefreshListener(this);
        mRecyclerView.setOnLoadNextPageListener(this);
        mRecyclerView.performRefresh(false);
    }

    @Override
    public void onRefresh() {
        loadPage(1);
    }

    @Override
    public void onLoadNextPage() {
        loadPage(mPageId + 1);
    }

    private void loadPage(final int pageId) {
        ApiClient.RequestBuilder request = ApiClient.getInstance()
                .get(mType == TYPE_AUTHOR ? PATH_AUTHOR_ALBUMS : ApiConstants.PATH_RECOMMEND_ALBUMS)
                .tag(this)
                .param("albumId", mAlbumId)
                .param("pageId", pageId)
                .param("pageSize", PAGE_SIZE);
        // Only the similar list is filtered by country, and only when one was passed; the author
        // list never sends countryId.
        if (mType == TYPE_SIMILAR && mCountry != null) {
            request.param("countryId", mCountry);
        }
        request.execute(new ApiCallback<BaseListModel<AlbumModel>>() {
            @Override
            protected void onSuccess(BaseListModel<AlbumModel> response) {
                if (!canUpdateUi()) {
                    return;
                }
                // The page number comes from this request: after page 2 arrives, the next
                // load-more asks for page 3.
                mPageId = pageId;
                // A missing list counts as an empty page. More pages remain while pageId is below
                // maxPageId, so page 2 of 5 keeps paging and page 5 of 5 stops.
                mRecyclerView.notifyLoadSuccess(response.list == null ? new ArrayList<AlbumModel>() : response.list,
                        response.pageId < response.maxPageId);
            }

            @Override
            protected void onFailure(BaseResponse response) {
                if (canUpdateUi()) {
                    // Passes the server's ret code to the list's error state.
                    mRecyclerView.notifyLoadError(response.getRet());
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Cancels any page still in flight. Callbacks that already came back are stopped by their
        // canUpdateUi checks.
        ApiClient.getInstance().cancel(this);
        super.onDestroyView();
    }
}
