/*
 * Shows two 24-hour time pickers for choosing a start and end time and reports them as "HH:mm"
 * strings. On confirm, both times are turned into minutes since midnight; if the start is not
 * earlier than the end, a toast appears and the dialog stays open. Otherwise each field is
 * zero-padded and sent to the OnConfirmListener, if one is set, and the dialog closes. setValues
 * fills the pickers from "HH:mm" strings, and the static timeChange pair converts between minutes
 * and that format.
 */
package com.belmedor.zhengzhouxing.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;
import android.widget.Toast;

import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.base.BaseDialog;

public class TimeRangeDialog extends BaseDialog {

    private Context appcontext;
    private OnConfirmListener onConfirmListener;
    private TimePicker timePicker1;
    private TimePicker timePicker2;
    public TimeRangeDialog(Context appcontext) {
        super(appcontext);
        this.appcontext = appcontext;
        View rootView = LayoutInflater.from(appcontext).inflate(R.layout.timerview, null);
        timePicker1 = rootView.findViewById(R.id.timePicker1);
        timePicker2 = rootView.findViewById(R.id.timePicker2);
        timePicker1.setIs24HourView(true);
        timePicker2.setIs24HourView(true);

        setDialogContentView(rootView);
        setButton1("确定", new DialogInterface.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Comparing minutes since midnight orders the times: 08:30 gives 510 and 07:00
                // gives 420, so start 08:30 with end 07:00 is rejected. Equal times are rejected
                // too, and a range cannot cross midnight.
                if((timePicker1.getHour() * 60 + timePicker1.getMinute()) >= (timePicker2.getHour() * 60 + timePicker2.getMinute())){
                    Toast.makeText(appcontext, "起始时间需小于结束时间", Toast.LENGTH_SHORT).show();
                }else{
                    if(onConfirmListener != null){
                        // Single digits get a leading zero, so hour 7 becomes "07" and the result
                        // is always two digits per field.
                        String hour1 = "" +timePicker1.getHour();
                        if(hour1.length() == 1)
                            hour1 = "0" + hour1;
                        String minute1 = "" +timePicker1.getMinute();
                        if(minute1.length() == 1)
                            minute1 = "0" + minute1;
                        String hour2 = "" +timePicker2.getHour();
                        if(hour2.length() == 1)
                            hour2 = "0" + hour2;
                        String minute2 = "" +timePicker2.getMinute();
                        if(minute2.length() == 1)
                            minute2 = "0" + minute2;
                        onConfirmListener.onnConfirmClick(hour1 + ":" + minute1, hour2 + ":" + minute2);
                    }
                    // The dialog closes after a valid range even if no listener is set.
                    dismiss();
                }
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
     * Each argument must hold a ':' with integers on both sides, such as "07:05"; without a ':'
     * the index 1 lookup throws, and a non-numeric part makes parseInt throw.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void setValues(String time1,String time2){

        String[] time1Array = time1.split(":");
        timePicker1.setHour(Integer.parseInt(time1Array[0]));
        timePicker1.setMinute(Integer.parseInt(time1Array[1]));
        String[] time2Array = time2.split(":");
        timePicker2.setHour(Integer.parseInt(time2Array[0]));
        timePicker2.setMinute(Integer.parseInt(time2Array[1]));
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public interface OnConfirmListener{
        void onnConfirmClick(String time1,String time2);
    }

    /**
     * Minutes since midnight become "HH:mm": 510 gives hour 8 and minute 30, so "08:30". An hour
     * of 100 or more keeps all its digits.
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
     * Inverse of timeChange(int): "08:30" gives 8 * 60 + 30 = 510.
     */
    public static int timeChange(String time1){
        String[] time1Array = time1.split(":");
        return Integer.parseInt(time1Array[0]) * 60 + Integer.parseInt(time1Array[1]);

    }
}
