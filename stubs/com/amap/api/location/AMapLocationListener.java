package com.amap.api.location;

/** Stand-in for AMap's location listener. */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
