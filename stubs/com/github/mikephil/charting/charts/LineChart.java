// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.charts.LineChart, with the
// BarLineChartBase members the app calls folded in), which Maven Central does not serve. Draws
// its data sets as lines on the Canvas, with the axes' grid lines and labels, the borders, the
// selected value and its marker. Touching the chart selects the nearest entry; it does not zoom.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;

/**
 * Each onDraw recomputes the X and Y ranges and the content rectangle. It then draws the axes, the
 * border, the data sets clipped to that rectangle, the description, the legend and the highlight,
 * in that order. Touches feed selectNearest, whose Highlight the next draw shows. Unlike
 * MPAndroidChart, which works out the axis ranges in notifyDataSetChanged, this chart derives them
 * from the data on every draw.
 */
public class LineChart extends Chart<LineData> {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private boolean mDrawBorders = false;
    private float mBorderWidth = 1f;
    private int mBorderColor = Color.BLACK;
    private boolean mDoubleTapToZoomEnabled = true;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    private float mVisibleXRangeMaximum = Float.MAX_VALUE;
    private Entry mHighlightEntry;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mContent = new RectF();
    private float mXMin, mXMax, mYMin, mYMax;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    /** In dp. */
    public void setBorderWidth(float width) {
        mBorderWidth = width;
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
    }

    /**
     * Only stored: this chart never zooms, unlike MPAndroidChart, where these flags switch
     * double-tap and pinch zoom on or off.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    /** At most this many X units are shown, counted from the smallest X. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        // Entries past the cut-off can never be brought into view, unlike MPAndroidChart, where
        // the chart can be dragged through the rest of the range.
        mVisibleXRangeMaximum = maxXRange;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntryCount() == 0) {
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            mTextPaint.setTextSize(dp(12f));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        computeBounds();
        drawYAxis(canvas, mAxisLeft, true);
        drawYAxis(canvas, mAxisRight, false);
        drawXAxis(canvas);
        if (mDrawBorders) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setPathEffect(null);
            mPaint.setColor(mBorderColor);
            mPaint.setStrokeWidth(dp(mBorderWidth));
            canvas.drawRect(mContent, mPaint);
        }
        int saveId = canvas.save();
        canvas.clipRect(mContent);
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            drawDataSet(canvas, mData.getDataSetByIndex(i));
        }
        canvas.restoreToCount(saveId);
        drawDescriptionAndLegend(canvas);
        drawHighlight(canvas);
    }

    private void computeBounds() {
        mXMin = mData.getXMin();
        mXMax = mData.getXMax() + mXAxis.getSpaceMax();
        if (mXMax - mXMin > mVisibleXRangeMaximum) mXMax = mXMin + mVisibleXRangeMaximum;
        if (mXMax <= mXMin) mXMax = mXMin + 1f;
        float space = (mData.getYMax() - mData.getYMin()) * 0.1f;
        // Both Y axes share the left axis's range, so a custom minimum or maximum set on the right
        // axis is ignored. MPAndroidChart scales each axis on its own.
        mYMin = mAxisLeft.isAxisMinCustom() ? mAxisLeft.getAxisMinimum() : mData.getYMin() - space;
        mYMax = mAxisLeft.isAxisMaxCustom() ? mAxisLeft.getAxisMaximum() : mData.getYMax() + space;
        if (mYMax <= mYMin) {
            mYMax = mYMin + 1f;
            mYMin -= 1f;
        }
        float pad = dp(5f);
        mContent.set(pad, pad, getWidth() - pad, getHeight() - pad - dp(mExtraBottomOffset));
        mContent.left += outsideLabelWidth(mAxisLeft);
        mContent.right -= outsideLabelWidth(mAxisRight);
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            float h = dp(mXAxis.getTextSize()) + dp(4f);
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) mContent.bottom -= h;
            else mContent.top += h;
        }
    }

    private float outsideLabelWidth(YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()
                || axis.getLabelPosition() != YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            return 0f;
        }
        mTextPaint.setTextSize(dp(axis.getTextSize()));
        float width = 0f;
        for (int i = 0; i < axis.getLabelCount(); i++) {
            width = Math.max(width, mTextPaint.measureText(axis.getFormattedLabel(yLabelValue(axis, i))));
        }
        return width + dp(4f);
    }

    private float yLabelValue(YAxis axis, int i) {
        // Labels are spread evenly from the range's minimum to its maximum, not at the rounded
        // steps MPAndroidChart picks. For example, a range of 0 to 100 with 6 labels gives 0, 20,
        // 40, 60, 80 and 100.
        return mYMin + i * (mYMax - mYMin) / (axis.getLabelCount() - 1);
    }

    private float xPx(float x) {
        return mContent.left + (x - mXMin) / (mXMax - mXMin) * mContent.width();
    }

    private float yPx(float y) {
        return mContent.bottom - (y - mYMin) / (mYMax - mYMin) * mContent.height();
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) return;
        boolean outside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
        float edge = left ? mContent.left : mContent.right;
        mTextPaint.setTextSize(dp(axis.getTextSize()));
        mTextPaint.setColor(axis.getTextColor());
        mTextPaint.setTextAlign(left == outside ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float labelX = edge + (left == outside ? -dp(2f) : dp(2f));
        for (int i = 0; i < axis.getLabelCount(); i++) {
            float value = yLabelValue(axis, i);
            float y = yPx(value);
            if (axis.isDrawGridLinesEnabled()) {
                gridPaint(axis.getGridColor(), axis.getGridDashPathEffect());
                canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                canvas.drawText(axis.getFormattedLabel(value), labelX, y + mTextPaint.getTextSize() / 3f, mTextPaint);
            }
        }
        gridPaint(axis.getAxisLineColor(), null);
        canvas.drawLine(edge, mContent.top, edge, mContent.bottom, mPaint);
    }

    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled()) return;
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
        mTextPaint.setColor(mXAxis.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        float labelY = bottom ? mContent.bottom + mTextPaint.getTextSize() + dp(2f) : mContent.top - dp(2f);
        int count = mXAxis.getLabelCount();
        for (int i = 0; i < count; i++) {
            float value = mXMin + i * (mXMax - mXMin) / (count - 1);
            float x = xPx(value);
            if (mXAxis.isDrawGridLinesEnabled()) {
                gridPaint(mXAxis.getGridColor(), mXAxis.getGridDashPathEffect());
                canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
            }
            if (mXAxis.isDrawLabelsEnabled()) {
                String label = mXAxis.getFormattedLabel(value);
                if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                    float half = mTextPaint.measureText(label) / 2f;
                    x = Math.max(half, Math.min(getWidth() - half, x));
                }
                canvas.drawText(label, x, labelY, mTextPaint);
            }
        }
        float edge = bottom ? mContent.bottom : mContent.top;
        gridPaint(mXAxis.getAxisLineColor(), null);
        canvas.drawLine(mContent.left, edge, mContent.right, edge, mPaint);
    }

    private void gridPaint(int color, android.graphics.PathEffect effect) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(dp(1f));
        mPaint.setPathEffect(effect);
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        int count = set.getEntryCount();
        if (count == 0) return;
        Path path = new Path();
        float firstX = 0f, px = 0f, py = 0f;
        for (int j = 0; j < count; j++) {
            Entry e = set.getEntryForIndex(j);
            float x = xPx(e.getX());
            float y = yPx(e.getY() * mPhaseY);
            if (j == 0) {
                path.moveTo(x, y);
                firstX = x;
            } else if (set.getMode() == com.github.mikephil.charting.data.LineDataSet.Mode.LINEAR) {
                path.lineTo(x, y);
            } else if (set.getMode() == com.github.mikephil.charting.data.LineDataSet.Mode.STEPPED) {
                path.lineTo(x, py);
                path.lineTo(x, y);
            } else {
                float mid = (px + x) / 2f;
                path.cubicTo(mid, py, mid, y, x, y);
            }
            px = x;
            py = y;
        }
        mPaint.setPathEffect(null);
        mPaint.setColor(set.getColor());
        if (set.isDrawFilledEnabled()) {
            // Filled in the line's colour at the library's default fill alpha.
            Path fill = new Path(path);
            fill.lineTo(px, mContent.bottom);
            fill.lineTo(firstX, mContent.bottom);
            fill.close();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setAlpha(85);
            canvas.drawPath(fill, mPaint);
            mPaint.setColor(set.getColor());
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(set.getLineWidth()));
        canvas.drawPath(path, mPaint);

        boolean drawValues = set.isDrawValuesEnabled() && count < mMaxVisibleCount;
        if (!set.isDrawCirclesEnabled() && !drawValues) return;
        mTextPaint.setColor(mData.getValueTextColor());
        mTextPaint.setTextSize(dp(mData.getValueTextSize()));
        mTextPaint.setTypeface(mData.getValueTypeface());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        DecimalFormat format = new DecimalFormat("###,###,##0.0");
        for (int j = 0; j < count; j++) {
            Entry e = set.getEntryForIndex(j);
            float x = xPx(e.getX());
            float y = yPx(e.getY() * mPhaseY);
            if (set.isDrawCirclesEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getColor());
                canvas.drawCircle(x, y, dp(set.getCircleRadius()), mPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    mPaint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, dp(set.getCircleRadius()) / 2f, mPaint);
                }
            }
            if (drawValues) {
                canvas.drawText(format.format(e.getY()), x, y - dp(5f), mTextPaint);
            }
        }
    }

    private void drawDescriptionAndLegend(Canvas canvas) {
        if (mDescription.isEnabled() && mDescription.getText() != null) {
            mTextPaint.setTypeface(null);
            mTextPaint.setTextSize(dp(8f));
            mTextPaint.setColor(mDescription.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), getWidth() - dp(5f), getHeight() - dp(5f), mTextPaint);
        }
        if (!mLegend.isEnabled()) return;
        float x = dp(5f);
        float y = getHeight() - dp(5f);
        mTextPaint.setTextSize(dp(mLegend.getTextSize()));
        mTextPaint.setColor(mLegend.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            ILineDataSet set = mData.getDataSetByIndex(i);
            if (set.getLabel() == null || set.getLabel().isEmpty()) continue;
            mPaint.setColor(set.getColor());
            canvas.drawRect(x, y - dp(8f), x + dp(8f), y, mPaint);
            x += dp(11f);
            canvas.drawText(set.getLabel(), x, y, mTextPaint);
            x += mTextPaint.measureText(set.getLabel()) + dp(8f);
        }
    }

    private void drawHighlight(Canvas canvas) {
        if (mHighlight == null) return;
        ILineDataSet set = mData.getDataSetByIndex(mHighlight.getDataSetIndex());
        if (set == null) return;
        float x = xPx(mHighlight.getX());
        float y = yPx(mHighlight.getY() * mPhaseY);
        gridPaint(set.getHighLightColor(), null);
        mPaint.setStrokeWidth(dp(0.5f));
        canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
        canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
        if (mMarker != null) {
            mMarker.refreshContent(mHighlightEntry, mHighlight);
            mMarker.draw(canvas, x, y);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null || mData.getEntryCount() == 0) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        // Touches only select: down and move pick the nearest entry, with none of MPAndroidChart's
        // dragging, zooming or flinging.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            selectNearest(event.getX(), event.getY());
        }
        return true;
    }

    /** Selects the entry drawn nearest to the touch, among the sets that allow highlighting. */
    private void selectNearest(float touchX, float touchY) {
        Entry best = null;
        int bestSet = -1;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            ILineDataSet set = mData.getDataSetByIndex(i);
            if (!set.isHighlightEnabled()) continue;
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                // Entries outside the shown X range are skipped, since they are clipped out of the
                // drawing.
                if (e.getX() < mXMin || e.getX() > mXMax) continue;
                double distance = Math.hypot(xPx(e.getX()) - touchX, yPx(e.getY() * mPhaseY) - touchY);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = e;
                    bestSet = i;
                }
            }
        }
        // No distance limit applies, so any touch selects some entry. Nothing is selected only
        // when no highlightable entry lies in the shown X range.
        if (best == null) {
            if (mHighlight != null && mSelectionListener != null) mSelectionListener.onNothingSelected();
            mHighlight = null;
        } else {
            // The Highlight keeps the unscaled Y, and drawHighlight multiplies it by the current
            // phase, so during animateY the cross-hair follows the point as drawn.
            mHighlight = new Highlight(best.getX(), best.getY(), bestSet);
            mHighlightEntry = best;
            if (mSelectionListener != null) mSelectionListener.onValueSelected(best, mHighlight);
        }
        invalidate();
    }
}
