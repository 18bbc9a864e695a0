/*
 * Holds the SDK's shared constants: full endpoint addresses for the open API gateway, OAuth2,
 * collector, payment and statistics hosts, plus the query-parameter keys sent with those requests.
 * Most endpoint fields are built by appending a path to one of a few base-host constants, so the
 * host a request goes to depends on which base a field was built from, not on where it sits in the
 * class. Parameter-key fields hold only a field's name as sent, and several differently named
 * fields share one value. Two nested classes group integer codes for environments and weekdays,
 * and a final boolean sits at the end. Every field is a static final constant with a constant
 * initializer, so there is no mutable state and no call order to respect.
 */
package com.ximalaya.ting.android.opensdk.constants;

/**
 * 接口的字符串
 * SDK 共用的常量
 */

public class DTransferConstants {

    /**
     * Root for most gateway endpoints below. Each derived field is a constant expression, so the
     * compiler does the concatenation and inlines the result into any class that reads it; a
     * change here only takes effect in callers that are recompiled.
     */
    public static final String BASE_URL = "https://api.ximalaya.com/openapi-gateway-app";
    /**
     * Root for the authorization endpoints near the end of the class (QR code, access token,
     * secure token, third-party exchange, authorize page). The one-time-password endpoint there is
     * spelled out in full and does not use this root.
     */
    public static final String BASE_OAUTH2_URL = "https://api.ximalaya.com/oauth2";

    /**
     * Root for the four play-record report endpoints in the broadcast section; they sit on this
     * host, not on BASE_URL.
     */
    public static final String BASE_COLLECTOR_URL = "https://api.ximalaya.com/openapi-collector-app";


    /**
     * Private, so only the paid-content paths in this class use it. Its text equals BASE_URL
     * followed by "/open_pay", but it is written out literally, so editing BASE_URL leaves these
     * paths unchanged.
     */
    private static final String PAID_PATH = "https://api.ximalaya.com/openapi-gateway-app/open_pay";

    /**
     * A full address with no base-host prefix, so it does not follow BASE_URL.
     */
    public static final String VERSION_REGULAR_REL = "https://api.ximalaya.com/version/get_latest_version";

    public static final String COLUMANLIST_URL = BASE_URL + "/column/quality_list";//获取每日优选栏目列表列表
    public static final String COLUMAN_DETAIL_URL = BASE_URL + "/column/detail";//获取栏目下的专辑列表

    //popular
    public static final String HOT_AGGREGATION_URL = BASE_URL + "/v2/albums/hot_aggregation";

    /**
     * The category and tag lists are reads keyed by parameters defined further down, such as
     * CATEGORY_ID and TAG_NAME.
     */
    public static final String CATEGORYLIST_URL = BASE_URL + "/categories/list";//分类列表

    public static final String TAGLIST_URL = BASE_URL + "/tags/list";//标签列表
    /**
     * Differs from TAGLIST_URL only by the /v2 segment; the two are separate paths, and switching
     * one for the other changes the endpoint called.
     */
    public static final String TAGLIST_URL_V2 = BASE_URL + "/v2/tags/list";//标签列表

    public static final String HOTALBUMSLIST_URL = BASE_URL + "/albums/hot";//热门专辑列表
    public static final String ALL_ALBUMLIST_URL = BASE_URL + "/albums/get_all";//所有专辑
    public static final String BATCH_ALBUMLIST_URL = BASE_URL + "/albums/get_batch";//批量专辑列表
    public static final String UPDATE_BATCH_URL = BASE_URL + "/albums/get_update_batch";//批量专辑更新

    public static final String TRACKLIST_URL = BASE_URL + "/albums/browse";//专辑内的声音列表
    /**
     * Holds the same path as GET_ALL_TRACK_IDS_IN_ALBUM_URL below, so both names reach one
     * endpoint.
     */
    public static final String GET_ALL_TRACK_IDS = BASE_URL + "/albums/get_all_track_ids";

    /**
     * 所有声音
     */
    public static final String GET_ALL_TRACK_IDS_IN_ALBUM_URL = BASE_URL + "/albums/get_all_track_ids";//所有声音
    public static final String BATCH_TRACKLIST_URL = BASE_URL + "/tracks/get_batch";//批量声音列表

    //专辑续集
    public static final String RELATIVE_ALBUMLIST_URL = BASE_URL + "/v2/albums/relative_album";//专辑续集
    //声音垂直内容
    public static final String RELATIVE_ALBUMLIST_USE_TRACKID_URL = BASE_URL + "/v2/tracks/relative_album";

    //热门声音
    public static final String TRACKHOTLIST_URL = BASE_URL + "/tracks/hot";
    //获取用户最近聆听的声音
    public static final String LAST_PLAY_TRACKLIST_URL = BASE_URL + "/tracks/get_last_play_tracks";

    //优选声音
    public static final String RECOMMEND_DOWNLOAD_URL = BASE_URL + "/albums/recommend_download";

    //优选声音收藏
    public static final String RECOMMEND_COLLECT = BASE_URL + "/albums/recommend_collect";

    /**
     * Not an address: this field and the lowercase values nearby (searchalbum, searchtrack,
     * batchalbum, batchtrack) are plain keys, while ALBUM_GUESS_LIKE between them is a full URL.
     * Check each field's value rather than its position.
     */
    public static final String TRACKHOT = "trackhot";
    public static final String ALBUM_GUESS_LIKE = BASE_URL + "/v2/albums/guess_like";//专辑相似版
    public static final String SEARCHALBUM = "searchalbum";
    public static final String SEARCHTRACK = "searchtrack";
    public static final String BATCHALBUM = "batchalbum";
    public static final String BATCHTRACK = "batchtrack";
    public static final String SEARCH_HOT_WORDS_URL = BASE_URL + "/search/hot_words";
    public static final String SEARCH_SUGGEST_WORDS_URL = BASE_URL + "/search/suggest_words";
    public static final String SEARCH_ALBUMLIST_URL = BASE_URL + "/search/albums";
    public static final String SEARCH_TRACKLIST_URL = BASE_URL + "/search/tracks";
    public static final String SEARCH_RADIOLIST_URL = BASE_URL + "/search/radios";

    public static final String SEARCH_ANNOUNCERS_URL = BASE_URL + "/search/announcers";
    public static final String SEARCH_ALL_URL = BASE_URL + "/search/all";

    /*********************** 自定义精选接口 *****************************/
    public static final String CUSTOMIZED_CATEGORYLIST_URL = BASE_URL + "/customized/categories";//自定义精选分类
    public static final String CUSTOMIZED_TRACKLIST_URL = BASE_URL + "/customized/tracks";//自定义精选列表
    public static final String SEARCH_CUSTOMIZED_TRACKS = BASE_URL + "/customized/search_tracks";//自定义精选列表搜索
    public static final String CUSTOMIZED_TRACK_DETAIL = BASE_URL + "/customized/track_detail";//自定义精选详情
    public static final String CUSTOMIZED_SEARCH_ALBUMS_OR_TRACK_COLUMNS = BASE_URL + "/customized/search_albums_or_track_columns";//自定义精选大全类
    /*********************** 广播接口 *****************************/
    public static final String LIVE_RADIOLIST_URL = BASE_URL + "/live/radios";//直播电台列表
    /**
     * A bare key, unlike the collector URLs that follow it.
     */
    public static final String LIVE_RECORDS = "live_records";
    /**
     * Report endpoints come in single and batch pairs for each content type, broadcast and track,
     * all under BASE_COLLECTOR_URL.
     */
    public static final String LIVE_SINGLE_RECORD = BASE_COLLECTOR_URL + "/live_single_record"; // 单条广播上报
    public static final String LIVE_BATCH_RECORDS = BASE_COLLECTOR_URL + "/live_batch_records"; // 批量广播上报
    public static final String TRACK_SINGLE_RECORD = BASE_COLLECTOR_URL + "/track_single_record"; // 单条声音上报
    public static final String TRACK_BATCH_RECORDS = BASE_COLLECTOR_URL + "/track_batch_records"; // 批量声音上报
    public static final String LIVE_PROVINCELIST_URL = BASE_URL + "/live/provinces";//直播电台省级列表
    public static final String LIVE_CITYS_URL = BASE_URL + "/live/cities";//获取省级下的地级市列表
    public static final String LIVE_SCHEDULELIST_URL = BASE_URL + "/live/schedules";//电台直播节目列表
    public static final String LIVE_PROGRAMLIST_URL = BASE_URL + "/live/get_playing_program";//电台直播节目
    /**
     * Takes a list of radio ids; RADIO_IDS below is the key, with the value "ids".
     */
    public static final String LIVE_GET_RADIOS_BY_IDS = BASE_URL + "/live/get_radios_by_ids";//批量获取电台信息

    public static final String RADIO_CATEGORE = BASE_URL + "/live/radio_categories";//电台主播分类列表
    public static final String GET_RADIOS_BY_CITY = BASE_URL + "/live/get_radios_by_city";//城市下的主播电台列表
    public static final String GET_RADIOS_BY_CATEGORE = BASE_URL + "/live/get_radios_by_category";//类目下的主播电台列表

    /*********************** 榜单接口 *****************************/
    public static final String RANKLIST_URL = BASE_URL + "/ranks/index_list"; //分类下的榜单列表
    public static final String RANK_ALBUMLIST_URL = BASE_URL + "/ranks/albums"; //获取榜单下的专辑列表
    public static final String RANK_TRACKLIST_URL = BASE_URL + "/ranks/tracks"; //获取榜单下的声音列表
    /**
     * Kept with the rank endpoints but, like them, built from BASE_URL, not from any rank-specific
     * root.
     */
    public static final String RANKS_RADIOLIST_URL = BASE_URL + "/ranks/radios";//电台榜

    public static final String RANK_BANNERLIST_URL = BASE_URL + "/banners/rank_banners"; //获取榜单Banner

    /**
     * Query keys for the rank endpoints above, not addresses.
     */
    public static final String RANK_KEY = "rank_key";
    public static final String RANK_TYPE = "rank_type";
    public static final String TOP = "top";
    public static final String CATEGORY_ID = "category_id";

    /*********************** 声音标签接口 *****************************/

    public static final String METADATA_LIST_URL = BASE_URL + "/metadata/list"; //标签列表
    /**
     * A key name placed among the metadata URLs; only the fields ending in _URL here are
     * addresses.
     */
    public static final String METADATA_ATTRIBUTES = "metadata_attributes";
    public static final String METADATA_ALBUMS_URL = BASE_URL + "/metadata/albums";//标签专辑列表
    public static final String VCATEGORY_ID = "vcategory_id";

    /*********************** banner 接口 ********************************/
    public static final String BANNERS_GET_CONTENT_LIST = BASE_URL + "/banners/get_content_list"; //具体banner的内容列表
    /**
     * A key, not an address, between two banner URLs.
     */
    public static final String BANNER_CONTENT_TYPE = "banner_content_type";
    public static final String CATEGORY_BANNERLIST_URL = BASE_URL + "/banners/category_banners"; //获取分类Banner列表
    public static final String DISCOVERY_BANNERLIST_URL = BASE_URL + "/banners/discovery_banners";  //获取发现页Banner


    /***************************订阅接口******************************/
    public static final String BATCH_ADD_SUBSCRIBE = BASE_URL + "/subscribe/batch_add"; //批量订阅
    /**
     * A single endpoint covering both adding and removing, unlike the batch-add path above.
     */
    public static final String ADD_OR_DELETE_SUBSCRIBE = BASE_URL + "/subscribe/add_or_delete"; //订阅

    /***************************用户接口******************************/
    public static final String GET_USER_ALL_INFO = BASE_URL + "/profile/persona";//获取所有用户信息，包括订阅专辑等
    /**
     * Both user-profile paths live under /profile on BASE_URL.
     */
    public static final String GET_USER_BASE_INFO = BASE_URL + "/profile/user_info";//获取用户基础信息（包括用户昵称，头像信息）

    //贴片广告
    public static final String GET_ADVERT = "http://adse.ximalaya.com/soundPatch/";
    /**
     * 获取用户订阅的专辑
     */
    public static final String GET_ALBUM_BY_UID = BASE_URL + "/subscribe/get_albums_by_uid";

    /**
     * 获取用户历史播放记录
     */
    public static final String GET_HISTORY_BY_UID = BASE_URL + "/play_history/get_by_uid";
    /**
     * The upload, batch-upload and batch-delete paths share the /play_history prefix with the
     * lookup endpoint above.
     */
    public static final String UPLOAD_HISTORY = BASE_URL + "/play_history/upload";//上传历史播放记录
    public static final String BATCH_UPLOAD_HISTORY = BASE_URL + "/play_history/batch_upload";//批量上传历史播放记录
    public static final String BATCH_DELE_HISTORY = BASE_URL + "/play_history/batch_delete";//批量删除历史播放记录

    public static final String ANNOUNCER_LIST = BASE_URL + "/announcers/list";//主播列表
    public static final String BATCH_ANNOUNCERS_URL = BASE_URL + "/announcers/get_batch";
    public static final String ALBUM_BY_ANNOUNCER = BASE_URL + "/announcers/albums";//主播下的专辑
    public static final String GET_TRACKS_BY_ANNOUNCER = BASE_URL + "/announcers/tracks";//主播下的声音
    /**
     * The five announcer paths share the /announcers prefix, so moving that resource means editing
     * each field.
     */
    public static final String ANNOUNCER_CATEGORY = BASE_URL + "/announcers/categories";//主播分类

    public static final String ALBUMS_LIST_V2 = BASE_URL + "/v2/albums/list";//专辑列表

    /**
     * Differs from ALBUMS_LIST_V2 only by the /v2 segment; they are separate endpoints.
     */
    public static final String ALBUMS_LIST = BASE_URL + "/albums/list";


    /**************************精品接口****************************/
    public static final String PRE_PAGE = "pre_page";//窗口大小
    /**
     * A key string, like PRE_PAGE above.
     */
    public static final String CALC_DIMENSION = "calc_dimension";

    /***************************精品和首页公用参数*****************************/
    public static final String CONTENT_TYPE = "content_type";//数据类型
    public static final String TOTAL_PAGE = "total_page";
    public static final String DISPLAY_COUNT = "display_count";
    /**
     * ALBUM_IDS, TRACK_IDS and RADIO_IDS all hold the value "ids", so one request carries at most
     * one of them. The endpoint, not the key, decides whether the ids mean albums, tracks or
     * radios.
     */
    public static final String ALBUM_IDS = "ids";
    public static final String TRACK_IDS = "ids";
    public static final String CATEGORY_NAME = "category_name";
    public static final String TAG_NAME = "tag_name";//拼接标签
    public static final String RADIO_IDS = "ids";//电台id
    /**
     * The three coldboot keys are parameter names; the matching coldboot addresses come in the
     * next section.
     */
    public static final String COLDBOOT_GENRE = "coldboot_genre";//编辑设置的大类
    public static final String COLDBOOT_SUB_GENRE = "coldboot_sub_genre";//编辑设置的子类
    public static final String COLDBOOT_TAGS = "coldboot_tags";//编辑设置的标签

    /***************************喜马发现页接口*****************************/
    public static final String COLD_BOOT_GENRE = BASE_URL + "/coldboot/genres";//冷启动标签

    public static final String COLD_BOOT_SUBGENRE = BASE_URL + "/coldboot/sub_genres";//冷启动子标签

    public static final String COLD_BOOT_TAG = BASE_URL + "/coldboot/tags";//冷启动标签

    /**
     * All five coldboot paths share the /coldboot prefix on BASE_URL.
     */
    public static final String COLD_BOOT_SUBMIT_TAG = BASE_URL + "/coldboot/submit_tags";//冷启动标签提交

    public static final String COLD_BOOT_DETAIL = BASE_URL + "/coldboot/detail";//冷启动详情

    /***************************发现页分类栏目接口*****************************/
    //用户风格（根据不同的用户显示不同的风格）
    public static final String ALBUM_DISCOVERY_RECOMMEND = BASE_URL + "/albums/discovery_recommend_albums";
    //兴趣风格（根据用户订阅决定显示什么）
    public static final String ALBUM_CATEGORY_RECOMMEND = BASE_URL + "/albums/category_recommend_albums";

    /****************** xdcs statistic **********************************************************/
    public static final String XDCS_ONLINE = "http://xdcs-collector.ximalaya.com/api/v1/realtime";//在线
    /**
     * The statistics fields are full http addresses on their own host, independent of every base
     * constant in this class.
     */
    public static final String XDCS_OFFLINE = "http://xdcs-collector.ximalaya.com/api/v1/offline";//离线
    /**
     * Points at a separate test host; nothing in this class chooses between it and XDCS_OFFLINE.
     */
    public static final String XDCS_OFFLINE_TEST = "http://xdcs-collector.test.ximalaya.com/api/v1/offline";//离线 测试
    public static final String XDCS_STATISTICS = "http://xdcs-collector.ximalaya.com/api/v1/statistics";//统计


    /**
     * A number, while PAGE_SIZE further down is the string key "count"; the two are distinct
     * fields despite their similar names.
     */
    public static final int DEFAULT_PAGE_SIZE = 20;


    /****************** paid **********************************************************/
    public static final String GET_PAY_INFO = "https://mpay.ximalaya.com/openapi-payfacade-app/open_pay/get_price_info";//获取某个专辑，声音的价格接口
    /**
     * The price, order and pay-url endpoints sit on their own payment host, so they move with
     * neither BASE_URL nor PAID_PATH.
     */
    public static final String CLIENT_PLACE_ORDER = "https://mpay.ximalaya.com/openapi-payfacade-app/open_pay/client_place_order";//创建订单
    public static final String CANCLE_ORDER_URL = "https://mpay.ximalaya.com/openapi-payfacade-app/open_pay/confirm_order"; // 关闭订单
    public static final String GET_PAY_URL = "https://mpay.ximalaya.com/openapi-payfacade-app/open_pay/get_pay_url";
    /**
     * Every paid-content path from here to GET_ALBUM_BOUGHT_STATUS is built from the private
     * PAID_PATH.
     */
    public static final String GET_TAGS = PAID_PATH + "/tags";//获取标签
    public static final String SEARCH_PAID_TRACKS = PAID_PATH + "/search_paid_tracks";// 搜索付费声音+
    public static final String SEARCH_PAID_ALBUMS = PAID_PATH + "/search_paid_albums";// 搜索付费专辑+
    public static final String GET_ALL_PAID_ALBUM = PAID_PATH + "/all_paid_albums";//批量获取付费专辑列表
    public static final String GET_PAID_ALBUM_BY_TAG = PAID_PATH + "/paid_albums_by_tag";//根据Tag获取付费专辑列表+
    public static final String GET_PAID_RANK = PAID_PATH + "/paid_content_ranks";//获取付费榜单+
    public static final String GET_RANK_ALBUMS = PAID_PATH + "/rank_albums";// 获取榜单上的专辑+
    public static final String GET_PAID_TRACK_BY_ALBUM = PAID_PATH + "/browse_paid_album_tracks";// 根据专辑获取其下的声音列表+
    public static final String GET_TRACK_BOUGHT_STATUS = PAID_PATH + "/track_bought_status";//是否已购买该声音+
    public static final String GET_BOUGHT_ALBUMS = PAID_PATH + "/get_bought_albums";//查询用户已购买的专辑+
    public static final String BATCH_GET_PAID_TRACK = PAID_PATH + "/batch_get_paid_tracks"; // 批量获取付费声音
    public static final String BATCH_GET_PAID_ALBUM = PAID_PATH + "/batch_get_paid_albums"; // 批量获取付费专辑
    /**
     * Checks album purchase state; GET_TRACK_BOUGHT_STATUS above is the per-track counterpart on
     * the same root.
     */
    public static final String GET_ALBUM_BOUGHT_STATUS = PAID_PATH + "/album_bought_status"; // 检查购买状态-专辑
    /****************** paid new *************************************************************/
    public static final String URL = "URL";

    /**
     * new api
     */
    public static final String MPAY_HOST = "https://mpay.ximalaya.com/openapi-payfacade-app/open_pay";
    /**
     * Play-info endpoints under MPAY_HOST. The batch form below differs only by its batch_ prefix,
     * so both must move together if the host changes.
     */
    public static final String PLAY_TRACK_INFO = MPAY_HOST + "/get_obfuscated_play_info";
    /**
     * Like the single form, this follows MPAY_HOST and not PAID_PATH, though both roots point at
     * paid content.
     */
    public static final String BATCH_PLAY_TRACK_INFO = MPAY_HOST + "/batch_get_obfuscated_play_info";
    /***************************播放数据上报*****************************/
    public static final String PLAY_RECORD = "http://play.ximalaya.com/";


    /***************************付费没权限继续请求授权交易码*****************************/
    public static final int NO_AUTHORIZED_CODE = 726;


    /********************新增授权登录Code******************/

    //获取授权码
    public static final String QRCODE_URL = BASE_OAUTH2_URL + "/qrcode";

    //获取用户的AccessToken
    public static final String ACCESS_TOKEN_URL = BASE_OAUTH2_URL + "/access_token";

    //获取用户的刷新AccessToken
    public static final String SECURE_ACCESS_TOKEN_URL = BASE_OAUTH2_URL + "/secure_access_token";

    //第三方调取登录
    public static final String GET_THIRD_LOGIN = BASE_OAUTH2_URL + "/exchange_access_token";

    //OAuth2 认证页面
    public static final String SIMPLE_LOGIN = BASE_OAUTH2_URL + "/authorize";

    //生成一次性密码
    public static final String GENERATE_OTP_URL = "https://api.ximalaya.com/openapi-platformcoorp-authenticate-app/platformcoorp/generate_otp";

    //pauth 用户授权
    public static final String GET_PAUTH_AUTHORIZE = BASE_OAUTH2_URL + "/qrcode/authorize";

    //生成授权码
    public static final String GET_GENERATE_QRCODE = BASE_OAUTH2_URL + "/qrcode/generate";
    //----------------------------------------------


    public static final int CLIENT_OS_TYPE_VALUE = 2;
    /**
     * The two version strings must stay in step: SDK_VERSION_VALUE is SDK_VERSION_NO_V with a
     * leading "v".
     */
    public static final String SDK_VERSION_VALUE = "v5.5.6";
    public static final String SDK_VERSION_NO_V = "5.5.6";
    /**********************************Params**********************************************************/
    public static final String PAGE_SIZE = "count";
    //接口的字符串
    public static final String APP_VERSION = "app_version";
    /**
     * From here on, values are parameter names as sent, and the Java name often differs from the
     * value: SEARCH_KEY sends "q", SIGNATURE sends "sig" and PAGE_SIZE sends "count".
     */
    public static final String SDK_VERSION = "sdk_version";
    public static final String DEVICE_ID = "device_id";
    public static final String IMEI_ID = "imei_id";
    public static final String PLAYED_SECS = "played_secs";
    public static final String STARTED_AT = "started_at";
    public static final String PLAY_TYPE = "play_type";
    public static final String DEVICE_TYPE = "device_type";
    /**
     * IP_HOST_SEPARATOR and URL_SEPARATOR are delimiter strings, not keys. They contain # and &,
     * which have meaning inside URLs, so any code that splits on them must match the whole token,
     * not a single character.
     */
    public static final String IP_HOST_SEPARATOR = "__#__";
    public static final String URL_SEPARATOR = "__&__";
    public static final String CITY_CODE = "city_code";
    public static final String PROVINCECODE = "province_code";
    public static final String PROVINCE = "province";
    public static final String RADIO_COUNT = "radio_count";
    public static final String TRACK_RECORDS = "track_records";
    public static final String SCHEDULE = "schedule";
    public static final String PROGRAM = "program";
    public static final String SEARCH_KEY = "q";
    public static final String IMAGE_SCALE = "image_scale";
    public static final String FILE_ID = "file_id";
    public static final String TYPE = "type";
    public static final String DURATION = "duration";
    public static final String SORT = "sort";
    public static final String TAG = "tag";
    public static final String PID = "pid";
    public static final String ID = "id";
    public static final String CHANNEL = "channel";
    /**
     * ALBUMID and TRACKID hold camelCase values, while ALBUM_ID and TRACK_ID further down hold
     * snake_case; they are different keys, so use the one the target endpoint expects.
     */
    public static final String ALBUMID = "albumId";
    public static final String TRACKID = "trackId";
    public static final String AID = "aid";
    /**
     * UID holds "uid" and AID holds "aid"; these short keys differ from the snake_case style of
     * most fields here.
     */
    public static final String UID = "uid";
    public static final String SIGNATURE = "sig";

    public static final String PACKID = "pack_id";
    public static final String PAGE = "page";
    public static final String ALBUM_TITLE = "album_title";
    public static final String CONTAINS_PAID = "contains_paid";
    public static final String SAMPLE_LENGTH = "sample_length";

    public static final String EP = "ep";
    public static final String API_VERSION = "api_version";

    public static final String PROGRAM_ID = "program_id";
    public static final String PROGRAM_SCHEDULE_ID = "program_schedule_id";

    public static final String RADIO = "radio";
    /**
     * RADIO_CATEGORY_ID and RADIOTYPE are snake_case keys, unlike the camelCase ALBUMID and
     * TRACKID above.
     */
    public static final String RADIO_CATEGORY_ID = "radio_category_id";
    public static final String RADIOTYPE = "radio_type";
    public static final String TRACK = "track";
    public static final String CATEGORY = "category";
    public static final String ALBUM = "album";
    public static final String TRACK_BASE_URL = "track_base_url";
    public static final String LOCAL_IS_ASC = "local_is_asc";
    public static final String ICON_SET_ID = "icon_set_id";
    /**
     * Like the other fields in this block, holds only the key name; no order number is stored
     * here.
     */
    public static final String SHARE_PAY_ORDER_NO = "share_pay_order_no";

    //ximalayaSDK
    public static final String CUSTOMIZED_TRACKLIST_ID = "customized_tracklist_id";

    public static final String LIKE_COUNT = "like_count";
    /**
     * Snake_case counterparts of ALBUMID and TRACKID; both spellings remain in use as distinct
     * keys.
     */
    public static final String ALBUM_ID = "album_id";
    public static final String TRACK_ID = "track_id";
    /**
     * Sent as a key; the nested WeekDay class holds the integer codes 0 to 6.
     */
    public static final String WEEKDAY = "weekday";


    public static final String OTP = "otp";
    public static final String CLIENT_OS_TYPE = "client_os_type";
    public static final String OPEN_ID = "open_id";


    /**
     * oauth api
     */
    public static final String APPKEY = "app_key";
    /**
     * APPKEY and APPSECRET hold only parameter names; no key or secret value is stored in this
     * class.
     */
    public static final String APPSECRET = "app_secret";
    /**
     * Field names shared by the OAuth2 token endpoints above, for both requests and responses.
     */
    public static final String ACCESS_TOKEN = "access_token";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String TOKEN_TYPE = "token_type";//令牌类型
    public static final String EXPIRES_IN = "expires_in";//有效期

    /**
     * RADIOID ("radio_id") is a different key from RADIO_IDS ("ids") above.
     */
    public static final String RADIOID = "radio_id";

    /**
     * These customized column endpoints carry a /v2 segment, so they are separate paths from the
     * customized endpoints earlier in the class, which lack it.
     */
    public static final String GET_ALBUM_COLUMNS = BASE_URL + "/v2/customized/album_columns"; //获得自定义精选专辑栏目
    public static final String GET_ALBUM_COLUMN_DETAIL = BASE_URL + "/v2/customized/album_column_detail"; //获得自定义精选专辑栏目下专辑详情
    public static final String GET_TRACK_COLUMNS = BASE_URL + "/v2/customized/track_columns"; //获得自定义精选声音栏目
    public static final String GET_TRACK_COLUMN_DETAIL = BASE_URL + "/v2/customized/track_column_detail"; //获得自定义精选声音栏目下声音详情


    /**
     * The values are powers of two (1, 2, 4), so they can be combined as bit flags: ONLINE | TEST
     * is 5, and (mask & DEVELOP) != 0 tests for DEVELOP. The class is a non-static inner class,
     * but it holds only compile-time constants, so its fields are read as
     * DTransferConstants.EnvironmentId.ONLINE without any instance.
     */
    public class EnvironmentId {
        public static final int ONLINE = 1;
        public static final int DEVELOP = 2;
        public static final int TEST = 4;
    }

    /**
     * Numbering runs from 0 for Sunday to 6 for Saturday. This is java.util.Calendar's DAY_OF_WEEK
     * minus one (Calendar.SUNDAY is 1), so converting from Calendar needs a subtraction, as in
     * Calendar.MONDAY 2 to MONDAY 1.
     */
    public class WeekDay {
        public static final int SUNDAY = 0;
        public static final int MONDAY = 1;
        public static final int TUESDAY = 2;
        public static final int WEDNESDAY = 3;
        public static final int THURSDAY = 4;
        public static final int FRIDAY = 5;
        public static final int SATURDAY = 6;
    }

    //评测环境，或者是线上环境
    public static final boolean isRelease = true;
}
