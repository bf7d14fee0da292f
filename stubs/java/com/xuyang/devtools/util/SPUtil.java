// Stand-in for the xuyang devtools library's SPUtil (not served): the same store as utilcode SPUtils.
package com.xuyang.devtools.util;

import android.content.Context;

import com.xuyang.utilcode.util.SPUtils;

public class SPUtil {
    public static void put(Context context, String key, Object value) {
        SPUtils.put(context, key, value);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return SPUtils.getString(context, key, defaultValue);
    }

    public static void remove(Context context, String key) {
        SPUtils.remove(context, key);
    }
}
