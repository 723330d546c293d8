package com.belmedor.zhengzhouxing;

import android.app.Application;
import android.util.Log;

public class AppContext extends Application {

	public static void printLogTest(String msg) {
		Log.i("AppContext", msg);
	}
}
