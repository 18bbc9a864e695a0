/*
 * Public-field pair of the imported AlbumModel and the uploader's UserModel, with no accessors.
 */
package com.ximalaya.ting.himalaya.data.response.search;

import com.evbevo.ting.datatrack.AlbumModel;
import com.ximalaya.ting.himalaya.data.response.Album.UserModel;

/**
 * One album found by a keyword search, with its uploader.
 */
public class SearchedAlbumResult {

    public AlbumModel album;
    public UserModel user;
}
