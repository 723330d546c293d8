/*
 * Serializable holder for a line's number, name, time text, first and last stations and direction
 * flag. An instance also serves as a comparator that orders items by line name.
 */
package com.belmedor.zhengzhouxing.info;

import java.io.Serializable;
import java.util.Comparator;

public class AllLinesItem implements Serializable,Comparator<AllLinesItem> {
	public AllLinesItem() {
	}
	@Override
	public String toString() {
		return "AllLinesItem [line_no=" + line_no + ", line_name=" + line_name + "]";
		
	}
	private static final long serialVersionUID = 1L;
	private String line_no;
	
	public String getLine_no() {
		return line_no;
	}

	public void setLine_no(String line_no) {
		this.line_no = line_no;
	}

	public String getLine_name() {
		return line_name;
	}

	public void setLine_name(String line_name) {
		this.line_name = line_name;
	}

	private String line_name;
	public String timeInfo;
	public String stationFirst;
	public String stationLast;
	/**
	 * The direction defaults to the string '0'.
	 */
	public String isUpDown = "0";
	
	

	/**
	 * Orders by name length first and then lexicographically within the same length, so '9路' sorts
	 * before '10路', where plain string order would put '10路' first. Only the two arguments are
	 * read, and a null name in either one throws.
	 */
	@Override
	public int compare(AllLinesItem lhs, AllLinesItem rhs) {
		
		if (lhs.line_name.length() == rhs.line_name.length()) {
			return lhs.line_name.compareTo(rhs.line_name);
		} else if (lhs.line_name.length() < rhs.line_name.length()) {
			return -1;
		} else {
			return 1;
		}

	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
