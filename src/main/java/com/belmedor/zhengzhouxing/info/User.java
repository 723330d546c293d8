/*
 * Plain holder of a custom-bus user's profile, with public fields and no logic.
 */
package com.belmedor.zhengzhouxing.info;

/**
 * 定制公交用户资料；sex 1 为男
 */
public class User {
	public String realName;
	public String cardNo;
	public String telphone;
	public int sex;
}
