package com.veltanix.remotelearning.bean;

/**
 * 讨论
 */
public class Discuss {
    private Page page;
    private String createperson; // 发表人
    private String createdate; // 发表时间
    private String discusscontent; // 内容

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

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
