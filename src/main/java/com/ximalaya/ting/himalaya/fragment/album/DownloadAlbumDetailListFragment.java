/*
 * Shows the downloaded tracks of one album as a list inside a parent detail fragment, sorted by
 * creation time, with an edit mode for selecting and deleting downloads. The parent calls show and
 * hide to attach and detach the player and download listeners. The favorite, like and authorize
 * listeners stay registered from onViewCreated to onDestroyView. refreshList reloads tracks from
 * DownloadTools, recomputes authorization for paid tracks and pushes them into the recycler view,
 * and download callbacks are passed on to the attached item views whose track matches. Edit mode
 * switches header views and the parent's bottom area, delete button and browsing state, while the
 * tracks list and its checked flags hold the state that selection, sorting and deletion share.
 */
package com.ximalaya.ting.himalaya.fragment.album;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.adapter.album.DownloadAlbumDetailTrackAdapter;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.data.BaseDialogModel;
import com.ximalaya.ting.himalaya.data.CommonDialogModel;
import com.ximalaya.ting.himalaya.db.entity.AlbumEntity;
import com.ximalaya.ting.himalaya.db.dao.AlbumDao;
import com.ximalaya.ting.himalaya.downloadservice.core.DownloadTaskManager;
import com.ximalaya.ting.himalaya.fragment.base.BaseSubFragment;
import com.ximalaya.ting.himalaya.listener.LikeChangeListener;
import com.ximalaya.ting.himalaya.manager.AuthorizeChangeManager;
import com.ximalaya.ting.himalaya.manager.FavoriteChangeManager;
import com.ximalaya.ting.himalaya.manager.LikeChangeManager;
import com.ximalaya.ting.himalaya.player.PlayerSnapshotListener;
import com.ximalaya.ting.himalaya.player.PlayerListenerManager;
import com.ximalaya.ting.himalaya.utils.DownloadTools;
import com.ximalaya.ting.himalaya.widget.CommonBottomDialogFragment;
import com.ximalaya.ting.himalaya.widget.CommonDialogBuilder;
import com.ximalaya.ting.himalaya.widget.CommonTrackItemView;
import com.ximalaya.ting.himalaya.widget.RefreshLoadMoreRecyclerView;
import com.ximalaya.ting.player.Snapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements DownloadTaskManager.DownloadListener so that show can register the fragment with
 * DownloadTools and hide can unregister it.
 */
public class DownloadAlbumDetailListFragment extends BaseSubFragment implements DownloadTaskManager.DownloadListener {

    @BindView(R.id.rv_common)
    RefreshLoadMoreRecyclerView mRecyclerView;
    @BindView(R.id.tv_edit)
    TextView mTvEdit;
    @BindView(R.id.iv_expand_order)
    ImageView mIvExpandOrder;
    @BindView(R.id.rl_list_head)
    RelativeLayout mRlListHeader;
    @BindView(R.id.ll_select_all)
    ViewGroup mSelectAllLayout;
    @BindView(R.id.cb_select_all)
    CheckBox mCbSelectAll;
    @BindView(R.id.tv_episode_count)
    TextView mTvEpisodeCount;

    /**
     * Album whose downloads are listed; it comes from the "album_id" argument, picks which tracks
     * are loaded, and filters the completion and new-task callbacks.
     */
    private long albumId;

    private DownloadAlbumDetailTrackAdapter trackAdapter;
    /**
     * Analytics view model from the arguments; onViewCreated copies it into screenDataModel, which
     * every click event clones.
     */
    private ViewDataModel dataModel;

    /**
     * Stores the album id and view model under the same keys readArguments reads back; a
     * mismatched key would leave albumId at 0 or dataModel null.
     */
    public static DownloadAlbumDetailListFragment newInstance(long albumId, ViewDataModel viewDataModel) {
        DownloadAlbumDetailListFragment fragment = new DownloadAlbumDetailListFragment();
        Bundle argument = new Bundle();
        argument.putLong("album_id", albumId);
        argument.putParcelable("key_view_data_model", viewDataModel);
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    protected void readArguments(@NonNull Bundle arguments) {
        this.albumId = arguments.getLong("album_id");
        this.dataModel = arguments.getParcelable("key_view_data_model");
    }

    /**
     * Starts true, newest first; refreshList sorts by this flag and the sort dialog only reverses the list,
     * so this flag must match the current order.
     */
    private boolean newestFirst = true; // 默认按最新逆序顺序排序
    /**
     * List handed to the adapter; sorting, selection, deletion and the listeners all read or
     * change it in place.
     */
    private final List<Track> tracks = new ArrayList<>();
    /**
     * True from enterEditMode until exitEditMode; select-all, delete and back handling all check
     * it first.
     */
    private boolean editMode = false;
    /**
     * Lets the first show skip a reload that onViewCreated has already done.
     */
    private boolean firstShow = true;

    /**
     * Hands the tracks field itself, not a new list, to the adapter together with the album id.
     */
    private void setupAdapter() {
        this.trackAdapter = new DownloadAlbumDetailTrackAdapter(this, tracks, this.albumId);
        this.trackAdapter.setViewDataModel(this.screenDataModel);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download_album_detail_list;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected boolean shouldTrackScreen() {
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // screenDataModel has to be set before setupAdapter, which passes it to the adapter.
        screenDataModel = dataModel;
        setupAdapter();
        trackAdapter.setViewDataModel(this.screenDataModel);
        mRecyclerView.setAdapter(trackAdapter);
        ViewCompat.setNestedScrollingEnabled(mRecyclerView, true);
        // Loads the list once here; because firstShow is still true, the next show call does not
        // load it again.
        refreshList();

        // Listen to favorite, like and authorize status changes
        FavoriteChangeManager.addFavoriteChangeListener(this.favoriteListener);
        LikeChangeManager.addLikeChangeManager(this.likeListener);
        AuthorizeChangeManager.addAuthorizeChangeListener(this.authorizeListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes the same three listeners added in onViewCreated so they stop updating views that
        // are being torn down.
        FavoriteChangeManager.removeFavoriteChangeListener(this.favoriteListener);
        LikeChangeManager.removeLikeChangeManager(this.likeListener);
        AuthorizeChangeManager.removeAuthorizeChangeListener(this.authorizeListener);
    }

    /**
     * Finds the first track with the same data id, updates its like count and thumb state, and
     * redraws only that row; a null track matches nothing.
     */
    private LikeChangeListener likeListener = new LikeChangeListener() {
        @Override
        public void onLikeChanged(Track track) {
            int count = tracks.size();
            for (int i = 0; i < count; i++) {
                Track t = tracks.get(i);
                if (track == null || t == null || track.getDataId() != t.getDataId()) {
                    continue;
                }
                if (track.getThumbUpCounts() == -1) { // no count given: adjust the local count by the thumb state
                    // Example: a local count of 10 becomes 9 when thumb is 0, and 11 for any other
                    // thumb value.
                    if (track.getThumb() == 0) {
                        t.setThumbUpCounts(t.getThumbUpCounts() - 1);
                    } else {
                        t.setThumbUpCounts(t.getThumbUpCounts() + 1);
                    }
                } else {
                    t.setThumbUpCounts(track.getThumbUpCounts());
                }
                t.setThumb(track.getThumb());
                trackAdapter.updateItem(i);
                break;
            }
        }
    };

    /**
     * Registered only between show and hide; it refreshes the play icon of each item view
     * currently attached to the recycler view.
     */
    private PlayerSnapshotListener playerSnapshotListener = new PlayerSnapshotListener() {
        @Override
        public void onSnapshotChanged(@NonNull Snapshot snapshot) {
            // The recycler view field is null once the bindings are cleared, so a late snapshot
            // does nothing.
            if (mRecyclerView == null) {
                return;
            }
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                if (mRecyclerView.getChildAt(i) instanceof CommonTrackItemView) {
                    CommonTrackItemView trackItemView = (CommonTrackItemView) mRecyclerView.getChildAt(i);
                    trackItemView.refreshPlayIcon(false, snapshot);
                }
            }
        }
    };

    /**
     * Acts only on cache-originated changes and sets the like flag of the first track with that
     * id, then stops; the row is not redrawn here.
     */
    private FavoriteChangeManager.FavoriteChangeListener favoriteListener = new FavoriteChangeManager.FavoriteChangeListener() {

        @Override
        public void onFavoriteStateChanged(boolean isFromCache, long trackId, boolean isFavorite) {
            if (isFromCache) {
                for (int i = 0; i < tracks.size(); i++) {
                    Track track = tracks.get(i);
                    if (track.getDataId() == trackId) {
                        track.setLike(isFavorite);
                        return;
                    }
                }
            }
        }
    };

    /**
     * Sets the authorized flag on every non-free track of the given album and redraws each of
     * those rows; free tracks and tracks without an album are left alone.
     */
    private AuthorizeChangeManager.AuthorizeChangeListener authorizeListener = new AuthorizeChangeManager.AuthorizeChangeListener() {
        @Override
        public void onAuthorizeChanged(long albumId, boolean isAuthorized, AuthorizeChangeManager.ContinuousSubscribeStatus continuousSubscribeStatus) {
            for (int i = 0; i < tracks.size(); i++) {
                Track track = tracks.get(i);
                if (track.getAlbum() != null && track.getAlbum().getAlbumId() == albumId) {
                    if (!track.isFree()) {
                        track.setAuthorized(isAuthorized);
                        trackAdapter.updateItem(i);
                    }
                }
            }
        }
    };

    /**
     * Must be paired with hide, which removes the same two listeners.
     */
    public void show() {
        PlayerListenerManager.addSnapshotListener(playerSnapshotListener);
        // The first call skips refreshList because onViewCreated already loaded the list; each
        // later call reloads it in case downloads changed while hidden.
        if (firstShow) {
            firstShow = false;
        } else {
            refreshList();
        }
        DownloadTools.addDownloadListener(this);
    }

    /**
     * Undoes the registrations made in show.
     */
    public void hide() {
        PlayerListenerManager.removeSnapshotListener(playerSnapshotListener);
        DownloadTools.removeDownloadListener(this);
    }

    public void refreshList() {
        // Returns early while the views are unbound, for example before onViewCreated or after
        // unbind has set them to null.
        if (mTvEpisodeCount == null || mRecyclerView == null) {
            return;
        }
        List<Track> newTracks = DownloadTools.getDownloadTracksInAlbum(albumId);
        // A list of zero or one track needs no sorting.
        if (newTracks.size() > 1) {
            Collections.sort(newTracks, new Comparator<Track>() {

                @Override
                public int compare(Track o1, Track o2) {
                    // Null entries and equal creation times compare as equal, and Collections.sort
                    // is stable, so such tracks keep their loaded order.
                    if (o1 == null || o2 == null || o2.getCreatedAt() == o1.getCreatedAt()) {
                        return 0;
                    } else {
                        // A later creation time sorts first when newestFirst is set, otherwise
                        // last, so the order matches the flag.
                        return (o1.getCreatedAt() > o2.getCreatedAt()) == newestFirst ? -1 : 1;
                    }
                }
            });
        }
        // A paid track is playable while the stored album authorization is still valid,
        // or when the current user is the track's uploader
        for (Track track : newTracks) {
            // Tracks without an album keep whatever authorized flag they were loaded with.
            if (track.getAlbum() != null) {
                AlbumEntity album = AlbumDao.getInstance().queryByAlbumId(track.getAlbum().getAlbumId());
                if (album != null) {
                    if (track.isPaid() && !track.isFree()) {
                        // Example: an authorizedUntil one hour ahead gives true; one an hour in
                        // the past gives true only when the logged-in user id equals the track's
                        // uid.
                        track.setAuthorized(System.currentTimeMillis() < album.getAuthorizedUntil() || LoginManager.getInstance().getUserId() == track.getUid());
                    }
                } else {
                    if (track.isPaid() && !track.isFree()) {
                        track.setAuthorized(LoginManager.getInstance().getUserId() == track.getUid());
                    }
                }
            }
        }
        // The list size is passed both as the plural quantity and as the format argument.
        mTvEpisodeCount.setText(this.hostContext.getResources().getQuantityString(R.plurals.downloads_count,
                newTracks.size(), newTracks.size()));
        mRecyclerView.setNewData(newTracks);
        // With no downloads left, the parent decides what to show; getBaseParentFragment must be a
        // DownloadAlbumDetailFragment or the cast throws.
        if (newTracks.isEmpty()) {
            ((DownloadAlbumDetailFragment) getBaseParentFragment()).handleEmptyList();
        }
    }

    /**
     * Keeps the select-all box and the parent's delete button in step with the checked flags after
     * one item changes.
     */
    public void onItemCheckChanged(int position, boolean checked) {
        if (!checked) {
            mCbSelectAll.setChecked(false);
            // Delete stays enabled while at least one track is still checked.
            boolean allUnchecked = true;
            for (Track track : tracks) {
                if (track.isChecked()) {
                    allUnchecked = false;
                    break;
                }
            }
            if (allUnchecked && getParentFragment() != null) {
                ((DownloadAlbumDetailFragment) getParentFragment()).mTvDelete.setEnabled(false);
            }
        } else {
            if (getParentFragment() != null) {
                ((DownloadAlbumDetailFragment) getParentFragment()).mTvDelete.setEnabled(true);
            }
            // Only looks for a full selection when the box is off. Example: with three tracks and
            // two checked, checking the third turns select-all on.
            if (!mCbSelectAll.isChecked()) {
                boolean allSelected = true;
                for (Track track : tracks) {
                    if (!track.isChecked()) {
                        allSelected = false;
                        break;
                    }
                }
                if (allSelected) {
                    mCbSelectAll.setChecked(true);
                }
            }
        }

    }

    /**
     * Enters edit mode, then logs an "Item Click" event with item type "edit".
     */
    @OnClick(R.id.tv_edit)
    void onClickEdit() {
        enterEditMode();

        // Section and item type are set on the model returned by cloneBaseDataModel, not on
        // screenDataModel.
        ViewDataModel model = this.screenDataModel.cloneBaseDataModel();
        model.sectionType = "show detail page";
        model.itemType = "edit";
        new DataTrack.Builder().viewDataModel(model).event("Item Click").build();
    }

    @OnClick(R.id.iv_expand_order)
    void onClickSort() {
        // With nothing listed there is nothing to reorder, so no dialog opens.
        if (this.tracks.isEmpty()) {
            return;
        }
        showSortDialog();
    }

    @OnClick(R.id.ll_select_all)
    void onClickSelectAll() {
        // Select-all clicks outside edit mode are ignored.
        if (!editMode) {
            return;
        }
        // The box is toggled first, and its new state is then copied to every track.
        mCbSelectAll.toggle();
        for (Track track : tracks) {
            track.setChecked(mCbSelectAll.isChecked());
        }
        // Redraws every row because every checked flag may have changed.
        mRecyclerView.getAdapter().notifyDataSetChanged();
        if (getParentFragment() != null) {
            ((DownloadAlbumDetailFragment) getParentFragment()).mTvDelete.setEnabled(mCbSelectAll.isChecked());
        }

        ViewDataModel model = this.screenDataModel.cloneBaseDataModel();
        model.sectionType = "show detail page";
        model.itemType = "select all";
        model.addProperties("select_type", mCbSelectAll.isChecked() ? "true" : "false");
        new DataTrack.Builder().viewDataModel(model).event("Item Click").build();
    }

    /**
     * Leaves edit mode and redraws the rows; callable from outside, for example by the parent.
     */
    public void cancelEditMode() {
        exitEditMode(true);
    }

    private void showSortDialog() {
        // Option 0 is newest to oldest and option 1 oldest to newest; the last argument marks the
        // option that matches newestFirst as selected.
        CommonDialogModel model = new CommonDialogModel(new BaseDialogModel[]{new BaseDialogModel(getStringSafe(R.string.sort_newest_to_oldest), 0, true,
                newestFirst), new BaseDialogModel(getStringSafe(R.string.sort_oldest_to_newest), 1, true, !newestFirst)});
        final CommonBottomDialogFragment dialog = CommonBottomDialogFragment.newInstance(model);
        dialog.setCancelable(true);
        dialog.show(getFragmentManager(), "CommonBottomDialogFragment");
        dialog.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<BaseDialogModel>() {
            @Override
            public void onItemLongClick(View view, BaseDialogModel baseDialogModel, int position) {
            }

            @Override
            public void onItemClick(View view, BaseDialogModel item, int position) {
                // The dialog closes on any pick, even when the order stays the same.
                dialog.dismissAllowingStateLoss();
                // Picking the option already in effect returns without touching the list.
                if (newestFirst) {
                    if (position != 1) {
                        // 已是当前排序，直接返回
                        return;
                    }
                    newestFirst = false;
                } else {
                    if (position != 0) {
                        // 已是当前排序，直接返回
                        return;
                    }
                    newestFirst = true;
                }
                mIvExpandOrder.setImageResource(newestFirst ? R.mipmap.ic_new_to_old : R.mipmap.ic_old_to_new);
                // Reversing is enough because the list is already in the old flag's order.
                // Example: creation times 300, 200, 100 become 100, 200, 300.
                Collections.reverse(tracks);
                mRecyclerView.setNewData(tracks);
            }
        });
    }

    /**
     * Asks for confirmation before removing the checked tracks' downloads; does nothing outside
     * edit mode or when nothing is checked.
     */
    public void showDeleteDialog() {
        if (!editMode) {
            return;
        }
        final List<Track> selectedTracks = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).isChecked()) {
                selectedTracks.add(tracks.get(i));
            }
        }
        if (selectedTracks.size() == 0) {
            return;
        }
        // Computed now because the OK callback runs later and uses this value for the count text.
        final int remainingCount = tracks.size() - selectedTracks.size();
        CommonDialogBuilder.with(this.hostContext)
                .setTitle(R.string.dialog_delete_from_downloads)
                .setMessage(this.hostContext.getResources().getQuantityString(R.plurals.dialog_episodes_will_not_play_offline,
                        selectedTracks.size(), selectedTracks.size()))
                .setOkBtn(R.string.ok, new CommonDialogBuilder.DialogCallback() {
                    @Override
                    public void onExecute() {
                        mTvEpisodeCount.setText(hostContext.getResources().getQuantityString(R.plurals.downloads_count,
                                remainingCount, remainingCount));
                        // Passing false skips notifyDataSetChanged here; tracks itself is not
                        // changed by this callback.
                        exitEditMode(false);
                        // Removes the download tasks of exactly the tracks that were checked when
                        // the dialog opened.
                        DownloadTools.removeTasks(selectedTracks);
                    }
                }).setCancelBtn(R.string.cancel).showConfirm();

        // The event is logged when the dialog opens, whether or not the user confirms.
        ViewDataModel model = this.screenDataModel.cloneBaseDataModel();
        model.sectionType = "show detail page";
        model.itemType = "delete";
        model.addProperties("number_of_chosen", String.valueOf(selectedTracks.size()));
        new DataTrack.Builder().viewDataModel(model).event("Item Click").build();
    }

    /**
     * Returns true, consuming the back press, only when it ended edit mode; with an empty list
     * back is passed on even in edit mode.
     */
    public boolean handleBack() {
        if (editMode && !tracks.isEmpty()) {
            exitEditMode(true);
            return true;
        }
        return false;
    }

    /**
     * Does nothing if edit mode is already on. The parent's bottom area, browsing state and the
     * activity's play bar are changed only when a parent fragment exists.
     */
    private void enterEditMode() {
        if (!editMode) {
            editMode = true;

            // 显示全选区域，隐藏 [第？集] 的TextView 以及编辑、排序按钮
            mSelectAllLayout.setVisibility(View.VISIBLE);
            mTvEpisodeCount.setVisibility(View.INVISIBLE);
            mTvEdit.setVisibility(View.INVISIBLE);
            mIvExpandOrder.setVisibility(View.INVISIBLE);

            // 显示底部区域，隐藏播放条
            if (getParentFragment() != null) {
                ((DownloadAlbumDetailFragment) getParentFragment()).mBottomArea.setVisibility(View.VISIBLE);
                ((DownloadAlbumDetailFragment) getParentFragment()).onEnterEditMode();
                ((DownloadAlbumDetailFragment) getParentFragment()).setBrowsingEnabled(false);

                ((MainActivity) oneActivity).setPlayBarVisibility(false);
            }
            // Rebinds every row after the mode change.
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Does nothing if edit mode is already off. All checked flags and the select-all box are
     * cleared, so re-entering edit mode starts with nothing selected; the play bar is shown again
     * even when there is no parent fragment.
     */
    private void exitEditMode(boolean notify) {
        if (editMode) {
            editMode = false;

            // 取消所有选中
            for (Track track : tracks) {
                track.setChecked(false);
            }
            mCbSelectAll.setChecked(false);

            // 隐藏全选区域，显示 [第？集] 的TextView 以及编辑、排序按钮
            mSelectAllLayout.setVisibility(View.INVISIBLE);
            mTvEpisodeCount.setVisibility(View.VISIBLE);

            mTvEdit.setVisibility(View.VISIBLE);
            mIvExpandOrder.setVisibility(View.VISIBLE);

            // 隐藏底部区域并禁用删除按钮，显示播放条
            if (getParentFragment() != null) {
                ((DownloadAlbumDetailFragment) getParentFragment()).mBottomArea.setVisibility(View.GONE);
                ((DownloadAlbumDetailFragment) getParentFragment()).mTvDelete.setEnabled(false);
                ((DownloadAlbumDetailFragment) getParentFragment()).setBrowsingEnabled(true);
            }

            ((MainActivity) oneActivity).setPlayBarVisibility(true);

            // Callers that will change the list right away pass false to skip this redraw.
            if (notify) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Only item views currently attached are scanned, with no album filter; a match is decided by
     * Track.equals against each view's track.
     */
    @Override
    public void onDownloadProgress(@NonNull Track track) {
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            if (mRecyclerView.getChildAt(i) instanceof CommonTrackItemView) {
                CommonTrackItemView childTrackItemView = (CommonTrackItemView) mRecyclerView.getChildAt(i);
                if (childTrackItemView.getTrack() != null && childTrackItemView.getTrack().equals(track)) {
                    childTrackItemView.getDownloadCallback().onDownloadProgress(track);
                }
            }
        }
    }

    @Override
    public void onComplete(@NonNull Track track) {
        // Tracks of other albums, and tracks with no album, are ignored.
        if (track.getAlbum() == null || track.getAlbum().getAlbumId() != this.albumId) {
            return;
        }
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            if (mRecyclerView.getChildAt(i) instanceof CommonTrackItemView) {
                CommonTrackItemView childTrackItemView = (CommonTrackItemView) mRecyclerView.getChildAt(i);
                if (childTrackItemView.getTrack() != null && childTrackItemView.getTrack().equals(track)) {
                    childTrackItemView.getDownloadCallback().onComplete(track);
                }
            }
        }
    }

    @Override
    public void onUpdateTrack(@Nullable Track track) {
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            if (mRecyclerView.getChildAt(i) instanceof CommonTrackItemView) {
                CommonTrackItemView childTrackItemView = (CommonTrackItemView) mRecyclerView.getChildAt(i);
                childTrackItemView.getDownloadCallback().onUpdateTrack(track);
            }
        }
    }

    @Override
    public void onStartNewTask(@NonNull Track track) {
        // Same album filter as onComplete.
        if (track.getAlbum() == null || track.getAlbum().getAlbumId() != this.albumId) {
            return;
        }
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            if (mRecyclerView.getChildAt(i) instanceof CommonTrackItemView) {
                CommonTrackItemView childTrackItemView = (CommonTrackItemView) mRecyclerView.getChildAt(i);
                if (childTrackItemView.getTrack() != null && childTrackItemView.getTrack().equals(track)) {
                    childTrackItemView.getDownloadCallback().onStartNewTask(track);
                }
            }
        }
    }

    @Override
    public void onError(@NonNull Track track) {
        // Like onDownloadProgress, this has no album filter.
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            if (mRecyclerView.getChildAt(i) instanceof CommonTrackItemView) {
                CommonTrackItemView childTrackItemView = (CommonTrackItemView) mRecyclerView.getChildAt(i);
                if (childTrackItemView.getTrack() != null && childTrackItemView.getTrack().equals(track)) {
                    childTrackItemView.getDownloadCallback().onError(track);
                }
            }
        }
    }

    @Override
    public void onDelete(@Nullable Track track) {
        if (track != null) {
            boolean needRefresh = false;
            for (int i = 0; i < tracks.size(); i++) {
                // Matches by data id and removes only the first match.
                if (tracks.get(i).getDataId() == track.getDataId()) {
                    tracks.remove(i);
                    needRefresh = true;
                    break;
                }
            }
            if (needRefresh) {
                mRecyclerView.setNewData(tracks);
                mTvEpisodeCount.setText(this.hostContext.getResources().getQuantityString(R.plurals.downloads_count,
                        tracks.size(), tracks.size()));
            }
            // Checked even when no track matched, so an empty list reports to the parent again.
            if (tracks.isEmpty()) {
                ((DownloadAlbumDetailFragment) getBaseParentFragment()).handleEmptyList();
            }
        } else {
            // A null track names no single change, so the whole list is reloaded.
            refreshList();
        }
    }
}
