/*
 * Shows a mixed list of playlist rows, section titles, a favorite-episodes entry and a
 * create-playlist row, and turns taps on them into screen changes plus tracked events. Each row's
 * view type is the layout resource it inflates, so getItemViewType and getConvertViewId must stay
 * in step. convert decides which child view receives the click listener, and onClick branches on
 * the same ItemViewType to open the playlist detail, open the favorites list or start playlist
 * creation. Each event gets its own clone of the adapter's base ViewDataModel, and the base itself
 * is only read.
 */
package com.ximalaya.ting.himalaya.adapter;

import android.view.View;
import android.widget.TextView;

import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.DataTrackHelper;
import com.evbevo.ting.datatrack.RootViewDataModel;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.adapter.base.ItemModel;
import com.ximalaya.ting.himalaya.data.FavoriteEpisode;
import com.ximalaya.ting.himalaya.data.ItemViewType;
import com.ximalaya.ting.himalaya.data.PlayListItemTitle;
import com.ximalaya.ting.himalaya.data.response.playlist.PlaylistModel;
import com.ximalaya.ting.himalaya.fragment.FavoriteListFragment;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.playlist.PlaylistDetailFragment;
import com.ximalaya.ting.himalaya.manager.CommonPlaylistManager;
import com.ximalaya.ting.himalaya.widget.CommonDialogBuilder;
import com.ximalaya.ting.himalaya.widget.CommonPlaylistItemView;

import java.util.List;

public class PlaylistAdapter extends BaseRecyclerAdapter<ItemModel> {
    /**
     * Fragment from which the detail and favorites screens are opened; its context is also handed
     * to the base adapter.
     */
    private BaseFragment mFragment;

    public PlaylistAdapter(BaseFragment context, List<ItemModel> data) {
        super(context.getContext(), data);
        mFragment = context;
    }

    @Override
    public int getItemViewType(int position) {
        // The returned value doubles as the layout id: a TITLE row reports item_playlist_title,
        // which getConvertViewId then inflates unchanged.
        switch (mDatas.get(position).getViewType()) {
            case PLAYLIST:
                return R.layout.item_playlist;
            case TITLE:
                return R.layout.item_playlist_title;
            case FAVORITE_EPISODE:
                return R.layout.item_favorite_episodes;
            case CREATE_TITLE:
                return R.layout.item_playlist_create;
        }
        // Any view type not handled by the switch is drawn with the playlist layout.
        return R.layout.item_playlist;
    }

    @Override
    protected void onClick(View view, ItemModel itemModel, int position, CommonRecyclerViewHolder holder) {
        if (itemModel.getViewType() == ItemViewType.PLAYLIST) {
            final PlaylistModel playlistModel = (PlaylistModel) itemModel.getModel();
            // Deleted playlists still appear in the list, and tapping one offers to remove it
            // instead of opening it.
            if (!playlistModel.isDeleted()) {
                //not deleted
                ViewDataModel dataModel = getViewDataModel().cloneBaseDataModel();
                dataModel.itemType = "playlist";
                dataModel.itemId = String.valueOf(playlistModel.getPlaylistId());
                // sectionType tells apart, in the tracked event, playlists the user created and
                // playlists the user added.
                if (playlistModel.isCreate()) {
                    dataModel.sectionType = "my_playlists";
                } else {
                    dataModel.sectionType = "added_playlists";
                }

                // Before the detail screen opens, the stored root view data is rewritten to name
                // this playlist as its root item; when there is none, only the click event is
                // sent.
                RootViewDataModel rootViewDataModel = DataTrackHelper.getCurRootViewData();
                if (rootViewDataModel != null) {
                    rootViewDataModel.rootItemType = dataModel.itemType;
                    rootViewDataModel.rootItemId = dataModel.itemId;
                    rootViewDataModel.rootSectionType = dataModel.sectionType;
                    DataTrackHelper.replaceCurRootViewData(rootViewDataModel);
                }

                new DataTrack.Builder().event("Item Click")
                        .viewDataModel(dataModel).build();
                // The detail screen receives the same data model that was just tracked.
                PlaylistDetailFragment.startWithPlaylist(mFragment, dataModel, playlistModel);
            } else {
                //deleted
                ViewDataModel dataModel = new ViewDataModel("error:unavailable-playlist", "");
                dataModel.preScreenType = getViewDataModel().screenType;
                dataModel.preItemType = "playlist";
                dataModel.preItemId = String.valueOf(playlistModel.getPlaylistId());
                dataModel.updateRootViewDataModel(DataTrackHelper.getCurRootViewData(),
                        DataTrackHelper.getPreRootViewData());
                new DataTrack.Builder().event("Screen Impression")
                        .viewDataModel(dataModel).build();
                // The first setOkBtn sets the button label and the second sets its callback; the
                // dialog can't be cancelled, and OK asks the manager to drop this playlist from
                // the collection, passing along the impression data model.
                CommonDialogBuilder.with(view.getContext()).setMessage(R.string.playlist_remove_describe)
                        .setOkBtn(R.string.playlist_remove).setOkBtn(new CommonDialogBuilder.DialogCallback() {
                    @Override
                    public void onExecute() {
                        CommonPlaylistManager.requestCancelCollectPlaylist(playlistModel, dataModel);
                    }
                }).setCancelable(false).setForceShowDialog(true).showWarning();
            }
        } else if (itemModel.getViewType() == ItemViewType.FAVORITE_EPISODE) {
            // The favorites entry has no item id, so only the root item type is updated.
            ViewDataModel dataModel = getViewDataModel().cloneBaseDataModel();
            dataModel.itemType = "favorites";

            RootViewDataModel rootViewDataModel = DataTrackHelper.getCurRootViewData();
            if (rootViewDataModel != null) {
                rootViewDataModel.rootItemType = dataModel.itemType;
                DataTrackHelper.replaceCurRootViewData(rootViewDataModel);
            }

            new DataTrack.Builder().event("Item Click")
                    .viewDataModel(dataModel).build();
            // The favorites screen gets a fresh clone of the base model, not the one tagged
            // "favorites".
            FavoriteListFragment.start(mFragment, getViewDataModel().cloneBaseDataModel());
        } else if (itemModel.getViewType() == ItemViewType.CREATE_TITLE
                || itemModel.getViewType() == ItemViewType.TITLE) {
            // Both title kinds lead here, but a TITLE row only gets a listener on its add icon, so
            // every tap that arrives means creating a new playlist.
            ViewDataModel dataModel = getViewDataModel().cloneBaseDataModel();
            dataModel.itemType = "create-new-playlist";
            new DataTrack.Builder().event("Item Click")
                    .viewDataModel(dataModel).build();
            CommonPlaylistManager.createPlaylist();
        }
    }

    @Override
    protected int getConvertViewId(int viewType) {
        // View types are already layout ids, so they are inflated as given.
        return viewType;
    }

    @Override
    protected void convert(CommonRecyclerViewHolder holder, ItemModel itemModel, int position) {
        switch (itemModel.getViewType()) {
            case PLAYLIST:
                PlaylistModel playlist = (PlaylistModel) itemModel.getModel();
                ((CommonPlaylistItemView) holder.getConvertView()).bindPlaylistModel(playlist);
                // The whole playlist row is clickable.
                setClickListener(holder.getConvertView(), itemModel, holder, position);
                break;
            case TITLE:
                PlayListItemTitle playlistTitle = (PlayListItemTitle) itemModel.getModel();
                ((TextView) holder.getView(R.id.tv_title)).setText(playlistTitle.getTitle());
                // The add icon is shown and made clickable only when the title asks for it;
                // otherwise the title row ignores taps.
                holder.getView(R.id.img_add).setVisibility(playlistTitle.isNeedAdd() ? View.VISIBLE : View.GONE);
                if (playlistTitle.isNeedAdd()) {
                    setClickListener(holder.getView(R.id.img_add), itemModel, holder, position);
                }
                break;
            case FAVORITE_EPISODE:
                FavoriteEpisode episode = (FavoriteEpisode) itemModel.getModel();
                //set number
                TextView tvEpisodes = (TextView) holder.getView(R.id.tv_episodes);
                // The favorite count both picks the plural form and fills in the number, so a
                // count of 1 picks the resource's singular wording.
                tvEpisodes.setText(tvEpisodes.getResources().getQuantityString(
                        R.plurals.episodes_count_2, episode.getFavoriteNum(), episode.getFavoriteNum()));
                setClickListener(holder.getConvertView(), itemModel, holder, position);
                break;
            case CREATE_TITLE:
                // Only the tv_create view reacts to taps in this row.
                setClickListener(holder.getView(R.id.tv_create), itemModel, holder, position);
                break;
        }
    }
}
