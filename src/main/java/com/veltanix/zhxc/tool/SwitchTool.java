/*
 * Opens a web view screen, passing the page URL, title and two display switches as Intent extras.
 */
package com.veltanix.zhxc.tool;

import android.content.Context;
import android.content.Intent;

/**
 * 类说明：跳转界面工具类
 */
public class SwitchTool {

    /**
     * 跳转webview界面
     */
    public static void switchWebView(Context fromCxt, Class toAct, String url, String hasHead, String title, String hasParam) {
        // All four extras are Strings, including hasHead and hasParam, so the target must read
        // them with getStringExtra. No new-task flag is added, so fromCxt is expected to be an
        // Activity.
        Intent begin_intent = new Intent(fromCxt, toAct);
        begin_intent.putExtra("url", url);
        begin_intent.putExtra("hasHead", hasHead);
        begin_intent.putExtra("title", title);
        begin_intent.putExtra("hasParam", hasParam);
        fromCxt.startActivity(begin_intent);
    }

}
