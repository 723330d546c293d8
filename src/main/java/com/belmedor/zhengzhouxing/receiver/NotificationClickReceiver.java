/*
 * Turns a click on a personal push notification into the bus-waiting screen. For the matching
 * action it reads the PersonalPushInfo extra, cancels that notification by its id, and starts
 * BusWaitActivity with the line, direction and station taken from the info.
 */
package com.belmedor.zhengzhouxing.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belmedor.zhengzhouxing.activity.BusWaitActivity;
import com.belmedor.zhengzhouxing.info.PersonalPushInfo;
import com.belmedor.zhengzhouxing.util.NotificationUtil;

public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("NotificationClickReceiver".equals(intent.getAction())) {// 更新消息"NotificationClickReceiver"
            // 清除通知
            PersonalPushInfo info = (PersonalPushInfo) intent.getSerializableExtra("persionalInfo");
            NotificationUtil.cancel(context, info.notificationId);
            Intent i = new Intent(context, BusWaitActivity.class);
            // A receiver's Context is not an Activity, so an activity started from it needs its
            // own task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 这句话必须加上才能开启新Activity
            i.putExtra("currentTime", System.currentTimeMillis());
            i.putExtra("name", info.lineName);
            i.putExtra("lineNo", info.lineNo);
            // updown is carried as text and sent on as an int, so it must hold a decimal integer
            // or parseInt throws.
            i.putExtra("isUpDown", Integer.parseInt(info.updown));
            i.putExtra("stationName", info.stationName);

            context.startActivity(i);
        }
    }
}
