/*
 * Holds a daily price series and a scroll offset, and draws the chart frame shared by subclasses.
 * Each change to the data, the offset or the latest bar runs checkMinAndMax, then repaint.
 * checkMinAndMax scans the visible window of bars for price and volume extremes and turns them
 * into pixel-per-unit scales. repaint draws the white background, dashed grid and axis labels,
 * then calls the subclass paint. offset counts how many of the newest bars are scrolled off the
 * right edge.
 */
package com.seldelor.app.ui.view.klinewhite2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.AttributeSet;

import com.telvavan.app.lib.utils.DensityUtils;
import com.seldelor.app.elements.TicketElement;
import com.seldelor.app.stock.SMapRequest;
import com.seldelor.app.stock.StockHisDayData;

public abstract class KlineControlView extends KlineBaseView {
    protected StockHisDayData stock;
    protected int offset = 0;
    protected int curIndex = -1;
    protected String startDate = "";
    protected String endDate = "";
    protected String areaSDate, areaEDate;
    protected float minPrice;
    protected float maxPrice;
    protected float maxShare;
    protected float[] maxInds = new float[8];
    protected float[] indZooms = new float[8];
    protected float priceZoom;
    protected float shareZoom;
    protected int showLen;
    protected PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
    protected Paint paint = new Paint();
    protected SMapRequest mTask;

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

    public void setStartDate(String date) {
        startDate = date;
    }

    public void setAreaDate(String sDate, String eDate) {
        areaSDate = sDate;
        areaEDate = eDate;
        startDate = sDate;
        endDate = eDate;
        repaint();
    }

    public void setEndDate(String date) {
        endDate = date;
        System.out.println("*************************************" + date);
    }

    /**
     * Returns the bar at the right edge of the view; with offset 0 it is the last ticket.
     */
    public TicketElement getCurrent() {
        int index = stock.tickets.length - 1 - offset;
        return stock.tickets[index];
    }

    /**
     * Overwrites the newest bar's prices and volume in place with the live values, clears
     * curIndex, then refreshes scales and drawing; before a data source is set it does nothing.
     */
    public void setRealtime(TicketElement el) {
        if (stock != null) {
            TicketElement ticketEl = stock.tickets[stock.tickets.length - 1];
            ticketEl.open = el.open;
            ticketEl.high = el.high;
            ticketEl.low = el.low;
            ticketEl.close = el.close;
            ticketEl.share = el.share;
            curIndex = -1;
            checkMinAndMax();
            repaint();
        }
    }

    public StockHisDayData getDataSource() {
        return stock;
    }

    public void setDataSource(SMapRequest task, StockHisDayData map) {
        this.mTask = task;
        this.stock = map;
        checkMinAndMax();
        repaint();
    }

    /**
     * Scrolls one bar toward the newest data and returns false once offset is 0. The finally block
     * recomputes and repaints on every call, the false case included.
     */
    public boolean next() {
        try {
            if (offset <= 0)
                return false;
            offset -= 1;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            checkMinAndMax();
            repaint();
        }
    }

    @Override
    protected void checkMinAndMax() {
        if (stock != null) {
            int size = stock.tickets.length;
            // Seeds the extremes from the rightmost visible bar before the scan widens them.
            maxPrice = stock.tickets[size - 1 - offset].high;
            minPrice = stock.tickets[size - 1 - offset].low;
            maxShare = stock.tickets[size - 1 - offset].share;
            for (int i = 0; i < maxInds.length; i++) {
                maxInds[i] = -1000;
            }
            // showLen is capped by the bars left of the offset: with 300 bars, offset 10 and
            // maxLen 135 it is 135, covering indices 289 down to 155; with 100 bars it is 90,
            // reaching index 0.
            showLen = maxLen > (size - offset) ? (size - offset) : maxLen;
            for (int i = 0; i < showLen; i++) {
                TicketElement tick = stock.tickets[size - 1 - offset - i];
                maxPrice = Math.max(tick.high, maxPrice);
                minPrice = Math.min(tick.low, minPrice);
                maxShare = Math.max(tick.share, maxShare);
            }
            // Pixels per price unit and per volume unit; the top txtHeight of each area stays free
            // for labels.
            priceZoom = (klineHeight - txtHeight) / (maxPrice - minPrice);
            shareZoom = (volHeight - txtHeight) / maxShare;
        }
    }

    abstract protected void paint(Canvas canvas);

    @Override
    synchronized public void repaint() {
        // lockCanvas gives null while the surface is not ready, and then nothing is drawn;
        // unlocking in finally posts and releases the canvas even if a draw step throws.
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            try {
                canvas.drawColor(Color.WHITE);
                drawTable(canvas);
                drawPrice(canvas);
                paint(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    private void drawTable(Canvas canvas) {
        // Integer division: with klineHeight 398 and txtHeight 15, each grid row is 383 / 5 = 76
        // pixels.
        float cellHeight = (klineHeight - txtHeight) / 5;
        paint.setColor(0xFFABABAB);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(klineRect, paint);
        canvas.drawRect(volRect, paint);
        paint.setColor(0xFFABABAB);
        // The grid lines are dashed; the effect is cleared at the end so later drawing with the
        // shared paint is solid.
        paint.setPathEffect(effects);
        for (int i = 0; i < 5; i++) {
            canvas.drawLine(klineRect.left + 1,
                    klineRect.top + i * cellHeight + txtHeight,
                    klineRect.right - 2,
                    klineRect.top + i * cellHeight + txtHeight, paint);
        }
        // Volume lines at the bottom, the middle and the top of the plotted volume range.
        for (int i = 0; i < 3; i++) {
            canvas.drawLine(volRect.left + 1,
                    volRect.bottom - (volHeight - txtHeight) * i / 2,
                    volRect.right - 1,
                    volRect.bottom - (volHeight - txtHeight) * i / 2, paint);
        }
        paint.setPathEffect(null);
    }

    private void drawPrice(Canvas canvas) {
        float cha = (maxPrice - minPrice) / 5;
        float cellHeight = (klineHeight - txtHeight) / 5;
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < 6; i++) {
            paint.setTextSize(FontSize12);
            // Six labels step down from maxPrice by a fifth of the range, each set just above its
            // grid line and right-aligned 5px from the edge.
            String value = String.format("%.2f", maxPrice - i * cha);
            canvas.drawText(value, klineRect.right - paint.measureText(value) - 5,
                    klineRect.top + i * cellHeight + txtHeight - 5, paint);
        }
        // volume axis labels, in units of 100
        cellHeight = (volHeight - txtHeight) / 2;
        for (int i = 1; i < 3; i++) {
            paint.setTextSize(FontSize12);
            // Labels maxShare at the top line and half of it at the middle line.
            String value = String.format("%.0f", maxShare / i / 100);
            canvas.drawText(value, volRect.right - paint.measureText(value) - 5,
                    volRect.top + (i - 1) * cellHeight + txtHeight - 5, paint);
        }
        canvas.drawText("x100", volRect.right - paint.measureText("x100") - 5, volRect.bottom - 5, paint);
    }
}
