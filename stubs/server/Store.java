// In-memory data of the stand-in for the app's server: seeded from store.json, then changed only
// by the requests the app sends.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class Store {

    /** The seed file, looked up in these places (project directory first, then the class path). */
    public static final String DATA_FILE = "stubs/server/store.json";
    public static final String DATA_RESOURCE = "/server/store.json";

    final JsonObject seed;
    final Map<Long, JsonObject> countries = new LinkedHashMap<>();
    final Map<Long, JsonObject> languages = new LinkedHashMap<>();
    final Map<Long, JsonObject> categories = new LinkedHashMap<>();
    final Map<Long, JsonObject> ranks = new LinkedHashMap<>();
    final Map<Long, JsonObject> users = new LinkedHashMap<>();
    final Map<Long, JsonObject> albums = new LinkedHashMap<>();
    /** Tracks of each album in their episode order. */
    final Map<Long, List<JsonObject>> albumTracks = new LinkedHashMap<>();
    final Map<Long, JsonObject> tracks = new LinkedHashMap<>();
    final Map<Long, JsonObject> playlists = new LinkedHashMap<>();
    final Map<Long, JsonObject> cards = new LinkedHashMap<>();
    final Map<String, JsonObject> rechargeProducts = new LinkedHashMap<>();

    // state made by requests
    final Map<String, Long> sessions = new HashMap<>();
    final Map<String, String> verifyCodes = new HashMap<>();
    /** Text messages sent to phones, in order: {phone digits, text}. */
    final List<String[]> textMessages = new ArrayList<>();
    final Map<String, String> pendingByUuid = new HashMap<>();
    final Map<String, String> pendingPassword = new HashMap<>();
    final Map<String, Long> thirdParty = new HashMap<>();
    /** Play order id -> product, for each purchase the billing stand-in reported paid and not yet verified. */
    final Map<String, String> billingPayments = new HashMap<>();
    final Map<Long, LinkedHashSet<Long>> subscriptions = new HashMap<>();
    final Map<Long, LinkedHashSet<Long>> favourites = new HashMap<>();
    final Map<Long, Set<Long>> likes = new HashMap<>();
    final Map<Long, Map<Long, Boolean>> albumNotify = new HashMap<>();
    final Map<Long, Set<Long>> playlistSubscriptions = new HashMap<>();
    final Map<Long, JsonObject> comments = new LinkedHashMap<>();
    final Map<Long, Long> balances = new HashMap<>();
    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    final Map<Long, List<JsonObject>> purchases = new HashMap<>();
    final Map<Long, Set<Long>> boughtAlbums = new HashMap<>();
    final Map<Long, List<JsonObject>> messages = new HashMap<>();
    final Map<Long, JsonObject> userAttributes = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final List<JsonObject> feedback = new ArrayList<>();
    int dataTrackEvents;

    private final AtomicLong mIds = new AtomicLong(50000);
    private final Random mRandom = new Random();

    Store(JsonObject seed) {
        this.seed = seed;
        index(seed.getAsJsonArray("countries"), "countryId", countries);
        index(seed.getAsJsonArray("languages"), "languageId", languages);
        index(seed.getAsJsonArray("categories"), "categoryId", categories);
        index(seed.getAsJsonArray("ranks"), "rankListId", ranks);
        index(seed.getAsJsonArray("users"), "uid", users);
        index(seed.getAsJsonArray("playlists"), "playlistId", playlists);
        index(seed.getAsJsonArray("cards"), "cardId", cards);
        for (JsonElement e : seed.getAsJsonArray("rechargeProducts")) {
            rechargeProducts.put(e.getAsJsonObject().get("productId").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("albums")) {
            JsonObject album = e.getAsJsonObject().deepCopy();
            JsonArray list = album.has("tracks") ? album.remove("tracks").getAsJsonArray() : new JsonArray();
            addAlbum(album);
            for (JsonElement t : list) {
                addTrack(album, t.getAsJsonObject());
            }
        }
        for (JsonObject user : users.values()) {
            welcome(user.get("uid").getAsLong());
        }
    }

    static Store load() {
        File file = new File(System.getProperty("user.dir"), DATA_FILE);
        try {
            if (file.isFile()) {
                return new Store(JsonParser.parseString(new String(Files.readAllBytes(file.toPath()),
                        StandardCharsets.UTF_8)).getAsJsonObject());
            }
            InputStream in = Store.class.getResourceAsStream(DATA_RESOURCE);
            if (in == null) {
                throw new IllegalStateException("no " + file + " and no class path resource " + DATA_RESOURCE);
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new Store(JsonParser.parseReader(reader).getAsJsonObject());
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    private static void index(JsonArray array, String key, Map<Long, JsonObject> into) {
        for (JsonElement e : array) {
            into.put(e.getAsJsonObject().get(key).getAsLong(), e.getAsJsonObject().deepCopy());
        }
    }

    long nextId() {
        return mIds.incrementAndGet();
    }

    String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    String newVerifyCode() {
        return String.valueOf(1000 + mRandom.nextInt(9000));
    }

    void addAlbum(JsonObject album) {
        long id = album.get("albumId").getAsLong();
        albums.put(id, album);
        albumTracks.put(id, new ArrayList<JsonObject>());
    }

    void addTrack(JsonObject album, JsonObject track) {
        long albumId = album.get("albumId").getAsLong();
        track.addProperty("albumId", albumId);
        if (!track.has("uid")) {
            track.add("uid", album.get("uid"));
        }
        tracks.put(track.get("trackId").getAsLong(), track);
        albumTracks.get(albumId).add(track);
    }

    void moveTrack(JsonObject track, long toAlbumId) {
        long from = track.get("albumId").getAsLong();
        albumTracks.get(from).remove(track);
        albumTracks.get(toAlbumId).add(track);
        track.addProperty("albumId", toAlbumId);
    }

    /** Position of a track in its album (1 = first episode). */
    int orderNum(JsonObject track) {
        return albumTracks.get(track.get("albumId").getAsLong()).indexOf(track) + 1;
    }

    JsonObject user(long uid) {
        return users.get(uid);
    }

    JsonObject userByPhone(String phone) {
        String wanted = digits(phone);
        for (JsonObject user : users.values()) {
            if (user.has("mPhone") && digits(user.get("mPhone").getAsString()).equals(wanted)) {
                return user;
            }
        }
        return null;
    }

    JsonObject userByEmail(String email) {
        for (JsonObject user : users.values()) {
            if (user.has("email") && user.get("email").getAsString().equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }

    JsonObject newUser(String nickname) {
        long uid = nextId();
        JsonObject user = new JsonObject();
        user.addProperty("uid", uid);
        user.addProperty("nickname", nickname);
        user.addProperty("smallLogo", "img/user/" + uid + ".png");
        user.addProperty("isVerified", false);
        user.addProperty("verifyType", 0);
        users.put(uid, user);
        welcome(uid);
        return user;
    }

    String startSession(long uid) {
        String token = newToken();
        sessions.put(token, uid);
        return token;
    }

    private void welcome(long uid) {
        JsonObject message = new JsonObject();
        message.addProperty("messageId", nextId());
        message.addProperty("title", "Welcome");
        message.addProperty("content", "Thanks for listening. Follow a show to hear of new episodes.");
        message.addProperty("createdAt", System.currentTimeMillis());
        message.addProperty("isRead", false);
        messages.computeIfAbsent(uid, k -> new ArrayList<>()).add(message);
    }

    void message(long uid, String title, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("messageId", nextId());
        message.addProperty("title", title);
        message.addProperty("content", content);
        message.addProperty("createdAt", System.currentTimeMillis());
        message.addProperty("isRead", false);
        messages.computeIfAbsent(uid, k -> new ArrayList<>()).add(0, message);
    }

    LinkedHashSet<Long> subscriptionsOf(long uid) {
        return subscriptions.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    LinkedHashSet<Long> favouritesOf(long uid) {
        return favourites.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    int subscriberCount(long albumId) {
        int count = seedInt(albums.get(albumId), "subscribeCount");
        for (Set<Long> set : subscriptions.values()) {
            if (set.contains(albumId)) {
                count++;
            }
        }
        return count;
    }

    int likeCount(long trackId) {
        int count = 0;
        for (Set<Long> set : likes.values()) {
            if (set.contains(trackId)) {
                count++;
            }
        }
        return count;
    }

    int commentCount(long trackId) {
        int count = 0;
        for (JsonObject comment : comments.values()) {
            if (comment.has("trackId") && comment.get("trackId").getAsLong() == trackId) {
                count++;
            }
        }
        return count;
    }

    long balance(long uid) {
        Long balance = balances.get(uid);
        return balance == null ? 0 : balance;
    }

    boolean hasBought(long uid, long albumId) {
        Set<Long> set = boughtAlbums.get(uid);
        return set != null && set.contains(albumId);
    }

    static int seedInt(JsonObject object, String key) {
        return object != null && object.has(key) ? object.get(key).getAsInt() : 0;
    }

    /** The country whose ip prefix matches, else the first one. */
    JsonObject countryForIp(String ip) {
        for (JsonObject country : countries.values()) {
            if (ip != null && ip.startsWith(country.get("ipPrefix").getAsString())) {
                return country;
            }
        }
        return countries.values().iterator().next();
    }
}
