/*
 * Keeps the displayed image under one Matrix. fitImage resets it to a centred fit whenever the
 * image or view size changes, pinch and double tap scale it about the gesture's focus, and drags
 * translate it. After each change, fixTranslation shifts it back so a larger image shows no gap at
 * an edge and a smaller one stays centred. The scale field tracks the zoom relative to the fit,
 * kept between 1 and 4.
 */
package com.telvavan.app.lib.ui.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its image fitted to the view and lets the user zoom it (pinch, or double
 * tap to toggle 1x/2.5x, up to 4x) and pan it while zoomed. A single tap performs the click.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    private final Matrix matrix = new Matrix();
    /** zoom relative to the fitted size, 1 when not zoomed */
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The image is drawn through setImageMatrix only in MATRIX mode.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A zoomed image returns to the fit, otherwise it zooms to 2.5: at scale 1 the
                // factor is 2.5 / 1 = 2.5, at scale 3 it is 1 / 3.
                zoom((scale > 1f ? 1f : DOUBLE_TAP_SCALE) / scale, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // GestureDetector's distance is the previous position minus the current one, so it
                // is negated to move the image with the finger.
                matrix.postTranslate(-dx, -dy);
                fixTranslation();
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Each new image is refitted and unzoomed; before layout the width is 0, and onSizeChanged
        // fits it later.
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Centres the image scaled to fit the view and resets the zoom.
     */
    private void fitImage() {
        Drawable d = getDrawable();
        // Nothing is fitted without a drawable of known width or before the view has a size.
        if (d == null || d.getIntrinsicWidth() <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        scale = 1f;
        setImageMatrix(matrix);
    }

    private void zoom(float factor, float focusX, float focusY) {
        // The requested scale is clamped to 1..4 and the factor recomputed: at 3.5, a pinch factor
        // of 1.5 asks for 5.25, is held to 4, and the matrix scales by 4 / 3.5 ≈ 1.14.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        factor = target / scale;
        scale = target;
        matrix.postScale(factor, factor, focusX, focusY);
        fixTranslation();
    }

    /**
     * Keeps the image edges at the view edges when larger than the view, centred when smaller.
     */
    private void fixTranslation() {
        RectF rect = getImageRect();
        if (rect == null) {
            return;
        }
        float dx = 0, dy = 0;
        if (rect.width() <= getWidth()) {
            // An image narrower than the view is centred: a view of 1000, an image of 800 and left
            // 30 give dx = 100 - 30 = 70.
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            // A wider image may show no gap: a left edge inside the view is pulled to 0, and a
            // right edge inside it is pulled to the view's width.
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    private RectF getImageRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // The drawable's bounds in view coordinates, after the current zoom and pan.
        matrix.mapRect(rect);
        return rect;
    }

    /**
     * True while the zoomed image can still pan in that direction (negative: towards its left
     * edge), so ExtendedViewPager leaves the drag to the image.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF rect = getImageRect();
        if (rect == null || scale <= 1f) {
            return false;
        }
        // A 1 px tolerance keeps float rounding at an edge from counting as room to pan.
        return direction < 0 ? rect.left < -1 : rect.right > getWidth() + 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // During a pinch the gesture detector gets no events, so a pinch neither pans nor taps;
        // returning true keeps the rest of the gesture coming to this view.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }
}
