/*
 * Lists downloaded content for DownloadFragment as a mix of track rows and album rows, each
 * wrapped in an ItemModel whose view type picks the layout. convert binds each row according to
 * the fragment's edit mode and attaches click listeners that all route to onClick. That handler
 * either toggles selection in edit mode, opens pages, pauses or starts playback, or confirms
 * deleting an album's downloads. Most binds and clicks fill a cloned ViewDataModel and send an
 * "Item Click" analytics event. Playback uses a track list rebuilt from the adapter's items, so a
 * row position is also the start index in the play queue.
 */
package com.ximalaya.ting.himalaya.adapter;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevo.ting.base.DensityUtils;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.DataTrackHelper;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.image.ImageLoader;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.adapter.base.ItemModel;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.himalaya.db.entity.AlbumEntity;
import com.ximalaya.ting.himalaya.db.dao.AlbumDao;
import com.ximalaya.ting.himalaya.downloadservice.DownloadAlbumModel;
import com.ximalaya.ting.himalaya.fragment.ShowNoteFragment;
import com.ximalaya.ting.himalaya.fragment.UnlockAlbumDetailFragment;
import com.ximalaya.ting.himalaya.fragment.album.DownloadAlbumDetailFragment;
import com.ximalaya.ting.himalaya.fragment.download.DownloadFragment;
import com.ximalaya.ting.himalaya.utils.DataTrackTool;
import com.ximalaya.ting.himalaya.utils.DownloadTools;
import com.ximalaya.ting.himalaya.utils.PlayTools;
import com.ximalaya.ting.himalaya.utils.SnackbarUtils;
import com.ximalaya.ting.himalaya.widget.CommonDialogBuilder;
import com.ximalaya.ting.himalaya.widget.CommonTrackItemView;
import com.ximalaya.ting.himalaya.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadAdapter extends BaseRecyclerAdapter<ItemModel> {

    /**
     * The owning screen: its edit-mode flag drives both binding and click handling, and it
     * receives checkbox changes.
     */
    private DownloadFragment mFragment;

    public DownloadAdapter(DownloadFragment mFragment, List list) {
        // The fragment must already be attached, since its activity becomes the adapter's context.
        super(mFragment.getActivity(), list);
        this.mFragment = mFragment;
    }

    @Override
    protected int getConvertViewId(int viewType) {
        return viewType;
    }


    @Override
    public void convert(final CommonRecyclerViewHolder holder, final ItemModel item, final int position) {
        switch (item.getViewType()) {
            case TRACK:
                // Rows whose model is missing or not a Track are left unbound.
                if (item.getModel() == null || !(item.getModel() instanceof Track)) {
                    return;
                }
                CommonTrackItemView trackItemView = (CommonTrackItemView) holder.getConvertView();
                // 取消自动更新下载状态
                trackItemView.setAutoRefreshDownloadState(false);
                trackItemView.setEarlyAccessEnable(false); //不展示抢先听标签
                // The first row gets 8dp top padding and later rows 16dp; the other three paddings
                // are kept.
                int padding = DensityUtils.dpToPx(position == 0 ? 8.0F : 16.0F);
                trackItemView.setPadding(trackItemView.getPaddingLeft(), padding, trackItemView.getPaddingRight(), trackItemView.getPaddingBottom());
                final Track track = (Track) item.getModel();
                CheckBox checkBox = (CheckBox) holder.getView(R.id.checkbox);
                // Edit mode shows the checkbox with the track's saved checked state and uses a
                // flat background; normal mode hides the checkbox and restores the pressable
                // selector.
                if (mFragment.isEditMode()) {
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setChecked(track.isChecked());
                    //设置为编辑模式的时候播放按钮不可见
                    holder.setVisible(R.id.view_play_pause_big, false);
                    holder.setVisible(R.id.unclickable_area, false);
                    trackItemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.bg_window));
                } else {
                    checkBox.setVisibility(View.GONE);
                    //非编辑模式的时候播放按钮可见
                    holder.setVisible(R.id.view_play_pause_big, true);
                    holder.setVisible(R.id.unclickable_area, true);
                    trackItemView.setBackgroundResource(R.drawable.selector_common);
                }
                // 埋点
                ViewDataModel viewDataModel = getViewDataModel().cloneBaseDataModel();
                // The impression model records the track id and its adapter position, then the
                // track's info is merged in before the row view holds it.
                viewDataModel.itemId = String.valueOf(track.getDataId());
                viewDataModel.itemPosition = String.valueOf(position);
                DataTrackHelper.setTrackViewData(DataTrackTool.getTrackInfo(track), viewDataModel);
                trackItemView.setViewDataModel(viewDataModel);
                trackItemView.bindTrack(track, mFragment);
                // The play control, the whole row and the show-note icon share one handler;
                // onClick tells them apart by view id or by identity with the row view.
                setClickListener(holder.getView(R.id.view_play_pause_big), item, holder, position);
                setClickListener(trackItemView, item, holder, position);
                setClickListener(holder.getView(R.id.iv_show_note), item, holder, position);

                break;
            case ALBUM:
                // Album rows likewise skip binding unless the model is a DownloadAlbumModel.
                if (item.getModel() == null || !(item.getModel() instanceof DownloadAlbumModel)) {
                    return;
                }
                final DownloadAlbumModel model = (DownloadAlbumModel) item.getModel();
                if (mFragment.isEditMode()) {
                    holder.setVisible(R.id.iv_delete, true);
                    holder.getConvertView().setBackgroundColor(ContextCompat.getColor(mContext, R.color.bg_window));
                } else {
                    holder.setVisible(R.id.iv_delete, false);
                    holder.getConvertView().setBackgroundResource(R.drawable.selector_common);
                }

                // 优先展示首选封面
                String coverUrl = TextUtils.isEmpty(model.getPreferredCoverUrl()) ? model.getCoverUrl() : model.getPreferredCoverUrl();
                // The cover falls back to getCoverUrl() when the preferred cover URL is null or
                // empty, and a placeholder shows while it loads.
                ImageView imageView = (ImageView) holder.getView(R.id.iv_cover);
                ImageLoader.getInstance().load(coverUrl).with(mFragment).into(imageView).placeholder(R.mipmap.cover_detail_nor).start();

                final TextView tvAlbumTitle = (TextView) holder.getView(R.id.tv_album_title);
                final TextView tvAlbumAuthor = (TextView) holder.getView(R.id.tv_album_author);
                tvAlbumTitle.setText(model.getAlbumTitle());
                // A negative line count means the title is not measured yet: the listener waits
                // for one layout pass, removes itself so it runs once, hides the author if the
                // title wraps, and stores the count on the model. Later binds use the stored
                // count; e.g. a stored 2 hides the author and a stored 1 shows it.
                if (model.getTitleLineCount() < 0) {
                    tvAlbumTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            tvAlbumTitle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            if (tvAlbumTitle.getLineCount() > 1) {
                                tvAlbumAuthor.setVisibility(View.GONE);
                            } else {
                                tvAlbumAuthor.setText(model.getAlbumAuthor());
                                tvAlbumAuthor.setVisibility(View.VISIBLE);
                            }
                            model.setTitleLineCount(tvAlbumTitle.getLineCount());
                        }
                    });
                } else {
                    if (model.getTitleLineCount() > 1) {
                        tvAlbumAuthor.setVisibility(View.GONE);
                    } else {
                        tvAlbumAuthor.setText(model.getAlbumAuthor());
                        tvAlbumAuthor.setVisibility(View.VISIBLE);
                    }
                }
                // Shows downloaded versus total tracks through a formatted string that takes the
                // two counts in that order.
                holder.setText(R.id.tv_download_count, mContext.getString(R.string.downloaded_count, model.getDownloadedCount(), model.getTrackCount()));
                // Both the whole row and the delete icon go to onClick, which checks for
                // iv_delete.
                setClickListener(holder.getConvertView(), item, holder, position);
                setClickListener(holder.getView(R.id.iv_delete), item, holder, position);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions and unknown item types map to 0.
        if (position < 0 || position >= mDatas.size()) {
            return 0;
        }
        switch (mDatas.get(position).getViewType()) {
            case TRACK:
                return R.layout.item_track_download;
            case ALBUM:
                return R.layout.item_album_download;
        }
        return 0;
    }

    @Override
    protected void onClick(final View view, ItemModel item, final int position, final CommonRecyclerViewHolder holder) {
        // Branches on the model's class rather than the view type, so one handler serves both row
        // kinds.
        if (item.getModel() instanceof Track) {
            final Track track = (Track) item.getModel();
            // In edit mode any of the row's click targets toggles the checkbox, and the new state
            // is written to the track and reported to the fragment by position.
            if (mFragment.isEditMode()) {
                CheckBox checkBox = (CheckBox) holder.getView(R.id.checkbox);
                checkBox.toggle();
                track.setChecked(checkBox.isChecked());
                mFragment.setItemChecked(position, checkBox.isChecked());
            } else {
                if (view.getId() == R.id.iv_show_note) {
                    ShowNoteFragment.startWithTrackList(mFragment, getViewDataModel().cloneBaseDataModel(), track, (ArrayList<Track>) getDisplayedTrackList(), null);
                } else if (view.getId() == R.id.view_play_pause_big || view == holder.getConvertView()) {
                    // 点击整条条目或者播放按钮时，播放音频
                    if (track.isPaid() && !track.isFree() && !track.isAuthorized()) {
                        // 埋点
                        ViewDataModel viewDataModel = getViewDataModel().cloneBaseDataModel();
                        // A paid track that is neither free nor authorized is not played: the
                        // click is logged as a play, and the unlock page opens with the displayed
                        // list, getting 2 for a whole-row tap and 3 for the play button.
                        viewDataModel.itemType = "episode:play";
                        viewDataModel.itemId = String.valueOf(track.getDataId());
                        viewDataModel.itemPosition = String.valueOf(position);
                        DataTrackHelper.setTrackViewData(DataTrackTool.getTrackInfo(track), viewDataModel);
                        new DataTrack.Builder().event("Item Click").viewDataModel(viewDataModel).build();
                        UnlockAlbumDetailFragment.startWithTracks(mFragment, getViewDataModel().cloneBaseDataModel(),
                                track.getAlbum().getAlbumId(), track, getDisplayedTrackList(),
                                view == holder.getConvertView() ? 2 : 3);
                        return;
                    }

                    // A track that is already playing is paused, and the click is logged as
                    // episode:pause.
                    if (PlayTools.isTrackPlaying(track)) {
                        // 建埋点
                        ViewDataModel viewDataModel = getViewDataModel().cloneBaseDataModel();
                        viewDataModel.itemPosition = String.valueOf(position);
                        viewDataModel.itemType = "episode:pause";
                        viewDataModel.itemId = String.valueOf(track.getDataId());
                        DataTrackHelper.setTrackViewData(DataTrackTool.getTrackInfo(track), viewDataModel);
                        new DataTrack.Builder().event("Item Click").viewDataModel(viewDataModel).build();

                        PlayTools.pause();
                    } else {
                        // Otherwise the click is logged as a play before deciding how to start;
                        // the model is final because the dialog callback reuses it.
                        final ViewDataModel viewDataModel = getViewDataModel().cloneBaseDataModel();
                        viewDataModel.itemPosition = String.valueOf(position);
                        viewDataModel.itemType = "episode:play";
                        viewDataModel.itemId = String.valueOf(track.getDataId());
                        DataTrackHelper.setTrackViewData(DataTrackTool.getTrackInfo(track), viewDataModel);
                        new DataTrack.Builder().event("Item Click").viewDataModel(viewDataModel).build();

                        // A track whose download status is 4 starts at once from the displayed
                        // list, with position as the start index, and returns before the network
                        // checks.
                        if (DownloadTools.getDownloadStatus(track) == 4) {
                            CommonTrackList playTrackList = new CommonTrackList(getDisplayedTrackList(), "LOAD_TYPE_DEFAULT", false, false);
                            PlayTools.playList(playTrackList, position, viewDataModel);
                            return;
                        }

                        // For other tracks the network type decides: on Wi-Fi playback starts at
                        // once; with no valid network a toast is shown and playback is still
                        // requested; on any other network a confirm dialog asks first, and Cancel
                        // starts nothing.
                        NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(mContext);
                        if (networkType == NetworkUtils.NetworkType.NETWORK_TYPE_WIFI) {
                            CommonTrackList playTrackList = new CommonTrackList(getDisplayedTrackList(), "LOAD_TYPE_DEFAULT", false, false);
                            PlayTools.playList(playTrackList, position, viewDataModel);
                        } else if (networkType == NetworkUtils.NetworkType.NETWORK_TYPE_INVALID) {
                            SnackbarUtils.showToast(mContext, R.string.toast_episode_not_available_to_play_offline);
                            CommonTrackList playTrackList = new CommonTrackList(getDisplayedTrackList(), "LOAD_TYPE_DEFAULT", false, false);
                            PlayTools.playList(playTrackList, position, viewDataModel);
                        } else {
                            CommonDialogBuilder.with(mContext)
                                    .setTitle(R.string.dialog_stream_this_episode)
                                    .setMessage(R.string.dialog_episode_not_yet_downloaded)
                                    .setOkBtn(R.string.ok, new CommonDialogBuilder.DialogCallback() {
                                        @Override
                                        public void onExecute() {
                                            CommonTrackList playTrackList = new CommonTrackList(getDisplayedTrackList(), "LOAD_TYPE_DEFAULT", false, false);
                                            PlayTools.playList(playTrackList, position, viewDataModel);
                                        }
                                    })
                                    .setCancelBtn(R.string.cancel)
                                    .showConfirm();
                        }
                    }
                    // Only a whole-row tap also opens the player page; the play button keeps the
                    // user on this list.
                    if (view == holder.getConvertView()) {
                        //点击整条条目，打开播放页
                        PlayTools.showPlayFragment();
                    }
                }
            }
        } else if (item.getModel() instanceof DownloadAlbumModel) {
            final DownloadAlbumModel albumModel = (DownloadAlbumModel) item.getModel();
            // The delete icon asks for confirmation, and only OK removes the album's downloaded
            // tracks.
            if (view.getId() == R.id.iv_delete) {
                CommonDialogBuilder.with(mContext)
                        .setTitle(R.string.dialog_delete_all_downloads_in_this_show)
                        .setMessage(mContext.getString(R.string.dialog_show_will_not_play_offline))
                        .setOkBtn(R.string.ok, new CommonDialogBuilder.DialogCallback() {
                            @Override
                            public void onExecute() {
                                // If at most one item is left, edit mode is switched off before
                                // the deletion.
                                if (mDatas.size() <= 1) {
                                    mFragment.setEditMode(false);
                                }
                                DownloadTools.removeDownloadedTracksInAlbum(albumModel.getAlbumId(), false);
                            }
                        }).setCancelBtn(R.string.cancel)
                        .showConfirm();

                // The delete click is logged as soon as the dialog opens, whatever the user then
                // picks, with the album's track count as number_of_chosen.
                ViewDataModel dataModel = getViewDataModel().cloneBaseDataModel();
                dataModel.sectionType = "view as shows";
                dataModel.itemType = "delete";
                dataModel.addProperties("number_of_chosen", String.valueOf(albumModel.getTrackCount()));
                new DataTrack.Builder().viewDataModel(dataModel).event("Item Click").build();
            } else {
                // In edit mode, album taps other than the delete icon do nothing.
                if (!mFragment.isEditMode()) {
                    DownloadAlbumDetailFragment.start(mFragment, albumModel.getAlbumId(), albumModel.getAlbumTitle(), getViewDataModel().cloneBaseDataModel());
                    ViewDataModel dataModel = getViewDataModel().cloneBaseDataModel();
                    dataModel.sectionType = "view as shows";
                    dataModel.itemType = "channel";
                    dataModel.itemId = String.valueOf(albumModel.getAlbumId());
                    dataModel.itemPosition = String.valueOf(position);
                    AlbumEntity albumEntity = AlbumDao.getInstance().findById(albumModel.getAlbumId());
                    // Premium is true only when a stored album entity exists and is not free; an
                    // album absent from the database counts as not premium.
                    boolean isVIP = albumEntity != null && !albumEntity.isFree();
                    dataModel.addProperties("channel_premium", String.valueOf(isVIP));
                    if (isVIP) {

                        // Membership is reported only for premium albums, as whether
                        // System.currentTimeMillis() is still before the stored expire time.
                        dataModel.addProperties("channel_membership", String.valueOf(System.currentTimeMillis() < albumEntity.getExpireTime()));
                    }
                    new DataTrack.Builder().viewDataModel(dataModel).event("Item Click").build();
                }
            }
        }
    }

    /**
     * Builds a new list from each item's model cast to Track, in adapter order, so an adapter
     * position points at the same track in the returned list.
     */
    private List<Track> getDisplayedTrackList() {
        List<Track> trackList = new ArrayList<>();
        for (ItemModel itemModel : mDatas) {
            trackList.add((Track) itemModel.getModel());
        }
        return trackList;
    }

}
