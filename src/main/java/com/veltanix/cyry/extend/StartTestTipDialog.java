/*
 * Reuses the submit confirmation dialog as the pre-exam notice; confirming starts the given test
 * in the main activity.
 */
package com.veltanix.cyry.extend;

import com.veltanix.cyry.activity.Cyry_MainActivity;
import com.veltanix.cyry.bean.Test;

/**
 * 开始考试前的重要提示框
 */
public class StartTestTipDialog extends SubmitTipDialog {

    public StartTestTipDialog(Cyry_MainActivity activity, String message, Test test) {
        super(activity, message, () -> activity.start(test));
    }
}
