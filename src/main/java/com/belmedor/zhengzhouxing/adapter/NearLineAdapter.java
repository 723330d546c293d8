/*
 * Shows each nearby line as one row with the line name, the destination, the nearest station with
 * operating hours, and a smoothness and speed summary. All four texts are rebuilt from the
 * NearLineInfo at each position in getView, while the holder keeps the four TextView lookups from
 * repeating on recycled rows.
 */
package com.belmedor.zhengzhouxing.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.info.NearLineInfo;

import java.util.List;

/**
 * 附近线路适配器
 */
public class NearLineAdapter extends BaseAdapter {

    /**
     * Held by reference with no setter, so refreshes come from the caller changing this same list
     * and notifying the adapter.
     */
    private List<NearLineInfo> list;
    LayoutInflater inflater;// 得到一个LayoutInfalter对象用来导入布局

    public NearLineAdapter(Context context, List<NearLineInfo> list) {
        this.list = list;
        // The cast means only an Activity may be passed, and rows are inflated with the theme
        // getMyTheme returns for it.
        Context ctx = new ContextThemeWrapper(context, ActivityStackControlUtil.getMyTheme((Activity) context));
        inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).cloneInContext(ctx);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_near_line, null);
            holder = new ViewHolder();
            holder.tv_line = (TextView) convertView.findViewById(R.id.tv_line);
            holder.tv_lineinfo = (TextView) convertView.findViewById(R.id.tv_lineinfo);
            holder.tv_orientation = (TextView) convertView.findViewById(R.id.tv_orientation);
            holder.txt_line_changxing = (TextView) convertView.findViewById(R.id.txt_line_changxing);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NearLineInfo lineInfo = list.get(position);
        // A destination of " X " becomes "(开往:X)" after trimming.
        String strOrientation = "(开往:" + lineInfo.getToStation().trim() + ")";
        // Newlines are removed so each field stays on one line. Fields are split by tabs and "|",
        // as in "最近站点:A\t|\t运营时间:B".
        String strStopName = "最近站点:" + lineInfo.getStationName().replace("\n", "").trim() + "\t|\t" + "运营时间:" + lineInfo.getTimeInfo().replace("\n", "").trim();
        // Both values are concatenated as they are, so values 3 and 18 give "线路畅行指数:
        // \t3\t\t|\t\t线路平均速度:\t18\tkm/h", with no rounding applied.
        String strLineInfo = "线路畅行指数: \t" + lineInfo.getSmooth() + "\t\t|\t\t线路平均速度:\t" + lineInfo.getSpeed() + "\tkm/h";
        holder.tv_line.setText(lineInfo.getLineName());
        holder.tv_orientation.setText(strOrientation);
        holder.tv_lineinfo.setText(strStopName);
        holder.txt_line_changxing.setText(strLineInfo);
        return convertView;
    }

    class ViewHolder {
        TextView tv_line;
        public TextView tv_orientation;
        TextView tv_lineinfo;
        TextView txt_line_changxing;
    }
}
