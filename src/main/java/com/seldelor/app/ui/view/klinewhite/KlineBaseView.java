/*
 * Base surface for candlestick charts. It converts its dip sizes to pixels once and registers
 * itself for surface callbacks. On each surface size change it splits the area into a price pane
 * above two lower panes. The candle width, picked from cells by index, and the right padding then
 * decide how many candles fit, after which subclasses rebuild their value ranges through
 * checkMinAndMax and redraw through repaint. The pane rectangles and heights that subclasses read
 * are only set once surfaceChanged has run.
 */
package com.seldelor.app.ui.view.klinewhite;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telvavan.app.lib.utils.DensityUtils;

public abstract class KlineBaseView extends SurfaceView implements SurfaceHolder.Callback, IColor {
	public static float FontSize12 = 12;
	public static float FontSize14 = 14;
	protected SurfaceHolder holder;
	
	public int[] cells = { 1, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21 }; // k线蜡烛宽度, 像素
	protected int index = 2; // 默认关联烛心宽度, 需要放大缩小时用到
	public int dis = 2; // k线蜡烛之间间隙
	public int rightPad = 50; // 右边空出像素, 可以作为文字标注显示
	protected int cellWidth; // 烛心宽度
	
	public int start = 0; // 从第几根烛心开始绘制
	
	protected int maxLen; // 当前sufaceView可以显示的烛心数量
	protected int margin = 15; // 分图分隔间隔

	protected int txtHeight = 15; // 指标值显示空间
	

	private Rect rect;
	protected int klineHeight; // k线图占有空间
	protected int volHeight; // vol图占有空间
	protected int indHeight; // ind图占有空间
	
	protected Rect klineRect;
	protected Rect volRect;
	protected Rect indRect;
	
	public KlineBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Converted in place; cells is an instance field, so each view converts its own copy
		// exactly once.
		for (int i = 0; i < cells.length; i++)
			cells[i] = DensityUtils.dip2px(context, cells[i]);
		
		dis = DensityUtils.dip2px(context, dis);
		rightPad = DensityUtils.dip2px(context, rightPad);
		txtHeight = DensityUtils.dip2px(context, txtHeight);
		margin = DensityUtils.dip2px(context, margin);
		
		// These are static, so the most recently constructed view sets the font sizes seen by
		// every view.
		KlineBaseView.FontSize12 = DensityUtils.dip2px(context, 12);
		KlineBaseView.FontSize14 = DensityUtils.dip2px(context, 14);

		
		holder = this.getHolder();
		holder.addCallback(this);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		System.out.println("surfaceCreated");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Inset by one pixel on each side; rect supplies the width for the candle count and the
		// bottom edge for the ind pane.
		this.rect = new Rect(1, 1, width - 1, height - 1);
		
		// For an 801-pixel-tall surface with a 15-pixel margin, rect is 799 tall, so klineHeight
		// is 399 and volHeight and indHeight are 199 - 15 = 184.
		this.klineHeight = rect.height() / 2;
		this.volHeight = rect.height() / 4 - margin;
		this.indHeight = volHeight;
		
		this.klineRect = new Rect(1, 1, width - 2, height / 2);
		this.volRect = new Rect(1, klineRect.bottom + margin, width - 2, klineRect.bottom + margin + volHeight);
		// Anchored to the bottom of rect rather than placed under volRect, so it stays flush with
		// the bottom edge whatever the rounding above.
		this.indRect = new Rect(1, rect.bottom - indHeight, width - 2, rect.bottom);

		// Must come after rect is assigned, because calucationScreenMaxTick reads rect.width().
		this.calucationScreenMaxTick(this.index);
		repaint();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		System.out.println("surfaceDestroyed");
	}
	
	// 计算屏幕可以显示的烛心数量
	protected void calucationScreenMaxTick(int index) {
		this.cellWidth = cells[index];
		// E.g. rect width 718, rightPad 50, cellWidth 5 and dis 2 with start 0 give 668 / 7 = 95
		// candles, truncated by integer division.
		this.maxLen = (rect.width() - rightPad) / (cellWidth + dis) - start;
		
		checkMinAndMax();// 重新计算最大值和最小值
	}
	
	/**
	 * Draws the current state; called here after every layout change.
	 */
	protected abstract void repaint();

	/**
	 * Rebuilds value ranges for the visible candles; called after maxLen changes.
	 */
	protected abstract void checkMinAndMax();
}
