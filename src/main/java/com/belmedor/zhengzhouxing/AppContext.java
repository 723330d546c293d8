/*
 * Sets up process-wide services once when the application starts: the image loader, the shared
 * speech synthesizer with the saved speaker, push registration, and the screen size copied into
 * Constants for other classes to read. It keeps itself in a static field so code without a Context
 * can reach it through getInstance, which returns null until onCreate has run. Logging goes
 * through two static helpers under one tag, at debug and info level.
 */
package com.belmedor.zhengzhouxing;

import android.app.Application;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.baidu.tts.client.SpeechSynthesizer;
import com.belmedor.zhengzhouxing.util.CollectRms;
import com.belmedor.zhengzhouxing.util.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用入口：图片加载、语音合成与推送的初始化，以及日志
 */
public class AppContext extends Application {
	/** 广播 action 的前缀 */
	public static final String APP_PACKAGE_NAME = "com.belmedor.zhengzhouxing.activity.";
	private static final String TAG = "zhengzhouxing";
	/**
	 * Set in onCreate; null before the Application object is created.
	 */
	private static AppContext instance;

	public ImageLoader imageLoader;
	/** 全应用共用的语音合成引擎，发音人取设置中保存的 "voicer" */
	public static SpeechSynthesizer mSpeechSynthesizer;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		mSpeechSynthesizer = SpeechSynthesizer.getInstance();
		// A null saved value falls back to speaker "0", so the speaker parameter is always given a
		// non-null value.
		String voicer = new CollectRms(this).loadData("voicer");
		mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, voicer == null ? "0" : voicer);
		JPushInterface.init(this);
		// Captured once here at startup; this class does not update Constants again on later
		// configuration changes.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Constants.screenwidth = dm.widthPixels;
		Constants.screenhight = dm.heightPixels;
	}

	public static AppContext getInstance() {
		return instance;
	}

	public String getAppVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string, not null, when the package lookup fails, so callers can
			// concatenate the result directly.
			return "";
		}
	}

	public static void printLog(String msg) {
		Log.d(TAG, msg);
	}

	/** 统计相关的日志 */
	public static void printLogTest(String msg) {
		Log.i(TAG, msg);
	}
}
