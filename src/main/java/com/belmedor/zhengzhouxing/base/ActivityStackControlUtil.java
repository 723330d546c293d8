/*
 * Tracks live activities in creation order in a lazily created singleton stack, and picks a
 * text-size theme from the stored "mode" preference. BaseActivity pushes in onCreate and removes
 * in onDestroy, so the last element is the newest activity not yet destroyed.
 */
package com.belmedor.zhengzhouxing.base;

import android.app.Activity;

import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.util.SharedPreferencesUtils;

import java.util.Stack;

/**
 * 界面栈：BaseActivity 创建时压入、销毁时移除；并按字体设置("mode" 1 中，2 小，3 大)选择主题
 */
public class ActivityStackControlUtil {
	private static ActivityStackControlUtil instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	public static ActivityStackControlUtil getActivityStackControlUtil() {
		// Created on first call with no locking; the shown callers run in activity lifecycle
		// callbacks on the main thread.
		if (instance == null) {
			instance = new ActivityStackControlUtil();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** 栈顶(最后创建且未销毁)的界面 */
	public Activity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	public void finishActivity(Activity activity) {
		activityStack.remove(activity);
		// Skips finish for an activity that is already finishing, so a second call does not finish
		// it again.
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	public Activity getActivity(Class<?> cls) {
		for (Activity activity : activityStack) {
			// Matches the exact class, so subclasses of cls are not returned; the earliest
			// matching activity in the stack is found first.
			if (activity.getClass().equals(cls)) {
				return activity;
			}
		}
		return null;
	}

	/** 在 setContentView 之前调用 */
	public static void setMyTheme(Activity activity) {
		activity.setTheme(getMyTheme(activity));
	}

	public static int getMyTheme(Activity activity) {
		// Defaults to 2 (small) when unset; 1 and -1 both map to medium, and any value other than
		// -1, 1 or 2 maps to large.
		int mode = SharedPreferencesUtils.getIntValue("mode", 2);
		if (mode == 1 || mode == -1) {
			return R.style.Theme_Medium;
		} else if (mode == 2) {
			return R.style.Theme_Small;
		}
		return R.style.Theme_Large;
	}

	/** 定制巴士界面：已由 BaseActivity 压入栈，这里设置主题 */
	public static void setMyCustombus(Activity activity) {
		setMyTheme(activity);
	}
}
