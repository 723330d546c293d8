/*
 * Shows the combined recent search history of lines and stations from FinalDb, with a trailing row
 * that clears everything. getHistoryData trims the stored history to ten entries per type,
 * deleting the rest, and reloads the list; update simply reruns it. Tapping a line opens the
 * bus-wait screen. Tapping a station opens either the around-station map or the POI map search,
 * depending on its name. The tapped record is then deleted and saved again. Deleting one entry or
 * clearing all goes through FinalDb and then reloads the list.
 */
package com.belmedor.zhengzhouxing.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belmedor.zhengzhouxing.activity.AroundStationMapActivity;
import com.belmedor.zhengzhouxing.activity.BusWaitActivity;
import com.belmedor.zhengzhouxing.activity.PoiMapSearchActivity;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.info.PoiInfo;
import com.belmedor.zhengzhouxing.info.SearchInfo;
import com.belmedor.zhengzhouxing.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 历史搜索记录适配器
 */
public class HistorySearchInfoAdapter extends BaseAdapter {

    private Activity context;

    /**
     * This inflater is cloned into a ContextThemeWrapper with the theme from
     * ActivityStackControlUtil, so rows pick up that theme. The inflater field below is only the
     * system inflater it was cloned from.
     */
    LayoutInflater localInflater;

    LayoutInflater inflater;

    private FinalDb finalDb;

    private List<SearchInfo> list;

    /**
     * Caps the visible entries. After getHistoryData runs, at most ten records of type 0 and ten
     * of other types remain, so the list stays within twenty.
     */
    private final int MAX_COUNT = 20;


    public HistorySearchInfoAdapter(Activity context) {
        this.context = context;
        finalDb = FinalDb.create(context);
        // getHistoryData uses finalDb, so it must run after the line above.
        getHistoryData();
        ContextThemeWrapper mContext = new ContextThemeWrapper(context,
                ActivityStackControlUtil.getMyTheme(context));
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        localInflater = inflater.cloneInContext(mContext);
    }

    /**
     * One extra row is reserved for the clear button. Example: 7 line records and 4 station
     * records give 12 rows. An empty history gives 0 rows, which hides the clear row too.
     */
    @Override
    public int getCount() {
        if (list.size() > 0) {
            if (list.size() >= MAX_COUNT) {
                return MAX_COUNT + 1;
            }
            return list.size() + 1;
        } else {
            return 0;
        }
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The last row is the clear button. It is inflated fresh each time and gets no tag, which
        // the tag check below relies on.
        if (position == getCount() - 1) {
            View view = localInflater.inflate(R.layout.clear_view, null);

            //清空按钮
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (SearchInfo info : list) {
                        finalDb.delete(info);
                    }
                    update();
                }
            });
            return view;
        } else {
            ViewHolder holder;
            // A recycled clear row has no tag, so it is replaced instead of being cast to
            // ViewHolder.
            if (convertView == null || convertView.getTag() == null) {
                convertView = localInflater.inflate(R.layout.adapter_historyinfo, null);
                holder = new ViewHolder();
                holder.tvTitle = (TextView) convertView.findViewById(R.id.textView1);
                holder.tvMessage = (TextView) convertView.findViewById(R.id.textView2);
                holder.imagDelete = (ImageView) convertView.findViewById(R.id.imageView_delete);
                holder.icon = (ImageView) convertView.findViewById(R.id.image_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Types other than 0 and 1 are not handled by the switch, so the title and icon a
            // recycled row already had stay in place.
            if (position < list.size()) {
                switch (list.get(position).getType()) {
                    case 0://线路
                        holder.tvTitle.setText(list.get(position).getName());
                        holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_hisline));
                        break;
                    case 1://站点
                        // Station records store a JSON-serialized PoiInfo in the name field, so
                        // the title is parsed out of it.
                        holder.tvTitle.setText(new Gson().fromJson(list.get(position).getName(), PoiInfo.class).name);
                        holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_hisstation));
                        break;
                }
            }
            holder.tvMessage.setVisibility(View.GONE);
            holder.imagDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Deletes by the position captured at bind time, then reloads the whole list
                    // from the database.
                    finalDb.delete(list.get(position));
                    update();
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Statistics are sent with both values "0" before navigating.
                    Utils.sendStatistics((BaseActivity) context, 0 + "", 0 + "");
                    SearchInfo bean = list.get(position);
                    Intent intent = new Intent();
                    switch (bean.getType()) {
                        case 0://线路
                            MobclickAgent.onEvent(context, "search", bean.getName());
                            intent.putExtra("name", bean.getName());
                            intent.putExtra("isUpDown", 0);
                            intent.putExtra("stationNum", -1);
                            intent.putExtra("currentTime", System.currentTimeMillis());
                            intent.setClass(context, BusWaitActivity.class);
                            break;
                        case 1://站点
                            PoiInfo poiInfo = new Gson().fromJson(bean.getName(), PoiInfo.class);
                            MobclickAgent.onEvent(context, "search", poiInfo.name);
                            // A name ending in the 公交站点 suffix, in half-width or full-width
                            // brackets, is treated as a station. The suffix is stripped and the
                            // around-station map opens in station query mode; for example, X(公交站点)
                            // is passed on as X.
                            if (poiInfo.name.endsWith("(公交站点)") || poiInfo.name.endsWith("（公交站点）")) {
                                intent.putExtra("name", poiInfo.name.replace("(公交站点)", "").replace("（公交站点）", ""));
                                intent.putExtra("tag", AroundStationMapActivity.STATIONQUERY);
                                intent.setClass(context, AroundStationMapActivity.class);
                                break;
                            }
                            // Any other POI goes to the map search as a serialized PoiInfo with
                            // TYPE_POI.
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("poiinfo", poiInfo);
                            bundle.putInt("type", PoiMapSearchActivity.TYPE_POI);
                            intent.putExtras(bundle);
                            intent.setClass(context, PoiMapSearchActivity.class);
                            break;
                    }
                    context.startActivity(intent);
                    //更新历史记录
                    finalDb.delete(list.get(position));
                    // Deleting and saving stores the record again without reloading list, so the
                    // order shown changes only on the next update.
                    finalDb.save(list.get(position));
                }
            });
            return convertView;
        }
    }

    class ViewHolder {
        TextView tvTitle;
        TextView tvMessage;
        ImageView imagDelete;
        ImageView icon;
    }

    /**
     * Callers use this after the history changes elsewhere; it reruns the trim and the reload.
     */
    public void update() {
        getHistoryData();
    }

    //获取历史搜索记录
    private void getHistoryData() {
        //初始化历史搜索数据
        list = finalDb.findAll(SearchInfo.class);
        // The reversed order decides which records count as the first ten of each type and survive
        // the trim.
        Collections.reverse(list);
        List<SearchInfo> lineList = new ArrayList<SearchInfo>();
        List<SearchInfo> stationList = new ArrayList<SearchInfo>();
        for (SearchInfo info : list) {
            if (info.getType() == 0) {
                // Each record beyond ten in its type is deleted from the database. The two local
                // lists only do the counting and are then discarded.
                if (lineList.size() >= 10) {
                    finalDb.delete(info);
                    continue;
                }
                lineList.add(info);
            } else {
                if (stationList.size() >= 10) {
                    finalDb.delete(info);
                    continue;
                }
                stationList.add(info);
            }
        }
        // Reloaded after the deletions so the list matches the trimmed table.
        list = finalDb.findAll(SearchInfo.class);
        Collections.reverse(list);
        notifyDataSetChanged();
    }
}
