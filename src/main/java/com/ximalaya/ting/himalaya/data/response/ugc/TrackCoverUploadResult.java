/*
 * Plain holder of the stored picture's id as a long, which is 0 until set.
 */
package com.ximalaya.ting.himalaya.data.response.ugc;

/**
 * Reply to an episode cover upload: the id of the stored picture.
 */
public class TrackCoverUploadResult {

    private long imageId;

    public long getImageId() {
        return imageId;
    }

    public void setImageId(long imageId) {
        this.imageId = imageId;
    }
}
