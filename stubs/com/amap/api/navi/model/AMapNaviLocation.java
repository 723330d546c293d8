package com.amap.api.navi.model;

/** Stand-in for AMap navigation's AMapNaviLocation; the stand-in navigation never reports one. */
public class AMapNaviLocation {
}
