/*
 * Abstract SurfaceView base for a chart that is split into stacked bands and drawn at a chosen
 * zoom level. The constructor converts dp sizes to pixels and registers the view as its own
 * surface callback. Each surfaceChanged rebuilds the band rectangles, recomputes how many cells
 * fit across, and asks the subclass to repaint. Subclasses supply checkMinAndMax and repaint; the
 * zoom setter depends on rect, which exists only after the first surfaceChanged.
 */
package com.norvoto.app.ui.views.realtime;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telvavan.app.lib.utils.DensityUtils;

public abstract class KlineBaseView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Cell widths for the zoom levels, converted to pixels in the constructor; valid zoom indices
     * are 0 to 11.
     */
    public float cells[] = {0.7f, 1, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21};

    protected float cellWidth;
    protected SurfaceHolder holder;
    /**
     * The default zoom level uses cells[2], which is 3 dp before conversion.
     */
    protected int index = 2;

    /**
     * dis is the gap after each cell, and rightPad is the width kept free at the right edge; both
     * are converted in the constructor.
     */
    public float dis = 1.5f;
    public int rightPad = 50;
    /**
     * The number of cells that fit across rect, computed in calucationScreenMaxTick.
     */
    protected int maxLen;

    /**
     * Static, so each constructor call overwrites these for every instance.
     */
    public static float FontSize12 = 12.0f;
    public static float FontSize14 = 14.0f;

    protected Rect rect, klineRect, volRect, indRect, dateRect, klineSimilarRect;
    protected int klineHeight, volHeight, indHeight;


    //是否选择某天
    public int chooseDay = 0;
    public boolean canScroll = true;
    public boolean drawYellow = false;

    protected int margin = 15;
    protected int txtHeight = 15;


    public KlineBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each instance gets its own cells array from the field initializer, so this in-place
        // conversion runs once per view.
        for (int i = 0; i < cells.length; i++) {
            cells[i] = DensityUtils.dip2px(context, cells[i]);
        }

        dis = DensityUtils.dip2px(context, dis);
        rightPad = DensityUtils.dip2px(context, rightPad);
        txtHeight = DensityUtils.dip2px(context, txtHeight);
        margin = DensityUtils.dip2px(context, margin);
        FontSize12 = DensityUtils.dip2px(context, 12f);
        FontSize14 = DensityUtils.dip2px(context, 14f);
        holder = this.getHolder();
        holder.addCallback(this);

    }

    public int getZoomIndex() {
        return index;
    }

    /**
     * Requires rect, which is first set in surfaceChanged.
     */
    public void setZoomIndex(int index) {
        this.index = index;
        calucationScreenMaxTick(index);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setDrawYellow(boolean drawYellow) {
        this.drawYellow = drawYellow;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        System.out.println("surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // With height 602, rect spans 1 to 601 (height 600), klineHeight is 400, and with a margin
        // of 30 px the volume and indicator bands get (600 - 400 - 30) / 2 = 85 each.
        rect = new Rect(1, 1, width - 1, height - 1);

        klineHeight = rect.height() * 2 / 3;
        volHeight = indHeight = (rect.height() - klineHeight - margin) / 2;

        klineRect = new Rect(1, 1, width - 2, klineHeight);

        volRect = new Rect(1, klineRect.bottom, width - 2, klineRect.bottom + volHeight);
        indRect = new Rect(1, volRect.bottom, width - 2, volRect.bottom + indHeight);
        // The date band takes whatever remains below the indicator band; in the example above that
        // is 570 to 601.
        dateRect = new Rect(1, indRect.bottom, width - 2, rect.bottom);
        // maxLen is recomputed for the new width before repainting.
        calucationScreenMaxTick(index);
        repaint();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        System.out.println("surfaceDestroyed");
    }

    protected void calucationScreenMaxTick(int index) {
        this.cellWidth = cells[index];
        // Integer truncation drops a partial cell: width 1078, rightPad 150, cellWidth 9 and dis
        // 4.5 give 928 / 13.5 = 68.7, so 68.
        maxLen = (int) ((rect.width() - rightPad) / (cellWidth + dis));
        checkMinAndMax();
    }

    protected abstract void checkMinAndMax();


    protected abstract void repaint();


}
