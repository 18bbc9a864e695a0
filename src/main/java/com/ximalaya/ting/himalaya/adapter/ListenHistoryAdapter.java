/*
 * Binds listen-history rows to a RecyclerView and turns row taps into either delete-selection
 * toggles or playback. convert() groups consecutive entries under a date header, fills album and
 * track details, and switches each row between a checkbox look and a pressable look according to
 * the model's delete flag. onClick() reads the same flag: in delete mode it updates the model's
 * checked state and tells the owning fragment to show or hide its footer. Otherwise it logs the
 * tap, then pauses or resumes the current track or fetches and starts a new play list. The
 * fragment passed to the constructor supplies the context and receives these callbacks.
 */
package com.ximalaya.ting.himalaya.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.ximalaya.ting.himalaya.fragment.base.LoadCompleteType;
import com.ximalaya.ting.android.framework.manager.ImageManager;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.himalaya.data.datatrack.DataTrack;
import com.ximalaya.ting.himalaya.data.item.ListenHistoryModel;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;
import com.ximalaya.ting.himalaya.fragment.ListenHistoryFragment;
import com.ximalaya.ting.himalaya.manager.AppStaticsManager;
import com.ximalaya.ting.himalaya.utils.PlayTools;
import com.ximalaya.ting.himalaya.utils.TimeUtils;

import java.util.List;

public class ListenHistoryAdapter extends BaseRecyclerAdapter<ListenHistoryModel> {
    /**
     * Owning screen; its footer methods are called during delete selection and its page-loading
     * state is updated by the play-list request callbacks.
     */
    private ListenHistoryFragment mFragment;

    public ListenHistoryAdapter(ListenHistoryFragment fragment, List<ListenHistoryModel> datas) {
        super(fragment.getContext(), datas, null);
        mFragment = fragment;
    }

    @Override public void convert(CommonRecyclerViewHolder holder, ListenHistoryModel model, int position) {
        // A date header appears only on the first row of each run of equal dates, compared with
        // the previous item in mDatas; e.g. dates [Mon, Mon, Tue] give headers at positions 0 and
        // 2 and a divider at position 1 instead.
        if (position == 0 || !model.getListenDate().equals(mDatas.get(position-1).getListenDate())) {
            holder.setVisible(R.id.tv_list_title, true);
            holder.setText(R.id.tv_list_title, model.getListenDate());
            holder.setVisible(R.id.divider, false);
        } else {
            holder.setVisible(R.id.tv_list_title, false);
            holder.setVisible(R.id.divider, true);
        }

        Track track = model.getTrack();
        AlbumModel album = model.getAlbum();
        ImageView iconView = (ImageView) holder.getView(R.id.iv_cover);
        // Uses the album's small cover and falls back to the default big placeholder while loading
        // or when there is no image.
        ImageManager.from(mContext).displayImage(iconView, album.getValidSmallCover(), R.mipmap.bg_big_default);
        holder.setText(R.id.tv_title, album.getTitle());
        // A null track title is replaced by an empty string, so the formatted "recently played"
        // text never shows the word "null".
        holder.setText(R.id.tv_recently_played, mContext.getString(R.string.recently_played, track.getTrackTitle() == null ? "" : track.getTrackTitle()));
        holder.setText(R.id.tv_author, album.getNickname());
        // The track duration is treated as a count of seconds and formatted for display.
        holder.setText(R.id.tv_duration, TimeUtils.formatFromSeconds(track.getDuration()));

        View itemView = holder.getView(R.id.item_main);
        // Delete mode shows the checkbox with the model's saved checked state and a flat white
        // background; normal mode hides the checkbox and restores the pressable selector
        // background.
        if (model.isDeleteEnabled()) {
            holder.setVisible(R.id.checkbox, true);
            holder.setChecked(R.id.checkbox, model.isDeleteChecked());
            itemView.setBackgroundColor(Color.WHITE);
        }
        else {
            holder.setVisible(R.id.checkbox, false);
            itemView.setBackgroundResource(R.drawable.selector_white);
        }

        // Registers the whole row for clicks, carrying this model and position into onClick.
        setClickListener(itemView, model, holder, position);
    }

    @Override protected int getConvertViewId() {
        return R.layout.item_history;
    }

    @Override protected void onClick(View view, ListenHistoryModel entity, int position, CommonRecyclerViewHolder holder) {
        if (entity.isDeleteEnabled()) {
            if (entity.isDeleteEnabled()) {
                // Toggles the view first and then copies its new state into the model, so the
                // model's checked flag stays equal to what the checkbox shows after a rebind.
                CheckBox checkBox = (CheckBox) holder.getView(R.id.checkbox);
                checkBox.toggle();
                entity.setDeleteChecked(checkBox.isChecked());
                // A newly checked row asks the fragment about its footer; an unchecked row hides
                // the footer views.
                if (checkBox.isChecked()) {
                    mFragment.isFooterVisible();
                } else {
                    mFragment.hideFooterViews();
                }
            }
        }
        else {
            // The tracking event is only built when a track exists; the position is sent 1-based,
            // so the first row reports "1".
            if (entity.getTrack() != null) {
                new DataTrack.Builder()
                        .srcPage("history")
                        .item("track")
                        .itemId(entity.getTrack().getDataId() + "")
                        .srcPosition((position + 1) + "")
                        .serviceId("hyPageClick")
                        .appName("event")
                        .build();
            }
            // Tapping the track that is already current just toggles play/pause instead of
            // reloading a list.
            if (PlayTools.isCurrentTrackPlaying(entity.getTrack())) {
                PlayTools.playOrPause();
            } else {
                // Each callback marks the fragment's page loading as complete with OK, whatever
                // the outcome of the request.
                PlayTools.requestPlayList(entity.getTrack(), new PlayTools.OnPlayListRequestListener() {
                    @Override public void onRequestStart() {
                        mFragment.onPageLoadingCompleted(LoadCompleteType.OK);
                    }

                    @Override public void onRequestSuccess(List<Track> list) {
                        mFragment.onPageLoadingCompleted(LoadCompleteType.OK);
                        // Page-load mode is enabled when the returned list has 21 or more tracks,
                        // e.g. 25 tracks gives true and 20 gives false; playback then starts at
                        // index 0.
                        boolean pageLoadMode = list.size() >= 21;
                        CommonTrackList trackList = new CommonTrackList(list, true, true, pageLoadMode, 4);
                        PlayTools.playList(trackList, 0);
                    }

                    @Override public void onRequestError(String errorCode, String errorMessage) {
                        mFragment.onPageLoadingCompleted(LoadCompleteType.OK);
                    }
            });
            }
            // Recorded for every non-delete tap, whether it paused, resumed or requested a new
            // list.
            AppStaticsManager.onEvent("tapHistoryPodcast");
        }
    }

    @Override protected boolean onLongClick(View view, ListenHistoryModel entity, int position, CommonRecyclerViewHolder holder) {
        return false;
    }
}
