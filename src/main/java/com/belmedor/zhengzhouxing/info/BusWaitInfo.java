/*
 * Record of one followed line at a station: line and station names, end station, direction,
 * station number, a tag and an id. The line and station numbers are marked Transient so the ORM
 * does not store them, and they start as ''. compareTo orders records by id from highest to
 * lowest.
 */
package com.belmedor.zhengzhouxing.info;

import android.support.annotation.NonNull;

import net.tsz.afinal.annotation.sqlite.Transient;

public class BusWaitInfo implements Comparable<BusWaitInfo>{
	@Transient
	private String lineNo = "";
	@Transient
	private String stationNo = "";
	private String linename;
	private String tag;
	private int isUpDown;
	private String endStationName;
	
	public int getIsUpDown() {
		return isUpDown;
	}
	public void setIsUpDown(int isUpDown) {
		this.isUpDown = isUpDown;
	}
	private String stationName;
	public String getStationName() {
		return stationName;
	}
	public void setStationName(String stationName) {
		this.stationName = stationName;
	}
	public String getLinename() {
		return linename;
	}
	public void setLinename(String linename) {
		this.linename = linename;
	}
	private Integer stationNum;
	public Integer getStationNum() {
		return stationNum;
	}
	public void setStationNum(Integer stationNum) {
		this.stationNum = stationNum;
	}
	
	public String getEndStationName() {
		return endStationName;
	}
	public void setEndStationName(String endStationName) {
		this.endStationName = endStationName;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getLineNo() {
		return lineNo;
	}
	public void setLineNo(String lineNo) {
		this.lineNo = lineNo;
	}
	public String getStationNo() {
		return stationNo;
	}
	public void setStationNo(String stationNo) {
		this.stationNo = stationNo;
	}
	private Integer id;

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	/**
	 * Subtracts this id from the other's, so a higher id sorts first: this.id 3 against 5 gives 2,
	 * which places this one after. If either id is null, unboxing throws, the exception is printed
	 * and 0 is returned, so the pair counts as equal.
	 */
	@Override
	public int compareTo(@NonNull BusWaitInfo busWaitInfo) {
		int result =0;
		try {
			result = busWaitInfo.getId()-this.id;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
