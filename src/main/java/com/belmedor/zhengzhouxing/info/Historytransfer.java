package com.belmedor.zhengzhouxing.info;

/**
 * 换乘历史：起终点名称用于查询，起终点本身存 TrafficInfo 的 JSON
 */
public class Historytransfer {
	private int id;
	private String startStationName;
	private String endStationName;
	private String startStation;
	private String endStation;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getStartStationName() {
		return startStationName;
	}
	public void setStartStationName(String startStationName) {
		this.startStationName = startStationName;
	}
	public String getEndStationName() {
		return endStationName;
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
