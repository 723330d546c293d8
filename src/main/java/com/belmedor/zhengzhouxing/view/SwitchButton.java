/*
 * Toggle drawn by hand; CompoundButton flips the checked state on each click. onMeasure asks for
 * 50x28 dp unless the parent limits it. onDraw paints a pill with corner radius half the height,
 * green when checked and light grey otherwise, plus a white knob.
 */
package com.belmedor.zhengzhouxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：点击切换，打开时滑块在右、底色为绿色
 */
public class SwitchButton extends CompoundButton {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), w = getWidth(), r = h / 2;
		rect.set(0, 0, w, h);
		paint.setColor(isChecked() ? Color.rgb(76, 175, 80) : Color.LTGRAY);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		// With height 28 px, r is 14: the knob centre is 14 from the left when off or w - 14 when
		// on, and its radius is 12.
		canvas.drawCircle(isChecked() ? w - r : r, r, r - 2, paint);
	}
}
