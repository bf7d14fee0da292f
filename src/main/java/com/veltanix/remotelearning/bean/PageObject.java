/*
 * Base for list items that each carry a Page with paging details.
 */
package com.veltanix.remotelearning.bean;

/**
 * 分页列表的数据对象：带分页信息
 */
public class PageObject {
    private Page page;

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }
}
