// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.components.Description), which
// Maven Central does not serve. LineChart draws the text in the lower right corner when enabled.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {

    private String mText = "Description Label";

    public void setText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
