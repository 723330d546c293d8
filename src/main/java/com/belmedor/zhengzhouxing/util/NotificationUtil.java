/*
 * Posts local notifications. addNotificaction shows a plain alert with a bundled sound.
 * pushNotificaction shows a push message whose tap is delivered to NotificationClickReceiver with
 * the message attached. On API 26 and above both first register a channel through
 * createNotificationChannel, because a builder there needs a channel id; cancel and cancelAll
 * remove notifications by the id used when posting.
 */
package com.belmedor.zhengzhouxing.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.info.PersonalPushInfo;
import com.belmedor.zhengzhouxing.receiver.NotificationClickReceiver;

import java.util.Random;

public class NotificationUtil {

    @SuppressLint("NewApi")
    public static void addNotificaction(Context context, String title, String content) {
        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.ding);
        // A random id makes each call post a separate notification rather than replacing an
        // earlier one.
        int myNum = new Random().nextInt();
        NotificationCompat.Builder mBuilder = null;
        // From API 26 the channel's sound, vibration and importance apply instead of the builder's
        // setSound and setVibrate; below that the plain builder uses the builder values.
        if (Build.VERSION.SDK_INT >= 26) {
            String id = createNotificationChannel(context, "channelId");
            mBuilder = new NotificationCompat.Builder(context, id);
        } else {
            mBuilder = new NotificationCompat.Builder(context);
        }
        mBuilder
                .setSmallIcon(R.drawable.icon)
                .setTicker("闹铃提醒")
                .setContentTitle(title)
                .setContentText(content)
                .setVibrate(new long[]{0, 50, 100, 200, 300, 400, 500})
                .setSound(soundUri)
                .setWhen(System.currentTimeMillis())
                .setOngoing(false);
        Notification notification = mBuilder.build();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(myNum, notification);

    }

    public static void pushNotificaction(Context context, PersonalPushInfo personalPushInfo) {
        NotificationCompat.Builder mBuilder = null;
        if (Build.VERSION.SDK_INT >= 26) {
            String id = createNotificationChannel(context, "channelIdPush");
            mBuilder = new NotificationCompat.Builder(context, id);
        } else {
            mBuilder = new NotificationCompat.Builder(context);
        }
        mBuilder
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(personalPushInfo.lineName)
                .setContentText(personalPushInfo.msg)
                .setVibrate(new long[]{0, 50, 100, 200, 300, 400, 500})
                .setWhen(System.currentTimeMillis())
                .setTicker(context.getString(R.string.app_name))
                .setOngoing(false);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(personalPushInfo.lineName);
        bigTextStyle.bigText(personalPushInfo.msg);
        mBuilder.setStyle(bigTextStyle);

        Notification mNotification = mBuilder.build();
        // Seconds since the epoch, e.g. 12345678 ms gives 12345; two pushes in the same second
        // share an id, so the second replaces the first notification.
        int id = (int) (System.currentTimeMillis() / 1000);

        // Stored on the info before it goes into the intent, so the receiver gets the id it can
        // pass to cancel.
        personalPushInfo.notificationId = id;
        Intent intentN = new Intent(context, NotificationClickReceiver.class);
        intentN.setAction("NotificationClickReceiver");//action与接受广播中的action对应
        intentN.putExtra("persionalInfo", personalPushInfo);
        // The id is also the request code; with FLAG_UPDATE_CURRENT, a matching pending intent is
        // kept but takes this intent's extras.
        PendingIntent appIntentN = PendingIntent.getBroadcast(context.getApplicationContext(),
                id, intentN, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.contentIntent = appIntentN;
        // 发送通知
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // id 用于更新通知
        notificationManager.notify(personalPushInfo.notificationId, mNotification);
    }

    /**
     * 创建通知渠道
     */
    public static String createNotificationChannel(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= 26) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            String channelName = "channelName";
            String description = "channelDescription";

            // Creating a channel whose id already exists does not change its sound or vibration,
            // so the settings below apply only when the channel is first made.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(description);
            channel.enableVibration(true);
            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.ding);
            channel.setSound(uri, null);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            return channelId;
        } else {
            // Returns null for pre-O (26) devices.
            return null;
        }
    }

    /**
     * Pass the id used when the notification was posted, such as the notificationId set by
     * pushNotificaction.
     */
    public static void cancel(Context context, int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    public static void cancelAll(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
