/*
 * Holds one alarm record: line and station names, start and end time strings, an on/off switch,
 * station count and number, a direction flag, an orientation text and an int id. It is a plain
 * bean of getters and setters with no logic of its own. Only the handler is kept out of
 * persistence.
 */
package com.belmedor.zhengzhouxing.info;

import android.os.Handler;

import net.tsz.afinal.annotation.sqlite.Transient;

public class AlarmGetonInfo {
	public String getStationName() {
		return stationName;
	}
	public void setStationName(String stationName) {
		this.stationName = stationName;
	}
	private String stationName;
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getLineName() {
		return lineName;
	}
	public void setLineName(String lineName) {
		this.lineName = lineName;
	}
	private String startTime;
	private String endTime;
	private String lineName;
	/**
	 * The afinal Transient annotation keeps the ORM from storing this field, so the handler lives
	 * only in memory alongside the stored values.
	 */
	@Transient
	private Handler handler;
	/**
	 * These boxed types can be null, which lets an unset value be told apart from false or 0.
	 */
	private Boolean alarmSwitch;
	private Integer stationCount;
	private Integer stationNum;
	private Integer isUpDown;
	private String orientationInfo;
	/**
	 * The primitive id is 0 until it is set.
	 */
	private int id;
	public Handler getHandler() {
		return handler;
	}
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	public Boolean getAlarmSwitch() {
		return alarmSwitch;
	}
	public void setAlarmSwitch(Boolean alarmSwitch) {
		this.alarmSwitch = alarmSwitch;
	}
	public Integer getStationCount() {
		return stationCount;
	}
	public void setStationCount(Integer stationCount) {
		this.stationCount = stationCount;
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
	public String getOrientationInfo() {
		return orientationInfo;
	}
	public void setOrientationInfo(String orientationInfo) {
		this.orientationInfo = orientationInfo;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
}
