/*
 * Draws a scrollable candlestick chart, with a volume strip and indicator overlays, using the
 * layout, scales and data held by KlineControlView, and turns touch drags into scrolling and
 * period switching. paint() computes one right-edge x and passes it to both drawKlineBlock and
 * drawTickDetail, so cell i always sits at the same slot, counting leftward from the newest
 * visible ticket at stock.tickets.length - 1 - offset. Touch handling changes the shared offset,
 * index and curIndex fields, reruns calucationScreenMaxTick(index) when offset or index may have
 * moved, and then calls repaint(). The draw methods only read that state, except that
 * drawTickDetail clamps curIndex. Within one paint the order is candles, date labels, volume,
 * indicators, then the detail box for the touched cell.
 */
package com.seldelor.app.ui.view.klineblack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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
 * K线
 */
public class KlineView extends KlineControlView {
    protected PathEffect macd = new DashPathEffect(new float[]{1, 1, 1, 1}, 1);
    /**
     * Caption buffer shared by every indicator method; each method assigns it before drawing, so
     * nothing carries over between calls.
     */
    private String tag;
    /**
     * Vertical anchor of the current drag. It is set on ACTION_DOWN and moved to the finger after
     * each vertical step, so one long drag fires one step per upMove pixels travelled.
     */
    private float startY = 0.0f;
    /**
     * Horizontal anchor, reset each time a horizontal scroll fires, so the cell count is measured
     * from the last scroll rather than from the touch-down point.
     */
    private float startX = 0.0f;
    /**
     * These four start as the literals shown, and the constructor replaces each with
     * DensityUtils.dip2px of itself. mpad is the gap below a candle's low for robot markers,
     * infoWidth and infoHeight size the detail box, and upMove is the vertical travel per period
     * switch.
     */
    private int mpad = 5;
    private int infoWidth = 80;
    private int infoHeight = 100;
    private int upMove = 40;
    /**
     * Decoded once in the constructor and reused on every frame by drawKlineCellRobot.
     */
    private Bitmap sellImg, buyImg;

    public KlineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The replacement must happen here, before any touch or draw, because onTouchEvent and
        // drawTickDetail compare pixel distances against these fields.
        this.mpad = DensityUtils.dip2px(context, mpad);
        this.infoWidth = DensityUtils.dip2px(context, infoWidth);
        this.infoHeight = DensityUtils.dip2px(context, infoHeight);
        this.upMove = DensityUtils.dip2px(context, upMove);

        sellImg = BitmapFactory.decodeResource(context.getResources(), R.mipmap.sell_point);
        buyImg = BitmapFactory.decodeResource(context.getResources(), R.mipmap.buy_point);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch-down picks the cell under the finger for drawTickDetail by counting whole pitches
        // (cellWidth + dis) leftward from the same right edge paint() uses. For example, an edge
        // of 990, a finger at 900 and a pitch of 10 give (990 - 900) / 10 = curIndex 9.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startX = event.getX();
            startY = event.getY();
            curIndex = (int) (klineRect.right - start * (cellWidth + dis)
                    - rightPad - startX) / (cellWidth + dis);
            // A touch right of the edge can give a negative count, which is clamped to the newest
            // cell here. A touch too far left is clamped later in drawTickDetail to showLen - 1.
            curIndex = curIndex < 0 ? 0 : curIndex;
            repaint();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // A step needs more than upMove pixels of vertical travel since the last step. Moving
            // startY to the finger afterwards means the next step needs another full upMove.
            if (event.getY() - startY > upMove) {// 向下滑动
                // A downward drag lowers index through downKline, and an upward drag raises it
                // through upKline.
                downKline();
                startY = event.getY();
            } else if (event.getY() - startY < -upMove) {// 向上滑动
                upKline();
                startY = event.getY();
            }
            // 左右滑动
            float dis = Math.abs(event.getX() - startX);
            // Counts the whole cells covered by the drag, truncated. For example, cellWidth 8 and
            // a 27-pixel drag give 3.
            int cell = (int) (dis / cellWidth);
            // A scroll fires only after more than one cellWidth of travel. Dragging right raises
            // offset, which moves the window toward older tickets; dragging left lowers it.
            if (event.getX() - startX > cellWidth) {
                moveRight(cell);
                startX = event.getX();
            } else if (event.getX() - startX < -cellWidth) {
                moveLeft(cell);
                startX = event.getX();
            }

        }
        // Returning true for every action keeps the following MOVE events coming to this view
        // after ACTION_DOWN.
        return true;
    }

    // 切换Kline
    private void upKline() {
        int lenght = cells.length;
        // Steps index up by one, capped at the last entry of cells, then has
        // calucationScreenMaxTick recompute for the new index before redrawing. The recompute and
        // repaint still run when index is already at the cap.
        index = ++index > lenght - 1 ? lenght - 1 : index;
        calucationScreenMaxTick(index);
        repaint();
    }

    // 切换Kline
    private void downKline() {
        // Mirror of upKline: steps index down by one with a floor of 0, then recomputes and
        // redraws.
        index = --index < 0 ? 0 : index;
        calucationScreenMaxTick(index);
        repaint();
    }

    // 向右滑
    private void moveRight(int cell) {
        if (stock != null) {
            // Scrolling applies only when there are more tickets than maxLen, and offset is capped
            // at tickets.length - maxLen. For example, 120 tickets, maxLen 100, offset 18 and a
            // 5-cell drag give 23, which is cut back to 20.
            if (stock.tickets.length > maxLen) {
                offset += cell;
                if (offset >= stock.tickets.length - maxLen && offset > 0) {
                    offset = stock.tickets.length - maxLen;
                }
            } else {
                // With maxLen tickets or fewer, the chart is pinned to the newest ticket at the
                // right edge.
                offset = 0;
            }

            // Rerun with the unchanged index because offset, and so the set of tickets in view,
            // may have changed.
            calucationScreenMaxTick(index);
            repaint();
        }
    }

    // 向左滑
    private void moveLeft(int cell) {
        if (stock != null) {
            // Unlike moveRight, a short series leaves offset untouched. Otherwise offset drops by
            // cell and stops at 0, where the newest ticket sits at the right edge.
            if (stock.tickets.length > maxLen) {
                offset -= cell;
                offset = offset < 0 ? 0 : offset;
            }
            calucationScreenMaxTick(index);
            repaint();
        }
    }

    @Override
    protected void paint(Canvas canvas) {
        // Nothing is drawn until stock is set. The x passed to both calls is the right edge of
        // cell 0: klineRect.right minus start pitches minus rightPad. onTouchEvent measures
        // curIndex from this same edge.
        if (stock != null) {
            // 从右边开始绘制
            drawKlineBlock(canvas, klineRect.right
                    - start * (cellWidth + dis) - rightPad);
            drawTickDetail(canvas, klineRect.right
                    - start * (cellWidth + dis) - rightPad);
        }
    }

    /**
     * 画K线图
     */
    private void drawKlineBlock(Canvas canvas, int right) {
        // Cell i shows tickets[size - 1 - offset - i]. Cell 0 at the right edge is the newest
        // visible ticket, and larger i moves left and back in time.
        final int size = stock.tickets.length;

        // 剪切画布
        canvas.save();
        // Clips candles to the price area, klineHeight tall from klineRect.top, so anything that
        // maps outside it does not spill into the volume strip.
        canvas.clipRect(klineRect.left, klineRect.top, klineRect.right,
                (klineRect.top + klineHeight));
        // Only showLen - 1 cells are drawn here, because each one also reads the older ticket as
        // tick0. For example, size 200, offset 0 and showLen 50 draw tickets 199 down to 151 and
        // read tick0 down to 150. The indices stay valid only while showLen <= size - offset.
        for (int i = 0; i < showLen - 1; i++) {
            TicketElement tick = stock.tickets[(size - 1 - offset) - i];
            TicketElement tick0 = stock.tickets[(size - 1 - offset) - i - 1];
            // isRobot selects the variant that colours by ms1 and marks where ms1 changes sign
            // between tick0 and tick.
            if (isRobot) {
                drawKlineCellRobot(canvas, tick0, tick, i, right);
            } else {
                drawKlineCell(canvas, tick, i, right);
            }
        }
        canvas.restore();// 恢复画布

        // 在K线上面画上日期
        paint.setColor(0xFFD0D0D0);
        paint.setStyle(Paint.Style.FILL);
        // Date of the newest visible ticket, right-aligned half a cell inside volRect's right
        // padding and 10 pixels above the volume strip.
        TicketElement ticket = stock.tickets[(size - 1) - offset];
        canvas.drawText(ticket.date, (volRect.right - rightPad
                - paint.measureText(ticket.date) - cellWidth / 2), volRect.top
                - 10, paint);
        // Date of the ticket showLen cells back, tickets[size - offset - showLen], placed near the
        // left end of the visible window.
        TicketElement ticket1 = stock.tickets[((size - offset) - showLen)];
        canvas.drawText(ticket1.date,
                (volRect.right - rightPad - (showLen * (cellWidth + dis)) + cellWidth / 2),
                volRect.top - 10, paint);

        // Volume and indicators are drawn after the candles, with the candle clip already
        // restored, so their lines land on top.
        drawShare(canvas, right);
        paint.setStyle(Paint.Style.FILL);

        drawIndicationLine(canvas, right);
        paint.setTypeface(Typeface.DEFAULT);// 恢复默认的样式
    }

    /**
     * 绘制K线的每个单元
     */
    private void drawKlineCell(Canvas canvas, TicketElement tick, int i, int right) {
        // Prices map to y by bottomY - (price - minPrice) * priceZoom, with bottomY 2 pixels above
        // the bottom of the price area. For example, a bottom of 400 (bottomY 398), minPrice 10,
        // priceZoom 20 and a high of 12.5 give y = 398 - 50 = 348.
        float bottomY = klineRect.top + klineHeight - 2;
        float maxY = bottomY - (tick.high - minPrice) * priceZoom;
        float minY = bottomY - (tick.low - minPrice) * priceZoom;
        float openY = bottomY - (tick.open - minPrice) * priceZoom;
        float closeY = bottomY - (tick.close - minPrice) * priceZoom;
        // A falling ticket is drawn solid green: wick, filled body and matching outline. The body
        // spans right - (cellWidth + dis) * i - cellWidth to right - (cellWidth + dis) * i. For
        // example, right 990, cellWidth 8, dis 2 and i 3 give 952 to 960, with this wick at 955.
        if (tick.close < tick.open) {
            paint.setColor(0xFF01B94F);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(
                    (right - (cellWidth + dis) * i - cellWidth / 2)
                            - 1, maxY, (right - (cellWidth + dis) * i - cellWidth / 2)
                            - 1, minY, paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(right - (cellWidth + dis) * i - cellWidth,
                    openY, (right - (cellWidth + dis) * i), closeY, paint);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(right - (cellWidth + dis) * i - cellWidth,
                    openY, (right - (cellWidth + dis) * i), closeY, paint);

        } else if (tick.close > tick.open) {
            // A rising ticket gets a red wick and a hollow body: black fill first, then a red
            // outline over it.
            paint.setColor(0xffff0000);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(
                    right - (cellWidth + dis) * i - cellWidth / 2, maxY,
                    right - (cellWidth + dis) * i - cellWidth / 2, minY, paint);
            paint.setColor(0xff000000);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(right - (cellWidth + dis) * i - cellWidth,
                    openY, (right - (cellWidth + dis) * i), closeY, paint);
            paint.setColor(0xffff0000);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(right - (cellWidth + dis) * i - cellWidth,
                    openY, (right - (cellWidth + dis) * i), closeY, paint);
        } else {
            // When open equals close there is no body: a grey wick plus a horizontal stroke across
            // the cell at the open price.
            paint.setColor(0xFFD0D0D0);
            canvas.drawLine(
                    (right - (cellWidth + dis) * i - cellWidth / 2)
                            - 1, maxY, (right - (cellWidth + dis) * i - cellWidth / 2)
                            - 1, minY, paint);
            canvas.drawLine(right - (cellWidth + dis) * i - cellWidth,
                    openY, right - (cellWidth + dis) * i, openY, paint);
        }
    }

    /**
     * 绘制K线的每个单元(机器人的买入卖出点)
     */
    private void drawKlineCellRobot(Canvas canvas, TicketElement tick0, TicketElement tick, int i,
                                    int right) {
        // Same price-to-y mapping and cell geometry as drawKlineCell; only the colours and the
        // markers differ.
        float bottomY = klineRect.top + klineHeight - 2;
        float maxY = bottomY - (tick.high - minPrice) * priceZoom;
        float minY = bottomY - (tick.low - minPrice) * priceZoom;
        float openY = bottomY - (tick.open - minPrice) * priceZoom;
        float closeY = bottomY - (tick.close - minPrice) * priceZoom;
        if (tick.close < tick.open) {
            // Colour here follows the sign of ms1 rather than the price move: red when ms1 is
            // negative, green otherwise, including zero.
            if (tick.ms1 < 0) {
                paint.setColor(0xffff0000);
            } else {
                paint.setColor(0xFF01B94F);
            }
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(
                    (right - (cellWidth + dis) * i - cellWidth / 2)
                            - 1, maxY, (right - (cellWidth + dis) * i - cellWidth / 2)
                            - 1, minY, paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(right - (cellWidth + dis) * i - cellWidth,
                    openY, (right - (cellWidth + dis) * i), closeY, paint);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(right - (cellWidth + dis) * i - cellWidth,
                    openY, (right - (cellWidth + dis) * i), closeY, paint);

        } else if (tick.close > tick.open) {
            if (tick.ms1 < 0) {
                paint.setColor(0xffff0000);
            } else {
                paint.setColor(0xFF01B94F);
            }
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(
                    right - (cellWidth + dis) * i - cellWidth / 2, maxY,
                    right - (cellWidth + dis) * i - cellWidth / 2, minY, paint);
            // Rising bodies stay hollow with a black fill; only the outline takes the ms1 colour.
            paint.setColor(0xff000000);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(right - (cellWidth + dis) * i - cellWidth,
                    openY, (right - (cellWidth + dis) * i), closeY, paint);
            if (tick.ms1 < 0) {
                paint.setColor(0xffff0000);
            } else {
                paint.setColor(0xFF01B94F);
            }
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(right - (cellWidth + dis) * i - cellWidth,
                    openY, (right - (cellWidth + dis) * i), closeY, paint);
        } else {
            paint.setColor(0xFFD0D0D0);
            canvas.drawLine(
                    (right - (cellWidth + dis) * i - cellWidth / 2)
                            - 1, maxY, (right - (cellWidth + dis) * i - cellWidth / 2)
                            - 1, minY, paint);
            canvas.drawLine(right - (cellWidth + dis) * i - cellWidth,
                    openY, right - (cellWidth + dis) * i, openY, paint);
        }
        // tick0 is the older neighbour. This fires where ms1 turns from negative to positive at
        // tick, and it draws sellImg mpad pixels below the low. A zero on either side matches
        // neither test, so no marker is drawn.
        if (tick0.ms1 < 0 && tick.ms1 > 0) {
            canvas.drawBitmap(sellImg, right - (cellWidth + dis) * i
                    - (cellWidth + buyImg.getWidth()) / 2, mpad + minY,
                    paint);
        }
        // The opposite turn, from positive to negative, draws buyImg at the same height below the
        // low.
        if (tick0.ms1 > 0 && tick.ms1 < 0) {
            canvas.drawBitmap(buyImg, right - (cellWidth + dis) * i
                    - (cellWidth + sellImg.getWidth()) / 2, mpad + minY,
                    paint);
        }

    }

    /**
     * 画成交量信息
     */
    private void drawShare(Canvas canvas, float right) {
        canvas.save();
        // Bars are clipped to klineHeight below volRect.top, and each bar sits in the same slot as
        // its candle.
        canvas.clipRect(volRect.left, volRect.top, volRect.right,
                (volRect.top + klineHeight));
        // 最后一个Tick的索引号
        int index = stock.tickets.length - 1 - offset;
        // The index - i >= 0 bound runs the loop down to ticket 0, so the oldest ticket gets its
        // volume bar too.
        for (int i = 0; i < showLen && (index - i) >= 0; i++) {
            // 每个Tick的信息
            TicketElement tick = stock.tickets[index - i];
            drawShareCell(canvas, tick, i, right);
        }
        paint.setColor(0xFFFFFF00);
        paint.setStyle(Paint.Style.FILL);
        TicketElement element = stock.tickets[index];
        canvas.restore();
    }

    /**
     * 画成交量的单元
     */
    private void drawShareCell(Canvas canvas, TicketElement tick, int i,
                               float right) {
        // Bar height is share * shareZoom measured up from volRect.bottom, and the bar stops 1
        // pixel above that bottom. For example, a bottom of 600, share 5000 and shareZoom 0.01
        // give shareY 550.
        float shareY = volRect.bottom - tick.share * shareZoom;
        // Rising tickets get a hollow bar, black fill with a red outline. Falling and flat tickets
        // both get solid green, unlike the grey flat candle.
        if (tick.open < tick.close) {
            paint.setColor(0xff000000);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(right - (cellWidth + dis) * i - cellWidth,
                    shareY, right - (cellWidth + dis) * i, volRect.bottom - 1,
                    paint);
            paint.setColor(0xffff0000);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(right - (cellWidth + dis) * i - cellWidth,
                    shareY, right - (cellWidth + dis) * i, volRect.bottom - 1,
                    paint);
        } else {
            paint.setColor(0xFF01B94F);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(right - (cellWidth + dis) * i - cellWidth,
                    shareY, right - (cellWidth + dis) * i, volRect.bottom - 1,
                    paint);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(right - (cellWidth + dis) * i - cellWidth,
                    shareY, right - (cellWidth + dis) * i, volRect.bottom - 1,
                    paint);
        }
    }

    /**
     * 画各种指标
     */
    private void drawIndicationLine(Canvas canvas, float right) {
        // 画指标线条
        for (int i = 0; i < mTask.indexs.length; i++) {
            // Codes in mTask.indexs are drawn in array order. Codes 1, 5 and 6 draw over the
            // candles. Codes 2, 3, 4 and 7 first call drawAlpRect on indRect inset by one pixel,
            // then draw in that panel, so two panel codes share it with the later one on top.
            // Codes outside 1 to 7 draw nothing.
            switch (mTask.indexs[i]) {
                case 1:// MA
                    draw_MA_Ind(canvas, right);
                    break;
                case 2:// MACD
                    drawAlpRect(canvas, indRect.left + 1, indRect.top + 1,
                            indRect.right - 1, indRect.bottom + 1);
                    draw_MACD_Ind(canvas, right);
                    break;
                case 3:// RSI
                    drawAlpRect(canvas, indRect.left + 1, indRect.top + 1,
                            indRect.right - 1, indRect.bottom + 1);
                    draw_RSI_Ind(canvas, right);
                    break;
                case 4:// DMI
                    drawAlpRect(canvas, indRect.left + 1, indRect.top + 1,
                            indRect.right - 1, indRect.bottom + 1);
                    draw_DMI_Ind(canvas, right);
                    break;
                case 5:// SAR
                    draw_SAR_Ind(canvas, right);
                    break;
                case 6:// Boll
                    draw_Boll_Ind(canvas, right);
                    break;
                case 7:// KDJ
                    drawAlpRect(canvas, indRect.left + 1, indRect.top + 1,
                            indRect.right - 1, indRect.bottom + 1);
                    draw_KDJ_Ind(canvas, right);
                    break;
            }
        }
    }

    /**
     * 画均线MA
     */
    private void draw_MA_Ind(Canvas canvas, float right) {
        // Uses the same price mapping as the candles, so the averages share their scale.
        float bottomY = klineRect.top + klineHeight - 2;
        float startY, endY;
        // 剪切画布
        canvas.save();

        canvas.clipRect(klineRect.left, klineRect.top, klineRect.right,
                (klineRect.top + klineHeight));
        int index = stock.tickets.length - 1
                - offset;
        // Each step joins the centre of cell i (value at index - i) to the centre of cell i + 1
        // (value at index - i - 1). The bound keeps that older index at 0 or more.
        for (int i = 0; i < showLen
                && (index - i - 1) >= 0;
             i++) {
            // A null series is skipped, and so is a segment whose older value is exactly 0, so a
            // zero entry never draws a line down toward price 0.
            if (stock.AVG != null && stock.AVG[index - i - 1] != 0) {
                startY = bottomY - (stock.AVG[index - i] - minPrice)
                        * priceZoom;
                endY = bottomY - (stock.AVG[index - i - 1] - minPrice)
                        * priceZoom;
                paint.setColor(0xffffffff);
                canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0f,
                        startY, (right - (i + 1) * (cellWidth + dis) - cellWidth / 2.0f),
                        endY, paint);
            }
            // AVG2 to AVG4 repeat the same tests with their own colours, and the captions below
            // reuse those colours.
            if (stock.AVG2 != null && stock.AVG2[index - i - 1] != 0) {
                startY = bottomY
                        - (stock.AVG2[index - i
                ] - minPrice)
                        * priceZoom;
                endY = bottomY
                        - (stock.AVG2[index - i - 1
                ] - minPrice)
                        * priceZoom;
                paint.setColor(0xFFFFFF00);
                canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0f,
                        startY, (right - (i + 1) * (cellWidth + dis) - cellWidth / 2.0f),
                        endY, paint);
            }
            if (stock.AVG3 != null && stock.AVG3[index - i - 1] != 0) {
                startY = bottomY
                        - (stock.AVG3[index - i
                ] - minPrice)
                        * priceZoom;
                endY = bottomY
                        - (stock.AVG3[index - i - 1
                ] - minPrice)
                        * priceZoom;
                paint.setColor(0xffff00ff);
                canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0f,
                        startY, (right - (i + 1) * (cellWidth + dis) - cellWidth / 2.0f),
                        endY, paint);
            }
            if (stock.AVG4 != null && stock.AVG4[index - i - 1] != 0) {
                startY = bottomY
                        - (stock.AVG4[index - i
                ] - minPrice)
                        * priceZoom;
                endY = bottomY
                        - (stock.AVG4[index - i - 1
                ] - minPrice)
                        * priceZoom;
                paint.setColor(0xFFEE6AA7);
                canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0f,
                        startY, (right - (i + 1) * (cellWidth + dis) - cellWidth / 2.0f),
                        endY, paint);
            }
        }
        // 画指标线条值
        float pad = 10;
        // Captions show the value at index, the newest visible ticket, laid out left to right,
        // each adding its measured width plus 10 to pad. For example, a first caption 60 pixels
        // wide puts the second at klineRect.left + 80.
        if (stock.AVG != null) {
            paint.setColor(0xffffffff);
            // mTask.ma[0] to ma[3] label AVG to AVG4 in that order.
            tag = "MA" + mTask.ma[0] + ":"
                    + String.format("%.2f", stock.AVG[index]);
            canvas.drawText(tag, klineRect.left + 10, klineRect.top
                    + paint.getTextSize(), paint);
            pad += paint.measureText(tag) + 10;

        }
        if (stock.AVG2 != null) {
            paint.setColor(0xFFFFFF00);
            tag = "MA" + mTask.ma[1] + ":"
                    + String.format("%.2f", stock.AVG2[index]);
            canvas.drawText(tag, klineRect.left + pad, klineRect.top
                    + paint.getTextSize(), paint);
            pad += paint.measureText(tag) + 10;
        }
        if (stock.AVG3 != null) {
            paint.setColor(0xffff00ff);
            tag = "MA" + mTask.ma[2] + ":"
                    + String.format("%.2f", stock.AVG3[index]);
            canvas.drawText(tag, klineRect.left + pad, klineRect.top
                    + paint.getTextSize(), paint);
            pad += paint.measureText(tag) + 10;
        }
        if (stock.AVG4 != null) {
            paint.setColor(0xFFEE6AA7);
            tag = "MA" + mTask.ma[3] + ":"
                    + String.format("%.2f", stock.AVG4[index]);
            canvas.drawText(tag, klineRect.left + pad, klineRect.top
                    + paint.getTextSize(), paint);
            pad += paint.measureText(tag) + 10;
        }
        // 恢复画布
        canvas.restore();

    }

    /**
     * 画MACD指标
     */
    private void draw_MACD_Ind(Canvas canvas, float right) {
        // indZooms is indexed by the same code as the switch in drawIndicationLine: 2 for MACD
        // here, 3 for RSI, 4 for DMI and 7 for KDJ.
        float indZoom = indZooms[2];
        // The zero line sits half an indHeight above indRect.bottom, so positive values rise from
        // the middle of the panel and negative ones fall below it.
        int origY = indRect.bottom - indHeight / 2;
        float startY, endY;
        // 剪切画布
        canvas.save();
        // 剪切画布
        canvas.clipRect(indRect.left + 1, indRect.top, indRect.right,
                indRect.bottom);
        int index = stock.tickets.length - 1
                - offset;
        for (int i = 0; i < showLen
                && (index - i - 1) >= 0; i++) {
            // DIF
            startY = origY - stock.DIF[index - i] * indZoom / 2;
            endY = origY - stock.DIF[index - i - 1] * indZoom / 2;
            paint.setColor(0xFFFFFFFF);
            canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0f,
                    startY, (right - (i + 1) * (cellWidth + dis) - cellWidth / 2.0f),
                    endY, paint);
            // DEA
            startY = origY - stock.DEA[index - i] * indZoom / 2;
            endY = origY - stock.DEA[index - i - 1] * indZoom / 2;
            paint.setColor(0xFFFFFF00);
            canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0f,
                    startY, (right - (i + 1) * (cellWidth + dis) - cellWidth / 2.0f),
                    endY, paint);
            // MACD
            endY = origY - stock.MACD[index - i] * indZoom;
            // The bar is a vertical stroke from origY at the cell centre, red above zero and green
            // at or below zero.
            if (stock.MACD[index - i] > 0) {
                paint.setColor(0xffff0000);

            } else {
                paint.setColor(0xff00ff00);
            }

            canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0f,
                    origY, (right - (cellWidth + dis) * i - cellWidth / 2.0f),
                    endY, paint);
        }
        // 画指标线条值
        float pad = 5;
        // Captions sit at the panel top, at indRect.bottom - indHeight plus one text height, each
        // spaced by its measured width plus 5.
        tag = "DIF: " + String.format("%.2f", stock.DIF[index]);
        paint.setColor(0xFFFFFFFF);
        canvas.drawText(tag, indRect.left + pad, indRect.bottom - indHeight
                + paint.getTextSize(), paint);
        pad += paint.measureText(tag) + 5;
        tag = "DEA: " + String.format("%.2f", stock.DEA[index]);
        paint.setColor(0xFFFFFF00);
        canvas.drawText(tag, indRect.left + pad, indRect.bottom - indHeight
                + paint.getTextSize(), paint);
        pad += paint.measureText(tag) + 5;
        tag = "MACD: " + String.format("%.2f", stock.MACD[index] * 2);
        paint.setColor(0xff00ff00);
        canvas.drawText(tag, indRect.left + pad, indRect.bottom - indHeight
                + paint.getTextSize(), paint);

        // 画Y轴
        paint.setColor(0xFF6D0B0A);
        // effects dashes the zero line. It is cleared right after because the paint is shared, so
        // later strokes come out solid.
        paint.setPathEffect(effects);
        canvas.drawLine(indRect.left + 1, origY, indRect.right, origY, paint);
        paint.setPathEffect(null);
        paint.setColor(0xffcccccc);
        // Right-aligned 5 pixels inside the panel, with the baseline 6 pixels below the zero line.
        canvas.drawText("0", indRect.right - paint.measureText("0") - 5, origY
                + 6, paint);
        // 恢复画布
        canvas.restore();
    }

    /**
     * 画RSI指标
     */
    private void draw_RSI_Ind(Canvas canvas, float right) {
        float indZoom = indZooms[3];
        // RSI rises from indRect.bottom. Unlike the other panel indicators it sets no clip and
        // does no save or restore.
        int origY = indRect.bottom;
        float startY, endY;
        int index = stock.tickets.length - 1
                - offset;
        for (int i = 0; i < showLen
                && (index - i - 1) >= 0; i++) {
            // A segment is skipped when its older RSI value is 0 or less.
            if (stock.RSI[index - i - 1] > 0) {
                startY = origY - stock.RSI[index - i]
                        * indZoom;
                endY = origY
                        - stock.RSI[index - i - 1] * indZoom;
                paint.setColor(0xffffffff);
                canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0f,
                        startY, (right - (i + 1) * (cellWidth + dis) - cellWidth / 2.0f),
                        endY, paint);
            }
        }
        // 画Y轴
        paint.setColor(0xFF6D0B0A);
        paint.setPathEffect(effects);
        // Y=50, 70, 30
        canvas.drawLine(indRect.left + 1, (origY - 50.0f * indZoom),
                indRect.right, (origY - 50.0f * indZoom), paint);
        canvas.drawLine(indRect.left + 1, (origY - 70.0f * indZoom),
                indRect.right, (origY - 70.0f * indZoom), paint);
        canvas.drawLine(indRect.left + 1, (origY - 30.0f * indZoom),
                indRect.right, (origY - 30.0f * indZoom), paint);
        paint.setPathEffect(null);
        paint.setColor(0xffcccccc);
        // Guide labels are right-aligned 2 pixels inside indRect.right, with their baseline on the
        // guide line.
        canvas.drawText("50", indRect.right - paint.measureText("50") - 2,
                origY - 50.0f * indZoom, paint);
        canvas.drawText("70", indRect.right - paint.measureText("70") - 2,
                origY - 70.0f * indZoom, paint);
        canvas.drawText("30", indRect.right - paint.measureText("30") - 2,
                origY - 30.0f * indZoom, paint);

        // 画指标线条值
        paint.setTextSize(FontSize12);
        // The FontSize12 set just above stays on the shared paint for whatever draws next.
        // mTask.rsi is printed in the caption before the value at index.
        tag = "RSI" + mTask.rsi + ": "
                + String.format("%.2f", stock.RSI[index]);
        paint.setColor(0xffffffff);
        canvas.drawText(tag, indRect.left + 5,
                indRect.top + paint.getTextSize(), paint);
    }

    /**
     * 画DMI指标
     */
    private void draw_DMI_Ind(Canvas canvas, float right) {
        // DMI lines rise from indRect.bottom inside a clip that starts one pixel right of the
        // panel's left edge.
        float indZoom = indZooms[4];
        int index = stock.tickets.length - 1
                - offset;
        float startY, endY;

        // 剪切画布
        canvas.save();
        canvas.clipRect(indRect.left + 1, indRect.top, indRect.right,
                indRect.bottom);

        for (int i = 0; i < showLen
                && (index - i - 1) >= 0; i++) {
            // PDI
            if (stock.PDI != null && stock.PDI[index - i - 1] != 0) {
                // PDI, MDI and ADX are each skipped when null, and a segment is skipped when its
                // older value is 0.
                startY = indRect.bottom - stock.PDI[index - i]
                        * indZoom;
                endY = indRect.bottom - stock.PDI[index - i - 1]
                        * indZoom;
                paint.setColor(0xffffffff);
                canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0f,
                        startY, (right - (i + 1) * (cellWidth + dis) - cellWidth / 2.0f),
                        endY, paint);
            }
            // MDI
            if (stock.MDI != null && stock.MDI[index - i - 1] != 0) {
                startY = indRect.bottom - stock.MDI[index - i]
                        * indZoom;
                endY = indRect.bottom - stock.MDI[index - i - 1]
                        * indZoom;
                paint.setColor(0xff00ff00);
                canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0f,
                        startY, (right - (i + 1) * (cellWidth + dis) - cellWidth / 2.0f),
                        endY, paint);
            }
            // ADX
            if (stock.ADX != null && stock.ADX[index - i - 1] != 0) {
                startY = indRect.bottom - stock.ADX[index - i]
                        * indZoom;
                endY = indRect.bottom - stock.ADX[index - i - 1]
                        * indZoom;
                paint.setColor(0xffff00ff);
                canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0f,
                        startY, (right - (i + 1) * (cellWidth + dis) - cellWidth / 2.0f),
                        endY, paint);
            }
        }
        // 画Y轴
        paint.setColor(0xFF6D0B0A);
        paint.setPathEffect(effects);
        // Guides at 75, 50 and 25 on the panel zoom, with each label drawn 6 pixels below its line
        // and right-aligned.
        float y7 = indRect.bottom - 75 * indZoom;
        float y5 = indRect.bottom - 50 * indZoom;
        float y2 = indRect.bottom - 25 * indZoom;
        canvas.drawLine(indRect.left + 1, y7, indRect.right, y7, paint);
        canvas.drawLine(indRect.left + 1, y5, indRect.right, y5, paint);
        canvas.drawLine(indRect.left + 1, y2, indRect.right, y2, paint);
        paint.setPathEffect(null);
        paint.setColor(0xffcccccc);
        canvas.drawText("75", indRect.right - paint.measureText("75") - 2, 6 + y7,
                paint);
        canvas.drawText("50", indRect.right - paint.measureText("50") - 2, 6 + y5,
                paint);
        canvas.drawText("25", indRect.right - paint.measureText("25") - 2, 6 + y2,
                paint);

        // 画指标线条值
        float pad = 5;
        // Captions use the same top-of-panel layout and 5-pixel spacing as MACD.
        tag = "PDI: " + String.format("%.2f", stock.PDI[index]);
        paint.setColor(0xFFFFFFFF);
        canvas.drawText(tag, indRect.left + pad, indRect.bottom - indHeight
                + paint.getTextSize(), paint);
        pad += paint.measureText(tag) + 5;
        tag = "MDI: " + String.format("%.2f", stock.MDI[index]);
        paint.setColor(0xff00ff00);
        canvas.drawText(tag, indRect.left + pad, indRect.bottom - indHeight
                + paint.getTextSize(), paint);
        pad += paint.measureText(tag) + 5;
        tag = "ADX: " + String.format("%.2f", stock.ADX[index]);
        paint.setColor(0xffff00ff);
        canvas.drawText(tag, indRect.left + pad, indRect.bottom - indHeight
                + paint.getTextSize(), paint);
        // 恢复画布
        canvas.restore();
    }

    /**
     * 画SAR指标
     */
    private void draw_SAR_Ind(Canvas canvas, float right) {
        // SAR is drawn as one star per ticket on the price scale, and posY truncates the scaled
        // offset to whole pixels.
        int bottomY = klineRect.top + klineHeight - 2;
        int posY;
        int index = stock.tickets.length - 1
                - offset;
        // 剪切画布
        canvas.save();
        canvas.clipRect(klineRect.left + 2, klineRect.top + 2, klineRect.right
                - 2, (klineRect.top + klineHeight));
        // Uses the same bound as the line indicators, so stars are drawn for tickets from index
        // down to 1.
        for (int i = 0; i < showLen
                && (index - i - 1) >= 0; i++) {
            posY = bottomY
                    - (int) ((stock.SAR[index - i]
                    - minPrice) * priceZoom);
            // Green when SAR is above that ticket's close, magenta when it is at or below.
            if (stock.SAR[index - i] > stock.tickets[index
                    - i].close) {
                paint.setColor(0xff00ff00);
                // x starts one full pitch left of cell i's right edge, plus (cellWidth - 4) / 2.
                // For example, right 990, cellWidth 8, dis 2 and i 0 give 980 + 2 = 982, the
                // cell's left edge. Half a text height is added to the baseline so the star lands
                // near posY.
                canvas.drawText("*", (right - (i + 1) * (cellWidth + dis))
                        + (cellWidth - 4) / 2, posY + paint.getTextSize() / 2,
                        paint);
            } else {
                paint.setColor(0xffff00ff);
                canvas.drawText("*", (right - (i + 1) * (cellWidth + dis))
                        + (cellWidth - 4) / 2, posY + paint.getTextSize() / 2,
                        paint);
            }

        }

        // 画指标线条值
        tag = "SAR(" + mTask.sar + ",0.2): "
                + String.format("%.2f", stock.SAR[index]);
        // The caption prints mTask.sar and a fixed 0.2 ahead of the SAR value at index.
        paint.setColor(0xffffffff);
        canvas.drawText(tag, klineRect.left + 5, klineRect.top
                + paint.getTextSize(), paint);
        // 恢复画布
        canvas.restore();
    }

    /**
     * 画BOLL指标
     */
    private void draw_Boll_Ind(Canvas canvas, float right) {
        float startY, endY;
        // 剪切画布
        canvas.save();
        // Clipped 2 pixels inside the price area on every side.
        canvas.clipRect(klineRect.left + 2, klineRect.top + 2, klineRect.right
                - 2, (klineRect.top + klineHeight - 2));
        // Band values are mapped like prices, with the pixel offset truncated to an int.
        int bottomY = klineRect.top + klineHeight - 2;
        int index = stock.tickets.length - 1
                - offset;
        for (int i = 0; i < showLen
                && (index - i - 1) >= 0; i++) {
            // Each band skips a segment whose older value is 0 or less. The middle band is white,
            // the upper yellow and the lower magenta, matching the captions.
            if (stock.M_Boll[index - i - 1] > 0) {
                startY = bottomY
                        - (int) ((stock.M_Boll[index - i]
                        - minPrice) * priceZoom);
                endY = bottomY
                        - (int) ((stock.M_Boll[index - i
                        - 1] - minPrice) * priceZoom);
                paint.setColor(0xffffffff);
                canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0f,
                        startY, (right - (i + 1) * (cellWidth + dis) - cellWidth / 2.0f),
                        endY, paint);
            }
            if (stock.U_Boll[index - i - 1] > 0) {
                startY = bottomY
                        - (int) ((stock.U_Boll[index - i]
                        - minPrice) * priceZoom);
                endY = bottomY
                        - (int) ((stock.U_Boll[index - i
                        - 1] - minPrice) * priceZoom);
                paint.setColor(0xFFFFFF00);
                canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0f,
                        startY, (right - (i + 1) * (cellWidth + dis) - cellWidth / 2.0f),
                        endY, paint);
            }
            if (stock.L_Boll[index - i - 1] > 0) {
                startY = bottomY
                        - (int) ((stock.L_Boll[index - i]
                        - minPrice) * priceZoom);
                endY = bottomY
                        - (int) ((stock.L_Boll[index - i
                        - 1] - minPrice) * priceZoom);
                paint.setColor(0xffff00ff);
                canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0f,
                        startY, (right - (i + 1) * (cellWidth + dis) - cellWidth / 2.0f),
                        endY, paint);
            }

        }

        // 画指标线条值
        float pad = 5;
        // Captions show the values at index, each spaced by its measured width plus 5.
        tag = "BOLL: " + String.format("%.2f", stock.M_Boll[index]);
        paint.setColor(0xFFFFFFFF);
        canvas.drawText(tag, klineRect.left + pad, klineRect.top
                + paint.getTextSize(), paint);
        pad += paint.measureText(tag) + 5;
        tag = "UPPER: " + String.format("%.2f", stock.U_Boll[index]);
        paint.setColor(0xFFFFFF00);
        canvas.drawText(tag, klineRect.left + pad, klineRect.top
                + paint.getTextSize(), paint);
        pad += paint.measureText(tag) + 5;
        tag = "LOWER: " + String.format("%.2f", stock.L_Boll[index]);
        paint.setColor(0xffff00ff);
        canvas.drawText(tag, klineRect.left + pad, klineRect.top
                + paint.getTextSize(), paint);
        // 恢复画布
        canvas.restore();
    }

    /**
     * 画KDJ指标
     */
    private void draw_KDJ_Ind(Canvas canvas, float right) {
        // The clip runs from 2 pixels below the panel top down to indRect.bottom.
        float indZoom = indZooms[7];
        float startY, endY;
        int index = stock.tickets.length - 1
                - offset;
        // 剪切画布
        canvas.save();
        canvas.clipRect(indRect.left + 1, indRect.bottom - indHeight + 2,
                indRect.right, indRect.bottom);
        for (int i = 0; i < showLen
                && (index - i - 1) >= 0; i++) {
            // K
            if (stock.Kn[index - i - 1] > 0) {
                // K, D and J each skip a segment whose older value is 0 or less, so any
                // non-positive older value leaves a gap in that line.
                paint.setColor(0XFFFFFFFF);
                startY = indRect.bottom - stock.Kn[index - i]
                        * indZoom;
                endY = indRect.bottom - stock.Kn[index - i
                        - 1]
                        * indZoom;
                canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0f,
                        startY, (right - (i + 1) * (cellWidth + dis) - cellWidth / 2.0f),
                        endY, paint);
            }
            // D
            if (stock.Dn[index - i - 1] > 0) {
                paint.setColor(0XFFFFFF00);
                startY = indRect.bottom - stock.Dn[index - i]
                        * indZoom;
                endY = indRect.bottom - stock.Dn[index - i
                        - 1]
                        * indZoom;
                canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0f,
                        startY, (right - (i + 1) * (cellWidth + dis) - cellWidth / 2.0f),
                        endY, paint);
            }
            // J
            if (stock.Jn[index - i - 1] > 0) {
                paint.setColor(0XFFFF00FF);
                startY = indRect.bottom - stock.Jn[index - i]
                        * indZoom;
                endY = indRect.bottom - stock.Jn[index - i
                        - 1]
                        * indZoom;
                canvas.drawLine(right - (cellWidth + dis) * i - cellWidth / 2.0f,
                        startY, (right - (i + 1) * (cellWidth + dis) - cellWidth / 2.0f),
                        endY, paint);
            }
        }
        // 画Y轴
        paint.setColor(0xFF6D0B0A);
        paint.setPathEffect(effects);
        // Guides at 80, 50 and 20 on the panel zoom, labelled like the DMI guides.
        float y7 = indRect.bottom - 80 * indZoom;
        float y5 = indRect.bottom - 50 * indZoom;
        float y2 = indRect.bottom - 20 * indZoom;
        canvas.drawLine(indRect.left + 1, y7, indRect.right, y7, paint);
        canvas.drawLine(indRect.left + 1, y5, indRect.right, y5, paint);
        canvas.drawLine(indRect.left + 1, y2, indRect.right, y2, paint);
        paint.setPathEffect(null);
        paint.setColor(0xffcccccc);
        canvas.drawText("80", indRect.right - paint.measureText("80") - 2, 6 + y7,
                paint);
        canvas.drawText("50", indRect.right - paint.measureText("50") - 2, 6 + y5,
                paint);
        canvas.drawText("20", indRect.right - paint.measureText("20") - 2, 6 + y2,
                paint);
        // 画指标线条值
        float pad = 5;
        tag = "K: " + String.format("%.2f", stock.Kn[index]);
        paint.setColor(0xFFFFFFFF);
        canvas.drawText(tag, indRect.left + pad, indRect.bottom - indHeight
                + paint.getTextSize(), paint);
        pad += paint.measureText(tag) + 5;
        tag = "D: " + String.format("%.2f", stock.Dn[index]);
        paint.setColor(0xFFFFFF00);
        canvas.drawText(tag, indRect.left + pad, indRect.bottom - indHeight
                + paint.getTextSize(), paint);
        pad += paint.measureText(tag) + 5;
        tag = "J: " + String.format("%.2f", stock.Jn[index]);
        paint.setColor(0xffff00ff);
        canvas.drawText(tag, indRect.left + pad, indRect.bottom - indHeight
                + paint.getTextSize(), paint);
        // 恢复画布
        canvas.restore();
    }

    /**
     * Draws the crosshair and detail box for the cell that onTouchEvent chose. A negative curIndex
     * skips it.
     */
    private void drawTickDetail(Canvas canvas, float right) {
        if (stock == null || curIndex < 0)
            return;

        // 选中位置限制在可见范围内
        curIndex = curIndex >= showLen ? showLen - 1 : curIndex;
        final int size = stock.tickets.length;
        // Same cell-to-ticket rule as the candles: cell curIndex shows tickets[size - 1 - offset -
        // curIndex].
        int index = size - 1 - offset - curIndex;
        float bottomY = klineRect.bottom;
        // X is the cell centre. Y maps the open price from klineRect.bottom rather than from the
        // candles' bottomY, and the box is anchored there.
        float X = right - curIndex
                * (cellWidth + dis) - cellWidth / 2.0f;
        float Y = bottomY
                - (stock.tickets[index].open - minPrice)
                * priceZoom;
        float topX = X;
        float topY = Y;
        paint.setColor(0xFFD0D0D0);
        // The vertical line spans both the price area and the volume strip.
        canvas.drawLine(topX, klineRect.top, topX, volRect.bottom, paint);
        // The box normally opens to the right of X, but flips left when it would pass right. For
        // example, X 950, infoWidth 240, cellWidth 8 and right 990 give topX 702, so the box spans
        // 706 to 946 and ends half a cell left of X.
        if ((topX + infoWidth) > right) {
            topX = X - infoWidth - cellWidth;
        }

        // Likewise the box moves above Y when its bottom would pass volRect.bottom.
        if ((topY + infoHeight) > volRect.bottom) {
            topY = Y - infoHeight;
        }
        // Black fill first, then a grey outline drawn over it.
        paint.setColor(0xff000000);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(topX + cellWidth / 2, topY, topX + cellWidth / 2
                + infoWidth, topY + infoHeight, paint);
        paint.setColor(0xFFD0D0D0);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(topX + cellWidth / 2, topY, topX + cellWidth / 2
                + infoWidth, topY + infoHeight, paint);
        paint.setStyle(Paint.Style.FILL);

        paint.setTextSize(FontSize12);
        String date = String.valueOf(stock.tickets[index].date);
        // Joins the first four characters, the next two and the rest with slashes. The date string
        // must have at least six characters or substring throws.
        String time = date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(6);
        paint.setColor(0xFFD0D0D0);
        canvas.drawText(time, topX + cellWidth / 2 + 3, topY + 2 + FontSize12,
                paint);
        // Text colour follows the move: red when close is above open, green when below, white when
        // equal. Rows step down by infoHeight / 6, with the date in row 0 and open, high, low,
        // close and volume in rows 1 to 5.
        if (stock.tickets[index].open < stock.tickets[index].close) {
            paint.setColor(0xffff0000);
            canvas.drawText(
                    "开: " + String.format("%.2f", stock.tickets[index].open),
                    topX + cellWidth / 2 + 3, topY + 2 + FontSize12 + infoHeight
                            / 6, paint);
            canvas.drawText(
                    "高: " + String.format("%.2f", stock.tickets[index].high),
                    topX + cellWidth / 2 + 3, topY + 2 + FontSize12
                            + infoHeight * 2 / 6, paint);
            canvas.drawText(
                    "低: " + String.format("%.2f", stock.tickets[index].low),
                    topX + cellWidth / 2 + 4, topY + 2 + FontSize12
                            + infoHeight * 3 / 6, paint);
            canvas.drawText("收: "
                            + String.format("%.2f", stock.tickets[index].close),
                    topX + cellWidth / 2 + 3, topY + 2 + FontSize12
                            + infoHeight * 4 / 6, paint);
            // Volume is divided by 10000 and suffixed with 万 (ten thousand). For example, share
            // 1234567 prints 123.46万.
            canvas.drawText(
                    "量: "
                            + String.format("%.2f",
                            (stock.tickets[index].share / 10000f))
                            + "万", topX + cellWidth / 2 + 3, topY + 2
                            + FontSize12 + infoHeight * 5 / 6, paint);
        } else if (stock.tickets[index].open > stock.tickets[index].close) {
            paint.setColor(0xff00ff00);
            canvas.drawText(
                    "开: " + String.format("%.2f", stock.tickets[index].open),
                    topX + cellWidth / 2 + 3, topY + 2 + FontSize12 + infoHeight
                            / 6, paint);
            canvas.drawText(
                    "高: " + String.format("%.2f", stock.tickets[index].high),
                    topX + cellWidth / 2 + 3, topY + 2 + FontSize12
                            + infoHeight * 2 / 6, paint);
            canvas.drawText(
                    "低: " + String.format("%.2f", stock.tickets[index].low),
                    topX + cellWidth / 2 + 4, topY + 2 + FontSize12
                            + infoHeight * 3 / 6, paint);
            canvas.drawText("收: "
                            + String.format("%.2f", stock.tickets[index].close),
                    topX + cellWidth / 2 + 3, topY + 2 + FontSize12
                            + infoHeight * 4 / 6, paint);
            canvas.drawText(
                    "量: "
                            + String.format("%.2f",
                            (stock.tickets[index].share / 10000f))
                            + "万", topX + cellWidth / 2 + 3, topY + 2
                            + FontSize12 + infoHeight * 5 / 6, paint);
        } else {
            paint.setColor(0xffffffff);
            canvas.drawText(
                    "开: " + String.format("%.2f", stock.tickets[index].open),
                    topX + cellWidth / 2 + 3, topY + 2 + FontSize12 + infoHeight
                            / 6, paint);
            canvas.drawText(
                    "高: " + String.format("%.2f", stock.tickets[index].high),
                    topX + cellWidth / 2 + 3, topY + 2 + FontSize12
                            + infoHeight * 2 / 6, paint);
            canvas.drawText(
                    "低: " + String.format("%.2f", stock.tickets[index].low),
                    topX + cellWidth / 2 + 4, topY + 2 + FontSize12
                            + infoHeight * 3 / 6, paint);
            canvas.drawText("收: "
                            + String.format("%.2f", stock.tickets[index].close),
                    topX + cellWidth / 2 + 3, topY + 2 + FontSize12
                            + infoHeight * 4 / 6, paint);
            canvas.drawText(
                    "量: "
                            + String.format("%.2f",
                            (stock.tickets[index].share / 10000f))
                            + "万", topX + cellWidth / 2 + 3, topY + 2
                            + FontSize12 + infoHeight * 5 / 6, paint);
        }
    }
}
