/*
 * Horizontally paged container built on a ViewPager. Pages added through addView go into a list
 * that backs the adapter. startPlay posts a runnable that advances one page every five seconds and
 * wraps back to the first. Page changes, from swipes or autoplay, are reported to the optional
 * listener.
 */
package com.belmedor.zhengzhouxing.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 可左右滑动的页面组；addView 增加一页，startPlay 后自动轮播
 */
public class AbSlidingPlayView extends LinearLayout {
	private static final int PLAY_DELAY = 5000;
	private ViewPager mViewPager;
	private List<View> mViews = new ArrayList<View>();
	private AbOnChangeListener mChangeListener;

	private PagerAdapter mAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the page view itself, so identity is the match.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page view is attached to the pager here and detached in destroyItem.
			container.addView(mViews.get(position));
			return mViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	};

	private Runnable mPlayRunnable = new Runnable() {
		@Override
		public void run() {
			if (mViews.size() > 1) {
				// Wraps with modulo, e.g. with 3 pages, position 2 goes to 0; a single page does
				// not move.
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mViews.size(), true);
			}
			// Reposts itself unconditionally, so playing continues until the callback is removed;
			// with 0 or 1 pages it just keeps ticking.
			postDelayed(this, PLAY_DELAY);
		}
	};

	public AbSlidingPlayView(Context context) {
		super(context);
		mViewPager = new ViewPager(context);
		mViewPager.setAdapter(mAdapter);
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (mChangeListener != null) {
					mChangeListener.onChange(position);
				}
			}
		});
		// super.addView is needed because this class's own addView puts views into the pager
		// instead of the layout.
		super.addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 增加一页 */
	@Override
	public void addView(View view) {
		mViews.add(view);
		// ViewPager requires notifyDataSetChanged after its count changes, or it throws when it
		// next populates pages.
		mAdapter.notifyDataSetChanged();
	}

	public void setOnPageChangeListener(AbOnChangeListener listener) {
		mChangeListener = listener;
	}

	public void setCurrentItem(int position) {
		mViewPager.setCurrentItem(position);
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	public void startPlay() {
		// Removing first keeps repeated calls from stacking several loops, which would advance
		// pages faster.
		removeCallbacks(mPlayRunnable);
		postDelayed(mPlayRunnable, PLAY_DELAY);
	}

	public interface AbOnChangeListener {
		void onChange(int position);
	}
}
