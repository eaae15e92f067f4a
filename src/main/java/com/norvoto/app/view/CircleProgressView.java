/*
 * Draws a square ring progress indicator: a full track circle and, over it, an arc covering
 * current percent of the ring, starting from a side chosen in XML. initAttrs reads the width, the
 * two colours and the start side once at construction and builds the two paints. setCurrent
 * redraws at a given value. startAnimation instead counts current up from 0 to a target over a set
 * time and reports each new whole value to an optional listener.
 */
package com.norvoto.app.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.norvoto.app.R;

/**
 *圆形进度条
 */
public class CircleProgressView extends View {

    /**
     * Progress in percent of a full turn; onDraw maps 100 to 360 degrees.
     */
    public int current;
    public Paint trackPaint;
    public Paint progressPaint;
    public int progressColor = Color.RED;
    public int trackColor = Color.RED;
    public float strokeWidth;
    public float startAngle;

    public ValueAnimator animator;
    public AnimProgressListener animListener;

    /**
     * Last value passed on by the animator. It starts at -1 so that the first frame, value 0, is
     * still reported.
     */
    public int lastAnimValue = -1;

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel; at density 2, 12 dp gives 24.
        return (int) (dpValue * scale + 0.5f);
    }

    public final void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView);
        // Attributes are read by index: 0 is the start side, 1 the track colour, 2 the progress
        // colour and 3 the stroke width. The TypedArray is recycled only after all reads.
        int startPosition = typedArray.getInt(0, 1);  //方向，默认从左侧
        float defaultWidth = dpToPx(context, 12);
        strokeWidth = typedArray.getDimension(3, defaultWidth); //宽度
        progressColor = typedArray.getColor(2, progressColor);
        trackColor = typedArray.getColor(1, trackColor);
        typedArray.recycle();

        //背景色，圆环
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(trackColor);
        trackPaint.setStrokeCap(Paint.Cap.BUTT);

        //进度条
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeCap(Paint.Cap.BUTT);

        //方向设置
        switch (startPosition) {
            // Angles follow the canvas convention of 0 at the right and increasing clockwise, so
            // -90 starts at the top. A position outside 1 to 4 leaves startAngle at 0.
            case 1: //left
                startAngle = -180;
                break;
            case 2: //top
                startAngle = -90;
                break;
            case 3: //right
                startAngle = 0;
                break;
            case 4: //bottom
                startAngle = 90;
                break;
        }

    }


    public void startAnimation(int value, int duringTime) {
        // Cancelling the previous animator keeps two animations from writing current at once.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(0, value);
        animator.setDuration(duringTime);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animValue = (int) valueAnimator.getAnimatedValue();
                // The animator can repeat the same integer over several frames, so only a change
                // redraws and notifies.
                if (lastAnimValue != animValue) {
                    lastAnimValue = animValue;
                    setCurrent(lastAnimValue);
                    if (animListener != null) {
                        animListener.onProgress(lastAnimValue);
                    }
                }
            }
        });
        animator.start();
    }

    public int getCurrent() {
        return current;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Inset by half the stroke width because the stroke is centred on the arc path; this keeps
        // the ring inside the view.
        RectF rectF = new RectF(strokeWidth / 2, strokeWidth / 2, getWidth() - strokeWidth / 2, getHeight() - strokeWidth / 2);
        canvas.drawArc(rectF, 0, 360, false, trackPaint);
        // Computed in int before conversion, so the sweep is in whole degrees: current 37 gives
        // 13320 / 100 = 133.
        float sweepAngle = 360 * current / 100;
        canvas.drawArc(rectF, startAngle, sweepAngle, false, progressPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Uses the smaller of the two offered sizes for both sides, which keeps the ring circular.
        // The measure modes are not consulted.
        int size = widthSize < heightSize ? widthSize : heightSize;
        setMeasuredDimension(size, size);
    }

    public void setCurrent(int current) {
        this.current = current;
        invalidate();
    }

    public void setOnAnimProgressListener(AnimProgressListener listener) {
        animListener = listener;
    }

    public interface AnimProgressListener {
        void onProgress(int value);
    }

}
