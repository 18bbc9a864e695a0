/*
 * Plain holder of the stored path string, with a getter and setter and no checks. It stays null
 * until set.
 */
package com.ximalaya.ting.himalaya.data.response.ugc;

/**
 * Reply to an album cover upload: where the server stored the picture.
 */
public class AlbumCoverUploadResult {

    private String storagePath;

    public String getStoragePath() {
        return storagePath;
    }

    public void setStoragePath(String storagePath) {
        this.storagePath = storagePath;
    }
}
