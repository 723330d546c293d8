package com.amap.api.maps;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.belmedor.zhengzhouxing.util.WGSTOGCJ02;

import java.util.Map;

/**
 * Stand-in for AMap's CoordinateConverter: turns GPS (WGS-84) points into the GCJ-02 datum that
 * AMap maps use, through the app's own WGSTOGCJ02 (no offset outside China).
 */
public class CoordinateConverter {
    public enum CoordType {
        GPS
    }

    private LatLng point;

    public CoordinateConverter(Context context) {
    }

    public CoordinateConverter from(CoordType type) {
        return this;
    }

    public CoordinateConverter coord(LatLng latLng) {
        point = latLng;
        return this;
    }

    public LatLng convert() {
        Map<String, Double> gcj = WGSTOGCJ02.transform(point.longitude, point.latitude);
        return new LatLng(gcj.get("lat"), gcj.get("lon"));
    }
}
