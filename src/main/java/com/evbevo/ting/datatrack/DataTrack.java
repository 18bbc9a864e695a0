/*
 * Builds one tracking event and sends it to three sinks: the DataTrackUtils sink, Segment
 * analytics and Facebook app events. The Builder collects fields on the calling thread and
 * captures the current and previous root view models with cloneBaseDataModel. It then assembles
 * the event on the single-thread executor held by DataTrackInstance, so events are processed in
 * the order build() was called. The props map combines the view model's own fields, root context,
 * A/B bucket ids and common session parameters, and ts is set at the end.
 */
package com.evbevo.ting.datatrack;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.SortedMap;
import java.util.concurrent.Executors;

public class DataTrack {

    /**
     * Every field sent to the sinks except ts, which each sink adds on its own.
     */
    public SortedMap<String, Object> props;
    /**
     * Epoch milliseconds, set in setupCommonParams just before the event is sent.
     */
    public long ts;

    public static class Builder {
        /**
         * Defaults to an empty model, so build() works without viewDataModel(). A model passed in
         * is stored as the same object, and the executor task may write its preItemType and
         * preItemId.
         */
        private ViewDataModel model = new ViewDataModel();
        private String event;
        private String pushId;
        private String pushType;
        private String pushChannel;
        /**
         * When true, the event goes through statITingImmediately and Segment is flushed; otherwise
         * it is queued with addEvent.
         */
        private boolean statImmediately = false;

        public Builder viewDataModel(ViewDataModel viewDataModel) {
            model = viewDataModel;
            return this;
        }

        public Builder event(String event) {
            this.event = event;
            return this;
        }

        public Builder pushId(String pushId) {
            this.pushId = pushId;
            return this;
        }

        public Builder pushType(String pushType) {
            this.pushType = pushType;
            return this;
        }

        public Builder pushChannel(String pushChannel) {
            this.pushChannel = pushChannel;
            return this;
        }

        public Builder statImmediately(boolean statImmediately) {
            this.statImmediately = statImmediately;
            return this;
        }

        /**
         * Returns as soon as the task is queued; all map assembly and sending happen later on the
         * executor thread.
         */
        public void build() {
            // Recreates the executor if the field has been set to null, so the task below always
            // has a thread to run on.
            if (DataTrackInstance.getSingleInstance().mExecutorService == null)
                DataTrackInstance.getSingleInstance().mExecutorService = Executors.newSingleThreadExecutor();
            // Root models are captured here on the caller's thread, before queuing, so the event
            // reports the root state at the moment build() was called.
            RootViewDataModel curRootViewDataModel = DataTrackHelper.getCurRootViewData() == null ? null : DataTrackHelper.getCurRootViewData().cloneBaseDataModel();
            RootViewDataModel preRootViewDataModel = DataTrackHelper.getPreRootViewData() == null ? null : DataTrackHelper.getPreRootViewData().cloneBaseDataModel();
            DataTrackInstance.getSingleInstance().mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    DataTrack ret = new DataTrack();
                    // The model's fields come first; the fixed keys below and the later putAll
                    // calls overwrite any model entries with the same names.
                    ret.props = model.convertToMap();
                    ret.props.put("event", event);
                    ret.props.put("push_id", pushId);
                    ret.props.put("push_type",pushType);
                    ret.props.put("push_channel",pushChannel);
                    // The empty branches act as guards. preItemType and preItemId are filled from
                    // the current root only when all of these hold: no preItemType yet, a
                    // screenType, event "Item Click", an itemType, a screenType of feed, discover,
                    // library or profile, an itemType that is none of those four, and a root
                    // snapshot. For example, an Item Click on screenType "feed" with itemType
                    // "episode" takes the root's item type and id. These values reach props
                    // through convertPreviousToMap further down, not through the map already
                    // built.
                    if (!TextUtils.isEmpty(model.preItemType)) {

                    } else if (TextUtils.isEmpty(model.screenType)) {

                    } else if (!"Item Click".equals(event)) {

                    } else if (TextUtils.isEmpty(model.itemType)) {

                    } else if ((!model.screenType.equals("feed") && !model.screenType.equals("discover") && !model.screenType.equals("library")) && !model.screenType.equals("profile")) {

                    } else if (model.itemType.equals("discover") ||
                            model.itemType.equals("feed") ||
                            model.itemType.equals("library") ||
                            model.itemType.equals("profile")) {

                    } else if (curRootViewDataModel == null) {

                    } else {
                        model.preItemType = curRootViewDataModel.rootItemType;
                        model.preItemId = curRootViewDataModel.rootItemId;
                    }
                    // A/B bucket ids are attached only when non-empty.
                    if (!TextUtils.isEmpty(DataTrackHelper.getABTestBucketIds())) {
                        ret.props.put("ab_test", DataTrackHelper.getABTestBucketIds());
                    }
                    // Root and previous-view context is added only for these five events; other
                    // events carry just the model fields and common parameters.
                    if ("Screen Impression".equals(event) ||
                            "Episode Played".equals(event) ||
                            "Item Click".equals(event) ||
                            "Scroll Impression".equals(event) ||
                            "Deep Link Open".equals(event)) {
                        // Full episode screen, queue and every Episode Played event take root data
                        // from the model itself instead of the global snapshots.
                        if ("episode:full".equals(model.screenType) ||
                                "Episode Played".equals(event) ||
                                "queue".equals(model.screenType)) {
                            if (model.getCurRootData() != null)
                                ret.props.putAll(model.getCurRootData().convertToMap());
                            if (model.getPreRootData() != null)
                                ret.props.putAll(model.getPreRootData().convertPreviousToMap());
                        } else {
                            if (curRootViewDataModel != null)
                                ret.props.putAll(curRootViewDataModel.convertToMap());
                            // Previous-root fields are added only when the previous root has a
                            // non-empty screen type that differs from the current one and the
                            // model names a screen type. This is the rewritePrevious test plus the
                            // screenType check.
                            if (preRootViewDataModel != null && curRootViewDataModel != null
                                    && !TextUtils.isEmpty(preRootViewDataModel.rootScreenType)
                                    && !TextUtils.equals(curRootViewDataModel.rootScreenType, preRootViewDataModel.rootScreenType)
                                    && !TextUtils.isEmpty(model.screenType))
                                ret.props.putAll(preRootViewDataModel.convertPreviousToMap());
                        }
                        // Applied last in this block, so the model's own previous fields,
                        // including a preItemType set above, override those from the root models.
                        ret.props.putAll(model.convertPreviousToMap());
                    }
                    // Common parameters are written after everything else, so model data cannot
                    // override keys such as id or session_id.
                    setupCommonParams(ret);
                    if (statImmediately) {
                        DataTrackUtils.getInstance().statITingImmediately(ret);
                    } else {
                        DataTrackUtils.getInstance().addEvent(ret);
                    }
                    // Both external sinks get the same props after the DataTrackUtils sink has
                    // received ret.
                    buildSegment(ret);
                    buildFacebook(ret);
                }
            });
        }

        /**
         * Copies props into Segment Properties and adds ts; the event name is the "event" value
         * read back from props.
         */
        private void buildSegment(DataTrack data) {
            Properties properties = new Properties();
            properties.putAll(data.props);
            properties.put("ts", data.ts);
            String eventName = (String) data.props.get("event");
            Analytics.with(DataTrackManager.getInstance().getContext())
                    .track(eventName, properties);
            // Flushing sends Segment's queued events right away, matching the immediate path of
            // the other sink.
            if (statImmediately) {
                Analytics.with(DataTrackManager.getInstance().getContext()).flush();
            }
        }

        /**
         * Facebook parameters are put as strings through String.valueOf, so a null value becomes
         * the text "null"; only ts stays a long.
         */
        private void buildFacebook(DataTrack data) {
            AppEventsLogger logger = AppEventsLogger.newLogger(null);
            Bundle param = new Bundle();
            for (String key : data.props.keySet()) {
                param.putString(key, String.valueOf(data.props.get(key)));
            }
            long ts = data.ts;
            param.putLong("ts", ts);
            String eventName = (String) data.props.get("event");
            logger.logEvent(eventName, param);
        }

        //    添加全局的公共参数
        private void setupCommonParams(DataTrack ret) {
            if (ret == null)
                return;
            // Runs before getUUID, which measures its 15-minute window from lastTimestamp, so the
            // order of these two calls affects when the session id changes.
            DataTrackHelper.updateLastTimeStamps();
            // In-memory counter that starts at 0 and goes up by one for each event.
            ret.props.put("id", String.valueOf(DataTrackHelper.getSelfCount()));
            ret.props.put("session_id", DataTrackHelper.getUUID());
            // user_id is left out for logged-out users; hasLogin is false when no UserManager was
            // set.
            if (DataTrackManager.getInstance().hasLogin()) {
                ret.props.put("user_id", String.valueOf(DataTrackManager.getInstance().getUserId()));
            }
            ret.ts = System.currentTimeMillis();
            ret.props.put("appName", "intl-event");
            ret.props.put("contentCountryId", DataTrackManager.getInstance().getContentCountryId());
            ret.props.put("contentCountry", DataTrackManager.getInstance().getContentCountry());
            ret.props.put("net-mode", DataTrackManager.getInstance().getNetworkMode());
        }
    }
}
