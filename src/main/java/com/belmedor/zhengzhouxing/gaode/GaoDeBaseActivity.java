/*
 * Base navigation activity that connects the navigation engine to a voice controller and drives
 * one route from a fixed start point to a fixed end point. onCreate sets up the speech singleton
 * and registers both this activity and that controller as engine listeners, so each engine event
 * reaches both. When the engine reports initialization success, a drive route is calculated, and a
 * successful calculation starts navigation at once. Most other callbacks only log; onNaviCancel
 * closes the activity, and onDestroy releases speech and then the engine.
 */
package com.belmedor.zhengzhouxing.gaode;

import android.os.Bundle;
import android.view.Window;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.belmedor.zhengzhouxing.AppContext;
import com.belmedor.zhengzhouxing.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 高德导航界面基类
 */
public class GaoDeBaseActivity extends BaseActivity implements AMapNaviListener, AMapNaviViewListener {

    /**
     * Obtained with the application context in onCreate and null before it; every route, start and
     * teardown call goes through it.
     */
    protected AMapNavi mAMapNavi;
    protected TTSController mTtsManager;
    // 以下是示例点，开发者请根据需要自行修改
    //  终点坐标39.925846, 116.432765,
    protected  NaviLatLng mEndLatlng = new NaviLatLng(39.925846, 116.432765);
    //  起点坐标39.925041, 116.437901,
    protected NaviLatLng mStartLatlng = new NaviLatLng(39.925041, 116.437901);
    // 途经点列表
    protected List<NaviLatLng> mWayPointList;
    
    /**
     * Single-element lists handed to calculateDriveRoute. onCreate appends the current
     * mStartLatlng and mEndLatlng objects, so a subclass must set those points before
     * super.onCreate; reassigning them later leaves the lists holding the old points.
     */
    protected  final List<NaviLatLng> sList = new ArrayList<NaviLatLng>();
    protected  final List<NaviLatLng> eList = new ArrayList<NaviLatLng>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // A window feature only takes effect before content is set, so subclasses must call
        // setContentView after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Order matters: init binds the shared synthesizer and its listener, and startSpeaking
        // opens the playText gate. The engine listeners are registered only after speech is ready.
        mTtsManager = TTSController.getInstance(getApplicationContext());// 初始化语音模块
        mTtsManager.init();// 语音合成统计回调接口
        mTtsManager.startSpeaking();// 开启
        mAMapNavi = AMapNavi.getInstance(getApplicationContext());
        mAMapNavi.addAMapNaviListener(this);
        // The voice controller receives the same engine events as this activity; route success or
        // failure, yaw and jam rerouting, and emulator end are spoken by it while this class only
        // logs them.
        mAMapNavi.addAMapNaviListener(mTtsManager);// 设置语音模块播报
        
        
        sList.add(mStartLatlng);
        eList.add(mEndLatlng);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	}

	@Override
	public void onPause() {
	    super.onPause();
	    // Stops the current utterance only; both listeners stay registered, so events arriving
	    // while paused can still start speech.
	    mTtsManager.stopSpeaking();// 停止语音
	}
	
	@Override
	protected void onDestroy() {
	    // Teardown order: speech stops, this activity stops receiving engine events, then
	    // navigation stops and the engine is destroyed.
	    super.onDestroy();
	    mTtsManager.destroy();
	    mAMapNavi.removeAMapNaviListener(this);
	    mAMapNavi.stopNavi();
	    mAMapNavi.destroy();
	}
	
	
	/**
	 * 此方法必须重写，GPS导航初始化设置
	 */
	@Override
	public void onInitNaviFailure() {
		AppContext.printLog("onInitNaviFailure(): " + "init navi Failed ");
	}

	/**
	 * 此方法必须重写，GPS导航初始化设置
	 */
	@Override
	public void onInitNaviSuccess() {
		AppContext.printLog("onInitNaviSuccess(): " + "init navi success ");
		// Falls back to 0 if strategyConvert throws, so the route is still calculated with that
		// default strategy instead of being skipped.
		int strategy = 0;
		try {
			// 设置GPS导航的算路策略
			strategy = mAMapNavi.strategyConvert(true, false, false, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// mWayPointList is passed as is and stays null unless a subclass assigns it. The result
		// arrives later through onCalculateRouteSuccess or onCalculateRouteFailure.
		mAMapNavi.calculateDriveRoute(sList, eList, mWayPointList, strategy);
	}
	
	/**
	 * GPS导航 开始回调
	 * @param type : 
	 * EmulatorNaviMode ：模拟导航
	 * GPSNaviMode ： 系统GPS导航
	 */
	@Override
	public void onStartNavi(int type) {
		AppContext.printLog("onStartNavi(): type=" + type);
	}
	
	/**
	 * 交通状态更新回调
	 */
	@Override
	public void onTrafficStatusUpdate() {
		AppContext.printLog("onTrafficStatusUpdate()");
	}
	
	/**
	 * 此方法必须重写，GPS导航定位回调
	 */	
	@Override
	public void onLocationChange(AMapNaviLocation location) {
		AppContext.printLog("onLocationChange()" + location.toString());
	}
	
	
	
	/**
	 * 播报语音回调
	 */	
	@Override
	public void onGetNavigationText(int type, String text) {
		AppContext.printLog("onGetNavigationText() text=" + text);
	}
	
	/**
	 * 结束模拟导航的回调
	 */
	@Override
	public void onEndEmulatorNavi() {
		AppContext.printLog("onEndEmulatorNavi()");
	}
	
	/**
	 * 到达目的地的回调
	 */
	@Override
	public void onArriveDestination() {
		AppContext.printLog("onArriveDestination()");
	}
	
// ----------------------- 路径规划回调 ----------------------- //	

	@Override
	public void onCalculateRouteSuccess() {
		// Reached after each successful calculation, including the one triggered from
		// onInitNaviSuccess. The voice controller receives the same event and speaks its readiness
		// text.
		AppContext.printLog("onCalculateRouteSuccess()");
		// Navigation starts on every successful calculation, guided by the device's GPS (mode 1,
		// not the emulator's mode 2). No user confirmation step exists.
		mAMapNavi.startNavi(1);  // 算路成功后开启导航
	}
	
	@Override
	public void onCalculateRouteFailure(int errorInfo) {
		// Only logged; no retry happens here, and the user hears the voice controller's failure
		// message.
		AppContext.printLog("onCalculateRouteFailure() errorInfo=" + errorInfo);
	}
	
	@Override
	public void onReCalculateRouteForYaw() {
		// The engine recalculates after a deviation, and success comes back through
		// onCalculateRouteSuccess, which calls startNavi again.
		AppContext.printLog("onReCalculateRouteForYaw()");
	}
	
	@Override
	public void onReCalculateRouteForTrafficJam() {
		AppContext.printLog("onReCalculateRouteForTrafficJam()");
	}
	
	@Override
	public void onArrivedWayPoint(int wayID) {
		AppContext.printLog("onArrivedWayPoint() wayID=" + wayID);
	}
	
	/**
	 * GPS开启状态/关闭状态回调
	 */
	@Override
	public void onGpsOpenStatus(boolean enabled) {
		AppContext.printLog("onGpsOpenStatus() enabled=" + enabled);
	}
	/**
	 * 导航引导信息回调
	 */
	@Override
	@Deprecated
	public void onNaviInfoUpdated(AMapNaviInfo naviinfo) {
		AppContext.printLog("onNaviInfoUpdated() naviInfo=" + naviinfo.toString());
	}
	
	/**
	 * 导航引导信息回调
	 */
	@Override
	public void onNaviInfoUpdate(NaviInfo naviinfo) {
		AppContext.printLog("onNaviInfoUpdate() naviInfo=" + naviinfo.toString());
	}
	
	/**
	 * 交通设施信息回调
	 */
	@Override
	public void OnUpdateTrafficFacility(TrafficFacilityInfo info) {
		AppContext.printLog("OnUpdateTrafficFacility() trafficFacilityInfo=" + info.toString());
	}
	
	/**
	 * 交通设施信息回调
	 */
	@Override
	public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo info) {
		AppContext.printLog("OnUpdateTrafficFacility() aMapNaviTrafficFacilityInfo=" + info.toString());
	}
	
	/**
	 * 显示路口放大图回调
	 */
	@Override
	public void showCross(AMapNaviCross aMapNaviCross) {
		AppContext.printLog("showCross() aMapNaviCross=" + aMapNaviCross.toString());
	}
	
	/**
	 * 隐藏路口放大图回调
	 */
	@Override
	public void hideCross() {
		AppContext.printLog("hideCross()");
	}
	
	/**
	 * 显示车道信息回调
	 */
	@Override
	public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {
		AppContext.printLog("showLaneInfo() laneInfos.length=" + laneInfos.length);
	}
	
	/**
	 * 隐藏车道信息回调
	 */
	@Override
	public void hideLaneInfo() {
		AppContext.printLog("hideLaneInfo()");
	}
	
	/**
	 * 计算多条路径回调
	 * @param routeIndcies 如果算路成功，是路线方案ID数组
	 */
	@Override
	public void onCalculateMultipleRoutesSuccess(int[] routeIndcies) {
		AppContext.printLog("onCalculateMultipleRoutesSuccess()");
	}
	
	/**
	 * 平行路切换通知回调
	 */
	@Override
	public void notifyParallelRoad(int roadStatus) {
		AppContext.printLog("notifyParallelRoad()");
	}	
	
    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] infos) {
    	AppContext.printLog("OnUpdateTrafficFacility() aMapNaviTrafficFacilityInfos.length=" + infos.length);
    }
    
    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {
    	AppContext.printLog("updateAimlessModeStatistics() aimLessModeStat=" + aimLessModeStat.toString());
    }
    
    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {
    	AppContext.printLog("updateAimlessModeCongestionInfo() aimLessModeCongestionInfo=" + aimLessModeCongestionInfo.toString());
    }
    
// ----------------------- 导航界面View 代理函数----------------------- //	
    
    @Override
    public void onLockMap(boolean isLock) {
    	AppContext.printLog("onLockMap() isLock=" + isLock);
    }
    
    @Override
    public void onNaviViewLoaded() {
    	AppContext.printLog("onNaviViewLoaded()");
    }
    
    /**
     * 导航界面返回按钮回调
     */
    @Override
    public boolean onNaviBackClick() {
    	AppContext.printLog("onNaviBackClick()");
        // Every back click returns false from this handler.
        return false;
    }
    
    /**
     * 设置按钮回调
     */
    @Override
    public void onNaviSetting() {
    	AppContext.printLog("onNaviSetting()");
    }
    
    @Override
    public void onNaviMapMode(int isLock) {
    	AppContext.printLog("onNaviMapMode() isLock=" + isLock);
    }
    
    /**
     * 退出按钮回调
     */
    @Override
    public void onNaviCancel() {
    	AppContext.printLog("onNaviCancel()");
        // Finishing the activity leads to onDestroy, which stops navigation and destroys the
        // engine.
        finish();
    }
    
    /**
     * 转弯view的点击回调
     */
    @Override
    public void onNaviTurnClick(){
    	AppContext.printLog("onNaviTurnClick()");
    }
    
    /**
     * 下一道路的点击回调
     */
    @Override
    public void onNextRoadClick() {
    	AppContext.printLog("onNextRoadClick()");
    }
    
    /**
     * 全览按钮的点击回调
     */
    @Override
    public void onScanViewButtonClick() {
    	AppContext.printLog("onScanViewButtonClick()");
    }

}
