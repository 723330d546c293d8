/*
 * Holds one transfer-search history entry: plain start and end names plus the stored start and end
 * stations. The name fields have setters only.
 */
package com.belmedor.zhengzhouxing.info;

/**
 * 换乘历史：起终点名称用于查询，起终点本身存 TrafficInfo 的 JSON
 */
public class Historytransfer {
	/**
	 * Database key; it has no accessors.
	 */
	private int id;
	private String startStationName;
	private String endStationName;
	/**
	 * Kept separate from the plain name field, which holds only the name.
	 */
	private String startStation;
	private String endStation;

	public void setStartStationName(String startStationName) {
		this.startStationName = startStationName;
	}
	public void setEndStationName(String endStationName) {
		this.endStationName = endStationName;
	}
	public String getStartStation() {
		return startStation;
	}
	public void setStartStation(String startStation) {
		this.startStation = startStation;
	}
	public String getEndStation() {
		return endStation;
	}
	public void setEndStation(String endStation) {
		this.endStation = endStation;
	}
}
