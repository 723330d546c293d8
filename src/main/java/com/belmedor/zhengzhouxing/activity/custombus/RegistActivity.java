/*
 * Collects registration details (name, ID card number, phone, SMS code, password entered twice,
 * sex) and posts them to the register endpoint. The verify button requests an SMS code for the
 * entered phone. After the server reports success, a MyCount countdown replaces the button label
 * with the remaining seconds. Because onClick only sends while the label reads exactly "验证", the
 * label itself acts as the lock against repeat requests. Editing the phone cancels the countdown
 * and restores the label. Submitting shows a progress dialog from onStart, dismisses it in either
 * result callback, and closes the screen when the state is "true".
 */
package com.belmedor.zhengzhouxing.activity.custombus;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.StringUtils;
import com.belmedor.zhengzhouxing.view.WordReplacement;

import java.util.Random;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 *
 *
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {

    private EditText loginRealName; // 姓名
    private EditText cardNo;
    private EditText loginUserPhone;
    private EditText user_psw; // 输入密码
    private EditText user_psw_verify; // 验证密码
    private EditText et_verificationcode; // 验证码
    private Button regist_btn, btn_verify;
    private Dialog dialog;
    private Context context;
    /**
     * Created on the first successful send and reused afterwards; onDestroy and phone edits cancel
     * it.
     */
    private MyCount mc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackControlUtil.setMyCustombus(this);
        context = this;
        setContentView(R.layout.activity_regist);
        // Must run after setContentView, because findViewById looks the views up in the inflated
        // layout.
        initView();
    }

    public void initView() {
        loginRealName = (EditText) findViewById(R.id.user_name);
        cardNo = (EditText) findViewById(R.id.user_cardNo);
        loginUserPhone = (EditText) findViewById(R.id.user_phone);
        user_psw = (EditText) findViewById(R.id.user_psw);
        user_psw_verify = (EditText) findViewById(R.id.user_psw_verify);
        et_verificationcode = (EditText) findViewById(R.id.et_verificationcode);
        regist_btn = (Button) findViewById(R.id.regist_btn);
        regist_btn.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        btn_verify = (Button) findViewById(R.id.btn_verify);
        btn_verify.setOnClickListener(this);

        // 设置密码输入格式
        user_psw.setTransformationMethod(new WordReplacement());
        user_psw_verify.setTransformationMethod(new WordReplacement());
        // 手机号变更后可重新获取验证码（验证码由服务器按手机号校验）
        loginUserPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // CountDownTimer.cancel does not call onFinish, so the label is reset by hand
                // here. This runs on every edit, even when no countdown is active.
                if (mc != null) {
                    mc.cancel();
                }
                btn_verify.setText("验证");
            }
        });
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
                registUser();// 注册
                break;
            case R.id.btn_verify:
                // While a countdown runs the label shows digits such as "87", so a tap returns
                // here without sending another SMS request.
                if (!btn_verify.getText().toString().equals("验证")) {
                    return;
                }
                // 发送验证码
                if (StringUtils.isEmptyString(loginUserPhone.getText().toString())) {
                    showShortToast("请输入手机号");
                    return;
                }
                // Only numbers accepted by StringUtils.isMobileNO trigger the request; anything
                // else only shows a toast.
                if (StringUtils.isMobileNO(loginUserPhone.getText().toString())) {
                    // 发送短信
                    sendVerificationcode();// 发送验证码
                } else {
                    showShortToast("请输入正确格式的手机号");
                }

                break;
            default:
                break;
        }
    }

    /**
     * 注册用户
     */
    private void registUser() {
        String realName = loginRealName.getText().toString().trim();
        String cardNoStr = cardNo.getText().toString().trim();
        String telphone = loginUserPhone.getText().toString().trim();
        String vertification = et_verificationcode.getText().toString().trim();
        String passWord = user_psw.getText().toString().trim();
        String passWord_2 = user_psw_verify.getText().toString().trim();
        String realPsw = user_psw.getText().toString().trim();
        // The checks run in a fixed order (phone, code, name, ID card, password, confirmation,
        // match) and stop at the first failure, so only one toast appears per tap.
        if (StringUtils.isEmptyString(telphone)) {
            showShortToast("手机号不能为空!");
            return;
        }
        if (!StringUtils.isMobileNO(telphone)) {
            showShortToast("手机号格式错误!");
            return;
        }
        if (StringUtils.isEmptyString(vertification)) {
            showShortToast("验证码不能为空!");
            return;
        }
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
        if (StringUtils.isEmptyString(passWord)) {
            showShortToast("密码不能为空!");
            return;
        }
        if (StringUtils.isEmptyString(passWord_2)) {
            showShortToast("密码确认不能为空!");
            return;
        }
        // Both values were trimmed, so leading and trailing spaces are ignored when comparing: "
        // abc" matches "abc".
        if (!passWord.equals(passWord_2)) {
            showShortToast("密码输入不一致!");
            return;
        }
        AjaxParams params = new AjaxParams();
        params.put("telphone", telphone);
        params.put("yzm", vertification);
        params.put("realName", realName);
        params.put("cardNo", cardNoStr);
        // realPsw holds the same trimmed text of user_psw as passWord.
        params.put("passWord", realPsw);
        // Sends "1" when radio1 is checked and "0" otherwise, including when no button in the
        // group is checked.
        params.put("sex", ((RadioButton) findViewById(R.id.radio1)).isChecked() ? "1" : "0");
        HttpUtils.getSington(context).post(ServerURL.url_regist, params, new HttpUtils.ResultCallBack() {

            @Override
            public void onSuccess(Object o) {
                // dialog is assigned in onStart, so this dismiss depends on onStart having run
                // before the result callback.
                dialog.dismiss();
                try {
                    JSONObject jo = new JSONObject(o.toString());
                    // getString throws JSONException if "state" or "message" is missing, which
                    // lands in the catch and shows "注册失败". Any state other than the string "true"
                    // keeps the screen open with the server message shown.
                    String state = jo.getString("state");
                    showShortToast(jo.getString("message"));
                    if (state.equals("true")) {
                        finish();
                    }
                } catch (JSONException e) {
                    showShortToast("注册失败");
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                dialog = ProgressDialog.show(RegistActivity.this, "", "加载中,请稍后...");
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                dialog.dismiss();
                showShortToast(strMsg);
            }
        });
    }

    /**
     * 发送验证码
     */
    private void sendVerificationcode() {
        String telphone = loginUserPhone.getText().toString().trim();
        AjaxParams params = new AjaxParams();
        params.put("telphone", telphone);
        // Sent as a GET with no progress dialog. A transport failure ends in the empty onFailure,
        // so nothing is shown to the user.
        HttpUtils.getSington(context).get(ServerURL.url_chinaSms, params, new HttpUtils.ResultCallBack() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object o) {
                try {
                    JSONObject jo = new JSONObject(o.toString());
                    // optString returns an empty string for a missing key, so a reply without
                    // "state" counts as a failure rather than throwing. On failure both the server
                    // message and "发送失败" are toasted.
                    String stateValue = jo.optString("state");
                    String message = jo.optString("message");
                    showShortToast(message);
                    if (stateValue.equals("true")) {
                        if (mc == null) {
                            // 100000 ms in 1000 ms steps gives a 100-second countdown that ticks
                            // once per second.
                            mc = new MyCount(100000, 1000);
                        }
                        // Restarting the same instance begins the countdown again from the full
                        // 100 seconds.
                        mc.start();
                    } else {
                        showShortToast("发送失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showShortToast("发送失败");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

            }
        });
    }

    /**
     * Builds a six-character string by appending six draws of nextInt(10). Because this is string
     * concatenation, leading zeros are kept: the draws 0,4,1,9,2,7 give "041927".
     */
    private String getRandomSix() {
        String num = "";
        Random rand = new Random();
        for (int n = 0; n < 6; n++) {
            num = num + rand.nextInt(10);
        }
        return num;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Drives the verify button label, which onClick and the phone watcher also read and reset.
     */
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restoring exactly "验证" re-opens the send path in onClick, which compares against
            // this text.
            btn_verify.setText("验证");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 87,400 ms remaining shows "87".
            btn_verify.setText("" + millisUntilFinished / 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks from writing to the button after the activity is gone.
        if (mc != null) {
            mc.cancel();
        }
    }
}
