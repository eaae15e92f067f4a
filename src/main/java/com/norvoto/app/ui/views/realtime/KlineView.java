/*
 * Renders a scrollable, zoomable candlestick chart on top of StockChartView, with volume bars,
 * indicator overlays on the price area, an indicator panel and a touch crosshair. setDataSource
 * copies history bars into a BarSeries, runs TrendIndicators over it and hands the result to
 * setData. drawContent then draws candles, dates, volume bars and indicators through
 * drawMainChart, and ends with drawCrosshair, which also writes the header labels. Bars are
 * addressed from the newest end: slot i shows bars[size - 1 - offset - i], and its right edge lies
 * i·(itemWidth + spacing) left of startX. onTouchEvent changes offset, zoomIndex and curIndex for
 * the next draw, and every draw method shares one Paint, setting colour and style before it draws.
 */
package com.norvoto.app.ui.views.realtime;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.toolkit.DensityUtils;
import app.config.MarketConfig;
import app.indicator.IndicatorConfig;
import app.indicator.TrendIndicators;
import app.chart.data.BarSeries;
import app.chart.data.DailyBar;
import app.chart.view.BaseChartView;
import app.chart.view.ChartColors;
import app.chart.view.StockChartView;

import com.dorsalin.game.engine.ui.client.R;
import com.norvoto.app.stock.StockRequest;
import com.norvoto.app.stock.elements.StockHisObject;
import com.norvoto.app.stock.elements.TicketElement;

import java.text.DecimalFormat;

/**
 * 技术分析
 */
public class KlineView extends StockChartView {
	/**
	 * Gap in pixels between a marker bitmap and the candle's high or low; the constructor converts
	 * the 10 dp default to pixels.
	 */
	public int markerOffset = 10;
	/**
	 * Drawn above a candle's high: by drawCandle when flag turns positive, and by drawPlainCandle
	 * for bars whose index is not 1 that either have index -1 or fall on endDate.
	 */
	public Bitmap upMarkerBitmap;
	/**
	 * Drawn below a candle's low: by drawCandle when flag turns negative, and by drawPlainCandle
	 * when index is 1 or, for indexes other than 1 and -1, on startDate.
	 */
	public Bitmap downMarkerBitmap;
	/**
	 * Holder for the label string being drawn; each label method assigns it right before each
	 * drawText, so its value lasts only until the next label.
	 */
	public String indicatorText;

	/**
	 * X of the last ACTION_DOWN or of the last move that scrolled; drag steps are measured from
	 * it.
	 */
	public float lastTouchX = 0;
	/**
	 * Finger distance at the current pinch reference; ACTION_POINTER_DOWN sets it and each zoom
	 * step moves it to the new distance.
	 */
	public float pinchStartDistance;
	/**
	 * Tooltip box size in pixels after the constructor's dp conversion; the box holds a date row
	 * and five value rows.
	 */
	public int tooltipWidth = 100;
	public int tooltipHeight =  100;
	/**
	 * Pinch distance change, in pixels, needed for one zoom step; half of it is the minimum finger
	 * spacing that starts a pinch.
	 */
	public int pinchThreshold = 40;
	/**
	 * 0 idle, 1 one-finger drag after ACTION_DOWN, 2 pinch after a second pointer lands far enough
	 * away.
	 */
	public int touchMode = 0;

	/**
	 * flag of the bar one slot older than the candle drawCandle is drawing; drawMainChart updates
	 * it before each candle so markers appear where flag changes sign.
	 */
	public float previousSignal = 0;
	
	public KlineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The field initialisers hold dp values; these lines replace them with pixel sizes for
		// this display, so all later geometry and touch thresholds work in pixels.
		markerOffset = DensityUtils.dpToPx(context, markerOffset);
		tooltipWidth = DensityUtils.dpToPx(context, tooltipWidth);
		tooltipHeight = DensityUtils.dpToPx(context, tooltipHeight);
		pinchThreshold = DensityUtils.dpToPx(context, pinchThreshold);
		
		// Both branches load the same up marker; only the down marker resource depends on
		// marketType. marketType must be non-null here, since equals is called on it.
		if (MarketConfig.marketType.equals("US")) {
			upMarkerBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.system_sell);
			downMarkerBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.buy_point_us);
		}else{
			upMarkerBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.system_sell);
			downMarkerBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.buy_point);
		}
		
	}
	/**
	 * The older similar-kline adapters hand over the older history object: its bars (newest last)
	 * are carried into a BarSeries, the request's periods computed as for any series, then drawn.
	 * null clears the chart.
	 */
	public void setDataSource(StockHisObject stock, StockRequest request) {
		// A fresh config per call carries the request's MA, MACD and RSI periods; the same object
		// goes to both calculate and setData, so the computed series and the drawing settings come
		// from one source.
		IndicatorConfig config = new IndicatorConfig(getContext());
		config.maPeriods = request.ma;
		config.macdPeriods = request.macd;
		config.rsiPeriods = request.rsi;
		BarSeries series = null;
		if (stock != null) {
			series = new BarSeries();
			series.code = stock.code;
			series.name = stock.name;
			for (TicketElement ticket : stock.tickets) {
				DailyBar bar = new DailyBar();
				bar.date = ticket.date;
				bar.open = ticket.open;
				bar.high = ticket.high;
				bar.low = ticket.low;
				bar.close = ticket.close;
				bar.volume = ticket.volume;
				bar.amount = ticket.amount;
				// ms1 becomes flag, which drives candle colour and the sign-change markers in
				// drawCandle.
				bar.flag = ticket.ms1;
				series.bars.add(bar);
			}
			// calculate runs after the loop, so it sees the complete series in order.
			TrendIndicators.getInstance().calculate(series, config);
		}
		setData(series, config);
	}
	/**
	 * Moves the window toward the newest bar by numItems and clamps offset at 0. The offset > 0
	 * test lets a shifted window come back even when the series fits on screen. Example: offset 5
	 * and numItems 8 give -3, clamped to 0. applyZoom is called with the unchanged zoomIndex after
	 * every call, whether offset moved or not.
	 */
	public final void scrollToNewer(int numItems) {
	    if (dataSource.bars.size() > visibleCount || offset > 0) {
	        offset -= numItems;
	        if (offset < 0) offset = 0;
	    }
	    applyZoom(zoomIndex);
	}
	/**
	 * Moves the window toward older bars, capping offset at size - visibleCount so the oldest
	 * window still fills visibleCount slots. Example: 200 bars, visibleCount 60, offset 130 plus
	 * 20 gives 150, capped to 140. A series no longer than visibleCount resets offset to 0.
	 */
	public final void scrollToOlder(int numItems) {
	    if (dataSource.bars.size() > visibleCount) {
	        offset += numItems;
	        if (offset >= dataSource.bars.size() - visibleCount && offset > 0) {
	            offset = dataSource.bars.size() - visibleCount;
	        }
	    } else {
	        offset = 0;
	    }
	    applyZoom(zoomIndex);
	}
	/**
	 * Draws the volume header, then one header per entry in IndicatorConfig.pairIndices with the
	 * same code mapping as drawSubCharts: 1 MA, 2 MACD, 3 RSI, 4 DMI, 5 SAR, 6 BOLL, 7 KDJ.
	 * Unknown codes are skipped and a repeated code draws its labels again. MA, SAR and BOLL
	 * headers start at the top-left of gridRect, so two of them in the list overlap; the others
	 * use the baseline under macdRect.bottom - gap.
	 */
	public final void drawInfoLabels(Canvas canvas, DailyBar currentCandle) {
	    drawVolumeLabel(canvas, currentCandle);
	    for(int i=0;i<IndicatorConfig.pairIndices.length;i++){
	    	switch (IndicatorConfig.pairIndices[i]) {
			case 1:
				drawMaLabels(canvas, currentCandle);
		        break;
			case 2:
				drawMacdLabels(canvas, currentCandle);
		        break;
			case 3:
				drawRsiLabels(canvas, currentCandle);
		        break;
			case 4:
				drawDmiLabels(canvas, currentCandle);
		        break;
			case 5:
				drawSarLabels(canvas, currentCandle);
		        break;
			case 6:
				drawBollLabels(canvas, currentCandle);
		        break;
			case 7:
				drawKdjLabels(canvas, currentCandle);
		        break;
			default:
				break;
			}
	    }
	}
	/**
	 * Labels the BOLL overlay with ma5, amplitude and ma10, the same fields and colours
	 * drawBollLines uses for its three lines. Each label starts 5 px after the measured width of
	 * the one before it; example: a 60 px first label at 5 puts the next one at 70.
	 */
	public final void drawBollLabels(Canvas canvas, DailyBar currentCandle) {
	    String prefix;
	    float xPosition = 5;
	    // One text height below gridRect.top puts the baseline just inside the top of the price
	    // area.
	    float verticalOffset = paint.getTextSize();
	    
	    prefix = "BOLL:";
	    indicatorText = prefix + String.format("%.2f", currentCandle.ma5);
	    paint.setColor( Color.WHITE);
	    canvas.drawText(indicatorText, gridRect.left + xPosition, gridRect.top + verticalOffset, paint);
	    xPosition += paint.measureText(indicatorText) + 5;

	    prefix = "UPPER:";
	    indicatorText = prefix + String.format("%.2f", currentCandle.amplitude);
	    paint.setColor( 0xFFFFC125);
	    canvas.drawText(indicatorText, gridRect.left + xPosition, gridRect.top + verticalOffset, paint);
	    xPosition += paint.measureText(indicatorText) + 5;

	    prefix = "LOWER:";
	    indicatorText = prefix + String.format("%.2f", currentCandle.ma10);
	    paint.setColor( 0xFFFF00FF);
	    canvas.drawText(indicatorText, gridRect.left + xPosition, gridRect.top + verticalOffset, paint);

	}
	/**
	 * This reads plusDi, minusDi and volumeRatio, the same fields as drawDmiLines. The baseline
	 * sits one text line below macdRect.bottom - gap, the top of the indicator band.
	 */
	public final void drawDmiLabels(Canvas canvas, DailyBar currentCandle) {
	    String prefix;
	    int xPosition = 5, labelSpacing = 5;
	    float verticalOffset = macdRect.bottom - gap + paint.getTextSize();

	    prefix = "DMI(6,14)";
	    indicatorText = (prefix);
	    paint.setColor( 0xFFD0D0D0);
	    canvas.drawText(indicatorText, macdRect.left + xPosition, verticalOffset, paint);
	    xPosition += paint.measureText(indicatorText) + labelSpacing;

	    prefix = "PDI:";
	    indicatorText = prefix + String.format("%.2f", currentCandle.plusDi);
	    paint.setColor( Color.WHITE);
	    canvas.drawText(indicatorText, macdRect.left + xPosition, verticalOffset, paint);
	    xPosition += paint.measureText(indicatorText) + labelSpacing;

	    prefix = "MDI:";
	    indicatorText = prefix + String.format("%.2f", currentCandle.minusDi);
	    paint.setColor( 0xFFFFC125);
	    canvas.drawText(indicatorText, macdRect.left + xPosition, verticalOffset, paint);
	    xPosition += paint.measureText(indicatorText) + labelSpacing;

	    prefix = "ADX:";
	    indicatorText = prefix + String.format("%.2f", currentCandle.volumeRatio);
	    paint.setColor( 0xFFFF00FF);
	    canvas.drawText(indicatorText, macdRect.left + xPosition, verticalOffset, paint);

	}
	/**
	 * Labels the KDJ panel with ma20, ma60 and ma120 as K, D and J, the fields and colours
	 * drawKdjLines uses. The baseline is one text height below macdRect.bottom - gap, like the
	 * other panel headers.
	 */
	public final void drawKdjLabels(Canvas canvas, DailyBar currentCandle) {
	    String prefix;
	    int xPosition = 5, labelSpacing = 5;
	    float verticalOffset = macdRect.bottom - gap + paint.getTextSize();

	    prefix = "KDL(9,3,3)";
	    indicatorText = (prefix);
	    paint.setColor( 0xFFD0D0D0);
	    canvas.drawText(indicatorText, macdRect.left + xPosition, verticalOffset, paint);
	    xPosition += paint.measureText(indicatorText) + labelSpacing;

	    prefix = "K:";
	    indicatorText = prefix + String.format("%.2f", currentCandle.ma20);
	    paint.setColor( Color.WHITE);
	    canvas.drawText(indicatorText, macdRect.left + xPosition, verticalOffset, paint);
	    xPosition += paint.measureText(indicatorText) + labelSpacing;

	    prefix = "D:";
	    indicatorText = prefix + String.format("%.2f", currentCandle.ma60);
	    paint.setColor( 0xFFFFC125);
	    canvas.drawText(indicatorText, macdRect.left + xPosition, verticalOffset, paint);
	    xPosition += paint.measureText(indicatorText) + labelSpacing;

	    prefix = "J:";
	    indicatorText = prefix + String.format("%.2f", currentCandle.ma120);
	    paint.setColor( 0xFFFF00FF);
	    canvas.drawText(indicatorText, macdRect.left + xPosition, verticalOffset, paint);

	}
	/**
	 * Writes one label per enabled MA period, reading dif, dea, macd and kValue for periods 0 to
	 * 3, as drawMaLines does. A period of 0 or less skips both the text and its width, so later
	 * labels close the gap. Example: maPeriods {5, 10, 0, 60} shows MA5, MA10 and MA60 side by
	 * side. maPeriods needs at least four entries.
	 */
	public final void drawMaLabels(Canvas canvas, DailyBar currentCandle) {
	    float xPosition = 10;
	    float verticalOffset = paint.getTextSize();

	    if (code.maPeriods[0] > 0) {
	        paint.setColor( 0xFFDDDDDD);
	        indicatorText = "MA" + code.maPeriods[0] + ":" + String.format("%.2f", currentCandle.dif);
	        // The first label uses a fixed 10 px inset equal to xPosition's start, so later labels
	        // line up whether or not it was drawn.
	        canvas.drawText(indicatorText, gridRect.left + 10, gridRect.top + verticalOffset, paint);
	        xPosition += paint.measureText(indicatorText) + 10;
	    }

	    // each label starts after the measured widths of the labels drawn before it
	    if (code.maPeriods[1] > 0) {
	        paint.setColor(0xFFFFD700);
	        indicatorText = "MA" + code.maPeriods[1] + ":" + String.format("%.2f", currentCandle.dea);
	        canvas.drawText(indicatorText, gridRect.left + xPosition, gridRect.top + verticalOffset, paint);
	        xPosition += paint.measureText(indicatorText) + 10;
	    }

	    if (code.maPeriods[2] > 0) {
	        paint.setColor( 0xFFFF00FF);
	        indicatorText = "MA" + code.maPeriods[2] + ":" + String.format("%.2f", currentCandle.macd);
	        canvas.drawText(indicatorText, gridRect.left + xPosition, gridRect.top + verticalOffset, paint);
	        xPosition += paint.measureText(indicatorText) + 10;
	    }

	    if (code.maPeriods[3] > 0) {
	        paint.setColor(0xFF458B00);
	        indicatorText = "MA" + code.maPeriods[3] + ":" + String.format("%.2f", currentCandle.kValue);
	        canvas.drawText(indicatorText, gridRect.left + xPosition, gridRect.top + verticalOffset, paint);
	    }

	}
	/**
	 * This reads jValue as DIF and macdSignal as DEA, matching drawMacdLines.
	 */
	public final void drawMacdLabels(Canvas canvas, DailyBar currentCandle) {
	    String prefix;
	    int xPosition = 5, labelSpacing = 5;
	    float verticalOffset = macdRect.bottom - gap + paint.getTextSize();

	    prefix = "MACD(12,26,9)";
	    indicatorText = (prefix);
	    paint.setColor( 0xFFD0D0D0);
	    canvas.drawText(indicatorText, macdRect.left + xPosition, verticalOffset, paint);
	    xPosition += paint.measureText(indicatorText) + labelSpacing;

	    prefix = "DIF:";
	    indicatorText = prefix + String.format("%.2f", currentCandle.jValue);
	    paint.setColor( 0xFFDDDDDD);
	    canvas.drawText(indicatorText, macdRect.left + xPosition, verticalOffset, paint);
	    xPosition += paint.measureText(indicatorText) + labelSpacing;

	    prefix = "DEA:";
	    indicatorText = (prefix + String.format("%.2f", currentCandle.macdSignal));
	    paint.setColor( 0xFFFFD700);
	    canvas.drawText(indicatorText, macdRect.left + xPosition, verticalOffset, paint);
	    xPosition += paint.measureText(indicatorText) + labelSpacing;

	    prefix = "MACD:";
	    // The label shows twice the stored macdHistogram. drawMacdLines draws DIF and DEA at
	    // factorY / 2 but the histogram at the full factorY, so 2 × macdHistogram is the histogram
	    // value on the same scale as the other two labels. Example: 0.35 gives "MACD:0.70".
	    indicatorText = (prefix + String.format("%.2f", 2 * currentCandle.macdHistogram));
	    paint.setColor( 0xFFFF00FF);
	    canvas.drawText(indicatorText, macdRect.left + xPosition, verticalOffset, paint);

	}
	/**
	 * This reads rsi6, rsi12 and rsi24, matching drawRsiLines. These labels are not
	 * gated by rsiPeriods, while the lines are.
	 */
	public final void drawRsiLabels (Canvas canvas, DailyBar currentCandle) {
	    String prefix;
	    int xPosition = 5, labelSpacing = 5;
	    float verticalOffset = macdRect.bottom - gap + paint.getTextSize();

	    prefix = "RSI(6,12,24)";
	    indicatorText = (prefix);
	    paint.setColor( 0xFFD0D0D0);
	    canvas.drawText(indicatorText, macdRect.left + xPosition, verticalOffset, paint);
	    xPosition += paint.measureText(indicatorText) + labelSpacing;

	    prefix = "RSI1:";
	    indicatorText = (prefix + String.format("%.2f", currentCandle.rsi6));
	    paint.setColor( Color.WHITE);
	    canvas.drawText(indicatorText, macdRect.left + xPosition, verticalOffset, paint);
	    xPosition += paint.measureText(indicatorText) + labelSpacing;

	    prefix = "RSI2:";
	    indicatorText = (prefix + String.format("%.2f", currentCandle.rsi12));
	    paint.setColor( 0xFFFFC125);
	    canvas.drawText(indicatorText, macdRect.left + xPosition, verticalOffset, paint);
	    xPosition += paint.measureText(indicatorText) + labelSpacing;

	    prefix = "RSI3:";
	    indicatorText = (prefix + String.format("%.2f", currentCandle.rsi24));
	    paint.setColor( 0xFFFF00FF);
	    canvas.drawText(indicatorText, macdRect.left + xPosition, verticalOffset, paint);

	}
	/**
	 * Shows the SAR value stored in turnoverRate, coloured as drawSarDots colours its dots:
	 * textColor when the value is above the close, magenta when equal or below. The value starts 5
	 * px after the measured title.
	 */
	public final void drawSarLabels(Canvas canvas, DailyBar currentCandle) {
	   
	    int xPosition = 5, labelSpacing = 5;
	    float verticalOffset = paint.getTextSize();

	    indicatorText = "SAR(0.02, 0.2):";
	    paint.setColor( 0xFFD0D0D0);
	    canvas.drawText(indicatorText, gridRect.left + xPosition, gridRect.top + verticalOffset, paint);
	    xPosition += paint.measureText(indicatorText) + labelSpacing;

	    indicatorText = String.format("%.2f", currentCandle.turnoverRate);
	    paint.setColor(currentCandle.turnoverRate > currentCandle.close ? ChartColors.textColor : 0xFFFF00FF);
	    canvas.drawText(indicatorText, gridRect.left + xPosition, gridRect.top + verticalOffset, paint);

	}
	/**
	 * Writes the bar's volume without decimals one text height below volumeRect.top; example:
	 * 1234567.6 shows as " VOL:1234568". The FILL style set here stays on the shared paint for the
	 * label methods that follow.
	 */
	public final void drawVolumeLabel(Canvas canvas, DailyBar currentCandle) {
	   
		paint.setColor( 0xFFFFC125);
	    paint.setStyle(Paint.Style.FILL);

	    String volumeText = " VOL:" + String.format("%.0f", currentCandle.volume);

	    canvas.drawText(volumeText, volumeRect.left, volumeRect.top + paint.getTextSize(), paint);

	}
	/**
	 * Raises zoomIndex by one, stopping at the last index of zoomSteps; at the top, applyZoom is
	 * called again with the same index.
	 */
	public final void zoomIn() {
	    zoomIndex = Math.min(zoomSteps.length - 1, zoomIndex + 1);
	    applyZoom(zoomIndex);
	}
	/**
	 * Nothing is drawn until data is set. startX is the right edge of slot 0, one slot width plus
	 * rightPadding in from gridRect.right; example: right 1000, itemWidth 8, spacing 2,
	 * rightPadding 10 give 980. The crosshair comes last so its line and tooltip lie over candles
	 * and indicators.
	 */
	@Override
	public void drawContent(Canvas canvas) {
		if (dataSource == null) {
			return;
		}

		float startX = gridRect.right - (itemWidth + spacing) - rightPadding;

		drawMainChart(canvas, startX);

		drawCrosshair(canvas, startX);
	}
	/**
	 * Lowers zoomIndex by one, stopping at 0.
	 */
	public final void zoomOut() {
	    zoomIndex = Math.max(0, zoomIndex - 1);
	    applyZoom(zoomIndex);
	}
	/**
	 * Colour follows the sign of flag, not the direction of the bar: negative uses upColor,
	 * positive uses downColor, and zero uses yellow. y = bottomY - (price - minPrice)·scaleY.
	 * Example: minPrice 10, scaleY 20 and price 12.5 give 50 px above bottomY.
	 */
	public final void drawCandle(Canvas canvas, DailyBar bar, int i, float startX) {
	    // Price to y maps minPrice to 2 px above the bottom of the price area, and each price unit
	    // above it rises by scaleY pixels.
	    float bottomY = gridRect.top + chartHeight - 2;
	    float highY = bottomY - (bar.high - minPrice) * scaleY;
	    float lowY = bottomY - (bar.low - minPrice) * scaleY;
	    float openY = bottomY - (bar.open - minPrice) * scaleY;
	    float closeY = bottomY - (bar.close - minPrice) * scaleY;

	    // Falling bar: wick, then a solid body, then an outline, all in the flag colour.
	    if (bar.close < bar.open) {
	        if (bar.flag < 0.0f) {
	            paint.setColor(ChartColors.upColor);
	        } else if (bar.flag > 0.0f) {
	            paint.setColor(ChartColors.downColor);
	        } else {
	            paint.setColor(0xFFFFC125);
	        }
	        paint.setStyle(Paint.Style.STROKE);
	        canvas.drawLine(startX - i * (itemWidth + spacing) - itemWidth / 2.0f, highY,
	                startX - i * (itemWidth + spacing) - itemWidth / 2.0f, lowY, paint);

	        paint.setStyle(Paint.Style.FILL);
	        canvas.drawRect(startX - i * (itemWidth + spacing) - itemWidth ,openY, startX - i * (itemWidth + spacing),
	                closeY, paint);

	        paint.setStyle(Paint.Style.STROKE);
	        canvas.drawRect(startX - i * (itemWidth + spacing) - itemWidth ,openY, startX - i * (itemWidth + spacing),
	                closeY, paint);
	    } else if (bar.close > bar.open) {
	        if (bar.flag < 0.0f) {
	            paint.setColor(ChartColors.upColor);
	        } else if (bar.flag > 0.0f) {
	            paint.setColor(ChartColors.downColor);
	        } else {
	            paint.setColor(0xFFFFC125);
	        }
	        paint.setStyle(Paint.Style.STROKE);
	        canvas.drawLine(startX - i * (itemWidth + spacing) - itemWidth / 2.0f, highY,
	                startX - i * (itemWidth + spacing) - itemWidth / 2.0f, lowY, paint);

	        // The body is filled with the background colour so the rising candle shows hollow;
	        // this also covers the wick inside the body. The outline is then redrawn in the flag
	        // colour.
	        paint.setColor(0xFF191B25);
	        paint.setStyle(Paint.Style.FILL);
	        canvas.drawRect(startX - i * (itemWidth + spacing) - itemWidth ,openY, startX - i * (itemWidth + spacing),
	                closeY, paint);

	        if (bar.flag < 0.0f) {
	            paint.setColor(ChartColors.upColor);
	        } else if (bar.flag > 0.0f) {
	            paint.setColor(ChartColors.downColor);
	        } else {
	            paint.setColor(0xFFFFC125);
	        }

	        paint.setStyle(Paint.Style.STROKE);
	        canvas.drawRect(startX - i * (itemWidth + spacing) - itemWidth , openY,  startX - i * (itemWidth + spacing),
	                closeY, paint);
	    } else {
	        if (bar.flag < 0.0f) {
	            paint.setColor(ChartColors.upColor);
	        } else if (bar.flag > 0.0f) {
	            paint.setColor(ChartColors.downColor);
	        } else {
	            paint.setColor(0xFFFFC125);
	        }
	        // Flat bar: a wick shifted 1 px left and a horizontal tick at the open price across
	        // the slot width.
	        canvas.drawLine(startX - i * (itemWidth + spacing) - itemWidth / 2.0f - 1, highY,
	                startX - i * (itemWidth + spacing) - itemWidth / 2.0f - 1, lowY, paint);
	        canvas.drawLine(startX - i * (itemWidth + spacing) - itemWidth , openY,
	                startX - i * (itemWidth + spacing), openY, paint);
	    }

	    // Markers mark a sign change of flag against the older neighbour: from zero or below to
	    // above zero draws upMarkerBitmap above the high, from zero or above to below zero draws
	    // downMarkerBitmap below the low. Example: previousSignal 0 and flag 1 give the up marker;
	    // previousSignal 1 and flag 1 give none. The x expression centres each bitmap on the slot
	    // centre.
	    if (previousSignal <= 0 && bar.flag > 0) {
	        canvas.drawBitmap(upMarkerBitmap, startX - i * (itemWidth + spacing) - (itemWidth + upMarkerBitmap.getWidth())/ 2.0f,
	                highY - markerOffset - upMarkerBitmap.getHeight(), paint);
	    } else if (previousSignal >= 0 && bar.flag < 0) {
	        canvas.drawBitmap(downMarkerBitmap, startX - i * (itemWidth + spacing) - (itemWidth + downMarkerBitmap.getWidth()) / 2.0f,
	                lowY + markerOffset, paint);
	    }
	}
	/**
	 * Same code mapping as drawInfoLabels; each drawer sets its own clip where it uses one, and
	 * codes outside 1 to 7 draw nothing.
	 */
	public final void drawSubCharts(Canvas canvas, float startX) {
	    for(int i=0;i<IndicatorConfig.pairIndices.length;i++){
	    	switch (IndicatorConfig.pairIndices[i]) {
			case 1:
				drawMaLines(canvas, startX);
		        break;
			case 2:
				drawMacdLines(canvas, startX);
		        break;
			case 3:
				drawRsiLines(canvas, startX);
		        break;
			case 4:
				drawDmiLines(canvas, startX);
		        break;
			case 5:
				drawSarDots(canvas, startX);
		        break;
			case 6:
				drawBollLines(canvas, startX);
		        break;
			case 7:
				drawKdjLines(canvas, startX);
		        break;
			default:
				break;
			}
	    }
	}
	/**
	 * Needs offset + drawCount ≤ size so every slot maps to a bar. Example: 200 bars, offset 0 and
	 * drawCount 60 make slots 0 to 59 read bars 199 down to 140.
	 */
	public final void drawMainChart(Canvas canvas, float startX) {
	    int totalItems = dataSource.bars.size();

	    canvas.save();
	    // Candles are clipped to the price area so wicks and markers beyond the scale stay out of
	    // the volume and indicator areas; restore releases the clip before the dates are drawn
	    // below.
	    canvas.clipRect(gridRect.left, gridRect.top, gridRect.right, gridRect.top + chartHeight);

	    for (int i = 0; i < drawCount; i++) {

	        DailyBar currentItem = dataSource.bars.get(totalItems - 1 - offset - i);

	        // Under the precondition above, i reaches totalItems - 1 only at bar 0 with offset 0,
	        // which has no older neighbour, so the signal resets to 0 and a nonzero flag there
	        // still gets a marker. Otherwise previousSignal takes the flag of the next older bar.
	        if (i == totalItems - 1) {
	            previousSignal = 0;
	        }else if (totalItems - offset - i - 2 >= 0) {
	            int previousIndex = totalItems - 1 - offset - i - 1;
	            DailyBar previousItem = dataSource.bars.get(previousIndex);
	            previousSignal = previousItem.flag;
	        }

			// With selectedDays n > 0, the n newest visible slots get limitUp true and the other
			// visible bars false; example: n = 3 marks slots 0, 1 and 2. This is written into the
			// series' bar objects, and drawPlainCandle paints them yellow when drawYellow is set.
			// n = 0 leaves limitUp as it was.
			if (selectedDays != 0) {
				currentItem.limitUp = i <= selectedDays - 1;
			}
			
			// neuron selects flag colours with sign-change markers (drawCandle); otherwise candles
			// are coloured by direction with index and date markers (drawPlainCandle).
			if (neuron) {
				drawCandle(canvas, currentItem, i, startX);
			} else {
				drawPlainCandle(canvas, currentItem, i, startX);
			}
	    }

	    canvas.restore();

	    paint.setColor(0xFFB1B1B1);
	    paint.setStyle(Paint.Style.FILL);
	    // leftDate is the newest visible bar's date, right-aligned rightPadding plus half a slot
	    // in from contentRect.right; rightDate is the oldest visible bar's date, placed near the
	    // left end of the drawn slots. Both sit 5 px above contentRect.bottom.
	    String leftDate =  dataSource.bars.get(totalItems - 1 - offset).date;

        canvas.drawText(leftDate, contentRect.right - rightPadding - paint.measureText(leftDate) - itemWidth / 2.0f , contentRect.bottom - 5, paint);

        String rightDate =  dataSource.bars.get(totalItems  - offset - drawCount).date;

        canvas.drawText(rightDate, contentRect.right - rightPadding - drawCount * (spacing + itemWidth) + itemWidth / 2.0f , contentRect.bottom - 5, paint);
        
	    // Volume bars come next, then indicators, so overlays such as MA and BOLL are drawn over
	    // the candles.
	    drawVolumeBars(canvas, startX);

	    paint.setStyle(Paint.Style.FILL);

	    drawSubCharts(canvas, startX);

	    // Typeface goes back to default for the crosshair and labels drawn after this.
	    paint.setTypeface(Typeface.DEFAULT);
	}
	/**
	 * Colours follow direction: falling bars use downColor filled, rising bars use upColor
	 * hollow, and flat bars are grey. limitUp together with drawYellow overrides the colour with
	 * yellow.
	 */
	public final void drawPlainCandle(Canvas canvas, DailyBar bar, int i, float startX) {
	    float bottomY = gridRect.top + chartHeight - 2;

	    float highY = bottomY - (bar.high - minPrice) * scaleY;
	    float lowY = bottomY - (bar.low - minPrice) * scaleY;
	    float openY = bottomY - (bar.open - minPrice) * scaleY;
	    float closeY = bottomY - (bar.close - minPrice) * scaleY;

	    if (bar.close < bar.open) {
	        paint.setColor(bar.limitUp && drawYellow ? 0xFFFFC125 : ChartColors.downColor);
	        paint.setStyle(Paint.Style.STROKE);
	        canvas.drawLine(startX - i * (itemWidth + spacing) - itemWidth / 2.0f, highY,
	                startX - i * (itemWidth + spacing) - itemWidth / 2.0f, lowY, paint);

	        paint.setColor(bar.limitUp && drawYellow ? 0xFFFFC125 : ChartColors.downColor);
	        paint.setStyle(Paint.Style.FILL);
	        canvas.drawRect(startX - i * (itemWidth + spacing) - itemWidth, openY, startX - i * (itemWidth + spacing),
	                closeY, paint);

	        paint.setColor(bar.limitUp && drawYellow ? 0xFFFFC125 : ChartColors.downColor);
	        paint.setStyle(Paint.Style.STROKE);
	        canvas.drawRect(startX - i * (itemWidth + spacing) - itemWidth , openY, startX - i * (itemWidth + spacing),
	                closeY, paint);
	    } else if (bar.close > bar.open) {
	        paint.setColor(bar.limitUp && drawYellow ? 0xFFFFC125 : ChartColors.upColor);
	        paint.setStyle(Paint.Style.STROKE);
	        canvas.drawLine(startX - i * (itemWidth + spacing) - itemWidth / 2.0f, highY,
	                startX - i * (itemWidth + spacing) - itemWidth / 2.0f, lowY, paint);

	        // The rising body is filled with the background colour first so it shows hollow; the
	        // outline then uses upColor, or yellow for a marked limitUp bar.
	        paint.setColor(0xFF191B25);
	        paint.setStyle(Paint.Style.FILL);
	        canvas.drawRect(startX - i * (itemWidth + spacing) - itemWidth, openY, startX - i * (itemWidth + spacing),
	                closeY, paint);

	        paint.setColor(bar.limitUp && drawYellow ? 0xFFFFC125 : ChartColors.upColor);

	        paint.setStyle(Paint.Style.STROKE);
	        canvas.drawRect(startX - i * (itemWidth + spacing) - itemWidth , openY, startX - i * (itemWidth + spacing),
	                closeY, paint);
	    } else {
	        // Flat bar: grey unless marked yellow, with a wick 1 px left of centre and a tick at
	        // the open price.
	        paint.setColor(bar.limitUp && drawYellow ? 0xFFFFC125 : 0xFFD0D0D0);
	        canvas.drawLine(startX - i * (itemWidth + spacing) - itemWidth / 2.0f - 1, highY,
	                startX - i * (itemWidth + spacing) - itemWidth / 2.0f - 1, lowY, paint);
	        canvas.drawLine(startX - i * (itemWidth + spacing) - itemWidth , openY,
	                startX - i * (itemWidth + spacing), openY, paint);
	    }

	    // Markers by bar.index: 1 draws the down marker only; -1 draws the up marker only; any
	    // other value draws the down marker when date equals startDate and the up marker when date
	    // equals endDate, both compared ignoring case. Example: index 0 on a date equal to both
	    // draws both markers; on neither date it draws none.
	    if (bar.index == 1) {
	        canvas.drawBitmap(downMarkerBitmap, startX - i * (itemWidth + spacing)-(itemWidth+downMarkerBitmap.getWidth()) / 2.0f, lowY + markerOffset, paint);
	    } else {
	        if (bar.index != -1) {
	            if (bar.date.equalsIgnoreCase(startDate)) {
	                canvas.drawBitmap(downMarkerBitmap, startX - i * (itemWidth + spacing)-(itemWidth+downMarkerBitmap.getWidth()) / 2.0f, lowY + markerOffset, paint);
	            }
	            if (!bar.date.equalsIgnoreCase(endDate)) {
	                return;
	            }
	        }
	        canvas.drawBitmap(upMarkerBitmap, startX - i * (itemWidth + spacing) - (itemWidth + upMarkerBitmap.getWidth()) / 2.0f,
	                highY - markerOffset - upMarkerBitmap.getHeight(), paint);
	    }

	}
	
	/**
	 * Returns true with no data, so touches are swallowed, and false when canScroll is off so the
	 * event passes on. Otherwise every event is consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (dataSource == null)
			return true;

		if (!canScroll)
			return false;

		// Masking drops the pointer index bits so a second finger's down and up match
		// ACTION_POINTER_DOWN and ACTION_POINTER_UP.
		int action = event.getAction() & MotionEvent.ACTION_MASK;

		switch (action) {

		case MotionEvent.ACTION_DOWN:
			lastTouchX = event.getX();
			event.getY();
			// curIndex counts slots leftwards from startX, one slot left of gridRect.right -
			// rightPadding. Example: right = 1000, padding = 10, slot = 10, x = 945 gives (35 / 10) =
			// 3.5, truncated to slot 3.
			curIndex =(int) ((gridRect.right - rightPadding - (itemWidth + spacing) - lastTouchX) / (itemWidth + spacing));
			drawChart();
			// A single finger starts drag mode; a second finger may switch it to pinch in
			// ACTION_POINTER_DOWN.
			touchMode = 1;
			break;

		case MotionEvent.ACTION_MOVE:

			// pinchStartDistance is reset to the current distance after a zoom step, so each
			// further step needs another threshold of finger movement.
			if (touchMode == 2) {
				float newDistance = pinchDistance(event);
				if (newDistance > pinchStartDistance + pinchThreshold) {
					zoomIn();
					pinchStartDistance = newDistance;
				} else if (newDistance < pinchStartDistance - pinchThreshold) {
					zoomOut();
					pinchStartDistance = newDistance;
				}
			} else if (touchMode == 1) {
				// Drag turns horizontal movement into whole items: moving right shows older bars,
				// moving left newer ones. Example: itemWidth 8 and a 27 px move right give 3 steps
				// toward older bars. Moves of at most one itemWidth break out without touching
				// lastTouchX, so small moves add up; after a scroll lastTouchX jumps to the finger
				// and the 3 px remainder is dropped.
				int steps = (int) (Math.abs(event.getX() - lastTouchX) / itemWidth);
				if (event.getX() - lastTouchX > itemWidth) {
					scrollToOlder(steps);
				} else if (event.getX() - lastTouchX < -itemWidth) {
					scrollToNewer(steps);
				} else {
					break;
				}
				lastTouchX = event.getX();
			}
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			pinchStartDistance = pinchDistance(event);
			// A second finger closer than half pinchThreshold leaves touchMode as it was, so a
			// drag in progress continues. Either way curIndex -1 removes the crosshair.
			if (pinchStartDistance > pinchThreshold / 2) {
				touchMode = 2;
			}
			curIndex = -1;
			break;

		// Any finger lifting ends drag and pinch, and a new ACTION_DOWN is needed before moves
		// scroll again. curIndex is kept, so the crosshair stays on its slot.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			touchMode = 0;
			break;
		}

		return true;
	}
	/**
	 * Maps curIndex to a bar, draws a vertical line through its slot centre and a tooltip with its
	 * date, open, high, low, close and volume, then the header labels for that bar. x is the
	 * startX passed by drawContent.
	 */
	@SuppressLint("DefaultLocale")
	public final void drawCrosshair(Canvas canvas, float x) {
		int start = dataSource.bars.size();

		DailyBar bar = null;

		int index = curIndex;

		// A slot outside 0..drawCount - 1 shows the header labels for the newest visible bar
		// instead of a crosshair.
		if (index < 0 || index >= drawCount) {
			drawInfoLabels(canvas, dataSource.bars.get(start - 1 - offset));
			return;
		}

		// Slot to bar: bars[size - 1 - offset - curIndex]. Example: 200 bars, offset 10 and
		// curIndex 3 give bar 186.
		index = start - 1 - offset - index;

		if (index >= start || index < 0) {
			return;
		}
		
		bar = dataSource.bars.get(index);

		// priceX is the slot centre, the same x the candle wick uses.
		float priceX = x - curIndex * (spacing + itemWidth) - itemWidth / 2.0f;

		// The tooltip's top follows the open price, measured up from gridRect.bottom with the
		// chart's scaleY.
		float priceTextY = gridRect.bottom - (bar.open - minPrice) * scaleY;

		paint.setColor(0xFFD0D0D0);

		canvas.drawLine(priceX, contentRect.top, priceX, contentRect.bottom, paint);

		// A box that would reach past startX flips to the left of the line; example: tooltipWidth
		// 300, priceX 900 and startX 980 move it to 900 - 300 - itemWidth.
		if (priceX + tooltipWidth > x) {
			priceX = priceX - tooltipWidth - itemWidth;
		}

		// A box that would end below volumeRect.bottom moves up by its own height.
		if (priceTextY + tooltipHeight > volumeRect.bottom) {
			priceTextY -= tooltipHeight;
		}

		int backgroundColor = 0xFF191B25;
		paint.setColor(backgroundColor);
		paint.setStyle(Paint.Style.FILL);
		// The box starts half a slot right of priceX; the text rows below use the same shift.
		canvas.drawRect(itemWidth / 2.0f + priceX, priceTextY, itemWidth / 2.0f + priceX + tooltipWidth, priceTextY + tooltipHeight,
				paint);

		paint.setColor(0xFFD0D0D0);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(itemWidth / 2.0f + priceX, priceTextY, itemWidth / 2.0f + priceX + tooltipWidth, priceTextY + tooltipHeight,
				paint);

		paint.setStyle(Paint.Style.FILL);
		// This text size stays on the shared paint for drawInfoLabels at the end and for later
		// drawing.
		paint.setTextSize(BaseChartView.labelTextSize);

		String dateText = String.valueOf(bar.date);

		int xOffset = 3;

		int yOffset = 2;

		paint.setColor(0xFFB1B1B1);

		canvas.drawText(dateText, priceX + xOffset + itemWidth / 2.0f, priceTextY + yOffset + BaseChartView.labelTextSize, paint);
		
		// Volume is first expressed in units of 10,000 (万); codes starting with "US." multiply it
		// by 100, and their prices get three decimals instead of two.
		float volumeValue = bar.volume / 10000f;
		String openText = null;
		String highText = null;
		String lowText = null;
		String closeText = null;
		if (dataSource.code.startsWith("US.")) {
			volumeValue = volumeValue * 100;
			openText = new DecimalFormat("0.000").format(bar.open);
			highText = new DecimalFormat("0.000").format(bar.high);
			lowText = new DecimalFormat("0.000").format(bar.low);
			closeText = new DecimalFormat("0.000").format(bar.close);	
		}else{
			openText = String.format("%.2f", bar.open);
			highText = String.format("%.2f", bar.high);
			lowText = String.format("%.2f", bar.low);
			closeText = String.format("%.2f", bar.close);
		}
		
		// Values above 10,000 万 switch to 亿. Example: volume 250,000,000 gives 25,000 万 and then
		// "2.50亿"; volume 5,000,000 gives "500.00万".
		String volumeText = volumeValue / 10000 > 1 ? String.format("%.2f", volumeValue / 10000) + "亿" : String.format("%.2f", volumeValue) + "万";

		// Rows sit 1/6 to 5/6 of tooltipHeight below the date row, with integer division; example:
		// tooltipHeight 300 spaces them 50 px apart. The branches differ only in colour: upColor
		// when close is above open, downColor when below, grey when equal.
		if (bar.open < bar.close) {
			paint.setColor(ChartColors.upColor);
			canvas.drawText("开: " + openText, priceX + xOffset + itemWidth / 2.0f, priceTextY + yOffset + BaseChartView.labelTextSize + tooltipHeight * 1 / 6, paint);
			canvas.drawText("高: " + highText, priceX + xOffset + itemWidth / 2.0f, priceTextY + yOffset + BaseChartView.labelTextSize + tooltipHeight * 2 / 6, paint);
			canvas.drawText("低: " + lowText, priceX + 4 + itemWidth / 2.0f, priceTextY + yOffset + BaseChartView.labelTextSize + tooltipHeight * 3 / 6, paint);
			canvas.drawText("收: " + closeText, priceX + xOffset + itemWidth / 2.0f, priceTextY + yOffset + BaseChartView.labelTextSize + tooltipHeight * 4 / 6, paint);
			canvas.drawText("量: " + volumeText, priceX + xOffset + itemWidth / 2.0f, priceTextY + yOffset + BaseChartView.labelTextSize + tooltipHeight * 5 / 6, paint);
		} else if (bar.open > bar.close) {
			paint.setColor(ChartColors.downColor);
			canvas.drawText("开: " + openText, priceX + xOffset + itemWidth / 2.0f, priceTextY + yOffset + BaseChartView.labelTextSize + tooltipHeight * 1 / 6, paint);
			canvas.drawText("高: " + highText, priceX + xOffset + itemWidth / 2.0f, priceTextY + yOffset + BaseChartView.labelTextSize + tooltipHeight * 2 / 6, paint);
			canvas.drawText("低: " + lowText, priceX + 4 + itemWidth / 2.0f, priceTextY + yOffset + BaseChartView.labelTextSize + tooltipHeight * 3 / 6, paint);
			canvas.drawText("收: " + closeText, priceX + xOffset + itemWidth / 2.0f, priceTextY + yOffset + BaseChartView.labelTextSize + tooltipHeight * 4 / 6, paint);
			canvas.drawText("量: " + volumeText, priceX + xOffset + itemWidth / 2.0f, priceTextY + yOffset + BaseChartView.labelTextSize + tooltipHeight * 5 / 6, paint);
		} else {
			paint.setColor(0xFFD0D0D0);
			canvas.drawText("开: " + openText, priceX + xOffset + itemWidth / 2.0f, priceTextY + yOffset + BaseChartView.labelTextSize + tooltipHeight * 1 / 6, paint);
			canvas.drawText("高: " + highText, priceX + xOffset + itemWidth / 2.0f, priceTextY + yOffset + BaseChartView.labelTextSize + tooltipHeight * 2 / 6, paint);
			canvas.drawText("低: " + lowText, priceX + 4 + itemWidth / 2.0f, priceTextY + yOffset + BaseChartView.labelTextSize + tooltipHeight * 3 / 6, paint);
			canvas.drawText("收: " + closeText, priceX + xOffset + itemWidth / 2.0f, priceTextY + yOffset + BaseChartView.labelTextSize + tooltipHeight * 4 / 6, paint);
			canvas.drawText("量: " + volumeText, priceX + xOffset + itemWidth / 2.0f, priceTextY + yOffset + BaseChartView.labelTextSize + tooltipHeight * 5 / 6, paint);
		}

		drawInfoLabels(canvas, bar);
	}

	/**
	 * Draws drawCount volume bars from the newest visible bar leftward, in the same slots as the
	 * candles, clipped to volumeRect's left, top and right edges.
	 */
	public final void drawVolumeBars(Canvas canvas, float startX) {

		canvas.save();

		canvas.clipRect(volumeRect.left, volumeRect.top, volumeRect.right, volumeRect.top + chartHeight);

		int pos = dataSource.bars.size() - 1 - offset;

		for (int i = 0; i < drawCount; i++) {
			drawVolumeBar(canvas, dataSource.bars.get(pos - i), i, startX);
		}

		canvas.restore();
	}
	/**
	 * Bar height is volume × volumeScale. Example: 1,000,000 × 0.0001 gives 100 px. Falling bars
	 * are filled with downColor and other bars are hollow with an upColor outline.
	 */
	public final void drawVolumeBar(Canvas canvas, DailyBar volumeItem, int i, float startX) {
	    float volumeBarHeight = (float) (volumeItem.volume * volumeScale);
	    float top = volumeRect.bottom - volumeBarHeight;

	    // Only open above close counts as falling; equal open and close take the hollow upColor
	    // branch, whose background fill hides anything drawn there before.
	    if (volumeItem.open > volumeItem.close) {
	        paint.setColor(ChartColors.downColor);
	        paint.setStyle(Paint.Style.FILL);
	        canvas.drawRect(startX - i * (itemWidth + spacing) - itemWidth, top, startX - i * (itemWidth + spacing),
	                volumeRect.bottom - 1, paint);
	    } else {
	        paint.setColor(0xFF191B25);
	        paint.setStyle(Paint.Style.FILL);
	        canvas.drawRect(startX - i * (itemWidth + spacing) - itemWidth, top, startX - i * (itemWidth + spacing),
	                volumeRect.bottom - 1, paint);
	        paint.setColor(ChartColors.upColor);
	    }

	    paint.setStyle(Paint.Style.STROKE);
	    canvas.drawRect(startX - i * (itemWidth + spacing) - itemWidth, top, startX - i * (itemWidth + spacing),
	            volumeRect.bottom - 1, paint);
	}
	/**
	 * Draws three lines over the price area from ma5, amplitude and ma10; each segment joins the
	 * current bar's value at its slot centre to the older bar's value one slot left. A segment is
	 * skipped when the older value is 0 or less, leaving a gap where no value exists. y values are
	 * cast to int, truncating to whole pixels.
	 */
	public final void drawBollLines(Canvas canvas, float startX) {
	    int bottomY = gridRect.top + chartHeight - 2;

	    int totalItems = dataSource.bars.size();
	    canvas.save();

	    // The clip is inset 2 px on every side of the price area.
	    canvas.clipRect(gridRect.left + 2, gridRect.top + 2, gridRect.right - 2, gridRect.top + chartHeight - 2);

	    int highY;
	    int lowY;

	    for (int i = 0; i < drawCount; i++) {
	        int currentIndex = totalItems - 1 - offset - i;
	        int previousIndex = currentIndex - 1;
	        // The oldest bar has no older neighbour, so the loop stops there; further slots would
	        // index below 0.
	        if (previousIndex < 0) {
	            break;
	        }

	        DailyBar currentCandle = dataSource.bars.get(currentIndex);
	        DailyBar previousCandle = dataSource.bars.get(previousIndex);

	        if (previousCandle.ma5 > 0) {
	            highY = bottomY - (int) ((currentCandle.ma5 - minPrice) * scaleY);
	            lowY = bottomY - (int) ((previousCandle.ma5 - minPrice) * scaleY);

	            paint.setColor(Color.WHITE);
	            canvas.drawLine(startX - i * (itemWidth + spacing) - itemWidth / 2.0f, highY,
	                    startX - (i + 1) * (itemWidth + spacing) - itemWidth / 2.0f, lowY, paint);
	        }

			if (previousCandle.amplitude > 0) {
				highY = bottomY - (int) ((currentCandle.amplitude - minPrice) * scaleY);
				lowY = bottomY - (int) ((previousCandle.amplitude - minPrice) * scaleY);

				paint.setColor(0xFFFFC125);
				canvas.drawLine(startX - i * (itemWidth + spacing) - itemWidth / 2.0f, highY,
						startX - (i + 1) * (itemWidth + spacing) - itemWidth / 2.0f, lowY, paint);
			}
	        if (previousCandle.ma10 > 0) {
	            highY = bottomY - (int) ((currentCandle.ma10 - minPrice) * scaleY);
	            lowY = bottomY - (int) ((previousCandle.ma10 - minPrice) * scaleY);

	            paint.setColor(0xFFFF00FF);
	            canvas.drawLine(startX - i * (itemWidth + spacing) - itemWidth / 2.0f, highY,
	                    startX - (i + 1) * (itemWidth + spacing) - itemWidth / 2.0f, lowY, paint);
	        }
	    }
	    canvas.restore();

	}
	/**
	 * Draws the DMI panel: dashed guides at 75, 50 and 25 and lines from plusDi, minusDi and
	 * volumeRatio, with y = macdRect.bottom - value × scales[4]. Example: scales[4] 0.8 puts the
	 * 75 guide 60 px above the bottom. Guide labels sit 6 px below each guide, 2 px in from the
	 * right edge.
	 */
	public final void drawDmiLines(Canvas canvas, float startX) {
	    float factorY = scales[4];

	    int baseLine = macdRect.bottom;
	    paint.setColor(0xAA5B5B5B);
	    // dashEffect is cleared again before the labels and data lines, which draw solid.
	    paint.setPathEffect(dashEffect);

	    float xx = 75;
	    float yy2 = baseLine - xx * factorY;
	    canvas.drawLine(macdRect.left + 1, yy2, macdRect.right, yy2, paint);

	    xx = 50;
	    float yy3 = baseLine - xx * factorY;
	    canvas.drawLine(macdRect.left + 1, yy3, macdRect.right, yy3, paint);

	    xx = 25;
	    float yy4 = baseLine - xx * factorY;
	    canvas.drawLine(macdRect.left + 1, yy4, macdRect.right, yy4, paint);

	    paint.setPathEffect(null);

	    paint.setColor(0xFFB1B1B1);
	    canvas.drawText("75", macdRect.right - paint.measureText("75") - 2, yy2 + 6, paint);
	    canvas.drawText("50", macdRect.right - paint.measureText("50") - 2, yy3 + 6, paint);
	    canvas.drawText("25", macdRect.right - paint.measureText("25") - 2, yy4 + 6, paint);

	    int totalItems = dataSource.bars.size();

	    float highY, lowY;

	    for (int i = 0; i < drawCount; i++) {
	        int currentIndex = totalItems - 1 - offset - i;
	        int previousIndex = currentIndex - 1;
	        if (previousIndex < 0) {
	            break;
	        }

	        DailyBar currentCandle = dataSource.bars.get(currentIndex);
	        DailyBar previousCandle = dataSource.bars.get(previousIndex);

	        // Each line is drawn only where the older bar's value is positive.
	        if (previousCandle.plusDi > 0) {
	            highY = macdRect.bottom - currentCandle.plusDi * factorY;
	            lowY = macdRect.bottom - previousCandle.plusDi * factorY;

	            paint.setColor(Color.WHITE);
	            canvas.drawLine(startX - i * (itemWidth + spacing) - itemWidth / 2.0f, highY, startX - (i + 1) * (itemWidth + spacing) - itemWidth / 2.0f, lowY,
	                    paint);
	        }

	        if (previousCandle.minusDi > 0) {
	            highY = macdRect.bottom - currentCandle.minusDi * factorY;
	            lowY = macdRect.bottom - previousCandle.minusDi * factorY;

	            paint.setColor(0xFFFFC125);
	            canvas.drawLine(startX - i * (itemWidth + spacing) - itemWidth / 2.0f, highY, startX - (i + 1) * (itemWidth + spacing) - itemWidth / 2.0f, lowY,
	                    paint);
	        }

	        if (previousCandle.volumeRatio > 0) {
	            highY = macdRect.bottom - currentCandle.volumeRatio * factorY;
	            lowY = macdRect.bottom - previousCandle.volumeRatio * factorY;

	            paint.setColor(0xFFFF00FF);
	            canvas.drawLine(startX - i * (itemWidth + spacing) - itemWidth / 2.0f, highY, startX - (i + 1) * (itemWidth + spacing) - itemWidth / 2.0f, lowY,
	                    paint);
	        }
	    }
	}
	/**
	 * Same layout as drawDmiLines on scales[7], with guides at 80, 50 and 20 and lines from ma20,
	 * ma60 and ma120, clipped to the band from macdRect.bottom - gap + 2 down to macdRect.bottom.
	 */
	public final void drawKdjLines(Canvas canvas, float startX) {
	   
	    float factorY = scales[7];
	    canvas.save();

	    canvas.clipRect(macdRect.left + 1, macdRect.bottom - gap + 2, macdRect.right, macdRect.bottom);

	    int baseLine = macdRect.bottom;
	    paint.setColor(0xAA5B5B5B);
	    paint.setPathEffect(dashEffect);

	    float xx = 80;
	    float yy2 = baseLine - xx * factorY;
	    canvas.drawLine(macdRect.left + 1, yy2, macdRect.right, yy2, paint);

	    xx = 50;
	    float yy3 = baseLine - xx * factorY;
	    canvas.drawLine(macdRect.left + 1, yy3, macdRect.right, yy3, paint);

	    xx = 20;
	    float yy4 = baseLine - xx * factorY;
	    canvas.drawLine(macdRect.left + 1, yy4, macdRect.right, yy4, paint);

	    paint.setPathEffect(null);

	    paint.setColor(0xFFB1B1B1);
	    canvas.drawText("80", macdRect.right - paint.measureText("80") - 2, yy2 + 6, paint);
	    canvas.drawText("50", macdRect.right - paint.measureText("50") - 2, yy3 + 6, paint);
	    canvas.drawText("20", macdRect.right - paint.measureText("20") - 2, yy4 + 6, paint);

	    int totalItems = dataSource.bars.size();

	    float highY, lowY;

	    for (int i = 0; i < drawCount; i++) {
	        int currentIndex = totalItems - 1 - offset - i;
	        int previousIndex = currentIndex - 1;
	        if (previousIndex < 0) {
	            break;
	        }

	        DailyBar currentCandle = dataSource.bars.get(currentIndex);
	        DailyBar previousCandle = dataSource.bars.get(previousIndex);

	        if (previousCandle.ma20 > 0) {
	            highY = macdRect.bottom - currentCandle.ma20 * factorY;
	            lowY = macdRect.bottom - previousCandle.ma20 * factorY;

	            paint.setColor(Color.WHITE);
	            canvas.drawLine(startX - i * (itemWidth + spacing) - itemWidth / 2.0f, highY, startX - (i + 1) * (itemWidth + spacing) - itemWidth / 2.0f, lowY,
	                    paint);
	        }

	        if (previousCandle.ma60 > 0) {
	            highY = macdRect.bottom - currentCandle.ma60 * factorY;
	            lowY = macdRect.bottom - previousCandle.ma60 * factorY;

	            paint.setColor( 0xFFFFC125);
	            canvas.drawLine(startX - i * (itemWidth + spacing) - itemWidth / 2.0f, highY, startX - (i + 1) * (itemWidth + spacing) - itemWidth / 2.0f, lowY,
	                    paint);
	        }
	        // The J line draws whenever the older ma120 is above -100, so negative J values above
	        // that bound still connect, while K and D need positive values.
	        if (previousCandle.ma120 > -100) {
	            highY = macdRect.bottom - currentCandle.ma120 * factorY;
	            lowY = macdRect.bottom - previousCandle.ma120 * factorY;

	            paint.setColor( 0xFFFF00FF);
	            canvas.drawLine(startX - i * (itemWidth + spacing) - itemWidth / 2.0f, highY, startX - (i + 1) * (itemWidth + spacing) - itemWidth / 2.0f, lowY,
	                    paint);
	        }
	    }
	    canvas.restore();

	}
	/**
	 * The zero line sits at macdRect.bottom - gap / 2, so positive values rise above it and
	 * negative ones fall below. DIF (jValue) and DEA (macdSignal) use half of scales[2], the
	 * histogram the full scale; example: scales[2] 40 and jValue 0.5 put DIF 10 px above zero,
	 * while macdHistogram 0.5 makes a 20 px bar. No value gate is applied, so negative values are
	 * drawn too.
	 */
	public final void drawMacdLines(Canvas canvas, float startX) {
	   

	    float factorY = scales[2];
	    int baseLine = macdRect.bottom - gap / 2;

	    canvas.save();
	    canvas.clipRect(macdRect.left + 1, macdRect.top, macdRect.right, macdRect.bottom);

	    paint.setColor(0x885B5B5B);
	    paint.setPathEffect(dashEffect);
	    canvas.drawLine(macdRect.left + 1, baseLine, macdRect.right, baseLine, paint);

	    paint.setPathEffect(null);
	    paint.setColor(0xFFB1B1B1);
	    canvas.drawText("0", macdRect.right - paint.measureText("0") - 5, baseLine + 6, paint);

	    int totalItems = dataSource.bars.size();

	    float valueY1, valueY2;
	    float dea1, dea2;
	    float macd1;

	    for (int i = 0; i < drawCount; i++) {
	        int currentIndex = totalItems - 1 - offset - i;
	        int previousIndex = currentIndex - 1;
	        if (previousIndex < 0) {
	            break;
	        }

	        DailyBar currentCandle = dataSource.bars.get(currentIndex);
	        DailyBar previousCandle = dataSource.bars.get(previousIndex);

	        valueY1 = baseLine - currentCandle.jValue * factorY / 2;
	        valueY2 = baseLine - previousCandle.jValue * factorY / 2;

	        paint.setColor(0xFFDDDDDD);
	        canvas.drawLine(startX - i * (itemWidth + spacing) - itemWidth / 2.0f, valueY1, startX - (i + 1) * (itemWidth + spacing) - itemWidth / 2.0f, valueY2,
	                paint);

	        dea1 = baseLine - currentCandle.macdSignal * factorY / 2;
	        dea2 = baseLine - previousCandle.macdSignal * factorY / 2;

	        paint.setColor( 0xFFFFD700);
	        canvas.drawLine(startX - i * (itemWidth + spacing) - itemWidth / 2.0f, dea1, startX - (i + 1) * (itemWidth + spacing) - itemWidth / 2.0f, dea2,
	                paint);

	        macd1 = baseLine - currentCandle.macdHistogram * factorY;
	        // Histogram colour: positive values use upColor, zero or negative downColor.
	        paint.setColor(currentCandle.macdHistogram > 0 ? ChartColors.upColor : ChartColors.downColor);

	        // histogram bar from the zero line at the current item
	        canvas.drawLine(startX - i * (itemWidth + spacing) - itemWidth / 2.0f, baseLine, startX - i * (itemWidth + spacing) - itemWidth / 2.0f, macd1,
					paint);
	    }
	    canvas.restore();
	}
	/**
	 * Draws up to four lines over the price area from dif, dea, macd and kValue on the candle
	 * price scale; each needs its maPeriods entry above 0 and a positive value on the older bar.
	 */
	public final void drawMaLines(Canvas canvas, float startX) {
	    float bottomY = gridRect.top + chartHeight - 2;

	    canvas.save();

	    canvas.clipRect(gridRect.left, gridRect.top, gridRect.right, gridRect.top + chartHeight);

	    int totalItems = dataSource.bars.size();

	    for (int i = 0; i < drawCount; i++) {
	        int currentIndex = totalItems - 1 - offset - i;
	        int previousIndex = currentIndex - 1;
	        if (previousIndex < 0) {
	            break;
	        }

	        DailyBar currentCandle = dataSource.bars.get(currentIndex);
	        DailyBar previousCandle = dataSource.bars.get(previousIndex);

	        if (code.maPeriods[0] > 0) {
	            if (previousCandle.dif > 0) {
	                paint.setColor( 0xFFDDDDDD);
	                canvas.drawLine(startX - i * (itemWidth + spacing) - itemWidth / 2.0f, bottomY - (currentCandle.dif - minPrice) * scaleY,
	                        startX - (i + 1) * (itemWidth + spacing) - itemWidth / 2.0f, bottomY - (previousCandle.dif - minPrice) * scaleY, paint);
	            }
	        }

	        if (code.maPeriods[1] > 0) {
	            if (previousCandle.dea > 0) {
					paint.setColor(0xFFFFD700);
					canvas.drawLine(startX - i * (itemWidth + spacing) - itemWidth / 2.0f, bottomY - (currentCandle.dea - minPrice) * scaleY,
							startX - (i + 1) * (itemWidth + spacing) - itemWidth / 2.0f, bottomY - (previousCandle.dea - minPrice) * scaleY, paint);
	            }
	        }
	        if (code.maPeriods[2] > 0) {
	            if (previousCandle.macd > 0) {
					paint.setColor(0xFFFF00FF);
					canvas.drawLine(startX - i * (itemWidth + spacing) - itemWidth / 2.0f, bottomY - (currentCandle.macd - minPrice) * scaleY,
							startX - (i + 1) * (itemWidth + spacing) - itemWidth / 2.0f, bottomY - (previousCandle.macd - minPrice) * scaleY, paint);
	            }
	        }
	        if (code.maPeriods[3] > 0) {
	            if (previousCandle.kValue > 0) {
					paint.setColor( 0xFF458B00);
					canvas.drawLine(startX - i * (itemWidth + spacing) - itemWidth / 2.0f, bottomY - (currentCandle.kValue - minPrice) * scaleY,
							startX - (i + 1) * (itemWidth + spacing) - itemWidth / 2.0f, bottomY - (previousCandle.kValue - minPrice) * scaleY, paint);
	            }
	        }
	        
	    }
	    canvas.restore();

	}
	/**
	 * Guides at 50, 70 and 30 on scales[3] above macdRect.bottom, with labels whose baseline lies
	 * on the guide. Lines are gated only by rsiPeriods, not by their values, so zero values are
	 * drawn at the bottom edge.
	 */
	public final void drawRsiLines(Canvas canvas, float startX) {

	    float factorY = scales[3];

	    int baseLine = macdRect.bottom;
	    paint.setColor( 0xAA5B5B5B);
	    paint.setPathEffect(dashEffect);

	    float xx = 50;
	    float yy2 = baseLine - xx * factorY;
	    canvas.drawLine(macdRect.left + 1, yy2, macdRect.right, yy2, paint);

	    xx = 70;
	    float yy3 = baseLine - xx * factorY;
	    canvas.drawLine(macdRect.left + 1, yy3, macdRect.right, yy3, paint);

	    xx = 30;
	    float yy4 = baseLine - xx * factorY;
	    canvas.drawLine(macdRect.left + 1, yy4, macdRect.right, yy4, paint);

	    paint.setPathEffect(null);

	    paint.setColor(0xFFB1B1B1);
	    canvas.drawText("50", macdRect.right - paint.measureText("50") - 2, yy2, paint);
	    canvas.drawText("70", macdRect.right - paint.measureText("70") - 2, yy3, paint);
	    canvas.drawText("30", macdRect.right - paint.measureText("30") - 2, yy4, paint);

	    int totalItems = dataSource.bars.size();

	    float highY1, highY2;
	    float lowY1, lowY2;
	    float midY1, midY2;

	    for (int i = 0; i < drawCount; i++) {
	        int currentIndex = totalItems - 1 - offset - i;
	        int previousIndex = currentIndex - 1;
	        if (previousIndex < 0) {
	            break;
	        }

	        DailyBar currentCandle = dataSource.bars.get(currentIndex);
	        DailyBar previousCandle = dataSource.bars.get(previousIndex);

	        if (code.rsiPeriods[0] > 0) {
	            highY1 = baseLine - currentCandle.rsi6 * factorY;
	            highY2 = baseLine - previousCandle.rsi6 * factorY;

	            paint.setColor(Color.WHITE);
	            canvas.drawLine(startX - i * (itemWidth + spacing) - itemWidth / 2.0f, highY1, startX - (i + 1) * (itemWidth + spacing) - itemWidth / 2.0f, highY2,
	                    paint);
	        }

	        if (code.rsiPeriods[1] > 0) {
	            lowY1 = baseLine - currentCandle.rsi12 * factorY;
	            lowY2 = baseLine - previousCandle.rsi12 * factorY;

	            paint.setColor(0xFFFFC125);
	            canvas.drawLine(startX - i * (itemWidth + spacing) - itemWidth / 2.0f, lowY1, startX - (i + 1) * (itemWidth + spacing) - itemWidth / 2.0f, lowY2,
	                    paint);
	        }

	        if (code.rsiPeriods[2] > 0) {
	            midY1 = baseLine - currentCandle.rsi24 * factorY;
	            midY2 = baseLine - previousCandle.rsi24 * factorY;

	            paint.setColor(0xFFFF00FF);
	            canvas.drawLine(startX - i * (itemWidth + spacing) - itemWidth / 2.0f, midY1, startX - (i + 1) * (itemWidth + spacing) - itemWidth / 2.0f, midY2,
	                    paint);
	        }
	    }
	}
	/**
	 * Draws one "*" per visible bar at the SAR value stored in turnoverRate, coloured as in
	 * drawSarLabels. Example: minPrice 10, scaleY 20 and 11.5 give 30 px above bottomY. The glyph
	 * baseline is lowered half a text height below that y, and the oldest bar gets no dot because
	 * the loop stops before it.
	 */
	public final void drawSarDots(Canvas canvas, float startX) {
	   
	    int bottomY = gridRect.top + chartHeight - 2;
	    int totalItems = dataSource.bars.size();
	    int currentIndex = totalItems - 1 - offset;

	    canvas.save();
	    canvas.clipRect(gridRect.left + 2, gridRect.top + 2, gridRect.right - 2, gridRect.top + chartHeight);

		for (int i = 0; i < drawCount; i++) {

	        int targetIndex = currentIndex - i;
	        int previousIndex = targetIndex - 1;
	        if (previousIndex < 0) {
	            break;
	        }

	        DailyBar targetCandle = dataSource.bars.get(targetIndex);
	        float sarY = (targetCandle.turnoverRate);
	        int yPosition = bottomY - (int) ((sarY - minPrice) * scaleY);

	        paint.setColor(targetCandle.turnoverRate > targetCandle.close ? ChartColors.textColor : 0xFFFF00FF);
	        canvas.drawText("*", startX - (i + 1) * (itemWidth + spacing) + (itemWidth - 4) / 2f, yPosition + paint.getTextSize() / 2f, paint);

	    }
	    canvas.restore();
	}
	/**
	 * Straight-line distance between pointers 0 and 1; it needs two pointers down, as in
	 * ACTION_POINTER_DOWN and in moves while touchMode is 2.
	 */
	public final float pinchDistance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
