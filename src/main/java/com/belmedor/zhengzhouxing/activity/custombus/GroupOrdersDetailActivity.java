/*
 * Shows one charter order in detail. onCreate reads id and carTypeId from the intent extras, then
 * starts two independent requests with no ordering between them. The image request, keyed by
 * carTypeId, fills a sliding image carousel, and the info request, keyed by id, fills the text
 * fields and the status. The evaluation link opens WebActivity on a URL built from the same id.
 */
package com.belmedor.zhengzhouxing.activity.custombus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmedor.zhengzhouxing.AppContext;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.view.AbSlidingPlayView;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包车信息详情
 */
public class GroupOrdersDetailActivity extends BaseActivity implements View.OnClickListener {

	private String id;
	private String carTypeId;
	private AbSlidingPlayView mSlidingPlayView;
	private Button btn_back;
	private Context context;

	private TextView tv_startDate;// 行车日期 开始
	private TextView tv_endDate;// 行车日期 结束
	private TextView tv_comName; // 公司名称
	private TextView tv_linkMan; // 联系人
	private TextView tv_linkTel; // 联系电话
	private TextView tv_busname; // 所需车型
	private TextView tv_brand;
	private TextView tv_buspc; // 车型规模
	private TextView tv_otherNeed; // 其他需求
	private TextView tv_acceptance; // 承诺
	private TextView txt_pingjia;
	private TextView tv_status;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.setMyCustombus(GroupOrdersDetailActivity.this);
		context = this;
		Intent intent = getIntent();
		carTypeId = intent.getStringExtra("carTypeId");
		id = intent.getStringExtra("id");
		setContentView(R.layout.activity_groupordersdetail);
		initView();
		initSlidingPlayView();
		initEvent();
		getGrouporderOrderInfo();
	}

	public void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		txt_pingjia = (TextView) findViewById(R.id.txt_pingjia);
		// The evaluation link is made visible whatever the order's status turns out to be.
		txt_pingjia.setVisibility(View.VISIBLE);

		tv_startDate = (TextView) findViewById(R.id.tv_startDate);// 行车日期 开始
		tv_endDate = (TextView) findViewById(R.id.tv_endDate);// 行车日期 结束
		tv_comName = (TextView) findViewById(R.id.tv_comName); // 公司名称
		tv_linkMan = (TextView) findViewById(R.id.tv_linkMan); // 联系人
		tv_linkTel = (TextView) findViewById(R.id.tv_linkTel); // 联系电话
		tv_busname = (TextView) findViewById(R.id.tv_busname); // 所需车型
		tv_brand = (TextView) findViewById(R.id.tv_brand); 
		tv_buspc = (TextView) findViewById(R.id.tv_buspc); // 车型规模
		tv_otherNeed = (TextView) findViewById(R.id.tv_otherNeed); // 其他需求
		tv_status = (TextView) findViewById(R.id.tv_status); 
		tv_acceptance = (TextView) findViewById(R.id.tv_acceptance); // 承诺
	}

	public void initEvent() {
		btn_back.setOnClickListener(this);
		txt_pingjia.setOnClickListener(this);
	}

	private void initSlidingPlayView() {
		final LinearLayout slidingPlayViewLayout = (LinearLayout) findViewById(R.id.slidingPlayViewLayout);
		mSlidingPlayView = new AbSlidingPlayView(context);

		//获取图片
		HttpUtils.getSington(context).post(ServerURL.url_getImgPathById + "?id=" + carTypeId, null,new HttpUtils.ResultCallBack() {
			@Override
			public void onSuccess(Object result) {
				try {
					JSONArray ja = new JSONArray(result.toString());
					// An empty array adds nothing, so the carousel layout stays blank.
					if (ja.length() > 0) {
						for (int i = 0; i < ja.length(); i++) {
							String imgName = ja.optString(i);
							String imgUrl = ServerURL.IP_CUSTOMBUS_IMGURL + imgName;
							// Each array entry is an image name; each gets a full-size ImageView
							// loaded through the application's image loader.
							ImageView view = new ImageView(context, null);
							view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
							((AppContext)context.getApplicationContext()).imageLoader.displayImage(imgUrl,view);
							mSlidingPlayView.addView(view);
						}
						// Play starts only after every page has been added.
						mSlidingPlayView.startPlay();
						int width = getWindowManager().getDefaultDisplay().getWidth();
						// The height is half the screen width minus 10 pixels; for example, a 1080
						// px wide display gives 530.
						slidingPlayViewLayout.addView(mSlidingPlayView,new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, width / 2 - 10));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String errorMsg) {}
			@Override
			public void onStart() {}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_back:// 返回
			finish();
			break;
			
		case R.id.txt_pingjia://评价
			Bundle bundle = new Bundle();
			// The order id is appended directly to url_toGroupOrderEvaluate to form the page URL.
			bundle.putString("url", ServerURL.url_toGroupOrderEvaluate + id);
			bundle.putString("title", "包车评价");
			openActivity(WebActivity.class,bundle);
			break;

		default:
			break;
		}
	}

	protected void getGrouporderOrderInfo() {
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		// The order is looked up by id in a POST parameter, unlike the image request, which puts
		// its key in the URL.
		HttpUtils.getSington(context).post(ServerURL.url_getGrouporderOrderInfo, params, new HttpUtils.ResultCallBack() {
			@Override
			public void onSuccess(Object result) {
				AppContext.printLog("查询结果"+result.toString());
				try {
					JSONObject obj = new JSONObject(result.toString());
					tv_startDate.setText(obj.optString("startDate"));
					tv_endDate.setText(obj.optString("endDate"));
					tv_busname.setText(obj.optString("busName"));
					tv_brand.setText(obj.optString("brand"));
					tv_buspc.setText(obj.optString("busPc"));
					tv_comName.setText(obj.optString("comName"));
					tv_linkMan.setText(obj.optString("linkMan"));
					tv_linkTel.setText(obj.optString("linkTel"));
					tv_otherNeed.setText(obj.optString("otherNeed"));
					tv_otherNeed.setText(obj.optString("otherNeed"));
					// 显示受理状态 
					switch (obj.optInt("status")) {
					case 0:
						tv_status.setText("未受理");
						findViewById(R.id.accept_layout).setVisibility(View.GONE);
						break;
					case 1:
						tv_status.setText("已经受理");
						break;
					case 2:
						tv_status.setText("拒绝受理");
						break;
					}
					// The acceptance text is set even when its layout has been hidden.
					tv_acceptance.setText(obj.optString("acceptance"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onStart() {}
			@Override
			public void onFailure(Throwable t, int errorNo, String errorMsg) {
				// Unlike the image request, whose failure is silent, a failed info request shows
				// the error message.
				showShortToast(errorMsg);
			}
		});
	}
}
