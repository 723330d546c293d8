package com.belmedor.zhengzhouxing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.info.OpinionListItem;
import com.belmedor.zhengzhouxing.info.OpinionTypeItem;

import java.util.List;

/**
 * CommonListDialog 的列表：type 0 为意见类型(OpinionTypeItem)，1 为意见子类型(OpinionListItem)
 */
public class CommonListDialogAdapter<T> extends BaseAdapter {
	private List<T> list;
	private Context context;
	private int type;

	public CommonListDialogAdapter(List<T> list, Context context, int type) {
		this.list = list;
		this.context = context;
		this.type = type;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.dialog_list_item, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.dialog_item_text);
		if (type == 0) {
			textView.setText(((OpinionTypeItem) getItem(position)).getName());
		} else {
			textView.setText(((OpinionListItem) getItem(position)).getCname());
		}
		return convertView;
	}
}
