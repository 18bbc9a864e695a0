/*
 * Gives the SDK a view of the shared player's play list. The tracks and the current index are read
 * live from the player on each call, while the params handed over with the list are kept here.
 * Play modes map to the player's integer modes by enum ordinal, in both directions.
 */
package com.ximalaya.ting.android.opensdk.player.service;

import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.player.Player;
import com.ximalaya.ting.player.PlayerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's view of the play list: its tracks and current index (from the player), the params
 * the list was handed over with, and the play modes.
 */
public class XmPlayListControl {

    /** Ordinals match the Player.PLAY_MODE_* values. */
    public enum PlayMode {
        PLAY_MODEL_LIST,
        PLAY_MODEL_SINGLE_LOOP,
        PLAY_MODEL_RANDOM,
        PLAY_MODEL_LIST_LOOP;

        /** The mode with that ordinal; PLAY_MODEL_LIST for any other value. */
        public static PlayMode getIndex(int index) {
            PlayMode[] modes = values();
            // Any out-of-range value falls back to the list mode: for example, 2 gives
            // PLAY_MODEL_RANDOM, while -1 or 7 give PLAY_MODEL_LIST.
            return index >= 0 && index < modes.length ? modes[index] : PLAY_MODEL_LIST;
        }
    }

    private Map<String, String> mParams = new HashMap<>();

    public Map<String, String> getParams() {
        return mParams;
    }

    void setParams(Map<String, String> params) {
        // The map is copied, so later changes to the caller's map don't reach it. A null map
        // becomes an empty one, so getParams never returns null.
        mParams = params == null ? new HashMap<String, String>() : new HashMap<>(params);
    }

    public List<Track> getPlayList() {
        List<Track> tracks = new ArrayList<>();
        for (com.ximalaya.ting.player.Track track : PlayerManager.getInstance().getPlaylist()) {
            // Player tracks that are not the SDK's Track type are skipped, so positions in this
            // list can differ from getCurrIndex when both kinds are present.
            if (track instanceof Track) {
                tracks.add((Track) track);
            }
        }
        return tracks;
    }

    public int getCurrIndex() {
        return PlayerManager.getInstance().getSnapshot().getIndex();
    }

    /** True when the list runs in ascending order (the default). */
    public boolean getPlayListOrder() {
        String asc = mParams.get(CommonTrackList.KEY_IS_ASC);
        // A missing key counts as ascending. Any value other than "true" (in any case) counts as
        // descending; "yes", for example, gives false.
        return asc == null || Boolean.parseBoolean(asc);
    }

    PlayMode getPlayMode() {
        return PlayMode.getIndex(Player.getInstance().getPlayMode());
    }

    void setPlayMode(PlayMode mode) {
        // Only the ordinal is passed on, so the enum's order must stay in step with the player's
        // mode numbers.
        Player.getInstance().setPlayMode(mode.ordinal());
    }
}
