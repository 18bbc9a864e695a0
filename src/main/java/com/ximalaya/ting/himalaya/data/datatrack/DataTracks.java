/*
 * Packs a batch of events together with the time the batch was assembled.
 */
package com.ximalaya.ting.himalaya.data.datatrack;

import java.util.ArrayList;
import java.util.List;

public class DataTracks {
    public List<DataTrack> events;
    public long sendTime;

    public static DataTracks createDataTracks(List<DataTrack> events) {
        DataTracks dataTracks = new DataTracks();
        // The list is copied, so later changes to the caller's list do not alter this batch. The
        // DataTrack objects themselves are shared, and a null list throws NullPointerException.
        dataTracks.events = new ArrayList<>(events);
        dataTracks.sendTime = System.currentTimeMillis();
        return dataTracks;
    }

}
