/*
 * createXdcsRecord builds a batch from an event list and stamps it with the wall-clock time it was
 * created.
 */
package com.ximalaya.ting.android.opensdk.model.xdcs;

import java.util.ArrayList;
import java.util.List;

/**
 * A batch of events as it is posted, with the time it was made.
 */
public class XdcsRecord {

    public List<XdcsEvent> events;
    public long sendTime;

    public static XdcsRecord createXdcsRecord(List<XdcsEvent> events) {
        XdcsRecord record = new XdcsRecord();
        // a copy, so later changes to the caller's list do not change the batch
        record.events = events == null ? new ArrayList<XdcsEvent>() : new ArrayList<>(events);
        record.sendTime = System.currentTimeMillis();
        return record;
    }
}
