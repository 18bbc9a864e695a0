/*
 * Resolves the server base address on every call and joins it with fixed relative paths.
 * getBaseUrl checks four sources in order: the test property when sOnline is false, the base
 * property, the value given to setBaseUrl, and the built-in default. It takes the first non-empty
 * one and adds a trailing slash if needed. Every getter goes through url, so a changed property,
 * setting or switch reaches the next URL built. The PATH_ constants are grouped by area, and a few
 * getters append path segments or a query to them.
 */
package com.ximalaya.ting.himalaya.constant;

import android.text.TextUtils;

/**
 * Addresses of the app's server. The base address is a setting, never a fixed host: the system
 * property {@link #PROPERTY_BASE_URL} (the tests and the start command set it to the local stand-in
 * server), else {@link #setBaseUrl(String)}, else {@link #DEFAULT_BASE_URL} on this machine.
 * {@link #switchOnline(boolean)} picks the test environment, read from {@link #PROPERTY_TEST_BASE_URL}
 * and falling back to the same base address.
 *
 * Each getter gives the full URL a NetManager.NetService call is made with; the PATH_ constants are
 * the same addresses relative to the base, for the fluent com.evbevo.ting.base.network.ApiClient.
 */
public final class ApiConstants {

    /**
     * Read through System.getProperty on every getBaseUrl call; when set, it outranks setBaseUrl.
     */
    public static final String PROPERTY_BASE_URL = "app.server.baseUrl";
    /**
     * Consulted only while switchOnline(false) is in force; if it is unset or empty, the normal
     * chain follows.
     */
    public static final String PROPERTY_TEST_BASE_URL = "app.server.testBaseUrl";
    /**
     * Last step of the chain, used only when no property or setting gives an address.
     */
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080/";

    /**
     * Written by setBaseUrl; volatile so that a value set on one thread is seen by URLs built on
     * another.
     */
    private static volatile String sBaseUrl;
    /**
     * Starts true, so the test property is ignored until switchOnline(false) is called.
     */
    private static volatile boolean sOnline = true;

    // location, categories, discover
    public static final String PATH_LOCATION_CALL_NUM = "ilocation/callNum";
    /**
     * Paths carry no leading slash because the base always ends with one: base B/ and path
     * imobile/home give B/imobile/home. A path starting with '/' would produce a double slash.
     */
    public static final String PATH_LOCATION_COUNTRY_ID = "ilocation/get/country/id";
    public static final String PATH_COUNTRIES = "imobile/country/list";
    public static final String PATH_LANGUAGES = "imobile/language/list";
    public static final String PATH_HOME = "imobile/home";
    public static final String PATH_DISCOVER_CARDS = "imobile/discover/cards";
    public static final String PATH_CARD_DETAIL = "imobile/discover/card";
    public static final String PATH_ALBUMS_YOU_LIKE = "imobile/discover/albumsYouLike";
    public static final String PATH_CATEGORIES = "imobile/category/list";
    public static final String PATH_CATEGORY_KEYWORDS = "imobile/category/keywords";
    public static final String PATH_CATEGORY_ALBUMS = "imobile/category/albums";
    public static final String PATH_KEYWORD_ALBUMS = "imobile/category/keyword/albums";
    public static final String PATH_LIST_CATEGORIES = "imobile/category/listByLanguage";
    public static final String PATH_RANK_LIST = "imobile/rank/list";
    public static final String PATH_RANK_ALBUMS = "imobile/rank/albums";
    public static final String PATH_SEARCH_ALBUMS = "imobile/search/albums";
    public static final String PATH_SEARCH_TRACKS = "imobile/search/tracks";
    public static final String PATH_SEARCH_HINT = "imobile/search/hint";
    public static final String PATH_HOT_WORDS = "imobile/search/hotWords";

    // albums and tracks
    public static final String PATH_ALBUM_DETAIL = "imobile/album/detail";
    /**
     * Album paths share the imobile/album prefix, and the getters below map one-to-one onto them.
     */
    public static final String PATH_ALBUM_EPISODES = "imobile/album/episodes";
    public static final String PATH_ALBUM_SIMPLE_INFO = "imobile/album/simple";
    public static final String PATH_ALBUM_NEW_TRACKS = "imobile/album/newTracks";
    public static final String PATH_RECOMMEND_ALBUMS = "imobile/album/recommend";
    public static final String PATH_ALBUM_PLAYLISTS = "imobile/album/playlists";
    /**
     * Track paths sit under imobile-track rather than imobile, so they differ in prefix from the
     * album paths.
     */
    public static final String PATH_TRACK_DETAIL = "imobile-track/track/detail";
    public static final String PATH_TRACK_BASE_INFO = "imobile-track/track/base";
    public static final String PATH_TRACK_URL = "imobile-track/track/urlEncode";
    public static final String PATH_TRACK_AUDIO = "audio/track";
    public static final String PATH_ADD_TRACK_COUNT = "imobile-track/track/playCount";
    /**
     * Used both bare, by getApiTrackDownloadInfo, and with the track id appended as a path
     * segment, by getApiTrackDownloadUrl.
     */
    public static final String PATH_DOWNLOAD_TRACK = "imobile-download/mobile/download/track";
    /**
     * getApiBatchDownloadTracks appends albumId, pageSize, pageId and newestFirst to it as
     * segments.
     */
    public static final String PATH_DOWNLOAD_ALBUM = "imobile-download/mobile/download/v2/album";
    /**
     * getApiSyncTrackOrderNum appends a hand-built query to it.
     */
    public static final String PATH_DOWNLOAD_ORDER = "imobile-download/mobile/download/orderNum";
    public static final String PATH_AUTO_DOWNLOAD_TRACKS = "imobile-download/autoDownload/v1/listTrack";

    // account
    public static final String PATH_MOBILE_LOGIN = "ipassport/login/mobile";
    /**
     * The sign-in paths differ only in their last segment, one per sign-in method.
     */
    public static final String PATH_FACEBOOK_LOGIN = "ipassport/login/facebook";
    public static final String PATH_TWITTER_LOGIN = "ipassport/login/twitter";
    public static final String PATH_LINE_LOGIN = "ipassport/login/line";
    public static final String PATH_GUEST_LOGIN = "ipassport/login/guest";
    public static final String PATH_LOGOUT = "ipassport/logout";
    public static final String PATH_NONCE = "ipassport/nonce";
    public static final String PATH_CHECK_TOKEN = "ipassport/token/check";
    public static final String PATH_REGISTER_PHONE = "ipassport/register/phone";
    /**
     * Register and reset flows each have their own phone, verify-code and password steps, each on
     * a separate path.
     */
    public static final String PATH_REGISTER_VERIFY_CODE = "ipassport/register/verifyCode";
    public static final String PATH_REGISTER_NICKNAME = "ipassport/register/nickname";
    public static final String PATH_REGISTER_PASSWORD = "ipassport/register/password";
    public static final String PATH_SEND_VERIFY_CODE = "ipassport/verifyCode/send";
    public static final String PATH_RESET_PHONE = "ipassport/reset/phone";
    public static final String PATH_RESET_VERIFY_CODE = "ipassport/reset/verifyCode";
    public static final String PATH_RESET_PASSWORD = "ipassport/reset/password";
    public static final String PATH_RESET_EMAIL = "ipassport/reset/email";
    public static final String PATH_RESET_EMAIL_VERIFY_CODE = "ipassport/reset/email/verifyCode";
    public static final String PATH_RESET_EMAIL_PASSWORD = "ipassport/reset/email/password";
    public static final String PATH_USER_INFO = "imobile/user/info";
    public static final String PATH_USER_ATTRIBUTES = "imobile/user/attributes";
    public static final String PATH_UNREAD_MESSAGES = "imobile/message/unread";
    public static final String PATH_MESSAGES = "imobile/message/list";

    // library: subscriptions, favourites, likes, history, playlists, album switches
    public static final String PATH_SUBSCRIBE = "isubscribe/album/subscribe";
    /**
     * Subscription paths share the isubscribe/album prefix with the album switch paths below.
     */
    public static final String PATH_UNSUBSCRIBE = "isubscribe/album/unsubscribe";
    public static final String PATH_BATCH_SUBSCRIBE = "isubscribe/album/batch";
    public static final String PATH_SUBSCRIBE_LIST = "isubscribe/album/list";
    public static final String PATH_FAVORITE = "ifavourite/track/favourite";
    public static final String PATH_BATCH_FAVORITE = "ifavourite/track/batch";
    public static final String PATH_FAVORITE_LIST = "ifavourite/track/list";
    /**
     * No getter here builds this path, so only the fluent client reaches it, through
     * PATH_LIKE_TRACK.
     */
    public static final String PATH_LIKE_TRACK = "ifavourite/like/track";
    public static final String PATH_ALBUM_SWITCH = "isubscribe/album/switch";
    public static final String PATH_ALBUM_SWITCHES = "isubscribe/album/switches";
    public static final String PATH_PLAYLIST_DETAIL = "iplaylist/detail";
    public static final String PATH_MY_PLAYLISTS = "iplaylist/mine";
    public static final String PATH_PLAYLIST_ADD_TRACK = "iplaylist/track/add";
    public static final String PATH_PLAYLIST_CREATE = "iplaylist/create";
    public static final String PATH_PLAYLIST_SUBSCRIBE = "iplaylist/subscribe";
    public static final String PATH_COMMENT_LIST = "icomment/list";
    public static final String PATH_COMMENT_REPLIES = "icomment/replies";
    public static final String PATH_COMMENT_ADD = "icomment/add";
    public static final String PATH_COMMENT_DELETE = "icomment/delete";
    public static final String PATH_OPML_IMPORT = "imobile/opml/importOpml";

    // creator tools
    public static final String PATH_UGC_MY_ALBUMS = "iugc/album/mine";
    /**
     * Creator tool paths all sit under iugc, split into album and track operations.
     */
    public static final String PATH_UGC_ALBUM = "iugc/album/get";
    public static final String PATH_UGC_ALBUM_DETAIL = "iugc/album/detail";
    public static final String PATH_UGC_ALBUM_TRACKS = "iugc/album/tracks";
    public static final String PATH_UGC_ALBUM_COVER = "iugc/album/cover";
    public static final String PATH_UGC_ALBUM_UPDATE = "iugc/album/update";
    public static final String PATH_UGC_ALBUM_DELETE = "iugc/album/delete";
    public static final String PATH_UGC_TRACK_COVER = "iugc/track/cover";
    public static final String PATH_UGC_TRACK_UPDATE = "iugc/track/update";
    public static final String PATH_UGC_TRACK_DELETE = "iugc/track/delete";

    // wallet and purchases
    public static final String PATH_BALANCE = "ipay/balance";
    /**
     * Wallet and purchase paths all sit under ipay.
     */
    public static final String PATH_RECHARGE_PRODUCTS = "ipay/recharge/products";
    public static final String PATH_RECHARGE_PLACE_ORDER = "ipay/recharge/placeOrder";
    public static final String PATH_RECHARGE_VERIFY = "ipay/recharge/verify";
    public static final String PATH_RECHARGE_RECORDS = "ipay/recharge/records";
    public static final String PATH_BUY_ALBUM = "ipay/album/buy";
    public static final String PATH_PURCHASE_RECORDS = "ipay/purchase/records";
    public static final String PATH_DONATE = "ipay/donate";
    public static final String PATH_DONATIONS = "ipay/donate/records";

    // misc
    public static final String PATH_CHECK_UPDATE = "imobile/version/check";
    public static final String PATH_XDCS_DATA_TRACKS = "collector/dataTracks";
    public static final String PATH_FEEDBACK = "imobile/feedback";
    /**
     * Unlike the others it ends in '/', so getMServer returns a prefix for further paths rather
     * than a single endpoint.
     */
    public static final String PATH_M_SERVER = "m/";

    /**
     * Private constructor: the class only has static members and is never instantiated.
     */
    private ApiConstants() {
    }

    /** Base address in use, always ending with '/'. */
    public static String getBaseUrl() {
        String url = null;
        // The test property is read only after switchOnline(false); while online, the chain starts
        // at the base property.
        if (!sOnline) {
            url = System.getProperty(PROPERTY_TEST_BASE_URL);
        }
        // TextUtils.isEmpty treats null and empty alike, so an unset property and one set to an
        // empty string both fall through.
        if (TextUtils.isEmpty(url)) {
            url = System.getProperty(PROPERTY_BASE_URL);
        }
        // The setter's value comes after both properties, so a set base property wins even over a
        // later setBaseUrl call.
        if (TextUtils.isEmpty(url)) {
            url = sBaseUrl;
        }
        if (TextUtils.isEmpty(url)) {
            url = DEFAULT_BASE_URL;
        }
        // Adds the slash at most once: base B becomes B/, and base B/ stays B/.
        return url.endsWith("/") ? url : url + "/";
    }

    /** Points the app at another server when no system property names one. */
    public static void setBaseUrl(String baseUrl) {
        // Passing null or an empty string restores the fall-through to the default.
        sBaseUrl = baseUrl;
    }

    /** true: the online server; false: the test environment. */
    public static void switchOnline(boolean online) {
        // Only the first step of getBaseUrl depends on this flag. Without the test property set,
        // the online and test settings give the same base.
        sOnline = online;
    }

    public static boolean isOnline() {
        return sOnline;
    }

    public static String url(String path) {
        // Plain concatenation: no encoding and no slash handling, so the path is used exactly as
        // given.
        return getBaseUrl() + path;
    }

    public static String getMServer() {
        // The result ends in '/', as PATH_M_SERVER does.
        return url(PATH_M_SERVER);
    }

    public static String getApiLocationCallNum() {
        // Like every getter, this recomputes the base on each call, so a URL a caller has stored
        // keeps the base it was built with.
        return url(PATH_LOCATION_CALL_NUM);
    }

    public static String getApiCountries() {
        return url(PATH_COUNTRIES);
    }

    public static String getApiLanguages() {
        return url(PATH_LANGUAGES);
    }

    public static String getApiHome() {
        return url(PATH_HOME);
    }

    public static String getApiDiscoverCards() {
        return url(PATH_DISCOVER_CARDS);
    }

    public static String getApiCardDetail() {
        return url(PATH_CARD_DETAIL);
    }

    public static String getApiAlbumsYouLike() {
        return url(PATH_ALBUMS_YOU_LIKE);
    }

    public static String getApiCategories() {
        return url(PATH_CATEGORIES);
    }

    public static String getApiCategoryKeywords() {
        return url(PATH_CATEGORY_KEYWORDS);
    }

    public static String getApiCategoryAlbums() {
        return url(PATH_CATEGORY_ALBUMS);
    }

    public static String getApiKeywordAlbums() {
        return url(PATH_KEYWORD_ALBUMS);
    }

    public static String getApiListCategories() {
        return url(PATH_LIST_CATEGORIES);
    }

    public static String getApiRankList() {
        // Rank list and rank albums are separate calls: the list names the charts, and the albums
        // path serves a chart's entries.
        return url(PATH_RANK_LIST);
    }

    public static String getApiRankAlbums() {
        return url(PATH_RANK_ALBUMS);
    }

    public static String getApiSearchAlbums() {
        return url(PATH_SEARCH_ALBUMS);
    }

    public static String getApiSearchTracks() {
        return url(PATH_SEARCH_TRACKS);
    }

    public static String getApiSearchHint() {
        return url(PATH_SEARCH_HINT);
    }

    public static String getApiHotWords() {
        return url(PATH_HOT_WORDS);
    }

    public static String getApiAlbumDetail() {
        return url(PATH_ALBUM_DETAIL);
    }

    public static String getApiAlbumEpisodes() {
        return url(PATH_ALBUM_EPISODES);
    }

    public static String getApiAlbumSimpleInfo() {
        return url(PATH_ALBUM_SIMPLE_INFO);
    }

    public static String getApiAlbumNewTracks() {
        return url(PATH_ALBUM_NEW_TRACKS);
    }

    public static String getApiRecommendAlbums() {
        return url(PATH_RECOMMEND_ALBUMS);
    }

    public static String getApiAlbumPlaylists() {
        return url(PATH_ALBUM_PLAYLISTS);
    }

    public static String getApiTrackDetail() {
        return url(PATH_TRACK_DETAIL);
    }

    public static String getApiTrackBaseInfo() {
        return url(PATH_TRACK_BASE_INFO);
    }

    public static String getApiAddTrackCount() {
        return url(PATH_ADD_TRACK_COUNT);
    }

    /** For getDownloadUrl: the download address of one track. */
    public static String getApiTrackDownloadUrl(long trackId) {
        // The track id becomes a path segment: track 42 gives
        // B/imobile-download/mobile/download/track/42.
        return url(PATH_DOWNLOAD_TRACK + "/" + trackId);
    }

    /** For getTrackDownloadInfo (query: trackId). */
    public static String getApiTrackDownloadInfo() {
        // Same path without the id segment, so the id must go in the query.
        return url(PATH_DOWNLOAD_TRACK);
    }

    /**
     * For getBatchDownloadTracks: one page of an album's tracks with their download addresses,
     * newest first when newestFirst.
     */
    public static String getApiBatchDownloadTracks(long albumId, int pageSize, int pageId, boolean newestFirst) {
        // The segments come in a fixed order: album 7, page size 20, page 1, newest first gives
        // …/v2/album/7/20/1/true, with the boolean written as true or false.
        return url(PATH_DOWNLOAD_ALBUM + "/" + albumId + "/" + pageSize + "/" + pageId + "/" + newestFirst);
    }

    public static String getApiSyncTrackOrderNum(long albumId, String trackIds) {
        // The query is built by hand: album 7 with trackIds "1,2" gives
        // …/orderNum?albumId=7&trackIds=1,2, and trackIds is inserted as given.
        return url(PATH_DOWNLOAD_ORDER + "?albumId=" + albumId + "&trackIds=" + trackIds);
    }

    public static String getApiMobileLogin() {
        return url(PATH_MOBILE_LOGIN);
    }

    public static String getApiFacebookLogin() {
        return url(PATH_FACEBOOK_LOGIN);
    }

    public static String getApiTwitterLogin() {
        return url(PATH_TWITTER_LOGIN);
    }

    public static String getApiLineLogin() {
        return url(PATH_LINE_LOGIN);
    }

    public static String getApiGuestLogin() {
        // Guest sign-in has its own path alongside the account-based ones.
        return url(PATH_GUEST_LOGIN);
    }

    public static String getApiLogout() {
        return url(PATH_LOGOUT);
    }

    public static String getApiNonce() {
        return url(PATH_NONCE);
    }

    public static String getApiCheckTokenStatus() {
        // The getter's name differs from the path it returns: PATH_CHECK_TOKEN.
        return url(PATH_CHECK_TOKEN);
    }

    public static String getApiRegisterPhone() {
        return url(PATH_REGISTER_PHONE);
    }

    public static String getApiRegisterVerifyCode() {
        return url(PATH_REGISTER_VERIFY_CODE);
    }

    public static String getApiRegisterNickname() {
        return url(PATH_REGISTER_NICKNAME);
    }

    public static String getApiRegisterPassword() {
        return url(PATH_REGISTER_PASSWORD);
    }

    public static String getApiSendVerifyCode() {
        return url(PATH_SEND_VERIFY_CODE);
    }

    public static String getApiResetPhone() {
        return url(PATH_RESET_PHONE);
    }

    public static String getApiResetVerifyCode() {
        return url(PATH_RESET_VERIFY_CODE);
    }

    public static String getApiResetPassword() {
        return url(PATH_RESET_PASSWORD);
    }

    public static String getApiResetEmail() {
        return url(PATH_RESET_EMAIL);
    }

    public static String getApiResetEmailVerifyCode() {
        return url(PATH_RESET_EMAIL_VERIFY_CODE);
    }

    public static String getApiResetEmailPassword() {
        return url(PATH_RESET_EMAIL_PASSWORD);
    }

    public static String getApiUserInfo() {
        return url(PATH_USER_INFO);
    }

    public static String getApiUserAttributes() {
        return url(PATH_USER_ATTRIBUTES);
    }

    public static String getApiUnreadMessages() {
        return url(PATH_UNREAD_MESSAGES);
    }

    public static String getApiMessages() {
        return url(PATH_MESSAGES);
    }

    public static String getApiSubscribe() {
        return url(PATH_SUBSCRIBE);
    }

    public static String getApiUnsubscribe() {
        return url(PATH_UNSUBSCRIBE);
    }

    public static String getApiBatchSubscribe() {
        return url(PATH_BATCH_SUBSCRIBE);
    }

    public static String getApiGetSubscribeList() {
        // The getter's name differs from its constant; both lead to the subscription list.
        return url(PATH_SUBSCRIBE_LIST);
    }

    public static String getApiFavorite() {
        return url(PATH_FAVORITE);
    }

    public static String getApiBatchFavorite() {
        return url(PATH_BATCH_FAVORITE);
    }

    public static String getApiGetFavoriteList2() {
        // Returns PATH_FAVORITE_LIST, the only favourite-list path here, despite the 2 in the
        // getter's name.
        return url(PATH_FAVORITE_LIST);
    }

    public static String getApiAlbumSwitch() {
        return url(PATH_ALBUM_SWITCH);
    }

    public static String getApiAlbumSwitches() {
        return url(PATH_ALBUM_SWITCHES);
    }

    public static String getApiPlaylistDetail() {
        return url(PATH_PLAYLIST_DETAIL);
    }

    public static String getApiMyPlaylists() {
        return url(PATH_MY_PLAYLISTS);
    }

    public static String getApiCommentList() {
        return url(PATH_COMMENT_LIST);
    }

    public static String getApiCommentAdd() {
        return url(PATH_COMMENT_ADD);
    }

    public static String getApiUgcMyAlbums() {
        // The creator tool getters below all resolve under iugc.
        return url(PATH_UGC_MY_ALBUMS);
    }

    public static String getApiUgcAlbum() {
        return url(PATH_UGC_ALBUM);
    }

    public static String getApiUgcAlbumDetail() {
        return url(PATH_UGC_ALBUM_DETAIL);
    }

    public static String getApiUgcAlbumTracks() {
        return url(PATH_UGC_ALBUM_TRACKS);
    }

    public static String getApiUgcAlbumCover() {
        return url(PATH_UGC_ALBUM_COVER);
    }

    public static String getApiUgcAlbumUpdate() {
        return url(PATH_UGC_ALBUM_UPDATE);
    }

    public static String getApiUgcAlbumDelete() {
        return url(PATH_UGC_ALBUM_DELETE);
    }

    public static String getApiUgcTrackCover() {
        return url(PATH_UGC_TRACK_COVER);
    }

    public static String getApiUgcTrackUpdate() {
        return url(PATH_UGC_TRACK_UPDATE);
    }

    public static String getApiUgcTrackDelete() {
        return url(PATH_UGC_TRACK_DELETE);
    }

    public static String getApiBalance() {
        // The wallet getters below all resolve under ipay.
        return url(PATH_BALANCE);
    }

    public static String getApiRechargeProducts() {
        return url(PATH_RECHARGE_PRODUCTS);
    }

    public static String getApiRechargePlaceOrder() {
        return url(PATH_RECHARGE_PLACE_ORDER);
    }

    public static String getApiRechargeVerify() {
        return url(PATH_RECHARGE_VERIFY);
    }

    public static String getApiRechargeRecords() {
        return url(PATH_RECHARGE_RECORDS);
    }

    public static String getApiBuyAlbum() {
        return url(PATH_BUY_ALBUM);
    }

    public static String getApiPurchaseRecords() {
        return url(PATH_PURCHASE_RECORDS);
    }

    public static String getApiCheckUpdate() {
        // UpdateManager.checkUpdate calls this with version and device options.
        return url(PATH_CHECK_UPDATE);
    }

    public static String getApiXDCSDataTracks() {
        return url(PATH_XDCS_DATA_TRACKS);
    }

    public static String getApiFeedback() {
        // Like the rest, this gives the current base plus a fixed path.
        return url(PATH_FEEDBACK);
    }
}
