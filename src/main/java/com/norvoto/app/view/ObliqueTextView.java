/*
 * Text view that draws its text tilted 42 degrees counterclockwise about the view's centre.
 * Rotating the canvas before super.onDraw tilts all of the default drawing.
 */
package com.norvoto.app.view;

import android.support.v7.widget.AppCompatTextView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class ObliqueTextView extends AppCompatTextView {
    public ObliqueTextView(Context context , AttributeSet attrs) {
        super(context , attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.rotate(-42, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        super.onDraw(canvas);
    }
}
