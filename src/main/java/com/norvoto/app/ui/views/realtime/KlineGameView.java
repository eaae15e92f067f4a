/*
 * Draws a candlestick chart with volume bars, price-area and lower-pane indicator lines, their
 * text legends and a crosshair info box, and turns touches into bar selection, horizontal
 * scrolling and pinch zoom. drawContent computes rightX, the right edge of the newest visible
 * slot, and then calls drawMainChart, which paints candles right to left from list index
 * bars.size()-1-offset, then volume bars, then the indicator lines chosen by
 * IndicatorConfig.pairIndices. drawTooltip then draws either the legends for the newest visible
 * bar or a crosshair, info box and legends for the bar at curIndex. Every step mutates one shared
 * paint (colour, style, path effect, text size), so the order of calls decides how later drawing
 * looks. onTouchEvent sets curIndex and touchMode and changes offset or zoomIndex through
 * scrollForward, scrollBack, zoomIn and zoomOut, each of which ends by calling applyZoom.
 */
package com.norvoto.app.ui.views.realtime;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.chart.data.DailyBar;
import app.chart.view.ChartColors;
import app.chart.view.BaseChartView;
import app.chart.view.StockChartView;
import app.config.MarketConfig;
import app.indicator.IndicatorConfig;
import app.toolkit.DensityUtils;

import com.dorsalin.game.engine.ui.client.R;

/**
 * All geometry comes from inherited fields. Slot i counts leftward from rightX: it spans rightX -
 * i*(itemWidth+spacing) - itemWidth to rightX - i*(itemWidth+spacing), and its centre is
 * itemWidth/2 left of its right edge. Example: rightX 1000, itemWidth 10, spacing 2 puts slot 3 at
 * 954..964 with its centre at 959.
 */
public class KlineGameView extends StockChartView {

    /**
     * X of the last ACTION_DOWN. In review mode it is reset to the current x after each scroll
     * step, so drag distance is measured from the last step and not from the first touch.
     */
    public float touchStartX = 0f;
    /**
     * Flag of the bar one position older than the candle being drawn. drawMainChart sets it before
     * each candle, and drawCandle compares it with the current bar's flag to decide whether a
     * marker bitmap goes on that candle.
     */
    public float lastChange = 0f;

    /**
     * Marker bitmaps decoded once in the constructor, with the resource pair chosen by market
     * type. drawCandle puts upBitmap above the high, while drawCandleSimple puts both of them
     * below the low.
     */
    public Bitmap upBitmap;
    public Bitmap downBitmap;
    /**
     * Drawn above the high by drawCandleSimple when bar.status is 1 (downSBitmap) or -1
     * (upSBitmap).
     */
    public Bitmap upSBitmap;
    public Bitmap downSBitmap;

    /**
     * Holds dp in the initializer and pixels after the constructor runs. It is the gap between a
     * marker bitmap and the wick end it sits against.
     */
    public int bitmapOffset = 10;

    /**
     * Size of the crosshair info box, converted from dp to px in the constructor. drawTooltip
     * moves the box left or up when it would run past rightX or volumeRect.bottom.
     */
    public int tooltipWidth = 100;
    public int tooltipHeight = 100;
    /**
     * Pixel change in two-finger span needed for one zoom step. Half of it is the minimum starting
     * span for a second finger to switch into pinch mode.
     */
    public int zoomThreshold = 40;

    /**
     * Scratch string shared by every legend method. After a frame it holds only the last label
     * drawn.
     */
    public String indicatorText;
    public int touchMode = 0; // 0: 无, 1: 单指, 2: 双指
    /**
     * Finger span at ACTION_POINTER_DOWN. It is replaced by the current span after each zoom step.
     */
    public float pinchStartSpan;

    /**
     * Each of the four size fields is converted from dp to pixels exactly once per instance, so
     * code that reads them later always sees pixels. All four bitmaps are decoded here, before any
     * drawing can happen.
     */
    public KlineGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bitmapOffset = DensityUtils.dpToPx(context,bitmapOffset); //点偏移量
        tooltipWidth = DensityUtils.dpToPx(context,tooltipWidth); //点击出现对话框宽
        tooltipHeight = DensityUtils.dpToPx(context,tooltipHeight); //点击出现对话框高
        zoomThreshold = DensityUtils.dpToPx(context,zoomThreshold); //两指缩放阀值

        // equals is called on MarketConfig.marketType, so it must be non-null when the view is
        // built. Any value other than "US" takes the second resource pair.
        if (MarketConfig.marketType.equals("US")){
            upBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.sell_point_us);
            downBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.buy_point_us);
        }else {
            upBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.sell_point);
            downBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.buy_point);
        }

        upSBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.system_sell);
        downSBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.system_buy);
    }

    /**
     * Moves the window toward newer bars by lowering offset by count, with the floor at 0.
     * Example: offset 3 and count 5 gives -2, which is clamped to 0. The change only happens when
     * there are more bars than visibleCount or the view is already scrolled. applyZoom runs
     * afterwards either way.
     */
    public final void scrollBack(int count) {
        if (dataSource.bars.size() > visibleCount || offset > 0) {
            offset -= count;
            offset = offset < 0 ? 0 : offset;
        }
        applyZoom(zoomIndex);
    }

    /**
     * Moves the window toward older bars, capping offset at bars.size() - visibleCount so the
     * oldest bar stays at the left edge. Example: size 200, visibleCount 60, offset 130 and count
     * 20 gives 150, which is capped to 140. When all bars fit, offset is forced to 0.
     */
    public final void scrollForward(int count) {
        if (dataSource.bars.size() > visibleCount) {
            offset += count;
            if ((offset >= dataSource.bars.size() - visibleCount) && offset > 0) {
                offset = dataSource.bars.size() - visibleCount;
            }
        } else {
            offset = 0;
        }
        applyZoom(zoomIndex);
    }



    /**
     * A null dataSource draws nothing. The main chart is painted before the tooltip so the
     * crosshair and info box sit on top of the candles.
     */
    @Override
    public void drawContent(Canvas canvas) {
        if (dataSource == null) return;
        // rightX is one full slot plus rightPadding in from the grid's right edge. Example:
        // gridRect.right 1080, itemWidth 10, spacing 2, rightPadding 20 gives 1048.
        float rightX = gridRect.right - (itemWidth + spacing) - rightPadding;
        drawMainChart(canvas, rightX);
        drawTooltip(canvas, rightX);
    }

    /**
     * Always draws the volume legend, then one legend per entry of pairIndices in array order.
     * Codes outside 1..7 are ignored and a repeated code draws twice. The MA, SAR and BOLL legends
     * share the top-left of gridRect, and MACD, RSI, DMI and KDJ share the label row at
     * macdRect.bottom - gap, so two selected codes in one group draw over each other.
     */
    public final void drawIndicators(Canvas canvas,DailyBar bar) {
        drawVolume(canvas,bar);
        for (int i = 0; i < IndicatorConfig.pairIndices.length; i++) {
            int index = IndicatorConfig.pairIndices[i];
            switch (index) {
                case 1:
                    drawMa(canvas,bar);
                    break;
                case 2:
                    drawMacd(canvas,bar);
                    break;
                case 3:
                    drawRsi(canvas,bar);
                    break;
                case 4:
                    drawDmi(canvas,bar);
                    break;
                case 5:
                    drawSar(canvas,bar);
                    break;
                case 6:
                    drawBoll(canvas,bar);
                    break;
                case 7:
                    drawKdj(canvas,bar);
                    break;
            }
        }
    }

    /**
     * Volume is formatted with no decimals. Its baseline is one text size below volumeRect.top, so
     * the text hangs inside the volume area.
     */
    public final void drawVolume(Canvas canvas,DailyBar bar) {
        paint.setColor(0xFFFFC125);
        paint.setStyle(Paint.Style.FILL);
        String volumeText = " VOL:" + String.format("%.0f", bar.volume);
        canvas.drawText(volumeText, volumeRect.left, volumeRect.top + paint.getTextSize(), paint);
    }

    /**
     * Each label is drawn only when its period is above 0. The values come from bar.dif, bar.dea,
     * bar.macd and bar.kValue in that order, the same fields drawMaLines plots. x starts at 0, so
     * if the first period is 0, the second label begins at gridRect.left + 10.
     */
    public final void drawMa(Canvas canvas,DailyBar bar) {
        float x = 0;
        if (code.maPeriods[0] > 0) {
            indicatorText = "MA" + code.maPeriods[0] + ":" + String.format("%.2f", bar.dif);
            paint.setColor(0xFFDDDDDD);
            canvas.drawText(indicatorText, gridRect.left + 10, gridRect.top + paint.getTextSize(), paint);
            x = 10 + paint.measureText(indicatorText);
        }
        if (code.maPeriods[1] > 0) {
            indicatorText = "MA" + code.maPeriods[1] + ":" + String.format("%.2f", bar.dea);
            paint.setColor(0xFFFFD700);
            // Each label starts 10 px after the measured width of the label before it.
            x += 10;
            canvas.drawText(indicatorText, gridRect.left + x, gridRect.top + paint.getTextSize(), paint);
            x += paint.measureText(indicatorText);
        }
        if (code.maPeriods[2] > 0) {
            indicatorText = "MA" + code.maPeriods[2] + ":" + String.format("%.2f", bar.macd);
            paint.setColor(0xFFFF00FF);
            x += 10;
            canvas.drawText(indicatorText, gridRect.left + x, gridRect.top + paint.getTextSize(), paint);
            x += paint.measureText(indicatorText);
        }
        if (code.maPeriods[3] > 0) {
            indicatorText = "MA" + code.maPeriods[3] + ":" + String.format("%.2f", bar.kValue);
            paint.setColor(0xFF458B00);
            x += 10;
            canvas.drawText(indicatorText, gridRect.left + x, gridRect.top + paint.getTextSize(), paint);
        }
    }

    /**
     * All three labels are always drawn, using ma5, amplitude and ma10 in the colours
     * drawBollLines uses for the same fields. x is reset to the first label's width plus 10,
     * ignoring the initial 5, and then grows by the second width plus 5.
     */
    public final void drawBoll(Canvas canvas,DailyBar bar) {
        float x = 5;
        indicatorText = "BOLL" + ":" + String.format("%.2f", bar.ma5);
        paint.setColor(0xFFFFFFFF);
        canvas.drawText(indicatorText, gridRect.left + x, gridRect.top + paint.getTextSize(), paint);
        x = paint.measureText(indicatorText) + 10;
        indicatorText = "UPPER" + ":" + String.format("%.2f", bar.amplitude);
        paint.setColor(0xFFFFC125);
        canvas.drawText(indicatorText, gridRect.left + x, gridRect.top + paint.getTextSize(), paint);
        x += paint.measureText(indicatorText) + 5;
        indicatorText = "LOWER" + ":" + String.format("%.2f", bar.ma10);
        paint.setColor(0xFFFF00FF);
        canvas.drawText(indicatorText, gridRect.left + x, gridRect.top + paint.getTextSize(), paint);
    }

    /**
     * Labels sit on the row at macdRect.bottom - gap plus one text size. x is truncated to int
     * after each step, so every label starts on a whole pixel. DIF reads jValue and DEA reads
     * macdSignal, matching the lines in drawMacdLines.
     */
    public final void drawMacd(Canvas canvas,DailyBar bar) {
        float x =  5;
        indicatorText = "MACD(12,26,9)";
        paint.setColor(0xFFD0D0D0);
        canvas.drawText(indicatorText, macdRect.left + x, macdRect.bottom - gap + paint.getTextSize(), paint);
        x = (int) (x + paint.measureText(indicatorText) + 5);
        indicatorText = "DIF:" + String.format("%.2f", bar.jValue);
        paint.setColor(0xFFDDDDDD);
        canvas.drawText(indicatorText, macdRect.left + x, macdRect.bottom - gap + paint.getTextSize(), paint);
        x = (int) (x + paint.measureText(indicatorText) + 5);
        indicatorText = "DEA:" + String.format("%.2f", bar.macdSignal);
        paint.setColor(0xFFFFD700);
        canvas.drawText(indicatorText, macdRect.left + x, macdRect.bottom - gap + paint.getTextSize(), paint);
        x = (int) (x + paint.measureText(indicatorText) + 5);
        // The legend shows twice bar.macdHistogram.
        indicatorText = "MACD:" + String.format("%.2f", bar.macdHistogram * 2);
        paint.setColor(0xFFFF00FF);
        canvas.drawText(indicatorText, macdRect.left + x, macdRect.bottom - gap + paint.getTextSize(), paint);
    }

    /**
     * All three values are printed whatever code.rsiPeriods holds, even though drawRsiLines uses
     * those periods to decide which lines appear.
     */
    public final void drawRsi(Canvas canvas,DailyBar bar) {
        float x =  5;
        indicatorText = "RSI(6,12,24)";
        paint.setColor(0xFFD0D0D0);
        canvas.drawText(indicatorText, macdRect.left + x, macdRect.bottom - gap + paint.getTextSize(), paint);
        x = (int) (x + paint.measureText(indicatorText) + 5);
        indicatorText = "RSI1:" + String.format("%.2f", bar.rsi6);
        paint.setColor(0xFFFFFFFF);
        canvas.drawText(indicatorText, macdRect.left + x, macdRect.bottom - gap + paint.getTextSize(), paint);
        x = (int) (x + paint.measureText(indicatorText) + 5);
        indicatorText = "RSI2:" + String.format("%.2f", bar.rsi12);
        paint.setColor(0xFFFFC125);
        canvas.drawText(indicatorText, macdRect.left + x, macdRect.bottom - gap + paint.getTextSize(), paint);
        x = (int) (x + paint.measureText(indicatorText) + 5);
        indicatorText = "RSI3:" + String.format("%.2f", bar.rsi24);
        paint.setColor(0xFFFF00FF);
        canvas.drawText(indicatorText, macdRect.left + x, macdRect.bottom - gap + paint.getTextSize(), paint);
    }

    /**
     * PDI, MDI and ADX read plusDi, minusDi and volumeRatio, the same fields and colours as in
     * drawDmiLines.
     */
    public final void drawDmi(Canvas canvas,DailyBar bar) {
        float x =  5;
        indicatorText = "DMI(6,14)";
        paint.setColor(0xFFD0D0D0);
        canvas.drawText(indicatorText, macdRect.left + x, macdRect.bottom - gap + paint.getTextSize(), paint);
        x = (int) (x + paint.measureText(indicatorText) + 5);
        indicatorText = "PDI:" + String.format("%.2f", bar.plusDi);
        paint.setColor(0xFFFFFFFF);
        canvas.drawText(indicatorText, macdRect.left + x, macdRect.bottom - gap + paint.getTextSize(), paint);
        x = (int) (x + paint.measureText(indicatorText) + 5);
        indicatorText = "MDI:" + String.format("%.2f", bar.minusDi);
        paint.setColor(0xFFFFC125);
        canvas.drawText(indicatorText, macdRect.left + x, macdRect.bottom - gap + paint.getTextSize(), paint);
        x = (int) (x + paint.measureText(indicatorText) + 5);
        indicatorText = "ADX:" + String.format("%.2f", bar.volumeRatio);
        paint.setColor(0xFFFF00FF);
        canvas.drawText(indicatorText, macdRect.left + x, macdRect.bottom - gap + paint.getTextSize(), paint);
    }


    /**
     * The three values read ma20, ma60 and ma120, the fields drawKdjLines plots in the same
     * colours.
     */
    public final void drawKdj(Canvas canvas,DailyBar bar) {
        float x =  5;
        indicatorText = "KDL(9,3,3)";
        paint.setColor(0xFFD0D0D0);
        canvas.drawText(indicatorText, macdRect.left + x, macdRect.bottom - gap + paint.getTextSize(), paint);
        x = (int) (x + paint.measureText(indicatorText) + 5);
        indicatorText = "K:" + String.format("%.2f", bar.ma20);
        paint.setColor(0xFFFFFFFF);
        canvas.drawText(indicatorText, macdRect.left + x, macdRect.bottom - gap + paint.getTextSize(), paint);
        x = (int) (x + paint.measureText(indicatorText) + 5);
        indicatorText = "D:" + String.format("%.2f", bar.ma60);
        paint.setColor(0xFFFFC125);
        canvas.drawText(indicatorText, macdRect.left + x, macdRect.bottom - gap + paint.getTextSize(), paint);
        x = (int) (x + paint.measureText(indicatorText) + 5);
        indicatorText = "J:" + String.format("%.2f", bar.ma120);
        paint.setColor(0xFFFF00FF);
        canvas.drawText(indicatorText, macdRect.left + x, macdRect.bottom - gap + paint.getTextSize(), paint);
    }

    /**
     * The value is coloured by the same test drawSarDots uses for its dot, so the legend matches
     * the dot for the same bar.
     */
    public final void drawSar(Canvas canvas,DailyBar bar) {
        float x = 5;
        indicatorText = "SAR(0.02, 0.2):";
        paint.setColor(0xFFD0D0D0);
        canvas.drawText(indicatorText, gridRect.left + x, gridRect.top + paint.getTextSize(), paint);
        x = (int) (x + paint.measureText(indicatorText) + 5);
        indicatorText = String.format("%.2f", bar.turnoverRate);
        paint.setColor(bar.turnoverRate > bar.close ? ChartColors.textColor : 0xFFFF00FF);
        canvas.drawText(indicatorText, gridRect.left + x, gridRect.top + paint.getTextSize(), paint);
    }

    /**
     * Same code-to-method mapping as drawIndicators, but for lines. Entries are painted in array
     * order, so later indicators draw over earlier ones where they overlap.
     */
    public final void drawSubIndicators(Canvas canvas, float rightX) {
        for (int i = 0; i < IndicatorConfig.pairIndices.length; i++) {
            int index = IndicatorConfig.pairIndices[i];
            switch (index) {
                case 1:
                    drawMaLines(canvas, rightX);
                    break;
                case 2:
                    drawMacdLines(canvas, rightX);
                    break;
                case 3:
                    drawRsiLines(canvas, rightX);
                    break;
                case 4:
                    drawDmiLines(canvas, rightX);
                    break;
                case 5:
                    drawSarDots(canvas, rightX);
                    break;
                case 6:
                    drawBollLines(canvas, rightX);
                    break;
                case 7:
                    drawKdjLines(canvas, rightX);
                    break;
            }
        }
    }


    /**
     * Requires offset + drawCount <= bars.size(), or the get calls below throw
     * IndexOutOfBoundsException. Candles are clipped to the price area, from gridRect.top down
     * chartHeight pixels, so prices outside the scale do not reach the volume pane.
     */
    public final void drawMainChart(Canvas canvas, float rightX) {
        int count = dataSource.bars.size();
        canvas.save();
        canvas.clipRect(gridRect.left,gridRect.top,gridRect.right,gridRect.top+chartHeight);
        for (int i = 0; i < drawCount; i++) {
            // 从右往左绘制
            DailyBar bar = dataSource.bars.get(count - 1 - offset - i);
            // i == count-1 can only hold at offset 0 on the oldest bar in the list, and there
            // lastChange becomes 0. Otherwise it takes the flag of the next older bar when one
            // exists. If no older bar exists, it keeps the value from the previous iteration.
            if (i == count-1){
                lastChange = 0;
            }else {
                if (count - offset - i - 2 >=0){
                    DailyBar barLast = dataSource.bars.get(count - 1 - offset - i - 1);
                    lastChange = barLast.flag;
                }
            }
            // neuron chooses flag-coloured candles with signal-change markers. Otherwise candles
            // are coloured by direction and carry index, date and status markers.
            if (neuron) {
                drawCandle(canvas, bar, i, rightX);
            }else {
                drawCandleSimple(canvas, bar, i, rightX);
            }
        }
        canvas.restore();
        // In review mode the dates of the newest and oldest visible bars go along the bottom of
        // contentRect. The first is right-aligned at the newest slot's centre, and the second
        // starts near the oldest slot.
        if (review) {
            //画日期
            paint.setColor(0xFFB1B1B1);
            paint.setStyle(Paint.Style.FILL);
            //画日期
            String date = dataSource.bars.get(count - 1 - offset).date;
            canvas.drawText(date, contentRect.right - rightPadding - paint.measureText(date) - itemWidth / 2f, contentRect.bottom - 5, paint);
            date = dataSource.bars.get(count - offset - drawCount).date;
            canvas.drawText(date, contentRect.right - rightPadding - drawCount * (itemWidth + spacing) + itemWidth / 2f, contentRect.bottom - 5, paint);
        }

        // Called after restore so the volume bars and indicator lines apply their own clips. FILL
        // is set before the indicator lines because drawVolumeBar leaves the paint in STROKE, and
        // drawSarDots draws its dots as text.
        drawVolumeBars(canvas, rightX);
        paint.setStyle(Paint.Style.FILL);
        drawSubIndicators(canvas, rightX);
        paint.setTypeface(Typeface.DEFAULT);
        //收盘价
        if (drawIndex) {
            paint.setColor(0xFFFFC125);
            canvas.drawText(String.valueOf(offset), rightX - contentRect.right / 5, contentRect.top + paint.getTextSize(), paint);
            paint.setTextSize(BaseChartView.titleTextSize);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            DailyBar bar = dataSource.bars.get(count - 1 - offset);
            paint.setColor(bar.close >= bar.open ? ChartColors.upColor : ChartColors.downColor);
            String text = String.format("%.2f", bar.close);
            canvas.drawText(text, rightX - paint.measureText(text), contentRect.top + paint.getTextSize(), paint);
            paint.setTextSize(BaseChartView.labelTextSize);
            paint.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * Clipped to volumeRect.top plus chartHeight, the same height as the price area. It walks the
     * same bars as drawMainChart and needs the same offset bound.
     */
    public final void drawVolumeBars(Canvas canvas, float rightX) {
        canvas.save();
        canvas.clipRect(volumeRect.left,volumeRect.top,volumeRect.right,volumeRect.top+chartHeight);
        int count = dataSource.bars.size();
        int startIndex = count - 1 - offset;
        //画交易量
        for (int i = 0; i < drawCount; i++) {
            DailyBar bar = dataSource.bars.get(startIndex - i);
            drawVolumeBar(canvas, bar, i, rightX);
        }
        canvas.restore();
    }

    /**
     * Bar height is volume times volumeScale, measured up from volumeRect.bottom. Example: volume
     * 2,000,000 at scale 0.00005 rises 100 px. Falling bars are filled with downColor. Rising and
     * flat bars are filled with the background colour and outlined in upColor, so they look
     * hollow. The final stroke pass draws the outline in whichever colour is set.
     */
    public final void drawVolumeBar(Canvas canvas, DailyBar bar, int index, float rightX) {
        float tm =volumeRect.bottom - bar.volume * volumeScale;
        if (bar.open > bar.close) {
            paint.setColor(ChartColors.downColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rightX - index * (itemWidth + spacing) - itemWidth, tm,
                    rightX - index * (itemWidth + spacing), volumeRect.bottom - 1, paint);
        } else {
            paint.setColor(0xFF191B25);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rightX - index * (itemWidth + spacing) - itemWidth, tm,
                    rightX - index * (itemWidth + spacing), volumeRect.bottom - 1, paint);
            paint.setColor(ChartColors.upColor);
        }
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(rightX - index * (itemWidth + spacing) - itemWidth, tm,
                rightX - index * (itemWidth + spacing), volumeRect.bottom - 1, paint);
    }

    /**
     * Each price becomes y = chartBottom - (price - minPrice) * scaleY. Example: chartBottom 500,
     * minPrice 10, scaleY 20 maps 12.5 to 450. Colour comes from the sign of bar.flag in every
     * branch: negative uses upColor, positive uses downColor, zero uses the fixed colour. Falling
     * bodies are filled, flat bars are a wick plus a horizontal tick, and rising bodies are
     * hollow.
     */
    public final void drawCandle(Canvas canvas, DailyBar bar, int index, float rightX) {
        float chartBottom = gridRect.top+chartHeight-2;

        float highY = chartBottom - (bar.high - minPrice) * scaleY;
        float lowY = chartBottom - (bar.low - minPrice) * scaleY;
        float openY = chartBottom - (bar.open - minPrice) * scaleY;
        float closeY = chartBottom - (bar.close - minPrice) * scaleY;

        // K线主体
        if (bar.close < bar.open) {
            if(bar.flag<0){
                paint.setColor(ChartColors.upColor);
            }else if(bar.flag>0){
                paint.setColor(ChartColors.downColor);
            }else {
                paint.setColor(0xFFFFC125);
            }

            paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(rightX - index * (itemWidth + spacing) - (itemWidth / 2f),
                    highY, rightX - index * (itemWidth + spacing) - (itemWidth / 2f), lowY, paint);

            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rightX - index * (itemWidth + spacing) - itemWidth, openY,
                    rightX - index * (itemWidth + spacing), closeY, paint);

            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(rightX - index * (itemWidth + spacing) - itemWidth, openY,
                    rightX - index * (itemWidth + spacing), closeY, paint);
        } else if (!(bar.close > bar.open)) {
            if(bar.flag<0){
                paint.setColor(ChartColors.upColor);
            }else if(bar.flag>0){
                paint.setColor(ChartColors.downColor);
            }else {
                paint.setColor(0xFFFFC125);
            }
            canvas.drawLine(rightX - index * (itemWidth + spacing) - (itemWidth / 2f)-1,
                    highY, rightX - index * (itemWidth + spacing) - (itemWidth / 2f)-1, lowY, paint);

            // 开盘=收盘横线
            canvas.drawLine(rightX - index * (itemWidth + spacing) - itemWidth, openY,
                    rightX - index * (itemWidth + spacing), openY, paint);
        }else{
            if(bar.flag<0){
                paint.setColor(ChartColors.upColor);
            }else if(bar.flag>0){
                paint.setColor(ChartColors.downColor);
            }else {
                paint.setColor(0xFFFFC125);
            }
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(rightX - index * (itemWidth + spacing) - (itemWidth / 2f),
                    highY, rightX - index * (itemWidth + spacing) - (itemWidth / 2f), lowY, paint);
            // The body is filled with the background colour first and then outlined in the flag
            // colour, leaving it hollow. The flag colour has to be set again because the fill
            // replaced it.
            paint.setColor(0xFF191B25);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rightX - index * (itemWidth + spacing) - itemWidth, openY,
                    rightX - index * (itemWidth + spacing), closeY, paint);

            if(bar.flag<0){
                paint.setColor(ChartColors.upColor);
            }else if(bar.flag>0){
                paint.setColor(ChartColors.downColor);
            }else {
                paint.setColor(0xFFFFC125);
            }

            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(rightX - index * (itemWidth + spacing) - itemWidth, openY,
                    rightX - index * (itemWidth + spacing), closeY, paint);
        }

        // upBitmap goes above the high when the flag turns positive from a non-positive previous
        // flag, and downBitmap goes below the low when it turns negative from a non-negative one.
        // Example: previous -1 and current 1 draws upBitmap. Subtracting (itemWidth +
        // bitmapWidth)/2 from the slot's right edge puts the bitmap's centre on the slot centre.
        if (lastChange<=0 && bar.flag>0){
            canvas.drawBitmap(upBitmap, rightX - index * (itemWidth + spacing) - (itemWidth + upBitmap.getWidth()) / 2f,
                    highY-bitmapOffset-upBitmap.getHeight(), paint);
        }else if (lastChange>=0&&bar.flag<0){
            canvas.drawBitmap(downBitmap, rightX - index * (itemWidth + spacing) - (itemWidth + downBitmap.getWidth()) / 2f,
                    lowY+bitmapOffset, paint);
        }


    }

    /**
     * Uses the same price-to-y mapping as drawCandle, but colours by direction only. Falling bars
     * are filled downColor, rising bars are hollow upColor, and flat bars are a grey wick and
     * tick.
     */
    public final void drawCandleSimple(Canvas canvas, DailyBar bar, int index, float rightX) {
        float chartBottom = gridRect.top+chartHeight-2;

        float highY = chartBottom - (bar.high - minPrice) * scaleY;
        float lowY = chartBottom - (bar.low - minPrice) * scaleY;
        float openY = chartBottom - (bar.open - minPrice) * scaleY;
        float closeY = chartBottom - (bar.close - minPrice) * scaleY;

        // K线主体
        if (bar.close < bar.open) {
            paint.setColor(ChartColors.downColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(rightX - index * (itemWidth + spacing) - (itemWidth / 2f),
                    highY, rightX - index * (itemWidth + spacing) - (itemWidth / 2f), lowY, paint);

            paint.setColor(ChartColors.downColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rightX - index * (itemWidth + spacing) - itemWidth, openY,
                    rightX - index * (itemWidth + spacing), closeY, paint);

            paint.setColor(ChartColors.downColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(rightX - index * (itemWidth + spacing) - itemWidth, openY,
                    rightX - index * (itemWidth + spacing), closeY, paint);
        } else if (bar.close > bar.open) {

            paint.setColor(ChartColors.upColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(rightX - index * (itemWidth + spacing) - (itemWidth / 2f),
                    highY, rightX - index * (itemWidth + spacing) - (itemWidth / 2f), lowY, paint);

            paint.setColor(0xFF191B25);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rightX - index * (itemWidth + spacing) - itemWidth, openY,
                    rightX - index * (itemWidth + spacing), closeY, paint);

            paint.setColor(ChartColors.upColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(rightX - index * (itemWidth + spacing) - itemWidth, openY,
                    rightX - index * (itemWidth + spacing), closeY, paint);
        }else{

            paint.setColor(0xFFD0D0D0);
            canvas.drawLine(rightX - index * (itemWidth + spacing) - (itemWidth / 2f)-1,
                    highY, rightX - index * (itemWidth + spacing) - (itemWidth / 2f)-1, lowY, paint);

            canvas.drawLine(rightX - index * (itemWidth + spacing) - itemWidth, openY,
                    rightX - index * (itemWidth + spacing), openY, paint);

        }

        // index 1 draws downBitmap and -1 draws upBitmap, both below the low. Any other index
        // falls back to date matching against startDate and endDate, ignoring case. That fallback
        // can draw both bitmaps on one bar, and it requires bar.date to be non-null.
        if (bar.index==1){
            canvas.drawBitmap(downBitmap, rightX - index * (itemWidth + spacing) - (itemWidth + downBitmap.getWidth()) / 2f,
                    lowY+bitmapOffset, paint);
        }else if(bar.index==-1){
            canvas.drawBitmap(upBitmap, rightX - index * (itemWidth + spacing) - (itemWidth + upBitmap.getWidth()) / 2f,
                    lowY+bitmapOffset, paint);
        }else{
            if (bar.date.equalsIgnoreCase(startDate)){
                canvas.drawBitmap(downBitmap, rightX - index * (itemWidth + spacing) - (itemWidth + downBitmap.getWidth()) / 2f,
                        lowY+bitmapOffset, paint);
            }
            if (bar.date.equalsIgnoreCase(endDate)){
                canvas.drawBitmap(upBitmap, rightX - index * (itemWidth + spacing) - (itemWidth + upBitmap.getWidth()) / 2f,
                        lowY+bitmapOffset, paint);
            }
        }
        // Status markers go above the high, while the index and date markers above go below the
        // low, so both kinds can show on one candle without overlapping.
        if (bar.status==1){
            canvas.drawBitmap(downSBitmap, rightX - index * (itemWidth + spacing) - (itemWidth + downBitmap.getWidth()) / 2f,
                    highY-bitmapOffset-downSBitmap.getHeight(), paint);
        }else if(bar.status==-1){
            canvas.drawBitmap(upSBitmap, rightX - index * (itemWidth + spacing) - (itemWidth + upBitmap.getWidth()) / 2f,
                    highY-bitmapOffset-upSBitmap.getHeight(), paint);
        }
        // Dashed marker line at the fixed bar position 150
        if (150 == offset + index){
            paint.setColor(0x88EFEFEF);

            paint.setStyle(Paint.Style.STROKE);
            // The dashed path effect is cleared straight after this line so that later wicks and
            // outlines in this frame stay solid.
            paint.setPathEffect(dashEffect);
            canvas.drawLine(rightX - index * (itemWidth + spacing) - (itemWidth / 2f)-1,
                    contentRect.top+4, rightX - index * (itemWidth + spacing) - (itemWidth / 2f)-1,
                    contentRect.bottom-2, paint);

            paint.setPathEffect(null);
        }


    }

    /**
     * Each visible bar draws a segment back to its older neighbour's centre, one slot further
     * left. The leftmost segment runs past the visible slots and is cut by the clip. The loop
     * stops when there is no older bar. A line's segment is skipped when its period is 0 or when
     * the older bar's value is 0 or below.
     */
    public final void drawMaLines(Canvas canvas, float rightX) {
        float chartBottom = gridRect.top + chartHeight-2;
        canvas.save();
        canvas.clipRect(gridRect.left,gridRect.top,gridRect.right,gridRect.top+chartHeight);
        int count = dataSource.bars.size();
        int startIndex = count - 1 - offset;
        for (int i = 0; i < drawCount; i++) {
            if (startIndex - i - 1 >= 0) {
                DailyBar bar = dataSource.bars.get(startIndex - i);
                DailyBar barLast = dataSource.bars.get(startIndex - i - 1);
                if (code.maPeriods[0] > 0 && barLast.dif > 0) {
                    paint.setColor(0xFFDDDDDD);
                    canvas.drawLine(rightX - i * (itemWidth + spacing) - (itemWidth / 2f), chartBottom - (bar.dif - minPrice) * scaleY,
                            rightX - (i + 1) * (itemWidth + spacing) - (itemWidth / 2f), chartBottom - (barLast.dif - minPrice) * scaleY,
                            paint);
                }
                if (code.maPeriods[1] > 0 && barLast.dea > 0) {
                    paint.setColor(0xFFFFD700);
                    canvas.drawLine(rightX - i * (itemWidth + spacing) - (itemWidth / 2f), chartBottom - (bar.dea - minPrice) * scaleY,
                            rightX - (i + 1) * (itemWidth + spacing) - (itemWidth / 2f), chartBottom - (barLast.dea - minPrice) * scaleY,
                            paint);
                }
                if (code.maPeriods[2] > 0 && barLast.macd > 0) {
                    paint.setColor(0xFFFF00FF);
                    canvas.drawLine(rightX - i * (itemWidth + spacing) - (itemWidth / 2f), chartBottom - (bar.macd - minPrice) * scaleY,
                            rightX - (i + 1) * (itemWidth + spacing) - (itemWidth / 2f), chartBottom - (barLast.macd - minPrice) * scaleY,
                            paint);
                }
                if (code.maPeriods[3] > 0 && barLast.kValue > 0) {
                    paint.setColor(0xFF458B00);
                    canvas.drawLine(rightX - i * (itemWidth + spacing) - (itemWidth / 2f), chartBottom - (bar.kValue - minPrice) * scaleY,
                            rightX - (i + 1) * (itemWidth + spacing) - (itemWidth / 2f), chartBottom - (barLast.kValue - minPrice) * scaleY,
                            paint);
                }
            } else {
                break;
            }
        }
        canvas.restore();
    }

    /**
     * Uses a clip inset 2 px on each side. Offsets from chartBottom are truncated to int before
     * subtracting, so points snap to whole pixels. Segments depend only on the older value being
     * above 0, with no period check.
     */
    public final void drawBollLines(Canvas canvas, float rightX) {
        canvas.save();
        canvas.clipRect(gridRect.left+2,gridRect.top+2,gridRect.right-2,gridRect.top+chartHeight-2);
        float chartBottom = gridRect.top + chartHeight-2;
        int count = dataSource.bars.size();
        int startIndex = count - 1 - offset;
        for (int i = 0; i < drawCount; i++) {
            if (startIndex - i - 1 >= 0) {
                DailyBar bar = dataSource.bars.get(startIndex - i);
                DailyBar barLast = dataSource.bars.get(startIndex - i - 1);
                if (barLast.ma5 > 0) {
                    int y1 = (int) ((bar.ma5 - minPrice) * scaleY);
                    int y2 = (int) ((barLast.ma5 - minPrice) * scaleY);
                    paint.setColor(0xFFFFFFFF);
                    canvas.drawLine(rightX - i * (itemWidth + spacing) - (itemWidth / 2f), chartBottom - y1,
                            rightX - (i + 1) * (itemWidth + spacing) - (itemWidth / 2f), chartBottom - y2,
                            paint);
                }
                if (barLast.amplitude > 0) {
                    int y1 = (int) ((bar.amplitude - minPrice) * scaleY);
                    int y2 = (int) ((barLast.amplitude - minPrice) * scaleY);
                    paint.setColor(0xFFFFC125);
                    canvas.drawLine(rightX - i * (itemWidth + spacing) - (itemWidth / 2f), chartBottom - y1,
                            rightX - (i + 1) * (itemWidth + spacing) - (itemWidth / 2f), chartBottom - y2,
                            paint);
                }
                if (barLast.ma10 > 0) {
                    int y1 = (int) ((bar.ma10 - minPrice) * scaleY);
                    int y2 = (int) ((barLast.ma10 - minPrice) * scaleY);
                    paint.setColor(0xFFFF00FF);
                    canvas.drawLine(rightX - i * (itemWidth + spacing) - (itemWidth / 2f), chartBottom - y1,
                            rightX - (i + 1) * (itemWidth + spacing) - (itemWidth / 2f), chartBottom - y2,
                            paint);
                }
            } else {
                break;
            }
        }
        canvas.restore();
    }

    /**
     * Distance between the first two pointers, so the event must carry at least two pointers.
     * Example: dx 300 and dy 400 give 500.
     */
    public final float touchSpan(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * zoomIndex is capped at the last entry of zoomSteps. applyZoom still runs when the index is
     * already at the cap.
     */
    public final void zoomIn() {
        zoomIndex = Math.min(zoomIndex + 1, zoomSteps.length - 1);
        applyZoom(zoomIndex);
    }

    /**
     * zoomIndex has a floor of 0. applyZoom runs even when the index does not change.
     */
    public final void zoomOut() {
        zoomIndex = Math.max(zoomIndex - 1, 0);
        applyZoom(zoomIndex);
    }

    /**
     * RSI values are drawn as scales[3] pixels per unit above macdRect.bottom. Example: ratio 1.5
     * puts the 70 guide 105 px above the bottom. The dashed guides at 50, 70 and 30 get labels
     * right-aligned 2 px from the pane edge. This method sets no clip, and each line is gated only
     * by its period, not by its value.
     */
    public final void drawRsiLines(Canvas canvas, float rightX) {
        float ratio = scales[3];
        paint.setColor(0xAA5B5B5B);
        paint.setPathEffect(dashEffect);
        int y1 = 50;
        int y2 = 70;
        int y3 = 30;
        canvas.drawLine(macdRect.left + 1, macdRect.bottom - y1 * ratio, macdRect.right, macdRect.bottom - y1 * ratio, paint);
        canvas.drawLine(macdRect.left + 1, macdRect.bottom - y2 * ratio, macdRect.right, macdRect.bottom - y2 * ratio, paint);
        canvas.drawLine(macdRect.left + 1, macdRect.bottom - y3 * ratio, macdRect.right, macdRect.bottom - y3 * ratio, paint);
        paint.setPathEffect(null);
        paint.setColor(0xFFB1B1B1);
        canvas.drawText(String.valueOf(y1), macdRect.right - paint.measureText(String.valueOf(y1)) - 2, macdRect.bottom - y1 * ratio, paint);
        canvas.drawText(String.valueOf(y2), macdRect.right - paint.measureText(String.valueOf(y2)) - 2, macdRect.bottom - y2 * ratio, paint);
        canvas.drawText(String.valueOf(y3), macdRect.right - paint.measureText(String.valueOf(y3)) - 2, macdRect.bottom - y3 * ratio, paint);
        int count = dataSource.bars.size();

        int start = count - 1 - offset;
        for (int i = 0; i < drawCount; i++) {
            int index = start - i;
            int indexLast = index - 1;
            if (indexLast < 0) {
                break;
            }
            DailyBar bar = dataSource.bars.get(index);
            DailyBar barLast = dataSource.bars.get(indexLast);
            if (code.rsiPeriods[0] > 0) {
                float x1 = rightX - i * (itemWidth + spacing) - (itemWidth / 2f);
                float y = macdRect.bottom - bar.rsi6 * ratio;
                float x2 = rightX - (i + 1) * (itemWidth + spacing) - (itemWidth / 2f);
                float yLast = macdRect.bottom - barLast.rsi6 * ratio;
                paint.setColor(0xFFFFFFFF);
                canvas.drawLine(x1, y, x2, yLast, paint);
            }
            if (code.rsiPeriods[1] > 0) {
                float x1 = rightX - i * (itemWidth + spacing) - (itemWidth / 2f);
                float y = macdRect.bottom - bar.rsi12 * ratio;
                float x2 = rightX - (i + 1) * (itemWidth + spacing) - (itemWidth / 2f);
                float yLast = macdRect.bottom - barLast.rsi12 * ratio;
                paint.setColor(0xFFFFC125);
                canvas.drawLine(x1, y, x2, yLast, paint);
            }

            if (code.rsiPeriods[2] > 0) {
                float x1 = rightX - i * (itemWidth + spacing) - (itemWidth / 2f);
                float y = macdRect.bottom - bar.rsi24 * ratio;
                float x2 = rightX - (i + 1) * (itemWidth + spacing) - (itemWidth / 2f);
                float yLast = macdRect.bottom - barLast.rsi24 * ratio;
                paint.setColor(0xFFFF00FF);
                canvas.drawLine(x1, y, x2, yLast, paint);
            }
        }
    }



    /**
     * Scaled by scales[4] with guides at 75, 50 and 25. Labels are shifted 6 px down from their
     * lines. A segment is skipped when the older bar's value is 0 or below.
     */
    public final void drawDmiLines(Canvas canvas, float rightX) {
        float ratio = scales[4];
        paint.setColor(0xAA5B5B5B);
        paint.setPathEffect(dashEffect);
        int y1 = 75;
        int y2 = 50;
        int y3 = 25;
        canvas.drawLine(macdRect.left + 1, macdRect.bottom - y1 * ratio, macdRect.right, macdRect.bottom - y1 * ratio, paint);
        canvas.drawLine(macdRect.left + 1, macdRect.bottom - y2 * ratio, macdRect.right, macdRect.bottom - y2 * ratio, paint);
        canvas.drawLine(macdRect.left + 1, macdRect.bottom - y3 * ratio, macdRect.right, macdRect.bottom - y3 * ratio, paint);
        paint.setPathEffect(null);
        paint.setColor(0xFFB1B1B1);
        canvas.drawText(String.valueOf(y1), macdRect.right - paint.measureText(String.valueOf(y1)) - 2, macdRect.bottom - y1 * ratio + 6, paint);
        canvas.drawText(String.valueOf(y2), macdRect.right - paint.measureText(String.valueOf(y2)) - 2, macdRect.bottom - y2 * ratio + 6, paint);
        canvas.drawText(String.valueOf(y3), macdRect.right - paint.measureText(String.valueOf(y3)) - 2, macdRect.bottom - y3 * ratio + 6, paint);
        int count = dataSource.bars.size();

        int start = count - 1 - offset;
        for (int i = 0; i < drawCount; i++) {
            int index = start - i;
            int indexLast = index - 1;
            if (indexLast < 0) {
                break;
            }
            DailyBar bar = dataSource.bars.get(index);
            DailyBar barLast = dataSource.bars.get(indexLast);
            if (barLast.plusDi > 0) {
                float x1 = rightX - i * (itemWidth + spacing) - (itemWidth / 2f);
                float y = macdRect.bottom - bar.plusDi * ratio;
                float x2 = rightX - (i + 1) * (itemWidth + spacing) - (itemWidth / 2f);
                float yLast = macdRect.bottom - barLast.plusDi * ratio;
                paint.setColor(0xFFFFFFFF);
                canvas.drawLine(x1, y, x2, yLast, paint);
            }
            if (barLast.minusDi > 0) {
                float x1 = rightX - i * (itemWidth + spacing) - (itemWidth / 2f);
                float y = macdRect.bottom - bar.minusDi * ratio;
                float x2 = rightX - (i + 1) * (itemWidth + spacing) - (itemWidth / 2f);
                float yLast = macdRect.bottom - barLast.minusDi * ratio;
                paint.setColor(0xFFFFC125);
                canvas.drawLine(x1, y, x2, yLast, paint);
            }

            if (barLast.volumeRatio > 0) {
                float x1 = rightX - i * (itemWidth + spacing) - (itemWidth / 2f);
                float y = macdRect.bottom - bar.volumeRatio * ratio;
                float x2 = rightX - (i + 1) * (itemWidth + spacing) - (itemWidth / 2f);
                float yLast = macdRect.bottom - barLast.volumeRatio * ratio;
                paint.setColor(0xFFFF00FF);
                canvas.drawLine(x1, y, x2, yLast, paint);
            }
        }
    }

    /**
     * Scaled by scales[7]. The clip runs from 2 px below macdRect.bottom - gap to macdRect.bottom,
     * so guides and lines outside that band are hidden. K and D segments need an older value above
     * 0, while J uses the -100 threshold instead.
     */
    public final void drawKdjLines(Canvas canvas, float rightX) {
        float ratio = scales[7];
        canvas.save();
        canvas.clipRect(macdRect.left+1,macdRect.bottom-gap+2,macdRect.right,macdRect.bottom);
        paint.setColor(0xAA5B5B5B);
        paint.setPathEffect(dashEffect);
        int y1 = 80;
        int y2 = 50;
        int y3 = 20;
        canvas.drawLine(macdRect.left + 1, macdRect.bottom - y1 * ratio, macdRect.right, macdRect.bottom - y1 * ratio, paint);
        canvas.drawLine(macdRect.left + 1, macdRect.bottom - y2 * ratio, macdRect.right, macdRect.bottom - y2 * ratio, paint);
        canvas.drawLine(macdRect.left + 1, macdRect.bottom - y3 * ratio, macdRect.right, macdRect.bottom - y3 * ratio, paint);
        paint.setPathEffect(null);
        paint.setColor(0xFFB1B1B1);
        canvas.drawText(String.valueOf(y1), macdRect.right - paint.measureText(String.valueOf(y1)) - 2, macdRect.bottom - y1 * ratio + 6, paint);
        canvas.drawText(String.valueOf(y2), macdRect.right - paint.measureText(String.valueOf(y2)) - 2, macdRect.bottom - y2 * ratio + 6, paint);
        canvas.drawText(String.valueOf(y3), macdRect.right - paint.measureText(String.valueOf(y3)) - 2, macdRect.bottom - y3 * ratio + 6, paint);
        int count = dataSource.bars.size();

        int start = count - 1 - offset;
        for (int i = 0; i < drawCount; i++) {
            int index = start - i;
            int indexLast = index - 1;
            if (indexLast < 0) {
                break;
            }
            DailyBar bar = dataSource.bars.get(index);
            DailyBar barLast = dataSource.bars.get(indexLast);
            if (barLast.ma20 > 0) {
                paint.setColor(0xFFFFFFFF);
                canvas.drawLine(rightX - i * (itemWidth + spacing) - (itemWidth / 2f),
                        macdRect.bottom - bar.ma20 * ratio,
                        rightX - (i + 1) * (itemWidth + spacing) - (itemWidth / 2f),
                        macdRect.bottom - barLast.ma20 * ratio,
                        paint);
            }
            if (barLast.ma60 > 0) {
                paint.setColor(0xFFFFC125);
                canvas.drawLine(rightX - i * (itemWidth + spacing) - (itemWidth / 2f),
                        macdRect.bottom - bar.ma60 * ratio,
                        rightX - (i + 1) * (itemWidth + spacing) - (itemWidth / 2f),
                        macdRect.bottom - barLast.ma60 * ratio,
                        paint);
            }

            if (barLast.ma120 > -100) {
                paint.setColor(0xFFFF00FF);
                canvas.drawLine(rightX - i * (itemWidth + spacing) - (itemWidth / 2f),
                        macdRect.bottom - bar.ma120 * ratio,
                        rightX - (i + 1) * (itemWidth + spacing) - (itemWidth / 2f),
                        macdRect.bottom - barLast.ma120 * ratio,
                        paint);
            }
        }
        canvas.restore();
    }

    /**
     * The zero line is at centerY = macdRect.bottom - gap/2, truncated to int. DIF and DEA use
     * half of scales[2] and the histogram uses all of it. Example: ratio 40 and value 0.5 put DIF
     * 10 px above the zero line and the histogram stick 20 px above it.
     */
    public final void drawMacdLines(Canvas canvas, float rightX) {
        float ratio = scales[2];
        int centerY = (int) (macdRect.bottom - gap / 2);
        canvas.save();
        canvas.clipRect(macdRect.left+1,macdRect.top,macdRect.right,macdRect.bottom);
        paint.setColor(0x885B5B5B);
        paint.setPathEffect(dashEffect);
        canvas.drawLine(macdRect.left + 1, centerY, macdRect.right, centerY, paint);
        paint.setPathEffect(null);
        paint.setColor(0xFFB1B1B1);
        canvas.drawText(String.valueOf("0"), macdRect.right - paint.measureText(String.valueOf("0")) - 5, centerY + 6, paint);
        int count = dataSource.bars.size();
        int start = count - 1 - offset;
        for (int i = 0; i < drawCount; i++) {
            int index = start - i;
            int indexLast = index - 1;
            if (indexLast < 0) {
                break;
            }
            DailyBar bar = dataSource.bars.get(index);
            DailyBar barLast = dataSource.bars.get(indexLast);
            float yDif = centerY - bar.jValue * ratio / 2;
            float yDifLast = centerY - barLast.jValue * ratio / 2;
            paint.setColor(0xFFDDDDDD);
            canvas.drawLine(rightX - i * (itemWidth + spacing) - (itemWidth / 2f), yDif, rightX - (i + 1) * (itemWidth + spacing) - (itemWidth / 2f), yDifLast, paint);

            float yDea = centerY - bar.macdSignal * ratio / 2;
            float yDeaLast = centerY - barLast.macdSignal * ratio / 2;
            paint.setColor(0xFFFFD700);
            canvas.drawLine(rightX - i * (itemWidth + spacing) - (itemWidth / 2f), yDea, rightX - (i + 1) * (itemWidth + spacing) - (itemWidth / 2f), yDeaLast, paint);

            // The stick's start and end share one x, so it is a vertical line from the zero line
            // to yMacd. A histogram value of exactly 0 gets downColor.
            float yMacd = centerY - bar.macdHistogram * ratio;

            if (bar.macdHistogram > 0){
                paint.setColor(ChartColors.upColor);
            }else{

                paint.setColor(ChartColors.downColor);
            }
            canvas.drawLine(rightX - i * (itemWidth + spacing) - (itemWidth / 2f), centerY, rightX - (i) * (itemWidth + spacing) - (itemWidth / 2f), yMacd, paint);
        }
        canvas.restore();
    }

    /**
     * Draws a "*" per bar at the SAR value's y, moved half a text size down so the glyph sits on
     * the value. Only the current bar is read, but the loop still stops when no older bar exists,
     * so the oldest bar in the list gets no dot.
     */
    public final void drawSarDots(Canvas canvas, float rightX) {
        int dotY = gridRect.top+chartHeight - 2;
        int startIndex = dataSource.bars.size() - 1 - offset;
        canvas.save();
        canvas.clipRect(gridRect.left+2,gridRect.top+2,gridRect.right-2,gridRect.top+chartHeight);
        for (int i = 0; i < drawCount; i++) {
            int index = startIndex - i;
            int indexLast = index - 1;
            if (indexLast < 0) {
                break;
            }
            DailyBar bar = dataSource.bars.get(index);
            int bottom = dotY - (int) ((bar.turnoverRate - minPrice) * scaleY);
            paint.setColor(bar.turnoverRate > bar.close?ChartColors.textColor:0xFFFF00FF);
            canvas.drawText("*", rightX - (i + 1) * (itemWidth + spacing) + (itemWidth - 4f) / 2f,
                    bottom+paint.getTextSize()/2f, paint);
        }
        canvas.restore();
    }


    public final void drawTooltip(Canvas canvas, float rightX) {
        // 计算当前绘制的最后一个数据点的索引
        int count = dataSource.bars.size();
        // Any curIndex below 0 or at or above drawCount hides the crosshair, and the legends show
        // the newest visible bar. The range check on index below still guards the list bounds.
        if (curIndex<0||curIndex>=drawCount){
            DailyBar bar = dataSource.bars.get(count -1 - offset);
            drawIndicators(canvas,bar);
            return;
        }
        // Converts the slot index to a list index. Example: count 300, offset 10 and curIndex 5
        // give 284. When the index is out of range, the method returns without drawing any legend.
        int index = count - 1 - offset - curIndex ;
        if (index >= count || index < 0) return;
        DailyBar bar = dataSource.bars.get(index);
        // 十字星准线

        float chartBottom = gridRect.bottom;
        float x = rightX - (itemWidth + spacing) * curIndex - itemWidth / 2f;
        float highY = chartBottom - (bar.open - minPrice) * scaleY;

        paint.setColor(0xFFD0D0D0);
        // The vertical line spans the whole content height, through the price, volume and lower
        // panes.
        canvas.drawLine(x, contentRect.top, x, contentRect.bottom, paint);

        // X轴位置优化（右侧不超出屏幕）
        if (x + tooltipWidth > rightX) x -= tooltipWidth + itemWidth;
        // Y轴位置优化（下方不超出底部）
        if (highY + tooltipHeight > volumeRect.bottom) highY -= tooltipHeight;

        // 背景
        paint.setColor(0xFF191B25);
        paint.setStyle(Paint.Style.FILL);
        // A fill and then a stroke of the same rectangle give a box with a border. FILL is
        // restored afterwards for the text.
        canvas.drawRect(x + itemWidth / 2f, highY, x + itemWidth / 2f + tooltipWidth, highY + tooltipHeight, paint);
        paint.setColor(0xFFD0D0D0);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(x + itemWidth / 2f, highY, x + itemWidth / 2f + tooltipWidth, highY + tooltipHeight, paint);
        paint.setStyle(Paint.Style.FILL);
        // 内容
        paint.setTextSize(BaseChartView.labelTextSize);
        String date = String.valueOf(bar.date);
        // The date row is drawn only in review mode. The other rows sit at fixed sixths of
        // tooltipHeight either way, so the first row is left empty when review is off.
        if(review){
            paint.setColor(0xFFB1B1B1);
            canvas.drawText(date, x + 3 + itemWidth / 2f, highY + 2 + BaseChartView.labelTextSize, paint);
        }
        // Example: volume 250,000,000 gives vol 25000 and volYi 2.5, shown as "2.50亿". Volume
        // 50,000,000 gives volYi 0.5, which falls back to "5000.00万". volYi of exactly 1 also
        // takes the second form.
        float vol = bar.volume / 10000f; // 万股
        float volYi = vol / 10000f;
        String volText;
        if (volYi > 1) {
            volText = String.format("%.2f", volYi) + "亿";
        } else {
            volText = String.format("%.2f", vol) + "万";
        }

        // The three branches draw the same five rows and differ only in text colour: up for
        // rising, down for falling, grey for equal or NaN prices.
        if (bar.open < bar.close){
            paint.setColor(ChartColors.upColor);
            String openText = "开: " + String.format("%.2f", bar.open);
            canvas.drawText(openText, x + 3 + itemWidth / 2f, highY + 2 + BaseChartView.labelTextSize + tooltipHeight / 6, paint);

            String highText = "高: " + String.format("%.2f", bar.high);
            canvas.drawText(highText, x + 3 + itemWidth / 2f, highY + 2 + BaseChartView.labelTextSize + tooltipHeight * 2 / 6, paint);

            String lowText = "低: " + String.format("%.2f", bar.low);
            canvas.drawText(lowText, x + 4 + itemWidth / 2f, highY + 2 + BaseChartView.labelTextSize + tooltipHeight * 3 / 6, paint);

            String closeText = "收: " + String.format("%.2f", bar.close);
            canvas.drawText(closeText, x + 3 + itemWidth / 2f, highY + 2 + BaseChartView.labelTextSize + tooltipHeight * 4 / 6, paint);

            canvas.drawText("量: " + volText, x + 3 + itemWidth / 2f, highY + 2 + BaseChartView.labelTextSize + tooltipHeight * 5 / 6, paint);
        }else  if (bar.open > bar.close){
            paint.setColor(ChartColors.downColor);
            String openText = "开: " + String.format("%.2f", bar.open);
            canvas.drawText(openText, x + 3 + itemWidth / 2f, highY + 2 + BaseChartView.labelTextSize + tooltipHeight / 6, paint);

            String highText = "高: " + String.format("%.2f", bar.high);
            canvas.drawText(highText, x + 3 + itemWidth / 2f, highY + 2 + BaseChartView.labelTextSize + tooltipHeight * 2 / 6, paint);

            String lowText = "低: " + String.format("%.2f", bar.low);
            canvas.drawText(lowText, x + 4 + itemWidth / 2f, highY + 2 + BaseChartView.labelTextSize + tooltipHeight * 3 / 6, paint);

            String closeText = "收: " + String.format("%.2f", bar.close);
            canvas.drawText(closeText, x + 3 + itemWidth / 2f, highY + 2 + BaseChartView.labelTextSize + tooltipHeight * 4 / 6, paint);

            canvas.drawText("量: " + volText, x + 3 + itemWidth / 2f, highY + 2 + BaseChartView.labelTextSize + tooltipHeight * 5 / 6, paint);
        }else{
            paint.setColor(0xFFD0D0D0);
            String openText = "开: " + String.format("%.2f", bar.open);
            canvas.drawText(openText, x + 3 + itemWidth / 2f, highY + 2 + BaseChartView.labelTextSize + tooltipHeight / 6, paint);

            String highText = "高: " + String.format("%.2f", bar.high);
            canvas.drawText(highText, x + 3 + itemWidth / 2f, highY + 2 + BaseChartView.labelTextSize + tooltipHeight * 2 / 6, paint);

            String lowText = "低: " + String.format("%.2f", bar.low);
            canvas.drawText(lowText, x + 4 + itemWidth / 2f, highY + 2 + BaseChartView.labelTextSize + tooltipHeight * 3 / 6, paint);

            String closeText = "收: " + String.format("%.2f", bar.close);
            canvas.drawText(closeText, x + 3 + itemWidth / 2f, highY + 2 + BaseChartView.labelTextSize + tooltipHeight * 4 / 6, paint);

            canvas.drawText("量: " + volText, x + 3 + itemWidth / 2f, highY + 2 + BaseChartView.labelTextSize + tooltipHeight * 5 / 6, paint);
        }

        // The legends follow the selected bar, unlike the no-selection path, which shows the
        // newest visible bar.
        drawIndicators(canvas,bar);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed and true is returned, so the view keeps getting the rest of the
        // gesture even while it has no data.
        if (dataSource == null) return true;
        // ACTION_MASK strips the pointer-index bits, so POINTER_DOWN and POINTER_UP match for
        // whichever finger changes.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                event.getY();
                // The touch x becomes a whole slot count from rightX, one slot left of
                // gridRect.right - rightPadding. Example: right 1080, padding 20, slot 12, x 988
                // gives 60/12 = 5. The int cast truncates toward zero, and far-right touches give
                // negative values that hide the tooltip.
                curIndex = (int) ((gridRect.right- rightPadding-(itemWidth + spacing)-touchStartX) / (itemWidth + spacing));
                // Called after curIndex changes so the crosshair moves on the first touch, before
                // any drag.
                drawChart();
                touchMode = 1;
                break;
            // The tooltip is hidden by any second finger. Pinch mode needs a starting span above
            // half the threshold, using int division. Example: 120 px needs more than 60 px
            // between the fingers.
            case MotionEvent.ACTION_POINTER_DOWN:
                pinchStartSpan = touchSpan(event);
                if (pinchStartSpan>zoomThreshold/2){
                    touchMode = 2;
                }
                curIndex  = -1;
                break;
            // Lifting any finger ends both modes. After a pinch, the finger left on screen does
            // not scroll until a new ACTION_DOWN.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 2) {
                    float span = touchSpan(event);
                    // pinchStartSpan is reset to the current span after a zoom step, so each
                    // further step needs another threshold of finger movement.
                    if (span > pinchStartSpan + zoomThreshold) {
                        zoomIn();
                        pinchStartSpan = span;
                    } else if (span < pinchStartSpan - zoomThreshold) {
                        zoomOut();
                        pinchStartSpan = span;
                    }
                } else if (touchMode == 1) {
                    // Scrolling only happens in review mode. multiplier is the number of whole
                    // item widths dragged. Example: itemWidth 10 and a drag of +35 give 3, so
                    // dragging right calls scrollForward and shows older bars. A drag of one item
                    // width or less breaks without resetting touchStartX, so small moves add up
                    // across events.
                    if (review){
                        int multiplier = (int) (Math.abs(event.getX() - touchStartX) / itemWidth);
                        if (event.getX() - touchStartX > itemWidth ) {
                            // 向后看
                            scrollForward(multiplier);
                        } else if (event.getX() - touchStartX < -itemWidth) {
                            // 向前看
                            scrollBack(multiplier);
                        } else {
                            break;
                        }
                        // Resetting the start point here discards the leftover part of an item
                        // width. In the example above, the remaining 5 px are lost. curIndex is
                        // not updated, so the crosshair keeps its slot while bars scroll under it.
                        touchStartX = event.getX();
                    }
                }
                break;
        }
        return true;
    }
}
