// Stand-in for SimpleRatingBar 1.5.x (com.willy.ratingbar.BaseRatingBar), which Maven Central does
// not serve. Draws a row of stars filled up to the rating; a touch sets the rating unless the bar
// is an indicator or not clickable. Reads srb_numStars, srb_rating, srb_stepSize and
// srb_isIndicator from the layout when they are given.
package com.willy.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BaseRatingBar extends View {

    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating, boolean fromUser);
    }

    private int mNumStars = 5;
    private float mRating = 0f;
    private float mStepSize = 1f;
    private boolean mIsIndicator = false;
    private OnRatingChangeListener mOnRatingChangeListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStar = new Path();

    public BaseRatingBar(Context context) {
        this(context, null);
    }

    public BaseRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        float rating = 0f;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("srb_numStars".equals(name)) mNumStars = Math.max(1, attrs.getAttributeIntValue(i, mNumStars));
            else if ("srb_rating".equals(name)) rating = attrs.getAttributeFloatValue(i, 0f);
            else if ("srb_stepSize".equals(name)) mStepSize = attrs.getAttributeFloatValue(i, mStepSize);
            else if ("srb_isIndicator".equals(name)) mIsIndicator = attrs.getAttributeBooleanValue(i, false);
        }
        if (mStepSize <= 0f) mStepSize = 1f;
        setRating(rating);
    }

    public void setNumStars(int numStars) {
        if (numStars <= 0) return;
        mNumStars = numStars;
        requestLayout();
        invalidate();
    }

    public int getNumStars() {
        return mNumStars;
    }

    public void setRating(float rating) {
        setRating(rating, false);
    }

    /** Keeps the rating between 0 and the star count, rounded down to the step size. */
    protected void setRating(float rating, boolean fromUser) {
        rating = Math.max(0f, Math.min(mNumStars, rating));
        float stepped = (float) Math.floor(rating / mStepSize) * mStepSize;
        if (stepped == mRating) return;
        mRating = stepped;
        if (mOnRatingChangeListener != null) {
            mOnRatingChangeListener.onRatingChange(this, mRating, fromUser);
        }
        invalidate();
    }

    public float getRating() {
        return mRating;
    }

    public void setStepSize(float stepSize) {
        if (stepSize > 0f) mStepSize = stepSize;
    }

    public void setIsIndicator(boolean isIndicator) {
        mIsIndicator = isIndicator;
    }

    public boolean isIndicator() {
        return mIsIndicator;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        mOnRatingChangeListener = listener;
    }

    private float starSize() {
        float width = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) mNumStars;
        return Math.min(width, getHeight() - getPaddingTop() - getPaddingBottom());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int star = Math.round(24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(
                resolveSize(star * mNumStars + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(star + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    /**
     * Stars are drawn as a path in fixed light-gray and amber paint, whereas the library draws its
     * empty and filled star drawables, which a layout can replace through srb_drawableEmpty and
     * srb_drawableFilled; this stub ignores those attributes.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = starSize();
        if (size <= 0f) return;
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < mNumStars; i++) {
            float left = getPaddingLeft() + i * size;
            buildStar(left, getPaddingTop(), size);
            mPaint.setColor(Color.LTGRAY);
            canvas.drawPath(mStar, mPaint);
            float filled = Math.max(0f, Math.min(1f, mRating - i));
            if (filled > 0f) {
                int saveId = canvas.save();
                canvas.clipRect(left, getPaddingTop(), left + size * filled, getPaddingTop() + size);
                mPaint.setColor(Color.rgb(255, 193, 7));
                canvas.drawPath(mStar, mPaint);
                canvas.restoreToCount(saveId);
            }
        }
    }

    /** A five-pointed star inside the square at (left, top). */
    private void buildStar(float left, float top, float size) {
        mStar.reset();
        float cx = left + size / 2f;
        float cy = top + size / 2f;
        float outer = size * 0.48f;
        float inner = outer * 0.4f;
        for (int p = 0; p < 10; p++) {
            double angle = Math.PI / 5 * p - Math.PI / 2;
            float r = p % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (p == 0) mStar.moveTo(x, y);
            else mStar.lineTo(x, y);
        }
        mStar.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIsIndicator || !isClickable()) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float size = starSize();
            if (size > 0f) {
                float stars = (event.getX() - getPaddingLeft()) / size;
                setRating((float) Math.ceil(stars / mStepSize) * mStepSize, true);
            }
        }
        return true;
    }
}
