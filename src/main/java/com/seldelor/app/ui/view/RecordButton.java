/*
 * A hold-to-record button that turns raw touches into record, cancel and finish callbacks and
 * swaps its label and background for each state. Pressing starts recording. Dragging well outside
 * the button reports cancel. Lifting saves only if no cancel happened. The listener is called
 * without a null check, so it must be set before the first touch.
 */
package com.seldelor.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.seldelor.app.client.R;

public class RecordButton extends Button {

    public interface RecordStateListener {
        void onRecord();
        void onCancel();
        void onFinish(boolean save);
    }

    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_WANT_TO_CANCEL = 3;

    private RecordStateListener listener;
    private int mCurrentState = STATE_NORMAL;

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecordStateListener(RecordStateListener listener) {
        this.listener = listener;
    }


    /**
     * After a move outside the zone the state stays at WANT_TO_CANCEL even if the finger returns,
     * so the UP event gives onFinish(false). onCancel fires again on every further move while
     * outside.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN :
                recordStatus(STATE_RECORDING);
                listener.onRecord();
                break;
            case MotionEvent.ACTION_MOVE :
                if (wantToCancle(x, y)) {
                    recordStatus(STATE_WANT_TO_CANCEL);
                    listener.onCancel();
                }
                break;
            case MotionEvent.ACTION_UP :

                if (mCurrentState == STATE_RECORDING) {
                    listener.onFinish(true);
                } else {
                    listener.onFinish(false);
                }

                recordStatus(STATE_NORMAL);
                break;
            case MotionEvent.ACTION_CANCEL :
                listener.onFinish(false);
                recordStatus(STATE_NORMAL);
                break;
        }

        // Handing the event on to Button keeps its normal pressed and click handling.
        return super.onTouchEvent(event);
    }

    /**
     * Text and background change only when the state actually changes, so repeated MOVE events
     * cost nothing.
     */
    private void recordStatus(int state) {
        if (mCurrentState != state) {
            mCurrentState = state;
            switch (state) {
                case STATE_NORMAL :
                    setText("按住 说话");
                    setBackgroundResource(R.drawable.shape_btn_speek_normal);
                    break;
                case STATE_RECORDING :
                    setText("松开 结束");
                    setBackgroundResource(R.drawable.shape_btn_speek_pressed);
                    break;
                case STATE_WANT_TO_CANCEL :
                    setText("按住 说话");
                    setBackgroundResource(R.drawable.shape_btn_speek_pressed);
                    break;

            }
        }
    }

    /**
     * The keep zone is the full width, plus one button height above and one below. Example: at
     * height 100, y from -100 to 200 keeps recording, while y = 201 or x = -1 counts as a cancel.
     */
    private boolean wantToCancle(int x, int y) {
        return !(x >= 0 && x <= getWidth() && y >= -getHeight() && y <= getHeight()*2);
    }
}
