/*
 * Shows a plain list of result strings with a 1-based order number on each row. Rows are inflated
 * under the theme that ActivityStackControlUtil picks for the Activity.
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

import java.util.List;

/**
 * 线路查询的结果列表
 */
public class LineAndStationResultAdapter extends BaseAdapter {

    public Context context;

    public List<String> parentResult;

    LayoutInflater inflater;

    public LineAndStationResultAdapter(Context context, List<String> parentResult) {
        this.context = context;
        this.parentResult = parentResult;
        // 自定义主题
        ContextThemeWrapper mContext = new ContextThemeWrapper(context, ActivityStackControlUtil.getMyTheme((Activity) context));
        LayoutInflater tempInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater = tempInflater.cloneInContext(mContext);
    }

    @Override
    public int getCount() {
        return parentResult.size();
    }

    @Override
    public Object getItem(int position) {
        return parentResult.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Parent holder = null;
        if (convertView == null) {
            holder = new Parent();
            convertView = inflater.inflate(R.layout.adapter_lineandstation_result, null);
            holder.tvResult = (TextView) convertView.findViewById(R.id.tv_result);
            holder.orderView = (TextView) convertView.findViewById(R.id.orderView);
            convertView.setTag(holder);
        } else {
            holder = (Parent) convertView.getTag();
        }
        // All spaces are removed for display only, and the string in the list is left as it is.
        // Example: "A 1 B" shows as "A1B".
        holder.tvResult.setText(parentResult.get(position).replaceAll(" ", ""));
        // Row numbers start at 1, so position 0 shows 1.
        holder.orderView.setText((position + 1) + "");
        return convertView;
    }

    /**
     * This holder is cached in the row's tag so reused rows skip findViewById.
     */
    private class Parent {
        private TextView tvResult;
        private TextView orderView;
    }
}
