/*
 * Splash screen that starts location and line loading, then moves to MainActivity by whichever
 * exit comes first. A five-second CountDownTimer is the fallback. Two seconds in,
 * updateTimeHandler triggers an ad request, and a loaded ad replaces the background and starts a
 * per-second countdown on btn_gonext. The skip button, ad failures, the end of the countdown and
 * the timer all go through the timer's onFinish, where isRun lets only the first caller navigate.
 */
package com.belmedor.zhengzhouxing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.belmedor.zhengzhouxing.AppContext;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.info.AllLineInfo;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.HttpUtils.ResultCallBack;
import com.belmedor.zhengzhouxing.util.LocationUtil;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.StringUtils;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends BaseActivity {
	/**
	 * Seconds shown on the skip button. Each tick shows the value, then decrements it: from 4 the
	 * button reads 4, 3, 2, 1, 0 a second apart, and the tick that shows 0 leaves at once because
	 * count is then -1. onResume does not reset it.
	 */
	int count = 4;
	Button btn_gonext;
	LinearLayout layout_bg;
	RelativeLayout layout_ad;
	ImageView img_ad;
	CountDownTimer countDownTimer;
	/**
	 * Set by the first onFinish run, so MainActivity is started and this activity finished once,
	 * however many exits fire.
	 */
	boolean isRun = false;
	final int HANDLER_CODE_TIMER = 1000;
	final int HANDLER_CODE_LOADING_ADIMG = 2000;// 加载广告图片
	final int ONE_SECOND = 1000;// 1秒
	Handler updateTimeHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_CODE_TIMER) {
				btn_gonext.setText("跳过" + count + "s");
				count--;
				if (count >= 0) {
					updateTimeHandler.sendEmptyMessageDelayed(
							HANDLER_CODE_TIMER, ONE_SECOND);
				} else {
					startActivityDelayed();
				}
			} else if (msg.what == HANDLER_CODE_LOADING_ADIMG) {
				loadImgad();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		ActivityStackControlUtil.setMyTheme(this);
		setContentView(R.layout.activity_loading);

		this.context = this;

		LocationUtil.startLoction(this.getApplicationContext());

		AllLineInfo.getAllLines(context);
		layout_bg = (LinearLayout) findViewById(R.id.layout_bg);
		layout_ad = (RelativeLayout) findViewById(R.id.layout_ad);
		img_ad = (ImageView) findViewById(R.id.img_ad);
		btn_gonext = (Button) findViewById(R.id.btn_gonext);

		// The ad layout must start hidden, because onResume reads its visibility to tell whether a
		// countdown was running.
		layout_ad.setVisibility(View.GONE);
		layout_bg.setVisibility(View.VISIBLE);

		// Fallback: 5 s after onCreate (or after a return, see onResume), onFinish opens MainActivity
		// whatever the ad request or the countdown is doing. onTick is unused.
		countDownTimer = new CountDownTimer(5000, ONE_SECOND) {
			@Override
			public void onTick(long millisUntilFinished) {
			}
			@Override
			public void onFinish() {
				if (!isRun) {
					isRun = true;
					Intent intent = new Intent(LoadingActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			}
		};
		countDownTimer.start();
		btn_gonext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityDelayed();
			}
		});
		// If onPause comes within these two seconds, this message is removed and onResume does not
		// post it again, which leaves the fallback timer to navigate.
		updateTimeHandler.sendEmptyMessageDelayed(HANDLER_CODE_LOADING_ADIMG,
				2 * ONE_SECOND);

	}

	@Override
	public void onPause() {
		countDownTimer.cancel();
		// Removing both message kinds means neither the countdown nor a not-yet-started ad request
		// runs while paused. onResume starts the fallback and the countdown again.
		updateTimeHandler.removeMessages(HANDLER_CODE_TIMER);
		updateTimeHandler.removeMessages(HANDLER_CODE_LOADING_ADIMG);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cancelling and then starting makes the fallback count a full five seconds from each
		// resume, including the first one right after onCreate.
		countDownTimer.cancel();
		countDownTimer.start();
		// Sent without delay, so the button shows the saved count at once and the countdown
		// continues from it.
		if (layout_ad.getVisibility() == View.VISIBLE)
			updateTimeHandler.sendEmptyMessage(HANDLER_CODE_TIMER);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * 请求广告图片
	 */
	private void loadImgad() {
		// Every outcome that shows no ad goes straight to startActivityDelayed: a failed request,
		// an empty array, bad JSON or a failed image load.
		HttpUtils.getSington(context).post(ServerURL.url_adLoading, null,
				new ResultCallBack() {
					public void onSuccess(Object result) {
						try {
							JSONArray jsonArray_ads = new JSONArray(
									result.toString());
							if (jsonArray_ads.length() > 0) {
								// One ad is chosen at random: with three entries, nextInt(3) gives
								// 0, 1 or 2. Its path field is appended to ServerURL.IP_MAIN to
								// form the image address.
								JSONObject jsonObject_ad = jsonArray_ads
										.getJSONObject(new Random()
												.nextInt(jsonArray_ads.length()));
								final String imgurl = ServerURL.IP_MAIN
										+ jsonObject_ad.optString("path");
								final String url = jsonObject_ad
										.optString("url");
								if (!StringUtils.isEmptyString(url)) {
									img_ad.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(
													Intent.ACTION_VIEW, Uri
															.parse(url));
											context.startActivity(intent);
										}
									});
								}
								((AppContext) getApplication()).imageLoader
										.displayImage(imgurl, img_ad,
												new ImageLoadingListener() {

													@Override
													public void onLoadingStarted(String imageUri,
															View view) {
													}

													@Override
													public void onLoadingFailed(String imageUri,
															View view,
															FailReason failReason) {
														startActivityDelayed();
													}

													@Override
													public void onLoadingComplete(String imageUri,
															View view,
															Bitmap loadedImage) {
														img_ad.setImageBitmap(loadedImage);
														layout_ad
																.setVisibility(View.VISIBLE);
														layout_bg
																.setVisibility(View.GONE);
														// The countdown starts only here, so its seconds run
														// from when the ad becomes visible.
														updateTimeHandler
																.sendEmptyMessage(HANDLER_CODE_TIMER);
													}

													@Override
													public void onLoadingCancelled(String imageUri,
															View view) {
													}
												});
							} else {
								startActivityDelayed();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							startActivityDelayed();
						}
					}

					public void onFailure(Throwable t, int errorNo, String msg) {
						startActivityDelayed();
					}

					public void onStart() {
					}
				});
	}

	/**
	 * 跳转新的Activity
	 */
	private void startActivityDelayed() {
		// Calls the callback directly without cancelling the timer, so the switch is immediate and
		// the isRun check in onFinish stops a second navigation.
		countDownTimer.onFinish() ;
	}
}
