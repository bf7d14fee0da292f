/*
 * One study-time record: subject, sign-in and sign-out times, validity status, remark and valid
 * minutes, all held as strings, plus paging info from PageObject.
 */
package com.veltanix.remotelearning.bean;

/**
 * 学习记录
 */
public class LearningRecord extends PageObject {
    private String courseValue; // 科目
    private String startTime; // 签到时间
    private String endTime; // 签退时间
    private String periodStatus; // 学时状态 1有效 2无效
    private String remark; // 备注
    /**
     * Minutes held as text, so parse it before summing or comparing.
     */
    private String periodTime; // 有效时长(分)

    public String getCourseValue() {
        return courseValue;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getPeriodStatus() {
        return periodStatus;
    }

    public String getRemark() {
        return remark;
    }

    public String getPeriodTime() {
        return periodTime;
    }
}
