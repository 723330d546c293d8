/*
 * Fetches the chartered buses from the server as a JSON array and shows each one in a grid cell
 * with its name and an image. queryBus stores the reply in the array field and wraps that same
 * array in LineAdapter, so grid position i is array element i when a cell is tapped. A tap first
 * checks for a stored "uid". Without one it opens LoginActivity; otherwise it opens
 * GrouporderActivity with the id, busname, brand and buspc fields of that bus. MultiStateView
 * shows loading, content, empty or error, and tapping the error or empty view fetches again.
 */
package com.belmedor.zhengzhouxing.activity.custombus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmedor.zhengzhouxing.AppContext;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.util.CollectRms;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.StringUtils;
import com.belmedor.zhengzhouxing.view.MultiStateView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CharteredBusGridActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Set by each successful reply; the click listener reads from it, and it is non-null whenever
	 * the grid has items to tap.
	 */
	private JSONArray array;
	private Context context;
	private Button btn_back;
	private GridView traffic_GridView;
	/**
	 * Display width in pixels, read in onCreate before any cell is drawn; getView sizes every
	 * image from it.
	 */
	private int width;
	private MultiStateView mMultiStateView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.setMyCustombus(this);
		context=this;
		WindowManager wm = this.getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		setContentView(R.layout.activity_charteredbusgrid);
		initView();
		initEvent();
		queryBus();
	}

	public void initView(){
		mMultiStateView = (MultiStateView) findViewById(R.id.multiStateView);
		mMultiStateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(layoutClick);
		mMultiStateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(layoutClick);
		btn_back=(Button)findViewById(R.id.btn_back);
		traffic_GridView=(GridView)findViewById(R.id.traffic_GridView);
	}

	public void initEvent(){
		btn_back.setOnClickListener(this);
		traffic_GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				try {
					CollectRms rms = new CollectRms(context);
					// Login is checked on each tap, so a user who logs in and comes back can then
					// open the order screen without a reload.
					if(StringUtils.isEmptyString(rms.loadData("uid"))){
						openActivity(LoginActivity.class,null);
					}else{
						final JSONObject obj=array.getJSONObject(i);
						// The anonymous Intent subclass puts its extras in an instance
						// initializer; optString gives "" for a field the bus object lacks, so a
						// missing key never throws here.
						startActivity(new Intent(context,GrouporderActivity.class){
							{
								putExtra("id",obj.optString("id"));
								putExtra("busname",obj.optString("busname"));
								putExtra("brand",obj.optString("brand"));
								putExtra("buspc",obj.optString("buspc"));
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.btn_back){
			finish();
		}
	}

	View.OnClickListener layoutClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			queryBus();
		}
	};

	private void queryBus(){
		HttpUtils.getSington(context).get(ServerURL.url_getCharteredBus, new HttpUtils.ResultCallBack() {
			@Override
			public void onSuccess(Object o) {
				try {
					// A reply that is not a JSON array lands in the catch and shows the empty
					// view, not the error view; only a failed request shows the error view.
					array=new JSONArray(o.toString());
					if(array.length()>0){
						mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
						traffic_GridView.setAdapter(new LineAdapter(context, array));
					}else{
						mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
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
	 * Reads straight from the JSONArray it is given, so the count is the array length and
	 * positions match the click handler's indexes.
	 */
	class LineAdapter extends BaseAdapter {
		private JSONArray list;
		private Context context;
		private LayoutInflater inflater;

		public LineAdapter(Context context, JSONArray list ) {
			this.list = list;
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.length();
		}

		@Override
		public Object getItem(int position) {
			try {
				// Returns null if the element at this position is not a JSON object.
				return list.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			if (view == null) {
				// A new cell is inflated only when no recycled view is offered; the ViewHolder in
				// the tag saves the lookups on reuse.
				view = inflater.inflate(R.layout.adapter_bus, null);
				viewHolder = new ViewHolder();
				viewHolder.textView = (TextView) view.findViewById(R.id.textView);
				viewHolder.imageView = (ImageView) view.findViewById(R.id.imageView);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			JSONObject jsonObject= null;

			try {
				jsonObject=list.getJSONObject(position);

				viewHolder.textView.setText(jsonObject.optString("busname"));
				// The image is half the display wide and width/8*3-10 high in integer math: a
				// 1080-pixel display gives 540 by 395, since 1080/8*3 is 405. The image URL is the
				// custom-bus image base plus the bus's "face" field.
				viewHolder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(width/2,width/8*3-10));
				((AppContext)context.getApplicationContext()).imageLoader.displayImage(ServerURL.IP_CUSTOMBUS_IMGURL+jsonObject.optString("face"),viewHolder.imageView);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}

		class ViewHolder {
			TextView textView;
			ImageView imageView;
		}
	}
}
