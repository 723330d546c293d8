/*
 * Shows every line of one category in a grid and opens a line's wait screen when one is tapped.
 * onCreate takes the line list and title from the Intent extras. Each tap records the line name in
 * the search-history table through finalDb, then starts BusWaitActivity with the name, the current
 * time, and fixed direction and station values.
 */
package com.belmedor.zhengzhouxing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.belmedor.zhengzhouxing.adapter.LinesAdapter;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.info.AllLinesItem;
import com.belmedor.zhengzhouxing.info.SearchInfo;
import com.belmedor.zhengzhouxing.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示同一类型的所有线路
 */
public class LinesActivity extends BaseActivity implements View.OnClickListener 
{
	private Button btnBack;
	private TextView tvTitle;
	private GridView gridView;
	private List<AllLinesItem> list = new ArrayList<AllLinesItem>();
	private LinesAdapter adapter;
	private String type = "所有线路";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_typelines);
		// The extras must exist and hold a serializable list of AllLinesItem, because the
		// unchecked cast relies on that.
		list = (List<AllLinesItem>) getIntent().getExtras().getSerializable("list");
		// Replaces the default title with whatever the Intent carries.
		type = getIntent().getStringExtra("type");
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView()
	{
		btnBack = (Button) findViewById(R.id.btn_back);
		tvTitle = (TextView) findViewById(R.id.title);
		gridView = (GridView) findViewById(R.id.gridview);
		
		tvTitle.setText(type);
		adapter = new LinesAdapter(list, LinesActivity.this);
		gridView.setAdapter(adapter);
		btnBack.setOnClickListener(this);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
			{
				String lineName = adapter.getItem(arg2).getLine_name();
				
				SearchInfo info = new SearchInfo();
				info.setName(lineName);
				// Saves the line to history before starting the next screen.
				addHistoryLine(info);
				
				Intent intent = new Intent(LinesActivity.this, BusWaitActivity.class);
				intent.putExtra("currentTime", System.currentTimeMillis());
				intent.putExtra("name", lineName);
				intent.putExtra("isUpDown", 0);
				intent.putExtra("stationNum", -1);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 查询历史打标记
	 * @param info
	 */
	@SuppressWarnings("unchecked")
	private void addHistoryLine(SearchInfo info) 
	{
		// 插入线路到历史搜索数据库中
		info.setType(0);
		// A new name is saved and then announced by a broadcast to the search fragment. A name
		// already present has its rows deleted and is saved again, with no broadcast.
		if (!hisrotyIssaved(info.getName() )) 
		{
			finalDb.save(info);
			Intent intent = new Intent(Constants.updateBroadcast);
			intent.putExtra("fragmenttag", "searchFragment");
			context.sendBroadcast(intent);
		} else 
		{
			finalDb.deleteByWhere(SearchInfo.class,"name" + " = " + "'"+ escapeSql(info.getName())+ "'");
			finalDb.save(info);
		}
	}
	
	private boolean hisrotyIssaved(String name) 
	{
		List<SearchInfo> infoList = finalDb.findAllByWhere(SearchInfo.class,"name" + " = " + "'"+ escapeSql(name)+ "'");
		// True when at least one history row has exactly this name.
		return infoList.size() > 0;
	}

	// 转义单引号，避免拼接到SQL条件中出错
	private static String escapeSql(String value)
	{
		// Doubles each single quote so the name stays inside the quoted SQL literal: a'b becomes
		// a''b, and null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.btn_back:
			finish();
			break;
		}
		
	}
	
}
