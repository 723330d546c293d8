/*
 * Holds one stop of a line in WGS-84. Only stationNo can be changed from outside; the other fields
 * have getters but no setters.
 */
package com.belmedor.zhengzhouxing.info;

import java.io.Serializable;

/**
 * 线路上的一个站点(WGS-84)；stationNo 为本地设置的站序
 */
public class LineStationInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String stationNo;
	private String stationId;
	private String stationName;
	private double lat;
	private double lng;

	public String getStationId() {
		return stationId;
	}
	public String getStationName() {
		return stationName;
	}
	public double getLat() {
		return lat;
	}
	public double getLng() {
		return lng;
	}
}
