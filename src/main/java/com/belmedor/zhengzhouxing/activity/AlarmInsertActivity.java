/*
 * Turns the station list of one line, passed in the launching intent, into candidate records of
 * the kind chosen by the int extra alarmflag: getting-on alarms for 0, get-off alarms for 1 and
 * bus-wait entries for 2. Each station becomes one record filled with defaults, and the records
 * are shown through the adapter matching that kind. Any other flag leaves the title and the list
 * untouched, with only the back button wired.
 */
package com.belmedor.zhengzhouxing.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.adapter.AlarmGetoffInsertAdapter;
import com.belmedor.zhengzhouxing.adapter.AlarmGetonInsertAdapter;
import com.belmedor.zhengzhouxing.adapter.BusWaitAddAdapter;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.info.AlarmGetoffInfo;
import com.belmedor.zhengzhouxing.info.AlarmGetonInfo;
import com.belmedor.zhengzhouxing.info.BusWaitInfo;
import com.belmedor.zhengzhouxing.info.LineStationInfo;

import java.util.ArrayList;

public class AlarmInsertActivity extends BaseActivity implements View.OnClickListener {

    private Button btnBack;
    private ListView listview_result;
    private int alarmflag;
    ArrayList<AlarmGetonInfo> alarmGetonInfos = new ArrayList<AlarmGetonInfo>();
    ArrayList<AlarmGetoffInfo> alarmGetoffInfos = new ArrayList<AlarmGetoffInfo>();
    ArrayList<BusWaitInfo> buswaitinfos = new ArrayList<BusWaitInfo>();

    ArrayList<LineStationInfo> lineStationInfos;

    private TextView tv_title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackControlUtil.setMyTheme(this);
        setContentView(R.layout.activity_alarm_insert);
        // getViews has to run first, because initEvent writes the title and sets the list adapter.
        getViews();
        initEvent();
    }

    @SuppressWarnings("unchecked")
    private void initEvent() {
        btnBack.setOnClickListener(this);
        // A missing alarmflag extra falls back to 0, the getting-on case.
        alarmflag = getIntent().getIntExtra("alarmflag", 0);
        // The loops below read this list directly and take its last element as the line's final
        // station, so cases 0 to 2 need the stations extra; an empty list just yields no rows.
        lineStationInfos = (ArrayList<LineStationInfo>) getIntent().getSerializableExtra("stations");

        switch (alarmflag) {
            case 0:
                tv_title.setText("添加上车提醒");
                String linename = getIntent().getStringExtra("linename");
                int isupdown = getIntent().getIntExtra("isupdown", 0);
                for (LineStationInfo lineStationInfo : lineStationInfos) {
                    AlarmGetonInfo alarmGetonInfo = new AlarmGetonInfo();
                    alarmGetonInfo.setStationName(lineStationInfo.getStationName());
                    alarmGetonInfo.setLineName(linename);
                    alarmGetonInfo.setStationCount(1);
                    alarmGetonInfo.setIsUpDown(isupdown);
                    // Station numbers are 1-based positions found by indexOf, so the third station
                    // gets 3.
                    alarmGetonInfo.setStationNum(lineStationInfos.indexOf(lineStationInfo) + 1);
                    // Every record of the line shares the last station's name as its orientation.
                    alarmGetonInfo.setOrientationInfo(lineStationInfos.get(lineStationInfos.size() - 1).getStationName());
                    // Defaults for a new getting-on alarm are the whole day from 00:00 to 23:59, a
                    // station count of 1 and the switch on.
                    alarmGetonInfo.setStartTime("00:00");
                    alarmGetonInfo.setEndTime("23:59");
                    alarmGetonInfo.setAlarmSwitch(true);
                    alarmGetonInfos.add(alarmGetonInfo);
                }
                listview_result.setAdapter(new AlarmGetonInsertAdapter(alarmGetonInfos, this));
                break;
            case 1:
                tv_title.setText("添加下车提醒");
                for (LineStationInfo lineStationInfo : lineStationInfos) {
                    AlarmGetoffInfo alarmGetoffInfo = new AlarmGetoffInfo();
                    // Unlike the getting-on record, the get-off record keeps the station id and
                    // coordinates. It also carries its distance and switch as strings, defaulting
                    // to "500" and "true".
                    alarmGetoffInfo.setStationId(lineStationInfo.getStationId());
                    alarmGetoffInfo.setStationName(lineStationInfo.getStationName());
                    alarmGetoffInfo.setLat(lineStationInfo.getLat());
                    alarmGetoffInfo.setLng(lineStationInfo.getLng());
                    alarmGetoffInfo.setDistance("500");
                    alarmGetoffInfo.setAlarmSwitch("true");
                    alarmGetoffInfos.add(alarmGetoffInfo);
                }
                listview_result.setAdapter(new AlarmGetoffInsertAdapter(alarmGetoffInfos, this));
                break;
            case 2:
                tv_title.setText("添加候车关注");
                String linename2 = getIntent().getStringExtra("linename");
                // The line number comes from its own extra, line_no, separate from the display
                // name in linename.
                String lineNo = getIntent().getStringExtra("line_no");
                int isupdown2 = getIntent().getIntExtra("isupdown", 0);
                for (LineStationInfo lineStationInfo : lineStationInfos) {
                    BusWaitInfo busWaitInfo = new BusWaitInfo();
                    busWaitInfo.setStationName(lineStationInfo.getStationName());
                    // The station id is stored as stationNo, while stationNum, set below, is the
                    // same 1-based position as in case 0.
                    busWaitInfo.setStationNo(lineStationInfo.getStationId());
                    busWaitInfo.setEndStationName(lineStationInfos.get(
                            lineStationInfos.size() - 1).getStationName());
                    busWaitInfo.setLineNo(lineNo);
                    busWaitInfo.setLinename(linename2);
                    busWaitInfo.setIsUpDown(isupdown2);
                    busWaitInfo.setStationNum(lineStationInfos.indexOf(lineStationInfo) + 1);
                    buswaitinfos.add(busWaitInfo);
                }
                listview_result.setAdapter(new BusWaitAddAdapter(this, buswaitinfos));
                break;
            default:
                break;
        }
    }

    private void getViews() {
        listview_result = (ListView) findViewById(R.id.listView_result);
        btnBack = (Button) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                this.finish();
                break;

            default:
                break;
        }
    }
}
