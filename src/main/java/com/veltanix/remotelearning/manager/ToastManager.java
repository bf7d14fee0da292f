/*
 * Shows short or long toasts through ToastUtils, silently skipping a null context or empty text.
 */
package com.veltanix.remotelearning.manager;

import android.content.Context;
import android.text.TextUtils;

import com.xuyang.utilcode.util.ToastUtils;

public class ToastManager {

    /**
     * 短时间显示toast消息
     * @param text
     * @param context
     */
    public static void showToast(Context context, String text) {
        // TextUtils.isEmpty is true for both null and "", so neither shows a toast.
        if(context == null
                || TextUtils.isEmpty(text))return;
            ToastUtils.showToast(context,text);
    }
    /**
     * 长时间显示toast消息
     * @param text
     * @param context
     */
    public static void showLongToast(Context context, String text) {
        if(context == null
        || TextUtils.isEmpty(text))return;
        ToastUtils.showLongToast(context,text);
    }
}
