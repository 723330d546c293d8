/*
 * Lists bus lines near the stored position and opens the waiting screen for a chosen one. init
 * passes LocationUtil's GCJ-02 point through gcj2wgs, and queryNearLine posts it with a length of
 * 800. The parsed reply fills nearLineInfoList, shown ten rows at a time until a footer reveals
 * the rest. MultiStateView switches between loading, content and error, and tapping its error or
 * empty view repeats the query. Tapping a line saves it to the search history before opening
 * BusWaitActivity, and each reply is reported with its click-to-response time.
 */
package com.belmedor.zhengzhouxing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.supermap.android.maps.Point2D;
import com.belmedor.zhengzhouxing.AppContext;
import com.belmedor.zhengzhouxing.adapter.NearLineAdapter;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.info.NearLineInfo;
import com.belmedor.zhengzhouxing.info.SearchInfo;
import com.belmedor.zhengzhouxing.info.StatisticalData;
import com.belmedor.zhengzhouxing.util.Constants;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.HttpUtils.ResultCallBack;
import com.belmedor.zhengzhouxing.util.LocationUtil;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.Utils;
import com.belmedor.zhengzhouxing.util.WGSTOGCJ02;
import com.belmedor.zhengzhouxing.view.MultiStateView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

public class NearLineActivity extends BaseActivity implements OnClickListener {
	Button btnBack;
	private Context context;
	/**
	 * Start of the timed statistic: the launching intent's currentTime extra, or now if it is
	 * absent. Each retry tap resets it to now.
	 */
	private long currentTime;
	private MultiStateView mMultiStateView;
	private ListView listview_result;
	private NearLineAdapter busWaitNearAdapter;
	private List<NearLineInfo> nearLineInfoList = new ArrayList<NearLineInfo>();
	/**
	 * One record is reused for every reply; each finally block overwrites its fields before
	 * posting it.
	 */
	StatisticalData statisticalData = new StatisticalData();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.setMyTheme(this);
		this.context = this;
		setContentView(R.layout.activity_near_line);
		getViews();
		init();
	}

	private void init() {

		btnBack.setOnClickListener(this);

		mMultiStateView = (MultiStateView) findViewById(R.id.multiStateView);
		mMultiStateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(layoutClick);
		mMultiStateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(layoutClick);

		listview_result.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes nearLineInfoList directly. This matches the adapter because
				// both the first-ten sublist and the full list start at index 0.
				NearLineInfo nearlineinfo = nearLineInfoList.get(position);
				SearchInfo searchLine = new SearchInfo();
				searchLine.setName(nearlineinfo.getLineName());
				addHistoryLine(searchLine);
				
				Bundle bundle = new Bundle();
				bundle.putLong("currentTime", System.currentTimeMillis());
				bundle.putString("name", nearlineinfo.getLineName());
				bundle.putInt("isUpDown", nearlineinfo.getIsUpDown());
				bundle.putInt("stationNum", -1);
				openActivity(BusWaitActivity.class, bundle);
			}
		});

		// The returned map's lon and lat become the point's x and y, which queryNearLine sends as
		// lng and lat.
		Map<String, Double> wgsPoint = WGSTOGCJ02.gcj2wgs(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y);
		Point2D location = new Point2D(wgsPoint.get("lon"), wgsPoint.get("lat"));
		currentTime = getIntent().getLongExtra("currentTime", System.currentTimeMillis());
		queryNearLine(location);
	}

	private void getViews() {
		listview_result = (ListView) findViewById(R.id.listView_result);
		btnBack = (Button) findViewById(R.id.btn_back);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 请求周边线路
	 */
	protected void queryNearLine(Point2D location) {
		AjaxParams params = new AjaxParams();
		params.put("lng", location.x + "");
		params.put("lat", location.y + "");
		params.put("length", "800");
		HttpUtils.getSington(context).post(ServerURL.url_getNearLine, params, new ResultCallBack() {
			@Override
			public void onSuccess(Object result) {
				AppContext.printLog("线路平均速度和畅行指数,周边线路返回报文:" + result.toString());
				try {
					String responseResult = result.toString();
					Gson gson = new Gson();
					nearLineInfoList = gson.fromJson(responseResult, new TypeToken<List<NearLineInfo>>() {
					}.getType());
					// A null result (for example from an empty body), an empty list or a body that
					// does not parse shows the ERROR view, not EMPTY. Tapping that view retries.
					if (nearLineInfoList != null && nearLineInfoList.size() >= 1) {
						mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
						// Lists longer than ten start truncated: with 15 lines, the adapter gets
						// subList(0, 10) plus the footer. Tapping the footer removes it and swaps
						// in an adapter over all 15.
						if (nearLineInfoList.size() > 10) {
							final View footerView = View.inflate(context, R.layout.more_view, null);
							listview_result.addFooterView(footerView);
							footerView.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									listview_result.removeFooterView(footerView);
									busWaitNearAdapter = new NearLineAdapter(context, nearLineInfoList);
									listview_result.setAdapter(busWaitNearAdapter);
								}
							});
							busWaitNearAdapter = new NearLineAdapter(context, nearLineInfoList.subList(0, 10));
						} else {
							busWaitNearAdapter = new NearLineAdapter(context, nearLineInfoList);
						}
						listview_result.setAdapter(busWaitNearAdapter);
					} else {
						mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
				} finally {
					// Runs after content, error and parse failures alike, so every reply is
					// counted and timed. sendStatistics gets 0 as its last argument here and 1 in
					// onFailure.
					Utils.sendStatistics(NearLineActivity.this, "1", "0");
					statisticalData.setClickTime(currentTime);
					statisticalData.setType("周边线路");
					statisticalData.setResponseTime(System.currentTimeMillis());
					Utils.postStatisticalData(NearLineActivity.this, statisticalData);
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A failed request shows the error view, whose tap retries, and sends only the
				// short statistic, not the timed record.
				mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
				Utils.sendStatistics(NearLineActivity.this, "1", "1");
			}

			@Override
			public void onStart() {
				// Shown on retries too, since layoutClick calls queryNearLine again.
				mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 点击刷新布局
	 */
	View.OnClickListener layoutClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// LocationUtil's point is read again, so a retry uses the position stored at tap time,
			// not the one from init.
			Map<String, Double> wgsPoint = WGSTOGCJ02.gcj2wgs(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y);
			Point2D location = new Point2D(wgsPoint.get("lon"), wgsPoint.get("lat"));
			currentTime = System.currentTimeMillis();
			queryNearLine(location);
		}
	};

	/**
	 * 搜索保存查询记录 通知首页广播
	 */
	private void addHistoryLine(SearchInfo searchLine) {
		searchLine.setType(0);
		// A new name is saved, and a broadcast tells the main screen's search fragment to refresh.
		// A known name is deleted and saved again without a broadcast, which leaves one row per
		// name.
		if (!hisrotyIssaved(searchLine.getName())) {
			finalDb.save(searchLine);
			Intent updateIntent = new Intent(Constants.updateBroadcast);
			updateIntent.putExtra("fragmenttag", "searchFragment");
			context.sendBroadcast(updateIntent);
		} else {
			finalDb.deleteByWhere(SearchInfo.class, "name = '" + escapeSql(searchLine.getName()) + "'");
			finalDb.save(searchLine);
		}
	}

	private boolean hisrotyIssaved(String strName) {
		List<SearchInfo> search = finalDb.findAllByWhere(SearchInfo.class, "name = '" + escapeSql(strName) + "'");
		// Any row with that name counts, whatever its type.
		return search.size() > 0;
	}

	// 转义单引号,避免线路名破坏SQL语句
	private static String escapeSql(String value) {
		// Doubling single quotes keeps a name such as A'B inside the literal as 'A''B'. A null
		// name stays null and concatenates as the text null.
		return value == null ? null : value.replace("'", "''");
	}
}
