/*
 * Wraps one private SharedPreferences file, named by record, as a string and boolean key-value
 * store. Each call reopens that file, so instances built from any Context see the same data.
 */
package com.belmedor.zhengzhouxing.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class CollectRms {
	private String record = "wifMobileLbs";
	private Context context;

	public CollectRms(Context context) {
		this.context = context;
	}

	public String loadData(String key) {
		SharedPreferences read = context.getSharedPreferences(record,
				Context.MODE_PRIVATE);
		return read.getString(key, null);
	}

	public void saveData(String key, String war) {

		SharedPreferences read = context.getSharedPreferences(record,
				Context.MODE_PRIVATE);
		Editor edit = read.edit();
		// Remove and put share one editor, so the put wins, and commit() writes synchronously
		// before returning.
		edit.remove(key);
		edit.putString(key, war);
		edit.commit();

	}

	public void removeData(String key) {

		SharedPreferences read = context.getSharedPreferences(record,
				Context.MODE_PRIVATE);
		Editor edit = read.edit();
		edit.remove(key);
		edit.commit();

	}

	/**
	 * war is unboxed as the default, so passing null throws NullPointerException when the key is
	 * absent.
	 */
	public boolean loadConfigData(String key, Boolean war) {
		SharedPreferences read = context.getSharedPreferences(record,
				Context.MODE_PRIVATE);
		return read.getBoolean(key, war);
	}

	public void saveConfigData(String key, Boolean war) {

		SharedPreferences read = context.getSharedPreferences(record,
				Context.MODE_PRIVATE);
		Editor edit = read.edit();
		edit.remove(key);
		edit.putBoolean(key, war);
		edit.commit();

	}

}
