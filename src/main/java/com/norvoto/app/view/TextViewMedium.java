/*
 * Text view that sets a typeface loaded from an asset font file at construction. Each instance
 * loads its own Typeface, and a missing asset throws.
 */
package com.norvoto.app.view;

import android.support.v7.widget.AppCompatTextView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class TextViewMedium extends AppCompatTextView {

    public TextViewMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public void applyFont() {
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/DIN-Medium.otf");
        setTypeface(typeface);
    }
}
