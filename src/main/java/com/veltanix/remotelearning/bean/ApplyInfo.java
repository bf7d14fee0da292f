/*
 * Photo-change request with its status code, application date and rejection reason; paging data
 * comes from PageObject.
 */
package com.veltanix.remotelearning.bean;

/**
 * 照片变更申请
 */
public class ApplyInfo extends PageObject {
    private String status; // 状态 0审核中 1通过 2驳回
    private String applyDate; // 申请时间
    private String reason; // 驳回原因

    public String getStatus() {
        return status;
    }

    public String getApplyDate() {
        return applyDate;
    }

    public String getReason() {
        return reason;
    }
}
