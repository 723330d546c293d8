/*
 * Wraps a fixed array of strings as one-line options for SimpleListDialog, using the
 * listitem_dialog layout.
 */
package com.belmedor.zhengzhouxing.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.belmedor.zhengzhouxing.activity.R;

/**
 * SimpleListDialog 的选项，每项一行文字
 */
public class SimpleListDialogAdapter extends ArrayAdapter<String> {
	public SimpleListDialogAdapter(Context context, String... items) {
		super(context, R.layout.listitem_dialog, items);
	}
}
