/*
 * Lists playlists in a single layout and handles a tap in one of two modes fixed at construction:
 * TYPE_LIST opens the playlist's detail screen, and TYPE_CHOOSE reports the chosen playlist id
 * back to the hosting fragment. In both modes an Item Click event is then tracked from a clone of
 * the base ViewDataModel.
 */
package com.ximalaya.ting.himalaya.adapter;

import android.support.annotation.NonNull;
import android.view.View;

import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.data.response.playlist.PlaylistModel;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.playlist.ChoosePlaylistFragment;
import com.ximalaya.ting.himalaya.fragment.playlist.PlaylistDetailFragment;
import com.ximalaya.ting.himalaya.widget.CommonPlaylistItemView;

import java.util.List;

public class PlaylistListAdapter extends BaseRecyclerAdapter<PlaylistModel> {
    /**
     * Mode values for the constructor; any other value leaves taps with no effect.
     */
    public static final int TYPE_LIST = 1;
    public static final int TYPE_CHOOSE = 2;

    private BaseFragment mFragment;
    /**
     * The default is always overwritten by the constructor's type argument.
     */
    private int mType = TYPE_LIST;

    /**
     * With TYPE_CHOOSE the fragment must be a ChoosePlaylistFragment, because onClick casts it on
     * every tap.
     */
    public PlaylistListAdapter(@NonNull BaseFragment context, List<PlaylistModel> data, int type) {
        super(context.getContext(), data);
        mFragment = context;
        mType = type;
    }

    @Override
    protected void onClick(View view, PlaylistModel playlistModel, int position, CommonRecyclerViewHolder holder) {
        if (mType == TYPE_LIST) {
            // The detail screen gets its own clone, separate from the one tracked just below.
            PlaylistDetailFragment.startWithPlaylist(mFragment,
                    getViewDataModel().cloneBaseDataModel(), playlistModel);

            ViewDataModel viewDataModel = getViewDataModel().cloneBaseDataModel();
            viewDataModel.itemType = "playlist";
            viewDataModel.itemId = String.valueOf(playlistModel.getPlaylistId());
            new DataTrack.Builder().event("Item Click")
                    .viewDataModel(viewDataModel).build();
        } else if (mType == TYPE_CHOOSE) {
            ((ChoosePlaylistFragment) mFragment).selectPlaylist(playlistModel.getPlaylistId());
            ViewDataModel dataModel = getViewDataModel().cloneBaseDataModel();
            // The chooser records which row was picked, so a tap on the third row is tracked with
            // position "2".
            dataModel.itemPosition = String.valueOf(position);
            dataModel.itemType = "chose-a-playlist";
            new DataTrack.Builder().event("Item Click")
                    .viewDataModel(dataModel).build();
        }
    }

    @Override
    protected int getConvertViewId(int viewType) {
        // Every row uses the same layout, whatever the view type.
        return R.layout.item_playlist;
    }

    @Override
    protected void convert(CommonRecyclerViewHolder holder, PlaylistModel playlistModel, int position) {
        // A row is bound and made clickable only when the layout inflates to a
        // CommonPlaylistItemView; otherwise it is left as it is.
        if (holder.getConvertView() instanceof CommonPlaylistItemView) {
            CommonPlaylistItemView playlistItemView = (CommonPlaylistItemView) holder.getConvertView();
            playlistItemView.bindPlaylistModel(playlistModel);
            setClickListener(playlistItemView, playlistModel, holder, position);
        }
    }
}
