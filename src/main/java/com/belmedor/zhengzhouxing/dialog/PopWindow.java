/*
 * Shows a white text bubble above a point on a SuperMap MapView. The map point is remembered so
 * that updatePopupWindow can recompute the screen position after the map pans or zooms. Both the
 * show and update paths use getLocation to turn the map point into window coordinates.
 */
package com.belmedor.zhengzhouxing.dialog;

import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.supermap.android.maps.MapView;
import com.supermap.android.maps.Point2D;

/**
 * 地图上站点上方的文字气泡，随地图移动、缩放更新位置
 */
public class PopWindow {
	private View parent;
	private PopupWindow popupWindow;
	private TextView textView;
	private Point2D mapPoint;

	public PopWindow(View parent) {
		this.parent = parent;
		textView = new TextView(parent.getContext());
		textView.setBackgroundColor(Color.WHITE);
		textView.setTextColor(Color.BLACK);
		// Padding is in raw pixels and is not scaled by density.
		textView.setPadding(12, 6, 12, 6);
		popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void showPopupWindow(MapView mapView, Point2D mapPoint, String text) {
		this.mapPoint = mapPoint;
		textView.setText(text);
		Point p = getLocation(mapView);
		if (popupWindow.isShowing()) {
			// Moves the bubble that is already showing; -1 for width and height keeps its current
			// size.
			popupWindow.update(p.x, p.y, -1, -1);
		} else {
			popupWindow.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, p.x, p.y);
		}
	}

	public void updatePopupWindow(MapView mapView) {
		// Does nothing before the first show or once the bubble is no longer showing.
		if (mapPoint != null && popupWindow.isShowing()) {
			Point p = getLocation(mapView);
			popupWindow.update(p.x, p.y, -1, -1);
		}
	}

	/** 气泡左上角在窗口中的位置：水平居中于站点，底边在站点图标之上 */
	private Point getLocation(MapView mapView) {
		// Measured with unspecified specs so its natural size is known before positioning, even on
		// the first show.
		textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		Point p = mapView.getProjection().toPixels(mapPoint, null);
		int[] location = new int[2];
		mapView.getLocationInWindow(location);
		// A 30 dp offset converted to pixels, e.g. 90 px at density 3.0.
		int iconHeight = (int) (30 * mapView.getResources().getDisplayMetrics().density);
		// Centres the bubble: a point at x 300 in a map at window x 0, with a 120 px wide bubble,
		// gives a left edge of 240.
		p.x += location[0] - textView.getMeasuredWidth() / 2;
		// Projection pixels are relative to the map view, so its window offset is added before
		// lifting the bubble by its own height plus the icon height.
		p.y += location[1] - textView.getMeasuredHeight() - iconHeight;
		return p;
	}
}
