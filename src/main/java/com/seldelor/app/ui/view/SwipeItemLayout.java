package com.seldelor.app.ui.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.Scroller;

/**
 * 可侧滑的列表项：contentView 占满宽度，menuView 排在其右侧，左滑时露出菜单。
 * 由 SwipeListView 根据手势调用 swipe/smoothOpen/smoothClose
 */
public class SwipeItemLayout extends ViewGroup {
	private static final int DURATION = 300;

	private View contentView;
	private View menuView;
	private Scroller openScroller;
	private Scroller closeScroller;
	private boolean open = false;

	public SwipeItemLayout(View contentView, View menuView, Interpolator closeInterpolator, Interpolator openInterpolator) {
		super(contentView.getContext());
		this.contentView = contentView;
		this.menuView = menuView;
		openScroller = new Scroller(getContext(), openInterpolator);
		closeScroller = new Scroller(getContext(), closeInterpolator);
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = contentView.getMeasuredHeight();
		menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		contentView.layout(0, 0, width, height);
		menuView.layout(width, 0, width + menuView.getMeasuredWidth(), height);
	}

	public int getMenuWidth() {
		return menuView.getMeasuredWidth();
	}

	public boolean isOpen() {
		return open;
	}

	/**
	 * 跟随手指移动 dx（向左为正），范围限制在 0 到菜单宽度之间
	 */
	public void swipe(int dx) {
		int x = Math.max(0, Math.min(getMenuWidth(), getScrollX() + dx));
		scrollTo(x, 0);
	}

	public void smoothOpen() {
		open = true;
		closeScroller.forceFinished(true);
		openScroller.startScroll(getScrollX(), 0, getMenuWidth() - getScrollX(), 0, DURATION);
		postInvalidate();
	}

	public void smoothClose() {
		open = false;
		openScroller.forceFinished(true);
		closeScroller.startScroll(getScrollX(), 0, -getScrollX(), 0, DURATION);
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		Scroller scroller = open ? openScroller : closeScroller;
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
