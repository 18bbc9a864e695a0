/*
 * Share model for the app itself. Its id is fixed at 0, and its link is the web server's root,
 * given as an empty path.
 */
package com.ximalaya.ting.himalaya.data.share;

/**
 * Shares the app's own page ("tell a friend"); title may be null, then only the link is sent.
 */
public class AppShareModel extends BaseShareModel {

    public AppShareModel(String title) {
        super(TYPE_APP, 0, title);
    }

    @Override
    public String getShareUrl() {
        return webUrl("");
    }
}
