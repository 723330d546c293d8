/*
 * Background service whose only job is to make sure the shared AlarmGetonManager exists. onCreate
 * goes through the same lazy setup that other callers use.
 */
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
	private static Context appContext;

	/** 应用内首次取用时从本地恢复闹钟，并打开其中开着的 */
	public static AlarmGetonManager getAlarmManager(Context context) {
		// Compares by identity. The manager is rebuilt, and its saved alarms reopened, only when
		// none exists or the application context object changed; otherwise repeated calls return
		// the same instance.
		if (alarmGetonManager == null || appContext != context.getApplicationContext()) {
			appContext = context.getApplicationContext();
			alarmGetonManager = new AlarmGetonManager(appContext);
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
		// Returns no binder, so bindService clients get nothing to talk to; the service is only
		// useful when started.
		return null;
	}
}
