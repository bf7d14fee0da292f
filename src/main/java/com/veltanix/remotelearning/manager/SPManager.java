package com.veltanix.remotelearning.manager;

import android.content.Context;

import com.xuyang.utilcode.util.SPUtils;

import java.util.Map;

/**
 * Static pass-through to SPUtils. Each method only forwards its arguments, so storage, defaults
 * and value types follow SPUtils.
 */
public class SPManager {

    /**
     * 保存数据到sp中
     *
     * @param key   key
     * @param value value
     */
    public static void put(Context context, String key, Object value) {
        SPUtils.put(context, key, value);
    }

    /**
     * 从sp中取数据
     *
     * @param key          key
     * @param defaultValue defaultValue
     * @return Object
     */
    public static Object get(Context context, String key, Object defaultValue) {
        return SPUtils.get(context,key,defaultValue);
    }

    /**
     * 从sp中取数据
     *
     * @param key          key
     * @param defaultValue defaultValue
     * @return string
     */
    public static String getString(Context context, String key, Object defaultValue) {
        return SPUtils.getString(context,key,defaultValue);
    }

    /**
     * 根据key移除sp
     *
     * @param context context
     * @param key     key
     */
    public static void remove(Context context, String key) {
        SPUtils.remove(context,key);
    }

    /**
     * 清除sp
     *
     * @param context context
     */
    public static void clear(Context context) {
        SPUtils.clear(context);
    }

    /**
     * 判断sp是否包含对应的key
     *
     * @param context context
     * @param key     key
     * @return boolean
     */
    public static boolean contains(Context context, String key) {
        return SPUtils.contains(context,key);
    }

    /**
     * 获取所有的sp值
     *
     * @param context context
     * @return Map
     */
    public static Map<String, ?> getAll(Context context) {
       return SPUtils.getAll(context);
    }
}
