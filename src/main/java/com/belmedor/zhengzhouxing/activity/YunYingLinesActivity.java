/*
 * Shows the bus lines that serve the station passed in the "stationInfo" intent extra, and opens a
 * waiting screen for the line the user taps. On create it reads that station, puts its name in the
 * title and posts the name to the server. The reply is parsed with Gson into lineList, sorted, and
 * shown through YunYingLinesResultAdapter. MultiStateView switches between loading, empty, error
 * and content, and a tap on the error or empty view repeats the same query. lineList is shared
 * between the network callback and onItemClick, so list positions always index the sorted list.
 */
package com.belmedor.zhengzhouxing.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.zhengzhouxing.adapter.YunYingLinesResultAdapter;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.info.AllLinesItem;
import com.belmedor.zhengzhouxing.info.StationInfo;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.StringUtils;
import com.belmedor.zhengzhouxing.view.MultiStateView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * 营运车辆（站点查询页面，针对于线路）
 */

public class YunYingLinesActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener{
    private TextView tvtop;
    private ListView lvStationResult;
    private MultiStateView mMultiStateView;

    private YunYingLinesResultAdapter resultAdapter;
    private StationInfo stationInfo;
    /**
     * Station read from the intent in initEvent; every query and every click uses its name.
     */
    private StationInfo mStation;
    /**
     * Replaced by each successful reply; the adapter is given this same sorted list, so a click
     * position picks the matching line.
     */
    private List<AllLinesItem> lineList = new ArrayList<AllLinesItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackControlUtil.setMyTheme(this);
        setContentView(R.layout.activity_station_detail);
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

    private void getViews(){
        tvtop = (TextView)findViewById(R.id.tv_top);
        lvStationResult = (ListView)findViewById(R.id.lv_stationResult);
        mMultiStateView = (MultiStateView) findViewById(R.id.multiStateView);
        // Both the error and the empty view retry through layoutClick.
        mMultiStateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(layoutClick);
        mMultiStateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(layoutClick);
    }

    private void initEvent(){
        findViewById(R.id.btn_back).setOnClickListener(this);

        // The intent must carry a StationInfo here, because its name is read at once for the title
        // and the query.
        mStation=(StationInfo)(getIntent().getSerializableExtra("stationInfo"));
        tvtop.setText(mStation.getStationName());

        queryLinesByStationName(mStation.getStationName());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        String stationName;
        // The station name is cut before the first "(" so the waiting screen gets the bare name,
        // e.g. "Station(East)" gives "Station"; an empty name or one without "(" is passed
        // unchanged.
        if (StringUtils.isEmptyString(mStation.getStationName())||
                !mStation.getStationName().contains("(")){
            stationName = mStation.getStationName();
        }else{
            stationName = mStation.getStationName().substring(0,mStation.getStationName().indexOf("("));
        }
        Bundle bundle = new Bundle();
        // Only the line name depends on the tapped position; isUpDown 0 and stationNum -1 are the
        // same for every item.
        bundle.putLong("currentTime",System.currentTimeMillis());
        bundle.putString("name",lineList.get(position).getLine_name());
        bundle.putString("stationName",stationName);
        bundle.putInt("isUpDown",0);
        bundle.putInt("stationNum",-1);
        openActivity(BusWaitActivity.class,bundle);
    }

    private void queryLinesByStationName(String stationName) {
        AjaxParams params = new AjaxParams();
        params.put("stationName", stationName);
        HttpUtils.getSington(context).post(ServerURL.url_queryRunStateLine, params, false, new HttpUtils.ResultCallBack() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    // Gson yields null for a null body, which is treated like an empty list below;
                    // malformed JSON throws into the catch and shows the error view.
                    lineList = new Gson().fromJson(obj.toString(),new TypeToken<List<AllLinesItem>>(){}.getType());
                    if (lineList == null||lineList.size()==0){
                        mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }else{
                        mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        // Shorter names sort first and equal lengths compare as strings, so "10",
                        // "9", "101", "K1" become "9", "10", "K1", "101"; plain string order would
                        // put "101" before "9". A null line name throws and ends in the error
                        // view.
                        Collections.sort(lineList, new Comparator<AllLinesItem>() {
                            @Override
                            public int compare(AllLinesItem o1, AllLinesItem o2) {
                                String name1 = o1.getLine_name();
                                String name2 = o2.getLine_name();
                                if (name1.length()>name2.length())return 1;
                                if (name1.length()<name2.length())return -1;
                                return name1.compareTo(name2);
                            }
                        });
                        resultAdapter = new YunYingLinesResultAdapter(YunYingLinesActivity.this, lineList);
                        lvStationResult.setAdapter(resultAdapter);
                        // The click listener is attached only once data has arrived, so a click
                        // never indexes an empty list.
                        lvStationResult.setOnItemClickListener(YunYingLinesActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
                }
            }

            @Override
            public void onStart() {
                // Runs before the request, so each retry passes through the loading view first.
                mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
            }
        });
    }

    View.OnClickListener layoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            queryLinesByStationName(mStation.getStationName());
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        }
    }
}
