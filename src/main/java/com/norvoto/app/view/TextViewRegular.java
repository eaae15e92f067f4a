/*
 * Text view built from XML attributes that, on construction, loads the DIN-Regular font from the
 * app's assets and sets it as its typeface.
 */
package com.norvoto.app.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextViewRegular extends AppCompatTextView {

    public TextViewRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public void applyFont() {
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/DIN-Regular.otf");
        setTypeface(typeface);
    }
}
