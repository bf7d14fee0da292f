/*
 * One question or reply entry with its ID, author, time, text and reply count, all held as
 * strings, plus paging info inherited from PageObject.
 */
package com.veltanix.remotelearning.bean;

/**
 * 提问/回复
 */
public class Ask extends PageObject {
    private String askid; // 提问ID
    private String createperson; // 提问人
    private String createdate; // 提问时间
    private String askcontent; // 内容
    /**
     * Held as a string, so it has to be parsed before doing arithmetic.
     */
    private String replycount; // 回复数

    public String getAskid() {
        return askid;
    }

    public String getCreateperson() {
        return createperson;
    }

    public String getCreatedate() {
        return createdate;
    }

    public String getAskcontent() {
        return askcontent;
    }

    public String getReplycount() {
        return replycount;
    }
}
