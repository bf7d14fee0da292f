/*
 * Shows dialog_privacy in the PrivacyDialog style, with the back key and outside taps unable to
 * close it.
 */
package com.veltanix.zhxc.vendor.privacyview;

import android.app.Dialog;
import android.content.Context;

import com.veltanix.zhxc.R;

/**
 * 隐私政策提示对话框
 */
public class PrivacyDialog extends Dialog {
    public PrivacyDialog(Context context) {
        super(context, R.style.PrivacyDialog);
        setContentView(R.layout.dialog_privacy);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
