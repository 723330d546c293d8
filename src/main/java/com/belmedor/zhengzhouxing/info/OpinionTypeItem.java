/*
 * A feedback type: its id and display name, read-only.
 */
package com.belmedor.zhengzhouxing.info;

/**
 * 意见反馈类型
 */
public class OpinionTypeItem {
	private String id;
	private String name;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
}
