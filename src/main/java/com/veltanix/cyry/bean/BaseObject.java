package com.veltanix.cyry.bean;

import com.veltanix.remotelearning.bean.PageObject;

import java.io.Serializable;

/**
 * 分页列表的数据对象（与远程教育共用）
 */
public class BaseObject extends PageObject implements Serializable {
}
