// Endpoints of the stand-in for the app's server: each answer is computed from the Store and the
// request (paging, search, subscriptions, favourites, likes, comments, accounts, orders).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StandInServer.Reply;
import server.StandInServer.Req;

final class Api {

    static final int RET_NOT_LOGGED_IN = 50;
    static final int RET_BAD_PARAM = 400;
    static final int RET_NOT_FOUND = 404;
    static final int RET_ALREADY_REGISTERED = 1001;
    static final int RET_WRONG_CODE = 1002;
    static final int RET_WRONG_PASSWORD = 1003;
    static final int RET_NO_ACCOUNT = 1004;
    static final int RET_NOT_OWNER = 1005;
    static final int RET_NOT_AUTHORIZED = 3001;
    static final int RET_BALANCE_TOO_LOW = 3002;
    static final int RET_ALREADY_BOUGHT = 3003;
    static final int RET_ORDER = 3004;

    interface Handler {
        Reply handle(Req req);
    }

    final Store store;
    private final String mBase;
    private final Map<String, Handler> mRoutes = new LinkedHashMap<>();
    private final Map<String, Handler> mPrefixRoutes = new LinkedHashMap<>();

    Api(Store store, String base) {
        this.store = store;
        mBase = base;
        catalogRoutes();
        trackRoutes();
        accountRoutes();
        libraryRoutes();
        creatorRoutes();
        payRoutes();
        miscRoutes();
    }

    Reply route(Req req) {
        Handler handler = mRoutes.get(req.path);
        if (handler == null) {
            for (Map.Entry<String, Handler> entry : mPrefixRoutes.entrySet()) {
                if (req.path.startsWith(entry.getKey())) {
                    handler = entry.getValue();
                    break;
                }
            }
        }
        return handler == null ? Reply.notFound(req.path) : handler.handle(req);
    }

    // ---------------------------------------------------------------- envelopes

    static JsonObject error(int ret, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", ret);
        o.addProperty("msg", msg);
        return o;
    }

    static Reply fail(int ret, String msg) {
        return Reply.json(error(ret, msg));
    }

    static JsonObject okObject() {
        return error(0, "ok");
    }

    static Reply ok() {
        return Reply.json(okObject());
    }

    static Reply data(JsonElement data) {
        JsonObject o = okObject();
        o.add("data", data);
        return Reply.json(o);
    }

    /** One page of items: totalCount, pageSize, pageId, maxPageId, list. */
    static JsonObject page(List<? extends JsonElement> all, int pageId, int pageSize) {
        pageId = Math.max(1, pageId);
        pageSize = pageSize <= 0 ? 20 : pageSize;
        JsonObject o = new JsonObject();
        o.addProperty("totalCount", all.size());
        o.addProperty("pageSize", pageSize);
        o.addProperty("pageId", pageId);
        o.addProperty("maxPageId", Math.max(1, (all.size() + pageSize - 1) / pageSize));
        JsonArray list = new JsonArray();
        for (int i = (pageId - 1) * pageSize; i < all.size() && i < pageId * pageSize; i++) {
            list.add(all.get(i));
        }
        o.add("list", list);
        return o;
    }

    /** A paged reply with the paging fields at the top (BaseListModel). */
    static Reply pageReply(List<? extends JsonElement> all, Req req) {
        JsonObject o = page(all, req.getInt("pageId", req.getInt("pageIndex", 1)), req.getInt("pageSize", 20));
        o.addProperty("ret", 0);
        o.addProperty("msg", "ok");
        return Reply.json(o);
    }

    static JsonArray array(List<? extends JsonElement> items) {
        JsonArray array = new JsonArray();
        for (JsonElement item : items) {
            array.add(item);
        }
        return array;
    }

    // ---------------------------------------------------------------- views of the store

    private String abs(String path) {
        return path == null || path.startsWith("http") ? path : mBase + path;
    }

    /** Signed-in user of the request (from the session token in its cookie), or -1. */
    long uid(Req req) {
        String token = req.get("token");
        if (token != null && store.sessions.containsKey(token)) {
            return store.sessions.get(token);
        }
        if (req.cookie != null) {
            for (String pair : req.cookie.split(";")) {
                int eq = pair.indexOf('=');
                String value = eq >= 0 ? pair.substring(eq + 1).trim() : pair.trim();
                for (String part : value.split("[&|:,]")) {
                    Long uid = store.sessions.get(part.trim());
                    if (uid != null) {
                        return uid;
                    }
                }
            }
        }
        return -1;
    }

    JsonObject userView(long uid) {
        JsonObject user = store.user(uid);
        JsonObject o = new JsonObject();
        if (user == null) {
            return o;
        }
        o.addProperty("uid", uid);
        o.add("nickname", user.get("nickname"));
        o.add("displayName", user.get("nickname"));
        String logo = abs(user.has("smallLogo") ? user.get("smallLogo").getAsString() : "img/user/" + uid + ".png");
        o.addProperty("smallLogo", logo);
        o.addProperty("middleLogo", logo);
        o.addProperty("largeLogo", logo);
        o.addProperty("avatarUrl", logo);
        o.addProperty("isVerified", user.has("isVerified") && user.get("isVerified").getAsBoolean());
        o.addProperty("verifyType", Store.seedInt(user, "verifyType"));
        int albumCount = 0;
        for (JsonObject album : store.albums.values()) {
            if (album.get("uid").getAsLong() == uid) {
                albumCount++;
            }
        }
        o.addProperty("albumCount", albumCount);
        return o;
    }

    boolean isTrackPaid(JsonObject track) {
        JsonObject album = store.albums.get(track.get("albumId").getAsLong());
        return album.get("isPaid").getAsBoolean() && store.orderNum(track) > Store.seedInt(album, "freeTrackCount");
    }

    boolean isAuthorized(long uid, JsonObject track) {
        long albumId = track.get("albumId").getAsLong();
        return !isTrackPaid(track) || store.hasBought(uid, albumId)
                || store.albums.get(albumId).get("uid").getAsLong() == uid;
    }

    JsonObject albumView(long albumId, long viewer) {
        JsonObject album = store.albums.get(albumId);
        JsonObject o = album.deepCopy();
        o.remove("keywordIds");
        long owner = album.get("uid").getAsLong();
        JsonObject user = store.user(owner);
        String cover = abs(album.has("coverPath") ? album.get("coverPath").getAsString() : "img/album/" + albumId + ".png");
        o.addProperty("coverPath", cover);
        o.addProperty("coverSmall", cover);
        o.addProperty("coverMiddle", cover);
        o.addProperty("coverLarge", cover);
        o.addProperty("coverOrigin", cover);
        if (user != null) {
            o.add("nickname", user.get("nickname"));
            o.add("displayName", user.get("nickname"));
            o.addProperty("verifyType", Store.seedInt(user, "verifyType"));
        }
        JsonObject country = store.countries.get(album.get("countryId").getAsLong());
        if (country != null) {
            o.add("country", country.get("countryCode"));
        }
        List<JsonObject> tracks = store.albumTracks.get(albumId);
        o.addProperty("tracks", tracks.size());
        o.addProperty("trackCount", tracks.size());
        o.addProperty("includeTrackCount", tracks.size());
        long played = 0;
        long lastUpdated = Store.seedInt(album, "createdAt");
        for (JsonObject track : tracks) {
            played += Store.seedInt(track, "playCount");
            lastUpdated = Math.max(lastUpdated, track.get("createdAt").getAsLong());
        }
        o.addProperty("playCount", Store.seedInt(album, "playCount") + played);
        o.addProperty("playTimes", Store.seedInt(album, "playCount") + played);
        o.addProperty("lastUptrackAt", lastUpdated);
        o.addProperty("updatedAt", lastUpdated);
        o.addProperty("subscribeCount", store.subscriberCount(albumId));
        if (album.has("fanSupportOn") && album.get("fanSupportOn").getAsBoolean()) {
            long raised = 0;
            for (List<JsonObject> records : store.purchases.values()) {
                for (JsonObject record : records) {
                    if (record.has("toUid") && Store.seedInt(record, "albumId") == albumId) {
                        raised += record.get("amount").getAsLong();
                    }
                }
            }
            JsonObject reward = new JsonObject();
            reward.addProperty("totalAmount", String.valueOf(raised));
            o.add("rewardInfo", reward);
        }
        o.addProperty("isSubscribed", viewer > 0 && store.subscriptionsOf(viewer).contains(albumId));
        Map<Long, Boolean> notify = viewer > 0 ? store.albumNotify.get(viewer) : null;
        o.addProperty("newEpisodeAlertOn", notify != null && Boolean.TRUE.equals(notify.get(albumId)));
        boolean paid = album.get("isPaid").getAsBoolean();
        o.addProperty("isPaid", paid);
        o.addProperty("isAuthorized", !paid || store.hasBought(viewer, albumId) || owner == viewer);
        o.addProperty("paid", paid);
        o.addProperty("authorized", o.get("isAuthorized").getAsBoolean());
        o.addProperty("subscribed", o.get("isSubscribed").getAsBoolean());
        o.addProperty("introRich", album.has("richIntro") ? album.get("richIntro").getAsString()
                : "<p>" + album.get("intro").getAsString() + "</p>");
        o.addProperty("isPublic", !album.has("isPublic") || album.get("isPublic").getAsBoolean());
        // 1: on the air, 2: taken down
        o.addProperty("status", album.has("status") ? album.get("status").getAsInt() : 1);
        JsonObject category = store.categories.get(album.get("categoryId").getAsLong());
        if (category != null) {
            o.add("categoryName", category.get("categoryName"));
            JsonObject first = new JsonObject();
            first.add("id", category.get("categoryId"));
            first.add("name", category.get("categoryName"));
            o.add("firstCategory", first);
        }
        if (paid) {
            JsonObject product = new JsonObject();
            product.addProperty("productId", albumId);
            product.add("price", album.get("price"));
            product.add("freeTrackCount", album.get("freeTrackCount"));
            product.addProperty("description", "<p>Buy once, keep every episode of " + album.get("title").getAsString() + ".</p>");
            product.addProperty("fanDescription", "Unlock every episode for " + album.get("price").getAsInt() + " points");
            product.addProperty("permissionPeriodMonth", -1);
            product.addProperty("status", 1);
            JsonArray modes = new JsonArray();
            JsonObject mode = new JsonObject();
            mode.addProperty("id", albumId);
            mode.add("price", album.get("price"));
            modes.add(mode);
            product.add("retailSaleModes", modes);
            o.add("albumProduct", product);
            // the perks a buyer gets, shown over the album's "Join" button
            JsonArray tags = new JsonArray();
            for (JsonElement seedTag : album.has("tagList") ? album.getAsJsonArray("tagList") : new JsonArray()) {
                JsonObject tag = seedTag.getAsJsonObject().deepCopy();
                tag.addProperty("coverPath", abs("img/tag/" + tag.get("id").getAsLong() + ".png"));
                tags.add(tag);
            }
            o.add("tagList", tags);
        }
        return o;
    }

    JsonObject trackView(JsonObject track, long viewer) {
        JsonObject o = track.deepCopy();
        long trackId = track.get("trackId").getAsLong();
        long albumId = track.get("albumId").getAsLong();
        JsonObject album = store.albums.get(albumId);
        o.add("albumTitle", album.get("title"));
        String cover = abs(track.has("coverPath") ? track.get("coverPath").getAsString()
                : album.has("coverPath") ? album.get("coverPath").getAsString() : "img/album/" + albumId + ".png");
        o.addProperty("coverSmall", cover);
        o.addProperty("coverMiddle", cover);
        o.addProperty("coverLarge", cover);
        o.addProperty("orderNum", store.orderNum(track));
        o.addProperty("likeCount", store.likeCount(trackId));
        o.addProperty("commentCount", store.commentCount(trackId));
        o.addProperty("isLike", viewer > 0 && store.favouritesOf(viewer).contains(trackId));
        o.addProperty("isLiked", viewer > 0 && store.likes.containsKey(viewer) && store.likes.get(viewer).contains(trackId));
        o.addProperty("isPaid", isTrackPaid(track));
        boolean authorized = isAuthorized(viewer, track);
        o.addProperty("isAuthorized", authorized);
        o.addProperty("isFree", !isTrackPaid(track));
        o.addProperty("paid", isTrackPaid(track));
        o.addProperty("like", o.get("isLike").getAsBoolean());
        o.addProperty("thumb", o.get("isLiked").getAsBoolean() ? "1" : "0");
        o.addProperty("playtimes", Store.seedInt(track, "playCount"));
        o.addProperty("comments", store.commentCount(trackId));
        o.addProperty("thumbUpCounts", store.likeCount(trackId));
        o.addProperty("isPublic", true);
        if (!o.has("richIntro") && o.has("intro")) {
            o.addProperty("richIntro", "<p>" + o.get("intro").getAsString() + "</p>");
        }
        if (authorized) {
            String audio = mBase + "audio/track/" + trackId + ".wav";
            int size = Audio.size(track.get("duration").getAsInt());
            o.addProperty("playUrl32", audio);
            o.addProperty("playUrl64", audio);
            o.addProperty("playUrl64M4a", audio);
            o.addProperty("playSize32", size);
            o.addProperty("playSize64", size);
            o.addProperty("playPathAacv164", audio);
            o.addProperty("downloadUrl", audio);
            o.addProperty("downloadAacUrl", audio);
            o.addProperty("downloadSize", size);
            o.addProperty("downloadAacSize", size);
        }
        JsonObject user = store.user(track.get("uid").getAsLong());
        if (user != null) {
            o.add("nickname", user.get("nickname"));
        }
        return o;
    }

    /** album + user + one page of its tracks (album detail, download lists). */
    JsonObject albumWithTracks(long albumId, long viewer, int pageId, int pageSize, boolean ascending) {
        JsonObject album = store.albums.get(albumId);
        List<JsonObject> tracks = new ArrayList<>();
        for (JsonObject track : store.albumTracks.get(albumId)) {
            tracks.add(trackView(track, viewer));
        }
        if (!ascending) {
            Collections.reverse(tracks);
        }
        JsonObject o = new JsonObject();
        o.add("album", albumView(albumId, viewer));
        o.add("user", userView(album.get("uid").getAsLong()));
        o.add("tracks", page(tracks, pageId, pageSize));
        return o;
    }

    JsonObject trackWithAlbum(JsonObject track, long viewer) {
        long albumId = track.get("albumId").getAsLong();
        JsonObject o = new JsonObject();
        o.add("track", trackView(track, viewer));
        o.add("album", albumView(albumId, viewer));
        o.add("user", userView(store.albums.get(albumId).get("uid").getAsLong()));
        return o;
    }

    List<JsonElement> albumViews(List<Long> ids, long viewer) {
        List<JsonElement> list = new ArrayList<>();
        for (Long id : ids) {
            if (store.albums.containsKey(id)) {
                list.add(albumView(id, viewer));
            }
        }
        return list;
    }

    List<Long> ids(JsonArray array) {
        List<Long> ids = new ArrayList<>();
        if (array != null) {
            for (JsonElement e : array) {
                ids.add(e.getAsLong());
            }
        }
        return ids;
    }

    /** Public albums, the given country's first, most played first within each group. */
    List<Long> albumsForCountry(final long countryId) {
        List<Long> ids = new ArrayList<>();
        for (JsonObject album : store.albums.values()) {
            if (!album.has("isPublic") || album.get("isPublic").getAsBoolean()) {
                ids.add(album.get("albumId").getAsLong());
            }
        }
        ids.sort(Comparator.comparing((Long id) -> store.albums.get(id).get("countryId").getAsLong() == countryId ? 0 : 1)
                .thenComparing(id -> -playCountOf(id)));
        return ids;
    }

    long playCountOf(long albumId) {
        return albumView(albumId, -1).get("playCount").getAsLong();
    }

    long countryId(Req req) {
        String id = req.get("countryId");
        if (id != null && !id.isEmpty()) {
            try {
                return Long.parseLong(id.split(",")[0].trim());
            } catch (NumberFormatException e) {
                for (JsonObject country : store.countries.values()) {
                    if (country.get("countryCode").getAsString().equalsIgnoreCase(id)) {
                        return country.get("countryId").getAsLong();
                    }
                }
            }
        }
        return store.countryForIp(req.remoteIp).get("countryId").getAsLong();
    }

    JsonObject playlistView(JsonObject playlist, long viewer) {
        JsonObject o = playlist.deepCopy();
        long playlistId = playlist.get("playlistId").getAsLong();
        JsonArray trackIds = playlist.getAsJsonArray("trackIds");
        o.remove("trackIds");
        o.addProperty("trackCount", trackIds.size());
        o.addProperty("tracks", trackIds.size());
        String cover = mBase + "img/playlist/" + playlistId + ".png";
        if (trackIds.size() > 0) {
            JsonObject first = store.tracks.get(trackIds.get(0).getAsLong());
            if (first != null) {
                cover = trackView(first, -1).get("coverMiddle").getAsString();
            }
        }
        o.addProperty("coverPath", cover);
        o.addProperty("coverMiddle", cover);
        o.addProperty("cover", cover);
        o.addProperty("isDeleted", false);
        o.addProperty("isCollected", viewer > 0 && store.playlistSubscriptions.containsKey(viewer)
                && store.playlistSubscriptions.get(viewer).contains(playlistId));
        o.addProperty("isSubscribed", viewer > 0 && store.playlistSubscriptions.containsKey(viewer)
                && store.playlistSubscriptions.get(viewer).contains(playlistId));
        JsonObject user = store.user(playlist.get("uid").getAsLong());
        if (user != null) {
            o.add("nickname", user.get("nickname"));
        }
        return o;
    }

    /** The items of a card: albums (type 1), episodes (2), banners (5) or playlists (7). */
    List<JsonElement> cardContent(JsonObject card, long viewer) {
        List<JsonElement> items = new ArrayList<>();
        int type = card.get("type").getAsInt();
        if (type == 5) {
            for (Long id : ids(card.getAsJsonArray("albumIds"))) {
                JsonObject album = albumView(id, viewer);
                JsonObject banner = new JsonObject();
                banner.addProperty("id", id);
                banner.add("pic", album.get("coverLarge"));
                banner.addProperty("albumId", id);
                banner.addProperty("trackId", 0);
                banner.add("title", album.get("title"));
                banner.add("shortTitle", album.get("title"));
                banner.add("coverPath", album.get("coverLarge"));
                banner.addProperty("url", mBase + "h5/album/" + id);
                banner.addProperty("msgType", 1);
                banner.addProperty("type", 1);
                items.add(banner);
            }
        } else if (card.has("albumIds")) {
            items.addAll(albumViews(ids(card.getAsJsonArray("albumIds")), viewer));
        } else if (card.has("trackIds")) {
            for (Long id : ids(card.getAsJsonArray("trackIds"))) {
                if (store.tracks.containsKey(id)) {
                    items.add(trackWithAlbum(store.tracks.get(id), viewer));
                }
            }
        } else if (card.has("playlistIds")) {
            for (Long id : ids(card.getAsJsonArray("playlistIds"))) {
                if (store.playlists.containsKey(id)) {
                    items.add(playlistView(store.playlists.get(id), viewer));
                }
            }
        }
        return items;
    }

    /** A card as the feed lists it, with its first page of items. */
    JsonObject cardView(JsonObject card, long viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", card.get("cardId").getAsLong());
        o.add("title", card.get("title"));
        o.add("type", card.get("type"));
        o.add("template", card.get("template"));
        // source 1: "see all" opens the card's own screen; the tracking type names the section
        o.addProperty("source", card.has("source") ? card.get("source").getAsInt() : 1);
        o.addProperty("trackingType", "card-" + card.get("cardId").getAsLong());
        List<JsonElement> items = cardContent(card, viewer);
        int firstPageSize = 4;
        o.addProperty("firstPageSize", firstPageSize);
        o.addProperty("showMore", items.size() > firstPageSize);
        o.addProperty("isDeleted", false);
        if (card.has("categoryId")) {
            o.add("firstCategoryId", card.get("categoryId"));
        }
        o.add("contentList", array(items.subList(0, Math.min(firstPageSize, items.size()))));
        return o;
    }

    /** Cards of one category's page: its top shows as banners, all its shows, its newest episodes. */
    List<JsonObject> categoryCards(long categoryId) {
        JsonObject category = store.categories.get(categoryId);
        List<JsonObject> cards = new ArrayList<>();
        if (category == null) {
            return cards;
        }
        JsonArray albumIds = new JsonArray();
        List<JsonObject> tracks = new ArrayList<>();
        for (JsonObject album : store.albums.values()) {
            if (album.get("categoryId").getAsLong() == categoryId && (!album.has("isPublic") || album.get("isPublic").getAsBoolean())) {
                albumIds.add(album.get("albumId"));
                tracks.addAll(store.albumTracks.get(album.get("albumId").getAsLong()));
            }
        }
        tracks.sort(Comparator.comparing((JsonObject t) -> -t.get("createdAt").getAsLong()));
        JsonArray trackIds = new JsonArray();
        for (JsonObject track : tracks) {
            trackIds.add(track.get("trackId"));
        }
        String name = category.get("categoryName").getAsString();
        cards.add(card(categoryId * 1000 + 1, 5, name, "albumIds", albumIds, categoryId));
        cards.add(card(categoryId * 1000 + 2, 1, "Shows in " + name, "albumIds", albumIds, categoryId));
        cards.add(card(categoryId * 1000 + 3, 2, "New in " + name, "trackIds", trackIds, categoryId));
        return cards;
    }

    private static JsonObject card(long id, int type, String title, String key, JsonArray ids, long categoryId) {
        JsonObject card = new JsonObject();
        card.addProperty("cardId", id);
        card.addProperty("type", type);
        card.addProperty("template", 1);
        card.addProperty("title", title);
        card.add(key, ids);
        card.addProperty("categoryId", categoryId);
        return card;
    }

    JsonObject findCard(long cardId) {
        JsonObject card = store.cards.get(cardId);
        if (card == null && cardId > 1000) {
            for (JsonObject c : categoryCards(cardId / 1000)) {
                if (c.get("cardId").getAsLong() == cardId) {
                    return c;
                }
            }
        }
        return card;
    }

    static boolean matches(JsonObject o, String keyword) {
        String k = keyword.toLowerCase(Locale.ROOT);
        for (String key : new String[]{"title", "intro"}) {
            if (o.has(key) && o.get(key).getAsString().toLowerCase(Locale.ROOT).contains(k)) {
                return true;
            }
        }
        return false;
    }

    JsonObject albumOr404(Req req) {
        return store.albums.get(req.getLong("albumId", -1));
    }

    // ---------------------------------------------------------------- catalogue

    private void catalogRoutes() {
        mRoutes.put("ilocation/get/country/id", req -> data(countryView(store.countryForIp(req.get("ip", req.remoteIp)))));
        mRoutes.put("ilocation/callNum", req -> data(countryView(store.countryForIp(req.get("ip", req.remoteIp)))));
        mRoutes.put("imobile/country/list", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject country : store.countries.values()) {
                list.add(countryView(country));
            }
            return data(list);
        });
        mRoutes.put("imobile/language/list", req -> data(languageList()));
        // HTTP DNS: every name the app asks for is served by this machine ("IP;IP,TTL")
        mRoutes.put("httpdns/resolve", req -> Reply.text(200, "text/plain; charset=utf-8",
                req.remoteIp + "," + 300));
        mRoutes.put("iconfig/settings", req -> {
            // the config center's AB test buckets and settings by part
            JsonObject o = okObject();
            for (Map.Entry<String, JsonElement> field : store.seed.getAsJsonObject("configSettings").entrySet()) {
                o.add(field.getKey(), field.getValue());
            }
            return Reply.json(o);
        });
        mRoutes.put("imobile/home", req -> {
            long viewer = uid(req);
            long countryId = countryId(req);
            List<Long> ids = albumsForCountry(countryId);
            JsonObject o = okObject();
            o.add("banners", array(cardContent(store.cards.values().iterator().next(), viewer)));
            o.addProperty("title", "Home");
            o.addProperty("categoryId", 0);
            o.addProperty("hasMore", false);
            o.add("albums", array(albumViews(ids, viewer)));
            return Reply.json(o);
        });
        mRoutes.put("imobile/discover/cards", req -> {
            // The discover feed, or a category's page when categoryId is given.
            long viewer = uid(req);
            long categoryId = req.getLong("categoryId", -1);
            List<JsonObject> cards = categoryId > 0 ? categoryCards(categoryId) : new ArrayList<>(store.cards.values());
            JsonArray cardList = new JsonArray();
            for (JsonObject card : cards) {
                cardList.add(cardView(card, viewer));
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", categoryId > 0 ? categoryId : 1);
            o.addProperty("title", categoryId > 0 && store.categories.containsKey(categoryId)
                    ? store.categories.get(categoryId).get("categoryName").getAsString() : "Discover");
            o.addProperty("countryIds", String.valueOf(countryId(req)));
            StringBuilder cardIds = new StringBuilder();
            for (JsonObject card : cards) {
                cardIds.append(cardIds.length() > 0 ? "," : "").append(card.get("cardId").getAsLong());
            }
            o.addProperty("cardIds", cardIds.toString());
            o.addProperty("position", 0);
            o.addProperty("isDeleted", false);
            o.add("cardList", cardList);
            return data(o);
        });
        mRoutes.put("imobile/discover/card", req -> {
            // One card's items, paged (the card's own screen).
            JsonObject card = findCard(req.getLong("cardId", -1));
            if (card == null) {
                return fail(RET_NOT_FOUND, "no such card");
            }
            JsonObject o = page(cardContent(card, uid(req)), req.getInt("pageId", 1), req.getInt("pageSize", 20));
            o.addProperty("ret", 0);
            o.addProperty("msg", "ok");
            JsonObject view = cardView(card, uid(req));
            view.remove("contentList");
            o.add("card", view);
            return Reply.json(o);
        });
        mRoutes.put("imobile/discover/albumsYouLike", req -> {
            long viewer = uid(req);
            List<Long> ids = albumsForCountry(countryId(req));
            if (viewer > 0) {
                ids.removeAll(store.subscriptionsOf(viewer));
            }
            return pageReply(albumViews(ids, viewer), req);
        });
        mRoutes.put("imobile/category/list", req -> {
            JsonObject o = okObject();
            JsonArray list = categoryList();
            o.add("list", list);
            o.addProperty("totalCount", list.size());
            o.addProperty("pageId", 1);
            o.addProperty("pageSize", list.size());
            o.addProperty("maxPageId", 1);
            return Reply.json(o);
        });
        mRoutes.put("imobile/category/keywords", req -> {
            JsonObject category = store.categories.get(req.getLong("categoryId", -1));
            if (category == null) {
                return fail(RET_NOT_FOUND, "no such category");
            }
            JsonArray keywords = new JsonArray();
            for (JsonElement e : category.getAsJsonArray("keywords")) {
                JsonObject keyword = e.getAsJsonObject().deepCopy();
                keyword.add("categoryId", category.get("categoryId"));
                keyword.add("realCategoryId", category.get("categoryId"));
                keyword.addProperty("keywordType", 0);
                keyword.addProperty("categoryType", 0);
                keyword.addProperty("contentType", "album");
                keywords.add(keyword);
            }
            JsonObject info = new JsonObject();
            info.add("id", category.get("categoryId"));
            info.add("name", category.get("categoryName"));
            info.add("title", category.get("categoryName"));
            info.addProperty("filterSupported", false);
            JsonObject o = okObject();
            o.add("keywords", keywords);
            o.add("categoryInfo", info);
            return Reply.json(o);
        });
        mRoutes.put("imobile/category/albums", req -> {
            long categoryId = req.getLong("categoryId", -1);
            List<Long> ids = new ArrayList<>();
            for (Long id : albumsForCountry(countryId(req))) {
                if (store.albums.get(id).get("categoryId").getAsLong() == categoryId) {
                    ids.add(id);
                }
            }
            return pageReply(albumViews(ids, uid(req)), req);
        });
        mRoutes.put("imobile/category/keyword/albums", req -> {
            long categoryId = req.getLong("categoryId", -1);
            long keywordId = req.getLong("keywordId", -1);
            List<Long> ids = new ArrayList<>();
            for (Long id : albumsForCountry(countryId(req))) {
                JsonObject album = store.albums.get(id);
                if (album.get("categoryId").getAsLong() == categoryId && ids(album.getAsJsonArray("keywordIds")).contains(keywordId)) {
                    ids.add(id);
                }
            }
            return pageReply(albumViews(ids, uid(req)), req);
        });
        mRoutes.put("imobile/category/listByLanguage", req -> {
            long languageId = req.getLong("languageId", -1);
            Set<String> countryIds = new HashSet<>();
            for (String id : req.get("countryIds", "").split(",")) {
                countryIds.add(id.trim());
            }
            JsonArray countries = new JsonArray();
            for (JsonObject country : store.countries.values()) {
                if (countryIds.contains(country.get("countryId").getAsString())
                        || country.get("languageId").getAsLong() == languageId) {
                    countries.add(country);
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("countryId", req.get("countryIds", ""));
            o.addProperty("language", String.valueOf(languageId));
            o.add("categories", categoryList());
            o.add("countries", countries);
            o.add("languages", languageList());
            return data(o);
        });
        mRoutes.put("imobile/rank/list", req -> {
            JsonObject o = page(toList(rankList()), 1, 100);
            o.addProperty("ret", 0);
            o.addProperty("msg", "ok");
            return Reply.json(o);
        });
        mRoutes.put("imobile/rank/albums", req -> {
            JsonObject rank = store.ranks.get(req.getLong("rankListId", -1));
            if (rank == null) {
                return fail(RET_NOT_FOUND, "no such chart");
            }
            final String orderBy = rank.get("orderBy").getAsString();
            List<JsonElement> albums = albumViews(ids(rank.getAsJsonArray("albumIds")), uid(req));
            albums.sort(Comparator.comparing((JsonElement e) -> -e.getAsJsonObject().get(orderBy).getAsLong()));
            return pageReply(albums, req);
        });
        mRoutes.put("imobile/search/albums", req -> {
            String keyword = req.get("keyword", "");
            long viewer = uid(req);
            List<JsonElement> results = new ArrayList<>();
            for (Long id : albumsForCountry(countryId(req))) {
                if (matches(store.albums.get(id), keyword)) {
                    JsonObject result = new JsonObject();
                    result.add("album", albumView(id, viewer));
                    result.add("user", userView(store.albums.get(id).get("uid").getAsLong()));
                    results.add(result);
                }
            }
            return pageReply(results, req);
        });
        mRoutes.put("imobile/search/tracks", req -> {
            String keyword = req.get("keyword", "");
            long viewer = uid(req);
            List<JsonElement> results = new ArrayList<>();
            for (JsonObject track : store.tracks.values()) {
                if (matches(track, keyword)) {
                    results.add(trackWithAlbum(track, viewer));
                }
            }
            return pageReply(results, req);
        });
        mRoutes.put("imobile/search/hint", req -> {
            String keyword = req.get("keyword", "");
            long viewer = uid(req);
            JsonArray albums = new JsonArray();
            JsonArray words = new JsonArray();
            for (JsonObject album : store.albums.values()) {
                if (matches(album, keyword)) {
                    albums.add(albumView(album.get("albumId").getAsLong(), viewer));
                    JsonObject word = new JsonObject();
                    word.add("keyword", album.get("title"));
                    words.add(word);
                }
            }
            JsonArray categories = new JsonArray();
            for (JsonObject category : store.categories.values()) {
                if (category.get("categoryName").getAsString().toLowerCase(Locale.ROOT)
                        .contains(keyword.toLowerCase(Locale.ROOT))) {
                    categories.add(category);
                }
            }
            JsonObject o = new JsonObject();
            o.add("albums", albums);
            o.add("categories", categories);
            o.add("words", words);
            return data(o);
        });
        mRoutes.put("imobile/search/hotWords", req -> data(store.seed.getAsJsonArray("hotWords")));
        mRoutes.put("imobile/album/detail", req -> albumDetail(req, true));
        mRoutes.put("imobile/album/episodes", req -> {
            int sortType = req.getInt("sortType", 1);
            if (sortType != 2 && sortType != 3) {
                return albumDetail(req, req.getBool("defaultOrder", true));
            }
            // 2: only the free episodes, 3: only the members' (paid) ones
            JsonObject album = albumOr404(req);
            if (album == null) {
                return fail(RET_NOT_FOUND, "no such album");
            }
            long albumId = album.get("albumId").getAsLong();
            long viewer = uid(req);
            List<JsonElement> tracks = new ArrayList<>();
            for (JsonObject track : store.albumTracks.get(albumId)) {
                if (isTrackPaid(track) == (sortType == 3)) {
                    tracks.add(trackView(track, viewer));
                }
            }
            if (!req.getBool("defaultOrder", true)) {
                Collections.reverse(tracks);
            }
            JsonObject o = new JsonObject();
            o.add("album", albumView(albumId, viewer));
            o.add("user", userView(album.get("uid").getAsLong()));
            o.add("tracks", page(tracks, req.getInt("pageId", 1), req.getInt("pageSize", 20)));
            return data(o);
        });
        mRoutes.put("imobile/album/authorAlbums", req -> {
            JsonObject album = albumOr404(req);
            if (album == null) {
                return fail(RET_NOT_FOUND, "no such album");
            }
            long owner = album.get("uid").getAsLong();
            List<Long> ids = new ArrayList<>();
            for (JsonObject other : store.albums.values()) {
                if (other.get("uid").getAsLong() == owner && other != album
                        && (!other.has("isPublic") || other.get("isPublic").getAsBoolean())) {
                    ids.add(other.get("albumId").getAsLong());
                }
            }
            return pageReply(albumViews(ids, uid(req)), req);
        });
        mRoutes.put("imobile/album/relativePlaylists", req -> {
            // playlists holding the album's episodes: those made by uid (or the album's author when
            // uid is not given) and the others
            JsonObject album = albumOr404(req);
            if (album == null) {
                return fail(RET_NOT_FOUND, "no such album");
            }
            long albumId = album.get("albumId").getAsLong();
            long maker = req.getLong("uid", -1) > 0 ? req.getLong("uid", -1) : album.get("uid").getAsLong();
            long viewer = uid(req);
            List<JsonElement> created = new ArrayList<>();
            List<JsonElement> related = new ArrayList<>();
            for (JsonObject playlist : store.playlists.values()) {
                for (Long trackId : ids(playlist.getAsJsonArray("trackIds"))) {
                    JsonObject track = store.tracks.get(trackId);
                    if (track != null && track.get("albumId").getAsLong() == albumId) {
                        (playlist.get("uid").getAsLong() == maker ? created : related).add(playlistView(playlist, viewer));
                        break;
                    }
                }
            }
            int pageSize = req.getInt("pageSize", 20);
            JsonObject o = new JsonObject();
            o.add("create", page(created, 1, pageSize));
            o.add("related", page(related, req.getInt("pageId", 1), pageSize));
            return data(o);
        });
        mPrefixRoutes.put("imobile/album/v1/track", req -> {
            if (req.get("albumId") == null) {
                req.params.put("albumId", req.path.substring(req.path.lastIndexOf('/') + 1));
            }
            return albumDetail(req, req.getBool("defaultOrder", true));
        });
        mRoutes.put("imobile/album/simple", req -> {
            JsonObject album = albumOr404(req);
            if (album == null) {
                return fail(RET_NOT_FOUND, "no such album");
            }
            long viewer = uid(req);
            JsonObject o = new JsonObject();
            o.add("album", albumView(album.get("albumId").getAsLong(), viewer));
            o.add("user", userView(album.get("uid").getAsLong()));
            return data(o);
        });
        mRoutes.put("imobile/album/newTracks", req -> {
            JsonObject album = albumOr404(req);
            if (album == null) {
                return fail(RET_NOT_FOUND, "no such album");
            }
            long albumId = album.get("albumId").getAsLong();
            long viewer = uid(req);
            List<JsonObject> tracks = new ArrayList<>(store.albumTracks.get(albumId));
            if (!req.getBool("asc", true)) {
                Collections.reverse(tracks);
            }
            JsonObject from = store.tracks.get(req.getLong("trackId", -1));
            int start = from == null ? 0 : tracks.indexOf(from) + 1;
            List<JsonElement> after = new ArrayList<>();
            for (int i = start; i < tracks.size(); i++) {
                after.add(trackView(tracks.get(i), viewer));
            }
            JsonObject o = new JsonObject();
            o.add("album", albumView(albumId, viewer));
            o.add("user", userView(album.get("uid").getAsLong()));
            o.add("tracks", array(after));
            return data(o);
        });
        mRoutes.put("imobile/album/recommend", req -> {
            JsonObject album = albumOr404(req);
            if (album == null) {
                return fail(RET_NOT_FOUND, "no such album");
            }
            final long categoryId = album.get("categoryId").getAsLong();
            List<Long> ids = albumsForCountry(countryId(req));
            ids.remove(album.get("albumId").getAsLong());
            ids.sort(Comparator.comparing((Long id) -> store.albums.get(id).get("categoryId").getAsLong() == categoryId ? 0 : 1));
            return pageReply(albumViews(ids, uid(req)), req);
        });
        mRoutes.put("imobile/album/playlists", req -> {
            long albumId = req.getLong("albumId", -1);
            long viewer = uid(req);
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject playlist : store.playlists.values()) {
                for (Long trackId : ids(playlist.getAsJsonArray("trackIds"))) {
                    JsonObject track = store.tracks.get(trackId);
                    if (track != null && track.get("albumId").getAsLong() == albumId) {
                        list.add(playlistView(playlist, viewer));
                        break;
                    }
                }
            }
            return pageReply(list, req);
        });
    }

    private Reply albumDetail(Req req, boolean ascending) {
        JsonObject album = albumOr404(req);
        if (album == null) {
            return fail(RET_NOT_FOUND, "no such album");
        }
        return data(albumWithTracks(album.get("albumId").getAsLong(), uid(req),
                req.getInt("pageId", req.getInt("pageIndex", 1)), req.getInt("pageSize", 20), ascending));
    }

    private JsonObject countryView(JsonObject country) {
        JsonObject o = country.deepCopy();
        o.addProperty("id", country.get("countryId").getAsString());
        o.addProperty("countryId", country.get("countryId").getAsString());
        o.add("displayName", country.get("countryName"));
        o.add("shortName", country.get("countryCode"));
        o.addProperty("nationalFlagPath", mBase + "img/flag/" + country.get("countryCode").getAsString() + ".png");
        o.addProperty("status", 1);
        o.remove("ipPrefix");
        return o;
    }

    private JsonArray languageList() {
        JsonArray list = new JsonArray();
        for (JsonObject language : store.languages.values()) {
            JsonObject o = language.deepCopy();
            o.addProperty("id", language.get("languageId").getAsString());
            o.add("name", language.get("languageName"));
            list.add(o);
        }
        return list;
    }

    private JsonArray categoryList() {
        JsonArray list = new JsonArray();
        for (JsonObject category : store.categories.values()) {
            JsonObject o = category.deepCopy();
            o.add("id", category.get("categoryId"));
            o.add("title", category.get("categoryName"));
            o.addProperty("coverPath", abs(category.get("coverPath").getAsString()));
            int count = 0;
            for (JsonObject album : store.albums.values()) {
                if (album.get("categoryId").getAsLong() == category.get("categoryId").getAsLong()) {
                    count++;
                }
            }
            o.addProperty("albumCount", count);
            list.add(o);
        }
        return list;
    }

    private JsonArray rankList() {
        JsonArray list = new JsonArray();
        for (JsonObject rank : store.ranks.values()) {
            JsonObject o = new JsonObject();
            o.add("rankListId", rank.get("rankListId"));
            o.add("title", rank.get("title"));
            List<Long> ids = ids(rank.getAsJsonArray("albumIds"));
            if (!ids.isEmpty()) {
                o.addProperty("coverPath", albumView(ids.get(0), -1).get("coverMiddle").getAsString());
            }
            list.add(o);
        }
        return list;
    }

    private static List<JsonElement> toList(JsonArray array) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e);
        }
        return list;
    }

    // ---------------------------------------------------------------- tracks, audio, downloads

    private void trackRoutes() {
        Handler detail = req -> {
            JsonObject track = store.tracks.get(req.getLong("trackId", -1));
            if (track == null) {
                return fail(RET_NOT_FOUND, "no such track");
            }
            return data(trackWithAlbum(track, uid(req)));
        };
        mRoutes.put("imobile-track/track/detail", detail);
        mRoutes.put("imobile-track/track/base", detail);
        mRoutes.put("imobile-track/track/urlEncode", req -> {
            JsonObject track = store.tracks.get(req.getLong("trackId", -1));
            if (track == null) {
                return fail(RET_NOT_FOUND, "no such track");
            }
            if (!isAuthorized(uid(req), track)) {
                return fail(RET_NOT_AUTHORIZED, "buy the album to play this episode");
            }
            JsonObject o = new JsonObject();
            o.addProperty("isInternal", false);
            o.addProperty("filePathMobile", mBase + "audio/track/" + track.get("trackId").getAsLong() + ".wav");
            return data(o);
        });
        mPrefixRoutes.put("audio/track/", req -> {
            String name = req.path.substring("audio/track/".length()).replace(".wav", "");
            JsonObject track;
            try {
                track = store.tracks.get(Long.parseLong(name));
            } catch (NumberFormatException e) {
                track = null;
            }
            if (track == null) {
                return Reply.notFound(req.path);
            }
            return new Reply(200, "audio/wav", Audio.wav(track.get("duration").getAsInt(), track.get("trackId").getAsLong()));
        });
        mRoutes.put("imobile-track/track/playCount", req -> {
            JsonObject track = store.tracks.get(req.getLong("trackId", -1));
            if (track == null) {
                return fail(RET_NOT_FOUND, "no such track");
            }
            track.addProperty("playCount", Store.seedInt(track, "playCount") + 1);
            JsonObject o = okObject();
            o.addProperty("playCount", track.get("playCount").getAsInt());
            return Reply.json(o);
        });
        mRoutes.put("imobile-download/mobile/download/track", req -> downloadTrack(req, req.getLong("trackId", -1)));
        mPrefixRoutes.put("imobile-download/mobile/download/track/", req ->
                downloadTrack(req, parseLong(req.path.substring(req.path.lastIndexOf('/') + 1))));
        mPrefixRoutes.put("imobile-download/mobile/download/v2/album/", req -> {
            // album/{albumId}/{pageSize}/{pageId}/{newestFirst}
            String[] parts = req.path.substring("imobile-download/mobile/download/v2/album/".length()).split("/");
            long albumId = parts.length > 0 ? parseLong(parts[0]) : -1;
            if (!store.albums.containsKey(albumId)) {
                return fail(RET_NOT_FOUND, "no such album");
            }
            int pageSize = parts.length > 1 ? (int) parseLong(parts[1]) : 20;
            int pageId = parts.length > 2 ? (int) parseLong(parts[2]) : 1;
            boolean newestFirst = parts.length > 3 && "true".equals(parts[3]);
            return data(albumWithTracks(albumId, uid(req), pageId, pageSize, !newestFirst));
        });
        mRoutes.put("imobile-download/mobile/download/orderNum", req -> {
            JsonObject o = new JsonObject();
            for (String id : req.get("trackIds", "").split(",")) {
                JsonObject track = store.tracks.get(parseLong(id.trim()));
                if (track != null && track.get("albumId").getAsLong() == req.getLong("albumId", -1)) {
                    o.addProperty(id.trim(), store.orderNum(track));
                }
            }
            return data(o);
        });
        mRoutes.put("imobile-download/autoDownload/v1/listTrack", req -> {
            long viewer = uid(req);
            if (viewer < 0) {
                return fail(RET_NOT_LOGGED_IN, "not logged in");
            }
            List<JsonObject> tracks = new ArrayList<>();
            for (Long albumId : store.subscriptionsOf(viewer)) {
                tracks.addAll(store.albumTracks.get(albumId));
            }
            tracks.sort(Comparator.comparing((JsonObject t) -> -t.get("createdAt").getAsLong()));
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject track : tracks) {
                if (isAuthorized(viewer, track)) {
                    list.add(trackWithAlbum(track, viewer));
                }
            }
            return data(page(list, req.getInt("pageId", 1), req.getInt("pageSize", 20)));
        });
    }

    private Reply downloadTrack(Req req, long trackId) {
        JsonObject track = store.tracks.get(trackId);
        if (track == null) {
            return fail(RET_NOT_FOUND, "no such track");
        }
        if (!isAuthorized(uid(req), track)) {
            return fail(RET_NOT_AUTHORIZED, "buy the album to download this episode");
        }
        return data(trackWithAlbum(track, uid(req)));
    }

    static long parseLong(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ---------------------------------------------------------------- accounts

    private Reply login(long uid, String loginFrom, boolean first) {
        JsonObject user = store.user(uid);
        String token = store.startSession(uid);
        JsonObject o = userView(uid);
        o.addProperty("ret", 0);
        o.addProperty("msg", "ok");
        o.addProperty("realUid", uid);
        o.addProperty("token", token);
        o.addProperty("loginFrom", loginFrom);
        o.addProperty("isFirst", first);
        o.addProperty("setPwd", user.has("password"));
        o.addProperty("bindMPhone", user.has("mPhone"));
        if (user.has("mPhone")) {
            o.add("mPhone", user.get("mPhone"));
        }
        if (user.has("email")) {
            o.add("email", user.get("email"));
        }
        o.addProperty("userType", user.has("guest") ? "guest" : "normal");
        o.add("country", user.get("country"));
        return Reply.json(o);
    }

    /**
     * No text or e-mail leaves this machine, unlike a live code service, which sends the code out.
     * A phone code goes only into store.textMessages and verifyCodes. An "email:" code stays only
     * in verifyCodes.
     */
    private String sendCode(String key) {
        String code = store.newVerifyCode();
        store.verifyCodes.put(key, code);
        if (!key.startsWith("email:")) {
            store.textMessages.add(new String[]{key, "Your verification code is " + code});
        }
        return code;
    }

    private boolean takeCode(String key, String code) {
        String expected = store.verifyCodes.get(key);
        if (expected != null && expected.equals(code)) {
            store.verifyCodes.remove(key);
            return true;
        }
        return false;
    }

    private void accountRoutes() {
        mRoutes.put("ipassport/register/phone", req -> {
            String phone = req.get("mPhone", "");
            if (Store.digits(phone).isEmpty()) {
                return fail(RET_BAD_PARAM, "phone number missing");
            }
            if (store.userByPhone(phone) != null) {
                return fail(RET_ALREADY_REGISTERED, "this phone number is already registered");
            }
            return checkUuid(phone);
        });
        mRoutes.put("ipassport/reset/phone", req -> {
            String phone = req.get("mPhone", "");
            if (store.userByPhone(phone) == null) {
                return fail(RET_NO_ACCOUNT, "no account with this phone number");
            }
            return checkUuid(phone);
        });
        mRoutes.put("ipassport/reset/email", req -> {
            String email = req.get("email", "");
            if (store.userByEmail(email) == null) {
                return fail(RET_NO_ACCOUNT, "no account with this email");
            }
            sendCode("email:" + email.toLowerCase(Locale.ROOT));
            return checkUuid("email:" + email.toLowerCase(Locale.ROOT));
        });
        mRoutes.put("ipassport/verifyCode/send", req -> {
            String phone = Store.digits(req.get("mPhone", ""));
            if (phone.isEmpty()) {
                return fail(RET_BAD_PARAM, "phone number missing");
            }
            sendCode(phone);
            return ok();
        });
        mRoutes.put("ipassport/register/verifyCode", req -> verifyCode(req.get("mPhone", ""), req.get("checkCode", "")));
        mRoutes.put("ipassport/reset/verifyCode", req -> verifyCode(req.get("mPhone", ""), req.get("checkCode", "")));
        mRoutes.put("ipassport/reset/email/verifyCode", req -> {
            String key = "email:" + req.get("email", "").toLowerCase(Locale.ROOT);
            if (!takeCode(key, req.get("checkCode", ""))) {
                return fail(RET_WRONG_CODE, "wrong verify code");
            }
            String uuid = store.newToken();
            store.pendingByUuid.put(uuid, key);
            JsonObject o = okObject();
            o.addProperty("uuid", uuid);
            return Reply.json(o);
        });
        mRoutes.put("ipassport/register/password", req -> {
            String uuid = req.get("uuid", "");
            String password = req.get("password", "");
            if (!store.pendingByUuid.containsKey(uuid)) {
                return fail(RET_BAD_PARAM, "sign-up expired, start again");
            }
            if (password.length() < 6) {
                return fail(RET_BAD_PARAM, "password too short");
            }
            store.pendingPassword.put(uuid, password);
            return ok();
        });
        mRoutes.put("ipassport/register/nickname", req -> {
            String uuid = req.get("uuid", "");
            String phone = store.pendingByUuid.get(uuid);
            String nickname = req.get("nickname", "").trim();
            if (phone == null) {
                return fail(RET_BAD_PARAM, "sign-up expired, start again");
            }
            if (nickname.isEmpty()) {
                return fail(RET_BAD_PARAM, "nickname missing");
            }
            JsonObject user = store.userByPhone(phone);
            boolean first = user == null;
            if (first) {
                user = store.newUser(nickname);
                user.addProperty("mPhone", phone);
            } else {
                user.addProperty("nickname", nickname);
            }
            String password = store.pendingPassword.remove(uuid);
            if (password != null) {
                user.addProperty("password", password);
            }
            store.pendingByUuid.remove(uuid);
            return login(user.get("uid").getAsLong(), "phone", first);
        });
        Handler resetPassword = req -> {
            String uuid = req.get("uuid", "");
            String key = store.pendingByUuid.get(uuid);
            String password = req.get("newPassword", "");
            if (key == null) {
                return fail(RET_BAD_PARAM, "reset expired, start again");
            }
            if (password.length() < 6) {
                return fail(RET_BAD_PARAM, "password too short");
            }
            JsonObject user = key.startsWith("email:") ? store.userByEmail(key.substring(6)) : store.userByPhone(key);
            if (user == null) {
                return fail(RET_NO_ACCOUNT, "no such account");
            }
            user.addProperty("password", password);
            store.pendingByUuid.remove(uuid);
            return ok();
        };
        mRoutes.put("ipassport/reset/password", resetPassword);
        mRoutes.put("ipassport/reset/email/password", resetPassword);
        mRoutes.put("ipassport/login/mobile", req -> {
            // code: "<phone>" with checkCode = the verify code sent to it, or "<phone or e-mail>:<password>"
            String code = req.get("code", "");
            String phone = code;
            String password = null;
            int colon = code.indexOf(':');
            if (colon >= 0) {
                phone = code.substring(0, colon);
                password = code.substring(colon + 1);
            }
            JsonObject user = phone.indexOf('@') >= 0 ? store.userByEmail(phone) : store.userByPhone(phone);
            if (user == null) {
                return fail(RET_NO_ACCOUNT, "no account with this phone number or e-mail");
            }
            if (password != null) {
                if (!user.has("password") || !user.get("password").getAsString().equals(password)) {
                    return fail(RET_WRONG_PASSWORD, "wrong password");
                }
            } else if (!takeCode(Store.digits(phone), req.get("checkCode", ""))) {
                return fail(RET_WRONG_CODE, "wrong verify code");
            }
            return login(user.get("uid").getAsLong(), "phone", false);
        });
        mRoutes.put("ipassport/login/facebook", req -> thirdPartyLogin(req, "facebook"));
        mRoutes.put("ipassport/login/twitter", req -> thirdPartyLogin(req, "twitter"));
        mRoutes.put("ipassport/login/line", req -> thirdPartyLogin(req, "line"));
        mRoutes.put("ipassport/login/guest", req -> {
            JsonObject user = store.newUser("Guest");
            user.addProperty("guest", true);
            return login(user.get("uid").getAsLong(), "guest", true);
        });
        mRoutes.put("ipassport/logout", req -> {
            long viewer = uid(req);
            store.sessions.values().removeIf(uid -> uid == viewer);
            return ok();
        });
        mRoutes.put("ipassport/nonce", req -> Reply.text(200, "text/plain", store.newToken()));
        mRoutes.put("ipassport/token/check", req -> uid(req) > 0 ? ok() : fail(RET_NOT_LOGGED_IN, "not logged in"));
        mRoutes.put("imobile/user/info", req -> {
            long viewer = uid(req);
            if (viewer < 0) {
                return fail(RET_NOT_LOGGED_IN, "not logged in");
            }
            JsonObject o = userView(viewer);
            JsonObject user = store.user(viewer);
            if (user.has("mPhone")) {
                o.add("mPhone", user.get("mPhone"));
            }
            o.addProperty("subscribeCount", store.subscriptionsOf(viewer).size());
            o.addProperty("favoriteCount", store.favouritesOf(viewer).size());
            return data(o);
        });
        mRoutes.put("imobile/user/attributes", req -> {
            long viewer = uid(req);
            if ("POST".equals(req.method)) {
                if (viewer < 0) {
                    return fail(RET_NOT_LOGGED_IN, "not logged in");
                }
                // the attributes page sends gender and age, the interests page gender and interests
                JsonObject chosen = store.userAttributes.computeIfAbsent(viewer, k -> new JsonObject());
                for (Map.Entry<String, String> entry : req.params.entrySet()) {
                    chosen.addProperty(entry.getKey(), entry.getValue());
                }
                return ok();
            }
            JsonObject o = store.seed.getAsJsonObject("attributes").deepCopy();
            JsonObject chosen = viewer > 0 ? store.userAttributes.get(viewer) : null;
            o.addProperty("checkedGenderId", chosen != null && chosen.has("genderId") ? chosen.get("genderId").getAsInt() : 0);
            o.addProperty("checkedAgeId", chosen != null && chosen.has("ageId") ? chosen.get("ageId").getAsInt() : 0);
            return data(o);
        });
        mRoutes.put("imobile/message/unread", req -> {
            long viewer = uid(req);
            int unread = 0;
            if (viewer > 0) {
                for (JsonObject message : store.messages.getOrDefault(viewer, Collections.emptyList())) {
                    if (!message.get("isRead").getAsBoolean()) {
                        unread++;
                    }
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("unreadCount", unread);
            return data(o);
        });
        mRoutes.put("imobile/message/list", req -> {
            long viewer = uid(req);
            if (viewer < 0) {
                return fail(RET_NOT_LOGGED_IN, "not logged in");
            }
            List<JsonObject> list = store.messages.getOrDefault(viewer, new ArrayList<>());
            List<JsonElement> copies = new ArrayList<>();
            for (JsonObject message : list) {
                copies.add(message.deepCopy());
                message.addProperty("isRead", true);
            }
            return pageReply(copies, req);
        });
    }

    private Reply checkUuid(String key) {
        String uuid = store.newToken();
        store.pendingByUuid.put(uuid, key);
        JsonObject o = okObject();
        o.addProperty("checkUUID", uuid);
        return Reply.json(o);
    }

    private Reply verifyCode(String phone, String code) {
        if (!takeCode(Store.digits(phone), code)) {
            return fail(RET_WRONG_CODE, "wrong verify code");
        }
        String uuid = store.newToken();
        store.pendingByUuid.put(uuid, Store.digits(phone));
        JsonObject o = okObject();
        o.addProperty("uuid", uuid);
        return Reply.json(o);
    }

    private Reply thirdPartyLogin(Req req, String provider) {
        String token = req.get("code", "");
        if (token.isEmpty()) {
            return fail(RET_BAD_PARAM, "no " + provider + " token");
        }
        String key = provider + ":" + token;
        Long uid = store.thirdParty.get(key);
        boolean first = uid == null;
        if (first) {
            JsonObject user = store.newUser(provider + " user");
            user.addProperty("thirdpartyName", provider);
            uid = user.get("uid").getAsLong();
            store.thirdParty.put(key, uid);
        }
        return login(uid, provider, first);
    }

    // ---------------------------------------------------------------- library

    private Reply needLogin() {
        return fail(RET_NOT_LOGGED_IN, "not logged in");
    }

    private void libraryRoutes() {
        mRoutes.put("isubscribe/album/subscribe", req -> subscribe(req, true));
        mRoutes.put("isubscribe/album/unsubscribe", req -> subscribe(req, false));
        mRoutes.put("isubscribe/album/batch", req -> {
            long viewer = uid(req);
            if (viewer < 0) {
                return needLogin();
            }
            for (String id : req.get("albumIds", "").split(",")) {
                long albumId = parseLong(id.trim());
                if (store.albums.containsKey(albumId)) {
                    store.subscriptionsOf(viewer).add(albumId);
                }
            }
            return ok();
        });
        mRoutes.put("isubscribe/album/list", req -> {
            long viewer = uid(req);
            if (viewer < 0) {
                return needLogin();
            }
            List<Long> ids = new ArrayList<>(store.subscriptionsOf(viewer));
            Collections.reverse(ids);
            JsonObject o = new JsonObject();
            o.add("subscribeAlbumResult", page(albumViews(ids, viewer), req.getInt("pageId", 1), req.getInt("pageSize", 20)));
            return data(o);
        });
        mRoutes.put("isubscribe/album/switch", req -> {
            long viewer = uid(req);
            if (viewer < 0) {
                return needLogin();
            }
            long albumId = req.getLong("albumId", -1);
            if (!store.albums.containsKey(albumId)) {
                return fail(RET_NOT_FOUND, "no such album");
            }
            store.albumNotify.computeIfAbsent(viewer, k -> new LinkedHashMap<>()).put(albumId, req.getBool("notify", false));
            return ok();
        });
        mRoutes.put("isubscribe/album/switches", req -> {
            long viewer = uid(req);
            if (viewer < 0) {
                return needLogin();
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<Long, Boolean> entry : store.albumNotify.getOrDefault(viewer, new LinkedHashMap<>()).entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("albumId", entry.getKey());
                o.addProperty("notify", entry.getValue());
                list.add(o);
            }
            return data(list);
        });
        mRoutes.put("ifavourite/track/favourite", req -> {
            long viewer = uid(req);
            if (viewer < 0) {
                return needLogin();
            }
            long trackId = req.getLong("trackId", -1);
            if (!store.tracks.containsKey(trackId)) {
                return fail(RET_NOT_FOUND, "no such track");
            }
            if (req.getInt("favorite", 1) > 0) {
                store.favouritesOf(viewer).add(trackId);
            } else {
                store.favouritesOf(viewer).remove(trackId);
            }
            return ok();
        });
        mRoutes.put("ifavourite/track/batch", req -> {
            long viewer = uid(req);
            if (viewer < 0) {
                return needLogin();
            }
            for (String id : req.get("trackIds", "").split(",")) {
                long trackId = parseLong(id.trim());
                if (store.tracks.containsKey(trackId)) {
                    store.favouritesOf(viewer).add(trackId);
                }
            }
            return ok();
        });
        mRoutes.put("ifavourite/track/list", req -> {
            long viewer = uid(req);
            if (viewer < 0) {
                return needLogin();
            }
            List<Long> ids = new ArrayList<>(store.favouritesOf(viewer));
            Collections.reverse(ids);
            List<JsonElement> list = new ArrayList<>();
            for (Long id : ids) {
                list.add(trackWithAlbum(store.tracks.get(id), viewer));
            }
            return pageReply(list, req);
        });
        mRoutes.put("ifavourite/like/track", req -> {
            long viewer = uid(req);
            if (viewer < 0) {
                return needLogin();
            }
            long trackId = req.getLong("trackId", -1);
            if (!store.tracks.containsKey(trackId)) {
                return fail(RET_NOT_FOUND, "no such track");
            }
            Set<Long> set = store.likes.computeIfAbsent(viewer, k -> new HashSet<>());
            if (req.getInt("status", 1) > 0) {
                set.add(trackId);
            } else {
                set.remove(trackId);
            }
            JsonObject o = new JsonObject();
            o.addProperty("likeCount", store.likeCount(trackId));
            return data(o);
        });
        mRoutes.put("iplaylist/detail", req -> {
            JsonObject playlist = store.playlists.get(req.getLong("playlistId", -1));
            if (playlist == null) {
                return fail(RET_NOT_FOUND, "no such playlist");
            }
            long viewer = uid(req);
            List<JsonElement> tracks = new ArrayList<>();
            for (Long id : ids(playlist.getAsJsonArray("trackIds"))) {
                if (store.tracks.containsKey(id)) {
                    tracks.add(trackWithAlbum(store.tracks.get(id), viewer));
                }
            }
            JsonObject o = new JsonObject();
            o.add("playlist", playlistView(playlist, viewer));
            o.add("user", userView(playlist.get("uid").getAsLong()));
            o.add("tracks", page(tracks, req.getInt("pageId", 1), req.getInt("pageSize", 20)));
            return data(o);
        });
        mRoutes.put("iplaylist/mine", req -> {
            long viewer = uid(req);
            if (viewer < 0) {
                return needLogin();
            }
            // the Library's playlists: the ones made (all), the ones collected (paged) and the
            // size of the favourites list
            Set<Long> subscribed = store.playlistSubscriptions.getOrDefault(viewer, new HashSet<>());
            List<JsonElement> created = new ArrayList<>();
            List<JsonElement> collected = new ArrayList<>();
            for (JsonObject playlist : store.playlists.values()) {
                if (playlist.get("uid").getAsLong() == viewer) {
                    created.add(playlistView(playlist, viewer));
                } else if (subscribed.contains(playlist.get("playlistId").getAsLong())) {
                    collected.add(playlistView(playlist, viewer));
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("listenLaterTotalCount", store.favouritesOf(viewer).size());
            o.add("create", page(created, 1, Math.max(1, created.size())));
            o.add("collect", page(collected, req.getInt("pageId", 1), req.getInt("pageSize", 20)));
            return data(o);
        });
        mRoutes.put("iplaylist/create", req -> {
            long viewer = uid(req);
            if (viewer < 0) {
                return needLogin();
            }
            String title = req.get("title", "").trim();
            if (title.isEmpty()) {
                return fail(RET_BAD_PARAM, "title missing");
            }
            JsonObject playlist = new JsonObject();
            long id = store.nextId();
            playlist.addProperty("playlistId", id);
            playlist.addProperty("title", title);
            playlist.addProperty("intro", req.get("intro", ""));
            playlist.addProperty("uid", viewer);
            playlist.add("trackIds", new JsonArray());
            store.playlists.put(id, playlist);
            return data(playlistView(playlist, viewer));
        });
        mRoutes.put("iplaylist/track/add", req -> {
            long viewer = uid(req);
            if (viewer < 0) {
                return needLogin();
            }
            JsonObject playlist = store.playlists.get(req.getLong("playlistId", -1));
            long trackId = req.getLong("trackId", -1);
            if (playlist == null || !store.tracks.containsKey(trackId)) {
                return fail(RET_NOT_FOUND, "no such playlist or track");
            }
            if (playlist.get("uid").getAsLong() != viewer) {
                return fail(RET_NOT_OWNER, "not your playlist");
            }
            if (!ids(playlist.getAsJsonArray("trackIds")).contains(trackId)) {
                playlist.getAsJsonArray("trackIds").add(trackId);
            }
            return ok();
        });
        mRoutes.put("iplaylist/subscribe", req -> {
            long viewer = uid(req);
            if (viewer < 0) {
                return needLogin();
            }
            long playlistId = req.getLong("playlistId", -1);
            if (!store.playlists.containsKey(playlistId)) {
                return fail(RET_NOT_FOUND, "no such playlist");
            }
            Set<Long> set = store.playlistSubscriptions.computeIfAbsent(viewer, k -> new LinkedHashSet<>());
            if (req.getBool("subscribe", true)) {
                set.add(playlistId);
            } else {
                set.remove(playlistId);
            }
            return ok();
        });
        mRoutes.put("icomment/list", req -> {
            long trackId = req.getLong("trackId", -1);
            long playlistId = req.getLong("playlistId", -1);
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject comment : store.comments.values()) {
                if (comment.get("parentCommentId").getAsLong() <= 0
                        && ((trackId > 0 && comment.has("trackId") && comment.get("trackId").getAsLong() == trackId)
                        || (playlistId > 0 && comment.has("playlistId") && comment.get("playlistId").getAsLong() == playlistId))) {
                    list.add(commentView(comment));
                }
            }
            Collections.reverse(list);
            return pageReply(list, req);
        });
        mRoutes.put("icomment/replies", req -> {
            long commentId = req.getLong("commentId", -1);
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject comment : store.comments.values()) {
                if (comment.get("parentCommentId").getAsLong() == commentId) {
                    list.add(commentView(comment));
                }
            }
            return pageReply(list, req);
        });
        mRoutes.put("icomment/get", req -> {
            JsonObject comment = store.comments.get(req.getLong("commentId", -1));
            return comment == null ? fail(RET_NOT_FOUND, "no such comment") : data(commentView(comment));
        });
        mRoutes.put("icomment/add", req -> {
            long viewer = uid(req);
            if (viewer < 0) {
                return needLogin();
            }
            String content = req.get("content", "").trim();
            long trackId = req.getLong("trackId", -1);
            long playlistId = req.getLong("playlistId", -1);
            JsonObject parent = store.comments.get(req.getLong("parentCommentId", 0));
            if (parent != null) {
                trackId = parent.has("trackId") ? parent.get("trackId").getAsLong() : -1;
                playlistId = parent.has("playlistId") ? parent.get("playlistId").getAsLong() : -1;
            }
            if (content.isEmpty()) {
                return fail(RET_BAD_PARAM, "empty comment");
            }
            if (!store.tracks.containsKey(trackId) && !store.playlists.containsKey(playlistId)) {
                return fail(RET_NOT_FOUND, "no such track or playlist");
            }
            JsonObject comment = new JsonObject();
            long id = store.nextId();
            comment.addProperty("commentId", id);
            comment.addProperty("uid", viewer);
            if (trackId > 0) {
                comment.addProperty("trackId", trackId);
            } else {
                comment.addProperty("playlistId", playlistId);
            }
            comment.addProperty("content", content);
            comment.addProperty("parentCommentId", req.getLong("parentCommentId", 0));
            comment.addProperty("createdAt", System.currentTimeMillis());
            store.comments.put(id, comment);
            return data(commentView(comment));
        });
        mRoutes.put("icomment/delete", req -> {
            long viewer = uid(req);
            JsonObject comment = store.comments.get(req.getLong("commentId", -1));
            if (comment == null) {
                return fail(RET_NOT_FOUND, "no such comment");
            }
            if (comment.get("uid").getAsLong() != viewer) {
                return fail(RET_NOT_OWNER, "not your comment");
            }
            store.comments.remove(comment.get("commentId").getAsLong());
            store.comments.values().removeIf(c -> c.get("parentCommentId").getAsLong() == comment.get("commentId").getAsLong());
            return ok();
        });
        mRoutes.put("imobile/opml/importOpml", this::importOpml);
    }

    private static JsonArray single(JsonElement e) {
        JsonArray array = new JsonArray();
        array.add(e);
        return array;
    }

    private Reply subscribe(Req req, boolean subscribe) {
        long viewer = uid(req);
        if (viewer < 0) {
            return needLogin();
        }
        long albumId = req.getLong("albumId", -1);
        if (!store.albums.containsKey(albumId)) {
            return fail(RET_NOT_FOUND, "no such album");
        }
        if (subscribe) {
            store.subscriptionsOf(viewer).add(albumId);
        } else {
            store.subscriptionsOf(viewer).remove(albumId);
            Map<Long, Boolean> notify = store.albumNotify.get(viewer);
            if (notify != null) {
                notify.remove(albumId);
            }
        }
        return ok();
    }

    private JsonObject commentView(JsonObject comment) {
        JsonObject o = comment.deepCopy();
        JsonObject user = userView(comment.get("uid").getAsLong());
        o.add("nickname", user.get("nickname"));
        o.add("smallLogo", user.get("smallLogo"));
        o.add("avatarUrl", user.get("smallLogo"));
        int replies = 0;
        for (JsonObject c : store.comments.values()) {
            if (c.get("parentCommentId").getAsLong() == comment.get("commentId").getAsLong()) {
                replies++;
            }
        }
        o.addProperty("replyCount", replies);
        return o;
    }

    /**
     * OPML is read with these patterns, not an XML parser. ATTRIBUTE sees only double-quoted
     * values, so a single-quoted xmlUrl, which XML allows, is missed and the outline is skipped.
     */
    private static final Pattern OUTLINE = Pattern.compile("<outline\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTRIBUTE = Pattern.compile("([a-zA-Z]+)\\s*=\\s*\"([^\"]*)\"");

    /**
     * Body: a JSON array of feeds read from the file ({xmlUrl, title} objects), of OPML documents or
     * of feed addresses; each feed becomes a followed show.
     */
    private Reply importOpml(Req req) {
        long viewer = uid(req);
        if (viewer < 0) {
            return needLogin();
        }
        List<String> documents = new ArrayList<>();
        JsonElement body;
        try {
            body = JsonParser.parseString(req.bodyText());
        } catch (RuntimeException e) {
            body = new JsonPrimitive(req.bodyText());
        }
        Map<String, String> feeds = new LinkedHashMap<>();
        for (JsonElement e : body.isJsonArray() ? body.getAsJsonArray() : single(body)) {
            if (e.isJsonObject()) {
                // one feed the app read out of the file: its address and title
                Map<String, String> keys = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                    if (entry.getValue().isJsonPrimitive()) {
                        keys.put(entry.getKey().toLowerCase(Locale.ROOT), entry.getValue().getAsString());
                    }
                }
                String url = first(keys, "xmlurl", "rss", "feedurl", "url");
                if (url != null && !url.isEmpty()) {
                    String title = first(keys, "title", "text", "name");
                    feeds.put(url, title == null || title.isEmpty() ? url : title);
                }
            } else if (e.isJsonPrimitive()) {
                documents.add(e.getAsString());
            }
        }
        for (String document : documents) {
            Matcher outline = OUTLINE.matcher(document);
            boolean any = false;
            while (outline.find()) {
                Map<String, String> attributes = new LinkedHashMap<>();
                Matcher attribute = ATTRIBUTE.matcher(outline.group(1));
                while (attribute.find()) {
                    attributes.put(attribute.group(1).toLowerCase(Locale.ROOT), unescape(attribute.group(2)));
                }
                if (attributes.containsKey("xmlurl")) {
                    any = true;
                    String title = attributes.containsKey("title") ? attributes.get("title") : attributes.get("text");
                    feeds.put(attributes.get("xmlurl"), title == null ? attributes.get("xmlurl") : title);
                }
            }
            if (!any && document.trim().matches("https?://\\S+")) {
                feeds.put(document.trim(), document.trim());
            }
        }
        if (feeds.isEmpty()) {
            return fail(RET_BAD_PARAM, "no feeds found in the file");
        }
        JsonArray albums = new JsonArray();
        for (Map.Entry<String, String> feed : feeds.entrySet()) {
            long albumId = -1;
            for (JsonObject album : store.albums.values()) {
                if (album.has("feedUrl") && album.get("feedUrl").getAsString().equals(feed.getKey())) {
                    albumId = album.get("albumId").getAsLong();
                }
            }
            if (albumId < 0) {
                JsonObject album = new JsonObject();
                albumId = store.nextId();
                album.addProperty("albumId", albumId);
                album.addProperty("title", feed.getValue());
                album.addProperty("intro", "Imported from " + feed.getKey());
                album.addProperty("feedUrl", feed.getKey());
                album.addProperty("categoryId", store.categories.keySet().iterator().next());
                album.add("keywordIds", new JsonArray());
                album.addProperty("uid", viewer);
                album.addProperty("countryId", store.countries.keySet().iterator().next());
                album.addProperty("languageId", store.languages.keySet().iterator().next());
                album.addProperty("isPaid", false);
                album.addProperty("price", 0);
                album.addProperty("isPublic", false);
                album.addProperty("createdAt", System.currentTimeMillis());
                store.addAlbum(album);
            }
            store.subscriptionsOf(viewer).add(albumId);
            albums.add(albumView(albumId, viewer));
        }
        JsonObject o = new JsonObject();
        o.addProperty("totalCount", feeds.size());
        o.addProperty("succeedCount", albums.size());
        o.add("albums", albums);
        o.add("list", albums);
        return data(o);
    }

    private static String first(Map<String, String> map, String... keys) {
        for (String key : keys) {
            if (map.containsKey(key)) {
                return map.get(key);
            }
        }
        return null;
    }

    /**
     * Turns back only the five predefined XML entities. Numeric character references (&#...;),
     * which an XML parser also decodes, stay as written in titles and addresses.
     */
    private static String unescape(String text) {
        return text.replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'");
    }

    // ---------------------------------------------------------------- creator tools

    private JsonObject ownAlbum(Req req, long viewer) {
        JsonObject album = albumOr404(req);
        return album != null && album.get("uid").getAsLong() == viewer ? album : null;
    }

    private void creatorRoutes() {
        mRoutes.put("iugc/album/mine", req -> {
            long viewer = uid(req);
            if (viewer < 0) {
                return needLogin();
            }
            List<Long> ids = new ArrayList<>();
            for (JsonObject album : store.albums.values()) {
                if (album.get("uid").getAsLong() == viewer && !album.has("feedUrl")) {
                    ids.add(album.get("albumId").getAsLong());
                }
            }
            return pageReply(albumViews(ids, viewer), req);
        });
        mRoutes.put("iugc/album/get", req -> {
            long viewer = uid(req);
            JsonObject album = ownAlbum(req, viewer);
            return album == null ? fail(RET_NOT_OWNER, "not your album") : data(albumView(album.get("albumId").getAsLong(), viewer));
        });
        mRoutes.put("iugc/album/detail", req -> {
            long viewer = uid(req);
            JsonObject album = ownAlbum(req, viewer);
            if (album == null) {
                return fail(RET_NOT_OWNER, "not your album");
            }
            return data(albumWithTracks(album.get("albumId").getAsLong(), viewer, req.getInt("pageIndex", 1),
                    req.getInt("pageSize", 20), req.getBool("isDefaultOrder", true)));
        });
        mRoutes.put("iugc/track/states", req -> {
            long viewer = uid(req);
            List<JsonElement> list = new ArrayList<>();
            for (String id : req.get("trackIds", "").split(",")) {
                JsonObject track = id.trim().isEmpty() ? null : store.tracks.get(parseLong(id.trim()));
                if (track != null && track.get("uid").getAsLong() == viewer) {
                    JsonObject o = trackView(track, viewer);
                    o.addProperty("processState", 2);
                    list.add(o);
                }
            }
            return pageReply(list, req);
        });
        mRoutes.put("iugc/album/tracks", req -> {
            long viewer = uid(req);
            JsonObject album = ownAlbum(req, viewer);
            if (album == null) {
                return fail(RET_NOT_OWNER, "not your album");
            }
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject track : store.albumTracks.get(album.get("albumId").getAsLong())) {
                list.add(trackView(track, viewer));
            }
            if (!req.getBool("isDefaultOrder", true)) {
                Collections.reverse(list);
            }
            return pageReply(list, req);
        });
        Handler upload = req -> {
            if (uid(req) < 0) {
                return needLogin();
            }
            byte[] image = multipartFile(req);
            if (image.length == 0) {
                return fail(RET_BAD_PARAM, "no file");
            }
            String id = String.valueOf(store.nextId());
            store.uploads.put(id, image);
            JsonObject o = new JsonObject();
            o.addProperty("imageId", id);
            o.addProperty("coverId", id);
            o.addProperty("coverPath", "upload/" + id);
            o.addProperty("storagePath", "upload/" + id);
            o.addProperty("url", mBase + "upload/" + id);
            return data(o);
        };
        mRoutes.put("iugc/album/cover", upload);
        mRoutes.put("iugc/track/cover", upload);
        mPrefixRoutes.put("upload/", req -> {
            byte[] image = store.uploads.get(req.path.substring("upload/".length()));
            return image == null ? Reply.notFound(req.path) : new Reply(200, "image/png", image);
        });
        mRoutes.put("iugc/album/update", req -> {
            long viewer = uid(req);
            JsonObject album = ownAlbum(req, viewer);
            if (album == null) {
                return fail(RET_NOT_OWNER, "not your album");
            }
            String title = req.get("title", album.get("title").getAsString()).trim();
            if (title.isEmpty()) {
                return fail(RET_BAD_PARAM, "title missing");
            }
            album.addProperty("title", title);
            copy(req, album, "customSubTitle", "customSubTitle");
            copy(req, album, "richIntro", "richIntro");
            copy(req, album, "richIntro", "intro");
            copy(req, album, "coverPath", "coverPath");
            if (req.getLong("categoryId", -1) > 0 && store.categories.containsKey(req.getLong("categoryId", -1))) {
                album.addProperty("categoryId", req.getLong("categoryId", -1));
            }
            if (req.getLong("language", -1) > 0) {
                album.addProperty("languageId", req.getLong("language", -1));
            }
            String country = req.get("country");
            if (country != null && !country.isEmpty()) {
                req.params.put("countryId", country);
                album.addProperty("countryId", countryId(req));
            }
            album.addProperty("isPublic", req.getBool("isPublic", true));
            album.addProperty("isRecordsDesc", req.getBool("isRecordsDesc", false));
            return ok();
        });
        mRoutes.put("iugc/album/delete", req -> {
            long viewer = uid(req);
            JsonObject album = ownAlbum(req, viewer);
            if (album == null) {
                return fail(RET_NOT_OWNER, "not your album");
            }
            long albumId = album.get("albumId").getAsLong();
            for (JsonObject track : store.albumTracks.remove(albumId)) {
                store.tracks.remove(track.get("trackId").getAsLong());
            }
            store.albums.remove(albumId);
            for (Set<Long> set : store.subscriptions.values()) {
                set.remove(albumId);
            }
            return ok();
        });
        mRoutes.put("iugc/track/update", req -> {
            long viewer = uid(req);
            JsonObject track = store.tracks.get(req.getLong("trackId", -1));
            if (track == null || track.get("uid").getAsLong() != viewer) {
                return fail(RET_NOT_OWNER, "not your episode");
            }
            long toAlbum = req.getLong("albumId", track.get("albumId").getAsLong());
            JsonObject target = store.albums.get(toAlbum);
            if (target == null || target.get("uid").getAsLong() != viewer) {
                return fail(RET_NOT_OWNER, "not your album");
            }
            String title = req.get("title", track.get("title").getAsString()).trim();
            if (title.isEmpty()) {
                return fail(RET_BAD_PARAM, "title missing");
            }
            track.addProperty("title", title);
            String imageId = req.get("imageId");
            if (imageId != null && store.uploads.containsKey(imageId)) {
                track.addProperty("coverPath", "upload/" + imageId);
            }
            if (toAlbum != track.get("albumId").getAsLong()) {
                store.moveTrack(track, toAlbum);
            }
            return ok();
        });
        mRoutes.put("iugc/track/delete", req -> {
            long viewer = uid(req);
            JsonObject track = store.tracks.get(req.getLong("trackId", -1));
            if (track == null || track.get("uid").getAsLong() != viewer) {
                return fail(RET_NOT_OWNER, "not your episode");
            }
            store.tracks.remove(track.get("trackId").getAsLong());
            store.albumTracks.get(track.get("albumId").getAsLong()).remove(track);
            return ok();
        });
    }

    private static void copy(Req req, JsonObject into, String param, String key) {
        String value = req.get(param);
        if (value != null) {
            into.addProperty(key, value);
        }
    }

    /** The first part's bytes of a multipart body (or the whole body if it is not multipart). */
    private static byte[] multipartFile(Req req) {
        // Takes the first part whatever its field name, unlike a form parser, which picks the file
        // by name. A form with a text field ahead of the image would return that text's bytes as
        // the image.
        int boundaryAt = req.contentType.indexOf("boundary=");
        if (boundaryAt < 0) {
            return req.body;
        }
        byte[] boundary = ("--" + req.contentType.substring(boundaryAt + 9).replace("\"", "")).getBytes();
        byte[] body = req.body;
        int start = indexOf(body, boundary, 0);
        if (start < 0) {
            return new byte[0];
        }
        int headersEnd = indexOf(body, "\r\n\r\n".getBytes(), start);
        int end = indexOf(body, concat("\r\n".getBytes(), boundary), headersEnd);
        if (headersEnd < 0 || end < 0) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(body, headersEnd + 4, end - headersEnd - 4);
        return out.toByteArray();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- wallet and purchases

    private JsonObject balanceView(long uid) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", uid);
        o.addProperty("balanceAmount", new BigDecimal(store.balance(uid)));
        o.addProperty("rechargeBalanceAmount", new BigDecimal(store.balance(uid)));
        o.addProperty("giftBalanceAmount", BigDecimal.ZERO);
        o.addProperty("subAccountTypeId", 1);
        Set<Long> bought = store.boughtAlbums.get(uid);
        o.addProperty("extPurchasedValidAlbumCount", bought == null ? 0 : bought.size());
        return o;
    }

    private void payRoutes() {
        mRoutes.put("ipay/balance", req -> {
            long viewer = uid(req);
            return viewer < 0 ? needLogin() : data(balanceView(viewer));
        });
        mRoutes.put("ipay/recharge/products", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject product : store.rechargeProducts.values()) {
                JsonObject view = product.deepCopy();
                view.add("itemId", product.get("productId"));
                view.add("thirdPartyProductId", product.get("productId"));
                view.add("amount", product.get("points"));
                view.addProperty("giftAmount", 0);
                list.add(view);
            }
            return data(list);
        });
        mRoutes.put("ipay/recharge/placeOrder", req -> {
            long viewer = uid(req);
            if (viewer < 0) {
                return needLogin();
            }
            JsonObject product = store.rechargeProducts.get(req.get("productId", req.get("itemId", "")));
            if (product == null) {
                return fail(RET_NOT_FOUND, "no such product");
            }
            JsonObject order = new JsonObject();
            String orderNo = "R" + store.nextId();
            order.addProperty("payOrderNo", orderNo);
            order.addProperty("merchantOrderNo", orderNo);
            order.addProperty("uid", viewer);
            order.add("productId", product.get("productId"));
            order.add("itemId", product.get("productId"));
            order.addProperty("name", product.get("points").getAsLong() + " points");
            order.add("points", product.get("points"));
            order.add("hipointsAmount", product.get("points"));
            order.add("price", product.get("price"));
            order.addProperty("status", "unpaid");
            order.addProperty("createdAt", System.currentTimeMillis());
            store.orders.put(orderNo, order);
            return data(order.deepCopy());
        });
        mRoutes.put("ipay/recharge/verify", req -> {
            long viewer = uid(req);
            if (viewer < 0) {
                return needLogin();
            }
            JsonObject receipt = req.contentType.startsWith("application/json")
                    ? JsonParser.parseString(req.bodyText()).getAsJsonObject() : paramsObject(req);
            String orderNo = receipt.has("payOrderNo") ? receipt.get("payOrderNo").getAsString() : "";
            JsonObject order = store.orders.get(orderNo);
            if (order == null || order.get("uid").getAsLong() != viewer) {
                return fail(RET_ORDER, "no such order");
            }
            if (!"unpaid".equals(order.get("status").getAsString())) {
                return fail(RET_ORDER, "order already settled");
            }
            if (!receipt.has("itemId") || !receipt.get("itemId").getAsString().equals(order.get("productId").getAsString())
                    || !receipt.has("transactionId") || receipt.get("transactionId").getAsString().isEmpty()) {
                return fail(RET_ORDER, "the payment does not match the order");
            }
            // as the real server asks Play: only an order the billing stand-in reported paid counts
            if (!order.get("productId").getAsString().equals(store.billingPayments.remove(receipt.get("transactionId").getAsString()))) {
                return fail(RET_ORDER, "no such payment");
            }
            order.addProperty("status", "paid");
            order.add("transactionId", receipt.get("transactionId"));
            order.addProperty("rechargeDate", System.currentTimeMillis());
            store.balances.put(viewer, store.balance(viewer) + order.get("points").getAsLong());
            return data(balanceView(viewer));
        });
        mRoutes.put("ipay/recharge/records", req -> {
            long viewer = uid(req);
            if (viewer < 0) {
                return needLogin();
            }
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject order : store.orders.values()) {
                if (order.get("uid").getAsLong() == viewer && "paid".equals(order.get("status").getAsString())) {
                    list.add(0, order.deepCopy());
                }
            }
            return pageReply(list, req);
        });
        mRoutes.put("ipay/album/buy", req -> {
            long viewer = uid(req);
            if (viewer < 0) {
                return needLogin();
            }
            JsonObject album = albumOr404(req);
            if (album == null) {
                return fail(RET_NOT_FOUND, "no such album");
            }
            long albumId = album.get("albumId").getAsLong();
            if (!album.get("isPaid").getAsBoolean() || store.hasBought(viewer, albumId)) {
                return fail(RET_ALREADY_BOUGHT, "nothing to buy");
            }
            long price = album.get("price").getAsLong();
            if (store.balance(viewer) < price) {
                return fail(RET_BALANCE_TOO_LOW, "balance too low");
            }
            store.balances.put(viewer, store.balance(viewer) - price);
            store.boughtAlbums.computeIfAbsent(viewer, k -> new HashSet<>()).add(albumId);
            JsonObject purchase = new JsonObject();
            String orderNo = "P" + store.nextId();
            purchase.addProperty("merchantOrderNo", orderNo);
            purchase.addProperty("querySince", System.currentTimeMillis());
            purchase.addProperty("albumId", albumId);
            purchase.add("albumTitle", album.get("title"));
            purchase.addProperty("amount", price);
            purchase.addProperty("hipointsAmount", price);
            purchase.addProperty("createdAt", System.currentTimeMillis());
            purchase.addProperty("purchaseDate", System.currentTimeMillis());
            store.purchases.computeIfAbsent(viewer, k -> new ArrayList<>()).add(0, purchase);
            store.message(viewer, "Purchase", "You unlocked " + album.get("title").getAsString() + ".");
            return data(purchase.deepCopy());
        });
        mRoutes.put("ipay/purchase/records", req -> {
            long viewer = uid(req);
            if (viewer < 0) {
                return needLogin();
            }
            return pageReply(new ArrayList<JsonElement>(store.purchases.getOrDefault(viewer, new ArrayList<>())), req);
        });
        mRoutes.put("ipay/donate", req -> {
            long viewer = uid(req);
            if (viewer < 0) {
                return needLogin();
            }
            long to = req.getLong("uid", req.getLong("anchorUid", -1));
            long amount = req.getLong("amount", 0);
            if (store.user(to) == null || amount <= 0) {
                return fail(RET_BAD_PARAM, "no such creator or amount");
            }
            if (store.balance(viewer) < amount) {
                return fail(RET_BALANCE_TOO_LOW, "balance too low");
            }
            store.balances.put(viewer, store.balance(viewer) - amount);
            store.balances.put(to, store.balance(to) + amount);
            JsonObject record = new JsonObject();
            record.addProperty("fromUid", viewer);
            record.addProperty("toUid", to);
            record.addProperty("albumId", req.getLong("albumId", 0));
            record.add("nickname", store.user(to).get("nickname"));
            record.addProperty("amount", amount);
            record.addProperty("createdAt", System.currentTimeMillis());
            store.purchases.computeIfAbsent(viewer, k -> new ArrayList<>()).add(0, record);
            return data(balanceView(viewer));
        });
        mRoutes.put("ipay/donate/records", req -> {
            long viewer = uid(req);
            if (viewer < 0) {
                return needLogin();
            }
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject record : store.purchases.getOrDefault(viewer, new ArrayList<>())) {
                if (record.has("toUid")) {
                    list.add(record);
                }
            }
            return pageReply(list, req);
        });
    }

    private static JsonObject paramsObject(Req req) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> entry : req.params.entrySet()) {
            o.addProperty(entry.getKey(), entry.getValue());
        }
        return o;
    }

    // ---------------------------------------------------------------- update check, data tracking, pages

    private void miscRoutes() {
        mRoutes.put("imobile/version/check", req -> {
            JsonObject latest = store.seed.getAsJsonObject("latestVersion").deepCopy();
            int current = req.getInt("versionCode", 0);
            String version = req.get("version", "");
            boolean newer = current > 0 ? latest.get("versionCode").getAsInt() > current
                    : compareVersions(latest.get("version").getAsString(), version) > 0;
            latest.addProperty("hasUpdate", newer);
            latest.addProperty("downloadUrl", abs(latest.get("downloadUrl").getAsString()));
            JsonObject o = okObject();
            o.add("data", latest);
            for (Map.Entry<String, JsonElement> entry : latest.entrySet()) {
                o.add(entry.getKey(), entry.getValue());
            }
            return Reply.json(o);
        });
        mRoutes.put("collector/dataTracks", req -> {
            JsonElement body = JsonParser.parseString(req.bodyText());
            int count = 1;
            if (body.isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : body.getAsJsonObject().entrySet()) {
                    if (entry.getValue().isJsonArray()) {
                        count = entry.getValue().getAsJsonArray().size();
                    }
                }
            } else if (body.isJsonArray()) {
                count = body.getAsJsonArray().size();
            }
            store.dataTrackEvents += count;
            JsonObject o = okObject();
            o.addProperty("received", count);
            return Reply.json(o);
        });
        mRoutes.put("imobile/feedback", req -> {
            JsonObject entry = paramsObject(req);
            entry.addProperty("uid", uid(req));
            if (req.body.length > 0 && !req.contentType.startsWith("application/x-www-form-urlencoded")) {
                entry.addProperty("body", req.bodyText());
            }
            store.feedback.add(entry);
            return ok();
        });
        Handler page = req -> Reply.text(200, "text/html; charset=utf-8", page(req.path));
        mPrefixRoutes.put("h5/", page);
        mPrefixRoutes.put("m/", page);
        mPrefixRoutes.put("img/", req -> new Reply(200, "image/png", Images.png(req.path)));
        mPrefixRoutes.put("download/", req -> Reply.text(200, "application/octet-stream", "stand-in update package"));
    }

    private String page(String path) {
        String title;
        String text;
        Matcher purchase = Pattern.compile("h5/purchase/album/(\\d+)").matcher(path);
        Matcher verify = Pattern.compile("h5/user/(\\d+)/verify/.*").matcher(path);
        if (purchase.matches() && store.albums.containsKey(parseLong(purchase.group(1)))) {
            JsonObject album = store.albums.get(parseLong(purchase.group(1)));
            title = "Unlock " + album.get("title").getAsString();
            text = "All episodes of this show for " + album.get("price").getAsInt() + " points.";
        } else if (verify.matches() && store.user(parseLong(verify.group(1))) != null) {
            JsonObject user = store.user(parseLong(verify.group(1)));
            title = user.get("nickname").getAsString();
            text = user.has("isVerified") && user.get("isVerified").getAsBoolean()
                    ? "This is a verified account." : "This account is not verified.";
        } else if (path.startsWith("m/term")) {
            title = "Terms of use";
            text = "Listen, follow and share shows for your own use.";
        } else if (path.startsWith("m/privacy")) {
            title = "Privacy policy";
            text = "We keep your account, follows and listening history to run the service.";
        } else if (path.startsWith("h5/payment")) {
            title = "Payment methods";
            text = "Points are bought through the store's in-app billing.";
        } else {
            title = path;
            text = "";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.isEmpty() ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? parseLong(x[i]) : 0;
            long q = i < y.length ? parseLong(y[i]) : 0;
            if (p != q) {
                return p > q ? 1 : -1;
            }
        }
        return 0;
    }
}
