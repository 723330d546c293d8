/*
 * Read-only holder for a temporary custom-bus line: its id, start time, price and start and end
 * addresses, all as strings with getters only.
 */
package com.belmedor.zhengzhouxing.info;

/**
 * 定制公交临时线路
 */
public class Dzgj_Line_Temp {
	private String id;
	private String startTime;
	private String price;
	private String startAddress;
	private String endAddress;

	public String getId() {
		return id;
	}
	public String getStartTime() {
		return startTime;
	}
	public String getPrice() {
		return price;
	}
	public String getStartAddress() {
		return startAddress;
	}
	public String getEndAddress() {
		return endAddress;
	}
}
