/*
 * Lists candidate stations for a new get-on alarm. Tapping a row checks the alarms held by the
 * manager from AlarmGeton.getAlarmManager, adds the item there if it is absent, then starts the
 * AlarmGeton service and closes the hosting activity. Unlike the get-off flow, storage goes
 * through the manager rather than FinalDb directly.
 */
package com.belmedor.zhengzhouxing.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.info.AlarmGetonInfo;
import com.belmedor.zhengzhouxing.service.AlarmGeton;
import com.belmedor.zhengzhouxing.service.AlarmGetonManager;

import java.util.List;

/**
 * 添加上车提醒：点击站点交给上车闹钟管理并关闭界面
 */
public class AlarmGetonInsertAdapter extends ArrayAdapter<AlarmGetonInfo> {
	public AlarmGetonInsertAdapter(List<AlarmGetonInfo> list, Context context) {
		super(context, R.layout.adapter_alarm_insert, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The base adapter builds or reuses the row, whose root is treated as a TextView.
		convertView = super.getView(position, convertView, parent);
		((TextView) convertView).setText(getItem(position).getStationName());
		final Context context = getContext();
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlarmGetonInfo info = getItem(position);
				AlarmGetonManager manager = AlarmGeton.getAlarmManager(context);
				for (AlarmGetonInfo saved : manager.getAlarmGetonInfos()) {
					// A duplicate must match station name, line name and direction together, so
					// the same station on another line or direction is accepted.
					if (saved.getStationName().equals(info.getStationName()) && saved.getLineName().equals(info.getLineName())
							&& saved.getIsUpDown().equals(info.getIsUpDown())) {
						Toast.makeText(context, "已添加", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// The alarm is added to the manager before the service is started.
				manager.addNewAlarm(info);
				context.startService(new Intent(context, AlarmGeton.class));
				Toast.makeText(context, "添加上车提醒成功", Toast.LENGTH_SHORT).show();
				((Activity) context).finish();
			}
		});
		return convertView;
	}
}
