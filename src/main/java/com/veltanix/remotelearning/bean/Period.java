/*
 * Per-minute study-time entry with a study number, course code, title and start time; the setters
 * let callers build one field by field.
 */
package com.veltanix.remotelearning.bean;

/**
 * 分钟学时
 */
public class Period {
    private String classBh; // 学习编号
    private String classBm; // 课程编码
    private String title; // 标题
    /**
     * A millisecond time held as text; parse it to a long before doing arithmetic.
     */
    private String start; // 开始时间(毫秒)

    /**
     * classBh can be set but has no getter here.
     */
    public void setClassBh(String classBh) {
        this.classBh = classBh;
    }

    public String getClassBm() {
        return classBm;
    }

    public void setClassBm(String classBm) {
        this.classBm = classBm;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }
}
