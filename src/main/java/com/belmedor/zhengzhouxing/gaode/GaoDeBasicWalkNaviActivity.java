/*
 * Runs a walking navigation screen between two points passed in the launching intent. onCreate
 * sets up the navigation view and records the points. The inherited navigator then drives the
 * flow: ready leads to route calculation, a calculated route leads to starting navigation, and
 * each spoken prompt goes to the inherited TTS manager. The back key and the view's own back
 * button both open a confirm dialog, and only its confirm choice finishes the activity. Resume,
 * pause and destroy are forwarded to the view.
 */
package com.belmedor.zhengzhouxing.gaode;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.model.NaviLatLng;
import com.belmedor.zhengzhouxing.AppContext;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseDialog;

public class GaoDeBasicWalkNaviActivity extends GaoDeBaseActivity {
	private AMapNaviView mAMapNaviView;
	private boolean isArriveDestination = false;
	private int from = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.setMyTheme(this);
		setContentView(R.layout.activity_basic_navi);
	    //初始化地图控制器对象
        mAMapNaviView = (AMapNaviView) findViewById(R.id.navi_view);
        // The view gets the saved state here, and the resume, pause and destroy calls are
        // forwarded to it below.
        mAMapNaviView.onCreate(savedInstanceState);
        mAMapNaviView.setAMapNaviViewListener(this);
        removeCloseBtn(mAMapNaviView);
		// Both extras must be present: a missing one comes back null, and the log lines below
		// dereference it.
		mStartLatlng = getIntent().getParcelableExtra("mStartLatlng");
		mEndLatlng = getIntent().getParcelableExtra("mEndLatlng");
		AppContext.printLog("起始点:"+mStartLatlng.getLatitude()+","+mStartLatlng.getLongitude());
		AppContext.printLog("结束点:"+mEndLatlng.getLatitude()+","+mEndLatlng.getLongitude());
		// The inherited lists are cleared first so each launch holds just this one start point and
		// one end point.
		sList.clear();
		eList.clear();
		sList.add(mStartLatlng);
		eList.add(mEndLatlng);
		// Defaults to 0 when the caller passes no 'from' extra.
		from = getIntent().getIntExtra("from", 0);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoBack();
			}
		});
	}
	
    private void removeCloseBtn(AMapNaviView mAMapNaviView) {
    }

	@Override
	public void onInitNaviSuccess() {
		AppContext.printLog(getClass().getSimpleName()+"onInitNaviSuccess()");
		// The walking route is requested only after the navigator reports it is ready; the result
		// arrives in onCalculateRouteSuccess.
		mAMapNavi.calculateWalkRoute(mStartLatlng,mEndLatlng);
	}

	@Override
	public void onCalculateRouteSuccess() {
		mAMapNavi.startNavi(1);
		AppContext.printLog(getClass().getSimpleName()+"onCalculateRouteSuccess()");
	};
	//退出导航回调函数
	@Override
	public boolean onNaviBackClick() {
		gotoBack();
		// Returning true claims the click, so the confirm dialog decides whether the screen
		// closes.
		return true;
		
	}
	//导航动作提示回调函数
	@Override
    public void onGetNavigationText(int type, String text) {
		AppContext.printLog(getClass().getSimpleName()+"onGetNavigationText()"+" text="+text);
        // Each prompt from the navigator is handed straight to the TTS manager to be spoken.
        mTtsManager.playText(text);
        
    }
	//播报到达目的地回调函数
	@Override
	public void onArriveDestination() {
		AppContext.printLog(getClass().getSimpleName()+"onArriveDestination()");
		isArriveDestination = true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and sent to the confirm dialog instead of closing the screen at once.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			gotoBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Shows a two-button dialog: confirm dismisses it and finishes the activity, while cancel only
	 * dismisses it and leaves navigation running.
	 */
	public void gotoBack(){
		BaseDialog.getDialog(GaoDeBasicWalkNaviActivity.this,"导航","确定退出自动导航?", "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}, "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
		.show();
	}
	@Override
	public void onResume() {
		super.onResume();
		mAMapNaviView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mAMapNaviView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAMapNaviView.onDestroy();
	}
	
}
