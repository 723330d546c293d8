package com.belmedor.zhengzhouxing.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 上车提醒服务：持有唯一的上车闹钟管理类，使已打开的闹钟在后台继续检查
 */
public class AlarmGeton extends Service {
	private static AlarmGetonManager alarmGetonManager;

	/** 首次取用时从本地恢复闹钟，并打开其中开着的 */
	public static AlarmGetonManager getAlarmManager(Context context) {
		if (alarmGetonManager == null) {
			alarmGetonManager = new AlarmGetonManager(context.getApplicationContext());
			alarmGetonManager.openAlarms();
		}
		return alarmGetonManager;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		getAlarmManager(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
