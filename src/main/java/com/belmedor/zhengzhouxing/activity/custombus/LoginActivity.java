/*
 * Signs the user in with a username and password and keeps the result on the device. onCreate
 * wires the views, and initEvent pre-fills the username last saved through crm. login validates
 * both fields and posts them to the login URL. On a successful reply it stores uid, username and
 * password, resumes push delivery, sets the push alias to the username and finishes with
 * RESULT_OK, carrying the username back to the caller. The register, forgot-password and back
 * buttons share one click handler.
 */
package com.belmedor.zhengzhouxing.activity.custombus;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.util.AppUtil;
import com.belmedor.zhengzhouxing.util.Constants;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.StringUtils;
import com.belmedor.zhengzhouxing.view.WordReplacement;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText etUserName, etPsw;
	private Dialog dialog;
	private Button loginBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.setMyCustombus(this);
		setContentView(R.layout.activity_login);
		initView();
		initEvent();
	}

	public void initView() {
		etUserName = (EditText) findViewById(R.id.et_username);
		etPsw = (EditText) findViewById(R.id.et_psw);
		loginBtn = (Button) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);
		// The password field is displayed through WordReplacement as its transformation method.
		etPsw.setTransformationMethod(new WordReplacement());

		findViewById(R.id.tv_regist).setOnClickListener(this);
		findViewById(R.id.tv_fpsw).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	public void initEvent() {
		String username = crm.loadData("username");
		if (!StringUtils.isEmptyString(username)) {
			etUserName.setText(username);
		}
	}

	@Override
	public void onClick(View v) {
		// The soft keyboard is closed before any button action, whichever view was tapped.
		AppUtil.closeSoftInput(this);
		switch (v.getId()) {
		case R.id.login_btn:
			login();
			break;
		case R.id.tv_regist:
			openActivity(RegistActivity.class);
			break;
		case R.id.tv_fpsw:
			openActivity(FindPswActivity.class);
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void login() {
		final String username = etUserName.getText().toString().trim();
		final String psw = etPsw.getText().toString().trim();
		// Both values are trimmed, so input made only of spaces counts as empty. It stops with a
		// toast before any network call.
		if (username == null || "".equals(username)) {
			showShortToast("账号不能为空!");
			return;
		}
		if (psw == null || "".equals(psw)) {
			showShortToast("密码不能为空!");
			return;
		}
		final AjaxParams params = new AjaxParams();
		params.put("username", username);
		params.put("password", psw);

		// onSuccess and onFailure dismiss the dialog that onStart creates, so they depend on
		// onStart having run first.
		HttpUtils.getSington(context).post(ServerURL.url_login, params, new HttpUtils.ResultCallBack() {
			@Override
			public void onSuccess(Object t) {
				dialog.dismiss();
				try {
					JSONObject jo = new JSONObject(t.toString());
					// The server message is toasted whether or not login succeeded. optBoolean
					// yields false when state is absent, so such a reply shows the message and
					// keeps the screen open.
					boolean resultState = jo.optBoolean("state");
					String message = jo.optString("message");
					showShortToast(message);
					if (resultState) {
						crm.saveData("uid", jo.optString("userId"));
						crm.saveData("username", username);
						crm.saveData("password", psw);

						//用户登录成功后，开启后台通知消息接收
						JPushInterface.resumePush(context);
						// The alias is the username, so after each login pushes are addressed to
						// that account.
						JPushInterface.setAlias(context, Constants.JPUSH_Alias_Sequence, username);

						Intent data = new Intent();
						data.putExtra("username", username);
						setResult(RESULT_OK, data);

						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showShortToast("登录失败");
				}
			}

			@Override
			public void onStart() {
				dialog = ProgressDialog.show(LoginActivity.this, "", "正在登录...");
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String errMsg) {
				dialog.dismiss();
				showShortToast(errMsg);
			}
		});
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
