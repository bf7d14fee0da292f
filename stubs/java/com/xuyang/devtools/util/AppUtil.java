// Stand-in for the xuyang devtools library's AppUtil (not served): the version name from the manifest.
package com.xuyang.devtools.util;

import android.content.Context;

public class AppUtil {
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
