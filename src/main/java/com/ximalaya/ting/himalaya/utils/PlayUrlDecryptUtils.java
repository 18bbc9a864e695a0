package com.ximalaya.ting.himalaya.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Decodes the play address the server sends for internal files ("isInternal": true): the path is
 * sent as URL-safe Base64 of its UTF-8 bytes XOR-ed with the bytes of the key "ep" (repeated),
 * and the full address is the "domain" followed by that path. The stand-in server encodes the
 * same way.
 */
public class PlayUrlDecryptUtils {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private PlayUrlDecryptUtils() {
    }

    /**
     * @return the play address, or null when the input can't be decoded
     */
    public static String decrypt(String domain, String encodedPath, String ep) {
        if (TextUtils.isEmpty(encodedPath) || TextUtils.isEmpty(ep)) {
            return null;
        }
        byte[] data;
        try {
            data = Base64.decode(encodedPath, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (IllegalArgumentException e) {
            return null;
        }
        byte[] key = ep.getBytes(UTF_8);
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        String path = new String(data, UTF_8);
        if (TextUtils.isEmpty(domain)) {
            return path;
        }
        if (domain.endsWith("/") && path.startsWith("/")) {
            return domain + path.substring(1);
        }
        if (!domain.endsWith("/") && !path.startsWith("/")) {
            return domain + "/" + path;
        }
        return domain + path;
    }
}
