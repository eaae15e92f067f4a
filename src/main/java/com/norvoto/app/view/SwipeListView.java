/*
 * ListView that lets rows built as SwipeMenuLayout be swiped sideways to reveal a menu while
 * vertical drags still scroll the list. onTouchEvent runs a small state machine: each down resets
 * it to STATE_STATIC, and the first move past a slop settles the gesture as vertical or
 * horizontal. During a horizontal gesture, events go to swipeItem, the list gets ACTION_CANCEL and
 * the parent is told not to intercept. swipeItem and touchPosition carry the open row between
 * gestures, so a later down can continue that row or close it.
 */
package com.norvoto.app.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ListView;

import app.view.SwipeMenuLayout;

public class SwipeListView extends ListView {
    //当前滑动的ListView position
    public int touchPosition;

    public float downX = 0;
    public float downY = 0;

    /**
     * Both slops start in dp and are turned into pixels once by initDimens; a second call would
     * scale them again.
     */
    public int verticalSlop = 5; // 垂直方向开始竖直滑动的限定距离
    public int horizontalSlop = 3; // 水平方向认为开始水平滑动的限定距离

    private static final int STATE_STATIC = 0;
    private static final int STATE_H = 1;
    private static final int STATE_V = 2;

    public int swipeState;

    //记录当前可以滑动的item
    public SwipeMenuLayout swipeItem = null;

    public Interpolator closeInterpolator;
    public Interpolator openInterpolator;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimens();
    }

    /**
     * Truncates toward zero: at density 1.5, 5 dp gives 7 px.
     */
    public final int dpToPx(int dp) {
        Resources r = getContext().getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return (int) px;
    }

    public final void initDimens() {
        horizontalSlop = dpToPx(horizontalSlop);
        verticalSlop = dpToPx(verticalSlop);
        swipeState = STATE_STATIC;
    }

    public Interpolator getCloseInterpolator() {
        return closeInterpolator;
    }

    public Interpolator getOpenInterpolator() {
        return openInterpolator;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a swipe item, only a down can start swipe handling; all other events go straight
        // to the ListView.
        if (ev.getAction() != MotionEvent.ACTION_DOWN && swipeItem == null) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:// when touch down record the parameters
            {
                // Kept to tell whether this down lands on the same row as the previous gesture.
                int lastTouchPosition = touchPosition;
                downX = ev.getX();
                downY = ev.getY();
                swipeState = STATE_STATIC;
                touchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                // Touching the row whose menu is open again keeps it in horizontal mode and hands
                // the event to it, skipping ListView handling.
                if (touchPosition == lastTouchPosition && swipeItem != null && swipeItem.isMenuOpen()) {
                    swipeState = STATE_H;
                    // the item is sliding and do not display other items
                    swipeItem.handleTouch(ev);
                    return true;
                }
                // The child index is the adapter position minus the first visible position. For a
                // down outside any row the index is out of range, getChildAt returns null and no
                // item is picked.
                View selectedView = getChildAt(touchPosition - getFirstVisiblePosition());
                // close other item
                if (swipeItem != null && swipeItem.isMenuOpen()) {
                    // A down on a different row while a menu is open only closes that menu, so
                    // this gesture does not start a swipe on the new row.
                    swipeItem.closeMenu();
                    swipeItem = null;
                    return super.onTouchEvent(ev);

                }
                if (selectedView instanceof SwipeMenuLayout) {
                    swipeItem = (SwipeMenuLayout) selectedView;
                } else {
                    swipeItem = null;
                }
                if (swipeItem != null) {
                    swipeItem.handleTouch(ev);
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                //Cancel the selector and do not move up to display the touch focus effect
                //canceled when item were dragged at least verticalSlop dp between the vertical direction
                //you drag at least horizontalSlop dp in the horizontal direction with ListView's effect while dragging and slipping
                float dY = Math.abs(ev.getY() - downY);
                float dX = Math.abs(ev.getX() - downX);
                if (swipeState == STATE_H) {
                    if (swipeItem != null) {
                        swipeItem.handleTouch(ev);
                    }
                    // Clears the pressed highlight, and the cancel below stops the list from
                    // scrolling or selecting while the row slides.
                    getSelector().setState(new int[]{0});
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);
                    return true;
                } else if (swipeState == STATE_STATIC) {
                    // Vertical is checked first, so a move past both slops counts as a scroll.
                    // Example: at density 2 the slops are 10 px and 6 px, so moving 4 px down and
                    // 8 px sideways becomes horizontal.
                    if (Math.abs(dY) > verticalSlop) {
                        if (swipeItem != null && swipeItem.isMenuOpen()) {
                            swipeItem.closeMenu();
                            swipeItem = null;
                        }
                        swipeState = STATE_V;
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else if (dX > horizontalSlop) {
                        swipeState = STATE_H;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                if (swipeState == STATE_H) {
                    if (swipeItem != null) {
                        swipeItem.handleTouch(ev);
                        if (!swipeItem.isMenuOpen()) {
                            // If the swipe ended with the menu closed, the row is forgotten so the
                            // next down starts fresh.
                            touchPosition = -1;
                            swipeItem = null;
                        }
                    }
                    // The list gets a cancel instead of an up, so no item click fires after a
                    // swipe. Taps and vertical gestures fall through to normal ListView handling.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);
                    return true;
                }

            }
            break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setCloseInterpolator(Interpolator interpolator) {
        this.closeInterpolator = interpolator;
    }

    public void setOpenInterpolator(Interpolator interpolator) {
        this.openInterpolator = interpolator;
    }
}
