/*
 * Lists the saved bus-wait entries read from finalDb and, on tap, opens BusWaitActivity for that
 * line, station and direction. updateUI reloads all BusWaitInfo rows, sorts them, and rebuilds the
 * adapter. It runs on every onResume and after each delete, so the list matches the store whenever
 * the screen comes back. The infos field is shared by the adapter and the click handler, so both
 * see the same sorted order.
 */
package com.belmedor.zhengzhouxing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.info.BusWaitInfo;

import java.util.Collections;
import java.util.List;

/**
 * 候车关注：保存的候车站点，点击查看实时公交
 */
public class BuswaitCollectActivity extends BaseActivity {
    private ListView listView;
    private View empty;
    /**
     * Replaced on each updateUI; item clicks index into it, so it must be the same list the
     * adapter shows.
     */
    private List<BusWaitInfo> infos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackControlUtil.setMyTheme(this);
        setContentView(R.layout.activity_buswaitcollect);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        empty = findViewById(R.id.image_empty);
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BusWaitInfo info = infos.get(position);
                Intent intent = new Intent(BuswaitCollectActivity.this, BusWaitActivity.class);
                intent.putExtra("name", info.getLinename());
                intent.putExtra("stationName", info.getStationName());
                intent.putExtra("isUpDown", info.getIsUpDown());
                // Passes -1 rather than a station index; here only the line name, station name and
                // direction identify the stop.
                intent.putExtra("stationNum", -1);
                intent.putExtra("currentTime", System.currentTimeMillis());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading in onResume, not only in onCreate, picks up entries added or removed on other
        // screens.
        updateUI();
    }

    private void updateUI() {
        // findAll returns every stored entry; Collections.sort below uses BusWaitInfo's own
        // ordering, so that class must implement Comparable.
        infos = finalDb.findAll(BusWaitInfo.class);
        // 最新添加的在前
        Collections.sort(infos);
        listView.setAdapter(new CollectAdapter());
        empty.setVisibility(infos.size() > 0 ? View.GONE : View.VISIBLE);
    }

    class CollectAdapter extends ArrayAdapter<BusWaitInfo> {
        CollectAdapter() {
            super(BuswaitCollectActivity.this, R.layout.adapter_buswait, infos);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.adapter_buswait, parent, false);
            }
            final BusWaitInfo info = getItem(position);
            ((TextView) convertView.findViewById(R.id.textView)).setText(info.getTag());
            ((TextView) convertView.findViewById(R.id.textView_linename)).setText(info.getLinename());
            ((TextView) convertView.findViewById(R.id.tv_station)).setText(info.getStationName());
            ((TextView) convertView.findViewById(R.id.tv_orientation)).setText("开往" + info.getEndStationName());
            convertView.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes the row from the store, then updateUI rereads everything so
                    // positions and the empty image stay consistent.
                    finalDb.delete(info);
                    updateUI();
                }
            });
            return convertView;
        }
    }
}
