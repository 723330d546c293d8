/*
 * Shows the full timetable of one line at one station, grouped by hour, with a SideBar that jumps
 * to an hour. onCreate reads line, station and direction from the Intent. initView builds the
 * list, the adapter and a floating label window for the SideBar, then getReachStationTime posts
 * the query behind a progress dialog. On success, Gson parses the "list" of the first array
 * element into timeList, the adapter is refreshed, and the hour index string sideBarString is
 * rebuilt and handed to the SideBar. The rows and getPositionForSection both get the hour by
 * splitting each time at ':'.
 */
package com.belmedor.zhengzhouxing.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.zhengzhouxing.AppContext;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.info.BusWaitTime;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.StringUtils;
import com.belmedor.zhengzhouxing.view.SideBar;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 公交线路全程时间表
 *
 */
public class BusWaitTimeActivity extends BaseActivity {
    ListView listview_times;
    TextView tv_title,tv_msg,tv;
    SideBar sideBar;
    Button btnBack;
    String lineName,lineNo,stationName,stationNo,isUpDown;
    /**
     * Comma-terminated hours such as "06,07,". Their order is the SideBar's section order, which
     * getPositionForSection indexes into.
     */
    StringBuilder sideBarString = new StringBuilder();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackControlUtil.setMyTheme(this);
        setContentView(R.layout.activity_buswait_time);

        Intent intent = getIntent();
        lineName = intent.getStringExtra("lineName");
        lineNo = intent.getStringExtra("lineNo");
        stationName = intent.getStringExtra("stationName");
        stationNo = intent.getStringExtra("stationNo");
        isUpDown = intent.getStringExtra("isUpDown");
        initView();
        initEvents();
        getReachStationTime();
    }

    private void initView() {
        btnBack = (Button) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(lineName);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        String station = stationName;
        // Adds "站" only when the name lacks it, so it is never doubled. stationName must be
        // non-null here.
        if(!station.endsWith("站")) {
            station += "站";
        }
        tv_msg.setText(lineName + station + "时刻表");

        listview_times = (ListView) findViewById(R.id.listview_times);

        sideBar = (SideBar) findViewById(R.id.contact_sideBar);
        // sideBarString is still empty at this point. The real hours are set after the data loads.
        sideBar.init(sideBarString.toString());
        tv = (TextView) getLayoutInflater().inflate(R.layout.sidebar_center_layout, null);
        tv.setVisibility(View.INVISIBLE);
        // A floating label for the SideBar. It takes no key or touch input, so the list underneath
        // keeps receiving them. It stays invisible until the SideBar shows it, and onDestroy removes
        // it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, // Disable key and touch input
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The label lives in its own window, and the removeView call in onDestroy balances this
        // addView.
        windowManager.addView(tv, params);
        sideBar.setTextView(tv);
        // Created before any data arrives, so the list starts out reading the empty timeList.
        adapter = new BusTimeAdapter();
        listview_times.setAdapter(adapter);
        sideBar.setListView(listview_times);
    }

    private void initEvents() {
        btnBack.setOnClickListener(backClickListener);
    }

    @Override
    protected void onDestroy() {
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(tv);
        super.onDestroy();
    }

    /**
     * Replaced as a whole on success. The adapter reads this field on every call, so
     * notifyDataSetChanged is enough for it to show the new list.
     */
    ArrayList<BusWaitTime> timeList = new ArrayList<BusWaitTime>();

    private void getReachStationTime() {
        // An indeterminate dialog the user can cancel. Both callbacks dismiss it if it is still
        // showing.
        final ProgressDialog dialog = ProgressDialog.show(this, "", "加载中", true, true);
        AjaxParams params = new AjaxParams();
        params.put("lineNo", lineNo);
        params.put("stationNo", stationNo);
        params.put("updown", isUpDown);
        params.put("stationName", stationName);

        HttpUtils.getSington(context)
                .post(ServerURL.url_getReachStationTime, params, false, new HttpUtils.ResultCallBack() {

                    @Override
                    public void onSuccess(Object result) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        String message = result.toString();
                        if (!StringUtils.isEmptyString(message)) {
                            try {
                                // Expects a JSON array whose first object holds a "list" array.
                                // Any exception, including a missing "list", is caught and shows
                                // the same no-data toast as an empty reply.
                                JSONArray array = new JSONArray(message);
                                if (array != null && array.length() > 0) {
                                    JSONObject obj = array.getJSONObject(0);
                                    Gson gson = new Gson();
                                    timeList = (ArrayList<BusWaitTime>) gson.fromJson(
                                            obj.getJSONArray("list").toString(), new TypeToken<List<BusWaitTime>>() {
                                            }.getType());
                                    if (timeList != null && timeList.size() > 0) {
                                        // initView already set the adapter, so the else branch is
                                        // the one normally taken.
                                        if (adapter == null) {
                                            adapter = new BusTimeAdapter();
                                            listview_times.setAdapter(adapter);
                                        } else {
                                            adapter.notifyDataSetChanged();
                                        }
                                        sideBarString = new StringBuilder();
                                        // Hours are collected in order of first appearance. For
                                        // example, 06:10, 06:40, 07:05 give "06,07,". Entries with
                                        // an empty time are skipped, and one without a time gets
                                        // "", which the rows and the SideBar split as they do any
                                        // time.
                                        for(BusWaitTime time:timeList) {
                                            if(!StringUtils.isEmptyString(time.time)) {
                                                String hour = time.time.split(":")[0];
                                                if (!sideBarString.toString().contains(hour))
                                                    sideBarString.append(hour + ",");
                                            } else if (time.time == null) {
                                                time.time = "";
                                            }
                                        }
                                        // Gives the SideBar the rebuilt hours and attaches the
                                        // list again.
                                        sideBar.init(sideBarString.toString());
                                        sideBar.setListView(listview_times);
                                    } else {
                                        Toast.makeText(BaseActivity.context, "没有获取到数据", Toast.LENGTH_SHORT)
                                                .show();
                                    }

                                } else {
                                    Toast.makeText(BaseActivity.context, "没有获取到数据", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(BaseActivity.context, "没有获取到数据", Toast.LENGTH_SHORT)
                                        .show();
                            }

                        } else {
                            Toast.makeText(BaseActivity.context, "没有获取到数据", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailure(Throwable arg0, int errorNo, String strMsg) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Shows the failure text from the HTTP layer as it is.
                        Toast.makeText(BaseActivity.context, strMsg, Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {

                case R.id.btn_back:

                    BusWaitTimeActivity.this.onBackPressed();

                    break;

                default:
                    break;
            }
        }
    };

    BusTimeAdapter adapter;

    class BusTimeAdapter extends BaseAdapter implements SectionIndexer {
        @Override
        public int getCount() {
            return timeList.size();
        }

        @Override
        public BusWaitTime getItem(int position) {
            return timeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.bus_wait_time_layout, null);
                holder = new ViewHolder();
                holder.layout_tip = (LinearLayout) convertView.findViewById(R.id.layout_tip);
                holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
                holder.txt_tip = (TextView) convertView.findViewById(R.id.txt_tip);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BusWaitTime item = getItem(position);
            holder.txt_time.setText(item.time);
            // The hour is the text before the first ':', and a row shows the hour header only when
            // it starts a new hour. For 06:10, 06:40 and 07:05, the headers appear on rows 0 and
            // 2. An empty time gives an empty hour.
            String hour = item.time.split(":")[0];
            if (position == 0) {
                holder.layout_tip.setVisibility(View.VISIBLE);
                holder.txt_tip.setText(hour);
            } else if (hour.equals(timeList.get(position - 1).time.split(":")[0])) {
                holder.layout_tip.setVisibility(View.GONE);
            } else {
                holder.layout_tip.setVisibility(View.VISIBLE);
                holder.txt_tip.setText(hour);
            }
            return convertView;
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        /**
         * Takes the hour at sectionIndex in sideBarString and returns the first row with that
         * hour, or -1 if none matches. sectionIndex must be below the number of hours. With
         * "06,07,", section 1 picks "07" and returns its first row.
         */
        @Override
        public int getPositionForSection(int sectionIndex) {
            AppContext.printLogTest("getPositionForSection:" + sectionIndex);
            String[] arr = sideBarString.toString().split(",");
            for(int i=0;i<timeList.size();i++) {
                BusWaitTime item = getItem(i);
                if (arr[sectionIndex].equals(item.time.split(":")[0])) {
                    AppContext.printLogTest("getPositionForSection选中的为i:" + i);
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            AppContext.printLog("getSectionForPosition:" + position);
            return position;
        }

        class ViewHolder {
            LinearLayout layout_tip;
            TextView txt_tip;
            TextView txt_time;
        }
    }
}
