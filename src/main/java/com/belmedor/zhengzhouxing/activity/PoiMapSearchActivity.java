/*
 * Shows a map screen that either searches for places of one keyword's layer within 1000 around the
 * map center or shows a single place passed in by the caller, chosen by the intent's "type" extra.
 * onCreate starts location updates, then getView builds the views and overlays that initEvent
 * relies on, so that order must stay. In search mode a query goes out through
 * QueryByDistanceService and its result is posted to MyHander, which rebuilds poilist and the
 * result markers. Tapping a marker runs selectPoi, which fills endInfo. The transfer button then
 * sends endInfo to a transit query that starts from the user's position.
 */
package com.belmedor.zhengzhouxing.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.supermap.android.commons.EventStatus;
import com.supermap.android.maps.DefaultItemizedOverlay;
import com.supermap.android.maps.ItemizedOverlay;
import com.supermap.android.maps.LayerView;
import com.supermap.android.maps.MapView;
import com.supermap.android.maps.OverlayItem;
import com.supermap.android.maps.Point2D;
import com.supermap.android.maps.PointOverlay;
import com.supermap.android.maps.Util;
import com.supermap.android.maps.query.FilterParameter;
import com.supermap.android.maps.query.QueryByDistanceParameters;
import com.supermap.android.maps.query.QueryByDistanceService;
import com.supermap.android.maps.query.QueryEventListener;
import com.supermap.android.maps.query.QueryResult;
import com.supermap.android.trafficTransferAnalyst.TransferTactic;
import com.supermap.services.components.commontypes.Feature;
import com.supermap.services.components.commontypes.Geometry;
import com.supermap.services.components.commontypes.GeometryType;
import com.belmedor.zhengzhouxing.AppContext;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.info.PoiInfo;
import com.belmedor.zhengzhouxing.info.TrafficInfo;
import com.belmedor.zhengzhouxing.util.AppUtil;
import com.belmedor.zhengzhouxing.util.Constants;
import com.belmedor.zhengzhouxing.util.LocationUtil;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.StringUtils;
import com.belmedor.zhengzhouxing.util.TrafficTransferUtil;
import com.belmedor.zhengzhouxing.util.Utils;

import java.util.ArrayList;

/**
 * 周边搜索页面
 */
public class PoiMapSearchActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Created by startQuery and dismissed first thing in its result callback.
	 */
	ProgressDialog dialog;
	/**
	 * mapView
	 */
	private MapView mapView;
	/**
	 * 周边搜索结果覆盖物
	 */
	private DefaultItemizedOverlay defaultItemizedOverlay;
	/**
	 * 关键字
	 */
	private String searchText;
	/**
	 * 定位覆盖物
	 */
	private PointOverlay locationOverlay = new PointOverlay();
	/**
	 * 关键字对应的图层
	 */
	private String coverageName;
	private ImageView img_progress;
	private TextView tv_title;
	/**
	 * The two values read from the "type" extra; they pick the branch in initEvent and in the
	 * marker click listener.
	 */
	public static final int TYPE_MAPSEARCH = 1;
	public static final int TYPE_POI = 2;
	private int type;
	private MyHander myHander;
	/**
	 * Longitude and latitude of the last point a query was centered on, starting at the current
	 * location; moveEnd measures the new map center against it to decide whether to query again.
	 */
	private Point2D tempCenterPoint;
	private ImageView img_center;
	private Button btnback;
	private PoiInfo info;
	private TextView tvName;
	private TextView tvAddress;
	/**
	 * 选中poi的覆盖物
	 */
	private DefaultItemizedOverlay selectOverlay;
	/**
	 * Destination built by selectPoi; it stays null until a place is selected, and the transfer
	 * button does nothing until then.
	 */
	private TrafficInfo endInfo;
	/**
	 * 查询到的POI资源点集合
	 */
	ArrayList<PoiInfo> poilist = new ArrayList<PoiInfo>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.setMyTheme(this);
		setContentView(R.layout.activity_poisearch);
		
		// Created on the main thread, so handleMessage runs on the UI thread even though query
		// results arrive through a listener.
		myHander=new MyHander();
		LocationUtil.startLoction(getApplicationContext());
		// Bundle.getInt returns 0 for a missing key, and 0 matches neither type, so the switch in
		// initEvent would then run no branch.
		type = getIntent().getExtras().getInt("type");
		// getView must run first because initEvent sets a listener on defaultItemizedOverlay and
		// uses mapView and the text views it assigns.
		getView();
		initEvent();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.locationBroadcast);
		// Unregistered in onDestroy.
		registerReceiver(receiver, filter);
		if (!AppUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 初始化事件
	 */
	private void initEvent() {
		// The detail panel stays hidden until selectPoi shows it.
		findViewById(R.id.linearLayout).setVisibility(View.GONE);
		findViewById(R.id.btn_zoomin).setOnClickListener(this);
		findViewById(R.id.btn_zoomout).setOnClickListener(this);
		findViewById(R.id.location).setOnClickListener(this);
		findViewById(R.id.btn_list).setOnClickListener(this);
		defaultItemizedOverlay.setOnClickListener(new ItemizedOverlay.OnClickListener() {
			@Override
			public void onClicked(ItemizedOverlay layer, OverlayItem item) {
				// Items with an empty title are ignored, and the selected marker is created with a
				// null title.
				if (!StringUtils.isEmptyString(item.getTitle())) {
					switch (type) {
					case TYPE_MAPSEARCH:
						// The snippet holds the item's index in poilist as text, set in MyHander;
						// for example the third result has snippet "2" and selects poilist.get(2).
						selectPoi(poilist.get(Integer.parseInt(item.getSnippet())));
						break;
					// In this mode the only result marker is the one for info, so the snippet is
					// not needed.
					case TYPE_POI:
						selectPoi(info);
						break;
					}
				}
			}
		});
		mapView.setClickable(true);
		LayerView bmLayerView = new LayerView(this);
		bmLayerView.setURL(ServerURL.url_map);
		bmLayerView.setScales(Constants.MAPSCALES);
		mapView.addLayer(bmLayerView);
		mapView.setBuiltInZoomControls(false);
		mapView.setCacheSize(150);
		mapView.getController().setZoom(13);

		// Location is kept as GCJ02 longitude and latitude and converted to Mercator for drawing;
		// geoPointGCJ02 is read here without a check, so it must already be set.
		locationOverlay.setData(Util.lonLat2Mercator(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y));
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_geo);
		locationOverlay.setBitmap(bitmap);
		if(!mapView.getOverlays().contains(locationOverlay)){
			mapView.getOverlays().add(locationOverlay);
		}
		// Kept in longitude and latitude, not Mercator, because moveEnd converts the center back
		// with Mercator2lonLat before comparing.
		tempCenterPoint=new Point2D(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y);
		switch (type) {
		case TYPE_MAPSEARCH:
			// Each delayed task first checks that this activity is still on top of the stack and
			// the map still exists. Centering runs after 1000 ms and the query after 1500 ms, so
			// the query reads the newly centered map through mapView.getCenter().
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (ActivityStackControlUtil.getActivityStackControlUtil().currentActivity() == PoiMapSearchActivity.this) {
						if (mapView == null)
							return;
						mapView.getController().setCenter(Util.lonLat2Mercator(tempCenterPoint.x, tempCenterPoint.y));
					}
				}
			}, 1000);
			searchText=getIntent().getStringExtra("searchtext");
			// The keyword is mapped to a layer name, which distanceQuery uses as the filter name.
			coverageName =Constants.map.get(searchText);
			tv_title.setText(searchText);
			// Registered only in search mode, so only here does panning trigger new queries.
			mapView.addMapViewEventListener(new MapViewEventAdapter());
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (ActivityStackControlUtil.getActivityStackControlUtil().currentActivity() == PoiMapSearchActivity.this) {
						if (mapView == null)
							return;
						distanceQuery(coverageName);
					}
				}
			}, 1500);
			break;
		case TYPE_POI:
			findViewById(R.id.btn_list).setVisibility(View.GONE);
			img_progress.setVisibility(View.GONE);
			img_center.setVisibility(View.GONE);
			// info.point2d is used below as a map center without conversion, unlike the location
			// point.
			info=(PoiInfo)getIntent().getExtras().getSerializable("poiinfo");
			tv_title.setText(info.name);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (ActivityStackControlUtil.getActivityStackControlUtil().currentActivity() == PoiMapSearchActivity.this) {
						if (mapView == null)
							return;
						mapView.getController().setCenter(info.point2d);
						OverlayItem overlayItem = new OverlayItem(info.point2d,info.name,"");
						defaultItemizedOverlay.addItem(overlayItem);
						if(!mapView.getOverlays().contains(defaultItemizedOverlay)){
							mapView.getOverlays().add(defaultItemizedOverlay);
						}
						mapView.invalidate();
						selectPoi(info);
					}
				}
			}, 1000);
			break;
		}
	}
	/**
	 * 获得组建实例
	 */
	private void getView() {
		img_progress = (ImageView)findViewById(R.id.img_progress);
		img_center = (ImageView)findViewById(R.id.img_center);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tvName = (TextView)findViewById(R.id.tv_name);
		tvAddress = (TextView)findViewById(R.id.tv_address);
		btnback = (Button)findViewById(R.id.btn_back);
		findViewById(R.id.image_transfer).setOnClickListener(this);
		btnback.setOnClickListener(this);
		// One overlay holds every result marker; the other holds only the currently selected one.
		defaultItemizedOverlay = new DefaultItemizedOverlay(getResources().getDrawable(R.drawable.iconmarka));
		selectOverlay = new DefaultItemizedOverlay(getResources().getDrawable(R.drawable.travel_guide_marker));
		mapView=(MapView)findViewById(R.id.mapview);
	}
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// On each location update the marker moves at once, and after 1500 ms it is re-added
			// if missing and the map is redrawn, under the same top-activity guard.
			if (intent.getAction().equals(Constants.locationBroadcast)) {
				if(mapView!=null){
					locationOverlay.setData(Util.lonLat2Mercator(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y));
			        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_geo);
					locationOverlay.setBitmap(bitmap);
					new Handler().postDelayed(new Runnable() {
						public void run() {
							if (ActivityStackControlUtil.getActivityStackControlUtil().currentActivity() == PoiMapSearchActivity.this) {
								if (mapView == null)
									return;
								if(!mapView.getOverlays().contains(locationOverlay)){
									mapView.getOverlays().add(locationOverlay);
								}
								mapView.invalidate();
							}
						}
					}, 1500);
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The map is destroyed on a separate thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mapView != null) {
					mapView.destroy();
				}
			}
		}).start();
		unregisterReceiver(receiver);
	}
	/**
	 * 选中POI并显示其信息
	 * @param info
	 */
	protected void selectPoi(PoiInfo info) {
		endInfo=new TrafficInfo();
		endInfo.setName(info.name);
		// Coordinates are passed to TrafficInfo as text built from point2d.
		endInfo.setLng(info.point2d.x+"");
		endInfo.setLat(info.point2d.y+"");
		OverlayItem item= new OverlayItem(info.point2d, null, null);
		item.setMarker(getResources().getDrawable(R.drawable.travel_guide_marker));
		// Clearing first keeps at most one selected marker on the map.
		selectOverlay.clear();
		selectOverlay.addItem(item);
		if(!mapView.getOverlays().contains(selectOverlay)){
			mapView.getOverlays().add(selectOverlay);
		}
		mapView.invalidate();
		findViewById(R.id.linearLayout).setVisibility(View.VISIBLE);
		tvName.setText(info.name);
		// Fallback shown when the place has no address.
		String address="未获取到详细信息";
		if(!StringUtils.isEmptyString(info.address)){
			address=info.address;
		}
		tvAddress.setText("地址:"+address);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_list:
			// The list button does nothing until a search has returned results.
			if(poilist.size()<1)
				return;
			Intent intent = new Intent(this, PoiListActivity.class);
			intent.putExtra("data", poilist);
			startActivity(intent);
			break;
		case R.id.btn_zoomin:
			mapView.zoomIn();
			break;
		case R.id.btn_zoomout:
			mapView.zoomOut();
			break;
		case R.id.image_transfer:
			// A place must be selected before a transfer query can start.
			if(endInfo==null)
				return;
			TrafficInfo startInfo=new TrafficInfo();
			// Only a name is set on the start point, while endInfo carries the coordinates.
			startInfo.setName("我的位置");
			Utils.sendStatistics(this,  "3", "0");//统计
			startQuery(startInfo,endInfo);
			break;
		case R.id.location:
			if(LocationUtil.geoPointGCJ02!=null){
				mapView.getController().setCenter(Util.lonLat2Mercator(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y));
			}
			break;
		default:
			break;
		}

	}
	/**
	 * 查公交
	 */
	private void startQuery(final TrafficInfo startInfo,final TrafficInfo endInfo) {
		dialog = showProgressDialog(null, "正在查询，请稍后...",null);
		final TransferTactic tactic = TransferTactic.LESS_TIME;
		TrafficTransferUtil.excuteTransferAnalyst(this, ServerURL.url_mapTraffic, tactic, startInfo, endInfo, true, new TrafficTransferUtil.SolutionsResultCallBack() {
			@Override
			public void onResult(TrafficTransferUtil.SolutionsResult result) {
				dialog.dismiss();
				// Network state is checked after the result arrives, so being offline shows the
				// network error whatever the result was.
				if (!AppUtil.isNetworkAvailable(PoiMapSearchActivity.this)) {
					Toast.makeText(PoiMapSearchActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
				} else if (result != null && result.suggestWalking) {//查询距离近  建议步行
					if (!isFinishing()) {
						TrafficTransferUtil.openWalkingMapActivity(PoiMapSearchActivity.this,startInfo,endInfo);
					}
					return;
				} else if(result != null && result.groupNames.size()>=1 && result.groupNames.size() == result.pathsResults.size()){
					Intent intent = new Intent(PoiMapSearchActivity.this, TransferSolutionsListActivity.class);
					Bundle bundle = new Bundle();
		    		bundle .putSerializable("result",  result);
		    	    intent.putExtras(bundle);
					startActivity(intent);
				}else{
					Toast.makeText(PoiMapSearchActivity.this, getString(R.string.no_transfer), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes this screen directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Searches within 1000 around the current map center in the layer coverageName and asks for
	 * NAME and ADDRESS. It gives up with a toast when there is no location fix. Any open detail
	 * panel is hidden and the spinner is started before the asynchronous request goes out.
	 */
	public void distanceQuery(String coverageName) {
		if(LocationUtil.geoPointGCJ02==null){
			showShortToast("定位失败");
			return;
		}
		if(findViewById(R.id.linearLayout).isShown()){
			findViewById(R.id.linearLayout).setVisibility(View.GONE);
		}
		// 开启动画
		startLoadingAnimation();

        QueryByDistanceParameters paramsDis = new QueryByDistanceParameters();
        paramsDis.distance = 1000;
		
		Geometry geo = new Geometry();
		geo.type = GeometryType.POINT;
		if(mapView==null){
			return;
		}
		// The center comes from the map, so the query follows what the user is looking at, not the
		// location fix.
		Point2D centerPoint=mapView.getCenter();
		geo.points = new com.supermap.services.components.commontypes.Point2D[] {new com.supermap.services.components.commontypes.Point2D(centerPoint.x, centerPoint.y) };
		// A geometry of one part containing one point.
		geo.parts = new int[]{ 1 };
        paramsDis.geometry = geo;
		
		// 设置查询参数
        FilterParameter filterParam = new FilterParameter();
        filterParam.name = coverageName;
        // Order matters: MyHander reads fieldValues[0] as the name and fieldValues[1] as the
        // address.
        filterParam.fields = new String[] {"NAME","ADDRESS"};
        paramsDis.filterParameters = new FilterParameter[] { filterParam };

		QueryByDistanceService queryDis = new QueryByDistanceService(ServerURL.url_poisearch);
        // Returns at once; the outcome reaches MyQueryEventListener.
        queryDis.process(paramsDis, new MyQueryEventListener());
	}
	/**
	 * 动画
	 */
	private void startLoadingAnimation() {
		//动画
		RotateAnimation animation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		// One full turn every 1200 ms around the image center, at constant speed and repeating
		// until stopAnimation clears it.
		animation.setDuration(1200);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(RotateAnimation.INFINITE);
		img_progress.setVisibility(View.VISIBLE);
		img_progress.startAnimation(animation);
	}
	/**
	 * 停止动画
	 */
	private void stopAnimation() {
		img_progress.clearAnimation();
		// INVISIBLE rather than GONE keeps the layout space of the spinner.
		img_progress.setVisibility(View.INVISIBLE);
	}
	class MapViewEventAdapter implements MapView.MapViewEventListener {
		@Override
		public void touch(MapView mapView) {
		}
		@Override
		public void move(MapView mapView) {
		}
		@Override
		public void longTouch(MapView mapView) {
		}
		@Override
		public void zoomEnd(MapView mapView) {
		}
		@Override
		public void zoomStart(MapView mapView) {
		}
		@Override
		public void moveStart(MapView mapView) {
		}
		/**
		 * Queries again only after the center has drifted more than 500 from the last query point,
		 * which then becomes the new anchor. For example, a straight pan of 300 triggers nothing,
		 * and another 300 onward gives 600 from the anchor and triggers a query.
		 */
		@Override
		public void moveEnd(MapView mapView) {
			Point2D centerPoint = mapView.getCenter();
			Point2D point2d=Util.Mercator2lonLat(centerPoint.x, centerPoint.y);
			double distance=LocationUtil.getDistance(tempCenterPoint.x, tempCenterPoint.y, point2d.x, point2d.y);
			if(distance>500){
				tempCenterPoint=new Point2D(point2d.x, point2d.y);
				distanceQuery(coverageName);
			}
		}
		@Override
		public void mapLoaded(MapView mapView) {
		}
	}
	/**
	 * 周边查询回调接口
	 * 
	 */
	class MyQueryEventListener extends QueryEventListener {
		@Override
		public void onQueryStatusChanged(Object source, EventStatus status) {
			// Every status change sends a message with what 0. Any status other than a completed
			// QueryResult sends null, which the handler treats as an empty result, so it shows the
			// no-results toast and stops the spinner.
			Message msg=new Message();
			msg.what=0;
			if(source instanceof QueryResult && status.equals(EventStatus.PROCESS_COMPLETE)){
				QueryResult result = (QueryResult) source;
				AppContext.printLog("QueryResult totalCount:"+result.quertyResultInfo.totalCount+",currentCount:"+result.quertyResultInfo.currentCount);
				msg.obj=result;
			}else{
				msg.obj=null;
			}
			myHander.sendMessage(msg);
		}
	}
	/**
	 * 回调
	 *
	 */
	class MyHander extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Collects places from all recordsets, skipping empty feature arrays. Each place takes
			// the first point of the geometry and needs at least two field values.
			if (msg.what == 0) {//周边查询
				QueryResult result = (QueryResult) msg.obj;
				ArrayList<PoiInfo> list=new ArrayList<PoiInfo>();
				if(result!=null){
					for (int j = 0; j < result.quertyResultInfo.recordsets.length; j++) {
						Feature[] features = result.quertyResultInfo.recordsets[j].features;
						if (features == null || features.length <= 0) {
							continue;
						}
						for (int i = 0; i < features.length; i ++) {
							Feature feature = features[i];
							com.supermap.services.components.commontypes.Point2D p=feature.geometry.points[0];
							if(feature!=null&&feature.fieldValues.length>1){
								PoiInfo info=new PoiInfo();
								info.name=feature.fieldValues[0];
								info.address=feature.fieldValues[1];
								// A blank address is replaced by placeholder text.
								if(StringUtils.isEmptyString(info.address)){
									info.address="未获取详细信息";
								}
								info.point2d=new Point2D(p.x, p.y);
								list.add(info);
							}
						}
					}
				}
				// On an empty result the earlier markers and poilist are kept as they were.
				if(list.size()<1){
					showShortToast("周边1000米内未查询到相关资源");
				}else {
					// A non-empty result replaces everything: the old markers, the selected marker
					// and poilist.
					defaultItemizedOverlay.clear();
					if(mapView.getOverlays().contains(selectOverlay)){
						mapView.getOverlays().remove(selectOverlay);
					}
					poilist.clear();
					poilist.addAll(list);
					for (int i = 0; i <poilist.size(); i++) {
						PoiInfo info=poilist.get(i);
						// The snippet is the item's position in poilist as text, which the click
						// listener parses back into an index.
						OverlayItem overlayItem = new OverlayItem(new Point2D(info.point2d.x, info.point2d.y),info.name,""+poilist.indexOf(info));
						defaultItemizedOverlay.addItem(overlayItem);
					}
					if(!mapView.getOverlays().contains(defaultItemizedOverlay)){
						mapView.getOverlays().add(defaultItemizedOverlay);
					}
					mapView.invalidate();
				}
				// Runs for both empty and non-empty results, so the spinner always stops once a
				// message arrives.
				stopAnimation();
			}
		}

	}


}
