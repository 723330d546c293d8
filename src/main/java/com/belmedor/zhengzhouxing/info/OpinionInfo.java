/*
 * Holds two lists, one of type items and one of list items, both started empty, with a toString
 * that prints both.
 */
package com.belmedor.zhengzhouxing.info;

import java.util.ArrayList;
import java.util.List;

public class OpinionInfo {
	public List<OpinionTypeItem> getList() {
		return list;
	}
	public void setList(List<OpinionTypeItem> list) {
		this.list = list;
	}
	public List<OpinionListItem> getClassList() {
		return classList;
	}
	public void setClassList(List<OpinionListItem> classList) {
		this.classList = classList;
	}
	@Override
	public String toString() {
		return "OpinionInfo [list=" + list + ", classList=" + classList + "]";
	}
	/**
	 * Initialized here so the getters return an empty list until a setter replaces it, possibly
	 * with null.
	 */
	private List<OpinionTypeItem> list  = new ArrayList<OpinionTypeItem>();
	private List<OpinionListItem> classList = new ArrayList<OpinionListItem>();
	
}
