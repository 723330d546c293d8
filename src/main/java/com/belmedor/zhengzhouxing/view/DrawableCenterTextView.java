/*
 * TextView that centers its left drawable and its text together by shifting the canvas before the
 * normal drawing runs.
 */
package com.belmedor.zhengzhouxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 左侧图标与文字一起居中
 */
public class DrawableCenterTextView extends TextView {

	public DrawableCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable left = getCompoundDrawables()[0];
		if (left != null) {
			// Content width is the whole text measured as one line, plus the drawable padding,
			// plus the drawable's intrinsic width.
			float contentWidth = getPaint().measureText(getText().toString()) + getCompoundDrawablePadding()
					+ left.getIntrinsicWidth();
			// The shift is half the free width minus the left padding, e.g. width 300, content 100
			// and padding 20 give (300 - 100) / 2 - 20 = 80.
			canvas.translate((getWidth() - contentWidth) / 2 - getPaddingLeft(), 0);
		}
		super.onDraw(canvas);
	}
}
