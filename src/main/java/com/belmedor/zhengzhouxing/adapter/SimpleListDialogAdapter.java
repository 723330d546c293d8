package com.belmedor.zhengzhouxing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmedor.zhengzhouxing.activity.R;

/**
 * SimpleListDialog 的选项，每项一行文字
 */
public class SimpleListDialogAdapter extends BaseAdapter {
	private Context context;
	private String[] items;

	public SimpleListDialogAdapter(Context context, String... items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listitem_dialog, null);
		}
		((TextView) convertView.findViewById(R.id.listitem_dialog_text)).setText(items[position]);
		return convertView;
	}
}
