/*
 * Serializable description of one line: an info string, its station list, its map points, a
 * direction flag and a station number. It is a bean with no logic. Serializing it needs every
 * station and point element to be serializable too.
 */
package com.belmedor.zhengzhouxing.info;

import java.io.Serializable;
import java.util.ArrayList;

public class LineInfo implements Serializable {
    public static final long serialVersionUID = 1L;
	private String lineInfo;
	/**
	 * The setters store the given lists by reference, so a caller that changes a list afterwards
	 * changes this object as well.
	 */
	private ArrayList<LineStationInfo> stations;;
	private ArrayList<LonLatInfo> points;
	private Integer isUpDown;
	private Integer stationNum;
	public String getLineInfo() {
		return lineInfo;
	}

	public void setLineInfo(String lineInfo) {
		this.lineInfo = lineInfo;
	}

	public ArrayList<LineStationInfo> getStations() {
		return stations;
	}

	public void setStations(ArrayList<LineStationInfo> stations) {
		this.stations = stations;
	}

	public ArrayList<LonLatInfo> getPoints() {
		return points;
	}

	public void setPoints(ArrayList<LonLatInfo> points) {
		this.points = points;
	}

	public Integer getIsUpDown() {
		return isUpDown;
	}

	public void setIsUpDown(Integer isUpDown) {
		this.isUpDown = isUpDown;
	}

	public Integer getStationNum() {
		return stationNum;
	}

	public void setStationNum(Integer stationNum) {
		this.stationNum = stationNum;
	}

	

}
