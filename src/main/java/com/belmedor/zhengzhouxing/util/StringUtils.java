package com.belmedor.zhengzhouxing.util;

public class StringUtils {

	public static boolean isEmptyString(String str) {
		return str == null || str.length() == 0;
	}
}
