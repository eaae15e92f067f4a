// Stand-in for MPAndroidChart 3.0.x
// (com.github.mikephil.charting.interfaces.datasets.ILineDataSet), which Maven Central does not
// serve. Carries what LineChart needs to draw a set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

public interface ILineDataSet {

    int getEntryCount();

    Entry getEntryForIndex(int index);

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();

    String getLabel();

    void calcMinMax();

    int getColor();

    float getLineWidth();

    LineDataSet.Mode getMode();

    boolean isDrawCirclesEnabled();

    boolean isDrawCircleHoleEnabled();

    float getCircleRadius();

    boolean isDrawFilledEnabled();

    boolean isDrawValuesEnabled();

    boolean isHighlightEnabled();

    int getHighLightColor();
}
