/*
 * Shows a news list fetched from the server, reloading it each time the fragment starts and on
 * pull-to-refresh. Each non-empty response replaces the `datas` field, and the inner adapter reads
 * that field directly, so the adapter is created on the first data and later only told to refresh.
 * Tapping a row opens WebActivity with the row's message, or shows a toast when the message is
 * empty.
 */
package com.belmedor.zhengzhouxing.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.zhengzhouxing.AppContext;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.activity.custombus.WebActivity;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.info.YDHNewsInfo;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * @title: 资讯
 * 
 */
public class YDHOneFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{

	/**
	 * Host activity, used by the adapter to inflate rows and to reach the application's image
	 * loader.
	 */
	private BaseActivity context;
	private View rootView;
	ListView list_view;
	DataListAdapter adapter;
	SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Replaced wholesale by each non-empty response; the adapter reads this field, not a copy, so
	 * reassigning it and then notifying updates the list.
	 */
	List<YDHNewsInfo> datas=new ArrayList<>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = (BaseActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.fragment_ydh1, container, false);
			getViews();
			initEvent();
		return rootView;

	}

	/**
	 * onStart runs on every return to the foreground, so the list reloads each time, not only on
	 * creation.
	 */
	@Override
	public void onStart() {
		super.onStart();
		getYDHNewList();
	}

	private void getViews() {
		list_view=(ListView) rootView.findViewById(R.id.list_view);
		swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeLayout);
		swipeRefreshLayout.setColorSchemeResources(
				R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3,
				R.color.swipe_color_4);
	}

	private void initEvent() {
		rootView.findViewById(R.id.btn_home).setOnClickListener(this);
		list_view.setOnItemClickListener(this);
		swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
		// The spinner scales as it appears and settles 150 px from the top.
		swipeRefreshLayout.setProgressViewEndTarget(true, 150);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getYDHNewList();
			}
		});
	}
	private void getYDHNewList(){
		AjaxParams params=new AjaxParams();
		HttpUtils.getSington(getActivity()).post(ServerURL.url_YDHNewList, params, new HttpUtils.ResultCallBack() {
			@Override
			public void onSuccess(Object response) {
				swipeRefreshLayout.setRefreshing(false);
				List<YDHNewsInfo> list = new Gson().fromJson(
						response.toString(),
						new TypeToken<List<YDHNewsInfo>>() {
						}.getType());
				// A null or empty response keeps the current rows; the refresh indicator has
				// already been stopped above.
				if (list == null || list.size() == 0) {
					return;
				}
				datas = list;
				// Because DataListAdapter reads `datas` directly, later responses only need
				// notifyDataSetChanged.
				if (adapter == null) {
					adapter = new DataListAdapter();
					list_view.setAdapter(adapter);
				}else {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				swipeRefreshLayout.setRefreshing(false);
				AppContext.printLog("YDH资讯"+strMsg);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_home:
			getActivity().finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows exist only after the adapter is set, so adapter is non-null here.
		final YDHNewsInfo info =adapter.getItem(position);
		if(StringUtils.isEmptyString(info.getNmMessage())){
			((BaseActivity) getActivity()).showCustomToast("没有详情内容");
			return;
		}
		// Double-brace initialization makes an anonymous Intent subclass so the extras can be
		// added inline.
		startActivity(new Intent(getActivity(), WebActivity.class){{
			putExtra("message", info.getNmMessage());
			putExtra("title", "详情");
		}});
	}
	
	class DataListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the fragment's current `datas`, so a reassignment is seen after
			// notifyDataSetChanged.
			return datas.size();
		}

		@Override
		public YDHNewsInfo getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			YDHNewsInfo item = getItem(position);
			// ViewHolder pattern: child views are looked up once per inflated row and reused
			// through the tag when the row is recycled.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.adapter_ydh_news, null);
				holder.txt_dateTime = (TextView) convertView.findViewById(R.id.txt_dateTime);
				holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
				holder.txt_message = (TextView) convertView.findViewById(R.id.txt_message);
				holder.img=(ImageView) convertView.findViewById(R.id.img_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txt_dateTime.setText(item.getCreateTime());
			holder.txt_title.setText(item.getTitle());
			holder.txt_message.setText(item.getContent());
			// The image URL is ServerURL.IP_YDH_NEWLIST plus the item's path; with no path, the
			// default icon is set, which also clears a recycled row's old image.
			if(!StringUtils.isEmptyString(item.getImgPath()))
				((AppContext) context.getApplication()).imageLoader.displayImage(ServerURL.IP_YDH_NEWLIST+item.getImgPath(), holder.img);
			else
				holder.img.setImageResource(R.drawable.list_icon_defult);
			return convertView;
		}

		class ViewHolder {
			TextView txt_dateTime;
			TextView txt_title;
			TextView txt_message;
			ImageView img;
		}
	}

}
