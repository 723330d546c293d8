/*
 * Changes the signed-in user's password. initView binds three masked fields and two buttons, and
 * the confirm button runs updatePassword. updatePassword checks the fields locally, then posts the
 * stored uid with the old and new passwords. It closes the screen when the server reports success.
 * A progress dialog covers the request from onStart until success or failure.
 */
package com.belmedor.zhengzhouxing.activity.custombus;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.util.CollectRms;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.view.ClearEditText;
import com.belmedor.zhengzhouxing.view.WordReplacement;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPassWordActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_back;
	private ClearEditText psw;// 原密码
	private ClearEditText newPsw;// 新密码
	private ClearEditText newPsw_again;// 再次输入的新密码

	private Button confirm_btn;
	private Dialog dialog;
	/**
	 * This activity's own CollectRms instance, created in onCreate; it supplies the uid sent as
	 * id.
	 */
	private CollectRms crm;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.setMyCustombus(this);
		context = this;
		// crm has to exist before updatePassword reads the uid from it.
		crm = new CollectRms(context);
		setContentView(R.layout.activity_modify_password);
		initView();
	}

	public void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		psw = (ClearEditText) findViewById(R.id.et_password);
		newPsw = (ClearEditText) findViewById(R.id.user_newpassword);
		newPsw_again = (ClearEditText) findViewById(R.id.user_confirm_password);
		confirm_btn = (Button) findViewById(R.id.confirm_btn);
		btn_back.setOnClickListener(this);
		confirm_btn.setOnClickListener(this);
		psw.setTransformationMethod(new WordReplacement());
		newPsw.setTransformationMethod(new WordReplacement());
		newPsw_again.setTransformationMethod(new WordReplacement());
	}

	public void initEvent() {

	}

	/**
	 * 修改密码
	 */
	private void updatePassword() {
		final String passWord = psw.getText().toString().trim();
		final String newPassWord = newPsw.getText().toString().trim();
		String repeat = newPsw_again.getText().toString().trim();
		// Checks run in field order and stop at the first problem, shaking the field at fault: old
		// password, new password, confirmation, then whether new and confirmation match. For
		// example, new "abc1" and confirm "abc2" pass the three empty checks, fail the match and
		// shake the confirm field.
		if (passWord == null || "".equals(passWord)) {
			psw.setShakeAnimation();
			showShortToast("密码不能为空!");
			return;
		}
		if (newPassWord == null || "".equals(newPassWord)) {
			newPsw.setShakeAnimation();
			showShortToast("新密码不能为空!");
			return;
		}
		if (repeat == null || "".equals(repeat)) {
			newPsw_again.setShakeAnimation();
			showShortToast("再次输入的新密码不能为空!");
			return;
		}
		if (!newPassWord.equals(repeat)) {
			newPsw_again.setShakeAnimation();
			showShortToast("两次输入的新密码不一致!");
			return;
		}

		AjaxParams params = new AjaxParams();
		// The id is the uid saved by a login; this method does not check that it is present.
		params.put("id", crm.loadData("uid"));
		params.put("password", passWord);
		params.put("newPassword", newPassWord);

		HttpUtils.getSington(context).post(ServerURL.url_updatePassword, params, new HttpUtils.ResultCallBack() {
			@Override
			public void onSuccess(Object t) {
				dialog.dismiss();
				try {
					JSONObject jo = new JSONObject(t.toString());
					// getString throws when state or message is missing, which leads to the "修改失败"
					// toast. Otherwise the message is toasted, and the screen closes only when
					// state reads "true".
					String resultState = jo.getString("state");
					String message = jo.getString("message");
					showShortToast(message);
					if (resultState.equals("true")) {
						finish();
					}
				} catch (JSONException e) {
					showShortToast("修改失败");
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				dialog = ProgressDialog.show(ModifyPassWordActivity.this, "", "正在提交数据...");
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String errMsg) {
				// On failure only the dialog is closed, with no toast; the screen stays open with
				// the typed values for another try.
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.confirm_btn:
			updatePassword();
			break;
		default:
			break;
		}

	}

}
