/*
 * Keeps the boarding-alarm list both in memory and in FinalDb, and polls the server for each alarm
 * through its own Myhandler. The constructor loads saved alarms and attaches handlers without
 * starting them. addNewAlarm, resumeAlarm and openAlarms queue message 0, which makes a handler
 * check the alarm's HH:mm window and, inside it, post the alarm's data to url_getBusCome. A reply
 * of "1" raises a notification and switches the alarm off; any other reply or a failure retries
 * after intervalTime. Stored rows are matched by lineName, stationName and isUpDown, so those
 * three fields identify an alarm.
 */
package com.belmedor.zhengzhouxing.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belmedor.zhengzhouxing.AppContext;
import com.belmedor.zhengzhouxing.activity.AlarmGetonActivity;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.info.AlarmGetonInfo;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.NotificationUtil;
import com.belmedor.zhengzhouxing.util.ServerURL;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxParams;

/**
 * 上车闹钟管理类
 */
@SuppressLint("HandlerLeak")
public class AlarmGetonManager {
    private FinalDb finalDb;
    private List<AlarmGetonInfo> alarmGetonInfoList = new ArrayList<AlarmGetonInfo>();
    private Context mContext;
    /**
     * Delay in milliseconds between polls, shared by every handler, both while waiting for the
     * time window and when retrying.
     */
    private int intervalTime = 15000;//每间隔15秒刷新一次

    public int getAlarmGetonInfoListCount() {
        return alarmGetonInfoList.size();
    }

    public List<AlarmGetonInfo> getAlarmGetonInfos() {
        return alarmGetonInfoList;
    }

    public AlarmGetonInfo getAlarmGetonInfo(int i) {
        return alarmGetonInfoList.get(i);
    }

    public AlarmGetonManager(Context c) {
        mContext = c;
        finalDb = FinalDb.create(mContext);
        alarmGetonInfoList = finalDb.findAll(AlarmGetonInfo.class);//读取本地闹钟，上次退出前的闹钟
        if (alarmGetonInfoList == null) {
            alarmGetonInfoList = new ArrayList<AlarmGetonInfo>();
        }
        //begin 闹铃进行中的处理器
        for (AlarmGetonInfo info : alarmGetonInfoList) {
            // Handlers are only attached here; nothing polls until openAlarms or resumeAlarm sends
            // message 0.
            Myhandler handler = new Myhandler(info);
            info.setHandler(handler);
        }
        //end
    }

    /** 转义SQL字符串中的单引号 */
    private static String escapeSql(String value) {
        // Doubling each quote keeps a value such as a'b, written as a''b, inside the quoted
        // literals of the where clauses below; null passes through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**begin 增加移除停止闹铃操作*/
    public void addNewAlarm(AlarmGetonInfo alarmGetonInfo) {
        Myhandler handler = new Myhandler(alarmGetonInfo);
        alarmGetonInfo.setHandler(handler);
        alarmGetonInfoList.add(alarmGetonInfo);
        finalDb.save(alarmGetonInfo);
        handler.sendEmptyMessage(0);
    }


    public void resumeAlarm(int i) {
        resumeAlarm(alarmGetonInfoList.get(i));
    }

    public void resumeAlarm(AlarmGetonInfo alarmGetonInfo) {
        // The switch is set before the update, so the stored row and isArmed both see the alarm as
        // on.
        alarmGetonInfo.setAlarmSwitch(true);
        Myhandler handler = (Myhandler) alarmGetonInfo.getHandler();
        finalDb.update(alarmGetonInfo, "lineName ='" + escapeSql(alarmGetonInfo.getLineName()) + "' and stationName='" + escapeSql(alarmGetonInfo.getStationName()) + "' and isUpDown=" + alarmGetonInfo.getIsUpDown());
        // Removing pending messages before sending one keeps a single poll chain for this alarm
        // even if it was already running.
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }

    public void removeAlarm(int i) {
        removeAlarm(alarmGetonInfoList.get(i));
    }

    public void removeAlarm(String stationName, String lineName, int isUpDown) {
        for (AlarmGetonInfo info : alarmGetonInfoList) {
            // Only the first alarm matching all three keys is removed; breaking right after means
            // the loop never advances over the list that removeAlarm has just changed.
            if (info.getStationName().equals(stationName) && info.getLineName().equals(lineName) && info.getIsUpDown() == isUpDown) {
                removeAlarm(info);
                break;
            }
        }
    }

    public void removeAlarm(AlarmGetonInfo alarmGetonInfo) {
        try {
            // Failures while clearing messages are printed and ignored, so the list and database
            // removal still happen.
            alarmGetonInfo.getHandler().removeMessages(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Leaving the list makes isArmed false, so a reply still on its way for this alarm neither
        // notifies nor polls again.
        alarmGetonInfoList.remove(alarmGetonInfo);
        finalDb.deleteByWhere(AlarmGetonInfo.class, "lineName ='" + escapeSql(alarmGetonInfo.getLineName()) + "' and stationName='" + escapeSql(alarmGetonInfo.getStationName()) + "' and isUpDown=" + alarmGetonInfo.getIsUpDown());
    }


    public void stopAlarm(int i) {
        stopAlarm(alarmGetonInfoList.get(i));
    }

    /**
     * Unlike removeAlarm, this keeps the alarm in the list and in the database with its switch
     * off, so resumeAlarm can start it again.
     */
    public void stopAlarm(AlarmGetonInfo alarmGetonInfo) {
        alarmGetonInfo.getHandler().removeMessages(0);
        alarmGetonInfo.setAlarmSwitch(false);
        finalDb.update(alarmGetonInfo, "lineName ='" + escapeSql(alarmGetonInfo.getLineName()) + "' and stationName='" + escapeSql(alarmGetonInfo.getStationName()) + "' and isUpDown=" + alarmGetonInfo.getIsUpDown());
    }

    /**
     * Cancels every pending poll and drops the list; afterwards only openAlarms and the replies
     * still on their way check for a null list.
     */
    public void stopAllAlarm() {
        for (AlarmGetonInfo info : alarmGetonInfoList) {
            info.getHandler().removeMessages(0);
        }
        alarmGetonInfoList = null;
    }

    public void openAlarms() {
        if (alarmGetonInfoList == null || alarmGetonInfoList.size() < 1) {
            return;
        }
        for (AlarmGetonInfo info : alarmGetonInfoList) {
            if (info.getAlarmSwitch()) {
                info.getHandler().sendEmptyMessage(0);
            }
        }
    }

    /**闹钟处理器*/
    public class Myhandler extends Handler {
        private AlarmGetonInfo alarmGetonInfo;

        /**
         * Private constructor, so only the manager creates handlers; as an inner class each
         * handler reads the manager's list, context and interval.
         */
        private Myhandler(AlarmGetonInfo alarmGetonInfo) {
            super();
            this.alarmGetonInfo = alarmGetonInfo;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Times compare as zero-padded HH:mm strings, so text order matches clock order and
            // the window includes both ends: at 07:30, with start 07:00 and end 09:00, both checks
            // pass, while 06:59 waits another interval.
            String time = new SimpleDateFormat("HH:mm").format(new Date());
            int startCompare = time.compareTo(alarmGetonInfo.getStartTime());
            int endCompare = time.compareTo(alarmGetonInfo.getEndTime());
            if (!(startCompare >= 0 && endCompare <= 0)) {//不在开始工作到结束工作时间内
                AppContext.printLog("上车闹铃信息:" + alarmGetonInfo.getLineName() + "上下:" + alarmGetonInfo.getIsUpDown() + "提前:" + alarmGetonInfo.getStationCount() + alarmGetonInfo.getStationName() + alarmGetonInfo.getStationNum() + "未到指定时间区间");
                sendEmptyMessageDelayed(0, intervalTime);
                return;
            }
            // Query fields are the line name, the direction, the station's number and, as len, how
            // many stations ahead to warn.
            AjaxParams params = new AjaxParams();
            params.put("lineName", alarmGetonInfo.getLineName());
            params.put("isUpDown", alarmGetonInfo.getIsUpDown() + "");
            params.put("stationNum", alarmGetonInfo.getStationNum() + "");
            params.put("len", alarmGetonInfo.getStationCount() + "");
            HttpUtils.getSington(mContext).post(ServerURL.url_getBusCome, params, new HttpUtils.ResultCallBack() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(Object t) {
                    if (!isArmed()) {
                        return;
                    }
                    AppContext.printLog("上车闹铃信息:" + alarmGetonInfo.getLineName() + "上下:" + alarmGetonInfo.getIsUpDown() + "提前:" + alarmGetonInfo.getStationCount() + "站提醒," + alarmGetonInfo.getStationName() + "\t站序" + alarmGetonInfo.getStationNum() + "结果:" + t.toString());
                    // Only the exact text "1" counts as the bus coming; stopAlarm keeps the alarm
                    // listed but switched off, and an open AlarmGetonActivity is told to refresh.
                    if (t.toString().equals("1")) {
                        NotificationUtil.addNotificaction(mContext, "上车提醒", alarmGetonInfo.getStationName() + "车辆即将到站");
                        stopAlarm(alarmGetonInfo);
                        AlarmGetonActivity alarmGetonActivity = (AlarmGetonActivity) ActivityStackControlUtil.getActivityStackControlUtil().getActivity(AlarmGetonActivity.class);
                        if (alarmGetonActivity != null) {
                            alarmGetonActivity.updateUI();
                        }
                    } else {
                        removeMessages(0);
                        sendEmptyMessageDelayed(0, intervalTime);
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    if (!isArmed()) {
                        return;
                    }
                    AppContext.printLog("上车闹铃信息:" + alarmGetonInfo.getLineName() + "上下:" + alarmGetonInfo.getIsUpDown() + "提前:" + alarmGetonInfo.getStationCount() + alarmGetonInfo.getStationName() + alarmGetonInfo.getStationNum() + "网络错误:" + strMsg);
                    removeMessages(0);
                    sendEmptyMessageDelayed(0, intervalTime);
                }
            });
        }

        /** A reply that comes back after the alarm was stopped or removed neither notifies nor polls again. */
        private boolean isArmed() {
            return alarmGetonInfoList != null && alarmGetonInfoList.contains(alarmGetonInfo) && alarmGetonInfo.getAlarmSwitch();
        }

    }

}
