/*
 * Load-tests two server endpoints. From a number N typed by the user it builds an N by N grid of
 * latitude and longitude points and requests the nearby-station and nearby-line endpoints for each
 * point. A worker thread posts each point to mHandler, whose main-thread code sends the two
 * requests through feedBack; the request callbacks post back to the same handler to count started
 * and successful requests. The stop button and each new start end the worker's posting, through
 * isStop and by replacing mList.
 */
package com.belmedor.zhengzhouxing.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.StringUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.http.AjaxParams;

/**
 * 压力测试页面
 * 
 */
public class UrlTestActivity extends BaseActivity implements View.OnClickListener {
	private EditText input_counts;
	private TextView counts;
	private TextView success_counts;
	private Button sure_btn;
	private Button stop_btn;
	private TextView txt_latlng;
	/**
	 * Volatile because onClick writes it on the main thread while the worker thread reads it.
	 */
	private volatile boolean isStop = false;
	/**
	 * Counts of started and successful requests; both change only on the main thread, in
	 * handleMessage and onClick.
	 */
	private int index_counts = 0;
	private int index_success_counts = 0;

	/**
	 * Volatile so the worker sees a newly assigned list and notices that a new run has started.
	 */
	private volatile List<LocationModel> mList = new ArrayList<LocationModel>();
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: // 成功数
				index_success_counts++;
				success_counts.setText("" + index_success_counts);
				break;
			case 1: // 从0开始链接
				index_counts++;
				counts.setText("" + index_counts);
				break;
			// Each point costs two requests, so N = 3 gives 9 points and 18 requests.
			case 2:// 经纬度递增
				LocationModel  model = (LocationModel) msg.obj;
				feedBack(model, ServerURL.url_getNearStation);// 附近站点
				feedBack(model, ServerURL.url_getNearLine);// 附近路线
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_url_test_layout);
		input_counts = (EditText) findViewById(R.id.input_counts);
		counts = (TextView) findViewById(R.id.counts);
		success_counts = (TextView) findViewById(R.id.success_counts);

		sure_btn = (Button) findViewById(R.id.sure_btn);
		sure_btn.setOnClickListener(this);

		stop_btn = (Button) findViewById(R.id.stop_btn);
		stop_btn.setOnClickListener(this);

		txt_latlng = (TextView) findViewById(R.id.txt_latlng);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.sure_btn:
			isStop = false;
			index_counts = 0;
			index_success_counts = 0;
			counts.setText("0");
			success_counts.setText("0");
			// A new list, so a worker still posting the last run's points sees it replaced and stops.
			mList = new ArrayList<LocationModel>();

			// mList is replaced before the input is checked, so even a rejected start stops the
			// previous run's worker.
			if (StringUtils.isEmptyString(input_counts.getText().toString().trim())) {
				Toast.makeText(this, "请输入数值", Toast.LENGTH_SHORT).show();
				return;
			}
			int gridSize;
			try {
				gridSize = Integer.parseInt(input_counts.getText().toString().trim());
			} catch (NumberFormatException e) {
				Toast.makeText(this, "请输入数值", Toast.LENGTH_SHORT).show();
				return;
			}

			DecimalFormat format = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US)); // a dot in any locale
			// Latitude steps from 34.01 by row and longitude from 113.01 by column, 0.01 each. N =
			// 2 gives (34.01, 113.01), (34.01, 113.02), (34.02, 113.01) and (34.02, 113.02); zero
			// or a negative N gives no points. "#.00" keeps two decimals, so 34.01 + 1 * 0.01
			// prints as 34.02.
			for (int i = 0; i < gridSize; i++) {
				for (int j = 0; j < gridSize; j++) {
					mList.add(
							new LocationModel(format.format(34.01 + i * 0.01), format.format(113.01 + j * 0.01)));
				}
			}
			// The worker keeps its own reference to this run's list so it can compare it with
			// mList.
			final List<LocationModel> points = mList;
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < points.size(); i++) {
						// Stop, or a new start, only halts posting further points. Points already
						// posted are still requested.
						if (isStop || points != mList)
							break;

						Message msg = new Message();
						msg.what = 2;
						msg.obj = points.get(i);
						mHandler.sendMessage(msg);
					}
				}
			}).start();

			break;
		case R.id.stop_btn:
			// The counters are reset here, but callbacks from requests already sent still post to
			// mHandler and count again.
			isStop = true;
			index_counts = 0;
			index_success_counts = 0;
			counts.setText("0");
			success_counts.setText("0");
			break;

		}
	}

	/**
	 * 请求接口
	 * 
	 * @param model
	 * @param url
	 */
	private void feedBack(final LocationModel model, final String url) {
		// Posts lng, lat and a fixed length of 800, and appends each parameter set to txt_latlng.
		// onStart counts a start and onSuccess a success; a failure is only logged.
		AjaxParams params = new AjaxParams();
		params.put("lng", model.getLng()+"");
		params.put("lat", model.getLat()+"");
		params.put("length", "800");

		txt_latlng.append(""+params.toString() + "\n");

		HttpUtils.getSington(context).post(url, params, new HttpUtils.ResultCallBack() {
			@Override
			public void onSuccess(Object t) {
				Log.i("MSG", "CHENGGONG");
				mHandler.sendEmptyMessage(0);
			}

			@Override
			public void onStart() {
				Log.i("MSG", "KAISHI");
				mHandler.sendEmptyMessage(1);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.i("MSG", "SHIBAI");
			}
		});
	}

	/**
	 * Holds one grid point as text; the two-argument constructor takes latitude first, then
	 * longitude.
	 */
	class LocationModel {
		String lat="";
		String lng="";
		public LocationModel(){}
		public LocationModel(String lat,String lng){
			this.lat=lat;
			this.lng=lng;
		}
		public String getLat() {
			return lat;
		}
		public String getLng() {
			return lng;
		}
		public void setLat(String lat) {
			this.lat = lat;
		}
		public void setLng(String lng) {
			this.lng = lng;
		}
		
		
	}

}
