/*
 * Response whose data maps track id strings to download positions.
 */
package com.ximalaya.ting.himalaya.data.response.track;

import com.ximalaya.ting.himalaya.data.response.BaseModel;

import java.util.HashMap;

public class DownloadTrackOrderModel extends BaseModel {
    /**
     * The values are boxed Integers, so get on an absent id returns null; unboxing that null into
     * int throws.
     */
    public HashMap<String, Integer> data; //声音下载排序信息： {"trackId": 次序}
}
