/*
 * Chart marker that shows the date and value of the touched entry, with the value as a colored
 * percentage. The entry's x is used as an index into the timestamp list passed at construction, so
 * the chart's x values must run 0, 1, 2 and so on, in the same order as that list.
 */
package app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import app.config.MarketConfig;
import app.toolkit.DateUtils;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;

/**
 * 图表标记视图。
 * 
 *
 */
@SuppressLint("ViewConstructor")
public class ChartMarkerView extends MarkerView {
    
    public Context context;
    public ArrayList <String> timestamps;
    public TextView dateView;
    public TextView profitView;

    /**
     * 构造函数
     * 
     * @param context 上下文
     * @param timestamps 时间戳列表
     */
    @SuppressLint("NewApi")
    public ChartMarkerView (Context context, ArrayList <String> timestamps) {
        super(context, R.layout.custom_marker_view);
        this.context = context;
        this.timestamps = timestamps;
        dateView = (TextView) findViewById(R.id.custom_marker_txt);
        profitView = (TextView) findViewById(R.id.custom_marker_profit);
    }

    @SuppressLint({"NewApi", "DefaultLocale", "SetTextI18n"})
    @Override
    public void refreshContent (Entry entry, Highlight highlight) {
        float profit = entry.getY();
        if (profit > 0) {
            profitView.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
        } else if (profit < 0) {
            profitView.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
        } else {
            profitView.setTextColor(ContextCompat.getColor(context, R.color.color_white));
        }
        // x is truncated to an int index, and the stored string must parse as a long or this
        // throws.
        long timestamp = Long.valueOf(timestamps.get((int) entry.getX()));
        dateView.setText(DateUtils.formatDate(timestamp));
        // Two decimals in the default locale; for example, 3.456 becomes 3.46%.
        profitView.setText(String.format("%.2f", profit) + "%");
        super.refreshContent(entry, highlight);
    }

    @Override
    public MPPointF getOffset () {
        // Shifts the marker left by half its width and up by its full height, so it sits centered
        // just above the point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
