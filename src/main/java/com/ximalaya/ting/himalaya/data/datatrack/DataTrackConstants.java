/*
 * Shared string constants: one app name value and a set of service identifiers. Interface fields
 * are implicitly public static final.
 */
package com.ximalaya.ting.himalaya.data.datatrack;

public interface DataTrackConstants {
    String APP_NAME_EVENT = "event";

    String SERVICE_VIEW_ITEM = "hyViewItem";
    String SERVICE_PAGE_CLICK = "hyPageClick";
    String SERVICE_SHARE = "hyShare";
    String SERVICE_SEARCH = "hySearch";
    /**
     * The mixed case in this value is exact and must match wherever the string is compared.
     */
    String SERVICE_ALBUM_VIEW = "hyAlbumVIew";
    String SERVICE_ALBUM_PAGE_CLICK = "hyAlbumPageClick";
    String SERVICE_TRACK_VIEW = "hyTrackView";
    String SERVICE_TRACK_PAGE_CLICK = "hyTrackPageClick";
    String SERVICE_CATEGORY_VIEW = "hyCategoryView";
    String SERVICE_CATEGORY_PAGE_CLICK = "hyCategoryPageClick";
    String SERVICE_RANK_LIST_PAGE_CLICK = "hyRankListPageClick";

}
