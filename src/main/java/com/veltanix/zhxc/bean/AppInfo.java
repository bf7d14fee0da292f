/*
 * Version-update info held as strings: version, force flag, package address and notes. It is
 * serializable through BaseObject.
 */
package com.veltanix.zhxc.bean;

/**
 * 版本更新信息
 */
public class AppInfo extends BaseObject {
    private String appVersion; // 版本号
    /**
     * A string flag in which "1" means the update is forced.
     */
    private String forceUpdate; // 是否强制更新：1是
    private String appPath; // 安装包地址
    private String updateInfo; // 更新说明

    public String getAppVersion() {
        return appVersion;
    }

    public String getForceUpdate() {
        return forceUpdate;
    }

    public String getAppPath() {
        return appPath;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }
}
