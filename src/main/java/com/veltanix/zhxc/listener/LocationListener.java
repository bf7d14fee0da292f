/*
 * Callback with one method that receives an AMap location update.
 */
package com.veltanix.zhxc.listener;

import com.amap.api.location.AMapLocation;

public interface LocationListener {
    void onLocationChanged(AMapLocation location);
}
