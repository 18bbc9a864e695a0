package com.iterable.iterableapi;

/**
 * Stand-in for Iterable's IterableAction: the action a push button or link carries (a type such
 * as "openUrl" or a custom one, plus its data).
 */
public class IterableAction {

    public static final String ACTION_TYPE_OPEN_URL = "openUrl";

    private final String mType;
    private final String mData;

    /**
     * This stub takes type and data as they are; the SDK builds actions from a JSON object.
     */
    IterableAction(String type, String data) {
        mType = type;
        mData = data;
    }

    public String getType() {
        return mType;
    }

    public String getData() {
        return mData;
    }

    public boolean isOfType(String type) {
        return mType != null && mType.equals(type);
    }
}
