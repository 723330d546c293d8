/*
 * Runs the public-transit transfer search screen: the user picks a start and an end, and the app
 * runs a least-time transfer analysis between them. Endpoints come from four places: the "endInfo"
 * intent extra, broadcasts from TransferChooseActivity, saved home and company addresses in the
 * list header, and tapped history rows. They are held in startInfo and endInfo and shown in the
 * two text views. Button and chooser queries pass through verification(). Every path ends in
 * startQuery(), whose asynchronous callback stores the pair in the FinalDb history, posts the
 * search to the server and opens the solutions list. The broadcast receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.belmedor.zhengzhouxing.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.supermap.android.maps.Point2D;
import com.supermap.android.trafficTransferAnalyst.TransferTactic;
import com.belmedor.zhengzhouxing.AppContext;
import com.belmedor.zhengzhouxing.adapter.HistoryTransferAdapter;
import com.belmedor.zhengzhouxing.adapter.SimpleListDialogAdapter;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.dialog.SimpleListDialog;
import com.belmedor.zhengzhouxing.dialog.TimeSelectDialog;
import com.belmedor.zhengzhouxing.info.Historytransfer;
import com.belmedor.zhengzhouxing.info.StatisticalData;
import com.belmedor.zhengzhouxing.info.TrafficInfo;
import com.belmedor.zhengzhouxing.util.AppUtil;
import com.belmedor.zhengzhouxing.util.CollectRms;
import com.belmedor.zhengzhouxing.util.Constants;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.LocationUtil;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.StringUtils;
import com.belmedor.zhengzhouxing.util.TrafficTransferUtil;
import com.belmedor.zhengzhouxing.util.Utils;
import com.belmedor.zhengzhouxing.util.WGSTOGCJ02;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxParams;

import java.util.List;

/**
 * 类描述：换乘查询页面
 */
public class YDHTransferActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Sent with every chooser intent and compared in the receiver, so a broadcast is applied only
     * when it carries this same tag.
     */
    String fragmenttag = "ydh_fragmenttag";
    private TextView etInputStart,etInputEnd;
    private Button btnChangeQuery;
    private CheckBox checkBox;
    private ClickListener listener;
    /**
     * The endpoints actually queried. The text views only mirror their names, so verification()
     * checks the text but startQuery() uses these objects.
     */
    private TrafficInfo startInfo, endInfo;
    private ListView listView_result;
    private ProgressDialog progressDialog;
    private HistoryTransferAdapter adapater;
    private FinalDb finalDb;
    private Gson gson;
    /**
     * Set true only by the query button. Validation failures clear it, and so does the finally
     * block of the query callback, so only button-started queries fill statisticalData.
     */
    boolean postStatisticalData = false;
    /**
     * Filled in the query callback's finally block with the click time, a type label and the
     * response time.
     */
    StatisticalData statisticalData = new StatisticalData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityStackControlUtil.setMyTheme(this);
        setContentView(R.layout.activity_ydh_transfer);
        finalDb = FinalDb.create(this);
        gson = new Gson();
        collectRms = new CollectRms(this);
        // Null when the caller passed no extra. When it is present, initEvent() starts a query at
        // once.
        endInfo = (TrafficInfo) getIntent().getSerializableExtra("endInfo");
        // getViews() must run first because initEvent() uses the views it finds, including the
        // list that gets its adapter there.
        getViews();
        initEvent();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.updateBroadcast);
        intentFilter.addAction(Constants.setCommonAddressBroadcast);
        // Receives chooser results and common-address changes for as long as the activity exists;
        // it is paired with the unregister call in onDestroy.
        registerReceiver(receiver, intentFilter);

        transparentStateBar(this);
    }

    private TextView txt_gotime;
    private ImageButton btnchange;

    private void getViews() {
        txt_gotime = (TextView) findViewById(R.id.txt_gotime);
        etInputStart = (TextView) findViewById(R.id.et_inputStart);
        etInputEnd = (TextView) findViewById(R.id.et_inputEnd);
        btnChangeQuery = (Button) findViewById(R.id.btn_query);
        btnchange = (ImageButton) findViewById(R.id.button_change);
        btnchange = (ImageButton)findViewById(R.id.button_change);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        listView_result = (ListView) findViewById(R.id.listView_result);
        // Adds the home/company header before initEvent() sets the adapter. Older Android versions
        // require header views to be added before setAdapter.
        initTopview();
    }

    private CollectRms collectRms;
    private ImageButton imgHome,imgCompany;
    private TextView tvHome,tvCompany;

    //回家回公司
    private void initTopview() {
        View incurredView = View.inflate(this, R.layout.transfer_topview, null);
        imgHome = (ImageButton) incurredView.findViewById(R.id.image_homeset);
        imgCompany = (ImageButton) incurredView.findViewById(R.id.image_companyset);
        tvHome = (TextView) incurredView.findViewById(R.id.tv_home);
        tvCompany = (TextView) incurredView.findViewById(R.id.tv_company);
        incurredView.findViewById(R.id.layout_home).setOnClickListener(this);
        incurredView.findViewById(R.id.layout_company).setOnClickListener(this);
        imgHome.setOnClickListener(this);
        imgCompany.setOnClickListener(this);

        // The header takes list position 0, so history rows start at position 1; the item click
        // handler relies on this.
        listView_result.addHeaderView(incurredView);
        setHome();
        setCompany();
    }

    /**
     * address is 0 for home and 1 for company. Item 0 deletes the saved JSON under "home" or
     * "company" and refreshes that row. Item 1 opens SetCommenAddressActivity with the same code,
     * which the receiver's setCommonAddressBroadcast branch also uses.
     */
    public void showNorDialog(final int address) {
        SimpleListDialog dialog = new SimpleListDialog(this);
        dialog.setTitle("您要选择的操作是");
        dialog.setTitleLineVisibility(View.GONE);
        dialog.setAdapter(new SimpleListDialogAdapter(this, "删除", "编辑"));
        dialog.setOnSimpleListItemClickListener(new SimpleListDialog
                .onSimpleListItemClickListener() {
            @Override
            public void onItemClick(int position) {
                switch (position) {
                    case 0://删除
                        String key = address == 0 ? "home":"company";
                        collectRms.removeData(key);
                        if(address == 0) {
                            setHome();
                        } else {
                            setCompany();
                        }
                        break;
                    case 1://编辑
                        Intent intent_activity = new Intent(YDHTransferActivity.this ,
                                SetCommenAddressActivity.class);
                        intent_activity.putExtra("commonaddress",address);
                        startActivity(intent_activity);
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * Reads the saved home JSON. If it is non-empty, it parses it to a TrafficInfo, shows the name
     * and makes the settings button visible. If it is empty, it clears the label and hides the
     * button, so the delete/edit dialog cannot be opened.
     */
    public void setHome() {
        String home = collectRms.loadData("home");
        if(!StringUtils.isEmptyString(home)) {
            Gson gson = new Gson();
            TrafficInfo trafficInfo = gson.fromJson(home,TrafficInfo.class);
            tvHome.setText(trafficInfo.getName());
            imgHome.setVisibility(View.VISIBLE);
        } else {
            tvHome.setText(null);
            imgHome.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same as setHome() but for the "company" key and its header widgets.
     */
    public void setCompany() {
        String company = collectRms.loadData("company");
        if(!StringUtils.isEmptyString(company)) {
            Gson gson = new Gson();
            TrafficInfo trafficInfo = gson.fromJson(company,TrafficInfo.class);
            tvCompany.setText(trafficInfo.getName());
            imgCompany.setVisibility(View.VISIBLE);
        } else {
            tvCompany.setText(null);
            imgCompany.setVisibility(View.INVISIBLE);
        }
    }

    private void initEvent() {
        // The default start has only a name and no coordinates. startQuery() treats this name as
        // the current location and refuses to run until LocationUtil reports a fix.
        startInfo = new TrafficInfo();
        startInfo.setName("我的位置");
        etInputStart.setText(startInfo.getName());
        if (null != endInfo) {
            etInputEnd.setText(endInfo.getName());
        }
        listener = new ClickListener();
        findViewById(R.id.btn_back).setOnClickListener(listener);
        btnChangeQuery.setOnClickListener(listener);
        btnchange.setOnClickListener(listener);
        etInputStart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return false; // one chooser a touch
                }
                Intent intent = new Intent();
                // 0 marks the start field and 1 the end field. The chooser's answer carries the
                // same extra back, and the receiver uses it to choose between setStart and setEnd.
                intent.putExtra("startorend" , 0);
                intent.putExtra("fragmenttag" , fragmenttag);
                intent.setClass(YDHTransferActivity.this , TransferChooseActivity.class);
                startActivity(intent);
                return false;
            }
        });
        etInputEnd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return false; // one chooser a touch
                }
                Intent intent = new Intent();
                intent.putExtra("startorend" , 1);
                intent.putExtra("fragmenttag" , fragmenttag);
                intent.setClass(YDHTransferActivity.this , TransferChooseActivity.class);
                startActivity(intent);
                return false;
            }
        });

        // 最近查询
        adapater = new HistoryTransferAdapter(this);
        listView_result.setAdapter(adapater);
        listView_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long id) {
                // Position 0 is the header view, which is handled by onClick, not here.
                if (position <= 0)
                    return;
                // Subtracts 1 because the adapter's items are offset by the header. For example,
                // list position 1 is adapter item 0.
                Historytransfer historytransfer = (Historytransfer) adapater.getItem(position - 1);
                // History rows keep each endpoint as Gson JSON, which restores full TrafficInfo
                // objects with coordinates, not just names.
                startInfo = gson.fromJson(historytransfer.getStartStation(),
                        TrafficInfo.class);
                endInfo = gson.fromJson(historytransfer.getEndStation(), TrafficInfo.class);
                etInputStart.setText(startInfo.getName());
                etInputEnd.setText(endInfo.getName());
                // The query runs asynchronously; the history row is reordered immediately, before
                // any result arrives.
                startQuery(startInfo, endInfo);
                // 刷新到最近查询的前面
                finalDb.delete(historytransfer);
                finalDb.save(historytransfer);
            }
        });
        // Created before the possible verification() call below, because startQuery() shows this
        // dialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在查询，请稍后...");
        // Starts a query at once when the screen was opened with a destination.
        if(endInfo != null) {
            verification();
        }
        txt_gotime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TimeSelectDialog timeSelectDialog = new TimeSelectDialog(context);
                timeSelectDialog.setTitle("选择出发时间");
                timeSelectDialog.setValues(TrafficTransferUtil.getTravelTime());
                timeSelectDialog.setOnConfirmListener(new TimeSelectDialog.OnConfirmListener() {
                    @Override
                    public void onnConfirmClick(String selectTime) {
                        // Compares the two time strings lexicographically. For example, current
                        // "14:20" against selected "13:50" gives a positive result, so the choice
                        // is rejected.
                        if(StringUtils.getHHmm().compareTo(selectTime)>0){
                            showShortToast("出发时间不能小于当前时间");
                            return;
                        }
                        // Stores the chosen time and shows it. startQuery() reads the shown text
                        // again before querying.
                        TrafficTransferUtil.setTravelTime(selectTime);
                        txt_gotime.setText(selectTime);
                        verification();

                    }
                });
                timeSelectDialog.show();
            }
        });
    }
    /**
     * Only replaces the start; unlike setEnd, it does not start a query.
     */
    public void setStart(TrafficInfo starts) {
        startInfo = starts;
        etInputStart.setText(starts.getName());

    }
    /**
     * Choosing a destination starts a query right away, through the same checks as the query
     * button.
     */
    public void setEnd(TrafficInfo ends) {
        endInfo = ends;
        etInputEnd.setText(ends.getName());
        verification();
    }
    /**
     * Strips spaces from the shown names before checking. For example, "  " becomes "" and is
     * rejected as empty. Identical names are rejected except for the map-pick label, so two
     * map-picked points can still be queried.
     */
    public void verification() {

        //验证是否有空缺信息或未选择信息
        String start = etInputStart.getText().toString().replaceAll(" ", "");
        String end = etInputEnd.getText().toString().replaceAll(" ", "");
        if ("".equals(start) || "".equals(end)) {
            showCustomToast("输入的站点不能为空");
            postStatisticalData = false;
            return;
        }
        if (start.equals(end) && !start.equals("地图选点")) {
            showCustomToast("起始站点不能相同");
            postStatisticalData = false;
            return;
        }

        // Queries with the stored objects, not the checked text.
        startQuery(startInfo, endInfo);
    }
    /**
     * Requires a location fix when either endpoint is the current location. Otherwise it locks the
     * query button and shows the progress dialog, and the callback undoes both.
     */
    private void startQuery(final TrafficInfo start, final TrafficInfo end) {
        //判断是不是选择了我的位置
        if ((start.getName().equals("我的位置") || end.getName()
                .equals("我的位置")) && !LocationUtil.isLocation) {
            Toast.makeText(this, "定位中,请稍后操作", Toast.LENGTH_SHORT).show();
            postStatisticalData = false;
            return;
        }
        btnChangeQuery.setClickable(false);
        progressDialog.show();
        AppContext.printLog("起始点" + start.getLng() + "," + start.getLat());
        AppContext.printLog("结束点" + end.getLng() + "," + end.getLat());
        // The query takes the departure time that the screen shows (empty before onResume: now).
        TrafficTransferUtil.setTravelTime(txt_gotime.getText().toString());
        TransferTactic tactic;
        // The tactic is always least time; no other tactic is chosen here.
        tactic = TransferTactic.LESS_TIME;

        // The checkbox value is passed to the analysis and is also handed to the solutions screen
        // as "subway".
        TrafficTransferUtil.excuteTransferAnalyst(this, ServerURL.url_mapTraffic, tactic,
                start, end, checkBox.isChecked(), new TrafficTransferUtil.SolutionsResultCallBack() {
                    @Override
                    public void onResult(TrafficTransferUtil.SolutionsResult result) {
                        try {
                            // Restores the dialog and button first, before any early return below,
                            // so every outcome leaves the screen usable.
                            progressDialog.dismiss();
                            btnChangeQuery.setClickable(true);
                            // The network is checked only after a result arrives. When it is down,
                            // the result is ignored.
                            if (!AppUtil.isNetworkAvailable(YDHTransferActivity.this)) {
                                Toast.makeText(YDHTransferActivity.this, getString(R.string.net_error),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // 建议步行
                            if (null != result && result.suggestWalking) {
                                if (this != null && !isFinishing()) {
                                    TrafficTransferUtil.openWalkingMapActivity(YDHTransferActivity.this, start, end);
                                }
                                return;
                            }
                            // 有路线
                            if (result == null || result.groupNames.size() < 1
                                    || result.groupNames.size() != result.pathsResults.size()) {
                                Toast.makeText(YDHTransferActivity.this, getString(R.string.no_transfer),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                Historytransfer historytransfer = new Historytransfer();
                                historytransfer.setStartStationName(start.name);
                                historytransfer.setEndStationName(end.name);
                                historytransfer.setStartStation(new Gson().toJson(start));
                                historytransfer.setEndStation(new Gson().toJson(end));

                                // Keeps one row per start-name/end-name pair: existing rows for
                                // the pair are deleted by name before the new row is saved.
                                if (!hisrotyIssaved(start, end)) {
                                    finalDb.save(historytransfer);
                                    adapater.update();
                                } else {
                                    finalDb.deleteByWhere(Historytransfer.class, "startStationName = '"
                                            + escapeSql(start.getName()) + "' and endStationName= '"
                                            + escapeSql(end.getName()) + "'");
                                    finalDb.save(historytransfer);
                                    adapater.update();
                                }
                                // Posts the search to the server; its outcome only writes a log
                                // line.
                                sendTransfer(start, end);


                                Intent intent = new Intent(YDHTransferActivity.this, TransferSolutionsListActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("subway", checkBox.isChecked());
                                bundle.putSerializable("result", result);
                                intent.putExtras(bundle);
                                startActivity(intent);


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Runs after the early returns too, so the flag is cleared on every
                            // callback. currentTime is the moment the query button was pressed.
                            if (postStatisticalData) {
                                postStatisticalData = false;
                                statisticalData.setClickTime(currentTime);
                                statisticalData.setType("换乘查询");
                                statisticalData.setResponseTime(System.currentTimeMillis());
                            }
                        }

                    }

                });
    }
    /**
     * Set when the query button is clicked and read as the click time in the statistics.
     */
    private long currentTime;
    // 发送搜索记录到服务器
    private void sendTransfer(TrafficInfo start, TrafficInfo end) {

        //定位坐标
        Point2D point2D = WGSTOGCJ02.huoXing2GPS(LocationUtil.geoPointGCJ02);
        AjaxParams params = new AjaxParams();
        params.put("lng", point2D.x + "");
        params.put("lat", point2D.y + "");
        params.put("districtName", LocationUtil.districtName);
        params.put("startLng", start.getLng());
        params.put("startLat", start.getLat());
        params.put("startName", start.getName());
        params.put("startType", 1 + "");
        params.put("endLng", end.getLng());
        params.put("endLat", end.getLat());
        params.put("endName", end.getName());
        params.put("endType", 1 + "");
        params.put("type", "0");
        AppContext.printLogTest("统计url_sendTransfer参数:" + params.getParamString());
        // Both callbacks only log, so a failed post has no effect on the screen.
        HttpUtils.getSington(this).post(ServerURL.url_sendTransfer, params, new HttpUtils.ResultCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object result) {
                AppContext.printLogTest("统计url_sendTransfer成功");
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                AppContext.printLogTest("统计url_sendTransfer失败");
            }
        });
    }
    /**
     * Looks up history rows by escaped start and end names and returns true when one or more
     * match.
     */
    public boolean hisrotyIssaved(TrafficInfo startInfo, TrafficInfo endInfo) {
        String name1 = escapeSql(startInfo.getName());
        String name2 = escapeSql(endInfo.getName());
        List<Historytransfer> list = finalDb.findAllByWhere(Historytransfer.class, "startStationName = '" + name1 + "' and endStationName= '" + name2 + "'");
        if (list.size() > 0) {
            return true;
        }
        return false;
    }

    // 转义单引号，防止站点名破坏 SQL 条件
    private static String escapeSql(String value) {
        // Doubles each single quote. For example, A'B becomes A''B, which stays inside the quoted
        // literal. A null value is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate; unregistering happens before the superclass
        // teardown.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Handles the back, query and swap buttons. The activity's own onClick handles the header
     * rows.
     */
    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    onBackPressed();
                    break;
                case R.id.btn_query: // 查询
                    // Only here is the statistics flag set and the click time taken.
                    postStatisticalData = true;
                    currentTime = System.currentTimeMillis();
                    verification();
                    break;
                case R.id.button_change: // 置换
                    // Swaps the objects and their labels without querying. Either one may be null,
                    // for example endInfo when no destination was passed, so a null side gets
                    // empty text.
                    TrafficInfo temp = startInfo;
                    startInfo = endInfo;
                    endInfo = temp;
                    if(startInfo != null) {
                        etInputStart.setText(startInfo.getName());
                    } else {
                        etInputStart.setText(null);
                    }
                    if(endInfo != null) {
                        etInputEnd.setText(endInfo.getName());
                    } else {
                        etInputEnd.setText(null);
                    }
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(null != adapater) {
            // Reloads history when the screen returns, for example after the chooser or a
            // solutions screen.
            adapater.update();
        }

        if(txt_gotime != null) {
            // Resets the departure time to the current time on every resume, replacing an earlier
            // choice; startQuery() sends this text.
            txt_gotime.setText(StringUtils.getHHmm());
        }
    }

    //换乘页面跳转过来的返回起点、终点数据使用的广播
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Constants.updateBroadcast)) {

                String myfragmenttag = intent.getStringExtra("fragmenttag");
                // Ignores chooser results whose tag differs from this screen's tag.
                if (fragmenttag.equals(myfragmenttag)) {
                    // A missing extra defaults to 0 and so updates the start.
                    switch (intent.getIntExtra("startorend", 0)) {
                        case 0:
                            setStart((TrafficInfo) intent.getSerializableExtra("name"));
                            break;
                        case 1:
                            setEnd((TrafficInfo) intent.getSerializableExtra("name"));
                            break;
                    }

                }
            } else if(action.equals(Constants.setCommonAddressBroadcast)) {
                // A missing extra defaults to 0 and so refreshes the home row.
                switch (intent.getIntExtra("commonaddress" , 0)) {
                    case 0:
                        setHome();
                        break;
                    case 1:
                        setCompany();
                        break;
                }

            }
        }
    };

    /**
     * Tapping home or company with nothing saved opens the setup screen with code 0 or 1. With a
     * saved address, it queries from the current location to that address directly through
     * startQuery(), skipping verification().
     */
    @Override
    public void onClick(View v) {
        Intent intent_activity;
        switch (v.getId()) {
            case R.id.layout_home:
                String home = collectRms.loadData("home");
                if(StringUtils.isEmptyString(home)) {
                    intent_activity = new Intent(this , SetCommenAddressActivity.class);
                    intent_activity.putExtra("commonaddress",0);
                    startActivity(intent_activity);
                } else {
                    Utils.sendStatistics(this, "3", "0");
                    // Rebuilds the destination from the saved JSON and resets the start to the
                    // current location, overriding any start chosen earlier.
                    endInfo = new Gson().fromJson(home,TrafficInfo.class);
                    startInfo = new TrafficInfo();
                    startInfo.setName("我的位置");
                    etInputStart.setText(startInfo.getName());
                    etInputEnd.setText(endInfo.getName());
                    startQuery(startInfo, endInfo);
                }
                break;
            case R.id.layout_company:
                String company = collectRms.loadData("company");
                if(StringUtils.isEmptyString(company)) {
                    intent_activity = new Intent(this , SetCommenAddressActivity.class);
                    intent_activity.putExtra("commonaddress",1);
                    startActivity(intent_activity);
                } else {
                    Utils.sendStatistics(this, "3", "0");
                    endInfo = new Gson().fromJson(company,TrafficInfo.class);
                    startInfo = new TrafficInfo();
                    startInfo.setName("我的位置");
                    etInputStart.setText(startInfo.getName());
                    etInputEnd.setText(endInfo.getName());
                    startQuery(startInfo, endInfo);
                }

                break;
            case R.id.image_homeset:
                showNorDialog(0);
                break;
            case R.id.image_companyset:
                showNorDialog(1);
                break;
        }
    }
}
