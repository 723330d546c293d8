/*
 * Caps the line grid at six cells. When there are six or more lines, the sixth cell's label
 * becomes "全部" while its data item is still the sixth line.
 */
package com.belmedor.zhengzhouxing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.info.AllLinesItem;

import java.util.List;

/**
 * 全部线路分类适配器：最多显示五条线路，线路更多时第六格为“全部”
 */
public class AllLinesAdapter extends LinesAdapter {

    public AllLinesAdapter(List<AllLinesItem> list, Context context) {
        super(list, context);
    }

    @Override
    public int getCount() {
        // E.g. 9 lines give 6 cells, and 4 lines give 4.
        return Math.min(super.getCount(), 6);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Index 5 exists only when there are at least six lines, so exactly six lines also show
        // "全部" instead of the sixth name.
        if (position == 5) {
            ((TextView) view.findViewById(R.id.tv_line_name)).setText("全部");
        }
        return view;
    }

}
