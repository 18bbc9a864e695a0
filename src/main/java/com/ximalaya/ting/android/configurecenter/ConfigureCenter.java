/*
 * Keeps server-side settings grouped by part, in memory and in SharedPreferences, and answers
 * typed reads of them. update builds a signed GET from sorted request params plus groupNames and
 * ts, merges them with the signer's common elements and signs the result, then adds headers and
 * the kept AB cookie. The enqueued OkHttp call's answer goes to save, which replaces the parts
 * asked for in the shared map and writes it back; new Set-Cookie values are kept before the
 * callbacks are posted. Every read goes through value, which locks the instance and loads the map
 * on first use. Reads before init see an empty map.
 */
package com.ximalaya.ting.android.configurecenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.configurecenter.base.IConfigureCenter;
import com.ximalaya.ting.android.configurecenter.base.ICreateSignature;
import com.ximalaya.ting.android.configurecenter.exception.NoCreateSignatureException;
import com.ximalaya.ting.android.configurecenter.exception.NonException;
import com.ximalaya.ting.android.configurecenter.model.Item;
import com.ximalaya.ting.himalaya.constant.ApiConstants;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Settings the app's server hands out by part (group) and key, with the user's AB test buckets.
 * update fetches them from {@link #PATH_SETTINGS} of the app's server, signed as the
 * ICreateSignature given to init says; the answer is kept in preferences, so reads work offline
 * and after a restart. The answer is
 * {"ret":0,"bucketIds":"1,2","parts":{"part":{"key":"value"}}}; cookies it sets are the AB test
 * cookie. Callbacks run on the main thread.
 */
public class ConfigureCenter implements IConfigureCenter {

    public static final String PATH_SETTINGS = "iconfig/settings";
    private static final String PREFS_NAME = "configure_center";
    private static final String KEY_SETTINGS = "settings";
    private static final String KEY_BUCKET_IDS = "ab_bucket_ids";
    private static final String KEY_AB_COOKIE = "ab_cookie";
    private static final String KEY_ENVIRONMENT = "environment";

    private static volatile ConfigureCenter sInstance;

    private final Gson mGson = new Gson();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so callbacks can be added or removed while a notify loop runs on the main
     * thread.
     */
    private final List<ConfigFetchCallback> mCallbacks = new CopyOnWriteArrayList<>();
    /**
     * One client shared by every update call.
     */
    private final OkHttpClient mClient = new OkHttpClient();
    private Context mContext;
    private ICreateSignature mCreateSignature;
    /**
     * Restored from preferences in init; switchEnvironment saves it, setEnvironment does not.
     */
    private int mEnvironment = Environment.ENVIRONMENT_ON_LINE;
    /** part name to (key to value); loaded from preferences on first use. */
    private Map<String, Map<String, String>> mSettings;

    public static ConfigureCenter getInstance() {
        if (sInstance == null) {
            synchronized (ConfigureCenter.class) {
                if (sInstance == null) {
                    sInstance = new ConfigureCenter();
                }
            }
        }
        return sInstance;
    }

    @Override
    public IConfigureCenter init(Context application, ICreateSignature createSignatureClass) {
        // Application context when there is one, since this singleton keeps it.
        mContext = application.getApplicationContext() != null ? application.getApplicationContext() : application;
        mCreateSignature = createSignatureClass;
        // Restores the environment last saved by switchEnvironment.
        mEnvironment = prefs(mContext).getInt(KEY_ENVIRONMENT, Environment.ENVIRONMENT_ON_LINE);
        return this;
    }

    @Override
    public void update(Context context, final String... keys) throws NoCreateSignatureException {
        // Checked first, so nothing is sent without a signer.
        if (mCreateSignature == null) {
            throw new NoCreateSignatureException("ConfigureCenter.init was not given a signature");
        }
        if (mContext == null) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        HttpUrl base = HttpUrl.parse(ApiConstants.url(PATH_SETTINGS));
        // An unparseable base URL reports an error to the callbacks without making a request.
        if (base == null) {
            notifyError();
            return;
        }
        // TreeMap orders the parameters by name, so the query and the signed set come out in the
        // same sorted order, e.g. uid, groupNames and ts become groupNames, ts, uid.
        Map<String, String> params = new TreeMap<>(mCreateSignature.getRequestParams());
        if (keys != null && keys.length > 0) {
            params.put("groupNames", TextUtils.join(",", keys));
        }
        // ts is the current time in milliseconds and is part of the signed set.
        params.put("ts", String.valueOf(System.currentTimeMillis()));
        // The common elements are signed but not sent: only params, plus the signature, go into
        // the URL. A param with the same name as a common element overrides it in the signed set.
        Map<String, String> signed = new TreeMap<>(mCreateSignature.getCommonSignatureElement());
        signed.putAll(params);
        params.put("signature", mCreateSignature.createSignature(signed));

        HttpUrl.Builder url = base.newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Null values are left out of the query.
            if (param.getValue() != null) {
                url.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        Request.Builder request = new Request.Builder().url(url.build());
        for (Map.Entry<String, String> header : mCreateSignature.getRequestHeader().entrySet()) {
            if (header.getKey() != null && header.getValue() != null) {
                request.header(header.getKey(), header.getValue());
            }
        }
        String abCookie = getAbTestCookie(mContext);
        if (!TextUtils.isEmpty(abCookie)) {
            // Sent as one header, e.g. kept cookies a=1 and b=2 give "a=1; b=2".
            request.addHeader("Cookie", abCookie);
        }
        mClient.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures and cancellation both end here, and the callbacks see only
                // onRequestError.
                notifyError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        notifyError();
                        return;
                    }
                    // An unreadable body, a non-zero ret or a body that is not an object means
                    // nothing is saved and the cookies are not kept either.
                    if (!save(response.body().string(), keys)) {
                        notifyError();
                        return;
                    }
                    List<String> cookies = response.headers("Set-Cookie");
                    if (!cookies.isEmpty()) {
                        // Cookies are kept only after a successful save.
                        saveAbTestCookie(mContext, cookies);
                    }
                    notifySuccess();
                } finally {
                    // Closes the response on every path, including the early error returns.
                    response.close();
                }
            }
        });
    }

    /** Keeps the answer's parts (replacing those asked for, or all when none were) and buckets. */
    private boolean save(String body, String[] keys) {
        JsonObject answer;
        try {
            // JsonParser signals bad text with runtime exceptions, which are caught below as a
            // failed save.
            JsonElement element = JsonParser.parseString(body);
            if (!element.isJsonObject()) {
                return false;
            }
            answer = element.getAsJsonObject();
        } catch (RuntimeException e) {
            return false;
        }
        // A missing ret counts as success.
        if (answer.has("ret") && answer.get("ret").getAsInt() != 0) {
            return false;
        }
        Map<String, Map<String, String>> parts = new LinkedHashMap<>();
        if (answer.has("parts") && answer.get("parts").isJsonObject()) {
            for (Map.Entry<String, JsonElement> part : answer.getAsJsonObject("parts").entrySet()) {
                Map<String, String> values = new LinkedHashMap<>();
                // A part whose value is not an object is stored as an empty part and replaces any
                // old values.
                if (part.getValue().isJsonObject()) {
                    for (Map.Entry<String, JsonElement> value : part.getValue().getAsJsonObject().entrySet()) {
                        JsonElement v = value.getValue();
                        // Strings are kept unquoted and numbers as text, while nested objects and
                        // arrays are kept as their JSON text for getList, getMap and getJson, e.g.
                        // {"n":3,"l":[1,2]} keeps "3" and "[1,2]".
                        values.put(value.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                    }
                }
                parts.put(part.getKey(), values);
            }
        }
        // Locked like value, so a reader never sees the map half replaced.
        synchronized (this) {
            Map<String, Map<String, String>> settings = settings();
            // With no keys this is a full fetch, so parts the server no longer sends are removed
            // too; otherwise only the parts asked for are removed, so an asked part missing from
            // the answer is deleted.
            if (keys == null || keys.length == 0) {
                settings.clear();
            } else {
                for (String key : keys) {
                    settings.remove(key);
                }
            }
            settings.putAll(parts);
            // The whole map is rewritten as JSON each time, and apply writes it in the background.
            SharedPreferences.Editor editor = prefs(mContext).edit()
                    .putString(KEY_SETTINGS, mGson.toJson(settings));
            // Buckets are replaced only when the answer names them; a missing or null bucketIds
            // keeps the old ones.
            if (answer.has("bucketIds") && !answer.get("bucketIds").isJsonNull()) {
                editor.putString(KEY_BUCKET_IDS, answer.get("bucketIds").getAsString());
            }
            editor.apply();
        }
        return true;
    }

    private void notifySuccess() {
        // Posted to the main thread; callbacks run in registration order.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ConfigFetchCallback callback : mCallbacks) {
                    callback.onUpdateSuccess();
                }
            }
        });
    }

    private void notifyError() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ConfigFetchCallback callback : mCallbacks) {
                    callback.onRequestError();
                }
            }
        });
    }

    @Override
    public synchronized void removeConfigSettings(Context context) {
        // Clears the in-memory map and the stored settings and buckets; the AB cookies and the
        // environment stay.
        settings().clear();
        prefs(context).edit().remove(KEY_SETTINGS).remove(KEY_BUCKET_IDS).apply();
    }

    /** Switches to the environment; the settings of the other one are dropped. */
    @Override
    public void switchEnvironment(Context context, int environment) {
        // Switching to the current environment drops nothing.
        if (environment == mEnvironment) {
            return;
        }
        setEnvironment(environment);
        // Saved so that init restores it on the next start.
        prefs(context).edit().putInt(KEY_ENVIRONMENT, environment).apply();
        removeConfigSettings(context);
    }

    @Override
    public int getEnvironment() {
        return mEnvironment;
    }

    @Override
    public void setEnvironment(int environment) {
        // Not saved; init restores the value last saved by switchEnvironment.
        mEnvironment = environment;
    }

    /** A push naming parts that changed ("part1,part2", or a JSON object with "groupNames") fetches them. */
    @Override
    public void handlePushInfo(Context application, String pushInfo) throws NoCreateSignatureException {
        if (TextUtils.isEmpty(pushInfo)) {
            return;
        }
        String names = pushInfo;
        try {
            JSONObject json = new JSONObject(pushInfo);
            // A JSON object without groupNames gives an empty list, so nothing is fetched.
            names = json.optString("groupNames", "");
        } catch (JSONException e) {
            // not JSON: the push is the list itself
        }
        List<String> parts = new ArrayList<>();
        // e.g. " a, ,b" gives the parts a and b.
        for (String name : names.split(",")) {
            if (!TextUtils.isEmpty(name.trim())) {
                parts.add(name.trim());
            }
        }
        if (!parts.isEmpty()) {
            // Throws NoCreateSignatureException as update does; the fetch itself runs
            // asynchronously.
            update(application, parts.toArray(new String[0]));
        }
    }

    @Override
    public void registerConfigFetchCallback(ConfigFetchCallback callback) {
        // Duplicate registrations are ignored, so each callback is told once per result.
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    @Override
    public void unRegisterConfigFetchCallback(ConfigFetchCallback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public String getXABTestBucketIds(Context context) {
        // An empty string until an answer with bucketIds has been saved, and again after
        // removeConfigSettings.
        return prefs(context).getString(KEY_BUCKET_IDS, "");
    }

    @Override
    public void saveAbTestCookie(Context context, Map<String, String> cookies) {
        if (cookies == null) {
            return;
        }
        // Merged into the kept cookies: names already kept take the new value, and others stay.
        Map<String, String> all = readCookies(context);
        all.putAll(cookies);
        writeCookies(context, all);
    }

    /** Takes Set-Cookie values ("name=value; Path=/..."): their name=value parts are kept. */
    @Override
    public void saveAbTestCookie(Context context, List<String> cookieString) {
        if (cookieString == null) {
            return;
        }
        Map<String, String> cookies = new LinkedHashMap<>();
        for (String cookie : cookieString) {
            if (cookie == null) {
                continue;
            }
            // e.g. "ab=7; Path=/; HttpOnly" keeps ab=7; a pair with no '=' or starting with '=' is
            // skipped.
            String pair = cookie.split(";", 2)[0];
            int equals = pair.indexOf('=');
            if (equals > 0) {
                cookies.put(pair.substring(0, equals).trim(), pair.substring(equals + 1).trim());
            }
        }
        saveAbTestCookie(context, cookies);
    }

    /** The kept AB test cookies as a Cookie header value ("a=1; b=2"), or "". */
    @Override
    public String getAbTestCookie(Context context) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> cookie : readCookies(context).entrySet()) {
            if (builder.length() > 0) {
                builder.append("; ");
            }
            builder.append(cookie.getKey()).append('=').append(cookie.getValue());
        }
        return builder.toString();
    }

    private Map<String, String> readCookies(Context context) {
        String json = prefs(context).getString(KEY_AB_COOKIE, null);
        Map<String, String> cookies = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                // A LinkedHashMap keeps the cookie order, so getAbTestCookie builds the header in
                // the same order each time.
                cookies = mGson.fromJson(json, new TypeToken<LinkedHashMap<String, String>>() {
                }.getType());
            } catch (RuntimeException ignored) {
                // unreadable: start over
            }
        }
        // Missing or unreadable JSON gives a fresh empty map, so the next write overwrites the
        // stored text.
        return cookies != null ? cookies : new LinkedHashMap<String, String>();
    }

    private void writeCookies(Context context, Map<String, String> cookies) {
        prefs(context).edit().putString(KEY_AB_COOKIE, mGson.toJson(cookies)).apply();
    }

    // ---- queries

    private synchronized String value(String partName, String key) {
        // The one path by which every getter reaches the map, and it runs under the instance lock.
        Map<String, String> part = settings().get(partName);
        return part == null ? null : part.get(key);
    }

    /**
     * Turns a missing part or key into NonException for the getters that throw.
     */
    private String require(String partName, String key) throws NonException {
        String value = value(partName, key);
        if (value == null) {
            throw new NonException("no setting " + partName + "/" + key);
        }
        return value;
    }

    @Override
    public int getInt(String partName, String key) throws NonException {
        String value = require(partName, key);
        try {
            // Trimmed first, so " 42 " reads as 42, while "4.2" throws NonException.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new NonException("setting " + partName + "/" + key + " is not an int: " + value);
        }
    }

    @Override
    public int getInt(String partName, String key, int defaultVale) {
        try {
            // A missing value and an unparseable one both give the default.
            return getInt(partName, key);
        } catch (NonException e) {
            return defaultVale;
        }
    }

    @Override
    public String getString(String partName, String key) throws NonException {
        return require(partName, key);
    }

    @Override
    public String getString(String partName, String key, String defaultString) {
        // Returns any stored text as is, with no parsing or trimming.
        String value = value(partName, key);
        return value != null ? value : defaultString;
    }

    @Override
    public boolean getBool(String partName, String key) throws NonException {
        String value = require(partName, key).trim();
        // Words are matched without case and digits exactly, so "TRUE" and "1" are true, while
        // "yes" throws NonException.
        if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
            return false;
        }
        throw new NonException("setting " + partName + "/" + key + " is not a boolean: " + value);
    }

    @Override
    public boolean getBool(String partName, String key, boolean defaultBool) {
        try {
            return getBool(partName, key);
        } catch (NonException e) {
            return defaultBool;
        }
    }

    /** A value naming an enum constant as "pkg.EnumClass.CONSTANT" gives that constant, else null. */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Enum getEnum(String partName, String key) {
        String value = value(partName, key);
        if (value == null) {
            return null;
        }
        // e.g. "a.b.Color.RED" loads class a.b.Color and asks it for RED; a value with no dot, or
        // one that starts with a dot, gives null.
        int dot = value.lastIndexOf('.');
        if (dot <= 0) {
            return null;
        }
        try {
            Class type = Class.forName(value.substring(0, dot));
            return type.isEnum() ? Enum.valueOf(type, value.substring(dot + 1)) : null;
        } catch (ClassNotFoundException | IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public float getFloat(String partName, String key) throws NonException {
        String value = require(partName, key);
        try {
            // e.g. "1e3" reads as 1000.0; the texts NaN and Infinity also parse.
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            throw new NonException("setting " + partName + "/" + key + " is not a number: " + value);
        }
    }

    @Override
    public float getFloat(String partName, String key, float defaultFloat) {
        try {
            return getFloat(partName, key);
        } catch (NonException e) {
            return defaultFloat;
        }
    }

    /** A JSON array value as a list; null when there is none or it is no array. */
    @Override
    public List getList(String partName, String key) {
        String value = value(partName, key);
        if (value == null) {
            return null;
        }
        try {
            // Gson's default types apply: numbers come back as Double, e.g. [1,"a"] gives 1.0 and
            // "a".
            return mGson.fromJson(value, List.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A JSON object value as a map; null when there is none or it is no object. */
    @Override
    public Map getMap(String partName, String key) {
        String value = value(partName, key);
        if (value == null) {
            return null;
        }
        try {
            // As in getList, numbers in the map come back as Double.
            return mGson.fromJson(value, Map.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public JSONObject getJson(String partName, String key) {
        String value = value(partName, key);
        if (value == null) {
            return null;
        }
        try {
            // A JSON array or plain text gives null.
            return new JSONObject(value);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String getJsonString(String partName, String key, String defaultJSONObject) {
        JSONObject json = getJson(partName, key);
        // The object is serialised again, so its spacing may differ from the stored text.
        return json != null ? json.toString() : defaultJSONObject;
    }

    @Override
    public Item getItemSetting(String partName, String key) {
        String value = value(partName, key);
        return value == null ? null : new Item(partName, key, value);
    }

    private Map<String, Map<String, String>> settings() {
        // Before a context exists, each call gets a new empty map, so nothing is cached and writes
        // into it are lost.
        if (mContext == null) {
            // not initialised yet: nothing stored can be read
            return new HashMap<>();
        }
        // Loaded once; after that, save and removeConfigSettings change this same map.
        if (mSettings == null) {
            mSettings = new HashMap<>();
            String json = prefs(mContext).getString(KEY_SETTINGS, null);
            if (!TextUtils.isEmpty(json)) {
                try {
                    // The inner maps are LinkedHashMaps, so each part keeps its key order across
                    // restarts.
                    Type type = new TypeToken<HashMap<String, LinkedHashMap<String, String>>>() {
                    }.getType();
                    Map<String, Map<String, String>> stored = mGson.fromJson(json, type);
                    if (stored != null) {
                        mSettings.putAll(stored);
                    }
                } catch (RuntimeException ignored) {
                    // unreadable: start empty
                }
            }
        }
        return mSettings;
    }

    private static SharedPreferences prefs(Context context) {
        // One preferences file holds the settings, the buckets, the AB cookies and the
        // environment.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
