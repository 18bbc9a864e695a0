/*
 * Builds MD5 request signatures. Parameters are written as key=value pairs joined by '&', the
 * secret key is appended, and the whole string is lowercased and hashed to 32 lowercase hex
 * digits. generateSignature sorts the keys first so the result does not depend on the caller's map
 * order, while caculateSignature uses the map's own iteration order.
 */
package com.ximalaya.ting.himalaya.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class SignatureUtil {
    /**
     * 签名
     *
     * @param xsecretKey
     * @param requestParam
     * @return
     */
    public static String caculateSignature(String xsecretKey, Map<String, String> requestParam) {
        StringBuffer sb = new StringBuffer();
        Iterator<Map.Entry<String, String>> it = requestParam.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            // For example, {a=1, b=2} with key K builds "a=1&b=2&K" before lowercasing.
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        sb.append(xsecretKey);
        String result = null;
        try {
            // Lowercasing also covers values and the secret key, so inputs that differ only in
            // case give the same signature.
            result = parseStrToMd5L32(sb.toString().toLowerCase());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据请求参数生成签名
     *
     * @param xsecretKey
     * @param requestParam
     * @return
     */
    public static String generateSignature(String xsecretKey, Map<String, String> requestParam) {
        // TreeMap orders keys by natural String order before any lowercasing, so "B" sorts ahead
        // of "a". A null key is rejected.
        Map<String, String> copy = new TreeMap<>();
        copy.putAll(requestParam);
        return caculateSignature(xsecretKey, copy);
    }

    /**
     * 对字符串md5加密(小写+数字)
     *
     * @param str 传入要加密的字符串
     * @return MD5加密后的字符串
     */
    public static String parseStrToMd5L32(String str) {
        String reStr = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input is hashed in that
            // encoding.
            byte[] bytes = md5.digest(str.getBytes());
            StringBuffer stringBuffer = new StringBuffer();
            for (byte b : bytes) {
                int bt = b & 0xff;
                // Pads bytes below 16 to two digits, so 0x0a becomes "0a" rather than "a", keeping
                // the output at 32 characters.
                if (bt < 16) {
                    stringBuffer.append(0);
                }
                stringBuffer.append(Integer.toHexString(bt));
            }
            reStr = stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return reStr;
    }
}
