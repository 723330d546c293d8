/*
 * Shows a feedback form in which the user types content, a name and a phone number, picks a
 * top-level opinion type and a sub-type, and posts it all to the server. Both type lists come from
 * one OpinionInfo that getNomalFeedBack loads, and the only call to it is the type button's tap
 * while info is still empty. Picking a type in showTypeDialog sets `type`. The sub-type tap uses
 * `type` to filter info's class list, and showTypeListDialog then sets `cname`. feedBack validates
 * the fields and sends `type` and `cname` with the form.
 */
package com.belmedor.zhengzhouxing.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.zhengzhouxing.AppContext;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.activity.YDHMYFeedBackActivity;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.dialog.CommonListDialog;
import com.belmedor.zhengzhouxing.info.OpinionInfo;
import com.belmedor.zhengzhouxing.info.OpinionListItem;
import com.belmedor.zhengzhouxing.info.OpinionTypeItem;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class YDHFourFragment extends Fragment implements View.OnClickListener{

	private Button btnSubmit;//提交
	private Button btnSubType;//具体类型
	private Button btnType;//意见类型
	/**
	 * Host activity cast once in onCreate, used for the device id sent with each submission.
	 */
	BaseActivity baseActivity;
	View rootView; 
	ImageView btnHome;  //首页
	/******用户输入框*******/
	private EditText etContent;////反馈内容
	private EditText etName;//反馈人
	private EditText etPhone;//联系方式
	/**
	 * Built in onCreate; shown when the submit request starts and cancelled in both the success
	 * and failure callbacks.
	 */
	private ProgressDialog progressdialog;
	private String versionName;
	/**
	 * Null until getNomalFeedBack succeeds; getList holds the top-level types, getClassList the
	 * sub-types matched to a type by ctype.
	 */
	private OpinionInfo info;
	private String ctype = "0";
	/**
	 * Sub-type name picked in the sub-type dialog and sent as feedbackType; it stays empty if none
	 * is picked, and feedBack does not require it.
	 */
	private String cname = "";
	/**
	 * Id of the chosen top-level type; "0" means none yet, which blocks the sub-type dialog, and
	 * the value is sent as-is on submit.
	 */
	private String type = "0";
	/**
	 * Reused buffer of the sub-types for the current type, cleared before each refill.
	 */
	private List<OpinionListItem> list = new ArrayList<OpinionListItem>();
	private TextView txt_myfeedback;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Throws ClassCastException if the host activity does not extend BaseActivity.
		baseActivity = (BaseActivity) getActivity();
		// Not cancelable, so the user cannot dismiss it mid-request; only the request callbacks
		// close it.
		progressdialog = new ProgressDialog(getActivity());
		progressdialog.setMessage("提交反馈中,请稍后...");
		progressdialog.setCancelable(false);
	}

	/**
	 * 提示语中的热线号码显示为链接，并且可以拨打电话
	 */
	private TextView tv_tip;
	/**
	 * Html.fromHtml turns the anchor into a link span, but taps only fire once LinkMovementMethod
	 * is set; the tel: scheme hands the number to the dialer.
	 */
	private void setTip() {
		tv_tip.setText(Html.fromHtml("如若有线路车辆的建议意见及投诉，请直接拨打公交热线"
				+ "<a href='tel:000-5550100'>5550100</a>。"));
		tv_tip.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.fragment_ydh4, container, false);
			txt_myfeedback = (TextView) rootView.findViewById(R.id.txt_myfeedback);
			btnHome = (ImageView) rootView.findViewById(R.id.btn_home);
			etContent = (EditText) rootView.findViewById(R.id.et_content);
			etName = (EditText) rootView.findViewById(R.id.et_name);
			etPhone = (EditText) rootView.findViewById(R.id.et_phone);
			btnSubmit = (Button) rootView.findViewById(R.id.btn_submit);
			tv_tip = (TextView) rootView.findViewById(R.id.tv_tip);
			btnType = (Button) rootView.findViewById(R.id.feedback_type);
			btnSubType = (Button) rootView.findViewById(R.id.subtype);
			btnHome.setOnClickListener(this);
			btnSubmit.setOnClickListener(this);
			btnType.setOnClickListener(this);
			btnSubType.setOnClickListener(this);
			txt_myfeedback.setOnClickListener(this);
			setTip();
			// Keeps the soft keyboard hidden when the form first appears, even though it holds
			// EditTexts.
			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			return rootView;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_home:
			getActivity().finish();
			break;
		case R.id.feedback_type:
			// With no types loaded, the tap only shows a toast and starts the fetch; the dialog
			// does not open when the data arrives, so the user must tap again.
			if(info!=null&&!"".equals(info)&&info.getList().size()>0){
				showTypeDialog(info.getList());
			}else {
				((BaseActivity) getActivity()).showCustomToast("没有获取到意见类型,请稍后再试");
				getNomalFeedBack();
			}
			break;
		case R.id.btn_submit:
			feedBack();
			break;
		case R.id.subtype:
			// `type` leaves "0" only through showTypeDialog, which needs a loaded info, so info is
			// non-null past this check.
			if("0".equals(type)){
				((BaseActivity) getActivity()).showCustomToast("请选择意见类型");
				return;
			}
			// Example: with type "3", only class-list entries whose getCtype() equals "3" are
			// offered.
			list.clear();
			for (int i = 0;i<info.getClassList().size();i++){
				if(type.equals(info.getClassList().get(i).getCtype())){
					list.add(info.getClassList().get(i));
				}
			}
			showTypeListDialog(list);

			break;
		case R.id.txt_myfeedback:
			startActivity(new Intent(getActivity(),YDHMYFeedBackActivity.class));
			break;
		}
	}


	/**
	 * 提交反馈
	 */
	private void feedBack(){
		String content=etContent.getText().toString();
		String name=etName.getText().toString();
		String phone=etPhone.getText().toString();
		// Checks run in order (content, name, phone present, phone format), and the first failure
		// toasts and returns, so only one message shows.
		if(StringUtils.isEmptyString(content)){
			((BaseActivity) getActivity()).showCustomToast("反馈内容不能为空");
			return;
		}
		if(StringUtils.isEmptyString(name)){
			((BaseActivity) getActivity()).showCustomToast("反馈人不能为空");
			return;
		}
		if(StringUtils.isEmptyString(phone)){
			((BaseActivity) getActivity()).showCustomToast("联系方式不能为空");
			return;
		}
		if (!StringUtils.isPhoneValidate(phone)) {
			((BaseActivity) getActivity()).showCustomToast("手机号格式不正确");
			return;
		}
		// If the lookup fails, versionName keeps its earlier value, and concatenation prints
		// "null" on a first submit.
		try {
			versionName = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		AjaxParams params=new AjaxParams();
		params.put("imei",StringUtils.getDeviceId(baseActivity));
		params.put("feedbackType",cname);
		params.put("gname",name);
		params.put("gphone",phone);
		params.put("msg",content);
		params.put("type",type);
		// Appends the app version name and the OS release so each report carries the client
		// environment.
		params.put("replenishment", "——APP version:"+ versionName + " Android version: "
				+ Build.VERSION.RELEASE);
		// The dialog opens in onStart and is cancelled first thing in onSuccess and in onFailure.
		HttpUtils.getSington(getActivity()).post(ServerURL.url_YDH_sendMsg, params, new HttpUtils.ResultCallBack() {
			@Override
			public void onSuccess(Object response) {
				progressdialog.cancel();
				try {
					JSONObject object = new JSONObject(response.toString());
					// A "code" of "success" clears all three fields; any other code shows the
					// server's codeMsg; a malformed body is only printed, and the dialog is
					// already closed.
					String code = (String) object.get("code");
					if(code.equals("success")){
						((BaseActivity) getActivity()).showCustomToast("提交成功");
						etContent.setText("");
						etName.setText("");
						etPhone.setText("");
					}else {
						((BaseActivity) getActivity()).showCustomToast("提交失败:"+object.getString("codeMsg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				progressdialog.show();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressdialog.cancel();
				// Failure is only logged, so the user sees the dialog close with no message.
				AppContext.printLog("YDH留言板"+strMsg);
			}
		});
	}

	/**
	 * 获取留言类型
	 */
	private void getNomalFeedBack(){
		AjaxParams params=new AjaxParams();
		HttpUtils.getSington(getActivity()).post(ServerURL.url_YDH_getGuest, params, new HttpUtils.ResultCallBack() {
			@Override
			public void onSuccess(Object response) {
				try {
					JSONObject object = new JSONObject(response.toString());
					// Replaces info with the parsed "data" object; on a JSONException info keeps
					// its previous value.
					info = new Gson().fromJson(object.getString("data"), new TypeToken<OpinionInfo>() {
					}.getType());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				AppContext.printLog("YDH留言板类型"+strMsg);
			}
		});
	}

	/**
	 * 选择意见类型列表
	 * @param list
     */
	private void showTypeDialog(final List<OpinionTypeItem> list){
		CommonListDialog<OpinionTypeItem> dialog = new CommonListDialog<OpinionTypeItem>(getActivity(),list,0);
		dialog.setItemClickListener(new CommonListDialog.ItemClickListener() {
			@Override
			public void onItemClick(int i) {
				// Stores the chosen id and shows its name; an earlier sub-type choice in cname and
				// btnSubType is left unchanged.
				type = list.get(i).getId();
				btnType.setText(list.get(i).getName());
			}
		});
		dialog.show();
	}

	/**
	 * 意见子列表
	 * @param list
     */
	private void showTypeListDialog(final List<OpinionListItem> list){
		CommonListDialog<OpinionListItem> dialog = new CommonListDialog<OpinionListItem>(getActivity(),list,1);
		dialog.setItemClickListener(new CommonListDialog.ItemClickListener() {
			@Override
			public void onItemClick(int i) {
				// The clicked index maps straight back into the filtered list passed to this
				// dialog.
				cname = list.get(i).getCname();
				ctype = list.get(i).getCtype();
				btnSubType.setText(cname);
			}
		});
		dialog.show();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
}
