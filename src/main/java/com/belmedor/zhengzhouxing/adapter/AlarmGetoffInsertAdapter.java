/*
 * Lists candidate stations for a new get-off alarm. Tapping a row checks the saved alarms by
 * stationId. If the station is not found, the item is saved, the AlarmGetoff service is started
 * and the hosting activity is closed.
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
import com.belmedor.zhengzhouxing.info.AlarmGetoffInfo;
import com.belmedor.zhengzhouxing.service.AlarmGetoff;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 添加下车提醒：点击站点保存提醒、启动下车提醒服务并关闭界面
 */
public class AlarmGetoffInsertAdapter extends ArrayAdapter<AlarmGetoffInfo> {
	public AlarmGetoffInsertAdapter(List<AlarmGetoffInfo> list, Context context) {
		super(context, R.layout.adapter_alarm_insert, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The base ArrayAdapter builds or reuses the row from adapter_alarm_insert, whose root is
		// cast to TextView.
		convertView = super.getView(position, convertView, parent);
		((TextView) convertView).setText(getItem(position).getStationName());
		final Context context = getContext();
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is looked up at click time using the captured position.
				AlarmGetoffInfo info = getItem(position);
				FinalDb finalDb = FinalDb.create(context);
				// Scans every saved alarm; if the station is already present, "已添加" is shown and
				// nothing is saved.
				for (AlarmGetoffInfo saved : finalDb.findAll(AlarmGetoffInfo.class)) {
					if (saved.getStationId().equals(info.getStationId())) {
						Toast.makeText(context, "已添加", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				finalDb.save(info);
				// Called even if the service is already running, in which case it simply receives
				// another start request.
				context.startService(new Intent(context, AlarmGetoff.class));
				Toast.makeText(context, "添加下车提醒成功", Toast.LENGTH_SHORT).show();
				((Activity) context).finish();
			}
		});
		return convertView;
	}
}
