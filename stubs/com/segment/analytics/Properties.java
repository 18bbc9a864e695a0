package com.segment.analytics;

/**
 * Stand-in for Segment's Properties: the properties of a tracked event.
 */
public class Properties extends ValueMap {

    @Override
    public Properties putValue(String key, Object value) {
        super.putValue(key, value);
        return this;
    }
}
