/*
 * Loads every line from the server into two static maps, one from name to number and one from
 * number to name, and resolves a line number from a name. getAllLines posts with no parameters and
 * parses the reply as a JSON array of objects. It retries every 3 seconds on failure, or when a
 * non-empty reply leaves the name map empty. getLineNoByLineName reads the name map, so it finds
 * server numbers only after a load has filled it.
 */
package com.belmedor.zhengzhouxing.info;

import android.content.Context;
import android.os.Handler;

import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllLineInfo {

	public static void getAllLines(final Context context){
        AjaxParams params = new AjaxParams();
        HttpUtils.getSington(context).post(ServerURL.url_queryAllNewLines, params, true,
                new HttpUtils.ResultCallBack() {
			@Override
			public void onSuccess(Object t) {
				String result = t.toString();
				// An empty reply string is ignored, and no retry is scheduled for it.
				if (!StringUtils.isEmptyString(result)){
                    try {
						JSONArray ja = new JSONArray(result);
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							// A missing key leaves that value empty rather than skipping the
							// entry, and a repeated name or number overwrites the earlier entry.
							String name = "", no = "";
							if (jo.has("line_name"))
								name = jo.getString("line_name");
							if (jo.has("line_no"))
								no = jo.getString("line_no");
							alllines.put(name, no);
							allLineNo2LineNameMap.put(no,name);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
                    // retry later while no line has been loaded
                    if(alllines.size()<1) {
						new Handler().postDelayed(new Runnable(){
							public void run() {
								getAllLines(context);
							}
						}, 3000);
					}
                }
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Any request failure retries after 3000 ms with the same context, with no limit
				// on attempts.
				new Handler().postDelayed(new Runnable(){
					public void run() {
						getAllLines(context);
					}
				}, 3000);
			}
			@Override
			public void onStart() {
			}
		});
	}

	/**
	 * getAllLines fills this map in place and never clears it, so later loads add to or overwrite
	 * earlier entries.
	 */
	public static Map<String, String> alllines = new HashMap<String, String>();
	public static HashMap<String,String> allLineNo2LineNameMap = new HashMap<>();
	
	/**
	 * 
	 * @param name 线路名称
	 * @return 真实线路编号
	 */
	public static String getLineNoByLineName(String name) {
		// The lookup tries the exact name, then the name with every '路' removed, then falls back
		// to that stripped name. For example, '26路' missing but '26' mapped to 'X' gives 'X', and
		// neither present gives '26'. The name must be non-null once the first lookup misses.
		String lineNo = alllines.get(name);
		if (StringUtils.isEmptyString(lineNo)) {
			lineNo = alllines.get(name.replace("路", ""));
			if(StringUtils.isEmptyString(lineNo)){
				lineNo =  name.replace("路", "");
			}
		}

        return lineNo;
	}
}
