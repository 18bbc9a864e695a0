/*
 * Reads each reply body as a JSON tree and rejects a server envelope with a non-zero ret by
 * throwing ApiException. Only after that check does it bind the tree to the method's declared type
 * with the shared Gson. Both exceptions are IOExceptions thrown during conversion, so Retrofit
 * hands them to the callback's onFailure, where HttpCallback tells them apart. Request bodies go
 * unchanged through the stock Gson converter built over the same Gson.
 */
package com.ximalaya.ting.himalaya.http;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gson conversion that first reads the server's envelope: a reply whose "ret" is not 0 becomes an
 * {@link ApiException} (the call's onFailure), everything else is parsed into the declared type.
 */
public final class ResponseConverterFactory extends Converter.Factory {

    private final Gson mGson;
    private final GsonConverterFactory mGsonFactory;

    public ResponseConverterFactory(Gson gson) {
        mGson = gson;
        mGsonFactory = GsonConverterFactory.create(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                try {
                    // The body can be read only once, so it is parsed into a tree first; the ret
                    // check and the binding both work on that tree.
                    JsonElement element = JsonParser.parseString(value.string());
                    checkRet(element);
                    return mGson.fromJson(element, type);
                } catch (com.google.gson.JsonParseException e) {
                    // JSON that is malformed or does not fit the type becomes a plain IOException,
                    // so it reaches onError with code -1 and does not escape as a runtime
                    // exception.
                    throw new IOException("bad reply: " + e.getMessage(), e);
                } finally {
                    // The body is closed on every path, including when ApiException is thrown.
                    value.close();
                }
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return mGsonFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }

    /** Throws when the reply is an object with a numeric "ret" other than 0. */
    public static void checkRet(JsonElement element) throws ApiException {
        // Arrays, primitives and JSON null pass without a check.
        if (element == null || !element.isJsonObject()) {
            return;
        }
        JsonObject object = element.getAsJsonObject();
        JsonElement ret = object.get("ret");
        // Example: {"ret":0} passes; {"ret":"1"} also passes, because a string ret is ignored;
        // {"ret":101,"msg":"x"} throws ApiException(101, "x"); with no msg the message is "error
        // 101".
        if (ret instanceof JsonPrimitive && ((JsonPrimitive) ret).isNumber() && ret.getAsInt() != 0) {
            JsonElement msg = object.get("msg");
            throw new ApiException(ret.getAsInt(),
                    msg instanceof JsonPrimitive ? msg.getAsString() : "error " + ret.getAsInt());
        }
    }
}
