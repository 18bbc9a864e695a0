/*
 * Wraps a track list with a string-to-string params map, where flags are stored as "true" or
 * "false" text and the play source as decimal text. The constructors chain, each adding its keys
 * on top of the shorter one's, so every list built with tracks has KEY_IS_ASC set. The default
 * constructor leaves tracks null and params empty. The setters copy the list and map they are
 * given, so later changes by the caller aren't seen.
 */
package com.ximalaya.ting.android.opensdk.model.track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list of tracks handed to the player, with what the list screens need to page it further:
 * the sort order, whether more pages exist before and after, and where the list came from. The
 * player keeps these in the params map so a saved play list restores them.
 */
public class CommonTrackList<T extends Track> {

    public static final String KEY_IS_ASC = "local_is_asc";
    public static final String KEY_HAS_MORE_PRE = "has_more_pre";
    public static final String KEY_HAS_MORE_NEXT = "has_more_next";
    public static final String KEY_LOAD_TYPE = "load_type";
    public static final String KEY_PLAY_SOURCE = "play_source";

    private List<T> tracks;
    private Map<String, String> params = new HashMap<>();

    public CommonTrackList() {
    }

    public CommonTrackList(List<T> tracks) {
        this(tracks, true);
    }

    public CommonTrackList(List<T> tracks, boolean isAsc) {
        setTracks(tracks);
        // Stored as text, e.g. true becomes "true", since the map only holds strings.
        params.put(KEY_IS_ASC, String.valueOf(isAsc));
    }

    public CommonTrackList(List<T> tracks, boolean isAsc, boolean hasMorePre, boolean hasMoreNext) {
        this(tracks, isAsc);
        setHasMorePre(hasMorePre);
        setHasMoreNext(hasMoreNext);
    }

    public CommonTrackList(List<T> tracks, boolean isAsc, boolean hasMorePre, boolean hasMoreNext, int playSource) {
        this(tracks, isAsc, hasMorePre, hasMoreNext);
        params.put(KEY_PLAY_SOURCE, String.valueOf(playSource));
    }

    public CommonTrackList(List<T> tracks, String loadType, boolean hasMorePre, boolean hasMoreNext) {
        // This form always marks the list ascending.
        this(tracks, true, hasMorePre, hasMoreNext);
        params.put(KEY_LOAD_TYPE, loadType);
    }

    public List<T> getTracks() {
        return tracks;
    }

    public void setTracks(List<T> tracks) {
        // Copied, so the caller's list can change without affecting this one; null stays null.
        this.tracks = tracks == null ? null : new ArrayList<>(tracks);
    }

    /**
     * Returns the live map, so changes made through it change this list's params.
     */
    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        // A null map becomes an empty one, so the setters' put calls below never meet null.
        this.params = params == null ? new HashMap<String, String>() : new HashMap<>(params);
    }

    public void setHasMorePre(boolean hasMorePre) {
        params.put(KEY_HAS_MORE_PRE, String.valueOf(hasMorePre));
    }

    public void setHasMoreNext(boolean hasMoreNext) {
        params.put(KEY_HAS_MORE_NEXT, String.valueOf(hasMoreNext));
    }
}
