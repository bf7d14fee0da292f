package com.veltanix.cyry.bean;

/**
 * 分页（与远程教育共用）
 */
public class Page extends com.veltanix.remotelearning.bean.Page {
}
