/*
 * Turns a custom push message into a notification. The extras JSON becomes a PersonalPushInfo, the
 * message body is copied into its msg field, and NotificationUtil shows it. Broadcasts with any
 * other action are ignored.
 */
package com.belmedor.zhengzhouxing.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belmedor.zhengzhouxing.info.PersonalPushInfo;
import com.belmedor.zhengzhouxing.util.NotificationUtil;
import com.google.gson.Gson;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送自定义消息：附加字段(JSON，键同 PersonalPushInfo 的字段)为线路站点信息，消息内容为通知正文
 */
public class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // Gson yields null for a missing or empty extras string, which the check below filters
            // out; malformed JSON throws instead.
            PersonalPushInfo info = new Gson().fromJson(intent.getStringExtra(JPushInterface.EXTRA_EXTRA), PersonalPushInfo.class);
            if (info != null) {// 没有线路站点信息的消息不提醒
                // Set after parsing, so the body replaces any msg value parsed from the extras.
                info.msg = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
                NotificationUtil.pushNotificaction(context, info);
            }
        }
    }
}
