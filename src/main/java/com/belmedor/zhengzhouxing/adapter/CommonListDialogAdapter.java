/*
 * Shows opinion categories or subcategories as single text rows, with the constructor's type
 * deciding which getter labels each row.
 */
package com.belmedor.zhengzhouxing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.info.OpinionListItem;
import com.belmedor.zhengzhouxing.info.OpinionTypeItem;

import java.util.List;

/**
 * CommonListDialog 的列表：type 0 为意见类型(OpinionTypeItem)，1 为意见子类型(OpinionListItem)
 */
public class CommonListDialogAdapter<T> extends ArrayAdapter<T> {
	/**
	 * Fixed at construction: 0 selects OpinionTypeItem.getName and any other value selects
	 * OpinionListItem.getCname.
	 */
	private int type;

	public CommonListDialogAdapter(List<T> list, Context context, int type) {
		super(context, R.layout.dialog_list_item, list);
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The items must match the type, or the cast below throws ClassCastException.
		TextView textView = (TextView) super.getView(position, convertView, parent);
		if (type == 0) {
			textView.setText(((OpinionTypeItem) getItem(position)).getName());
		} else {
			textView.setText(((OpinionListItem) getItem(position)).getCname());
		}
		return textView;
	}
}
