package com.amap.api.maps.model;

/** Stand-in for AMap's marker image; the stand-in map draws no markers. */
public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
