/*
 * Callback with one method reporting whether a requested permission was granted.
 */
package com.veltanix.zhxc.listener;

public interface PermissionListener {
    void requestPermission(boolean isGranted);
}
