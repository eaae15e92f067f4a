/*
 * Draws an intraday price line over a shaded area, plus a per-minute volume bar chart, with the
 * price axis centred on the previous close. setRealTime stores the previous close with the high
 * and low, and setMinuteData stores the minute list and its largest total. Both end in
 * checkMinAndMax, which takes the larger distance of high or low from the close as the half-range
 * and repaints. Touch events only move startX and repaint. Each repaint draws grid, labels, fill,
 * then line and bars, with the x axis fixed at 240 slots across the pane.
 */
package com.seldelor.app.ui.view.klinewhite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.telvavan.app.lib.utils.DensityUtils;
import com.seldelor.app.elements.MinuteElement;

import java.util.ArrayList;

public class MinuteView extends MinuteBaseView {

	protected float mMaxPrice = 0; // 最大价格
	protected float mMinPrice = 0; // 最小价格
	protected float mDprice = 0; // 用于与昨收相减，上差或下差
	protected float prClose; // 上日收盘价

	protected float mMaxShare = 0; // 最大成交量

	protected ArrayList<MinuteElement> minArr;

	/**
	 * Labels for the left edge, the three quarter lines and the right edge.
	 */
	protected String times[] = { "09:30", "10:30", "13:00", "14:00", "15:00" };
	
	protected Paint paint = new Paint();
	protected PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
	protected float fontSize = 12;
	protected int pad = 1;

	/**
	 * Last touch x position, reset to 0 when the finger lifts.
	 */
	protected float startX = 0;

	public MinuteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		fontSize = DensityUtils.dip2px(context, fontSize);
		paint.setStrokeWidth(DensityUtils.dip2px(context, 1));
	}

	/**
	 * 
	 * @param close
	 *            昨收
	 * @param high
	 * @param low
	 */
	public void setRealTime(float close, float high, float low) {
		this.prClose = close;
		// The close is folded into the range so the axis always covers it.
		this.mMinPrice = Math.min(close, low);
		this.mMaxPrice = Math.max(close, high);

		this.checkMinAndMax();
	}

	public void setMinuteData(ArrayList<MinuteElement> arr) {
		this.minArr = arr;

		// mMaxShare is recomputed from the new list.
		mMaxShare = 0;
		// Scans total, the value the volume bars use, so the tallest bar fills rectS.
		for (MinuteElement bean : minArr) {
			if (bean.total > mMaxShare)
				mMaxShare = bean.total;
		}

		this.checkMinAndMax();
	}

	@Override
	protected void checkMinAndMax() {
		final float max = Math.abs(mMaxPrice - prClose);
		final float min = Math.abs(mMinPrice - prClose);
		// With close 10, high 10.5 and low 9.8 the distances are 0.5 and 0.2, so mDprice is 0.5
		// and the pane spans 9.5 to 10.5.
		this.mDprice = max > min ? max : min;
		repaint();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Down and move track the finger and up clears it; every event, of any kind, triggers a
		// repaint and is consumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.startX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			this.startX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			this.startX = 0;
		}
		repaint();
		return true;
	}

	@Override
	public void repaint() {
		Canvas canvas = holder.lockCanvas();
		if (canvas != null) {
			try {
				canvas.drawColor(BLACK);
				paint(canvas);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	public void paint(Canvas canvas) {
		canvas.drawColor(WHITE);
		drawTable(canvas);
		drawPrice(canvas);
		// Fill goes first so the price line is drawn over it.
		drawMinuteFill(canvas, rectP, rectS);
		drawMinute(canvas, rectP, rectS);
	}

	private void drawTable(Canvas canvas) {
		drawRect(canvas, rectP);
		// The midline marks prClose, because drawMinute places the close at half height.
		canvas.drawLine(rectP.left, rectP.top + rectP.height() / 2, rectP.right, rectP.top + rectP.height() / 2, paint); // 中间横线

		drawRect(canvas, rectS);

		paint.setPathEffect(effects);
		paint.setColor(TABLE);
		// Sixths of the price pane: with the midline these make two dashes above the centre and
		// two below.
		final int cell = rectP.height() / 6;
		for (int i = 1; i < 3; i++) // 两条虚线
			canvas.drawLine(rectP.left, rectP.top + i * cell, rectP.right, rectP.top + i * cell, paint);
		for (int i = 1; i < 3; i++) // 两条虚线
			canvas.drawLine(rectP.left, rectP.bottom - i * cell, rectP.right, rectP.bottom - i * cell, paint);
		// The volume pane reuses the price pane's sixth, so with rectS roughly half as tall its
		// two dashes fall near its thirds.
		for (int i = 1; i < 3; i++) // 两条虚线
			canvas.drawLine(rectS.left, rectS.top + i * cell, rectS.right, rectS.top + i * cell, paint);
		// Quarters of the width, each 60 of the 240 slots, matching the hourly time labels.
		final int wcell = rectP.width() / 4;
		for (int i = 1; i < 4; i++) // 三条虚线
			canvas.drawLine(rectP.left + i * wcell, rectP.top, rectP.left + i * wcell, rectP.bottom, paint);
		for (int i = 1; i < 4; i++) // 三条虚线
			canvas.drawLine(rectS.left + i * wcell, rectS.top, rectS.left + i * wcell, rectS.bottom, paint);
		paint.setPathEffect(null);

		paint.setColor(BLACK);
		paint.setTextSize(fontSize);
		paint.setStyle(Paint.Style.FILL);
		// Time labels sit in the margin gap just above the volume pane.
		canvas.drawText(times[0], rectP.left, rectS.top - fontSize / 4, paint);
		for (int i = 1; i < 4; i++)
			canvas.drawText(times[i], rectP.left + i * wcell - 20, rectS.top - fontSize / 4, paint);
		canvas.drawText(times[4], rectP.right - paint.measureText(times[4]), rectS.top - fontSize / 4, paint);
	}

	private void drawRect(Canvas canvas, Rect rect) {
		paint.setColor(TABLE);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(rect, paint);
	}

	private void drawPrice(Canvas canvas) {
		paint.setColor(BLACK);
		paint.setTextSize(fontSize);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(BLACK);
		// Offset by half the text size so the close label is centred on the midline.
		canvas.drawText(String.format("%.2f", prClose), rectP.left + 5, rectP.top + rectP.height() / 2 + paint.getTextSize() / 2 - 3, paint);
		paint.setColor(RED);
		canvas.drawText(String.format("%.2f", prClose + mDprice), rectP.left + 5, rectP.top + paint.getTextSize(), paint);
		// E.g. mDprice 0.5 over a close of 10 gives 5.00%.
		String value = String.format("%.2f", mDprice * 100 / prClose) + "%";
		canvas.drawText(value, rectP.right - paint.measureText(value) - 5, rectP.top + paint.getTextSize(), paint);

		paint.setColor(GREEN);
		canvas.drawText(String.format("%.2f", (prClose - mDprice)), rectP.left + 5, rectP.bottom - 5, paint);
		final String str = "-" + value;
		canvas.drawText(str, rectP.right - paint.measureText(str) - 5, rectP.bottom - 5, paint);

		paint.setColor(BLACK);
		float share = (mMaxShare / 100);
		// share counts hundreds; above 100,000 it is shown in tens of thousands with the 万 suffix,
		// e.g. 250,000 prints 25.00万.
		if (share > (100 * 1000))
			canvas.drawText(String.format("%.2f", share / (10 * 1000)) + "万", rectS.left + 5, rectS.top + margin - 8, paint);
		else
			canvas.drawText(String.format("%.0f", share), rectS.left + 5, rectS.top + margin - 8, paint);
	}

	private void drawMinute(Canvas canvas, Rect rectP, Rect rectS) {
		// Pixel distance from the midline to either edge of the price pane.
		final int sHight = rectP.height() / 2;
		// Half the price pane spans mDprice; a zero mDprice keeps the line on the middle.
		final float hRise = mDprice > 0 ? sHight / mDprice : 0;
		// Width is split into 240 equal slots, one per minute element.
		final float wRise = (rectP.right - rectP.left) / 240f;
		final float sRise = rectS.height() / mMaxShare;
		if (minArr != null) {
			paint.setStyle(Paint.Style.STROKE);
			final int size = minArr.size();
			// Starting at 1 pairs each point with the one before it, so the first element gets no
			// volume bar.
			for (int i = 1; i < size; i++) {
				MinuteElement e0 = minArr.get(i - 1);
				final float x0 = (i - 1) * wRise;
				// Signed pixels above the midline, e.g. sHight 200, mDprice 0.5 and price 10.25
				// over close 10 give 400 * 0.25 = 100.
				final float y0 = (e0.nominal - prClose) * hRise;
				MinuteElement e1 = minArr.get(i);
				final float x1 = i * wRise;
				final float y1 = (e1.nominal - prClose) * hRise;
				paint.setColor(0xff4691d2);
				canvas.drawLine(rectP.left + x0, rectP.top + sHight - y0, rectP.left + x1, rectP.top + sHight - y1, paint);

				if (e1.nominal > e0.nominal) // 与上一分钟相比价格不同，用不同颜色显示
					paint.setColor(RED);
				else if (e1.nominal < e0.nominal)
					paint.setColor(GREEN);
				else
					paint.setColor(BLACK);

				// Bar height scales total so that mMaxShare reaches the top of rectS.
				final float h1 = e1.total * sRise;
				canvas.drawLine(rectS.left + x1, rectS.bottom - h1, rectS.left + x1, rectS.bottom, paint);
			}
		}
	}
	
	private void drawMinuteFill(Canvas canvas, Rect rectP, Rect rectS) {
		final int sHight = rectP.height() / 2;
		final float hRise = mDprice > 0 ? sHight / mDprice : 0;
		final float wRise = (rectP.right - rectP.left) / 240f;
		final float sRise = rectS.height() / mMaxShare;
		if (minArr != null) {
			paint.setStyle(Paint.Style.STROKE);
			final int size = minArr.size();
			
			Path mPath = new Path();
			// The path starts bottom-left, traces every point, drops to the bottom under the last
			// point and closes, so the area under the line is filled.
			mPath.moveTo(rectP.left, rectP.bottom);
			for (int i = 0; i < size; i++) {
				MinuteElement e0 = minArr.get(i);
				final float x0 = i * wRise;
				final float y0 = (e0.nominal - prClose) * hRise;
				mPath.lineTo(rectP.left + x0, rectP.top + sHight - y0);
			}
			mPath.lineTo(rectP.left + (size - 1) * wRise, rectP.bottom);
			mPath.close();
			
			// A partly transparent colour, so the grid shows through the fill.
			paint.setColor(0x8876bdf4);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawPath(mPath, paint);
		}
	}

	@SuppressWarnings("unused")
	private void drawMinuteSelected(Canvas canvas, Rect rectP, Rect rectS, final int sHight) {
		if (minArr != null && minArr.size() > 0) {
			final float hRise = sHight / mDprice;
			final float wRise = (rectP.right - rectP.left) / 240f;
			final float sRise = (sHight - 5) / mMaxShare;

			final int size = minArr.size();
			int index = (int) ((startX - rectP.left) / wRise);
			if (index > size)
				index = size;

			if (index > 0) {
				MinuteElement e1 = minArr.get(index - 1);
				float y1 = (e1.nominal - prClose) * hRise;
				final float h1 = e1.total * sRise;

				paint.setColor(WHITE);
				canvas.drawLine(index * wRise + rectP.left, rectP.top, index * wRise + rectP.left, rectS.bottom, paint);
				
				canvas.drawText(String.format("%.2f", e1.nominal), rectP.left + index * wRise + 2, rectP.top + sHight / 2 - y1, paint);
				canvas.drawText(String.format("%.2f", e1.share), rectP.left + index * wRise + 2, rectS.bottom - h1, paint);
			}
		}
	}
}
