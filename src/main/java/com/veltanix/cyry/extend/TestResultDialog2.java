package com.veltanix.cyry.extend;

import com.veltanix.cyry.activity.Cyry_MainActivity;
import com.veltanix.cyry.bean.Test;

/**
 * 开始考试前的重要提示框
 */
public class TestResultDialog2 extends TestResultDialog1 {

    public TestResultDialog2(Cyry_MainActivity activity, String message, Test test) {
        super(activity, message, () -> activity.start(test));
    }
}
