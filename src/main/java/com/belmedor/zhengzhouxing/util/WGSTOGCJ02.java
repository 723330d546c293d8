/*
 * Converts between WGS-84 and GCJ-02 coordinates and into the map's Mercator points. transform
 * computes the GCJ-02 shift from two polynomial-plus-sine series and scales it to degrees with the
 * ellipsoid radii at that latitude. gcj2wgs reverses the shift approximately. Results come back as
 * maps keyed "lon" and "lat".
 */
package com.belmedor.zhengzhouxing.util;

import com.supermap.android.maps.Point2D;
import com.supermap.android.maps.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * WGS-84 与 GCJ-02(火星坐标)互转；x/lon 为经度，y/lat 为纬度
 */
public class WGSTOGCJ02 {
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	/** WGS-84 转 GCJ-02，境外坐标不偏移 */
	public static Map<String, Double> transform(double lon, double lat) {
		HashMap<String, Double> map = new HashMap<String, Double>();
		double dLat = 0, dLon = 0;
		// Points outside this longitude and latitude box keep zero offsets and come back
		// unchanged, e.g. (2.35, 48.85).
		if (lon >= 72.004 && lon <= 137.8347 && lat >= 0.8293 && lat <= 55.8271) {
			// Both series take their arguments relative to lon 105, lat 35.
			dLat = transformLat(lon - 105.0, lat - 35.0);
			dLon = transformLon(lon - 105.0, lat - 35.0);
			double radLat = lat / 180.0 * Math.PI;
			double magic = Math.sin(radLat);
			magic = 1 - EE * magic * magic;
			double sqrtMagic = Math.sqrt(magic);
			// (A * (1 - EE)) / (magic * sqrtMagic) is the meridian radius of curvature and A /
			// sqrtMagic * cos(lat) the radius of the parallel. Dividing by radius * pi / 180 turns
			// each series value into degrees.
			dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
			dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		}
		map.put("lon", lon + dLon);
		map.put("lat", lat + dLat);
		return map;
	}

	/** GCJ-02 转 WGS-84(减去该点的偏移量) */
	public static Map<String, Double> gcj2wgs(double lon, double lat) {
		Map<String, Double> gcj = transform(lon, lat);
		Map<String, Double> map = new HashMap<String, Double>();
		// Computes gcj - (transform(gcj) - gcj). The shift is taken at the GCJ point instead of
		// the unknown WGS point, so the result is an approximation.
		map.put("lon", lon * 2 - gcj.get("lon"));
		map.put("lat", lat * 2 - gcj.get("lat"));
		return map;
	}

	public static Point2D huoXing2GPS(Point2D gcj) {
		Map<String, Double> map = gcj2wgs(gcj.x, gcj.y);
		// Point2D x is longitude and y is latitude, following the class convention.
		return new Point2D(map.get("lon"), map.get("lat"));
	}

	/** WGS-84 经纬度转为地图上的点(GCJ-02 的墨卡托坐标) */
	public static Point2D transformaspoint2(double lon, double lat) {
		Map<String, Double> map = transform(lon, lat);
		// Shifts to GCJ-02 first, then projects the shifted lon/lat to Mercator.
		return Util.lonLat2Mercator(map.get("lon"), map.get("lat"));
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}
}
