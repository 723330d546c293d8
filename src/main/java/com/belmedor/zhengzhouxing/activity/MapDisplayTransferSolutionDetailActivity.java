/*
 * Shows one transit plan from a transfer search on a SuperMap map, with a step list beneath it.
 * onCreate finds the views and then calls initEvent, which reads the "solutionsResult" and
 * "position" extras and picks that plan's segments. It fills the step list, builds a sliding pager
 * with one page per plan, and draws the segments on the map 1.5 s later. Turning a pager page
 * swaps the shared paths field, rebuilds the list and redraws the map. Bus legs fetch their line's
 * stations over HTTP to fill the stops passed through. A broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, moves the user's location marker.
 */
package com.belmedor.zhengzhouxing.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.supermap.android.maps.DefaultItemizedOverlay;
import com.supermap.android.maps.LayerView;
import com.supermap.android.maps.LineOverlay;
import com.supermap.android.maps.MapView;
import com.supermap.android.maps.OverlayItem;
import com.supermap.android.maps.PointOverlay;
import com.supermap.android.maps.Util;
import com.belmedor.zhengzhouxing.AppContext;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.info.AllLineInfo;
import com.belmedor.zhengzhouxing.info.BusState;
import com.belmedor.zhengzhouxing.info.LineInfo;
import com.belmedor.zhengzhouxing.util.AppUtil;
import com.belmedor.zhengzhouxing.util.Constants;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.HttpUtils.ResultCallBack;
import com.belmedor.zhengzhouxing.util.LocationUtil;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.StringUtils;
import com.belmedor.zhengzhouxing.util.TrafficTransferUtil.PathsResult;
import com.belmedor.zhengzhouxing.util.TrafficTransferUtil.SinglePath;
import com.belmedor.zhengzhouxing.util.TrafficTransferUtil.SolutionsResult;
import com.belmedor.zhengzhouxing.util.ViewUtil;
import com.belmedor.zhengzhouxing.view.AbSlidingPlayView;
import com.belmedor.zhengzhouxing.view.AbSlidingPlayView.AbOnChangeListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Implements OnClickListener so the back, zoom-in, zoom-out and location buttons all go through
 * the single switch in onClick.
 */
public class MapDisplayTransferSolutionDetailActivity extends BaseActivity implements OnClickListener {
	private Button btnBack;
	private MapView mapView = null;
	private LayerView baseLayerView;
	private Intent intent;
	private AbSlidingPlayView mSlidingPlayView;
	/**
	 * Holds every plan from the search; groupNames gives the page order, and pathsResults is keyed
	 * by those same group names.
	 */
	private SolutionsResult solutionsResult;
	private LinearLayout view_layout;
	/**
	 * Index of the plan to show first, from the "position" extra; it defaults to 0 and must be a
	 * valid index into groupNames.
	 */
	private int selectPosition;
	private LinearLayout lv_changeResult;
	/**
	 * Segments of the plan now on screen; page changes replace it, and the delayed map draw reads
	 * it.
	 */
	private ArrayList<SinglePath> paths;
	/**
	 * Holds the clickable markers for segment starts and the trip's start and end; clicking a
	 * marker with a non-empty title shows that title as a toast.
	 */
	private DefaultItemizedOverlay defaultItemizedOverlay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.setMyTheme(this);
		setContentView(R.layout.activity_map_display_transfer_solution_detail);

		// getViews must run first, because initEvent uses btnBack, mapView, view_layout and
		// lv_changeResult and would get null without it.
		getViews();
		initEvent();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.busstateupdateBroadcast);
		intentFilter.addAction(Constants.locationBroadcast);
		// The receiver handles both location and bus-state broadcasts; onDestroy unregisters it,
		// so the two calls stay paired.
		registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// The map is destroyed on a separate thread, so the UI thread does not wait for it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mapView != null) {
					mapView.destroy();
				}
			}

		}).start();
		// Stopping each waiter removes its pending Handler message, so no refresh can run after
		// the activity is gone.
		for (BuswaitThread buswaitThread : busWaitThreadList) {
			buswaitThread.stop();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 获取控件引用
	 */
	private void getViews() {
		btnBack = (Button) this.findViewById(R.id.btn_back);
		Drawable marker = this.getResources().getDrawable(R.drawable.station_poi);// 设置默认的气泡图
		defaultItemizedOverlay = new DefaultItemizedOverlay(marker);
		mapView = (MapView) this.findViewById(R.id.mapview);
		view_layout = (LinearLayout) findViewById(R.id.view_layout);
		lv_changeResult = (LinearLayout) findViewById(R.id.lv_changeResult);
	}

	@SuppressLint("NewApi")
	private void initEvent() {
		// 点击
		defaultItemizedOverlay
				.setOnClickListener(new com.supermap.android.maps.ItemizedOverlay.OnClickListener() {
					@Override
					public void onClicked(com.supermap.android.maps.ItemizedOverlay itemizedOverlay, OverlayItem item) {
						if (!StringUtils.isEmptyString(item.getTitle())) {
							showShortToast(item.getTitle());
						}
					}
				});
		intent = getIntent();
		mapView.setClickable(true);
		baseLayerView = new LayerView(this);
		baseLayerView.setURL(ServerURL.url_map);
		//设置地图比例尺
		baseLayerView.setScales(Constants.MAPSCALES);
		mapView.addLayer(baseLayerView);
		//地图放大不使用系统自带的放大缩小组件
		mapView.setBuiltInZoomControls(false);
		mapView.setCacheSize(150);
		
		// Puts the location marker at the current GCJ-02 position, converted from
		// longitude/latitude to Mercator as the map expects.
		locationOverlay.setData(Util.lonLat2Mercator(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y));
		locationOverlay.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_geo));
		// The contains check keeps the location overlay from being added to the overlay list
		// twice.
		if (!mapView.getOverlays().contains(locationOverlay)) {
			mapView.getOverlays().add(locationOverlay);
		}
		btnBack.setOnClickListener(this);
		// The zoom and location buttons are hidden, but they still get listeners, so they work if
		// a layout or later code shows them.
		findViewById(R.id.btn_zoomin).setVisibility(View.GONE);
		findViewById(R.id.btn_zoomout).setVisibility(View.GONE);
		findViewById(R.id.location).setVisibility(View.GONE);

		findViewById(R.id.btn_zoomin).setOnClickListener(this);
		findViewById(R.id.btn_zoomout).setOnClickListener(this);
		findViewById(R.id.location).setOnClickListener(this);

		selectPosition = intent.getIntExtra("position", 0);
		solutionsResult = (SolutionsResult) intent.getSerializableExtra("solutionsResult");
		// Initial zoom level; the base layer's scales come from Constants.MAPSCALES, set above.
		mapView.getController().setZoom(10);  // 设置地图放大的初始比例尺值
		// Finds the plan in two steps: the position gives a group name, and that name is the key
		// into pathsResults. For example, position 1 gives groupNames.get(1), then the paths of
		// that name's entry.
		paths = (ArrayList<SinglePath>) solutionsResult.pathsResults.get(solutionsResult.groupNames.get(selectPosition)).paths;
		addPaths(paths, lv_changeResult, busWaitThreadList);
		setmSlidingPlayView();
		// The first map draw waits 1.5 s, after the step list and pager are built; it uses the
		// paths field as it stands when the runnable runs.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				drawtransitOnMap(paths);
			}
		},1500);//延迟1.5秒
	}

	/**
	 * 创建ViewPager
	 */
	private void setmSlidingPlayView() {
		// Each page shows one plan's title and route text; turning to a page swaps the list and
		// the map to that plan.
		mSlidingPlayView = new AbSlidingPlayView(context);
		mSlidingPlayView.setOnPageChangeListener(new AbOnChangeListener(){
			@Override
			public void onChange(int position) {
				// The page index maps to a group name and then to its PathsResult, in the same way
				// as the first lookup in initEvent.
				PathsResult pathsResult = solutionsResult.pathsResults.get(solutionsResult.groupNames.get(position));
				paths = (ArrayList<SinglePath>) pathsResult.paths;
				addPaths(paths,lv_changeResult,busWaitThreadList);
				drawtransitOnMap(paths);//更新地图上要显示的图形
				// Runs after addPaths, which has already cleared busWaitThreadList, so it stops
				// whatever the list holds at that moment.
				for (BuswaitThread buswaitThread : busWaitThreadList) {
					buswaitThread.stop();
				}
			}

		});

		View mPlayView = View.inflate(context, R.layout.play_view_item, null);
		mPlayView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// 添加每个乘车方案的页面
		for (int i = 0; i < solutionsResult.groupNames.size(); i++) {
			// Each page is labelled "乘车方案" plus a 1-based number; index 0 shows "乘车方案1". The
			// second text is the group name.
			View mPlayView1 = View.inflate(context, R.layout.play_view_item, null);
			TextView textView1 = (TextView) mPlayView1.findViewById(R.id.textView1);
			TextView textView2 = (TextView) mPlayView1.findViewById(R.id.textView2);
			TextView tv_navigator = (TextView) mPlayView1.findViewById(R.id.iv_navigator);
			String groupNames = solutionsResult.groupNames.get(i);
			textView1.setText("乘车方案"+(i+1));
			textView2.setText(groupNames);
			ArrayList<SinglePath> paths = (ArrayList<SinglePath>) solutionsResult.pathsResults.get(solutionsResult.groupNames.get(i)).paths;
			// 自定义导航
			tv_navigator.setOnClickListener(new FullNavigatorOnClickListener(paths));
			// Pages are added in groupNames order, so a page index is also a group index.
			mSlidingPlayView.addView(mPlayView1);
		}
		// 添加切换布局
		view_layout.addView(mSlidingPlayView, ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT);
		// Opens the pager on the plan the user picked on the previous screen.
		mSlidingPlayView.setCurrentItem(selectPosition);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_zoomin:
			mapView.zoomIn();
			break;
		case R.id.btn_zoomout:
			mapView.zoomOut();
			break;
		case R.id.location:
			// Centers only when a position fix exists; without one the button does nothing.
			if(LocationUtil.geoPointGCJ02!=null){
				mapView.getController().setCenter(Util.lonLat2Mercator(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y));
			}
			break;
		default:
			break;
		}
	}

	private void drawtransitOnMap(ArrayList<SinglePath> paths) {
		// Clearing every overlay also removes the location marker. The next location broadcast
		// adds it back through the receiver's contains check.
		mapView.getOverlays().clear();
		// 添加完成自定义监听器
		defaultItemizedOverlay
				.setOnClickListener(new com.supermap.android.maps.ItemizedOverlay.OnClickListener() {
					@Override
					public void onClicked(
							com.supermap.android.maps.ItemizedOverlay itemizedOverlay,
							OverlayItem item) {
						if (!StringUtils.isEmptyString(item.getTitle())) {
							showShortToast(item.getTitle());
						}
					}
				});
		// Drops the markers of the previous plan before this plan's markers are added.
		defaultItemizedOverlay.clear();
		for (int i = 0; i < paths.size(); i++) {
			SinglePath singlePath = paths.get(i);
			LineOverlay polyline = new LineOverlay();
			// Every segment is drawn as a 13-pixel anti-aliased stroke, with no vertex dots.
			Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setStrokeWidth(13.0f);
			linePaint.setAntiAlias(true);
			// Walking segments are green; bus and metro segments use line_color.
			linePaint.setColor(this.getResources().getColor(singlePath.isWalk ? R.color.green : R.color.line_color));
			polyline.setLinePaint(linePaint);
			polyline.setShowPoints(false);
			polyline.setData(singlePath.points);
			mapView.getOverlays().add(polyline);
			OverlayItem overlayItem = new OverlayItem(singlePath.startPoint,
					singlePath.path, "");
			// lineType 0 gets the bus icon and any other value the metro icon; walking segments
			// then replace either with the step icon.
			overlayItem.setMarker(getResources().getDrawable(singlePath.lineType == 0 ? R.drawable.bus : R.drawable.metro));
			if (singlePath.isWalk)
				overlayItem.setMarker(getResources().getDrawable(R.drawable.step));
			defaultItemizedOverlay.addItem(overlayItem);
			// Only the first segment adds the start bubble and moves the camera to it. The null
			// checks skip this when the segment has no start point.
			if (i == 0 && singlePath.startPoint != null && mapView.getController() != null) {
				OverlayItem overlayItem2 = new OverlayItem(singlePath.startPoint,
						singlePath.path, "");
				overlayItem2.setMarker(getResources().getDrawable(R.drawable.bubble_start));
				defaultItemizedOverlay.addItem(overlayItem2);
				mapView.getController().animateTo(singlePath.startPoint);
			}
			// 增加终点
			if (i == (paths.size() - 1)) {
				// Only the last segment adds the "到达终点" bubble at its endPoint. With one segment,
				// that segment gets both bubbles.
				OverlayItem overlayItem2 = new OverlayItem(singlePath.endPoint,"到达终点", "");
				overlayItem2.setMarker(getResources().getDrawable(R.drawable.bubble_end));
				defaultItemizedOverlay.addItem(overlayItem2);
			}
		}
		// The itemized overlay is added back only if it is missing, because the clear above
		// removed it.
		if(!mapView.getOverlays().contains(defaultItemizedOverlay)){
			mapView.getOverlays().add(defaultItemizedOverlay);
		}
		mapView.invalidate();
	}

	private void addPaths(List<SinglePath> paths, LinearLayout lv_changeResult, List<BuswaitThread> busWaitThreadList) {

		// The list is rebuilt from scratch for each plan: a start row, one row per segment, and an
		// end row.
		lv_changeResult.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 起点
		View view0 = inflater.inflate(
				R.layout.adapter_transfer_solution_detail, null);
		ImageView imageView_type = (ImageView) view0
				.findViewById(R.id.imageView_type);
		imageView_type
				.setImageResource(R.drawable.fromto_bus_detail_start_icon);
		TextView textView1 = (TextView) view0.findViewById(R.id.textView1);
		textView1.setText(solutionsResult.startInfo.getName());
		ImageView iv_navigator = (ImageView) view0
				.findViewById(R.id.iv_navigator);
		iv_navigator.setVisibility(View.GONE);
		lv_changeResult.addView(view0);
		// Clears the waiter list here, so waiters from the previous plan are no longer referenced
		// by it.
		busWaitThreadList.clear();
		// 步骤信息
		for (int i = 0; i < paths.size(); i++) {
			final SinglePath singlePath = paths.get(i);
			if (singlePath.isWalk) {
				View view = inflater.inflate(R.layout.adapter_transfer_solution_detail, null);
				TextView tv_name = (TextView) view
						.findViewById(R.id.textView1);
				ImageView iv_icon = (ImageView) view
						.findViewById(R.id.imageView_type);
				iv_navigator = (ImageView) view.findViewById(R.id.iv_navigator);
				iv_icon.setImageResource(R.drawable.default_path_pathinfo_foot_normal);
				tv_name.setText(singlePath.path);
				// Reads the distance from text such as "步行120米": removing "步行" and "米" leaves
				// "120". Text that is not a number throws NumberFormatException. Both branches
				// hide the navigator icon.
				if (Integer.parseInt(singlePath.path.replace("步行", "").replace("米", "")) <= 80) {
					iv_navigator.setVisibility(View.GONE);
				} else {
					iv_navigator.setVisibility(View.GONE);
					iv_navigator.setOnClickListener(null);
				}
				lv_changeResult.addView(view);
			} else {
				View view = inflater.inflate(
						R.layout.adapter_transfer_solution_detail2, null);
				TextView tv_linename = (TextView) view
						.findViewById(R.id.tv_linename);
				TextView tv_start = (TextView) view.findViewById(R.id.tv_start);
				TextView tv_lineinfo = (TextView) view.findViewById(R.id.tv_lineinfo);
				TextView tv_end = (TextView) view.findViewById(R.id.tv_end);
				final TextView tv_pass = (TextView) view.findViewById(R.id.tv_pass);
				TextView tv_endstation = (TextView) view.findViewById(R.id.tv_endstation);
				CheckBox cb_num = (CheckBox) view.findViewById(R.id.cb_num);
				LinearLayout layout_bus = (LinearLayout) view.findViewById(R.id.layout_bus);
				// Only lineType 0 (bus) legs query the stations they pass; other legs get no
				// expand toggle.
				if (singlePath.lineType == 0) {
					new stationQueryThread(singlePath, tv_pass,tv_lineinfo);
					// 是相邻站-相邻站是不去判断是否有途经站
					if (singlePath.passStopCount != 2) {
						// The checkbox shows or hides the list of stops passed through. A
						// passStopCount of 2 means adjacent stops, so there is nothing to expand.
						cb_num.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								tv_pass.setVisibility(isChecked == true? View.VISIBLE : View.GONE);
							}

						});
					} else {
						// Removing the compound drawables hides the expand arrow for legs that
						// cannot expand.
						cb_num.setCompoundDrawables(null, null, null, null);
					}
				} else {
					cb_num.setCompoundDrawables(null, null, null, null);
				}
				// passStopCount counts both end stops, so a value of 4 shows "3站", meaning three
				// hops.
				cb_num.setText((singlePath.passStopCount - 1) + "站");
				tv_linename.setText(singlePath.lineName);
				tv_start.setText(singlePath.startStopName);
				tv_end.setText(singlePath.endStopName);// 到达站名
				tv_endstation.setText(singlePath.endStation);
				lv_changeResult.addView(view);
			}
		}
		// 终点
		View view2 = inflater.inflate(R.layout.adapter_transfer_solution_detail, null);
		ImageView imageView_type2 = (ImageView) view2.findViewById(R.id.imageView_type);
		imageView_type2.setImageResource(R.drawable.fromto_bus_detail_end_icon);
		TextView textView12 = (TextView) view2.findViewById(R.id.textView1);
		iv_navigator = (ImageView) view2.findViewById(R.id.iv_navigator);
		iv_navigator.setVisibility(View.GONE);
		textView12.setText(solutionsResult.endInfo.getName());
		lv_changeResult.addView(view2);
	}

	/**
	 * Despite the name, this is not a thread: the constructor starts an async line query whose
	 * callback fills the pass-stop and line-info views of one row.
	 */
	class stationQueryThread{
		SinglePath singlePath;
		TextView tv_pass;
		TextView tvLineinfo;
		private LineInfo lineInfo;

		public stationQueryThread(SinglePath singlePath, TextView tv_pass, TextView tv_lineinfo) {
			this.singlePath = singlePath;
			this.tv_pass = tv_pass;
			this.tvLineinfo = tv_lineinfo;
			queryLine(singlePath.lineName, singlePath.isUpDown);
		}

		private void queryLine(@NonNull String lineName, int isUpDown) {
			// The server expects a line number, so the display name is first mapped through
			// AllLineInfo.
			String lineNo= AllLineInfo.getLineNoByLineName(lineName);
			final AjaxParams params = new AjaxParams();
			params.put("lineNo", lineNo);
			params.put("isUpDown", isUpDown+"");
			// Each bus row makes its own request; callbacks may finish in any order, but each one
			// writes only to the views it captured.
			HttpUtils.getSington(context).post(ServerURL.url_getLine, params, true, new ResultCallBack() {
				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(Object t) {
					try {
						AppContext.printLogTest(ServerURL.url_getLine + "?" + params.toString() + "的报文:" + t.toString());
						Gson gson=new Gson();
						lineInfo= gson.fromJson(t.toString(), LineInfo.class);
						if (null != lineInfo) {
							StringBuffer buffer=new StringBuffer();
							// Lists only the stations strictly between boarding and alighting.
							// With startIndex 2 and endIndex 5 it lists stations 3 and 4,
							// separated by a blank line with none after the last.
							for (int i = singlePath.startIndex+1; i < singlePath.endIndex; i++) {
								buffer.append(lineInfo.getStations().get(i).getStationName()+"\n");
								if (i!=singlePath.endIndex-1) {
									buffer.append("\n");
								}
							}
							tv_pass.setText(buffer.toString());
							// Shows only the text before the first ";" of the line description.
							tvLineinfo.setText(getExtra(lineInfo.getLineInfo()));
						} else {
							tv_pass.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						// Any parse or index error hides the pass-stop list instead of showing a
						// partial one.
						tv_pass.setVisibility(View.GONE);
					}
				}

				@Override
				public void onFailure(Throwable arg0, int arg1, String arg2) {
					tv_pass.setVisibility(View.GONE);
				}
			});

		}

		/**
		 * Returns the part before the first ";" when splitting gives more than one piece: "a;b"
		 * gives "a". A trailing ";" alone, as in "a;", splits into one piece, so the whole string
		 * is returned.
		 */
		private String getExtra(String str){
			String[] split = str.split(";");
			if(split.length>1){
				return split[0];
			}else{
				return str;
			}
		}

	}

	/**
	 * 查询等车
	 */
	List<BuswaitThread> busWaitThreadList =new ArrayList<BuswaitThread>();
	/**
	 * Not a thread: it polls arrival data for one bus leg through a Handler on the main thread,
	 * and draws up to three approaching buses into layout_bus.
	 */
	class BuswaitThread {
		LinearLayout layout_bus;
		SinglePath singlePath;
		Handler handler;

		public BuswaitThread(SinglePath singlePath, LinearLayout layout_bus) {
			this.singlePath = singlePath;
			this.layout_bus = layout_bus;
			// Every message on this handler triggers a fetch, so one message in flight gives one
			// request.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					getBusState();
				}
			};
			// The first fetch is queued at once; later fetches are scheduled by the response
			// callbacks.
			handler.sendEmptyMessage(0);
		}

		/**
		 * Removing queued messages and nulling handler stop the polling. A response still in
		 * flight sees the null and does not reschedule.
		 */
		public void stop() {
			// 防止闪退
			if (null != handler) {
				handler.removeMessages(0);
				handler = null;
			}
		}

		public void getBusState() {
			String lineNo=AllLineInfo.getLineNoByLineName(singlePath.lineName);
			final AjaxParams params = new AjaxParams();
			params.put("lineNo", lineNo);
			params.put("isUpDown", singlePath.isUpDown+"");
			HttpUtils.getSington(context).post(ServerURL.url_WaitBusLine,
                    params, new ResultCallBack() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(Object t) {
                            // An empty body or the literal "null" means there is no data; the
                            // placeholder is shown and polling stops, because it returns before
                            // rescheduling.
                            if (StringUtils.isEmptyString(t.toString())
                                    || "null".equals(t.toString())) {
                                setTxtWaitBus();
                                return;
                            }
                            JSONObject object;
                            List<BusState> busystatelist = new ArrayList<BusState>();
                            try {
                                object = new JSONObject(t.toString());
                                // A missing "bus" key is treated like empty data, and polling also
                                // stops here.
                                if (!object.has("bus")) {
                                    setTxtWaitBus();
                                    return;
                                }
                                String vehicle = object.optString("bus");
                                Gson gson = new Gson();
                                List<BusState> vehicleList = gson.fromJson(vehicle,
                                        new TypeToken<List<BusState>>() {
                                        }.getType());
                                if (vehicleList != null && vehicleList.size() > 0) {
                                    layout_bus.removeAllViews();
                                    // Sorts by labelNo from highest to lowest, and on equal
                                    // labelNo puts lower onStation first. Buses with labelNo 5 and
                                    // 3 come out 5 then 3.
                                    Collections.sort(vehicleList,
                                            new Comparator<BusState>() {
                                                @Override
                                                public int compare(BusState lhs,
                                                        BusState rhs) {
                                                    int labelNo = rhs.labelNo
                                                            - lhs.labelNo;
                                                    if (labelNo == 0) {
                                                        labelNo = lhs.onStation
                                                                - rhs.onStation;
                                                    }
                                                    return labelNo;
                                                }
                                            });
                                    for (BusState info : vehicleList) {
                                        // Keeps buses still before the waiting stop (labelNo
                                        // between 1 and waitingIndex−1), plus a bus at the waiting
                                        // stop whose onStation is 1. With waitingIndex 6, labelNo
                                        // 5 qualifies, and labelNo 6 qualifies only when onStation
                                        // is 1.
                                        if ((info.labelNo < singlePath.waitingIndex && info.labelNo > 0)
                                                || (info.labelNo == singlePath.waitingIndex && info.onStation == 1)) {
                                            // Because of the sort, the first three kept buses are
                                            // the ones nearest the waiting stop; the loop ends
                                            // once three are collected.
                                            if (busystatelist.size() < 3){
                                                busystatelist.add(info);
                                            }else{
                                                break;
                                            }
                                        } else {
                                            continue;
                                        }
                                    }
                                    if (busystatelist.size() == 0) {
                                        setTxtWaitBus();
                                        return;
                                    }
                                    for (BusState busState : busystatelist) {
                                        // Stops left to wait: with waitingIndex 6 and labelNo 5 it
                                        // is 1, shown as "1站"; 0 shows "进站" with the arriving
                                        // icon.
                                        int stopsLeft = singlePath.waitingIndex - busState.labelNo;
                                        if (stopsLeft >= 0) {
                                            View busView = stopsLeft > 0 ? ViewUtil.getView2(stopsLeft + "站", MapDisplayTransferSolutionDetailActivity.this, R.drawable.bus_nor) : ViewUtil.getView2("进站", MapDisplayTransferSolutionDetailActivity.this, R.drawable.bus_jinzhan);
                                            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                                            layout_bus.addView(busView, layoutParams);
                                        }
                                    }
                                } else {
                                    setTxtWaitBus();
                                }
                            } catch (Exception e) {
                                // A parse error returns before the reschedule below, so polling
                                // ends for this leg.
                                e.printStackTrace();
                                return;
                            }
                            // After a successful draw, the next poll is set 15 s later;
                            // removeMessages first keeps only one poll pending.
                            if (null != handler) {
                                handler.removeMessages(0);
                                handler.sendEmptyMessageDelayed(0, 15 * 1000);
                            }
                        }

                        /**
                         * 暂无车辆数据
                         */
                        private void setTxtWaitBus() {
                            // Adds the "暂无车辆数据" label to layout_bus without removing its existing
                            // children.
                            TextView textView = new TextView(
                                    MapDisplayTransferSolutionDetailActivity.this);
                            textView.setTextColor(ContextCompat.getColor(MapDisplayTransferSolutionDetailActivity.this,R.color.green));
                            textView.setTextSize(13);
                            textView.setText("暂无车辆数据");
                            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            layout_bus.addView(textView, layoutParams);
                        }

                        @Override
                        public void onFailure(Throwable arg0, int arg1, String arg2) {
                            // A network failure keeps polling at the same 15 s interval.
                            if (null != handler) {
                                handler.removeMessages(0);
                                handler.sendEmptyMessageDelayed(0, 15 * 1000);
                            }
                        }
                    });
		}
	}

	/**
	 * Starts turn-by-turn guidance for one plan; each pager page gets its own instance holding
	 * that plan's segments.
	 */
	private class FullNavigatorOnClickListener implements OnClickListener {
		private List<SinglePath> paths;

		public FullNavigatorOnClickListener(List<SinglePath> paths) {
			this.paths = paths;
		}

		@Override
		public void onClick(View v) {
			// A null or empty segment list shows an error toast instead of starting guidance.
			if (null != paths && paths.size() > 0) {
				// Without GPS/AGPS on, it opens the system location settings and returns; guidance
				// starts only on a later tap.
				if (!AppUtil.isGPSAGPSOpen(MapDisplayTransferSolutionDetailActivity.this)) {
					showLongToast("请开启手机GPS和AGPS");
					// 转到手机设置界面，用户设置GPS
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
					return;
				}
				Bundle bundle=new Bundle();
				// Passes the segments as a Serializable under "paths", with isAutoTransfer true,
				// to the guidance screen.
				bundle.putSerializable("paths", (Serializable) paths);
				bundle.putBoolean("isAutoTransfer", true);
				openActivity(MapDisplayFromTransferSolutionDetailActivity.class,bundle);
			} else {
				showShortToast("换乘方案有误，请确认！");
			}
		}
	}

	/**
	 * Created when the field is initialized, before onCreate, so initEvent and the receiver can
	 * use it at any time.
	 */
	private PointOverlay locationOverlay = new PointOverlay();

	/**
	 * Handles the two actions registered in onCreate. Only the location broadcast changes the map;
	 * the bus-state broadcast is only logged.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			String action = intent.getAction();
			//定位广播
			if (action.equals(Constants.locationBroadcast) && mapView != null) {
				Log.i("MSG", "MapDisplayTransferSolutionDetailActivity 更新地图位置");
				//要显示的我的位置点
				locationOverlay.
                        setData(Util.lonLat2Mercator(LocationUtil.geoPointGCJ02.x,LocationUtil.geoPointGCJ02.y));
				locationOverlay.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_geo));
                if (!mapView.getOverlays().contains(locationOverlay)) {
                    mapView.getOverlays().add(locationOverlay);
                }
                mapView.invalidate();
			} else{
                // Any action other than the location broadcast, here the bus-state update, only
                // writes a log line.
                Log.i("MSG", "MapDisplayTransferSolutionDetailActivity 更新车辆位置");
			}
		}
	};
}
