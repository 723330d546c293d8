/*
 * Shows a list in a dialog using CommonListDialogAdapter, with a type value passed through to that
 * adapter. onCreate sets the layout, finds the ListView, sets the window width to 80% of the
 * display, and only then attaches the adapter. A tap on a row passes its position to the
 * registered ItemClickListener and cancels the dialog. The context given to the constructor must
 * be an Activity, because onCreate casts it to get the window manager.
 */
package com.belmedor.zhengzhouxing.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.adapter.CommonListDialogAdapter;

import java.util.List;

public class CommonListDialog<T> extends Dialog implements AdapterView.OnItemClickListener{
	private Context context;
	private List<T> list;
	private int type ;
	private ListView dialog_content;
	private CommonListDialogAdapter<T> dialogAdapter;
	public CommonListDialog(Context context, List<T> list, int type) {
		super(context);
		this.context = context;
		this.list = list;
		this.type = type;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed so it does nothing while the dialog is shown; all other keys go
		// to the default handling.
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Must run after initViews, which assigns dialog_content.
	 */
	private void initData() {
		dialogAdapter = new CommonListDialogAdapter<T>(list, getContext(), type);
		dialog_content.setAdapter(dialogAdapter);
		dialog_content.setOnItemClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_distance);
		initViews();
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// The width is truncated to an int, so a display 1080 px wide gives a dialog 864 px wide.
		p.width = (int) (d.getWidth() * 0.8);
		getWindow().setAttributes(p);
		initData();
	}

	private void initViews() {
		dialog_content = (ListView) findViewById(R.id.listView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The listener is called without a null check, so setItemClickListener must be called
		// before the user can tap a row.
		itemClickListener.onItemClick(position);
		cancel();
	}

	private CommonListDialog.ItemClickListener itemClickListener;

	public CommonListDialog.ItemClickListener getItemClickListener() {
		return itemClickListener;
	}

	public void setItemClickListener(CommonListDialog.ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public interface ItemClickListener {
		/**
		 * position is the row's index in the list given to the constructor.
		 */
		void onItemClick(int position);
	}
}
