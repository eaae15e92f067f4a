/*
 * Abstract candlestick chart view that holds a list of historical tickets, an offset counted back
 * from the newest ticket, and scale factors derived from the visible window. Each data-changing
 * entry point (setDataSource, next, setRealtime, setRealtimeWeek) calls checkMinAndMax. That
 * method scans the visible tickets backwards, collects the price, volume and indicator extremes,
 * turns them into pixels-per-unit zooms and then redraws. repaint locks a canvas from holder,
 * clears it, draws the grid and the price and volume scales, and then hands the canvas to the
 * subclass paint(). One Paint object is shared by every drawing step, so each step sets its own
 * color, style and path effect before drawing.
 */
package com.norvoto.app.ui.views.realtime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.telvavan.app.lib.utils.DensityUtils;
import com.norvoto.app.stock.StockRequest;
import com.norvoto.app.stock.elements.StockElement;
import com.norvoto.app.stock.elements.StockHisObject;
import com.norvoto.app.stock.elements.TicketElement;

/**
 * @description: 日线绘制
 */
public abstract class KlineControlView extends KlineBaseView {

    //数据源
    protected StockHisObject stock;
    protected StockRequest request;
    /**
     * Offset counts tickets back from the newest one, so 0 shows the latest ticket at the right
     * edge.
     */
    protected int offset;  //偏移量

    /**
     * -1 is the value restored by the constructor, by reset() and by both realtime setters.
     */
    protected int curIndex;

    protected boolean review;//是否是复盘
    protected boolean neuron;//神经网络操作
    protected boolean drawIndex; //是否绘制指标
    /**
     * Number of tickets in the visible window, set by checkMinAndMax as min(maxLen, ticket count -
     * offset).
     */
    protected int showLen;//可以显示的长度
    protected boolean isRobot = false;//选股机器人操作

    //绘制参数===============================
    protected float maxPrice;
    protected float minPrice;
    protected float maxShare;
    /**
     * Indexed directly by the indicator type codes from StockRequest.indexs, so those codes must
     * stay within 0..7.
     */
    protected float[] maxInds = new float[8];

    /**
     * Pixels per price unit; indZooms below likewise hold pixels per indicator unit for each type
     * code.
     */
    protected float priceZoom; //收盘价缩放指数
    protected float shareZoom; //交易量缩放指数
    protected float[] indZooms = new float[8];

    /**
     * Dash pattern of 3 on and 3 off with phase 1, applied only to the grid lines in drawTable.
     */
    protected PathEffect effects = new DashPathEffect(new float[]{3, 3, 3, 3},
            1);
    protected Paint paint = new Paint();

    protected String startDate = "";//开始计算的日期
    protected String endDate = "";//结束日期
    //绘制参数===============================


    public KlineControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        offset = 0;
        curIndex = -1;
        // 画笔宽度
        paint.setStrokeWidth(DensityUtils.dip2px(context, 1));
        review = false;
        neuron = false;
        drawIndex = false;
        isRobot = false;
        startDate = "";
        endDate = "";

        reset();
    }

    protected void reset() {
        offset = 0;
        curIndex = -1;
        maxPrice = 0f;  //最大成交价格
        maxShare = 0f;  //最大成交股数
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return this.offset;
    }

    /**
     * Maps offset to a list index, e.g. 10 tickets with offset 3 gives index 6; an offset at or
     * beyond the size returns null.
     */
    public TicketElement getCurrent() {
        if (stock == null) {
            return null;
        }
        int index = stock.tickets.size() - 1 - offset;
        if (index < 0) {
            return null;
        }
        return stock.tickets.get(index);
    }

    /**
     * These setters only redraw; they do not recompute ranges, because the visible window is
     * unchanged.
     */
    public void setCurIndex(int curIndex) {
        this.curIndex = curIndex;
        repaint();
    }

    public void setReview(boolean review) {
        this.review = review;
        repaint();
    }

    public void setChooseDays(int day) {
        chooseDay = day;
        repaint();
    }

    public StockHisObject getDataSource() {
        return this.stock;
    }

    //设置数据源
    public void setDataSource(StockHisObject stock, StockRequest request) {
        this.stock = stock;
        this.request = request;

        this.checkMinAndMax();
    }

    //下一步
    public boolean next() {
        try {
            if (offset <= 0) {
                return false;
            }
            offset -= 1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            this.checkMinAndMax();
            this.repaint();
        }
        return true;
    }

    /**
     * 设置实时行情
     */
    public void setRealtime(StockElement stockElement) {
        if (stock == null) {
            return;
        }

        if (stock.tickets.size() == 0) {
            return;
        }

        // The last ticket's date has its "-" and "/" removed before comparison, so the quote date
        // is expected as bare digits. A match overwrites that ticket's OHLCV in place; otherwise a
        // new ticket is appended.
        TicketElement tk = stock.tickets.get(stock.tickets.size() - 1);
        if (tk.date.replace("-", "").replace("/", "").equalsIgnoreCase(stockElement.date)) {
            tk.open = stockElement.open;
            tk.high = stockElement.high;
            tk.low = stockElement.low;
            tk.close = stockElement.close;
            tk.volume = stockElement.volume;

        } else {
            TicketElement hq = new TicketElement();
            hq.open = stockElement.open;
            hq.high = stockElement.high;
            hq.low = stockElement.low;
            hq.close = stockElement.close;
            hq.volume = stockElement.volume;


            //构建日期
            String strDate = stockElement.date.substring(0, 4) + "/" + stockElement.date.substring(4, 6) + "/" + stockElement.date.substring(6);
            hq.date = strDate;

            stock.tickets.add(hq);
        }

        curIndex = -1;
        this.checkMinAndMax();
        this.repaint();
    }


    /**
     * 实时周线行情处理
     *
     * @param stockElement
     * @param tempVolume
     */
    public void setRealtimeWeek(StockElement stockElement, float tempVolume) {
        if (stock == null) {
            return;
        }

        if (stock.tickets.size() == 0) {
            return;
        }

        //如果交易日已经是当周
        TicketElement tk = stock.tickets.get(stock.tickets.size() - 1);
        if (tk.date.replace("-", "").replace("/", "").equalsIgnoreCase(stockElement.date)) {
            if (tk.high < stockElement.high) {
                tk.high = stockElement.high;
            }

            if (tk.low > stockElement.low) {
                tk.low = stockElement.low;
            }

            // The stored date takes the quote's undelimited form, which still matches the
            // separator-stripped comparison on the next call.
            tk.date = stockElement.date;
            tk.close = stockElement.close;
            tk.volume += tempVolume;
        }

        curIndex = -1;
        this.checkMinAndMax();
        this.repaint();
    }

    public void setRobot(boolean isRobot) {
        this.isRobot = isRobot;
        this.repaint();
    }

    public void setNeuron(boolean neuron) {
        this.neuron = neuron; //打开操作
        this.repaint();
    }

    public void setDrawIndex(boolean drawIndex) {
        this.drawIndex = drawIndex;
        this.repaint();
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
        // Dashes become slashes to match the "yyyy/MM/dd" ticket date format.
        this.startDate = startDate.replace("-", "/");
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
        this.endDate = endDate.replace("-", "/");
    }

    @Override
    protected void checkMinAndMax() {
        if (stock == null) {
            this.repaint();
            return;
        }

        int len = stock.tickets.size();
        // The window starts at the ticket that offset selects and extends backwards; a negative
        // start returns without recomputing or redrawing.
        int startIndex = len - 1 - this.offset;

        if (startIndex < 0) {
            return;
        }

        //初始化值
        TicketElement tk = stock.tickets.get(startIndex);
        maxPrice = tk.high;
        minPrice = tk.low;
        maxShare = tk.volume;

        // Seeding with -1000 lets any real maximum replace it; type codes not handled in the
        // switch keep -1000.
        for (int i = 0; i < this.maxInds.length; i++) {
            this.maxInds[i] = -1000f;
        }

        // Capping by len - offset keeps startIndex - i at or above 0. E.g. 100 tickets, offset 10
        // and maxLen 60 give start 89 and 60 tickets, covering indices 89 down to 30.
        showLen = Math.min(this.maxLen, len - this.offset);
        for (int i = 0; i < showLen; i++) {
            TicketElement element = stock.tickets.get(startIndex - i);
            this.maxPrice = Math.max(element.high, this.maxPrice);
            this.minPrice = Math.min(element.low, this.minPrice);
            this.maxShare = Math.max(element.volume, this.maxShare);

            //同步计算指标最大值
            for (int j = 0; j < StockRequest.indexs.length; j++) {
                int intType = StockRequest.indexs[j];
                switch (intType) {
                    case 2: //dif指标
                        // Uses the magnitude so that large negative DIF values also widen the
                        // range.
                        float absDif = Math.abs(element.DIF);
                        this.maxInds[intType] = Math.max(absDif, maxInds[intType]);
                        break;

                    case 3:
                        // Types 3 and 4 use a fixed range of 100 instead of scanning values.
                        this.maxInds[intType] = 100f;
                        break;

                    case 4:
                        this.maxInds[intType] = 100f;
                        break;

                    case 7: //jn指标
                        // Unlike DIF, Jn uses its raw value, so negative values do not raise the
                        // maximum.
                        this.maxInds[intType] = Math.max(element.Jn, this.maxInds[intType]);
                        break;
                }
            }
        }

        //k线高度 -  文字高度 / (maxPrice - minPrice)
        this.priceZoom = (this.klineHeight - txtHeight) / (maxPrice - minPrice);
        // Same idea for volume, measured from zero up to maxShare.
        this.shareZoom = (this.volHeight - txtHeight) / maxShare;
        for (int i = 0; i < maxInds.length; i++) {
            this.indZooms[i] = this.indHeight / this.maxInds[i];
        }

        this.repaint();
    }

    @Override
    synchronized public void repaint() {
        // synchronized serializes redraws triggered by the various setters; a null canvas skips
        // drawing, and finally posts the canvas even if a drawing step throws.
        Canvas canvas = this.holder.lockCanvas();
        if (canvas != null) {
            try {
                canvas.drawColor(0xFF191B25);
                this.drawTable(canvas);
                this.drawPrice(canvas);
                this.paint(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    //绘制网格
    private void drawTable(Canvas canvas) {
        // Grid spacing: the kline area below the text strip is split into five bands.
        float unit = (this.klineHeight - txtHeight) / 5;
        paint.setColor(0xAA5B5B5B);
        paint.setStyle(Paint.Style.STROKE);
        //绘制矩形
        canvas.drawRect(this.klineRect, paint);
        canvas.drawRect(this.volRect, paint);
        canvas.drawRect(this.indRect, paint);
        canvas.drawRect(this.dateRect, paint);

        //绘制选中天数区域
        paint.setColor(0x26AAA3FF);
        paint.setStyle(Paint.Style.FILL);
        if (chooseDay != 0) {
            // Highlights the last chooseDay + 1 cells ending rightPad from the kline area's right
            // edge; e.g. cellWidth 8, dis 2 and chooseDay 5 give a 60 px wide band.
            this.klineSimilarRect = new Rect((int) (this.klineRect.width() - this.rightPad - (cellWidth + dis) * (this.chooseDay + 1)),
                    txtHeight,
                    this.klineRect.width() - this.rightPad,
                    this.klineHeight);
            canvas.drawRect(this.klineSimilarRect, paint);
        }

        paint.setColor(0x885B5B5B);
        paint.setPathEffect(effects);

        //绘制横线
        for (int i = 0; i < 5; i++) {
            canvas.drawLine(this.klineRect.left + 1, this.klineRect.top + unit * i + txtHeight,
                    this.klineRect.right - 2, this.klineRect.top + unit * i + txtHeight,
                    paint);
        }

        // Three volume lines: at the bottom, halfway up, and at the top of the scaled volume
        // height.
        for (int i = 0; i < 3; i++) {
            canvas.drawLine(this.volRect.left + 1, this.volRect.bottom - (this.volHeight - txtHeight) * i / 2,
                    this.volRect.right - 1, this.volRect.bottom - (this.volHeight - txtHeight) * i / 2,
                    paint);
        }
        // Cleared so later users of the shared paint draw solid lines.
        paint.setPathEffect(null);
    }

    //绘制提示历史价格信息
    private void drawPrice(Canvas canvas) {
        //根据最大最小价格绘制刻度尺
        //k线图刻度
        float unitV = (this.maxPrice - this.minPrice) / 5f;
        float unitH = (this.klineHeight - txtHeight) / 5;

        paint.setColor(0xFFB1B1B1);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < 5; i++) {

            paint.setTextSize(FontSize12);
            String v = String.format("%.2f", this.maxPrice - unitV * i);

            float top = this.klineRect.top + unitH * i + txtHeight + FontSize12;
            canvas.drawText(v,
                    this.klineRect.right - paint.measureText(v) - 5,
                    top,
                    paint);
        }

        String maxV = String.format("%.2f", minPrice);
        canvas.drawText(maxV, this.klineRect.right - paint.measureText(maxV) - 5, this.klineRect.bottom - 5, paint);

        //画笔颜色
        paint.setColor(0xFFFFC125);
        //交易股数
        String vol = String.format("%.0f", maxShare / 100);
        canvas.drawText(vol, this.volRect.right - paint.measureText(vol) - 5, this.volRect.top + txtHeight, paint);
        canvas.drawText("x100", this.volRect.right - paint.measureText("x100") - 5, this.volRect.bottom - 5, paint);
    }

    /**
     * Fills an area with the same color repaint clears to, so subclasses can blank a region.
     */
    protected void drawBgRect(Canvas canvas, float l, float t, float r, float b) {
        this.paint.setColor(0xFF191B25);
        this.paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(l, t, r, b, paint);
    }

    /**
     * Called last in repaint, after the grid and scales, on the same locked canvas.
     */
    abstract protected void paint(Canvas canvas);

}
