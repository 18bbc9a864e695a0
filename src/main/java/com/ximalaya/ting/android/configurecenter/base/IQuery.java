/*
 * Reads configuration values addressed by a part name and a key, as int, string, boolean, float,
 * enum, list, map, JSON or a whole Item. The int, string, boolean and float getters come in pairs:
 * one declares NonException, the other takes a default value instead; getJsonString also takes a
 * default, while the remaining getters have a single form.
 */
package com.ximalaya.ting.android.configurecenter.base;

import com.ximalaya.ting.android.configurecenter.exception.NonException;
import com.ximalaya.ting.android.configurecenter.model.Item;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Extends IRequest, so anything typed as IQuery also offers that interface's methods.
 */
public interface IQuery extends IRequest {
    /**
     * 获取key对应的整型数值
     */
    int getInt(String partName, String key) throws NonException;

    /**
     * 获取key对应的整型数值
     */
    int getInt(String partName, String key, int defaultVale);
    /**
     * 获取key对应的字符串数据
     */
    String getString(String partName,String key) throws NonException;
    /**
     * 获取key对应的字符串数据
     */
    String getString(String partName,String key,String defaultString);
    /**
     * 获取key对应的boolean值
     */
    boolean getBool(String partName,String key) throws NonException;
    /**
     * 获取key对应的boolean值
     */
    boolean getBool(String partName,String key, boolean defaultBool);
    /**
     * 获取key对应的枚举类数据
     */
    Enum getEnum(String partName,String key);
    /**
     * 获取key对应的浮点类型，比如0.1f
     */
    float getFloat(String partName,String key) throws NonException;

    /**
     * 获取key对应的浮点类型，比如0.1f
     */
    float getFloat(String partName,String key, float defaultFloat);

    /**
     * 获取key对应的list集合数据
     */
    List getList(String partName,String key);
    /**
     * 获取key对应的Map集合数据
     */
    Map getMap(String partName, String key);
    /**
     *  获取指定json类型
     */
    JSONObject getJson(String partName, String key);
    /**
     * 获取指定json 类型数据
     */

    String getJsonString(String partName, String key, String defaultJSONObject);
    /**
     * 获取item
     */
    Item getItemSetting(String partName, String key);
}
