/*
 * Builds analytics event records and queues them in one step. The nested Builder collects string
 * properties under fixed key names through chained setters. build() creates a DataTrack, which
 * takes the builder's map, stamps the current time and passes itself to the DataTrackUtils
 * singleton's addEvent. Building an event is therefore enough to register it, and there is no
 * separate submit call. seqId and type stay at their defaults unless other code assigns them.
 */
package com.ximalaya.ting.himalaya.data.datatrack;

import com.ximalaya.ting.himalaya.utils.DataTrackUtils;

import java.util.HashMap;
import java.util.Map;

public class DataTrack {
    public static class Builder {
        /**
         * These constants are the map keys for the event's properties. SRC_SUB_MODULE, SRC_TITLE
         * and SRC_SUB_MODULE_TITLE have no setter, so they can only be filled by writing to props
         * directly.
         */
        public static final String SRC_PAGE = "srcPage";
        public static final String SRC_PAGE_ID = "srcPageId";
        public static final String SRC_MODULE = "srcModule";
        public static final String ITEM = "item";
        public static final String ITEM_ID = "itemId";
        public static final String SRC_POSITION = "srcPosition";
        public static final String TYPE = "type";
        public static final String SEARCH_ID = "searchId";
        public static final String SEARCH_WORDS = "searchWords";
        public static final String SHARE_TYPE = "shareType";
        public static final String ALBUM = "album";
        public static final String TRACK = "track";
        public static final String CATEGORY = "category";
        public static final String APP_NAME = "appName";
        public static final String SERVICE_ID = "serviceId";
        public static final String SRC_SUB_MODULE = "srcSubModule";
        public static final String SRC_TITLE = "srcTitle";
        public static final String SRC_SUB_MODULE_TITLE = "srcSubModuleTitle";

        /**
         * Every setter puts into this map, so a second call for the same key keeps only the last
         * value. Null values are stored as given.
         */
        public HashMap<String, String> props = new HashMap<>();

        public Builder srcPage(String srcPage) {
            this.props.put(SRC_PAGE, srcPage);
            return this;
        }

        public Builder srcPageId(String srcPageId) {
            this.props.put(SRC_PAGE_ID, srcPageId);
            return this;
        }

        public Builder srcModule(String srcModule) {
            this.props.put(SRC_MODULE, srcModule);
            return this;
        }

        public Builder item(String item) {
            this.props.put(ITEM, item);
            return this;
        }

        public Builder itemId(String itemId) {
            this.props.put(ITEM_ID, itemId);
            return this;
        }

        public Builder srcPosition(String srcPosition) {
            this.props.put(SRC_POSITION, srcPosition);
            return this;
        }

        public Builder type(String type) {
            this.props.put(TYPE, type);
            return this;
        }

        public Builder searchId(String searchId) {
            this.props.put(SEARCH_ID, searchId);
            return this;
        }

        public Builder searchWords(String searchWords) {
            this.props.put(SEARCH_WORDS, searchWords);
            return this;
        }

        public Builder shareType(String shareType) {
            this.props.put(SHARE_TYPE, shareType);
            return this;
        }

        public Builder album(String album) {
            this.props.put(ALBUM, album);
            return this;
        }

        public Builder track(String track) {
            this.props.put(TRACK, track);
            return this;
        }

        public Builder category(String cat) {
            this.props.put(CATEGORY, cat);
            return this;
        }

        public Builder appName(String appName) {
            this.props.put(APP_NAME, appName);
            return this;
        }

        public Builder serviceId(String serviceId) {
            this.props.put(SERVICE_ID, serviceId);
            return this;
        }

        /**
         * Each call creates and registers a new event. The constructor keeps this same map rather
         * than a copy, so building twice gives two events that share one map, and later setter
         * calls change the properties of both.
         */
        public DataTrack build() {
            return new DataTrack(this);
        }

    }

    public int seqId;
    public String type;
    /**
     * Wall-clock milliseconds, taken when the event is constructed, not when it is sent.
     */
    public long ts;

    public Map<String, String> props;

    public Map<String, String> getProps() {
        return props;
    }

    /**
     * props and ts are set before addEvent, so the event already carries its properties and time
     * when it is handed over.
     */
    public DataTrack(Builder builder) {
        this.props = builder.props;
        this.ts = System.currentTimeMillis();
        DataTrackUtils.getInstance().addEvent(this);
    }
}
