/*
 * Shows one of four views in a FrameLayout at a time. The constructor inflates the loading, empty
 * and error layouts named by attributes but leaves them detached. onFinishInflate takes the first
 * XML child as the content, appends the other three, and calls setView. setView then hides every
 * state view except the one matching mViewState. setViewState changes the state and reapplies it
 * the same way.
 */
package com.belmedor.zhengzhouxing.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.belmedor.zhengzhouxing.activity.R;

/**
 * 内容、加载中、空数据、出错四种状态切换的视图。布局里的子视图为内容，
 * 其余三种状态的布局由 msv_loadingView/msv_emptyView/msv_errorView 指定(默认 view_loading/view_empty/view_error)
 */
public class MultiStateView extends FrameLayout {

	/** 顺序与 msv_viewState 的取值一致 */
	public enum ViewState {
		CONTENT, ERROR, EMPTY, LOADING
	}

	private View mContentView, mLoadingView, mEmptyView, mErrorView;
	private ViewState mViewState;

	public MultiStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiStateView);
		// attachToRoot is false, so the view gets layout params from this FrameLayout but is added
		// only in onFinishInflate, after the XML children.
		mLoadingView = inflater.inflate(a.getResourceId(R.styleable.MultiStateView_msv_loadingView, R.layout.view_loading), this, false);
		mEmptyView = inflater.inflate(a.getResourceId(R.styleable.MultiStateView_msv_emptyView, R.layout.view_empty), this, false);
		mErrorView = inflater.inflate(a.getResourceId(R.styleable.MultiStateView_msv_errorView, R.layout.view_error), this, false);
		// The attribute indexes values() directly, so 0 gives CONTENT and 3 gives LOADING; any
		// other value throws ArrayIndexOutOfBoundsException.
		mViewState = ViewState.values()[a.getInt(R.styleable.MultiStateView_msv_viewState, 0)];
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only the first child counts as content. With no children mContentView stays null, and
		// setView skips it.
		if (getChildCount() > 0) {
			mContentView = getChildAt(0);
		}
		addView(mLoadingView);
		addView(mEmptyView);
		addView(mErrorView);
		setView();
	}

	public View getView(ViewState state) {
		switch (state) {
		case LOADING:
			return mLoadingView;
		case EMPTY:
			return mEmptyView;
		case ERROR:
			return mErrorView;
		default:
			// Reached for CONTENT, the only state without its own case.
			return mContentView;
		}
	}

	public void setViewState(ViewState state) {
		mViewState = state;
		setView();
	}

	private void setView() {
		for (ViewState state : ViewState.values()) {
			View view = getView(state);
			if (view != null) {
				view.setVisibility(state == mViewState ? View.VISIBLE : View.GONE);
			}
		}
	}
}
