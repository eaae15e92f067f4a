/*
 * Draws a rounded outline and, once out of the not-started state, fills it from the left in
 * proportion to the progress, with the label drawn over it. Clicks and setProgress both change the
 * state field through setState, which also sets the label and redraws. onButtonClick picks the
 * listener callbacks from the state held before the click.
 */
package com.telvavan.app.lib.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A download button that fills with the progress. A click calls the listener for its state:
 * download (not started), pause or, with pause disabled, resume (downloading), resume (paused),
 * finish (at 100). The label text from the layout is the not-started label.
 */
public class DownloadProgressButton extends TextView {

    private static final int STATE_NORMAL = 0;
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_PAUSE = 2;
    private static final int STATE_FINISH = 3;

    /**
     * NORMAL is left on the first click or the first setProgress call, and no code path sets it
     * again.
     */
    private int state = STATE_NORMAL;
    /**
     * Kept within 0 to 100 by setProgress; both the fill width and the downloading label read it.
     */
    private float progress;
    private boolean enablePause = true;
    private CharSequence normalText;
    private OnDownLoadClickListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.rgb(0x1e, 0xa7, 0xe5);

    public DownloadProgressButton(Context context) {
        this(context, null);
    }

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // The TextView constructor has already applied any text from the layout, so it is read
        // here; empty text falls back to the built-in label.
        normalText = getText().length() > 0 ? getText() : "下载";
        setText(normalText);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick();
            }
        });
    }

    private void onButtonClick() {
        // Without a listener a click changes nothing, not even the state.
        if (listener == null) {
            return;
        }
        // The state is changed before the callbacks run, so a listener that reads the label sees
        // the new one. Each clickXxx method is called before its onXxxClick twin.
        if (state == STATE_NORMAL) {
            setState(STATE_DOWNLOADING);
            listener.clickDownload();
            listener.onDownloadClick();
        } else if (state == STATE_DOWNLOADING && enablePause) {
            setState(STATE_PAUSE);
            listener.clickPause();
            listener.onPauseClick();
        } else if (state == STATE_DOWNLOADING || state == STATE_PAUSE) {
            setState(STATE_DOWNLOADING);
            listener.clickResume();
            listener.onResumeClick();
        } else {
            listener.clickFinish();
            listener.onFinishClick();
        }
    }

    private void setState(int state) {
        this.state = state;
        if (state == STATE_NORMAL) {
            setText(normalText);
        } else if (state == STATE_DOWNLOADING) {
            // The percent is truncated, e.g. 42.9 shows as 42.
            setText("下载中 " + (int) progress + "%");
        } else if (state == STATE_PAUSE) {
            setText("继续");
        } else {
            setText("安装");
        }
        invalidate();
    }

    /**
     * Percent 0 to 100; 100 moves to the finished state.
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        // E.g. 120 clamps to 100 and finishes; 30 while paused stays paused; 30 from not started
        // or finished goes to downloading.
        setState(this.progress >= 100 ? STATE_FINISH : (state == STATE_PAUSE ? STATE_PAUSE : STATE_DOWNLOADING));
    }

    public float getProgress() {
        return progress;
    }

    /**
     * With pause disabled a click while downloading calls resume, e.g. to start a download again
     * that has not begun.
     */
    public void setEnablePause(boolean enablePause) {
        this.enablePause = enablePause;
    }

    public void setOnDownLoadClickListener(OnDownLoadClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        // Inset by one pixel so the stroke is not cut at the edges; a corner radius of half the
        // height gives round ends.
        RectF rect = new RectF(1, 1, getWidth() - 1, getHeight() - 1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (state != STATE_NORMAL) {
            paint.setStyle(Paint.Style.FILL);
            canvas.save();
            // The fill is clipped to the completed share of the width, e.g. 40 on a 200 px button
            // fills 80 px.
            canvas.clipRect(0, 0, getWidth() * progress / 100f, getHeight());
            canvas.drawRoundRect(rect, radius, radius, paint);
            canvas.restore();
        }
        // Drawn last so the label lies over the fill.
        super.onDraw(canvas);
    }

    /**
     * Both name sets are called on each click: the older screens implement clickXxx, the newer
     * onXxxClick.
     */
    public interface OnDownLoadClickListener {
        default void clickDownload() {}

        default void clickPause() {}

        default void clickResume() {}

        default void clickFinish() {}

        default void onDownloadClick() {}

        default void onPauseClick() {}

        default void onResumeClick() {}

        default void onFinishClick() {}
    }
}
