/*
 * Lets a user reset a password by phone number. The verify button asks the server to text a code,
 * and the submit button then sends the phone number, the code and the new password. The text of
 * btn_verify also serves as state: while it reads "验证" a new code may be requested. After a
 * successful send, the MyCount timer overwrites that text with the seconds left, and either the
 * timer's end or an edit of the phone number restores it. The timer field mc is shared by the SMS
 * callback, the phone-number watcher and onDestroy, each of which can stop it.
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

import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.StringUtils;
import com.belmedor.zhengzhouxing.view.WordReplacement;

import java.io.UnsupportedEncodingException;
import java.util.Random;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码
 */
public class FindPswActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText loginUserPhone;//用户帐号
	private EditText user_psw;//密码
	private EditText user_psw_verify;//确认密码
	private EditText et_verificationcode;//验证码
	private Button regist_btn;//提交按钮
	
	private MyCount mc; // 倒计时
	private Context context;
	private Button btn_verify;
	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.setMyCustombus(FindPswActivity.this);
		// Kept so that HttpUtils.getSington and the adapters inside callbacks get a Context
		// without referring to the anonymous class.
		context = this;
		setContentView(R.layout.activity_findpsw);
		initView();
	}

	public void initView() {
		loginUserPhone = (EditText) findViewById(R.id.user_phone);
		user_psw = (EditText) findViewById(R.id.user_psw);
		user_psw_verify = (EditText) findViewById(R.id.user_psw_verify);
		et_verificationcode = (EditText) findViewById(R.id.et_verificationcode);
		regist_btn = (Button) findViewById(R.id.regist_btn);
		regist_btn.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		btn_verify = (Button) findViewById(R.id.btn_verify);
		btn_verify.setOnClickListener(this);
        // A transformation method changes only how the characters are drawn, so getText still
        // returns what the user typed and the comparison in resetPassword sees real input.
        user_psw.setTransformationMethod(new WordReplacement());
        user_psw_verify.setTransformationMethod(new WordReplacement());
        
        
        loginUserPhone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// CountDownTimer.cancel does not call onFinish, so the label is reset by hand;
				// editing the number therefore allows a code for the new number to be requested at
				// once.
				if(mc!=null){
					mc.cancel();
				}
				btn_verify.setText("验证");
			}
		});
	}
	
	public void initEvent(){
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_verify://验证
			// During the countdown the label shows digits, so taps are ignored until onFinish or a
			// phone edit puts "验证" back.
			if(!btn_verify.getText().toString().equals("验证"))return ;
			if(StringUtils.isEmptyString(loginUserPhone.getText().toString())){
				showShortToast("请输入手机号");
			}else{
				if(StringUtils.isMobileNO(loginUserPhone.getText().toString())){
					// sendVerificationcode declares UnsupportedEncodingException, so the call must
					// be wrapped; the exception is only logged.
					try {
						sendVerificationcode();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}else{
					showShortToast("请输入正确格式的手机号");
				}
			}
			break;
			
		case R.id.btn_back://返回
			finish();
			break;
			
		case R.id.regist_btn://重置密码
			resetPassword();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 重置密码
	 */
	private void resetPassword() {
		String telphone0 = loginUserPhone.getText().toString().trim();
		String verificationcode0 = et_verificationcode.getText().toString().trim();
		String pswString = user_psw.getText().toString().trim();
		String pswVerifyString = user_psw_verify.getText().toString().trim();
		// Reads the same field as pswString, so the password sent equals the one that passed the
		// confirmation check.
		String pwdString = user_psw.getText().toString().trim();
		
		//判断电话号码是否为空  是否正确
		if (StringUtils.isEmptyString(telphone0) ){
			showShortToast("手机号不能为空!");
			return;
		}else if(!StringUtils.isMobileNO(telphone0)){
			showShortToast("手机号格式错误!");
			return;
		}
		if (StringUtils.isEmptyString(verificationcode0)) {
			showShortToast("验证码不能为空!");
			return;
		}
		if (StringUtils.isEmptyString(pswString) ){
			showShortToast("新密码不能为空!");
			return;
		}
		if (StringUtils.isEmptyString(pswVerifyString) ){
			showShortToast("密码确认不能为空!");
			return;
		}
		// The comparison is made after trimming, so "abc " and "abc" count as equal.
		if(!pswString.equals(pswVerifyString)){
			showShortToast("两次密码输入不一致!");
			return;
		}
		
		AjaxParams params = new AjaxParams();
		params.put("telphone",telphone0 );
		params.put("yzm",verificationcode0 );
		params.put("password",pwdString );
		
		HttpUtils.getSington(context).post(ServerURL.url_resetpsw, params, new HttpUtils.ResultCallBack() {
			@Override
			public void onSuccess(Object result) {
				// The dialog is created in onStart of this same request, which is why both result
				// callbacks dismiss it.
				dialog.dismiss();
				try {
					JSONObject object = new JSONObject(result.toString());
					// getString throws JSONException when a key is absent, which shows "修改失败". The
					// server message is shown in every other case, and the screen closes only when
					// state is the string "true".
					String state = object.getString("state");
					String message = object.getString("message");
					showShortToast(message);
					if(state.equals("true")){
						finish();
					}
				} catch (JSONException e) {
					showShortToast("修改失败");
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				dialog = ProgressDialog.show(FindPswActivity.this, "", "加载中,请稍后...");
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String errorMsg) {
				dialog.dismiss();
				showShortToast(errorMsg);
			}
		});
		
	}
	
	private void sendVerificationcode() throws UnsupportedEncodingException {
		String telphone0 = loginUserPhone.getText().toString().trim();
		AjaxParams params = new AjaxParams();
		params.put("telphone", telphone0);
		
		
		HttpUtils.getSington(context).get(ServerURL.url_findpswSms, params, new HttpUtils.ResultCallBack() {
			@Override
			public void onSuccess(Object result) {
				try {
					JSONObject object = new JSONObject(result.toString());
					// optString returns an empty string for a missing key, so a reply without
					// state shows its message and starts no countdown; only an unparseable body
					// reaches the catch.
					String state = object.optString("state");
					String message = object.optString("message");
					showShortToast(message);
					if (state.equals("true")) {
						if(mc==null){
							// Runs 100000 ms with 1000 ms ticks, which is about 100 seconds. The
							// timer is created once and reused; start() restarts it from the full
							// duration.
							mc = new MyCount(100000, 1000);
						}
						mc.start();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showShortToast("发送失败");
				}
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String errorMsg) {
				
			}
		});
		
	}
	
	/**
	 * 随机生成六位数验证码
	 */
	private String getRandomSix() {
		// Builds the string digit by digit, each digit from 0 to 9, so leading zeros are kept,
		// e.g. "047213".
		Random rad = new Random();
		String result = "";
		for (int i = 0; i < 6; i++) {
			result = result + rad.nextInt(10);
		}
		return result;

	}
	
	
	/**
	 * Drives the verify button label: it counts down seconds on each tick and restores "验证" when
	 * done.
	 */
	class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
			btn_verify.setText("验证");
        }

        @Override
        public void onTick(long millisUntilFinished) {
        	// Integer division truncates, so 42500 ms left shows "42".
        	btn_verify.setText(millisUntilFinished / 1000+"");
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
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending ticks so they do not write to the button of a destroyed activity.
		if(mc!=null){
			mc.cancel();
		}
	}

}
