/*
 * An abstract SurfaceView for candlestick charts. The constructor converts the dp sizes to pixels
 * and registers the view as its own surface callback. Each surfaceChanged splits the surface into
 * a candle area in the top two thirds and a lower area below a margin, counts how many candles
 * fit, and calls the subclass's repaint. The volume and indicator areas get identical bounds.
 * Subclasses supply repaint and checkMinAndMax, and calucationScreenMaxTick calls checkMinAndMax
 * only after maxLen is updated.
 */
package com.seldelor.app.ui.view.klineblack;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telvavan.app.lib.utils.DensityUtils;

/**
 * k线视图
 */
public abstract class KlineBaseView extends SurfaceView implements SurfaceHolder.Callback, IColor{
	/**
	 * The view's own holder; subclasses lock and post canvases through it.
	 */
	protected SurfaceHolder holder;
	/**
	 * The full surface inset by one pixel, set only in surfaceChanged, so calucationScreenMaxTick
	 * needs a surfaceChanged call before it runs.
	 */
	private Rect rect;
	
	/**
	 * These are static, so every construction overwrites them with pixel sizes shared by all
	 * instances.
	 */
	public static float FontSize12 = 12;
	public static float FontSize14 = 14;
	
	//蜡烛可选宽度
	public int[] cells = { 1, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21 };
	/**
	 * The pixel width of one candle, picked from cells by index.
	 */
	protected int cellWidth;
	
	//默认宽度索引
	protected int index = 2;
	//蜡烛间隔
	public int dis = 2;
	
	//右侧空出的宽度
	public int rightPad = 50;
	/**
	 * Subtracted from the candle count, so it reduces maxLen by that many candles.
	 */
	public int start = 0;
	
	//上下K线的间隔
	protected int margin = 15;

	//顶部文字的高度
	protected int txtHeight = 15;
	
	//主图一屏的最大个数
	protected int maxLen;
	
	//k线绘图区域高度
	protected int klineHeight;
	//成交量绘图区域高度
	protected int volHeight;
	//指标绘图区域高度
	protected int indHeight;
	
	//K线绘制范围
	protected Rect klineRect;
	//成交量绘制范围
	protected Rect volRect;
	
	//指标绘制范围
	protected Rect indRect;
	
	public KlineBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Converted in place; cells is an instance array, so each view converts only its own copy.
		for (int i = 0; i < cells.length; i++) {
			cells[i] = DensityUtils.dip2px(context, cells[i]);
		}
		
		dis = DensityUtils.dip2px(context, dis);
		rightPad = DensityUtils.dip2px(context, rightPad);
		
		txtHeight = DensityUtils.dip2px(context, txtHeight);
		margin = DensityUtils.dip2px(context, margin);
		
		FontSize12 = DensityUtils.dip2px(context, 12);
		FontSize14 = DensityUtils.dip2px(context, 14);
		
		// 得到当前窗体对应的SurfaceHolder
		holder = this.getHolder();
		holder.addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		System.out.println("surfaceCreated");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// For example, a height of 900 gives a rect height of 898, a klineHeight of 598 and a
		// volHeight of 299 minus margin.
		rect = new Rect(1, 1, width - 1, height - 1);
		klineHeight = rect.height() * 2 / 3;
		volHeight = rect.height() / 3 - margin;
		indHeight = volHeight;
		
		//K线绘图区域
		klineRect = new Rect(1, 1, width - 2, height * 2 / 3);
		//成交量绘图区域
		volRect = new Rect(1, klineRect.bottom + margin, width - 2,	klineRect.bottom + margin + volHeight);
		//指标绘图区域
		indRect = new Rect(1, klineRect.bottom + margin, width - 2,	klineRect.bottom + margin + volHeight);
		
		//计算一屏最多显示多少条数据
		calucationScreenMaxTick(index);
		
		repaint();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		System.out.println("surfaceDestroyed");
	}
	
	protected void calucationScreenMaxTick(int index) {
		cellWidth = cells[index];
		//一屏最大的蜡烛个数
		maxLen = (rect.width() - rightPad) / (cellWidth + dis) - start;
		// Runs after maxLen is set, so the subclass computes ranges for the new candle count.
		this.checkMinAndMax();
	}

	protected abstract  void repaint();
	
	protected abstract void checkMinAndMax();

}
