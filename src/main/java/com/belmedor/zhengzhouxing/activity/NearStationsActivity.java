/*
 * Shows nearby stations handed over by the launching screen as a JSON string in the stationsResult
 * extra. initView parses it with Gson, sorts it with the Comparator that StationInfo implements
 * and hands it to MainNearStationsAdapter. initEvent sets the title, the back button and a row tap
 * that opens StationPassLineActivity for that station.
 */
package com.belmedor.zhengzhouxing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.zhengzhouxing.adapter.MainNearStationsAdapter;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.info.StationInfo;
import com.belmedor.zhengzhouxing.util.LocationUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NearStationsActivity extends BaseActivity {

    private Button btnBack;
    private TextView tvTitle;

    private ListView myListView;
    private String stations;
    private List<StationInfo> nearStationList = new ArrayList<>();
    private MainNearStationsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackControlUtil.setMyTheme(this);
        setContentView(R.layout.activity_near_stations);
        initView();
        initEvent();
    }

    private void initView() {
        // A missing extra gives a null string, for which Gson returns null.
        stations = getIntent().getStringExtra("stationsResult");
        Gson gson = new Gson();
        nearStationList = gson.fromJson(stations, new TypeToken<List<StationInfo>>() {
        }.getType());
        btnBack = (Button) findViewById(R.id.btn_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        myListView = (ListView) findViewById(R.id.mylistview);

        // Sorting needs at least two entries; null and single-entry lists reach the adapter
        // unsorted.
        if (nearStationList != null && nearStationList.size() > 1) {
            Collections.sort(nearStationList, new StationInfo());
        }
        adapter = new MainNearStationsAdapter(this, nearStationList, 0);
        myListView.setAdapter(adapter);
    }

    private void initEvent() {
        tvTitle.setText("附近站点");
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are refused with a toast until LocationUtil.isLocation is true, so this
                // screen opens StationPassLineActivity only after a location fix.
                if (!LocationUtil.isLocation) {
                    Toast.makeText(context, "定位中,请稍后操作", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(NearStationsActivity.this, StationPassLineActivity.class);
                // position indexes the sorted nearStationList given to the adapter. The cast to
                // Serializable needs StationInfo to implement it, or it throws ClassCastException
                // at runtime.
                intent.putExtra("stationInfo", (Serializable) nearStationList.get(position));
                startActivity(intent);
            }
        });
    }

}
