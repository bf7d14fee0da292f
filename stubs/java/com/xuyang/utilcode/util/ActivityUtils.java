// Stand-in for the xuyang utilcode library's ActivityUtils (not served): whether an activity may still show things.
package com.xuyang.utilcode.util;

import android.app.Activity;

public class ActivityUtils {
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
