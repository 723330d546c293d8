/*
 * Shows the lines passing a station that arrives as a serialized StationInfo in the intent. The
 * lines are fetched from the server by station id, and tapping one opens the waiting screen with
 * that line's direction. initEvent first attaches an adapter holding an empty list, then
 * queryStationById fills it when the response arrives. passLineList is replaced by each parsed
 * response and handed to the adapter, so after a successful load the positions read by onItemClick
 * match the rows shown. Tapping the error or empty state repeats the query for the same station.
 */
package com.belmedor.zhengzhouxing.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.adapter.StationPassLineAdapter;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.info.PassLineInfo;
import com.belmedor.zhengzhouxing.info.StationInfo;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.Utils;
import com.belmedor.zhengzhouxing.view.MultiStateView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * 站点详情，并显示经过站的线路
 */
public class StationPassLineActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView listView;
    private StationPassLineAdapter adapter;
    private List<PassLineInfo> passLineList = new ArrayList<>();
    private MultiStateView mMultiStateView;
    private TextView tvtop;
    /**
     * Comes from the intent extra "stationInfo"; its name titles the screen and its id drives
     * every query, including retries.
     */
    private StationInfo item;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackControlUtil.setMyTheme(this);
        setContentView(R.layout.activity_station_passline);

        getViews();
        initEvent();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void getViews() {
        tvtop = (TextView) findViewById(R.id.tv_top);
        listView = (ListView) findViewById(R.id.lv_stationResult);
        listView.setOnItemClickListener(this);

        mMultiStateView = (MultiStateView) findViewById(R.id.multiStateView);
        mMultiStateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(layoutClick);
        mMultiStateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(layoutClick);
    }

    private void initEvent() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        item = (StationInfo) this.getIntent().getSerializableExtra("stationInfo");
        tvtop.setText(item.getStationName());

        adapter = new StationPassLineAdapter(this, passLineList,item);
        listView.setAdapter(adapter);
        queryStationById(item.getStationId());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        String lineNo = passLineList.get(position).getLineNo();
        Utils.sendStatistics(this,"1","0");
        Bundle bundle = new Bundle();
        bundle.putString("name", lineNo);
        // isUpDown arrives as a string and is parsed here, so "1" becomes direction 1. A
        // non-numeric value throws NumberFormatException.
        bundle.putInt("isUpDown",Integer.parseInt(passLineList.get(position).getIsUpDown()));
        bundle.putInt("stationNum",-1);
        bundle.putString("stationName",item.getStationName());
        bundle.putLong("currentTime",System.currentTimeMillis());
        openActivity(BusWaitActivity.class, bundle);
    }


    private void queryStationById(String stationId) {
        AjaxParams params = new AjaxParams();
        // Concatenating with "" turns the id into a string, which gives "null" for a null id.
        params.put("stationId", ""+stationId);
        HttpUtils.getSington(context).post(ServerURL.getPassLine,params, false, new HttpUtils.ResultCallBack(){
            @Override
            public void onStart() {
                mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            @Override
            public void onSuccess(Object t) {
                try {
                    Gson gson = new Gson();
                    // The field is replaced, not filled, so the adapter sees the new rows only
                    // after setData below.
                    passLineList = gson.fromJson(t.toString(),
                            new TypeToken<List<PassLineInfo>>() {
                            }.getType());

                    // A null or empty response shows the empty view, and tapping that view retries
                    // the query.
                    if (passLineList == null || passLineList.size() == 0) {
                        mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                        return;
                    }
                    mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                    adapter.setData(passLineList);
                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                    mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
                }
            }
        });

    }

    View.OnClickListener layoutClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            queryStationById(item.getStationId());
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }
}
