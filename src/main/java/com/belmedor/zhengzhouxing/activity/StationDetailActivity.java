/*
 * Lists the bus lines that stop at one station and opens the waiting screen for the line the user
 * taps. initEvent takes the station name and an optional comma-separated line string from the
 * launching intent. When that string is present it fills the list at once; otherwise
 * queryStationByName asks the server and builds the list from the results whose station name
 * matches exactly. stationLines is both the list the adapter shows and the one onItemClick
 * indexes. MultiStateView shows loading, error, empty or content, and tapping the error or empty
 * view repeats the query.
 */
package com.belmedor.zhengzhouxing.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.adapter.LineAndStationResultAdapter;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.info.StationInfo;
import com.belmedor.zhengzhouxing.info.StatisticalData;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.StringUtils;
import com.belmedor.zhengzhouxing.util.Utils;
import com.belmedor.zhengzhouxing.view.MultiStateView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * 站点详情，并显示经过站的线路
 */
public class StationDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private ListView lvStationResult;
    /**
     * Starts as an ArrayList so the server path can add to it. The intent path may replace it with
     * a fixed-size Arrays.asList view, which is then only read.
     */
    private List<String> stationLines = new ArrayList<String>();
    private LineAndStationResultAdapter resultAdapter;
    private StationInfo stationInfo;
    private String stationName, stationId;
    private TextView tvtop;
    private MultiStateView mMultiStateView;
    /**
     * Time of the user action behind the current query; it is sent as the click time with the
     * statistics once a response is handled.
     */
    private long currentTime;
    /**
     * Reused for every response; its fields are overwritten before each post.
     */
    StatisticalData statisticalData = new StatisticalData();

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

    private void getViews() {
        tvtop = (TextView) findViewById(R.id.tv_top);
        lvStationResult = (ListView) findViewById(R.id.lv_stationResult);
        mMultiStateView = (MultiStateView) findViewById(R.id.multiStateView);
        mMultiStateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(layoutClick);
        mMultiStateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(layoutClick);
    }

    private void initEvent() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        stationName = getIntent().getStringExtra("name");
        stationId = getIntent().getStringExtra("stationId");
        String passLine = getIntent().getStringExtra("passLine");
        tvtop.setText(stationName);

        if (StringUtils.isEmptyString(passLine)) {
            // Without a time in the intent, the moment of this call is used instead.
            currentTime = getIntent().getLongExtra("currentTime", System.currentTimeMillis());
            queryStationByName();
        } else {
            mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
            // "12,B3" becomes two lines; a string without a comma is added whole as one line.
            if (passLine.contains(",")) {
                stationLines = Arrays.asList(passLine.split(","));
            } else {
                stationLines.add(passLine);
            }
            resultAdapter = new LineAndStationResultAdapter(this, stationLines);
            lvStationResult.setAdapter(resultAdapter);
            lvStationResult.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // 去掉站名中括号及其后的部分
        String stationName2 = stationName;
        // Strips a bracketed suffix before passing the name on: "Central(East)" becomes "Central".
        // A null, empty or bracket-free name passes unchanged.
        if (StringUtils.isEmptyString(stationName2) || !stationName2.contains("(")) {
        } else {
            stationName2 = stationName2.substring(0, stationName2.indexOf("("));
        }
        Bundle bundle = new Bundle();
        bundle.putString("name", stationLines.get(position));
        bundle.putString("stationName", stationName2);
        // Direction and station index are fixed at 0 and -1 for every row, because this list
        // carries only line names.
        bundle.putInt("isUpDown", 0);
        bundle.putInt("stationNum", -1);
        bundle.putLong("currentTime", System.currentTimeMillis());
        openActivity(BusWaitActivity.class, bundle);
    }

    /**
     * 根据站名查询同站的公交线
     */
    private void queryStationByName() {
        AjaxParams params = new AjaxParams();
        params.put("stationName", stationName);
        HttpUtils.getSington(context).post(ServerURL.url_getStationLikeMore, params, false,
                new HttpUtils.ResultCallBack() {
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
                            Log.i("MSG", "同站线路接口:" + ServerURL.url_getStationLikeMore);
                            Gson gson = new Gson();
                            List<StationInfo> sites = gson.fromJson(t.toString(),
                                    new TypeToken<List<StationInfo>>() {
                                    }.getType());
                            if (sites == null || sites.size() == 0) {
                                mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                                return;
                            }

                            mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                            StringBuilder str = new StringBuilder();
                            for (StationInfo site : sites) {
                                // Only results whose trimmed station name equals stationName
                                // exactly contribute lines. Each passLine is appended with a
                                // trailing comma, so "1,5" and "5,9" give "1,5,5,9,".
                                if (stationName.equals(site.getStationName().trim())) {
                                    str.append(site.getPassLine() + ",");
                                }
                            }
                            // If no result matched, the method returns with the content view shown
                            // and no adapter set.
                            if (StringUtils.isEmptyString(str)) {
                                return;
                            }

                            // 利用set集合完成去重功能。
                            HashSet<String> linesSet = new HashSet<String>();
                            // split drops the trailing empty string left by the final comma. The
                            // HashSet then removes repeats, so the example yields 1, 5 and 9, in
                            // no fixed order.
                            String[] linesString = str.toString().split(",");
                            for (String string : linesString) {
                                linesSet.add(string);
                            }

                            stationLines.addAll(linesSet);
                            // 排序
                            Collections.sort(stationLines, new Comparator<String>() {

                                @Override
                                public int compare(String lhs, String rhs) {
                                    if (lhs.length() > rhs.length()) {
                                        return 1;
                                    } else if (lhs.length() < rhs.length()) {
                                        return -1;
                                    } else {
                                        return lhs.compareTo(rhs);
                                    }
                                }
                            });

                            // A new adapter is set after each successful load. The click listener
                            // is attached here because this path never passes through the intent
                            // branch that sets it.
                            resultAdapter = new LineAndStationResultAdapter(
                                    StationDetailActivity.this, stationLines);
                            lvStationResult.setAdapter(resultAdapter);
                            lvStationResult
                                    .setOnItemClickListener(StationDetailActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
                        } finally {
                            // Runs after every response reaching onSuccess, including empty
                            // results and parse errors, but not after onFailure. The response time
                            // is taken at this moment.
                            statisticalData.setClickTime(currentTime);
                            statisticalData.setType("同站线路");
                            statisticalData.setResponseTime(System.currentTimeMillis());
                            Utils.postStatisticalData(StationDetailActivity.this,statisticalData);
                        }
                    }
                });

    }

    View.OnClickListener layoutClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Refreshes the click time so the statistics for the retry measure from this tap.
            currentTime = System.currentTimeMillis();
            queryStationByName();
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
