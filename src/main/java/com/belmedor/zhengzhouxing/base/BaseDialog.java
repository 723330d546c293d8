/*
 * Generic dialog built from common_dialog_generic. It has a title that hides itself when empty, a
 * content area that setDialogContentView can replace, and two buttons that appear once given text.
 * Both buttons route through one onClick, which forwards to the stored listener with
 * BUTTON_POSITIVE for the first and BUTTON_NEGATIVE for the second. The dialog never dismisses
 * itself, so listeners must call dismiss. getDialog builds a configured dialog in one call.
 */
package com.belmedor.zhengzhouxing.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belmedor.zhengzhouxing.activity.R;

/**
 * 通用对话框：标题、消息或自定义内容，以及至多两个按钮
 */
public class BaseDialog extends Dialog implements View.OnClickListener {
	/**
	 * Public, unlike the other views, so callers can reach the message text directly.
	 */
	public TextView mHtvMessage;
	private TextView mHtvTitle;
	private View mViewTitleLine;
	private ViewGroup mLayoutContent;
	private Button mBtnButton1, mBtnButton2;
	/**
	 * Held separately from the buttons' own click listener; they may be null.
	 */
	private DialogInterface.OnClickListener mOnClickListener1, mOnClickListener2;

	public BaseDialog(Context context) {
		super(context, R.style.BaseDialog);
		setContentView(R.layout.common_dialog_generic);
		mHtvTitle = (TextView) findViewById(R.id.dialog_generic_htv_title);
		mViewTitleLine = findViewById(R.id.dialog_generic_view_titleline);
		mLayoutContent = (ViewGroup) findViewById(R.id.dialog_generic_layout_content);
		mHtvMessage = (TextView) findViewById(R.id.dialog_generic_htv_message);
		mBtnButton1 = (Button) findViewById(R.id.dialog_generic_btn_button1);
		mBtnButton2 = (Button) findViewById(R.id.dialog_generic_btn_button2);
		// Both buttons share this dialog's onClick, which compares the clicked view to tell them
		// apart.
		mBtnButton1.setOnClickListener(this);
		mBtnButton2.setOnClickListener(this);
	}

	public static BaseDialog getDialog(Context context, String title, String message, String button1Text,
			DialogInterface.OnClickListener onClickListener1) {
		return getDialog(context, title, message, button1Text, onClickListener1, null, null);
	}

	public static BaseDialog getDialog(Context context, String title, String message, String button1Text,
			DialogInterface.OnClickListener onClickListener1, String button2Text,
			DialogInterface.OnClickListener onClickListener2) {
		BaseDialog dialog = new BaseDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setButton1(button1Text, onClickListener1);
		// A null second label leaves the second button untouched, so it keeps the layout's default
		// visibility.
		if (button2Text != null) {
			dialog.setButton2(button2Text, onClickListener2);
		}
		return dialog;
	}

	@Override
	public void setTitle(CharSequence text) {
		mHtvTitle.setText(text);
		// Null or "" hides the title; e.g. getDialog(ctx, null, ...) shows no title.
		mHtvTitle.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	public void setTitleLineVisibility(int visibility) {
		mViewTitleLine.setVisibility(visibility);
	}

	public void setMessage(String text) {
		mHtvMessage.setText(text);
	}

	/** 以 view 替换消息作为对话框内容 */
	public void setDialogContentView(View view) {
		// Clears everything already in the content area before adding view.
		mLayoutContent.removeAllViews();
		mLayoutContent.addView(view);
	}

	public void setButton1(CharSequence text, DialogInterface.OnClickListener listener) {
		mBtnButton1.setText(text);
		mBtnButton1.setVisibility(View.VISIBLE);
		// A null listener still makes the button visible, but clicks on it do nothing because
		// onClick checks for null.
		mOnClickListener1 = listener;
	}

	public void setButton2(CharSequence text, DialogInterface.OnClickListener listener) {
		mBtnButton2.setText(text);
		mBtnButton2.setVisibility(View.VISIBLE);
		mOnClickListener2 = listener;
	}

	@Override
	public void onClick(View v) {
		// Neither branch dismisses; a listener that should close the dialog calls dismiss itself,
		// as showAlertDialog does.
		if (v == mBtnButton1 && mOnClickListener1 != null) {
			mOnClickListener1.onClick(this, DialogInterface.BUTTON_POSITIVE);
		} else if (v == mBtnButton2 && mOnClickListener2 != null) {
			mOnClickListener2.onClick(this, DialogInterface.BUTTON_NEGATIVE);
		}
	}
}
