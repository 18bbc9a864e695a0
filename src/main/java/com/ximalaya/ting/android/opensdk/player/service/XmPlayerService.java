/*
 * Holds the single play list control and forwards list and play requests to the shared
 * PlayerManager. setPlayList stores the params in the control first, then hands the tracks to the
 * player starting at index 0.
 */
package com.ximalaya.ting.android.opensdk.player.service;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.player.PlayerManager;

import java.util.List;
import java.util.Map;

/**
 * The SDK's player side. The player runs in the app's own process, so this is a plain holder of
 * the play list control rather than a separate service.
 */
public class XmPlayerService {

    /**
     * Created when the class loads, so getPlayerSrvice never returns null and needs no locking.
     */
    private static final XmPlayerService sInstance = new XmPlayerService();

    private final XmPlayListControl mPlayListControl = new XmPlayListControl();

    public static XmPlayerService getPlayerSrvice() {
        return sInstance;
    }

    public XmPlayListControl getPlayListControl() {
        return mPlayListControl;
    }

    public void setPlayList(Map<String, String> params, List<Track> tracks) {
        mPlayListControl.setParams(params);
        // The list always starts at index 0; a different starting item must be chosen afterwards
        // through play.
        PlayerManager.getInstance().setPlaylist(tracks, 0, false);
    }

    /** Makes the track at index current, and plays it when shouldPlay is set. */
    public void play(int index, boolean shouldPlay) {
        if (shouldPlay) {
            PlayerManager.getInstance().playAtIndex(index);
        } else {
            // Moves the current position without playing by handing the player's own list back in
            // with the new index.
            PlayerManager.getInstance().setPlaylist(PlayerManager.getInstance().getPlaylist(), index, false);
        }
    }
}
