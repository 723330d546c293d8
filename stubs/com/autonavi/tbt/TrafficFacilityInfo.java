package com.autonavi.tbt;

/** Stand-in for AMap navigation's TrafficFacilityInfo; the stand-in navigation never reports one. */
public class TrafficFacilityInfo {
}
