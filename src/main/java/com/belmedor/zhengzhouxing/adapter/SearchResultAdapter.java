/*
 * Renders search entries as rows with a title, an optional subtitle and an icon. Line entries show
 * only their name. Place entries carry a JSON-encoded PoiInfo in name, which is parsed with Gson
 * on each bind to show the name and address.
 */
package com.belmedor.zhengzhouxing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.info.PoiInfo;
import com.belmedor.zhengzhouxing.info.SearchInfo;
import com.google.gson.Gson;

import java.util.List;

/**
 * 搜索结果：type 0 线路，type 1 地点(name 为 PoiInfo 的 JSON，显示名称与地址)
 */
public class SearchResultAdapter extends ArrayAdapter<SearchInfo> {
	public SearchResultAdapter(List<SearchInfo> list, Context context) {
		super(context, R.layout.adapter_search, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when the list supplies one, so every view property below is set
		// in both branches.
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.adapter_search, null);
		}
		TextView tvTitle = (TextView) convertView.findViewById(R.id.textView1);
		TextView tvMessage = (TextView) convertView.findViewById(R.id.textView2);
		ImageView icon = (ImageView) convertView.findViewById(R.id.image_icon);
		SearchInfo info = getItem(position);
		// Any type other than 0 is treated as a place.
		if (info.getType() == 0) {
			tvTitle.setText(info.getName());
			// Hidden for lines and made visible again for places, since a recycled row may come
			// from either kind.
			tvMessage.setVisibility(View.GONE);
			icon.setImageResource(R.drawable.icon_hisline);
		} else {
			// Parsed again on every bind; no parsed result is cached.
			PoiInfo poiInfo = new Gson().fromJson(info.getName(), PoiInfo.class);
			tvTitle.setText(poiInfo.name);
			tvMessage.setText(poiInfo.address);
			tvMessage.setVisibility(View.VISIBLE);
			icon.setImageResource(R.drawable.icon_hisstation);
		}
		return convertView;
	}
}
