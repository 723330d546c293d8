/*
 * Reports usage to the statistics endpoints. sendStatistics posts the outcome of one operation
 * keyed by device id. postStatisticalData fills device and version fields into the given data,
 * flattens it into form parameters and posts it. Results only reach the test log.
 */
package com.belmedor.zhengzhouxing.util;

import android.content.Context;
import android.os.Build;

import com.belmedor.zhengzhouxing.AppContext;
import com.belmedor.zhengzhouxing.info.StatisticalData;
import com.google.gson.Gson;

import net.tsz.afinal.http.AjaxParams;

/**
 * 统计
 */
public class Utils {

	/**
	 * 统计一次操作：type 0 搜索选择，1 线路查询，3 换乘查询；isError 0 成功，1 失败
	 */
	public static void sendStatistics(Context context, String type, String isError) {
		AjaxParams params = new AjaxParams();
		params.put("imei", StringUtils.getDeviceId(context));
		params.put("type", type);
		params.put("isError", isError);
		// The callbacks only log, so a failed report is not retried and the caller is not told.
		HttpUtils.getSington(context).post(ServerURL.url_addInter, params, new HttpUtils.ResultCallBack() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(Object t) {
				AppContext.printLogTest("统计url_addInter成功");
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				AppContext.printLogTest("统计url_addInter失败");
			}
		});
	}

	/**
	 * 上传一次点击到响应的耗时，附带版本、机型与系统信息
	 */
	public static void postStatisticalData(Context context, StatisticalData data) {
		// These setters modify the caller's object in place and must run before the params are
		// built below, because the params read the same fields back.
		data.setAppVersionName(AppContext.getInstance().getAppVersionName());
		data.setPhone(Build.MODEL);
		data.setSysType("Android");
		data.setSys(Build.VERSION.RELEASE);
		// data.new binds the inner DeviceInfo to this data instance; it is sent as JSON in the
		// deviceInfo parameter.
		data.setDeviceInfo(data.new DeviceInfo());
		AjaxParams params = new AjaxParams();
		params.put("deviceId", data.getDeviceId());
		// Numbers are turned into text with + "" because the params hold strings.
		params.put("clickTime", data.getClickTime() + "");
		params.put("responseTime", data.getResponseTime() + "");
		params.put("duration", data.getDuration() + "");
		params.put("type", data.getType());
		params.put("appVersionName", data.getAppVersionName());
		params.put("phone", data.getPhone());
		params.put("sysType", data.getSysType());
		params.put("sys", data.getSys());
		params.put("deviceInfo", new Gson().toJson(data.getDeviceInfo()));
		AppContext.printLogTest("统计url_sendAnaSysResTime参数:" + params.toString());
		HttpUtils.getSington(context).postStatisticalData(ServerURL.url_sendAnaSysResTime, params);
	}
}
