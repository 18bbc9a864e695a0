/*
 * Builds one tracking event with a fluent builder. The constructor stamps the model with
 * DataTrackHelper's current top-page screen type and id. item, addStatProperty and event then fill
 * it in any order. stat passes the event name and model to DataTrack.Builder.
 */
package com.evbevo.ting.datatrack;

import android.text.TextUtils;

/**
 * A short way to track an event on the screen on top: BuriedPoints.newBuilder().item("next")
 * .event("Item Click").stat() builds the event with that screen's type and id and hands it to
 * DataTrack.
 */
public class BuriedPoints {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final ViewDataModel mModel = new ViewDataModel();
        private String mEvent;

        /**
         * The screen is read when the builder is created, not in stat(), so a builder kept across
         * a screen change reports the screen it started on.
         */
        Builder() {
            mModel.screenType = DataTrackHelper.topPageScreenType;
            mModel.screenId = DataTrackHelper.topPageScreenId;
        }

        /** The item the event is about, like "next" or "gender". */
        public Builder item(String itemType) {
            mModel.itemType = itemType;
            return this;
        }

        public Builder addStatProperty(String key, Object value) {
            // The pair is dropped when the key is null or empty or the value is null; other values
            // are stored as String.valueOf, so 3 becomes "3".
            if (!TextUtils.isEmpty(key) && value != null) {
                mModel.addProperties(key, String.valueOf(value));
            }
            return this;
        }

        public Builder event(String event) {
            mEvent = event;
            return this;
        }

        /** Builds the event and queues it for sending. */
        public void stat() {
            // If event() was never called, mEvent is still null here and is passed on as it is.
            new DataTrack.Builder()
                    .event(mEvent)
                    .viewDataModel(mModel)
                    .build();
        }
    }
}
