// Stand-in for the neutv player SDK (proprietary, not served): the screen height from Android's display metrics.
package com.neutv.neutvplayer.util;

import android.content.Context;

public class ScreenUtil {
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
