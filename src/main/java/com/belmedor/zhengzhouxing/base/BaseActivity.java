/*
 * Base class for the app's screens. On creation it records itself as the static context, opens the
 * FinalDb and CollectRms helpers and pushes itself onto the ActivityStackControlUtil stack;
 * onDestroy removes it. The remaining methods are helpers for toasts, launching activities,
 * progress and alert dialogs, the record-audio permission and a translucent status bar.
 */
package com.belmedor.zhengzhouxing.base;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.util.CollectRms;

import net.tsz.afinal.FinalDb;

/**
 * 所有界面的基类。context 为当前(最近创建或回到前台的)界面
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * Static and reassigned in both onCreate and onResume, so it points to the most recently
	 * created or resumed BaseActivity.
	 */
	public static Context context;
	public FinalDb finalDb;
	public CollectRms crm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses call super.onCreate first, so these fields are ready before their own setup
		// runs.
		context = this;
		finalDb = FinalDb.create(this);
		// Subclasses read and write values such as "username" and "uid" through crm.
		crm = new CollectRms(this);
		ActivityStackControlUtil.getActivityStackControlUtil().pushActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		context = this;
	}

	@Override
	protected void onDestroy() {
		// Keeps destroyed activities out of the stack that currentActivity and getActivity read.
		ActivityStackControlUtil.getActivityStackControlUtil().removeActivity(this);
		super.onDestroy();
	}

	public static int getAppColor(int colorResId) {
		// Requires that some BaseActivity has already been created, since context starts as null.
		return context.getResources().getColor(colorResId);
	}

	public void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showLongToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	public void showCustomToast(String text) {
		View view = View.inflate(this, R.layout.common_toast, null);
		((TextView) view.findViewById(R.id.toast_text)).setText(text);
		Toast toast = new Toast(this);
		toast.setView(view);
		// Centred on screen instead of the default bottom position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	public void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	public void openActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		// A null bundle starts the activity with no extras; this is what the one-argument overload
		// passes.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	public ProgressDialog showProgressDialog(String title, String message, DialogInterface.OnCancelListener cancelListener) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setTitle(title);
		dialog.setMessage(message);
		// A null listener makes the dialog non-cancelable; a non-null listener makes it cancelable
		// and is called on cancel.
		dialog.setCancelable(cancelListener != null);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}

	public void showAlertDialog(String title, String message) {
		// Shows a single "确定" button that only dismisses; BaseDialog reports it as
		// BUTTON_POSITIVE.
		BaseDialog.getDialog(this, title, message, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/** 语音输入需要录音权限 */
	public void getRecordAudioPermissions() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			// Asks only when the permission is not yet granted, using request code 1, which comes
			// back in onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.RECORD_AUDIO }, 1);
		}
	}

	/** 透明状态栏，在 setContentView 之后调用 */
	public void transparentStateBar(Activity activity) {
		// FLAG_TRANSLUCENT_STATUS is available from API 19, so older devices keep the normal
		// status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}
