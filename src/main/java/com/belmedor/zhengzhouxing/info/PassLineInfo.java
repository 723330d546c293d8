/*
 * Bean pairing a line number with a direction flag and an end site, with a toString that lists all
 * three.
 */
package com.belmedor.zhengzhouxing.info;

public class PassLineInfo {
	private String lineNo;//线路编号
	/**
	 * Held as a string that defaults to '0', unlike the Integer direction fields in some other
	 * records.
	 */
	private String isUpDown="0";//是否上下行
	private String endSite;//终点站
	
	public String getLineNo() {
		return lineNo;
	}
	public void setLineNo(String lineNo) {
		this.lineNo = lineNo;
	}
	public String getIsUpDown() {
		return isUpDown;
	}
	public void setIsUpDown(String isUpDown) {
		this.isUpDown = isUpDown;
	}
	public String getEndSite() {
		return endSite;
	}
	public void setEndSite(String endSite) {
		this.endSite = endSite;
	}
	
	
	@Override
	public String toString() {
		return "PassLineInfo [lineNo=" + lineNo + ", isUpDown=" + isUpDown
				+ ", endSite=" + endSite + "]";
	}
	
	
	
}
