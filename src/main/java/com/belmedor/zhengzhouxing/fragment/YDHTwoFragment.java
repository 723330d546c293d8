/*
 * Shows sports venues on an AMap map and lets the user move between them, the bus lines near them,
 * transfer planning and a QR scanner. onCreateView sets up the map, then posts a venue request.
 * Its callback converts each GPS coordinate to AMap coordinates and keeps only venues whose vtype
 * is "1". showTabView then selects the first venue, queries the passing lines and draws the
 * markers. The shared field currentInfo holds the selected venue. Marker clicks, grid picks and
 * the transfer, line and station actions all read or change it, and passLinelist with
 * passLineTagMap link each generated line button to its line.
 */
package com.belmedor.zhengzhouxing.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.supermap.android.maps.Point2D;
import com.supermap.android.maps.Util;
import com.belmedor.zhengzhouxing.AppContext;
import com.belmedor.zhengzhouxing.activity.BusWaitActivity;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.activity.YDHChangGUanNearLineActivity;
import com.belmedor.zhengzhouxing.activity.YDHMainActivity;
import com.belmedor.zhengzhouxing.activity.YDHTransferActivity;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.info.AllLinesItem;
import com.belmedor.zhengzhouxing.info.SearchInfo;
import com.belmedor.zhengzhouxing.info.TrafficInfo;
import com.belmedor.zhengzhouxing.info.VenueInfo;
import com.belmedor.zhengzhouxing.util.AppUtil;
import com.belmedor.zhengzhouxing.util.Constants;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.LocationUtil;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.StringUtils;
import com.belmedor.zhengzhouxing.util.ViewUtil;
import com.belmedor.zhengzhouxing.view.MyGridView;
import com.zbar.lib.CaptureActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One listener object serves radio groups, plain clicks and grid items; onClick branches on the
 * clicked view's id.
 */
public class YDHTwoFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Set in onCreate and used for the HTTP singleton, the help overlay, the permission check and
     * opening the scanner.
     */
    YDHMainActivity context;
    View rootView;
    TextView txt_bottom_title, txt_bottom_morelines;
    RadioGroup tab_passLine;
    RadioButton rbtnVenue;
    /**
     * Keys are line-button ids, which showPassLineView sets to each line's index in passLinelist.
     */
    HashMap<Integer, AllLinesItem> passLineTagMap = new HashMap<>();
    LinearLayout layout_all_changguan;
    MyGridView gridview1;
    AllCHangGuanAdapter cgAdapter;
    // 地图
    MapView mapView;
    AMap aMap;
    UiSettings mapSettint;
    MarkerOptions mCurrentMarkerOptions; // 当前位置
    /**
     * Starts at 10 for the first camera move. After drawVenueInfoOnMap it holds the zoom that
     * fitted all venues, so changeMapCenter can re-centre without zooming.
     */
    float mapZoom = 10;
    /**
     * Null until the first venue list arrives. It decides which marker is highlighted, where the
     * camera centres and which station name goes to the activities started here.
     */
    VenueInfo currentInfo; // 当前点击的站点
    ArrayList<VenueInfo> listVenueInfo = new ArrayList<>();
    ArrayList<AllLinesItem> passLinelist = new ArrayList<>(); // 经过线路集合
    HashMap<String, String> timeInfoMap = new HashMap<>(); //同一条线下，站名与到站时长
    /**
     * Created once in onCreate; every transfer click overwrites its fields and sends it again.
     */
    TrafficInfo endInfo;//换乘的位置信息

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be YDHMainActivity; any other activity makes this cast throw
        // ClassCastException.
        context = (YDHMainActivity) getActivity();
        endInfo = new TrafficInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ydh2, container, false);
        mapView = (MapView) rootView.findViewById(R.id.amap_view);
        // The MapView must get the saved state before getMap is used; the lifecycle overrides
        // below forward resume, pause, save and destroy in the same way.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        aMap = mapView.getMap();
        // Runs before the venue request, so mCurrentMarkerOptions already exists when
        // drawVenueInfoOnMap re-adds it.
        initMap();
        layout_all_changguan = (LinearLayout) rootView.findViewById(R.id.layout_all_changguan);
        gridview1 = (MyGridView) rootView.findViewById(R.id.gridview1);
        txt_bottom_title = (TextView) rootView.findViewById(R.id.txt_bottom_title);
        tab_passLine = (RadioGroup) rootView.findViewById(R.id.tab_passLine);
        rbtnVenue = (RadioButton) rootView.findViewById(R.id.radiogroupVenue);
        txt_bottom_morelines = (TextView) rootView.findViewById(R.id.txt_bottom_morelines);
        rootView.findViewById(R.id.btn_tranfer).setOnClickListener(this);
        rootView.findViewById(R.id.img_qr_code).setOnClickListener(this);// 二维码
        tab_passLine.setOnCheckedChangeListener(this);
        rbtnVenue.setOnClickListener(this);
        rootView.findViewById(R.id.btn_home).setOnClickListener(this);
        rootView.findViewById(R.id.btn_help).setOnClickListener(this);
        txt_bottom_morelines.setOnClickListener(this);
        gridview1.setOnItemClickListener(this);

        // Asynchronous; the grid, markers and line buttons are filled only from this request's
        // callback.
        queryVenueInfos();

        return rootView;
    }

    /**
     * Fixes the map to north-up with no built-in location layer or buttons, and places a custom
     * marker at LocationUtil.geoPointGCJ02.
     */
    private void initMap() {
        // 定位角标
        aMap.setMyLocationEnabled(false);
        mapSettint = aMap.getUiSettings();
        mapSettint.setRotateGesturesEnabled(false);
        mapSettint.setMyLocationButtonEnabled(false);
        mapSettint.setZoomControlsEnabled(false);// 隐藏缩放按钮
        // 设置地图中心
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LocationUtil.geoPointGCJ02.y, LocationUtil.geoPointGCJ02.x), mapZoom));

        // 绘制当前位置
        mCurrentMarkerOptions = new MarkerOptions();
        mCurrentMarkerOptions.position(new LatLng(LocationUtil.geoPointGCJ02.y, LocationUtil.geoPointGCJ02.x)).anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_geo)));
        aMap.addMarker(mCurrentMarkerOptions);

        // Every branch returns true, which consumes the click so the map's default marker
        // behaviour does not run. The location marker has no title and does nothing. Tapping a
        // venue other than the current one selects it and redraws all markers, which also
        // re-centres the camera on it.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                if (!StringUtils.isEmptyString(marker.getTitle())) {
                    if (!currentInfo.name.equals(marker.getTitle())) {//不为当前站
                        currentInfo = (VenueInfo) marker.getObject();
                        drawVenueInfoOnMap(listVenueInfo);
                        return true;
                    }
                    return true;
                }

                return true;
            }
        });
    }

    private void queryVenueInfos() {

        AjaxParams params = new AjaxParams();
        HttpUtils.getSington(context).post(ServerURL.url_YDHVenue, params, false, new HttpUtils.ResultCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object obj) {
                String res = obj.toString();
                try {
                    AppContext.printLog(res);
                    // A malformed body lands in the JsonSyntaxException handler below. An empty or
                    // null list skips the block, so in both cases the venues already shown stay as
                    // they are.
                    List<VenueInfo> list = new Gson().fromJson(res, new TypeToken<List<VenueInfo>>() {
                    }.getType());
                    if (list != null && list.size() > 0) {
                        // Cleared only once a non-empty list has parsed, so a bad response never
                        // empties the existing list.
                        listVenueInfo.clear();
                        //将点标识转化为高德标识
                        CoordinateConverter converter = new CoordinateConverter(getActivity());
                        converter.from(CoordinateConverter.CoordType.GPS);
                        for (VenueInfo info : list) {
                            try {
                                AppContext.printLog(info.name + "经纬度:" + info.getLat() + "\t" + info.getLng());
                                converter.coord(new LatLng(info.getLat(), info.getLng()));
                                LatLng latLng = converter.convert();
                                // The converted values overwrite the venue's own lat and lng
                                // strings. Everything later, including the Mercator conversion in
                                // onClick, therefore works in AMap coordinates.
                                info.lat = "" + latLng.latitude;
                                info.lng = "" + latLng.longitude;
                                // Venues of any other vtype are dropped. A venue whose conversion
                                // throws is skipped by the inner catch, and the loop goes on to
                                // the next one.
                                if ("1".equals(info.vtype))
                                    listVenueInfo.add(info);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        // Runs even when filtering left no venues; showTabView then shows an empty
                        // grid and selects nothing.
                        showTabView();
                    }

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                AppContext.printLog("YDH场馆" + strMsg);
            }
        });

    }

    /**
     * Calls LocationUtil.getDistance with longitude before latitude. It rounds the result to a
     * whole number in that method's unit: the pattern has no fraction digits, and DecimalFormat's
     * default HALF_EVEN rounding makes 1234.5 become 1234 and 1235.5 become 1236.
     */
    private int getDistance(VenueInfo info) {
        double distance = LocationUtil.getDistance(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y, info.getLng(), info.getLat());
        DecimalFormat format = new DecimalFormat("######0");
        return Integer.parseInt(format.format(distance));
    }

    private void showTabView() {

        // The adapter is built once and later handed the same list object, so the grid always
        // mirrors listVenueInfo.
        if (cgAdapter == null) {
            cgAdapter = new AllCHangGuanAdapter(listVenueInfo);
            gridview1.setAdapter(cgAdapter);
        } else
            cgAdapter.updateList(listVenueInfo);

        layout_all_changguan.setVisibility(View.VISIBLE);

        if (listVenueInfo.size() > 0) {
            // The first venue in server order becomes the default selection. The line query and
            // map drawing below both rely on currentInfo being set first.
            currentInfo = listVenueInfo.get(0);
            rbtnVenue.setChecked(true);
            rbtnVenue.setTag(currentInfo);
            queryNearLine(currentInfo);
            drawVenueInfoOnMap(listVenueInfo);
        }

    }

    /**
     * Posts an empty parameter set to the line-list URL and rebuilds passLinelist from a JSON
     * array of objects with lineNo, lineName, isUpDown, stationFirst and stationLast.
     */
    protected void queryNearLine(VenueInfo info) {
        AjaxParams params = new AjaxParams();
        HttpUtils.getSington(context).post(ServerURL.url_YDHgetLineNoList, params, new HttpUtils.ResultCallBack() {
            @Override
            public void onSuccess(Object obj) {
                String res = obj.toString();
                try {
                    try {
                        JSONArray array = new JSONArray(res);
                        // An empty array leaves the previous lines and buttons in place.
                        if (array != null && array.length() > 0) {
                            passLinelist.clear();
                            for (int i = 0, len = array.length(); i < len; i++) {
                                AllLinesItem item = new AllLinesItem();
                                // optJSONObject returns null for an element that is not an object.
                                // The next line then throws into the catch, leaving passLinelist
                                // partly filled and the buttons not rebuilt.
                                JSONObject json = array.optJSONObject(i);
                                item.setLine_no(json.optString("lineNo"));
                                item.setLine_name(json.optString("lineName"));
                                item.isUpDown = json.optString("isUpDown");
                                item.stationFirst = json.optString("stationFirst");
                                item.stationLast = json.optString("stationLast");
                                passLinelist.add(item);
                            }
                            showPassLineView();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } finally {

                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                AppContext.printLog("YDH场馆经过线路" + strMsg);
            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * Rebuilds the row of line buttons from passLinelist. The "more lines" link appears only when
     * there are more than three lines.
     */
    private void showPassLineView() {
        tab_passLine.removeAllViews();
        int pSize = passLinelist.size();
        if (pSize <= 3)
            txt_bottom_morelines.setVisibility(View.GONE);
        else
            txt_bottom_morelines.setVisibility(View.VISIBLE);

        if (pSize == 0)
            return;

        // 判断文字长度
        int maxWidth = AppUtil.dip2px(getActivity(), 60);
        for (int i = 0; i < pSize; i++) {
            RadioButton radio_button = (RadioButton) View.inflate(getActivity(), R.layout.tab_radio_layout, null);
            // The id equals the list index, which is the key onCheckedChanged uses to look up
            // passLineTagMap.
            radio_button.setId(i);
            radio_button.setBackgroundResource(R.drawable.bg_button);
            radio_button.setTextColor(BaseActivity.getAppColor(R.color.black));
            radio_button.setTag(passLinelist.get(i));
            radio_button.setText(passLinelist.get(i).getLine_name());
            float width = radio_button.getPaint().measureText(radio_button.getText().toString());
            if (width > maxWidth) {
                maxWidth = (int) (width + AppUtil.dip2px(getActivity(), 10));
            }

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(maxWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
            radio_button.setLayoutParams(layoutParams);
            passLineTagMap.put(radio_button.getId(), (AllLinesItem) radio_button.getTag());
            tab_passLine.addView(radio_button, i);
        }

    }

    /**
     * Redraws every venue marker and refits the camera. The highlighted marker is the one whose
     * name matches currentInfo, so venues that share that name are all highlighted. Each marker's
     * title and object let the click listener identify its venue.
     */
    private void drawVenueInfoOnMap(List<VenueInfo> list) {
        if (list == null)
            return;
        // clear() removes every marker, so the location marker of initMap is added back with the venues.
        aMap.clear();
        aMap.addMarker(mCurrentMarkerOptions);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (VenueInfo info : list) {
            LatLng latLng = new LatLng(info.getLat(), info.getLng());
            builder.include(latLng);
            MarkerOptions markerOpt = new MarkerOptions();
            if (info.name.equals(currentInfo.name)) {
                View view = ViewUtil.getStationView(currentInfo.name, R.drawable.ydh_icon_map_tab, context);
                markerOpt.position(latLng).icon(ViewUtil.getBitmapDescriptorFromView(view));
            } else {
                markerOpt.position(latLng)
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ydh_icon_map_tab)));
            }
            Marker marker = aMap.addMarker(markerOpt);
            marker.setTitle(info.name);
            marker.setObject(info);
        }

        // Fits all venues with 15 pixels of padding, records the zoom this produced, then
        // re-centres on the current venue at that zoom. Venues far from it may therefore end up
        // off screen.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 15));
        mapZoom = aMap.getCameraPosition().zoom;
        changeMapCenter();
    }

    /**
     * Needs currentInfo to be non-null and keeps the zoom stored in mapZoom.
     */
    private void changeMapCenter() {

        LatLng latLng = new LatLng(currentInfo.getLat(), currentInfo.getLng());
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, mapZoom));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The null check covers calls made before onCreateView has created the MapView.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    /**
     * Any check change hides the venue grid. For the line row, it opens the bus-waiting screen for
     * the tapped line and leaves that button unchecked.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int id) {
        if (layout_all_changguan.isShown())
            layout_all_changguan.setVisibility(View.GONE);
        if (group.getId() == R.id.tab_passLine) {
            RadioButton button = (RadioButton) tab_passLine.findViewById(id);
            if (button != null)
                button.setChecked(false);
            AllLinesItem item = passLineTagMap.get(id);
            SearchInfo info = new SearchInfo();
            info.setName(item.getLine_name());
            Intent intent = new Intent(getActivity(), BusWaitActivity.class);
            intent.putExtra("currentTime", System.currentTimeMillis());
            if (currentInfo != null)
                intent.putExtra("stationName", currentInfo.name);
            intent.putExtra("name", item.getLine_name());
            // isUpDown is parsed as an int, so a non-numeric value throws NumberFormatException
            // here.
            intent.putExtra("isUpDown", Integer.parseInt(item.isUpDown));
            intent.putExtra("stationNum", -1);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid position indexes listVenueInfo directly because the adapter shares that list.
        currentInfo = listVenueInfo.get(position);
        rbtnVenue.setTag(currentInfo);
        rbtnVenue.setChecked(true);
        layout_all_changguan.setVisibility(View.GONE);
        drawVenueInfoOnMap(listVenueInfo);
        changeMapCenter();
    }

    /**
     * Every button except the venue toggle closes the venue grid; the toggle opens or closes it
     * instead.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.radiogroupVenue)
            layout_all_changguan.setVisibility(View.GONE);
        switch (v.getId()) {
            case R.id.txt_bottom_morelines:
                if (passLinelist == null || passLinelist.size() == 0)
                    break;
                // An anonymous Intent subclass adds its extras in an instance initializer. The
                // ArrayList resolves to the Serializable putExtra overload, so AllLinesItem must
                // also be serializable for delivery to succeed.
                startActivity(new Intent(getActivity(), YDHChangGUanNearLineActivity.class) {
                    {
                        if (currentInfo != null)
                            putExtra("stationName", currentInfo.name);
                        putExtra("nearLineInfoList", passLinelist);
                    }
                });
                break;
            case R.id.radiogroupVenue:
                if (!layout_all_changguan.isShown())
                    layout_all_changguan.setVisibility(View.VISIBLE);
                else
                    layout_all_changguan.setVisibility(View.GONE);
                break;
            case R.id.btn_help:
                context.hideOrShowHelp(0);
                break;
            case R.id.btn_home:
                getActivity().finish();
                break;
            case R.id.btn_tranfer:
                if (currentInfo == null)
                    break;
                startActivity(new Intent(getActivity(), YDHTransferActivity.class) {
                    {

                        // Longitude goes first. The x result becomes endInfo.lng and the y result
                        // becomes endInfo.lat, both taken from the AMap-converted coordinates
                        // stored earlier.
                        Point2D point2d = Util.lonLat2Mercator(Double.parseDouble(currentInfo.lng), Double.parseDouble(currentInfo.lat));

                        endInfo.lat = point2d.y + "";
                        endInfo.lng = point2d.x + "";
                        endInfo.setName(currentInfo.name);
                        putExtra("endInfo", endInfo);
                    }
                });
                break;
            case R.id.img_qr_code:
                // 二维码
                if (Build.VERSION.SDK_INT >= 23) {
                    int hasPermissions = context.checkSelfPermission(Manifest.permission.CAMERA);
                    if (hasPermissions != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
                    } else {
                        context.openActivity(CaptureActivity.class);
                    }
                } else {
                    context.openActivity(CaptureActivity.class);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Venue grid adapter. Each cell is a third of the screen width less 20, with a height of a
     * third of that; for a width of 1080 this gives (1080-20)/3 = 353 by 117 after integer
     * division.
     */
    class AllCHangGuanAdapter extends BaseAdapter {

        ArrayList<VenueInfo> dataList;

        public AllCHangGuanAdapter(ArrayList<VenueInfo> dataList) {
            super();
            this.dataList = dataList;
            textPaintWidth = (Constants.screenwidth - 20) / 3;
        }

        /**
         * Replaces the list reference and refreshes; the caller passes listVenueInfo itself.
         */
        public void updateList(ArrayList<VenueInfo> newList) {
            this.dataList = newList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public VenueInfo getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        int textPaintWidth;

        /**
         * Reuses recycled cells through the ViewHolder stored in the tag, so findViewById runs
         * only when a cell is first inflated.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.all_lines_item, null);
                mHolder.tvLineName = (TextView) convertView.findViewById(R.id.tv_line_name);
                mHolder.tvLineName.setSingleLine(false);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            VenueInfo info = getItem(position);
            mHolder.tvLineName.setText(info.name);
            // The RelativeLayout params assume tv_line_name sits inside a RelativeLayout in
            // all_lines_item.
            mHolder.tvLineName.setLayoutParams(new RelativeLayout.LayoutParams(textPaintWidth, textPaintWidth / 3));
            return convertView;
        }

        class ViewHolder {
            TextView tvLineName;
        }
    }

    /**
     * Returns true when it closed an open venue grid and false when there was nothing to close, so
     * the caller knows whether this fragment used the event.
     */
    public boolean exit() {
        if (layout_all_changguan != null && layout_all_changguan.isShown()) {
            layout_all_changguan.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

}
