/*
 * Shows a finished test's summary in a dialog with no title: the correct and wrong counts with a
 * count suffix, the paper score with a points suffix, and the result text. Confirm closes the
 * dialog and finishes the test activity passed in, so the user leaves the test screen.
 */
package com.veltanix.cyry.extend;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.veltanix.cyry.R;
import com.veltanix.cyry.activity.Cyry_TestActivity;

public class TestResultDialog extends Dialog implements View.OnClickListener {

    public Cyry_TestActivity mActivity;
    private String mSureSize;
    private String mErrorSize;
    private String mPaperScore;
    private String mResult;


    public TestResultDialog(Cyry_TestActivity mActivity, String sureSize, String errorSize, String paperScore,String result) {
        super(mActivity);
        this.mActivity = mActivity;
        this.mSureSize = sureSize;
        this.mErrorSize = errorSize;
        this.mPaperScore = paperScore;
        this.mResult = result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_dialog_test_result);
        TextView tv2 = findViewById(R.id.tv2);
        TextView tv4 = findViewById(R.id.tv4);
        TextView tv6 = findViewById(R.id.tv6);
        TextView tv8 = findViewById(R.id.tv8);
        tv2.setText(mSureSize+"道");
        tv4.setText(mErrorSize+"道");
        tv6.setText(mPaperScore+"分");
        tv8.setText(mResult);
        tv2.setTextColor(Color.GREEN);
        tv4.setTextColor(Color.RED);
        // The result turns green or red only for the two exact strings checked; any other text
        // keeps the layout's colour.
        if(mResult.equals("合格")){
            tv8.setTextColor(Color.GREEN);
        }else if(mResult.equals("不合格")){
            tv8.setTextColor(Color.RED);
        }

        Button sureBtn = findViewById(R.id.btn_confirm);
        sureBtn.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            dismiss();
            // Finishing after dismiss closes the dialog before its owning activity goes away.
            mActivity.finish();
        }
    }

}
