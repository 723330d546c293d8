/*
 * Lists the points of interest passed in the "data" extra by name and address and, on tap, opens
 * PoiMapSearchActivity in single-point mode for the chosen one. The poilist field backs both the
 * ArrayAdapter and the click handler, so a list position maps straight to the entry sent on.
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
import com.belmedor.zhengzhouxing.info.PoiInfo;

import java.util.ArrayList;

/**
 * 周边搜索结果列表，点击在地图上查看
 */
public class PoiListActivity extends BaseActivity {
    /**
     * Set once in onCreate before the adapter is built; PoiAdapter's constructor reads it.
     */
    private ArrayList<PoiInfo> poilist;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackControlUtil.setMyTheme(this);
        setContentView(R.layout.activity_poilist);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Unchecked cast: the caller must put an ArrayList of PoiInfo under "data".
        poilist = (ArrayList<PoiInfo>) getIntent().getSerializableExtra("data");
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new PoiAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 与搜索页相同：type 2 显示单个地点
                Bundle bundle = new Bundle();
                bundle.putSerializable("poiinfo", poilist.get(position));
                // TYPE_POI together with the "poiinfo" entry selects the single-point view; both
                // travel in one Bundle attached with putExtras.
                bundle.putInt("type", PoiMapSearchActivity.TYPE_POI);
                Intent intent = new Intent(PoiListActivity.this, PoiMapSearchActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    class PoiAdapter extends ArrayAdapter<PoiInfo> {
        PoiAdapter() {
            super(PoiListActivity.this, R.layout.adapter_poi, poilist);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when there is no recycled row; recycled views are refilled in place.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.adapter_poi, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(getItem(position).name);
            ((TextView) convertView.findViewById(R.id.tv_address)).setText(getItem(position).address);
            return convertView;
        }
    }
}
