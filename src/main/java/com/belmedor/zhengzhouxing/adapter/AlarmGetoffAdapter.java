/*
 * Lists saved get-off alarms, each row with a station name, a trigger distance, an on/off switch
 * and a delete action. Each switch change or deletion is written straight to the FinalDb table.
 * updateService then re-reads that table to decide whether the AlarmGetoff service should run, so
 * the database rather than the list drives the service.
 */
package com.belmedor.zhengzhouxing.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.info.AlarmGetoffInfo;
import com.belmedor.zhengzhouxing.service.AlarmGetoff;
import com.belmedor.zhengzhouxing.view.SwitchButton;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 下车提醒列表：开关与删除直接写入数据库，并据此启动或停止下车提醒服务
 */
public class AlarmGetoffAdapter extends ArrayAdapter<AlarmGetoffInfo> {
	private Context context;
	private FinalDb finalDb;

	public AlarmGetoffAdapter(List<AlarmGetoffInfo> list, Context context) {
		super(context, R.layout.adapter_alarmgetoff, list);
		this.context = context;
		finalDb = FinalDb.create(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and ignores convertView, so the listeners set below always
		// belong to this position's item.
		View view = View.inflate(context, R.layout.adapter_alarmgetoff, null);
		final AlarmGetoffInfo info = getItem(position);
		((TextView) view.findViewById(R.id.tv_station)).setText(info.getStationName());
		((TextView) view.findViewById(R.id.tv_distance)).setText("距离" + (info.getDistance() == null ? "1000" : info.getDistance()) + "米提醒");
		SwitchButton switchButton = (SwitchButton) view.findViewById(R.id.btn_switch);
		// alarmSwitch is a string, so only the exact text "true" shows as on; null or any other
		// text shows as off.
		switchButton.setChecked("true".equals(info.getAlarmSwitch()));
		switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stored as "true" or "false" to match the where clause in updateService.
				info.setAlarmSwitch(isChecked + "");
				finalDb.update(info);
				updateService();
			}
		});
		view.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finalDb.delete(info);
				// Deletes from the database first, then from the adapter's list, which also
				// refreshes the view.
				remove(info);
				updateService();
			}
		});
		return view;
	}

	/** 还有打开的提醒时(重新)启动服务以读取最新设置，否则停止服务 */
	private void updateService() {
		// Counts the rows whose alarmSwitch is 'true'; e.g. turning off the last enabled alarm
		// gives 0, and the service is stopped.
		if (finalDb.findAllByWhere(AlarmGetoffInfo.class, "alarmSwitch = 'true'").size() > 0) {
			context.startService(new Intent(context, AlarmGetoff.class));
		} else {
			AlarmGetoff.stop(context);
		}
	}
}
