/*
 * Lays out a price grid plus three stacked lower panels on a SurfaceView once the surface reports
 * its size, and turns a zoom level into a bar width and a count of bars that fit. surfaceChanged
 * builds the rectangles, then calls applyZoom, which runs the subclass recalculate, and then
 * drawChart. applyZoom reads contentRect, so it must not run before the first surfaceChanged.
 */
package app.chart.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.toolkit.DensityUtils;

public abstract class BaseChartView extends SurfaceView implements SurfaceHolder.Callback {

    public SurfaceHolder holder;

    public Rect contentRect, gridRect, volumeRect, macdRect, bottomRect;
    public Rect selectedRect;

    public int volumeHeight;
    public int chartHeight;
    public int gap;
    public float itemWidth;

    public int visibleCount;


    /**
     * Candidate bar widths, rescaled in place by the constructor; zoomIndex picks one, and its
     * default of 2 selects the third entry.
     */
    public float[] zoomSteps = {0.7f, 1f, 3f, 5f, 7f, 9f, 11f,  13f, 15f, 17f, 19f, 21f};
    public int zoomIndex = 2;
    public float spacing = 1.5f;
    public static float labelTextSize = 12;
    public static float titleTextSize = 14;
    public int selectedDays = 0;

    public boolean canScroll = true;
    public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	public boolean drawYellow = false;

    public void setDrawYellow(boolean drawYellow) {
		this.drawYellow = drawYellow;
	}

    public int rightPadding = 50, bottomPadding=15, topPadding = 15;
    
    public BaseChartView(Context context, AttributeSet attrs) {
		super(context, attrs);

        for(int i=0;i<zoomSteps.length;i++) zoomSteps[i] = DensityUtils.dpToPx(context, zoomSteps[i]);
        spacing = DensityUtils.dpToPx(context, spacing);
        // The conversion result is stored in int fields without a cast, so converted sizes,
        // including the zoom steps above, are whole numbers.
        rightPadding = DensityUtils.dpToPx(context, rightPadding);
        bottomPadding = DensityUtils.dpToPx(context, bottomPadding);
        topPadding = DensityUtils.dpToPx(context, topPadding);
        
        // These are static, so every new view overwrites the values shared by all instances.
        labelTextSize = DensityUtils.dpToPx(context, 12f);
        titleTextSize = DensityUtils.dpToPx(context, 14f);

        holder = this.getHolder();
        holder.addCallback(this);
    
    }

	public int getZoomIndex() {
		return zoomIndex;
	}

	public void setZoomIndex(int position) {
        zoomIndex = position;
        applyZoom(position);
    }

	public void applyZoom(int position) {
		itemWidth = zoomSteps[position];
        // Counts the bars that fit left of the label margin, truncated: a 1078 px content width,
        // 150 px right padding, a 9 px bar and 4 px spacing give 928 / 13 = 71.
        visibleCount = (int)((contentRect.width() - rightPadding) / (itemWidth + spacing));
        recalculate();
    }

    public abstract void recalculate();
    public abstract void drawChart();

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int width, int height) {
        // The one-pixel inset keeps borders inside the surface. For a height of 1602, content
        // height is 1600 and chartHeight is 1066. With topPadding 45, volumeHeight is (1600 - 1066
        // - 45) / 2 = 244, and the MACD panel reuses that as gap, leaving the bottom strip from
        // 1554 to 1601.
        contentRect = new Rect(1, 1, width-1, height-1);

        chartHeight = contentRect.height() * 2/3;
        volumeHeight = (contentRect.height() - chartHeight - topPadding) / 2;
        gap = volumeHeight;

        gridRect = new Rect(1, 1, width-2, chartHeight);
        volumeRect = new Rect(1, gridRect.bottom, width-2, gridRect.bottom + volumeHeight);
        macdRect = new Rect(1, volumeRect.bottom, width-2, volumeRect.bottom + gap);
        bottomRect = new Rect(1, macdRect.bottom, width-2, contentRect.bottom);

        applyZoom(zoomIndex);
		drawChart();
    }

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        System.out.println("surfaceCreated");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
    	System.out.println("surfaceDestroyed");
    }
}
