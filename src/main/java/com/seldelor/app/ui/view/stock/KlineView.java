/*
 * Draws a candlestick chart with volume bars and selectable indicator curves onto the canvas the
 * parent view hands to paint(), and turns touch gestures into changes of which ticks are shown.
 * Every drawing method starts from one right edge, rect.right - start * (cellWidth + dis) -
 * rightPad, and lays cells out leftwards, cell i being the tick i steps older than tickets[length
 * - 1 - offset]. Touch handling changes the inherited offset, index and curIndex fields, calls
 * calucationScreenMaxTick(index) and then repaint(). When review is set, horizontal drags pan the
 * window and a crosshair with an info box shows the touched tick. All methods share one Paint, so
 * each sets color, style and path effect before drawing and puts back the text size or path effect
 * it changes.
 */
package com.seldelor.app.ui.view.stock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.telvavan.app.lib.utils.DensityUtils;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.TicketElement;

public class KlineView extends KlineControlView {
	/**
	 * Y of the last vertical step; it is reset after each step so every further 50 px of drag
	 * triggers one more step.
	 */
	private float startY = 0;
	/**
	 * X of the last horizontal step; after each pan it is reset, so one pan happens per cellWidth
	 * of drag.
	 */
	private float startX = 0;
	/**
	 * Gap between a candle's low or high and its marker bitmap, given in dp here and turned into
	 * pixels in the constructor.
	 */
	private int mpad = 20;
	private Bitmap sellImg;
	private Bitmap buyImg;
	private Bitmap ssellImg;
	private Bitmap sbuyImg;
	protected  PathEffect macd = new DashPathEffect(new float[]{1,1,1,1}, 1);
	/**
	 * Width of the info box drawn by drawTickDetail.
	 */
	private int infoWidth = 80;//up to the density
	/**
	 * Height of the info box; its text rows sit at sixths of this height.
	 */
	private int infoHeight = 100;//up to the density
	/**
	 * Legend text buffer reused by every indicator method, so each one builds its own string
	 * before drawing.
	 */
	private String tag;
	
	/**
	 * Decodes the four marker bitmaps once, so drawing never decodes them again.
	 */
	public KlineView(Context context,AttributeSet attr) {
		super(context, attr);
		sellImg = BitmapFactory.decodeResource(context.getResources(), R.mipmap.sell_point);
		buyImg = BitmapFactory.decodeResource(context.getResources(), R.mipmap.buy_point);
		ssellImg = BitmapFactory.decodeResource(context.getResources(), R.mipmap.system_sell);
		sbuyImg = BitmapFactory.decodeResource(context.getResources(), R.mipmap.system_buy);
		// The dp values are turned into pixels only here, because the constructor runs once; at
		// density 2, for example, mpad goes from 20 to 40.
		mpad = DensityUtils.dip2px(context, mpad);
		infoWidth = DensityUtils.dip2px(context, infoWidth);
		infoHeight = DensityUtils.dip2px(context, infoHeight);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On ACTION_DOWN the touched cell is found by counting cells leftwards from the shared
		// right edge. With rect.right 1000, start 0, rightPad 20, cellWidth 8, dis 2 and x = 900,
		// this gives (1000 - 20 - 900) / 10 = 8.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			startX = event.getX();
			startY = event.getY();
			curIndex = (int)(rect.right - start * (cellWidth + dis) - rightPad - startX) / (cellWidth + dis);
			// A touch right of the chart edge gives a negative count, so it is clamped to cell 0.
			// The upper bound is clamped later in drawTickDetail, where showLen is known to the
			// drawing code.
			curIndex = curIndex < 0 ? 0 : curIndex;
			repaint();
		} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
			// A vertical drag of more than 50 px downwards calls downKline and upwards calls
			// upKline. startY moves to the new point, so a long drag steps several times.
			if(event.getY() - startY > 50) {
				downKline();
				startY = event.getY();
			} else if(event.getY() - startY < -50) {
				upKline();
				startY = event.getY();
			}
			// Horizontal panning only happens in review mode. A drag to the right of more than one
			// cellWidth moves to older ticks, and a drag to the left moves to newer ones.
			if(review) {
				if(event.getX() - startX > cellWidth) {
					moveRight();
					startX = event.getX();
				} else if(event.getX() - startX < -cellWidth) {
					moveLeft();
					startX = event.getX();
				}
			}
		}
		// Returns true for every event so the view keeps getting the MOVE events of the gesture
		// that began with this DOWN.
		return true;
	}
	/**
	 * Shifts the window one tick towards older data.
	 */
	private void moveRight() {
		if(stock != null) {
			// Keeps offset at most tickets.length - maxLen, so the window does not run past the
			// oldest tick. The rescale and repaint still happen when offset is already at that
			// limit.
			if(offset < stock.tickets.length - maxLen) {
				offset++;
			}
			calucationScreenMaxTick(index);
			repaint();
		}
	}
	private void moveLeft() {
		if(stock != null) {
			// The decrement happens before the test, so offset 0 stays 0, and at offset 0 the
			// newest tick sits at the right edge.
			offset = --offset < 0 ? 0 : offset;
			calucationScreenMaxTick(index);
			repaint();
		}
	}
	private void upKline() {
		// Raises index by one, capped at cells.length - 1, then rescales with the new index before
		// repainting.
		int lenght = cells.length;
		index = ++index > lenght-1 ? lenght-1 : index;
		calucationScreenMaxTick(index);
		repaint();
	}
	private void downKline() {
		// Lowers index by one, not below 0. As in upKline, calucationScreenMaxTick must see the
		// new index before repaint draws.
		index = --index < 0 ? 0 : index;
		calucationScreenMaxTick(index);
		repaint();
	}
	@Override
	protected void paint(Canvas canvas) {
		if(stock != null) {
			// The right edge passed here must match the one onTouchEvent uses, or curIndex would
			// point to a different cell than the one touched.
			drawKlineBlock(canvas, rect.right - start * (cellWidth + dis) - rightPad);
			if(review) {
				drawTickDetail(canvas, rect.right - start * (cellWidth + dis) - rightPad);
			}
		}
	}
	
	/**
	 * 画K线
	 * @param canvas
	 */
	private void drawKlineBlock(Canvas canvas, int right) {
		// Draws showLen cells from newest to older, reading tickets[size - 1 - offset - i]. This
		// needs showLen <= size - offset, or the read falls below 0.
		int size = stock.tickets.length;
		TicketElement tick;
		for(int i=0; i<showLen; i++) {
			tick = stock.tickets[size-1-offset-i];
			drawKlineCell(canvas, tick, i, right);
			drawShareCell(canvas, tick, i, right);
		}
		// The cell methods leave the paint in stroke style, so fill is set before the indicators
		// and text are drawn.
		paint.setStyle(Paint.Style.FILL);
		drawIndicationLine(canvas, right);
		/*画突出显示的最新价格*/
		paint.setColor(Color.YELLOW);
		// Writes the current offset number in yellow, a fifth of rect.right to the left of the
		// chart's right edge.
		canvas.drawText(String.valueOf(offset), right - rect.right / 5, rect.top + paint.getTextSize(), paint);
		// The latest shown close price is drawn right-aligned in bold at size 14, red when close
		// >= open and green otherwise. Size 12 and the default typeface are put back afterwards,
		// because later text assumes them.
		paint.setTextSize(FontSize14);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		tick = stock.tickets[size-1-offset];//当前显示的最新Tick
		if(tick.close >= tick.open) {
			paint.setColor(Color.RED);
		} else {
			paint.setColor(0xFF01B94F);
		}
		// Two decimals are always shown, so a close of 12.3 is drawn as "12.30".
		String price = String.format("%.2f", tick.close);
		canvas.drawText(price, right - paint.measureText(price), rect.top + paint.getTextSize(), paint);
		paint.setTextSize(FontSize12);
		paint.setTypeface(Typeface.DEFAULT);
	}
	private void drawKlineCell(Canvas canvas, TicketElement tick, int i, int right) {
		// A price maps to y = rect.top + klineHeight - 2 - (price - minPrice) * priceZoom. Higher
		// prices give smaller y, so max is the top of the wick. For example, with rect.top 0,
		// klineHeight 302, minPrice 10, priceZoom 20 and a high of 12, y = 300 - 40 = 260.
		float max = rect.top + klineHeight - 2 - (tick.high - minPrice) * priceZoom;
		float min = rect.top + klineHeight - 2 - (tick.low - minPrice) * priceZoom;
		float open = rect.top + klineHeight - 2 - (tick.open - minPrice) * priceZoom;
		float close = rect.top + klineHeight - 2 - (tick.close - minPrice) * priceZoom;
		
		// A falling tick gets a green wick and a green filled body spanning right -
		// i*(cellWidth+dis) - cellWidth to right - i*(cellWidth+dis).
		if(tick.close < tick.open) {
			paint.setColor(0xFF01B94F);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawLine(right-i*(cellWidth+dis)-cellWidth/2-1, max, right-i*(cellWidth+dis)-cellWidth/2-1, min, paint);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(right-i*(cellWidth+dis)-cellWidth, open, right-i*(cellWidth+dis), close, paint);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(right-i*(cellWidth+dis)-cellWidth, open, right-i*(cellWidth+dis), close, paint);
		} else if(tick.close > tick.open) {
			paint.setColor(Color.RED);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawLine(right-i*(cellWidth+dis)-cellWidth/2, max, right-i*(cellWidth+dis)-cellWidth/2, min, paint);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(right-i*(cellWidth+dis)-cellWidth, open, right-i*(cellWidth+dis), close, paint);
			paint.setColor(Color.RED);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(right-i*(cellWidth+dis)-cellWidth, open, right-i*(cellWidth+dis), close, paint);
		} else {
			paint.setColor(Color.WHITE);
			canvas.drawLine(right-i*(cellWidth+dis)-cellWidth/2-1, max, right-i*(cellWidth+dis)-cellWidth/2-1, min, paint);
			canvas.drawLine(right-i*(cellWidth+dis)-cellWidth, open, right-i*(cellWidth+dis), open, paint);
		}
		
		// A flag of 1 or -1 puts buyImg or sellImg centered under the cell, mpad below the low.
		if(tick.flag == 1) {
			canvas.drawBitmap(buyImg, right-i*(cellWidth+dis)-(cellWidth+buyImg.getWidth())/2, mpad + min, paint);
		} else if(tick.flag == -1) {
			canvas.drawBitmap(sellImg, right-i*(cellWidth+dis)-(cellWidth+sellImg.getWidth())/2, mpad + min, paint);
		}
		// BS of 1 or -1 puts sbuyImg or ssellImg above the cell, so the bitmap's bottom sits mpad
		// above the high.
		if(tick.BS == 1) {//系统买点
			canvas.drawBitmap(sbuyImg, right-i*(cellWidth+dis)-(cellWidth+buyImg.getWidth())/2, max - mpad - sbuyImg.getHeight(), paint);
		} else if(tick.BS == -1) {
			canvas.drawBitmap(ssellImg, right-i*(cellWidth+dis)-(cellWidth+sellImg.getWidth())/2, max - mpad - ssellImg.getHeight(), paint);
		}
		// offset + i counts back from the newest tick in the data, so while panning the marker
		// stays on the same tick and appears only when that tick is in the window. The path effect
		// is cleared afterwards so later lines are solid.
		if(150 == offset + i) {//在第150根K线处画虚线标记
			paint.setColor(0x88EFEFEF);
			paint.setStyle(Paint.Style.STROKE);
			paint.setPathEffect(effects);
			canvas.drawLine(right-i*(cellWidth+dis)-cellWidth/2-1, rect.top + 4, right-i*(cellWidth+dis)-cellWidth/2-1, rect.bottom - 2, paint);
			paint.setPathEffect(null);
		}
	}
	private void drawShareCell(Canvas canvas, TicketElement tick, int i, int right) {
			// The volume bar rises from rect.bottom by share * shareZoom pixels and ends one pixel
			// above the bottom.
			float shareLen = rect.bottom - tick.share * shareZoom;
			// Volume bars are black with a red outline only when close is strictly above open.
			// Falling and flat ticks both get green, unlike the candle, which is white when flat.
			if(tick.open < tick.close) {
				paint.setColor(Color.BLACK);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(right-i*(cellWidth+dis)-cellWidth, shareLen, right-i*(cellWidth+dis), rect.bottom-1, paint);
				paint.setColor(Color.RED);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(right-i*(cellWidth+dis)-cellWidth, shareLen, right-i*(cellWidth+dis), rect.bottom-1, paint);
			} else {
				paint.setColor(0xFF01B94F);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(right-i*(cellWidth+dis)-cellWidth, shareLen, right-i*(cellWidth+dis), rect.bottom-1, paint);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(right-i*(cellWidth+dis)-cellWidth, shareLen, right-i*(cellWidth+dis), rect.bottom-1, paint);
			}
	}
	/**
	 * 画指标
	 * @param canvas
	 * @param right 区域右上角的偏移坐标
	 */
	private void drawIndicationLine(Canvas canvas, float right) {
		// Runs the indicators listed in mTask.indexs in order. Codes 1, 5 and 6 draw over the
		// price area. Codes 2, 3, 4 and 7 first call drawAlpRect over the bottom band of indHeight
		// and then draw into it. Any other code draws nothing.
		for(int i = 0; i < mTask.indexs.length; i++) {
			switch(mTask.indexs[i]) {
			case 1:
				draw_MA_Ind(canvas, right);
				break;
			case 2:
				drawAlpRect(canvas, rect.left, rect.bottom - indHeight + 1, rect.right - 1, rect.bottom);
				draw_MACD_Ind(canvas, right);
				break;
			case 3:
				drawAlpRect(canvas, rect.left, rect.bottom - indHeight + 1, rect.right - 1, rect.bottom);
				draw_RSI_Ind(canvas, right);
				break;
			case 4:
				drawAlpRect(canvas, rect.left, rect.bottom - indHeight + 1, rect.right - 1, rect.bottom);
				draw_DMI_Ind(canvas, right);
				break;
			case 5:
				draw_SAR_Ind(canvas, right);
				break;
			case 6:
				draw_Boll_Ind(canvas, right);
				break;
			case 7:
				drawAlpRect(canvas, rect.left, rect.bottom - indHeight + 1, rect.right - 1, rect.bottom);
				draw_KDJ_Ind(canvas, right);
				break;
			}
		}
	}
	private void draw_MA_Ind(Canvas canvas, float right) {
		// Clips to the price area between save and restore, so moving-average lines outside the
		// price range are cut off and later drawing is not clipped.
		int bottom = rect.top + klineHeight - 2;
		canvas.save();
		canvas.clipRect(rect.left, rect.top, rect.right, rect.top + klineHeight);
		int endIndex = stock.tickets.length - 1 - offset;
		float startPos, endPos;
		// Each step draws one segment from cell i to the older cell i + 1. The endIndex - i - 1 >=
		// 0 test stops at the oldest tick, so the last visible cell may have no segment.
		for(int i = 0; i < showLen && (endIndex - i - 1 >= 0); i++) {
			// Each average array may be null. A zero at the older point means that point has no
			// value, so the segment is skipped; this hides the lead-in of a moving average.
			if(stock.AVG != null && stock.AVG[endIndex-i-1] != 0) {
				startPos = bottom - (stock.AVG[endIndex-i] - minPrice) * priceZoom;
				endPos = bottom - (stock.AVG[endIndex-i-1] - minPrice) * priceZoom;
				paint.setColor(Color.WHITE);
				canvas.drawLine(right - i * (cellWidth + dis) - cellWidth / 2f, startPos, right - (i+1) * (cellWidth + dis) - cellWidth / 2f, endPos, paint);	
			}
			if(stock.AVG2 != null && stock.AVG2[endIndex-i-1] != 0) {
				startPos = bottom - (stock.AVG2[endIndex-i] - minPrice) * priceZoom;
				endPos = bottom - (stock.AVG2[endIndex-i-1] - minPrice) * priceZoom;
				paint.setColor(Color.YELLOW);
				canvas.drawLine(right - i * (cellWidth + dis) - cellWidth / 2f, startPos, right - (i+1) * (cellWidth + dis) - cellWidth / 2f, endPos, paint);	
			}
			if(stock.AVG3 != null && stock.AVG3[endIndex-i-1] != 0) {
				startPos = bottom - (stock.AVG3[endIndex-i] - minPrice) * priceZoom;
				endPos = bottom - (stock.AVG3[endIndex-i-1] - minPrice) * priceZoom;
				paint.setColor(Color.MAGENTA);
				canvas.drawLine(right - i * (cellWidth + dis) - cellWidth / 2f, startPos, right - (i+1) * (cellWidth + dis) - cellWidth / 2f, endPos, paint);
			}
			if(stock.AVG4 != null && stock.AVG4[endIndex-i-1] != 0) {
				startPos = bottom - (stock.AVG4[endIndex-i] - minPrice) * priceZoom;
				endPos = bottom - (stock.AVG4[endIndex-i-1] - minPrice) * priceZoom;
				paint.setColor(0xFFEE6AA7);
				canvas.drawLine(right - i * (cellWidth + dis) - cellWidth / 2f, startPos, right - (i+1) * (cellWidth + dis) - cellWidth / 2f, endPos, paint);
			}
		}
		//绘制MA线中的indcation
		float pad = 10;
		if(stock.AVG != null) {
			paint.setColor(Color.WHITE);
			tag = "MA" + mTask.ma[0] + ":" + String.format("%.2f", stock.AVG[endIndex]);
			canvas.drawText(tag, rect.left+pad, rect.top+paint.getTextSize(), paint);
			pad += paint.measureText(tag) + 10;
		}
		if(stock.AVG2 != null) {
			paint.setColor(Color.YELLOW);
			tag = "MA" + mTask.ma[1] + ":" + String.format("%.2f", stock.AVG2[endIndex]);
			canvas.drawText(tag, rect.left+pad, rect.top+paint.getTextSize(), paint);
			pad += paint.measureText(tag) + 10;
		}
		if(stock.AVG3 != null) {
			paint.setColor(Color.MAGENTA);
			tag = "MA" + mTask.ma[2] + ":" + String.format("%.2f", stock.AVG3[endIndex]);
			canvas.drawText(tag, rect.left+pad, rect.top+paint.getTextSize(), paint);
			pad += paint.measureText(tag) + 10;
		}
		if(stock.AVG4 != null) {
			paint.setColor(0xFFEE6AA7);
			tag = "MA" + mTask.ma[3] + ":" + String.format("%.2f", stock.AVG4[endIndex]);
			canvas.drawText(tag, rect.left+pad, rect.top+paint.getTextSize(), paint);
		}
		canvas.restore();
	}
	private void draw_MACD_Ind(Canvas canvas, float right) {
		// The zero line sits in the middle of the bottom band. DIF and DEA are scaled by indZoom /
		// 2 while the MACD bar uses the full indZoom, which is why the legend shows MACD * 2. For
		// example, MACD 0.5 with indZoom 40 gives a bar 20 px from the zero line.
		float indZoom = indZooms[2];
		int orig_y = rect.bottom - indHeight / 2;
		int endIndex = stock.tickets.length - 1 - offset;
		float startPos, endPos;
 		// Unlike the other curves there is no null or zero check here, so DIF, DEA and MACD must
 		// all be filled up to endIndex.
 		for(int i = 0; i < showLen && endIndex - i - 1 >= 0; i++) {
			startPos = orig_y - stock.DIF[endIndex-i] * indZoom / 2;
			endPos = orig_y - stock.DIF[endIndex-i-1] * indZoom / 2;
			paint.setColor(Color.WHITE);
			canvas.drawLine(right - i * (cellWidth + dis) - cellWidth / 2f, startPos, right - (i+1) * (cellWidth + dis) - cellWidth / 2f, endPos, paint);	
			startPos = orig_y - stock.DEA[endIndex-i] * indZoom / 2;
			endPos = orig_y - stock.DEA[endIndex-i-1] * indZoom / 2;
			paint.setColor(Color.YELLOW);
			canvas.drawLine(right - i * (cellWidth + dis) - cellWidth / 2f, startPos, right - (i+1) * (cellWidth + dis) - cellWidth / 2f, endPos, paint);
			endPos = orig_y - stock.MACD[endIndex-i] * indZoom;
			if(stock.MACD[endIndex-i] > 0) {//MACD线红色为正否则绿色为负
				paint.setColor(Color.RED);
			} else {
				paint.setColor(Color.GREEN);
			}
			// Each MACD value is a vertical bar from the zero line to its scaled value, centered
			// on the cell.
			canvas.drawLine(right - i * (cellWidth + dis) - cellWidth / 2f, orig_y, right - i * (cellWidth + dis) - cellWidth / 2f, endPos, paint);	
		}
		//绘制indcation
		float pad = 5;
		tag = "DIF: " + String.format("%.2f", stock.DIF[endIndex]);
		paint.setColor(0xFFD0D0D0);
		canvas.drawText(tag, rect.left+pad, rect.bottom - indHeight + paint.getTextSize(), paint);
		pad += paint.measureText(tag) + 5;
		tag = "DEA: " + String.format("%.2f", stock.DEA[endIndex]);
		paint.setColor(Color.YELLOW);
		canvas.drawText(tag, rect.left+pad, rect.bottom - indHeight + paint.getTextSize(), paint);
		pad += paint.measureText(tag) + 5;
		tag = "MACD: " + String.format("%.2f", stock.MACD[endIndex] * 2);
		paint.setColor(Color.GREEN);
		canvas.drawText(tag, rect.left+pad, rect.bottom - indHeight + paint.getTextSize(), paint);
		//绘制横轴
		paint.setColor(0x88CCCCCC);
		paint.setPathEffect(effects);
		canvas.drawLine(rect.left+1, orig_y, rect.right, orig_y, paint);
		paint.setPathEffect(null);
		canvas.drawText("0", rect.right - paint.measureText("0") - 5, orig_y + 6, paint);
	}
	private void draw_RSI_Ind(Canvas canvas, float right) {
		// RSI curves rise from rect.bottom, a value v being drawn at rect.bottom - v *
		// indZooms[3]. Dashed guides mark 30, 50 and 70.
		float indZoom = indZooms[3];
		int orig_y = rect.bottom;
		int endIndex = stock.tickets.length - 1 - offset;
		float startPos, endPos;
		for(int i = 0; i < showLen && endIndex - i - 1 >= 0; i++) {
			// A segment is skipped when the older value is 0 or less, because there is no value to
			// draw yet.
			if(stock.RSI[endIndex-i-1] <= 0) continue;
			startPos = orig_y - stock.RSI[endIndex-i] * indZoom;
			endPos = orig_y - stock.RSI[endIndex-i-1] * indZoom;
			paint.setColor(Color.YELLOW);
			canvas.drawLine(right - i * (cellWidth + dis) - cellWidth / 2f, startPos, right - (i+1) * (cellWidth + dis) - cellWidth / 2f, endPos, paint);	
		}
		paint.setColor(0x88CCCCCC);
		paint.setPathEffect(effects);
		canvas.drawLine(rect.left+1, orig_y - 50 * indZoom, rect.right, orig_y - 50 * indZoom, paint);
		canvas.drawLine(rect.left+1, orig_y - 70 * indZoom, rect.right, orig_y - 70 * indZoom, paint);
		canvas.drawLine(rect.left+1, orig_y - 30 * indZoom, rect.right, orig_y - 30 * indZoom, paint);
		paint.setPathEffect(null);
		paint.setColor(0x88CCCCCC);
		canvas.drawText("50", rect.right - paint.measureText("50") - 2, orig_y - 50 * indZoom, paint);
		canvas.drawText("70", rect.right - paint.measureText("70") - 2, orig_y - 70 * indZoom, paint);
		canvas.drawText("30", rect.right - paint.measureText("30") - 2, orig_y - 30 * indZoom, paint);
		// The text size is set to 12 before the legend, so its height is the same whatever was
		// drawn earlier.
		paint.setTextSize(FontSize12);
		tag = "RSI" + mTask.rsi + ": " + String.format("%.2f", stock.RSI[endIndex]);
		paint.setColor(0xFFD0D0D0);
		canvas.drawText(tag, rect.left + 5, rect.bottom - indHeight + paint.getTextSize(), paint);
	}
	private void draw_DMI_Ind(Canvas canvas, float right) {
		// Clips to the bottom band, starting 2 px below its top, so tall PDI, MDI or ADX values do
		// not spill into the price area. The clip is undone by restore at the end.
		float indZoom = indZooms[4];
		int endIndex = stock.tickets.length - 1 - offset;
		float startPos, endPos;
		canvas.save();
		canvas.clipRect(rect.left + 1, rect.bottom - indHeight + 2, rect.right, rect.bottom);
		for(int i = 0; i < showLen && endIndex - i - 1 >= 0; i++) {
			// Like the moving averages, each series may be null and a zero older point skips the
			// segment.
			if(stock.PDI != null && stock.PDI[endIndex-i-1] != 0) {
				startPos = rect.bottom - stock.PDI[endIndex-i] * indZoom;
				endPos = rect.bottom - stock.PDI[endIndex-i-1] * indZoom;
				paint.setColor(0xFFD0D0D0);
				canvas.drawLine(right - i * (cellWidth + dis) - cellWidth / 2f, startPos, right - (i+1) * (cellWidth + dis) - cellWidth / 2f, endPos, paint);	
			}
			if(stock.MDI != null && stock.MDI[endIndex-i-1] != 0) {
				startPos = rect.bottom - stock.MDI[endIndex-i] * indZoom;
				endPos = rect.bottom - stock.MDI[endIndex-i-1] * indZoom;
				paint.setColor(Color.GREEN);
				canvas.drawLine(right - i * (cellWidth + dis) - cellWidth / 2f, startPos, right - (i+1) * (cellWidth + dis) - cellWidth / 2f, endPos, paint);	
			}
			if(stock.ADX != null && stock.ADX[endIndex-i-1] != 0) {
				 startPos = rect.bottom - stock.ADX[endIndex-i] * indZoom;
				 endPos = rect.bottom - stock.ADX[endIndex-i-1] * indZoom;
				paint.setColor(Color.MAGENTA);
				canvas.drawLine(right - i * (cellWidth + dis) - cellWidth / 2f, startPos, right - (i+1) * (cellWidth + dis) - cellWidth / 2f, endPos, paint);
			}
		}
		paint.setColor(0x88CCCCCC);
		paint.setPathEffect(effects);
		// Guides at 75, 50 and 25 use the same scale as the curves, and each label is drawn 6 px
		// below its line.
		float TRI = rect.bottom - 75 * indZoom;
		float THRE = rect.bottom - 50 * indZoom;
		float TWO = rect.bottom - 25 * indZoom;
		canvas.drawLine(rect.left+1, TRI, rect.right, TRI, paint);
		canvas.drawLine(rect.left+1, THRE, rect.right, THRE, paint);
		canvas.drawLine(rect.left+1, TWO, rect.right, TWO, paint);
		paint.setPathEffect(null);
		paint.setColor(0x88CCCCCC);
		canvas.drawText("75", rect.right - paint.measureText("75") - 2, 6 + TRI, paint);
		canvas.drawText("50", rect.right - paint.measureText("50") - 2, 6 + THRE, paint);
		canvas.drawText("25", rect.right - paint.measureText("25") - 2, 6 + TWO, paint);
		float pad = 5;
		tag = "PDI: " + String.format("%.2f", stock.PDI[endIndex]);
		paint.setColor(0xFFD0D0D0);
		canvas.drawText(tag, rect.left+pad, rect.bottom - indHeight + paint.getTextSize(), paint);
		pad += paint.measureText(tag) + 5;
		tag = "MDI: " + String.format("%.2f", stock.MDI[endIndex]);
		paint.setColor(Color.GREEN);
		canvas.drawText(tag, rect.left+pad, rect.bottom - indHeight + paint.getTextSize(), paint);
		pad += paint.measureText(tag) + 5;
		tag = "ADX: " + String.format("%.2f", stock.ADX[endIndex]);
		paint.setColor(Color.MAGENTA);
		canvas.drawText(tag, rect.left+pad, rect.bottom - indHeight + paint.getTextSize(), paint);
		canvas.restore();
	}
	private void draw_SAR_Ind(Canvas canvas, float right) {
		// SAR is drawn as a "*" glyph per tick in the price area, on the same price-to-y mapping
		// as the candles but with the pixel offset cut to an int.
		int orig_y = rect.top + klineHeight - 2;
		int endIndex = stock.tickets.length - 1 - offset;
		int pos;
		canvas.save();
		canvas.clipRect(rect.left+2, rect.top+2, rect.right-2, rect.top+klineHeight);
		for(int i = 0; i < showLen && endIndex - i - 1 >= 0; i++) {
			pos = orig_y - (int)((stock.SAR[endIndex-i] - minPrice) * priceZoom);
			// The star is green when SAR is above that tick's close and magenta otherwise. It is
			// placed from the cell's left edge plus (cellWidth - 4) / 2 and lowered by half the
			// text size to center it on the value.
			if(stock.SAR[endIndex-i] > stock.tickets[endIndex-i].close) {//SAR>K绿色
				paint.setColor(Color.GREEN);
				canvas.drawText("*", right - (i+1) * (cellWidth + dis) + (cellWidth - 4) / 2,  pos + paint.getTextSize() / 2, paint);
			} else {
				paint.setColor(Color.MAGENTA);
				canvas.drawText("*", right - (i+1) * (cellWidth + dis) + (cellWidth - 4) / 2,  pos + paint.getTextSize() / 2, paint);
			}
		}
		// The legend always shows 0.2 after mTask.sar, and the value at endIndex.
		tag = "SAR(" + mTask.sar + ",0.2): " + String.format("%.2f", stock.SAR[endIndex]);
		paint.setColor(0xFFD0D0D0);
		canvas.drawText(tag, rect.left + 5, rect.top + paint.getTextSize(), paint);
		canvas.restore();
	}
	private void draw_Boll_Ind(Canvas canvas, float right) {
		canvas.save();
		// Clips to the price area with a 2 px inset, so band lines stay inside the chart frame.
		canvas.clipRect(rect.left+2, rect.top+2, rect.right-2, rect.top+klineHeight-2);
		int orig_y = rect.top + klineHeight -2 ;
		int endIndex = stock.tickets.length - 1 - offset;
		float startPos, endPos;
		for(int i = 0; i < showLen && endIndex - i - 1 >= 0; i++) {
			// Each band line skips a segment when its older value is 0 or less, and y values are
			// cut to whole pixels before drawing.
			if(stock.M_Boll[endIndex-i-1] > 0) {
				startPos = orig_y - (int)((stock.M_Boll[endIndex-i] - minPrice) * priceZoom);
				endPos = orig_y - (int)((stock.M_Boll[endIndex-i-1] - minPrice) * priceZoom);
				paint.setColor(0xFFD0D0D0);
				canvas.drawLine(right - i * (cellWidth + dis) - cellWidth / 2f, startPos, right - (i+1) * (cellWidth + dis) - cellWidth / 2f, endPos, paint);	
			}
			if(stock.U_Boll[endIndex-i-1] > 0) {
				startPos = orig_y - (int)((stock.U_Boll[endIndex-i] - minPrice) * priceZoom);
				endPos = orig_y - (int)((stock.U_Boll[endIndex-i-1] - minPrice) * priceZoom);
				paint.setColor(Color.YELLOW);
				canvas.drawLine(right - i * (cellWidth + dis) - cellWidth / 2f, startPos, right - (i+1) * (cellWidth + dis) - cellWidth / 2f, endPos, paint);	
			}
			if(stock.L_Boll[endIndex-i-1] > 0) {
				startPos = orig_y - (int)((stock.L_Boll[endIndex-i] - minPrice) * priceZoom);
				endPos = orig_y - (int)((stock.L_Boll[endIndex-i-1] - minPrice) * priceZoom);
				paint.setColor(Color.MAGENTA);
				canvas.drawLine(right - i * (cellWidth + dis) - cellWidth / 2f, startPos, right - (i+1) * (cellWidth + dis) - cellWidth / 2f, endPos, paint);	
			}
		}
		// The middle, upper and lower values of the newest shown tick are written in a row, each
		// moved right by the width of the last one plus 5 px.
		float pad = 5;
		tag = "BOLL: " + String.format("%.2f", stock.M_Boll[endIndex]);
		paint.setColor(0xFFD0D0D0);
		canvas.drawText(tag, rect.left+pad, rect.top + paint.getTextSize(), paint);
		pad += paint.measureText(tag) + 5;
		tag = "UPPER: " + String.format("%.2f", stock.U_Boll[endIndex]);
		paint.setColor(Color.YELLOW);
		canvas.drawText(tag, rect.left+pad, rect.top + paint.getTextSize(), paint);
		pad += paint.measureText(tag) + 5;
		tag = "LOWER: " + String.format("%.2f", stock.L_Boll[endIndex]);
		paint.setColor(Color.MAGENTA);
		canvas.drawText(tag, rect.left+pad, rect.top + paint.getTextSize(), paint);
		canvas.restore();
	}
	private void draw_KDJ_Ind(Canvas canvas, float right) {
		// KDJ uses indZooms[7] and rises from rect.bottom inside a clip of the bottom band. Guides
		// mark 20, 50 and 80.
		float indZoom = indZooms[7];
		int endIndex = stock.tickets.length - 1 - offset;
		float startPos, endPos;
		canvas.save();
		canvas.clipRect(rect.left + 1, rect.bottom - indHeight + 2, rect.right, rect.bottom);
		for(int i = 0; i < showLen && endIndex - i - 1 >= 0; i++) {
			// A K, D or J segment is drawn only when its older value is above 0.
			if(stock.Kn[endIndex-i-1] > 0) {
				paint.setColor(0xFFD0D0D0);
				startPos = rect.bottom - stock.Kn[endIndex-i] * indZoom;
				endPos = rect.bottom - stock.Kn[endIndex-i-1] * indZoom;
				canvas.drawLine(right - i * (cellWidth + dis) - cellWidth / 2f, startPos, right - (i+1) * (cellWidth + dis) - cellWidth / 2f, endPos, paint);	
			}
			if(stock.Dn[endIndex-i-1] > 0) {
				paint.setColor(Color.YELLOW);
				startPos = rect.bottom - stock.Dn[endIndex-i] * indZoom;
				endPos = rect.bottom - stock.Dn[endIndex-i-1] * indZoom;
				canvas.drawLine(right - i * (cellWidth + dis) - cellWidth / 2f, startPos, right - (i+1) * (cellWidth + dis) - cellWidth / 2f, endPos, paint);	
			}
			if(stock.Jn[endIndex-i-1] > 0) {
				paint.setColor(Color.MAGENTA);
				startPos = rect.bottom - stock.Jn[endIndex-i] * indZoom;
				endPos = rect.bottom - stock.Jn[endIndex-i-1] * indZoom;
				canvas.drawLine(right - i * (cellWidth + dis) - cellWidth / 2f, startPos, right - (i+1) * (cellWidth + dis) - cellWidth / 2f, endPos, paint);	
			}
		}
		paint.setColor(0x88CCCCCC);
		paint.setPathEffect(effects);
		float TRI = rect.bottom - 80 * indZoom;
		float THRE = rect.bottom - 50 * indZoom;
		float TWO = rect.bottom - 20 * indZoom;
		canvas.drawLine(rect.left+1, TRI, rect.right, TRI, paint);
		canvas.drawLine(rect.left+1, THRE, rect.right, THRE, paint);
		canvas.drawLine(rect.left+1, TWO, rect.right, TWO, paint);
		paint.setPathEffect(null);
		paint.setColor(0x88CCCCCC);
		canvas.drawText("80", rect.right - paint.measureText("80") - 2, 6 + TRI, paint);
		canvas.drawText("50", rect.right - paint.measureText("50") - 2, 6 + THRE, paint);
		canvas.drawText("20", rect.right - paint.measureText("20") - 2, 6 + TWO, paint);
		float pad = 5;
		tag = "K: " + String.format("%.2f", stock.Kn[endIndex]);
		paint.setColor(0xFFD0D0D0);
		canvas.drawText(tag, rect.left+pad, rect.bottom - indHeight + paint.getTextSize(), paint);
		pad += paint.measureText(tag) + 5;
		tag = "D: " + String.format("%.2f", stock.Dn[endIndex]);
		paint.setColor(Color.YELLOW);
		canvas.drawText(tag, rect.left+pad, rect.bottom - indHeight + paint.getTextSize(), paint);
		pad += paint.measureText(tag) + 5;
		tag = "J: " + String.format("%.2f", stock.Jn[endIndex]);
		paint.setColor(Color.MAGENTA);
		canvas.drawText(tag, rect.left+pad, rect.bottom - indHeight + paint.getTextSize(), paint);
		canvas.restore();
	}
	private void drawTickDetail(Canvas canvas, float right) {
		if(stock != null && curIndex >= 0) {
			// curIndex is clamped to the last drawn cell, so a touch left of the oldest shown
			// candle picks that candle.
			curIndex = curIndex >= showLen ? showLen - 1 : curIndex;
			float startX, startY, X, Y;
			// The local index shadows the inherited field of the same name and holds the array
			// position of the touched tick; the field is not changed here.
			int index = stock.tickets.length - 1 - offset;
			index = index - curIndex;
			// startX first holds the price baseline y, rect.top + klineHeight, and Y is the
			// touched tick's open price on it. The box's top edge is placed at that height.
			startX = rect.top + klineHeight;
			X = right - curIndex * (cellWidth + dis) - cellWidth / 2f;
			Y = startX - (stock.tickets[index].open - minPrice) * priceZoom;
			startX = X;
			startY = Y;
			paint.setColor(0xFFD0D0D0);
			// A vertical line through the center of the touched cell spans the whole chart height.
			canvas.drawLine(startX, rect.top, X, rect.bottom, paint);
			//绘制开，高，低，收，量
			if(X + infoWidth > right) {//超出可视范围我们反向绘制，在左边
				startX = X - infoWidth - cellWidth;
			}
			paint.setColor(0xFF000000);
			paint.setStyle(Paint.Style.FILL);
			// The box is filled black first, then outlined in white, both shifted right by half a
			// cell from startX.
			canvas.drawRect(startX + cellWidth / 2, startY, cellWidth / 2 + startX + infoWidth, startY + infoHeight, paint);
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(startX + cellWidth / 2, startY, cellWidth / 2 + startX + infoWidth, startY + infoHeight, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(FontSize12);
			String date = String.valueOf(stock.tickets[index].date);
			// The date number is split after its fourth and sixth digits with "/" between the
			// parts, so it needs at least six digits or substring throws.
			date = date.substring(0, 4) + "/" +date.substring(4, 6) + "/" +date.substring(6);
			paint.setColor(Color.WHITE);
			canvas.drawText(date, 3 + startX + cellWidth / 2, 2 + startY + FontSize12, paint);
			// Rows sit at multiples of infoHeight / 6 below the date: open, high, low, close and
			// volume. The text is red when open <= close and green when open > close.
			if(stock.tickets[index].open <= stock.tickets[index].close) {
				paint.setColor(Color.RED);
				canvas.drawText("开: " + String.format("%.2f", stock.tickets[index].open), 
						3 + startX + cellWidth / 2, 2 + startY + FontSize12 + infoHeight / 6, paint);
				canvas.drawText("高: " + String.format("%.2f", stock.tickets[index].high), 
						3 + startX + cellWidth / 2, 2 + startY + FontSize12 + infoHeight * 2 / 6, paint);
				canvas.drawText("低: " + String.format("%.2f", stock.tickets[index].low), 
						4 + startX + cellWidth / 2, 2 + startY + FontSize12 + infoHeight * 3 / 6, paint);
				canvas.drawText("收: " + String.format("%.2f", stock.tickets[index].close), 
						3 + startX + cellWidth / 2, 2 + startY + FontSize12 + infoHeight * 4 / 6, paint);
				// Volume is divided by 10000 and shown with the 万 suffix, so a share of 1234567 is
				// shown as "123.46万".
				canvas.drawText("量: " + String.format("%.2f", stock.tickets[index].share / 10000f) + "万", 
						3 + startX + cellWidth / 2, 2 + startY + FontSize12 + infoHeight * 5 / 6, paint);
			} else if(stock.tickets[index].open > stock.tickets[index].close) {
				paint.setColor(Color.GREEN);
				canvas.drawText("开: " + String.format("%.2f", stock.tickets[index].open), 
						3 + startX + cellWidth / 2, 2 + startY + FontSize12 + infoHeight / 6, paint);
				canvas.drawText("高: " + String.format("%.2f", stock.tickets[index].high), 
						3 + startX + cellWidth / 2, 2 + startY + FontSize12 + infoHeight * 2 / 6, paint);
				canvas.drawText("低: " + String.format("%.2f", stock.tickets[index].low), 
						4 + startX + cellWidth / 2, 2 + startY + FontSize12 + infoHeight * 3 / 6, paint);
				canvas.drawText("收: " + String.format("%.2f", stock.tickets[index].close), 
						3 + startX + cellWidth / 2, 2 + startY + FontSize12 + infoHeight * 4 / 6, paint);
				canvas.drawText("量: " + String.format("%.2f", stock.tickets[index].share / 10000f) + "万", 
						3 + startX + cellWidth / 2, 2 + startY + FontSize12 + infoHeight * 5 / 6, paint);
			} else {
				paint.setColor(Color.BLACK);
				canvas.drawText("开: " + String.format("%.2f", stock.tickets[index].open), 
						3 + startX + cellWidth / 2, 2 + startY + FontSize12 + infoHeight / 6, paint);
				canvas.drawText("高: " + String.format("%.2f", stock.tickets[index].high), 
						3 + startX + cellWidth / 2, 2 + startY + FontSize12 + infoHeight * 2 / 6, paint);
				canvas.drawText("低: " + String.format("%.2f", stock.tickets[index].low), 
						4 + startX + cellWidth / 2, 2 + startY + FontSize12 + infoHeight * 3 / 6, paint);
				canvas.drawText("收: " + String.format("%.2f", stock.tickets[index].close), 
						3 + startX + cellWidth / 2, 2 + startY + FontSize12 + infoHeight * 4 / 6, paint);
				canvas.drawText("量: "+ String.format("%.2f", stock.tickets[index].share / 10000f) + "万", 
						3 + startX + cellWidth / 2, 2 + startY + FontSize12 + infoHeight * 5 / 6, paint);
			}
		}
	}
}
