/*
 * Base for the app's screens. It sets a shared layout, resets RemoteManager's restart state to
 * NONE on every creation and builds a non-cancelable progress dialog that subclasses show around
 * requests. It also offers builders for a blocking message dialog and a one-button alert.
 */
package com.veltanix.remotelearning.activity;

import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.veltanix.remotelearning.R;
import com.veltanix.remotelearning.manager.RemoteManager;

/**
 * 主要用于装载公共的属性和方法，弹出提示框等
 */
public class BaseActivity extends FragmentActivity {

    public MaterialDialog dialog;
    public MaterialDialog dialogShowMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses call super first and then set their own layout, which replaces this one.
        setContentView(R.layout.activity_base);
        RemoteManager.getInstance().tOnReStartState = RemoteManager.NONE;
        setDialog();
    }

    private void setDialog() {
        dialog = new MaterialDialog.Builder(this)
                .title(R.string.please_wait)
                .content(R.string.loading)
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .widgetColor(ContextCompat.getColor(this, R.color.standard_orange))
                .build();
        dialog.setCancelable(false);
    }

    /**
     * A new dialog is built on each call and kept in dialogShowMessage so the caller can dismiss
     * it later; back presses and outside taps do not cancel it.
     */
    public void tXLDialog(String title, String content) {
        dialogShowMessage = new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .widgetColor(ContextCompat.getColor(this, R.color.standard_orange))
                .build();
        dialogShowMessage.setCancelable(false);
        dialogShowMessage.show();
    }

    /**
     * The alert is not stored and cannot be cancelled, so it closes through its button, which runs
     * complete.
     */
    public void tXLAlert(String title, String content, MaterialDialog.SingleButtonCallback complete) {
        new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .positiveText("确定")
                .onPositive(complete)
                .show()
                .setCancelable(false);
    }

}
