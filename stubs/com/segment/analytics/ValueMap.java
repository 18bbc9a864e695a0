package com.segment.analytics;

import java.util.LinkedHashMap;

/**
 * Stand-in for Segment's ValueMap: the string-keyed map that Properties and Traits build on.
 */
public class ValueMap extends LinkedHashMap<String, Object> {

    public ValueMap putValue(String key, Object value) {
        put(key, value);
        return this;
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : String.valueOf(value);
    }
}
