/*
 * Shows a titleless confirmation dialog with a message, a cancel button and a confirm button. The
 * confirm action is a Runnable supplied at construction, so the same layout serves both submitting
 * a test and, through the subclass, starting one.
 */
package com.veltanix.cyry.extend;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.veltanix.cyry.R;
import com.veltanix.cyry.activity.Cyry_TestActivity;

/**
 * 交卷确认提示框
 */
public class SubmitTipDialog extends Dialog implements View.OnClickListener {

    private String mMessage;
    private Runnable mOnConfirm;

    public SubmitTipDialog(Cyry_TestActivity activity, String message) {
        // The public constructor binds confirmation to the test activity's goOnSubmit method.
        this(activity, message, activity::goOnSubmit);
    }

    protected SubmitTipDialog(Context context, String message, Runnable onConfirm) {
        super(context);
        this.mMessage = message;
        this.mOnConfirm = onConfirm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_dialog_cyry_tip);
        ((TextView) findViewById(R.id.tv_msg)).setText(mMessage);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the dialog first; only confirm then runs the stored action, after the
        // dismissal.
        dismiss();
        if (v.getId() == R.id.btn_confirm) {
            mOnConfirm.run();
        }
    }
}
