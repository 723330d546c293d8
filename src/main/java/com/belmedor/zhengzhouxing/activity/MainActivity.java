/*
 * Hosts the two main tabs, search and transfer, as fragments that are both added once and then
 * shown or hidden, plus a menu whose rows map by index to titles, icons and target activities. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, forwards results from
 * other screens into whichever fragment the intent names. It also starts the first nearby-station
 * load when no stations are loaded yet. The departure-time label is visible only on the transfer
 * tab, and a time picked there is stored through TrafficTransferUtil.
 */
package com.belmedor.zhengzhouxing.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belmedor.zhengzhouxing.activity.custombus.CharteredBusGridActivity;
import com.belmedor.zhengzhouxing.activity.custombus.CustomBusSearchActivity;
import com.belmedor.zhengzhouxing.activity.custombus.LineTempActivity;
import com.belmedor.zhengzhouxing.activity.custombus.LoginActivity;
import com.belmedor.zhengzhouxing.activity.custombus.UserActivity;
import com.belmedor.zhengzhouxing.adapter.MineListAdapter;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.dialog.TimeSelectDialog;
import com.belmedor.zhengzhouxing.fragment.SearchFragmentTab;
import com.belmedor.zhengzhouxing.fragment.TransferFragment;
import com.belmedor.zhengzhouxing.info.TrafficInfo;
import com.belmedor.zhengzhouxing.util.Constants;
import com.belmedor.zhengzhouxing.util.StringUtils;
import com.belmedor.zhengzhouxing.util.TrafficTransferUtil;

/**
 * 主页：查询、换乘两个标签和侧边菜单
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Reassigned in every changeFragment call from the fragment manager, so after a re-creation it
     * points at the restored fragment and not a new one.
     */
    SearchFragmentTab searchFragment;
    TransferFragment transferFragment;
    /**
     * These tags are used both to find existing fragments and to match the fragmenttag extra in
     * update broadcasts.
     */
    String tag_search = "searchFragment";
    String tag_transfer = "busChangeFragment";
    /** 出发时间，TransferFragment 查询时读取 */
    public TextView txt_gotime;
    private View menu_layout;
    private ListView menu_list;

    // 菜单：分隔线在第0、2、8行之上 (MineListAdapter)
    private String[] menuTitles = {"候车关注", "新闻公告", "上车提醒", "下车提醒", "场馆服务",
            "个人中心", "定制公交", "临时线路", "包车服务", "设置"};
    /**
     * The three menu arrays are parallel: index i gives the title, icon and activity of row i, so
     * all three must keep the same length and order.
     */
    private int[] menuIcons = {R.drawable.menu_collect, R.drawable.main_message, R.drawable.menu_alarm_geton,
            R.drawable.menu_alarm_getoff, R.drawable.home_ydh, R.drawable.icon_user, R.drawable.main_tab_custombus,
            R.drawable.item_temp, R.drawable.item_tuanti, R.drawable.menu_setting};
    private Class<?>[] menuActivities = {BuswaitCollectActivity.class, NewsActivity.class, AlarmGetonActivity.class,
            AlarmGetoffActivity.class, YDHMainActivity.class, UserActivity.class, CustomBusSearchActivity.class,
            LineTempActivity.class, CharteredBusGridActivity.class, SettingActivity.class};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackControlUtil.setMyTheme(this);
        setContentView(R.layout.activity_main);
        txt_gotime = (TextView) findViewById(R.id.txt_gotime);
        txt_gotime.setOnClickListener(this);
        menu_layout = findViewById(R.id.menu_layout);
        menu_layout.setOnClickListener(this);
        findViewById(R.id.menu).setOnClickListener(this);
        menu_list = (ListView) findViewById(R.id.menu_list);
        menu_list.setAdapter(new MineListAdapter(this, menuTitles, menuIcons));
        menu_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                menu_layout.setVisibility(View.GONE);
                // The tapped position indexes menuActivities directly; for example, row 5 is
                // UserActivity, and with no saved uid it is swapped for LoginActivity below.
                Class<?> activity = menuActivities[position];
                // 个人中心需先登录
                if (activity == UserActivity.class && StringUtils.isEmptyString(crm.loadData("uid"))) {
                    activity = LoginActivity.class;
                }
                openActivity(activity);
            }
        });
        ((RadioGroup) findViewById(R.id.radioGroup)).setOnCheckedChangeListener(this);
        // Runs before the receiver is registered, so the fragment fields the receiver uses are
        // already assigned when a broadcast arrives.
        changeFragment(0);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.updateBroadcast);
        intentFilter.addAction(Constants.setCommonAddressBroadcast);
        intentFilter.addAction(Constants.locationBroadcast);
        registerReceiver(receiver, intentFilter);
    }

    /**
     * 两个标签都加入，只显示选中的一个，广播到达时两者都在
     */
    private void changeFragment(int index) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // findFragmentByTag returns a fragment the system restored, so lookup comes first to avoid
        // adding a second copy under the same tag.
        searchFragment = (SearchFragmentTab) fm.findFragmentByTag(tag_search);
        if (searchFragment == null) {
            searchFragment = SearchFragmentTab.newInstance(tag_search);
            transaction.add(R.id.fl_content, searchFragment, tag_search);
        }
        transferFragment = (TransferFragment) fm.findFragmentByTag(tag_transfer);
        if (transferFragment == null) {
            transferFragment = TransferFragment.newInstance(tag_transfer);
            transaction.add(R.id.fl_content, transferFragment, tag_transfer);
        }
        // Any index other than 0 selects the transfer tab and shows the departure-time label.
        if (index == 0) {
            transaction.show(searchFragment).hide(transferFragment);
            txt_gotime.setVisibility(View.GONE);
        } else {
            transaction.show(transferFragment).hide(searchFragment);
            txt_gotime.setVisibility(View.VISIBLE);
        }
        transaction.commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only radio1 maps to the transfer tab; any other checked id shows search.
        changeFragment(checkedId == R.id.radio1 ? 1 : 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu:
                menu_layout.setVisibility(menu_layout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.menu_layout:
                menu_layout.setVisibility(View.GONE);
                break;
            case R.id.txt_gotime:
                final TimeSelectDialog timeSelectDialog = new TimeSelectDialog(this);
                timeSelectDialog.setTitle("选择出发时间");
                timeSelectDialog.setValues(TrafficTransferUtil.getTravelTime());
                timeSelectDialog.setOnConfirmListener(new TimeSelectDialog.OnConfirmListener() {
                    @Override
                    public void onnConfirmClick(String selectTime) {
                        // A plain string comparison: when both values are in the same HH:mm form,
                        // a choice earlier than now, such as "08:30" against "09:00", gives a
                        // positive result and is rejected with a toast.
                        if (StringUtils.getHHmm().compareTo(selectTime) > 0) {
                            showShortToast("出发时间不能小于当前时间");
                            return;
                        }
                        // Only an accepted time reaches here; it is saved in TrafficTransferUtil
                        // and also shown on the label.
                        TrafficTransferUtil.setTravelTime(selectTime);
                        txt_gotime.setText(selectTime);
                    }
                });
                timeSelectDialog.show();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu; only a press with the menu hidden leaves the activity.
        if (menu_layout.getVisibility() == View.VISIBLE) {
            menu_layout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    // 各页面返回的线路历史、起终点、常用地址和定位结果
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than the two checked first falls to the last branch, which starts
            // the nearby-station load only while nearStationList is still empty.
            String action = intent.getAction();
            // Update broadcasts carry a fragmenttag: the search tag refreshes that tab, and the
            // transfer tag sets the start or end point from the "name" extra, with startorend 0
            // (also the default when missing) meaning start.
            if (action.equals(Constants.updateBroadcast)) {
                String fragmenttag = intent.getStringExtra("fragmenttag");
                if (tag_search.equals(fragmenttag)) {
                    searchFragment.upDate();
                } else if (tag_transfer.equals(fragmenttag)) {
                    TrafficInfo info = (TrafficInfo) intent.getSerializableExtra("name");
                    if (intent.getIntExtra("startorend", 0) == 0) {
                        transferFragment.setStart(info);
                    } else {
                        transferFragment.setEnd(info);
                    }
                }
            } else if (action.equals(Constants.setCommonAddressBroadcast)) {
                // A commonaddress of 0, or a missing extra, sets home; any other value sets
                // company.
                if (intent.getIntExtra("commonaddress", 0) == 0) {
                    transferFragment.setHome();
                } else {
                    transferFragment.setCompany();
                }
            } else if (searchFragment.nearStationList.isEmpty()) {
                // 定位后加载附近站点，之后由下拉刷新更新
                searchFragment.scroll();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Matches the registerReceiver in onCreate; a receiver left registered would keep this
        // activity reachable after it is destroyed.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
