/*
 * Adds data and drawing to the candlestick base. It holds the day data, the request whose indexs
 * list the indicators to scale, and an offset counting back from the newest candle. setDataSource,
 * setRealtime and next each update state, call checkMinAndMax to rescan the visible candles for
 * price, volume and indicator maxima and turn them into pixel-per-unit zooms, then repaint.
 * repaint draws the grid, then the price and volume labels, then the subclass paint, so subclass
 * drawing lands on top. The zooms only make sense once surfaceChanged has set the pane heights and
 * maxLen.
 */
package com.seldelor.app.ui.view.klinewhite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.AttributeSet;

import com.telvavan.app.lib.utils.DensityUtils;
import com.seldelor.app.elements.TicketElement;
import com.seldelor.app.stock.SMapRequest;
import com.seldelor.app.stock.StockHisDayData;

public abstract class KlineControlView extends KlineBaseView {
	protected float maxPrice;
	protected float minPrice;// k线图中最大值与最小值
	protected float maxShare; // vol图中最大值

	protected float shareZoom; // vol缩放比例
	protected float priceZoom; // k线图缩放比例
	
	/**
	 * Indexed by indicator number from mTask.indexs, so the eight slots cover numbers 0 to 7.
	 */
	protected float[] maxInds = new float[8]; // ind图中最大值
	protected float[] indZooms = new float[8]; // ind缩放比例
	
	protected StockHisDayData stock;
	protected SMapRequest mTask;
	
	protected int showLen; // 当前显示的烛心个数
	
	/**
	 * Dashes 5 pixels on and 5 off, shared by the grid lines.
	 */
	protected PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
	protected Paint paint = new Paint();
	
	/**
	 * 0 shows the newest candle; larger values scroll back through history.
	 */
	protected int offset = 0; // 距最新一根烛心的偏移
	
	protected int curIndex = -1; // 当前选中的烛心

	public KlineControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(DensityUtils.dip2px(context, 1));
	}
	
	public void setOffset(int offset) {
		this.offset = offset;
	}
	
	public int getOffset() {
		return this.offset;
	}

	public void setRealtime(TicketElement el) {
		if (stock != null) {
			// Overwrites the last candle in place rather than appending, so a live tick reshapes
			// the newest bar.
			TicketElement ticketEl = stock.tickets[stock.tickets.length - 1];
			ticketEl.open = el.open;
			ticketEl.high = el.high;
			ticketEl.low = el.low;
			ticketEl.close = el.close;
			ticketEl.share = el.share;
			curIndex = -1; // reset
			checkMinAndMax();
			repaint();
		}
	}

	public TicketElement getCurrent() {
		// With offset 0 this returns the newest ticket; each step of offset moves one candle back.
		int index = stock.tickets.length - 1 - offset;
		return stock.tickets[index];
	}
	
	public StockHisDayData getDataSource() {
		return stock;
	}

	public void setDataSource(SMapRequest task, StockHisDayData map) {
		this.mTask = task;
		this.stock = map;
		// Ranges must be rebuilt from the new data before the redraw reads them.
		checkMinAndMax();
		repaint();
	}

	/**
	 * 移到下一根烛心位置
	 * @return 返回当前是否到头, false表示已经到头
	 */
	public boolean next() {
		// The finally block runs on both returns, so ranges are rebuilt and the view redrawn even
		// when already at the newest candle.
		try {
			if (offset <= 0)
				return false;
			else {
				offset--;
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			checkMinAndMax();
			repaint();
		}
	}

	protected void checkMinAndMax() {
		if (stock != null) {
			final int size = stock.tickets.length;
			// Seeds the extremes from the newest visible candle, which the loop also visits as i =
			// 0.
			maxPrice = stock.tickets[size - 1 - offset].high;
			minPrice = stock.tickets[size - 1 - offset].low;
			maxShare = stock.tickets[size - 1 - offset].share;

			// -1000 is a floor that any real maximum replaces; slots for indicators not listed in
			// mTask.indexs keep it.
			for (int i = 0; i < maxInds.length; i++)
				maxInds[i] = -1000;

			// E.g. 300 tickets, offset 250 and maxLen 95 leave only 50 candles before the oldest,
			// so showLen is 50.
			showLen = maxLen > size - offset ? size - offset : maxLen;
			for (int i = 0; i < showLen; i++) {
				TicketElement tick = stock.tickets[size - 1 - offset - i];
				maxPrice = Math.max(tick.high, maxPrice);
				minPrice = Math.min(tick.low, minPrice);
				
				maxShare = Math.max(tick.share, maxShare);
				
				// Only indicator numbers 2, 3, 4 and 7 change their slot: RSI and BIAS use a fixed
				// 100, MACD the largest absolute DIF, KDJ the largest J.
				for (int j = 0; j < mTask.indexs.length; j++) {
					final int index = mTask.indexs[j];
					switch (index) {
					case 2: // MACD
						maxInds[index] = Math.max(Math.abs(stock.DIF[size -1 - offset - i]), maxInds[index]);
						break;
					case 3: // RSI
						maxInds[index] = 100;
						break;
					case 4: // BIAS
						maxInds[index] = 100;
						break;
					case 7: // KDJ
						maxInds[index] = Math.max(stock.Jn[size -1 - offset - i], maxInds[index]);
						break;
					}
				}
			}

			// Pixels per price unit, e.g. klineHeight 399 and txtHeight 15 over a 10.00 to 12.00
			// range give 384 / 2 = 192.
			priceZoom = (klineHeight - txtHeight) / (maxPrice - minPrice); // 空出文字显示空间
			shareZoom = (volHeight - txtHeight) / maxShare;
			// Computed for all eight slots, including those left at the -1000 floor.
			for (int i = 0; i < maxInds.length; i++)
				indZooms[i] = indHeight / maxInds[i];
		}
	}

	@Override
	public synchronized void repaint() {
		Canvas canvas = holder.lockCanvas();
		// lockCanvas returns null while the surface isn't available, and then nothing is drawn.
		if (canvas != null) {
			try {
				canvas.drawColor(WHITE);
				drawTable(canvas);
				drawPrice(canvas);
				paint(canvas);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Posting in finally releases the canvas even when a drawing step throws.
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	private void drawTable(Canvas canvas) {
		// Integer division, so e.g. 384 usable pixels give rows 76 pixels apart.
		final float cellHeight = (klineHeight - txtHeight) / 5;

		paint.setColor(TABLE);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(klineRect, paint); // k线图画框
		canvas.drawRect(volRect, paint); // Vol图画框
		canvas.drawRect(indRect, paint); // Ind图画框

		paint.setColor(TABLE);
		paint.setPathEffect(effects);
		// Lines sit at txtHeight + i * cellHeight, leaving the top strip free for indicator text.
		for (int i = 0; i < 5; i++)
			canvas.drawLine(klineRect.left + 1, klineRect.top + i * cellHeight + txtHeight, klineRect.right - 2,
					klineRect.top + i * cellHeight + txtHeight, paint); // k线图分隔线
		// i = 0, 1, 2 put lines at the bottom, halfway up and at the top of the usable height.
		for (int i = 0; i < 3; i++)
			canvas.drawLine(volRect.left + 1, volRect.bottom - (volHeight - txtHeight) * i / 2, volRect.right - 1,
					volRect.bottom - (volHeight - txtHeight) * i / 2, paint); // vol图分隔线

		// Clears the dash so later strokes with the shared paint are solid.
		paint.setPathEffect(null);
	}

	private void drawPrice(Canvas canvas) {
		// Six labels step down from maxPrice by a fifth of the range, so the last one equals
		// minPrice.
		float cha = (maxPrice - minPrice) / 5;
		float cellHeight = (klineHeight - txtHeight) / 5;

		paint.setColor(BLACK);
		paint.setStyle(Paint.Style.FILL);
		
		for (int i = 0; i < 6; i++) {
			paint.setTextSize(KlineBaseView.FontSize12);
			String value = String.format("%.2f", (maxPrice - i * cha));
			canvas.drawText(value, klineRect.right - paint.measureText(value) - 5, klineRect.top + i * cellHeight + txtHeight - 5, paint); // k线图右侧显示价格
		}

		cellHeight = (volHeight - txtHeight) / 2;
		// Labels the top line with maxShare and the middle line with half of it, both divided by
		// 100 to match the x100 unit.
		for (int i = 1; i < 3; i++) {
			paint.setTextSize(KlineBaseView.FontSize12);
			String value = String.format("%.0f", (maxShare / i / 100));
			canvas.drawText(value, volRect.right - paint.measureText(value) - 5, volRect.top + (i - 1) * cellHeight + txtHeight - 5, paint); // vol图右侧显示交易量
		}
		canvas.drawText("x100", volRect.right - paint.measureText("x100") - 5, volRect.bottom - 5, paint); // vol图右侧单位
	}
	
	/**
	 * Draws candles and indicators over the grid and labels.
	 */
	protected abstract void paint(Canvas canvas);
}
