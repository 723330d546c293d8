/*
 * Serializable model of the side menu: a list of category strings and a map from a string key to a
 * list of entries, both created empty.
 */
package com.belmedor.zhengzhouxing.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 侧边栏目录信息
 */
public class MenuInfo implements Serializable{

    private static final long serialVersionUID = 1L;
    public List<String> category = new ArrayList<String>();
	/**
	 * A key with no entry here gives null from get, not an empty list.
	 */
	public Map<String, List<String>> detail = new HashMap<String, List<String>>();

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
