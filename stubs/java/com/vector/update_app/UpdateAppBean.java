// Stand-in for update-app's UpdateAppBean (not served): what parseJson tells about the new version.
package com.vector.update_app;

public class UpdateAppBean {
    private String update, newVersion, apkFileUrl, updateLog, updateDefDialogTitle;
    private boolean constraint;

    public boolean isUpdate() {
        return "Yes".equals(update);
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public void setConstraint(boolean constraint) {
        this.constraint = constraint;
    }

    public void setUpdateDefDialogTitle(String updateDefDialogTitle) {
        this.updateDefDialogTitle = updateDefDialogTitle;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public void setApkFileUrl(String apkFileUrl) {
        this.apkFileUrl = apkFileUrl;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }

    String getUpdateDefDialogTitle() {
        return updateDefDialogTitle;
    }

    String getUpdateLog() {
        return updateLog;
    }

    String getApkFileUrl() {
        return apkFileUrl;
    }

    boolean isConstraint() {
        return constraint;
    }
}
