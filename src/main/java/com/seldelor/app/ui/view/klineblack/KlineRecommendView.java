/*
 * Draws a candlestick price chart with volume bars, technical indicators and a detail box, and
 * turns touch gestures into scrolling, granularity changes and candle selection. The data and
 * layout fields come from KlineControlView: stock, offset, showLen, cellWidth, dis and the
 * rectangles. Touch handlers change offset, index or curIndex, call calucationScreenMaxTick where
 * needed, then repaint. paint draws in this order: candles, the two edge dates, volume bars, the
 * indicators listed in mTask.indexs, then the box. Slot i shows stock.tickets[length - 1 - offset
 * - i], so the newest visible ticket is rightmost and raising offset reveals older tickets.
 */
package com.seldelor.app.ui.view.klineblack;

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

/**
 * 交易推荐界面K线
 */
public class KlineRecommendView extends KlineControlView {

    /**
     * Scratch string shared by the indicator methods, which each build their caption into it just
     * before drawing it.
     */
    private String tag;
    // 手指按下的Y坐标
    private float startY = 0;
    // 手指按下的X坐标
    private float startX = 0;
    /**
     * Gap in pixels between a candle's low and the top of its buy or sell marker; the constructor
     * converts it from the default 5.
     */
    private int mpad = 5;
    protected PathEffect macd = new DashPathEffect(new float[]{1, 1, 1, 1}, 1);
    // 详细信息框的宽度
    private int infoWidth = 80;
    // 详细信息框的高度
    private int infoHeight = 100;
    // 上下滑动的距离
    private int upMove = 40;
    /**
     * ms1 of the ticket just older than the candle being drawn. drawKlineBlock writes it right
     * before each drawKlineCell call, which compares it with the current ms1 to place markers, so
     * the two calls must stay in that order.
     */
    private float ms1P = 0.0F;
    // 卖图标
    private Bitmap sellImg;
    // 买图标
    private Bitmap buyImg;


    /**
     * Each size field starts as a default, is passed through DensityUtils.dip2px, and the result
     * is stored back in the same field, so all later drawing uses the converted values. The marker
     * bitmaps are decoded once here rather than on every paint.
     */
    public KlineRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mpad = DensityUtils.dip2px(context, mpad);
        infoWidth = DensityUtils.dip2px(context, infoWidth);
        infoHeight = DensityUtils.dip2px(context, infoHeight);
        upMove = DensityUtils.dip2px(context, upMove);
        sellImg = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.sell_point);
        buyImg = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.buy_point);
    }

    /**
     * All pointer handling lives here: a press selects a candle, and a drag scrolls sideways or
     * steps the granularity index up or down.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On press the start point is stored, and the distance from the newest candle's right
        // edge, divided by the slot width, gives the slot number. For example, with
        // klineRect.right 1000, start 0, rightPad 20, cellWidth + dis 10 and a touch at x 955,
        // (1000 - 20 - 955) / 10 = 25 / 10 = 2, which is the third slot from the right.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startX = event.getX();
            startY = event.getY();
            // 计算点击到的K线序号
            curIndex = (int) (klineRect.right - start * (cellWidth + dis)
                    - rightPad - startX) / (cellWidth + dis);
            // A press right of the newest candle gives a negative slot, for example -15 / 10 = -1,
            // so it is clamped to slot 0. drawTickDetail clamps the other end to showLen - 1.
            curIndex = curIndex < 0 ? 0 : curIndex;
            repaint();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // 上下滑动成功
            if (event.getY() - startY > upMove) {
                // Dragging down by more than upMove calls downKline and dragging up calls upKline.
                // startY is reset after each step, so one long drag fires one step per upMove
                // pixels.
                downKline();
                startY = event.getY();
            } else if (event.getY() - startY < -upMove) {
                upKline();
                startY = event.getY();
            }
            // This local dis is the horizontal drag distance and hides the inherited slot-spacing
            // field dis for the rest of this branch. cell truncates it to whole cell widths.
            float dis = Math.abs(event.getX() - startX);
            int cell = (int) (dis / cellWidth);
            // Scrolling waits until the drag is more than one cellWidth. With cellWidth 10 and a
            // 27-pixel drag to the right, moveRight(2) runs and startX jumps to the current x, so
            // the leftover 7 pixels do not carry into the next step.
            if (event.getX() - startX > cellWidth) {
                moveRight(cell);
                startX = event.getX();
            } else if (event.getX() - startX < -cellWidth) {
                moveLeft(cell);
                startX = event.getX();
            }
        }
        // Returning true for every event, ACTION_DOWN included, keeps the view receiving the rest
        // of the gesture's move events.
        return true;
    }

    /**
     * 减小K线粒度
     */
    private void upKline() {
        // index is kept in 0 .. cells.length - 1. The screen scale is recalculated for the new
        // index before the redraw.
        int lenght = cells.length;
        // The pre-increment happens before the comparison, so with cells.length 5 and index 4,
        // index becomes 5, is seen as above 4, and is set back to 4.
        index = ++index > lenght - 1 ? lenght - 1 : index;
        calucationScreenMaxTick(index);
        repaint();
    }

    /**
     * 增大K线粒度
     */
    private void downKline() {
        // This is the mirror of upKline: index steps down by one and stays at 0 when already
        // there.
        index = --index < 0 ? 0 : index;
        calucationScreenMaxTick(index);
        repaint();
    }

    /**
     * 将K线向右移动
     *
     * @param cell 步伐
     */
    private void moveRight(int cell) {
        // A larger offset moves the visible window toward older tickets, since slot 0 shows
        // tickets[length - 1 - offset].
        if (stock != null) {
            // 如果没有超过屏幕的长度,不再继续滑动
            if (stock.tickets.length > maxLen) {
                // Scrolling only happens when the tickets outnumber maxLen. Otherwise offset stays
                // as it is, but the scale is still recalculated and the view repainted.
                offset += cell;
                // 满铺了
                if (offset >= stock.tickets.length - maxLen) {
                    // offset is capped so the oldest ticket sits at the left edge. For example,
                    // with 120 tickets and maxLen 50 the cap is 70, so an offset of 65 plus a cell
                    // of 10 ends at 70, not 75.
                    offset = stock.tickets.length - maxLen;
                }
            }
            // The scale is recalculated after every scroll step because the visible range of
            // tickets, and so the price range, has changed.
            calucationScreenMaxTick(index);
            repaint();
        }
    }

    /**
     * 将K线向左移动
     *
     * @param cell 步伐
     */
    private void moveLeft(int cell) {
        if (stock != null) {
            if (stock.tickets.length > maxLen) {
                // This moves toward newer tickets. offset never goes below 0, where the newest
                // ticket occupies slot 0.
                offset -= cell;
                offset = offset < 0 ? 0 : offset;
            }
            calucationScreenMaxTick(index);
            repaint();
        }
    }

    @Override
    protected void paint(Canvas canvas) {
        // Candles, volume bars and indicators all take the same right edge as onTouchEvent, so
        // slot i spans x from right - i * (cellWidth + dis) - cellWidth to right - i * (cellWidth
        // + dis). A touch then maps to the same candle that is drawn.
        if (stock != null) {
            drawKlineBlock(canvas, klineRect.right - start
                    * (cellWidth + dis)
                    - rightPad);
            // The detail box is drawn after the chart so that it sits on top of the candles and
            // indicator lines.
            drawTickDetail(canvas, klineRect.right - start
                    * (cellWidth + dis)
                    - rightPad);
        }
    }

    /**
     * 绘制K线
     *
     * @param canvas
     * @param right  右坐标
     */
    private void drawKlineBlock(Canvas canvas, int right) {
        // Needs showLen to be no more than size - offset. A larger value makes size - 1 - offset -
        // i negative, and the array access throws.
        int size = stock.tickets.length;
        canvas.save();
        // The clip keeps candle bodies, wicks and markers inside the price area, which ends
        // klineHeight below klineRect.top.
        canvas.clipRect(klineRect.left, klineRect.top, klineRect.right,
                klineRect.top + klineHeight);
        // Visible tickets are walked from newest (i = 0, rightmost) to oldest. ms1P is set to the
        // previous ticket's ms1 before each cell is drawn.
        for (int i = 0; i < showLen; i++) {
            // 遍历获取股票实例
            TicketElement tick = stock.tickets[size - 1 - offset - i];
            // 最早的一条没有前一条数据
            if (size - 1 - offset - i == 0) {
                // The very first ticket has no older neighbour. Using 0 means a nonzero ms1 there
                // still counts as a sign change and gets a marker.
                ms1P = 0.0F;
            } else {
                // 取前一条的ms1用于判断买卖点
                if (size - offset - i - 2 >= 0) {
                    // This reads the ms1 of the ticket one position older, which is the next slot
                    // to the left.
                    ms1P = stock.tickets[size - offset - i - 2].ms1;
                }
            }
            drawKlineCell(canvas, tick, i, right);
        }
        // Restoring here lifts the candle clip, so the date labels can be drawn above volRect
        // outside the price area.
        canvas.restore();
        paint.setColor(0xffd0d0d0);
        paint.setStyle(Paint.Style.FILL);
        // The newest visible ticket's date is right-aligned under the rightmost candle, 10 pixels
        // above volRect.top.
        TicketElement ticket = stock.tickets[size - 1 - offset];
        canvas.drawText(ticket.date, volRect.right - rightPad
                - paint.measureText(ticket.date) - cellWidth / 2, volRect.top
                - 10, paint);
        // size - offset - showLen equals size - 1 - offset - (showLen - 1), which is the oldest
        // visible ticket. Its date is placed from the left end of the visible slots.
        TicketElement ticket1 = stock.tickets[size - offset - showLen];
        canvas.drawText(ticket1.date, volRect.right - rightPad - showLen
                * (cellWidth + dis) + cellWidth / 2, volRect.top - 10, paint);
        // Volume bars come next, then the indicator overlays and panels. The fill style is set
        // again because drawShareCell leaves the paint in stroke style.
        drawShare(canvas, right);
        paint.setStyle(Paint.Style.FILL);
        drawIndicationLine(canvas, right);
        // The typeface is reset so that later text, including the detail box, uses the default
        // face.
        paint.setTypeface(Typeface.DEFAULT);
    }

    /**
     * Draws one candle and possibly a marker for slot i, using the shared paint and the ms1P value
     * just set by the caller.
     */
    private void drawKlineCell(Canvas canvas, TicketElement tick, int i, int right) {
        // Prices map to y with bottomY - (price - minPrice) * priceZoom. For example, with
        // minPrice 10, priceZoom 20 and a high of 12.5, maxY is 50 pixels above bottomY. bottomY
        // is 2 pixels above the end of the price area.
        float bottomY = klineRect.top + klineHeight - 2;
        // 将最高价转换为y坐标
        float maxY = bottomY - (tick.high - minPrice) * priceZoom;

        // 将最低价转换为y坐标
        float minY = bottomY - (tick.low - minPrice) * priceZoom;
        // Larger prices give smaller y values. So on a rising candle closeY is above openY, and on
        // a falling candle it is below.
        float openY = bottomY - (tick.open - minPrice) * priceZoom;
        float closeY = bottomY - (tick.close - minPrice) * priceZoom;
        // In all three cases the colour depends only on ms1: red when it is negative, green
        // otherwise. The relation between open and close decides only the shape.
        if (tick.close < tick.open) {// 收盘低于开盘价
            if (tick.ms1 < 0) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(0xff01b94f);
            }
            // A falling candle gets a wick one pixel left of the slot centre, then a filled body
            // and an outline of the same colour.
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2
                    - 1, maxY, right - (cellWidth + dis) * i - cellWidth
                    / 2 - 1, minY, paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(right - (cellWidth + dis) * i - cellWidth,
                    openY, right - (cellWidth + dis) * i, closeY, paint);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(right - (cellWidth + dis) * i - cellWidth,
                    openY, right - (cellWidth + dis) * i, closeY, paint);
        } else if (tick.close > tick.open) {// 收盘大于开盘价
            if (tick.ms1 < 0) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(0xff01b94f);
            }
            paint.setStyle(Paint.Style.STROKE);
            // 竖的针
            canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2,
                    maxY, right - (cellWidth + dis) * i - cellWidth / 2,
                    minY, paint);
            // A rising candle's body is filled black first and then outlined in the ms1 colour, so
            // it appears hollow. The colour is chosen again because the black fill replaced it.
            paint.setColor(0xff000000);
            paint.setStyle(Paint.Style.FILL);
            // 黑体
            canvas.drawRect(right - (cellWidth + dis) * i - cellWidth,
                    openY, right - (cellWidth + dis) * i, closeY, paint);
            if (tick.ms1 < 0) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(0xff01b94f);
            }
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(right - (cellWidth + dis) * i - cellWidth,
                    openY, right - (cellWidth + dis) * i, closeY, paint);
        } else {// 收盘等于开盘
            if (tick.ms1 < 0) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(0xff01b94f);
            }
            // When open equals close there is no body, only the wick and a horizontal tick at the
            // open price. This branch does not set the paint style, so it draws with whatever
            // style is already set.
            canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2
                    - 1, maxY, right - (cellWidth + dis) * i - cellWidth
                    / 2 - 1, minY, paint);
            canvas.drawLine(right - (cellWidth + dis) * i - cellWidth,
                    openY, right - (cellWidth + dis) * i, openY, paint);
        }
        // A sell marker appears where ms1 becomes positive after a value of 0 or less. A buy
        // marker appears where ms1 becomes negative after a value of 0 or more. A candle with no
        // change of sign gets neither.
        if (ms1P <= 0 && tick.ms1 > 0) {
            // right - (cellWidth + dis) * i - (cellWidth + width) / 2 is the slot centre minus
            // half the bitmap width, so the marker is centred under the candle, mpad pixels below
            // its low.
            canvas.drawBitmap(sellImg, right - (cellWidth + dis) * i
                    - (cellWidth + sellImg.getWidth()) / 2, mpad + minY, paint);
        } else if (ms1P >= 0 && tick.ms1 < 0) {
            canvas.drawBitmap(buyImg, right - (cellWidth + dis) * i
                    - (cellWidth + buyImg.getWidth()) / 2, mpad + minY, paint);
        }
    }

    /**
     * 绘制柱状图
     *
     * @param canvas
     * @param right  右坐标
     */
    private void drawShare(Canvas canvas, float right) {
        // The clip covers klineHeight pixels from volRect.top, so bars taller than that are cut
        // off.
        canvas.save();
        canvas.clipRect(volRect.left, volRect.top, volRect.right, volRect.top
                + klineHeight);
        // This local index is a ticket position and hides the inherited granularity field index
        // within this method.
        int index = stock.tickets.length - 1 - offset;
        // The loop runs down to the first ticket, which gets its bar too.
        for (int i = 0; i < showLen && index - i >= 0; i++) {
            TicketElement tick = stock.tickets[index - i];
            drawShareCell(canvas, tick, i, right);
        }
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.FILL);
        TicketElement element = stock.tickets[index];
        canvas.restore();
    }

    private void drawShareCell(Canvas canvas, TicketElement tick, int i, float right) {
        // Bars grow up from volRect.bottom by share * shareZoom pixels.
        float shareY = volRect.bottom - tick.share * shareZoom;
        // Rising tickets get a black bar with a red outline. All others, including open equal to
        // close, get a solid green bar. The outline is drawn after the fill so the edge stays
        // visible.
        if (tick.open < tick.close) {
            paint.setColor(0xff000000);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(right - (cellWidth + dis) * i - cellWidth,
                    shareY, right - (cellWidth + dis) * i, volRect.bottom
                            - 1, paint);
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(right - (cellWidth + dis) * i - cellWidth,
                    shareY, right - (cellWidth + dis) * i, volRect.bottom
                            - 1, paint);
        } else {
            paint.setColor(0xff01b94f);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(right - (cellWidth + dis) * i - cellWidth,
                    shareY, right - (cellWidth + dis) * i, volRect.bottom
                            - 1, paint);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(right - (cellWidth + dis) * i - cellWidth,
                    shareY, right - (cellWidth + dis) * i, volRect.bottom
                            - 1, paint);
        }
    }

    /**
     * 绘制指示线
     *
     * @param canvas
     * @param right
     */
    private void drawIndicationLine(Canvas canvas, float right) {
        // Every code in mTask.indexs is drawn in turn, so several indicators can appear at once.
        // Codes 1, 5 and 6 draw over the price area. Codes 2, 3, 4 and 7 first call drawAlpRect
        // over indRect and then draw in that panel, so a later panel indicator is drawn over an
        // earlier one.
        for ( int i = 0 ; i < mTask.indexs.length ; i++ ){
            // Codes outside 1 to 7 are ignored.
            switch (mTask.indexs[i]) {
                case 1: // MA
                    draw_MA_Ind(canvas, right);
                    break;
                case 2: // MACD
                    drawAlpRect(canvas, indRect.left + 1,
                            indRect.top + 1, indRect.right - 1,
                            indRect.bottom + 1);
                    draw_MACD_Ind(canvas, right);
                    break;
                case 3: // RSI
                    drawAlpRect(canvas, indRect.left + 1,
                            indRect.top + 1, indRect.right - 1,
                            indRect.bottom + 1);
                    draw_RSI_Ind(canvas, right);
                    break;
                case 4: // DMI
                    drawAlpRect(canvas, indRect.left + 1,
                            indRect.top + 1, indRect.right - 1,
                            indRect.bottom + 1);
                    draw_DMI_Ind(canvas, right);
                    break;
                case 5: // SAR
                    draw_SAR_Ind(canvas, right);
                    break;
                case 6: // BOLL
                    draw_Boll_Ind(canvas, right);
                    break;
                case 7: // KDJ
                    drawAlpRect(canvas, indRect.left + 1,
                            indRect.top + 1, indRect.right - 1,
                            indRect.bottom + 1);
                    draw_KDJ_Ind(canvas, right);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 绘制MA指标
     */
    private void draw_MA_Ind(Canvas canvas, float right) {
        // The same price-to-y mapping as the candles is used, so the averages line up with the
        // candles.
        float bottomY = klineRect.top + klineHeight - 2;
        canvas.save();
        canvas.clipRect(klineRect.left, klineRect.top, klineRect.right,
                klineRect.top + klineHeight);
        // This local index is the newest visible ticket. Both captions show the values at this
        // position.
        int index = stock.tickets.length - 1 - offset;
        float startY, endY;
        // Each step draws a segment from the value at slot i to the one older value at slot i + 1.
        // The loop stops one early when the oldest ticket has nothing older to connect to.
        for (int i = 0; i < showLen && index - i - 1 >= 0; i++) {
            // A zero in the older point skips the segment, so zero entries do not draw a line down
            // toward minPrice. Each average has its own null check.
            if (stock.AVG != null && stock.AVG[index - i - 1] != 0) {
                startY = bottomY - (stock.AVG[index - i] - minPrice)
                        * priceZoom;
                endY = bottomY - (stock.AVG[index - i - 1] - minPrice)
                        * priceZoom;
                paint.setColor(Color.YELLOW);
                canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0F,
                        startY, right - (i + 1) * (cellWidth + dis) - cellWidth
                                / 2.0F, endY, paint);
            }
            if (stock.AVG2 != null && stock.AVG2[index - i - 1] != 0) {
                startY = bottomY - (stock.AVG2[index - i] - minPrice)
                        * priceZoom;
                endY = bottomY - (stock.AVG2[index - i - 1] - minPrice)
                        * priceZoom;
                paint.setColor(0xffff00ff);
                canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0F,
                        startY, right - (i + 1) * (cellWidth + dis) - cellWidth
                                / 2.0F, endY, paint);
            }
        }
        // The captions appear only when both averages exist. mTask.ma[0] and mTask.ma[1] supply
        // the numbers after "MA".
        if (stock.AVG != null && stock.AVG2 != null) {
            paint.setColor(Color.YELLOW);
            tag = "MA" + mTask.ma[0] + ": "
                    + String.format("%.2f", stock.AVG[index]);
            canvas.drawText(tag, klineRect.left + 10, (klineRect.top)
                    + paint.getTextSize(), paint);
            paint.setColor(0xffff00ff);
            // The second caption starts 20 pixels after the end of the first, measured with the
            // current text size.
            float pad = paint.measureText(tag) + 20;
            tag = "MA" + mTask.ma[1] + ": "
                    + String.format("%.2f", stock.AVG2[index]);
            canvas.drawText(tag, klineRect.left + pad, (klineRect.top)
                    + paint.getTextSize(), paint);
        }
        canvas.restore();
    }

    /**
     * 绘制MACD指标
     */
    private void draw_MACD_Ind(Canvas canvas, float right) {
        // The panel's middle row, indRect.bottom - indHeight / 2, is the zero line. Positive
        // values rise above it and negative values fall below it.
        float indZoom = indZooms[2];
        int origY = indRect.bottom - indHeight / 2;
        canvas.save();
        canvas.clipRect(indRect.left + 1, indRect.top, indRect.right,
                indRect.bottom);
        int index = stock.tickets.length - 1 - offset;
        float startY, endY;
        // DIF and DEA are drawn at half of indZoom, while the MACD bars use the full zoom. For
        // example, with indZoom 40 a DIF of 0.5 sits 10 pixels above the zero line, and a MACD of
        // 0.5 reaches 20 pixels.
        for (int i = 0; i < showLen && index - i - 1 >= 0; i++) {
            // DIF 线
            startY = origY - stock.DIF[index - i] * indZoom / 2;
            endY = origY - stock.DIF[index - i - 1] * indZoom / 2;
            paint.setColor(Color.WHITE);
            canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0F,
                    startY, right - (i + 1) * (cellWidth + dis) - cellWidth
                            / 2.0F, endY, paint);
            // DEA 线
            startY = origY - stock.DEA[index - i] * indZoom / 2;
            endY = origY - stock.DEA[index - i - 1] * indZoom / 2;
            paint.setColor(Color.YELLOW);
            canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0F,
                    startY, right - (i + 1) * (cellWidth + dis) - cellWidth
                            / 2.0F, endY, paint);
            // MACD 数值
            endY = origY - stock.MACD[index - i] * indZoom;
            // Positive MACD bars are red. Zero and negative bars are green.
            if (stock.MACD[index - i] > 0) {
                paint.setColor(0xffff0000);
            } else {
                paint.setColor(0xff00ff00);
            }
            // Each MACD value is a vertical line at the slot centre, running from the zero line to
            // its scaled value.
            canvas.drawLine(
                    right - (cellWidth + dis) * i - cellWidth / 2.0F,
                    origY,
                    right - (cellWidth + dis) * i - cellWidth / 2.0F,
                    endY,
                    paint);
        }
        float pad = 5;
        tag = "DIF: " + String.format("%.2f", stock.DIF[index]);
        paint.setColor(0xffffffff);
        canvas.drawText(tag, indRect.left + pad, (indRect.bottom - indHeight)
                + paint.getTextSize(), paint);
        pad += paint.measureText(tag) + 5;
        tag = "DEA: " + String.format("%.2f", stock.DEA[index]);
        paint.setColor(0xffffff00);
        canvas.drawText(tag, indRect.left + pad, (indRect.bottom - indHeight)
                + paint.getTextSize(), paint);
        pad += paint.measureText(tag) + 5;
        // The caption shows twice the stored MACD value. The bars above use the stored value
        // unchanged.
        tag = "MACD: " + String.format("%.2f", stock.MACD[index] * 2);
        paint.setColor(0xff00ff00);
        canvas.drawText(tag, indRect.left + pad, (indRect.bottom - indHeight)
                + paint.getTextSize(), paint);

        paint.setColor(0xff6d0b0a);
        // The dashed effects path effect is used only for the zero line. It is cleared straight
        // afterwards so that later lines and text are not dashed.
        paint.setPathEffect(effects);
        canvas.drawLine(indRect.left + 1, origY, indRect.right, origY, paint);
        paint.setPathEffect(null);
        paint.setColor(0xffcccccc);
        canvas.drawText("0", indRect.right - paint.measureText("0") - 5, origY
                + 6, paint);
        canvas.restore();
    }

    /**
     * 绘制RSI指标
     */
    private void draw_RSI_Ind(Canvas canvas, float right) {
        // RSI is drawn upward from indRect.bottom as zero. A value v sits v * indZoom pixels above
        // the bottom, the same scale as the 30, 50 and 70 guide lines.
        float indZoom = indZooms[3];
        // This method does not save or clip the canvas, unlike the other panel indicators.
        int origY = indRect.bottom;
        int index = stock.tickets.length - 1 - offset;
        float startY, endY;
        for (int i = 0; i < showLen && index - i - 1 >= 0; i++) {
            // An older RSI of 0 or less skips the segment.
            if (stock.RSI[index - i - 1] > 0) {
                startY = origY - stock.RSI[index - i] * indZoom;
                endY = origY - stock.RSI[index - i - 1] * indZoom;
                paint.setColor(Color.WHITE);
                canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0F,
                        startY, right - (i + 1) * (cellWidth + dis) - cellWidth
                                / 2.0F, endY, paint);
            }
        }
        paint.setColor(0xff6d0b0a);
        paint.setPathEffect(effects);
        canvas.drawLine(indRect.left + 1, origY - 50 * indZoom, indRect.right,
                origY - 50 * indZoom, paint);
        canvas.drawLine(indRect.left + 1, origY - 70 * indZoom, indRect.right,
                origY - 70 * indZoom, paint);
        canvas.drawLine(indRect.left + 1, origY - 30 * indZoom, indRect.right,
                origY - 30 * indZoom, paint);

        paint.setPathEffect(null);
        paint.setColor(0xffcccccc);
        canvas.drawText("50", indRect.right - paint.measureText("50") - 2,
                origY - 50 * indZoom, paint);
        canvas.drawText("70", indRect.right - paint.measureText("70") - 2,
                origY - 70 * indZoom, paint);
        canvas.drawText("30", indRect.right - paint.measureText("30") - 2,
                origY - 30 * indZoom, paint);
        float pad = 5;
        // The text size stays at FontSize12 after this method returns and applies to any later
        // text.
        paint.setTextSize(FontSize12);
        // This caption is placed from indRect.top, while the other panels place theirs from
        // indRect.bottom - indHeight.
        tag = "RSI" + mTask.rsi + ": " + String.format("%.2f", stock.RSI[index]);
        paint.setColor(Color.WHITE);
        canvas.drawText(tag, indRect.left + pad,
                (indRect.top + paint.getTextSize()), paint);
    }

    /**
     * 绘制DMI指标
     */
    private void draw_DMI_Ind(Canvas canvas, float right) {
        // PDI, MDI and ADX share one scale from indRect.bottom. A zero in the older point, or a
        // null array, skips that line's segment.
        float indZoom = indZooms[4];
        int index = stock.tickets.length - 1 - offset;
        float startY, endY;
        canvas.save();
        canvas.clipRect(indRect.left + 1, indRect.top, indRect.right,
                indRect.bottom);
        for (int i = 0; i < showLen && index - i - 1 >= 0; i++) {
            if (stock.PDI != null && stock.PDI[index - i - 1] != 0) {
                startY = indRect.bottom - stock.PDI[index - i] * indZoom;
                endY = indRect.bottom - stock.PDI[index - i - 1] * indZoom;
                paint.setColor(Color.WHITE);
                canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0F,
                        startY, right - (i + 1) * (cellWidth + dis) - cellWidth
                                / 2.0F, endY, paint);
            }
            if (stock.MDI != null && stock.MDI[index - i - 1] != 0) {
                startY = indRect.bottom - stock.MDI[index - i] * indZoom;
                endY = indRect.bottom - stock.MDI[index - i - 1] * indZoom;
                paint.setColor(Color.GREEN);
                canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0F,
                        startY, right - (i + 1) * (cellWidth + dis) - cellWidth
                                / 2.0F, endY, paint);
            }
            if (stock.ADX != null && stock.ADX[index - i - 1] != 0) {
                startY = indRect.bottom - stock.ADX[index - i] * indZoom;
                endY = indRect.bottom - stock.ADX[index - i - 1] * indZoom;
                paint.setColor(0xffff00ff);
                canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0F,
                        startY, right - (i + 1) * (cellWidth + dis) - cellWidth
                                / 2.0F, endY, paint);
            }
        }
        paint.setColor(0xff6d0b0a);
        paint.setPathEffect(effects);
        // Dashed guides are drawn at 25, 50 and 75 on the same scale. Their labels are shifted 6
        // pixels down so the text sits just below each line.
        float y_75 = indRect.bottom - 75 * indZoom;
        float y_50 = indRect.bottom - 50 * indZoom;
        float y_25 = indRect.bottom - 25 * indZoom;
        canvas.drawLine(indRect.left + 1, y_75, indRect.right, y_75, paint);
        canvas.drawLine(indRect.left + 1, y_50, indRect.right, y_50, paint);
        canvas.drawLine(indRect.left + 1, y_25, indRect.right, y_25, paint);

        paint.setPathEffect(null);
        paint.setColor(0xffcccccc);
        canvas.drawText("75", indRect.right - paint.measureText("75") - 2, 6
                + y_75, paint);
        canvas.drawText("50", indRect.right - paint.measureText("50") - 2, 6
                + y_50, paint);
        canvas.drawText("25", indRect.right - paint.measureText("25") - 2, 6
                + y_25, paint);

        float pad = 5;
        tag = "PDI: " + String.format("%.2f", stock.PDI[index]);
        paint.setColor(Color.WHITE);
        canvas.drawText(tag, indRect.left + pad, (indRect.bottom - indHeight)
                + paint.getTextSize(), paint);
        pad += paint.measureText(tag) + 5;
        tag = "MDI: " + String.format("%.2f", stock.MDI[index]);
        paint.setColor(Color.GREEN);
        canvas.drawText(tag, indRect.left + pad, (indRect.bottom - indHeight)
                + paint.getTextSize(), paint);
        pad += paint.measureText(tag) + 5;
        tag = "ADX: " + String.format("%.2f", stock.ADX[index]);
        paint.setColor(0xffff00ff);
        canvas.drawText(tag, indRect.left + pad, (indRect.bottom - indHeight)
                + paint.getTextSize(), paint);
        canvas.restore();
    }

    /**
     * 绘制SAR指标
     */
    private void draw_SAR_Ind(Canvas canvas, float right) {
        // The SAR values use the price mapping, truncated to whole pixels.
        int bottomY = klineRect.top + klineHeight - 2;
        int index = stock.tickets.length - 1 - offset;
        canvas.save();
        canvas.clipRect(klineRect.left + 2, klineRect.top + 2, klineRect.right
                - 2, klineRect.top + klineHeight);
        int posY;
        for (int i = 0; i < showLen && index - i - 1 >= 0; i++) {
            posY = bottomY
                    - (int) ((stock.SAR[index - i] - minPrice) * priceZoom);
            // The star is green when SAR is above the close and magenta otherwise.
            if (stock.SAR[index - i] > stock.tickets[index - i].close) {
                paint.setColor(0xff00ff00);
                // The x value is the slot's left edge minus dis, plus (cellWidth - 4) / 2. The
                // baseline sits half a text height below the SAR value, so the star centres near
                // it vertically.
                canvas.drawText(
                        "*",
                        right - (i + 1) * (cellWidth + dis) + (cellWidth - 4)
                                / 2,
                        posY + paint.getTextSize() / 2, paint);
            } else {
                paint.setColor(0xffff00ff);
                canvas.drawText(
                        "*",
                        right - (i + 1) * (cellWidth + dis) + (cellWidth - 4)
                                / 2,
                        posY + paint.getTextSize() / 2, paint);
            }
        }
        float pad = 5;
        // mTask.sar fills the first number in the caption. The 0.2 is fixed text.
        tag = "SAR(" + mTask.sar + ",0.2): "
                + String.format("%.2f", stock.SAR[index]);
        paint.setColor(Color.WHITE);
        canvas.drawText(tag, (klineRect.left) + pad, (klineRect.top)
                + paint.getTextSize(), paint);
        canvas.restore();
    }

    /**
     * 绘制Boll指标
     */
    private void draw_Boll_Ind(Canvas canvas, float right) {
        // The middle, upper and lower bands are drawn over the price chart with the price mapping,
        // each y truncated to whole pixels. The clip is inset 2 pixels on every side.
        canvas.save();
        canvas.clipRect(klineRect.left + 2, klineRect.top + 2, klineRect.right
                - 2, klineRect.top + klineHeight - 2);
        int bottomY = klineRect.top + klineHeight - 2;
        int index = stock.tickets.length - 1 - offset;
        float startY, endY;
        for (int i = 0; i < showLen && index - i - 1 >= 0; i++) {
            // For each band, an older value of 0 or less skips that band's segment. The other
            // bands are still drawn for the slot.
            if (stock.M_Boll[index - i - 1] > 0) {
                startY = bottomY
                        - (int) ((stock.M_Boll[index - i] - minPrice) * priceZoom);
                endY = bottomY
                        - (int) ((stock.M_Boll[index - i - 1] - minPrice) * priceZoom);
                paint.setColor(Color.WHITE);
                canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0F,
                        startY,
                        right - (i + 1) * (cellWidth + dis) - cellWidth / 2.0F, endY,
                        paint);
            }
            if (stock.U_Boll[index - i - 1] > 0) {
                startY = bottomY
                        - (int) ((stock.U_Boll[index - i] - minPrice) * priceZoom);
                endY = bottomY
                        - (int) ((stock.U_Boll[index - i - 1] - minPrice) * priceZoom);
                paint.setColor(Color.YELLOW);
                canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0F,
                        startY,
                        right - (i + 1) * (cellWidth + dis) - cellWidth / 2.0F, endY,
                        paint);
            }
            if (stock.L_Boll[index - i - 1] > 0) {
                startY = bottomY
                        - (int) ((stock.L_Boll[index - i] - minPrice) * priceZoom);
                endY = bottomY
                        - (int) ((stock.L_Boll[index - i - 1] - minPrice) * priceZoom);
                paint.setColor(0xffff00ff);
                canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0F,
                        startY,
                        right - (i + 1) * (cellWidth + dis) - cellWidth / 2.0F, endY,
                        paint);
            }
        }
        float pad = 5;
        tag = "BOLL: " + String.format("%.2f", stock.M_Boll[index]);
        paint.setColor(Color.WHITE);
        canvas.drawText(tag, (klineRect.left) + pad, (klineRect.top)
                + paint.getTextSize(), paint);
        pad += paint.measureText(tag) + 5;
        tag = "UPPER: " + String.format("%.2f", stock.U_Boll[index]);
        paint.setColor(Color.YELLOW);
        canvas.drawText(tag, (klineRect.left) + pad, (klineRect.top)
                + paint.getTextSize(), paint);
        pad += paint.measureText(tag) + 5;
        tag = "LOWER: " + String.format("%.2f", stock.L_Boll[index]);
        paint.setColor(0xffff00ff);
        canvas.drawText(tag, (klineRect.left) + pad, (klineRect.top)
                + paint.getTextSize(), paint);
        canvas.restore();
    }

    /**
     * 绘制KDJ指标
     */
    private void draw_KDJ_Ind(Canvas canvas, float right) {
        // K, D and J are drawn upward from indRect.bottom, with guides at 20, 50 and 80.
        float indZoom = indZooms[7];
        int index = stock.tickets.length - 1 - offset;
        canvas.save();
        // The clip starts 2 pixels below the top of the panel.
        canvas.clipRect(indRect.left + 1, (indRect.bottom) - indHeight
                + 2, indRect.right, indRect.bottom);// 设置绘制边界
        float startY, endY;
        for (int i = 0; i < showLen && index - i - 1 >= 0; i++) {
            // An older value of 0 or less skips that line's segment. Each line is checked on its
            // own.
            if (stock.Kn[index - i - 1] > 0) {// K
                paint.setColor(Color.WHITE);
                startY = indRect.bottom - stock.Kn[index - i] * indZoom;
                endY = indRect.bottom - stock.Kn[index - i - 1] * indZoom;
                canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0F,
                        startY,
                        right - (i + 1) * (cellWidth + dis) - cellWidth / 2.0F, endY,
                        paint);
            }
            if (stock.Dn[index - i - 1] > 0) {// D
                paint.setColor(Color.YELLOW);
                startY = indRect.bottom - stock.Dn[index - i] * indZoom;
                endY = indRect.bottom - stock.Dn[index - i - 1] * indZoom;
                canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0F,
                        startY,
                        right - (i + 1) * (cellWidth + dis) - cellWidth / 2.0F, endY,
                        paint);
            }
            if (stock.Jn[index - i - 1] > 0) {// J
                paint.setColor(0xffff00ff);
                startY = indRect.bottom - stock.Jn[index - i] * indZoom;
                endY = indRect.bottom - stock.Jn[index - i - 1] * indZoom;
                canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0F,
                        startY,
                        right - (i + 1) * (cellWidth + dis) - cellWidth / 2.0F, endY,
                        paint);
            }
        }
        paint.setColor(0xff6d0b0a);
        paint.setPathEffect(effects);
        float y_80 = indRect.bottom - 80 * indZoom;
        float y_50 = indRect.bottom - 50 * indZoom;
        float y_20 = indRect.bottom - 20 * indZoom;
        canvas.drawLine(indRect.left + 1, y_80, indRect.right, y_80, paint);
        canvas.drawLine(indRect.left + 1, y_50, indRect.right, y_50, paint);
        canvas.drawLine(indRect.left + 1, y_20, indRect.right, y_20, paint);

        paint.setPathEffect(null);
        paint.setColor(0xffcccccc);
        canvas.drawText("80", indRect.right - paint.measureText("80") - 2, 6
                + y_80, paint);
        canvas.drawText("50", indRect.right - paint.measureText("50") - 2, 6
                + y_50, paint);
        canvas.drawText("20", indRect.right - paint.measureText("20") - 2, 6
                + y_20, paint);

        float pad = 5;
        tag = "K: " + String.format("%.2f", stock.Kn[index]);
        paint.setColor(Color.WHITE);
        canvas.drawText(tag, indRect.left + pad,
                (indRect.bottom - indHeight) + paint.getTextSize(), paint);
        pad += paint.measureText(tag) + 5;
        tag = "D: " + String.format("%.2f", stock.Dn[index]);
        paint.setColor(Color.YELLOW);
        canvas.drawText(tag, indRect.left + pad,
                (indRect.bottom - indHeight) + paint.getTextSize(), paint);
        pad += paint.measureText(tag) + 5;
        tag = "J: " + String.format("%.2f", stock.Jn[index]);
        paint.setColor(0xffff00ff);
        canvas.drawText(tag, indRect.left + pad,
                (indRect.bottom - indHeight) + paint.getTextSize(), paint);

        canvas.restore();
    }

    /**
     * 绘制选中K线的详细信息框
     */
    private void drawTickDetail(Canvas canvas, float right) {
        // Draws a vertical line through the selected candle and a box with its date, open, high,
        // low, close and volume.
        if (stock != null && curIndex >= 0) {
            // curIndex is capped at the last visible slot, and the capped value is written back to
            // the shared field.
            curIndex = curIndex >= showLen ? showLen - 1 : curIndex;
            int size = stock.tickets.length;
            // This maps the slot back to a ticket, in the same way as drawKlineBlock.
            int index = size - 1 - offset - curIndex;
            float bottomY = klineRect.bottom;
            // X is the centre of the selected slot. Y is the open price, measured from
            // klineRect.bottom rather than from the klineHeight baseline the candles use.
            float X = right - curIndex
                    * (cellWidth + dis) - cellWidth / 2.0F;
            float Y = bottomY - (stock.tickets[index].open - minPrice)
                    * priceZoom;
            float topX = X;
            float topY = Y;
            paint.setColor(0xffd0d0d0);
            canvas.drawLine(topX, klineRect.top, topX, volRect.bottom, paint);
            // When the box would pass the chart's right edge, it moves to the left of the line.
            // The box is drawn from topX + cellWidth / 2, so it then spans X - infoWidth -
            // cellWidth / 2 to X - cellWidth / 2. Otherwise it starts at X + cellWidth / 2. Either
            // way there is half a cell of gap from the line.
            if (infoWidth + topX > right) {
                topX = X - infoWidth - cellWidth;
            }
            // When the box would pass volRect.bottom, it is drawn above the open price instead.
            if (infoHeight + topY > volRect.bottom) {
                topY = Y - infoHeight;
            }
            paint.setColor(0xff000000);
            paint.setStyle(Paint.Style.FILL);
            // The box is filled black and then outlined in grey.
            canvas.drawRect(topX + cellWidth / 2, topY, topX + cellWidth / 2
                    + infoWidth, topY + infoHeight, paint);
            paint.setColor(0xffd0d0d0);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(topX + cellWidth / 2, topY, topX + cellWidth / 2
                    + infoWidth, topY + infoHeight, paint);
            paint.setStyle(Paint.Style.FILL);
            // FontSize12 is set here and stays set. The rows are placed at FontSize12 + 2 below
            // the box top, each infoHeight / 6 lower than the one before.
            paint.setTextSize(FontSize12);
            String date = String.valueOf(stock.tickets[index].date);
            // The date string is split after its fourth and sixth characters and joined with
            // slashes. A date shorter than six characters makes substring throw.
            String time = date.substring(0, 4) + "/" + date.substring(4, 6)
                    + "/" + date.substring(6);
            paint.setColor(0xffd0d0d0);
            canvas.drawText(time, topX + 3 + cellWidth / 2,
                    2 + topY + FontSize12, paint);
            // Rising tickets are shown in red. A ticket whose open is above prvClose is shown in
            // green. All others are shown in white. Only the colour differs between the three
            // branches.
            if (stock.tickets[index].open < stock.tickets[index].close) {
                paint.setColor(Color.RED);
                canvas.drawText(
                        "开: " + String.format("%.2f", stock.tickets[index].open),
                        topX + 3 + cellWidth / 2, 2 + topY + FontSize12
                                + infoHeight / 6, paint);
                canvas.drawText(
                        "高: " + String.format("%.2f", stock.tickets[index].high),
                        topX + 3 + cellWidth / 2, 2 + topY + FontSize12
                                + infoHeight * 2 / 6, paint);
                canvas.drawText(
                        "低: " + String.format("%.2f", stock.tickets[index].low),
                        topX + 4 + cellWidth / 2, 2 + topY + FontSize12
                                + infoHeight * 3 / 6, paint);
                canvas.drawText(
                        "收: "
                                + String.format("%.2f", stock.tickets[index].close),
                        topX + 3 + cellWidth / 2, 2 + topY + FontSize12
                                + infoHeight * 4 / 6, paint);
                // The volume line shows share / 100 with two decimals and a 万 suffix. For example,
                // a share of 12345 shows as 123.45万.
                canvas.drawText(
                        "量: "
                                + String.format("%.2f", stock.tickets[index].share
                                / 100.0F) + "万", topX + 3 + cellWidth / 2,
                        2 + topY + FontSize12 + infoHeight * 5 / 6, paint);
            } else if (stock.tickets[index].open > stock.tickets[index].prvClose) {
                paint.setColor(Color.GREEN);
                canvas.drawText(
                        "开: " + String.format("%.2f", stock.tickets[index].open),
                        topX + 3 + cellWidth / 2, 2 + topY + FontSize12
                                + infoHeight / 6, paint);
                canvas.drawText(
                        "高: " + String.format("%.2f", stock.tickets[index].high),
                        topX + 3 + cellWidth / 2, 2 + topY + FontSize12
                                + infoHeight * 2 / 6, paint);
                canvas.drawText(
                        "低: " + String.format("%.2f", stock.tickets[index].low),
                        topX + 4 + cellWidth / 2, 2 + topY + FontSize12
                                + infoHeight * 3 / 6, paint);
                canvas.drawText(
                        "收: "
                                + String.format("%.2f", stock.tickets[index].close),
                        topX + 3 + cellWidth / 2, 2 + topY + FontSize12
                                + infoHeight * 4 / 6, paint);
                canvas.drawText(
                        "量: "
                                + String.format("%.2f", stock.tickets[index].share
                                / 100.0F) + "万", topX + 3 + cellWidth / 2,
                        2 + topY + FontSize12 + infoHeight * 5 / 6, paint);
            } else {
                // This branch covers tickets that are not rising and whose open is at or below
                // prvClose.
                paint.setColor(Color.WHITE);
                canvas.drawText(
                        "开: " + String.format("%.2f", stock.tickets[index].open),
                        topX + 3 + cellWidth / 2, 2 + topY + FontSize12
                                + infoHeight / 6, paint);
                canvas.drawText(
                        "高: " + String.format("%.2f", stock.tickets[index].high),
                        topX + 3 + cellWidth / 2, 2 + topY + FontSize12
                                + infoHeight * 2 / 6, paint);
                canvas.drawText(
                        "低: " + String.format("%.2f", stock.tickets[index].low),
                        topX + 4 + cellWidth / 2, 2 + topY + FontSize12
                                + infoHeight * 3 / 6, paint);
                canvas.drawText(
                        "收: "
                                + String.format("%.2f", stock.tickets[index].close),
                        topX + 3 + cellWidth / 2, 2 + topY + FontSize12
                                + infoHeight * 4 / 6, paint);
                canvas.drawText(
                        "量: "
                                + String.format("%.2f", stock.tickets[index].share
                                / 100.0F) + "万", topX + 3 + cellWidth / 2,
                        2 + topY + FontSize12 + infoHeight * 5 / 6, paint);
            }
        }
    }
}
