/*
 * Builds map marker views from layouts that hold an image and a text, renders any view into a
 * bitmap descriptor for map markers, and sizes a ListView to show every row. Marker layouts must
 * contain views with the ids imageView and textView.
 */
package com.belmedor.zhengzhouxing.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.belmedor.zhengzhouxing.activity.R;

/**
 * 视图工具类
 */
public class ViewUtil {

	/** 车辆图标，下方带文字(如满载率) */
	public static View getView(String text, Context context, int drawableRes) {
		return getMarker(R.layout.bus_marker, text, context, drawableRes);
	}

	/** 换乘地图上的车辆图标，旁边带文字(如 "3站") */
	public static View getView2(String text, Context context, int drawableRes) {
		return getMarker(R.layout.bus_marker2, text, context, drawableRes);
	}

	/** 带名称的站点图标 */
	public static View getStationView(String name, int drawableRes, Context context) {
		return getMarker(R.layout.station_marker, name, context, drawableRes);
	}

	private static View getMarker(int layout, String text, Context context, int drawableRes) {
		// Inflated without a parent, so the root's layout params from XML are ignored. Its size
		// comes later, when getBitmapDescriptorFromView measures it.
		View view = View.inflate(context, layout, null);
		((ImageView) view.findViewById(R.id.imageView)).setImageResource(drawableRes);
		((TextView) view.findViewById(R.id.textView)).setText(text);
		return view;
	}

	public static BitmapDescriptor getBitmapDescriptorFromView(View view) {
		// A view never attached to a window has no size, so it is measured with no constraints to
		// get its natural size and then laid out at that size.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// Bitmap.createBitmap rejects a zero width or height, so an empty view becomes a 1 x 1
		// bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
				Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return BitmapDescriptorFactory.fromBitmap(bitmap);
	}

	/** ScrollView 中的 ListView 按全部行设置高度 */
	public static void updateListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		// Creates a fresh row view for each item, without recycling, only to measure it, so the
		// cost grows with the item count.
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers are added only between rows, e.g. 3 rows of 40 px with 2 px dividers give 120 +
		// 2 * 2 = 124. With 0 rows, max keeps the divider term at 0.
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
