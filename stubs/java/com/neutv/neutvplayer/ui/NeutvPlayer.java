// Stand-in for the neutv player SDK (proprietary, not served): keeps the API key the app sets; playing is done by vendor.neutvplayer with Android's MediaPlayer.
package com.neutv.neutvplayer.ui;

import android.content.Context;

public class NeutvPlayer {
    private static String apiKey;

    public static void setApiKey(String key, Context context) {
        apiKey = key;
    }

    public static String getApiKey() {
        return apiKey;
    }
}
