/*
 * A plain enum with no fields. A list adapter can turn a constant into a view type number with
 * ordinal(), and that number shifts if constants are reordered or inserted.
 */
package com.ximalaya.ting.himalaya.data;

/**
 * Kind of a row in the mixed lists (feed cards, home modules, playlists, downloads, messages).
 */
public enum ItemViewType {
    TITLE,
    BANNER,
    ROW_DATA,
    COLUMN_DATA,
    HORIZONTAL_LIST,
    ALBUM,
    TRACK,
    SINGLE_ROW_GRID,
    DOUBLE_ROW_GRID,
    TRIPLE_ROW_CROSS,
    WATER_FALL,
    EPISODES_ENVELOPE,
    FUNCTION_ENTRANCE,
    PLAYLIST,
    CREATE_TITLE,
    FAVORITE_EPISODE,
    TRENDING_CATEGORY,
    CHART,
    MORE_CATEGORY
}
