/*
 * Hosts four tab fragments in one container and switches among them from a radio group, starting
 * on the second tab. changeFragment opens a transaction, hides every fragment already added, then
 * adds or shows the chosen one by tag, so each fragment is created once and kept alive while
 * hidden. A help overlay shows with the second tab until the user taps it, and a saved flag keeps
 * it hidden afterwards. Location updates start in onCreate and are disposed in onDestroy, and the
 * back key is offered first to the second tab's fragment.
 */
package com.belmedor.zhengzhouxing.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.fragment.YDHFourFragment;
import com.belmedor.zhengzhouxing.fragment.YDHOneFragment;
import com.belmedor.zhengzhouxing.fragment.YDHThreeFragment;
import com.belmedor.zhengzhouxing.fragment.YDHTwoFragment;
import com.belmedor.zhengzhouxing.util.LocationUtil;

@SuppressLint("NewApi")
public class YDHMainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    YDHOneFragment oneFragment;
    YDHTwoFragment twoFragment;
    YDHThreeFragment threeFragment;
    YDHFourFragment fourFragment;
    FragmentTransaction transaction;
    String tag_1 = "tag_1";
    String tag_2 = "tag_2";
    String tag_3 = "tag_3";
    String tag_4 = "tag_4";
    RadioButton rbtn_ydh1;
    LinearLayout ydh_changguan_help;
    RadioGroup radioGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackControlUtil.setMyTheme(this);
        setContentView(R.layout.activity_ydhmain);
        context = this;
        // Started with the application context and released in onDestroy through disposeLoction.
        LocationUtil.startLoction(getApplicationContext());
        initView();
        // Index 1 is the second tab, the one rbtn_ydh1 selects in onCheckedChanged.
        changeFragment(1);
        transparentStateBar(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LocationUtil.disposeLoction();
        ActivityStackControlUtil.getActivityStackControlUtil().finishActivity(this);
        super.onDestroy();
    }

    private void initView() {
        rbtn_ydh1 = (RadioButton) findViewById(R.id.rbtn_ydh1);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        ydh_changguan_help = (LinearLayout) findViewById(R.id.ydh_changguan_help);
        ydh_changguan_help.setOnClickListener(this);
    }

    public void changeFragment(int index) {
        // transaction is a field because hideAllFrgment adds its hide calls to it, so it must be
        // begun before that call.
        transaction = getSupportFragmentManager().beginTransaction();
        hideAllFrgment();
        switch (index) {
            case 0:
                // Looking up by tag reuses an instance the fragment manager already holds, for
                // example after the activity is recreated, rather than adding a second copy.
                oneFragment = (YDHOneFragment) getSupportFragmentManager().findFragmentByTag(tag_1);
                if (oneFragment == null) {
                    oneFragment = new YDHOneFragment();
                }
                if (!oneFragment.isAdded()) {
                    transaction.add(R.id.fl_content, oneFragment, tag_1);
                } else {
                    transaction.show(oneFragment);
                }
                break;
            case 1:
                twoFragment = (YDHTwoFragment) getSupportFragmentManager().findFragmentByTag(tag_2);
                if (twoFragment == null) {
                    twoFragment = new YDHTwoFragment();
                }
                if (!twoFragment.isAdded()) {
                    transaction.add(R.id.fl_content, twoFragment, tag_2);
                } else {
                    transaction.show(twoFragment);
                }
                // The overlay appears only while the saved flag is false; a missing flag reads as
                // false, so it shows on the first visit.
                if (!crm.loadConfigData("ydh_changguan_help", false)) {
                    ydh_changguan_help.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                threeFragment = (YDHThreeFragment) getSupportFragmentManager().findFragmentByTag(tag_3);
                if (threeFragment == null) {
                    threeFragment = new YDHThreeFragment();
                }
                if (!threeFragment.isAdded()) {
                    transaction.add(R.id.fl_content, threeFragment, tag_3);
                } else {
                    transaction.show(threeFragment);
                }
                break;
            case 3:
                fourFragment = (YDHFourFragment) getSupportFragmentManager().findFragmentByTag(tag_4);
                if (fourFragment == null) {
                    fourFragment = new YDHFourFragment();
                }
                if (!fourFragment.isAdded()) {
                    transaction.add(R.id.fl_content, fourFragment, tag_4);
                } else {
                    transaction.show(fourFragment);
                }
                break;
            // Any other index only hides the added fragments, so the commit leaves none of them
            // visible.
            default:
                break;
        }
        transaction.commit();
    }

    /**
     * Only fragments already added can be hidden; fields that are still null because their tab was
     * never opened are skipped.
     */
    private void hideAllFrgment() {
        if (oneFragment != null && oneFragment.isAdded()) {
            transaction.hide(oneFragment);
        }
        if (twoFragment != null && twoFragment.isAdded()) {
            transaction.hide(twoFragment);
        }
        if (threeFragment != null && threeFragment.isAdded()) {
            transaction.hide(threeFragment);
        }
        if (fourFragment != null && fourFragment.isAdded()) {
            transaction.hide(fourFragment);
        }
    }

    /**
     * Each radio button maps to one index: rbtn_ydh0 to 0 through rbtn_ydh3 to 3; other ids do
     * nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rbtn_ydh0:
                changeFragment(0);
                break;
            case R.id.rbtn_ydh1:
                changeFragment(1);
                break;
            case R.id.rbtn_ydh2:
                changeFragment(2);
                break;
            case R.id.rbtn_ydh3:
                changeFragment(3);
                break;
            default:
                break;
        }
    }

    public void setTab2Text(String text) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ydh_changguan_help:
                ydh_changguan_help.setVisibility(View.GONE);
                // Saving true keeps case 1 of changeFragment from showing the overlay again, also
                // after a restart.
                crm.saveConfigData("ydh_changguan_help", true);
                break;
        }
    }


    /**
     * visible takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void hideOrShowHelp(int visible) {
        ydh_changguan_help.setVisibility(visible);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            Log.e("Tag", "点击了返回键");
            // When the second tab's fragment reports itself visible, its exit() decides: true
            // consumes the key, and false falls through to the default back handling.
            if (twoFragment != null && twoFragment.getUserVisibleHint()) {
                if (twoFragment.exit()) {
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            }
        }
        return super.onKeyDown(keyCode, event);

    }
}
