/*
 * Shows one of four map screens picked by the intent's "flag" extra: a bus line with its stations
 * and live bus positions (0), a multi-leg transfer route with a swipeable list of legs (3), a
 * point picker that looks up a name for the map center and broadcasts the choice (4), or a walking
 * route (5). initEvent reads the intent, sets the title and zoom, and queues delayed messages on
 * myhander. The handler runs the matching draw method only while this activity is on top of the
 * stack and mapView exists. A receiver registered from onResume to onPause moves the location
 * marker and, in mode 0, redraws the buses. Map touches, zoom buttons and map events all
 * reposition the station popup through updatePopupWindow.
 */
package com.belmedor.zhengzhouxing.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.supermap.android.commons.EventStatus;
import com.supermap.android.maps.DefaultItemizedOverlay;
import com.supermap.android.maps.ItemizedOverlay;
import com.supermap.android.maps.LayerView;
import com.supermap.android.maps.LineOverlay;
import com.supermap.android.maps.MapView;
import com.supermap.android.maps.MapView.MapViewEventListener;
import com.supermap.android.maps.Overlay;
import com.supermap.android.maps.Overlay.OverlayTapListener;
import com.supermap.android.maps.OverlayItem;
import com.supermap.android.maps.Point2D;
import com.supermap.android.maps.PointOverlay;
import com.supermap.android.maps.Util;
import com.supermap.android.maps.query.FilterParameter;
import com.supermap.android.maps.query.QueryByDistanceParameters;
import com.supermap.android.maps.query.QueryByDistanceService;
import com.supermap.android.maps.query.QueryEventListener;
import com.supermap.android.maps.query.QueryResult;
import com.supermap.services.components.commontypes.Feature;
import com.supermap.services.components.commontypes.Geometry;
import com.supermap.services.components.commontypes.GeometryType;
import com.belmedor.zhengzhouxing.AppContext;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.dialog.PopWindow;
import com.belmedor.zhengzhouxing.info.AllLineInfo;
import com.belmedor.zhengzhouxing.info.BusState;
import com.belmedor.zhengzhouxing.info.LonLatInfo;
import com.belmedor.zhengzhouxing.info.SpecialLineInfo;
import com.belmedor.zhengzhouxing.info.TrafficInfo;
import com.belmedor.zhengzhouxing.util.AppUtil;
import com.belmedor.zhengzhouxing.util.Constants;
import com.belmedor.zhengzhouxing.util.LocationUtil;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.StringUtils;
import com.belmedor.zhengzhouxing.util.TrafficTransferUtil.SinglePath;
import com.belmedor.zhengzhouxing.util.WGSTOGCJ02;
import com.belmedor.zhengzhouxing.view.AbSlidingPlayView;
import com.belmedor.zhengzhouxing.view.AbSlidingPlayView.AbOnChangeListener;
import com.belmedor.zhengzhouxing.view.MyIcon;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click listener for the back, zoom-in, zoom-out and locate buttons; those four
 * ids are wired in initEvent.
 */
public class MapDisplayActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Bus positions parsed with Gson from the "busstatelist" JSON extra; in mode 0 each bus-state
	 * broadcast replaces the whole list.
	 */
	private List<BusState> busStateList;
	/**
	 * Points of the line's shape, joined in list order into one polyline after each passes through
	 * WGSTOGCJ02.transformaspoint2.
	 */
	private List<LonLatInfo> lineLatLon;
	/**
	 * Station coordinates in line order; index 0 and the last index become the start and end
	 * markers, and the rest become point overlays.
	 */
	private List<LonLatInfo> stationLatLon;
	/**
	 * Station names matched to stationLatLon by index, so both lists must have the same length and
	 * order.
	 */
	private List<String> stationNames;
	private Integer currentstationnum;
	private String lineName;
	/**
	 * Screen mode from the "flag" extra; -1 when the extra is absent, which falls to the default
	 * branch and draws only the location marker. The receiver and moveEnd also read it.
	 */
	private int flag;

	private Intent intent;
	private MapView mapView = null;
	private LayerView baseLayerView;
	private Button btnBack;
	private TextView tvTitle;
	private List<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
	/**
	 * One location marker reused for the whole lifetime; the contains check before each add keeps
	 * it on the map only once.
	 */
	private PointOverlay locationOverlay = new PointOverlay();
	/**
	 * Holds start and end bubbles plus leg markers; drawBusWaitOnMap and drawtransitOnMap clear it
	 * before refilling.
	 */
	private DefaultItemizedOverlay defaultItemizedOverlay;
	/**
	 * Kept apart from the station markers so that each bus update can clear and redraw the buses
	 * without touching stations or endpoints.
	 */
	private DefaultItemizedOverlay busOverLay;
	
	/**
	 * Transfer legs in travel order (mode 3); page i of the slider shows leg i.
	 */
	private ArrayList<SinglePath> paths;
	/**
	 * Walking polylines (mode 5), drawn as given, without the conversion applied to mode-0
	 * coordinates.
	 */
	private ArrayList<ArrayList<Point2D>> walkingLinePoints;
	
	/**
	 * Popup that labels the waiting station; built on the inflated root view in onCreate.
	 */
	private PopWindow popWindow;
	/**
	 * Container for the leg slider in mode 3 or the drag hint in mode 4.
	 */
	private LinearLayout view_layout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.setMyTheme(this);//在加载视图的时候设置主题，所以要放在setContentView()之前
		View view = getLayoutInflater().inflate(R.layout.activity_map_display,
				null);
		setContentView(view);
		
		//得到一个PopWindow的对象
		popWindow = new PopWindow(view);
		// getViews must run before initEvent, because initEvent uses mapView, btnBack, tvTitle and
		// both overlays that getViews creates.
		getViews();
		initEvent();
		
		// Only warns about a missing network; setup continues and the map still tries to load.
		if (!AppUtil.isNetworkAvailable(context)) {
			Toast.makeText(context, getString(R.string.net_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Matches registerReceiver in onResume, so location and bus broadcasts are handled only
		// between onResume and onPause.
		unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(Constants.busstateupdateBroadcast);
		mFilter.addAction(Constants.locationBroadcast);
		registerReceiver(receiver, mFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mapView.destroy runs on a new thread, so onDestroy returns without waiting for the map
		// to shut down.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (mapView != null) {
					mapView.destroy();
				}
			}
		}).start();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void getViews() {
		btnBack = (Button) findViewById(R.id.btn_back);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		Drawable drawable = getResources().getDrawable(R.drawable.station_poi);
		// Both overlays get station_poi as the drawable they are built with; items that call
		// setMarker use their own drawable.
		defaultItemizedOverlay = new DefaultItemizedOverlay(drawable);
		busOverLay = new DefaultItemizedOverlay(drawable);

		mapView = (MapView) findViewById(R.id.mapview);

		view_layout  = (LinearLayout) findViewById(R.id.view_layout);
		
	}

	@SuppressLint("NewApi") private void initEvent() {
		// Returning false leaves the event unconsumed so the map still pans; the popup refresh
		// only runs first.
		mapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				updatePopupWindow();
				return false;
			}
		});		
		
		mapView.addMapViewEventListener(new MapViewEventAdapter());

		// Tapping a marker toasts its title; items with an empty title, such as the walking-route
		// bubbles, show nothing.
		defaultItemizedOverlay.setOnClickListener(new ItemizedOverlay.OnClickListener() {

			@Override
			public void onClicked(ItemizedOverlay overlay, OverlayItem item) {
				if (!StringUtils.isEmptyString(item.getTitle())) {
					showShortToast(item.getTitle());
				}
			}
		});
		
		intent = getIntent();
		
		mapView.setClickable(true);
		baseLayerView = new LayerView(MapDisplayActivity.this);
		baseLayerView.setURL(ServerURL.url_map);
		baseLayerView.setScales(Constants.MAPSCALES);
		mapView.addLayer(baseLayerView);

		mapView.setBuiltInZoomControls(false);
		mapView.setCacheSize(150);
		
		// Places the marker at the stored position after Util.lonLat2Mercator, matching the
		// conversion used by the locate button and the receiver.
		locationOverlay.setData(Util.lonLat2Mercator(
				LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y));
		locationOverlay.setBitmap(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.icon_geo));
		if (!mapView.getOverlays().contains(locationOverlay)) {
			mapView.getOverlays().add(locationOverlay);
		}
		
		btnBack.setOnClickListener(this);
		findViewById(R.id.btn_zoomin).setOnClickListener(this);
		findViewById(R.id.btn_zoomout).setOnClickListener(this);
		findViewById(R.id.location).setOnClickListener(this);
		flag = intent.getIntExtra("flag", -1);
		// Each case sets the title and zoom, then queues drawing 500 ms later through myhander
		// rather than drawing directly.
		switch (flag) {
		case 0:
			mapView.getController().setZoom(13);
			busStateList = new Gson().fromJson(
					intent.getStringExtra("busstatelist"),
					new TypeToken<List<BusState>>() {
					}.getType());
			lineLatLon = intent.getParcelableArrayListExtra("latlon");
			stationLatLon = intent.getParcelableArrayListExtra("latlon_station");
			stationNames = intent.getStringArrayListExtra("station");
			// currentstationnum is 1-based: 1 is the first station and stationLatLon.size() is the
			// last. The default of 0 selects no station, and the map centers on the first one.
			currentstationnum = intent.getIntExtra("currentstationnum", 0);
			
			lineName = intent.getStringExtra("line");
			tvTitle.setText(lineName);

			// Bus drawing is queued only for a non-null, non-empty list, so missing JSON leaves
			// the line and stations without buses.
			myhander.sendEmptyMessageDelayed(HANDLER_WAIT_DRAW, 500);
			if (busStateList != null && busStateList.size() > 0) {
				myhander.sendEmptyMessageDelayed(HANDLER_BUSLOCATION, 500);
			}
			break;
		case 3://换乘显示
			tvTitle.setText("换乘");
			

			paths = (ArrayList<SinglePath>) intent
					.getSerializableExtra("paths");
			
			mapView.getController().setZoom(15);
			AbSlidingPlayView playView = new AbSlidingPlayView(context) ;
			// Swiping to page position re-zooms to 15 and pans to that leg's start; pages are
			// added in paths order, so page index equals leg index.
			playView.setOnPageChangeListener(new AbOnChangeListener() {
				@Override
				public void onChange(int position) {
					mapView.getController().setZoom(15);
					mapView.getController().animateTo(paths.get(position).startPoint);
				}
			}) ;
			
			// A spare item view is measured without constraints only to find the slider height;
			// its measured width is read and ignored.
			View myview = View.inflate(context, R.layout.play_view_item, null) ;
			myview.measure(View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
					.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			int height = myview.getMeasuredHeight();
			myview.getMeasuredWidth();
			
			for (int i = 0; i < paths.size(); i++) {
				View view = View.inflate(context, R.layout.play_view_item, null) ;
				ImageView imageView = (ImageView) view.findViewById(R.id.imageView) ;
				TextView textView = (TextView) view.findViewById(R.id.textView) ;
				SinglePath singlePath = paths.get(i);
				
				// First and last pages get the start and end icons whatever their leg type; middle
				// pages show walk, bus for lineType 0, or metro for any other lineType. Example:
				// walk, bus, walk shows start, bus, end.
				if (i == 0) {
					imageView.setImageResource(R.drawable.bus_navi_start_icon);
				}else if (i == paths.size()-1) {
					imageView.setImageResource(R.drawable.bus_navi_end_icon);
				}else if (singlePath.isWalk) {
					imageView.setImageResource(R.drawable.bus_navi_walk_icon);
				}else {
					if (singlePath.lineType == 0) {//公交
						imageView.setImageResource(R.drawable.bus_navi_bus_icon);
					}else {//地铁
						imageView.setImageResource(R.drawable.bus_navi_metro_icon);
					}
				}
				textView.setText(singlePath.path);
				playView.addView(view);
			}
			
			// The slider is as tall as one measured item and as wide as view_layout.
			view_layout.addView(playView, LayoutParams.MATCH_PARENT, height);
			
			myhander.sendEmptyMessageDelayed(HANDLER_TRANSIT_DRAW, 500);
			break;
		case 4:
			tvTitle.setText("地图选点");
			
			// Reveals the address text and submit button that only this mode uses.
			findViewById(R.id.linearLayout2).setVisibility(View.VISIBLE);
			
			tvAddress = (TextView) findViewById(R.id.tv_address);
			Button btnSubmit = (Button) this.findViewById(R.id.btn_submit);
			
			TextView tvPopupWindow = new TextView(context);
			tvPopupWindow.setGravity(Gravity.CENTER);
			tvPopupWindow.setTextColor(getResources().getColor(R.color.white));
			tvPopupWindow.setText("拖动地图选择位置");
			tvPopupWindow.setBackground(getResources().getDrawable(R.drawable.theme_map_more_background));
			view_layout.addView(tvPopupWindow, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			// Captures the location at entry; the delayed task below centers on it after 1000 ms,
			// but only if this activity is still on top and mapView is set.
			final com.supermap.android.maps.Point2D tempCenterPoint = new com.supermap.android.maps.Point2D(LocationUtil.geoPointGCJ02.x,//将当前定位设置为地图的中心
					LocationUtil.geoPointGCJ02.y);
			mapView.getController().setZoom(15);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (ActivityStackControlUtil.getActivityStackControlUtil().currentActivity() == MapDisplayActivity.this) {
						if (mapView != null) 
							mapView.getController().setCenter(Util.lonLat2Mercator(tempCenterPoint.x, tempCenterPoint.y));//调用完onResume()且mapView被创建之后再执行
					}
				}
			}, 1000);
			// Drawn over the whole map layout; the point submitted is mapView.getCenter(), not a
			// tapped position.
			MyIcon myIcon = new MyIcon(this);
			((RelativeLayout)findViewById(R.id.maplayout)).addView(myIcon, new WindowManager.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			// Default 0 when absent; returned unchanged in the broadcast together with the
			// caller's "fragmenttag" extra.
			final int startOrend = intent.getIntExtra("startorend", 0);
			btnSubmit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TrafficInfo trafficInfo = new TrafficInfo() ;
					String nameString = tvAddress.getText().toString();
					// While the lookup is still running or found nothing, the point is named with
					// a fixed label instead of the status text.
					if (nameString.equals("获取位置信息中...") || nameString.equals("未匹配出附近标志性建筑")) {
						trafficInfo.setName("地图选点");
					}else {
						trafficInfo.setName(nameString);
					}
					com.supermap.android.maps.Point2D centerPoint = mapView.getCenter();
					// String concatenation uses Double.toString, so a coordinate of 12640000.0 is
					// sent as "1.264E7".
					trafficInfo.setLng(""+centerPoint.x);
					trafficInfo.setLat(""+centerPoint.y);
					Intent intent = new Intent(Constants.updateBroadcast) ;
					intent.putExtra("fragmenttag", getIntent().getStringExtra("fragmenttag")) ;
					intent.putExtra("startorend", startOrend) ;
					intent.putExtra("name", trafficInfo) ;
					context.sendBroadcast(intent);
					// setResult and finish run 100 ms after the broadcast is sent, not right away.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							setResult(Activity.RESULT_OK);
							finish() ;
						}
					}, 100) ;
				}
			}) ;
			break;
		case 5://步行
			mapView.getController().setZoom(15);
			tvTitle.setText("步行");

			// Unchecked cast of the serialized extra; the draw method expects one point list per
			// polyline.
			walkingLinePoints = (ArrayList<ArrayList<Point2D>>) intent.getSerializableExtra("walkingLinePoints");
			
			myhander.sendEmptyMessageDelayed(HANDLER_WALK_DRAW, 500);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Set only in mode 4; distanceQuery, called from moveEnd only when flag is 4, writes lookup
	 * status and results to it.
	 */
	private TextView tvAddress;//显示地址

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 返回
			finish();
			break;
		case R.id.btn_zoomin:
			// Both zoom buttons refresh the popup so that it follows its station at the new scale.
			mapView.zoomIn();;
			updatePopupWindow();
			break;
		case R.id.btn_zoomout:
			mapView.zoomOut();
			updatePopupWindow();
			break;
		case R.id.location:
			// Recenters only when a location exists; the zoom level stays unchanged.
			if (LocationUtil.geoPointGCJ02 != null) {
				mapView.getController().setCenter(
						Util.lonLat2Mercator(LocationUtil.geoPointGCJ02.x,
								LocationUtil.geoPointGCJ02.y));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Message codes 0, 3 and 5 match the flag values of the modes that queue them; 1 is for bus
	 * positions.
	 */
	private static final int HANDLER_WAIT_DRAW = 0;
	private static final int HANDLER_BUSLOCATION = 1;
	private static final int HANDLER_TRANSIT_DRAW = 3;
	private static final int HANDLER_WALK_DRAW = 5;

	Handler myhander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages are delayed, so one can arrive after another activity came to the front or
			// after the map was released; it is then dropped.
			if (ActivityStackControlUtil.getActivityStackControlUtil()
					.currentActivity() != MapDisplayActivity.this) {
				return;
			}
			if (mapView == null) {
				return;
			}
			switch (msg.what) {
			case HANDLER_WAIT_DRAW:
				drawBusWaitOnMap(lineName, lineLatLon, stationLatLon,currentstationnum);
				break;
			case HANDLER_BUSLOCATION:
				busStateUpdate(busStateList);
				break;
			case HANDLER_TRANSIT_DRAW://换乘
				drawtransitOnMap(paths);
				break;
			case HANDLER_WALK_DRAW://步行
				drawWalkOnMap(walkingLinePoints);
				break;
			default:
				break;
			}
		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter has only two actions, so anything that is not the location broadcast is
			// handled as a bus-state update.
			if (intent.getAction().equals(Constants.locationBroadcast) && mapView != null) {
				AppContext.printLog("更新地图位置");
				locationOverlay.setData(Util.lonLat2Mercator(
						LocationUtil.geoPointGCJ02.x,
						LocationUtil.geoPointGCJ02.y));
				locationOverlay.setBitmap(BitmapFactory.decodeResource(
						context.getResources(), R.drawable.icon_geo));
				if (!mapView.getOverlays().contains(locationOverlay)) {
					mapView.getOverlays().add(locationOverlay);
				}
				mapView.invalidate();
			} else {
				AppContext.printLog("更新车辆位置");
				if (MapDisplayActivity.this.flag == 0) {// 只有在条线站点界面才有车辆位置的更新
					// A null or empty list queues no redraw, so the previous bus markers stay on
					// the map.
					busStateList = new Gson().fromJson(
							intent.getStringExtra("busstatelist"),
							new TypeToken<List<BusState>>() {
							}.getType());
					// 位置更新
					if (busStateList != null && busStateList.size() > 0) {
						myhander.sendEmptyMessageDelayed(HANDLER_BUSLOCATION,
								500);
					}
				}
			}
		}
	};
		
	/**
	 * 绘制地图
	 * 
	 * @param lineLatLon
	 */
	private void drawBusWaitOnMap(String lineName,
			List<LonLatInfo> lineLatLon, List<LonLatInfo> stationLatLon,int currentstationnum) {
			
		// Only the start and end bubbles are cleared here; the line and the middle-station
		// overlays are added as new objects on each call.
		defaultItemizedOverlay.clear();
		
		// 运用LineOverlay方法
		LineOverlay lineOverlay = new LineOverlay();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getResources().getColor(R.color.line_color));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(13);
		paint.setAntiAlias(true);
		lineOverlay.setLinePaint(paint);
		List<Point2D> linePoints = new ArrayList<Point2D>();
		for (int i = 0; i < lineLatLon.size(); i++) {
			LonLatInfo lonLatInfo = lineLatLon.get(i);
			linePoints.add(WGSTOGCJ02.transformaspoint2(
					lonLatInfo.getLng(),
					lonLatInfo.getLat()));
		}

		lineOverlay.setShowPoints(false);
		lineOverlay.setData(linePoints);

		if (!mapView.getOverlays().contains(lineOverlay)) {
			mapView.getOverlays().add(lineOverlay);
		}

		// Needs at least one station; with exactly one, the start and end markers share that
		// point.
		LonLatInfo startInfo = stationLatLon.get(0);
		LonLatInfo endInfo = stationLatLon.get(stationLatLon.size() - 1);
		OverlayItem OverlayItem_1 = new OverlayItem(WGSTOGCJ02
				.transformaspoint2(startInfo.getLng(),
						startInfo.getLat()), stationNames.get(0), "");
		OverlayItem_1.setMarker(getResources().getDrawable(
				R.drawable.bubble_start));

		defaultItemizedOverlay.addItem(OverlayItem_1);

		Point2D point2d = OverlayItem_1.getPoint();
		//中间点/车站
		for (int i = 1; i < stationLatLon.size()-1; i++) {
			PointOverlay pointOverlay = new PointOverlay(WGSTOGCJ02.transformaspoint2(
					stationLatLon.get(i).getLng(),
					stationLatLon.get(i).getLat()));
			if (currentstationnum == i+1) {
				pointOverlay.setBitmap(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.bubble_wait));
				popWindow.showPopupWindow(mapView, pointOverlay.getData(), stationNames.get(i));//会在选中站点中间的时候出现
				point2d = pointOverlay.getData();
			}else {
				pointOverlay.setBitmap(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.station_poi));
				
				//给pointOverlay设置key和OverlayTapListener(否则无法响应点击事件，也就没有Toast提示了)
				pointOverlay.setKey(stationNames.get(i));
				pointOverlay.setTapListener(new OverlayTapListener() {
					
					@Override
					public void onTap(Point2D tapPoint, MapView tapMapView) {
						
					}
					
					@Override
					public void onTap(Point2D tapPoint, Overlay tappedOverlay, MapView tapMapView) {
						// The key set above is the station name, so the toast shows it.
						showShortToast(tappedOverlay.getKey());
					}
				});
			}
			mapView.getOverlays().add(pointOverlay);
		}

		OverlayItem OverlayItem_2 = new OverlayItem(WGSTOGCJ02
				.transformaspoint2(endInfo.getLng(),
						endInfo.getLat()), stationNames.get(stationNames.size()-1), "");

		// Checked after the loop, so an endpoint selection overrides point2d; values above the
		// station count match nothing and keep the first station.
		if (currentstationnum == 1) {
			popWindow.showPopupWindow(mapView, OverlayItem_1.getPoint(), OverlayItem_1.getTitle());
			point2d = OverlayItem_1.getPoint();
		}else if (currentstationnum == stationLatLon.size()) {
			popWindow.showPopupWindow(mapView, OverlayItem_2.getPoint(), OverlayItem_2.getTitle());
			point2d = OverlayItem_2.getPoint();
		}
		
		OverlayItem_2.setMarker(getResources().getDrawable(R.drawable.bubble_end));
		defaultItemizedOverlay.addItem(OverlayItem_2);

		if (!mapView.getOverlays().contains(defaultItemizedOverlay)) {
			mapView.getOverlays().add(defaultItemizedOverlay);
		}

		// point2d is the position of the waiting station chosen above (the first station when none
		// is chosen), so the map opens centered on it.
		mapView.getController().setCenter(point2d);

		//刷新视图
		mapView.invalidate();
	}

	//画出换乘
	private void drawtransitOnMap(ArrayList<SinglePath> paths) {
		// Sets the same title-toast listener that initEvent already installed.
		defaultItemizedOverlay.setOnClickListener(new ItemizedOverlay.OnClickListener() {

			@Override
			public void onClicked(ItemizedOverlay overlay, OverlayItem item) {
				if (!StringUtils.isEmptyString(item.getTitle())) {
					showShortToast(item.getTitle());
				}
			}
		});
		
		defaultItemizedOverlay.clear();
		// Each leg adds a line, green for walking and line_color otherwise, plus a marker at its
		// start. Example with 2 legs: leg-0 marker, start bubble, leg-1 marker, end bubble give 4
		// items.
		for (int i = 0; i < paths.size(); i++) {
			SinglePath singlePath = paths.get(i);
			// 运用LineOverlay方法
			LineOverlay lineOverlay = new LineOverlay();
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(13);
			paint.setAntiAlias(true);
			paint.setColor(getResources().getColor(singlePath.isWalk?R.color.green:R.color.line_color));
			lineOverlay.setLinePaint(paint);
			lineOverlay.setShowPoints(false);
			lineOverlay.setData(singlePath.points);
			mapView.getOverlays().add(lineOverlay);

			OverlayItem OverlayItem_1 = new OverlayItem(singlePath.startPoint, singlePath.path, "");
			// The bus or metro icon follows lineType; a walking leg then replaces it with the step
			// icon.
			OverlayItem_1.setMarker(getResources().getDrawable((singlePath.lineType == 0)?R.drawable.bus:R.drawable.metro));
			if (singlePath.isWalk) {//步行
				OverlayItem_1.setMarker(getResources().getDrawable(R.drawable.step));
			}
			
			defaultItemizedOverlay.addItem(OverlayItem_1);
			
			if (i==0) {//起点
				OverlayItem overlayItem = new OverlayItem(singlePath.startPoint, singlePath.path, "");
				overlayItem.setMarker(getResources().getDrawable(R.drawable.bubble_start));
				defaultItemizedOverlay.addItem(overlayItem);
			}
			
			if (i==paths.size()-1) {//终点
				OverlayItem overlayItem = new OverlayItem(singlePath.endPoint, "到达终点", "");
				overlayItem.setMarker(getResources().getDrawable(R.drawable.bubble_end));
				defaultItemizedOverlay.addItem(overlayItem);
			}

		}

		if (!mapView.getOverlays().contains(defaultItemizedOverlay)) {
			mapView.getOverlays().add(defaultItemizedOverlay);
		}

		// Opens on the first leg's start, so paths must contain at least one leg.
		mapView.getController().animateTo(paths.get(0).startPoint);

		mapView.invalidate();
	}
	
	//画出步行
	private void drawWalkOnMap(ArrayList<ArrayList<Point2D>> walkingLinePoints) {
		// Each inner list is one green polyline. The start bubble uses the first point of the
		// first list and the end bubble the last point of the last list; a single list gets both.
		for (int i = 0; i < walkingLinePoints.size(); i++) {
			ArrayList<Point2D> singleline = walkingLinePoints.get(i);
			if (i==0) {//起点
				OverlayItem overlayItem = new OverlayItem(singleline.get(0), "", "");
				overlayItem.setMarker(getResources().getDrawable(R.drawable.bubble_start));
				defaultItemizedOverlay.addItem(overlayItem);
			}
			if (i==walkingLinePoints.size()-1) {//终点
				OverlayItem overlayItem = new OverlayItem(singleline.get(singleline.size() - 1), "", "");
				overlayItem.setMarker(getResources().getDrawable(R.drawable.bubble_end));
				defaultItemizedOverlay.addItem(overlayItem);
				
			}
			
			LineOverlay lineOverlay = new LineOverlay();//画线
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(13);
			paint.setAntiAlias(true);
			paint.setColor(getResources().getColor(R.color.green));
			lineOverlay.setLinePaint(paint);
			lineOverlay.setShowPoints(false);
			lineOverlay.setData(singleline);
			mapView.getOverlays().add(lineOverlay);
		}

		if (!mapView.getOverlays().contains(defaultItemizedOverlay)) {
			mapView.getOverlays().add(defaultItemizedOverlay);
		}
		// Centers on the point defaultItemizedOverlay.getCenter returns; in this mode the overlay
		// holds only the start and end bubbles.
		mapView.getController().setCenter(defaultItemizedOverlay.getCenter());

		mapView.invalidate();
	}

	/**
	 * Rebuilds all bus markers from the given list; each lng and lat string goes through
	 * Double.parseDouble and then WGSTOGCJ02.transformaspoint2.
	 */
	private void busStateUpdate(List<BusState> busStatelist) {
		if (mapView == null || busOverLay == null) {
			return;
		}
		// Clearing both lists first means each call shows only the latest bus positions.
		overlayItems.clear();
		busOverLay.clear();
		
		Resources resources = getResources();
		
		for (BusState busState : busStatelist) {
			// 新建OverlayItem，并指定Marker
			OverlayItem busItem = new OverlayItem(WGSTOGCJ02.transformaspoint2(
					Double.parseDouble(busState.lng),
					Double.parseDouble(busState.lat)), "", "");
			
			if (busState.away == 2) {// 绕行的车
				busItem.setMarker(resources.getDrawable(R.drawable.bus_raoxing));
			}
			else if (busState.onStation == 1) {// 车进站,如果是绕行的车必须按绕行车的形式处理，以免出现冲突
				busItem.setMarker(resources.getDrawable(R.drawable.bus_jinzhan));
			}else {
				// Ordinary lines get bus_nor. Special lines choose by fullRate: above 5, above 2
				// up to 5, above 0 up to 2, or exactly 0; example: 4 picks busmap_zhengchang. A
				// negative value sets no marker.
				if (!SpecialLineInfo.specialLine.contains(AllLineInfo.alllines.get(lineName))) { // 非特殊车
					busItem.setMarker(resources.getDrawable(R.drawable.bus_nor));
				}else {// 特殊车
					if (busState.fullRate > 5) {
						busItem.setMarker(resources.getDrawable(R.drawable.busmap_shushi));
					} else if (busState.fullRate <= 5 && busState.fullRate > 2) {
						busItem.setMarker(resources.getDrawable(R.drawable.busmap_zhengchang));
					} else if (busState.fullRate <= 2 && busState.fullRate > 0) {
						busItem.setMarker(resources.getDrawable(R.drawable.busmap_baoman));
					} else if (busState.fullRate == 0) {// 正常
						busItem.setMarker(resources.getDrawable(R.drawable.busmap_zhengchang));
					}
				}
			}
			overlayItems.add(busItem);
			busOverLay.addItem(busItem);
		}

		if (!mapView.getOverlays().contains(busOverLay)) {
			mapView.getOverlays().add(busOverLay);
		}
		mapView.invalidate();
	}
	
	//当地图的移动、放大、缩小等操作发生时更新popupwindow
	public void updatePopupWindow() {
		popWindow.updatePopupWindow(mapView);
	} 
	
	
	/**
	 * Every callback except longTouch refreshes the popup; moveEnd also starts the address lookup.
	 */
	class MapViewEventAdapter implements MapViewEventListener{

		@Override
		public void longTouch(MapView eventMapView) {}

		@Override
		public void mapLoaded(MapView eventMapView) {
			updatePopupWindow() ;
		}

		@Override
		public void move(MapView eventMapView) {
			updatePopupWindow() ;
		}

		@Override
		public void moveEnd(MapView eventMapView) {
			updatePopupWindow() ;
			
			// Only the point-picking mode has tvAddress, so other modes must not query.
			if (flag == 4) {
				distanceQuery(eventMapView.getCenter());
			}
		}

		@Override
		public void moveStart(MapView eventMapView) {
			updatePopupWindow() ;
		}

		@Override
		public void touch(MapView eventMapView) {
			updatePopupWindow() ;
		}

		@Override
		public void zoomEnd(MapView eventMapView) {
			updatePopupWindow() ;
		}

		@Override
		public void zoomStart(MapView eventMapView) {
			updatePopupWindow() ;
		}
		
	}
	
	/**
	 * 逆地址解析
	 * @param point2d 
	 */
	public void distanceQuery(com.supermap.android.maps.Point2D point2d){
		tvAddress.setText("获取位置信息中...");
		//创建参数对象
		QueryByDistanceParameters parameters = new QueryByDistanceParameters();
		//设置距离
		parameters.distance = 150;
		//设置几何对象,以中心点为普通的点几何
		Geometry geometry = new Geometry();
		geometry.type = GeometryType.POINT;
		//指定geometry中的坐标
		com.supermap.services.components.commontypes.Point2D point = new com.supermap.services.components.commontypes.Point2D(
				point2d.x,point2d.y);
		geometry.points = new com.supermap.services.components.commontypes.Point2D[]{point};
		//很重要，否则无法出结果
		geometry.parts = new int[]{1};
		parameters.geometry = geometry;
		//设置过滤条件
		FilterParameter filterParam = new FilterParameter();
		//设置查询图层名称为图层名+"@"+数据源名称
		filterParam.name = "ZhengZhouPOI@ZhengZhouPOI";
		//设置查询的字段
		filterParam.fields = new String[]{"NAME","ADDRESS"};
		parameters.filterParameters = new FilterParameter[]{filterParam};
		//初始化服务对象
		QueryByDistanceService service = new QueryByDistanceService(ServerURL.url_poitoAddress);
		//开始查询
		service.process(parameters, new QueryEventListener() {
			private String addressName;
			@Override
			public void onQueryStatusChanged(Object queryResult, EventStatus status) {
				// Reset on every callback, so a failed status or a result that is not a
				// QueryResult shows the no-match text.
				addressName = "未匹配出附近标志性建筑";
				if(queryResult instanceof QueryResult){
					if (status.equals(EventStatus.PROCESS_COMPLETE)){
						QueryResult result = (QueryResult) queryResult;
						AppContext.printLog("QueryResult totalCount:" + result.quertyResultInfo.totalCount + 
				                        ",currentCount:" + result.quertyResultInfo.currentCount);
						for (int j = 0; j < result.quertyResultInfo.recordsets.length; j++) {
							Feature[] features = result.quertyResultInfo.recordsets[j].features;
							if(features != null){
								for (int i = 0; i < features.length; i++) {
				                    Feature feature = features[i];
				                    if (feature != null 
				                    		&& feature.fieldValues.length > 1) {
				                    	// fieldValues[0] is NAME, the first field requested. The
				                    	// break ends only the feature loop, so a match in a later
				                    	// recordset would replace this name.
				                    	addressName = feature.fieldValues[0];
				                    	AppContext.printLog(feature.fieldValues[0]);
				                    	break;
				                    }
				                }
							}
				        }
					}
				}
				
				// The callback may run off the UI thread, so the TextView is updated through
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						tvAddress.setText(addressName);
					}
				});
			}
		});
	}

}
