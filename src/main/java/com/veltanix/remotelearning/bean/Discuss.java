/*
 * One discussion post with its author, time and content as strings, plus paging info inherited
 * from PageObject; only getters exist.
 */
package com.veltanix.remotelearning.bean;

/**
 * 讨论
 */
public class Discuss extends PageObject {
    private String createperson; // 发表人
    private String createdate; // 发表时间
    private String discusscontent; // 内容

    public String getCreateperson() {
        return createperson;
    }

    public String getCreatedate() {
        return createdate;
    }

    public String getDiscusscontent() {
        return discusscontent;
    }
}
