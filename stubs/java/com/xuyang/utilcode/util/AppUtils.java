// Stand-in for the xuyang utilcode library's AppUtils (not served): the version name, as devtools AppUtil gives it.
package com.xuyang.utilcode.util;

import android.content.Context;

import com.xuyang.devtools.util.AppUtil;

public class AppUtils {
    public static String getAppVersionName(Context context) {
        return AppUtil.getAppVersionName(context);
    }
}
