/*
 * Shows one 24-hour time picker and reports the chosen time as an "HH:mm" string. On confirm, the
 * hour and minute are zero-padded and passed to the OnConfirmListener if one is set, and the
 * dialog then closes whether or not a listener exists. setValues fills the picker from an "HH:mm"
 * string. The static timeChange pair converts between minutes since midnight and that string.
 */
package com.belmedor.zhengzhouxing.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.base.BaseDialog;

public class TimeSelectDialog extends BaseDialog {

    private Context appcontext;
    private OnConfirmListener onConfirmListener;
    private TimePicker timePicker1;

    public TimeSelectDialog(Context appcontext) {
        super(appcontext);
        this.appcontext = appcontext;
        View rootView = LayoutInflater.from(appcontext).inflate(R.layout.time_select_view, null);
        timePicker1 = rootView.findViewById(R.id.timePicker1);
        timePicker1.setIs24HourView(true);

        setDialogContentView(rootView);
        setButton1("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(onConfirmListener != null){
                    // getCurrentHour and getCurrentMinute return Integer values; concatenating
                    // with "" makes strings, and a single digit such as 9 is padded to "09".
                    String hour1 = "" +timePicker1.getCurrentHour();
                    if(hour1.length() == 1)
                        hour1 = "0" + hour1;
                    String minute1 = "" +timePicker1.getCurrentMinute();
                    if(minute1.length() == 1)
                        minute1 = "0" + minute1;
                    onConfirmListener.onnConfirmClick(hour1 + ":" + minute1);
                }
                dismiss();

            }
        });
        setButton2("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
    }
    /**
     * The argument must hold a ':' with integers on both sides, such as "09:15"; without a ':' the
     * index 1 lookup throws, and a non-numeric part makes parseInt throw.
     */
    public void setValues(String time1){

        String[] time1Array = time1.split(":");
        timePicker1.setCurrentHour(Integer.parseInt(time1Array[0]));
        timePicker1.setCurrentMinute(Integer.parseInt(time1Array[1]));
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public interface OnConfirmListener{
        void onnConfirmClick(String time);
    }

    /**
     * 75 minutes gives hour 1 and minute 15, so "01:15". An hour of 100 or more keeps all its
     * digits.
     */
    public static String timeChange(int minute){
        String hour = "" + minute / 60;
        if(hour.length() < 2){
            hour = "0"+hour;
        }
        String min = "" + (minute % 60);
        if(min.length() < 2){
            min = "0"+min;
        }
        return hour + ":" + min;

    }
    /**
     * "01:15" gives 1 * 60 + 15 = 75, the inverse of timeChange(int).
     */
    public static int timeChange(String time1){
        String[] time1Array = time1.split(":");
        return Integer.parseInt(time1Array[0]) * 60 + Integer.parseInt(time1Array[1]);

    }
}
