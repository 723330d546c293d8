/*
 * Shows the nearby stations passed in the intent's "stations" extra as a list through
 * NearStationAdapter, and opens StationPassLineActivity for the tapped station. The same ArrayList
 * backs both the adapter and the click handler, so a list position maps directly to the station
 * sent on.
 */
package com.belmedor.zhengzhouxing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belmedor.zhengzhouxing.adapter.NearStationAdapter;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.info.StationInfo;

import java.util.ArrayList;

/**
 * 周边站点地图的列表形式，点击查看经过线路
 */
public class AroundStationListActivity extends BaseActivity {

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackControlUtil.setMyTheme(this);
        setContentView(R.layout.activity_aroundstation_list);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Unchecked cast: the sender must put an ArrayList of StationInfo under "stations"; the
        // extra is read once here and never reloaded.
        final ArrayList<StationInfo> stations = (ArrayList<StationInfo>) getIntent().getSerializableExtra("stations");
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new NearStationAdapter(this, stations));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AroundStationListActivity.this, StationPassLineActivity.class);
                // The chosen StationInfo is sent on as a Serializable extra under "stationInfo".
                intent.putExtra("stationInfo", stations.get(position));
                startActivity(intent);
            }
        });
    }
}
