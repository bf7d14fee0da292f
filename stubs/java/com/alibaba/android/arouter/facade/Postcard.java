// Stand-in for ARouter's API (not served usable): a route path with the extras to start its activity with.
package com.alibaba.android.arouter.facade;

import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;

public class Postcard {
    private final String path;
    private final Bundle extras = new Bundle();

    public Postcard(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public Bundle getExtras() {
        return extras;
    }

    public Postcard withBoolean(String key, boolean value) {
        extras.putBoolean(key, value);
        return this;
    }

    public Postcard withString(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    public Object navigation() {
        return ARouter.getInstance().navigation(this);
    }
}
