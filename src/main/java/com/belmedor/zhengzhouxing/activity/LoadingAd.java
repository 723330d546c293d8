/*
 * Full-screen splash with no ad logic: it shows its layout and, 800 ms after onCreate, starts
 * MainActivity with a slide transition and finishes itself.
 */
package com.belmedor.zhengzhouxing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;

public class LoadingAd extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.setMyTheme(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		this.context = this; 
		setContentView(R.layout.activity_loadingad);  
		 
		startActivityDelayed(); 
	}
	
	private void startActivityDelayed() {
		// The Handler is created on the main thread, so the delayed start runs there. Nothing
		// removes it if the user leaves first.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				startActivity(new Intent(context, MainActivity.class)); 
				finish();
				overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		}, 800);
	}
}
