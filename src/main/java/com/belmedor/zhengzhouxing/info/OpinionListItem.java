/*
 * A feedback subtype pairing its parent type's id with a display name.
 */
package com.belmedor.zhengzhouxing.info;

/**
 * 意见反馈子类型，ctype 为所属类型的 id
 */
public class OpinionListItem {
	private String ctype;
	private String cname;

	public String getCtype() {
		return ctype;
	}
	public String getCname() {
		return cname;
	}
}
