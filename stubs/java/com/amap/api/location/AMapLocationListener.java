// Stand-in for AMap's location SDK (not served): the listener the client reports to.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
