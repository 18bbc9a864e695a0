/*
 * Looks up a string resource by name at run time and returns its text, or "" when the name is
 * unknown or the lookup throws.
 */
package com.ximalaya.ting.himalaya.utils;

import android.content.Context;

public class ZRStrings {
    /**
     * 获取string.xml中的字符串，找不到或出错时返回空字符串
     * @param context 用于查找资源的上下文
     * @param name string.xml中的名字
     */
    public static String get(Context context, String name) {
        String msg = "";
        try {
            int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
            // getIdentifier gives 0 when no string has that name, so msg stays "".
            if (resId != 0) {
                msg = context.getString(resId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ZRLog.w("String get exception:" + name);
        }
        return msg;
    }
}
