/*
 * Serializable place record with a name, an address and a point; serializing it requires the point
 * type to be serializable too.
 */
package com.belmedor.zhengzhouxing.info;

import com.supermap.android.maps.Point2D;

import java.io.Serializable;

/**
 * 地点相关信息
 *
 */
public class PoiInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**地点名称*/
	public String name;
	
	/**地址*/
	public String address;
	
	/**所属点*/
	public Point2D point2d;
	
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
