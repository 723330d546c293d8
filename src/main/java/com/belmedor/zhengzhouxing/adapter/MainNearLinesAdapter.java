/*
 * Backs a short preview of nearby lines, showing at most the first three NearLineInfo entries with
 * each line's name and destination. Data arrives through the constructor or setData, getView binds
 * rows with the holder pattern, and getCount both caps the row count and tolerates a null list.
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
import com.belmedor.zhengzhouxing.info.NearLineInfo;

import java.util.List;

public class MainNearLinesAdapter extends BaseAdapter {
    private List<NearLineInfo> list;
    private Context context;
    LayoutInflater inflater;// 得到一个LayoutInfalter对象用来导入布局

    public MainNearLinesAdapter(Context context, List<NearLineInfo> list) {
        this.list = list;
        this.context = context;
        Context ctx = new ContextThemeWrapper(context, ActivityStackControlUtil.getMyTheme((Activity) context));
        inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).cloneInContext(ctx);
    }

    @Override
    public int getCount() {
        // A null or empty list gives 0 rows; otherwise the count is capped, so a list of 5 yields
        // 3 and a list of 2 yields 2.
        if (list != null && list.size() > 0) {
            if (list.size() >= 3) {
                return 3;
            } else {
                return list.size();
            }

        } else {
            return 0;
        }
    }

    public void setData(List<NearLineInfo> list1) {
        if (list != null) {
            // The old list is emptied in place before the reference is swapped, so any other
            // holder of that list sees it cleared; nothing is notified here, so callers call
            // notifyDataSetChanged afterwards.
            list.clear();

        }
        this.list = list1;

    }

    @Override
    public NearLineInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NearLineInfo item = getItem(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.main_near_lines_item, null);
            holder = new ViewHolder();
            holder.tvLineName = (TextView) convertView.findViewById(R.id.linename);
            holder.tvLineMsg = (TextView) convertView.findViewById(R.id.linemsg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvLineName.setText(item.getLineName());
        // The destination is trimmed of surrounding whitespace before the "开往：" label is put in
        // front.
        holder.tvLineMsg.setText("开往：" + item.getToStation().trim());
        return convertView;

    }

    class ViewHolder {
        TextView tvLineName;
        TextView tvLineMsg;
    }
}
