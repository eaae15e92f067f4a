/*
 * Computes price, volume and per-indicator ranges over the bars in view and paints the background,
 * grid and axis labels, leaving the bars themselves to a subclass's drawContent. offset counts
 * bars back from the newest one, and recalculate scans drawCount bars from there, stores scale
 * factors and calls drawChart. drawChart paints background, grid, labels and then content on a
 * locked surface canvas. Setters that change data go through recalculate, while those that only
 * change a highlight or a flag just redraw. Realtime quotes update or append the newest bar before
 * rescaling.
 */
package app.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;

import app.indicator.IndicatorConfig;
import app.chart.data.BarSeries;
import app.chart.data.DailyBar;
import app.chart.data.StockQuote;
import app.toolkit.DensityUtils;

public abstract class StockChartView extends BaseChartView {

	public BarSeries dataSource;
	public IndicatorConfig code;
	public Paint paint = new Paint();;
	public float minPrice, maxPrice, maxVolume;
	public float scaleY, volumeScale;
	/**
	 * Indexed by the values in IndicatorConfig.pairIndices, so those values must stay below 8;
	 * each slot of scales holds gap divided by the matching maximum.
	 */
	public float[] maxValues = new float[8];
	public float[] scales = new float[8];
	/**
	 * Number of newest bars skipped; 0 makes the latest bar the first one scanned.
	 */
	public int offset = 0;
	/**
	 * Set back to -1 whenever the newest bar is replaced or updated.
	 */
	public int curIndex = -1;
	public boolean review = false, neuron = false, drawIndex = false;
	
	public int drawCount;
	public String startDate = "", endDate = "";
	public void setStartDate(String startDate) {
		this.startDate = startDate;
		this.startDate = startDate.replace("-", "/");
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
		this.endDate = endDate.replace("-", "/");
	}

    public PathEffect dashEffect = new DashPathEffect(new float[]{3, 3, 3, 3}, 1);
    
    public StockChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(DensityUtils.dpToPx(context, 1f));
        reset();
	}

    public void recalculate() {
		// With no data the frame is still painted, using whatever ranges the fields already hold.
		if(dataSource == null) {
			drawChart();
			return;
		}
    	int start = dataSource.bars.size() - 1;
    	// An offset past the oldest bar leaves the ranges and the screen unchanged.
    	if(start - offset < 0) return;
    	// Ranges are seeded from the newest visible bar, so the loop below only widens them.
    	DailyBar rd = dataSource.bars.get(start - offset);
    	maxPrice = rd.high;
    	minPrice = rd.low;
    	maxVolume = rd.volume;
        // -1000 acts as a floor, so slots the loop does not assign stay at -1000.
        for (int j = 0; j < maxValues.length; j++) {
            maxValues[j] = -1000;
        }

        // drawCount is the smaller of visibleCount and the number of bars at or before the start.
        // For 100 bars, offset 40 and 71 visible, it is 60, covering indices 59 down to 0.
        drawCount = visibleCount > dataSource.bars.size() - offset ? dataSource.bars.size() - offset : visibleCount;
        for (int i = 0; i < drawCount; i++) {
            DailyBar d = dataSource.bars.get(start - offset - i);
            maxPrice = Math.max(d.high, maxPrice);
            minPrice = Math.min(d.low, minPrice);
            maxVolume = Math.max(d.volume, maxVolume);
            // per-indicator maximum used to scale the lower panel
            for (int j = 0; j < IndicatorConfig.pairIndices.length; j++) {
                int ji = IndicatorConfig.pairIndices[j];
                // Cases 3 and 4 use a fixed ceiling of 100, case 2 tracks the largest absolute
                // jValue and case 7 the largest ma120. Cases 1, 5 and 6 keep the -1000 floor.
                switch (ji) {
                    case 1:
                        break;
                    case 2:
                        maxValues[ji] = Math.max(Math.abs(d.jValue), maxValues[ji]);
                        break;
                    case 3:
                        maxValues[ji] = 100;
                        break;
                    case 4:
                        maxValues[ji] = 100;
                        break;
                    case 5:
                        break;
                    case 6:
                        break;
                    case 7:
                        maxValues[ji] = Math.max(d.ma120, maxValues[ji]);
                        break;
                }
            }

        }

        // Gives pixels per price unit over the chart height minus bottomPadding. This is float
        // division, so a flat range where max equals min yields an infinite scale rather than an
        // exception.
        scaleY = (float)(chartHeight - bottomPadding) / (maxPrice - minPrice);
        volumeScale = (float)(volumeHeight - bottomPadding) / maxVolume;
        for (int i = 0; i < maxValues.length; i++) {
        	// Each lower panel is gap pixels tall, so a value equal to its slot's maximum maps to
        	// the full panel height.
        	scales[i] = ((float) gap) / maxValues[i];
        }
        
        drawChart();
    }
    
    public synchronized void drawChart() {

		// lockCanvas returns null when the surface is unavailable, and then nothing is drawn;
		// synchronized stops two threads from locking it at once.
		Canvas canvas = holder.lockCanvas();
		if (canvas != null) {
			try {
				canvas.drawColor(0xFF191B25);
				drawGrid(canvas);
				drawAxisLabels(canvas);
				drawContent(canvas);

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}
	
    public abstract void drawContent(Canvas canvas);
    
    public final void drawGrid(Canvas canvas) {
        // Integer division happens before widening: (1066 - 45) / 5 = 204 px per row.
        float rowHeight = (chartHeight - bottomPadding) / 5;

        paint.setColor(0xAA5B5B5B);
        paint.setStyle(Paint.Style.STROKE);

        canvas.drawRect(gridRect, paint);
        canvas.drawRect(volumeRect, paint);
        canvas.drawRect(macdRect, paint);
        canvas.drawRect(bottomRect, paint);

        paint.setColor(0x26AAA3FF);
        paint.setStyle(Paint.Style.FILL);

        if(selectedDays != 0){
            // The highlight spans selectedDays + 1 bar slots ending at the label margin. Width
            // 1077, padding 150, a 13 px slot and 5 days give left = 1077 - 150 - 78 = 849.
            int left = (int)(gridRect.width() - rightPadding - (itemWidth + spacing) * (selectedDays + 1));
           selectedRect = new Rect(left, bottomPadding,gridRect.width() - rightPadding, chartHeight);
            canvas.drawRect(selectedRect, paint);
        }

        paint.setColor(0x885B5B5B);
        paint.setPathEffect(dashEffect);

        for (int i = 0; i < 5; i++) {
            canvas.drawLine(gridRect.left + 1, 
            		gridRect.top + i*rowHeight + bottomPadding, 
            		gridRect.right - 2, 
            		gridRect.top + i*rowHeight + bottomPadding, paint);
        }

        // Draws three lines: at the volume panel bottom, halfway up its scaled area, and
        // bottomPadding below the panel top.
        for (int i = 0; i < 3; i++) {
            canvas.drawLine(volumeRect.left + 1, 
            		volumeRect.bottom - (volumeHeight - bottomPadding)*i / 2, 
            		volumeRect.right - 1, 
            		volumeRect.bottom - (volumeHeight - bottomPadding)*i / 2, paint);
        }
        // Cleared so that later drawing with the shared paint comes out solid.
        paint.setPathEffect(null);
    }
    
    public final void drawAxisLabels(Canvas canvas) {
        // The five labels step down from maxPrice by a fifth of the range. Max 20 and min 10 give
        // 20.00, 18.00, 16.00, 14.00 and 12.00, with 10.00 drawn at the grid bottom.
        float dp = (maxPrice - minPrice)/5;
        float rowHeight = (chartHeight - bottomPadding) / 5;

        paint.setColor(0xFFB1B1B1);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < 5; i++) {
        	paint.setTextSize(BaseChartView.labelTextSize);
            String txt = String.format("%.2f", maxPrice - dp*(float)i);
            canvas.drawText(txt, 
                    gridRect.right - paint.measureText(txt) - 5, 
                    gridRect.top + i*rowHeight + bottomPadding + BaseChartView.labelTextSize,
                    paint);
        }
        String txt = String.format("%.2f", minPrice);
        canvas.drawText(txt, gridRect.right - paint.measureText(txt) - 5, gridRect.bottom - 5, paint);

        paint.setColor(0xFFFFC125);
        // Volume is labelled in hundreds and rounded, so 123456 prints as 1235; the text size set
        // in the loop above carries over.
        txt = String.format("%.0f", maxVolume/100f);
        canvas.drawText(txt, volumeRect.right - paint.measureText(txt) - 5, volumeRect.top + bottomPadding, paint);
        canvas.drawText("x100", volumeRect.right - paint.measureText("x100") - 5, volumeRect.bottom - 5, paint);
    }
    
    public boolean stepBack() {
    	try {
			if(offset > 0) {
				offset--;
				return true;
			} else return false;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Runs on every path, so the chart is rescaled and redrawn even when offset is already
			// 0.
			recalculate();
			drawChart();
		}
    	return false;
    }
    
    public DailyBar getCurrent() {
    	if(dataSource == null || dataSource.bars.size() == 0) return null;
    	int start = dataSource.bars.size() - 1;
    	// offset must be below the bar count, or the list lookup throws.
    	int index = start - offset;
    	return dataSource.bars.get(index);
    }
    
    public int getOffset() {
    	return offset;
    }
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void reset() {
    	// Leaves dataSource, code and minPrice in place; only position, selection and the two
    	// maxima are cleared.
    	offset = 0;
    	curIndex = -1;
    	maxPrice = 0;
    	maxVolume = 0;
    }
    
    public BarSeries getDataSource() {
    	return dataSource;
    }

    public void setData(BarSeries data, IndicatorConfig code) {
        this.dataSource = data;
        this.code = code;
        recalculate();
    }

    /**
     * Dates match after removing '-' and '/'. Same day overwrites the last bar; otherwise a bar is
     * appended with slashes inserted into date2. Ranges are then recomputed.
     */
    public void setRealtime(StockQuote dd) {
    	if(dataSource == null || dataSource.bars.size() == 0) return;
    	DailyBar last = dataSource.bars.get(dataSource.bars.size() - 1);
    	if(last.date.replace("-", "").replace("/", "").equalsIgnoreCase(dd.date2)) {
    		last.open = dd.open;
			last.high = dd.high;
			last.low = dd.low;
			last.close = dd.close;
			last.volume = dd.volume;
    	} else{
    		DailyBar bar = new DailyBar();
    		bar.open = dd.open;
    		bar.high = dd.high;
    		bar.low = dd.low;
    		bar.close = dd.close;
    		bar.volume = dd.volume;
    		// date2 must hold at least six characters, split 4 / 2 / rest, so an eight-digit
    		// yyyyMMdd value becomes yyyy/MM/dd.
    		bar.date = dd.date2.substring(0, 4) + "/" + dd.date2.substring(4, 6) + "/" + dd.date2.substring(6);
    		dataSource.bars.add(bar);
    	}
    	curIndex = -1;
    	recalculate();
	}

	public void mergeRealtime(StockQuote dd, float volumeLeft) {
    	if(dataSource == null || dataSource.bars.size() == 0) return;
    	DailyBar last = dataSource.bars.get(dataSource.bars.size() - 1);
    	// Unlike setRealtime, a different date changes nothing here, but the chart is still
    	// rescaled.
    	if(last.date.replace("-", "").replace("/", "").equalsIgnoreCase(dd.date2)) {
			// High and low only widen and open is kept. volumeLeft is added to the stored volume,
			// and the date is rewritten in the compact date2 form.
			if(last.high < dd.high) last.high = dd.high;
			if(last.low > dd.low) last.low = dd.low;
			last.date = dd.date2;
			last.close = dd.close;
			last.volume += volumeLeft;
    	} 
    	curIndex = -1;
    	recalculate();
	}

	public void setChooseDays(int days) {
        // Only repaints, because the highlight does not affect the ranges, so recalculate is
        // skipped.
        this.selectedDays = days;
	    drawChart();
    }

    public void setCurIndex(int index) {
    	this.curIndex = index;
    	drawChart();
    }

	public void setReview(boolean review) {
		this.review = review;
		drawChart();
	}
	public void setNeuron(boolean neuron) {
		this.neuron = neuron;
		drawChart();
	}

	public void setDrawIndex(boolean drawIndex) {
		this.drawIndex = drawIndex;
		drawChart();
	}

	
}
