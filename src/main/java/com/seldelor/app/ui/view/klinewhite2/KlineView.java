/*
 * Draws a candlestick chart from stock.tickets, read newest-first: candles with buy and sell
 * markers, volume bars, up to four moving-average lines with their labels, and a detail box for
 * the touched candle. A press picks a candle into curIndex. A vertical drag steps the zoom level
 * index and a horizontal drag shifts offset; each change calls calucationScreenMaxTick and then
 * repaint. paint() computes one right anchor and passes it to every drawing pass, so cell i spans
 * from right - (cellWidth + dis) * i - cellWidth to right - (cellWidth + dis) * i, moving left and
 * back in time as i grows. All passes share one paint object, so each sets its own color and style
 * before drawing.
 */
package com.seldelor.app.ui.view.klinewhite2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint.Style;
import android.graphics.PathEffect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.telvavan.app.lib.utils.DensityUtils;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.TicketElement;

public class KlineView extends KlineControlView {
	/**
	 * 坐标点Y
	 */
	private float startY = 0;

	/**
	 * 坐标点X
	 */
	private float startX = 0;

	/**
	 * 买卖点图标与蜡烛底部的间距
	 */
	private int mpad = 5;

	/**
	 * 滑动距离
	 */
	private int moveDistance = 15;

	/**
	 * TICK INFO Width
	 */
	private int infoWidth = 80;

	/**
	 * TICK INFO HEIGHT
	 */
	private int infoHeight = 100;

	/**
	 * 卖出图标
	 */
	private Bitmap sellImg;

	/**
	 * 购买图标
	 */
	private Bitmap buyImg;

	protected PathEffect macd = new DashPathEffect(new float[] { 1, 1, 1, 1 },
			1);

	/**
	 * MA TAG
	 */
	private String tag;

	/**
	 * 初始化设置
	 */
	public KlineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 设置实际数据
		mpad = DensityUtils.dip2px(context, mpad);
		// The drag threshold and the other sizes are passed through DensityUtils.dip2px once here,
		// and onTouchEvent compares pixel distances against the results.
		moveDistance = DensityUtils.dip2px(context, moveDistance);

		// These values size the detail box in drawTickDetail and decide when it flips left or
		// upward.
		infoWidth = DensityUtils.dip2px(context, infoWidth);
		infoHeight = DensityUtils.dip2px(context, infoHeight);

		// 卖点
		sellImg = BitmapFactory.decodeResource(context.getResources(),
				R.mipmap.sell_point);
		// 买点
		buyImg = BitmapFactory.decodeResource(context.getResources(),
				R.mipmap.buy_point);

	}

	/**
	 * 事件处理器
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// 点击实现
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			// The press point is the anchor for later drag deltas; ACTION_MOVE resets it each time
			// a step is taken.
			startX = event.getX();
			startY = event.getY();

			// Counts whole cell slots between the chart's right anchor and the touch x. Example:
			// anchor 980 (klineRect.right 1000, start 0, rightPad 20), cellWidth 10, dis 2, touch
			// at x 950 gives 30 / 12 = 2, the third candle from the right.
			curIndex = (int) (klineRect.right - start * (cellWidth + dis)
					- rightPad - startX) / (cellWidth + dis);
			// A touch right of the anchor gives a negative count, which is clamped to the newest
			// visible cell; drawTickDetail applies the upper bound.
			curIndex = curIndex < 0 ? 0 : curIndex;
			repaint();
		}
		// 移动实现
		else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Y
			// 向下
			if (event.getY() - startY > moveDistance) {
				// startY is moved after each step, so a long drag changes zoom once per
				// moveDistance travelled rather than on every move event.
				downKline();
				startY = event.getY();
			}
			// 向上
			else if (event.getY() - startY < -moveDistance) {
				upKline();
				startY = event.getY();
			}

			// X
			float dis = Math.abs(event.getX() - startX);
			// The threshold is cellWidth alone, without dis. Example: cellWidth 10 and a drag of
			// +25 gives cell 2, so moveRight(2) raises offset and reveals older ticks.
			int cell = (int) ((dis / cellWidth));
			if (event.getX() - startX > cellWidth) {
				moveRight(cell);
				startX = event.getX();
			} else if (event.getX() - startX < -cellWidth) {
				moveLeft(cell);
				startX = event.getX();
			}
		}
		// Returning true consumes every event, which keeps ACTION_MOVE events arriving after the
		// press.
		return true;
	}

	/**
	 * 增大缩放级别索引
	 */
	private void upKline() {

		int lenght = cells.length;
		// The zoom index is pre-incremented and then capped at the last entry of cells, so
		// repeated upward drags stop at the top level.
		index = ++index > lenght - 1 ? lenght - 1 : index;
		calucationScreenMaxTick(index);
		repaint();
	}

	/**
	 * 减小缩放级别索引
	 */
	private void downKline() {
		// The zoom index is floored at 0, the lowest level.
		index = --index < 0 ? 0 : index;
		calucationScreenMaxTick(index);
		repaint();
	}

	/**
	 * 向右移动
	 */
	private void moveRight(int cell) {
		if (stock != null) {
			// Scrolling happens only when there are more ticks than fit on screen. Offset is
			// capped so that the oldest window still fills maxLen cells. Example: 120 ticks and
			// maxLen 50 cap offset at 70, so 68 + 5 becomes 70.
			if (stock.tickets.length > maxLen) {
				offset += cell;
				if (offset >= stock.tickets.length - maxLen) {
					offset = stock.tickets.length - maxLen;
				}
			}
			// Recalculated and repainted even when offset did not change.
			calucationScreenMaxTick(index);
			repaint();
		}
	}

	/**
	 * 向左移动
	 */
	private void moveLeft(int cell) {
		if (stock != null) {
			if (stock.tickets.length > maxLen) {
				offset -= cell;
				// Offset 0 puts the newest tick at the right edge.
				offset = offset < 0 ? 0 : offset;
			}
			calucationScreenMaxTick(index);
			repaint();
		}
	}

	/**
	 * Nothing is drawn until stock is set; both passes get the same right anchor that onTouchEvent
	 * uses to pick curIndex.
	 */
	@Override
	protected void paint(Canvas canvas) {

		if (stock != null) {

			// draw line
			drawKlineBlock(canvas, klineRect.right - start * (cellWidth + dis)
					- rightPad);
			// The detail pass runs after the candles and volume, so its line and box are drawn
			// over them.
			drawTickDetail(canvas, klineRect.right - start * (cellWidth + dis)
					- rightPad);
		}
	}

	/**
	 * 绘制蜡烛图
	 */
	private void drawKlineBlock(Canvas canvas, int right) {
		// 数据总长度
		final int size = stock.tickets.length;
		/************** 蜡烛图 ************/
		canvas.save();

		// Clips to the candle area so wicks and marker bitmaps cannot spill into the volume area.
		canvas.clipRect(klineRect.left, klineRect.top, klineRect.right,
				klineRect.top + klineHeight);
		// i = 0 is tick size - 1 - offset, the newest visible one. The loop needs size - offset -
		// showLen to be at least 0.
		for (int i = 0; i < showLen; i++) {
			final TicketElement tick = stock.tickets[size - 1 - offset - i];
			drawKlineCell(canvas, tick, i, right);
		}
		// Restoring removes the clip before the date labels, which sit above volRect.top, outside
		// the candle clip.
		canvas.restore();

		/************************************************/

		// 绘制时间轴
		paint.setColor(Color.BLACK);
		paint.setStyle(Style.FILL);

		// The newest visible date is right-aligned with measureText against the volume area's
		// right edge.
		final TicketElement ticket = stock.tickets[size - 1 - offset];
		canvas.drawText(ticket.date, volRect.right - rightPad
				- paint.measureText(ticket.date) - cellWidth / 2,
				volRect.top - 10, paint);

		// size - offset - showLen is the leftmost, oldest visible tick, the last one the candle
		// loop reads.
		final TicketElement ticket1 = stock.tickets[size - offset - showLen];
		canvas.drawText(ticket1.date, volRect.right - rightPad - showLen
				* (cellWidth + dis) + cellWidth / 2, volRect.top - 10, paint);

		// 画成交量
		drawShare(canvas, right);

		paint.setStyle(Style.FILL);

		// 画当前ma指标
		draw_MA_Ind(canvas, right);
		paint.setTypeface(Typeface.DEFAULT);
	}

	/**
	 * 绘制蜡烛图单元
	 * 
	 * @param canvas
	 *            画笔
	 * @param tick
	 *            数据
	 * @param i
	 *            第几个单元
	 * @param right
	 *            右偏移量
	 */
	private void drawKlineCell(Canvas canvas, TicketElement tick, int i,
			int right) {
		// 蜡烛的顶部和底部Y坐标
		final float mX = klineRect.top + klineHeight - 2;
		// Prices map to y as mX - (price - minPrice) * priceZoom, with mX 2 px above the candle
		// area's bottom. Example: mX 400, minPrice 10, priceZoom 20 and high 12.5 give maxY 350.
		final float maxY = mX - (tick.high - minPrice) * priceZoom;
		final float minY = mX - (tick.low - minPrice) * priceZoom;
		// 蜡烛的开收市Y坐标
		final float openY = mX - (tick.open - minPrice) * priceZoom;
		final float closeY = mX - (tick.close - minPrice) * priceZoom;

		// A falling candle has a dark green wick and a filled body, outlined in the same color.
		if (tick.close < tick.open) {
			paint.setColor(Color.rgb(0x00, 0x64, 0x00));
			paint.setStyle(Style.STROKE);
			// 绘制下跌
			// 绘制影线
			canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2 - 1,
					maxY, right - (cellWidth + dis) * i - cellWidth / 2 - 1,
					minY, paint);

			// 绘制实体
			paint.setStyle(Style.FILL);
			canvas.drawRect(
					right - (cellWidth + dis) * i - cellWidth,
					openY,
					right - (cellWidth + dis) * i,
					closeY, paint);
			paint.setStyle(Style.STROKE);
			canvas.drawRect(
					right - (cellWidth + dis) * i - cellWidth,
					openY,
					right - (cellWidth + dis) * i,
					closeY, paint);
		} else if (tick.close > tick.open) {
			// A rising candle has its red wick drawn first. The white fill then covers the wick
			// inside the body, and the red outline follows, so the body shows hollow.
			paint.setColor(Color.rgb(0xCD, 0x00, 0x00));
			paint.setStyle(Style.STROKE);
			// 绘制上涨
			// 绘制影线
			canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2,
					maxY, right - (cellWidth + dis) * i - cellWidth / 2, minY,
					paint);

			// 绘制实体
			paint.setColor(Color.WHITE);
			paint.setStyle(Style.FILL);
			// 空心矩形
			canvas.drawRect(
					right - (cellWidth + dis) * i - cellWidth,
					openY,
					right - (cellWidth + dis) * i,
					closeY, paint);
			paint.setColor(Color.rgb(0xCD, 0x00, 0x00));
			paint.setStyle(Style.STROKE);
			canvas.drawRect(
					right - (cellWidth + dis) * i - cellWidth,
					openY,
					right - (cellWidth + dis) * i,
					closeY, paint);
		} else // open=close
		{
			// When open equals close, a black cross is drawn: the wick plus a horizontal line at
			// the open price across the cell.
			paint.setColor(Color.BLACK);
			// 画十字架
			canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2 - 1,
					maxY, right - (cellWidth + dis) * i - cellWidth / 2 - 1,
					minY, paint);
			canvas.drawLine(right - (cellWidth + dis) * i - cellWidth,
					openY,
					right - (cellWidth + dis) * i, openY, paint);
		}
		// 画买点
		if (tick.date.equalsIgnoreCase(startDate)) {
			// 买点
			canvas.drawBitmap(
					buyImg,
					right - (cellWidth + dis) * i
							- (cellWidth + buyImg.getWidth()) / 2, mpad + minY,
					paint);
		}
		// 画卖点
		if (tick.date.equalsIgnoreCase(endDate)) {
			// 卖点
			canvas.drawBitmap(
					sellImg,
					right - (cellWidth + dis) * i
							- (cellWidth + sellImg.getWidth()) / 2, mpad
							+ minY, paint);
		}
	}

	/**
	 * 画成交量
	 * 
	 * @param canvas
	 *            画布
	 * @param right
	 *            偏移量
	 */
	private void drawShare(Canvas canvas, float right) {

		canvas.save();
		// The clip height is klineHeight measured from volRect.top.
		canvas.clipRect(volRect.left, volRect.top, volRect.right, volRect.top
				+ klineHeight);

		// Same newest-visible tick index as the candle loop.
		final int index = stock.tickets.length - 1 - offset;
		for (int i = 0; i < showLen; i++) {

			// Cells stop once index - i is below 0, so the tick at array position 0 still gets a
			// bar.
			if (index - i < 0)
				continue;
			final TicketElement tick = stock.tickets[index - i];
			drawShareCell(canvas, tick, i, right);
		}
		// 画最近的成交量
		paint.setColor(Color.rgb(0x10, 0x4E, 0x8B));
		paint.setStyle(Style.FILL);
		// The label shows the newest visible tick's volume rounded to a whole number with %.0f. It
		// is drawn before the clip is restored.
		final TicketElement tick = stock.tickets[index];

		canvas.drawText(" vol:" + String.format("%.0f", tick.share),
				volRect.left, volRect.top + paint.getTextSize(), paint);
		canvas.restore();
	}

	/**
	 * 绘制成交量独立单元
	 * 
	 * @param canvas
	 *            画布
	 * @param tick
	 *            数据
	 * @param i
	 *            第几个单元
	 * @param right
	 *            偏移量
	 */
	private void drawShareCell(Canvas canvas, TicketElement tick, int i,
			float right) {
		// 绘制顶部Y
		final float shareY = volRect.bottom - tick.share * shareZoom;
		// Only open below close counts as rising here, so a flat tick gets a green bar, unlike the
		// black cross it gets among the candles.
		if (tick.open < tick.close) {
			// 绘制上涨
			paint.setColor(Color.WHITE);
			paint.setStyle(Style.FILL);
			// Bars stop at volRect.bottom - 1.
			canvas.drawRect(right - (cellWidth + dis) * i - cellWidth, shareY,
					right - (cellWidth + dis) * i, volRect.bottom - 1, paint);
			paint.setColor(Color.rgb(0xCD, 0x00, 0x00));
			paint.setStyle(Style.STROKE);
			// 留1个像素空隙，防止衔接处出现连目
			canvas.drawRect(right - (cellWidth + dis) * i - cellWidth, shareY,
					right - (cellWidth + dis) * i, volRect.bottom - 1, paint);
		} else {
			// 绘制下跌
			paint.setColor(Color.rgb(0x00, 0x64, 0x00));
			paint.setStyle(Style.FILL);
			canvas.drawRect(right - (cellWidth + dis) * i - cellWidth, shareY,
					right - (cellWidth + dis) * i, volRect.bottom - 1, paint);
			paint.setStyle(Style.STROKE);
			canvas.drawRect(right - (cellWidth + dis) * i - cellWidth, shareY,
					right - (cellWidth + dis) * i, volRect.bottom - 1, paint);
		}
	}

	/**
	 * 画技术指标MA线
	 * 
	 * @param canvas
	 *            画布
	 * @param right
	 *            偏移量
	 */
	private void draw_MA_Ind(Canvas canvas, float right) {

		// The running x for the MA labels; each drawn label advances it by the label width plus
		// 10.
		float padding = 10;
		final float mX = klineRect.top + klineHeight - 2;

		canvas.save();
		canvas.clipRect(klineRect.left, klineRect.top, klineRect.right,
				klineRect.top + klineHeight);

		// Each segment joins the center of cell i (tick index - i) to the center of cell i + 1
		// (tick index - i - 1).
		final int index = stock.tickets.length - 1 - offset;
		// 画ma线
		for (int i = 0; i < showLen; i++) {
			// The older end of the segment would fall before the first tick, so that cell gets no
			// segment.
			if (index - i - 1 < 0)
				continue;
			//MA1
			if (stock.AVG != null && stock.AVG[index - i - 1] != 0) {
				float startY = mX - (stock.AVG[index - i] - minPrice) * priceZoom;
				float endY = mX - (stock.AVG[index - i - 1] - minPrice) * priceZoom;
				paint.setColor(0xFF104E8B);
				// 画选有选择的MA线
				canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0F,
						startY, right - (i + 1) * (cellWidth + dis)
								- cellWidth / 2.0F, endY, paint);
			}
			//MA2
			if (stock.AVG2 != null && stock.AVG2[index - i - 1] != 0) {
				final float startY = mX - (stock.AVG2[index - i] - minPrice)
						* priceZoom;
				float endY = mX - (stock.AVG2[index - i - 1] - minPrice)
						* priceZoom;
				paint.setColor(0xFFFFC125);
				// 画选有选择的MA线
				canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0F,
						startY, right - (i + 1) * (cellWidth + dis)
								- cellWidth / 2.0F, endY, paint);
			}
			//MA3
			if (stock.AVG3 != null && stock.AVG3[index - i - 1] != 0) {
				final float startY = mX - (stock.AVG3[index - i] - minPrice)
						* priceZoom;
				final float endY = mX - (stock.AVG3[index - i - 1] - minPrice)
						* priceZoom;
				paint.setColor(0xFFA020F0);
				// 画选有选择的MA线
				canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0F,
						startY, right - (i + 1) * (cellWidth + dis)
								- cellWidth / 2.0F, endY, paint);
			}
			//MA4
			if (stock.AVG4 != null && stock.AVG4[index - i - 1] != 0) {
				final float startY = mX - (stock.AVG4[index - i] - minPrice)
						* priceZoom;
				final float endY = mX - (stock.AVG4[index - i - 1] - minPrice)
						* priceZoom;
				paint.setColor(0xFFEE6AA7);
				// 画选有选择的MA线
				canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0F,
						startY, right - (i + 1) * (cellWidth + dis)
								- cellWidth / 2.0F, endY, paint);
			}
		}
		
		//MA1
		if (stock.AVG != null) {
			paint.setColor(0xFF104E8B);
			// Labels read the newest visible tick and use mTask.ma[0..3] for the periods. Each
			// label is colored like its line and is drawn even when the value is 0.
			tag = "MA" + mTask.ma[0] + ":" + String.format("%.2f",
					stock.AVG[index]);
			canvas.drawText(tag, klineRect.left + 10, klineRect.top
					+ paint.getTextSize(), paint);
			// Example: padding starts at 10, and an 80 px first label moves the second label to
			// klineRect.left + 100.
			padding += paint.measureText(tag) + 10;
		}
		//MA2
		if (stock.AVG2 != null) {
			paint.setColor(0xFFFFC125);
			tag = "MA" + mTask.ma[1] + ":" + String.format("%.2f",
					stock.AVG2[index]);
			canvas.drawText(tag, klineRect.left + padding, klineRect.top
					+ paint.getTextSize(), paint);
			padding += paint.measureText(tag) + 10;
		}
		//MA3
		if (stock.AVG3 != null) {

			paint.setColor(0xFFA020F0);
			tag = "MA" + mTask.ma[2] + ":" + String.format("%.2f",
					stock.AVG3[index]);
			canvas.drawText(tag, klineRect.left + padding, klineRect.top
					+ paint.getTextSize(), paint);
			padding += paint.measureText(tag) + 10;
		}
		//MA4
		if (stock.AVG4 != null) {
			paint.setColor(0xFFEE6AA7);
			tag = "MA" + mTask.ma[3] + ":" + String.format("%.2f",
					stock.AVG4[index]);
			canvas.drawText(tag, klineRect.left + padding, klineRect.top
					+ paint.getTextSize(), paint);
			padding += paint.measureText(tag) + 10;

		}
		// Restores the clip taken for the MA lines.
		canvas.restore();

	}
	
	/**
	 * 绘制点击详细信息
	 * @param canvas 画布
	 * @param right 偏移量
	 */
	private void drawTickDetail(Canvas canvas, float right) {
		// curIndex is only set by a press, so before any press the box appears only if the base
		// class gives curIndex a value of 0 or more.
		if (stock == null || curIndex < 0)
			return;
		// Clamped to the last visible cell and written back, so a press past the oldest candle
		// selects the leftmost one.
		curIndex = curIndex >= showLen ? showLen - 1 : curIndex;
		final int size = stock.tickets.length;
		final int index = size - 1 - offset - curIndex;
		float bottomY = klineRect.bottom;
		float topY = klineRect.bottom;
		float Y = bottomY;
		// X is the center of the selected cell.
		float X = right - curIndex * (cellWidth + dis) - cellWidth / 2.0F;
		float topX = X;
		// 开盘位置
		Y = bottomY - (stock.tickets[index].open - minPrice) * priceZoom;
		topY = Y;
		paint.setColor(Color.BLACK);
		// A vertical black line through the cell center spans both the candle and the volume
		// areas.
		canvas.drawLine(topX, klineRect.top, topX, volRect.bottom, paint);
		// The box normally starts at the cell's right edge (X + cellWidth / 2). If it would pass
		// the anchor, it shifts by infoWidth + cellWidth so that it ends at the cell's left edge.
		if (infoWidth + topX > right)
			topX = topX - infoWidth - cellWidth;
		
		// If the box would extend below the volume area, it is moved up by its own height.
		if (infoHeight + topY > volRect.bottom)
			topY = topY - infoHeight;
		paint.setColor(Color.WHITE);
		paint.setStyle(Style.FILL);
		// The white fill first, then a black outline of the same rectangle.
		canvas.drawRect(topX + cellWidth / 2, topY, cellWidth / 2 + topX
				+ infoWidth, topY + infoHeight, paint);
		paint.setColor(Color.BLACK);
		paint.setStyle(Style.STROKE);
		canvas.drawRect(topX + cellWidth / 2, topY, cellWidth / 2 + topX
				+ infoWidth, topY + infoHeight, paint);

		paint.setStyle(Style.FILL);
		paint.setTextSize(FontSize12);
		// The first four characters, the next two and the rest are joined with '/'. A date string
		// shorter than 6 characters throws StringIndexOutOfBoundsException.
		String date = String.valueOf(stock.tickets[index].date);
		// 日期
		String time = date.substring(0, 4) + "/" + date.substring(4, 6) + "/"
				+ date.substring(6);
		
		paint.setColor(Color.BLACK);
		canvas.drawText(time, 3 + topX + cellWidth / 2, topY + 2 + FontSize12,
				paint);
		// The text color follows the candle rules: red rising, green falling, black flat. Rows sit
		// at infoHeight / 6 steps, for example 50 px apart when infoHeight is 300.
		if (stock.tickets[index].open < stock.tickets[index].close) {
			paint.setColor(0xFFCD0000);
			// 上涨
			canvas.drawText("开: "
					+ String.format("%.2f", stock.tickets[index].open), 3
					+ topX + cellWidth / 2, topY + 2 + FontSize12 + infoHeight
					/ 6, paint);
			canvas.drawText("高: "
					+ String.format("%.2f", stock.tickets[index].high), 3
					+ topX + cellWidth / 2, topY + 2 + FontSize12 + infoHeight
					* 2 / 6, paint);
			canvas.drawText("低: "
					+ String.format("%.2f", stock.tickets[index].low), 4
					+ topX + cellWidth / 2, topY + 2 + FontSize12 + infoHeight
					* 3 / 6, paint);
			canvas.drawText("收: "
					+ String.format("%.2f", stock.tickets[index].close), 3
					+ topX + cellWidth / 2, topY + 2 + FontSize12 + infoHeight
					* 4 / 6, paint);
			// Volume is divided by 10000 and shown with two decimals and a 万 suffix.
			canvas.drawText(
					"量: "
							+ String.format("%.2f",
									stock.tickets[index].share / 10000) + "万",
					3 + topX + cellWidth / 2, topY + 2 + FontSize12
							+ infoHeight * 5 / 6, paint);

		} else if (stock.tickets[index].open > stock.tickets[index].close) {
			// Same rows as the rising case, in dark green.
			paint.setColor(0xFF006400);
			// 下跌
			canvas.drawText("开: "
					+ String.format("%.2f", stock.tickets[index].open), 3
					+ topX + cellWidth / 2, topY + 2 + FontSize12 + infoHeight
					/ 6, paint);
			canvas.drawText("高: "
					+ String.format("%.2f", stock.tickets[index].high), 3
					+ topX + cellWidth / 2, topY + 2 + FontSize12 + infoHeight
					* 2 / 6, paint);
			canvas.drawText("低: "
					+ String.format("%.2f", stock.tickets[index].low), 4
					+ topX + cellWidth / 2, topY + 2 + FontSize12 + infoHeight
					* 3 / 6, paint);
			canvas.drawText("收: "
					+ String.format("%.2f", stock.tickets[index].close), 3
					+ topX + cellWidth / 2, topY + 2 + FontSize12 + infoHeight
					* 4 / 6, paint);
			
			canvas.drawText(
					"量: "
							+ String.format("%.2f",
									stock.tickets[index].share / 10000) + "万",
					3 + topX + cellWidth / 2, topY + 2 + FontSize12
							+ infoHeight * 5 / 6, paint);

		} else {
			// Same rows again in black for a flat tick.
			paint.setColor(Color.BLACK);
			// 平盘
			canvas.drawText("开: "
					+ String.format("%.2f", stock.tickets[index].open), 3
					+ topX + cellWidth / 2, topY + 2 + FontSize12 + infoHeight
					/ 6, paint);
			canvas.drawText("高: "
					+ String.format("%.2f", stock.tickets[index].high), 3
					+ topX + cellWidth / 2, topY + 2 + FontSize12 + infoHeight
					* 2 / 6, paint);
			canvas.drawText("低: "
					+ String.format("%.2f", stock.tickets[index].low), 4
					+ topX + cellWidth / 2, topY + 2 + FontSize12 + infoHeight
					* 3 / 6, paint);
			canvas.drawText("收: "
					+ String.format("%.2f", stock.tickets[index].close), 3
					+ topX + cellWidth / 2, topY + 2 + FontSize12 + infoHeight
					* 4 / 6, paint);
			canvas.drawText(
					"量: "
							+ String.format("%.2f",
									stock.tickets[index].share / 10000) + "万",
					3 + topX + cellWidth / 2, topY + 2 + FontSize12
							+ infoHeight * 5 / 6, paint);

		}
	}
}
