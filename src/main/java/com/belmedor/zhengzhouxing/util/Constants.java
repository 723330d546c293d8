/*
 * Holds app-wide static values: the city code, map layer names, broadcast action strings, push
 * sequence numbers and screen size slots. It also holds a table from Chinese POI category names to
 * map layer identifiers, filled once when the class loads. Nothing here is computed at run time
 * except the broadcast names, which depend on AppContext.
 */
package com.belmedor.zhengzhouxing.util;

import com.belmedor.zhengzhouxing.AppContext;

import java.util.HashMap;
import java.util.Map;

public class Constants {

	public static final String CITYCODE = "410100";
	public static final String COVERAGENAME = "ZhengZhouPOI@ZhengZhouPOI";
	public static final String DATANAME = "ZhengZhouPOI:ZhengZhouPOI";
	/**
	 * Both start at 0, and nothing in this class assigns them, so readers get 0 until other code
	 * sets them.
	 */
	public static int screenwidth = 0;
	public static int screenhight = 0;
	/**
	 * Each action is the package name from AppContext with a fixed suffix appended, so a receiver
	 * must match the full concatenated string.
	 */
	public static final String locationBroadcast = AppContext.APP_PACKAGE_NAME + "broadcast_locationbroadcast";
	public static final String updateBroadcast = AppContext.APP_PACKAGE_NAME + "broadcast_update_broadcast";
	public static final String setCommonAddressBroadcast = AppContext.APP_PACKAGE_NAME + "broadcast_setcommonaddress";
	public static final String busstateupdateBroadcast = AppContext.APP_PACKAGE_NAME + "busstateupdate_broadcast";

	/**
	 * The two values differ, 1000 and 1001, so the two sequences can be told apart.
	 */
	public static final int JPUSH_Tags_Sequence = 1000;
	public static final int JPUSH_Alias_Sequence = 1001;
	public static final String CURRENT_TIME = "currentTime";

	public static final double[] MAPSCALES = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * The table is public and mutable, and map.get returns null for any category not listed below.
	 */
	public static Map<String, String> map = new HashMap<String, String>();

	static {
		map.put("中餐", "Food_China_pt@POI_Other");
		map.put("快餐", "Food_Fast_pt@POI_Other");
		map.put("西餐", "Food_West_pt@POI_Other");
		map.put("面包房", "Bread_pt@POI_Other");
		map.put("酒吧", "Food_Bar_pt@POI_Other");
		map.put("咖啡馆", "Coffee_pt@POI_Other.2");
		map.put("KTV", "KTV@POI_Other");
		map.put("公园", "Park_A_pt@POI_Other");

		map.put("广场", "Square_pt@POI_Other");
		map.put("体育馆", "Stadium_A_pt@POI_Other");
		map.put("博物馆", "Museum_B_pt@POI_Other");
		map.put("旅行社", "Travel_pt@POI_Other");
		map.put("植物园", "Garden_pt@POI_Other");
		map.put("动物园", "Zoo_pt@POI_Other");
		map.put("风景名胜", "Sight_A_pt@POI_Other");
		map.put("票务中心", "Ticket_pt@POI_Other");

		map.put("客运汽车站", "Carstation_pt@POI_Other");
		map.put("火车站", "TraStation_pt@POI_Other");
		map.put("彩票销售站", "LotteryStation_pt@POI_Other");

		map.put("移动通信", "Mobile_pt@POI_Other.1");
		map.put("医院", "Hospital_A_pt@POI_Other");
		map.put("社区医疗", "Community_hospital_pt@POI_Other");
		map.put("防疫站", "Epidemic_pt@POI_Other");
		map.put("报社", "Paper_pt@POI_Other");
		map.put("公安机关", "Police_pt@POI_Other");
		map.put("学校", "School_pt@POI_Other.1");

		map.put("五星宾馆", "Hotel_A_pt@POI_Other");
		// The comma is part of a single key, so this entry matches only the whole string and not
		// each part on its own.
		map.put("星级宾馆,公寓", "Hotel_B_pt@POI_Other");
		map.put("旅馆", "Hotel_C_pt@POI_Other");
		map.put("药店", "Pill_pt@POI_Other");
		map.put("超市", "Supermarket_pt@POI_Other");
		map.put("便利店", "Convenience_pt@POI_Other");
		map.put("零售店", "Retail_pt@POI_Other");
		map.put("银行", "Bank_pt@POI_Other.1");
		map.put("母婴用品", "Baby_pt@POI_Other");
		map.put("美发店", "Barber_pt@POI_Other");
		map.put("ATM机", "ATM@POI_Other");
		map.put("厕所", "WC@POI_Other.1");
	}

}
