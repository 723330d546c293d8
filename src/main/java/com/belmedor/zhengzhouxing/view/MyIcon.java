/*
 * Draws a red marker: a line rising 20 dp from the view's centre, topped by a filled circle of 8
 * dp radius. The lower end of the line sits exactly on the centre point. The 3 dp stroke width
 * only affects the line.
 */
package com.belmedor.zhengzhouxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 地图选点时画在地图中心的大头针，针尖指向中心点
 */
public class MyIcon extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyIcon(Context context) {
		super(context);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		float x = getWidth() / 2f, y = getHeight() / 2f;
		canvas.drawLine(x, y, x, y - 20 * density, paint);
		canvas.drawCircle(x, y - 20 * density, 8 * density, paint);
	}
}
