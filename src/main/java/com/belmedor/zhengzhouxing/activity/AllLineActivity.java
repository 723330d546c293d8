/*
 * Loads every bus line from the server and shows them in four grids: names starting with S go to
 * listCommunity, Y to listNight, B to listBRT and the rest to listCommon. Adapters over these four
 * lists are bound before the request, so its callback only appends to the lists and calls
 * updateView, which hides empty sections and notifies the adapters. In each grid, position 5 opens
 * LinesActivity with that section's full list, and positions 0 to 4 record the line in search
 * history and open BusWaitActivity. A failed or empty load hides the grids behind an error text
 * that retries when tapped.
 */
package com.belmedor.zhengzhouxing.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.zhengzhouxing.AppContext;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.adapter.AllLinesAdapter;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.info.AllLinesItem;
import com.belmedor.zhengzhouxing.info.SearchInfo;
import com.belmedor.zhengzhouxing.util.Constants;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.StringUtils;
import com.belmedor.zhengzhouxing.view.MyGridView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * 全部线路
 * 
 * @文件名 AllLineActivity.java
 */
public class AllLineActivity extends BaseActivity {

    private Button btnBack;
    private ImageView ivHome;
    private TextView tvError;
    private ScrollView scrollView;
    private MyGridView gvCommon;
    private MyGridView gvCommunity;  
    
    private MyGridView gvNight;  
    private MyGridView gvBRT;  
    
    private TextView tvCommonLine;
    private TextView tvCommunityLine;
    
    private TextView tvNightLine;
    private TextView tvBRTLine;
    private AllLinesAdapter commonAdapter;
    private AllLinesAdapter communityAdapter;
    private AllLinesAdapter nightAdapter;
    private AllLinesAdapter brtAdapter;
    private List<AllLinesItem> listCommon = new ArrayList<AllLinesItem>();
    private List<AllLinesItem> listCommunity = new ArrayList<AllLinesItem>();
    private List<AllLinesItem> listNight = new ArrayList<AllLinesItem>();
    private List<AllLinesItem> listBRT = new ArrayList<AllLinesItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackControlUtil.setMyTheme(this);
        this.setContentView(R.layout.activity_alllines);
        initView();
        initEvents();
        // The four adapters are bound to the list fields that the reply handler later appends to.
        // updateView calls notifyDataSetChanged on each of them, so they have to exist before any
        // reply arrives.
        initAdapter();
        getAllLines();
    }

    private void initView() {
        btnBack = (Button) findViewById(R.id.btn_back);
        ivHome = (ImageView) findViewById(R.id.iv_home);
        tvError = (TextView) findViewById(R.id.txt_error);
        scrollView = (ScrollView) findViewById(R.id.myscrollview);
        gvCommon = (MyGridView) findViewById(R.id.gridview1);
        gvCommunity = (MyGridView) findViewById(R.id.gridview2);
        gvNight = (MyGridView) findViewById(R.id.gridview3);
        gvBRT = (MyGridView) findViewById(R.id.gridview4);
        tvCommonLine = (TextView) findViewById(R.id.putong_line);
        tvCommunityLine = (TextView) findViewById(R.id.shequ_line);
        tvNightLine = (TextView) findViewById(R.id.yeban_line);
        tvBRTLine = (TextView) findViewById(R.id.brt_line);
        
        // Callers pass View visibility constants in the extras back and home; with neither extra
        // the back button is hidden and the home icon shown.
        btnBack.setVisibility(getIntent().getIntExtra("back", View.GONE));
        ivHome.setVisibility(getIntent().getIntExtra("home", View.VISIBLE));
    }

    private void initAdapter() {
        commonAdapter = new AllLinesAdapter(listCommon, this);
        gvCommon.setAdapter(commonAdapter);

        communityAdapter = new AllLinesAdapter(listCommunity, this);
        gvCommunity.setAdapter(communityAdapter);
        
        
        nightAdapter = new AllLinesAdapter(listNight, this);
        gvNight.setAdapter(nightAdapter);
        brtAdapter = new AllLinesAdapter(listBRT, this);
        gvBRT.setAdapter(brtAdapter);
    }

    /**
     * Each section follows one rule: its heading and grid are GONE when its list is empty and
     * VISIBLE otherwise, so a reply with no B-prefixed names hides the BRT section entirely. The
     * four adapters are notified afterwards so the grids redraw from the lists just filled.
     */
    private void updateView(List<AllLinesItem> commonLinesItems, List<AllLinesItem> communityLinesItems,List<AllLinesItem> nightLinesItems,List<AllLinesItem> brtLinesItems) {
        if (commonLinesItems.size() == 0) {
            tvCommonLine.setVisibility(View.GONE);
            gvCommon.setVisibility(View.GONE);
        } else {
            tvCommonLine.setVisibility(View.VISIBLE);
            gvCommon.setVisibility(View.VISIBLE);
        }
        if (communityLinesItems.size() == 0) {
            tvCommunityLine.setVisibility(View.GONE);
            gvCommunity.setVisibility(View.GONE);
        } else {
            tvCommunityLine.setVisibility(View.VISIBLE);
            gvCommunity.setVisibility(View.VISIBLE);
        }
        
        
        if (nightLinesItems.size() == 0) {
            tvNightLine.setVisibility(View.GONE);
            gvNight.setVisibility(View.GONE);
        } else {
            tvNightLine.setVisibility(View.VISIBLE);
            gvNight.setVisibility(View.VISIBLE);
        }
        if (brtLinesItems.size() == 0) {
            tvBRTLine.setVisibility(View.GONE);
            gvBRT.setVisibility(View.GONE);
        } else {
            tvBRTLine.setVisibility(View.VISIBLE);
            gvBRT.setVisibility(View.VISIBLE);
        }
        commonAdapter.notifyDataSetChanged();
        communityAdapter.notifyDataSetChanged();
        nightAdapter.notifyDataSetChanged();
        brtAdapter.notifyDataSetChanged();
    }

    private void initEvents() {
        // One listener, l, serves the back button, the home icon and the error text, telling them
        // apart by view id.
        btnBack.setOnClickListener(l);
        ivHome.setOnClickListener(l);
        tvError.setOnClickListener(l);

        // 普通线事件
        gvCommon.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 点击全部按钮
                if (position == 5) {
                    // Position 5 sends the whole section list, not only the items on screen, as
                    // the Serializable extra "list", and the section heading's text as "type". The
                    // cast holds because the field is always an ArrayList.
                    Intent intent = new Intent(AllLineActivity.this, LinesActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("list", (Serializable) listCommon);
                    intent.putExtras(bundle);
                    intent.putExtra("type", tvCommonLine.getText().toString());
                    startActivity(intent);
                } else {
                    if (position < 5) {// 跳转到查询结果
                        // Positions 0 to 4 take the line name from this grid's adapter and add it
                        // to search history through addHistoryLine. They then open BusWaitActivity
                        // with the current time, isUpDown 0 and stationNum -1. Positions above 5
                        // fall through with no action.
                        String name = commonAdapter.getItem(position).getLine_name();
                        SearchInfo myLine = new SearchInfo();
                        myLine.setName(name);
                        addHistoryLine(myLine);
                        Intent intent1 = new Intent(AllLineActivity.this, BusWaitActivity.class);
                        intent1.putExtra("currentTime", System.currentTimeMillis());
                        intent1.putExtra("name", name);
                        intent1.putExtra("isUpDown", 0);
                        intent1.putExtra("stationNum", -1);
                        startActivity(intent1);
                    }
                }
            }

        });


        // 社区事件
        gvCommunity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // The community grid handles clicks the same way as the common grid, over
            // listCommunity, communityAdapter and its own heading.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 点击全部按钮
                if (position == 5) {
                    Intent intent = new Intent(AllLineActivity.this, LinesActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("list", (Serializable) listCommunity);
                    intent.putExtras(bundle);
                    intent.putExtra("type", tvCommunityLine.getText().toString());
                    startActivity(intent);
                } else {
                    if (position < 5) {// 跳转到查询结果
                        String name = communityAdapter.getItem(position).getLine_name();
                        SearchInfo myLine = new SearchInfo();
                        myLine.setName(name);
                        addHistoryLine(myLine);
                        Intent intent1 = new Intent(AllLineActivity.this, BusWaitActivity.class);
                        intent1.putExtra("currentTime", System.currentTimeMillis());
                        intent1.putExtra("name", name);
                        intent1.putExtra("isUpDown", 0);
                        intent1.putExtra("stationNum", -1);
                        startActivity(intent1);
                    }
                }
            }

        });
        
        // The night grid uses the same click handling as the common grid, over listNight and
        // nightAdapter.
        gvNight.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 点击全部按钮
                if (position == 5) {
                    Intent intent = new Intent(AllLineActivity.this, LinesActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("list", (Serializable) listNight);
                    intent.putExtras(bundle);
                    intent.putExtra("type", tvNightLine.getText().toString());
                    startActivity(intent);
                } else {
                    if (position < 5) {// 跳转到查询结果
                        String name = nightAdapter.getItem(position).getLine_name();
                        SearchInfo myLine = new SearchInfo();
                        myLine.setName(name);
                        addHistoryLine(myLine);
                        Intent intent1 = new Intent(AllLineActivity.this, BusWaitActivity.class);
                        intent1.putExtra("currentTime", System.currentTimeMillis());
                        intent1.putExtra("name", name);
                        intent1.putExtra("isUpDown", 0);
                        intent1.putExtra("stationNum", -1);
                        startActivity(intent1);
                    }
                }
            }

        });
        
        
        // The BRT grid uses the same click handling, over listBRT and brtAdapter.
        gvBRT.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 点击全部按钮
                if (position == 5) {
                    Intent intent = new Intent(AllLineActivity.this, LinesActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("list", (Serializable) listBRT);
                    intent.putExtras(bundle);
                    intent.putExtra("type", tvBRTLine.getText().toString());
                    startActivity(intent);
                } else {
                    if (position < 5) {// 跳转到查询结果
                        String name = brtAdapter.getItem(position).getLine_name();
                        SearchInfo myLine = new SearchInfo();
                        myLine.setName(name);
                        addHistoryLine(myLine);
                        Intent intent1 = new Intent(AllLineActivity.this, BusWaitActivity.class);
                        intent1.putExtra("currentTime", System.currentTimeMillis());
                        intent1.putExtra("name", name);
                        intent1.putExtra("isUpDown", 0);
                        intent1.putExtra("stationNum", -1);
                        startActivity(intent1);
                    }
                }
            }

        });
        
    }

    /**
     * Marks the entry with type 0 and keeps one row per name. A new name is saved and announced
     * with a broadcast of Constants.updateBroadcast carrying fragmenttag "searchFragment". For a
     * known name, every row with that name is deleted, whatever its type, and the entry is saved
     * again without a broadcast.
     */
    private void addHistoryLine(SearchInfo searchInfo) {
        searchInfo.setType(0);
        if (!hisrotyIssaved(searchInfo.getName())) {
            finalDb.save(searchInfo);
            Intent intent = new Intent(Constants.updateBroadcast);
            intent.putExtra("fragmenttag", "searchFragment");
            context.sendBroadcast(intent);
        } else {
            // Escaping turns a name such as 1'A into 1''A, so the clause reads name = '1''A' and
            // matches the stored text.
            finalDb.deleteByWhere(SearchInfo.class, "name = '" + escapeSql(searchInfo.getName()) + "'");
            finalDb.save(searchInfo);
        }
    }

    private boolean hisrotyIssaved(String name) {
        // Counts as saved when at least one stored SearchInfo has exactly this name, whatever its
        // type.
        List<SearchInfo> hislist = finalDb.findAllByWhere(SearchInfo.class, "name = '" + escapeSql(name)
                + "'");
        if (hislist.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    // doubles single quotes so a value can sit inside a quoted SQL literal
    private static String escapeSql(String value) {
        // A null value stays null, and the caller's concatenation then writes the text null
        // between the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    View.OnClickListener l = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // 点击返回
                case R.id.btn_back:
                    AllLineActivity.this.finish();
                    break;
                // Home opens MainActivity and finishes this screen, so going back from the main
                // screen does not return here.
                case R.id.iv_home:
                    startActivity(new Intent(context, MainActivity.class));
                    finish();
                    break;
                // The error text doubles as a retry button and issues the same request again; it
                // is visible only after a failed or empty load.
                case R.id.txt_error:
                    getAllLines();
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Called once from onCreate and again on each tap of the error text; the parsed lines are
     * appended to the four list fields.
     */
    private void getAllLines() {
        // The dialog is indeterminate and can be cancelled by the user (the last two arguments),
        // and the request posts an empty parameter set.
        final ProgressDialog dialog = ProgressDialog.show(this, "", "加载中", true, true);

        AjaxParams params = new AjaxParams();
        HttpUtils.getSington(context).post(ServerURL.url_queryAllNewLines, params, true,
                new HttpUtils.ResultCallBack() {

                    @Override
                    public void onSuccess(Object obj) {
                        // Both callbacks dismiss the dialog first and check isShowing, because the
                        // user may have cancelled it already.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        String json = obj.toString();
                        AppContext.printLog("获取所有线路数据:" + json);
                        // A blank reply goes straight to the error state; otherwise the text is
                        // parsed as a JSON array of AllLinesItem.
                        if (!StringUtils.isEmptyString(json)) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<AllLinesItem>>() {
                            }.getType();
                            List<AllLinesItem> lineList = gson.fromJson(json, type);
                            // AllLinesItem serves as its own Comparator. Sorting happens before
                            // the split, so each category list keeps this order. A reply of null
                            // parses to no list, which the check below takes as no lines.
                            if (lineList != null) {
                                Collections.sort(lineList, new AllLinesItem());
                            }
                            if (lineList != null && lineList.size() > 0) {
                                // A non-empty parse brings the grids back, which matters when a
                                // retry follows an earlier error.
                                scrollView.setVisibility(View.VISIBLE);
                                tvError.setVisibility(View.GONE);
                                // The prefix tests are case-sensitive and checked in the order S,
                                // Y, B. For example, "B12" goes to listBRT, while "b12" and "12"
                                // go to listCommon.
                                for (AllLinesItem allLinesItem : lineList) {
                                    String lineName = allLinesItem.getLine_name();
                                    if(lineName.startsWith("S"))
                                    {
                                        listCommunity.add(allLinesItem);  
                                    }else if(lineName.startsWith("Y"))
                                    {
                                        listNight.add(allLinesItem);  
                                    }else if(lineName.startsWith("B"))
                                    {
                                        listBRT.add(allLinesItem);  
                                    }else
                                    {
                                        listCommon.add(allLinesItem); 
                                    }
                                    

                                }
                            } else {
                                scrollView.setVisibility(View.GONE);
                                tvError.setVisibility(View.VISIBLE);
                                Toast.makeText(context, "没有线路信息", Toast.LENGTH_SHORT).show();
                            }
                            // This also runs when the parse gives no lines; then all four lists
                            // are empty and updateView hides every section.
                            updateView(listCommon, listCommunity,listNight,listBRT);
                        } else {
                            scrollView.setVisibility(View.GONE);
                            tvError.setVisibility(View.VISIBLE);
                            Toast.makeText(context, "没有线路信息", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
                        tvError.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);

                    }

                    @Override
                    public void onStart() {
                    }
                });
    }

}
