/*
 * Fetches the feedback messages sent from this device and lists each one with its reply. onCreate
 * reads the device id, then getgetMyMsg posts it to the server behind a progress dialog;
 * pull-to-refresh calls the same method without the dialog. The success callback parses the JSON
 * body into FeedBackInfo objects, swaps them into datas, and creates or refreshes DataListAdapter,
 * which reads datas on every call. Both callbacks stop the refresh spinner and close the dialog
 * when this call opened it.
 */
package com.belmedor.zhengzhouxing.activity;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class YDHMYFeedBackActivity extends BaseActivity implements View.OnClickListener {
    ListView list_view;
    DataListAdapter adapter;
    /**
     * Starts empty and is replaced whole by each non-empty server reply; the adapter reads this
     * field directly instead of keeping its own copy.
     */
    List<FeedBackInfo> datas = new ArrayList<FeedBackInfo>();
    String imei = null;
    ProgressDialog progressdialog;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressdialog = new ProgressDialog(this);
        progressdialog.setMessage("加载中,请稍后...");
        // The user cannot dismiss the dialog, so only the request callbacks close it.
        progressdialog.setCancelable(false);
        ActivityStackControlUtil.setMyTheme(this);
        setContentView(R.layout.activity_ydh_myfeedback);
        list_view = (ListView) findViewById(R.id.list_view);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3,
                R.color.swipe_color_4);
        findViewById(R.id.btn_back).setOnClickListener(this);
        //处理刷新样式
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        // true lets the spinner scale while it is dragged; 150 is the end offset in pixels.
        swipeRefreshLayout.setProgressViewEndTarget(true, 150);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getgetMyMsg(false);
            }
        });
        // imei must be set before the first request, because it is the only parameter the request
        // sends.
        imei = StringUtils.getDeviceId(this);
        getgetMyMsg(true);
        transparentStateBar(this);
    }

    /**
     * showDialog is true for the first load and false for pull-to-refresh, where the swipe spinner
     * already shows progress.
     */
    private void getgetMyMsg(final boolean showDialog) {
        if (showDialog) {
            progressdialog.show();
        }
        AjaxParams params = new AjaxParams();
        params.put("imei", imei);
        HttpUtils.getSington(this).post(ServerURL.url_getMyMsg,
                params, new HttpUtils.ResultCallBack() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        // Checking showDialog means a refresh never closes a dialog that another
                        // call opened.
                        if (showDialog && progressdialog != null && progressdialog.isShowing())
                            progressdialog.dismiss();
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        if (showDialog && progressdialog != null && progressdialog.isShowing())
                            progressdialog.dismiss();
                        swipeRefreshLayout.setRefreshing(false);
                        Gson gson = new Gson();
                        // The body must be a JSON array of objects; Gson fills time, msg and reply
                        // by matching field names.
                        List<FeedBackInfo> list = gson.fromJson(obj.toString(), new TypeToken<List<FeedBackInfo>>() {
                        }.getType());
                        // A null or empty list leaves the rows already on screen untouched.
                        if (list != null && list.size() != 0) {
                            datas = list;
                            // The adapter is created on the first non-empty reply; later replies
                            // only notify it, which works because getCount and getItem read the
                            // replaced datas field.
                            if (adapter == null) {
                                adapter = new DataListAdapter();
                                list_view.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    class DataListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public FeedBackInfo getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FeedBackInfo item = getItem(position);
            View v;
            ViewHolder holder;
            // A new row is inflated and its views cached in a ViewHolder only when no recycled
            // view is given.
            if (convertView == null) {
                holder = new ViewHolder();
                v = View.inflate(context, R.layout.adapter_reply, null);
                holder.txt_dateTime = (TextView) v.findViewById(R.id.txt_time);
                holder.txt_reply = (TextView) v.findViewById(R.id.txt_reply);
                holder.txt_message = (TextView) v.findViewById(R.id.tv_message);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }
            if (!StringUtils.isEmptyString(item.time)) {
                Drawable drawable = getResources().getDrawable(R.drawable.icon_time);
                // setCompoundDrawables needs explicit bounds, so they are set to the drawable's
                // minimum width and height.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.txt_dateTime.setCompoundDrawables(null, null, null, null);
                holder.txt_dateTime.setCompoundDrawables(drawable, null, null, null);
                holder.txt_dateTime.setText(item.time);
            } else {
                // Rows with no time drop the icon and the text, so a recycled row does not keep
                // them from an earlier item.
                holder.txt_dateTime.setCompoundDrawables(null, null, null, null);
                holder.txt_dateTime.setText("");
            }
            // Reply and message get their labels only when they have text, and are blanked
            // otherwise so a recycled row shows none of an earlier item's text.
            if (!StringUtils.isEmptyString(item.reply))
                holder.txt_reply.setText("留言回复: " + item.reply);
            else
                holder.txt_reply.setText("");
            if (!StringUtils.isEmptyString(item.msg))
                holder.txt_message.setText("我的留言: " + item.msg);
            else
                holder.txt_message.setText("");
            return v;
        }

        class ViewHolder {
            TextView txt_dateTime;
            TextView txt_reply;
            TextView txt_message;
        }
    }

    /**
     * Field names match the JSON keys of the server reply, since Gson maps them by name.
     */
    class FeedBackInfo {
        public String time;
        public String msg;
        public String reply;
    }
}
