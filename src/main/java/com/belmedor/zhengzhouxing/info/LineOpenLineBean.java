/*
 * Read-only holder for a custom-bus line that is open or recruiting: its opening id, line id,
 * start time, bus number, addresses and price, all as strings with getters only.
 */
package com.belmedor.zhengzhouxing.info;

/**
 * 定制公交已开通或招募中的线路
 */
public class LineOpenLineBean {
	private String lineOpenId;
	private String lineId;
	private String startTime;
	private String busNum;
	private String startAddress;
	private String endAddress;
	private String price;

	public String getLineOpenId() {
		return lineOpenId;
	}
	public String getLineId() {
		return lineId;
	}
	public String getStartTime() {
		return startTime;
	}
	public String getBusNum() {
		return busNum;
	}
	public String getStartAddress() {
		return startAddress;
	}
	public String getEndAddress() {
		return endAddress;
	}
	public String getPrice() {
		return price;
	}
}
