// Stand-in for AMap's location SDK (not served): a position from Android's location services, its city from Geocoder.
package com.amap.api.location;

public class AMapLocation {
    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE_LOCATION = 12;

    private final int errorCode;
    private final double latitude, longitude;
    private final String city, adCode;

    public AMapLocation(int errorCode, double latitude, double longitude, String city, String adCode) {
        this.errorCode = errorCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.adCode = adCode;
    }

    public int getErrorCode() { return errorCode; }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public String getCity() { return city; }

    public String getAdCode() { return adCode; }
}
