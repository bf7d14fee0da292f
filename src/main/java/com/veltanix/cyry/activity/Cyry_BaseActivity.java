/*
 * Base activity that sets a shared layout, makes the status bar translucent and builds a progress
 * dialog for subclasses to show while requests run.
 */
package com.veltanix.cyry.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.veltanix.cyry.R;
import com.xuyang.utilcode.util.StatusBarUtils;

public class Cyry_BaseActivity extends Activity {

    /**
     * Built in onCreate, so it is null until super.onCreate has run; subclasses show and dismiss
     * it.
     */
    public MaterialDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cyry_base);
        StatusBarUtils.setTranslucentStatus(this); // 状态栏透明
        setDialog();
    }

    private void setDialog() {
        dialog = new MaterialDialog.Builder(this)
                .title("请稍后")
                .content("加载中")
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .widgetColor(ContextCompat.getColor(this, R.color.standard_orange))
                .build();
        // Not cancelable, so the back key cannot close it; code must dismiss it on every path.
        dialog.setCancelable(false);
    }

}
