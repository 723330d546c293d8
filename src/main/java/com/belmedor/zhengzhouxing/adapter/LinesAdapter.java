/*
 * Feeds a list view with one row per AllLinesItem, each row showing only the item's line name. The
 * constructor builds a themed inflater once, and getView reuses recycled rows through a tag-stored
 * holder, so the TextView lookup happens only when a row is first inflated.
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
import com.belmedor.zhengzhouxing.info.AllLinesItem;

import java.util.List;

/**
 * 全部线路适配器
 */
public class LinesAdapter extends BaseAdapter {

    /**
     * Held by reference rather than copied, so changes the caller makes to this list appear once
     * the list view is told to refresh.
     */
    private List<AllLinesItem> list;
    private Context context;
    private LayoutInflater inflater;// 得到一个LayoutInfalter对象用来导入布局

    public LinesAdapter(List<AllLinesItem> list, Context context) {
        this.list = list;
        this.context = context;
        // The cast requires an Activity as context; wrapping it with the theme from getMyTheme
        // makes every row inflated below use that theme rather than the context's own.
        Context ctx = new ContextThemeWrapper(context, ActivityStackControlUtil.getMyTheme((Activity) context));
        inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).cloneInContext(ctx);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AllLinesItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AllLinesItem item = getItem(position);
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.all_lines_item, null);
            holder.tvLineName = (TextView) convertView.findViewById(R.id.tv_line_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvLineName.setText(item.getLine_name());
        return convertView;
    }

    class ViewHolder {
        TextView tvLineName;
    }

}
