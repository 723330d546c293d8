/*
 * Holds every server address the app calls as public static strings, each built by joining a host
 * base with an endpoint path. Class initialization runs the declarations top to bottom, so each
 * derived URL captures whatever value its base held at that moment. The fields are not final and
 * can be reassigned later, but that reassignment does not flow into URLs already built. The only
 * refresh is setIpMap, which rebuilds just the URLs based on IP_MAP; nothing rebuilds the ones
 * derived from the other bases.
 */
package com.belmedor.zhengzhouxing.util;

/**
 * Never instantiated for state; every member is static and shared process-wide, so any assignment
 * made anywhere is seen by all later readers.
 */
public class ServerURL {

	/**
	 * Base for the six map URLs below and the only base that setIpMap reads when rebuilding them.
	 */
	public static String IP_MAP = "https://cloud.mapvendor.example:11229/iserver/services";
	/**
	 * Alternate map host that no URL reads directly. Routing map calls to it means assigning its
	 * value to IP_MAP and then calling setIpMap.
	 */
	public static String IP_MAP_TEMP = "https://map.mapvendor.example:20521/iserver/services";

	/**
	 * Base for the transfer and analytics endpoints. It must stay declared above IP_YDH and every
	 * URL built from it, because static initializers read it in textual order.
	 */
	public static String IP_MAIN = "https://api.transit.example";
	/**
	 * Second host, used only by the WifiMobileLbs portal URLs further down.
	 */
	public static String IP_MAIN_WifiMobileLbs = "https://line.transit.example";
	public static String IP_YDH_NEWLIST = "https://line.transit.example";//新闻接口

	// 优点号接口地址
	public static String IP_YDH = IP_MAIN;

	/*********** -----------定制公交接口地址--- -5--IP_CUSTOMBUS---------- *************/
	public static String IP_CUSTOMBUS = "https://custom.transit.example";

	// 售票接口地址-----IP_Ticket
	public static String IP_Ticket = IP_CUSTOMBUS;

	/**
	 * Copies the string held by IP_CUSTOMBUS at class load, as IP_Ticket does. Reassigning
	 * IP_CUSTOMBUS afterwards leaves both aliases on the old host.
	 */
	public static String IP_CUSTOMBUS_IMGURL = IP_CUSTOMBUS;

	/**
	 * The six map URLs from here to url_poitoAddress are duplicated verbatim in setIpMap. A path
	 * edited in only one place yields different URLs before and after setIpMap runs.
	 */
	public static String url_map = IP_MAP + "/map-mongodb/rest/maps/China";
	/**
	 * Points at a data service rather than a map service, unlike url_map and url_poisearch.
	 */
	public static String url_getpoilike = IP_MAP + "/data-ZhengZhouPOI/rest/data";
	/**
	 * Uses the restjsr path segment where its neighbours use rest, so it cannot be built from a
	 * shared prefix with them.
	 */
	public static String url_mapTraffic = IP_MAP
			+ "/traffictransferanalyst-ZhengZhou/restjsr/traffictransferanalyst/transferNetwork-ZhengZhou";

	/**
	 * The trailing "@" segment is part of the literal path and is sent as written.
	 */
	public static String url_excutePath = IP_MAP
			+ "/transportationanalyst-TM410100/rest/networkanalyst/RoadNetwork@TM410100";
	/**
	 * Shares the China map name with url_map but goes through a different map service.
	 */
	public static String url_poisearch = IP_MAP + "/map-China2014spr/rest/maps/China";

	/**
	 * Paired with url_getpoilike: this one is the map endpoint and that one the data endpoint for
	 * the same POI set.
	 */
	public static String url_poitoAddress = IP_MAP + "/map-ZhengZhouPOI/rest/maps/ZhengZhouPOI";

	/**
	 * Endpoints under /WifiBusInterface/transfer/ are grouped by the bus, line, station or guest
	 * segment that precedes the "!".
	 */
	public static String url_getBusCome = IP_MAIN + "/WifiBusInterface/transfer/bus!getBusCome.action";// 根据当前位置获取临近站点，临近线路
	public static String url_getComfortLine = IP_MAIN + "/WifiBusInterface/transfer/line!getComfortLine.action";// 根据地图点获取临近线路
	public static String url_sendMsg = IP_MAIN + "/WifiBusInterface/transfer/guest!sendMsg.action";// 发布同游信息
	public static String url_getGuest = IP_MAIN + "/WifiBusInterface/transfer/guest!getGuest.action";// 同游信息列表
	public static String url_queryBusRunMsg = IP_MAIN + "/WifiBusInterface/transfer/bus!queryBusRunMsg.action";// 获取拥挤度
	/**
	 * Uncommented like url_WaitBusLine, so its purpose rests only on its path.
	 */
	public static String url_queryAllNewLines = IP_MAIN + "/WifiBusInterface/transfer/line!queryAllNewLines.action";
	public static String url_getLineLike = IP_MAIN + "/WifiBusInterface/transfer/line!getLineLike.action";// 获取相关路线。类似(搜索)
	public static String url_getStationLike = IP_MAIN + "/WifiBusInterface/transfer/station!getStationLike.action";// 相关站点。类似(搜索)
	/**
	 * Long concatenations are split over two lines; the comment at the end still describes the
	 * whole URL.
	 */
	public static String url_queryStationLineList = IP_MAIN
			+ "/WifiBusInterface/transfer/station!queryStationLineList.action";// 获取线路站序
	public static String url_getStationLikeMore = IP_MAIN
			+ "/WifiBusInterface/transfer/station!getStationLikeMore.action";// 获取进出站类似(搜索)
	public static String url_getNearLine = IP_MAIN + "/WifiBusInterface/transfer/line!getNearLine.action";// 根据站点ID获取临近线路
	public static String url_getNearStation = IP_MAIN + "/WifiBusInterface/transfer/station!getNearStation.action";// 获取进出站
	public static String url_getNearStationMapDiaplay = IP_MAIN
			+ "/WifiBusInterface/transfer/station!getNearStationMapDiaplay.action";// 获取进出站(地图点)
	/**
	 * Unlike its neighbours, this field has no url_ prefix, so a search for "url_" will not find
	 * it.
	 */
	public static String getPassLine = IP_MAIN + "/WifiBusInterface/transfer/station!getPassLine.action";// 获取途经线路
	public static String url_getLine = IP_MAIN + "/WifiBusInterface/transfer/line!getLine.action";// 获取全部站点
	public static String url_getLineAll = IP_MAIN + "/WifiBusInterface/transfer/line!getLineAll.action";// 获取全部线路
	public static String url_getLineSmooth = IP_MAIN + "/WifiBusInterface/transfer/line!getLineSmooth.action";// 获取线路畅通情况
	public static String url_getAway = IP_MAIN + "/WifiBusInterface/transfer/line!getAway.action";// 换乘(最少步行)
	public static String url_WaitBusLine = IP_MAIN + "/WifiBusInterface/transfer/bus!WaitBusLine.action";
	public static String url_queryRoadState = IP_MAIN + "/WifiBusInterface/transfer/bus!queryRoadState.action";// 获取道路状态
	public static String url_queryRunStateLine = IP_MAIN
			+ "/WifiBusInterface/transfer/station!queryRunStateLine.action";// 获取线路状态
	/**
	 * Three endpoints, from here to url_getRunMinutesByStation, return arrival time in different
	 * units per their comments: plain time, minutes, and seconds.
	 */
	public static String url_getReachStationTime = IP_MAIN
			+ "/WifiBusInterface/transfer/station!getReachStationTime.action";// 到站时间
	public static String url_getWaitMinutes = IP_MAIN
			+ "/WifiBusInterface/transfer/station!getWaitMinutes.action";// 到站时间分钟
	public static String url_getRunMinutesByStation = IP_MAIN
			+ "/WifiBusInterface/transfer/station!getRunMinutesByStation.action";// 到站时间秒
	/**
	 * The /ana/ group continues through url_saveQueryTransfern and carries no per-field comments.
	 */
	public static String url_sendLocation = IP_MAIN + "/WifiBusInterface/ana/sendLocation.action";
	public static String url_sendAnaSysResTime = IP_MAIN + "/WifiBusInterface/ana/sendAnaSysResTime.action";
	public static String url_pushStationInfo = IP_MAIN + "/WifiBusInterface/ana/pushStationInfo.action";
	public static String url_sendLineStation = IP_MAIN + "/WifiBusInterface/ana/sendLineStation.action";
	public static String url_sendWaitAttention = IP_MAIN + "/WifiBusInterface/ana/sendWaitAttention.action";
	public static String url_sendTransfer = IP_MAIN + "/WifiBusInterface/ana/sendTransfer.action";

	public static String url_addUserActice = IP_MAIN + "/WifiBusInterface/ana/addUserActice.action";
	public static String url_addInter = IP_MAIN + "/WifiBusInterface/ana/addInter.action";
	public static String url_addUserNumber = IP_MAIN + "/WifiBusInterface/ana/addUserNumber.action";
	public static String url_saveQueryStation = IP_MAIN + "/WifiBusInterface/ana/saveQueryStation.action";
	/**
	 * The field name ends in "Transfern" while the path says saveQueryTransfer, so only the field
	 * name differs.
	 */
	public static String url_saveQueryTransfern = IP_MAIN + "/WifiBusInterface/ana/saveQueryTransfer.action";

	/**
	 * Ends with a slash so that callers can append a further path segment directly.
	 */
	public static String url_downloadApp = IP_MAIN_WifiMobileLbs + "/WifiMobileLbs/index/downloadApp/";
	/**
	 * From here on, the portal endpoints share the /WifiMobileLbs/lbs/portal prefix on the second
	 * host.
	 */
	public static String url_getApp = IP_MAIN_WifiMobileLbs + "/WifiMobileLbs/lbs/portal!getApp.action";
	public static String url_toNewsList = IP_MAIN_WifiMobileLbs + "/WifiMobileLbs/lbs/portal!toNewsList.action";
	public static String url_queryNewsCount = IP_MAIN_WifiMobileLbs + "/WifiMobileLbs/lbs/portal!queryNewsCount.action";
	public static String url_noticeList = IP_MAIN_WifiMobileLbs + "/WifiMobileLbs/lbs/portal!noticeList.action";
	public static String url_toNewNotice = IP_MAIN_WifiMobileLbs + "/WifiMobileLbs/lbs/portal!toNewNotice.action";
	/**
	 * Same endpoint as url_adLoading; only the type query value differs, 3 here and 1 there.
	 */
	public static String url_adImage = IP_MAIN_WifiMobileLbs + "/WifiMobileLbs/lbs/portal!getImages.action?type=3";// 广告轮播
	public static String url_adLoading = IP_MAIN_WifiMobileLbs + "/WifiMobileLbs/lbs/portal!getImages.action?type=1";// 广告轮播

	/*************
	 * ----------售票接口地址-------
	 *********************/
	// 1
	public static String getTicket = IP_Ticket + "/dzgj_back/interface/ticket!getTicket.php";

	/**************----定制公交接口地址-----*****************/

	// 2 登录 5  点击“登录/设置”按钮时调用该接口，用来跳转到登录界面
	public static String url_login = IP_CUSTOMBUS + "/interface/login!login.php";
	// 3 注册 
	public static String url_regist = IP_CUSTOMBUS + "/interface/login!register.php";

	// 6  点击“招募线路”标签时调用该接口查询招募线路用来显示
	public static String url_getRecruitLines = IP_CUSTOMBUS + "/interface/shuttleBus!queryZMZopenLine.php";

	// 7  点击“临时线路”标签时调用该接口查询临时线路用来显示
	public static String url_getTempLines = IP_CUSTOMBUS + "/interface/shuttleBus!lineTempQuery.php";

	// 10   点击查询“临时公交”查看临时线路详情时调用该接口
	public static String url_getTempLinesDetail = IP_CUSTOMBUS + "/interface/shuttleBus!queryLineTempById.php";

	// 11   点击“推荐线路”标签时调用该接口查询开通线路用来显示
	public static String url_getOpenedLines_tuijian = IP_CUSTOMBUS + "/interface/shuttleBus!queryYkOpenLine.php";

	// 12   点击“推荐线路”标签时调用该接口查询招募线路用来显示
	public static String url_getRecruitLines_tuijian = IP_CUSTOMBUS + "/interface/shuttleBus!queryZMOpenLine.php";

	// 15  点击某一招募线路调用该接口查询线路详情时调用
	public static String url_getLineDetail = IP_CUSTOMBUS + "/interface/shuttleBus!lxDetailList.php";
	// 16 rest get
	// 我要参与时调用
	public static String url_getOpenLines = IP_CUSTOMBUS + "/interface/shuttleBus!queryYKTopenLine.php";

	// 17 个人信息 
	public static String url_getUserByUserInfo = IP_CUSTOMBUS + "/interface/login!queryCustomer.php";
	// 18 修改用户信息
	public static String url_updateUser = IP_CUSTOMBUS + "/interface/login!editCustomer.php";
	// 19 修改密码
	public static String url_updatePassword = IP_CUSTOMBUS + "/interface/login!updatePassword.php";
	// 20 找回密码
	public static String url_resetpsw = IP_CUSTOMBUS + "/interface/login!retrievePassword.php";

	// 21 我要合乘
	public static String url_merge = IP_CUSTOMBUS + "/interface/shuttleBus!merge.php";

	// 22 我的订单 
	public static String url_queryOrders = IP_CUSTOMBUS + "/interface/personalCenter!toOrder.php";

	// 23 包车公交 获取单据
	public static String url_getGrouporderOrder = IP_CUSTOMBUS + "/interface/charteredBus!getGrouporderOrder.php";
	// 24 包车公交 获取单据详情
	public static String url_getGrouporderOrderInfo = IP_CUSTOMBUS + "/interface/charteredBus!getGrouporderOrderInfo.php";

	// 25 公告 跳转到某个公告界面
	public static String url_announcement = IP_CUSTOMBUS + "/interface/notices!mobileFwzzQuery.php";
	// 26 点击右上角通知时自动调用
	public static String url_notice = IP_CUSTOMBUS + "/interface/notices!mobileTzggQuery.php";
	// 27 跳到与该线路相关信息如包车信息,搭乘公交信息
	public static String url_toCharteredBus = IP_CUSTOMBUS + "/interface/charteredBus!toCharteredBus.php";
	// 28 获取订单信息
	public static String url_order = IP_CUSTOMBUS + "/interface/linePay!toMobile.php";
	// 29 我的订单列表
	public static String url_myorders = IP_CUSTOMBUS + "/interface/shuttleBus!toMobileOrder.php";
	// 30 发送短信
	public static String url_chinaSms = IP_CUSTOMBUS + "/interface/login!smsyzm.php";
	// 31 找回密码短信
	public static String url_findpswSms = IP_CUSTOMBUS + "/interface/login!retrieveSysYzm.php";

	/**
	 * Outside the numbered series of custom-bus comments, but built on the same IP_CUSTOMBUS base
	 * at class load.
	 */
	public static String url_queryOrderByCorderNo = IP_CUSTOMBUS + "/interface/personalCenter!queryOrderByCorderNo.php";

	// 32 包车公交 起终点
	public static String url_getCharteredBus = IP_CUSTOMBUS + "/interface/charteredBus!getCharteredBus.php";
	// 33 包车公交 添加单据
	public static String url_addGrouporder = IP_CUSTOMBUS + "/interface/charteredBus!addGrouporder.php";
	// 34 包车公交 获取图片
	public static String url_getImgPathById = IP_CUSTOMBUS + "/interface/charteredBus!getImgPathById.php";
	// 35 定制公交 查询线路
	public static String url_lineSearch = IP_CUSTOMBUS + "/interface/shuttleBus!search.php";
	// 36 定制公交 合乘页面获取热门街道
	public static String url_listStreet = IP_CUSTOMBUS + "/interface/shuttleBus!listStreet.php";
	// 36 个人中心 包车公交评价
	public static String url_toGroupOrderEvaluate = IP_CUSTOMBUS
			+ "/interface/charteredBus!toGroupOrderEvaluate.php?id=";

	// 37 优点号开通线路
	public static String url_YDHOpenLine = url_getOpenedLines_tuijian;
	// 38 站点优点号搜索
	public static String url_YDHVenue = IP_YDH + "/transfer/venue!query.action";
	// 39 线路序号集合
	public static String url_YDHgetLineNoList = IP_YDH + "/transfer/venue!getLineNoList.action";
	// 40 优点号查看我的回复
	public static String url_getMyMsg = IP_YDH + "/WifiBusInterface/transfer/guest!getMyMsg.action";
	// 41 优点号获取设置
	public static String url_getSetting = IP_YDH + "/WifiBusInterface/transfer/venue!getSetting.action";
	// 44 最新接口地址
	public static String url_YDHNewList = IP_YDH + "/WifiBusInterface/transfer/banner!query.action";
	// 45 优点号回复
	public static String url_YDH_sendMsg = IP_YDH + "/WifiBusInterface/transfer/guest!sendMsg.action";
	// 46 优点号游言
	public static String url_YDH_getGuest = IP_YDH + "/WifiBusInterface/transfer/guest!getGuest.action";

	// 按当前 IP_MAP 重新生成地图相关接口地址
	public static void setIpMap() {

		// Reads IP_MAP at call time, so a host assigned before the call replaces the one captured
		// at class load. For example, after IP_MAP = IP_MAP_TEMP, url_map becomes the temp host
		// plus "/map-mongodb/rest/maps/China".
		url_map = IP_MAP + "/map-mongodb/rest/maps/China";
		// Each line repeats the corresponding field initializer exactly; the two must change
		// together.
		url_getpoilike = IP_MAP + "/data-ZhengZhouPOI/rest/data";
		// Only these six fields are refreshed. URLs based on IP_MAIN, IP_MAIN_WifiMobileLbs or
		// IP_CUSTOMBUS keep the values they had at class load.
		url_mapTraffic = IP_MAP
				+ "/traffictransferanalyst-ZhengZhou/restjsr/traffictransferanalyst/transferNetwork-ZhengZhou";

		// Fits on one line here, while its field initializer is split over two; the resulting
		// string is the same.
		url_excutePath = IP_MAP + "/transportationanalyst-TM410100/rest/networkanalyst/RoadNetwork@TM410100";
		// Uses the China2014spr map service, as its initializer does.
		url_poisearch = IP_MAP + "/map-China2014spr/rest/maps/China";
		// Last of the six rebuilt URLs; any new IP_MAP-based field needs both an initializer and a
		// matching line here.
		url_poitoAddress = IP_MAP + "/map-ZhengZhouPOI/rest/maps/ZhengZhouPOI";
	}

}
