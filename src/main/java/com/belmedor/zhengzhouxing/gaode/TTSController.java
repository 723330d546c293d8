/*
 * Speaks selected navigation events through a speech synthesizer taken from AppContext.
 * getInstance creates one instance on its first call and keeps it in a static field, and init must
 * run before playText. isfinish is cleared when an utterance starts and set when it finishes, so
 * playText drops new text while something is playing. Text is also spoken only while a static
 * switch on another activity is on. As an engine listener it speaks on route success or failure,
 * yaw and jam rerouting, and the end of emulated navigation; all other callbacks are empty or log.
 */
package com.belmedor.zhengzhouxing.gaode;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.belmedor.zhengzhouxing.AppContext;
import com.belmedor.zhengzhouxing.activity.MapDisplayFromTransferSolutionDetailActivity;

/**
 * 语音合成管理器，封装了语音合成接口
 */
public class TTSController implements SpeechSynthesizerListener, AMapNaviListener {
    /**
     * True means nothing is playing. It starts true so the first playText is accepted.
     */
    boolean isfinish = true;
     private Context mContext;
     
     private SpeechSynthesizer mSpeechSynthesizer;
	public static TTSController ttsManager;
    TTSController(Context context) {
        mContext = context;
    }

    /**
     * 获取单例
     */
    public static TTSController getInstance(Context context) {
        // Only the first call's context is kept; later calls get the same instance whatever
        // context they pass.
        if (ttsManager == null) {
        	ttsManager = new TTSController(context);
        }
        return ttsManager;
    }

    /**
     * 初始化方法
     * 
     */
    public void init() {

        // Until this runs mSpeechSynthesizer is null; stopSpeaking and destroy check for that, but
        // playText does not.
        mSpeechSynthesizer = AppContext.mSpeechSynthesizer;
        mSpeechSynthesizer.setSpeechSynthesizerListener(this);
    }

    /**
     * 开始播放
     * 
     * @param text 播放的文本
     */
    public void playText(String text) {

    	// Text is dropped, not queued. For example, a yaw warning that arrives while the
    	// route-ready message is still playing is never spoken.
    	if(!isfinish){
    		return;
    	}
    	SystemClock.sleep(10);
        // When the switch is off the text is discarded silently and isfinish is unchanged, because
        // no utterance starts.
        if(MapDisplayFromTransferSolutionDetailActivity.isOpenSpeech){
             mSpeechSynthesizer.speak(text);
        }  
       
    }

    public void stopSpeaking() {
    	if(mSpeechSynthesizer != null){
    		mSpeechSynthesizer.stop();
    	}
	}
    
    public void startSpeaking(){
    	// Only reopens the playText gate; it speaks nothing itself.
    	isfinish = true;
    }
    
    public void destroy(){
    	// The synthesizer comes from AppContext and is only stopped here, not released, so later
    	// users of the same synthesizer keep working.
    	if(mSpeechSynthesizer != null){
    		mSpeechSynthesizer.stop();
    	}
    }
    /**
     * 语音合成开始回调，准备播放合成的音频
     * @param s 合成的文本
     */
    @Override
    public void onSpeechStart(String s) {
    	// Together with onSpeechFinish this forms the gate that playText checks.
    	isfinish = false;
    }

    /**
     * 播放进度回调
     */
    @Override
    public void onSpeechProgressChanged(String s, int i) {
    }

    /**
     * 语音播放完毕
     * @param s 合成的文本
     */
    @Override
    public void onSpeechFinish(String s) {
        isfinish = true;
        
        
    }

    /**
     * 合成音频数据回调
     * @param utteranceId 合成的文本id
     * @param data 音频数据
     * @param progress 进度
     */
    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress) {

    }

    /**
     * 合成结束回调
     * @param utteranceId 合成的文本id
     */
    @Override
    public void onSynthesizeFinish(String utteranceId) {
    }

    /**
     * 开始合成
     * @param s 合成的文本
     */
    @Override
    public void onSynthesizeStart(String s) {

    }

    /**
     * 错误回调
     * @param utteranceId 合成的文本id
     * @param speechError 错误信息，参考{@link SpeechError}
     */
    @Override
    public void onError(String utteranceId, SpeechError speechError) {

    }

    
    
    
    
    
    
    
    /**
     * 导航播报信息回调函数
     */
	@Override
	public void onGetNavigationText(int type, String text) {
	}
	
	/**
	 * 结束模拟导航的回调函数
	 */
	@Override
	public void onEndEmulatorNavi() {
		playText("导航结束");
	}
	
	/**
	 * 当GPS位置有更新时的回调函数
	 */
	@Override
	public void onLocationChange(AMapNaviLocation location) {

	}

	/**
	 * 到达目的地后回调函数
	 */
	@Override
	public void onArriveDestination() {
		// Arrival is logged but not spoken.
		Log.i("MSG", "TTSController 的 onArriveDestination()方法。");
	}
	
	/**
	 * 路线计算失败的回调函数
	 * @param errorInfo 错误信息，详见错误码表。
	 */
	@Override
	public void onCalculateRouteFailure(int errorInfo) {
		playText("路径计算失败，请检查网络或输入参数");
	}
	
	/**
	 * GPS开启状态的回调函数
	 */
	@Override
	public void onGpsOpenStatus(boolean enabled) {
	}
	
	/**
	 * 初始化导航失败的回调函数
	 */
	@Override
	public void onInitNaviFailure() {
		
	}

	/**
	 * 初始化导航成功的回调函数
	 */
	@Override
	public void onInitNaviSuccess() {

	}

	/**
	 * 路线计算成功后的回调函数
	 */
	@Override
	public void onCalculateRouteSuccess() {
		Log.i("MSG", "TTSController 的 onCalculateRouteSuccess()方法。");
        	// The activity receives the same event and starts navigation, so this message plays as
        	// guidance begins.
        	playText("路径计算就绪");

	}

	/**
	 * 启动导航后的回调函数
	 */
	@Override
	public void onStartNavi(int type) {
	}

	@Override
	public void onTrafficStatusUpdate() {

	}
	
	/**
	 * 偏离原规划路线后的回调函数
	 */
	@Override
	public void onReCalculateRouteForYaw() {
		// The engine is already recalculating; the result is spoken through the success or failure
		// callbacks.
		playText("您已偏航");
	}

	/**
	 * 拥堵后重新计算路线的回调函数
	 */
	@Override
	public void onReCalculateRouteForTrafficJam() {
		playText("前方路线拥堵，路线重新规划");
	}

	@Override
	public void notifyParallelRoad(int status) {

	}

	@Override
	public void onArrivedWayPoint(int wayID) {
	}
	
	@Override
	public void onNaviInfoUpdate(NaviInfo naviInfo) {
		
	}

	@Override
	public void OnUpdateTrafficFacility(TrafficFacilityInfo info) {
		
	}

	@Override
	public void showCross(AMapNaviCross cross) {
		
	}

	@Override
	public void hideCross() {
		
	}

	@Override
	public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {
		
	}

	@Override
	public void hideLaneInfo() {
		
	}

	@Override
	public void onCalculateMultipleRoutesSuccess(int[] routeIds) {
		
	}

	@Override
	public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo info) {
		
	}

	@Override
	public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] infos) {
		
	}

	@Override
	public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo congestionInfo) {
		
	}

	@Override
	public void updateAimlessModeStatistics(AimLessModeStat stat) {
		
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {
		
	}

}
