/*
 * Remote-learning student profile: name, photo, face-match threshold, timing mode and four minute
 * counters. The two counters for time still learnable today have getters and setters, so callers
 * can adjust them locally. Learned time and required time have setters only.
 */
package com.veltanix.remotelearning.bean;

/**
 * 远程学习学员信息
 */
public class StudentInfo {
    private String name; // 姓名
    private String photo; // 照片地址
    /**
     * The similarity a face comparison has to reach in order to pass.
     */
    private float samerate; // 人脸比对通过的相似度
    private String timingType; // 计时方式：1视频 2习题
    private int todayVideoCanLearnTime; // 今日视频还可学习时长
    private int todayQuestionCanLearnTime; // 今日习题还可学习时长
    private int hasLearnTime; // 已学时长
    private int needLearnTime; // 需学时长

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public float getSamerate() {
        return samerate;
    }

    public String getTimingType() {
        // Null becomes "", so comparisons against "1" or "2" never hit a null.
        return timingType == null ? "" : timingType;
    }

    public int getTodayVideoCanLearnTime() {
        return todayVideoCanLearnTime;
    }

    public void setTodayVideoCanLearnTime(int todayVideoCanLearnTime) {
        this.todayVideoCanLearnTime = todayVideoCanLearnTime;
    }

    public int getTodayQuestionCanLearnTime() {
        return todayQuestionCanLearnTime;
    }

    public void setTodayQuestionCanLearnTime(int todayQuestionCanLearnTime) {
        this.todayQuestionCanLearnTime = todayQuestionCanLearnTime;
    }

    public void setHasLearnTime(int hasLearnTime) {
        this.hasLearnTime = hasLearnTime;
    }

    public void setNeedLearnTime(int needLearnTime) {
        this.needLearnTime = needLearnTime;
    }
}
