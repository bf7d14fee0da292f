/*
 * Application subclass exposing a flag, false at start, that tells whether a splash ad is showing.
 */
package com.veltanix.zhxc;

import android.app.Application;

public class MyApplication extends Application {
    /**
     * 是否正在显示开屏广告
     */
    private boolean addState = false;

    public boolean getAddState() {
        return addState;
    }
}
