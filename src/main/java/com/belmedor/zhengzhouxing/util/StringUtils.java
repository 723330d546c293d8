/*
 * String checks and device helpers: emptiness tests, a device identifier with a fallback built
 * from hardware fields, the current clock time, and regex checks for mobile, ID card and phone
 * numbers.
 */
package com.belmedor.zhengzhouxing.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * null、空白以及 "null"(如 getTag() + "" 得到的) 都视为空
	 */
	public static boolean isEmptyString(CharSequence str) {
		if (str == null) {
			return true;
		}
		String s = str.toString().trim();
		// Trims first, so "  null " also counts as empty.
		return s.length() == 0 || "null".equals(s);
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 设备标识；context 为 null 或无权限读取时，由设备信息生成一个固定的标识
	 */
	public static String getIMEI(Context context) {
		String imei = null;
		if (context != null) {
			try {
				// Any failure here, e.g. a SecurityException without phone-state permission, is
				// logged and falls through to the fallback.
				imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (isEmpty(imei)) {
			// Built only from Build fields, so the same device yields the same value on every
			// call; two devices with identical fields get the same id.
			imei = "35" + Math.abs((Build.BOARD + Build.BRAND + Build.DEVICE + Build.MODEL + Build.PRODUCT).hashCode());
		}
		return imei;
	}

	public static String getDeviceId(Context context) {
		return getIMEI(context);
	}

	/** 当前时间 HH:mm */
	public static String getHHmm() {
		return new SimpleDateFormat("HH:mm").format(new Date());
	}

	/** 手机号 */
	public static boolean isMobileNO(String mobiles) {
		// matches must cover the whole string: 11 digits starting with 1 and a second digit from 3
		// to 9, e.g. 13812345678 passes and 12812345678 fails.
		return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
	}

	/** 身份证号：15位数字，或17位数字加一位数字或X */
	public static boolean isIDCard(String idCard) {
		// Under matches the alternation must cover the whole string: 15 digits, or 17 digits
		// followed by a digit or an X in either case.
		return idCard != null && idCard.matches("\\d{15}|\\d{17}[\\dXx]");
	}

	/** 联系电话：手机号或带区号的固定电话 */
	public static boolean isPhoneValidate(String phone) {
		// The landline form is 0, then 2 or 3 area digits, an optional hyphen and 7 or 8 digits,
		// e.g. 0371-12345678.
		return isMobileNO(phone) || (phone != null && phone.matches("0\\d{2,3}-?\\d{7,8}"));
	}
}
