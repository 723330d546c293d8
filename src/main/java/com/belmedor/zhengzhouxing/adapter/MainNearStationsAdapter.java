/*
 * Lists nearby stations with each one's name and its distance from the current position, in a full
 * mode or a three-row quick-view mode fixed at construction. setData refills the existing list in
 * place and refreshes the view. getView computes each row's distance on every bind from the shared
 * LocationUtil.geoPointGCJ02 point, so that point must be set before rows are drawn.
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

import com.supermap.android.maps.Point2D;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.info.StationInfo;
import com.belmedor.zhengzhouxing.util.LocationUtil;
import com.belmedor.zhengzhouxing.util.WGSTOGCJ02;
import com.belmedor.zhengzhouxing.view.FocusedTextView;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class MainNearStationsAdapter extends BaseAdapter {
    /**
     * 0.全部模式  1.3站速览模式
     */
    private int type = 0;
    private List<StationInfo> list;
    private Context context;
    LayoutInflater inflater;// 得到一个LayoutInfalter对象用来导入布局


    /**
     * Takes an Activity directly, so no cast is needed for the theme lookup; the list passed here
     * must be non-null and mutable, because setData clears and refills it.
     */
    public MainNearStationsAdapter(Activity context, List<StationInfo> list, int type) {
        this.list = list;
        this.context = context;
        this.type = type;
        Context ctx = new ContextThemeWrapper(context, ActivityStackControlUtil.getMyTheme(context));
        inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).cloneInContext(ctx);

    }

    public void setData(List<StationInfo> data) {
        // Null or empty data leaves the current rows untouched, yet the view is still notified.
        if (data != null && data.size() > 0) {
            list.clear();
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (list.size() > 0) {
            // Only mode 1 caps the count: with 5 stations mode 1 shows 3 and mode 0 shows 5.
            if (type == 1) {
                if (list.size() >= 3) {
                    return 3;
                } else {
                    return list.size();
                }
            } else {
                return list.size();
            }
        } else {
            return 0;
        }

    }

    @Override
    public StationInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StationInfo item = getItem(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.main_near_station_item, null);
            holder = new ViewHolder();
            holder.tvStationName = (FocusedTextView) convertView.findViewById(R.id.stationname);
            holder.tvDistance = (TextView) convertView.findViewById(R.id.distance);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvStationName.setText(item.getStationName());
        holder.tvDistance.setText("距离 " + getDistance(item) + "m");

        return convertView;
    }

    /**
     * 计算指定点与当前位置的距离
     *
     * @param item
     * @return
     */
    private int getDistance(StationInfo item) {
        // The current location is passed through gcj2wgs, and the "lon" and "lat" entries of the
        // returned map form the start point measured against the station's stored lng and lat.
        Map<String, Double> points = WGSTOGCJ02.gcj2wgs(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y);
        Point2D point2D1 = new Point2D(points.get("lon"), points.get("lat"));
        double distance = LocationUtil.getDistance(point2D1.x, point2D1.y, item.getLng(), item.getLat());
        // The pattern has no decimals, so format rounds half-even to a whole number, for example
        // 86.4 to "86", 86.5 to "86" and 87.5 to "88", before parseInt turns it into an int.
        DecimalFormat df = new DecimalFormat("######0");
        return Integer.parseInt(df.format(distance));
    }

    class ViewHolder {
        FocusedTextView tvStationName;
        TextView tvDistance;
    }
}
