package com.veltanix.cyry.bean;

import java.io.Serializable;

public class BaseObject implements Serializable {
    private Page page;

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }
}
