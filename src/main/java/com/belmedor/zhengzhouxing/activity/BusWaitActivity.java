/*
 * Shows live waiting information for one bus line in one direction: which buses are nearing the
 * chosen station, how many stops and kilometres away they are, and optional minute estimates.
 * onCreate reads the line, direction and station from the intent, then queryLine loads both
 * directions and updateList builds the station list adapter and starts getBusState. Each bus
 * reply, or failure, schedules message 0 on MyHander 5000 ms later, so polling repeats while the
 * screen is shown. updateBuswaitingMsg turns each reply into up to three bus slots, the adapter's
 * bus list, a broadcast for the map screen and the spoken summary in message. Shaking the phone,
 * when the voice setting is on, speaks that summary through the synthesizer held in
 * AppContext.mSpeechSynthesizer.
 */
package com.belmedor.zhengzhouxing.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.supermap.android.maps.Point2D;
import com.belmedor.zhengzhouxing.AppContext;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.adapter.BusWaitAdapter;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.base.BaseDialog;
import com.belmedor.zhengzhouxing.info.AllLineInfo;
import com.belmedor.zhengzhouxing.info.BusState;
import com.belmedor.zhengzhouxing.info.BusWaitTime;
import com.belmedor.zhengzhouxing.info.LineInfo;
import com.belmedor.zhengzhouxing.info.LineStationInfo;
import com.belmedor.zhengzhouxing.info.LonLatInfo;
import com.belmedor.zhengzhouxing.info.RaoXing;
import com.belmedor.zhengzhouxing.info.SpecialLineInfo;
import com.belmedor.zhengzhouxing.info.StationInfo;
import com.belmedor.zhengzhouxing.info.StatisticalData;
import com.belmedor.zhengzhouxing.util.AppUtil;
import com.belmedor.zhengzhouxing.util.CollectRms;
import com.belmedor.zhengzhouxing.util.Constants;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.HttpUtils.ResultCallBack;
import com.belmedor.zhengzhouxing.util.LocationUtil;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.StringUtils;
import com.belmedor.zhengzhouxing.util.Utils;
import com.belmedor.zhengzhouxing.util.WGSTOGCJ02;
import com.belmedor.zhengzhouxing.view.FocusedTextView;
import com.belmedor.zhengzhouxing.view.MultiStateView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示某路车的候车信息
 */
@SuppressLint("HandlerLeak")
public class BusWaitActivity extends BaseActivity implements OnClickListener,SensorEventListener ,SpeechSynthesizerListener{

	Button btnBack, btnRefresh, btnMap;
	ImageButton btnChange;
	ProgressBar progressBar;
	LinearLayout layout_notrun, layout_normal;
	TextView tv_lineInfo, tv_start, tv_time, tv_count;
	FocusedTextView tv_top;
	/**
	 * The three slots for the nearest buses, index 0 first. tv_busnum shows stops left, "进站" or
	 * the next departure time, and its tag holds the BusState shown there. tv_lefts, tv_busdis and
	 * tv_bg are the stop count, distance and background of the same slot.
	 */
	TextView[] tv_busnum = new TextView[3];
	TextView[] tv_lefts = new TextView[3];
	TextView[] tv_busdis = new TextView[3];
	RelativeLayout[] tv_bg = new RelativeLayout[3];
	/**
	 * message is rebuilt by updateBuswaitingMsg and spoken on shake. upTime and downTime keep the
	 * last non-empty nextTime for each direction, so a reply without one still shows the earlier
	 * time.
	 */
	String message = "暂无车辆信息", lineName, lineNo, nextTime, upTime, downTime;
	public String runState;
	final String LINE_SPEED = "线路平均速度: ";
	final String LINE_CHANGXING = "线路畅行指数: ";
	/**
	 * Filled from the bus reply and compared as strings with the server time in message 100.
	 */
	String beginTime = "", endTime = "";
	/**
	 * When set, updateList finds the selected station by this name; setStationNum keeps it in step
	 * with the station number.
	 */
	String stationName = null;
	/**
	 * Text size in sp that slot 0 is reset to whenever it is filled.
	 */
	float busnum0Size=20f;
	/**
	 * 是否停止最近车辆定位时间的计时
	 */
	boolean isstop; 
	/**
	 * 线路地图在上层时继续轮询，地图靠轮询的广播移动车辆
	 */
	boolean isMapOnTop;
	/**
	 * Message codes: 0 is a poll tick, 1 rechecks the special-line marker, 50 carries the speaking
	 * state to the adapter, 100 carries the server time as "HH:mm", and 101 is the one-second tick
	 * of the "located N seconds ago" text.
	 */
	MyHander handler = null;
	TextView txt_line_speed, txt_line_changxing;
	/**
	 * stationNo is the 1-based position of the selected station on the shown direction. recLen
	 * counts the seconds since slot 0's bus reported its position.
	 */
	int stationNo,recLen=0;
	/**
	 * Poll interval in milliseconds, used both for the normal reschedule and for the
	 * background-check reschedule.
	 */
	final int REFRESHTIME = 5000;
	/**
	 * isspeaking is set in onSpeechStart and cleared by speech finish or error, speakMessage,
	 * updateList and refresh; while set, a poll tick sends no request. isShowTime switches on
	 * minute estimates and the stop-count row.
	 */
	public boolean isspeaking=false,isShowTime;
	/**
	 * The direction currently shown, taken as lineInfos.get(isUpDown) in updateList.
	 */
	LineInfo lineInfo;
	/**
	 * flag is true from a bus request's onStart until its reply or failure, so getBusState never
	 * starts a second request at the same time. firstTag lets the first line load scroll the list
	 * once.
	 */
	boolean flag = false, isSensorManagerReg = false,firstTag=true;
	/**
	 * 0 selects the first entry of lineInfos and upTime, 1 the second entry and downTime.
	 */
	int isUpDown;

	ListView listView_result;

	SensorManager sensorManager = null;
	Vibrator vibrator = null;
	BusWaitAdapter busWaitAdapter;
	JSONArray roadConditionArr;
	/**
	 * busStates holds at most three buses, in the sorted order of updateBuswaitingMsg;
	 * busStatesTemp holds the full list parsed from the last reply.
	 */
	ArrayList<BusState> busStates = new ArrayList<BusState>(),busStatesTemp;
	StatisticalData statisticalData=new StatisticalData();
	/**
	 * Minute-estimate requesters. addWaitTimeList stops every earlier one before adding a new one,
	 * so only the newest can still run.
	 */
	List<BusWaitTimeThread> busWaitThreadList = new ArrayList<BusWaitActivity.BusWaitTimeThread>(); 	
	ImageView ivAlipay,ivWechat,ivCard;
	public String status;
	MultiStateView mMultiStateView;
	/**点击发起查询的时间*/
	long currentTime;
	/**
	 * Both directions returned by queryLine, indexed by isUpDown.
	 */
	List<LineInfo> lineInfos;
	SpeechSynthesizer mTts;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.setMyTheme(this);
		handler = new MyHander();
		setContentView(R.layout.activity_buswait);
		Intent intent = getIntent();
		// The moment the query was started; queryLine reports it as the click time in its
		// statistics.
		currentTime = intent.getLongExtra("currentTime", System.currentTimeMillis());
		stationName = intent.getStringExtra("stationName");
		lineName = intent.getStringExtra("name");
		// The server calls use the line number, looked up from the line name.
		lineNo = AllLineInfo.getLineNoByLineName(lineName);
		isUpDown = intent.getIntExtra("isUpDown", 0);
		getViews();
		initEvent();
		// queryLine starts the chain that builds the list and begins polling; getLineSmooth is a
		// separate request for the speed figures.
		queryLine();
		
		getLineSmooth();
	}

	void getViews() {
		listView_result = (ListView) findViewById(R.id.listView_result);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		btnChange = (ImageButton) findViewById(R.id.btn_change);
		btnMap = (Button) findViewById(R.id.btn_map);
		tv_lineInfo = (TextView) findViewById(R.id.textView2);
		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_top = (FocusedTextView) findViewById(R.id.tv_top);
		tv_top.setText(lineName);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_time = (TextView) findViewById(R.id.tv_time);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		tv_busnum[0] = (TextView) findViewById(R.id.tv_busnum1);
		tv_busnum[1] = (TextView) findViewById(R.id.tv_busnum2);
		tv_busnum[2] = (TextView) findViewById(R.id.tv_busnum3);

		tv_lefts[0] = (TextView) findViewById(R.id.tv_left1);
		tv_lefts[1] = (TextView) findViewById(R.id.tv_left2);
		tv_lefts[2] = (TextView) findViewById(R.id.tv_left3);
		tv_busdis[0] = (TextView) findViewById(R.id.tv_busdis1);
		tv_busdis[1] = (TextView) findViewById(R.id.tv_busdis2);
		tv_busdis[2] = (TextView) findViewById(R.id.tv_busdis3);

		tv_bg[0] = (RelativeLayout) findViewById(R.id.tv_bg1);
		tv_bg[1] = (RelativeLayout) findViewById(R.id.tv_bg2);
		tv_bg[2] = (RelativeLayout) findViewById(R.id.tv_bg3);
		layout_notrun = (LinearLayout) findViewById(R.id.layout_notrun);
		layout_normal = (LinearLayout) findViewById(R.id.layout_normal);
		ivAlipay = (ImageView) findViewById(R.id.alipay);
		ivWechat = (ImageView) findViewById(R.id.wechat);
		ivCard = (ImageView) findViewById(R.id.iccard);
		txt_line_speed = (TextView) findViewById(R.id.txt_line_speed);
		txt_line_changxing = (TextView) findViewById(R.id.txt_line_changxing);
	}

	/**
	 * Retry action for the error and empty states: it resets the click time and reloads both the
	 * line and its speed figures.
	 */
	android.view.View.OnClickListener layoutClick = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			currentTime = System.currentTimeMillis();
			queryLine();
			getLineSmooth();
		}
	};
	void initEvent() {
		mMultiStateView = (MultiStateView) findViewById(R.id.multiStateView);
		mMultiStateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(layoutClick);
		mMultiStateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(layoutClick);
		// The special-line marker shows only for lines in SpecialLineInfo.specialLine.
		if (SpecialLineInfo.specialLine.contains(lineNo))
			findViewById(R.id.line_point).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.line_point).setVisibility(View.GONE);
		btnBack.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		btnMap.setOnClickListener(this);
		btnChange.setOnClickListener(this);
		// When that list is still empty it is fetched with the handler passed in; MyHander case 1
		// repeats the visibility check above.
		if(SpecialLineInfo.specialLine.size() == 0)
			SpecialLineInfo.getSpecialLine(this, handler);
		ivAlipay.setOnClickListener(this);
		ivWechat.setOnClickListener(this);
		ivCard.setOnClickListener(this);
		findViewById(R.id.txt_notrun).setOnClickListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the shake listener only if onResume registered it, and clears the flag so a second
		// pause does not unregister again.
		if (isSensorManagerReg) {
			isSensorManagerReg = false;
			sensorManager.unregisterListener(this);
		}
		if(busWaitAdapter!=null)
			busWaitAdapter.setSpeakingType(false);
		if(mTts!=null)
			mTts.stop();
		// With the map screen on top, the pending poll is kept so the broadcasts that move its
		// buses continue.
		if (handler != null && !isMapOnTop)
			handler.removeMessages(0);
	}
	@Override
	public void onResume(){
		super.onResume();
		// Coming back here means the map screen is no longer on top, so the next pause stops
		// polling again.
		isMapOnTop = false;
		// The synthesizer is shared, so this screen binds itself as its listener on each resume.
		mTts = AppContext.mSpeechSynthesizer;
		mTts.setSpeechSynthesizerListener(this);
		// 获取传感器管理类实例
		sensorManager = (SensorManager) this
				.getSystemService(SENSOR_SERVICE);
		// 获取手机震动的管理类实例
		vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);

		// The shake listener is registered only when the saved "voice" setting is true; it
		// defaults to false.
		if (new CollectRms(this).loadConfigData("voice", false)) {
			// 给传感器管理类注册监听，条件有三
			// 第一个参数：当前的上下文
			// 第二个参数：注册传感器的类型
			// 第三个参数：注册监听类型 表示刷新时间要求
			sensorManager.registerListener(
					this,
					sensorManager
							.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
			isSensorManagerReg = true;
		}
		if (handler == null) {
			handler = new MyHander();
		}
		// Asks for an immediate poll. Before queryLine has set lineInfo, case 0 does nothing, and
		// polling starts from updateList instead.
		handler.sendEmptyMessage(0);
	}

	@Override
	protected void onDestroy() {
		// Stops pending minute-estimate messages so they do not fire after the screen is gone.
		for(BusWaitTimeThread thread: busWaitThreadList)
			thread.stop();
		super.onDestroy();
		if (handler != null) {
			handler.removeMessages(0);
		}
		firstTag = true;
	}

	/**
	 * Fetches the bus positions for lineNo and isUpDown. Each reply or failure leads to the next
	 * poll through the handler, which makes this the heart of the repeating loop.
	 */
	public void getBusState() {
		if (flag) {
			return;
		}

		AjaxParams params = new AjaxParams();
		params.put("lineNo", lineNo);
		params.put("isUpDown", isUpDown + "");
		
		HttpUtils.getSington(this).post(ServerURL.url_WaitBusLine, params,
				new ResultCallBack() {

					@Override
					public void onSuccess(Object requestResult) {
						flag = false;
						progressBar.setVisibility(View.INVISIBLE);
						// An empty reply returns inside the try block, so the finally block still
						// schedules the next poll.
						try {
							if (requestResult == null
									|| StringUtils.isEmptyString(requestResult
											.toString()))
								return;
							AppContext.printLog("候车:" + requestResult.toString());
							JSONObject object = new JSONObject(requestResult.toString());
							// A reply that names a different line number is dropped; the finally
							// block still schedules the next poll.
							if(object.has("lineNo") && !object.getString("lineNo").equals(lineNo))
								return;
							// 路况信息
							updateRoadCondition(requestResult.toString());
							if(object.has("beginTime"))
								beginTime = object.getString("beginTime");
							if(object.has("endTime"))
								endTime = object.getString("endTime");
							if(object.has("runState"))
								runState = object.getString("runState");
							// Status "1" puts the maintenance notice in tv_count; resetTvCount
							// reapplies it after later changes to that view.
							if(object.has("status")){
								status = object.getString("status");
								if("1".equals(status)){
									tv_count.setVisibility(View.VISIBLE);
									tv_count.setText("系统维护中，请稍后");
								}
							}
							// A missing "bus" key gives an empty string, which Gson parses to
							// null, and updateBuswaitingMsg then skips the bus slots.
							busStatesTemp = new Gson().fromJson(object.optString("bus"),
									new TypeToken<List<BusState>>(){}.getType());
							// Example with isUpDown 0: a reply with "07:30" stores upTime "07:30";
							// a later reply without a time falls back to "07:30".
							nextTime = object.optString("nextTime").trim();
							if(!StringUtils.isEmptyString(nextTime)){
								if(isUpDown == 0)
									upTime = nextTime;
								else
									downTime = nextTime;
							}else if(isUpDown == 0 && !StringUtils.isEmptyString(upTime))
								nextTime = upTime;
							else if(isUpDown == 1 && !StringUtils.isEmptyString(downTime))
								nextTime = downTime;
							// Zero-padded 24-hour "HH:mm" strings sort in time order, so at
							// "08:05" a next time of "07:30" is in the past and is cleared.
							String currentTime = new SimpleDateFormat("HH:mm").format(new Date());
							if(!StringUtils.isEmptyString(nextTime) && currentTime.compareTo(nextTime) > 0)
								nextTime = "";
							updateBuswaitingMsg();
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}finally{
							if (handler == null)
								handler = new MyHander();
							// Removing first keeps at most one pending poll. The next poll is 5000
							// ms after this reply, whatever the outcome, unless the screen is closing.
							handler.removeMessages(0);
							if (!isFinishing())
								handler.sendEmptyMessageDelayed(0, REFRESHTIME);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// A failed request also clears flag and schedules the next poll, so a
						// network error does not end polling.
						progressBar.setVisibility(View.INVISIBLE);
						flag = false;
						if (handler == null)
							handler = new MyHander();
						handler.removeMessages(0);
						if (!isFinishing())
							handler.sendEmptyMessageDelayed(0, REFRESHTIME);
					}

					@Override
					public void onStart() {
						// Set here rather than in getBusState, so flag covers exactly the span of
						// the request.
						flag = true;
						progressBar.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * 更新路况信息
	 */
	void updateRoadCondition(String result){
		if(StringUtils.isEmptyString(result))
			return;
		// The road array is matched to the rows, so it can only be applied once the adapter has
		// been built.
		if (busWaitAdapter != null && busWaitAdapter.getCount() > 0) {
			try {
				JSONObject object = new JSONObject(result);
				roadConditionArr = object.optJSONArray("road");
				// The road array is applied only when the reply has one, with one entry per station
				// row in the adapter.
				if (roadConditionArr != null && busWaitAdapter.getCount() == roadConditionArr.length())
					busWaitAdapter.setRoadCondition(roadConditionArr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Rebuilds the three slots, message, the adapter's bus list and the map broadcast from
	 * busStatesTemp, then picks the normal or not-running layout from runState.
	 */
	public void updateBuswaitingMsg() {
		// Slot 0's tag is cleared first, so the 101 tick and getRecLenTime see no bus unless a
		// slot is filled again below.
		tv_busnum[0].setTag(null);
		for (int i = 0; i < 3; i++) {
			tv_busdis[i].setText("");
			tv_lefts[i].setText("");
			tv_busnum[i].setText("——");
			if(isShowTime)
				tv_lefts[i].setVisibility(View.VISIBLE);
			else
				tv_lefts[i].setVisibility(View.GONE);
			tv_bg[i].setBackgroundResource(R.drawable.btn_green);
		}
		
		// Without an adapter or a parsed bus list, the slots stay reset to "——" and only the
		// layout choice below runs.
		if(busWaitAdapter != null && busWaitAdapter.getCount() > 0
				&& busStatesTemp !=null){
			if(mTts !=null && !isspeaking){
				busWaitAdapter.setSpeakingType(false);
				mTts.stop();
			}
			// Buses sort by labelNo from high to low, with onStation 0 before 1 when labels are
			// equal. Example: labels 5, 7 (onStation 1) and 7 (onStation 0) become 7/0, 7/1, 5.
			Collections.sort(busStatesTemp, new Comparator<BusState>() {
				@Override
				public int compare(BusState lhs, BusState rhs) {
					int result = rhs.labelNo - lhs.labelNo;
					if(result == 0)
						return lhs.onStation - rhs.onStation;
					return result;
				}
			});
			busStates.clear();
			message = "";
			for(BusState busState : busStatesTemp){
				// With the selected station at position 8, a bus is kept when its labelNo is 1 to
				// 7, or when it is 8 with onStation 1. Any later bus is skipped, and only the
				// first three that pass are kept.
				if(!(busState.labelNo < lineInfo.getStationNum() && busState.labelNo > 0 || busState.labelNo == lineInfo.getStationNum() && busState.onStation == 1))
					continue;
				if(busStates.size() < 3)
					busStates.add(busState);
			}
			
			addWaitTimeList();
			// With no bus to show, slot 0 shows the next departure time when there is one; tv_time
			// is shown alongside it.
			if(busStates.size() < 1){
				if(!StringUtils.isEmptyString(nextTime)){
					message = "下班车发车时间" + nextTime;
					tv_time.setVisibility(View.VISIBLE);
					tv_lefts[0].setVisibility(View.GONE);
					tv_busdis[0].setVisibility(View.GONE);
					tv_busnum[0].setVisibility(View.VISIBLE);
					tv_busnum[0].setText(nextTime);
					tv_busnum[0].setTextSize(TypedValue.COMPLEX_UNIT_SP, busnum0Size);
					tv_busnum[0].setTag(null);
				}else
					tv_time.setVisibility(View.GONE);
			}else{
				tv_busdis[0].setVisibility(View.VISIBLE);
				if(isShowTime)
					tv_lefts[0].setVisibility(View.VISIBLE);
				else
					tv_lefts[0].setVisibility(View.GONE);
				tv_busnum[0].setTextSize(TypedValue.COMPLEX_UNIT_SP, busnum0Size);
				tv_time.setVisibility(View.GONE);
				for(int i = 0; i < busStates.size(); i++){
					// A bus at the selected station's label with onStation 1 is shown as "进站" and
					// gets no distance.
					if(busStates.get(i).labelNo == lineInfo.getStationNum() && busStates.get(i).onStation == 1){
						message += "第" + (i + 1) + "班车已进站;";
						tv_busnum[i].setText("进站");
						tv_busnum[i].setTag(busStates.get(i));
					}else{
						// Example: station 8 and labelNo 5 give "3 站". Without the time row, the
						// number is drawn at 23 sp and the last two characters " 站" at 16 sp.
						String leftString = (lineInfo.getStationNum() - busStates.get(i).labelNo) + " 站";
						if(isShowTime)
							tv_lefts[i].setText(leftString);
						else {
							SpannableString ss = new SpannableString(leftString);
							ss.setSpan(new AbsoluteSizeSpan(AppUtil.sp2px(this, 23)), 0, ss.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							ss.setSpan(new AbsoluteSizeSpan(AppUtil.sp2px(this, 16)), ss.length() - 2, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							tv_busnum[i].setText(ss);
						}
						tv_busnum[i].setTag(busStates.get(i));
						int LineNum = lineInfo.getStationNum()- busStates.get(i).labelNo;
						message += "第" + (i + 1) + "班车距离当前站点还有"
								+ LineNum + "站;";
						tv_busdis[i].setText(getBusDistance(busStates.get(i), lineInfo.getStations(), i));
						// The stop count goes in the tag, so setTv_busdis can cap this slot's
						// distance.
						tv_busdis[i].setTag(LineNum+"");
					}
						setTvbg(tv_bg[i], busStates.get(i));
				}	
					// Runs after every slot is filled, because it reads all three distances
					// together.
					setTv_busdis();
			}
	
			if(StringUtils.isEmptyString(message))
				message = "暂无车辆信息";
			if(busWaitAdapter != null)
				busWaitAdapter.setBusStateList(busStates);
			//候车更新-发送广播更新地图候车
			Intent intent = new Intent(Constants.busstateupdateBroadcast);
			intent.putExtra("busstatelist", new Gson().toJson(busStates));
			sendBroadcast(intent);
		}
		
		// runState "1" shows the not-running layout only when no bus passed the filter. Every
		// other runState keeps the normal layout and checks the status line.
		if("1".equals(runState)){
			if(busStates.size() == 0)
				updateViewShow(View.GONE,View.VISIBLE);
			else
				updateViewShow(View.VISIBLE,View.GONE);
		}else{
			updateViewShow(View.VISIBLE,View.GONE);
			isShowwaitMsg();
		}
	}
	
	/**按距离大小排序*/
	void setTv_busdis(){
		// Each "x.xxkm" text is parsed and capped at 2 km per remaining stop, read from the tag.
		// Example: "5.10km" with tag "2" becomes 4.0.
		CharSequence text0 = tv_busdis[0].getText();
		CharSequence text1 = tv_busdis[1].getText();
		CharSequence text2 = tv_busdis[2].getText();
		String tag0 = tv_busdis[0].getTag() + "";
		String tag1 = tv_busdis[1].getTag() + "";
		String tag2 = tv_busdis[2].getTag() + "";
		Double dis0 = 0.0,dis1 = 0.0,dis2 = 0.0;
		if(!StringUtils.isEmptyString(text0) && text0.toString().contains("km")){
			dis0 = Double.parseDouble(text0.toString().replace("km", ""));
			if(!StringUtils.isEmptyString(tag0)){
				int lineNum = Integer.parseInt(tag0);
				dis0 = dis0 > lineNum*2? lineNum*2:dis0;
			}
		}
		if(!StringUtils.isEmptyString(text1) && text1.toString().contains("km")){
			dis1 = Double.parseDouble(text1.toString().replace("km", ""));
			if(!StringUtils.isEmptyString(tag1)){
				int lineNum = Integer.parseInt(tag1);
				dis1 = dis1 > lineNum*2? lineNum*2:dis1;
			}
		}
		if(!StringUtils.isEmptyString(text2) && text2.toString().contains("km")){
			dis2 = Double.parseDouble(text2.toString().replace("km", ""));
			if(!StringUtils.isEmptyString(tag2)){
				int lineNum = Integer.parseInt(tag2);
				dis2 = dis2 > lineNum*2? lineNum*2:dis2;
			}
		}
		// Positive distances are sorted from low to high and written back from the first slot that
		// had one. Example: slot 0 empty, slot 1 at 3.2 and slot 2 at 1.5 become slot 1 "1.50km"
		// and slot 2 "3.20km".
		int start = -1;
		List<Double> disList = new ArrayList<Double>();
		if(dis0 > 0){
			start = 0;
			disList.add(dis0);
		}
		if(dis1 > 0){
			if(start == - 1)
				start = 1;
			disList.add(dis1);
		}
		if(dis2 > 0){
			if(start == - 1)
				start = 2;
			disList.add(dis2);
		}
		Collections.sort(disList);
		int size = disList.size();
		for(int i = 0; i < size; i++){
			if(start + i < 3)
				tv_busdis[start + i].setText(new DecimalFormat("######0.00").format(disList.get(i)) + "km");
			else
				break;
		}
	}
	
	/**
	 * Adds the straight distance from the bus to station index labelNo, dropped to 0 when over
	 * 2000, and the legs from that station up to the selected one. getDistance gives metres, as
	 * the division by 1000 for km shows.
	 */
	String getBusDistance(BusState busState, ArrayList<LineStationInfo> lineStationInfos, int num){
		double distance = 0.0;
		Double busLat = Double.parseDouble(busState.lat);
		Double busLon = Double.parseDouble(busState.lng);
		Double busLon_next = lineStationInfos.get(busState.labelNo).getLng();
		Double busLat_next = lineStationInfos.get(busState.labelNo).getLat();
		distance = LocationUtil.getDistance(busLon, busLat, busLon_next, busLat_next);
		if(distance > 2000)
			distance = 0;
		// Example: selected station 5 and labelNo 2 add the legs 2→3 and 3→4, and index 4 is the
		// fifth station. With labelNo 4 the loop is skipped and only the bus-to-station leg
		// counts.
		if(lineInfo.getStationNum() > busState.labelNo + 1){
			for(int index = busState.labelNo; index < lineInfo.getStationNum() - 1; index++)
				distance += LocationUtil.getDistance(lineStationInfos.get(index).getLng(), lineStationInfos.get(index).getLat(), lineStationInfos.get(index + 1).getLng(), lineStationInfos.get(index + 1).getLat());
		}
		DecimalFormat df = new DecimalFormat("######0.00");
		return df.format(distance / 1000) + "km";
	}

	/**
	 * A bus with onStation != 0 is blue. On special lines the fullRate is coloured: 0 or a negative
	 * (unknown) one → yellow, above 5 → green, 3 to 5 → yellow, 1 or 2 → red. Other lines are
	 * always green.
	 */
	void setTvbg(RelativeLayout tvBg, BusState busState) {
		if (busState.onStation == 0) {
			if (SpecialLineInfo.specialLine.contains(lineNo)) {
				if (busState.fullRate <= 0)
					tvBg.setBackgroundResource(R.drawable.btn_yellow);
				else
					if (busState.fullRate > 5)
						tvBg.setBackgroundResource(R.drawable.btn_green);
					else if (busState.fullRate <= 5 && busState.fullRate > 2)
						tvBg.setBackgroundResource(R.drawable.btn_yellow);
					else if (busState.fullRate <= 2)
						tvBg.setBackgroundResource(R.drawable.btn_red);
			}else
				tvBg.setBackgroundResource(R.drawable.btn_green);
		} else{
			tvBg.setBackgroundResource(R.drawable.btn_blue);
		}
	}

	/**
	 * 获取绕行站点
	 * 
	 * @param isUpDown
	 */
	public void getAwayStations(int isUpDown) {
		AjaxParams params = new AjaxParams();
		params.put("lineNo", lineNo);
		params.put("isUpDown", isUpDown + "");
		
		HttpUtils.getSington(this).post(ServerURL.url_getAway, params,
				new ResultCallBack() {
					@Override
					public void onSuccess(Object requestResult) {
						try {
							AppContext.printLogTest(ServerURL.url_getAway + "?"
									+ params.toString() + "的报文:"
									+ requestResult.toString());
							Gson gson = new Gson();

							List<RaoXing> raoxingList = gson.fromJson(
									requestResult.toString(),
									new TypeToken<List<RaoXing>>() {
									}.getType());

							// Detours are applied only once the adapter has rows; any parse error
							// is logged and ignored.
							if (raoxingList != null && raoxingList.size() > 0
									&& busWaitAdapter != null
									&& busWaitAdapter.getCount() > 0) {
								showShortToast("点击绕行站点查看绕行原因");
								busWaitAdapter.setRaoxingList(raoxingList);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
					}
				});
	}

	 /**
	  * Loads both directions of the line and drives the multi-state view through loading, content
	  * and error.
	  */
	 void queryLine() {
		AjaxParams params = new AjaxParams();
		params.put("lineNo", lineNo);
		
		HttpUtils.getSington(this).post(ServerURL.url_getLineAll, params,true,
				new ResultCallBack() {

					@Override
					public void onSuccess(Object requestResult) {
						try {
							AppContext.printLogTest(ServerURL.url_getLineAll + "?"
									+ params.toString() + "的报文:"
									+ requestResult.toString());
							Gson gson = new Gson();

							lineInfos = gson
									.fromJson(
											requestResult.toString(),
											new TypeToken<List<LineInfo>>() {
											}.getType());
							
							if (lineInfos != null && lineInfos.size() > 0) {
								mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
								boolean isShow = false;
								// The direction switch is shown only when exactly two directions
								// come back and both have stations.
								if(lineInfos.size() == 2){
									boolean isshow1 = lineInfos.get(0).getStations() !=null &&
											lineInfos.get(0).getStations().size() > 0;
									boolean isshow2 = lineInfos.get(1).getStations() !=null &&
											lineInfos.get(1).getStations().size() > 0;
									isShow = isshow1 && isshow2;
								}
								btnChange.setVisibility(isShow?View.VISIBLE: View.INVISIBLE);
								// The nearest-station numbers must be set before updateList reads
								// the selected station for the shown direction.
								getNearStation(lineInfos);
								updateList(isUpDown);
								if(firstTag){
									initselection();
									firstTag = false;
								}
							} else
								mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
						} catch (Exception e) {
							e.printStackTrace();
							mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
						}finally {
							// The statistics report is sent after a reply whether or not it
							// parsed, but not after a request failure.
							statisticalData.setClickTime(currentTime);
							statisticalData.setType("线路详细");
							statisticalData.setResponseTime(System.currentTimeMillis());

							Utils.postStatisticalData(BusWaitActivity.this, statisticalData);
						}
					}

					@Override
					public void onStart() {
						mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
					}
				});
	}

	/**
	 * Makes the given direction current, selects the station, builds a new adapter and starts the
	 * bus poll, the detour request and the station report.
	 */
	protected void updateList(int isupdown) {
		if (lineInfos == null || lineInfos.size() < 1)
			return;	
		lineInfo = lineInfos.get(isupdown);
		tv_lineInfo.setText(lineInfo.getLineInfo());
		if (lineInfo.getStations() == null || lineInfo.getStations().size() == 0)
			return;
		// The search counts 1-based positions. Example: stations A, B, C with stationName "B" give
		// 2. A name that is not found leaves the count at the last station.
		if(!StringUtils.isEmptyString(stationName)){
			int stationNum = 0;
			for(LineStationInfo lineStation: lineInfo.getStations()){
				stationNum++;
				if(lineStation.getStationName().equals(stationName)){
					break;
				}
			}
			stationNo = stationNum;
			lineInfo.setStationNum(stationNum);
		}
		tv_start.setText(lineInfo.getStations().get(0).getStationName() + "→"
				+ lineInfo.getStations().get(lineInfo.getStations().size() - 1).getStationName());
		// A new adapter replaces the old one, so road and detour data are reloaded by the requests
		// that follow.
		busWaitAdapter = new BusWaitAdapter(lineName, lineNo, isupdown,
				lineInfo.getStations(), lineInfo.getStationNum(), this, isShowTime);
		
		listView_result.setAdapter(busWaitAdapter);
		isspeaking = false;
		// When a bus request is still in flight, flag makes this call return, and the next poll
		// picks up the new direction.
		getBusState();
		
		getAwayStations(isupdown);
		Log.i("MSG", "选择的站点Activity  " + lineInfo.getStationNum());
		
		// 上报当前查询的站点
		sendLineStation();
	}
	
	/**
	 * 获取线路畅行指数和平均速度
	 */
	void getLineSmooth(){
		AjaxParams params = new AjaxParams();
		params.put("lineNo", lineNo);
		params.put("isUpDown", isUpDown + "");
		
		AppContext.printLog("获取线路平均速度和畅行指数,请求的参数:" + params.getParamString());
		HttpUtils.getSington(this).post(ServerURL.url_getLineSmooth, params,false,
				new ResultCallBack() {

					@Override
					public void onSuccess(Object requestResult) {
						try {
							if(requestResult != null && !TextUtils.isEmpty(requestResult.toString())){
								AppContext.printLogTest(ServerURL.url_getLineSmooth + "?" + params.toString() + "的报文:"
										+ requestResult.toString());
								JSONArray response = new JSONArray(requestResult.toString());
								if(response != null && response.length() == 2){
									String RECENTVELOCITY = response.getString(0);
									String lineChangXingSpeed = response.getString(1);
									txt_line_changxing.setText("线路畅行指数:\t" + lineChangXingSpeed);
									txt_line_speed.setText("线路平均速度:\t" + RECENTVELOCITY + "\tkm/h");
								}
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							AppContext.printLog("获取线路平均速度和畅行指数,返回报文:" + requestResult);
						}

					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						AppContext.printLog("获取线路平均速度和畅行指数,异常:" + strMsg);
					}
				});
	}

	/**
	 * Starts one minute-estimate request, only when estimates are on and at least one bus is
	 * shown.
	 */
	public void addWaitTimeList(){
		if(!isShowTime)
			return;
		if(busStates == null || busStates.size() == 0)
			return;
		for(BusWaitTimeThread thread: busWaitThreadList)
			thread.stop();
		busWaitThreadList.add(new BusWaitTimeThread());
	}
	/**
	 * Runs on a Handler tied to the creating thread's looper, not on a thread of its own. Each
	 * instance makes one request as soon as it is built.
	 */
	class BusWaitTimeThread{
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				getReachStationTime();
			}
		};

		public BusWaitTimeThread() {
			handler.sendEmptyMessage(0);
		}
		/**
		 * Clearing the handler makes a later stop a no-op. A request that has already been sent
		 * still updates the slots when it returns.
		 */
		public void stop(){
			if (handler != null) {
				handler.removeMessages(0);
				handler = null;
			}
		}
		
		/**
		 * 获取公交预计到站时间
		 */
		private void getReachStationTime() {
			AjaxParams params = new AjaxParams();
			params.put("lineNo", lineNo);
			params.put("updown", isUpDown + "");
			params.put("stationNo", stationNo + "");
			params.put("stationName", stationName);
			
			AppContext.printLogTest("getReachStationTime候车: \t"
					+ params.toString());
			HttpUtils.getSington(BaseActivity.context).post(
					ServerURL.url_getReachStationTime, params,false,
					new ResultCallBack() {
						@Override
						public void onSuccess(Object requestResult) {
							String reportresult = requestResult.toString();
							if (!StringUtils.isEmptyString(reportresult)) {
								AppContext.printLogTest("getReachStationTime候车: \t"
										+ reportresult);
								try {
									JSONArray arr = new JSONArray(reportresult);
									if (arr != null && arr.length() > 0) {
										// Only the first array element is read, and its "list"
										// holds one estimate per bus in slot order.
										JSONObject itemCategory = arr.getJSONObject(0);
										Gson gson = new Gson();
										List<BusWaitTime> mList = gson.fromJson(
												itemCategory.getJSONArray("list")
														.toString(),
												new TypeToken<List<BusWaitTime>>() {
												}.getType());
										if (mList!=null) {
											setTxtWaitTImeValue(mList);
										}
									}else {
										// An empty array or an empty reply clears all three slots.
										setTxtWaitTimeEmpty();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}else {
								setTxtWaitTimeEmpty();
							}

						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
						}

						@Override
						public void onStart() {
						}
					});
		}
		/**
		 * 显示各班车预计到站的分钟数
		 */
		void setTxtWaitTImeValue(List<BusWaitTime> reachTimeList){
			// The i-th estimate goes into the i-th slot, stopping at the number of shown buses. A
			// slot showing "进站" keeps that text, and an estimate of 0 minutes or less clears its
			// slot.
			BusWaitTime itemTime;
			int reachSize = reachTimeList.size();
			int busStateSize = busStates.size();
			if(reachSize == 0 || busStateSize == 0)
				return;
			if(reachSize > busStateSize){
				reachSize = busStateSize;
			}
			for(int i=0;i<reachSize;i++){
				itemTime = reachTimeList.get(i);
				if(itemTime.min > 0 ){
					if(!"进站".equals(tv_busnum[i].getText().toString())){
						// Example: 7 minutes gives "7分钟", with "7" at 23 sp and "分钟" at 16 sp.
						SpannableString ss = new SpannableString(itemTime.min + "分钟");
						ss.setSpan(new AbsoluteSizeSpan(AppUtil.sp2px(BusWaitActivity.this, 23)), 0, ss.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						ss.setSpan(new AbsoluteSizeSpan(AppUtil.sp2px(BusWaitActivity.this, 16)), ss.length() - 2, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						tv_busnum[i].setText(ss);
					}
				}else {
					tv_busnum[i].setText("");
				}
			}
		}
		void setTxtWaitTimeEmpty(){
			for(int i = 0;i < 3; i++)
				tv_busnum[i].setText("");
		}
	}
	
	/**
	 * Reports the station being queried along with the current location, the district and the
	 * line. A station number below 1 is raised to 1, and a number past the end of the station list
	 * sends nothing.
	 */
	public void sendLineStation() {
		Point2D destGCJ02 = WGSTOGCJ02.huoXing2GPS(LocationUtil.geoPointGCJ02);
		if (lineInfo.getStationNum() < 1)
			lineInfo.setStationNum(1);
		stationNo = lineInfo.getStationNum();
		if (lineInfo.getStations() == null
				|| lineInfo.getStations().size() == 0)
			return;
		if(stationNo - 1 >= lineInfo.getStations().size())
			return;
		LineStationInfo ls = lineInfo.getStations().get(stationNo - 1);
		ls.stationNo = "" + stationNo;
		// The adapter also stores the queried station, with its 1-based number filled in.
		busWaitAdapter.saveQueryStation(ls);

		AjaxParams params = new AjaxParams();
		params.put("lng", destGCJ02.x + ""); // x
		params.put("lat", destGCJ02.y + "");// y
		params.put("districtName", LocationUtil.districtName);
		params.put("lineName", lineName);
		params.put("lineNo", lineNo);
		params.put("stationName", ls.getStationName());
		// The stationNo parameter carries the station id, while stationNum carries the position on
		// the line.
		params.put("stationNo", ls.getStationId());
		params.put("isUpDown", isUpDown + "");
		params.put("stationNum", lineInfo.getStationNum() + "");
		params.put("type", "" + 0);
		AppContext.printLogTest("统计url_sendLineStation参数:"
				+ params.getParamString());
		HttpUtils.getSington(this).post(ServerURL.url_sendLineStation, params,
				new ResultCallBack() {

					@Override
					public void onSuccess(Object requestResult) {
						if (requestResult != null) {
							AppContext.printLogTest("统计url_sendLineStation成功"
									+ requestResult.toString());
						} else {
							AppContext.printLogTest("统计url_sendLineStation成功");
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						AppContext.printLogTest("统计url_sendLineStation失败");
					}

					@Override
					public void onStart() {
					}
				});
	}

	/**
	 * For each direction, the station closest to the current location becomes the selected one, as
	 * a 1-based number. The location is converted with gcj2wgs before the distances are measured.
	 */
	void getNearStation(List<LineInfo> lineInfos) {
		for (LineInfo lineInfo : lineInfos) {// 循环获取上行或者下行
			Map<String, Double> map = WGSTOGCJ02.gcj2wgs(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y);
			Point2D destGPS = new Point2D(map.get("lon"), map.get("lat"));
			double distance,resultDistance = 0;
			int stationNum = 0;
			for (LineStationInfo lineStationInfo : lineInfo.getStations()) {// 站点集合
				distance = LocationUtil.getDistance(lineStationInfo.getLng(),
						lineStationInfo.getLat(),destGPS.x, destGPS.y);
				// The first station is always taken, and later ones replace it only when they are
				// strictly closer.
				if (resultDistance == 0 || distance < resultDistance) {// 获取最小站距离
					resultDistance = distance;
					stationNum = lineInfo.getStations().indexOf(lineStationInfo);
				}
			}
			lineInfo.setStationNum(stationNum + 1);
		}
		// An intent station number other than -1 replaces the nearest-station result for the shown
		// direction; that includes 0, the default when the extra is absent.
		stationNo = getIntent().getIntExtra("stationNum", 0);
		if(stationNo != -1)
			lineInfos.get(isUpDown).setStationNum(stationNo);
	}

	/**
	 * 当前位置在选中项的中间部靠上位置。
	 */
	protected void initselection() {
		// Example: station 8 gives row 5, so the station sits third from the top; station 4 gives
		// row 1, and station 3 gives row 2.
		int p = lineInfo.getStationNum() - 1 > 2 ? lineInfo.getStationNum() - 3
				: lineInfo.getStationNum() - 1;
		listView_result.setSelection(p);
	}

	/**
	 * 0 means the switch button rests at 0°, 1 at 180°. Each tap rotates it from its resting
	 * angle, and the value flips only when the animation ends.
	 */
	int btntag = 0;

	void startLoadingAnimation() {
		RotateAnimation ra = new RotateAnimation(btntag == 0 ? 0 : 180, btntag == 0 ? 180 : 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
	
		ra.setDuration(500);
		ra.setRepeatCount(0);
		// Keeps the button at its final angle after the animation, so it matches btntag.
		ra.setFillAfter(true);
		ra.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				btntag = btntag == 0 ? 1 : 0;
			}
		});
		btnChange.startAnimation(ra);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// Refresh is ignored until the line has loaded; it scrolls back to the station and polls
		// at once.
		case R.id.btn_refresh:
			if (lineInfo != null) {
				initselection();
				isspeaking = false;
				getBusState();
			}
			break;
		case R.id.btn_change:
			startLoadingAnimation();
			// Flips direction, reloads the speed figures for the new direction, then rebuilds the
			// list and starts polling it.
			isUpDown = isUpDown == 0 ? 1 : 0;
			getLineSmooth();
			updateList(isUpDown);
			initselection();
			break;
		case R.id.btn_map:
			if (lineInfo == null)
				return;
			List<String> stationnames = new ArrayList<String>();
			List<LonLatInfo> points = new ArrayList<LonLatInfo>();
			List<LonLatInfo> point_stations = new ArrayList<LonLatInfo>();
			// Route points without both coordinates are left out; the map needs at least one route
			// point and one station.
			for (LonLatInfo point : lineInfo.getPoints()) {
				if (point != null && point.lat != null && point.lng != null)
					points.add(point);
			}

			for (int i = 0; i < lineInfo.getStations().size(); i++) {
				stationnames.add(lineInfo.getStations().get(i).getStationName());
				point_stations.add(new LonLatInfo(lineInfo.getStations().get(i)
						.getLng(), lineInfo.getStations().get(i).getLat()));
			}
			if (points == null || points.size() < 1
					|| stationnames.size() == 0) {
				showShortToast("线路数据为空");
				return;
			}
			Intent intent = new Intent(this, MapDisplayActivity.class);
			intent.putExtra("line", lineName);
			intent.putExtra("currentstationnum",lineInfo.getStationNum());
			intent.putParcelableArrayListExtra("latlon", (ArrayList<LonLatInfo>)points);
			intent.putStringArrayListExtra("station",(ArrayList<String>)stationnames);
			intent.putParcelableArrayListExtra("latlon_station",(ArrayList<LonLatInfo>)point_stations);
			// The map starts with the buses last shown, and broadcasts update it from then on.
			intent.putExtra("busstatelist",new Gson().toJson(busStates == null? null: busStates));
			intent.putExtra("flag", 0);
			// Keeps polling alive through onPause so the map keeps receiving bus updates.
			isMapOnTop = true;
			startActivity(intent);
			break;
		case R.id.alipay:
			showTipsDialog(R.string.alipay, "支付宝扫码乘车流程");
			break;
		case R.id.wechat:
			showTipsDialog(R.string.wechat, "微信扫码乘车流程");
			break;
		case R.id.iccard:
			showTipsDialog(R.string.iccard, "银联扫码乘车流程");
			break;
		case R.id.txt_notrun:
			if(lineInfo == null || lineInfo.getStations() == null){
				showCustomToast("线路数据不完整");
				return;
			}
			int size = lineInfo.getStations().size();
			// The selected station is 1-based, so position 1 reads list index 0; an index past the
			// list shows a toast instead of opening.
			int currentStationNum = lineInfo.getStationNum() - 1;
			if(size <=0 || size <= currentStationNum){
				showCustomToast("站点数据不完整");
				return;
			}
			LineStationInfo lineStationInfo = lineInfo.getStations().get(currentStationNum);
			StationInfo stationInfo = new StationInfo();
			stationInfo.setLat(lineStationInfo.getLat());
			stationInfo.setLng(lineStationInfo.getLng());
			stationInfo.setStationId(lineStationInfo.getStationId());
			stationInfo.setStationName(lineStationInfo.getStationName());
			Intent intentNotrun = new Intent(this, YunYingLinesActivity.class);
			intentNotrun.putExtra("stationInfo", stationInfo);
			startActivity(intentNotrun);
			break;
		}
	}
	/**
	 * 显示扫码乘车Dialog
	 * @param resId
	 * @param title
	 */
	void showTipsDialog(int resId, String title){
		// A dialog cannot be shown once the activity is finishing, so the call is skipped.
		if(isFinishing())
			return;
		BaseDialog dialog = BaseDialog.getDialog(BusWaitActivity.this,
				title, getString(resId), "关闭", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				});

		dialog.mHtvMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				dialog.show();
	}
	/**
	 * Selects a station by its 1-based number; stationName is updated only when that number falls
	 * inside the station list.
	 */
	public void setStationNum(int stationnum) {
		lineInfo.setStationNum(stationnum);
		stationNo = stationnum;
		if(lineInfo.getStations() != null && stationnum - 1 < lineInfo.getStations().size()){
			stationName = lineInfo.getStations().get(stationnum - 1).getStationName();
		}
	}
	
	/**
	 * Works out how long ago slot 0's bus reported its position and starts the 101 tick. With no
	 * bus in slot 0 it sets isstop, which stops that tick.
	 */
	void getRecLenTime(){
		BusState busstate = (BusState) tv_busnum[0].getTag();
		if(busstate == null){
			isstop = true;
			return;
		}else{
			isstop = false;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpUtils.getSington(BusWaitActivity.this).getBaiduDatetime(null, new ResultCallBack() {

					@Override
					public void onSuccess(Object requestResult) {
						try {
							// The server time arrives as milliseconds and siteTime as "yyyy-MM-dd
							// HH:mm:ss". Example: a site time of 10:00:00 and a server time of
							// 10:00:12 give 12 seconds.
							long busTime = (Long) requestResult;
							String siteTime = busstate.siteTime; 
							SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date siteDate = dateFormat.parse(siteTime);
							BusWaitActivity.this.recLen = (int) ((busTime - siteDate.getTime()) / 1000);
							// Removing first leaves a single chain of 101 ticks, even after
							// several replies.
							handler.removeMessages(101);
							handler.sendEmptyMessage(101);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {

					}
					
					@Override
					public void onStart() {
						
					}
				});
			}
		}).start();
	}
	
	void isShowwaitMsg(){
		boolean isWaitNone = "——".equals(tv_busnum[0].getText().toString())
				&& "——".equals(tv_busnum[1].getText().toString())
				&& "——".equals(tv_busnum[2].getText().toString());
		//如果所有车辆都未获取到就获取系统时间，如果其中有一个获取到了,则跳过（推迟）
		if(isWaitNone){
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpUtils.getSington(BusWaitActivity.this).getBaiduDatetime("HH:mm", new ResultCallBack() {

						@Override
						public void onSuccess(Object requestResult) {
							Message msg = new Message();
							msg.what = 100;
							msg.obj = requestResult;
							if(handler == null)
								handler = new MyHander();
							handler.sendMessage(msg);
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {

						}
						
						@Override
						public void onStart() {
							
						}
					});
				}
			}).start();
		}
		// Runs whether or not the server time was requested, so the age counter restarts after
		// each reply.
		getRecLenTime();
	}
	
	/**
	 * The first value sets the normal layout and the second the not-running layout.
	 */
	public void updateViewShow(int showType,int type){
		layout_normal.setVisibility(showType);
		layout_notrun.setVisibility(type);
	}
	
	/**
	 * Applied after each change to tv_count, so the maintenance notice takes priority over the
	 * other texts.
	 */
	void resetTvCount(){
		if("1".equals(status)){
			tv_count.setVisibility(View.VISIBLE);
			tv_count.setText("系统维护中，请稍后");
		}
			
	}
	
	class MyHander extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// While the app is in the background no request is made and the tick is pushed
				// back by one interval, so polling resumes on return. Without lineInfo, or while
				// speaking, a tick makes no request and schedules nothing.
				if (AppUtil.isApplicationBroughtToBackground(context)) {
					removeMessages(0);
					sendEmptyMessageDelayed(0, REFRESHTIME);
					break;
				}
				if (lineInfo != null && !isspeaking)
					getBusState();
				break;
			case 1:
				if (SpecialLineInfo.specialLine.contains(lineNo))
					findViewById(R.id.line_point).setVisibility(View.VISIBLE);
				else
					findViewById(R.id.line_point).setVisibility(View.GONE);
				break;
			case 50:
				if(busWaitAdapter != null)
					busWaitAdapter.setSpeakingType((Boolean) msg.obj);
				break;
			case 100:
				//判断时间合法
				String currentTime = msg.obj.toString();
				// The notice is hidden only when the time sorts at or before beginTime and at or
				// after endTime; any other time shows the refreshing notice.
				if(beginTime.compareTo(currentTime) >= 0 && endTime.compareTo(currentTime) <= 0)
					tv_count.setVisibility(View.GONE);
				else{
					tv_count.setVisibility(View.VISIBLE);
					tv_count.setText("努力刷新数据中，请及时关注路况");
					resetTvCount();
				}
				break;
			case 101:
				BusState busstate = (BusState) tv_busnum[0].getTag();
				if(busstate == null){
					tv_count.setVisibility(View.GONE);
					resetTvCount();
					return;
				}
				// Counts up once a second and shows the age. Example: from 12 it shows 13 up to
				// 50, and the tick after that takes the else branch without rescheduling. An age
				// that is 0 or less after the increment shows the raw site time.
				if(BusWaitActivity.this.recLen < 50){
					if(!isstop){
						tv_count.setVisibility(View.VISIBLE);
						BusWaitActivity.this.recLen++;
						if(recLen > 0)
							tv_count.setText("最近车辆定位于" + recLen + " 秒前");
						else
							tv_count.setText("最近车辆定位于" + busstate.siteTime);
						resetTvCount();
						handler.sendEmptyMessageDelayed(101, 1000);
					}else{
						tv_count.setVisibility(View.GONE);
						handler.removeMessages(101);
						resetTvCount();
					}
				}else{
					// Once the age reaches 50 seconds, runState "0" shows the refreshing notice
					// and any other runState hides the line.
					if("0".equals(runState)){
						tv_count.setVisibility(View.VISIBLE);
						tv_count.setText("努力刷新数据中，请及时关注路况");
						resetTvCount();
					}else
						tv_count.setVisibility(View.GONE);
				}
				break;
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
		
	}
	@Override
	public void onSensorChanged(SensorEvent ev) {
		// 获取手机震动传感器
		int type = ev.sensor.getType();
		// values[0]:X轴
		float[] values = ev.values;
		// values[1]:Y轴
		// values[2]:Z轴

		if (type == Sensor.TYPE_ACCELEROMETER &&
				(Math.abs(values[0]) > 18.5// 检测到沿X轴的加速度>18.5
				|| Math.abs(values[1]) > 18.5 || Math.abs(values[2]) > 18.5)) {

			if (StringUtils.isEmptyString(message))
				return;
			Log.d("sensor x ", "============ values[0] = " + values[0]);
			Log.d("sensor y ", "============ values[1] = " + values[1]);
			Log.d("sensor z ", "============ values[2] = " + values[2]);
			// 震动500毫秒
			vibrator.vibrate(500);
			speakMessage();
		}
	}

	/**
	 * Stops any speech in progress before speaking again, so repeated shakes do not overlap. The
	 * two-character sequences "/r" and "/n" are removed from message first.
	 */
	public void speakMessage() {
		if (isspeaking) {
			mTts.stop();
			isspeaking = false;
		}
		message = message.replace("/r", "").replace("/n", "");
		mTts.speak(message);
	}

	@Override
	public void onError(String arg0, SpeechError arg1) {
		// Clearing the flag lets polling resume its requests after a failed speech; the toast
		// shows only when an error object is given.
		isspeaking = false;
		if (arg1 == null) {
			return;
		}
		if (arg1 != null)
			Toast.makeText(context, "播放出错", Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onSpeechFinish(String arg0) {
		AppContext.printLog("onSpeechFinish: " + arg0);
		isspeaking = false;
		// Goes through the handler so the adapter's speaking mark changes on the handler's thread.
		Message msg = handler.obtainMessage();
		msg.what = 50;
		msg.obj = false;
		handler.sendMessage(msg);
	}
	@Override
	public void onSpeechProgressChanged(String arg0, int arg1) {
		AppContext.printLog("onSpeechProgressChanged: " + arg0 + "arg1:" + arg1);
	}

	@Override
	public void onSpeechStart(String arg0) {
		AppContext.printLog("onSpeechStart: " + arg0);
		// While set, poll ticks skip their request, and updateBuswaitingMsg leaves the current
		// speech running.
		isspeaking = true;
		Message msg = handler.obtainMessage();
		msg.what = 50;
		msg.obj = true;
		handler.sendMessage(msg);
	}

	@Override
	public void onSynthesizeDataArrived(String arg0, byte[] arg1, int arg2) {
		AppContext.printLog("onSynthesizeDataArrived: " + arg0);
	}

	@Override
	public void onSynthesizeFinish(String arg0) {
		AppContext.printLog("onSynthesizeFinish: " + arg0);
	}

	@Override
	public void onSynthesizeStart(String arg0) {
		AppContext.printLog("onSynthesizeStart: " + arg0);
	}
}
