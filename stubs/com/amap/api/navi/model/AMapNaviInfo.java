package com.amap.api.navi.model;

/** Stand-in for AMap navigation's AMapNaviInfo; the stand-in navigation never reports one. */
public class AMapNaviInfo {
}
