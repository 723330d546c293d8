package com.belmedor.zhengzhouxing.info;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 站点信息(WGS-84)，同时作为按距离升序排列的比较器
 */
public class StationInfo implements Serializable, Comparator<StationInfo> {
	private static final long serialVersionUID = 1L;
	private String stationId;
	private String stationName;
	private double lat;
	private double lng;
	private String passLine;// 经过线路，逗号分隔
	private int distance;

	public String getStationId() {
		return stationId;
	}
	public void setStationId(String stationId) {
		this.stationId = stationId;
	}
	public String getStationName() {
		return stationName;
	}
	public void setStationName(String stationName) {
		this.stationName = stationName;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	public String getPassLine() {
		return passLine;
	}
	public int getDistance() {
		return distance;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}

	@Override
	public int compare(StationInfo lhs, StationInfo rhs) {
		return lhs.distance - rhs.distance;
	}
}
