/*
 * Shows a paged, refreshable list of the user's albums and tracks one selected album, which is
 * returned to the caller on back. readArguments seeds both the initial and the current selection
 * from the "album_id" argument. The presenter loads pages and answers through onAlbumsLoaded,
 * which marks the selected album in each page. selectAlbum moves the selection within the loaded
 * list. onBackPressed sends the id and title back only when the selection changed.
 */
package com.ximalaya.ting.himalaya.fragment.album;

import android.os.Bundle;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.album.AlbumChooseAdapter;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.callback.AlbumChooseView;
import com.ximalaya.ting.himalaya.data.ErrorPagePropertiesEnum;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;
import com.ximalaya.ting.himalaya.data.response.BaseListModel;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarRecycleViewFragment;
import com.ximalaya.ting.himalaya.presenter.AlbumChoosePresenter;
import com.ximalaya.ting.himalaya.utils.SnackbarUtil;
import com.ximalaya.ting.himalaya.widget.slidinguppanel.SlidingUpPanelLayout;

public class AlbumChooseFragment extends ToolBarRecycleViewFragment<AlbumChoosePresenter, AlbumModel, BaseRecyclerAdapter<AlbumModel>> implements AlbumChooseView {

    private long initialAlbumId;
    private long selectedAlbumId;


    /**
     * Page length used by both refresh and load-more, and by the page arithmetic in onLoadMore.
     */
    private final int pageSize = 20;

    public AlbumChooseFragment() {
    }

    /**
     * Builds the list adapter over the shared dataList and hands it this fragment.
     */
    @Override
    protected BaseRecyclerAdapter createAdapter() {
        return setupRefreshLayout();
    }

    public static AlbumChooseFragment newInstance(long albumId) {
        AlbumChooseFragment fragment = new AlbumChooseFragment();
        Bundle args = new Bundle();
        args.putLong("album_id", albumId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initView() {
        showHeaderState(R.string.nav_choose_album);
    }

    @Override
    public void onRefresh() {
        presenter.loadAlbums(1, pageSize);
    }

    /**
     * When the loaded count is a whole number of pages, it asks for the next full page. For
     * example, 40 items gives page 3 with size 20.
     */
    @Override
    protected void onLoadMore() {
        int page;
        int size;
        if (dataList.size() % pageSize == 0) {
            page = dataList.size() / pageSize + 1;
            size = pageSize;
        } else {
            page = dataList.size() + 1;
            size = 1;
        }

        presenter.loadAlbums(page, size);
    }


    protected AlbumChooseAdapter setupRefreshLayout() {
        return new AlbumChooseAdapter(this, dataList);
    }

    @Override
    protected ErrorPagePropertiesEnum getErrorPageProperties() {
        return ErrorPagePropertiesEnum.NO_PODCAST;
    }

    @Override
    protected void readArguments() {
        if (getArguments() != null) {
            initialAlbumId = getArguments().getLong("album_id", 0);
            selectedAlbumId = initialAlbumId;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_albums;
    }

    @Override
    protected void initPresenter() {
        presenter = new AlbumChoosePresenter(context, this);
        presenter.init();
    }

    /**
     * A null result or null list ends the pending load without touching dataList.
     */
    @Override
    public void onAlbumsLoaded(BaseListModel<AlbumModel> result) {
        if (result == null || result.list == null) {
            resetPendingLoad();
            return;
        }

        boolean hasMore;
        // A refresh replaces the list, so only the new page counts. For 20 of 45 total, more pages
        // remain. When loading more, the page is added to what is already held: 40 + 5 against 45
        // means there is no more.
        if (isRefreshing()) {
            hasMore = result.list.size() < result.totalCount;
        } else {
            hasMore = dataList.size() + result.list.size() < result.totalCount;
        }

        // A zero id means nothing is selected, and then the albums keep the flags they arrived
        // with.
        if (selectedAlbumId != 0) {
            for (AlbumModel album : result.list) {
                album.setSelected(album.getAlbumId() == selectedAlbumId);
            }
        }

        onLoadFinished(result.list, hasMore, isHeaderLoadEnabled());

    }

    @Override
    public void onLoadFailed(String code, String message) {
        showLoadError(0);
        SnackbarUtil.showToast(context, message);
    }

    @Override
    public void onAlbumChanged(long albumId) {
    }

    @Override
    public void showProgress(CharSequence text) {
    }

    @Override
    public void hideProgress() {
    }

    /**
     * A result is sent only for a positive id that differs from the starting one and is still
     * found as selected in the loaded list. Otherwise the fragment just closes.
     */
    @Override
    public boolean onBackPressed() {
        if (selectedAlbumId > 0 && selectedAlbumId != initialAlbumId) {
            AlbumModel model = isFooterVisible();
            if (model != null) {
                setFragmentResult(selectedAlbumId, model.getTitle());
            }
        }
        return super.onBackPressed();
    }

    public SlidingUpPanelLayout.PanelState getPanelState() {
        return SlidingUpPanelLayout.PanelState.HIDDEN;
    }

    /**
     * Returns the first album in dataList whose selected flag is set, or null when none is.
     */
    public AlbumModel isFooterVisible() {

        for (AlbumModel model : dataList) {
            if (model.isSelected()) {
                return model;
            }
        }
        return null;
    }

    /**
     * Choosing the current album again is a no-op. Otherwise every loaded album's flag is
     * rewritten so at most one stays selected, and the list is redrawn before the new id is
     * stored.
     */
    public void selectAlbum(long albumId) {
        if (selectedAlbumId != albumId) {
            // mark only the chosen album as selected
            for (AlbumModel album : dataList) {
                album.setSelected(album.getAlbumId()== albumId);
            }
            adapterWrapper.notifyDataSetChanged();
            selectedAlbumId = albumId;
        }
    }
}
