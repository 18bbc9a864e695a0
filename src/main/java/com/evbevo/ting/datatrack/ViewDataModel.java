/*
 * Carries one tracking record that says where the user is (screen, section and item), where they
 * came from (the pre* fields), and assorted episode, search, payment and popup values, all as
 * strings. Callers fill the public fields or the properties map. convertToMap and
 * convertPreviousToMap then flatten the record into key-sorted TreeMaps with snake_case keys for
 * reporting. transformScreenDataModel builds the record for the next screen by moving the current
 * screen, section and item into the pre* slots. Instances travel as Parcelables, so writeToParcel
 * and readFromParcel must handle the same fields in the same order.
 */
package com.evbevo.ting.datatrack;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Every field except properties starts null; properties starts as an empty HashMap.
 */
public class ViewDataModel extends BaseViewDataModel {
    /**
     * Screen, section and item narrow down the position from page to area to element; itemPosition
     * is kept as a String like the rest.
     */
    public String screenId;
    public String screenName;
    public String screenType;

    public String sectionType;
    public String sectionName;
    public String sectionId;

    public String itemId;
    public String itemName;
    public String itemType;
    public String itemPosition;

    /**
     * 上个页面id
     */
    public String preScreenId;
    /**
     * 上个页面name
     */
    public String preScreenName;
    /**
     * 上一个页面类型
     */
    public String preScreenType;

    /**
     * 上个区域类型
     */
    public String preSectionType;
    /**
     * 上个区域id
     */
    public String preSectionId;
    /**
     * 上个区域name
     */
    public String preSectionName;

    /**
     * 上个元素id
     */
    public String preItemId;
    /**
     * 上个元素名称
     */
    public String preItemName;
    /**
     * 上个元素类型
     */
    public String preItemType;

    /**
     * 上个页面推荐源
     */
    public String preRecSrc;

    /**
     * 上个页面推荐 track
     */
    public String preRecTrack;
    /**
     * 是否关注了该专辑
     */
    public String channelFollowing;
    /**
     * 是否收藏了该节目
     */
    public String episodeListenLater;
    public String episodeProgress;
    /**
     * 该节目下载状态
     */
    public String episodeDownload;
    /**
     * 是否开始播放节目（节目是否开始播放）
     */
    public String episodeStart;
    /**
     * 是否播放完该节目
     */
    public String episodeFinish;
    /**
     * 累积播放时间
     */
    public String secondListen;
    /**
     * 节目Id
     */
    public String episodeId;
    /**
     * 声音列表滑动方向
     */
    public String direction;
    /**
     * 当前root的流量埋点数据
     */
    private RootViewDataModel curRootData;
    /**
     * 上一页root的流量埋点数据
     */
    private RootViewDataModel preRootData;
    /**
     * 当前页面推荐源
     */
    public String recSrc;

    /**
     * 当前页面的推荐track
     */
    public String recTrack;


    //搜索埋点
    public String searchId;
    /**
     * Reported under the key root_input_words, not input_words.
     */
    public String inputWords;
    //支付埋点
    public String ifSucceed;
    public String order_msg;
    public String trade_token;
    public String sign_msg;
    public String error_code;

    public String popupTimes;
    public String triggeredBy;


    /**
     * Extra key-value pairs merged last in convertToMap, so a key here replaces a field that uses
     * the same report key. The initial capacity of 3 only sizes the table and does not cap the
     * entry count. Values are typed Object, although both add methods insert only Strings.
     */
    public Map<String, Object> properties = new HashMap<>(3);

    /**
     * Reported as login_method and is_signup and carried through the parcel, like the fields
     * above.
     */
    public String loginMethod;
    public String isSignUp;
    public String source;

    /**
     * Leaves every field null except properties, so callers fill in only what a given event needs.
     */
    public ViewDataModel() {

    }

    /**
     * Rebuilds a record from a parcel produced by writeToParcel; CREATOR uses this constructor.
     */
    public ViewDataModel(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * @param type 页面类型
     * @param id   页面ID
     */
    public ViewDataModel(String type, String id) {
        // Sets only type and id; screenName stays null and is then simply absent from what
        // addToMap receives.
        this.screenType = type;
        this.screenId = id;
    }

    /**
     * @param screenType 页面类型
     * @param screenName 页面名称
     * @param screenId   页面ID
     */
    public ViewDataModel(String screenType, String screenName, String screenId) {
        this.screenType = screenType;
        this.screenName = screenName;
        this.screenId = screenId;
    }




    /**
     * Replaces any earlier value for the same key. Because properties is merged last, it also wins
     * over a field: addProperties("source", "push") with source = "home" makes convertToMap report
     * source=push.
     */
    public void addProperties(String key, String value) {
        properties.put(key, value);
    }

    /**
     * Copies every entry of map into properties, and keys already present take the new value. A
     * null map makes HashMap.putAll throw NullPointerException.
     */
    public void addAllProperties(Map<String, String> map) {
        properties.putAll(map);
    }


    /**
     * Returns the record stored by updateRootViewDataModel, the parcel or cloneBaseDataModel, or
     * null if none was set.
     */
    public RootViewDataModel getCurRootData() {
        return curRootData;
    }


    public RootViewDataModel getPreRootData() {
        return preRootData;
    }

    /**
     * Stores the cloneBaseDataModel() result of each argument rather than the argument itself; a
     * null argument sets that field to null.
     */
    public void updateRootViewDataModel(RootViewDataModel curRootData, RootViewDataModel preRootData) {
        this.curRootData = (curRootData == null ? null : curRootData.cloneBaseDataModel());
        this.preRootData = (preRootData == null ? null : preRootData.cloneBaseDataModel());
    }

    /**
     * 页面跳转传递上个页面 --》当前页面
     */
    public static ViewDataModel transformScreenDataModel(ViewDataModel baseViewDataModel, String nextScreenId, String nextScreenType,
                                                         String nextScreenName) {
        // The new record always gets the next screen's id, type and name, even when
        // baseViewDataModel is null, in which case every pre* field and carried value stays null.
        ViewDataModel nextViewDataModel = new ViewDataModel();
        nextViewDataModel.screenId = nextScreenId;
        nextViewDataModel.screenType = nextScreenType;
        nextViewDataModel.screenName = nextScreenName;

        if (baseViewDataModel != null) {
            // The base record's current screen, section and item become the new record's previous
            // ones, which convertPreviousToMap later reports under previous_* keys.
            nextViewDataModel.preScreenId = baseViewDataModel.screenId;
            nextViewDataModel.preScreenName = baseViewDataModel.screenName;
            nextViewDataModel.preScreenType = baseViewDataModel.screenType;
            nextViewDataModel.preItemType = baseViewDataModel.itemType;
            nextViewDataModel.preItemName = baseViewDataModel.itemName;
            nextViewDataModel.preItemId = baseViewDataModel.itemId;
            nextViewDataModel.preSectionType = baseViewDataModel.sectionType;
            nextViewDataModel.preSectionId = baseViewDataModel.sectionId;
            nextViewDataModel.preSectionName = baseViewDataModel.sectionName;

            // Episode state carries over unchanged, so the next screen reports the same episode
            // values until a caller overwrites them.
            nextViewDataModel.channelFollowing = baseViewDataModel.channelFollowing;
            nextViewDataModel.episodeListenLater = baseViewDataModel.episodeListenLater;
            nextViewDataModel.episodeProgress = baseViewDataModel.episodeProgress;
            nextViewDataModel.episodeDownload = baseViewDataModel.episodeDownload;
            nextViewDataModel.episodeStart = baseViewDataModel.episodeStart;
            nextViewDataModel.episodeFinish = baseViewDataModel.episodeFinish;
            nextViewDataModel.secondListen = baseViewDataModel.secondListen;
            nextViewDataModel.episodeId = baseViewDataModel.episodeId;

            nextViewDataModel.direction = baseViewDataModel.direction;

            // Search and payment values move along with the episode state.
            nextViewDataModel.searchId = baseViewDataModel.searchId;
            nextViewDataModel.inputWords = baseViewDataModel.inputWords;

            nextViewDataModel.ifSucceed = baseViewDataModel.ifSucceed;
            nextViewDataModel.order_msg = baseViewDataModel.order_msg;
            nextViewDataModel.trade_token = baseViewDataModel.trade_token;
            nextViewDataModel.sign_msg = baseViewDataModel.sign_msg;
            nextViewDataModel.error_code = baseViewDataModel.error_code;
            // The map is shared by reference, not copied, so a later addProperties on either
            // record is also seen by the other.
            nextViewDataModel.properties = baseViewDataModel.properties;
            nextViewDataModel.source = baseViewDataModel.source;
        }
        return nextViewDataModel;
    }

    public
    @Override
    TreeMap<String, Object> convertToMap() {
        // A TreeMap orders the output by key string, so reports list keys alphabetically rather
        // than in the order written here.
        TreeMap<String, Object> map = new TreeMap<>();

        // Each field is handed to addToMap under its report key; the report keys, not the Java
        // field names, are what the output carries.
        addToMap(map, "screen_id", screenId);
        addToMap(map, "screen_name", screenName);
        addToMap(map, "screen_type", screenType);

        addToMap(map, "section_type", sectionType);
        addToMap(map, "section_name", sectionName);
        addToMap(map, "section_id", sectionId);

        addToMap(map, "item_id", itemId);
        addToMap(map, "item_name", itemName);
        addToMap(map, "item_type", itemType);
        addToMap(map, "item_position", itemPosition);


        addToMap(map, "channel_following", channelFollowing);
        // episodeListenLater is reported as episode_favorite and secondListen as seconds_listen,
        // so the key names differ from the field names.
        addToMap(map, "episode_favorite", episodeListenLater);
        addToMap(map, "episode_progress", episodeProgress);
        addToMap(map, "episode_download", episodeDownload);
        addToMap(map, "episode_id", episodeId);
        addToMap(map, "seconds_listen", secondListen);

        addToMap(map, "episode_start", episodeStart);
        addToMap(map, "episode_finish", episodeFinish);

        addToMap(map, "direction", direction);
        // searchId keeps its camelCase key while every other key in this method is snake_case.
        addToMap(map, "searchId", searchId);
        addToMap(map, "root_input_words", inputWords);


        addToMap(map, "login_method", loginMethod);

        addToMap(map, "if_succeed", ifSucceed);
        addToMap(map, "order_msg", order_msg);
        addToMap(map, "trade_token", trade_token);
        addToMap(map, "sign_msg", sign_msg);
        addToMap(map, "error_code", error_code);
        addToMap(map, "rec_src", recSrc);
        addToMap(map, "rec_track", recTrack);

        addToMap(map, "popup_times", popupTimes);
        addToMap(map, "triggered_by", triggeredBy);

        addToMap(map, "is_signup", isSignUp);
        addToMap(map, "source", source);
        // Runs after all addToMap calls so that extra properties override any same-named key, as
        // in the source example on addProperties.
        map.putAll(properties);
        return map;
    }

    @Override
    public TreeMap<String, Object> convertPreviousToMap() {
        // Holds only the nine previous_* entries for screen, section and item; properties is not
        // merged here.
        TreeMap<String, Object> map = new TreeMap<>();
        addToMap(map, "previous_screen_id", preScreenId);
        addToMap(map, "previous_screen_name", preScreenName);
        addToMap(map, "previous_screen_type", preScreenType);
        addToMap(map, "previous_section_type", preSectionType);
        addToMap(map, "previous_section_name", preSectionName);
        addToMap(map, "previous_section_id", preSectionId);

        addToMap(map, "previous_item_id", preItemId);
        addToMap(map, "previous_item_name", preItemName);
        addToMap(map, "previous_item_type", preItemType);
        return map;
    }


    /**
     * Builds a new record field by field. The pre* fields are copied as they are, so the clone
     * keeps the same previous screen rather than shifting it like transformScreenDataModel does.
     */
    public ViewDataModel cloneBaseDataModel() {
        ViewDataModel viewDataModel = new ViewDataModel();

        viewDataModel.screenId = screenId;
        viewDataModel.screenName = screenName;
        viewDataModel.screenType = screenType;

        viewDataModel.sectionType = sectionType;
        viewDataModel.sectionName = sectionName;
        viewDataModel.sectionId = sectionId;

        viewDataModel.itemId = itemId;
        viewDataModel.itemName = itemName;
        viewDataModel.itemType = itemType;
        viewDataModel.itemPosition = itemPosition;

        viewDataModel.preScreenId = preScreenId;
        viewDataModel.preScreenName = preScreenName;
        viewDataModel.preScreenType = preScreenType;

        viewDataModel.preSectionId = preSectionId;
        viewDataModel.preSectionType = preSectionType;
        viewDataModel.preSectionName = preSectionName;

        viewDataModel.preItemId = preItemId;
        viewDataModel.preItemName = preItemName;
        viewDataModel.preItemType = preItemType;

        viewDataModel.preRecSrc = preRecSrc;
        viewDataModel.preRecTrack = preRecTrack;

        viewDataModel.channelFollowing = channelFollowing;
        viewDataModel.episodeListenLater = episodeListenLater;
        viewDataModel.episodeProgress = episodeProgress;
        viewDataModel.episodeDownload = episodeDownload;
        viewDataModel.episodeStart = episodeStart;
        viewDataModel.episodeFinish = episodeFinish;
        viewDataModel.secondListen = secondListen;
        viewDataModel.episodeId = episodeId;

        viewDataModel.direction = direction;


        // Each root record goes through its own cloneBaseDataModel instead of being shared; null
        // stays null.
        viewDataModel.curRootData = (curRootData == null ? null : curRootData.cloneBaseDataModel());
        viewDataModel.preRootData = (preRootData == null ? null : preRootData.cloneBaseDataModel());


        viewDataModel.recTrack = recTrack;
        viewDataModel.recSrc = recSrc;


        viewDataModel.searchId = searchId;
        viewDataModel.inputWords = inputWords;

        viewDataModel.loginMethod = loginMethod;

        viewDataModel.ifSucceed = ifSucceed;
        viewDataModel.order_msg = order_msg;
        viewDataModel.trade_token = trade_token;
        viewDataModel.sign_msg = sign_msg;
        viewDataModel.error_code = error_code;

        viewDataModel.popupTimes = popupTimes;
        viewDataModel.triggeredBy = triggeredBy;
        viewDataModel.source = source;
        return viewDataModel;
    }

    /**
     * Parcelable requires this static CREATOR for unmarshalling; newArray only allocates a
     * null-filled array of the given size.
     */
    public static final Parcelable.Creator<ViewDataModel> CREATOR = new Parcelable.Creator<ViewDataModel>() {
        @Override
        public ViewDataModel[] newArray(int size) {
            return new ViewDataModel[size];
        }

        @Override
        public ViewDataModel createFromParcel(Parcel parcel) {
            return new ViewDataModel(parcel);
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        // The write order is the wire format, and readFromParcel must read the same fields in the
        // same sequence. For example, sections go id, type, name here, unlike their declaration
        // order. Swapping one read would put the id into sectionType.
        parcel.writeString(this.screenId);
        parcel.writeString(this.screenName);
        parcel.writeString(this.screenType);

        parcel.writeString(this.sectionId);
        parcel.writeString(this.sectionType);
        parcel.writeString(this.sectionName);

        parcel.writeString(this.itemId);
        parcel.writeString(this.itemName);
        parcel.writeString(this.itemType);
        parcel.writeString(this.itemPosition);

        // Unlike the current section, the previous section is written as type, name, id, and
        // readFromParcel follows that same order.
        parcel.writeString(this.preScreenId);
        parcel.writeString(this.preScreenName);
        parcel.writeString(this.preScreenType);
        parcel.writeString(this.preSectionType);
        parcel.writeString(this.preSectionName);
        parcel.writeString(this.preSectionId);
        parcel.writeString(this.preItemId);
        parcel.writeString(this.preItemName);
        parcel.writeString(this.preItemType);
        parcel.writeString(this.preRecSrc);
        parcel.writeString(this.preRecTrack);

        parcel.writeString(this.channelFollowing);
        parcel.writeString(this.episodeListenLater);
        parcel.writeString(this.episodeProgress);
        parcel.writeString(this.episodeDownload);
        parcel.writeString(this.episodeStart);
        parcel.writeString(this.episodeFinish);
        parcel.writeString(this.secondListen);
        parcel.writeString(this.episodeId);
        parcel.writeString(this.direction);
        parcel.writeString(this.recSrc);
        parcel.writeString(this.recTrack);

        parcel.writeString(this.searchId);
        parcel.writeString(this.inputWords);

        parcel.writeString(this.ifSucceed);
        parcel.writeString(this.order_msg);
        parcel.writeString(this.trade_token);
        parcel.writeString(this.sign_msg);
        parcel.writeString(this.error_code);

        // writeParcelable also accepts null and writes a marker for it, so readParcelable gives
        // back null for a record that had none.
        parcel.writeParcelable(this.curRootData, i);
        parcel.writeParcelable(this.preRootData, i);

        // These six trailing fields come after the two root records, so new fields added here must
        // also be read after them.
        parcel.writeString(this.loginMethod);
        parcel.writeString(this.isSignUp);

        parcel.writeString(this.popupTimes);
        parcel.writeString(this.triggeredBy);
        parcel.writeString(this.source);
        // Writes properties last. Parcel.writeMap can only marshal value types Parcel supports, so
        // a value it cannot write throws a RuntimeException.
        parcel.writeMap(this.properties);
    }

    /**
     * Public, so it can also overwrite an existing instance. Every field, including properties, is
     * replaced with what the parcel holds.
     */
    public void readFromParcel(Parcel parcel) {
        this.screenId = parcel.readString();
        this.screenName = parcel.readString();
        this.screenType = parcel.readString();

        this.sectionId = parcel.readString();
        this.sectionType = parcel.readString();
        this.sectionName = parcel.readString();

        this.itemId = parcel.readString();
        this.itemName = parcel.readString();
        this.itemType = parcel.readString();
        this.itemPosition = parcel.readString();

        this.preScreenId = parcel.readString();
        this.preScreenName = parcel.readString();
        this.preScreenType = parcel.readString();
        this.preSectionType = parcel.readString();
        this.preSectionName = parcel.readString();
        this.preSectionId = parcel.readString();
        this.preItemId = parcel.readString();
        this.preItemName = parcel.readString();
        this.preItemType = parcel.readString();
        this.preRecSrc = parcel.readString();
        this.preRecTrack = parcel.readString();

        this.channelFollowing = parcel.readString();
        this.episodeListenLater = parcel.readString();
        this.episodeProgress = parcel.readString();
        this.episodeDownload = parcel.readString();
        this.episodeStart = parcel.readString();
        this.episodeFinish = parcel.readString();
        this.secondListen = parcel.readString();
        this.episodeId = parcel.readString();

        this.direction = parcel.readString();

        this.recSrc = parcel.readString();
        this.recTrack = parcel.readString();

        this.searchId = parcel.readString();
        this.inputWords = parcel.readString();

        this.ifSucceed = parcel.readString();
        this.order_msg = parcel.readString();
        this.trade_token = parcel.readString();
        this.sign_msg = parcel.readString();
        this.error_code = parcel.readString();

        // The RootViewDataModel class loader lets the parcel resolve that class when recreating
        // both root records.
        this.curRootData = parcel.readParcelable(RootViewDataModel.class.getClassLoader());
        this.preRootData = parcel.readParcelable(RootViewDataModel.class.getClassLoader());

        this.loginMethod = parcel.readString();

        this.isSignUp = parcel.readString();

        this.popupTimes = parcel.readString();
        this.triggeredBy = parcel.readString();

        this.source = parcel.readString();
        // Replaces the properties map with a newly read HashMap rather than merging into the
        // current one.
        this.properties = parcel.readHashMap(HashMap.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Zero marks the parcelled content as holding no file descriptors.
        return 0;
    }
}
