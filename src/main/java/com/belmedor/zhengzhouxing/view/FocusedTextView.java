/*
 * Single-line TextView whose text scrolls as a marquee with unlimited repeats (-1). Reporting
 * isFocused as true makes the marquee run without the view holding real focus.
 */
package com.belmedor.zhengzhouxing.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 始终处于焦点状态的跑马灯文字
 */
public class FocusedTextView extends TextView {

	public FocusedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
