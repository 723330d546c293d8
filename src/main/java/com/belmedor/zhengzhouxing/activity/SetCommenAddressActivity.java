/*
 * Lets the user pick a place as the home or company address. Each non-empty edit starts a
 * background geographic query, and only the result for the text still in the box fills the list.
 * The "commonaddress" extra chooses the slot: 0 home, 1 company, and 0 when it is missing. Tapping
 * a row adds it to the history table if its name is new, stores it as JSON under the slot's key,
 * broadcasts the slot number and closes the screen 100 ms later.
 */
package com.belmedor.zhengzhouxing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.supermap.android.data.GetFeaturesResult;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.info.TrafficInfo;
import com.belmedor.zhengzhouxing.util.AppUtil;
import com.belmedor.zhengzhouxing.util.Constants;
import com.belmedor.zhengzhouxing.util.DataUtil;
import com.belmedor.zhengzhouxing.util.StringUtils;
import com.belmedor.zhengzhouxing.util.Utils;
import com.belmedor.zhengzhouxing.util.bdyuyin.RecordUtil;

import java.util.ArrayList;
import java.util.List;

public class SetCommenAddressActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView lvChangeResult;
	private Context context;
	private Button btnBack;
	/**
	 * Rows of the last shown query. showQueryResult refills it and then sets a new adapter, and
	 * the adapter and the click listener both read it by position.
	 */
	List<TrafficInfo> likeStations = new ArrayList<TrafficInfo>();
	private ProgressBar progressBar;
	private EditText editText_place;
	private Button btnRefresh;
	/**
	 * Slot read from the intent in init: 0 stores under "home" and 1 under "company"; any other
	 * value stores nothing but is still broadcast.
	 */
	int commonaddress;
	private ImageButton btnVoice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.setMyTheme(this);
		setContentView(R.layout.activity_setcommenaddress);
		context = this;
		getViews();
		init();
		getRecordAudioPermissions();
	}

	protected void onDestroy() {
		super.onDestroy();
		RecordUtil.getInstance(this).cancel();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void getViews() {
		editText_place = ((EditText) findViewById(R.id.editText_place));
		lvChangeResult = (ListView) findViewById(R.id.listView);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		btnVoice = (ImageButton) findViewById(R.id.btn_voice);
	}

	private void init() {
		btnVoice.setVisibility(View.VISIBLE);
		btnVoice.setOnClickListener(this);
		editText_place.addTextChangedListener(new TextChange());
		commonaddress = getIntent().getIntExtra("commonaddress", 0);
		btnBack.setOnClickListener(this);
		btnRefresh.setVisibility(View.GONE);
		btnRefresh.setOnClickListener(this);
		lvChangeResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores a tap while the list is empty; position indexes likeStations directly
				// because the adapter shows it in order.
				if (likeStations != null && likeStations.size() > 0) {
					Utils.sendStatistics(SetCommenAddressActivity.this, "0", "0");
					if (!historyIssaved(likeStations.get(position).getName()))
						finalDb.save(likeStations.get(position));
					exit(likeStations.get(position));
				}
			}
		});
	}

	/**
	 * Exact-name lookup with single quotes doubled, so a'b becomes 'a''b'; a place already in the
	 * history is not saved again.
	 */
	private boolean historyIssaved(String stationName) {
		List<TrafficInfo> list = finalDb.findAllByWhere(TrafficInfo.class,
				"name = '" + String.valueOf(stationName).replace("'", "''") + "'");
		return list.size() > 0;
	}

	/**
	 * Runs on the main thread from QueryRunnable. If the network is down when the result arrives,
	 * only a network-error toast is shown. Otherwise the features fill likeStations by column: 0
	 * is the name, 2 the longitude and 3 the latitude, and column 1 is not used. A result with no
	 * features array shows an empty-result toast and keeps the old list.
	 */
	public void showQueryResult(GetFeaturesResult getFeaturesResult) {
		if (!AppUtil.isNetworkAvailable(context)) {
			showShortToast(getString(R.string.net_error));
		} else {
			if (getFeaturesResult != null && getFeaturesResult.features != null) {
				likeStations.clear();
				for (int i = 0; i < getFeaturesResult.features.length; i++) {
					String fieldValues[] = getFeaturesResult.features[i].fieldValues;
					TrafficInfo info = new TrafficInfo();
					info.setName(fieldValues[0]);
					info.setLng(fieldValues[2]);
					info.setLat(fieldValues[3]);
					likeStations.add(info);
				}
				lvChangeResult.setAdapter(new TrafficAdapter(context));
			} else {
				Toast.makeText(this, "查询结果为空!", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * 地址列表适配器
	 */
	class TrafficAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public TrafficAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			int count;
			if (likeStations.size() > 0)
				count = likeStations.size();
			else
				count = 0;
			return count;
		}

		@Override
		public Object getItem(int position) {
			return likeStations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call, ignoring convertView, and shows only the title
			// with the search icon; the message line is hidden.
			convertView = inflater.inflate(R.layout.adapter_traffic, null);
			ViewHolder holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.textView1);
			holder.tvMessage = (TextView) convertView.findViewById(R.id.textView2);
			holder.icon = (ImageView) convertView.findViewById(R.id.image_icon);
			convertView.setTag(holder);
			
			holder.icon.setImageResource(R.drawable.icon_search);
			holder.tvTitle.setText(likeStations.get(position).getName());
			holder.tvMessage.setVisibility(View.GONE);
			return convertView;
		}

		class ViewHolder {
			TextView tvTitle;
			TextView tvMessage;
			public ImageView imagDelete;
			public ImageView icon;
		}

	}

	/**
	 * The slot key holds the Gson JSON of the whole TrafficInfo. The broadcast is sent first, and
	 * finish is posted 100 ms later on the main thread.
	 */
	private void exit(TrafficInfo trafficInfo) {
		switch (commonaddress) {
		case 0:
			crm.saveData("home", new Gson().toJson(trafficInfo));
			break;
		case 1:
			crm.saveData("company",new Gson().toJson(trafficInfo));
			break;
		default:
			break;
		}
		Intent intent = new Intent(Constants.setCommonAddressBroadcast);
		intent.putExtra("commonaddress", commonaddress);
		context.sendBroadcast(intent);
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				finish();
				
			}
		}, 100);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Reruns the query for the current text; since its keyword equals the box text, the result
		// is shown unless the text changes first.
		case R.id.btn_refresh:
			if (StringUtils.isEmptyString(editText_place.getText().toString())) {
				showShortToast("输入框不可为空");
				return;
			}
			progressBar.setVisibility(View.VISIBLE);
			new Thread(new QueryRunnable(editText_place.getText().toString()))
					.start();
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_voice:
			RecordUtil.getInstance(context).bindEditText(editText_place, btnVoice);
			break;
		}
	}

	/**
	 * 输入联想关键字查询
	 */
	class QueryRunnable implements Runnable {
		String keyword;

		public QueryRunnable(String keyword) {
			this.keyword = keyword;
		}

		@Override
		public void run() {
			// Runs off the main thread; the list, progress bar and toasts are touched only inside
			// runOnUiThread. A null result counts as a failed query and shows a failure toast.
			final GetFeaturesResult queryResult = DataUtil.excute_geoSQL(keyword);
			runOnUiThread(new Runnable() {
				public void run() {
					progressBar.setVisibility(View.INVISIBLE);
					// A result for a keyword no longer in the box is dropped, so the list matches
					// the current keyword whichever query finishes last.
					if (!keyword.equals(editText_place.getText().toString()))
						return;
					if (queryResult != null) {
						showQueryResult(queryResult);
					} else {
						showShortToast("查询失败");
					}
				}
			});
		}
	}

	/**
	 * 实现文本监听的类
	 */
	class TextChange implements TextWatcher {

		/**
		 * Empty text brings back the voice button; non-empty text shows refresh, hides voice,
		 * shows progress and starts a query.
		 */
		public void afterTextChanged(Editable s) {
			if (StringUtils.isEmptyString(s.toString())) {
				btnRefresh.setVisibility(View.GONE);
				btnVoice.setVisibility(View.VISIBLE);
			} else {
				btnRefresh.setVisibility(View.VISIBLE);
				btnVoice.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				// Every non-empty edit starts an uncancelled query; only the latest text's result
				// is shown.
				new Thread(new QueryRunnable(s.toString())).start();
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}
}
