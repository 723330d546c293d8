/*
 * Guides a rider through a chosen transfer route one step at a time. onCreate builds the map, a
 * swipeable strip with one page per route step and two reminder dialogs, and after three seconds
 * the guide starts at step 0. detailPathRemind handles each step: a walk step opens the walking
 * navigation screen and onResume moves on when that screen closes; a bus step polls the wait-info
 * server while its dialog is open; a metro step only shows a tip. Geofences at the end stop of
 * each ride step post GEOFENCE_INTO to myhander, which announces the stop and moves to the next
 * step ten seconds later. currIndexInTransferPaths is the shared cursor through paths, and voice
 * output follows the static isOpenSpeech flag.
 */
package com.belmedor.zhengzhouxing.activity;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.navi.model.NaviLatLng;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.supermap.android.maps.DefaultItemizedOverlay;
import com.supermap.android.maps.ItemizedOverlay;
import com.supermap.android.maps.LayerView;
import com.supermap.android.maps.LineOverlay;
import com.supermap.android.maps.MapView;
import com.supermap.android.maps.OverlayItem;
import com.supermap.android.maps.Point2D;
import com.supermap.android.maps.PointOverlay;
import com.supermap.android.maps.Util;
import com.belmedor.zhengzhouxing.AppContext;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.base.BaseDialog;
import com.belmedor.zhengzhouxing.gaode.GaoDeBasicWalkNaviActivity;
import com.belmedor.zhengzhouxing.info.AllLineInfo;
import com.belmedor.zhengzhouxing.info.BusState;
import com.belmedor.zhengzhouxing.util.AppUtil;
import com.belmedor.zhengzhouxing.util.Constants;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.LocationUtil;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.StringUtils;
import com.belmedor.zhengzhouxing.util.TrafficTransferUtil.SinglePath;
import com.belmedor.zhengzhouxing.view.AbSlidingPlayView;
import com.belmedor.zhengzhouxing.view.AbSlidingPlayView.AbOnChangeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Acts as the click listener for the toolbar, zoom, location and voice-toggle views; the
 * SpeechSynthesizerListener callbacks at the end are all empty.
 */
public class MapDisplayFromTransferSolutionDetailActivity extends BaseActivity implements OnClickListener,
        SpeechSynthesizerListener {
    /**
     * Milliseconds between wait-info polls: after each server reply or failure, busWaiting runs
     * again 8000 ms later, as long as the wait dialog is still showing.
     */
    private static final long ridingBusTipDelayMillis = 8000;// 候车提醒间隔

    private MapView mapView = null;
    private LayerView baseLayerView;
    /**
     * Created with the activity so that initEvent and the location broadcast both move this one
     * overlay; the contains check before adding keeps a single copy on the map.
     */
    private PointOverlay locationOverlay = new PointOverlay();
    private Intent intent;
    /**
     * Kept as a field so busWaiting can send the same lineNo and isUpDown query again for the bus
     * step being guided.
     */
    private AjaxParams params;
    private Button btnBack;
    private TextView tvTitle;
    private DefaultItemizedOverlay defaultItemizedOverlay;
    /**
     * Route steps in travel order, read from the "paths" extra; initEvent replaces null with an
     * empty list, so later code never sees null.
     */
    private ArrayList<SinglePath> paths;
    private AbSlidingPlayView mSlidingPlayView;
    private LinearLayout view_layout;
    private TextView tv_remind_get_off;
    private LinearLayout ll_remind_get_off;
    private ImageView iv_remind_get_off_icon;
    private ImageView iv_remind_get_off_sep;
    /**
     * Static, so the value is shared by every instance of this screen; onDestroy sets it back to
     * true, so the next opening starts with voice on.
     */
    public static boolean isOpenSpeech = true;//true 开启下车播报
    private BaseDialog ridingBusWaitTipDialog, ridingBusArrivedTipDialog;

    //监测地点距离
    public static final String GEOFENCE_BROADCAST_ACTION = "com.location.apis.geofencedemo.broadcast";
    /**
     * Message codes for myhander, distinct from the 3 that triggers route drawing.
     */
    private final int GEOFENCE_INTO = 1111;
    private final int GEOFENCE_LEAVE = 2222;
    /**
     * Created once in addRidingBusGeoFence and passed with every fence; onDestroy hands it back to
     * the location client to drop those alerts.
     */
    private PendingIntent mPendingIntent;
    private AMapLocationClient mLocationClient;
    private BroadcastReceiver mGeoFenceReceiver;

    /**
     * Taken from AppContext rather than created here; this activity only calls speak and, in
     * onDestroy, stop.
     */
    private SpeechSynthesizer mTts;//语音合成
    /**
     * Holds the callback of the latest bus step so busWaiting can post again with the same
     * handling, including the step it captured.
     */
    private HttpUtils.ResultCallBack resultCallBack;
    /**
     * Index of the step being guided: -1 before the guide starts, set by detailPathRemind, raised
     * by one in detailPathRemindRun; paths.size() or more means the trip has ended.
     */
    public int currIndexInTransferPaths = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set and the layout inflated before getViews, because getViews looks up
        // views in that layout.
        super.onCreate(savedInstanceState);
        ActivityStackControlUtil.setMyTheme(this);
        LayoutInflater inflater = getLayoutInflater();
        setContentView(inflater.inflate(R.layout.activity_map_display_from_transfer_solution_detail, null));
        getViews();
        mTts = AppContext.mSpeechSynthesizer;

        //判断网络是否连接
        if (!AppUtil.isNetworkAvailable(context)) {
            Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
        }
        //添加广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.busstateupdateBroadcast);
        filter.addAction(Constants.locationBroadcast);
        // The receiver handles location and bus-state broadcasts; onDestroy unregisters it
        // together with the geofence receiver.
        registerReceiver(receiver, filter);
        IntentFilter mGeoFenceIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mGeoFenceIntentFilter.addAction(GEOFENCE_BROADCAST_ACTION);
        // mGeoFenceReceiver is already set by the instance initializer block, which runs at
        // construction, before onCreate. Connectivity broadcasts also reach it but fail its action
        // check.
        registerReceiver(mGeoFenceReceiver, mGeoFenceIntentFilter);

        /**
         * 候车信息提醒
         */
        ridingBusWaitTipDialog = BaseDialog.getDialog(this, "", "", "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface mDialog, int which) {
                        ridingBusWaitTipDialog.dismiss();
                    }
                });
        ridingBusWaitTipDialog.setCancelable(false);
        ridingBusWaitTipDialog.setCanceledOnTouchOutside(false);
        ridingBusWaitTipDialog.dismiss();

        /**
         * 到达提醒
         */
        ridingBusArrivedTipDialog = BaseDialog.getDialog(this, "", "", "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface mDialog, int which) {
                        ridingBusArrivedTipDialog.dismiss();
                    }
                });
        ridingBusArrivedTipDialog.setCancelable(false);
        ridingBusArrivedTipDialog.setCanceledOnTouchOutside(false);
        ridingBusArrivedTipDialog.dismiss();

        // Runs last because it schedules the guide, which uses both dialogs and mTts.
        initEvent();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // On the first resume after onCreate the index is still -1, so nothing is posted here; the
        // guide instead starts from fullAutoTransferRemindRun.
        super.onResume();
        // Back from the walking navigation of a walk step, the guide goes on to the next step. After
        // the end the index stands past the last step, and nothing more is guided.
        if (currIndexInTransferPaths >= 0 && currIndexInTransferPaths < paths.size()
                && paths.get(currIndexInTransferPaths).isWalk) {
            myhander.post(detailPathRemindRun);
        }
    }

    @Override
    protected void onStop() {
        // Drops pending bus polls, step advances and the delayed guide start, so none of them fire
        // while the screen is hidden. After a walk step, onResume starts the guide again.
        myhander.removeCallbacks(busWaiting);
        myhander.removeCallbacks(detailPathRemindRun);
        myhander.removeCallbacks(fullAutoTransferRemindRun);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The map is destroyed on a separate thread. Both receivers are unregistered to match the
        // two registerReceiver calls in onCreate.
        super.onDestroy();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mapView != null) {
                    mapView.destroy();
                }
            }
        }).start();
        isOpenSpeech = true;
        unregisterReceiver(receiver);
        unregisterReceiver(mGeoFenceReceiver);
        // Both are set only by addRidingBusGeoFence, so they are checked before the alerts
        // registered with the PendingIntent are removed.
        if (mLocationClient != null && mPendingIntent != null) {
            mLocationClient.removeGeoFenceAlert(mPendingIntent);
        }
        if (mTts != null) {
            mTts.stop();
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
     * defaultItemizedOverlay gets station_poi as its default marker; drawtransitOnMap gives each
     * item its own marker.
     */
    private void getViews() {
        btnBack = (Button) this.findViewById(R.id.btn_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        Drawable drawable = getResources().getDrawable(R.drawable.station_poi);
        defaultItemizedOverlay = new DefaultItemizedOverlay(drawable);
        mapView = (MapView) this.findViewById(R.id.mapview);
        view_layout = (LinearLayout) this.findViewById(R.id.view_layout);
    }

    /**
     * Sets the base layer from ServerURL.url_map, places the location marker, wires the clicks,
     * reads the route and builds one slide per step. It then asks for the route to be drawn after
     * 500 ms, adds the end-stop geofences and starts the guide after 3 s.
     */
    @SuppressLint("NewApi")
    private void initEvent() {
        // Tapping a marker shows its title, which is a step's text or "到达终点"; items with an empty
        // title show nothing.
        defaultItemizedOverlay.setOnClickListener(new ItemizedOverlay.OnClickListener() {
            @Override
            public void onClicked(ItemizedOverlay itemizedOverlay, OverlayItem overlayItem) {
                if (!StringUtils.isEmptyString(overlayItem.getTitle())) {
                    showShortToast(overlayItem.getTitle());
                }
            }
        });
        intent = getIntent();
        mapView.setClickable(true);

        baseLayerView = new LayerView(MapDisplayFromTransferSolutionDetailActivity.this);
        baseLayerView.setURL(ServerURL.url_map);
        baseLayerView.setScales(Constants.MAPSCALES);
        mapView.addLayer(baseLayerView);

        mapView.setBuiltInZoomControls(false);
        mapView.setCacheSize(150);
        // The map works in Mercator coordinates, so the GCJ-02 position (x longitude, y latitude)
        // is converted the same way the route points are converted back elsewhere.
        locationOverlay.setData(Util.lonLat2Mercator(LocationUtil.geoPointGCJ02.x,
                LocationUtil.geoPointGCJ02.y));
        locationOverlay.setBitmap(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon_geo));
        if (!mapView.getOverlays().contains(locationOverlay)) {
            mapView.getOverlays().add(locationOverlay);
        }
        btnBack.setOnClickListener(this);
        findViewById(R.id.tv_right).setOnClickListener(this);
        findViewById(R.id.btn_zoomin).setOnClickListener(this);
        findViewById(R.id.btn_zoomout).setOnClickListener(this);
        findViewById(R.id.location).setOnClickListener(this);
        initIsSpeech();

        tvTitle.setText("换乘");
        // The extra must hold an ArrayList of SinglePath; any other type fails this cast.
        paths = (ArrayList<SinglePath>) intent.getSerializableExtra("paths");
        // Without a route the screen opens empty and the guide says there is none.
        if (paths == null) {
            paths = new ArrayList<SinglePath>();
        }
        mapView.getController().setZoom(15);

        mSlidingPlayView = new AbSlidingPlayView(context);
        // Every page change, including one made by detailPathRemind, centres the map at zoom 15 on
        // that step's start point.
        mSlidingPlayView.setOnPageChangeListener(new AbOnChangeListener() {
            @Override
            public void onChange(int position) {
                mapView.getController().setZoom(15);
                mapView.getController().animateTo(paths.get(position).startPoint);
            }
        });

        // A template item is measured with unspecified specs to get its natural height. That
        // height is used for the strip, so a one-line item sets the height of every page.
        View viewtemp = View.inflate(context, R.layout.play_view_item_road, null);
        viewtemp.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int hieght = viewtemp.getMeasuredHeight();
        for (int i = 0; i < paths.size(); i++) {
            View view = View.inflate(context, R.layout.play_view_item_road, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            TextView textView = (TextView) view.findViewById(R.id.textView);
            SinglePath path = paths.get(i);
            // The first step always gets the start icon and the last the end icon, whatever their
            // type; middle steps get walk, bus (lineType 0) or metro icons. Example: walk, bus,
            // walk shows start, bus, end. A single step is index 0 and shows start.
            if (i == 0) {
                imageView.setImageResource(R.drawable.bus_navi_start_icon);
            } else if (i == (paths.size() - 1)) {
                imageView.setImageResource(R.drawable.bus_navi_end_icon);
            } else if (path.isWalk) {
                imageView.setImageResource(R.drawable.bus_navi_walk_icon);
            } else {
                imageView.setImageResource(path.lineType == 0 ? R.drawable.bus_navi_bus_icon : R.drawable.bus_navi_metro_icon);
            }
            textView.setText(path.path);
            mSlidingPlayView.addView(view);
        }
        view_layout.addView(mSlidingPlayView, LayoutParams.MATCH_PARENT, hieght);

        // Message 3 draws the route 500 ms later; the handler drops it if another activity is on
        // top by then.
        myhander.sendEmptyMessageDelayed(3, 500);
        // Fences are added before the guide starts 3 s later, so arrival at the first ride's end
        // stop can already be detected.
        addRidingBusGeoFence();
        //全自动无人干预的换乘方式
        myhander.postDelayed(fullAutoTransferRemindRun, 3000);
    }

    /**
     * Sets the voice toggle's look from the static flag, using the same drawables and colours as
     * the toggle branch in onClick.
     */
    private void initIsSpeech() {
        ll_remind_get_off = (LinearLayout) findViewById(R.id.ll_remind_get_off);
        tv_remind_get_off = (TextView) findViewById(R.id.tv_remind_get_off);
        iv_remind_get_off_sep = (ImageView) findViewById(R.id.iv_remind_get_off_sep);
        iv_remind_get_off_icon = (ImageView) findViewById(R.id.iv_remind_get_off_icon);
        ll_remind_get_off.setVisibility(View.VISIBLE);
        ll_remind_get_off.setOnClickListener(this);

        if (!isOpenSpeech) {
            ll_remind_get_off.setBackgroundDrawable(getResources().getDrawable(R.drawable.busnavi_get_off_remind_close_root_view_bg));
            tv_remind_get_off.setText("语音播报已关闭");
            tv_remind_get_off.setTextColor(getResources().getColor(R.color.gray));
            iv_remind_get_off_sep.setBackgroundColor(getResources().getColor(R.color.gray));
            iv_remind_get_off_icon.setImageDrawable(getResources().getDrawable(R.drawable.busnavi_get_off_remind_close_icon));
        } else {
            ll_remind_get_off.setBackgroundDrawable(getResources().getDrawable(R.drawable.busnavi_get_off_remind_open_root_view_bg));
            tv_remind_get_off.setText("语音播报已开启");
            tv_remind_get_off.setTextColor(getResources().getColor(R.color.white));
            iv_remind_get_off_sep.setBackgroundColor(getResources().getColor(R.color.white));
            iv_remind_get_off_icon.setImageDrawable(getResources().getDrawable(R.drawable.busnavi_get_off_remind_open_icon));
        }
    }

    /**
     * 全自动无人干预的换乘方式
     */
    Runnable fullAutoTransferRemindRun = new Runnable() {
        @Override
        public void run() {
            fullAutoTransferRemind(paths);
        }
    };

    /**
     * Entry point of the guide: a non-empty route starts at index 0; an empty one is announced by
     * voice, or by toast when voice is off.
     */
    private void fullAutoTransferRemind(ArrayList<SinglePath> paths) {
        if (paths != null && paths.size() > 0) {
            detailPathRemind(paths, 0);
        } else {
            if (isOpenSpeech) {
                mTts.speak("无换乘线路信息，请重试！");
            } else {
                showShortToast("无换乘线路信息，请重试！");
            }
        }
    }

    //细节路线索引
    Runnable detailPathRemindRun = new Runnable() {
        @Override
        public void run() {
            // Goes on to the step after the one being guided.
            detailPathRemind(null, ++currIndexInTransferPaths);
        }
    };

    /**
     * Central step dispatcher. The index parameter shadows the field and is copied to it only when
     * it lies inside the route. A null paths argument means the activity's own route, as passed by
     * detailPathRemindRun.
     */
    public void detailPathRemind(ArrayList<SinglePath> paths, int currIndexInTransferPaths) {
        //未传入路线时使用当前换乘路线
        if (paths == null) {
            paths = this.paths;
        }
        // Closes the arrival dialog that GEOFENCE_INTO opened ten seconds before this step change.
        ridingBusArrivedTipDialog.dismiss();
        // Past the last step, the trip is announced as finished; the index stays past the end.
        if (currIndexInTransferPaths >= paths.size()) {
            if (isOpenSpeech) {
                mTts.speak("到达终点目的地，自动导航结束！");
            } else {
                showShortToast("到达终点目的地，自动导航结束！");
            }
            return;
        }
        this.currIndexInTransferPaths = currIndexInTransferPaths;
        // Moves the strip to the step being guided, which also recentres the map through the page
        // listener.
        mSlidingPlayView.getViewPager().setCurrentItem(currIndexInTransferPaths, true);
        SinglePath singlePath = paths.get(currIndexInTransferPaths);
        if (singlePath.isWalk) {//走路
            // Step points are Mercator, and walking navigation needs latitude and longitude.
            // NaviLatLng takes latitude first, so y comes before x.
            Point2D startPoint = Util.Mercator2lonLat(singlePath.startPoint.x, singlePath.startPoint.y);
            Point2D endPoint = Util.Mercator2lonLat(singlePath.endPoint.x, singlePath.endPoint.y);
            mStartLatlng = new NaviLatLng(startPoint.y, startPoint.x);
            mEndLatlng = new NaviLatLng(endPoint.y, endPoint.x);
            // Walk steps hand over to the walking navigation screen straight away; onResume goes on
            // to the next step when it closes.
            gotoDaoHang();
        } else {//公交、地铁
            // A metro step only shows the tip, and speaks it when voice is on. No polling runs;
            // the next step waits for a geofence entry.
            if (singlePath.lineType != 0) {//地铁
                if (isOpenSpeech) {
                    mTts.speak("请乘坐地铁");
                }
                ridingBusWaitTipDialog.setTitle("候车提醒");
                ridingBusWaitTipDialog.setMessage("请乘坐地铁");
                ridingBusWaitTipDialog.show();
            } else {
                ridingBusWaitTipDialog.setTitle("候车提醒");
                ridingBusWaitTipDialog.setMessage("请乘坐公交");
                ridingBusWaitTipDialog.show();
                params = new AjaxParams();
                // The server wants a line number, so it is looked up from the step's line name;
                // the direction is sent as its string form.
                params.put("lineNo", AllLineInfo.getLineNoByLineName(singlePath.lineName));
                params.put("isUpDown", singlePath.isUpDown + "");
                // The callback is stored as it is created so busWaiting can post again with it.
                // Each reply or failure then schedules the next poll, which forms a loop.
                HttpUtils.getSington(context).post(ServerURL.url_WaitBusLine, params, resultCallBack = new HttpUtils.ResultCallBack() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(Object t) {
                        // A null or blank reply does nothing at all: no speech, no dialog change
                        // and no further poll.
                        if (t != null && !StringUtils.isEmptyString(t.toString().trim())) {
                            AppContext.printLog("候车信息:" + singlePath.lineName + t.toString());
                            String result = "";
                            try {
                                JSONObject jsonObject = new JSONObject(t.toString());
                                Gson gson = new Gson();
                                // The reply is a JSON object whose "bus" array is read as a list
                                // of BusState.
                                String bus = jsonObject.optString("bus");
                                List<BusState> busStateList = gson.fromJson(bus, new TypeToken<List<BusState>>() {
                                }.getType());
                                if (busStateList != null && busStateList.size() > 0) {
                                    // Sorts by labelNo from high to low, and within one labelNo
                                    // puts onStation 0 before 1. Example: (5,1), (3,0), (5,0)
                                    // becomes (5,0), (5,1), (3,0).
                                    Collections.sort(busStateList, new Comparator<BusState>() {
                                        @Override
                                        public int compare(BusState lhs, BusState rhs) {
                                            int r = rhs.labelNo - lhs.labelNo;
                                            if (r == 0) {
                                                return lhs.onStation - rhs.onStation;
                                            }
                                            return r;
                                        }
                                    });
                                    // If no bus matches (all past the stop, or labelNo <= 0),
                                    // result stays empty and the dialog text is left as is.
                                    for (BusState busState : busStateList) {
                                        // A bus matches if it is still before the waiting stop
                                        // with a positive labelNo, or is at the stop with
                                        // onStation 1. Since the list is in descending order, the
                                        // first match is the nearest bus. Example: waitingIndex 6
                                        // and labelNos 8, 6 (onStation 0), 5: 8 and 6 fail, 5
                                        // matches, giving 6 - 5 = 1 stop.
                                        if ((busState.labelNo < singlePath.waitingIndex && busState.labelNo > 0)
                                                || (busState.labelNo == singlePath.waitingIndex && busState.onStation == 1)) {
                                            // Checks the second condition again to choose the
                                            // in-station text over the stop count.
                                            if (busState.labelNo == singlePath.waitingIndex && busState.onStation == 1) {
                                                result = "车辆已进站,请做好乘车准备";
                                                break;
                                            }
                                            result = "最近车辆距离当前站点还有" + (singlePath.waitingIndex - busState.labelNo) + "站,请做好乘车准备";
                                            break;
                                        }
                                    }
                                } else {
                                    result = "暂无车辆信息";
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                result = "候车信息错误";
                            }
                            if (isOpenSpeech) {
                                mTts.speak(result);
                            }
                            // Polling goes on only while the dialog is open; pressing OK, or a
                            // geofence arrival that closes it, ends the loop after the reply
                            // already on its way.
                            if (ridingBusWaitTipDialog.isShowing()) {
                                if (!StringUtils.isEmptyString(result)) {
                                    ridingBusWaitTipDialog.setTitle("候车提醒");
                                    ridingBusWaitTipDialog.setMessage(result);
                                }
                                myhander.postDelayed(busWaiting, ridingBusTipDelayMillis);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        if (isOpenSpeech) {
                            mTts.speak("获取候车信息失败");
                        }
                        if (ridingBusWaitTipDialog.isShowing()) {
                            ridingBusWaitTipDialog.setTitle("候车提醒");
                            ridingBusWaitTipDialog.setMessage("获取候车信息失败");
                            myhander.postDelayed(busWaiting, ridingBusTipDelayMillis);
                        }
                    }
                });
            }
        }
    }

    /**
     * Sends the same query with the same callback. That callback posts this runnable again, so
     * each cycle is one request followed by an 8 s wait.
     */
    Runnable busWaiting = new Runnable() {
        @Override
        public void run() {
            HttpUtils.getSington(context).post(ServerURL.url_WaitBusLine, params, resultCallBack);
        }
    };
//**************************************高德步行导航参数************************************

    NaviLatLng mStartLatlng;
    /**
     * Start and end of the latest walk step in latitude and longitude, set by detailPathRemind.
     * Both are null until a walk step is reached, and until then gotoDaoHang shows a toast instead
     * of opening navigation.
     */
    NaviLatLng mEndLatlng;
//**************************************高德步行导航参数************************************

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Location broadcasts move the marker to the latest position and redraw the map.
            // Bus-state broadcasts and any broadcast arriving after mapView is null only write a
            // log line.
            if (intent.getAction().equals(Constants.locationBroadcast) && mapView != null) {
                Log.i("MSG", "MapDisplayFromTransferSolutionDetailActivity 更新地图位置");
                locationOverlay.setData(Util.lonLat2Mercator(LocationUtil.geoPointGCJ02.x,
                        LocationUtil.geoPointGCJ02.y));
                locationOverlay.setBitmap(BitmapFactory.decodeResource(
                        context.getResources(), R.drawable.icon_geo));
                if (!mapView.getOverlays().contains(locationOverlay)) {
                    mapView.getOverlays().add(locationOverlay);
                }
                mapView.invalidate();
            } else {
                Log.i("MSG", "MapDisplayFromTransferSolutionDetailActivity 更新车辆位置");
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_zoomin:
                mapView.zoomIn();
                break;
            case R.id.btn_zoomout:
                mapView.zoomOut();
                break;
            case R.id.location:
                // Centres the map only when a position fix exists, converting it to Mercator like
                // the marker.
                if (LocationUtil.geoPointGCJ02 != null) {
                    mapView.getController().setCenter(Util.lonLat2Mercator(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y));
                }
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_right:
                // Opens walking navigation for the latest walk step's endpoints, even when the
                // current step is a ride.
                gotoDaoHang();
                break;
            case R.id.ll_remind_get_off:
                // Flips the static voice flag and restyles the toggle to match what initIsSpeech
                // would show for the new value.
                if (!isOpenSpeech) {
                    ll_remind_get_off.setBackgroundDrawable(getResources().getDrawable(R.drawable.busnavi_get_off_remind_open_root_view_bg));
                    tv_remind_get_off.setText("语音播报已开启");
                    isOpenSpeech = true;
                    tv_remind_get_off.setTextColor(getResources().getColor(R.color.white));
                    iv_remind_get_off_sep.setBackgroundColor(getResources().getColor(R.color.white));
                    iv_remind_get_off_icon.setImageDrawable(getResources().getDrawable(R.drawable.busnavi_get_off_remind_open_icon));
                } else {
                    ll_remind_get_off.setBackgroundDrawable(getResources().getDrawable(R.drawable.busnavi_get_off_remind_close_root_view_bg));
                    tv_remind_get_off.setText("语音播报已关闭");
                    isOpenSpeech = false;
                    tv_remind_get_off.setTextColor(getResources().getColor(R.color.gray));
                    iv_remind_get_off_sep.setBackgroundColor(getResources().getColor(R.color.gray));
                    iv_remind_get_off_icon.setImageDrawable(getResources().getDrawable(R.drawable.busnavi_get_off_remind_close_icon));
                }
                break;
        }
    }

    /**
     * Starts the walking navigation screen with both endpoints as extras. That screen closing
     * brings this activity back to onResume, which moves the guide on.
     */
    private void gotoDaoHang() {
        if (mStartLatlng != null && mEndLatlng != null) {
            Intent intent = new Intent();
            intent.setClass(MapDisplayFromTransferSolutionDetailActivity.this, GaoDeBasicWalkNaviActivity.class);
            intent.putExtra("mStartLatlng", mStartLatlng);
            intent.putExtra("mEndLatlng", mEndLatlng);
            startActivity(intent);
        } else {
            showShortToast("正在获取经纬度,请稍后");
        }
    }

    /**
     * Adds one fence per ride step at its end stop, converted to latitude and longitude, with
     * radius 100 and expiration -1 as passed to the client. Fence ids are "fenceId" followed by
     * the line name. Walk steps get no fence.
     */
    private void addRidingBusGeoFence() {
        if (mLocationClient == null) {
            mLocationClient = LocationUtil.getLocationClient(this);
        }
        if (mPendingIntent == null) {
            Intent intent = new Intent(GEOFENCE_BROADCAST_ACTION);
            // One broadcast PendingIntent with request code 0 carries every fence's event to
            // mGeoFenceReceiver.
            mPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
        }
        //循环遍历乘坐的所有公交,设置围栏
        for (int i = 0; i < paths.size(); ++i) {
            SinglePath singlePath = paths.get(i);
            if (!singlePath.isWalk) {
                Point2D endPoint = Util.Mercator2lonLat(singlePath.endPoint.x, singlePath.endPoint.y);
                mLocationClient.addGeoFenceAlert("fenceId" + singlePath.lineName, endPoint.y, endPoint.x, 100, -1,
                        mPendingIntent);
                Log.i("MSG", "添加" + singlePath.lineName + "公交线路" + singlePath.endStopName + "的地理围栏。");
            }
        }
    }

    /**
     * Created without a looper argument, so it runs on the thread that builds the activity. Every
     * message is ignored unless this activity is on top of the stack and the map exists.
     */
    Handler myhander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (ActivityStackControlUtil.getActivityStackControlUtil().currentActivity() != MapDisplayFromTransferSolutionDetailActivity.this || mapView == null) {
                return;
            }
            switch (msg.what) {
                case 3:
                    drawtransitOnMap(paths);
                    break;
                case GEOFENCE_INTO:
                    // Before the first step and after the last one no step is guided, so a fence
                    // entered then gives no tip.
                    if (currIndexInTransferPaths < 0 || currIndexInTransferPaths >= paths.size()) {
                        break;
                    }
                    SinglePath singlePath = paths.get(currIndexInTransferPaths);
                    String tip = singlePath.lineName + "即将到达" + singlePath.endStopName + "请做好下车准备";
                    // The next step starts 10 s after the arrival tip, spoken or not.
                    if (isOpenSpeech) {
                        mTts.speak(tip);
                    }
                    // Moves to the next step in 10 s; if the screen stops first, onStop removes
                    // this run.
                    myhander.postDelayed(detailPathRemindRun, 10 * 1000);
                    ridingBusWaitTipDialog.dismiss();
                    // The dialog is shown before its title and message are set, and the wait
                    // dialog is closed first, which also stops bus polling.
                    ridingBusArrivedTipDialog.show();
                    ridingBusArrivedTipDialog.setTitle("到站提醒");
                    ridingBusArrivedTipDialog.setMessage(tip);
                    break;
                // Leaving a fence is received but triggers nothing.
                case GEOFENCE_LEAVE:
                    break;
            }
        }
    };

    //地理围栏的监听广播接收
    {
        // Runs at construction, so the receiver exists when onCreate registers it. Event 1 is
        // mapped to entry and 2 to leaving; other values and the fence id are not used.
        mGeoFenceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(GEOFENCE_BROADCAST_ACTION)) {
                    Bundle bundle = intent.getExtras();
                    int status = bundle.getInt("event");
                    String fenceId = bundle.getString("fenceid");
                    if (status == 1) {
                        myhander.sendEmptyMessage(GEOFENCE_INTO);
                    } else if (status == 2) {
                        myhander.sendEmptyMessage(GEOFENCE_LEAVE);
                    }
                }

            }
        };
    }

    /**
     * Draws one line per step, green for walks and line_color for rides, with a 13 px stroke. It
     * adds a marker at each step's start, a start bubble on the first step and an end bubble at
     * the last step's end, then centres on the route start.
     */
    private void drawtransitOnMap(ArrayList<SinglePath> paths) {
        defaultItemizedOverlay.setOnClickListener(new ItemizedOverlay.OnClickListener() {
            @Override
            public void onClicked(ItemizedOverlay itemizedOverlay, OverlayItem overlayItem) {
                if (!StringUtils.isEmptyString(overlayItem.getTitle())) {
                    showShortToast(overlayItem.getTitle());
                }
            }
        });
        // Only the marker items are cleared before they are rebuilt; each call adds new line
        // overlays to the map.
        defaultItemizedOverlay.clear();
        for (int i = 0; i < paths.size(); i++) {
            SinglePath path = paths.get(i);
            LineOverlay lineOverlay = new LineOverlay();
            Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint1.setStyle(Paint.Style.STROKE);
            paint1.setStrokeWidth((float) 13.0);
            paint1.setAntiAlias(true);
            paint1.setColor(getResources().getColor(path.isWalk ? R.color.green : R.color.line_color));
            lineOverlay.setLinePaint(paint1);
            lineOverlay.setShowPoints(false);
            lineOverlay.setData(path.points);
            mapView.getOverlays().add(lineOverlay);
            OverlayItem overlayItem = new OverlayItem(path.startPoint, path.path, "");
            // lineType 0 is a bus marker and any other value a metro marker; walk steps then
            // replace it with the step marker.
            overlayItem.setMarker(getResources().getDrawable(path.lineType == 0 ? R.drawable.bus : R.drawable.metro));
            if (path.isWalk) {
                overlayItem.setMarker(getResources().getDrawable(R.drawable.step));
            }
            defaultItemizedOverlay.addItem(overlayItem);
            if (i == 0) {
                OverlayItem overlayItem1 = new OverlayItem(path.startPoint, path.path, "");
                overlayItem1.setMarker(getResources().getDrawable(R.drawable.bubble_start));
                defaultItemizedOverlay.addItem(overlayItem1);
            }
            if (i == (paths.size() - 1)) {
                OverlayItem overlayItem1 = new OverlayItem(path.endPoint, "到达终点", "");
                overlayItem1.setMarker(getResources().getDrawable(R.drawable.bubble_end));
                defaultItemizedOverlay.addItem(overlayItem1);
            }
        }
        if (!mapView.getOverlays().contains(defaultItemizedOverlay)) {
            mapView.getOverlays().add(defaultItemizedOverlay);
        }
        // An empty route draws nothing and leaves the map centre where it was.
        if (paths.size() > 0) {
            mapView.getController().animateTo(paths.get(0).startPoint);
        }
        mapView.invalidate();
    }

    @Override
    public void onSpeechStart(String s) {

    }

    @Override
    public void onSynthesizeStart(String s) {

    }

    @Override
    public void onSynthesizeDataArrived(String s, byte[] bytes, int i) {

    }

    @Override
    public void onSynthesizeFinish(String s) {

    }

    @Override
    public void onSpeechFinish(String s) {

    }

    @Override
    public void onError(String s, SpeechError speechError) {

    }

    @Override
    public void onSpeechProgressChanged(String s, int i) {

    }
}
