package com.ximalaya.ting.himalaya.constant;

/**
 * 配置参数保存在SP中的key常量
 */
public final class PreferenceConstants {


    /**
     * 是否测试环境
     * <li> value : true or false
     * */
    public static final String KEY_IS_TEST_ENVIRONMENT = "is_test_environment";

    /**
     * Stored alongside the boolean test-environment flag as a separate key, so the two values can
     * be set independently and must be kept consistent by whoever writes them.
     */
    public static final String KEY_ENVIRONMENT_TYPE = "key_environment_type";

    /**
     * 是否省流量模式
     * <li> value : true or false
     * */
    public static final String KEY_WITHOUT_WIFI = "allow_use_3g";

    /**
     * 当前版本
     * <li> value : 当前版本号，大于新发现的版本
     * */
    public static final String KEY_CURRENT_VERSION = "current_version";



    /**
     * 用户信息
     * */
    public static final String KEY_USER_INFO = "user_info";

    /**
     * 登入cookie
     * <li> value : 登入cookie
     * */
    public static final String KEY_COOKIE = "cookie";

    /** 最后登录方式 */
    public static final String KEY_LAST_LOGIN_TYPE = "last_login_type";
    /** 最后登录手机号 */
    public static final String KEY_LAST_LOGIN_PHONE_NUM = "last_login_phone_num";

    /**
     * 是否忽略此版本号升级
     * <li> value : 版本号
     * */
    public static final String KEY_UPGRADE_IGNORE_VERSION = "upgrade_ignore_version";

    /**
     * 本机Mac地址
     * <li> value : Mac地址
     * */
    public static final String KEY_LOCAL_MAC_ADDRESS = "local_mac_address";

    /**
     * 从服务端获取的全称和ID的映射
     * <li> value : Json
     * */
    public static final String KEY_FULLNAME_TO_COUNTRYID_MAP = "fullname_to_countryid_map";

    /**
     * 从服务端获取的简称和ID的映射
     * <li> value : Json
     * */
    public static final String KEY_SHORTNAME_TO_COUNTRYID_MAP = "shortname_to_countryid_map";

    /**
     * 从服务端获取的简称和国家码的映射
     * <li> value : Json
     * */
    public static final String KEY_SHORTNAME_TO_CALLNUM_MAP = "shortname_to_callnum_map";


    /**
     * 设备token
     * <li> value : device_token
     * */
    public static final String KEY_DEVICE_TOKEN = "key_device_token";

    /**
     * 是否评分过
     * */
    public static final String KEY_SHOW_RATE_DIALOG = "show_rate_dialog";

    /**
     * The country id and the flag recording whether a country was chosen are separate keys, so a
     * stored id alone does not show that the user picked it.
     */
    public static final String KEY_COUNTRY_ID = "country_id";
    /**
     * Kept apart from the country id so a default id can be stored before the user has made a
     * choice.
     */
    public static final String KEY_IS_SELECTED_COUNTRY = "is_selected_country";

    /** 播放列表数据来源 */
    public static final String KEY_PLAY_LIST_SOURCE = "play_list_source";
    /** 是否请求是正序列表 */
    public static final String KEY_PLAY_LIST_REQUEST_MODE = "play_list_request_mode";
    /** 是否可以请求之前的列表 */
    public static final String KEY_PLAY_LIST_HAS_MORE_PRE = "play_list_has_more_pre";
    /** 是否可以请求之后的列表 */
    public static final String KEY_PLAY_LIST_HAS_MORE_NEXT = "play_list_has_more_next";
    /**
     * Play mode of the last session, read back together with the play list source and paging flags
     * above to restore the list.
     */
    public static final String KEY_LAST_PLAY_MODE = "last_play_mode";
    /** 上次播放时间的时间戳 */
    public static final String KEY_LAST_PLAY_IIMESTAMP = "last_play_timestamp";

    /** 播放评分的统计间隔天数-1 */
    public static final String KEY_PLAY_TRACK_DAYS = "play_track_days";
    /** 播放评分的统计时间截止时间戳 */
    public static final String KEY_RATE_DIALOG_SHOW_TIMESTAMP = "show_rate_dialog_timestamp";

    /** 当前播放列表是否正序 */
    public static final String KEY_IS_LAST_PLAY_ORDER_ASC = "is_last_play_order_asc";

    /** 播放评分判定播放次的累计播放定时的统计时长 */
    public static final String KEY_PLAY_TRACK_COUNT = "play_track_count";
}
