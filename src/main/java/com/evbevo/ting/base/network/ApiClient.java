/*
 * Each request is built in a RequestBuilder, an inner class so that it can reach the one ApiClient
 * instance's tag map and delivery. An asynchronous request is registered under its tag, enqueued
 * on the shared OkHttp client and unregistered when OkHttp answers. Its reply is then checked,
 * parsed into the callback's type and handed to the main executor, where a cancelled call or a
 * destroyed lifecycle drops it. The synchronous execute skips all of this and returns the raw
 * Response.
 */
package com.evbevo.ting.base.network;

import android.arch.lifecycle.Lifecycle;

import com.evbevo.ting.base.net.ResponseError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.http.ApiException;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.himalaya.http.ResponseConverterFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Fluent client of the app's server for paths written at the call site, relative to the base
 * address of {@link ApiConstants}: {@code ApiClient.getInstance().get("path").param(k, v)
 * .execute(callback)}. Requests share {@link HttpManager}'s OkHttp client (and so the user's
 * cookie); a tag lets {@link #cancel(Object)} drop the requests still in flight.
 */
public class ApiClient {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final ApiClient sInstance = new ApiClient();

    /**
     * Calls in flight per tag. The map is guarded by its own monitor, because OkHttp answers on
     * its worker threads while cancel may come from any thread. Tags are matched by equals and
     * hashCode.
     */
    private final Map<Object, List<Call>> mCallsByTag = new HashMap<>();

    public static ApiClient getInstance() {
        return sInstance;
    }

    public RequestBuilder get(String path) {
        return new RequestBuilder().get(path);
    }

    public RequestBuilder post(String path) {
        return new RequestBuilder().post(path);
    }

    public RequestBuilder request(String path) {
        return new RequestBuilder().request(path);
    }

    public RequestBuilder url(String path) {
        return new RequestBuilder().url(path);
    }

    public RequestBuilder tag(Object tag) {
        return new RequestBuilder().tag(tag);
    }

    /** Cancels every request with this tag that has not answered yet. */
    public void cancel(Object tag) {
        List<Call> calls;
        synchronized (mCallsByTag) {
            // The list is removed under the lock and cancelled outside it, so call.cancel never
            // runs while the map is held. A cancel that arrives after the answer still stops
            // delivery, because deliver checks isCanceled on the main thread.
            calls = mCallsByTag.remove(tag);
        }
        if (calls != null) {
            for (Call call : calls) {
                call.cancel();
            }
        }
    }

    private void register(Object tag, Call call) {
        // Untagged calls are not tracked, so cancel can never reach them.
        if (tag == null) {
            return;
        }
        synchronized (mCallsByTag) {
            List<Call> calls = mCallsByTag.get(tag);
            if (calls == null) {
                calls = new ArrayList<>();
                mCallsByTag.put(tag, calls);
            }
            calls.add(call);
        }
    }

    private void unregister(Object tag, Call call) {
        if (tag == null) {
            return;
        }
        synchronized (mCallsByTag) {
            List<Call> calls = mCallsByTag.get(tag);
            if (calls != null) {
                calls.remove(call);
                // Empty lists are removed, so finished tags leave no entry behind.
                if (calls.isEmpty()) {
                    mCallsByTag.remove(tag);
                }
            }
        }
    }

    public class RequestBuilder {
        private String mMethod = "GET";
        private String mPath = "";
        private Object mTag;
        /**
         * Held as an Object; deliver only acts on it when it is an android.arch Lifecycle.
         */
        private Object mLifecycle;
        private String mBody;
        private String[] mPathKeys;
        /**
         * Linked maps keep insertion order, which becomes the order of the query and form fields.
         */
        private final Map<String, String> mParams = new LinkedHashMap<>();
        private final Map<String, String> mQueryParams = new LinkedHashMap<>();

        public RequestBuilder get(String path) {
            mMethod = "GET";
            mPath = path;
            return this;
        }

        public RequestBuilder post(String path) {
            mMethod = "POST";
            mPath = path;
            return this;
        }

        /** Sets the path and keeps the method (GET unless post was called). */
        public RequestBuilder request(String path) {
            mPath = path;
            return this;
        }

        public RequestBuilder url(String path) {
            return request(path);
        }

        public RequestBuilder tag(Object tag) {
            mTag = tag;
            return this;
        }

        /** Replies that arrive after this lifecycle is destroyed are dropped. */
        public RequestBuilder lifecycle(Object lifecycle) {
            mLifecycle = lifecycle;
            return this;
        }

        /** A parameter: in the query of a GET, in the form of a POST. */
        public RequestBuilder param(String key, Object value) {
            // A null value is skipped, so that key is left out of the request. A repeated key
            // keeps its last value.
            if (value != null) {
                mParams.put(key, String.valueOf(value));
            }
            return this;
        }

        public RequestBuilder addParam(String key, Object value) {
            return param(key, value);
        }

        /** A parameter always sent in the query. */
        public RequestBuilder addQueryParam(String key, Object value) {
            if (value != null) {
                mQueryParams.put(key, String.valueOf(value));
            }
            return this;
        }

        /** Names of parameters whose values go into the path ("{key}", else appended). */
        public RequestBuilder pathKeys(String[] keys) {
            mPathKeys = keys;
            return this;
        }

        /** A JSON body to POST; parameters then travel in the query. */
        public RequestBuilder body(String json) {
            mBody = json;
            return this;
        }

        Request build() {
            // The addQueryParam values go in first and the param values are merged over them. In a
            // GET, a param with the same key replaces the query value but keeps its position. In a
            // form POST the two are sent separately, one in the query and one in the body.
            Map<String, String> query = new LinkedHashMap<>(mQueryParams);
            Map<String, String> form = new LinkedHashMap<>();
            // A GET and a JSON POST both send params in the query, because the POST body holds
            // either the JSON document or the form, never both.
            if ("GET".equals(mMethod) || mBody != null) {
                query.putAll(mParams);
            } else {
                form.putAll(mParams);
            }
            String path = mPath;
            if (mPathKeys != null) {
                for (String key : mPathKeys) {
                    // Each path key is taken out of whichever map holds it, so it is not sent
                    // again as a parameter. For example, get("album/{id}") with param id 7, param
                    // page 2 and path key id gives album/7?page=2. With the path album instead, it
                    // gives album/7?page=2 by appending the value. A key that was never given is
                    // skipped.
                    String value = query.containsKey(key) ? query.remove(key) : form.remove(key);
                    if (value == null) {
                        continue;
                    }
                    if (path.contains("{" + key + "}")) {
                        path = path.replace("{" + key + "}", value);
                    } else {
                        path = path + "/" + value;
                    }
                }
            }
            // A path that does not form a parseable address throws here, on the calling thread,
            // before any call exists or is registered.
            HttpUrl base = HttpUrl.parse(ApiConstants.url(path));
            if (base == null) {
                throw new IllegalArgumentException("bad address " + ApiConstants.url(path));
            }
            HttpUrl.Builder urlBuilder = base.newBuilder();
            for (Map.Entry<String, String> entry : query.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            Request.Builder builder = new Request.Builder().url(urlBuilder.build());
            // Any method other than POST stays as OkHttp's default GET with no body.
            if ("POST".equals(mMethod)) {
                RequestBody requestBody;
                if (mBody != null) {
                    requestBody = RequestBody.create(JSON, mBody);
                } else {
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    for (Map.Entry<String, String> entry : form.entrySet()) {
                        formBuilder.add(entry.getKey(), entry.getValue());
                    }
                    requestBody = formBuilder.build();
                }
                builder.post(requestBody);
            }
            return builder.build();
        }

        /** Runs the request on the calling thread and hands back the raw reply. */
        public Response execute() throws IOException {
            // Bypasses the tag, the lifecycle and the ret check. The caller owns the Response and
            // must close it.
            return client().newCall(build()).execute();
        }

        /** Runs the request in the background; the callback hears on the main thread. */
        public <T> void execute(final ApiCallback<T> callback) {
            final Object tag = mTag;
            final Object lifecycle = mLifecycle;
            final Call call = client().newCall(build());
            // Registered before enqueue, so a cancel issued right after this call already finds
            // it.
            register(tag, call);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call c, IOException e) {
                    // Unregistering first on both paths keeps the tag map from growing, whatever
                    // the outcome.
                    unregister(tag, call);
                    // A cancelled call reports through onFailure and is dropped here, so a cancel
                    // reaches the callback as silence, onFinal included.
                    if (!c.isCanceled()) {
                        deliver(callback, null, new ResponseError(-1, e.getMessage()), lifecycle, c);
                    }
                }

                @Override
                public void onResponse(Call c, Response response) {
                    unregister(tag, call);
                    T result = null;
                    BaseResponse failure = null;
                    try {
                        // The body is read in full and then closed in finally, which releases the
                        // connection on every path.
                        String text = response.body() != null ? response.body().string() : "";
                        if (!response.isSuccessful()) {
                            // A non-2xx status fails with that status code and reason phrase, and
                            // the body is not parsed.
                            failure = new ResponseError(response.code(), response.message());
                        } else {
                            JsonElement element = JsonParser.parseString(text);
                            // An ApiException, as checkRet may throw, is caught below and becomes
                            // a ResponseError with its ret and message.
                            ResponseConverterFactory.checkRet(element);
                            result = gson().fromJson(element, callback.getResponseType());
                        }
                    } catch (ApiException e) {
                        failure = new ResponseError(e.getRet(), e.getMessage());
                    } catch (IOException | JsonParseException e) {
                        // Read errors and malformed JSON both fail with ret -1 and the exception's
                        // message.
                        failure = new ResponseError(-1, e.getMessage());
                    } finally {
                        response.close();
                    }
                    deliver(callback, result, failure, lifecycle, c);
                }
            });
        }

        public <T> void enqueue(ApiCallback<T> callback) {
            execute(callback);
        }

        public <T> void send(ApiCallback<T> callback) {
            execute(callback);
        }
    }

    private <T> void deliver(final ApiCallback<T> callback, final T result, final BaseResponse failure,
                             final Object lifecycle, final Call call) {
        // Without a callback the request still runs, but its outcome is never delivered.
        if (callback == null) {
            return;
        }
        HttpManager.getInstance().getMainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Checked again on the main thread, because a cancel or a destroy may happen
                // between the network answer and this run. A dropped reply reaches neither handler
                // nor onFinal.
                if (call.isCanceled() || (lifecycle instanceof Lifecycle
                        && ((Lifecycle) lifecycle).getCurrentState() == Lifecycle.State.DESTROYED)) {
                    return;
                }
                if (failure != null) {
                    callback.deliverFailure(failure);
                } else {
                    callback.deliverSuccess(result);
                }
            }
        });
    }

    private static OkHttpClient client() {
        return HttpManager.getInstance().getOkHttpClient();
    }

    private static Gson gson() {
        return HttpManager.getInstance().getGson();
    }
}
