/*
 * Static pass-throughs to SPUtils for shared preferences storage. Each method forwards its
 * arguments unchanged, so default handling and type choice follow SPUtils. FaceDetectManager reads
 * the stored examinee photo through getString.
 */
package com.veltanix.cyry.manager;

import android.content.Context;

import com.xuyang.utilcode.util.SPUtils;

import java.util.Map;

/**
 * @Description: SP缓存工具类
 */
public class SPManager {
    /**
     * 对SP存储进行了简单的管理, 根据put()方法中的键值对类型来选择存储类型
     */
    public static void put(Context context, String key, Object value) {
        SPUtils.put(context, key, value);
    }

    /**
     * 对SP取值进行了简单的管理, 根据get()方法中的初始值类型来选择取值类型或者默认值类型
     */
    public static Object get(Context context, String key, Object defaultObj) {
        return SPUtils.get(context, key, defaultObj);
    }

    /**
     * Unlike get, this returns a String, though the default is still typed Object and is passed on
     * to SPUtils.getString.
     */
    public static String getString(Context context, String key, Object defaultObj) {
        return SPUtils.getString(context, key, defaultObj);
    }

    /**
     * 移除某个key值已经对应的值
     */
    public static void remove(Context context, String key) {
        SPUtils.remove(context, key);
    }

    /**
     * 清除所有数据
     */
    public static void clear(Context context) {
        SPUtils.clear(context);
    }

    /**
     * 查询某个key是否存在
     */
    public static boolean contains(Context context, String key) {
        return SPUtils.contains(context, key);
    }

    /**
     * 返回所有的键值对
     */
    public static Map<String, ?> getAll(Context context) {
        return SPUtils.getAll(context);
    }
}
