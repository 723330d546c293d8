/*
 * Lists candidate stations for a bus-wait watch and lets the user add one. Tapping a row first
 * checks the locally stored watches: at most five, and no duplicate line, station and end station.
 * It then opens a tag dialog. Choosing a tag saves the record with FinalDb, reports it to the
 * server through sendWaitAttention, and finishes the hosting Activity shortly after. The Activity
 * passed in is used for inflating rows, database access and the dialog, and it is the one closed
 * at the end.
 */
package com.belmedor.zhengzhouxing.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.supermap.android.maps.Point2D;
import com.belmedor.zhengzhouxing.AppContext;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.dialog.SimpleListDialog;
import com.belmedor.zhengzhouxing.info.BusWaitInfo;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.LocationUtil;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.WGSTOGCJ02;

import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxParams;

/**
 * 增加关注
 */
public class BusWaitAddAdapter extends BaseAdapter {
    /**
     * Rows are shown in this order. getCount, getItem and click handling all index into this list
     * directly, so it should not change under the adapter without a refresh.
     */
    private List<BusWaitInfo> infos;
    Activity context;

    public BusWaitAddAdapter(Activity context, List<BusWaitInfo> infos) {
        this.context = context;
        this.infos = infos;
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The row is inflated without a parent. The holder stored as its tag lets recycled
            // rows skip the findViewById lookup.
            convertView = View.inflate(context, R.layout.adapter_buswait_add, null);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.textView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvTitle.setText(infos.get(position).getStationName());
        // A new listener is set on every bind because a recycled row may still carry a listener
        // that captured an older position.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The limit test compares the total count of stored BusWaitInfo rows with five, so
                // an add is refused while exactly five are saved.
                if (FinalDb.create(context).findAll(BusWaitInfo.class).size() == 5) {
                    Toast.makeText(context, "候车关注不能超过五个", Toast.LENGTH_SHORT).show();
                    return;
                }
                final BusWaitInfo bean = infos.get(position);

                // isSaved matches line name, station name and end station together, so the same
                // station on another line or toward another terminus can still be added.
                if (isSaved(bean)) {
                    Toast.makeText(context, "已添加", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    final SimpleListDialog mDialog = new SimpleListDialog(context);
                    mDialog.setTitle("设置标签");
                    mDialog.setTitleLineVisibility(View.GONE);
                    // Tag choices come from the busWaitInfotag string array, and the dialog index
                    // below maps straight into this array.
                    final String[] strs = context.getResources().getStringArray(R.array.busWaitInfotag);
                    mDialog.setAdapter(new SimpleListDialogAdapter(context, strs));
                    mDialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {

                        @Override
                        public void onItemClick(int position) {
                            bean.setTag(strs[position]);
                            FinalDb.create(context).save(bean);
                            Toast.makeText(context, "添加关注成功,可在候车关注中查看", Toast.LENGTH_SHORT).show();
                            sendWaitAttention(bean);
                            // Closing the dialog and finishing the Activity are posted 100 ms
                            // later on a Handler tied to the current thread's looper, after the
                            // toast and the upload have been started.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    mDialog.cancel();
                                    context.finish();
                                }
                            }, 100);

                        }
                    });
                    mDialog.show();

                }
            }
        });
        return convertView;

    }

    class ViewHolder {
        TextView tvTitle;
    }



    /**
     * Builds form parameters from the shared LocationUtil position and the watched record, then
     * posts them to url_sendWaitAttention. The result is only logged, so a failed upload leaves
     * the local save in place.
     */
    private void sendWaitAttention(BusWaitInfo busWaitInfo) {
        // The point held by LocationUtil is passed through huoXing2GPS before sending; x becomes
        // lng and y becomes lat.
        Point2D point2D = WGSTOGCJ02.huoXing2GPS(LocationUtil.geoPointGCJ02);
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("lng", "" + point2D.x);
        ajaxParams.put("lat", "" + point2D.y);
        ajaxParams.put("districtName", LocationUtil.districtName);
        ajaxParams.put("lineName", busWaitInfo.getLinename());
        ajaxParams.put("lineNo", busWaitInfo.getLineNo());
        ajaxParams.put("stationName", busWaitInfo.getStationName());
        ajaxParams.put("stationNo", busWaitInfo.getStationNo());
        ajaxParams.put("isUpDown", busWaitInfo.getIsUpDown() + "");
        ajaxParams.put("stationNum", busWaitInfo.getStationNum().intValue() + "");
        // A fixed type of "0" accompanies every request from this adapter.
        ajaxParams.put("type", "0");
        AppContext.printLogTest("统计url_sendWaitAttention参数:" + ajaxParams.toString());
        HttpUtils.getSington(context).post(ServerURL.url_sendWaitAttention,
                ajaxParams, new HttpUtils.ResultCallBack() {
                    @Override
                    public void onSuccess(Object t) {
                        AppContext.printLogTest("统计url_sendWaitAttention成功");
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailure(Throwable t, int statusCode, String strMsg) {
                        AppContext.printLogTest("统计url_sendWaitAttention失败");
                    }
                });
    }

    /**
     * Queries FinalDb with a WHERE clause built by string concatenation, so each value goes
     * through escapeSql first. Any matching row means the record already exists.
     */
    private boolean isSaved(BusWaitInfo bean) {
        FinalDb finalDb = FinalDb.create(context);
        //三个值完全一样才是同一对象
        String linename = escapeSql(bean.getLinename());
        String stationName = escapeSql(bean.getStationName());
        String endStationName = escapeSql(bean.getEndStationName());
        List<BusWaitInfo> infos = finalDb.findAllByWhere(BusWaitInfo.class, "linename ='" + linename + "' and stationName="
                + "'" + stationName + "' and endStationName=" + "'" + endStationName + "'");
        if (infos.size() > 0) {
            return true;
        }
        return false;
    }

    // 转义单引号，避免拼接到SQL条件中出错
    private static String escapeSql(String value) {
        // Example: A'B becomes A''B and stays one string literal inside the quoted condition; null
        // is returned as null.
        return value == null ? null : value.replace("'", "''");
    }
}
