/*
 * Shows news messages with a title, an abstract and a status icon, where the icon depends on
 * whether a message with the same nid is stored in the local FinalDb table for MessageItem.
 * getView first sets a default icon, then checks the stored rows through getList, which copies the
 * result of findIsReadNews into a new list. The displayed list comes from the constructor or
 * setData.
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

import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.info.MessageItem;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class NewsListAdapter extends BaseAdapter {
    private List<MessageItem> list;
    private Context context;
    private LayoutInflater inflater;// 得到一个LayoutInfalter对象用来导入布局

    public NewsListAdapter(List<MessageItem> list, Context context) {
        this.list = list;
        this.context = context;
        Context ctx = new ContextThemeWrapper(context, ActivityStackControlUtil.getMyTheme((Activity)context));
        inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).cloneInContext(ctx);
    }

    /**
     * Nothing is notified here, so callers call notifyDataSetChanged; a caller still holding the
     * previous list finds it emptied.
     */
    public void setData(List<MessageItem> list1) {
        if (list != null) {
            list.clear();
        }
        this.list = list1;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MessageItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageItem item = getItem(position);
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.news_list_item, null);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.msg_title);
            holder.tvContent = (TextView) convertView.findViewById(R.id.msg_content);
            holder.ivIsRead = (ImageView) convertView.findViewById(R.id.msg_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvTitle.setText(item.getNtitle());
        holder.tvContent.setText(item.getNabstract());
        // Resetting the icon on every bind keeps a recycled row from showing the previous
        // message's icon.
        holder.ivIsRead.setBackgroundResource(R.drawable.msg_isread);

        // Each getList call reads the whole table again, and it runs in the if, in each loop check
        // and in each comparison; any stored row with an equal nid switches the icon to msg_icon,
        // and the shown item's nid must be non-null.
        if (getList() != null && getList().size() > 0) {
            for (int i = 0; i < getList().size(); i++) {
                if (item.getNid().equals(getList().get(i).getNid())) {
                    holder.ivIsRead.setBackgroundResource(R.drawable.msg_icon);
                }
            }
        } else {
            holder.ivIsRead.setBackgroundResource(R.drawable.msg_isread);
        }

        return convertView;
    }

    /**
     * 查找已阅读信息
     *
     * @return
     */
    private List<MessageItem> findIsReadNews() {
        List<MessageItem> messageItems = new ArrayList<MessageItem>();
        // FinalDb.create opens the database for this context, and findAll returns every stored
        // MessageItem row.
        FinalDb db = FinalDb.create(context);
        messageItems = db.findAll(MessageItem.class);
        return messageItems;
    }

    /**
     * 将查询到的数据赋值到list容器
     *
     * @return
     */
    private List<MessageItem> getList() {
        List<MessageItem> _lists = new ArrayList<MessageItem>();
        _lists.addAll(findIsReadNews());
        return _lists;
    }

    class ViewHolder {
        TextView tvTitle;
        TextView tvContent;
        ImageView ivIsRead;
    }

}
