/*
 * Exposes only getters for a course's ID, name, last study time, last studied resource ID and
 * subject code. Because there are no setters, instances are filled from outside the class.
 */
package com.veltanix.remotelearning.bean;

/**
 * 课程
 */
public class Course {
    private String courseid; // 课程ID
    private String curriculum; // 课程名称
    private String updatedate; // 最近学习时间
    private String lastlearnsource; // 上次学习的资源ID
    private String subjectcode; // 课程编码

    public String getCourseid() {
        return courseid;
    }

    public String getCurriculum() {
        return curriculum;
    }

    public String getUpdatedate() {
        return updatedate;
    }

    public String getLastlearnsource() {
        return lastlearnsource;
    }

    public String getSubjectcode() {
        return subjectcode;
    }
}
