/*
 * Plain holder for one set of line details: departure, boarding and expected times, boarding and
 * alighting sites, start and end addresses, a start date, a single price and an image path. The
 * fields are public and also have accessors, so a write through either path is seen by the other.
 * ids and singlePrice are boxed and may be null, and imgPath has no accessor.
 */
package com.belmedor.zhengzhouxing.info;

public class LineDetail {
	public String goTime;
	public String getGoTime() {
		return goTime;
	}
	public void setGoTime(String goTime) {
		this.goTime = goTime;
	}
	public String getOnTime() {
		return onTime;
	}
	public void setOnTime(String onTime) {
		this.onTime = onTime;
	}
	public String getExpectTime() {
		return expectTime;
	}
	public void setExpectTime(String expectTime) {
		this.expectTime = expectTime;
	}
	public String getUpSite() {
		return upSite;
	}
	public void setUpSite(String upSite) {
		this.upSite = upSite;
	}
	public String getDownSite() {
		return downSite;
	}
	public void setDownSite(String downSite) {
		this.downSite = downSite;
	}
	public String onTime;
	public String expectTime;
	public String upSite;
	public String downSite;
	public Integer getIds() {
		return ids;
	}
	public void setIds(Integer ids) {
		this.ids = ids;
	}
	public String getStartAddress() {
		return startAddress;
	}
	public void setStartAddress(String startAddress) {
		this.startAddress = startAddress;
	}
	public String getEndAddress() {
		return endAddress;
	}
	public void setEndAddress(String endAddress) {
		this.endAddress = endAddress;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public Double getSinglePrice() {
		return singlePrice;
	}
	public void setSinglePrice(Double singlePrice) {
		this.singlePrice = singlePrice;
	}
	public Integer ids;
	public String startAddress;
	public String endAddress;
	public String startDate;
	/**
	 * Boxed so that an absent price stays null instead of 0.0.
	 */
	public Double singlePrice;
	public String imgPath;
}
