/*
 * Shows one line of text at a time in a TextSwitcher whose two child TextViews come from makeView,
 * and animates each change upward. Callers call next() to set the slide animations and then
 * setText, which swaps the hidden child in with the new text.
 */
package com.telvavan.app.lib.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;

/**
 * A one-line headline ticker: next() then setText(text) scrolls the old line up and out while the
 * new one comes in from below.
 */
public class AutoVerticalScrollTextView extends TextSwitcher implements TextSwitcher.ViewFactory {

    public AutoVerticalScrollTextView(Context context) {
        this(context, null);
    }

    public AutoVerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The factory must be set before any text is set, because the switcher builds both of its
        // children by calling makeView.
        setFactory(this);
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(Color.DKGRAY);
        // Filling the switcher lets the vertical centring place the line in the middle of the
        // view's height.
        textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return textView;
    }

    /**
     * Sets the scroll-up animations for the following setText.
     */
    public void next() {
        // Offsets are fractions of the view's own height. The new line starts one height below,
        // and the old one ends one height above. Both run for 500 ms, so the two lines move
        // together.
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(500);
        return animation;
    }
}
