/*
 * A route-planning screen gathers a start and an end place, checks them, and requests a least-time
 * transfer analysis through TrafficTransferUtil. Depending on the result it opens the solutions
 * list, a walking map, or shows a toast. The fields startInfo and endInfo hold the current pair,
 * and several paths change them: the chooser activity (via setStart/setEnd), the swap button, a
 * tapped history row, or the home/company shortcuts. Each of these paths ends in startQuery.
 * startQuery records the pair in FinalDb history, reports it to two statistics endpoints, and
 * disables the query button until the asynchronous callback runs. onCreate must run before
 * onCreateView, because the view setup uses context, finalDb and collectRms.
 */
package com.belmedor.zhengzhouxing.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.belmedor.zhengzhouxing.activity.MainActivity;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.activity.SetCommenAddressActivity;
import com.belmedor.zhengzhouxing.activity.TransferChooseActivity;
import com.belmedor.zhengzhouxing.activity.TransferSolutionsListActivity;
import com.belmedor.zhengzhouxing.adapter.HistoryTransferAdapter;
import com.belmedor.zhengzhouxing.adapter.SimpleListDialogAdapter;
import com.belmedor.zhengzhouxing.dialog.SimpleListDialog;
import com.belmedor.zhengzhouxing.info.Historytransfer;
import com.belmedor.zhengzhouxing.info.StatisticalData;
import com.belmedor.zhengzhouxing.info.TrafficInfo;
import com.belmedor.zhengzhouxing.util.AppUtil;
import com.belmedor.zhengzhouxing.util.CollectRms;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.LocationUtil;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.StringUtils;
import com.belmedor.zhengzhouxing.util.TrafficTransferUtil;
import com.belmedor.zhengzhouxing.util.Utils;
import com.belmedor.zhengzhouxing.util.WGSTOGCJ02;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxParams;

/**
 * Registered as the click listener only for the header row (home and company areas and their edit
 * icons); the query and swap buttons use the inner ClickListener instead.
 */
public class TransferFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private Button btnChangeQuery;
    private ImageButton btnchange;
    /**
     * The host activity is cast to MainActivity, so this fragment only works inside it; startQuery
     * reads its txt_gotime field.
     */
    private MainActivity context;
    private TextView etInputStart, etInputEnd;
    private ClickListener listener;
    private FinalDb finalDb;
    private HistoryTransferAdapter adapater;
    private ListView listView_result;
    private Gson gson;
    private CheckBox checkBox;
    private CollectRms collectRms;
    private ImageButton imgHome, imgCompany;
    private TextView tvHome, tvCompany;
    /**
     * Sent to TransferChooseActivity with every chooser request.
     */
    String fragmenttag = "busChangeFragment";
    /**
     * Placeholder name for the current position. startQuery and saveQueryStation compare place
     * names against this exact text.
     */
    String myLocation = "我的位置";

    private ProgressDialog progressDialog;
    private TrafficInfo startInfo, endInfo;
    /**
     * Set to true only by the query button and cleared on each rejected or finished query, so
     * timing statistics are posted only for queries started from that button.
     */
    boolean postStatisticalData = false;
    /**
     * Click timestamp taken when the query button is pressed; it is sent as clickTime together
     * with the response time measured in the callback.
     */
    private long currentTime;
    //统计信息
    StatisticalData statisticalData = new StatisticalData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (MainActivity) getActivity();
        finalDb = FinalDb.create(context);
        gson = new Gson();
        collectRms = new CollectRms(context);
    }

    /**
     * The title is stored under the key "hello"; nothing in this class reads it back.
     */
    public static TransferFragment newInstance(String someTitle) {
        TransferFragment fragment = new TransferFragment();
        Bundle args = new Bundle();
        args.putString("hello", someTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getViews must run before initEvent: it adds the header view to the list before initEvent
        // calls setAdapter.
        rootView = inflater.inflate(R.layout.fragment_transfer, container, false);
        getViews();
        initEvent();
        return rootView;
    }

    private void getViews() {
        etInputStart = (TextView) rootView.findViewById(R.id.et_inputStart);
        etInputEnd = (TextView) rootView.findViewById(R.id.et_inputEnd);
        btnChangeQuery = (Button) rootView.findViewById(R.id.btn_query);
        btnchange = (ImageButton) rootView.findViewById(R.id.button_change);
        btnchange = (ImageButton) rootView.findViewById(R.id.button_change);
        checkBox = (CheckBox) rootView.findViewById(R.id.checkBox);
        listView_result = (ListView) rootView.findViewById(R.id.listView_result);
        initTopview();
    }

    private void initTopview() {
        View view = View.inflate(context, R.layout.transfer_topview, null);
        imgHome = (ImageButton) view.findViewById(R.id.image_homeset);
        imgCompany = (ImageButton) view.findViewById(R.id.image_companyset);
        tvHome = (TextView) view.findViewById(R.id.tv_home);
        tvCompany = (TextView) view.findViewById(R.id.tv_company);
        view.findViewById(R.id.layout_home).setOnClickListener(this);
        view.findViewById(R.id.layout_company).setOnClickListener(this);
        imgHome.setOnClickListener(this);
        imgCompany.setOnClickListener(this);
        // The header occupies list position 0, which is why the item click handler in initEvent
        // skips position 0 and subtracts one before indexing the adapter.
        listView_result.addHeaderView(view);
        setHome();
        setCompany();
    }

    private void initEvent() {
        // The start defaults to the current-position placeholder, while endInfo stays null until a
        // destination is chosen. Because the end text is empty, verification rejects a query made
        // at that point.
        startInfo = new TrafficInfo();
        startInfo.setName(myLocation);
        etInputStart.setText(startInfo.getName());
        listener = new ClickListener();
        //查询
        btnChangeQuery.setOnClickListener(listener);
        //切换
        btnchange.setOnClickListener(listener);
        //起点
        etInputStart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN opens the chooser, so one tap (down plus up) starts one
                // activity. Returning false leaves the event to the TextView.
                if (event.getAction() != MotionEvent.ACTION_DOWN) return false; // one chooser a touch
                Intent intent = new Intent();
                // A startorend value of 0 marks the start field here; the end field's listener
                // below sends 1.
                intent.putExtra("startorend", 0);
                intent.putExtra("fragmenttag", fragmenttag);
                intent.setClass(context, TransferChooseActivity.class);
                startActivity(intent);
                return false;
            }
        });

        //终点
        etInputEnd.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
                Intent intent = new Intent();
                intent.putExtra("startorend", 1);
                intent.putExtra("fragmenttag", fragmenttag);
                intent.setClass(context, TransferChooseActivity.class);
                startActivity(intent);
                return false;
            }
        });

        adapater = new HistoryTransferAdapter(context);
        listView_result.setAdapter(adapater);
        listView_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header row. For example, tapping position 3 reads adapter item
                // 2.
                if (position <= 0) return;
                Utils.sendStatistics(context, "3", "0");
                Historytransfer info = (Historytransfer) adapater.getItem(position - 1);
                // The history row stores both places as Gson JSON, so the full TrafficInfo
                // objects, coordinates included, are restored before the query runs again.
                startInfo = gson.fromJson(info.getStartStation(), TrafficInfo.class);
                endInfo = gson.fromJson(info.getEndStation(), TrafficInfo.class);
                etInputStart.setText(startInfo.getName());
                etInputEnd.setText(endInfo.getName());
                startQuery(startInfo, endInfo);
            }
        });

        //加载框
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("正在查询，请稍后...");
        // The dismiss listener also re-enables the query button, so the button becomes usable
        // again however the dialog is closed.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                btnChangeQuery.setClickable(true);
            }
        });

    }

    /**
     * Unlike setEnd, choosing a start does not start a query by itself.
     */
    public void setStart(TrafficInfo info) {
        startInfo = info;
        etInputStart.setText(info.getName());
    }

    public void setEnd(TrafficInfo info) {
        endInfo = info;
        etInputEnd.setText(endInfo.getName());
        // Choosing an end place immediately validates the pair and, if it passes, runs the query.
        verification();
    }

    /**
     * 输入校验
     */
    public void verification() {
        // Spaces are removed before comparing. For example, "郑州站 " and "郑州站" both become "郑州站" and
        // are rejected as identical.
        String startStation = etInputStart.getText().toString().replaceAll(" ", "");
        String endStation = etInputEnd.getText().toString().replaceAll(" ", "");
        if ("".equals(startStation) || "".equals(endStation)) {
            Toast.makeText(getActivity(), "输入的站点不能为空", Toast.LENGTH_SHORT).show();
            postStatisticalData = false;
        } else if (startStation.equals(endStation) && !startStation.equals("地图选点")) {
            Toast.makeText(getActivity(), "起始站点不能相同", Toast.LENGTH_SHORT).show();
            postStatisticalData = false;
        } else {
            Utils.sendStatistics(context, "3", "0");
            startQuery(startInfo, endInfo);
        }
    }

    /**
     * Every query path ends here. The start and end are first saved to history and reported, and
     * the analysis callback then decides which screen follows.
     */
    private void startQuery(final TrafficInfo info0, final TrafficInfo info1) {

        // If either end is the current-position placeholder, the query waits until
        // LocationUtil.isLocation is true, because that position is needed.
        if ((myLocation.equals(info0.getName()) || myLocation.equals(info1.getName())) && !LocationUtil.isLocation) {
            Toast.makeText(context, "定位中,请稍后操作", Toast.LENGTH_SHORT).show();
            postStatisticalData = false;
            return;
        }

        // Uses the departure time typed in the host activity; when that is empty, the current time
        // formatted by StringUtils.getHHmm is used.
        if (!StringUtils.isEmptyString(context.txt_gotime.getText().toString())) {
            TrafficTransferUtil.setTravelTime(context.txt_gotime.getText().toString());
        } else {
            TrafficTransferUtil.setTravelTime(StringUtils.getHHmm());
        }

        // The button stays disabled while the request is in flight and is re-enabled by the
        // callback and by the dialog's dismiss listener.
        btnChangeQuery.setClickable(false);
        progressDialog.show();
        Historytransfer historytransfer=new Historytransfer();
        historytransfer.setStartStationName(info0.name);
        historytransfer.setEndStationName(info1.name);
        historytransfer.setStartStation(new Gson().toJson(info0));
        historytransfer.setEndStation(new Gson().toJson(info1));
        // Any existing row with the same start and end names is deleted before saving, so each
        // name pair is stored only once in history.
        if (hisrotyIssaved(info0, info1)) finalDb.deleteByWhere(Historytransfer.class,
                "startStationName = '" + escapeSql(info0.getName()) + "' and endStationName= '" + escapeSql(info1.getName()) + "'");
        finalDb.save(historytransfer);
        adapater.update();
        // saveQueryStation reads the startInfo and endInfo fields rather than info0 and info1.
        // Every caller in this class sets those fields to the same objects it passes in.
        saveQueryStation();

        final TransferTactic transferTactic1 = TransferTactic.LESS_TIME;//只需要快的
        TrafficTransferUtil.excuteTransferAnalyst(context, ServerURL.url_mapTraffic, transferTactic1, info0,
                info1, checkBox.isChecked(), new TrafficTransferUtil.SolutionsResultCallBack() {
                    @Override
                    public void onResult(TrafficTransferUtil.SolutionsResult result) {
                        try {
                            progressDialog.dismiss();
                            btnChangeQuery.setClickable(true);
                            // Network state is checked when the result arrives, so a failed
                            // request caused by lost connectivity shows the network error rather
                            // than "no transfer".
                            if (!AppUtil.isNetworkAvailable(context)) {
                                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                            } else if (result != null && result.suggestWalking == true) {
                                // The walking map opens only while the host activity is still
                                // alive, because the callback can arrive after the user has left.
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    TrafficTransferUtil.openWalkingMapActivity(context, info0, info1);
                                }
                            } else if (result != null && result.groupNames.size() >= 1 && result.groupNames.size() == result.pathsResults.size()) {
                                Historytransfer historytransfer=new Historytransfer();
                                historytransfer.setStartStationName(info0.name);
                                historytransfer.setEndStationName(info1.name);
                                historytransfer.setStartStation(new Gson().toJson(info0));
                                historytransfer.setEndStation(new Gson().toJson(info1));
                                sendTransfer(info0, info1);
                                Intent intent = new Intent(context, TransferSolutionsListActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("subway", checkBox.isChecked());
                                bundle.putSerializable("result", result);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                Toast.makeText(context, context.getString(R.string.no_transfer), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Runs in finally, so a button-started query is timed whether the
                            // result succeeded, failed or threw.
                            if (postStatisticalData) {
                                postStatisticalData = false;
                                statisticalData.setClickTime(currentTime);
                                statisticalData.setType("换乘查询");
                                statisticalData.setResponseTime(System.currentTimeMillis());
                                Utils.postStatisticalData(getActivity(), statisticalData);
                            }
                        }
                    }
                });
    }

    /**
     * 上报查询的起终点
     */
    public void saveQueryStation() {
        String deviceId = StringUtils.getDeviceId(context);

        AjaxParams params = new AjaxParams();
        String startStationName = startInfo.getName();
        String endStationName = endInfo.getName();
        // Only one end is replaced by the resolved address: the start if it is the placeholder,
        // otherwise the end. If no address has been resolved, the placeholder text is sent.
        if (!StringUtils.isEmptyString(LocationUtil.locationAddress)) {
            if (myLocation.equals(startStationName)) {
                startStationName = LocationUtil.locationAddress;
            } else if (myLocation.equals(endStationName)) {
                endStationName = LocationUtil.locationAddress;
            }
        }

        // The current position is stored as GCJ-02 and converted back to WGS-84. The returned
        // map's "lon" and "lat" become Point2D x and y, which are sent as lng and lat.
        Map<String, Double> wgs = WGSTOGCJ02.gcj2wgs(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y);
        Point2D wgs84latlon = new Point2D(wgs.get("lon"), wgs.get("lat"));

        params.put("lng", wgs84latlon.x + "");
        params.put("lat", wgs84latlon.y + "");
        params.put("startName", startStationName);
        params.put("endName", endStationName);
        params.put("imei", deviceId);

        AppContext.printLogTest("统计url_saveQueryTransfern参数:" + params.getParamString());

        // The post is fire-and-forget: success is only logged and failure is ignored, so a
        // reporting error never affects the query.
        HttpUtils.getSington(context).post(ServerURL.url_saveQueryTransfern, params, new HttpUtils.ResultCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object jsonObject) {
                AppContext.printLogTest("统计url_saveQueryTransfern成功");
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }
        });
    }

    private void sendTransfer(TrafficInfo info0, TrafficInfo info1) {
        // The current position is converted with huoXing2GPS before sending. The start and end
        // coordinates are sent exactly as stored in TrafficInfo.
        Point2D wgs84latlon = WGSTOGCJ02.huoXing2GPS(LocationUtil.geoPointGCJ02);
        AjaxParams params = new AjaxParams();
        params.put("lng", wgs84latlon.x + "");
        params.put("lat", wgs84latlon.y + "");
        params.put("districtName", LocationUtil.districtName);
        params.put("startLng", info0.getLng());
        params.put("startLat", info0.getLat());
        params.put("startName", info0.getName());
        // startType, endType and type are sent as the fixed strings "1", "1" and "0".
        params.put("startType", 1 + "");
        params.put("endLng", info1.getLng());
        params.put("endLat", info1.getLat());
        params.put("endName", info1.getName());
        params.put("endType", 1 + "");
        params.put("type", 0 + "");

        AppContext.printLogTest("统计url_sendTransfer参数:" + params.getParamString());

        HttpUtils.getSington(context).post(ServerURL.url_sendTransfer, params, new HttpUtils.ResultCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object jsonObject) {
                AppContext.printLogTest("统计url_sendTransfer成功");
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                AppContext.printLogTest("统计url_sendTransfer失败");
            }
        });
    }

    /**
     * 判断历史是否已经存在这个查询
     */
    public boolean hisrotyIssaved(final TrafficInfo info0, final TrafficInfo info1) {
        List<Historytransfer> data = finalDb.findAllByWhere(Historytransfer.class,
                "startStationName = '" + escapeSql(info0.getName()) + "' and endStationName= '" + escapeSql(info1.getName()) + "'");
        // Matching is by name only, so two different places that share a name count as the same
        // history entry.
        return data.size() > 0 ? true : false;
    }

    /**
     * 转义SQL字符串中的单引号
     */
    private static String escapeSql(String value) {
        // Doubles each single quote so names can be embedded in the quoted SQL literal. For
        // example, "Jo's" becomes "Jo''s". A null value is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    class ClickListener implements View.OnClickListener {
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.button_change:/**换乘查询交换起始点**/
                    // The swap exchanges the object references, so either side may become null. A
                    // null side clears its text, and verification then rejects the query as empty.
                    TrafficInfo tp = null;
                    tp = startInfo;
                    startInfo = endInfo;
                    endInfo = tp;
                    if (startInfo != null) {
                        etInputStart.setText(startInfo.getName());
                    } else {
                        etInputStart.setText(null);
                    }
                    if (endInfo != null) {
                        etInputEnd.setText(endInfo.getName());
                    } else {
                        etInputEnd.setText(null);
                    }
                    break;
                case R.id.btn_query:
                    // The flag and click time are set before verification, so a rejected check
                    // clears the flag again and no timing report is sent.
                    postStatisticalData = true;
                    currentTime = System.currentTimeMillis();
                    verification();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_homeset://设置home
                // The edit icons open the delete/edit dialog, with 0 for home and 1 for company;
                // these values are passed on as commonaddress.
                showDialog(0);
                break;
            case R.id.image_companyset:
                showDialog(1);
                break;
            case R.id.layout_home:
                String home = collectRms.loadData("home");
                // With no saved home, the row opens the address editor. With one saved, it queries
                // immediately from the current position to home.
                if (StringUtils.isEmptyString(home)) {
                    Intent intent = new Intent(context, SetCommenAddressActivity.class);
                    intent.putExtra("commonaddress", 0);
                    startActivity(intent);
                } else {
                    Utils.sendStatistics(context, "3", "0");
                    // The saved address is stored as Gson JSON of a TrafficInfo, the same form
                    // used by history rows.
                    endInfo = new Gson().fromJson(home, TrafficInfo.class);
                    startInfo = new TrafficInfo();
                    startInfo.setName(myLocation);
                    etInputStart.setText(startInfo.getName());
                    etInputEnd.setText(endInfo.getName());
                    startQuery(startInfo, endInfo);
                }
                break;
            case R.id.layout_company:
                String company = collectRms.loadData("company");
                if (StringUtils.isEmptyString(company)) {
                    Intent intent = new Intent(context, SetCommenAddressActivity.class);
                    intent.putExtra("commonaddress", 1);
                    startActivity(intent);
                } else {
                    Utils.sendStatistics(context, "3", "0");
                    endInfo = new Gson().fromJson(company, TrafficInfo.class);
                    startInfo = new TrafficInfo();
                    startInfo.setName(myLocation);
                    etInputStart.setText(startInfo.getName());
                    etInputEnd.setText(endInfo.getName());
                    startQuery(startInfo, endInfo);
                }

                break;
            default:
                break;
        }
    }

    void showDialog(final int address) {
        SimpleListDialog dialog = new SimpleListDialog(context);
        dialog.setTitle("您要选择的操作是");
        dialog.setTitleLineVisibility(View.GONE);
        SimpleListDialogAdapter adapter = new SimpleListDialogAdapter(context, "删除", "编辑");
        dialog.setAdapter(adapter);
        dialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {
            public void onItemClick(int index) {
                switch (index) {
                    case 0:
                        // Deleting removes the stored entry and refreshes only the affected row,
                        // which hides its edit icon.
                        collectRms.removeData(address == 0 ? "home" : "company");
                        if (address == 0)
                            setHome();
                        else
                            setCompany();
                        break;
                    case 1:
                        Intent intent = new Intent(context, SetCommenAddressActivity.class);
                        intent.putExtra("commonaddress", address);
                        startActivity(intent);
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * Shows the saved name and edit icon, or clears the text and hides the icon. INVISIBLE keeps
     * the icon's space in the layout.
     */
    public void setHome() {
        String home = collectRms.loadData("home");
        if (!StringUtils.isEmptyString(home)) {
            TrafficInfo info = new Gson().fromJson(home, TrafficInfo.class);
            tvHome.setText(info.getName());
            imgHome.setVisibility(View.VISIBLE);
        } else {
            tvHome.setText(null);
            imgHome.setVisibility(View.INVISIBLE);
        }
    }

    public void setCompany() {
        String company = collectRms.loadData("company");
        if (!StringUtils.isEmptyString(company)) {
            TrafficInfo info = new Gson().fromJson(company, TrafficInfo.class);
            tvCompany.setText(info.getName());
            imgCompany.setVisibility(View.VISIBLE);
        } else {
            tvCompany.setText(null);
            imgCompany.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapater is null until onCreateView has run. Refreshing here picks up history entries
        // saved while another screen was in front.
        if (adapater != null) adapater.update();
    }
}
