/*
 * Shows a title-less dialog of up to four buttons, each labelled with the kmName of the matching
 * object in a JSON array of subjects. Pressing a button passes its index and the stored train mode
 * to MainActivity.remoteSubject and then closes the dialog, while the close icon only closes it.
 * The array and mode are fixed at construction and read in onCreate and onClick.
 */
package com.veltanix.zhxc.extend;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.veltanix.zhxc.R;
import com.veltanix.zhxc.activity.MainActivity;

import org.json.JSONArray;

public class CustomDialogSubject extends Dialog implements View.OnClickListener {
    private JSONArray mSubjects = new JSONArray();
    public MainActivity activity;
    private Button oneBtn, twoBtn, threeBtn, fourBtn;
    private String mTrainMode;

    public CustomDialogSubject(MainActivity activity, JSONArray subjects, String trainMode) {
        super(activity);
        this.activity = activity;
        mSubjects = subjects;
        mTrainMode = trainMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because window features cannot be requested once
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_subject);
        ImageView closeImg = (ImageView) findViewById(R.id.close);
        closeImg.setOnClickListener(this);

        oneBtn = (Button) findViewById(R.id.btn_one);
        twoBtn = (Button) findViewById(R.id.btn_two);
        threeBtn = (Button) findViewById(R.id.btn_three);
        fourBtn = (Button) findViewById(R.id.btn_four);

        oneBtn.setOnClickListener(this);
        twoBtn.setOnClickListener(this);
        threeBtn.setOnClickListener(this);
        fourBtn.setOnClickListener(this);

        try {
            // Lengths 1 to 4 hide the unused buttons from the bottom up, and any other length,
            // such as 0 or 5, leaves all four visible with their layout text. For example, a
            // length of 2 hides buttons three and four.
            if (mSubjects.length() == 4) {
                oneBtn.setText(mSubjects.getJSONObject(0).getString("kmName"));
                twoBtn.setText(mSubjects.getJSONObject(1).getString("kmName"));
                threeBtn.setText(mSubjects.getJSONObject(2).getString("kmName"));
                fourBtn.setText(mSubjects.getJSONObject(3).getString("kmName"));
            } else if (mSubjects.length() == 3) {
                fourBtn.setVisibility(View.GONE);
                oneBtn.setText(mSubjects.getJSONObject(0).getString("kmName"));
                twoBtn.setText(mSubjects.getJSONObject(1).getString("kmName"));
                threeBtn.setText(mSubjects.getJSONObject(2).getString("kmName"));
            } else if (mSubjects.length() == 2) {
                fourBtn.setVisibility(View.GONE);
                threeBtn.setVisibility(View.GONE);
                oneBtn.setText(mSubjects.getJSONObject(0).getString("kmName"));
                twoBtn.setText(mSubjects.getJSONObject(1).getString("kmName"));
            } else if (mSubjects.length() == 1) {
                fourBtn.setVisibility(View.GONE);
                threeBtn.setVisibility(View.GONE);
                twoBtn.setVisibility(View.GONE);
                oneBtn.setText(mSubjects.getJSONObject(0).getString("kmName"));
            }
        } catch (Exception e) {
            // A missing kmName or a null array lands here, and the labels and visibility set
            // before the failure stay as they were.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Button indexes 0 to 3 match array positions, so the activity receives the same index
        // whose kmName labelled the button.
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.btn_one:
                activity.remoteSubject(0, mTrainMode);
                dismiss();
                break;
            case R.id.btn_two:
                activity.remoteSubject(1, mTrainMode);
                dismiss();
                break;
            case R.id.btn_three:
                activity.remoteSubject(2, mTrainMode);
                dismiss();
                break;
            case R.id.btn_four:
                activity.remoteSubject(3, mTrainMode);
                dismiss();
                break;
        }
    }
}
