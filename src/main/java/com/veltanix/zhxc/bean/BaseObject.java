/*
 * Empty Serializable base, so subclasses such as AppInfo inherit Serializable.
 */
package com.veltanix.zhxc.bean;

import java.io.Serializable;

public class BaseObject implements Serializable {
}
