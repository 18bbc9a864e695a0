/*
 * Shows up to four episodes of a card as inflated rows and connects each row to the player.
 * setCardData stores the card and writes its title into a sibling header found through the parent.
 * It then converts the card's content into Track objects in mTracks, inflates one row per track,
 * and draws the play states from the player's current snapshot. Row i and mTracks[i] describe the
 * same episode, and clicks, refreshPlayIcons and getScrollImpressionData all rely on that matching
 * order. refreshPlayIcons is public so the owner can call it again when the player's state
 * changes.
 */
package com.ximalaya.ting.himalaya.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.RootViewDataModel;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.data.CardData;
import com.ximalaya.ting.himalaya.data.response.track.TrackDetailModel;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.utils.PlayTools;
import com.ximalaya.ting.player.PlayerManager;
import com.ximalaya.ting.player.Snapshot;

import java.util.ArrayList;
import java.util.List;

/**
 * The first episodes of an episodes card, one row each with its show and a play/pause button. A
 * tap plays the card's episodes from that one (or pauses it while it plays). Its card's title goes
 * into the header above it (tv_envelope_title).
 */
public class EpisodesEnvelopeView extends LinearLayout {

    /**
     * Content items beyond this many are not shown, tracked or played.
     */
    private static final int MAX_ROWS = 4;

    private final List<Track> mTracks = new ArrayList<>();
    private CardData mCardData;
    private ViewDataModel mViewDataModel;

    public EpisodesEnvelopeView(Context context) {
        this(context, null);
    }

    public EpisodesEnvelopeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @SuppressWarnings("unchecked")
    public void setCardData(BaseFragment fragment, CardData cardData, ViewDataModel viewDataModel,
                            RootViewDataModel rootViewDataModel) {
        // Kept for onEpisodeClick, which bases its tracking model on it, and for
        // getScrollImpressionData, which returns null until this runs.
        mCardData = cardData;
        mViewDataModel = viewDataModel;
        // The header lives in the parent, not in this view; while there is no parent the title is
        // not set.
        if (getParent() instanceof View) {
            View header = ((View) getParent()).findViewById(R.id.tv_envelope_title);
            if (header instanceof TextView) {
                ((TextView) header).setText(cardData.getTitle());
            }
        }
        mTracks.clear();
        List<TrackDetailModel.DataModel> items = cardData.getContentList();
        // Takes at most MAX_ROWS items; fewer items give fewer rows, and an empty list gives none.
        for (int i = 0; i < Math.min(MAX_ROWS, items.size()); i++) {
            mTracks.add(items.get(i).convertToTrack());
        }
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < mTracks.size(); i++) {
            final int index = i;
            final Track track = mTracks.get(i);
            // Inflated against this view with attachToRoot false so the row gets this layout's
            // params, then added below at full width.
            View row = inflater.inflate(R.layout.item_envelope_episode, this, false);
            ((TextView) row.findViewById(R.id.tv_title)).setText(track.getTrackTitle());
            ((TextView) row.findViewById(R.id.tv_subtitle)).setText(
                    track.getAlbum() == null ? "" : track.getAlbum().getAlbumTitle());
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEpisodeClick(track, index);
                }
            });
            addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Sets each new row's button from the player's current state, without animation.
        refreshPlayIcons(PlayerManager.getInstance().getSnapshot(), false);
    }

    private void onEpisodeClick(Track track, int index) {
        // Fills a model taken from the card's model, or a new one, with this episode's id and row
        // position.
        ViewDataModel dataModel = mViewDataModel == null ? new ViewDataModel() : mViewDataModel.cloneBaseDataModel();
        dataModel.itemId = String.valueOf(track.getDataId());
        dataModel.itemPosition = String.valueOf(index);
        // A tap on the episode that PlayTools reports as playing pauses it. Any other tap starts
        // the card's episodes from this row, so index is the track's position in the list handed
        // to the player.
        if (PlayTools.isTrackPlaying(track)) {
            dataModel.itemType = "episode:pause";
            PlayTools.pause();
        } else {
            dataModel.itemType = "episode:play";
            // The player gets a new ArrayList holding the current tracks, so a later setCardData
            // that clears mTracks does not empty the list it was given.
            PlayTools.playList(new CommonTrackList<>(new ArrayList<>(mTracks)), index, dataModel);
        }
        // One "Item Click" event is built for either action; itemType tells play from pause.
        new DataTrack.Builder().event("Item Click").viewDataModel(dataModel).build();
    }

    public List<Track> getTrackList() {
        // Returns the live list, not a copy; it changes on the next setCardData.
        return mTracks;
    }

    /** Shows each row's play state from the player's snapshot. */
    public void refreshPlayIcons(Snapshot snapshot, boolean useAnimator) {
        // Stops at whichever is shorter, rows or tracks. Rows without an IPlayPauseView button are
        // skipped.
        for (int i = 0; i < getChildCount() && i < mTracks.size(); i++) {
            View button = getChildAt(i).findViewById(R.id.view_play_pause);
            if (!(button instanceof IPlayPauseView)) {
                continue;
            }
            Track track = mTracks.get(i);
            // A row is current when the snapshot's track has the same data id; a null snapshot or
            // null track leaves every row not current.
            boolean current = snapshot != null && snapshot.getTrack() != null
                    && snapshot.getTrack().getDataId() == track.getDataId();
            int state;
            // Order matters: a locked episode shows LOCKED even while current, and buffering is
            // checked before playing, so a current track that is both shows LOADING. Locked means
            // not authorized, paid and not free.
            if (!track.isAuthorized() && track.isPaid() && !track.isFree()) {
                state = IPlayPauseView.LOCKED;
            } else if (current && snapshot.isBuffering()) {
                state = IPlayPauseView.LOADING;
            } else if (current && snapshot.isPlaying()) {
                state = IPlayPauseView.PLAYING;
            } else {
                state = IPlayPauseView.PAUSING;
            }
            ((IPlayPauseView) button).setIsCurTrack(current);
            ((IPlayPauseView) button).setStatus(state, useAnimator);
        }
    }

    /** The card with the ids of the episodes it shows, as one entry of a scroll report. */
    public JsonObject getScrollImpressionData() {
        // Null before setCardData, so the caller must skip this card.
        if (mCardData == null) {
            return null;
        }
        JsonObject data = new JsonObject();
        data.addProperty("index", mCardData.getPosition());
        data.addProperty("section_type", mCardData.getTrackingType());
        data.addProperty("section_id", mCardData.getId());
        data.addProperty("section_name", mCardData.getTitle());
        JsonArray ids = new JsonArray();
        for (int i = 0; i < mTracks.size(); i++) {
            JsonObject item = new JsonObject();
            // Index and id are written as strings; index is the row position, 0 to at most 3.
            item.addProperty("index", String.valueOf(i));
            item.addProperty("id", String.valueOf(mTracks.get(i).getDataId()));
            ids.add(item);
        }
        data.add("id_list", ids);
        return data;
    }
}
