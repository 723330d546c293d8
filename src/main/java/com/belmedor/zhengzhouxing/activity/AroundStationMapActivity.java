/*
 * Shows a map screen in one of three modes chosen by the "tag" extra: the user's location only (0
 * or any unmatched value), a station lookup by name (1), or stations near the user (2). onCreate
 * builds the views, starts location and registers a receiver for location broadcasts, and
 * initEvent sets up the map and runs the query for the mode. Both queries parse a JSON list of
 * StationInfo into the shared stationInfoList, then addMarks draws every station and fills the
 * gallery, and selectPoi highlights one of them. Marker taps and gallery swipes both end in
 * selectPoi, because each marker's snippet holds its index in stationInfoList. In nearby mode,
 * dragging the map far enough re-runs the nearby query around the new center.
 */
package com.belmedor.zhengzhouxing.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.navi.model.NaviLatLng;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.supermap.android.maps.DefaultItemizedOverlay;
import com.supermap.android.maps.ItemizedOverlay;
import com.supermap.android.maps.LayerView;
import com.supermap.android.maps.MapView;
import com.supermap.android.maps.OverlayItem;
import com.supermap.android.maps.Point2D;
import com.supermap.android.maps.PointOverlay;
import com.supermap.android.maps.Util;
import com.supermap.android.trafficTransferAnalyst.TransferTactic;
import com.belmedor.zhengzhouxing.AppContext;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.gaode.GaoDeBasicWalkNaviActivity;
import com.belmedor.zhengzhouxing.info.StationInfo;
import com.belmedor.zhengzhouxing.info.TrafficInfo;
import com.belmedor.zhengzhouxing.util.AppUtil;
import com.belmedor.zhengzhouxing.util.Constants;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.LocationUtil;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.TrafficTransferUtil;
import com.belmedor.zhengzhouxing.util.WGSTOGCJ02;
import com.belmedor.zhengzhouxing.view.DetialGallery;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

/**
 * 定位显示,站点查询,附近站点都用这个Activity显示.
 * tag=0,定位显示
 * tag=1,站点查询
 * tag=2,附近站点
 */
public class AroundStationMapActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * These match the "tag" extra read in initEvent; any other value, including the default 0,
	 * takes the default branch and only shows the location.
	 */
	public static final int STATIONQUERY = 1;
	public static final int STATIONAROUND = 2;
	private MapView mapView;
	private Button btnback,btnList;
	private TextView tv_title;
	private int tag;
	private String stationName;
	
	/**
	 * The same instance is reused by initEvent and the location receiver, so the contains checks
	 * stop it from being added to the map twice.
	 */
	private PointOverlay locationOverlay=new PointOverlay();//定位点overlay
	/**
	 * defaultItemizedOverlay holds one marker per result; selectOverlay holds at most one
	 * highlighted marker, because selectPoi clears it before each add.
	 */
	private DefaultItemizedOverlay defaultItemizedOverlay,selectOverlay;

	/**
	 * Both query callbacks clear and refill this same list instead of replacing it, so the
	 * adapter, the marker snippets and the list button all keep pointing at the current results.
	 */
	private ArrayList<StationInfo> stationInfoList = new ArrayList<StationInfo>();
	private DetialGallery viewPaper;
	private ImageView img_progress,img_center;
	private ProgressDialog dialog;
	/**
	 * Used only by lonLat2Mercator below.
	 */
	private static final double M_PI = 3.14159265358979324;
	
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		ActivityStackControlUtil.setMyTheme(this);
		setContentView(R.layout.activity_aroundstation_map);
		// getView must run first: initEvent uses the views and overlays it creates.
		getView();
		initEvent();
		LocationUtil.startLoction(getApplicationContext());
		// The flag pairs this registration with the single unregister in onDestroy.
		if (!isRegisterReceiver) {
			IntentFilter filter =new IntentFilter();
			filter.addAction(Constants.locationBroadcast);
			registerReceiver(receiver, filter);
			isRegisterReceiver = true;
		}
	}

	private void initEvent() {
		viewPaper.setVisibility(View.GONE);
		btnList.setOnClickListener(this);
		findViewById(R.id.location).setOnClickListener(this);
		findViewById(R.id.btn_zoomin).setOnClickListener(this);
		findViewById(R.id.btn_zoomout).setOnClickListener(this);
		// The listener is attached before any markers exist; addMarks fills the overlay later.
		defaultItemizedOverlay
				.setOnClickListener(new ItemizedOverlay.OnClickListener() {
					@Override
					public void onClicked(ItemizedOverlay itemOverlay,OverlayItem mapOverlayItem) {
						/**
						 * Snippet存数数组下标，所以可以根据下标取到对应的实体类
						 */
						viewPaper.setVisibility(View.VISIBLE);
						// The snippet is the decimal index written in addMarks, e.g. the third
						// marker carries "2" and maps to stationInfoList.get(2).
						int index = Integer.parseInt(mapOverlayItem.getSnippet());
						selectPoi(stationInfoList.get(index));
					}
				});
        mapView.setClickable(true);
		LayerView layerView = new LayerView(this);
		layerView.setURL(ServerURL.url_map);
		layerView.setScales(Constants.MAPSCALES);
        mapView.addLayer(layerView);
        mapView.setBuiltInZoomControls(false);
        mapView.setCacheSize(150);
        mapView.getController().setZoom(15);
        // Util.lonLat2Mercator takes longitude as x and latitude as y, turning the location into
        // the map's Mercator units.
        locationOverlay.setData(Util.lonLat2Mercator(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y));
        locationOverlay.setBitmap(BitmapFactory.decodeResource(this.getResources(), com.belmedor.zhengzhouxing.activity.R.drawable.icon_geo));
        if (!mapView.getOverlays().contains(locationOverlay)) {
        	mapView.getOverlays().add(locationOverlay);
		}
        // Kept in longitude/latitude, not Mercator; it is the first nearby-query center and the
        // reference point for drag distance in moveEnd.
        this.tempCenterPoint=new Point2D(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y);
        //延迟1秒后将地图中心设为定位点
        new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (ActivityStackControlUtil.getActivityStackControlUtil()
						.currentActivity() != AroundStationMapActivity.this
						|| mapView == null) {
					return;
				}
				mapView.getController().setCenter(Util.lonLat2Mercator(tempCenterPoint.x,tempCenterPoint.y));
			}
		}, 1000);
        Intent intent = getIntent();
        tag = intent.getIntExtra("tag", 0);
		switch (tag) {
		// Station lookup needs neither the list button nor the spinner and center icon, so they
		// are hidden before the name query starts.
		case STATIONQUERY:
			btnList.setVisibility(View.GONE);
			img_progress.setVisibility(View.GONE);
			img_center.setVisibility(View.GONE);
			tv_title.setText("站点查询");
			stationName=intent.getStringExtra("name");
			queryStationByName(stationName);
			break;
		case STATIONAROUND:
			btnList.setVisibility(View.GONE);
			tv_title.setText("附近站点");
			// The center is passed through gcj2wgs before the query, and getDistance converts the
			// user's location the same way before measuring to the returned stations.
			Map<String, Double> points=WGSTOGCJ02.gcj2wgs(tempCenterPoint.x,tempCenterPoint.y);//注意longitude经度对应x(横向)，latitude纬度对应y(纵向)
			Point2D point2d=new Point2D(points.get("lon"),points.get("lat"));
			queryNearStation(point2d);
			// The drag listener is added only in this mode, so dragging re-queries only for nearby
			// stations.
			mapView.addMapViewEventListener(new MapViewEventAdapter());
			break;
		default:
			break;
		}
		
	}
	
	
	private void getView() {
		img_progress=(ImageView) findViewById(R.id.img_progress);
		img_center=(ImageView) findViewById(R.id.img_center);
		// This dialog is shared: the name query shows it in onStart, and startQuery shows it
		// before the transfer search.
		dialog=new ProgressDialog(this);
		dialog.setMessage("查询中,请稍后...");
		dialog.setCancelable(true);
		viewPaper=(DetialGallery) findViewById(R.id.vPager);
		tv_title=(TextView) findViewById(R.id.tv_title);
		btnList=(Button) findViewById(R.id.btn_list);
		btnback=(Button) findViewById(R.id.btn_back);
		btnback.setOnClickListener(this);
		defaultItemizedOverlay = new DefaultItemizedOverlay(getResources().getDrawable(com.belmedor.zhengzhouxing.activity.R.drawable.iconmarka));	
		selectOverlay = new DefaultItemizedOverlay(this.getResources().getDrawable(com.belmedor.zhengzhouxing.activity.R.drawable.travel_guide_marker));
		mapView=(MapView) this.findViewById(R.id.mapview);
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
        if(isRegisterReceiver){
			unregisterReceiver(receiver);
			isRegisterReceiver=false;
		}
		// The map is destroyed on a separate thread, after the receiver has been unregistered.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(mapView!=null){
					mapView.destroy();
				}
			}
		}).start();
	}

	
	/**
	 * 根据查询结果集选中某个poi,并给poi加上标注，站点查询时使选中的poi显示在屏幕中间
	 * 
	 * @param stationInfo
	 */
	protected void selectPoi(StationInfo stationInfo) {
		// The same transformaspoint2 call as in addMarks, so the highlight lands exactly on the
		// station's marker.
		Point2D point2d=WGSTOGCJ02.transformaspoint2(stationInfo.getLng(), stationInfo.getLat());
		final OverlayItem overlayItem = new OverlayItem(point2d,stationInfo.getStationName(),"");
		overlayItem.setMarker(getResources().getDrawable(com.belmedor.zhengzhouxing.activity.R.drawable.travel_guide_marker));
		selectOverlay.clear();
		selectOverlay.addItem(overlayItem);
		if (!mapView.getOverlays().contains(selectOverlay)) {
			mapView.getOverlays().add(selectOverlay);
		}
		// Only a station lookup recenters on the selection, again after a one-second delay and the
		// same still-current check.
		if(tag==STATIONQUERY){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (ActivityStackControlUtil.getActivityStackControlUtil()
							.currentActivity() != AroundStationMapActivity.this
							|| mapView == null) {
						return;
					}
					mapView.getController().setCenter(overlayItem.getPoint());
				}
			}, 1000);
		}
		mapView.invalidate();
		// Keeps the gallery page in step when the selection came from a marker tap.
		viewPaper.setSelection(stationInfoList.indexOf(stationInfo));
	}
	
	/**
	 * In both callers the argument is the stationInfoList field itself, so positions here equal
	 * marker indices.
	 */
	protected void addMarks(final List<StationInfo> stationInfoList) {
		viewPaper.setVisibility(View.VISIBLE);
		viewPaper.setAdapter(new MyAdapter(stationInfoList));
		viewPaper.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				selectPoi(stationInfoList.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		defaultItemizedOverlay.clear();
		for (int i = 0; i < stationInfoList.size(); i++) { 
			StationInfo stationInfo=stationInfoList.get(i);
			Point2D point2d=WGSTOGCJ02.transformaspoint2(stationInfo.getLng(), stationInfo.getLat());
			// The index i goes into the snippet as text; the click listener in initEvent parses it
			// back.
			OverlayItem overlayitem = new OverlayItem(point2d, stationInfo.getStationName(), i+"");
			overlayitem.setMarker(getResources().getDrawable(com.belmedor.zhengzhouxing.activity.R.drawable.iconmarka));
			defaultItemizedOverlay.addItem(overlayitem);
		}

		if (!mapView.getOverlays().contains(defaultItemizedOverlay)) {
			mapView.getOverlays().add(defaultItemizedOverlay);
		}
		mapView.invalidate();
	}
	
	/**
	 * One gallery page per station; the inflater is cloned with the activity's chosen theme so the
	 * pages match the screen's styling.
	 */
	public class MyAdapter extends BaseAdapter{
		List<StationInfo> stationInfoList;
		LayoutInflater inflater;
		public MyAdapter(List<StationInfo> stationInfoList) {
			super();
			this.stationInfoList=stationInfoList;
			ContextThemeWrapper themeWrapper = new ContextThemeWrapper(
					AroundStationMapActivity.this,
					ActivityStackControlUtil.getMyTheme(AroundStationMapActivity.this));
			inflater = ((LayoutInflater) AroundStationMapActivity.this
					.getSystemService(LAYOUT_INFLATER_SERVICE)).cloneInContext(
						themeWrapper);
		}

		@Override
		public int getCount() {
			return stationInfoList.size();
		}

		@Override
		public StationInfo getItem(int position) {
			return stationInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// When a row is reused, its views come from the holder, and the click listeners below
			// are set again so they refer to this position's station.
			if (convertView == null) {
				// convertView为空时从xml实例化，不为空时复用
				convertView = inflater.inflate(
						R.layout.adapter_station, null);
				holder = new ViewHolder();
				holder.btn_xiangqing = (Button) convertView
						.findViewById(R.id.btn_xiangqing);
				holder.btn_goHere = (Button) convertView
						.findViewById(R.id.btn_goHere);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tvAddress = (TextView) convertView
						.findViewById(R.id.tv_address);
				holder.tvLeft = (TextView) convertView
						.findViewById(R.id.tvLeft);
				holder.tvRight = (TextView) convertView
						.findViewById(R.id.tvRight);
				holder.btn_change = (Button) convertView
						.findViewById(R.id.btn_change);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final StationInfo stationInfo=getItem(position);
			// Starts a transfer search from the user's location to this station; the start carries
			// only a name, while the destination gets coordinates converted like the markers.
			holder.btn_change.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(LocationUtil.geoPointGCJ02==null){
						showShortToast("定位失败");
						return;
					}
					TrafficInfo myself=new TrafficInfo();
					myself.setName("我的位置");
					TrafficInfo destination=new TrafficInfo();
					destination.setName(stationInfo.getStationName());
					Point2D point2d=WGSTOGCJ02.transformaspoint2(stationInfo.getLng(), stationInfo.getLat());
					destination.setLng(point2d.x+"");
					destination.setLat(point2d.y+"");
					startQuery(myself, destination);
				}
			});

			holder.btn_xiangqing.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(AroundStationMapActivity.this,StationDetailActivity.class);
					intent.putExtra("name", stationInfo.getStationName());
					intent.putExtra("stationId", stationInfo.getStationId());
					intent.putExtra("passLine", stationInfo.getPassLine());
					intent.putExtra("stationInfo", stationInfo);
					startActivity(intent);
				}
			});
			holder.btn_goHere.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Walking navigation requires GPS and AGPS; without them the location settings
					// screen opens and navigation is not started.
					if(!AppUtil.isGPSAGPSOpen(context)){
						Toast.makeText(context, "开启导航请开启手机GPS和AGPS", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						context.startActivity(intent);
						return;
					}
					// The goal goes through Mercator with the local lonLat2Mercator, back to
					// longitude/latitude with Util.Mercator2lonLat, then through
					// WGSTOGCJ02.transform.
					double[] goalPoint=lonLat2Mercator(stationInfo.getLng(), stationInfo.getLat());
					Point2D goalPointGCJ2=Util.Mercator2lonLat(goalPoint[0], goalPoint[1]);
					HashMap<String, Double> goalHashMap = (HashMap<String, Double>)WGSTOGCJ02.transform(goalPointGCJ2.x, goalPointGCJ2.y);
					// NaviLatLng takes latitude first, so y comes before x for both points.
					NaviLatLng mStartLatlng = new NaviLatLng(LocationUtil.geoPointGCJ02.y, LocationUtil.geoPointGCJ02.x);
					NaviLatLng mEndLatlng = new NaviLatLng(goalHashMap.get("lat"), goalHashMap.get("lon"));
					Intent intent = new Intent(context, GaoDeBasicWalkNaviActivity.class);
					intent.putExtra("mStartLatlng", mStartLatlng);
					intent.putExtra("mEndLatlng", mEndLatlng);
					intent.putExtra("from", 1);
					context.startActivity(intent);
				}
			});
			holder.tvName.setText(stationInfo.getStationName());
			// The passing-lines text is trimmed before display.
			holder.tvAddress.setText("经过线路:" + stationInfo.getPassLine().trim());
			return convertView;
		}

		class ViewHolder {
			private Button btn_xiangqing, btn_goHere,btn_change;
			private TextView tvName, tvAddress, tvLeft, tvRight;
		}
	}
	
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_list:
			// With no results there is nothing to list, so the button does nothing.
			if(stationInfoList==null||stationInfoList.size()<1){
				return;
			}
			Bundle bundle=new Bundle();
			bundle.putSerializable("stations", stationInfoList);
			openActivity(AroundStationListActivity.class, bundle);
			break;
		case R.id.btn_zoomin:
			mapView.zoomIn();
			break;
		case R.id.btn_zoomout:
			mapView.zoomOut();
			break;
		case R.id.location:
			// Recentering waits until a location has been obtained; before that the tap is
			// ignored.
			if(LocationUtil.geoPointGCJ02!=null){
				mapView.getController().setCenter(Util.lonLat2Mercator(LocationUtil.geoPointGCJ02.x,LocationUtil.geoPointGCJ02.y));
			}
			break;
		case R.id.btn_back:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	/** 查询    换乘方案*/
	private void startQuery(final TrafficInfo startInfo,final TrafficInfo endInfo) {
		dialog.show();
		// Transfers are ranked for least travel time.
		TransferTactic transferTactic=TransferTactic.LESS_TIME;
		TrafficTransferUtil.excuteTransferAnalyst(AroundStationMapActivity.this,ServerURL.url_mapTraffic, transferTactic, startInfo, endInfo,true, new TrafficTransferUtil.SolutionsResultCallBack() {
			
			@Override
			public void onResult(TrafficTransferUtil.SolutionsResult result) {
				dialog.dismiss();
				if(!AppUtil.isNetworkAvailable(AroundStationMapActivity.this)){
					Toast.makeText(AroundStationMapActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
					return;
				}
				if(result!=null&&result.suggestWalking){
					if(!isFinishing()){
						TrafficTransferUtil.openWalkingMapActivity(AroundStationMapActivity.this, startInfo, endInfo);
					}
					return;
				}
				if(result==null){
					Toast.makeText(AroundStationMapActivity.this, getString(R.string.no_transfer), Toast.LENGTH_SHORT).show();
					return;
				}
				if(result!=null&&result.groupNames.size()>=1&&result.groupNames.size()==result.pathsResults.size()){
					Intent intent = new Intent(AroundStationMapActivity.this, TransferSolutionsListActivity.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("result", result);
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					Toast.makeText(AroundStationMapActivity.this, "未查询到相关数据", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/*再出现查询    出现加载动画*/
	private void startLoadingAnimation(){
		// Pivot values of 0.5 relative to the view rotate the icon around its own center.
		RotateAnimation animation = new RotateAnimation(0.0f, 360.0f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f);// 穿件一个旋转动画，其中包括了旋转的角度，x，y值
		animation.setDuration(1200);// 设置动画的执行时间
		animation.setInterpolator(new LinearInterpolator());
		// The icon turns once every 1.2 s until stopAnimation clears it.
		animation.setRepeatCount(Animation.INFINITE);// 设置重复次数
		img_progress.setVisibility(View.VISIBLE);
		img_progress.startAnimation(animation);// 开始进行动画
	}
	
	/*停止动画*/
	private void stopAnimation(){
		img_progress.clearAnimation();
		// INVISIBLE keeps the icon's layout space, so the screen does not shift when the spinner
		// stops.
		img_progress.setVisibility(View.INVISIBLE);
	}
	
	
	/*站点查询*/
	private void queryStationByName(String stationName){
		AjaxParams ajaxParams=new AjaxParams();
		ajaxParams.put("stationName", stationName);
		HttpUtils.getSington(this).post(ServerURL.url_queryStationLineList, ajaxParams, false, new HttpUtils.ResultCallBack() {
			
			@Override
			public void onSuccess(Object object) {
				// The dialog closes before parsing, so it is dismissed on both the success and
				// error paths.
				dialog.dismiss();
				AppContext.printLog(object.toString());
				try {
					// Catching Exception also covers a JSON "null" body, where size() on the null
					// result fails and the no-data toast shows.
					ArrayList<StationInfo> stationInfos=new Gson().fromJson(object.toString(), new TypeToken<List<StationInfo>>() {}.getType());
					if(stationInfos.size()>0){
						stationInfoList.clear();
						stationInfoList.addAll(stationInfos);
						addMarks(stationInfoList);
						// Selecting the first station also recenters the map on it, because this
						// path runs only in station lookup mode.
						selectPoi(stationInfoList.get(0));
					}else{
						showShortToast("未查询到相关数据");
					}
				} catch (Exception e) {
					e.printStackTrace();
					showShortToast("未查询到相关数据");
				}
				
			}
			
			@Override
			public void onStart() {
				dialog.show();
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(AroundStationMapActivity.this,  strMsg, Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}
	
	
	
	private void queryNearStation(Point2D point2d){
		AjaxParams ajaxParams=new AjaxParams();
		ajaxParams.put("lng", point2d.x+"");
		ajaxParams.put("lat", point2d.y+"");
		ajaxParams.put("length", "800");// 800是附近站点的默认搜索半径
		HttpUtils.getSington(this).post(ServerURL.url_getNearStationMapDiaplay, ajaxParams, true, new HttpUtils.ResultCallBack() {
			@Override
			public void onSuccess(Object object) {
				// The spinner stops before parsing, so it never keeps turning after a response.
				stopAnimation();
				String result=object.toString();
				try {
					ArrayList<StationInfo> stationInfos=new Gson().fromJson(result, new TypeToken<List<StationInfo>>() {}.getType());
					// Unlike the name query, null is checked here because only JsonSyntaxException
					// is caught.
					if(stationInfos!=null&&stationInfos.size()>0){
						for (int i = 0; i < stationInfos.size(); i++) {
							// Each station gets its whole-number distance from the user before
							// sorting, so the comparator StationInfo implements can order by it.
							stationInfos.get(i).setDistance((getDistance(stationInfos.get(i))));
						}
						Collections.sort(stationInfos,new StationInfo());
						stationInfoList.clear();
						stationInfoList.addAll(stationInfos);
						addMarks(stationInfoList);
						// After the sort the first entry is highlighted, without recentering,
						// since this is nearby mode.
						selectPoi(stationInfoList.get(0));
					}else{
						showShortToast("未查询到相关数据");
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					showShortToast("未查询到相关数据");
				}
			}
			
			@Override
			public void onStart() {
				// The gallery hides while loading and reappears in addMarks once results arrive.
				viewPaper.setVisibility(View.GONE);
				startLoadingAnimation();
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(AroundStationMapActivity.this,  strMsg, Toast.LENGTH_SHORT).show();
				stopAnimation();
			}
		});
	}
	
	boolean isRegisterReceiver=false;
	private BroadcastReceiver receiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A location update moves the overlay point at once; the re-add and redraw wait 1.5
			// seconds and are skipped if this screen is no longer current.
			if(intent.getAction().equals(Constants.locationBroadcast)){
				if(mapView!=null){
					locationOverlay.setData(Util.lonLat2Mercator(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y));
					locationOverlay.setBitmap(BitmapFactory.decodeResource(AroundStationMapActivity.this.getResources(), R.drawable.icon_geo));
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (ActivityStackControlUtil.getActivityStackControlUtil()
									.currentActivity() != AroundStationMapActivity.this
									|| mapView == null) {
								return;
							}
							if (!mapView.getOverlays().contains(locationOverlay)) {
								mapView.getOverlays().add(locationOverlay);
							}
							mapView.invalidate();
						}
					}, 1500);
				}
			}
		}
	};
	
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always closes this screen and consumes the key.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
	/**
	 * Longitude in x and latitude in y, updated only when a drag triggers a new nearby query.
	 */
	private Point2D tempCenterPoint;
	class MapViewEventAdapter implements MapView.MapViewEventListener {
		public void mapLoaded(MapView mapView) {// 地图渲染成功时被触发
			AppContext.printLog("地图加载完成");
		}

		/**
		 * The distance is measured from the last query center, not the previous drag: two drags of
		 * 300 each stay under 500 separately, but the second measures about 600 from the unchanged
		 * reference and triggers a query.
		 */
		public void moveEnd(MapView mapView) {// 在地图发生拖拽等导致中心点移动的事件结束后被触发
			//注意longitude经度对应x(横向)，latitude纬度对应y(纵向)
			Point2D CenterPoint2D=mapView.getCenter();//mercator坐标
			Point2D CenterPoint=Util.Mercator2lonLat(CenterPoint2D.x, CenterPoint2D.y);//转回gcj02坐标
			double distance=LocationUtil.getDistance(tempCenterPoint.x, tempCenterPoint.y,CenterPoint.x, CenterPoint.y);
			AppContext.printLog(tempCenterPoint.y+","+tempCenterPoint.x+"----"+CenterPoint.y+","+CenterPoint.x+"移动距离:"+distance);
			if(distance>500){//进行查询
				tempCenterPoint = new Point2D(CenterPoint.x, CenterPoint.y);
				Map<String, Double> points=WGSTOGCJ02.gcj2wgs(tempCenterPoint.x,tempCenterPoint.y);//注意longitude经度对应x(横向)，latitude纬度对应y(纵向)
				Point2D point2d=new Point2D(points.get("lon"),points.get("lat"));
				queryNearStation(point2d);
				return;
			}
		}

		public void move(MapView mapView) {// 在地图发生拖拽等导致地图中心点移动时被触发
		}

		public void moveStart(MapView mapView) {// 移动开始时被触发
		}

		public void touch(MapView mapView) {// 触摸时候触发
		}

		public void zoomEnd(MapView mapView) {// 在地图发生缩放改变结束后触发

		}

		public void zoomStart(MapView mapView) {// 在地图发生缩放改变开始时被触发
		}

		public void longTouch(MapView mapView) {
		}
	}
	
	
	//-------------------坐标系转换------------------------
	public static double[] lonLat2Mercator(double lon, double lat) {
		double[] xy  = new double[2];
		double x = lon * 20037508.342789 / 180;
		double y = Math.log(Math.tan((90 + lat) * M_PI / 360)) / (M_PI / 180);
		y = y * 20037508.34789 / 180;
		xy[0] = x;
		xy[1] = y;
		return xy;
	}
	
	/**
	 * The user's location is converted with gcj2wgs, then measured to the station's raw
	 * coordinates from the server.
	 */
	private int getDistance(StationInfo stationInfo){
		Map<String, Double> points=WGSTOGCJ02.gcj2wgs(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y);//注意longitude经度对应x(横向)，latitude纬度对应y(纵向)
		Point2D point2d=new Point2D(points.get("lon"),points.get("lat"));
		double distance=LocationUtil.getDistance(point2d.x, point2d.y,stationInfo.getLng(), stationInfo.getLat());
		// The pattern keeps no decimals, so a distance of 123.6 formats as "124" and parses to
		// 124.
		DecimalFormat df = new DecimalFormat("######0");
		String distanceString=df.format(distance);
		return Integer.parseInt(distanceString);
	}
}
