/*
 * Lists the logged-in user's charter bus orders. onCreate binds the views and queries the server
 * at once with the stored username. The reply drives MultiStateView through LOADING and then
 * EMPTY, CONTENT or ERROR, and a non-empty JSON array is handed to LineAdapter. Tapping the error
 * or empty view runs the query again. Each row's detail button opens GroupOrdersDetailActivity
 * with that order's id and carTypeId.
 */
package com.belmedor.zhengzhouxing.activity.custombus;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.zhengzhouxing.AppContext;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.view.MultiStateView;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的包车订单
 */
public class GroupOrdersActivity extends BaseActivity implements View.OnClickListener{

	private MultiStateView mMultiStateView;
	private Button btn_back;
	private ListView listView;
	private Context context;
	private JSONArray jsArray; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.setMyCustombus(GroupOrdersActivity.this);
		context = this;
		setContentView(R.layout.activity_grouporders);
		initView();
		initEvent();
		queryGroupOrders();
	}

	public void initView() {
		mMultiStateView = (MultiStateView) findViewById(R.id.multiStateView);
		// layoutClick is a field initializer, which runs at construction before onCreate, so it is
		// already set here.
		mMultiStateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(layoutClick);
		mMultiStateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(layoutClick);
		
		btn_back = (Button) findViewById(R.id.btn_back);
		listView = (ListView) findViewById(R.id.listView);
	}
	
	public void initEvent(){
		btn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_back://返回
			finish();
			break;

		default:
			break;
		}
	}
	/**
	 * 查询包车预约订单
	 */
	private void queryGroupOrders() {
		AjaxParams params = new AjaxParams();
		// The value stored under the key "username" is sent as the userName parameter.
		String phone = crm.loadData("username");
		params.put("userName", phone);
		HttpUtils.getSington(context).get(ServerURL.url_getGrouporderOrder, params, new HttpUtils.ResultCallBack() {
			@Override
			public void onSuccess(Object result) {
				AppContext.printLog(result.toString());
				try {
					// The body must be a top-level JSON array; any other shape throws and leads to
					// ERROR. The array and a new adapter replace the old ones on each successful
					// query.
					jsArray = new JSONArray(result.toString());
					// An array of length 0 shows the empty view, whose tap listener retries.
					if (jsArray.length() < 1) {
						mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
					} else {
						mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
						LineAdapter adapter = new LineAdapter(context, jsArray);
						listView.setAdapter(adapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
				}
			}

			@Override
			public void onStart() {
				mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String errorMsg) {
				mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
			}
		});
	}
	
	/**
	 * Serves rows straight from the JSON array it is given, and a row's position is its array
	 * index.
	 */
	class LineAdapter extends BaseAdapter{
		
		private Context context;
		private JSONArray jsArray;
		private LayoutInflater inflater;


		public LineAdapter(Context mContext, JSONArray jsArray) {
			this.jsArray = jsArray;
			this.context = mContext;
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return jsArray.length();
		}

		@Override
		public Object getItem(int position) {
			// optJSONObject returns null when the element at that index is not a JSON object.
			return jsArray.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row view is inflated only when there is none to reuse; its child views are cached
			// in the tag, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_grouporders, null);
				holder = new ViewHolder();
				
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_busName = (TextView) convertView.findViewById(R.id.tv_busName);
				holder.tv_busPc = (TextView) convertView.findViewById(R.id.tv_busPc);
				holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
				holder.btn_detail = (Button) convertView.findViewById(R.id.btn_detail);
				holder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final JSONObject obj = jsArray.optJSONObject(position);
			// The listener is set again on every bind, so a recycled button opens the order now
			// shown in its row and not the one it first displayed.
			holder.btn_detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("id", obj.optString("id"));
					bundle.putString("carTypeId", obj.optString("carTypeId"));
					openActivity(GroupOrdersDetailActivity.class, bundle);
				}
			});
			holder.tv_time.setText("订购日期:"+obj.optString("addTime"));
			holder.tv_busName.setText(obj.optString("busName"));
			// For example, busPc 45 gives "车型规格:45座".
			holder.tv_busPc.setText("车型规格:"+obj.optString("busPc")+"座");
			// Status 0, 1 and 2 map to not accepted, accepted and refused; any other value leaves
			// the text as it was.
			switch (obj.optInt("status")) {
			case 0:
				holder.tv_status.setText("未受理");
				break;
			case 1:
				holder.tv_status.setText("已经受理");
				break;
			case 2:
				holder.tv_status.setText("拒绝受理");
				break;
			}
			String imgName = obj.optString("face");
			//获取图片
			((AppContext)context.getApplicationContext()).imageLoader.displayImage(ServerURL.IP_CUSTOMBUS_IMGURL+imgName,holder.img_icon);
			return convertView;
		}
		
		class ViewHolder {
			TextView tv_time;
			TextView tv_busName;
			TextView tv_busPc;
			TextView tv_status;
			Button btn_detail;
			ImageView img_icon;
		}
	}
	
	/**
	 * Shared by the error and empty views; each tap starts a new query, whose onStart switches
	 * back to LOADING.
	 */
	View.OnClickListener layoutClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			queryGroupOrders();
		}
	};
}
