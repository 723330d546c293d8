/*
 * Shows the custom-bus user centre: a header with the stored username and rows that open the
 * personal info, password, order and charter-order screens. Every tap goes through one onClick
 * switch keyed on the view id. Logging out clears the stored "uid" and closes the screen.
 */
package com.belmedor.zhengzhouxing.activity.custombus;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.util.ServerURL;

/**
 * 定制公交个人中心
 */
public class UserActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because setMyCustombus only applies the font-size theme
        // and a theme set later would not affect the inflated layout.
        ActivityStackControlUtil.setMyCustombus(this);
        setContentView(R.layout.activity_user);
        ((TextView) findViewById(R.id.tv_name)).setText(crm.loadData("username"));
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.layout_item1).setOnClickListener(this);
        findViewById(R.id.layout_item2).setOnClickListener(this);
        findViewById(R.id.layout_item3).setOnClickListener(this);
        findViewById(R.id.layout_item4).setOnClickListener(this);
        findViewById(R.id.btn_loginout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_item1:// 个人信息
                openActivity(UserInfoActivity.class);
                break;
            case R.id.layout_item2:// 修改密码
                openActivity(ModifyPassWordActivity.class);
                break;
            case R.id.layout_item3:// 我的订单
                Bundle bundle = new Bundle();
                // The order page is a web page keyed by the stored user id, e.g. a uid of 42 gives
                // url_myorders + "?id=42"; WebActivity reads the "url" and "title" extras.
                bundle.putString("url", ServerURL.url_myorders + "?id=" + crm.loadData("uid"));
                bundle.putString("title", "我的订单");
                openActivity(WebActivity.class, bundle);
                break;
            case R.id.layout_item4:// 包车订单
                openActivity(GroupOrdersActivity.class);
                break;
            case R.id.btn_loginout:
                // Only the "uid" entry is removed, so the stored "username" stays.
                crm.removeData("uid");
                finish();
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
