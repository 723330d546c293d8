package com.amap.api.navi.model;

/** Stand-in for AMap navigation's AimLessModeCongestionInfo; the stand-in navigation never reports one. */
public class AimLessModeCongestionInfo {
}
