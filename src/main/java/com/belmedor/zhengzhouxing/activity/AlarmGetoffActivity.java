/*
 * Lists the stored get-off alarms and starts the AlarmGetoff service when created. onResume posts
 * message 0, and the handler calls updateUI. updateUI reloads every AlarmGetoffInfo through
 * FinalDb and, while any exist, posts message 0 again one second later. The loop stops when
 * onPause removes the pending message or when the stored list becomes empty, and only onResume
 * starts it again.
 */
package com.belmedor.zhengzhouxing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.adapter.AlarmGetoffAdapter;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.info.AlarmGetoffInfo;
import com.belmedor.zhengzhouxing.service.AlarmGetoff;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 下车提醒设置主页
 */
public class AlarmGetoffActivity extends BaseActivity implements View.OnClickListener {

    private Button btnBack;
    private ListView lvAlarm;
    private List<AlarmGetoffInfo> stationInfolist;
    private AlarmGetoffAdapter alarmAdapter;
    private View empty;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackControlUtil.setMyTheme(this);
        context = this;
        // fd has to exist before onResume triggers the first updateUI, which reads through it.
        fd = FinalDb.create(context);
        this.setContentView(R.layout.activity_alarm_getoff);
        getViews();
        init();
    }

    @Override
    public void onResume() {
        handler.sendEmptyMessage(0);
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        // Removing message 0 cancels the pending one-second refresh, so the database is not polled
        // while the screen is hidden.
        handler.removeMessages(0);
        super.onPause();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateUI();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onPause has already removed message 0 by this point, so no queued tick can reach the
        // nulled handler.
        handler = null;
    }

    private FinalDb fd;

    private void init() {
        btnBack.setOnClickListener(this);
        startService(new Intent(this, AlarmGetoff.class));
    }

    public void updateUI() {
        // The list is reread from the database on every tick, so changes to stored alarms show up
        // within about a second. The adapter is set once and refilled after, so the list keeps
        // its scroll position.
        stationInfolist = fd.findAll(AlarmGetoffInfo.class);
        if (alarmAdapter == null) {
            alarmAdapter = new AlarmGetoffAdapter(stationInfolist, this);
            lvAlarm.setAdapter(alarmAdapter);
        } else {
            alarmAdapter.clear();
            alarmAdapter.addAll(stationInfolist);
        }
        // With no alarms the empty image replaces the list and no further refresh is posted. For
        // example, deleting the last alarm ends the polling until the next resume.
        if (stationInfolist.size() > 0) {
            empty.setVisibility(View.GONE);
            // refresh the list again in one second while alarms exist
            handler.sendEmptyMessageDelayed(0, 1000);
        } else {
            empty.setVisibility(View.VISIBLE);
        }
    }

    private void getViews() {
        lvAlarm = (ListView) findViewById(R.id.lv_alarm);
        btnBack = (Button) findViewById(R.id.btn_back);
        empty = findViewById(R.id.image_empty);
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
