/*
 * Plain holder for one vehicle's position and status in public fields; only the time getter
 * changes the data it returns.
 */
package com.belmedor.zhengzhouxing.info;

import com.belmedor.zhengzhouxing.util.StringUtils;

/**
 * 车辆位置信息
 */
public class BusState {
	public int labelNo;
	public int busNo;
	public String lat;
	public String lng;
	public String speed;
	public String siteTime;
	/**
	 * Returns '' for empty input and drops the first 10 characters of longer values, so a
	 * 19-character value yields its last 9. Values of 10 or fewer characters come back unchanged.
	 */
	public String getSiteTime() {
		if(StringUtils.isEmptyString(siteTime)){
			return "";
		}
		return siteTime.length()>10?siteTime.substring(10,siteTime.length()):siteTime;
	}
	public int away;
	/**
	 * 满载率
	 */
	public int fullRate;
	/**
	 * 靠站人数
	 */
	public int onStation;
}
