/*
 * Bean for one nearby line: name, time text, station name and number, direction, destination
 * station, plus smoothness and speed strings. Only the smooth and speed getters add logic; every
 * other accessor passes values through as they are.
 */
package com.belmedor.zhengzhouxing.info;

import com.belmedor.zhengzhouxing.util.StringUtils;

public class NearLineInfo {
	private String lineName;

	/**
	 * Replaces a null or empty value with '' and stores it back, so this getter and getSpeed never
	 * return null. The other getters can still return null.
	 */
	public String getSmooth() {
		if (StringUtils.isEmptyString(smooth)) {
			smooth = "";
		}
		return smooth;
	}

	public String getSpeed() {
		if (StringUtils.isEmptyString(speed)) {
			speed = "";
		}
		return speed;
	}

	public void setSmooth(String smooth) {
		this.smooth = smooth;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	private String timeInfo;
	private String stationName;
	private Integer stationNum;
	private Integer isUpDown;
	private String toStation;

	public String getTimeInfo() {
		return timeInfo;
	}

	public void setTimeInfo(String timeInfo) {
		this.timeInfo = timeInfo;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public Integer getStationNum() {
		return stationNum;
	}

	public void setStationNum(Integer stationNum) {
		this.stationNum = stationNum;
	}

	public Integer getIsUpDown() {
		return isUpDown;
	}

	public void setIsUpDown(Integer isUpDown) {
		this.isUpDown = isUpDown;
	}

	public String getToStation() {
		return toStation;
	}

	public void setToStation(String toStation) {
		this.toStation = toStation;
	}

	/**
	 * These two fields are read through the normalizing getters above rather than directly.
	 */
	private String smooth;
	private String speed;

}
