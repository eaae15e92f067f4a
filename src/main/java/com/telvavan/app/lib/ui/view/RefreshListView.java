package com.telvavan.app.lib.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView with pull-to-refresh. Its header row (built in code) is list position 0, so adapter
 * index = position - 1. Pulling the list down past the header's height and releasing calls
 * onRefresh; onRefreshComplete hides the header again. Scroll state changes are passed to the
 * listener for load-more.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    private static final int DONE = 0;      // header hidden
    private static final int PULL = 1;      // pulled, not far enough
    private static final int RELEASE = 2;   // pulled far enough, release to refresh
    private static final int REFRESHING = 3;

    private LinearLayout headerView;
    private ProgressBar progressBar;
    private TextView tipText;
    private int headerHeight;
    private int state = DONE;
    private int firstVisibleItem;
    private float startY = -1;
    private OnRefreshListener refreshListener;

    public RefreshListView(Context context) {
        super(context);
        init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.HORIZONTAL);
        headerView.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(GONE);
        headerView.addView(progressBar);
        tipText = new TextView(context);
        tipText.setTextColor(Color.GRAY);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tipText.setPadding(padding, padding, padding, padding);
        headerView.addView(tipText);
        headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = headerView.getMeasuredHeight();
        // Selectable, so a layout that restores a selection starts from the header even while it
        // is folded to zero height; performItemClick keeps taps on it from reaching the listener.
        addHeaderView(headerView);
        setState(DONE);
        super.setOnScrollListener(this);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Ends a refresh: the header slides back out of sight.
     */
    public void onRefreshComplete() {
        setState(DONE);
    }

    private void setState(int newState) {
        state = newState;
        progressBar.setVisibility(state == REFRESHING ? VISIBLE : GONE);
        if (state == RELEASE) {
            tipText.setText("松开刷新");
        } else if (state == REFRESHING) {
            tipText.setText("正在刷新...");
            headerView.setPadding(0, 0, 0, 0);
        } else {
            tipText.setText("下拉刷新");
            if (state == DONE) {
                headerView.setPadding(0, -headerHeight, 0, 0);
            }
        }
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        return view != headerView && super.performItemClick(view, position, id);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = firstVisibleItem == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startY < 0 && firstVisibleItem == 0) {
                    startY = ev.getY();
                }
                if (startY >= 0 && state != REFRESHING) {
                    // The header follows at half the finger's distance.
                    int pull = (int) ((ev.getY() - startY) / 2);
                    if (pull > 0 && firstVisibleItem == 0) {
                        headerView.setPadding(0, pull - headerHeight, 0, 0);
                        setState(pull >= headerHeight ? RELEASE : PULL);
                        setSelection(0);
                        return true;
                    } else if (state != DONE) {
                        setState(DONE);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startY = -1;
                if (state == RELEASE) {
                    setState(REFRESHING);
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                } else if (state == PULL) {
                    setState(DONE);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (refreshListener != null) {
            refreshListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
    }

    public interface OnRefreshListener {
        /** pulled down and released: reload from the first page */
        void onRefresh();

        /** the list's scroll state changed, e.g. to load the next page when idle at the end */
        void onScrollStateChanged(AbsListView view, int scrollState);
    }
}
