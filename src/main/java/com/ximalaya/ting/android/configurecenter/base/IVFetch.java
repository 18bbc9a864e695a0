/*
 * Reads one setting whose part and key are already fixed, so no getter takes a name; the value can
 * be read as int, boolean, JSON string, float, string, list, map or enum, and update(Item)
 * replaces what is cached. Every method declares Exception, a checked type, so callers must catch
 * or rethrow it even on the forms that take a default.
 */
package com.ximalaya.ting.android.configurecenter.base;

import com.ximalaya.ting.android.configurecenter.model.Item;

import java.util.List;
import java.util.Map;

public interface IVFetch {
    /**
     * 获取key对应的int值
     */
    int getInt() throws Exception;

    /**
     * 获取 key对应的int值
     */
    int getInt(int defValue) throws Exception;

    /**
     * 获取key对应的布尔类型
     */
    boolean getBool() throws Exception;
    /**
     * 获取key对应的布尔类型
     */
    boolean getBool(boolean fetchWithDefValue) throws Exception;
    /**
     * 获取key对应的Json数据
     */

    String getJson() throws Exception;
    /**
     * 获取key对应的浮点值
     */
    float getFloat() throws Exception;
    /**
     * 获取key对应的浮点值
     */
    float getFloat(float defValue) throws Exception;

    /**
     * 获取key对应的字符串值
     */
    String getString() throws Exception;
    /**
     * 获取key对应的字符串值
     */
    String getString(String defValue) throws Exception;
    /**
     * 获取List集合
     */
    List getList() throws Exception;
    /**
     * 获取Map集合
     */
    Map getMap() throws Exception;
    /**
     * 获取Enum类型
     */
    Enum getEnum() throws Exception;
    /**
     * 更新缓存
     */
    void update(Item settingItem) throws Exception;
}
