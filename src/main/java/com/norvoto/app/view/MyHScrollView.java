/*
 * Horizontal scroll view that forwards each change of scroll position to any number of registered
 * listeners. It takes every touch gesture for itself rather than passing it to children.
 * ScrollDispatcher holds the listeners in the order they were added and calls them in that order.
 */
package com.norvoto.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义ScrollView
 */
public class MyHScrollView extends HorizontalScrollView {
    
    public float downX;
    public float downY;

    public MyHScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
    }

    public abstract static class ScrollListener{
            public abstract void onScrolled(int left,int top,int oldLeft,int oldTop);
    }

    public ScrollDispatcher scrollListeners = new ScrollDispatcher();

    public static class ScrollDispatcher{
            /**
             * Listeners are never removed, and a null entry is skipped during dispatch.
             */
            public List<ScrollListener> listeners = new ArrayList<ScrollListener>();

            public void add(ScrollListener listener){
                    listeners.add(listener);
            }

            public void dispatch(int left,int top,int oldLeft,int oldTop){
                    if(listeners==null||listeners.size()==0){
                            return;
                    }
                    for(int i =0;i<listeners.size();i++){
                            if(listeners.get(i)!=null){
                                    listeners.get(i).onScrolled(left, top, oldLeft, oldTop);
                            }
                    }
            }
    }

    @Override
    public void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        // Listeners see the new and old offsets before the superclass handles the change.
        if(scrollListeners!=null){
                scrollListeners.dispatch(left, top, oldLeft, oldTop);
        }
        super.onScrollChanged(left, top, oldLeft, oldTop);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Records the down point for the comparison with the touch slop on up. The method returns
        // true for every action, so all gestures are taken from child views.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dX = Math.abs(downX - ev.getX());
                float dY = Math.abs(downY - ev.getY());
                if (dX < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                } else if (dY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                } else {
                }
                break;
            default:
                break;
        }
        return true;
    }

    public void addScrollListener(ScrollListener listener){
        scrollListeners.add(listener);
    }
}
