/*
 * Draws an intraday price line around the previous close across 240 minute slots. Below the line
 * is a filled area, yellow volume bars sit underneath, and a touch-driven marker shows the
 * selected minute. setRealTime and setMinuteData store their inputs, then checkMinAndMax derives
 * the symmetric price half-range mDprice and repaints. The middle of the price area is prClose,
 * with prClose plus and minus mDprice at the top and bottom edges.
 */
package com.seldelor.app.ui.view.klineblack;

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

/**
 * 分时图
 */
public class MinuteView extends MinuteBaseView {
	/**
	 * Set only by setRealTime, and always widened to include the close.
	 */
	protected float mMaxPrice = 0;
	protected float mMinPrice = 0;
	/**
	 * The largest absolute distance of the high or low from prClose; it maps to half the price
	 * area's height.
	 */
	protected float mDprice = 0;
	protected float mMaxShare = 0;
	protected float prClose;

	/**
	 * Five time labels for the edges of the four equal columns.
	 */
	protected String[] times = { "09:30", "10:30", "13:00", "14:00", "15:00" };
	protected Paint paint = new Paint();
	protected PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
	protected float fontSize = 12f;

	protected ArrayList<MinuteElement> minArr;

	protected int pad = 1;
	/**
	 * The touch x position; 0 clears the marker, because the index it produces is not positive.
	 */
	protected float startX = 0f;

	public MinuteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		fontSize = DensityUtils.dip2px(context, fontSize);
		paint.setStrokeWidth(DensityUtils.dip2px(context, 1));
	}

	public void setRealTime(float close, float max, float min) {
		this.prClose = close;
		// For example, close 10, max 10.5 and min 9.8 keep 9.8 and 10.5, and checkMinAndMax then
		// gives mDprice 0.5.
		this.mMinPrice = Math.min(close, min);
		this.mMaxPrice = Math.max(close, max);
		checkMinAndMax();
	}

	public void setMinuteData(ArrayList<MinuteElement> arr) {
		minArr = arr;
		// Reset before the scan so a new data set can lower the maximum.
		mMaxShare = 0;
		for (MinuteElement bean : minArr) {
			// mMaxShare is the largest volume of the current data set.
			mMaxShare = Math.max(bean.total, mMaxShare);
		}
		checkMinAndMax();
	}

	@Override
	protected void	checkMinAndMax() {
		float max = Math.abs(mMaxPrice - prClose);
		float min = Math.abs(mMinPrice - prClose);
		// For example, distances of 0.5 above and 0.2 below give 0.5, so both halves use the same
		// scale.
		mDprice = max > min ? max : min;
		repaint();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Down and move both track the finger, up clears the marker, and every event repaints.
		// Returning true keeps the rest of the gesture coming to this view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startX = event.getX();
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			startX = event.getX();
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) 
			startX = 0;
		
		repaint();
		return true;
	}

	//绘制图像
	@Override
	public void repaint() {
		// Uses the same lock, draw and post-in-finally pattern as the candle chart, but without
		// synchronization.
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
		// 设置画布的背景
		canvas.drawColor(BLACK);
		drawTable(canvas);
		drawPrice(canvas);
		// The fill is drawn before the line and the marker is drawn last, so each layer sits on
		// top of the one before.
		drawMinuteFill(canvas, rectP, rectS);
		drawMinute(canvas, rectP, rectS);
		drawMinuteSelected(canvas, rectP, rectS, rectP.height() / 2);
	}

	// 绘制表格
	private void drawTable(Canvas canvas) {
		drawRect(canvas, rectP);
		// The solid middle line at the prClose level takes the table colour and stroke style left
		// by drawRect.
		canvas.drawLine(rectP.left, rectP.top + rectP.height() / 2, rectP.right, rectP.top + rectP.height() / 2, paint);
		drawRect(canvas, rectS);
		paint.setPathEffect(effects);
		paint.setColor(TABLE);

		// Both areas use a spacing of one sixth of the price area's height.
		int cell = rectP.height() / 6;
		for (int i = 1; i < 3; i++) {
			canvas.drawLine(rectP.left, rectP.top + i * cell, rectP.right, rectP.top + i * cell, paint);
		}
		for (int i = 1; i < 3; i++) {
			canvas.drawLine(rectP.left, rectP.bottom - i * cell, rectP.right, rectP.bottom - i * cell, paint);
		}
		for (int i = 1; i < 3; i++) {
			canvas.drawLine(rectS.left, rectS.top + i * cell, rectS.right, rectS.top + i * cell, paint);
		}

		// Four equal columns; the integer division drops any leftover pixels at the right.
		int wcell = (rectP.width()) / 4;
		for (int i = 1; i < 4; i++) {
			canvas.drawLine(rectP.left + i * wcell, rectP.top, rectP.left + i * wcell, rectP.bottom, paint);
		}
		for (int i = 1; i < 4; i++) {
			canvas.drawLine(rectS.left + i * wcell, rectS.top, rectS.left + i * wcell, rectS.bottom, paint);
		}
		paint.setPathEffect(null);

		paint.setColor(0xffcccccc);
		paint.setTextSize(fontSize);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText(times[0], rectP.left, rectS.top - fontSize / 4, paint);

		for (int i = 1; i < 4; i++) {
			// The labels are shifted 20 px left to sit near their grid lines.
			canvas.drawText(times[i], rectP.left + i * wcell - 20, rectS.top - fontSize / 4, paint);
		}
		canvas.drawText(times[4], rectP.right - paint.measureText(times[4]), rectS.top - fontSize / 4, paint);
	}

	private void drawRect(Canvas canvas, Rect rect) {
		paint.setColor(0xff6d0b0a);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(rect, paint);
	}

	// 绘制价格标准
	private void drawPrice(Canvas canvas) {
		paint.setColor(FONT);
		paint.setTextSize(fontSize);
		paint.setStyle(Paint.Style.FILL);

		paint.setColor(WHITE);
		String price = String.format("%.2f", prClose);
		canvas.drawText(price, rectP.left+5, rectP.top + rectP.height()/2 + paint.getTextSize() / 2-3, paint);

		paint.setColor(RED);
		// For example, prClose 10 and mDprice 0.5 label the top 10.50 at 5.00% and the bottom 9.50
		// at -5.00%.
		price = String.format("%.2f", prClose + mDprice);
		canvas.drawText(price, rectP.left+5, rectP.top + paint.getTextSize(), paint);
		String rate = String.format("%.2f", mDprice * 100 / prClose)+ "%";
		canvas.drawText(rate, rectP.right - paint.measureText(rate) - 5, rectP.top+ paint.getTextSize(), paint);

		paint.setColor(GREEN);
		price = String.format("%.2f", prClose - mDprice);
		canvas.drawText(price, rectP.left+5, rectP.bottom - 5, paint);
		rate = "-"+ rate;
		canvas.drawText(rate, rectP.right - paint.measureText(rate) - 5, rectP.bottom - 5, paint);

		paint.setColor(WHITE2);
		// For example, mMaxShare 25,000,000 gives count 250,000, shown as 25.00万 in units of ten
		// thousand; counts up to 100,000 are shown whole.
		float count = mMaxShare / 100;
		String share = "0";
		if (count > 100000)
			share = String.format("%.2f", count / 10000) + "万";
		else
			share = String.format("%.0f", count);

		canvas.drawText(share, rectS.left+5, rectS.top + margin - 8, paint);
	}


	private void drawMinuteFill(Canvas canvas, Rect rectP, Rect rectS) {
		int sHight = rectP.height() / 2;
		// Pixels per price unit from the middle line; mDprice of 0 keeps every point on it.
		float hRise = mDprice == 0 ? 0 : (float) sHight / mDprice;
		// The day is split into 240 slots, and point i sits at i times wRise.
		float wRise = (rectP.right - rectP.left) / (float) 240;
		float sRise = (float) rectS.height() / mMaxShare;

		if (minArr != null) {
			paint.setStyle(Paint.Style.STROKE);

			MinuteElement e0;
			float x0, y0;
			int size = minArr.size();

			Path mPath = new Path();
			// Starting at the bottom-left, the path follows every price point, drops to the bottom
			// at the last x and closes, which fills the area under the line.
			mPath.moveTo(rectP.left, rectP.bottom);
			for (int i = 0; i < size; i++) {
				e0 = minArr.get(i);

				x0 = (i) * wRise;
				// Prices above the close give a positive y, drawn above the middle; for example,
				// sHight 285 and mDprice 0.5 give hRise 570, so 10.2 against 10 rises 114 px.
				y0 = (e0.nominal - prClose) * hRise;

				mPath.lineTo(rectP.left + x0, rectP.top + sHight - y0);
			}
			mPath.lineTo(rectP.left + (size - 1) * wRise, rectP.bottom);
			mPath.close();

			paint.setColor(0x6676bdf4);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawPath(mPath, paint);
		}
	}

	private void drawMinute(Canvas canvas, Rect rectP, Rect rectS) {
		int sHight = rectP.height() / 2;
		float hRise = mDprice == 0 ? 0 : (float) sHight / mDprice;
		float wRise = (rectP.right - rectP.left) / (float) 240;
		float sRise = (float) rectS.height() / mMaxShare;

		if (minArr != null) {
			paint.setStyle(Paint.Style.STROKE);

			MinuteElement e0, e1;
			float x0, y0, x1, y1, h1;
			int size = minArr.size();

			for (int i = 1; i < size; i++) {
				e0 = minArr.get(i - 1);
				x0 = (i - 1) * wRise;
				y0 = (e0.nominal - prClose) * hRise;

				e1 = minArr.get(i);
				x1 = (i) * wRise;
				y1 = (e1.nominal - prClose) * hRise;

				paint.setColor(0xff8eccf8);
				canvas.drawLine(rectP.left + x0, rectP.top + sHight - y0, rectP.left + x1, rectP.top + sHight - y1, paint);

				paint.setColor(YELLOW);
				// Bars are scaled so mMaxShare fills the volume area; the first element gets no
				// bar because the loop starts at 1.
				h1 = e1.total * sRise;
				canvas.drawLine(rectS.left + x1, rectS.bottom - h1, rectS.left + x1,	rectS.bottom, paint);
			}
		}
	}

	private void drawMinuteSelected(Canvas canvas, Rect rectP, Rect rectS, int sHight) {
		if (minArr == null || minArr.size() <= 0)
			return;

		float hRise = mDprice == 0 ? 0 : (float) sHight / mDprice;
		float wRise = (rectP.right - rectP.left) / (float) 240;
		// The marker's volume scale uses half the price area's height minus 5, not the volume
		// area's height.
		float sRise = (float) (sHight - 5) / mMaxShare;

		float y1, h1;
		int size = minArr.size();
		// For example, wRise 4.5, rectP.left 1 and startX 100 give index 22, which selects element
		// 21; the index is capped at size.
		int index = (int) ((startX - rectP.left) / wRise);
		if (index > size) index = size;

		if(index <= 0) return;
		
		MinuteElement e1 = minArr.get(index - 1);
		y1 = (e1.nominal - prClose) * hRise;
		h1 = e1.total * sRise;

		paint.setColor(0xffffffff);
		canvas.drawLine(wRise * index + rectP.left, rectP.top, wRise * index + rectP.left, rectS.bottom, paint);
		canvas.drawText(String.format("%.2f", e1.nominal), rectP.left + wRise * index + 2, rectP.top + sHight / 2 - y1, paint);
		canvas.drawText(String.format("%.2f", e1.share), rectP.left + wRise * index + 2, rectS.bottom - h1, paint);
	}
}
