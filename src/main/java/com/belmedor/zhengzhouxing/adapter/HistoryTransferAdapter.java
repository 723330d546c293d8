/*
 * Shows saved transfer searches as start and end station pairs in reversed stored order, plus a
 * final row that clears them all. update reloads from FinalDb, drops the oldest stored record when
 * more than ten exist, and reverses the rest. Each row's delete icon removes one record from both
 * the table and the list. The clear row deletes every record and reloads.
 */
package com.belmedor.zhengzhouxing.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belmedor.zhengzhouxing.AppContext;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.info.Historytransfer;
import com.belmedor.zhengzhouxing.info.TrafficInfo;

import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class HistoryTransferAdapter extends BaseAdapter {
    private Activity context;

    private FinalDb finalDb;

    /**
     * One Gson instance is shared for parsing the start and end stations, which are stored as
     * TrafficInfo JSON.
     */
    private Gson gson;

    private List<Historytransfer> list;//历史换乘记录

    LayoutInflater localInflater;

    LayoutInflater inflater;

    public HistoryTransferAdapter(Activity context) {
        this.context = context;
        gson = new Gson();
        finalDb = FinalDb.create(context);
        update();
        // 自定义主题
        ContextThemeWrapper mContext = new ContextThemeWrapper(context, ActivityStackControlUtil.getMyTheme(context));
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        localInflater = inflater.cloneInContext(mContext);
    }

    @Override
    public int getCount() {
        // One extra row is added for the clear button, and an empty history shows nothing.
        // Example: 4 records give 5 rows.
        if (list.size() > 0) {
            return list.size() + 1;
        }
        return 0;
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

        // The clear row sits at position list.size(), the last index getCount allows.
        if (position == list.size()) {
            View view = localInflater.inflate(R.layout.clear_view, null);
            // This tag marks the view so the check below does not reuse it as a normal row.
            view.setTag("clear_view");
            //清空按钮
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (Historytransfer info : list) {
                        finalDb.delete(info);
                    }
                    update();
                }
            });
            return view;
        }


        ViewHolder holder;
        // A recycled normal row holds a ViewHolder tag whose default toString cannot equal
        // clear_view. Only null views and clear rows are therefore replaced.
        if (convertView == null || "clear_view".equals(convertView.getTag().toString())) {
            convertView = localInflater.inflate(R.layout.adapter_historyinfo, null);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.textView1);//起始站+终点站名称
            holder.tvMessage = (TextView) convertView.findViewById(R.id.textView2);
            holder.imagDelete = (ImageView) convertView.findViewById(R.id.imageView_delete);
            holder.icon = (ImageView) convertView.findViewById(R.id.image_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.icon.setImageResource(R.drawable.icon_search);
        // Each of the two JSON strings is parsed into a TrafficInfo, and the two names are joined
        // with a full-width ＞.
        holder.tvTitle.setText(gson.fromJson(list.get(position).getStartStation(), TrafficInfo.class)
                .getName()
                + "＞"
                + gson.fromJson(list.get(position).getEndStation(), TrafficInfo
                .class).getName());
        AppContext.printLog("size=" + holder.tvTitle.getTextSize() + holder.tvTitle.getText().toString());
        holder.tvMessage.setVisibility(View.GONE);

        holder.imagDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finalDb.delete(list.get(position));
                list.remove(position);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    public void update() {
        list = finalDb.findAll(Historytransfer.class);
        // Only the record at index 0 is removed per call. Example: 11 stored leave 10, while 12
        // stored leave 11.
        if (list.size() > 10) {
            finalDb.delete(list.get(0)); // 第一条为最早的记录
            list.remove(0);
        }
        // The list is reversed after trimming, so index 0 still points at the first stored record
        // during the trim.
        Collections.reverse(list);
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView tvTitle;
        TextView tvMessage;
        ImageView imagDelete;
        public ImageView icon;//类型的图标
    }
}
