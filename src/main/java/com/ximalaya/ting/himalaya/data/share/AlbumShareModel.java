/*
 * Builds a share model from an album's id and title, and points the link at album/<id> under the
 * web server.
 */
package com.ximalaya.ting.himalaya.data.share;

import com.evbevo.ting.datatrack.AlbumModel;

/**
 * Shares an album (channel) page.
 */
public class AlbumShareModel extends BaseShareModel {

    public AlbumShareModel(AlbumModel album) {
        super(TYPE_ALBUM, album.getAlbumId(), album.getTitle());
    }

    @Override
    public String getShareUrl() {
        return webUrl("album/" + id);
    }
}
