/*
 * Vertical index strip. init splits a comma list into sections, and onDraw centres each label in
 * an equal slice of the height. onTouchEvent maps the touch Y to a slice and shows that label in
 * the optional TextView. It also scrolls the optional ListView to the adapter's position for that
 * section, and hides the TextView on release or cancel.
 */
package com.belmedor.zhengzhouxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 竖排索引条：按住某一项时在浮动文字中显示该项，并把列表滚到该项对应的位置
 */
public class SideBar extends View {
	private String[] sections = new String[0];
	private TextView mTextView;
	private ListView mListView;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	/** 以逗号分隔的索引项 */
	public void init(String sectionString) {
		// An empty string gives no sections, since split would return one empty item.
		sections = sectionString.length() == 0 ? new String[0] : sectionString.split(",");
		invalidate();
	}

	public void setTextView(TextView textView) {
		mTextView = textView;
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (sections.length == 0) {
			return;
		}
		float itemHeight = (float) getHeight() / sections.length;
		for (int i = 0; i < sections.length; i++) {
			// Adding a third of the text size lowers the baseline, so glyphs sit roughly centred
			// in their slice.
			canvas.drawText(sections[i], getWidth() / 2f, itemHeight * i + itemHeight / 2 + paint.getTextSize() / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (sections.length == 0) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (mTextView != null) {
				mTextView.setVisibility(View.INVISIBLE);
			}
			return true;
		}
		// E.g. with height 260 and 26 sections, y 135 gives 135/260*26 = 13.5, truncated to 13.
		// Clamping sends drags above or below the strip to the first or last item.
		int index = (int) (event.getY() / getHeight() * sections.length);
		index = Math.max(0, Math.min(sections.length - 1, index));
		if (mTextView != null) {
			mTextView.setText(sections[index]);
			mTextView.setVisibility(View.VISIBLE);
		}
		// Scrolling needs an adapter that implements SectionIndexer. The strip's index is passed
		// as its section number, and a position of -1 is skipped.
		if (mListView != null && mListView.getAdapter() instanceof SectionIndexer) {
			int position = ((SectionIndexer) mListView.getAdapter()).getPositionForSection(index);
			if (position != -1) {
				mListView.setSelection(position);
			}
		}
		return true;
	}
}
