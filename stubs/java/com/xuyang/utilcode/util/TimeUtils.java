// Stand-in for the xuyang utilcode library's TimeUtils (not served): a seconds counter as HH:mm:ss.
package com.xuyang.utilcode.util;

import java.util.Locale;

public class TimeUtils {
    /** The callers pass seconds (their counters go up by one a second). */
    public static String millis2StringClock(long seconds) {
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
