// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.components.ComponentBase),
// which Maven Central does not serve.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {

    protected boolean mEnabled = true;
    protected int mTextColor = Color.BLACK;
    /** In dp. */
    protected float mTextSize = 10f;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    /**
     * Returns dp here, while the library stores and returns pixels.
     */
    public float getTextSize() {
        return mTextSize;
    }
}
