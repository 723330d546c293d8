/*
 * Shows and edits the current user's profile. On creation it posts the id from crm.loadData("uid")
 * to fetch the user, then fills the name, ID card, phone and sex fields from the Gson-parsed User.
 * The save button validates those fields and posts them back under the same id, closing the screen
 * when the state is "true". Both requests share one dialog field, which is created in onStart and
 * dismissed in onSuccess or onFailure. A result returned for request code 257 that carries a
 * "title" extra is shown in an alert.
 */
package com.belmedor.zhengzhouxing.activity.custombus;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belmedor.zhengzhouxing.AppContext;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.info.User;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.StringUtils;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息页面
 *
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private EditText loginRealName; // 姓名
    private EditText cardNo;
    /**
     * The phone is a TextView, so it is shown rather than edited here, but updateUser still
     * validates it and sends it.
     */
    private TextView loginUserPhone;
    private Button regist_btn;
    private Dialog dialog;// 加载中提示框
    private Context context;
    private RadioGroup radiogroup;
    /**
     * onActivityResult matches this value (257); results for any other request code are ignored.
     */
    private final int requestCode_findpsw = 257;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackControlUtil.setMyCustombus(this);
        context = this;
        setContentView(R.layout.activity_userinfo);
        initView();
        // Called after initView because its onSuccess writes into the views that initView looks
        // up.
        getUserInfo();

    }

    public void initView() {
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        loginRealName = (EditText) findViewById(R.id.user_realname);
        cardNo = (EditText) findViewById(R.id.user_cardNo);
        loginUserPhone = (TextView) findViewById(R.id.user_phone);

        regist_btn = (Button) findViewById(R.id.regist_btn);
        regist_btn.setOnClickListener(this);

        findViewById(R.id.btn_back).setOnClickListener(this);

    }

    public void initEvent() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.regist_btn:
                // 修改
                updateUser();
                break;

            default:
                break;
        }

    }

    /**
     * 更新用户
     */
    private void updateUser() {
        String realName = loginRealName.getText().toString().trim();
        String cardNoStr = cardNo.getText().toString().trim();
        // The text comes from what getUserInfo filled in. If loading failed the field stays empty,
        // and the update stops at "手机号不能为空!".
        String telphone = loginUserPhone.getText().toString().trim();
        // Checks run in the order name, ID card, phone and stop at the first failure with a single
        // toast.
        if (StringUtils.isEmptyString(realName)) {
            showShortToast("姓名不能为空!");
            return;
        }

        if (StringUtils.isEmptyString(cardNoStr)) {
            showShortToast("身份证号不能为空!");
            return;
        }
        if (!StringUtils.isIDCard(cardNoStr)) {
            showShortToast("身份证号格式错误!");
            return;
        }
        if (StringUtils.isEmptyString(telphone)) {
            showShortToast("手机号不能为空!");
            return;
        }
        if (!StringUtils.isMobileNO(telphone)) {
            showShortToast("手机号格式错误!");
            return;
        }
        AjaxParams params = new AjaxParams();
        // Uses the same id as getUserInfo, so the update targets the record that was loaded.
        params.put("id", crm.loadData("uid"));
        params.put("realName", realName);
        params.put("telphone", telphone);
        params.put("cardNo", cardNoStr);
        // Sends "1" when radio1 is checked and "0" otherwise, which mirrors the sex-to-radio
        // mapping in getUserInfo.
        params.put("sex", ((RadioButton) findViewById(R.id.radio1)).isChecked() ? "1" : "0");
        HttpUtils.getSington(context).post(ServerURL.url_updateUser, params, new HttpUtils.ResultCallBack() {

            @Override
            public void onSuccess(Object o) {
                dialog.dismiss();
                try {
                    JSONObject jo = new JSONObject(o.toString());
                    String state = jo.getString("state");
                    showShortToast(jo.getString("message"));
                    // Only the string "true" closes the screen; otherwise the server message is
                    // shown and the edits stay on screen.
                    if (state.equals("true")) {
                        finish();
                    }
                } catch (JSONException e) {
                    showShortToast("修改失败");
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                dialog = ProgressDialog.show(UserInfoActivity.this, "", "加载中...");
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                dialog.dismiss();
                showShortToast(strMsg);
            }
        });

    }

    /**
     * 调用接口获取用户信息
     */
    private void getUserInfo() {
        AjaxParams params = new AjaxParams();
        params.put("id", crm.loadData("uid"));
        HttpUtils.getSington(context).post(ServerURL.url_getUserByUserInfo, params, new HttpUtils.ResultCallBack() {

            @Override
            public void onSuccess(Object o) {
                AppContext.printLog(o.toString());
                dialog.dismiss();
                try {
                    // Gson maps the JSON onto User by field name. Any exception here, including
                    // malformed JSON, is caught and shows "获取失败" while leaving the fields
                    // unfilled.
                    User user = new Gson().fromJson(o.toString(), User.class);
                    loginRealName.setText(user.realName);
                    cardNo.setText(user.cardNo);
                    loginUserPhone.setText(user.telphone);
                    // A sex of 1 selects radio1, and any other value selects radio2.
                    radiogroup.check(user.sex == 1 ? R.id.radio1 : R.id.radio2);
                } catch (Exception e) {
                    showShortToast("获取失败");
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                dialog = ProgressDialog.show(UserInfoActivity.this, "", "加载中...");
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                dialog.dismiss();
                showShortToast(strMsg);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requires the matching request code, RESULT_OK and non-null data, so cancelled results
        // are ignored. The alert appears only if a "title" extra is present, and its message is
        // null when "msg" is absent.
        if (requestCode == requestCode_findpsw && resultCode == RESULT_OK && data != null) {
            if (data.hasExtra("title")) {
                showAlertDialog(data.getStringExtra("title"), data.getStringExtra("msg"));
            }

        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
