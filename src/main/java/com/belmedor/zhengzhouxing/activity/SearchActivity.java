/*
 * Searches bus lines and places as the user types, showing matches or, while the box is empty, the
 * search history. Each edit restarts a 500 ms delay on message 3. When it fires, the full line
 * list is fetched over HTTP and filtered and sorted by message 1. Then a QueryRunnable thread runs
 * a geographic query for the same text and posts message 4, which appends place results and shows
 * both. The handler runs on the main thread, and search results reach the list only through
 * message 4. Choosing a row records it in the history table and opens the line or place screen.
 */
package com.belmedor.zhengzhouxing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.supermap.android.data.GetFeaturesResult;
import com.supermap.android.maps.Point2D;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.adapter.HistorySearchInfoAdapter;
import com.belmedor.zhengzhouxing.adapter.SearchResultAdapter;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.info.AllLineInfo;
import com.belmedor.zhengzhouxing.info.PoiInfo;
import com.belmedor.zhengzhouxing.info.SearchInfo;
import com.belmedor.zhengzhouxing.util.AppUtil;
import com.belmedor.zhengzhouxing.util.Constants;
import com.belmedor.zhengzhouxing.util.DataUtil;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.StringUtils;
import com.belmedor.zhengzhouxing.util.Utils;
import com.belmedor.zhengzhouxing.util.bdyuyin.RecordUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
	private ListView listview_result;
	private Button btnBack;
	// 用于异步查询线路数据
	private Handler handler;
	private EditText editSearch;// 输入框
	/**
	 * Upper-cased text of the last non-empty edit; message 1 filters line names with it and passes
	 * it on as the keyword of the geographic query.
	 */
	private String searchText;
	private ProgressBar progressBar;
	private String isError = "0";
	private Button btnRefresh;
	private ImageButton btnVoice;
	/**
	 * Latest geographic query thread; it is replaced on each message 1 and interrupted when a
	 * newer one starts or the activity is destroyed, so a query still running at that moment posts
	 * nothing.
	 */
	private QueryRunnable searchThread;
	private SearchResultAdapter searchResultAdapter;
	private HistorySearchInfoAdapter historySearchInfoAdapter;
	private RecordUtil recordUtil;

	// 设置合适的Theme
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.setMyTheme(this);
		getRecordAudioPermissions();
		// 刷新显示界面
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Line list arrived: keeps lines whose name contains searchText as type 0 rows.
				// For text "B1", the names "B101", "B1" and "B10" are kept and sorted by length to
				// "B1", "B10", "B101", so the closest match comes first.
				case 1:
					String result = msg.obj.toString();
					ArrayList<SearchInfo> tempData = new ArrayList<SearchInfo>();
					try {
						JSONArray array = new JSONArray(result);
						for (int i = 0; i < array.length(); i++) {
							if (array.getJSONObject(i).getString("line_name")
									.contains(searchText)) {
								SearchInfo searchInfo = new SearchInfo();
								searchInfo.setType(0);
								searchInfo.setName(array.getJSONObject(i)
										.getString("line_name"));
								tempData.add(searchInfo);
							}
						}
						Collections.sort(tempData, new Comparator<SearchInfo>() {
							@Override
							public int compare(SearchInfo lhs, SearchInfo rhs) {
								String line_name1 = lhs.getName();
								String line_name2 = rhs.getName();
								return line_name1.length() - line_name2.length();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (searchThread != null) {
							searchThread.interrupt();
						}
						searchThread = new QueryRunnable(searchText, tempData);
						searchThread.start();
					}
					break;
				case 2:// 线路查询失败
					progressBar.setVisibility(View.INVISIBLE);
					showShortToast((String) msg.obj);
					break;
				case 3:
					// 查询线路列表
					queryAllLine();
					break;
				case 4:// 地理编码返回数据
					progressBar.setVisibility(View.INVISIBLE);
					GetFeaturesResult getFeaturesResult = (GetFeaturesResult) msg.obj;
					// The line rows from message 1 come back in the bundle and place rows are
					// appended after them, so lines always precede places.
					tempData = (ArrayList<SearchInfo>) msg.getData()
							.getSerializable("data");
					if (getFeaturesResult != null
							&& getFeaturesResult.features != null) {
						String[] fieldValues;
						for (int i = 0; i < getFeaturesResult.features.length; i++) {
							// Columns are read by position: 0 is the name, 1 the address (an empty
							// one becomes a fixed placeholder text), 2 and 3 the coordinates
							// parsed as doubles for the Point2D.
							fieldValues = getFeaturesResult.features[i].fieldValues;
							PoiInfo poiinfo = new PoiInfo();
							poiinfo.name = fieldValues[0];
							if (StringUtils.isEmptyString(fieldValues[1])) {
								poiinfo.address = "未获取详细信息";
							} else {
								poiinfo.address = fieldValues[1];
							}
							poiinfo.point2d = new Point2D(
									Double.parseDouble(fieldValues[2]),
									Double.parseDouble(fieldValues[3]));
							SearchInfo searchInfo = new SearchInfo();
							searchInfo.setType(1);
							// A place row keeps the whole PoiInfo as JSON in its name; the click
							// listener parses it back, and the history table matches duplicates on
							// this JSON string.
							searchInfo.setName(new Gson().toJson(poiinfo));
							tempData.add(searchInfo);
						}
					}
					// If the box was cleared while the queries ran, the late result is dropped and
					// the history list stays shown.
					if (StringUtils.isEmptyString(editSearch.getText()
							.toString())) {
						return;
					} else {
						searchResultAdapter = new SearchResultAdapter(
								tempData, SearchActivity.this);
						listview_result.setAdapter(searchResultAdapter);
						if (tempData.size() > 0) {

						} else {

						}
					}
					break;
				}
			}

		};
		setContentView(R.layout.activity_search);
		getViews();
		initEvent();
	}

	/**
	 * Wires the listeners and starts with the history adapter, since the box is empty on entry;
	 * with the boolean extra "showvoice", voice input is bound through post, after the button has
	 * been laid out.
	 */
	private void initEvent() {
		btnBack.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		btnRefresh.setVisibility(View.GONE);
		btnVoice.setVisibility(View.VISIBLE);
		btnVoice.setOnClickListener(this);
		recordUtil = RecordUtil.getInstance(context);
		editSearch.addTextChangedListener(textWatcher);
		editSearch.setOnEditorActionListener(mOnEditorActionListener);
		listview_result.setOnItemClickListener(mOnItemClickListener);
		historySearchInfoAdapter = new HistorySearchInfoAdapter(this);
		listview_result.setAdapter(historySearchInfoAdapter);
		boolean showVoice = getIntent().getBooleanExtra("showvoice", false);
		if (showVoice) {
			btnVoice.post(new Runnable() {
				@Override
				public void run() {
					recordUtil.bindEditText(editSearch, btnVoice);
				}
			});
		}
	}

	// 查询历史记录里是否存在该数据
	public boolean hisrotyIssaved(String name) {
		// Matches the exact name in the history table; single quotes are doubled, so the name a'b
		// becomes the literal 'a''b'. For a place row the name is its JSON.
		List<SearchInfo> list = finalDb.findAllByWhere(SearchInfo.class,
				"name = '" + String.valueOf(name).replace("'", "''") + "'");
		return list.size() > 0;
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// 统计事件
			Utils.sendStatistics(SearchActivity.this, "0", isError);
			// Takes the row from the list shown, the search results or the history, and does
			// nothing while it is empty.
			if (listview_result.getAdapter() != null && listview_result.getAdapter().getCount() > 0) {
				SearchInfo searchInfo = (SearchInfo) listview_result.getAdapter().getItem(position);
				// A new entry is saved and a broadcast tells the history page to refresh; an
				// existing one is deleted and saved again so it becomes the newest record, with no
				// broadcast.
				if (!hisrotyIssaved(searchInfo.getName())) {
					finalDb.save(searchInfo);
					// 挂起一个广播通知活动页更新历史记录
					Intent intent = new Intent(Constants.updateBroadcast);
					intent.putExtra("fragmenttag", "searchFragment");
					sendBroadcast(intent);
				} else {
					// 插入最新数据
					finalDb.deleteByWhere(SearchInfo.class, "name = '"
							+ String.valueOf(searchInfo.getName()).replace("'", "''") + "'");
					finalDb.save(searchInfo);
				}
				Intent intent = new Intent();
				switch (searchInfo.getType()) {
				case 0:
					MobclickAgent.onEvent(SearchActivity.this, "search", searchInfo.getName());
					// Type 0 opens the wait screen for the line number looked up by name, with
					// direction 0, no station chosen (-1) and the current time.
					intent.putExtra("line_no", AllLineInfo.getLineNoByLineName(searchInfo.getName()));
					intent.putExtra("name", searchInfo.getName());
					intent.putExtra("isUpDown", 0);
					intent.putExtra("stationNum", -1);
					intent.putExtra("currentTime", System.currentTimeMillis());
					intent.setClass(SearchActivity.this, BusWaitActivity.class);
					break;
				case 1:
					PoiInfo poiinfo = new Gson().fromJson(searchInfo.getName(),
							PoiInfo.class);
					MobclickAgent.onEvent(SearchActivity.this, "search", poiinfo.name);
					// A place whose name ends in the bus-station suffix, with ASCII or full-width
					// brackets, has that suffix stripped and opens the station map; any other
					// place opens the POI map with the whole PoiInfo.
					if (poiinfo.name.endsWith("(公交站点)") || poiinfo.name.endsWith("（公交站点）")) {
						intent.putExtra("name", poiinfo.name.replace("(公交站点)", "").replace("（公交站点）", ""));
						intent.putExtra("tag", AroundStationMapActivity.STATIONQUERY);
						intent.setClass(SearchActivity.this, AroundStationMapActivity.class);
					} else {
						Bundle bundle=new Bundle();
						bundle.putSerializable("poiinfo", poiinfo);
						bundle.putInt("type", PoiMapSearchActivity.TYPE_POI);
						intent.putExtras(bundle);
						intent.setClass(SearchActivity.this, PoiMapSearchActivity.class);
					}
					break;
				default:
					break;
				}
				startActivity(intent);
				// This screen closes after starting the next one, so going back skips the search.
				finish();
			}
		}
	};
	private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {

		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			// Send on the search box, Done, or an Enter key-down opens the first row as if it were
			// tapped. Null parent and view are passed because the click handler reads only the
			// position. Otherwise false lets the default action run.
			if (((editSearch.getId() == v.getId()) && (actionId == EditorInfo.IME_ACTION_SEND))
					|| actionId == EditorInfo.IME_ACTION_DONE
					|| ((event != null)
							&& KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event
							.getAction())) {
				if (listview_result.getAdapter() != null
						&& listview_result.getCount() > 0) {
					mOnItemClickListener.onItemClick(null, null, 0, 0);
					return true;
				}
			}
			return false;
		}
	};

	// 获取控件
	private void getViews() {
		listview_result = (ListView) findViewById(R.id.listView_result);
		btnBack = (Button) findViewById(R.id.btn_back);
		editSearch = (EditText) findViewById(R.id.et_inputLine);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		btnVoice = (ImageButton) findViewById(R.id.btn_voice);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	// 查询所有线路数据
	protected void queryAllLine() {
		// Fetches the whole line list for every debounced edit. Success posts the body text as
		// message 1 and failure posts the error text as message 2. onStart shows the progress bar,
		// which message 2 or 4 hides.
		HttpUtils.getSington(this).post(ServerURL.url_queryAllNewLines, null,
				true, new HttpUtils.ResultCallBack() {
					@Override
					public void onSuccess(Object t) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = t.toString();
						handler.sendMessage(msg);
					}

					@Override
					public void onStart() {
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						handler.sendMessage(handler.obtainMessage(2, strMsg));
					}
				});
	}

	/**
	 * 输入联想关键字查询
	 */
	class QueryRunnable extends Thread {
		String keyword;
		ArrayList<SearchInfo> tempData;

		public QueryRunnable(String keyword, ArrayList<SearchInfo> tempData) {
			this.keyword = keyword;
			this.tempData = tempData;
		}

		/**
		 * Thread.interrupted() is checked only after the query returns, so an interrupt does not
		 * stop a running query; it only keeps the stale result from being posted. The line rows
		 * travel along in the bundle.
		 */
		public void run() {
			final GetFeaturesResult queryResult = DataUtil.excute_geoSQL(keyword);
			if (!interrupted()) {
				Message msg = new Message();
				msg.what = 4;
				msg.obj = queryResult;
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", tempData);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
	}

	class TextChange implements TextWatcher {

		public void afterTextChanged(Editable s) {
			// Without a network nothing is queried and the list is left as it is.
			if (!AppUtil.isNetworkAvailable(SearchActivity.this)) {
				showShortToast(getString(R.string.net_error));
			} else {
				if (!StringUtils.isEmptyString(s.toString())) {
					// Upper-casing lets "b1" find names containing "B1". Removing any pending
					// message 3 and posting a new one 500 ms later means a burst of typing
					// triggers a single fetch, after the last keystroke.
					searchText = s.toString().toUpperCase();
					handler.removeMessages(3);
					handler.sendEmptyMessageDelayed(3, 500);
					btnRefresh.setVisibility(View.GONE);
					btnVoice.setVisibility(View.GONE);
				} else {
					btnRefresh.setVisibility(View.GONE);
					btnVoice.setVisibility(View.VISIBLE);
					// Empty text shows the history list again, the one that onResume refreshes.
					listview_result.setAdapter(historySearchInfoAdapter);
				}
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	private TextWatcher textWatcher = new TextChange();

	/**
	 * Interrupts the query thread so a query still running posts no result, and cancels voice
	 * recording.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (searchThread != null) {
			searchThread.interrupt();
		}
		recordUtil.cancel();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the history rows each time the screen resumes.
		if (historySearchInfoAdapter != null) {
			historySearchInfoAdapter.update();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		editSearch.clearFocus();// 防止menu未关闭时切后台再回来，自动弹出键盘
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Fetches the line list at once, with no 500 ms delay; empty text is refused with a toast.
		// Filtering still uses searchText from the last edit.
		case R.id.btn_refresh:
			if (StringUtils.isEmptyString(editSearch.getText().toString())) {
				showShortToast("输入框不可为空");
				return;
			}
			queryAllLine();
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_voice:
			recordUtil.bindEditText(editSearch, btnVoice);
			break;
		}
	}
}
