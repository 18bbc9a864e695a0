package com.segment.analytics;

/**
 * Stand-in for Segment's Traits: what is known about the identified user.
 */
public class Traits extends ValueMap {

    public static final String USER_ID_KEY = "userId";

    @Override
    public Traits putValue(String key, Object value) {
        super.putValue(key, value);
        return this;
    }

    public String userId() {
        return getString(USER_ID_KEY);
    }
}
