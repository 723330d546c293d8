/*
 * Lists public-transport plans between two points under four tactics: least time, fewest
 * transfers, least walking and shortest distance. The least-time result arrives in the intent
 * extras. The other three are queried on demand through TrafficTransferUtil and cached in one
 * field per tactic. A radio group picks the tactic, and BusChangeAdapter turns each group name of
 * the chosen result into a TranferShowInfo row. In least-time mode each bound row starts a
 * BusWaitThread that posts two HTTP requests to fill in estimated times. oldCheckedId records the
 * tactic whose plans are on screen, so a failed query can check that radio button again.
 */
package com.belmedor.zhengzhouxing.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.supermap.android.trafficTransferAnalyst.TransferTactic;
import com.belmedor.zhengzhouxing.AppContext;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.info.AllLineInfo;
import com.belmedor.zhengzhouxing.info.BusWaitTime;
import com.belmedor.zhengzhouxing.info.TrafficInfo;
import com.belmedor.zhengzhouxing.info.TransferSortInfo;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.HttpUtils.ResultCallBack;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.TrafficTransferUtil;
import com.belmedor.zhengzhouxing.util.TrafficTransferUtil.PathsResult;
import com.belmedor.zhengzhouxing.util.TrafficTransferUtil.SinglePath;
import com.belmedor.zhengzhouxing.util.TrafficTransferUtil.SolutionsResult;
import com.belmedor.zhengzhouxing.util.TrafficTransferUtil.SolutionsResultCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.belmedor.zhengzhouxing.util.StringUtils.isEmptyString;

/**
 * Only the back button registers this activity as its click listener, so onClick simply finishes
 * it.
 */
public class TransferSolutionsListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds this activity. It is used for the adapter's inflater, the HTTP helper, the progress
     * dialog and toasts.
     */
    protected Context context;
    /**
     * 加载动画
     */
    private ProgressDialog dialog;

    protected ListView listview;
    private RadioGroup radiogroup;
    private TextView txt_gotime;
    TextView txt_msg;

    public TrafficInfo startInfo;
    public TrafficInfo endInfo;

    /**
     * Estimated minutes per bus stop. The initial 2 is always replaced in onCreate by 2.7 or 2.3,
     * depending on the hour of travelTime.
     */
    double stopMin = 2;

    /**
     * Replaced on every initializeData. BusWaitThread callbacks and TranferSort read this field
     * when they run, not the adapter that created them.
     */
    BusChangeAdapter busChangeAdapter;

    /**当前出行时间*/
    String travelTime = TrafficTransferUtil.getTravelTime();

    /**
     * Decides what getView shows in each row and which metric TranferSort sorts by. It is set as
     * soon as a radio button is checked, before any query answers.
     */
    private TransferTactic transferTactic = TransferTactic.LESS_TIME;

    /**
     * One cache per tactic; null means not yet fetched. Only solutionsLessTime starts filled, from
     * the intent.
     */
    TrafficTransferUtil.SolutionsResult solutionsLessTime;
    TrafficTransferUtil.SolutionsResult solutionsLessTransfer;
    TrafficTransferUtil.SolutionsResult solutionsLessWalk;
    TrafficTransferUtil.SolutionsResult solutionsLessDistance;

    /**
     * Id of the radio button whose plans are currently shown. It starts at radio1 and changes only
     * when cached or newly received plans are displayed.
     */
    private int oldCheckedId;
    /** 是否查询地铁线路标记*/
    private Boolean contentSubway;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityStackControlUtil.setMyTheme(this);
        context = this;

        String[] startTimes = travelTime.split(":");

        // Strict bounds: hours 18, 7 and 8 give 2.7 minutes per stop, while 17, 20, 6 and 9 give
        // 2.3. For example, hour 18 passes 17 < 18 < 20, so stopMin is 2.7.
        int startHour = Integer.parseInt(startTimes[0]);
        if ((17 < startHour && startHour < 20) || ((6 < startHour && startHour < 9))) {
            stopMin = 2.7;
        } else {
            stopMin = 2.3;
        }


        setContentView(R.layout.activity_transfer_solutionlist);

        // radio1 is the least-time button, matching the result shown first from the intent.
        oldCheckedId = R.id.radio1;

        // 获取前一个页面传来的数据
        Bundle bundle = getIntent().getExtras();
        contentSubway = bundle.getBoolean("subway");
        // The extra must hold a SolutionsResult. The start and end points come from it, so every
        // later tactic query uses the same endpoints.
        solutionsLessTime = (SolutionsResult) bundle.getSerializable("result");
        startInfo = solutionsLessTime.startInfo;
        endInfo = solutionsLessTime.endInfo;

        // Analytics event "transfer", labelled with the start and end names joined by "--".
        MobclickAgent.onEvent(context, "transfer", solutionsLessTime.startInfo.getName() + "--" + solutionsLessTime.endInfo.getName());

        txt_msg = (TextView) findViewById(R.id.txt_msg);
        txt_gotime = (TextView) findViewById(R.id.txt_gotime);
        // This label calls getTravelTime again rather than reading the travelTime field.
        txt_gotime.setText(TrafficTransferUtil.getTravelTime()+"出发");
        listview = (ListView) findViewById(R.id.listview);
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);

        /**LESS_TIME不需要重新请求后台,直接解析数据即可*/
        initializeData(solutionsLessTime);

        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // check(), which restores the previous tactic, also reports the button it unchecks;
                // that one is neither shown nor queried.
                if (!((RadioButton) group.findViewById(checkedId)).isChecked()) {
                    return;
                }
                //停止查询
                for (BusWaitThread busWaitThread : busWaitThreadList) {
                    busWaitThread.stop();
                }
                for (TranferSort tranferSort : tranferSortThreadList) {
                    tranferSort.stop();
                }

                // A tactic shown from its cache is recorded here; a queried one only when its result
                // arrives, so a failed query checks the previous tactic again.
                switch (checkedId) {
                    // 最小时间 LESS_TIME>LESS_TRANSFER>LESS_WALK>MIN_DISTANCE
                    case R.id.radio1:
                        // Set before querying. If the query fails, check(oldCheckedId) re-enters
                        // this listener and sets the tactic back.
                        transferTactic = TransferTactic.LESS_TIME;

                        // Example: on first entry solutionsLessTime is filled, so returning to
                        // radio1 redisplays it without a request.
                        if (solutionsLessTime == null) {
                            startQuery(startInfo, endInfo, TransferTactic.LESS_TIME, contentSubway, checkedId);
                        } else {
                            oldCheckedId = checkedId;
                            initializeData(solutionsLessTime);
                        }

                        break;
                    // 最少换乘 LESS_TRANSFER
                    case R.id.radio2:
                        // txt_msg is hidden for the other tactics. Only BusWaitThread makes it
                        // visible again, and only while radio1 is the shown tactic.
                        txt_msg.setVisibility(View.GONE);
                        transferTactic = TransferTactic.LESS_TRANSFER;

                        if (solutionsLessTransfer == null) {
                            startQuery(startInfo, endInfo, TransferTactic.LESS_TRANSFER, contentSubway, checkedId);
                        } else {
                            oldCheckedId = checkedId;
                            initializeData(solutionsLessTransfer);
                        }


                        break;
                    // 最少步行 LESS_WALK
                    case R.id.radio3:
                        txt_msg.setVisibility(View.GONE);
                        transferTactic = TransferTactic.LESS_WALK;

                        if (solutionsLessWalk == null) {
                            startQuery(startInfo, endInfo, TransferTactic.LESS_WALK, contentSubway, checkedId);
                        } else {
                            oldCheckedId = checkedId;
                            initializeData(solutionsLessWalk);
                        }

                        break;
                    // 最短距离 MIN_DISTANCE
                    case R.id.radio4:
                        txt_msg.setVisibility(View.GONE);
                        transferTactic = TransferTactic.MIN_DISTANCE;

                        if (solutionsLessDistance == null) {
                            startQuery(startInfo, endInfo, TransferTactic.MIN_DISTANCE, contentSubway, checkedId);
                        } else {
                            oldCheckedId = checkedId;
                            initializeData(solutionsLessDistance);
                        }

                        break;
                }

            }
        });
        findViewById(R.id.btn_back).setOnClickListener(this);
        /*
         * 加载动画，初始化
		 */
        dialog = new ProgressDialog(context);
        dialog.setMessage("查询中,请稍后...");
        dialog.setCancelable(true);

    }

    @Override
    protected void onDestroy() {
        // Cancels pending row lookups so their handlers do not start requests after the activity
        // is gone.
        for (BusWaitThread busWaitThread : busWaitThreadList) {
            busWaitThread.stop();
        }
        for (TranferSort tranferSort : tranferSortThreadList) {
            tranferSort.stop();
        }

        super.onDestroy();
    }

    /**
     * 填充List数据
     *
     * @param solutionsResult
     */
    private void initializeData(SolutionsResult solutionsResult) {

        // A fresh adapter rebuilds its rows and group-name maps from the given result. A null
        // result yields an empty list.
        busChangeAdapter = new BusChangeAdapter(solutionsResult, context);
        listview.setAdapter(busChangeAdapter);

    }

    /**
     * 开始查询
     *
     * @param startInfo
     * @param endInfo
     * @param transferTactic
     */
    private void startQuery(final TrafficInfo startInfo, final TrafficInfo endInfo, TransferTactic transferTactic, Boolean subway, final int checkedId) {
        AppContext.printLog("起始点"+startInfo.getLng()+","+startInfo.getLat());
        AppContext.printLog("结束点"+endInfo.getLng()+","+endInfo.getLat());
        // Stays up until the callback dismisses it; every branch below dismisses it first.
        dialog.show();
        TrafficTransferUtil.excuteTransferAnalyst(context, ServerURL.url_mapTraffic,transferTactic, startInfo,
                endInfo, subway, new SolutionsResultCallBack() {

                    @Override
                    public void onResult(SolutionsResult solutionsResult) {
                        dialog.dismiss();

                        // The service suggests walking instead. The previous button is restored
                        // and the walking map opens unless the activity is finishing. Nothing is
                        // cached, so checking this tactic again queries again.
                        if(solutionsResult!=null&&solutionsResult.suggestWalking){
                            // The listener sees the old id, whose cache is filled, and redisplays
                            // those plans without a request.
                            radiogroup.check(oldCheckedId);
                            if(!isFinishing()){
                                TrafficTransferUtil.openWalkingMapActivity(context, startInfo, endInfo);
                            }
                            return;
                        }

                        if (solutionsResult == null) {
                            // A null result makes the adapter use an empty SolutionsResult, so the
                            // list is emptied until the previous tactic, checked again, shows its
                            // plans.
                            initializeData(null);
                            radiogroup.check(oldCheckedId);//重新选中上一个按钮
                            showShortToast(context.getString(R.string.no_transfer));
                            return;
                        }

                        // Accepted only with at least one group and as many paths entries as group
                        // names. Otherwise the list is emptied and the previous radio button is
                        // restored, which shows its plans again.
                        if(solutionsResult!=null&&solutionsResult.groupNames.size()>=1&&solutionsResult.groupNames.size()==solutionsResult.pathsResults.size()){

                            // oldCheckedId advances only here for queried tactics, so a failure
                            // still points at the last displayed one.
                            oldCheckedId = checkedId;
                            // Caches the result under the tactic of the button that started the
                            // query, then shows it.
                            switch (checkedId) {
                                // 最小时间 LESS_TIME>LESS_TRANSFER>LESS_WALK>MIN_DISTANCE
                                case R.id.radio1:
                                    solutionsLessTime = solutionsResult;
                                    initializeData(solutionsLessTime);

                                    break;
                                // 最少换乘 LESS_TRANSFER
                                case R.id.radio2:
                                    solutionsLessTransfer = solutionsResult;
                                    initializeData(solutionsLessTransfer);

                                    break;
                                // 最少步行 LESS_WALK
                                case R.id.radio3:
                                    solutionsLessWalk = solutionsResult;
                                    initializeData(solutionsLessWalk);

                                    break;
                                // 最短距离 MIN_DISTANCE
                                case R.id.radio4:
                                    solutionsLessDistance = solutionsResult;
                                    initializeData(solutionsLessDistance);

                                    break;
                            }
                        }else{
                            // Either no groups came back or group names and path entries differ in
                            // count.
                            initializeData(null);
                            radiogroup.check(oldCheckedId);//重新选中上一个按钮
                            showShortToast("未查询到相关数据");
                        }

                    }
                });
    }

    /**
     * Each getView call in least-time mode appends one entry. All entries are stopped on a tactic
     * change and in onDestroy.
     */
    List<BusWaitThread> busWaitThreadList = new ArrayList<TransferSolutionsListActivity.BusWaitThread>();

    /**
     * Not a Thread: a Handler on the main looper whose single message starts the run-minutes
     * request and, for non-subway groups, the first-stop wait request.
     */
    class BusWaitThread {

        TextView txt_waittime;
        TextView txt_needtime;

        public BusWaitThread(final TranferShowInfo info, TextView txt_waittime, TextView txt_needtime) {
            this.txt_waittime = txt_waittime;
            this.txt_needtime = txt_needtime;

            // Built during getView on the main thread, so the Handler is tied to the main looper,
            // and callbacks touch views there.
            handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    // Run minutes are always requested. First-stop wait is skipped when the group
                    // name starts with the subway marker.
                    getRunMinutesByStation(info);
                    if(!info.groupNames.startsWith("地铁")) {
                        getReachStationTime(info);
                    }

                }
            };

            // Posting message 0 delays both requests until the next main-loop turn, so stop() can
            // still cancel them after getView returns.
            handler.sendEmptyMessage(0);
        }

        Handler handler;

        /**
         * Nulling the handler makes a repeated stop() a no-op.
         */
        public void stop() {
            if (handler != null) {
                handler.removeMessages(0);
                handler = null;
            }
        }

        /**
         * 获取运行分钟数据
         */
        private void getRunMinutesByStation(final TranferShowInfo info) {
            // lineNo, updown and the stop names are the comma-joined bus legs from
            // getTranferShowInfo, each ending in a comma, e.g. "12,35,".
            final AjaxParams param = new AjaxParams();
            param.put("lineNo", info.lineNo);
            param.put("updown", info.updown);// 方向
            param.put("startName", info.startName);// 上车站点名称
            param.put("endName", info.endName);// 下车站(目的站)点名称
            param.put("startTime", travelTime);// 当前时间
            HttpUtils.getSington(context).post(ServerURL.url_getRunMinutesByStation, param, false,
                    new ResultCallBack() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(Object t) {
                            // Every response counts, even an empty one. But the completion check
                            // lives in the non-empty branch below, so an empty body never triggers
                            // it.
                            requestWaitTimecount++;
                            String resp = t.toString();
                            if (!isEmptyString(resp)) {
                                AppContext.printLogTest("换乘预计所需时间参数:\t" + param.toString());
                                AppContext.printLogTest("换乘预计所需时间json:\t" + resp+"\t\t\tinfo.time:"+info.time);

                                try {
                                    List<BusWaitTime> busWaitTimes = new Gson().fromJson(resp.toString(),
                                            new TypeToken<List<BusWaitTime>>() {
                                            }.getType());
                                    // The per-leg minutes are summed, e.g. [4, 6] gives 10 and the
                                    // text shows info.time + 10. Any entry of zero or less resets
                                    // the sum to 0, which falls back to the per-stop estimate.
                                    if (busWaitTimes != null && busWaitTimes.size() > 0) {

                                        int sumWaitminutes = 0;
                                        for (BusWaitTime busWaitTime : busWaitTimes) {
                                            if (busWaitTime.minutes > 0) {
                                                sumWaitminutes += busWaitTime.minutes;
                                            } else {
                                                sumWaitminutes = 0;
                                                break;
                                            }
                                        }
                                        if (sumWaitminutes == 0) {
                                            // Estimate example: time 15, six bus stops, stopMin
                                            // 2.3 gives 15 + (int) 13.8 = 28 minutes.
                                            int transTime = info.time + (int) (stopMin * info.passStopCount);
                                            info.allTime = transTime;
                                            txt_needtime.setText("全程预计所需时间:" + transTime + "分钟");
                                        } else {
                                            txt_needtime.setText("全程预计所需时间:" + (info.time + sumWaitminutes) + "分钟");
                                            // The note label appears only while least time is the
                                            // displayed tactic.
                                            if (oldCheckedId == R.id.radio1) {
                                                txt_msg.setVisibility(View.VISIBLE);
                                            }
                                        }

                                    } else {
                                        int transTime = (int) (info.time + stopMin * info.passStopCount);
                                        info.allTime = transTime;
                                        txt_needtime.setText("全程预计所需时间:" + transTime + "分钟");
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // Copies allTime to the current adapter's row with the same
                                    // group name. When the shared counter reaches the row count,
                                    // it resets and calls the completion hook.
                                    TranferShowInfo tranferShowInfo = busChangeAdapter.tranferInfoMap.get(info.groupNames);
                                    if (tranferShowInfo != null) {
                                        tranferShowInfo.allTime = info.allTime;

                                        if (requestWaitTimecount >= busChangeAdapter.getCount()) {
                                            requestWaitTimecount = 0;
                                            updateChangeSolustationTimeLess();
                                        }
                                    }
                                }

                            }

                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            // A failure counts like a success and shows the same stop-based
                            // estimate.
                            AppContext.printLogTest("换乘预计所需时间:onFailure \t" + strMsg);
                            requestWaitTimecount++;

                            int transTime = (int) (info.time + stopMin * info.passStopCount);
                            info.allTime = transTime;
                            txt_needtime.setText("全程预计所需时间:" + transTime + "分钟");
                            TranferShowInfo tranferShowInfo = busChangeAdapter.tranferInfoMap.get(info.groupNames);
                            if (tranferShowInfo != null) {
                                tranferShowInfo.allTime = info.allTime;

                                if (requestWaitTimecount >= busChangeAdapter.getCount()) {
                                    requestWaitTimecount = 0;
                                    updateChangeSolustationTimeLess();
                                }
                            }

                        }
                    });

        }

        /**
         * 获取预计到达首站时间
         */
        private void getReachStationTime(final TranferShowInfo info) {

            AjaxParams param = new AjaxParams();
            // Only the first bus leg matters for waiting at the first stop, e.g. "12,35," gives
            // "12".
            param.put("lineNo", info.lineNo.split(",")[0]);
            param.put("updown", info.updown.split(",")[0]);
            param.put("startTime", travelTime);
            param.put("stationName", info.getFirstStationName());

            AppContext.printLogTest("换乘预计等待时间参数: \t" + param.toString());
            HttpUtils.getSington(context).post(ServerURL.url_getWaitMinutes, param, false, new ResultCallBack() {

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(Object t) {

                    String resp = t.toString();
                    if (!isEmptyString(resp)) {
                        JSONArray jsonArray = null;
                        try {
                            AppContext.printLogTest("换乘预计等待时间json: \t" + resp);
                            jsonArray = new JSONArray(resp);
                            if (jsonArray != null && jsonArray.length() > 0) {
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                jsonObject.optString("lineNo");
                                jsonObject.optString("updown");
                                // optInt yields 0 when the key is missing, so a missing or
                                // non-positive value clears the label instead of showing zero.
                                int minutes = jsonObject.optInt("minutes");
                                if (minutes > 0) {
                                    txt_waittime.setText("首站预计等待时间:" + minutes + "分钟");
                                    AppContext.printLogTest("换乘预计等待时间: \t" + minutes);
                                    if (oldCheckedId == R.id.radio1) {
                                        txt_msg.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    txt_waittime.setText("");
                                }

                            } else {
                                txt_waittime.setText("");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        txt_waittime.setText("");
                    }

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    t.printStackTrace();
                    AppContext.printLogTest("换乘预计等待时间:onFailure \t" + strMsg);
                }
            });
        }

        private void updateChangeSolustationTimeLess() {

        }
    }

    /**
     * Pending reorder tasks, stopped together with the wait lookups.
     */
    List<TranferSort> tranferSortThreadList = new ArrayList<TransferSolutionsListActivity.TranferSort>();

    /**
     * Posts one message on construction. Its handler reorders the adapter's current result by the
     * active tactic's metric and pushes it back through updateData.
     */
    class TranferSort {

        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                updateTranferSort();
            }
        };

        public TranferSort() {
            handler.sendEmptyMessage(0);
        }

        protected void updateTranferSort() {

            // Least-time plans keep the order the service returned.
            if (TransferTactic.LESS_TIME == transferTactic) {
                return;
            }

            List<String> groupNames = new ArrayList<String>();
            Map<String, PathsResult> pathsResults = new HashMap<String, PathsResult>();

            // This is the same object held in the tactic's cache field, since initializeData
            // passes the cache itself. Its group names and path map are replaced below.
            SolutionsResult solutionsResult = busChangeAdapter.solutionsResult;
            if (TransferTactic.LESS_WALK == transferTactic) {
                // updateData skips a result whose tag equals the adapter's stored tag. So the
                // first sort under a tactic changes the tag and updates the list, and a repeated
                // sort under the same tactic returns early.
                solutionsResult.tag = "updateChangeSolustationWalkLess";
            } else if (TransferTactic.LESS_TRANSFER == transferTactic) {
                solutionsResult.tag = "updateChangeSolustationTranLess";
            } else if (TransferTactic.MIN_DISTANCE == transferTactic) {
                solutionsResult.tag = "updateChangeSolustationDistanceLess";
            }

            List<TransferSortInfo> sortInfos = new ArrayList<TransferSortInfo>();
            HashMap<String, TranferShowInfo> map = new HashMap<String, TranferShowInfo>();

            // Metric per group: metres walked, number of transfers, or bus plus subway stops
            // passed. Lookup is by group name in the adapter's info map.
            for (String groupName : solutionsResult.groupNames) {
                TranferShowInfo info = busChangeAdapter.tranferInfoMap.get(groupName);
                int sortBy = 0;

                if (TransferTactic.LESS_WALK == transferTactic) {
                    solutionsResult.tag = "updateChangeSolustationWalkLess";
                    sortBy = info.walkDistance;
                } else if (TransferTactic.LESS_TRANSFER == transferTactic) {
                    solutionsResult.tag = "updateChangeSolustationTranLess";
                    sortBy = info.transferCount;
                } else if (TransferTactic.MIN_DISTANCE == transferTactic) {
                    solutionsResult.tag = "updateChangeSolustationDistanceLess";
                    sortBy = info.passStopCount + info.trainPassStopCount;
                }

                // Rows are keyed by the sort info's string form so each sorted entry can be
                // matched back to its row after sorting.
                TransferSortInfo sortInfo = new TransferSortInfo(sortBy, groupName);
                sortInfos.add(sortInfo);
                map.put(sortInfo.toString(), info);
            }

            // A TransferSortInfo instance serves as the comparator, so the ordering rule is
            // defined in that class.
            Collections.sort(sortInfos, new TransferSortInfo());

            for (TransferSortInfo info : sortInfos) {

                TranferShowInfo shoInfo = map.get(info.toString());

                // Rebuilds the name list and path map in sorted order; the path objects themselves
                // are reused.
                groupNames.add(shoInfo.groupNames);
                pathsResults.put(shoInfo.groupNames, busChangeAdapter.pathsResultMap.get(shoInfo.groupNames));
            }

            solutionsResult.groupNames = groupNames;
            solutionsResult.pathsResults = pathsResults;

            busChangeAdapter.updateData(solutionsResult);

        }

        public void stop() {
            if (handler != null) {
                handler.removeMessages(0);
                handler = null;
            }
        }

    }

    /**
     * One row per group name. setList rebuilds the rows and two name-keyed maps, which
     * BusWaitThread and TranferSort read.
     */
    class BusChangeAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<TranferShowInfo> list = new ArrayList<TranferShowInfo>();

        HashMap<String, PathsResult> pathsResultMap = new HashMap<String, PathsResult>();

        HashMap<String, TranferShowInfo> tranferInfoMap = new HashMap<String, TranferShowInfo>();

        SolutionsResult solutionsResult;
        /**
         * The tag of the result last loaded, compared in updateData to skip reloading the same
         * sorting.
         */
        String solutionsResultTag;

        public BusChangeAdapter(SolutionsResult solutionsResult, Context context) {
            this.solutionsResult = solutionsResult;
            // setList leaves everything empty unless groupNames is non-null and non-empty.
            if (solutionsResult == null) {
                this.solutionsResult = new SolutionsResult();
            }

            solutionsResultTag = this.solutionsResult.tag;

            setList(this.solutionsResult, false);

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        private void updateData(SolutionsResult solutionsResult) {

            if (solutionsResult == null) {
                solutionsResult = new SolutionsResult();
            }

            if (solutionsResultTag.equals(solutionsResult.tag)) {
                return;
            }

            this.solutionsResult = solutionsResult;

            solutionsResultTag = this.solutionsResult.tag;

            setList(this.solutionsResult, true);

        }

        /**
         * Clears before filling so a reload never mixes old rows in. Only an update with data
         * notifies the list; the constructor passes false because the adapter is not yet attached.
         */
        private void setList(SolutionsResult solutionsResult, boolean isUpdate) {
            list.clear();
            pathsResultMap.clear();
            tranferInfoMap.clear();

            if (solutionsResult.groupNames != null && solutionsResult.groupNames.size() > 0) {
                for (String groupName : solutionsResult.groupNames) {
                    PathsResult pathsResult = solutionsResult.pathsResults.get(groupName);
                    // The cast requires the paths list to be an ArrayList at runtime.
                    TranferShowInfo info = getTranferShowInfo((ArrayList<SinglePath>) pathsResult.paths);
                    // Stores the group name on the row so later lookups in tranferInfoMap can find
                    // it.
                    info.groupNames = groupName;

                    list.add(info);
                    pathsResultMap.put(groupName, pathsResult);
                    tranferInfoMap.put(groupName, info);
                }
                if (isUpdate) {
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public TranferShowInfo getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            TextView tvTitle;
            TextView tvMessage;
            TextView txt_other;
            TextView txt_distance;
            ImageView img_tuijian;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_buschange, null);
                viewHolder = new ViewHolder();
                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.textView1);
                viewHolder.txt_distance = (TextView) convertView.findViewById(R.id.txt_distance);
                viewHolder.txt_other = (TextView) convertView.findViewById(R.id.txt_other);
                viewHolder.tvMessage = (TextView) convertView.findViewById(R.id.textView2);
                viewHolder.img_tuijian = (ImageView) convertView.findViewById(R.id.img_tuijian);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final TranferShowInfo eInfo = getItem(position);

            viewHolder.tvMessage.setText(eInfo.groupNames);
            if (isEmptyString(eInfo.tranferTitle)) {
                viewHolder.tvTitle.setText("乘车方案" + (position + 1));
            } else {
                viewHolder.tvTitle.setText(eInfo.tranferTitle);
            }

            // Reads the group name by position from solutionsResult, not from the row. setList
            // built the rows in that same order, so they agree.
            String groupNames = solutionsResult.groupNames.get(position);
            PathsResult pathsResult = solutionsResult.pathsResults.get(groupNames);
            eInfo.transferCount = pathsResult.transferCount;
            // One fare unit per ride: transfers plus one.
            eInfo.transferPay = pathsResult.transferCount + 1;
            // Example: 1 transfer, no subway leg, no subway stops and 350 m walked gives 5 × 2 +
            // 350 / 70 = 15 minutes. The division is integer.
            eInfo.time = 5 * (eInfo.transferCount + 1) + 10 * eInfo.tranferSubwayCount + 2 * eInfo.trainPassStopCount + eInfo.walkDistance / 70;
            eInfo.groupNames = groupNames;

            // Runs on every bind, including recycled and re-scrolled rows, so each bind queues
            // another lookup for the shown row.
            if (transferTactic == TransferTactic.LESS_TIME) {
                getBusWaiting(eInfo, viewHolder.txt_other, viewHolder.txt_distance);
            } else if (transferTactic == TransferTactic.MIN_DISTANCE) {
                if (eInfo.passStopCount + eInfo.trainPassStopCount <= 0) {
                    viewHolder.txt_distance.setText("");
                } else {
                    viewHolder.txt_distance.setText("经过:" + (eInfo.passStopCount + eInfo.trainPassStopCount) + "站");
                }

            } else if (transferTactic == TransferTactic.LESS_TRANSFER) {
                viewHolder.txt_distance.setText("换乘:" + eInfo.transferCount + "次");
                // Example: 1 transfer gives 2, a subway group adds 3 for 5, and one same-station
                // transfer lowers the shown fare to 4. If the same-station count is at least the
                // fare, the full fare is shown.
                if(groupNames.contains("地铁")){//如果有地铁的话就加上地铁的三元
                    eInfo.transferPay += 3;
                }
                if (eInfo.transferPay > eInfo.sameStationCount) {
                    int money = (eInfo.transferPay - eInfo.sameStationCount);
                    viewHolder.txt_other.setText("乘车费用:" + money + "元");
                } else {
                    viewHolder.txt_other.setText("乘车费用:" + eInfo.transferPay + "元");
                }

            } else if (transferTactic == TransferTactic.LESS_WALK) {
                if (eInfo.walkDistance <= 0) {
                    viewHolder.txt_distance.setText("");
                } else {
                    viewHolder.txt_distance.setText("步行:" + eInfo.walkDistance + "米");
                }
            }


            // Marks only the first row, the top of the current order, with the recommendation
            // icon.
            viewHolder.img_tuijian.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);


            // Re-set on each bind so a recycled view opens the detail for its current position.
            // The whole result is sent with it.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);

                    bundle.putSerializable("solutionsResult", solutionsResult);

                    openActivity(MapDisplayTransferSolutionDetailActivity.class, bundle);
                }
            });

            return convertView;
        }

        /**
         * Folds one plan's legs into a single row: subway stops and count, bus stops, comma-joined
         * bus leg data, walking metres and the same-station discount.
         */
        TranferShowInfo getTranferShowInfo(ArrayList<SinglePath> paths) {

            StringBuilder lineNo = new StringBuilder();
            StringBuilder updown = new StringBuilder();
            StringBuilder startName = new StringBuilder();
            StringBuilder endName = new StringBuilder();

            StringBuilder startIndex = new StringBuilder();
            StringBuilder endIndex = new StringBuilder();

            List<String> pingjia1 = new ArrayList<String>();
            HashSet<String> setPingjia = new HashSet<String>();

            int tranferSubwayCount = 0;

            int trainPassCount = 0;
            int bustPassCount = 0;

            double walkDistance = 0;
            for (SinglePath path : paths) {

                // lineType 1 为地铁线路
                if (path.lineType == 1 && !path.isWalk) {
                    trainPassCount = trainPassCount + path.passStopCount - 1;
                    tranferSubwayCount++;
                } else {
                    // Bus legs need a line name. Each appends its line number, direction, stop
                    // names and indexes, each followed by a comma, so the fields stay aligned by
                    // leg.
                    if (!isEmptyString(path.lineName) && !path.isWalk) {
                        bustPassCount = bustPassCount + path.passStopCount - 1;
                        lineNo.append(AllLineInfo.getLineNoByLineName(path.lineName) + ",");
                        updown.append(path.isUpDown + ",");
                        startName.append(path.startStopName + ",");
                        endName.append(path.endStopName + ",");

                        startIndex.append(path.startIndex + ",");
                        endIndex.append(path.endIndex + ",");

                        // A stop name carrying the same-station-transfer text goes into both a
                        // list and a set. Names seen twice, e.g. as the end of one leg and the
                        // start of the next, make the list longer than the set by one.
                        if (path.startStopName.contains("同站换乘")) {
                            pingjia1.add(path.startStopName);
                            setPingjia.add(path.startStopName);
                        }
                        if (path.endStopName.contains("同站换乘")) {
                            pingjia1.add(path.endStopName);
                            setPingjia.add(path.endStopName);
                        }

                    }

                }

                // The walk text is stripped of its prefix and unit, e.g. "步行350米" becomes 350. Any
                // other text makes parseDouble throw.
                if (path.isWalk) {
                    String total = path.path.replace("步行", "").replace("米", "");
                    walkDistance += Double.parseDouble(total);
                }
            }

            int sameStationCount = 0;
            sameStationCount = pingjia1.size() - setPingjia.size();

            TranferShowInfo info = new TranferShowInfo();
            info.sameStationCount = sameStationCount;
            info.lineNo = lineNo.toString();
            info.updown = updown.toString();
            info.startName = startName.toString();
            info.endName = endName.toString();

            info.startIndex = startIndex.toString();
            info.endIndex = endIndex.toString();

            info.trainPassStopCount = trainPassCount;
            info.tranferSubwayCount = tranferSubwayCount;
            info.passStopCount = bustPassCount;
            // Total metres, truncated to an int.
            info.walkDistance = (int) walkDistance;

            return info;

        }

        /**
         * 预计等待时间
         *
         * @param info
         * @param txt_waittime
         * @param txt_needtime
         */
        void getBusWaiting(final TranferShowInfo info, final TextView txt_waittime, final TextView txt_needtime) {
            // Each call adds a lookup whose handler starts the requests on the next main-loop
            // turn.
            busWaitThreadList.add(new BusWaitThread(info, txt_waittime, txt_needtime));
        }

        /**
         * Each call queues one TranferSort, which reorders on the next main-loop turn and is
         * stopped with the others.
         */
        void updateChangeSolustationSortLess() {
            tranferSortThreadList.add(new TranferSort());
        }

    }

    /**
     * Per-row data. The string fields hold one comma-terminated entry per bus leg, while the
     * counters sum over all legs.
     */
    class TranferShowInfo {

        String groupNames;

        public String startIndex;
        public String endIndex;

        String tranferTitle;
        String lineNo;
        String updown;
        String startName;
        String endName;

        String stationNo;
        String stationName;
        /**
         * Number of repeated same-station-transfer stop names, subtracted from the fare when it is
         * smaller.
         */
        int sameStationCount = 0;
        /** 乘车消费**/
        int transferPay = 0;

        /** 换乘次数**/
        int transferCount = 0;
        /** 经过的地铁**/
        int tranferSubwayCount = 0;
        /** 经过的地铁站数**/
        int trainPassStopCount = 0;
        /** 经过的普通公交站数**/
        int passStopCount = 0;
        /** 步行距离**/
        int walkDistance = 0;
        /**全线预计所需时间*/
        int allTime;
        /**按换乘、地铁站数和步行估算的基础时间*/
        int time;

        /**
         * Boarding stop of the first bus leg: the text before the first comma, or "" when there is
         * none.
         */
        public String getFirstStationName() {

            if (!isEmptyString(startName)) {
                if (startName.contains(",")) {
                    return startName.split(",")[0];
                } else {
                    return startName;
                }
            } else {
                return "";
            }
        }
    }

    /**
     * Static, so it is shared by every instance of this activity. It counts run-minute responses
     * and is reset to 0 once it reaches the current row count.
     */
    static int requestWaitTimecount;

    @Override
    public void onClick(View v) {
        finish();
    }
}
