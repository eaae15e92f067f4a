// Part of the stand-in for MPAndroidChart 3.0.x, which Maven Central does not serve (the library
// has no such class): the X and Y bounds that ChartData and DataSet each keep over what they hold.
package com.github.mikephil.charting.data;

abstract class XYBounds {

    private float mXMin, mXMax, mYMin, mYMax;

    /** Empties the bounds, so that the first include sets them. */
    void resetBounds() {
        mXMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        mYMin = Float.MAX_VALUE;
        mYMax = -Float.MAX_VALUE;
    }

    /** Widens the bounds to take in the given ranges. */
    void include(float xMin, float xMax, float yMin, float yMax) {
        mXMin = Math.min(mXMin, xMin);
        mXMax = Math.max(mXMax, xMax);
        mYMin = Math.min(mYMin, yMin);
        mYMax = Math.max(mYMax, yMax);
    }

    public float getXMin() {
        return mXMin;
    }

    public float getXMax() {
        return mXMax;
    }

    public float getYMin() {
        return mYMin;
    }

    public float getYMax() {
        return mYMax;
    }
}
