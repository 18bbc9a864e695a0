/*
 * Holds one event for a batch; props is public and can be replaced or set to null from outside,
 * and getProps repairs that by creating an empty map.
 */
package com.ximalaya.ting.android.opensdk.model.xdcs;

import java.util.HashMap;
import java.util.Map;

/**
 * One collected event: its type, time, sequence number and string properties.
 */
public class XdcsEvent {

    public Map<String, String> props = new HashMap<>();
    private String type;
    private long ts;
    private int seqId;

    public Map<String, String> getProps() {
        // Recreated here so callers can put properties without a null check; toString reads the
        // field directly and prints null instead.
        if (props == null) {
            props = new HashMap<>();
        }
        return props;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public int getSeqId() {
        return seqId;
    }

    public void setSeqId(int seqId) {
        this.seqId = seqId;
    }

    @Override
    public String toString() {
        return "XdcsEvent{type=" + type + ", ts=" + ts + ", seqId=" + seqId + ", props=" + props + "}";
    }
}
