package com.belmedor.zhengzhouxing.info;

import java.io.Serializable;

/**
 * 搜索历史：type 0 为线路名，1 为地点(name 存 PoiInfo 的 JSON)
 */
public class SearchInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private int type;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
