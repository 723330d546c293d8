/*
 * Lists temporary custom-bus lines fetched from the server and lets the user open a line's detail
 * page. onCreate builds the views and calls queryTempLine at once. The request callback moves
 * mMultiStateView through LOADING, then CONTENT, EMPTY or ERROR, and on CONTENT installs a
 * LineAdapter over the parsed list. Tapping the ERROR or EMPTY layout reruns the same query, so a
 * failed or empty load can be retried. Each row's detail button checks the stored uid and sends
 * the user either to login or to a web page for that line.
 */
package com.belmedor.zhengzhouxing.activity.custombus;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.info.Dzgj_Line_Temp;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.StringUtils;
import com.belmedor.zhengzhouxing.view.MultiStateView;

import java.util.List;

/**
 * 微定制临时线路查询
 *
 */
public class LineTempActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_back;
	private Context context;
	private ListView listView;
	private MultiStateView mMultiStateView;

	// MultiStateView点击布局
	View.OnClickListener layoutClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			queryTempLine();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.setMyCustombus(this);
		context = this;
		setContentView(R.layout.activity_linetemp);
		initView();
		initEvent();
		
		// initView must run before this, because the request callbacks write to mMultiStateView
		// and listView.
		queryTempLine();
	}

	public void initView() {
		mMultiStateView = (MultiStateView) findViewById(R.id.multiStateView);
		mMultiStateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(layoutClick);
		mMultiStateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(layoutClick);
		btn_back = (Button) findViewById(R.id.btn_back);
		listView = (ListView) findViewById(R.id.listView);
	}

	public void initEvent() {
		btn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	private void queryTempLine() {
		// Posts with no parameters and reads the reply body as a JSON array of Dzgj_Line_Temp. An
		// empty array gives EMPTY. A body that fails to parse, or parses to null so that size()
		// throws, is caught and also gives EMPTY. ERROR is shown only when the request itself
		// fails and onFailure runs.
		HttpUtils.getSington(context).post(ServerURL.url_getTempLines, null, new HttpUtils.ResultCallBack() {
			@Override
			public void onSuccess(Object t) {
				try {
					List<Dzgj_Line_Temp> list = new Gson().fromJson(t.toString(),
							new TypeToken<List<Dzgj_Line_Temp>>() {
							}.getType());
					if (list.size() > 0) {
						mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
						// A new adapter is set on every successful query, replacing any list shown
						// before.
						listView.setAdapter(new LineAdapter(context, list));
					} else {
						mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
				}
			}

			@Override
			public void onStart() {
				mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String errMsg) {
				mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
			}
		});
	}

	/**
	 * Adapter over the parsed list; a row position is used directly as the list index, and
	 * getItemId returns that position rather than a line id.
	 */
	class LineAdapter extends BaseAdapter {

		private Context context;
		private List<Dzgj_Line_Temp> list;
		private LayoutInflater inflater;

		public LineAdapter(Context context, List<Dzgj_Line_Temp> list) {
			super();
			this.list = list;
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView textView;
			TextView tv_startAddress;
			TextView tv_endAddress;

			Button btn_detail;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A fresh row inflates the layout once and caches its four child views in a ViewHolder
			// stored as the tag. A recycled row reuses that tag, so the findViewById lookups
			// happen only when a new view is created.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_line_list, null);
				viewHolder = new ViewHolder();
				viewHolder.textView = (TextView) convertView.findViewById(R.id.textView);
				viewHolder.tv_startAddress = (TextView) convertView.findViewById(R.id.tv_startAddress);
				viewHolder.tv_endAddress = (TextView) convertView.findViewById(R.id.tv_endAddress);

				viewHolder.btn_detail = (Button) convertView.findViewById(R.id.btn_detail);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final Dzgj_Line_Temp line = list.get(position);

			// For example, start time 07:30 and price 5 show as "发车时间:07:30 价格:5".
			viewHolder.textView.setText("发车时间:" + line.getStartTime() + " 价格:" + line.getPrice());
			viewHolder.tv_startAddress.setText(line.getStartAddress());
			viewHolder.tv_endAddress.setText(line.getEndAddress());
			// A new listener is set on each bind, so a recycled row's button captures the line now
			// at this position rather than the one it showed before.
			viewHolder.btn_detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty stored uid sends the user to LoginActivity instead of the detail
					// page. Otherwise the detail URL gets the line id as a query string; for
					// example, id 12 yields url_getTempLinesDetail + "?id=12".
					if (StringUtils.isEmptyString(crm.loadData("uid"))) {
						openActivity(LoginActivity.class, null);
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("url", ServerURL.url_getTempLinesDetail + "?id=" + line.getId());
						bundle.putString("title", "线路详情");
						openActivity(WebActivity.class, bundle);
					}
				}
			});

			return convertView;
		}

	}

}
