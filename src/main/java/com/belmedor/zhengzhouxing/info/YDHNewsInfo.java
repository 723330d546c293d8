/*
 * A news item exposing its title, creation time as text, content, image path and details through
 * getters only; nothing is computed.
 */
package com.belmedor.zhengzhouxing.info;

/**
 * 资讯
 */
public class YDHNewsInfo {
	private String title;
	private String createTime;
	private String content;
	private String imgPath;
	private String nmMessage;// 详情

	public String getTitle() {
		return title;
	}
	public String getCreateTime() {
		return createTime;
	}
	public String getContent() {
		return content;
	}
	public String getImgPath() {
		return imgPath;
	}
	public String getNmMessage() {
		return nmMessage;
	}
}
