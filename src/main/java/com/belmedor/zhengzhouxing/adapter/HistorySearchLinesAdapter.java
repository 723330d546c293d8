/*
 * Lists only the stored line searches (type 0) from FinalDb in reversed order, showing at most
 * ten. Tapping a line opens the bus-wait screen for it and saves the record again. The delete icon
 * removes the record from both the database and the in-memory list. update reloads from the
 * database and refreshes the view.
 */
package com.belmedor.zhengzhouxing.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmedor.zhengzhouxing.activity.BusWaitActivity;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.info.SearchInfo;
import com.belmedor.zhengzhouxing.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class HistorySearchLinesAdapter extends BaseAdapter {

    LayoutInflater inflater;

    private List<SearchInfo> list;

    /**
     * Held as a Context but cast to BaseActivity on click, so the adapter must be built from a
     * BaseActivity.
     */
    private Context context;

    private FinalDb finalDb;

    public HistorySearchLinesAdapter(Activity context) {
        this.context = context;
        finalDb = FinalDb.create(context);
        // Filtered to type 0, so station entries never appear here.
        list = finalDb.findAllByWhere(SearchInfo.class, "type = 0");
        Collections.reverse(list);
        ContextThemeWrapper mContext = new ContextThemeWrapper(context,
                ActivityStackControlUtil.getMyTheme(context));
        LayoutInflater tempInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater = tempInflater.cloneInContext(mContext);
    }

    /**
     * Shows only the first ten records of the reversed list; further stored lines stay hidden
     * rather than being deleted. Example: 14 lines give 10 rows.
     */
    @Override
    public int getCount() {
        if (list.size() > 0) {
            if (list.size() >= 10) {
                return 10;
            }
            return list.size();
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
        ViewHolder holder;
        // A null tag also forces a fresh row, so a view without a holder is never cast.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.adapter_historyinfo, null);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.textView1);
            holder.tvMessage = (TextView) convertView.findViewById(R.id.textView2);
            holder.imagDelete = (ImageView) convertView.findViewById(R.id.imageView_delete);
            holder.icon = (ImageView) convertView.findViewById(R.id.image_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvTitle.setText(list.get(position).getName());
        // Every row uses the same bus icon because only lines are listed.
        holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.main_bus));
        holder.tvMessage.setVisibility(View.GONE);
        holder.imagDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The record is deleted from the table and removed from the list by position, so
                // both stay in step without a reload.
                finalDb.delete(list.get(position));
                list.remove(position);
                notifyDataSetChanged();
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.sendStatistics((BaseActivity) context, 0+"", 0+"");
                SearchInfo bean = list.get(position);
                Intent intent = new Intent();
                MobclickAgent.onEvent(context, "search", bean.getName());
                intent.putExtra("name", bean.getName());
                // The bus-wait screen gets direction 0, station number -1 and the current time,
                // the same extras the line case of the combined history list sends.
                intent.putExtra("isUpDown", 0);
                intent.putExtra("stationNum", -1);
                intent.putExtra("currentTime", System.currentTimeMillis());
                intent.setClass(context, BusWaitActivity.class);
                context.startActivity(intent);
                //更新历史记录
                finalDb.delete(list.get(position));
                // Deleting and saving stores the record again without touching list, so the order
                // changes only when update reloads.
                finalDb.save(list.get(position));
            }
        });
        return convertView;

    }

    class ViewHolder {
        TextView tvTitle;
        TextView tvMessage;
        ImageView imagDelete;
        ImageView icon;//类型的图标
    }

    /**
     * Runs the same query as the constructor; call it after another screen changes the search
     * history.
     */
    public void update() {
        list = finalDb.findAllByWhere(SearchInfo.class, "type = 0");
        Collections.reverse(list);
        notifyDataSetChanged();
    }

}
