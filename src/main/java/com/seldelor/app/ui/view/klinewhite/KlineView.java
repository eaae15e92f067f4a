/*
 * Draws a candlestick chart with a volume panel and selectable indicator overlays, and turns touch
 * drags into scrolling, index steps and a selected candle. Touch handling changes inherited state
 * (offset, index, curIndex) and asks for a repaint; paint then draws candles, volume, indicators
 * and the detail box from that state. Every drawing helper places column i at right - i*(cellWidth
 * + dis), where i = 0 is the newest visible ticket, stock.tickets[length - 1 - offset], and larger
 * i moves left to older tickets. All helpers share one Paint, so a text size or path effect one
 * helper leaves set carries into the next.
 */
package com.seldelor.app.ui.view.klinewhite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.telvavan.app.lib.utils.DensityUtils;
import com.seldelor.app.elements.TicketElement;

public class KlineView extends KlineControlView {

	/**
	 * Reusable buffer for the indicator label text that each draw_*_Ind method builds and draws.
	 */
	private String tag;

	/**
	 * Touch anchor in pixels; each axis is reset only when a step fires, so a long drag produces
	 * one step per threshold crossed instead of repeating from the first touch point.
	 */
	private float startY = 0, startX = 0;

	private int mpad = 20;

	/**
	 * Dash pattern of one-pixel on and off runs with a phase of 1; the guide lines in this class
	 * are drawn with the inherited effects instead.
	 */
	protected PathEffect macd = new DashPathEffect(new float[] { 1, 1, 1, 1 },
			1);

	/**
	 * Detail box size, given in dp here and turned into pixels in the constructor.
	 */
	private int infoWidth = 80;
	private int infoHeight = 100;

	/**
	 * Vertical drag distance (dp, turned into pixels) that moves index by one step.
	 */
	private int upMove = 40;

	/**
	 * Converts each dp default to pixels once per instance, so every later use of these fields is
	 * already in pixels.
	 */
	public KlineView(Context context, AttributeSet attr) {
		super(context, attr);
		mpad = DensityUtils.dip2px(context, mpad);
		infoWidth = DensityUtils.dip2px(context, infoWidth);
		infoHeight = DensityUtils.dip2px(context, infoHeight);
		upMove = DensityUtils.dip2px(context, upMove);
	}

	/**
	 * Returns true for every event, which keeps this view receiving the MOVE events after
	 * ACTION_DOWN; nothing here clears curIndex on lift, so the selection stays after the finger
	 * is raised.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startX = event.getX();
			startY = event.getY();

			// Finds the column under the finger by counting column widths leftward from the right
			// edge of the newest candle. Example: klineRect.right 1000, start 0, rightPad 10,
			// cellWidth 8, dis 2 gives an edge at 990; a touch at x = 955 gives (990 - 955) / 10 =
			// 3 after truncation, the fourth candle from the right.
			curIndex = (int) (this.klineRect.right - start * (cellWidth + dis)
					- rightPad - startX) / (cellWidth + dis);
			// A touch right of the newest candle gives a negative quotient, which is held at 0 so
			// the newest candle is selected.
			curIndex = curIndex < 0 ? 0 : curIndex;

			this.repaint();
		}

		else if (event.getAction() == MotionEvent.ACTION_MOVE) {

			// A downward drag beyond upMove lowers index and an upward one raises it; startY moves
			// only after a step, so a 100-pixel drag with upMove 40 gives two steps.
			if ((event.getY() - startY) > upMove) {
				this.downKline();
				startY = event.getY();
			} else if ((event.getY() - startY) < -upMove) {
				this.upKline();
				startY = event.getY();
			}

			// Both axes are checked on the same event, so a diagonal drag can scroll and change
			// index together.
			float dis = Math.abs(event.getX() - startX);
			// Example: cellWidth 8 and a drag of 20 pixels gives cell = 2, and two columns are
			// scrolled at once.
			int cell = (int) (dis / cellWidth);

			// A drag of at least one column width is needed before anything scrolls; smaller moves
			// keep the old anchor and build up.
			if ((event.getX() - startX) > cellWidth) {
				this.moveRight(cell);
				startX = event.getX();
			} else if ((event.getX() - startX) < -cellWidth) {
				this.moveLeft(cell);
				startX = event.getX();
			}
		}

		return true;
	}

	/**
	 * Raises index by one and holds it at cells.length - 1, then hands the new index to
	 * calucationScreenMaxTick before repainting so the next paint uses values derived from it.
	 */
	private void upKline() {
		int lenght = cells.length;
		index = ++index > lenght - 1 ? lenght - 1 : index;
		this.calucationScreenMaxTick(index);
		repaint();
	}

	/**
	 * Lowers index by one, holding it at 0, and recomputes through calucationScreenMaxTick before
	 * repainting.
	 */
	private void downKline() {
		index = --index < 0 ? 0 : index;
		this.calucationScreenMaxTick(index);
		this.repaint();
	}

	/**
	 * Moves the visible window toward older tickets by raising offset. Scrolling happens only when
	 * there are more tickets than maxLen, and offset is capped at tickets.length - maxLen; with
	 * 100 tickets and maxLen 60, offset stops at 40.
	 */
	private void moveRight(int cell) {

		if (stock != null) {

			if (this.stock.tickets.length > this.maxLen) {
				offset += cell;
				if (offset >= this.stock.tickets.length - this.maxLen) {
					offset = this.stock.tickets.length - this.maxLen;
				}
			}

			// Runs even when the window did not move, so a drag on a short series still recomputes
			// and repaints.
			calucationScreenMaxTick(index);
			repaint();
		}
	}

	/**
	 * Moves the window toward the newest tickets by lowering offset, stopping at 0 where the
	 * newest ticket sits at the right edge.
	 */
	private void moveLeft(int cell) {

		if (stock != null) {
			if (this.stock.tickets.length > maxLen) {
				offset -= cell;
				offset = offset < 0 ? 0 : offset;
			}
			calucationScreenMaxTick(index);
			repaint();
		}
	}

	/**
	 * Both passes get the same right edge so the detail box lines up with the candles, and the box
	 * is drawn second so it lies on top of them.
	 */
	@Override
	protected void paint(Canvas canvas) {
		if (stock != null) {
			this.drawKlineBlock(canvas, this.klineRect.right
					- start * (cellWidth + dis) - rightPad);
			this.drawTickDetail(canvas, this.klineRect.right
					- start * (cellWidth + dis) - rightPad);
		}
	}

	/**
	 * Draws the candles clipped to the price panel, then the dates of the newest and oldest
	 * visible tickets, then the volume panel and the chosen indicators, in that order.
	 */
	private void drawKlineBlock(Canvas canvas, final int right) {

		int size = stock.tickets.length;

		canvas.save();
		canvas.clipRect(klineRect.left, klineRect.top, klineRect.right,
				klineRect.top + klineHeight);

		// i = 0 maps to the newest visible ticket; each later i steps one ticket older and one
		// column left.
		for (int i = 0; i < showLen; i++) {
			TicketElement tick = stock.tickets[size - 1 - offset - i];
			this.drawKlineCell(canvas, tick, i, right);
		}
		canvas.restore();

		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);

		// The newest visible date is right-aligned near the volume panel's right edge, 10 pixels
		// above that panel.
		TicketElement ticket = this.stock.tickets[size - 1 - offset];
		canvas.drawText(ticket.date, volRect.right - rightPad
				- paint.measureText(ticket.date) - cellWidth / 2, volRect.top
				- 10, paint);

		// size - offset - showLen is the oldest visible ticket; its date is placed at the left end
		// of the visible columns.
		ticket = this.stock.tickets[size - offset - showLen];
		canvas.drawText(ticket.date, volRect.right - rightPad - showLen
				* (cellWidth + dis) + cellWidth / 2, volRect.top - 10, paint);

		drawShare(canvas, right);

		// Style goes back to FILL because the volume bars leave the shared Paint in STROKE.
		paint.setStyle(Paint.Style.FILL);

		drawIndicationLine(canvas, right);

		paint.setTypeface(Typeface.DEFAULT);

	}

	/**
	 * Maps prices to y by bottomY - (price - minPrice) * priceZoom, so higher prices sit higher.
	 * Example: bottomY 400, minPrice 10, priceZoom 20 and high 12.5 give y = 400 - 50 = 350. The
	 * body spans open to close, the wick spans high to low.
	 */
	private void drawKlineCell(Canvas canvas, TicketElement tick, int i,
			final int right) {
		float bottomY = klineRect.top + klineHeight - 2;
		float maxY = bottomY - (tick.high - minPrice) * priceZoom;// 最高价
		float minY = bottomY - (tick.low - minPrice) * priceZoom;// 最低价
		float openY = bottomY - (tick.open - minPrice) * priceZoom;// 开盘价坐标
		float closeY = bottomY - (tick.close - minPrice) * priceZoom; // 收盘价坐标

		// A falling candle is solid green: the body is filled, then stroked again in the same
		// color to add the outline.
		if (tick.close < tick.open) {// 跌
			paint.setColor(Color.rgb(0, 100, 0));
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2 - 1,
					maxY,
					right - (cellWidth + dis) * i - cellWidth / 2 - 1, minY,
					paint);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(right - (cellWidth + dis) * i - (float) cellWidth,
					openY, right - (cellWidth + dis) * i, closeY, paint);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(right - (cellWidth + dis) * i - (float) cellWidth,
					openY, right - (cellWidth + dis) * i, closeY, paint);
		} else if (tick.close > tick.open) {// 涨
			paint.setColor(Color.rgb(205, 0, 0));
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2,
					maxY, right - (cellWidth + dis) * i - cellWidth / 2, minY,
					paint);
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(right - (cellWidth + dis) * i - (float) cellWidth,
					openY, right - (cellWidth + dis) * i, closeY, paint);

			paint.setColor(Color.rgb(205, 0, 0));
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(right - (cellWidth + dis) * i - (float) cellWidth,
					openY, right - (cellWidth + dis) * i, closeY, paint);
		} else {// 平
			paint.setColor(Color.BLACK);
			canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2
					- (float) 1, maxY, right - (cellWidth + dis) * i
					- cellWidth / 2 - (float) 1, minY, paint);
			canvas.drawLine(right - (cellWidth + dis) * i - (float) cellWidth,
					openY, right - (cellWidth + dis) * i, openY, paint);
		}
	}

	/**
	 * Clips to the volume panel and draws one bar per visible ticket from the newest leftward,
	 * then labels the volume of the newest visible ticket.
	 */
	private void drawShare(Canvas canvas, float right) {

		canvas.save();
		canvas.clipRect(volRect.left, volRect.top, volRect.right, volRect.top
				+ klineHeight);
		// Runs down to ticket 0, so the oldest ticket gets its volume bar too.
		int index = this.stock.tickets.length - 1 - offset;

		for (int i = 0; i < showLen && index - i >= 0; i++) {
			TicketElement tick = stock.tickets[index - i];

			this.drawShareCell(canvas, tick, i, right);
		}

		// The label value is formatted with no decimals and drawn inside the clipped area at the
		// panel's top left.
		paint.setColor(0xff104e8b);
		paint.setStyle(Paint.Style.FILL);
		TicketElement tick = stock.tickets[index];
		canvas.drawText(" vol:" + String.format("%.0f", tick.share),
				volRect.left, volRect.top + paint.getTextSize(), paint);

		canvas.restore();
	}

	/**
	 * Bar height is share * shareZoom measured up from volRect.bottom and ends one pixel above it.
	 * Rising tickets get a hollow red bar; falling and flat tickets both get a solid green bar.
	 */
	private void drawShareCell(Canvas canvas, TicketElement tick, int i,
			float right) {
		float shareY = volRect.bottom - tick.share * shareZoom;

		if (tick.open < tick.close) {// 红
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(right - (cellWidth + dis) * i - (float) cellWidth,
					shareY, right - (cellWidth + dis) * i, volRect.bottom - 1,
					paint);

			paint.setColor(Color.rgb(205, 0, 0));
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(right - (cellWidth + dis) * i - (float) cellWidth,
					shareY, right - (cellWidth + dis) * i, volRect.bottom - 1,
					paint);
		} else {
			paint.setColor(Color.rgb(0, 100, 0));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(right - (cellWidth + dis) * i - (float) cellWidth,
					shareY, right - (cellWidth + dis) * i, volRect.bottom - 1,
					paint);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(right - (cellWidth + dis) * i - (float) cellWidth,
					shareY, right - (cellWidth + dis) * i, volRect.bottom - 1,
					paint);
		}
	}

	/**
	 * Draws each indicator code in mTask.indexs in array order: 1 MA, 2 MACD, 3 RSI, 4 DMI, 5 SAR,
	 * 6 BOLL, 7 KDJ. Other codes are skipped, a repeated code is drawn again, and later entries
	 * paint over earlier ones.
	 */
	private void drawIndicationLine(Canvas canvas, float right) {
		for (int i = 0; i < mTask.indexs.length; i++) {
			switch (mTask.indexs[i]) {
			case 4:
				draw_DMI_Ind(canvas, right);
				break;
			case 6:
				draw_Boll_Ind(canvas, right);
				break;
			case 1:
				draw_MA_Ind(canvas, right);
				break;
			case 2:
				draw_MACD_Ind(canvas, right);
				break;
			case 3:
				draw_RSI_Ind(canvas, right);
				break;
			case 5:
				draw_SAR_Ind(canvas, right);
				break;
			case 7:
				draw_KDJ_Ind(canvas, right);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Draws up to four moving-average lines over the candles, then a label row with their values
	 * for the newest visible ticket.
	 */
	private void draw_MA_Ind(Canvas canvas, float right) {
		float bottomY = klineRect.top + klineHeight - 2;
		canvas.save();
		canvas.clipRect(klineRect.left, klineRect.top, klineRect.right,
				klineRect.top + klineHeight);

		// This local index shadows the inherited index field and holds the array position of the
		// newest visible ticket.
		int index = stock.tickets.length - 1 - offset;

		// Each pass joins the centre of column i to the centre of column i + 1, one ticket older,
		// so the loop needs index - i - 1 >= 0 and the oldest ticket only ever ends a segment.
		for (int i = 0; i < showLen && index - i - 1 >= 0; i++) {

			float startY, endY;

			// A series that is null is skipped, and a zero at the older point drops that segment,
			// so leading zeros leave no line.
			if (stock.AVG != null && stock.AVG[index - i - 1] != 0) {
				startY = bottomY
						- (stock.AVG[index - i] - minPrice) * priceZoom;
				endY = bottomY
						- (stock.AVG[index - i - 1] - minPrice) * priceZoom;
				paint.setColor(0xff104e8b);
				canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0F,
						startY, right - (i + 1) * (cellWidth + dis)
								- cellWidth / 2.0F, endY, paint);
			}

			if (stock.AVG2 != null && stock.AVG2[index - i - 1] != 0) { // MA2
				startY = bottomY
						- (stock.AVG2[index - i] - minPrice) * priceZoom;
				endY = bottomY
						- (stock.AVG2[index - i - 1] - minPrice) * priceZoom;
				paint.setColor(0xffffc125);
				canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0F,
						startY, right - (i + 1) * (cellWidth + dis)
								- cellWidth / 2.0F, endY, paint);

			}
			if (stock.AVG3 != null && stock.AVG3[index - i - 1] != 0) { // MA3

				startY = bottomY
						- (stock.AVG3[index - i] - minPrice) * priceZoom;
				endY = bottomY
						- (stock.AVG3[index - i - 1] - minPrice) * priceZoom;
				paint.setColor(0xffa020f0);
				canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0F,
						startY, right - (i + 1) * (cellWidth + dis)
								- cellWidth / 2.0F, endY, paint);

			}
			if (stock.AVG4 != null && stock.AVG4[index - i - 1] != 0) { // MA4

				startY = bottomY
						- (stock.AVG4[index - i] - minPrice) * priceZoom;
				endY = bottomY
						- (stock.AVG4[index - i - 1] - minPrice) * priceZoom;
				paint.setColor(0xffee6aa7);
				canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0F,
						startY, right - (i + 1) * (cellWidth + dis)
								- cellWidth / 2.0F, endY, paint);

			}
		}

		// Draw lable

		float padding = 10;
		if (stock.AVG != null) {
			paint.setColor(0xff104e8b);
			// mTask.ma[k] supplies the number shown after MA for the k-th series.
			tag = "MA" + this.mTask.ma[0] + ":"
					+ String.format("%.2f", stock.AVG[index]);
			canvas.drawText(tag, klineRect.left + 10, klineRect.top
					+ paint.getTextSize(), paint);
			padding = padding + paint.measureText(tag) + 10;
		}
		if (stock.AVG2 != null) {
			paint.setColor(0xffffc125);
			tag = "MA" + this.mTask.ma[1] + ":"
					+ String.format("%.2f", stock.AVG2[index]);
			canvas.drawText(tag, klineRect.left + padding,
					klineRect.top + paint.getTextSize(), paint);
			padding = padding + paint.measureText(tag) + 10;
		}
		if (stock.AVG3 != null) {
			paint.setColor(0xffa020f0);
			tag = "MA" + this.mTask.ma[2] + ":"
					+ String.format("%.2f", stock.AVG3[index]);
			canvas.drawText(tag, klineRect.left + padding,
					klineRect.top + paint.getTextSize(), paint);
			padding = padding + paint.measureText(tag) + 10;
		}
		if (stock.AVG4 != null) {
			paint.setColor(0xffee6aa7);
			tag = "MA" + this.mTask.ma[3] + ":"
					+ String.format("%.2f", stock.AVG4[index]);
			canvas.drawText(tag, klineRect.left + padding,
					klineRect.top + paint.getTextSize(), paint);
			padding = padding + paint.measureText(tag) + 10;
		}
		canvas.restore();

	}

	/**
	 * Draws the DIF and DEA lines and the MACD bars around a zero line in the middle of the
	 * indicator panel, then labels the newest visible values.
	 */
	private void draw_MACD_Ind(Canvas canvas, float right) {

		float indZoom = indZooms[2];
		// origY is the vertical middle of the panel, so positive values rise above it and negative
		// values fall below.
		int origY = indRect.bottom - indHeight / 2;
		canvas.save();
		canvas.clipRect(indRect.left + 1, indRect.top, indRect.right,
				indRect.bottom);

		int index = stock.tickets.length - 1 - offset;

		for (int i = 0; i < showLen && index - i - 1 >= 0; i++) {

			// DIF and DEA use half of indZoom while the MACD bars use the full scale. Example:
			// with indZoom 40, a DIF of 0.5 sits 10 pixels above the middle, and a MACD of 0.5
			// gives a 20-pixel bar.
			float startY = origY - stock.DIF[index - i] * indZoom / 2;
			float endY = origY - stock.DIF[index - i - 1] * indZoom / 2;

			paint.setColor(0xff104e8b);
			canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0F,
					startY, right - (i + 1) * (cellWidth + dis) - cellWidth
							/ 2.0F, endY, paint);

			startY = origY - stock.DEA[index - i] * indZoom / 2;
			endY = origY - stock.DEA[index - i - 1] * indZoom / 2;

			paint.setColor(0xffffc125);
			canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0F,
					startY, right - (i + 1) * (cellWidth + dis) - cellWidth
							/ 2.0F, endY, paint);

			endY = origY - stock.MACD[index - i] * indZoom;

			// Bars above zero are red; zero and below are green.
			if (stock.MACD[index - i] > 0)
				paint.setColor(Color.rgb(205, 0, 0));
			else
				paint.setColor(Color.rgb(0, 100, 0));

			canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0F,
					origY,
					right - (cellWidth + dis) * i - cellWidth / 2.0F, endY, paint);
		}

		float padding = 5;
		tag = "DIF: " + String.format("%.2f", stock.DIF[index]);
		paint.setColor(0xff104e8b);
		canvas.drawText(tag, indRect.left + padding, indRect.bottom
				- indHeight + paint.getTextSize(), paint);

		padding = padding + paint.measureText(tag) + 5;
		tag = "DEA: " + String.format("%.2f", stock.DEA[index]);
		paint.setColor(0xffffc125);
		canvas.drawText(tag, indRect.left + padding, indRect.bottom
				- indHeight + paint.getTextSize(), paint);

		padding = padding + paint.measureText(tag) + 5;
		// The label shows twice the stored MACD value.
		tag = "MACD: " + String.format("%.2f", 2 * stock.MACD[index]);

		paint.setColor(Color.rgb(0, 100, 0));
		canvas.drawText(tag, indRect.left + padding, indRect.bottom
				- indHeight + paint.getTextSize(), paint);

		paint.setColor(0xffababab);
		// The zero line is dashed with the inherited effects; the effect is removed right after so
		// later drawing on the shared Paint stays solid.
		paint.setPathEffect(effects);
		canvas.drawLine(indRect.left + 1, origY, indRect.right, origY, paint);

		paint.setPathEffect(null);
		paint.setColor(Color.BLACK);

		// The 0 mark is right-aligned at the panel edge and moved 6 pixels down to sit on the zero
		// line.
		canvas.drawText("0",
				indRect.right - paint.measureText("0") - 5,
				origY + 6, paint);

		canvas.restore();
	}

	/**
	 * Draws the RSI line measured up from the panel bottom, with dashed guides at 30, 50 and 70;
	 * unlike the other panel indicators it draws without saving or clipping the canvas.
	 */
	private void draw_RSI_Ind(Canvas canvas, float right) {

		float indZoom = indZooms[3];
		int origY = indRect.bottom;

		int index = stock.tickets.length - 1 - offset;

		for (int i = 0; i < showLen && index - i - 1 >= 0; i++) {

			// A segment is drawn only when the older value is above zero.
			if (stock.RSI[index - i - 1] > 0) {

				float startY = origY - stock.RSI[index - i] * indZoom;
				float endY = origY - stock.RSI[index - i - 1] * indZoom;

				paint.setColor(0xff104e8b);
				canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0F,
						startY, right - (i + 1) * (cellWidth + dis) - cellWidth
								/ 2.0F, endY, paint);
			}
		}

		paint.setColor(0xffababab);
		paint.setPathEffect(effects);
		// Guide y is bottom - level * indZoom; with indZoom 1.5, the 70 line sits 105 pixels above
		// the bottom.
		canvas.drawLine(indRect.left + 1, origY - 50 * indZoom, indRect.right,
				origY - 50 * indZoom, paint);

		canvas.drawLine(indRect.left + 1, origY - 70 * indZoom, indRect.right,
				origY - 70 * indZoom, paint);

		canvas.drawLine(indRect.left + 1, origY - 30 * indZoom, indRect.right,
				origY - 30 * indZoom, paint);

		paint.setPathEffect(null);
		paint.setColor(Color.BLACK);

		canvas.drawText("50",
				indRect.right - paint.measureText("50") - 2,
				origY - 50 * indZoom, paint);

		canvas.drawText("70",
				indRect.right - paint.measureText("70") - 2,
				origY - 70 * indZoom, paint);

		canvas.drawText("30",
				indRect.right - paint.measureText("30") - 2,
				origY - 30 * indZoom, paint);

		// The text size set here stays on the shared Paint for whatever is drawn after this
		// method.
		paint.setTextSize(FontSize12);
		tag = "RSI" + this.mTask.rsi + ": "
				+ String.format("%.2f", stock.RSI[index]);
		paint.setColor(0xff104e8b);
		canvas.drawText(tag, indRect.left + 5, indRect.top
				+ paint.getTextSize(), paint);

	}

	/**
	 * Draws the PDI, MDI and ADX lines measured up from the panel bottom with dashed guides at 25,
	 * 50 and 75, then labels only the series that are present.
	 */
	private void draw_DMI_Ind(Canvas canvas, float right) {

		float indZoom = indZooms[4];
		int index = stock.tickets.length - 1 - offset;

		canvas.save();
		canvas.clipRect(indRect.left + 1, indRect.top, indRect.right,
				indRect.bottom);
		for (int i = 0; i < showLen && index - i - 1 >= 0; i++) {

			float startY, endY;

			// A segment is drawn only when the series exists and its older point is not zero.
			if (stock.PDI != null && stock.PDI[index - i - 1] != 0) {
				startY = indRect.bottom - stock.PDI[index - i] * indZoom;
				endY = indRect.bottom - stock.PDI[index - i - 1] * indZoom;

				paint.setColor(0xff104e8b);
				canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0F,
						startY, right - (i + 1) * (cellWidth + dis) - cellWidth
								/ 2.0F, endY, paint);
			}

			if (stock.MDI != null && stock.MDI[index - i - 1] != 0) {
				startY = indRect.bottom - stock.MDI[index - i] * indZoom;
				endY = indRect.bottom - stock.MDI[index - i - 1] * indZoom;

				paint.setColor(Color.rgb(0, 100, 0));
				canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0F,
						startY, right - (i + 1) * (cellWidth + dis) - cellWidth
								/ 2.0F, endY, paint);
			}

			if (stock.ADX != null && stock.ADX[index - i - 1] != 0) {

				startY = indRect.bottom - stock.ADX[index - i] * indZoom;
				endY = indRect.bottom - stock.ADX[index - i - 1] * indZoom;

				paint.setColor(0xffa020f0);
				canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0F,
						startY, right - (i + 1) * (cellWidth + dis) - cellWidth
								/ 2.0F, endY, paint);

			}

		}

		// draw_Guide_Lines
		paint.setColor(0xffababab);
		paint.setPathEffect(effects);

		float y7 = indRect.bottom - 75 * indZoom;
		float y5 = indRect.bottom - 50 * indZoom;
		float y2 = indRect.bottom - 25 * indZoom;

		canvas.drawLine(indRect.left + 1, y7, indRect.right, y7, paint);

		canvas.drawLine(indRect.left + 1, y5, indRect.right, y5, paint);

		canvas.drawLine(indRect.left + 1, y2, indRect.right, y2, paint);

		paint.setPathEffect(null);
		paint.setColor(Color.BLACK);

		// Each level number is right-aligned at the panel edge and moved 6 pixels down to sit on
		// its guide line.
		canvas.drawText("75",
				indRect.right - paint.measureText("75") - 2, 6 + y7, paint);

		canvas.drawText("50",
				indRect.right - paint.measureText("50") - 2, 6 + y5, paint);

		canvas.drawText("25",
				indRect.right - paint.measureText("25") - 2, 6 + y2, paint);

		// The padding grows only after a label is drawn, so a missing series leaves no gap in the
		// row.
		float padding = 5;

		if (stock.PDI != null) {
			tag = "PDI: " + String.format("%.2f", stock.PDI[index]);
			paint.setColor(0xff104e8b);
			canvas.drawText(tag, indRect.left + padding, indRect.bottom
					- indHeight + paint.getTextSize(), paint);
			padding = padding + paint.measureText(tag) + 5;
		}

		if (stock.MDI != null) {
			tag = "MDI: " + String.format("%.2f", stock.MDI[index]);

			paint.setColor(Color.rgb(0, 100, 0));
			canvas.drawText(tag, indRect.left + padding, indRect.bottom
					- indHeight + paint.getTextSize(), paint);
			padding = padding + paint.measureText(tag) + 5;
		}

		if (stock.ADX != null) {
			tag = "ADX: " + String.format("%.2f", stock.ADX[index]);
			paint.setColor(0xffa020f0);
			canvas.drawText(tag, indRect.left + padding, indRect.bottom
					- indHeight + paint.getTextSize(), paint);
		}

		canvas.restore();
	}

	/**
	 * Marks each visible ticket's SAR value with a star on the price scale: green when SAR is
	 * above the close, purple otherwise.
	 */
	private void draw_SAR_Ind(Canvas canvas, float right) {
		int bottomY = klineRect.top + klineHeight - 2;
		int index = this.stock.tickets.length - 1 - offset;

		canvas.save();
		canvas.clipRect(klineRect.left + 2, klineRect.top + 2, klineRect.right
				- 2, klineRect.top + klineHeight);

		for (int i = 0; i < showLen && index - i - 1 >= 0; i++) {

			// The price is mapped like a candle and then truncated to a whole pixel.
			int posY = bottomY
					- (int) ((stock.SAR[index - i] - minPrice) * priceZoom);

			if (stock.SAR[index - i] > stock.tickets[index - i].close) {
				paint.setColor(Color.rgb(0, 100, 0));
				// The star starts from the left edge of the neighbouring older column plus
				// (cellWidth - 4) / 2, and its baseline drops half a text height so the glyph is
				// centred on posY.
				canvas.drawText("*", right - (i + 1) * (cellWidth + dis)
						+ (cellWidth - 4) / 2, posY
						+ paint.getTextSize() / 2, paint);
			} else {
				paint.setColor(0xffa020f0);
				canvas.drawText("*", right - (i + 1) * (cellWidth + dis)
						+ (cellWidth - 4) / 2, posY
						+ paint.getTextSize() / 2, paint);
			}
		}

		// mTask.sar is placed first inside the parentheses, with 0.2 fixed as the second value.
		tag = "SAR(" + this.mTask.sar + ",0.2): "
				+ String.format("%.2f", stock.SAR[index]);
		paint.setColor(0xff104e8b);
		canvas.drawText(tag, klineRect.left + 5, klineRect.top
				+ paint.getTextSize(), paint);
		canvas.restore();

	}

	/**
	 * Draws the middle, upper and lower band lines on the price scale inside a clip inset by 2
	 * pixels, then labels the three values of the newest visible ticket.
	 */
	private void draw_Boll_Ind(Canvas canvas, float right) {

		canvas.save();
		canvas.clipRect(klineRect.left + 2, klineRect.top + 2, klineRect.right
				- 2, klineRect.top + klineHeight - 2);

		int bottomY = klineRect.top + klineHeight - 2;
		int index = this.stock.tickets.length - 1 - offset;

		for (int i = 0; i < showLen && index - i - 1 >= 0; i++) {

			float startY, endY;

			// Each band segment needs a positive value at its older point, and both ends are
			// truncated to whole pixels before drawing.
			if (stock.M_Boll[index - i - 1] > 0) {
				startY = bottomY
						- (int) ((stock.M_Boll[index - i] - minPrice) * priceZoom);
				endY = bottomY
						- (int) ((stock.M_Boll[index - i - 1] - minPrice) * priceZoom);

				paint.setColor(0xff104e8b);
				canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0F,
						startY, right - (i + 1) * (cellWidth + dis)
								- cellWidth / 2.0F, endY, paint);
			}

			if (stock.U_Boll[index - i - 1] > 0) {
				startY = bottomY
						- (int) ((stock.U_Boll[index - i] - minPrice) * priceZoom);
				endY = bottomY
						- (int) ((stock.U_Boll[index - i - 1] - minPrice) * priceZoom);

				paint.setColor(0xffffc125);
				canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0F,
						startY, right - (i + 1) * (cellWidth + dis)
								- cellWidth / 2.0F, endY, paint);
			}

			if (stock.L_Boll[index - i - 1] > 0) {
				startY = bottomY
						- (int) ((stock.L_Boll[index - i] - minPrice) * priceZoom);
				endY = bottomY
						- (int) ((stock.L_Boll[index - i - 1] - minPrice) * priceZoom);

				paint.setColor(0xffa020f0);
				canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0F,
						startY, right - (i + 1) * (cellWidth + dis)
								- cellWidth / 2.0F, endY, paint);
			}

		}

		// The band labels share the top-left position of the price panel with the moving-average
		// and SAR labels.
		float padding = 5;
		tag = "BOLL: " + String.format("%.2f", stock.M_Boll[index]);
		paint.setColor(0xff104e8b);
		canvas.drawText(tag, klineRect.left + padding, klineRect.top
				+ paint.getTextSize(), paint);
		padding = padding + paint.measureText(tag) + 5;

		tag = "UPPER: " + String.format("%.2f", stock.U_Boll[index]);
		paint.setColor(0xffffc125);
		canvas.drawText(tag, klineRect.left + padding, klineRect.top
				+ paint.getTextSize(), paint);
		padding = padding + paint.measureText(tag) + 5;

		tag = "LOWER: " + String.format("%.2f", stock.L_Boll[index]);
		paint.setColor(0xffa020f0);
		canvas.drawText(tag, klineRect.left + padding, klineRect.top
				+ paint.getTextSize(), paint);

		canvas.restore();
	}

	/**
	 * Draws the K, D and J lines measured up from the panel bottom, with dashed guides at 20, 50
	 * and 80, then a K, D, J label row.
	 */
	private void draw_KDJ_Ind(Canvas canvas, float right) {
		float indZoom = indZooms[7];
		int index = this.stock.tickets.length - 1 - offset;

		canvas.save();
		// The clip starts 2 pixels below the panel top, where indRect.bottom - indHeight is the
		// top edge.
		canvas.clipRect(indRect.left + 1, indRect.bottom - indHeight + 2,
				indRect.right, indRect.bottom);

		for (int i = 0; i < showLen && index - i - 1 >= 0; i++) {

			// Each line skips a segment unless its older point is positive.
			if (stock.Kn[index - i - 1] > 0) {
				paint.setColor(0xff104e8b);
				float startY = indRect.bottom - stock.Kn[index - i] * indZoom;
				float endY = indRect.bottom - stock.Kn[index - i - 1]
						* indZoom;
				canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0F,
						startY, right - (i + 1) * (cellWidth + dis)
								- cellWidth / 2.0F, endY, paint);
			}

			if (stock.Dn[index - i - 1] > 0) {
				paint.setColor(0xffffc125);
				float startY = indRect.bottom - stock.Dn[index - i] * indZoom;
				float endY = indRect.bottom - stock.Dn[index - i - 1]
						* indZoom;
				canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0F,
						startY, right - (i + 1) * (cellWidth + dis)
								- cellWidth / 2.0F, endY, paint);
			}

			if (stock.Jn[index - i - 1] > 0) {
				paint.setColor(0xffa020f0);
				float startY = indRect.bottom - stock.Jn[index - i] * indZoom;
				float endY = indRect.bottom - stock.Jn[index - i - 1]
						* indZoom;
				canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0F,
						startY, right - (i + 1) * (cellWidth + dis)
								- cellWidth / 2.0F, endY, paint);
			}
		}

		paint.setColor(0xffababab);
		paint.setPathEffect(effects);

		float y7 = indRect.bottom - 80 * indZoom;
		float y5 = indRect.bottom - 50 * indZoom;
		float y2 = indRect.bottom - 20 * indZoom;

		canvas.drawLine(indRect.left + 1, y7, indRect.right, y7, paint);
		canvas.drawLine(indRect.left + 1, y5, indRect.right, y5, paint);
		canvas.drawLine(indRect.left + 1, y2, indRect.right, y2, paint);

		paint.setPathEffect(null);
		paint.setColor(Color.BLACK);

		canvas.drawText("80",
				indRect.right - paint.measureText("80") - 2, 6 + y7, paint);

		canvas.drawText("50",
				indRect.right - paint.measureText("50") - 2, 6 + y5, paint);

		canvas.drawText("20",
				indRect.right - paint.measureText("20") - 2, 6 + y2, paint);

		float padding = 5;
		tag = "K: " + String.format("%.2f", stock.Kn[index]);
		paint.setColor(0xff104e8b);
		canvas.drawText(tag, indRect.left + padding, indRect.bottom
				- indHeight + paint.getTextSize(), paint);
		padding = padding + paint.measureText(tag) + 5;

		tag = "D: " + String.format("%.2f", stock.Dn[index]);
		paint.setColor(0xffffc125);
		canvas.drawText(tag, indRect.left + padding, indRect.bottom
				- indHeight + paint.getTextSize(), paint);
		padding = padding + paint.measureText(tag) + 5;

		tag = "J: " + String.format("%.2f", stock.Jn[index]);
		paint.setColor(0xffa020f0);
		canvas.drawText(tag, indRect.left + padding, indRect.bottom
				- indHeight + paint.getTextSize(), paint);
		canvas.restore();

	}

	/**
	 * Draws a vertical line through the selected candle and a box with its date, open, high, low,
	 * close and volume; it needs curIndex of at least 0.
	 */
	private void drawTickDetail(Canvas canvas, final float right) {

		if (stock != null && curIndex >= 0) {

			// clamp to the leftmost visible candle
			curIndex = curIndex >= this.showLen ? this.showLen - 1 : curIndex;
			int size = this.stock.tickets.length;
			// curIndex counts columns from the right, so the ticket is found the same way as in
			// the drawing loops.
			int index = size - 1 - offset - curIndex;

			float bottomY = this.klineRect.bottom;

			// X is the centre of the selected column and Y is the open price mapped from
			// klineRect.bottom, which is where the box tries to start.
			float X = right - curIndex * (cellWidth + dis) - (float) cellWidth
					/ 2;
			float Y = bottomY
					- (this.stock.tickets[index].open - minPrice) * priceZoom;

			float topX = X, topY = Y;

			paint.setColor(Color.BLACK);
			canvas.drawLine(topX, this.klineRect.top, topX,
					this.volRect.bottom, paint);

			// The box flips left of the line when it would pass the right edge. Example: right
			// 990, X 975, cellWidth 8 and infoWidth 160 give 1135 > 990, so topX = 975 - 160 - 8 =
			// 807.
			if (infoWidth + topX > right)
				topX = X - infoWidth - cellWidth;

			// The box flips upward when it would go below the volume panel.
			if (infoHeight + topY > this.volRect.bottom)
				topY = Y - infoHeight;

			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL);
			// The box is shifted half a column right of topX, filled white, then outlined in
			// black.
			canvas.drawRect(topX + cellWidth / 2, topY, cellWidth / 2 + topX
					+ infoWidth, topY + infoHeight, paint);

			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(topX + cellWidth / 2, topY, cellWidth / 2 + topX
					+ infoWidth, topY + infoHeight, paint);

			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(FontSize12);

			// The date must have at least six characters: the first four, the next two and the
			// rest are joined with slashes.
			String date = String.valueOf(stock.tickets[index].date);

			String time = date.substring(0, 4) + "/"
					+ date.substring(4, 6) + "/" + date.substring(6);

			paint.setColor(Color.BLACK);

			canvas.drawText(time, 3 + topX + cellWidth / 2, 2 + topY + FontSize12,
					paint);

			// Rows are infoHeight / 6 apart below the date row; the color is red when the ticket
			// rose, green when it fell, and black when flat.
			if (stock.tickets[index].open < stock.tickets[index].close) {// 涨
				paint.setColor(Color.rgb(205, 0, 0));

				canvas.drawText(
						"开: " + String.format("%.2f", stock.tickets[index].open),
						3 + topX + cellWidth / 2, 2 + topY + FontSize12 + infoHeight
								/ 6, paint);
				canvas.drawText("高: " + String.format("%.2f", stock.tickets[index].high),
						3 + topX + cellWidth / 2, 2 + topY + FontSize12 + 2
								* infoHeight / 6, paint);
				canvas.drawText("低: " + String.format("%.2f", stock.tickets[index].low),
						4 + topX + cellWidth / 2, 2 + topY + FontSize12 + 3
								* infoHeight / 6, paint);
				canvas.drawText("收: "
						+ String.format("%.2f", stock.tickets[index].close),
						3 + topX + cellWidth / 2, 2 + topY + FontSize12 + 4
								* infoHeight / 6, paint);

				// Volume is shown in units of 10,000 with two decimals; a share of 123456 is shown
				// as 12.35.
				canvas.drawText("量: "
						+ String.format("%.2f", stock.tickets[index].share / 10000)
						+ "万", 3 + topX + cellWidth /2, 2 + topY + FontSize12 + 5
						* infoHeight / 6, paint);
			} else if (stock.tickets[index].open > stock.tickets[index].close) {

				paint.setColor(Color.rgb(0, 100, 0));

				canvas.drawText(
						"开: " + String.format("%.2f", stock.tickets[index].open),
						3 + topX + cellWidth / 2, 2 + topY + FontSize12 + infoHeight
								/ 6, paint);

				canvas.drawText("高: " + String.format("%.2f", stock.tickets[index].high),
						3 + topX + cellWidth / 2, 2 + topY + FontSize12 + 2
								* infoHeight / 6, paint);

				canvas.drawText("低: " + String.format("%.2f", stock.tickets[index].low),
						4 + topX + cellWidth / 2, 2 + topY + FontSize12 + 3
								* infoHeight / 6, paint);

				canvas.drawText("收: "
						+ String.format("%.2f", stock.tickets[index].close),
						3 + topX + cellWidth / 2, 2 + topY + FontSize12 + 4
								* infoHeight / 6, paint);

				canvas.drawText("量: "
						+ String.format("%.2f", stock.tickets[index].share / 10000)
						+ "万", 3 + topX + cellWidth / 2, 2 + topY + FontSize12 + 5
						* infoHeight / 6, paint);

			} else {
				paint.setColor(Color.BLACK);

				canvas.drawText(
						"开: " + String.format("%.2f", stock.tickets[index].open),
						3 + topX + cellWidth / 2, 2 + topY + FontSize12 + infoHeight
								/ 6, paint);
				canvas.drawText("高: " + String.format("%.2f", stock.tickets[index].high),
						3 + topX + cellWidth / 2, 2 + topY + FontSize12 + 2
								* infoHeight / 6, paint);
				canvas.drawText("低: " + String.format("%.2f", stock.tickets[index].low),
						4 + topX + cellWidth / 2, 2 + topY + FontSize12 + 3
								* infoHeight / 6, paint);
				canvas.drawText("收: "
						+ String.format("%.2f", stock.tickets[index].close),
						3 + topX + cellWidth / 2, 2 + topY + FontSize12 + 4
								* infoHeight / 6, paint);

				canvas.drawText("量: "
						+ String.format("%.2f", stock.tickets[index].share / 10000)
						+ "万", 3 + topX + cellWidth / 2, 2 + topY + FontSize12 + 5
						* infoHeight / 6, paint);
			}

		}

	}

}
