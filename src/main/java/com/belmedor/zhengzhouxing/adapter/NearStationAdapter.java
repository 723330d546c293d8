/*
 * Lists nearby stations, one row per StationInfo, each showing the station name and the lines that
 * pass through it. Rows are inflated once and then recycled through a tag-stored holder, and the
 * list is read live on every call, so caller edits appear after a refresh.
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
import com.belmedor.zhengzhouxing.info.StationInfo;

import java.util.List;

/**
 * 附近站点适配器
 */
public class NearStationAdapter extends BaseAdapter {

    private List<StationInfo> list;
    private LayoutInflater inflater;// 得到一个LayoutInfalter对象用来导入布局

    public NearStationAdapter(Context context, List<StationInfo> list) {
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
        // Ids are positions, so they shift when the list changes and do not stay tied to a
        // station.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_near_station, null);
            holder = new ViewHolder();
            holder.tv_station = (TextView) convertView.findViewById(R.id.tv_station);
            holder.tv_stationinfo = (TextView) convertView.findViewById(R.id.tv_stationinfo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_station.setText(list.get(position).getStationName());
        // getPassLine is appended as it is after the "经过线路:" label, without trimming or
        // reformatting.
        holder.tv_stationinfo.setText("经过线路:" + list.get(position).getPassLine());
        return convertView;
    }

    class ViewHolder {
        TextView tv_station;
        TextView tv_stationinfo;
    }
}
