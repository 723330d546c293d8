/*
 * Lists the saved boarding reminders held by an AlarmGetonManager, one row per reminder with its
 * line, direction, station, time range and on/off switch. Every row action goes through the
 * manager (changing the time range, switching on or off, deleting) and then calls updateUI.
 * updateUI rebuilds the adapter from the manager's current count and shows the empty image when
 * that count is zero. The adapter reads straight from the manager by position and keeps no copy of
 * the list, so the manager is the single source of the rows.
 */
package com.belmedor.zhengzhouxing.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.dialog.TimeRangeDialog;
import com.belmedor.zhengzhouxing.info.AlarmGetonInfo;
import com.belmedor.zhengzhouxing.service.AlarmGeton;
import com.belmedor.zhengzhouxing.service.AlarmGetonManager;

/**
 * 上车提醒设置主页
 */
public class AlarmGetonActivity extends BaseActivity implements View.OnClickListener {

    private ListView lvAlarm;
    private View empty;
    /**
     * Obtained in onCreate before updateUI first runs; every adapter method reads through it.
     */
    private AlarmGetonManager alarmManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackControlUtil.setMyTheme(this);
        setContentView(R.layout.activity_alarm_geton);
        alarmManager = AlarmGeton.getAlarmManager(this);
        lvAlarm = (ListView) findViewById(R.id.lv_alarm);
        empty = findViewById(R.id.image_empty);
        findViewById(R.id.btn_back).setOnClickListener(this);
        updateUI();
    }

    /**
     * 闹铃提醒后由 AlarmGetonManager 调用，刷新开关状态
     */
    public void updateUI() {
        // A new adapter each time, rather than notifyDataSetChanged, so getCount is re-read and
        // every visible row rebinds its listeners to current positions.
        lvAlarm.setAdapter(new AlarmAdapter());
        empty.setVisibility(alarmManager.getAlarmGetonInfoListCount() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            finish();
        }
    }

    class AlarmAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return alarmManager.getAlarmGetonInfoListCount();
        }

        @Override
        public AlarmGetonInfo getItem(int position) {
            return alarmManager.getAlarmGetonInfo(position);
        }

        @Override
        public long getItemId(int position) {
            // The list position doubles as the id; rows have no stable key of their own.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.adapter_alarmgeton, parent, false);
            }
            // Final because the click listeners below capture it together with position; a
            // recycled view gets new listeners on each bind, and these replace the old ones.
            final AlarmGetonInfo info = getItem(position);
            ((TextView) convertView.findViewById(R.id.tv_line_name)).setText(info.getLineName());
            ((TextView) convertView.findViewById(R.id.tv_orientation)).setText("开往" + info.getOrientationInfo());
            ((TextView) convertView.findViewById(R.id.tv_station)).setText(info.getStationName());
            TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time_select);
            tvTime.setText(info.getStartTime() + "-" + info.getEndTime());
            tvTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TimeRangeDialog dialog = new TimeRangeDialog(AlarmGetonActivity.this);
                    dialog.setTitle("提醒时间段");
                    dialog.setValues(info.getStartTime(), info.getEndTime());
                    dialog.setOnConfirmListener(new TimeRangeDialog.OnConfirmListener() {
                        @Override
                        public void onnConfirmClick(String time1, String time2) {
                            // The times are written into the info object before the manager call,
                            // so resumeAlarm or stopAlarm acts on the new range.
                            info.setStartTime(time1);
                            info.setEndTime(time2);
                            // 保存新的时间段，开着的提醒按新时间段重新开始
                            if (info.getAlarmSwitch()) {
                                alarmManager.resumeAlarm(info);
                            } else {
                                alarmManager.stopAlarm(info);
                            }
                            updateUI();
                        }
                    });
                    dialog.show();
                }
            });
            TextView btnSwitch = (TextView) convertView.findViewById(R.id.btn_switch);
            btnSwitch.setText(info.getAlarmSwitch() ? "已开启" : "已关闭");
            btnSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles from the current state: an enabled reminder goes to stopAlarm and a
                    // disabled one to resumeAlarm, then the list is rebuilt so the label flips
                    // between the two texts.
                    if (info.getAlarmSwitch()) {
                        alarmManager.stopAlarm(position);
                    } else {
                        alarmManager.resumeAlarm(position);
                    }
                    updateUI();
                }
            });
            convertView.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing shifts later positions down by one, which is why the adapter is
                    // rebuilt right after instead of keeping rows whose listeners hold old
                    // positions.
                    alarmManager.removeAlarm(position);
                    updateUI();
                }
            });
            return convertView;
        }
    }
}
