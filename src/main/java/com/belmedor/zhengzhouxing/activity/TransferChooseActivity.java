/*
 * Lets the user pick the start or end point of a transfer route from a typed or spoken search, a
 * saved history of earlier picks, the current location, or a map screen. Each edit to the search
 * box starts a QueryRunnable thread. Its result is posted back to the UI thread and given to
 * showQueryResult, which fills likeStations for TrafficAdapter; an empty box shows
 * HisLocationInfoAdapter instead. A pick is sent as a Constants.updateBroadcast carrying the
 * caller's fragmenttag and startorend values with the chosen TrafficInfo, and then the screen
 * closes. Picks from search or history are written back into the history table.
 */
package com.belmedor.zhengzhouxing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

import com.supermap.android.data.GetFeaturesResult;
import com.supermap.android.maps.Point2D;
import com.supermap.android.maps.Util;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.info.TrafficInfo;
import com.belmedor.zhengzhouxing.util.AppUtil;
import com.belmedor.zhengzhouxing.util.Constants;
import com.belmedor.zhengzhouxing.util.DataUtil;
import com.belmedor.zhengzhouxing.util.LocationUtil;
import com.belmedor.zhengzhouxing.util.StringUtils;
import com.belmedor.zhengzhouxing.util.Utils;
import com.belmedor.zhengzhouxing.util.bdyuyin.RecordUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 换乘起终点选择
 */
public class TransferChooseActivity extends BaseActivity implements View.OnClickListener {
	private EditText editText_place;
	private ListView lvChangeResult;
	private Button btnBack;
	private Button btnRefresh;
	private Context context;
	private ProgressBar progressBar;
	private HisLocationInfoAdapter hisLocationInfoAdapter;
	/**
	 * Read from the "startorend" extra, 0 when absent, and passed unchanged in every pick
	 * broadcast and to the map screen.
	 */
	int startOrEnd;
	/**
	 * Read from the "fragmenttag" extra and likewise passed unchanged in every pick broadcast and
	 * to the map screen.
	 */
	String fragmenttag;
	/**
	 * Current search results, written only by showQueryResult on the UI thread; TrafficAdapter and
	 * the list's item click listener index it by row position.
	 */
	List<TrafficInfo> likeStations = new ArrayList<TrafficInfo>();
	private ImageButton btnVoice;
	/**
	 * The latest search thread; before a new search replaces it, the old one is interrupted.
	 */
	private QueryRunnable searchThread;
	/**
	 * Passed unchanged as the last argument of every Utils.sendStatistics call here.
	 */
	private String isError = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.setMyTheme(this);
		setContentView(R.layout.activity_transfer_choose);
		context = TransferChooseActivity.this;
		getViews();
		// getViews must run before init, because init sets listeners on the views that getViews
		// found.
		init();
		getRecordAudioPermissions();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads history from the database each time this screen returns, which also trims it the
		// way update does.
		if (hisLocationInfoAdapter != null)
			hisLocationInfoAdapter.update();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void getViews() {
		editText_place = (EditText) findViewById(R.id.editText_place);
		lvChangeResult = (ListView) findViewById(R.id.listView);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		btnVoice = (ImageButton) findViewById(R.id.btn_voice);
	}

	private void init() {
		btnVoice.setVisibility(View.VISIBLE);
		btnVoice.setOnClickListener(this);

		findViewById(R.id.btn_locaiton).setOnClickListener(this);
		findViewById(R.id.btn_map).setOnClickListener(this);

		editText_place.addTextChangedListener(new TextChange());

		Intent intent = getIntent();
		startOrEnd = intent.getIntExtra("startorend", 0);
		fragmenttag = intent.getStringExtra("fragmenttag");
		btnBack.setOnClickListener(this);
		btnRefresh.setVisibility(View.GONE);
		btnRefresh.setOnClickListener(this);

		// The adapter shown first, while the search box is still empty.
		hisLocationInfoAdapter = new HisLocationInfoAdapter(context, startOrEnd);
		lvChangeResult.setAdapter(hisLocationInfoAdapter);
		lvChangeResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only search results are handled here; history rows handle their own clicks
				// through listeners set in HisLocationInfoAdapter.getView.
				if (likeStations != null && likeStations.size() > 0) {
					Log.i("MSG", "setOnItemClickListener  通过搜索获取起始点");
					Utils.sendStatistics(TransferChooseActivity.this, "0", isError);
					// Every row already stored under this name is deleted before saving, so search
					// picks leave one row per name, stored again as a fresh row.
					if (!historyIssaved(likeStations.get(position).getName())) {
						finalDb.save(likeStations.get(position));
					} else {
						finalDb.deleteByWhere(TrafficInfo.class,
								"name = '" + String.valueOf(likeStations.get(position).getName()).replace("'", "''") + "'");
						finalDb.save(likeStations.get(position));
					}
					exit(likeStations.get(position));
				}
			}
		});
	}

	/**
	 * Returns true when at least one history row has exactly this name. Single quotes are doubled
	 * for the SQL literal, so a name like a'b becomes 'a''b'.
	 */
	private boolean historyIssaved(String name) {
		List<TrafficInfo> list = finalDb.findAllByWhere(TrafficInfo.class,
				"name = '" + String.valueOf(name).replace("'", "''") + "'");
		if (list.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public void showQueryResult(GetFeaturesResult getFeaturesResult) {
		// When offline nothing changes: the old results and adapter stay, and only a toast shows.
		if (!AppUtil.isNetworkAvailable(context)) {
			showShortToast(getString(R.string.net_error));
			return;
		}
		// Cleared first, so a null result, or one without features, leaves an empty list behind
		// the toast in the else branch.
		likeStations.clear();
		if (getFeaturesResult != null && getFeaturesResult.features != null) {
			for (int i = 0; i < getFeaturesResult.features.length; i++) {
				// Columns are read by position: 0 is the name, 2 the longitude and 3 the latitude;
				// column 1 is not read.
				String[] values = getFeaturesResult.features[i].fieldValues;
				TrafficInfo station = new TrafficInfo();
				station.setName(values[0]);
				station.setLng(values[2]);
				station.setLat(values[3]);
				likeStations.add(station);
			}
			// Orders names by where the search text first occurs in them, earlier first. At the
			// same position the shorter name wins, then 公交站点 comes before 地铁站点, then plain string
			// order. With text "ab", "abx" (at 0) precedes "xab" (at 2), because at i = 0 only the
			// first matches, and "ab1" precedes "ab12" by length. Names lacking the text, or
			// holding it only at position 50 or beyond, compare equal to each other.
			Collections.sort(likeStations, new Comparator<TrafficInfo>() {
				// Read once when the comparator is built, so every comparison in this sort uses
				// the same text.
				private String searchText = editText_place.getText().toString();

				@Override
				public int compare(TrafficInfo place1, TrafficInfo place2) {
					String name1 = place1.getName();
					String name2 = place2.getName();
					for (int i = 0; i < 50; i++) {
						if (i == name1.indexOf(searchText) && i == name2.indexOf(searchText)) {
							if (name1.length() - name2.length() < 0) {
								return -1;
							} else if (name1.length() - name2.length() > 0) {
								return 1;
							} else {
								if (name1.contains("公交站点") && name2.contains("地铁站点"))
									return -1;
								if (name1.contains("地铁站点") && name2.contains("公交站点"))
									return 1;
								return name1.compareTo(name2);
							}
						} else if (i == name1.indexOf(searchText) && i != name2.indexOf(searchText)) {
							return -1;
						} else if (i != name1.indexOf(searchText) && i == name2.indexOf(searchText)) {
							return 1;
						}
					}
					return 0;
				}
			});
			// TrafficAdapter has no copy of the data; it reads likeStations directly.
			lvChangeResult.setAdapter(new TrafficAdapter(context));
		} else {
			Toast.makeText(this, "未匹配出相关数据", Toast.LENGTH_LONG).show();
			// likeStations was cleared above, so this adapter shows an empty list.
			lvChangeResult.setAdapter(new TrafficAdapter(context));
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A search still running finds its interrupt flag set when the query returns and posts
		// nothing. Voice input bound by the voice button is cancelled.
		if (searchThread != null) {
			searchThread.interrupt();
		}
		RecordUtil.getInstance(this).cancel();
	}

	/**
	 * Broadcasts the pick with the fragmenttag and startorend this screen was opened with. The
	 * screen then closes 100 ms later through a Handler bound to the calling UI thread.
	 */
	private void exit(TrafficInfo trafficInfo) {
		Intent intent = new Intent(Constants.updateBroadcast);
		intent.putExtra("fragmenttag", fragmenttag);
		intent.putExtra("startorend", startOrEnd);
		intent.putExtra("name", trafficInfo);
		context.sendBroadcast(intent);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				TransferChooseActivity.this.finish();
			}
		}, 100);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_voice: // 语音
			RecordUtil.getInstance(context).bindEditText(editText_place, btnVoice);
			break;
		case R.id.btn_locaiton:// 我的位置
			// Without a location fix nothing is broadcast and the screen stays open.
			if (LocationUtil.geoPointGCJ02 == null) {
				showShortToast("定位失败");
				return;
			}
			TrafficInfo trafficInfo = new TrafficInfo();
			trafficInfo.setName("我的位置");
			// The GCJ02 point's x is passed as longitude and y as latitude, and the Mercator
			// result is stored as text in lng and lat.
			Point2D point = Util.lonLat2Mercator(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y);
			trafficInfo.setLng(point.x + "");
			trafficInfo.setLat(point.y + "");
			exit(trafficInfo);
			break;
		case R.id.btn_map:// 从地图获取
			intent = new Intent(context, MapDisplayActivity.class);
			// Flag 4 and the same startorend and fragmenttag extras go to the map screen; its
			// outcome arrives in onActivityResult.
			intent.putExtra("flag", 4);
			intent.putExtra("startorend", startOrEnd);
			intent.putExtra("fragmenttag", fragmenttag);
			startActivityForResult(intent, 0);
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_refresh:
			// Repeats the search for the current text as an edit would, interrupting the old
			// thread first; an empty box only shows a toast.
			if (StringUtils.isEmptyString(editText_place.getText().toString())) {
				showShortToast("输入框不可为空");
				return;
			}
			progressBar.setVisibility(View.VISIBLE);
			if (searchThread != null) {
				searchThread.interrupt();
			}
			searchThread = new QueryRunnable(editText_place.getText().toString());
			searchThread.start();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code counts: when the map screen reports RESULT_OK, this screen closes too,
		// without broadcasting anything itself.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	/**
	 * Shows likeStations rows and reuses row views through ViewHolder tags; it keeps no data of
	 * its own.
	 */
	class TrafficAdapter extends BaseAdapter {
		LayoutInflater inflater;

		class ViewHolder {
			TextView tvTitle, tvMessage;
			public ImageView icon;
			public ImageView imagDelete;
		}

		public TrafficAdapter(Context context) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public Object getItem(int position) {
			return likeStations.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			if (likeStations.size() > 0) {
				return likeStations.size();
			} else {
				return 0;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_traffic, null);
				holder = new ViewHolder();
				holder.tvTitle = (TextView) convertView.findViewById(R.id.textView1);
				holder.tvMessage = (TextView) convertView.findViewById(R.id.textView2);
				holder.icon = (ImageView) convertView.findViewById(R.id.image_icon);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			holder.icon.setImageResource(R.drawable.icon_search);
			holder.tvTitle.setText(likeStations.get(position).getName());
			holder.tvMessage.setVisibility(View.GONE);
			return convertView;
		}

	}

	class TextChange implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// As with the search button, the running search is interrupted, so its result cannot
			// replace the list that this edit brings.
			if (searchThread != null) {
				searchThread.interrupt();
			}
			// An emptied box returns to a newly built history adapter, and a non-empty one starts
			// a search for exactly this text. The voice and search buttons swap visibility between
			// the two states.
			if (StringUtils.isEmptyString(s.toString())) {
				btnRefresh.setVisibility(View.GONE);
				btnVoice.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				lvChangeResult.setAdapter(new HisLocationInfoAdapter(context, startOrEnd));
			} else {
				btnRefresh.setVisibility(View.VISIBLE);
				btnVoice.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				searchThread = new QueryRunnable(s.toString());
				searchThread.start();
			}
		}

	}

	/**
	 * Runs one geo query off the UI thread. interrupted() also clears the flag and is checked only
	 * after the query returns, so an interrupt does not cut the query short; it only keeps the
	 * result from being posted.
	 */
	class QueryRunnable extends Thread {
		String keyword;

		public QueryRunnable(String keyword) {
			this.keyword = keyword;
		}

		@Override
		public void run() {
			final GetFeaturesResult queryResult = DataUtil.excute_geoSQL(keyword);
			if (interrupted())
				return;
			runOnUiThread(new Runnable() {
				public void run() {
					progressBar.setVisibility(View.INVISIBLE);
					// A result for a keyword no longer in the box is dropped too, also one whose
					// search had ended before the edit that interrupted it.
					if (!keyword.equals(editText_place.getText().toString()))
						return;
					// A null result shows a failure toast and leaves the list as it was.
					if (queryResult != null) {
						showQueryResult(queryResult);
					} else {
						showShortToast("查询失败");
					}
				}
			});
		}
	}

	// 历史选点
	public class HisLocationInfoAdapter extends BaseAdapter {
		private Context context;
		private List<TrafficInfo> list;
		/**
		 * Opened here with FinalDb.create from the given context rather than taken from the
		 * activity.
		 */
		private FinalDb finalDb;
		LayoutInflater inflater;
		private int startOrEnd;// 0开始位置 /1结束位置

		public HisLocationInfoAdapter(Context context, int startOrEnd) {
			this.context = context;
			this.startOrEnd = startOrEnd;
			// The database must be open before update loads list, and getCount reads list as soon
			// as the adapter is attached.
			finalDb = FinalDb.create(context);
			update();
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Loads every history row and reverses the order, so the row findAll returns last is shown
		 * first. At most one row is trimmed per call: with 11 rows the one shown last is deleted
		 * from the database and the list, leaving 10; with 12, one call leaves 11.
		 */
		public void update() {
			list = finalDb.findAll(TrafficInfo.class);
			Collections.reverse(list);
			if (list.size() > 10) {
				finalDb.delete(list.get(list.size() - 1));
				list.remove(list.size() - 1);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// One extra row past the data holds the clear-all view; an empty history shows
			// nothing, not even that row.
			if (list.size() > 0) {
				return list.size() + 1;
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The position equal to list.size() is the clear-all row; clicking it deletes each
			// loaded row from the database and reloads.
			if (position == list.size()) {
				convertView = inflater.inflate(R.layout.clear_view, null);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						for (TrafficInfo trafficInfo : list) {
							finalDb.delete(trafficInfo);
						}
						update();
					}
				});
				return convertView;
			} else {
				// Each call inflates a new row and convertView is not reused, since the two row
				// layouts differ.
				convertView = inflater.inflate(R.layout.adapter_historyinfo, null);
				ViewHolder holder = new ViewHolder();
				holder.tvTitle = (TextView) convertView.findViewById(R.id.textView1);
				holder.tvMessage = (TextView) convertView.findViewById(R.id.textView2);
				holder.imagDelete = (ImageView) convertView.findViewById(R.id.imageView_delete);
				holder.icon = (ImageView) convertView.findViewById(R.id.image_icon);
				convertView.setTag(holder);
				holder.icon.setImageResource(R.drawable.icon_search);
				holder.tvTitle.setText(list.get(position).getName());
				holder.tvMessage.setVisibility(View.GONE);
				// Removes the row from both the database and list, then refreshes so the remaining
				// rows are rebound with their new positions.
				holder.imagDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finalDb.delete(list.get(position));
						list.remove(position);
						HisLocationInfoAdapter.this.notifyDataSetChanged();
					}
				});
				// Sends the same broadcast that exit builds, then deletes and saves the row again
				// so it is stored as a fresh row; this database work finishes before the delayed
				// finish runs.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.i("MSG", "HisLocationInfoAdapter  通过搜索获取起始点");
						Utils.sendStatistics(TransferChooseActivity.this, "0", isError);
						Intent intent = new Intent(Constants.updateBroadcast);
						intent.putExtra("fragmenttag", fragmenttag);
						intent.putExtra("startorend", startOrEnd);
						intent.putExtra("name", list.get(position));
						context.sendBroadcast(intent);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								TransferChooseActivity.this.finish();
							}
						}, 100);
						finalDb.delete(list.get(position));
						finalDb.save(list.get(position));
					}
				});
				return convertView;
			}
		}

		class ViewHolder {
			TextView tvTitle, tvMessage;
			public ImageView icon;
			public ImageView imagDelete;
		}
	}
}
