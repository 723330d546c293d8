package com.amap.api.navi.model;

/** Stand-in for AMap navigation's AMapNaviCross; the stand-in navigation never reports one. */
public class AMapNaviCross {
}
