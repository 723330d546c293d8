/*
 * Shows a list of AllLinesItem entries as ListView rows, each with the line name and a 1-based
 * order number. The constructor builds a layout inflater themed by
 * ActivityStackControlUtil.getMyTheme, so every inflated row takes that theme. getView reuses
 * recycled rows and keeps their TextViews in the row's tag.
 */
package com.belmedor.zhengzhouxing.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.info.AllLinesItem;

import java.util.List;

public class YunYingLinesResultAdapter extends BaseAdapter {

	public Context context;
	public List<AllLinesItem> parentResult;

	LayoutInflater inflater;

	public YunYingLinesResultAdapter(Context context, List<AllLinesItem> result) {
		this.context = context;
		this.parentResult = result;
		// The cast requires the context to be an Activity; any other Context throws
		// ClassCastException here.
		Context wrapperContext = new ContextThemeWrapper(context, ActivityStackControlUtil.getMyTheme((Activity)context));
		// cloneInContext gives an inflater bound to the themed wrapper, so inflated rows resolve
		// their attributes against that theme.
		this.inflater = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).cloneInContext(wrapperContext);
	}

	public int getCount() {
		return this.parentResult.size();
	}

	public AllLinesItem getItem(int position) {
		return this.parentResult.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Parent parentMake;
		// A new row is inflated once and its TextViews are cached in the tag; a recycled row reads
		// them back and skips findViewById.
		if (convertView == null) {
			parentMake = new Parent();
			convertView = inflater.inflate(R.layout.adapter_lineandstation_result, null);
			parentMake.tvResult = (TextView) convertView.findViewById(R.id.tv_result);
			parentMake.orderView = (TextView) convertView.findViewById(R.id.orderView);
			convertView.setTag(parentMake);
		} else {
			parentMake = (Parent) convertView.getTag();
		}

		parentMake.tvResult.setText(parentResult.get(position).getLine_name());
		// Positions are 0-based, so the first row shows "1".
		parentMake.orderView.setText((position+1)+"");
		return convertView;
	}

	private class Parent {
		private TextView tvResult;
		private TextView orderView;
	}

}
