/*
 * Renders an indicator into an offscreen bitmap sized to the view and copies it to the screen on
 * each draw. onSizeChanged splits the area into a two-thirds top panel and a bottom panel below a
 * gap.
 */
package app.chart.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.toolkit.DensityUtils;

public abstract class SubChartView extends View {

    public Rect topRect, bottomRect;
    public int gap = 15;

    public Bitmap bitmap;
    public Canvas canvas;

    public SubChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = DensityUtils.dpToPx(context, 15);
    }
    
    @Override
    public void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
        // Before the first size change the offscreen canvas is null and nothing is drawn. The
        // bitmap keeps its earlier content, so drawIndicator paints over the previous frame.
        if(this.canvas != null){
            drawIndicator(this.canvas);
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    public abstract void drawIndicator(Canvas canvas);
    
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For h = 915 and a gap of 45, height is 290, the top panel runs from 1 to 580 and the
        // bottom panel from 625 to 913.
        int height = (h - gap) / 3;
        topRect = new Rect(1, 1, w-2, height * 2);
        bottomRect = new Rect(1, height * 2 + gap, w-2, h-2);

        if (w > 0 && h > 0) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
    }

}
