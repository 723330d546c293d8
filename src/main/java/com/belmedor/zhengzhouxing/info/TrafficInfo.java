package com.belmedor.zhengzhouxing.info;

import java.io.Serializable;

/**
 * 换乘的起点或终点；lat/lng 多为地图(墨卡托)坐标的文本
 */
public class TrafficInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	public String name;
	public String lat;
	public String lng;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
}
