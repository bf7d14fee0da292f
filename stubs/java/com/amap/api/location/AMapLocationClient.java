// Stand-in for AMap's location SDK (not served): asks Android's LocationManager for the last known
// position, names its city with Geocoder, and reports an error code when Android gives nothing; like AMap, it
// reports later on the main thread, not from inside startLocation.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private final Context context;
    private AMapLocationListener listener;

    /**
     * Never throws in this stub, and the two privacy calls below record nothing, while AMap's
     * constructor throws until the privacy notice has been marked shown and agreed through them.
     */
    public AMapLocationClient(Context context) throws Exception {
        this.context = context.getApplicationContext();
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * The option is ignored in this stub, so each startLocation call reports once whatever the
     * mode or once setting, while AMap applies the mode and, without once-location, keeps
     * reporting at intervals.
     */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    /** Drops the listener: nothing is reported after the activity is gone. */
    public void onDestroy() {
        listener = null;
    }

    public void startLocation() {
        Location found = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (found == null || location.getTime() > found.getTime())) {
                    found = location;
                }
            }
        } catch (SecurityException e) {
            found = null;
        }
        AMapLocation result = new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION, 0, 0, null, null);
        if (found != null) {
            String city = null, adCode = null;
            try {
                List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(found.getLatitude(), found.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    city = list.get(0).getLocality();
                    adCode = list.get(0).getPostalCode();
                }
            } catch (Exception ignored) {
            }
            if (city != null) {
                result = new AMapLocation(AMapLocation.LOCATION_SUCCESS, found.getLatitude(), found.getLongitude(), city, adCode);
            }
        }
        final AMapLocation report = result;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) {
                    listener.onLocationChanged(report);
                }
            });
        }
    }
}
