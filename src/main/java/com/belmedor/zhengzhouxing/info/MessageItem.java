package com.belmedor.zhengzhouxing.info;

import java.io.Serializable;

/**
 * 公告；已读的公告按 nid 存入本地数据库
 */
public class MessageItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String nid;
	private String ntitle;
	private String nabstract;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getNid() {
		return nid;
	}
	public void setNid(String nid) {
		this.nid = nid;
	}
	public String getNtitle() {
		return ntitle;
	}
	public void setNtitle(String ntitle) {
		this.ntitle = ntitle;
	}
	public String getNabstract() {
		return nabstract;
	}
	public void setNabstract(String nabstract) {
		this.nabstract = nabstract;
	}
}
