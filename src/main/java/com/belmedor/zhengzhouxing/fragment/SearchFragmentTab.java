/*
 * Shows the search tab: a keyword box and a voice button that open the search screen, the search
 * history, shortcut buttons, a flipper with up to three news notices, and a list of nearby
 * stations. onCreateView inflates the layout, then findViews binds the views and sets up
 * pull-to-refresh, initEvent wires the listeners and adapters, and getMessage loads the notices.
 * Within this class, nearby stations load only when scroll() or a pull-to-refresh calls
 * getNearStation. The network callbacks replace msgList and nearStationList, and the click handler
 * later passes them to other screens. Station actions are refused while LocationUtil.isLocation is
 * false.
 */
package com.belmedor.zhengzhouxing.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.supermap.android.maps.Point2D;
import com.belmedor.zhengzhouxing.activity.AllLineActivity;
import com.belmedor.zhengzhouxing.activity.AroundStationMapActivity;
import com.belmedor.zhengzhouxing.activity.BuswaitCollectActivity;
import com.belmedor.zhengzhouxing.activity.NearLineActivity;
import com.belmedor.zhengzhouxing.activity.NewsActivity;
import com.belmedor.zhengzhouxing.activity.NewsDetailActivity;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.activity.SearchActivity;
import com.belmedor.zhengzhouxing.activity.StationPassLineActivity;
import com.belmedor.zhengzhouxing.adapter.HistorySearchLinesAdapter;
import com.belmedor.zhengzhouxing.adapter.MainNearStationsAdapter;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.info.MessageItem;
import com.belmedor.zhengzhouxing.info.StationInfo;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.LocationUtil;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.StringUtils;
import com.belmedor.zhengzhouxing.util.ViewUtil;
import com.belmedor.zhengzhouxing.util.WGSTOGCJ02;
import com.belmedor.zhengzhouxing.view.DrawableCenterTextView;
import com.belmedor.zhengzhouxing.view.MyListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxParams;

/**
 * 查询页面
 */
public class SearchFragmentTab extends Fragment {
	/**
	 * Opens the station map screen and is wired to the shared click listener in initEvent.
	 */
	private TextView tvMore;
	private ImageView ivMsgMore;
	private View rootView;
	private TextView keyword;
	private HistorySearchLinesAdapter historySearchInfoAdapter;
	private MyListView listViewHistory;
	private Context context;
	private DrawableCenterTextView btn_line_around;
	private DrawableCenterTextView btn_buswaitCollect;
	private DrawableCenterTextView btn_allline;

	private ViewFlipper flipper;
	/**
	 * Starts empty so the more-news button has a list to serialise before any notice arrives;
	 * getMessage replaces it with each parsed response.
	 */
	private List<MessageItem> msgList = new ArrayList<MessageItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for later use by the listeners and loaders. loadMessage casts it to Activity and
		// saveIsReadNews casts it to BaseActivity, so the host must be a BaseActivity.
		context = getActivity();
	}

	/**
	 * Builds the fragment with the given text stored in its arguments under the key "hello".
	 */
	public static SearchFragmentTab newInstance(String msg) {
		SearchFragmentTab pf = new SearchFragmentTab();
		Bundle bundle = new Bundle();
		bundle.putString("hello", msg);
		pf.setArguments(bundle);
		return pf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_search_tab, container,
				false);

		// The order matters: initEvent uses the views that findViews looks up, so swapping these
		// calls would cause a null pointer error.
		findViews();
		initEvent();
		getMessage();

		return rootView;
	}

	private SwipeRefreshLayout swipeRefreshLayout;
	private ListView nearStationsListView;
	private MainNearStationsAdapter nearStationsAdapter;
	private ScrollView mScrollView;

	/**
	 * Returns the page to the top and reloads the nearby stations, doing the same work as a
	 * pull-to-refresh but without refreshing the news.
	 */
	public void scroll() {
		if (mScrollView != null) {
			mScrollView.scrollTo(0, 0);
		}
		getNearStation();
	}

	private void initEvent() {
		tvMore.setOnClickListener(myClickListener);
		btn_line_around.setOnClickListener(myClickListener);
		btn_buswaitCollect.setOnClickListener(myClickListener);
		btn_allline.setOnClickListener(myClickListener);

		rootView.findViewById(R.id.btn_voice).setOnClickListener(
				myClickListener);
		keyword.setOnClickListener(myClickListener);

		// The history adapter is created here, and upDate only refreshes it once it exists, which
		// is why that method checks for null.
		historySearchInfoAdapter = new HistorySearchLinesAdapter(getActivity());
		listViewHistory.setAdapter(historySearchInfoAdapter);
		/************************* 搜索添加部分 ************************************/

		nearStationsAdapter = new MainNearStationsAdapter(getActivity(),
				nearStationList, 1);
		nearStationsListView.setAdapter(nearStationsAdapter);
		nearStationsListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Opening a station's lines is blocked until a position fix exists, with a
						// toast telling the user to wait.
						if (!LocationUtil.isLocation) {
							Toast.makeText(context, "定位中,请稍后操作",
									Toast.LENGTH_SHORT).show();
							return;
						}
						Intent intent = new Intent(getActivity(),
								StationPassLineActivity.class);
						// Hands the tapped StationInfo to the next screen under the key
						// "stationInfo".
						intent.putExtra("stationInfo",
								nearStationsAdapter.getItem(position));
						startActivity(intent);
					}
				});

		/********************************************************/

		ivMsgMore.setOnClickListener(myClickListener);
	}

	private void findViews() {
		keyword = (TextView) rootView.findViewById(R.id.line_keyword);
		listViewHistory = (MyListView) rootView
				.findViewById(R.id.listView_history);
		btn_line_around = (DrawableCenterTextView) rootView
				.findViewById(R.id.btn_line_around);
		btn_buswaitCollect = (DrawableCenterTextView) rootView
				.findViewById(R.id.btn_buswaitCollect);
		btn_allline = (DrawableCenterTextView) rootView
				.findViewById(R.id.btn_allline);
		flipper = (ViewFlipper) rootView.findViewById(R.id.flipper);
		ivMsgMore = (ImageView) rootView.findViewById(R.id.msg_more);

		/************************* 搜索添加部分 ************************************/
		swipeRefreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipeLayout);
		mScrollView = (ScrollView) rootView.findViewById(R.id.scrollview);
		nearStationsListView = (MyListView) rootView
				.findViewById(R.id.listView_nearstaion);
		// The colours cycle on the refresh spinner, and setProgressViewEndTarget pulls the spinner
		// down to 100 pixels from the top while it refreshes.
		swipeRefreshLayout.setColorSchemeResources(
				com.belmedor.zhengzhouxing.activity.R.color.swipe_color_1,
				com.belmedor.zhengzhouxing.activity.R.color.swipe_color_2,
				com.belmedor.zhengzhouxing.activity.R.color.swipe_color_3,
				com.belmedor.zhengzhouxing.activity.R.color.swipe_color_4);
		swipeRefreshLayout
				.setSize(SwipeRefreshLayout.DEFAULT);
		swipeRefreshLayout.setProgressViewEndTarget(true, 100);
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A pull reloads both the stations and the news. Only getNearStation stops
						// the spinner, in both its success and failure callbacks.
						getNearStation();
						getMessage();// 刷新新闻
					}
				});

		mScrollView.getViewTreeObserver().addOnScrollChangedListener(
				new ViewTreeObserver.OnScrollChangedListener() {
					@Override
					public void onScrollChanged() {
						// Pull-to-refresh is on only while the scroll view is at its top, so
						// dragging down in scrolled content scrolls the view instead of starting a
						// refresh.
						swipeRefreshLayout
								.setEnabled((mScrollView.getScrollY() == 0));
					}
				});

		tvMore = (TextView) rootView.findViewById(R.id.gengduo);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each return to the tab shows the top of the page and reloads the search history, which
		// may have changed on the search screen.
		mScrollView.scrollTo(0, 0);
		upDate();
	}

	/**
	 * 查询历史刷新
	 */
	public void upDate() {
		if (historySearchInfoAdapter != null) {
			historySearchInfoAdapter.update();
		}
	}

	/********************* 获取新闻公告 . *******************/
	private void getMessage() {
		AjaxParams params = new AjaxParams();
		HttpUtils.getSington(getActivity()).post(ServerURL.url_noticeList,
				params, new HttpUtils.ResultCallBack() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(Object t) {
						if (StringUtils.isEmptyString(t.toString()))
							return;

						try {

							Gson gson = new Gson();
							// The parsed list replaces msgList even when it is empty, so the
							// more-news button always sends the latest response.
							msgList = gson.fromJson(t.toString(),
									new TypeToken<List<MessageItem>>() {
									}.getType());

							if (msgList != null && msgList.size() > 0) {
								// Caps the flipper at three notices. For example, 5 notices show 3
								// and 2 notices show 2.
								int msgSize = 3;
								if (msgList.size() < 3) {
									msgSize = msgList.size();
								}
								// Clearing the flipper first means a refresh replaces the old
								// notices instead of adding to them.
								flipper.removeAllViews();
								for (int i = 0; i < msgSize; i++) {
									loadMessage(msgList.get(i));
								}

							}

						} catch (Exception e) {
							// A bad or unparsable response is only logged, so the flipper keeps
							// what it already showed.
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo, String msg) {

					}
				});
	}

	private void loadMessage(final MessageItem item) {
		try {

			// Inflates the notice view with the current activity's theme, taken from
			// ActivityStackControlUtil, so the item matches the screen's styling.
			ContextThemeWrapper themedContext = new ContextThemeWrapper(
					context, ActivityStackControlUtil
							.getMyTheme((Activity) context));

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater = inflater.cloneInContext(themedContext);

			View layout = inflater.inflate(R.layout.custom_scroll_news, null);
			TextView textView = (TextView) layout
					.findViewById(android.support.v4.R.id.title);
			textView.setText(item.getNtitle());
			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Records the notice as read before opening its details, along with the time
					// it was opened.
					saveIsReadNews(item);
					Intent intent = new Intent(getActivity(),
							NewsDetailActivity.class);
					intent.putExtra("massageItem", item);
					intent.putExtra("currentTime", System.currentTimeMillis());
					startActivity(intent);
				}
			});
			// Each call adds one page to the flipper. Any failure while building the view is
			// logged, and that notice is skipped.
			flipper.addView(layout);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按钮点击事件
	 */
	private View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i;
			switch (v.getId()) {
			// Keyword and voice both open SearchActivity. They differ only in the "showvoice"
			// flag, which is false for typing and true for voice.
			case R.id.line_keyword:
				i = new Intent(context, SearchActivity.class);
				i.putExtra("showvoice", false);
				startActivity(i);
				break;

			case R.id.btn_voice:
				i = new Intent(context, SearchActivity.class);
				i.putExtra("showvoice", true);
				startActivity(i);
				break;

			case R.id.gengduo:
				i = new Intent(context, AroundStationMapActivity.class);
				i.putExtra("tag", AroundStationMapActivity.STATIONAROUND);
				// Sends the nearby stations twice, once as a JSON string and once as the list
				// itself, under separate keys.
				String stationsResult = new Gson().toJson(nearStationList);
				i.putExtra("stationsResult", stationsResult);
				i.putExtra("nearStationList", nearStationList);
				startActivity(i);
				break;

			case R.id.btn_allline:
				Intent intent = new Intent(context, AllLineActivity.class);
				// Tells AllLineActivity to show its back control and hide its home control, using
				// View visibility constants.
				intent.putExtra("back", View.VISIBLE);
				intent.putExtra("home", View.GONE);
				startActivity(intent);
				break;
			case R.id.btn_line_around:
				if (!LocationUtil.isLocation) {
					Toast.makeText(context, "定位中,请稍后操作", Toast.LENGTH_SHORT)
							.show();
				} else {
					// An anonymous Intent subclass whose initialiser block adds the current time
					// as an extra.
					startActivity(new Intent(context, NearLineActivity.class) {
						{
							putExtra("currentTime", System.currentTimeMillis());
						}
					});
				}

				break;
			case R.id.btn_buswaitCollect:
				i = new Intent(context, BuswaitCollectActivity.class);
				startActivity(i);
				break;
			case R.id.msg_more:
				i = new Intent(getActivity(), NewsActivity.class);
				// Passes the whole parsed notice list, not just the three shown, as JSON.
				String menuNews = new Gson().toJson(msgList);
				i.putExtra("newsList", menuNews);
				startActivity(i);
				break;
			}
		}
	};

	/****************************************** 搜索添加部分 ************************************************/
	public ArrayList<StationInfo> nearStationList = new ArrayList<StationInfo>();

	public void getNearStation() {
		// Converts the stored GCJ-02 position to WGS-84 before the query. The server gets
		// longitude, latitude and a length of 800 as strings.
		Map<String, Double> map = WGSTOGCJ02.gcj2wgs(
				LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y);
		Point2D geoPoint = new Point2D(map.get("lon").doubleValue(), map.get("lat").doubleValue());
		AjaxParams params = new AjaxParams();
		params.put("lng", "" + geoPoint.x);
		params.put("lat", "" + geoPoint.y);
		params.put("length", "800");
		HttpUtils.getSington(context).post(ServerURL.url_getNearStation,
				params, true, new HttpUtils.ResultCallBack() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(Object t) {
						// The spinner is stopped on both success and failure, so a pull-to-refresh
						// always ends.
						if (swipeRefreshLayout != null) {
							swipeRefreshLayout.setRefreshing(false);
						}
						String response = t.toString();
						Gson gson = new Gson();
						ArrayList<StationInfo> stations;
						try {
							stations = gson
									.fromJson(
											response,
											new TypeToken<List<StationInfo>>() {
											}.getType());

							if (stations != null && stations.size() > 0) {
								// Only a non-empty result replaces the list, so an empty reply
								// keeps the stations shown before.
								nearStationList = stations;

								// Each station gets its rounded distance from the current position
								// before sorting, using StationInfo's own comparison.
								for (int i = 0; i < nearStationList.size(); i++) {
									nearStationList
											.get(i)
											.setDistance(
													getDistance(nearStationList
															.get(i)));
								}
								Collections.sort(nearStationList,
										new StationInfo());

								// The adapter normally exists from initEvent, so the new list is
								// handed over with setData because nearStationList now refers to a
								// different object.
								if (nearStationsAdapter == null) {
									nearStationsAdapter = new MainNearStationsAdapter(
											getActivity(), nearStationList, 1);
									nearStationsListView
											.setAdapter(nearStationsAdapter);
								} else {
									nearStationsAdapter.setData(nearStationList);
								}

								// The list sits inside a ScrollView, so its height is set to fit
								// all rows and the page then returns to the top.
								ViewUtil.updateListViewHeight(nearStationsListView); // 动态设置listview高度
								mScrollView.scrollTo(0, 0);
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable t, int code, String msg) {
						if (swipeRefreshLayout != null) {
							swipeRefreshLayout.setRefreshing(false);
						}
					}
				});
	}

	private void saveIsReadNews(MessageItem item) {
		// Saves the notice through the host activity's database only if no row with its nid exists
		// yet, so repeat taps do not duplicate it.
		if (isReadSaved(item.getNid())) {
		} else {
			((BaseActivity) context).finalDb.save(item);
		}
	}

	/**
	 * 判断是么已经保存
	 * 
	 * @param id
	 * @return
	 */
	private boolean isReadSaved(String id) {
		FinalDb db = FinalDb.create(context);
		// 转义单引号，防止拼接进查询条件
		String safeId = id == null ? null : id.replace("'", "''");
		// True when at least one stored MessageItem has this nid.
		List<MessageItem> infoList = db.findAllByWhere(MessageItem.class,
				"nid ='" + safeId + "'");
		if (infoList.size() > 0) {// 如果已经保存
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Empties the station list when the fragment is destroyed.
		nearStationList.clear();
	}

	/**
	 * 获取距离
	 * 
	 * @param info
	 * @return
	 */
	private int getDistance(StationInfo info) {
		// Converts the current position to WGS-84 the same way getNearStation does, so both
		// distances and the query use one coordinate system.
		Map<String, Double> map = WGSTOGCJ02.gcj2wgs(
				LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y);
		Point2D geoPoint = new Point2D(map.get("lon").doubleValue(), map.get("lat").doubleValue());

		double distanceDouble = LocationUtil.getDistance(geoPoint.x,
				geoPoint.y, info.getLng(), info.getLat());
		// Rounds to a whole number with DecimalFormat's default half-even rounding and no
		// grouping. For example, 123.6 formats as "124", and the method returns 124.
		DecimalFormat df = new DecimalFormat("######0");
		return Integer.parseInt(df.format(distanceDouble));
	}
}
