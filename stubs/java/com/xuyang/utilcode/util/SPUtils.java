// Stand-in for the xuyang utilcode library's SPUtils (not served): one SharedPreferences store, shared with devtools SPUtil.
package com.xuyang.utilcode.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SPUtils {
    public static final String FILE_NAME = "share_data";

    public static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        Object value = sp(context).getAll().get(key);
        return value == null ? defaultValue : value;
    }

    public static String getString(Context context, String key, Object defaultValue) {
        Object value = get(context, key, defaultValue);
        return value == null ? null : String.valueOf(value);
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }

    public static void clear(Context context) {
        sp(context).edit().clear().apply();
    }

    public static boolean contains(Context context, String key) {
        return sp(context).contains(key);
    }

    public static Map<String, ?> getAll(Context context) {
        return sp(context).getAll();
    }
}
