/*
 * Base SurfaceView for a K-line chart. It converts its dp sizes to pixels once at construction and
 * registers itself for surface callbacks. On every surface size change it splits the area into a
 * top price region and a bottom indicator region. It then works out how many bars fit and hands
 * off to the subclass's checkMinAndMax and repaint. calucationScreenMaxTick reads rect, so it only
 * works after surfaceChanged has set it.
 */
package com.seldelor.app.ui.view.stock;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telvavan.app.lib.utils.DensityUtils;

/**
 * K线base 
 */
public abstract class KlineBaseView extends SurfaceView implements SurfaceHolder.Callback ,IColor{
	/**
	 * Static, so each constructed view overwrites these with its own pixel sizes, and the last one
	 * built wins for every view.
	 */
	public static float FontSize12 = 12;
	public static float FontSize14 = 14;
	/**
	 * Candidate bar widths in dp, converted to pixels in place by the constructor; index picks
	 * one, so idx must stay within 0..10.
	 */
	public int[] cells = {1,3,5,7,9,11,13,15,17,19,21};
	//显示像素点 第几个
	protected int index = 2;
	//单位间隔
	public int dis = 2;
	//右边间隔
	public int rightPad = 50;
	//开始坐标
	public int start = 0;
	//指标区图表高度
	protected int indHeight;
	//K线图高度
	protected int klineHeight;
	//文字高度
	protected int txtHeight = 20;
	//单元格宽度
	protected int cellWidth;
	//表格      
	protected Rect rect;
	protected SurfaceHolder holder;
	
	//最多可以显示多少个元素
	protected int maxLen;
	
	public KlineBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		for (int i = 0; i < cells.length; i++) {
			cells[i] = DensityUtils.dip2px(context, cells[i]);
		}
		dis = DensityUtils.dip2px(context, dis);
		rightPad = DensityUtils.dip2px(context, rightPad);
		txtHeight = DensityUtils.dip2px(context, txtHeight);
		FontSize12 = DensityUtils.dip2px(context, 12);
		FontSize14 = DensityUtils.dip2px(context, 14);
		holder = this.getHolder();
		holder.addCallback(this);
	}
	
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		System.out.println("surfaceCreated");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Example: a 402x602 surface gives a 400x600 rect, then klineHeight 450 and indHeight 150.
		rect = new Rect(0, 0, width - 2, height - 2);
		klineHeight = rect.height() * 3 / 4;
		indHeight = rect.height() - klineHeight;
		calucationScreenMaxTick(index);
		repaint();
	}
	
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		System.out.println("surfaceDestroyed");
	}
	
	/**
	 * 计算屏幕最大元素
	 * @param idx
	 */
	protected void calucationScreenMaxTick(int idx) {
		cellWidth = cells[idx];
		// Example: width 1000, rightPad 150, cellWidth 15 and dis 6 give 850 / 21 = 40 bars, minus
		// start.
		maxLen = (rect.width() - rightPad) / (cellWidth + dis) - start;
		checkMinAndMax();
	}
	
	protected abstract void checkMinAndMax();
	
	
	
	protected abstract void repaint();
}
