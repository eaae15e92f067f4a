/*
 * Draws the popup for a highlighted chart point, showing a profit percentage and a date-time. The
 * entry's x value is the index into two parallel lists passed to the constructor, and the profit's
 * sign sets its colour. getOffset places the popup centred above the point.
 */
package com.seldelor.app.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.telvavan.app.lib.utils.DateUtil;
import com.seldelor.app.client.R;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class XYMarkerView extends MarkerView{
    private TextView      tvProfit;
    private TextView      tvDate;
    private ArrayList<Float>  profitArr = new ArrayList<>();
    private ArrayList<String> dateArr = new ArrayList<>();
    private Context       mContext;

    @SuppressLint("NewApi")
    public XYMarkerView(Context context, ArrayList<Float> profitArr, ArrayList<String> dateArr) {
        super(context, R.layout.custom_marker_view);
        
        mContext  = context;
        // These lists replace the field initializers. Both must have an element at every x index
        // the chart can highlight.
        this.profitArr = profitArr;
        this.dateArr = dateArr;
        tvDate     = (TextView) findViewById(R.id.custom_marker_txt);
        tvProfit   = (TextView) findViewById(R.id.custom_marker_profit);
    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    @SuppressLint("NewApi")
    public void refreshContent(Entry e, Highlight highlight) {//E			是指选中的曲线的Entry,x,y轴数据
    	// The x value is cast to int, so a fractional x is truncated toward zero to pick the
    	// index.
    	float profit = profitArr.get((int)e.getX());
    	if(profit > 0) {
    		tvProfit.setTextColor(ContextCompat.getColor(mContext, R.color.color_red));
    	}else if(profit < 0.0f) {
    		tvProfit.setTextColor(ContextCompat.getColor(mContext, R.color.color_ticket_green));
    	}else {
    		// A profit of exactly zero is shown in white.
    		tvProfit.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
    	}
    	
    	// Each date entry must be a string of epoch milliseconds that Long.valueOf can parse.
    	tvDate.setText(DateUtil.getDateTimeFromMillisecond(Long.valueOf(dateArr.get((int)e.getX()))));
    	tvProfit.setText(String.format("%.2f", profit) + "%");
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Moving left by half the width and up by the full height puts the popup's bottom centre
        // on the point, e.g. a 120x60 view is offset by (-60, -60).
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
