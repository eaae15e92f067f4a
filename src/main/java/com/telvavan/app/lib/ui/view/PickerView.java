package com.telvavan.app.lib.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of items: the selected one in the middle in its own colour, its neighbours above and
 * below smaller and grey. Dragging turns the wheel; on release it settles on the nearest item.
 * performSelect reports the selected item to the listener.
 */
public class PickerView extends View {

    private List<PickerItem> data = new ArrayList<>();
    private int selected;
    /** drag distance not yet turned into a change of the selected item, in pixels */
    private float offset;
    private float lastY;
    private float itemHeight;
    private float textSize;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectListener listener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        itemHeight = textSize * 2.2f;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<PickerItem> data) {
        this.data = data == null ? new ArrayList<PickerItem>() : data;
        selected = Math.min(selected, Math.max(this.data.size() - 1, 0));
        invalidate();
    }

    public void setSelected(int index) {
        if (index >= 0 && index < data.size()) {
            selected = index;
            offset = 0;
            invalidate();
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Calls the listener with the selected item; nothing happens when there are no items.
     */
    public void performSelect() {
        if (listener != null && selected < data.size()) {
            listener.onSelect(data.get(selected));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(getMeasuredWidth(), (int) (itemHeight * 5));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        for (int i = Math.max(0, selected - 3); i < Math.min(data.size(), selected + 4); i++) {
            float y = centerY + (i - selected) * itemHeight + offset;
            // 1 at the centre, falling off with distance
            float ratio = Math.max(0f, 1f - Math.abs(y - centerY) / (getHeight() / 2f));
            paint.setTextSize(textSize * (0.6f + 0.4f * ratio));
            paint.setColor(i == selected ? data.get(i).color : Color.GRAY);
            paint.setAlpha((int) (80 + 175 * ratio));
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(data.get(i).label, getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Each item height dragged moves the selection by one, down to the first item or up to the last.
                while (offset > itemHeight / 2 && selected > 0) {
                    selected--;
                    offset -= itemHeight;
                }
                while (offset < -itemHeight / 2 && selected < data.size() - 1) {
                    selected++;
                    offset += itemHeight;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                break;
        }
        return true;
    }

    public static class PickerItem {
        public String label;
        public String value;
        public int color;

        public PickerItem(String label, String value, int color) {
            this.label = label;
            this.value = value;
            this.color = color;
        }
    }

    public interface OnSelectListener {
        void onSelect(PickerItem pickerItem);
    }
}
