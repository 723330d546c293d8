/*
 * Puts a ListView into BaseDialog's content area so a caller-supplied adapter can list the
 * options. A tap reports its position to the optional listener, and the dialog is dismissed after
 * every tap.
 */
package com.belmedor.zhengzhouxing.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.base.BaseDialog;

/**
 * 带标题的单选列表对话框，点击一项后回调并关闭
 */
public class SimpleListDialog extends BaseDialog implements AdapterView.OnItemClickListener {
	private ListView mListView;
	private onSimpleListItemClickListener mOnSimpleListItemClickListener;

	public SimpleListDialog(Context context) {
		super(context);
		View view = View.inflate(context, R.layout.include_dialog_simplelist, null);
		mListView = (ListView) view.findViewById(R.id.dialog_simplelist_list);
		mListView.setOnItemClickListener(this);
		// Replaces BaseDialog's message content with the list.
		setDialogContentView(view);
	}

	public void setAdapter(BaseAdapter adapter) {
		mListView.setAdapter(adapter);
	}

	public void setOnSimpleListItemClickListener(onSimpleListItemClickListener listener) {
		mOnSimpleListItemClickListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Without a listener, a tap only closes the dialog.
		if (mOnSimpleListItemClickListener != null) {
			mOnSimpleListItemClickListener.onItemClick(position);
		}
		dismiss();
	}

	/**
	 * Receives the tapped row's position in the adapter.
	 */
	public interface onSimpleListItemClickListener {
		void onItemClick(int position);
	}
}
