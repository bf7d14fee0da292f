/*
 * Gives screens built on the other package's BaseActivity a shared wait dialog that the user
 * cannot cancel; subclasses can show and dismiss the public dialog field around their work.
 */
package lannonor.com.jslc.activity;

import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;

import lannonor.com.jslc.R;

/**
 * 计时练车页面的公共部分：标题栏（同应用的页面）和等待对话框
 */
public class BaseActivity extends com.veltanix.zhxc.activity.BaseActivity {
    public MaterialDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built after the parent's onCreate, with this activity as its context.
        dialog = new MaterialDialog.Builder(this)
                .title(R.string.please_wait)
                .content(R.string.loading)
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .widgetColor(ContextCompat.getColor(this, R.color.standard_orange))
                .build();
        dialog.setCancelable(false);
    }
}
