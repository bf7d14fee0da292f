/*
 * Shows short or long toasts through ToastUtils, and does nothing when the context is null or the
 * message is null or empty.
 */
package com.veltanix.cyry.manager;

import android.content.Context;
import android.text.TextUtils;

import com.xuyang.utilcode.util.ToastUtils;

/**
 * @Description: 提示工具类
 */
public class ToastManager {

    public static void showToast(Context context, String message) {
        if (context == null || TextUtils.isEmpty(message)) return;
        ToastUtils.showToast(context, message);
    }

    public static void showLongToast(Context context, String message) {
        if (context == null || TextUtils.isEmpty(message)) return;
        ToastUtils.showLongToast(context, message);
    }
}
