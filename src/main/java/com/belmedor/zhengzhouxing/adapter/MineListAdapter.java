/*
 * Drives a menu list from two parallel arrays: titles gives each row's text and resources gives
 * the icon drawable at the same index. Each row shows its title and icon, and a divider block
 * appears only under fixed positions.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;

public class MineListAdapter extends BaseAdapter {
    private String[] titles;
    /**
     * Must hold at least as many entries as titles, since getView indexes it by the same position.
     */
    private int[] resources;// 资源合集
    private LayoutInflater inflater;// 得到一个LayoutInfalter对象用来导入布局

    public MineListAdapter(Context context, String[] titles, int[] resources) {
        this.titles = titles;
        this.resources = resources;
        Context ctx = new ContextThemeWrapper(context, ActivityStackControlUtil.getMyTheme((Activity) context));
        inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).cloneInContext(ctx);
    }

    @Override
    public int getCount() {
        // The row count comes from titles alone.
        return titles.length;
    }

    @Override
    public String getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_menu, null);
            holder.tvMenu = (TextView) convertView.findViewById(R.id.tv);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.img);
            holder.dividerLayout = (LinearLayout) convertView.findViewById(R.id.divider_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvMenu.setText(getItem(position));
        holder.ivIcon.setImageResource(resources[position]);

        // Visibility is set on every bind, including GONE, because a recycled row may still be
        // VISIBLE from an earlier position; rows 0, 2 and 8 show the divider, so a menu with fewer
        // than nine titles never shows the one at 8.
        if (position == 0 || position == 2 || position == 8)
            holder.dividerLayout.setVisibility(View.VISIBLE);
        else
            holder.dividerLayout.setVisibility(View.GONE);
        return convertView;
    }

    class ViewHolder {
        TextView tvMenu;
        ImageView ivIcon;
        LinearLayout dividerLayout;
    }
}
