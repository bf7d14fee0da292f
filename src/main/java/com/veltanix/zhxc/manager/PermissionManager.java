/*
 * Asks at runtime for coarse and fine location together and reports the outcome to a listener. The
 * outcome is also kept in a static flag that other code can read later.
 */
package com.veltanix.zhxc.manager;

import android.Manifest;
import android.app.Activity;

import com.veltanix.zhxc.listener.PermissionListener;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

/**
 * 类说明：权限申请管理器
 */
public class PermissionManager {
    /**
     * Holds the result of the most recent completed request and stays false until one finishes.
     * Every call overwrites it.
     */
    public static boolean isGranted;

    public static void requestPermissions(final PermissionListener permissionListener, final Activity activity) {
        RxPermissions rxPermissions = new RxPermissions(activity);
        // RxPermissions emits one boolean for the whole request, which is true only when both
        // location permissions are granted.
        rxPermissions.request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(granted -> {
                    if (granted) {
                        // The flag is set before the listener runs, so code inside the callback
                        // already sees the new value.
                        isGranted = true;
                        permissionListener.requestPermission(true);
                    } else {
                        isGranted = false;
                        permissionListener.requestPermission(false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On an error the trace is printed and the listener is never called, and
                        // isGranted keeps its previous value.
                        throwable.printStackTrace();
                    }
                });
    }
}
