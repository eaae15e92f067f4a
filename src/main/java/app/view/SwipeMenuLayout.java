/*
 * List row whose content view slides left to reveal a menu view laid out just past its right edge.
 * Touch events passed to handleTouch drag the content, and on release it calls openMenu or
 * closeMenu, which start a scroller that computeScroll follows frame by frame. menuState (1 for
 * open, 0 for closed) decides which scroller is read. Every position goes through scrollContent,
 * which keeps the shift between 0 and the menu width.
 */
package app.view;

import android.support.v4.widget.ScrollerCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;

public class SwipeMenuLayout extends FrameLayout {

	public View contentView = null;
	public View menuView = null;

	// 关闭动画
	public Interpolator openInterpolator = null;
	// 打开动画
	public Interpolator closeInterpolator = null;

	// 菜单打开状态
	public int menuState = 0;

	public ScrollerCompat openScroller;
	public ScrollerCompat closeScroller;
	/**
	 * Holds the shift at the moment closing began, so computeScroll can count it down to zero.
	 */
	public int closeStartX;

	public int touchDownX;

	/**
	 * 布局构造函数
	 * 
	 * @param content 内容视图
	 * @param menu 菜单视图
	 * @param openAni 关闭动画
	 * @param closeAni 打开动画
	 */
	public SwipeMenuLayout(View content, View menu, Interpolator openAni, Interpolator closeAni) {
		super(content.getContext());

		this.contentView = content;
		this.menuView = menu;
		openInterpolator = openAni;
		closeInterpolator = closeAni;

		// 初始化
		initViews();
	}

	// 初始化视图
	public final void initViews () {
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

		// A null interpolator falls back to ScrollerCompat's default.
		if (openInterpolator == null) {
			closeScroller = ScrollerCompat.create(getContext());
		} else {
			closeScroller = ScrollerCompat.create(getContext(), openInterpolator);
		}
		if (closeInterpolator == null) {
			openScroller = ScrollerCompat.create(getContext());
		} else {
			openScroller = ScrollerCompat.create(getContext(), closeInterpolator);
		}

		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contentView.setLayoutParams(contentParams);

		menuView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		addView(contentView);
		addView(menuView);
	}

	/**
	 * 判断菜单是打开状态
	 */
	public boolean isMenuOpen () {
		return (menuState == 1);
	}

	/**
	 * 处理滑动会调
	 */
	public boolean handleTouch (MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				touchDownX = (int) event.getX();
			}break;
			case MotionEvent.ACTION_MOVE: {
                // While open, the menu width is added so dragging continues from the open
                // position: with a 200 px menu and the finger 50 px right of its down point, the
                // shift is 150.
                int move = (int)(touchDownX - event.getX());
                if (menuState == 1) {
                    move += menuView.getWidth();
                }
                scrollContent(move);
            } break;
			case MotionEvent.ACTION_UP: {
				// Opens only if the finger ended more than half the menu width left of where it
				// went down; menuState is not checked, so releasing an open row without that drag
				// closes it.
				if ((touchDownX - event.getX()) > menuView.getWidth() / 2) {
					openMenu();
				} else {
					closeMenu();
					return false;
				}
			}break;
			default:
				break;
		}
		return true;
	}

	@Override
	public void computeScroll () {
		int scrollX = 0;
		if (menuState == 1) {
			if (openScroller.computeScrollOffset()) {
				// The open scroller's x is the shift itself, rising from the current shift by the
				// menu width, clamped by scrollContent.
				scrollX = openScroller.getCurrX();
			} else {
				return;
			}
		} else {
			if (closeScroller.computeScrollOffset()) {
				// The close scroller runs from 0 to closeStartX, so the subtraction gives a shift
				// falling from closeStartX to 0.
				scrollX = closeStartX - closeScroller.getCurrX();
			} else {
				return;
			}
		}
		scrollContent(scrollX);
		postInvalidate();
	}

	/**
	 * 关闭菜单
	 */
	public void closeMenu () {
		menuState = 0;

		// The content's left is 0 or negative while shifted, so this is the current shift; a left
		// of -120 gives 120.
		closeStartX = -contentView.getLeft();
		System.out.println(closeStartX);
		closeScroller.startScroll(0, 0, closeStartX, 0, 350);
		postInvalidate();
	}

	/**
	 * 打开菜单
	 */
	public void openMenu () {
		menuState = 1;
		openScroller.startScroll(-contentView.getLeft(), 0, menuView.getWidth(), 0, 350);
		postInvalidate();
	}

	// 滚动
	public final void scrollContent (int scroll) {
		if (scroll > menuView.getWidth()) {
			scroll = menuView.getWidth();
		}
		if (scroll < 0) {
			scroll = 0;
		}
		// The content moves left by scroll and the menu sits right after it, so at full menu width
		// the menu fills the space the content left.
		contentView.layout(-scroll, contentView.getTop(),
			contentView.getWidth() - scroll, getMeasuredHeight());
		menuView.layout(contentView.getWidth() - scroll,
			menuView.getTop(),
			contentView.getWidth() + menuView.getWidth() - scroll,
			menuView.getBottom());
	}

	/**
	 * 获取内容视图
	 */
	public View getContentView () {
		return contentView;
	}

	/**
	 * 获取选项菜单视图
	 */
	public View getMenuView () {
		return menuView;
	}

	@Override
	public void onLayout (boolean changed, int l, int t, int r, int b) {
		contentView.layout(0, 0,
			getMeasuredWidth(),
			contentView.getMeasuredHeight());
		menuView.layout(getMeasuredWidth(),
			0,
			getMeasuredWidth() + menuView.getMeasuredWidth(),
			contentView.getMeasuredHeight());
	}

	@Override
	public void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The menu takes its natural width but exactly the row's height.
		menuView.measure(
			MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
			MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}
}
