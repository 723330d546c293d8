/*
 * Reads and writes int settings in the private "settings" preference file through the application
 * instance. saveIntValue uses commit, which writes synchronously before returning.
 */
package com.belmedor.zhengzhouxing.util;

import android.content.Context;

import com.belmedor.zhengzhouxing.AppContext;

/**
 * 应用设置(如字体模式 "mode")
 */
public class SharedPreferencesUtils {
	private static final String NAME = "settings";

	public static int getIntValue(String key, int defValue) {
		return AppContext.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE).getInt(key, defValue);
	}

	public static void saveIntValue(String key, int value) {
		AppContext.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}
}
