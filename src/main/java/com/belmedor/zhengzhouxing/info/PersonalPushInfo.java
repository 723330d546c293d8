/*
 * Serializable record of one push notification in public fields: station and line identifiers and
 * names, direction, push parameter, message text and a notification id.
 */
package com.belmedor.zhengzhouxing.info;

import java.io.Serializable;

public class PersonalPushInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	/**站点名称*/
	public String stationName;
	/**站点编号*/
	public String labelNo;
	/**线路编号*/
	public String lineNo;
	/**线路名称*/
	public String lineName;
	/**上下行*/
	public String isUpDown;
	/**推送参数*/
	public String updown;
	/**推送内容*/
	public String msg;
	public int notificationId;
}
