/*
 * Sets up a SurfaceView chart split into a price area over a volume area. The constructor turns
 * each dp size into pixels and registers for surface callbacks. When the surface gets a size,
 * surfaceChanged lays out both rectangles, works out how many candles fit, then hands off to the
 * subclass through checkMinAndMax and repaint.
 */
package com.seldelor.app.ui.view.klinewhite2;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telvavan.app.lib.utils.DensityUtils;
import com.seldelor.app.ui.view.klinewhite.IColor;

public abstract class KlineBaseView extends SurfaceView implements SurfaceHolder.Callback, IColor {
    public static float FontSize12 = 12;
    public static float FontSize14 = 14;
    /**
     * Candle widths in dp, rewritten in place as pixels by the constructor; index picks one, so
     * the default 2 gives 5dp.
     */
    public int[] cells = {1, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21};
    protected int index = 2;
    public int dis = 2;
    public int rightPad = 50;
    public int start = 0;
    protected int margin = 15;
    protected int txtHeight = 15;
    protected int cellWidth;
    protected int maxLen;
    protected Rect klineRect;
    protected Rect volRect;
    protected int klineHeight;
    protected int volHeight;
    private Rect rect;
    protected SurfaceHolder holder;

    public KlineBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < cells.length; i++) {
            cells[i] = DensityUtils.dip2px(context, cells[i]);
        }
        dis = DensityUtils.dip2px(context, dis);
        rightPad = DensityUtils.dip2px(context, rightPad);
        txtHeight = DensityUtils.dip2px(context, txtHeight);
        margin = DensityUtils.dip2px(context, margin);
        // These fields are static, so each new instance rewrites them for every instance with its
        // own density.
        FontSize12 = DensityUtils.dip2px(context, 12);
        FontSize14 = DensityUtils.dip2px(context, 14);
        holder = this.getHolder();
        holder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        System.out.println("surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        rect = new Rect(1, 1, width - 1, height - 1);
        // The price area takes two-thirds of the inset height and volume the rest minus margin: at
        // density 1 a 600px height gives a 598px rect, klineHeight 398 and volHeight 199 - 15 =
        // 184.
        klineHeight = rect.height() * 2 / 3;
        volHeight = rect.height() / 3 - margin;
        klineRect = new Rect(1, 1, width - 2, klineHeight);
        volRect = new Rect(1, klineRect.bottom + margin, width - 2, klineRect.bottom + margin + volHeight);
        calucationScreenMaxTick(index);
        repaint();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        System.out.println("surfaceDestroyed");
    }

    protected void calucationScreenMaxTick(int index) {
        cellWidth = cells[index];
        // Counts the candles that fit, less start: at density 1, width 1000, cell 5 and gap 2 give
        // (998 - 50) / 7 = 135. It reads rect, so it works only after surfaceChanged has run.
        maxLen = (rect.width() - rightPad) / (cellWidth + dis) - start;
        checkMinAndMax();
    }

    abstract protected void checkMinAndMax();

    abstract protected void repaint();
}
