/*
 * JSON payload for one send: createDataTracks copies the given events into a new list and stamps
 * sendTime with the current milliseconds.
 */
package com.evbevo.ting.datatrack;

import java.util.ArrayList;
import java.util.List;

public class DataTracks {
    public List<DataTrack> events;
    public long sendTime;

    public static DataTracks createDataTracks(List<DataTrack> events) {
        DataTracks dataTracks = new DataTracks();
        dataTracks.events = new ArrayList<>(events);
        dataTracks.sendTime = System.currentTimeMillis();
        return dataTracks;
    }
}
