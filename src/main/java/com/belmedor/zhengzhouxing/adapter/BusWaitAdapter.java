/*
 * Adapter for a ListView that draws one bus line's stations in order, each row with a
 * road-condition-coloured connector, detour labels, icons for buses at that station and, on the
 * selected row only, a panel of actions. BusWaitActivity owns the adapter and pushes live data
 * through setBusStateList, setRaoxingList, setRoadCondition and setSpeakingType, each of which
 * redraws the list. The 1-based selectPosition is shared state: tapping a station name sets it,
 * getView opens the panel on the matching row, and the panel's click handlers read it. Panel
 * actions toggle local FinalDb records for boarding alarms and saved waits, open other activities,
 * or post statistics to the server.
 */
package com.belmedor.zhengzhouxing.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.supermap.android.maps.Point2D;
import com.belmedor.zhengzhouxing.AppContext;
import com.belmedor.zhengzhouxing.activity.AlarmInsertActivity;
import com.belmedor.zhengzhouxing.activity.BusDetailActivity;
import com.belmedor.zhengzhouxing.activity.BusWaitActivity;
import com.belmedor.zhengzhouxing.activity.BusWaitTimeActivity;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.activity.StationDetailActivity;
import com.belmedor.zhengzhouxing.base.BaseDialog;
import com.belmedor.zhengzhouxing.info.AlarmGetonInfo;
import com.belmedor.zhengzhouxing.info.BusState;
import com.belmedor.zhengzhouxing.info.BusWaitInfo;
import com.belmedor.zhengzhouxing.info.LineStationInfo;
import com.belmedor.zhengzhouxing.info.RaoXing;
import com.belmedor.zhengzhouxing.info.SpecialLineInfo;
import com.belmedor.zhengzhouxing.service.AlarmGeton;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.LocationUtil;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.StringUtils;
import com.belmedor.zhengzhouxing.util.ViewUtil;
import com.belmedor.zhengzhouxing.util.WGSTOGCJ02;
import com.belmedor.zhengzhouxing.view.FocusedTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BusWaitAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private String lineName = "";
    private int isUpDown;
    private String lineNo;
    /**
     * The owning activity; besides being the Context, its finalDb, isspeaking and
     * station-selection methods are used directly by row handlers.
     */
    private BusWaitActivity context;
    private ArrayList<LineStationInfo> stationlist;
    /**
     * Live bus positions; getView tolerates null here because setBusStateList stores the caller's
     * list as given, without copying it.
     */
    private List<BusState> busStateList = new ArrayList<BusState>();
    /**
     * Detour ranges, copied entry by entry in setRaoxingList so later changes to the caller's list
     * do not reach the adapter.
     */
    private List<RaoXing> raoxingzhandianList = new ArrayList<RaoXing>();
    /**
     * 1-based number of the selected station, compared with position + 1 in getView; the row whose
     * number matches shows the action panel and the speaker icon.
     */
    private Integer selectPosition;
    /**
     * Chooses the lit or plain speaker image on the selected row; changed only through
     * setSpeakingType.
     */
    private boolean speaking = false;
    /**
     * One colour per row, indexed by list position and read in getView as lineColors[position].
     */
    private int[] lineColors;// 保存路况颜色
    /**
     * True shows the arrival-time button in the panel and hides the collect button; false does the
     * reverse.
     */
    boolean isShowTime = false;

    public BusWaitAdapter(String linename, String lineNo, int updown,
            ArrayList<LineStationInfo> list, Integer selectPosition, BusWaitActivity context,
            boolean isShowTime) {
        this.lineName = linename;
        this.lineNo = lineNo;
        this.isUpDown = updown;
        this.context = context;
        this.selectPosition = selectPosition;
        this.isShowTime = isShowTime;
        this.setList(list);
        // The colour array is sized once from the constructor's list; a later setList with more
        // stations than this would make getView index past its end.
        lineColors = new int[list.size()];
        for (int i = 0; i < lineColors.length; i++) {
            // Every connector starts in the theme colour until setRoadCondition overrides
            // individual entries.
            lineColors[i] = this.context.getResources().getColor(R.color.theme_color);
        }
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Null is replaced by an empty list so getCount and getView never see a null station list.
     */
    public void setList(ArrayList<LineStationInfo> list) {
        if (list != null) {
            this.stationlist = list;
        } else {
            this.stationlist = new ArrayList<LineStationInfo>();
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.stationlist.size();
    }

    @Override
    public LineStationInfo getItem(int position) {
        return stationlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup arg2) {

        ViewHolder viewHolder;
        // Row views are recycled, so everything set below must be reset on each call; otherwise a
        // reused row would keep the previous station's state.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.adapter_buswaitresult, null);
            viewHolder = new ViewHolder();
            viewHolder.stationName = (FocusedTextView) contentView.findViewById(R.id.station_name);
            viewHolder.stationNo = (TextView) contentView.findViewById(R.id.station_no);
            viewHolder.shixian = (ImageView) contentView.findViewById(R.id.shixian);
            viewHolder.laba = (ImageView) contentView.findViewById(R.id.laba);
            viewHolder.linearLayout = (LinearLayout) contentView.findViewById(R.id.linnerlayout);
            viewHolder.linearlayout2 = contentView.findViewById(R.id.linearlayout2);
            viewHolder.linner_onstation = (LinearLayout) contentView
                    .findViewById(R.id.linner_onstation);
            viewHolder.tv_geton = (TextView) contentView.findViewById(R.id.tv_geton);
            viewHolder.tv_getoff = (TextView) contentView.findViewById(R.id.tv_getoff);
            viewHolder.txt_time = (TextView) contentView.findViewById(R.id.txt_time);
            viewHolder.tv_collect = (TextView) contentView.findViewById(R.id.tv_collect);
            viewHolder.tv_line = (TextView) contentView.findViewById(R.id.tv_line);
            contentView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) contentView.getTag();
        }

        if (isShowTime) {
            viewHolder.txt_time.setVisibility(View.VISIBLE);
            viewHolder.tv_collect.setVisibility(View.GONE);
        } else {
            viewHolder.txt_time.setVisibility(View.GONE);
            viewHolder.tv_collect.setVisibility(View.VISIBLE);
        }
        viewHolder.shixian.setBackgroundColor(lineColors[position]);

        // The connector is hidden only on the last row, since nothing follows the final station;
        // for 10 stations, position 9 gets INVISIBLE.
        int visible = stationlist.size() == position + 1 ? View.INVISIBLE : View.VISIBLE;
        final LineStationInfo stationInfo = getItem(position);
        // Overwrites the station number with its 1-based list position as text, for example "3"
        // for position 2; saveQueryStation later sends this value as labelNo.
        stationInfo.stationNo = (position + 1) + "";
        viewHolder.shixian.setVisibility(visible);
        viewHolder.stationName.setText(stationInfo.getStationName());
        viewHolder.stationNo.setText(stationInfo.stationNo);
        viewHolder.stationName.setTextColor(ContextCompat.getColor(context, R.color.black));
        // Selecting a station redraws the list first, so the panel moves to the tapped row, then
        // clears the activity's speaking flag and lets it refresh the waiting message and send the
        // chosen station.
        viewHolder.stationName.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                context.setStationNum(position + 1);
                selectPosition = position + 1;
                BusWaitAdapter.this.notifyDataSetChanged();
                context.isspeaking = false;
                context.updateBuswaitingMsg();
                context.sendLineStation();
            }
        });

        // 绕行判断
        for (final RaoXing raoXing : raoxingzhandianList) {
            // Detour ranges are 1-based and inclusive on both ends: a range 4 to 6 marks positions
            // 3, 4 and 5. When several ranges cover one row, the last match in the list sets the
            // final label and click handler.
            if (position + 1 >= raoXing.getStart_label_no()
                    && position + 1 <= raoXing.getEnd_label_no()) {
                String type = raoXing.getOff_bus_type();
                // An empty type or "A" adds one suffix to the name, "B" or "C" the other; any
                // other type keeps the plain name but still greys it and replaces the click
                // handler.
                if (StringUtils.isEmptyString(type) || "A".equals(type)) {
                    viewHolder.stationName.setText(stationInfo.getStationName() + " (全线绕行)");
                } else if ("B".equals(type) || "C".equals(type)) {
                    viewHolder.stationName.setText(stationInfo.getStationName() + " (部分绕行)");
                }

                viewHolder.stationName
                        .setTextColor(ContextCompat.getColor(context, R.color.dark_gray));
                // On a detoured station, tapping the name no longer selects it; it records the
                // query on the server and shows the detour's text in a dialog.
                viewHolder.stationName.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        saveQueryStation(stationInfo);
                        BaseDialog dialog = BaseDialog.getDialog(context, "提示",
                                raoXing.getOff_line_string(), "关闭",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        // The dialog's message view is enlarged to 20dp before showing so the
                        // detour description is easier to read.
                        dialog.mHtvMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                        dialog.show();
                    }
                });

            }
        }

        // 当前选中位置显示到站时间
        if (selectPosition == position + 1) {
            setTvgetonState(viewHolder.tv_geton, stationInfo.getStationName());
            setTvCollectState(viewHolder.tv_collect, stationInfo.getStationName());
            viewHolder.stationName
                    .setTextColor(ContextCompat.getColor(context, R.color.theme_color));
            // One listener serves all five panel buttons and dispatches on the clicked view's id;
            // it holds this row's collect and boarding views so it can swap their icons after a
            // toggle.
            MyclickListener listener = new MyclickListener(viewHolder.tv_geton,
                    viewHolder.tv_collect, stationInfo);
            viewHolder.tv_geton.setOnClickListener(listener);
            viewHolder.tv_getoff.setOnClickListener(listener);
            viewHolder.txt_time.setOnClickListener(listener);
            viewHolder.tv_collect.setOnClickListener(listener);
            viewHolder.tv_line.setOnClickListener(listener);
            viewHolder.linearlayout2.setVisibility(View.VISIBLE);
            viewHolder.laba.setVisibility(View.VISIBLE);
            viewHolder.laba.setImageResource(
                    speaking ? R.drawable.laba_light : R.drawable.icon_laba);
            viewHolder.laba.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    context.speakMessage();

                }
            });
        } else {
            viewHolder.linearlayout2.setVisibility(View.GONE);
            viewHolder.laba.setVisibility(View.GONE);
        }

        // Both bus containers are emptied first because recycled rows would otherwise keep bus
        // icons from the station they showed before.
        viewHolder.linner_onstation.removeAllViews();
        viewHolder.linearLayout.removeAllViews();

        if (busStateList != null && busStateList.size() > 0) {
            for (final BusState busState : busStateList) {
                // labelNo is 1-based, so a bus with labelNo 4 is drawn on the row at position 3.
                if ((busState.labelNo - 1) == position) {
                    // 设置绕行
                    View view = null;
                    // A detour state (away == 2) takes priority over being in the station; only
                    // buses with neither get a load icon.
                    if (busState.away == 2) {
                        view = ViewUtil.getView("", context, R.drawable.bus_raoxing);
                    } else if (busState.onStation == 1) {
                        // 进站
                        view = ViewUtil.getView("", context, R.drawable.bus_jinzhan);
                    } else {
                        // 非特殊线路
                        if (!SpecialLineInfo.specialLine.contains(lineNo)) {
                            // Lines outside SpecialLineInfo.specialLine always show the plain icon
                            // without a number.
                            view = ViewUtil.getView("", context, R.drawable.bus_nor);
                        } else {
                            // 舒适
                            if (busState.fullRate > 5) {
                                view = ViewUtil.getView(busState.fullRate + "", context,
                                        R.drawable.bus_shushi);
                            }
                            // 正常
                            else if (busState.fullRate <= 5 && busState.fullRate > 2) {
                                view = ViewUtil.getView(busState.fullRate + "", context,
                                        R.drawable.bus_zhengchang);
                            }
                            // 爆满
                            else if (busState.fullRate <= 2 && busState.fullRate > 0) {
                                view = ViewUtil.getView(busState.fullRate + "", context,
                                        R.drawable.bus_baoman);
                            } else if (busState.fullRate <= 0) {
                                // A fullRate of 0, or a negative (unknown) one, is shown as the
                                // normal icon labelled "5".
                                view = ViewUtil.getView("5", context, R.drawable.bus_zhengchang);
                            }
                        }

                    }

                    view.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 跳转到车辆详情
                            Intent intent = new Intent(context, BusDetailActivity.class);
                            ArrayList<String> stationNames = new ArrayList<String>();
                            for (LineStationInfo stationInfo : stationlist) {
                                stationNames.add(stationInfo.getStationName());
                            }
                            intent.putExtra("lineName", lineName);
                            // The direction text joins the first and last station names with a
                            // full-width arrow sign.
                            intent.putExtra("orientation",
                                    stationlist.get(0).getStationName() + "＞" + stationlist
                                            .get(stationlist.size() - 1).getStationName());
                            intent.putExtra("busNum", busState.busNo + "");
                            // Offset between the selected station and the bus: with selectPosition
                            // 8 and labelNo 5 this sends 8 - 1 - 5 = 2.
                            intent.putExtra("groupPos",
                                    BusWaitAdapter.this.selectPosition - 1 - busState.labelNo);
                            intent.putExtra("speed", busState.speed);
                            intent.putStringArrayListExtra("stations", stationNames);
                            context.startActivity(intent);
                        }
                    });
                    // on station
                    if (busState.onStation == 1) {
                        viewHolder.linner_onstation.addView(view);
                    }
                    // traival
                    else {

                        viewHolder.linearLayout.addView(view);
                    }

                }
            }

        }

        return contentView;
    }

    class ViewHolder {
        FocusedTextView stationName;
        TextView stationNo;
        ImageView shixian;
        ImageView laba;
        LinearLayout linearLayout;
        LinearLayout linner_onstation;
        TextView tv_geton;
        TextView tv_getoff;
        TextView txt_time;
        TextView tv_collect;
        TextView tv_line;
        View linearlayout2;

    }

    public void setBusStateList(List<BusState> busStateList) {
        this.busStateList = busStateList;
        this.notifyDataSetChanged();
    }

    /**
     * Click handler for the selected row's panel; it is created anew on every getView for that
     * row, so it always holds the current row's views and station.
     */
    class MyclickListener implements OnClickListener {
        LineStationInfo stationInfo;
        private TextView tv_geton;
        private TextView tv_collect;

        public MyclickListener(TextView tv_geton, TextView tv_collect, LineStationInfo stationInfo) {
            this.tv_geton = tv_geton;
            this.tv_collect = tv_collect;
            this.stationInfo = stationInfo;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_geton:
                    alarmAddOrRemove(tv_geton, stationInfo);
                    break;
                case R.id.tv_getoff:
                    // The anonymous Intent subclass fills its extras in an instance initializer;
                    // the whole station list is passed, with alarmflag set to 1.
                    context.startActivity(new Intent(context, AlarmInsertActivity.class) {
                        {
                            putExtra("alarmflag", 1);
                            putExtra("stations", stationlist);
                        }
                    });
                    break;
                case R.id.txt_time:
                    context.startActivity(new Intent(context, BusWaitTimeActivity.class) {
                        {
                            putExtra("stationName", stationInfo.getStationName());
                            // Sends the selected station number rather than the station id,
                            // converted to text like the other extras here.
                            putExtra("stationNo", selectPosition + "");
                            putExtra("lineNo", lineNo);
                            putExtra("lineName", lineName);
                            putExtra("isUpDown", isUpDown + "");

                        }
                    });
                    break;
                case R.id.tv_collect:
                    alarmCollectAddOrRemove(tv_collect, stationInfo);
                    break;
                case R.id.tv_line:
                    Intent intent = new Intent(context, StationDetailActivity.class);
                    intent.putExtra("currentTime", System.currentTimeMillis());
                    intent.putExtra("name", stationInfo.getStationName());
                    intent.putExtra("stationId", stationInfo.getStationId());
                    context.startActivity(intent);
                    break;
            }

        }

    }

    /**
     * Stores the speaking state and redraws so the selected row's speaker image matches it.
     */
    public void setSpeakingType(Boolean isSpeaking) {
        this.speaking = isSpeaking;
        this.notifyDataSetChanged();

    }

    public void setRaoxingList(List<RaoXing> raoxingList) {
        raoxingzhandianList.clear();
        for (RaoXing raoXing : raoxingList) {
            raoxingzhandianList.add(raoXing);
        }

        this.notifyDataSetChanged();
    }

    private JSONObject roadCondition;

    /**
     * Each JSON entry gives a label_no used directly as the index into lineColors and a speed read
     * as text and parsed as an integer: 1 sets red, 2 orange, 3 the theme colour, and any other
     * value leaves that entry as it was. roadCondition ends holding the last entry processed.
     */
    public void setRoadCondition(JSONArray jsonArray) {
        for (int i = 0, j = jsonArray.length(); i < j; i++) {
            roadCondition = jsonArray.optJSONObject(i);
            switch (Integer.valueOf(roadCondition.optString("speed"))) {
                case 1:
                    lineColors[roadCondition.optInt("label_no")] = context.getResources()
                            .getColor(R.color.red);
                    break;
                case 2:
                    lineColors[roadCondition.optInt("label_no")] = context.getResources()
                            .getColor(R.color.orange);
                    break;
                case 3:
                    lineColors[roadCondition.optInt("label_no")] = context.getResources()
                            .getColor(R.color.theme_color);
                    break;
                default:
                    break;
            }

        }
        notifyDataSetChanged();
    }

    /**
     * Drops every detour range so the next redraw shows plain station names and the normal name
     * click.
     */
    public void clearRaoxingList() {
        raoxingzhandianList.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Toggles a saved wait for this station: if a matching record exists it is deleted, otherwise
     * the record is reported to the server and saved, and the icon on tv flips to match. A record
     * is matched by line name, station name and the line's last station, so the same stop on the
     * other direction counts as a separate entry.
     */
    public void alarmCollectAddOrRemove(TextView tv, final LineStationInfo stationInfo) {

        BusWaitInfo busWaitInfo = new BusWaitInfo();
        busWaitInfo.setStationName(stationInfo.getStationName());
        // BusWaitInfo's station number field receives the station id, while the 1-based list
        // position goes into stationNum.
        busWaitInfo.setStationNo(stationInfo.getStationId());
        busWaitInfo.setEndStationName(stationlist.get(stationlist.size() - 1).getStationName());
        busWaitInfo.setLineNo(lineNo);
        busWaitInfo.setLinename(lineName);
        busWaitInfo.setIsUpDown(isUpDown);
        // indexOf relies on LineStationInfo equality; a station not found in the list would give
        // -1 and so a stationNum of 0.
        busWaitInfo.setStationNum(stationlist.indexOf(stationInfo) + 1);

        if (collectSaved(stationInfo.getStationName())) {// 已经保存过点击后就删除信息
            // The delete uses the same three fields as collectSaved, so it removes exactly the
            // records that made the check true, including any duplicates.
            context.finalDb.deleteByWhere(BusWaitInfo.class,
                    "linename ='" + escapeSql(busWaitInfo.getLinename()) + "' and stationName='"
                            + escapeSql(busWaitInfo.getStationName()) + "' and endStationName='"
                            + escapeSql(busWaitInfo.getEndStationName()) + "'");
            Drawable drawable = context.getResources().getDrawable(R.drawable.bsw_b_collect_uncheck);
            // setCompoundDrawables draws with the drawable's current bounds, so they are set to
            // its minimum size first; without this the icon would not show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv.setCompoundDrawables(null, drawable, null, null);

        } else {// 未保存过点击后保存该信息
            // The server report is sent before the local save and does not wait for a reply, so a
            // failed request still leaves the record saved.
            sendWaitAttention(busWaitInfo);
            FinalDb.create(context).save(busWaitInfo);
            Drawable drawable = context.getResources()
                    .getDrawable(R.drawable.bsw_b_collect_checked);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv.setCompoundDrawables(null, drawable, null, null);
        }
    }

    /**
     * Toggles a boarding alarm for this station, keyed by line name, station name and direction:
     * an existing alarm is removed through AlarmGeton, otherwise a new one is added and the icon
     * on tv changes to match.
     */
    public void alarmAddOrRemove(TextView tv, final LineStationInfo stationInfo) {

        AlarmGetonInfo geton = new AlarmGetonInfo();
        geton.setStationName(stationInfo.getStationName());
        geton.setLineName(lineName);
        geton.setStationCount(1); // 默认前一站提醒
        geton.setIsUpDown(isUpDown);
        geton.setStationNum(stationlist.indexOf(stationInfo) + 1);
        geton.setOrientationInfo(stationlist.get(stationlist.size() - 1).getStationName());
        // New alarms cover the whole day, 00:00 to 23:59, and start switched on.
        geton.setStartTime("00:00");
        geton.setEndTime("23:59");
        geton.setAlarmSwitch(true);

        if (isSavedGetOn(lineName, stationInfo.getStationName(), isUpDown)) {// 已经保存过点击后就停止提醒并删除信息
            AlarmGeton.getAlarmManager(context).removeAlarm(geton.getStationName(),
                    geton.getLineName(), geton.getIsUpDown());

            Drawable drawable = context.getResources().getDrawable(R.drawable.bsw_b_geton_uncheck);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv.setCompoundDrawables(null, drawable, null, null);

        } else {// 未保存过提醒信息点击后添加该提醒

            AlarmGeton.getAlarmManager(context).addNewAlarm(geton);

            Drawable drawable = context.getResources()
                    .getDrawable(R.drawable.bsw_b_geton_checked);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv.setCompoundDrawables(null, drawable, null, null);
        }
    }

    /**
     * Shows the checked or unchecked boarding icon depending on whether a matching alarm record
     * exists; called on every redraw of the selected row.
     */
    public void setTvgetonState(TextView v, String stationName) {
        Drawable drawable = context.getResources()
                .getDrawable(isSavedGetOn(lineName, stationName, isUpDown)
                        ? R.drawable.bsw_b_geton_checked
                        : R.drawable.bsw_b_geton_uncheck);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        v.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * Shows the checked or unchecked collect icon depending on collectSaved, so the panel reflects
     * the database each time it is drawn.
     */
    public void setTvCollectState(TextView v, String stationName) {
        Drawable drawable = context.getResources()
                .getDrawable(collectSaved(stationName)
                        ? R.drawable.bsw_b_collect_checked
                        : R.drawable.bsw_b_collect_uncheck);

        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        v.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * True when at least one saved wait matches this line, station and terminal; the terminal is
     * read as the name of the last station in the current list.
     */
    private boolean collectSaved(String stationName) {
        List<BusWaitInfo> waits = context.finalDb.findAllByWhere(
                BusWaitInfo.class,
                "linename ='" + escapeSql(lineName) + "' and stationName='" + escapeSql(stationName)
                        + "' and endStationName='"
                        + escapeSql(stationlist.get(stationlist.size() - 1).getStationName()) + "'");
        return waits.size() > 0;
    }

    /**
     * Returns false when the query yields null or an empty list and true for one or more matching
     * alarms.
     */
    private boolean isSavedGetOn(String lineName, String stationName, int isUpDown) {
        List<AlarmGetonInfo> list = context.finalDb.findAllByWhere(
                AlarmGetonInfo.class,
                "lineName ='" + escapeSql(lineName) + "' and stationName='" + escapeSql(stationName)
                        + "' and isUpDown=" + isUpDown);
        // isUpDown is added to the query as a bare number, so only the two names need quoting and
        // escaping.
        return list == null || list.size() <= 0 ? false : true;

    }

    // 转义 SQL 字符串中的单引号
    private static String escapeSql(String value) {
        // Doubling each single quote keeps a name inside its SQL literal: a name like O'Brien
        // becomes O''Brien. A null value stays null and is then joined into the query as the text
        // "null".
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Posts a saved wait to the statistics endpoint together with the current location and
     * district taken from LocationUtil's shared fields; success and failure are only logged.
     */
    private void sendWaitAttention(BusWaitInfo busWaitInfo) {
        // The stored GCJ-02 point is converted with WGSTOGCJ02.huoXing2GPS, and its x and y are
        // sent as longitude and latitude.
        Point2D p = WGSTOGCJ02.huoXing2GPS(LocationUtil.geoPointGCJ02);
        AjaxParams params = new AjaxParams();
        params.put("lng", p.x + "");
        params.put("lat", p.y + "");
        params.put("districtName", LocationUtil.districtName);

        params.put("lineName", busWaitInfo.getLinename());
        params.put("lineNo", busWaitInfo.getLineNo());
        params.put("stationName", busWaitInfo.getStationName());
        params.put("stationNo", busWaitInfo.getStationNo());
        params.put("isUpDown", busWaitInfo.getIsUpDown() + "");
        params.put("stationNum", busWaitInfo.getStationNum() + "");
        params.put("type", "0");

        AppContext.printLogTest("统计url_sendWaitAttention参数:" + params.toString());
        HttpUtils.getSington(context).post(ServerURL.url_sendWaitAttention, params,
                new HttpUtils.ResultCallBack() {

                    @Override
                    public void onSuccess(Object result) {
                        AppContext.printLogTest("统计url_sendWaitAttention成功");

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailure(Throwable error, int errorNo, String strMsg) {
                        AppContext.printLogTest("统计url_sendWaitAttention失败");

                    }
                });
    }

    /**
     * 车站被查询记录
     */
    public void saveQueryStation(LineStationInfo stationInfo) {
        // gcj2wgs returns a map whose "lon" and "lat" entries become the point's x and y; these
        // are then sent as lng and lat.
        Map<String, Double> average = WGSTOGCJ02.gcj2wgs(LocationUtil.geoPointGCJ02.x,
                LocationUtil.geoPointGCJ02.y);
        Point2D p = new Point2D(average.get("lon"), average.get("lat"));

        String imei = StringUtils.getDeviceId(context);
        AjaxParams params = new AjaxParams();
        params.put("imei", imei);
        params.put("lat", p.y + "");
        params.put("lng", p.x + "");
        params.put("lineNo", lineNo);
        params.put("updown", isUpDown + "");
        // labelNo is the 1-based position that getView wrote into stationNo, so this call only
        // sends a useful value after the row has been drawn.
        params.put("labelNo", stationInfo.stationNo);
        params.put("stationId", stationInfo.getStationId());
        params.put("stationName", stationInfo.getStationName());

        AppContext.printLogTest("统计url_saveQueryStation参数:" + params.getParamString());
        // The post does not wait for a reply, and failures are ignored, so the detour dialog opens
        // whether or not the request succeeds.
        HttpUtils.getSington(context).post(ServerURL.url_saveQueryStation, params,
                new HttpUtils.ResultCallBack() {

                    @Override
                    public void onSuccess(Object result) {
                        AppContext.printLogTest("统计url_saveQueryStation成功");

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailure(Throwable error, int errorNo, String strMsg) {

                    }
                });
    }

}
