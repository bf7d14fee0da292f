/*
 * Checks a server for a newer app version and shows the update dialog when one exists. checkUpdate
 * fetches the URL with GET. parseJson turns the response into an UpdateAppBean, marking it as an
 * update only when the server version is numerically newer. hasNewApp then opens the dialog, and
 * compareVersion with versionPart does the segment-by-segment comparison.
 */
package com.veltanix.zhxc.manager;

import android.app.Activity;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.veltanix.zhxc.R;
import com.veltanix.zhxc.bean.AppInfo;
import com.veltanix.zhxc.vendor.appupdate.http.OkGoUpdateHttpUtil;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateCallback;
import com.xuyang.devtools.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {
    /**
     * The url is usually AddressManager.update(). Exceptions raised inside the update library are
     * only printed.
     */
    public static void checkUpdate(Activity activity, String url) {
        new UpdateAppManager
                .Builder()
                //当前Activity
                .setActivity(activity)
                .setHttpManager(new OkGoUpdateHttpUtil())
                //更新地址
                .setUpdateUrl(url)
                //全局异常捕获
                .handleException(e -> e.printStackTrace())
                //设置post请求
                .setPost(false)
                .setTopPic(R.mipmap.top_8)
                .setThemeColor(ContextCompat.getColor(activity, R.color.standard_orange))
                //dialog取消的监听
                .setUpdateDialogFragmentListener(updateApp -> {
                })
                .build().checkNewApp(new UpdateCallback() {
            @Override
            protected UpdateAppBean parseJson(String s) {
                // The bean starts with no update flag. A resultCode other than "0", a version that
                // is equal or older, or a JSONException all return it unchanged.
                UpdateAppBean updateAppBean = new UpdateAppBean();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getString("resultCode").equals("0")) {
                        JSONObject recordJsonObject = jsonObject.getJSONObject("record");
                        AppInfo newApp = new Gson().fromJson(recordJsonObject.toString(), AppInfo.class);
                        String newVersionName = newApp.getAppVersion();
                        String currentVersionName = AppUtil.getAppVersionName(activity);
                        // For example, current "1.9.0" and server "1.10.0" compare 10 against 9 in
                        // the second segment, giving a negative result, so the update is offered.
                        if (compareVersion(currentVersionName, newVersionName) < 0) {
                            updateAppBean.setUpdate("Yes");
                            // A forceUpdate value of "1" makes the dialog mandatory and switches
                            // to the "please upgrade" title. Any other value gives the optional
                            // title.
                            if (newApp.getForceUpdate().equals("1")) {
                                updateAppBean.setConstraint(true);
                                updateAppBean.setUpdateDefDialogTitle(String.format("请升级到%s版本。", newVersionName));
                            } else {
                                updateAppBean.setUpdateDefDialogTitle(String.format("是否升级到%s版本？", newVersionName));
                            }
                            updateAppBean.setNewVersion(newVersionName);
                            updateAppBean.setApkFileUrl(newApp.getAppPath());
                            // A line break is added after each Chinese full stop, so each sentence
                            // of the update notes shows on its own line.
                            updateAppBean.setUpdateLog(newApp.getUpdateInfo().replaceAll("。", "。\n"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return updateAppBean;
            }

            // The library calls this only after parseJson has marked the bean as an update.
            @Override
            protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
                //显示下载提示框
                updateAppManager.showDialogFragment();
            }

            // Nothing is shown before or after the check, and nothing is shown when no update is
            // found.
            @Override
            public void onBefore() {
            }

            @Override
            public void onAfter() {
            }

            @Override
            public void noNewApp(String error) {
            }
        });
    }

    //逐段比较版本号（1.10.0 比 1.9.0 新），每段取开头的数字
    private static int compareVersion(String current, String next) {
        // The comparison runs to the longer length, and a missing segment counts as 0. So "1.2"
        // and "1.2.0" are equal, while "1.2" against "1.2.1" returns negative.
        String[] a = current.split("\\."), b = next.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int diff = Integer.compare(versionPart(a, i), versionPart(b, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        // Everything from the first non-digit onward is dropped, so "0-beta" becomes 0. A segment
        // that starts with a letter, or one past the end of the array, also yields 0.
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
