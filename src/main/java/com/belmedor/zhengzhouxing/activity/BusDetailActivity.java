/*
 * Shows how many minutes one bus needs to reach each station still ahead of it. onCreate reads the
 * line, direction, bus number, speed, group index and station names from the Intent, builds the
 * header and an expandable list, then calls getBusDetail. That request posts the bus number.
 * onSuccess fills timeResult with one time per well-formed entry and narrows stationList to the
 * last timeResult.size() stations, so group i pairs station i with time i. The MultiStateView
 * switches between loading, content, empty and error, and a tap on the error view, the empty view
 * or the refresh button repeats the request.
 */
package com.belmedor.zhengzhouxing.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmedor.zhengzhouxing.AppContext;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.StringUtils;
import com.belmedor.zhengzhouxing.view.MultiStateView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询车辆信息界面
 * 
 */

@SuppressLint("DefaultLocale")
public class BusDetailActivity extends BaseActivity implements View.OnClickListener
{
	private ExpandableListView listview;
	private String busNum;
	private TextView tv_orientation,tv_busnum,tvtop;
	private TextView txt_speed;
	private MultiStateView mMultiStateView;
	private String orientation,lineName;   //线路名称
	private List<String> stations;    //沿途站点
	private ExpandableListAdapter adapter;
	private List<String> timeResult = new ArrayList<String>();   //时间集合
	/**
	 * The stations shown as groups. It is replaced by subList views over stations, first the whole
	 * list and then its tail once times arrive.
	 */
	private List<String> stationList = new ArrayList<String>();
	private String speed;
	/**
	 * The group to expand once times load. A negative value from the Intent becomes 0.
	 */
	private int groupPos;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ActivityStackControlUtil.setMyTheme(this);
		setContentView(R.layout.activity_bus_detail);

		Intent intent = getIntent();
		groupPos = intent.getIntExtra("groupPos", 0);
		if (groupPos < 0)
		{
			groupPos = 0;
		}
		busNum = intent.getStringExtra("busNum");
		speed = intent.getStringExtra("speed");
		lineName = intent.getStringExtra("lineName");
		orientation = intent.getStringExtra("orientation");
		// stations must be present in the Intent, since the subList call below dereferences it.
		stations = intent.getStringArrayListExtra("stations");

		// A view over the whole list, so until times arrive the groups show every station.
		stationList = stations.subList(0, stations.size());

		// getViews must run before initEvent, which fills the header views it finds and sets the
		// adapter after the header has been added.
		getViews();

		initEvent();
		getBusDetail(busNum);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Posts busNo to the bus-run query. The callback makes every MultiStateView change, starting
	 * with LOADING in onStart.
	 */
	public void getBusDetail(final String busNo)
	{
		AjaxParams params = new AjaxParams();
		params.put("busNo", busNo);

		HttpUtils.getSington(BusDetailActivity.this)
				.post(ServerURL.url_queryBusRunMsg, params, new HttpUtils.ResultCallBack()
				{
					@Override
					public void onSuccess(Object result)
					{
						AppContext.printLogTest("budetail:" + result.toString());
						// Cleared first so a refresh does not append to earlier times. If "state"
						// is false the empty view shows, and if parsing fails the error view; both
						// retry on a tap.
						timeResult.clear();
						try
						{
							JSONObject object = new JSONObject(result.toString());
							if (object.getBoolean("state"))
							{
								// message is a ';'-separated list. Only entries that split into
								// exactly two comma fields contribute, and their second field is
								// the time. For example, "a,3;b,7;c" gives the times [3, 7].
								String str = object.getString("message");
								String[] stationArr = str.split(";");
								for (int i = 0; i < stationArr.length; i++)
								{
									String[] arr = stationArr[i].split(",");
									if (arr.length == 2)
									{
										timeResult.add(arr[1]);// 加入到时间集合中
									}
								}
								if (timeResult.size() > 0)
								{
									mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
									// Keeps the last timeResult.size() stations so each group
									// index matches its time index. With 10 stations and 3 times
									// this is subList(7, 10). It needs no more times than
									// stations, or the start index goes negative.
									stationList = stations.subList(stations.size() - timeResult.size(), stations.size());
									adapter.notifyDataSetChanged();
									// groupPos is used as an index into the narrowed station list.
									listview.expandGroup(groupPos);// 展开当前组
								}
								else
								{
									mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
								}
							}
							else
							{
								mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
						}
					}

					@Override
					public void onFailure(Throwable arg0, int code, String arg1)
					{
						arg0.printStackTrace();
						mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
					}

					@Override
					public void onStart()
					{
						mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
					}

				});
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	private void getViews()
	{
		LayoutInflater inflater1 = LayoutInflater.from(context);
		// The header holds direction, bus number and speed, and it scrolls with the list as its
		// first row.
		View view = inflater1.inflate(R.layout.bus_header, null);
		tv_orientation = (TextView) view.findViewById(R.id.tv_orientation);
		tv_busnum = (TextView) view.findViewById(R.id.tv_busnum);
		txt_speed = (TextView) view.findViewById(R.id.txt_speed);
		tvtop = (TextView) findViewById(R.id.tv_top);
		listview = (ExpandableListView) findViewById(R.id.list);
		listview.addHeaderView(view);
	}

	private void initEvent()
	{
	    mMultiStateView = (MultiStateView) findViewById(R.id.multiStateView);
		mMultiStateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(layoutClick);
		TextView  tips = (TextView) mMultiStateView.getView(MultiStateView.ViewState.EMPTY).findViewById(R.id.textViewMessage);
		tips.setText("暂未获取该车辆信息,请稍后刷新重试");
		mMultiStateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(layoutClick);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_refresh).setOnClickListener(this);
		
		// Fills the header and title from the Intent values, which do not change when the data is
		// refreshed.
		tvtop.setText(lineName);
		tv_orientation.setText(orientation);
		
		tv_busnum.setText("编号:"+busNum);
		// With no speed the field stays blank instead of showing a bare unit.
		if (StringUtils.isEmptyString(speed))
		{
			txt_speed.setText("");
			
		}else {
			
			txt_speed.setText("瞬时速度:"+speed + " km/h");
		}
		
		
		adapter = new ExpandableListAdapter();
		listview.setAdapter(adapter);
		// Keeps at most one group open: expanding a group collapses every other group.
		listview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
		{
			@Override
			public void onGroupExpand(int groupPosition)
			{
				int groupCount = listview.getExpandableListAdapter().getGroupCount();
				for (int i = 0; i < groupCount; i++)
				{
					if (groupPosition != i)
					{
						listview.collapseGroup(i);
					}
				}
			}
		});
	}

	/**
	 * Shared by the error and empty views, so a tap on either one retries the same bus.
	 */
	View.OnClickListener layoutClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getBusDetail(busNum);
		}
	};

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_refresh:
			getBusDetail(busNum);
			break;
		}
	}

	// 设置ExpandableListView
	class ExpandableListAdapter extends BaseExpandableListAdapter
	{

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		/**
		 * Each station has exactly one child row, which holds its arrival time.
		 */
		@Override
		public int getChildrenCount(int groupPosition)
		{
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return stationList.get(groupPosition);
		}

		@Override
		public int getGroupCount()
		{
			return stationList.size();
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public boolean hasStableIds()
		{
			return true;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent)
		{
			ChildViewHolder holder = null;
			if (convertView == null)
			{
				holder = new ChildViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.child_item, null);
				holder.textView1 = (TextView) convertView.findViewById(R.id.textView1);
				holder.textView2 = (TextView) convertView.findViewById(R.id.textView2);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ChildViewHolder) convertView.getTag();
			}
			// Reads the time at the group's index, so timeResult needs an entry for every group.
			// The label counts stations: position 0 reads as arriving soon, and position 2 reads
			// "3站".
			holder.textView1.setText(timeResult.get(groupPosition) + "分钟");
			if (groupPosition == 0)
			{
				holder.textView2.setText("即将到站");
			}
			else
			{
				holder.textView2.setText((groupPosition + 1) + "站");
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}

		@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent)
		{
			GroupViewHolder holder = null;
			if (convertView == null)
			{
				holder = new GroupViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.parents_item, null);
				holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			}
			else
			{
				holder = (GroupViewHolder) convertView.getTag();
			}
			
			// The first group is marked as the next stop and the last as the terminal. With a
			// single group, only the next-stop branch runs.
			if(groupPosition == 0)
			{
				holder.icon.setImageResource(R.drawable.nstation);
				holder.tv_content.setText("下一站."+stationList.get(groupPosition));
			}
			else if((groupPosition == stationList.size()-1))
			{
				holder.icon.setImageResource(R.drawable.tstation);
				holder.tv_content.setText("终点站."+stationList.get(groupPosition));
			}else
			{
				holder.icon.setImageResource(R.drawable.ic_dot_gray);
				if(groupPosition<stationList.size())
				{
					holder.tv_content.setText(stationList.get(groupPosition));
				}
			}
			// The expanded group's text takes the theme colour, and the other groups use the
			// default colour.
			holder.tv_content.setTextColor(ContextCompat.getColor(context, isExpanded?R.color.theme_color:R.color.text_color_default));

			return convertView;
		}

		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
		}

		@Override
		public void onGroupCollapsed(int groupPosition)
		{
			super.onGroupCollapsed(groupPosition);
		}

		@Override
		public void onGroupExpanded(int groupPosition)
		{
			super.onGroupExpanded(groupPosition);
		}

		class GroupViewHolder
		{
			TextView tv_comment;
			TextView tv_content;
			ImageView icon;
		}

		class ChildViewHolder
		{
			TextView textView1;
			TextView textView2;
		}
	}
}
