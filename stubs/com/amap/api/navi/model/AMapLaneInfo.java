package com.amap.api.navi.model;

/** Stand-in for AMap navigation's AMapLaneInfo; the stand-in navigation never reports one. */
public class AMapLaneInfo {
}
