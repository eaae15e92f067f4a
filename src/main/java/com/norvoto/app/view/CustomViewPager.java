/*
 * ViewPager whose swiping can be switched off with setScroll, and whose setCurrentItem always
 * jumps to the page without the smooth-scroll animation.
 */
package com.norvoto.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
    public boolean scrollEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With scrolling disabled, both touch methods return false, so the pager neither
        // intercepts nor handles drags and they pass on to other views.
        if (scrollEnabled && super.onInterceptTouchEvent(event)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollEnabled && super.onTouchEvent(event)) {
            return true;
        }
        return false;
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, false);
    }

    public void setScroll(boolean enabled) {
        this.scrollEnabled = enabled;
    }
}
