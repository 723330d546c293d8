/*
 * Shows a list of bus lines handed over by the launching Intent and opens a waiting screen for the
 * one the user taps. onCreate reads the serialized line list and the station name from extras, and
 * init binds the list to YDHNearLineAdapter, which draws one row per AllLinesItem. The adapter and
 * the click handler share nearLineInfoList, so a row position is also a list index. A tap records
 * the line name in the search history table through finalDb, replacing any row with the same name,
 * and then starts BusWaitActivity for that line and station.
 */
package com.belmedor.zhengzhouxing.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.info.AllLinesItem;
import com.belmedor.zhengzhouxing.info.SearchInfo;
import com.belmedor.zhengzhouxing.util.Constants;
import com.belmedor.zhengzhouxing.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class YDHChangGUanNearLineActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private ListView listview_result;
    private YDHNearLineAdapter busWaitNearAdapter;
    private ArrayList<AllLinesItem> nearLineInfoList;
    String stationName;
    ImageView btnBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackControlUtil.setMyTheme(this);
        context = this;
        setContentView(R.layout.activity_ydh_near_line);
        listview_result = (ListView) findViewById(R.id.listView_result);
        btnBack = (ImageView) findViewById(R.id.btn_back);
        // The caller must supply this extra, because the adapter calls size() on the list; it is
        // cast straight to ArrayList without a check.
        nearLineInfoList = (ArrayList<AllLinesItem>) getIntent().getSerializableExtra("nearLineInfoList");
        stationName = getIntent().getStringExtra("stationName");
        // init must run after the views and extras above are read, because it binds both of them.
        init();
        transparentStateBar(this);
    }

    private void init() {
        busWaitNearAdapter = new YDHNearLineAdapter(this, nearLineInfoList);
        listview_result.setAdapter(busWaitNearAdapter);
        btnBack.setOnClickListener(this);
        listview_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View itemView, int position,
                                    long id) {
                // position indexes the same list the adapter draws from, so the tapped row and
                // this item always match.
                AllLinesItem line = nearLineInfoList.get(position);
                SearchInfo info = new SearchInfo();
                info.setName(line.getLine_name());
                // Only the name is filled in here; addHistoryLine sets the type to 0 before it
                // saves.
                addHistoryLine(info);
                Intent intent = new Intent(YDHChangGUanNearLineActivity.this, BusWaitActivity.class);
                // The launch moment travels with the intent as epoch milliseconds.
                intent.putExtra("currentTime", System.currentTimeMillis());
                intent.putExtra("stationName", stationName);
                intent.putExtra("name", line.getLine_name());
                // isUpDown is held as text and must be a decimal integer, since Integer.parseInt
                // throws NumberFormatException on anything else.
                intent.putExtra("isUpDown", Integer.parseInt(line.isUpDown));    //是否为上下行
                intent.putExtra("stationNum", -1);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    class YDHNearLineAdapter extends BaseAdapter {
        private List<AllLinesItem> list;
        LayoutInflater inflater;

        public YDHNearLineAdapter(Context context, List<AllLinesItem> list) {
            super();
            this.list = list;
            // The inflater is cloned into a wrapper that carries the theme chosen by
            // ActivityStackControlUtil, so rows are inflated with that theme; the cast means
            // context must be an Activity.
            ContextThemeWrapper newTheme = new ContextThemeWrapper(context, ActivityStackControlUtil.getMyTheme((Activity) context));
            this.inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).cloneInContext(newTheme);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int index) {
            return list.get(index);
        }

        @Override
        public long getItemId(int index) {
            // The row position doubles as the id, because items carry no id of their own.
            return index;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A fresh row is inflated only when there is no recycled view; its TextViews are
            // cached in a ViewHolder tag so later bindings skip findViewById.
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
            AllLinesItem currentItem = list.get(index);

            // Hours are shown only when timeInfo has text. Otherwise the row shows none, also when
            // it held another line's hours before.
            if (!StringUtils.isEmptyString(currentItem.timeInfo)) {
                String timeText = "运营时间:" + currentItem.timeInfo.trim();
                holder.tv_orientation.setText(timeText);
            } else {
                holder.tv_orientation.setText("");
            }

            holder.tv_line.setText(currentItem.getLine_name());
            // The route is shown as the first and last station joined by an arrow, for example a
            // first stop A and a last stop B give "A-->B".
            holder.tv_lineinfo.setText(currentItem.stationFirst + "-->" + currentItem.stationLast);
            // This label is hidden on every bind, so it stays hidden on recycled rows too.
            holder.txt_line_changxing.setVisibility(View.GONE);
            return convertView;
        }

        class ViewHolder {
            TextView tv_line;
            TextView tv_lineinfo;
            public TextView tv_orientation;
            TextView txt_line_changxing;
        }
    }

    /**
     * A new name is saved and a broadcast with fragmenttag "searchFragment" asks that screen to
     * refresh; a name already present is deleted and saved again, and that path sends no
     * broadcast.
     */
    private void addHistoryLine(SearchInfo info) {
        info.setType(0);
        if (!hisrotyIssaved(info.getName()))// 没有查询到
        {
            finalDb.save(info);
            Intent broadcast = new Intent(Constants.updateBroadcast);
            broadcast.putExtra("fragmenttag", "searchFragment");
            context.sendBroadcast(broadcast);
        } else {// 查询到
            finalDb.deleteByWhere(SearchInfo.class, "name = '" + escapeSql(info.getName())
                    + "'");
            finalDb.save(info);
        }
    }

    /**
     * Returns true when at least one SearchInfo row has exactly this name, and false when the
     * query finds none.
     */
    private boolean hisrotyIssaved(String datatag) {
        List<SearchInfo> haveSaved = finalDb.findAllByWhere(SearchInfo.class,
                "name = '" + escapeSql(datatag) + "'");
        if (haveSaved.size() > 0) {
            return true;
        }
        return false;
    }

    // Doubles single quotes so the value stays inside the SQL string literal
    private static String escapeSql(String value) {
        // For example a'b becomes a''b, which SQL reads back as a'b; null is passed through as
        // null.
        return value == null ? null : value.replace("'", "''");
    }
}
