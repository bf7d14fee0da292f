/*
 * Requests a single high-accuracy AMap location fix and forwards the result to the app's own
 * listener. The singleton holds no state; the caller creates and owns the client and option
 * objects.
 */
package com.veltanix.zhxc.singleton;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.veltanix.zhxc.listener.LocationListener;

/**
 * 类说明：定位单例
 */

public class LocationSingleton {

    public static LocationSingleton getInstance() {
        return LocationHolder.instance;
    }

    private static class LocationHolder {
        /**
         * The holder class is first loaded on the first getInstance call, which creates the
         * instance lazily, and the JVM's class initialisation makes that creation thread-safe.
         */
        private static LocationSingleton instance = new LocationSingleton();
    }

    public void location(final LocationListener locationListener, final AMapLocationClient locationClient, final AMapLocationClientOption locationOption) {
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // With once-location set, the client reports a single fix and then stops, so the listener
        // fires once per call.
        locationOption.setOnceLocation(true);
        // Each call replaces any listener already on this client.
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                locationListener.onLocationChanged(aMapLocation);
            }
        });
        locationClient.setLocationOption(locationOption);
        // The option and listener are set before starting, so the first fix already uses them.
        locationClient.startLocation();
    }
}
