/*
 * Draws the entries of the static letters array in equal rows down the view and maps each touch's
 * y position to a row. The choose field holds the touched row, or -1 when none, and sets the
 * highlight colour. The listener and dialog are updated only when the row changes, and they are
 * reset when the finger lifts or the gesture is cancelled.
 */
package com.telvavan.app.lib.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A-Z index bar beside a contact list. Touching or sliding over a letter reports it to the
 * listener and shows it in the dialog text view set by setTextView until the finger lifts.
 */
public class SideBar extends View {

    /**
     * Public and mutable; drawing and touch handling both divide the height by its current length,
     * so the rows stay equal whatever it holds.
     */
    public static String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener listener;
    private TextView textDialog;
    private int choose = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // E.g. a height of 540 gives rows of 20 px, and the text is then at most 16 px, or 12sp if
        // that is smaller.
        float itemHeight = getHeight() / (float) letters.length;
        paint.setTextSize(Math.min(itemHeight * 0.8f,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics())));
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == choose ? Color.rgb(0x1e, 0xa7, 0xe5) : Color.GRAY);
            float x = (getWidth() - paint.measureText(letters[i])) / 2;
            // The baseline sits at 80% of the row's height, leaving room for the glyph above it.
            canvas.drawText(letters[i], x, itemHeight * i + itemHeight * 0.8f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // E.g. with a height of 540, a touch at y 100 gives 100 / 540 * 27 = 5, the letter F.
        int index = (int) (event.getY() / getHeight() * letters.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (textDialog != null) {
                textDialog.setVisibility(View.INVISIBLE);
            }
        } else if (index != choose && index >= 0 && index < letters.length) {
            choose = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(letters[index]);
            }
            if (textDialog != null) {
                textDialog.setText(letters[index]);
                textDialog.setVisibility(View.VISIBLE);
            }
        }
        invalidate();
        // Returning true claims the gesture, so the later moves and the lift reach this view.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
