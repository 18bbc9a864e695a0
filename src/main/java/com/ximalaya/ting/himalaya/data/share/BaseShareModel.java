/*
 * Common base for share payloads. Subclasses fix the type constant, id and title in the
 * constructor, and supply the link through getShareUrl, usually by passing a relative path to
 * webUrl.
 */
package com.ximalaya.ting.himalaya.data.share;

import com.ximalaya.ting.himalaya.constant.ApiConstants;

/**
 * What the share sheet shares: a title and the web address of the thing shared.
 */
public abstract class BaseShareModel {

    public static final int TYPE_TRACK = 1;
    public static final int TYPE_ALBUM = 2;
    public static final int TYPE_APP = 3;

    /** {@link #TYPE_TRACK}, {@link #TYPE_ALBUM} or {@link #TYPE_APP}. */
    public final int shareType;
    /** Id of the episode or album; 0 for the app. */
    public final long id;
    public final String title;

    protected BaseShareModel(int shareType, long id, String title) {
        this.shareType = shareType;
        this.id = id;
        this.title = title;
    }

    /** The page shared, on the app's web server. */
    public abstract String getShareUrl();

    /**
     * Prefixes the path with PATH_M_SERVER and hands the result to ApiConstants.url, so "track/7"
     * becomes url(PATH_M_SERVER + "track/7").
     */
    protected static String webUrl(String path) {
        return ApiConstants.url(ApiConstants.PATH_M_SERVER + path);
    }
}
