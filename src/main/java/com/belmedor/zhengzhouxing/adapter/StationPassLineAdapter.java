/*
 * Lists the bus lines passing one station, each row showing the line number, its direction and a
 * go-here button that starts walking navigation. The constructor keeps the station in item, and
 * every row's button targets that same station rather than the row's line. A click checks GPS,
 * projects the station's coordinates to Mercator and back, transforms them with WGSTOGCJ02, and
 * launches GaoDeBasicWalkNaviActivity from the current LocationUtil.geoPointGCJ02 position.
 */
package com.belmedor.zhengzhouxing.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.navi.model.NaviLatLng;
import com.supermap.android.maps.Point2D;
import com.supermap.android.maps.Util;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.gaode.GaoDeBasicWalkNaviActivity;
import com.belmedor.zhengzhouxing.info.PassLineInfo;
import com.belmedor.zhengzhouxing.info.StationInfo;
import com.belmedor.zhengzhouxing.util.AppUtil;
import com.belmedor.zhengzhouxing.util.LocationUtil;
import com.belmedor.zhengzhouxing.util.WGSTOGCJ02;

import java.util.List;
import java.util.Map;

public class StationPassLineAdapter extends BaseAdapter {


    public List<PassLineInfo> list;
    public Context context;
    LayoutInflater inflater;// 得到一个LayoutInfalter对象用来导入布局

    /**
     * Empties the old list in place and swaps the reference without notifying, so callers call
     * notifyDataSetChanged afterwards.
     */
    public void setData(List<PassLineInfo> list1) {
        if (list != null) {
            list.clear();

        }
        this.list = list1;

    }

    public StationPassLineAdapter(Context context, List<PassLineInfo> lines, StationInfo item) {
        super();
        this.context = context;
        this.list = lines;
        this.item = item;
        Context ctx = new ContextThemeWrapper(context, ActivityStackControlUtil.getMyTheme((Activity) context));
        inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).cloneInContext(ctx);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PassLineInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Parent parentt = null;

        if (convertView == null) {
            parentt = new Parent();
            convertView = inflater.inflate(R.layout.passline_item, null);
            parentt.tvResult = (TextView) convertView.findViewById(R.id.tv_result);
            parentt.tvGoHere = (TextView) convertView.findViewById(R.id.go_here);
            parentt.tvKaiWang = (TextView) convertView.findViewById(R.id.kaiwang);
            convertView.setTag(parentt);
        } else {
            parentt = (Parent) convertView.getTag();
        }
        PassLineInfo info = getItem(position);
        parentt.tvResult.setText("" + info.getLineNo());
        parentt.tvKaiWang.setText("开往" + info.getEndSite() + "方向");

        // A fresh listener is attached on every bind; it carries no position, so recycled rows
        // need no per-row state.
        parentt.tvGoHere.setOnClickListener(new MyOnClickListener());


        return convertView;
    }

    private class MyOnClickListener implements View.OnClickListener {

        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
             /* 判断GPS是否开启，否则弹出提示 */
            if (!AppUtil.isGPSAGPSOpen(context)) {
                // Without GPS and AGPS on, the user is sent to the location settings screen and no
                // navigation starts.
                Toast.makeText(context, "开启导航请开启手机GPS和AGPS", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(intent);
                return;
            }
            // The station's lng and lat are projected to spherical Mercator meters and brought
            // back through Util.Mercator2lonLat before transform yields the "lat" and "lon" of the
            // end point.
            double mvMercatorArray[] = lonLat2Mercator(item.getLng(), item.getLat());


            Point2D point2D = Util.Mercator2lonLat(mvMercatorArray[0], mvMercatorArray[1]);
            Map<String, Double> GPSpoint = WGSTOGCJ02.transform(point2D.x, point2D.y);


            // NaviLatLng takes latitude first, so the stored point's y comes before x; the start
            // point is taken from the shared location field without any conversion.
            NaviLatLng mStartLatlng = new NaviLatLng(LocationUtil.geoPointGCJ02.y, LocationUtil.geoPointGCJ02.x);
            NaviLatLng mEndLatlng = new NaviLatLng(GPSpoint.get("lat"), GPSpoint.get("lon"));


            Intent intent = new Intent(context, GaoDeBasicWalkNaviActivity.class);
            intent.putExtra("mStartLatlng", mStartLatlng);
            intent.putExtra("mEndLatlng", mEndLatlng);
            intent.putExtra("from", 1);
            context.startActivity(intent);

        }
    }

    /**
     * Set once by the constructor; the click handler reads it as the destination.
     */
    StationInfo item;

    private class Parent {
        private TextView tvResult;

        private TextView tvGoHere;
        private TextView tvKaiWang;
    }

    private static final double M_PI = 3.141592653589793;

    /**
     * Spherical Web Mercator: x scales longitude linearly, so lon 180 gives 20037508.342789 and
     * lon 90 about 10018754.17; y is ln(tan((90+lat)·π/360)) turned into degrees and rescaled, so
     * lat 0 gives tan(π/4)=1, ln 1=0, y 0, while lat ±90 drives y to infinity.
     */
    public static double[] lonLat2Mercator(double lon, double lat) {
        double[] xy = new double[2];
        double x = lon * 20037508.342789 / 180;
        double y = Math.log(Math.tan((90 + lat) * M_PI / 360)) / (M_PI / 180);
        y = y * 20037508.34789 / 180;
        xy[0] = x;
        xy[1] = y;

        return xy;
    }
}
