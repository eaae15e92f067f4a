/*
 * Draws an intraday chart on a dark background: a price line with a translucent fill beneath it in
 * topRect, centred on basePrice, and volume bars in bottomRect, over a dashed grid with price,
 * percent, volume and time labels. Callers set the scale with setPriceBounds and the points with
 * setMinuteData, and both end in updateRange, which derives priceRange and requests a redraw.
 * drawContent paints the grid, the labels, the fill and then the line, so later layers sit on top.
 * One Paint is shared by every step, so each step sets the style, colour and effect it needs
 * before drawing.
 */
package com.norvoto.app.ui.views.realtime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.toolkit.DensityUtils;
import app.chart.data.SignalInfo;
import app.chart.view.ChartColors;
import app.chart.view.SubChartView;

import java.util.ArrayList;

public class MinuteView extends SubChartView {

    /**
     * Highest and lowest price seen, each widened by setPriceBounds so that it includes basePrice.
     */
    public float maxPrice = 0.00f;
    public float minPrice = 0.00f;
    /**
     * Half the vertical span of topRect in price units. It is the larger distance of maxPrice or
     * minPrice from basePrice, so the chart stays symmetric around basePrice.
     */
    public float priceRange = 0.00f;
    /**
     * Largest weight in dataSource, which scales both the volume bars and the volume label.
     */
    public float maxVolume = 0.00f;
    public ArrayList<SignalInfo> dataSource;
    public Paint paint = new Paint();
    /**
     * Dashed stroke for the inner grid lines: 3 px drawn, 3 px gap, with a pattern phase of 1.
     */
    public PathEffect dashEffect = new DashPathEffect(new float[]{3, 3, 3, 3}, 1);
    /**
     * Labels drawn under topRect: the first left-aligned, the last right-aligned and the middle
     * three at the vertical grid lines. drawGrid reads indexes 0 to 4.
     */
    public String[] timeLabels = {"09:30", "10:30", "13:00", "14:00", "15:00"};
    public float basePrice;
    public float textSize = 12f;

    public MinuteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Replaces the 12f default with its pixel value for the current density.
        textSize = DensityUtils.dpToPx(context, 12);
        paint.setStrokeWidth(DensityUtils.dpToPx(context, 1));
    }

    @Override
    public void drawIndicator(Canvas canvas) {
        // Fills the whole canvas first so each frame starts from a blank background.
        canvas.drawColor(0xFF191B25);
        drawContent(canvas);
    }

    public void updateRange() {
        // Example: basePrice 10, maxPrice 10.5 and minPrice 9.8 give distances 0.5 and 0.2, so
        // priceRange is 0.5 and topRect spans 9.5 to 10.5.
        float maxH = Math.abs(maxPrice - basePrice);
        float minL = Math.abs(minPrice - basePrice);
        priceRange = maxH > minL ? maxH : minL;
        invalidate();
    }

    public final void drawPriceLines(Canvas canvas, Rect preRect, Rect postRect) {
        int halfHeight = preRect.height() / 2;
        // Pixels per price unit over half the height. If priceRange is 0, the scale is 0 and the
        // line lies on the middle line.
        float kh = priceRange > 0 ? halfHeight / priceRange : 0f;
        // The width is split into 242 equal steps and point i sits at i*kw. With a 484 px wide
        // rect each step is 2 px, and points past index 242 fall right of the rect.
        float kw = (preRect.right - preRect.left) / 242f;
        // Volume bars are scaled so that the largest weight fills the full height of postRect.
        float kv = postRect.height() / maxVolume;
        if (dataSource != null) {
            paint.setStyle(Paint.Style.STROKE);
            int count = dataSource.size();
            // Starts at 1 because each pass joins point i-1 to point i, so volume bars are drawn
            // for points 1 to count-1.
            for (int i = 1; i < count; i++) {

                SignalInfo d0 = dataSource.get(i - 1);
                // A price above basePrice gives a positive offset, which is subtracted from the
                // middle line so the point is drawn higher. Example: halfHeight 100 and priceRange
                // 0.5 give kh 200, so a price of 10.25 against base 10 is drawn 50 px above the
                // middle.
                float y0 = (d0.nominal - basePrice) * kh;
                SignalInfo d1 = dataSource.get(i);
                float x1 = i * kw;
                float y1 = (d1.nominal - basePrice) * kh;
                paint.setColor(0xFFACA3FF);
                canvas.drawLine(preRect.left + (i - 1) * kw, preRect.top + halfHeight - y0, preRect.left + x1, preRect.top
                        + halfHeight - y1, paint);
                paint.setColor(0xFFFFC125);
                // The bar colour comes from comparing this price with the previous one: a rise, a
                // fall and no change each get their own colour.
                if (d1.nominal > d0.nominal) {
                    paint.setColor(ChartColors.upColor);
                } else if (d1.nominal < d0.nominal) {
                    paint.setColor(ChartColors.textColor);
                } else {
                    paint.setColor(0xFFFFC125);
                }
                float vh = d1.weight * kv;
                // Each bar stands on postRect's bottom edge at the same x as its price point.
                canvas.drawLine(postRect.left + x1, postRect.bottom - vh, postRect.left + x1, postRect.bottom, paint);
            }
        }
    }

    public final void drawFillArea(Canvas canvas, Rect preRect, Rect postRect) {
        int halfHeight = preRect.height() / 2;
        float kh = priceRange > 0 ? halfHeight / priceRange : 0f;
        float kw = (preRect.right - preRect.left) / 242f;
        postRect.height();
        if (dataSource != null) {
            paint.setStyle(Paint.Style.STROKE);
            int count = dataSource.size();
            Path path = new Path();
            // The polygon starts at the bottom-left corner, follows every price point, drops to
            // the bottom under the last point and closes back. The filled area therefore lies
            // between the line and the bottom of topRect.
            path.moveTo(preRect.left, preRect.bottom);
            for (int i = 0; i < count; i++) {
                SignalInfo d = dataSource.get(i);
                float y = (d.nominal - basePrice) * kh;
                path.lineTo(preRect.left + i * kw, preRect.top + halfHeight - y);
            }
            path.lineTo(preRect.left + (count - 1) * kw, preRect.bottom);
            path.close();
            paint.setColor(0x22ACA3FF);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(path, paint);
        }
    }

    public final void drawPriceLabels(Canvas canvas) {
        paint.setColor(0xFFB1B1B1);
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFFFFF);
        // basePrice is written at the middle line. The labels above and below are basePrice plus
        // and minus priceRange, with the matching percent of basePrice on the right. Example: base
        // 10 and range 0.5 give 10.50 and 5.00% at the top, and 9.50 and -5.00% at the bottom.
        String tp = String.format("%.2f", basePrice);
        canvas.drawText(tp, topRect.left + 5, topRect.top + topRect.height() / 2 + paint.getTextSize() / 2 - 3, paint);

        paint.setColor(ChartColors.upColor);
        tp = String.format("%.2f", (basePrice + priceRange));
        canvas.drawText(tp, topRect.left + 5, topRect.top + paint.getTextSize(), paint);
        tp = String.format("%.2f", (priceRange * 100 / basePrice)) + "%";
        // Right-aligned by subtracting the measured text width from the right edge.
        canvas.drawText(tp, topRect.right - paint.measureText(tp) - 5, topRect.top + paint.getTextSize(), paint);

        paint.setColor(ChartColors.textColor);
        tp = String.format("%.2f", (basePrice - priceRange));
        canvas.drawText(tp, topRect.left + 5, topRect.bottom - 5, paint);

        tp = "-" + String.format("%.2f", (priceRange * 100 / basePrice)) + "%";
        canvas.drawText(tp, topRect.right - paint.measureText(tp) - 5, topRect.bottom - 5, paint);

        paint.setColor(0xFFD0D0D0);
        // The label shows maxVolume divided by 100. Above 100000 it is divided by 10000 more and
        // printed with two decimals and a suffix; otherwise it is printed as a whole number.
        // Example: maxVolume 25000000 gives 250000, which is shown as 25.00 with the suffix.
        float mav = maxVolume / 100;
        if (mav > 100000) {
            tp = String.format("%.2f", mav / 10000f) + "万";
        } else {
            tp = String.format("%.0f", mav);
        }
        // Placed above bottomRect's top, using the inherited gap value.
        canvas.drawText(tp, bottomRect.left + 5, bottomRect.top + gap - 8, paint);

    }

    public final void drawBorder(Canvas canvas, final Rect rect) {
        paint.setColor(0xAA5B5B5B);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(rect, paint);
    }

    public final void drawGrid(Canvas canvas) {
        drawBorder(canvas, topRect);
        // The solid middle line marks basePrice. It is drawn with the border paint before the dash
        // effect is applied.
        canvas.drawLine(topRect.left, topRect.top + topRect.height() / 2, topRect.right, topRect.top + topRect.height() / 2, paint);
        drawBorder(canvas, bottomRect);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0x885B5B5B);
        paint.setPathEffect(dashEffect);
        // step is a sixth of topRect's height. The two loops add dashed lines at one and two
        // sixths from the top and from the bottom, giving six bands around the middle line. The
        // bottomRect lines reuse this same step.
        int step = topRect.height() / 6;
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(topRect.left, topRect.top + i * step, topRect.right,
                    topRect.top + i * step, paint);
        }
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(topRect.left, topRect.bottom - i * step, topRect.right,
                    topRect.bottom - i * step, paint);
        }
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(bottomRect.left, bottomRect.top + i * step, bottomRect.right,
                    bottomRect.top + i * step, paint);
        }
        // Reused for the vertical lines: a quarter of topRect's width gives three inner lines in
        // each rect.
        step = topRect.width() / 4;
        for (int i = 1; i < 4; i++) {
            canvas.drawLine(topRect.left + i * step, topRect.top,
                    topRect.left + i * step, topRect.bottom, paint);
        }
        for (int i = 1; i < 4; i++) {
            canvas.drawLine(bottomRect.left + i * step, bottomRect.top,
                    bottomRect.left + i * step, bottomRect.bottom, paint);
        }
        // Clears the dash so that later drawing with the shared paint is solid.
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFB1B1B1);
        paint.setTextSize(textSize);
        float th = textSize;
        canvas.drawText(timeLabels[0], topRect.left, bottomRect.top - th / 4, paint);
        for (int i = 1; i < 4; i++) {
            // Middle labels start 20 px left of their grid line so they sit roughly over it.
            canvas.drawText(timeLabels[i], topRect.left + i * step - 20, bottomRect.top - th / 4, paint);
        }
        canvas.drawText(timeLabels[4], topRect.right - paint.measureText(timeLabels[4]), bottomRect.top - th / 4, paint);
    }

    /**
     * Returns the same list that was passed to setMinuteData, not a copy.
     */
    public ArrayList<SignalInfo> getDataSource() {
        return dataSource;
    }

    public void drawContent(Canvas canvas) {
        drawGrid(canvas);
        drawPriceLabels(canvas);
        drawFillArea(canvas, topRect, bottomRect);
        drawPriceLines(canvas, topRect, bottomRect);
    }

    /**
     * Sets the base price and widens the price range to the given high and low.
     */
    public void setPriceBounds(float open, float hp, float lp) {
        this.basePrice = open;
        this.minPrice = Math.min(basePrice, lp);
        this.maxPrice = Math.max(basePrice, hp);
        updateRange();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            event.getX();
        } else {
            event.getAction();
        }
        // Each event redraws the view and returns true, so this view keeps receiving the rest of
        // the gesture.
        invalidate();
        return true;
    }

    /**
     * The list is kept by reference, and a null list throws here. maxVolume is recomputed from
     * the new list.
     */
    public void setMinuteData(ArrayList<SignalInfo> da) {
        dataSource = da;
        maxVolume = 0;
        // An empty list leaves maxVolume at 0.
        for (SignalInfo m : da) {
            maxVolume = Math.max(m.weight, maxVolume);
        }
        updateRange();
    }

}
