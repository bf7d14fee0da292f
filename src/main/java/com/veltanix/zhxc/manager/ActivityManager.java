/*
 * Opens the remote-learning screen through ARouter, passing the extras that screen needs in a
 * single Intent. The values come from the stored user, the static hosts in AddressManager, a saved
 * area code and the caller's arguments.
 */
package com.veltanix.zhxc.manager;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.veltanix.remotelearning.activity.MainActivity;
import com.veltanix.zhxc.bean.User;
import com.veltanix.zhxc.bean.ZHXCConstants;
import com.xuyang.utilcode.util.SPUtils;

/**
 * 类说明：跳转activity专门处理类
 * 由于多个activity之间传递参数比较多，所以另建一个管理类
 */
public class ActivityManager {
    /**
     * 进入远程教学页面并传递参数
     */
    public static void enterRemoteActivity(Context mContext, boolean isTryToken, String km, String trainMode) {
        // Every extra is read at call time, so any change to the AddressManager static hosts made
        // before this call shows up in the launched screen.
        ARouter.getInstance()
                .build("/remoteLearning/MainActivity")
                .withBoolean("isTryToken", isTryToken)
                .withString(MainActivity.EXTRA_REMOTE_IDCARD, User.getUser(mContext).getPersonNum())
                .withString(MainActivity.EXTRA_REMOTE_HOSTURL, AddressManager.remote_hosturl)
                .withString(MainActivity.EXTRA_REMOTE_HOSTCONTRACTURL, AddressManager.remote_hostContractUrl)
                .withString(MainActivity.EXTRA_REMOTE_HOSTFACECOMPAREURL, AddressManager.remote_hostFaceCompareUrl)
                .withString(MainActivity.EXTRA_REMOTE_BACK_ROUTE_PATH, "/xlxc/MainActivity")
                .withString(MainActivity.EXTRA_REMOTE_AUTHORITY, ZHXCConstants.AUTHORITY)
                .withString(MainActivity.EXTRA_REMOTE_AREACODE, SPUtils.getString(mContext, "adCode", ""))
                .withString(MainActivity.EXTRA_REMOTE_SUBJECTNAME, km)
                .withString(MainActivity.EXTRA_REEMOTE_HOSTURL_PUTMINUTE, AddressManager.remote_hosturl.replace("9000", "9005"))
                .withString(MainActivity.EXTRA_REMOTE_TRAINMODE,trainMode)
                .navigation();
    }
}
