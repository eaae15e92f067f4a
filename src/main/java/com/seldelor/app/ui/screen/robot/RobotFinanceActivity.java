/*
 * Shows a robot's finance report: summary figures, the number of held positions and a line chart
 * of its total value over time. onCreate reads robotId from the intent, sets up the header and the
 * chart, and then sends three requests through ConnectionManager. Results come back in
 * onNetworkAction, told apart by command number, and each one fills its own part of the screen.
 * Chart data goes through setLineChartData, which fills the lists it shares with the marker view
 * and the x-axis formatter, and then through loadLineChartData, which creates or updates the
 * single data set.
 */
package com.seldelor.app.ui.screen.robot;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.utils.DateUtil;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.RobotFinanceElement;
import com.seldelor.app.elements.RobotInfoElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.RobotFinanceListResponse;
import com.seldelor.app.response.RobotInfoResponse;
import com.seldelor.app.response.RobotPositionListResponse;
import com.seldelor.app.ui.view.XYMarkerView;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 财务报表
 */
public class RobotFinanceActivity extends LazyNavigationActivity {

   /**
    * Chart points, date strings and profit rates are kept in step by index: the entry at x = i
    * matches xDataArr.get(i) and profitArr.get(i). initLineChart hands profitArr and xDataArr to
    * the marker view, so these lists must be filled in place, not replaced.
    */
   private ArrayList<Entry> yDataArr = new ArrayList<Entry>();
   private ArrayList<String> xDataArr = new ArrayList<String>();
   private ArrayList<Float> profitArr = new ArrayList<Float>();
   /**
    * Both bounds start at 100000, so the Y range always includes it: values from 80000 to 120000
    * give an axis from 64000 to 144000, while values from 50000 to 60000 keep the max at 100000
    * and give 40000 to 120000.
    */
   private float maxYData = 100000f;
   private float minYData = 100000f;

   /**
    * Read from the "robotId" intent extra and passed to every request.
    */
   private String robotId;

   private TextView totalCapitalTxt;
   private TextView totalProfitRateTxt;
   private TextView startCapitalTxt;
   private TextView totalProfitLossTxt;

   private TextView holdNumberTxt;
   private TextView startTimeTxt;
   private TextView transactionNumberTxt;

   private LineChart lineChart;
   /**
    * OpenSans typeface from assets, applied as the value typeface when the chart data set is first
    * built.
    */
   private Typeface mTf;

   /**
    * setContentView must run before registerComponent, whose findViewById calls need the inflated
    * layout.
    */
   @Override protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.screen_robot_finance);
      robotId = (String) getIntent().getSerializableExtra("robotId");
      registerHeadComponent();
      getToolBar().setBackgroundResource(R.color.color_screen_bg_robot);
      setHeadTitle("财务报表");
      getRightLayout().setVisibility(View.GONE);
      fillTitleStyle(R.color.color_screen_bg_robot);

      mTf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
      registerComponent();
   }

   /**
    * Binds the views and configures the chart before any request goes out, so the chart and its
    * marker already exist when the finance response reaches setLineChartData.
    */
   private void registerComponent() {
      totalCapitalTxt = (TextView) findViewById(R.id.robot_finance_total_capital);
      totalProfitRateTxt = (TextView) findViewById(R.id.robot_finance_profit_rate_total);
      startCapitalTxt = (TextView) findViewById(R.id.robot_finance_start_capital);
      totalProfitLossTxt = (TextView) findViewById(R.id.robot_finance_profit_loss_number);

      holdNumberTxt = (TextView) findViewById(R.id.robot_finance_hold_number);
      startTimeTxt = (TextView) findViewById(R.id.robot_finance_start_time);
      transactionNumberTxt = (TextView) findViewById(R.id.robot_finance_transaction_number);

      lineChart = (LineChart) findViewById(R.id.robot_finance_lineChart);
      initLineChart();

      getRobotInfo();
      getRobotHoldingStock();
      getRobotFinance();
   }

   /**
    * Balance and profit-loss are rounded to whole numbers and the rate to two decimals, e.g.
    * 12.345 shows as "12.35%"; the rate's sign picks red, green or the main font colour for zero.
    */
   private void loadRobotInfo(RobotInfoElement element) {
      totalCapitalTxt.setText("" + String.format("%.0f", element.mRobotTotalBalance));
      totalProfitRateTxt.setText(String.format("%.2f", element.mRobotProfitLossRate) + "%");
      startCapitalTxt.setText(element.mRobotStartBalance);
      totalProfitLossTxt.setText("" + String.format("%.0f", element.mRobotProfitLoss));
      // The holding date is converted with Long.valueOf, read as epoch milliseconds and shown as a
      // date-time.
      startTimeTxt.setText(DateUtil.getDateTimeFromMillisecond(Long.valueOf(element.mRobotHoldingDate)));
      transactionNumberTxt.setText(element.mRobotTradeCount);
      if (element.mRobotProfitLossRate > 0) {
         totalProfitRateTxt.setTextColor(ContextCompat.getColor(this, R.color.color_red));
      } else if (element.mRobotProfitLossRate < 0) {
         totalProfitRateTxt.setTextColor(ContextCompat.getColor(this, R.color.color_ticket_green));
      } else {
         totalProfitRateTxt.setTextColor(ContextCompat.getColor(this, R.color.color_font_main));
      }
   }

   private void getRobotInfo() {
      ConnectionManager.getInstance().requestGetRobotInfo(robotId, false, this);
   }

   private void getRobotHoldingStock() {
      ConnectionManager.getInstance().requestGetRobotHoldingStock(robotId, false, this);
   }

   /**
    * Only this request passes true as the second argument; the other two pass false.
    */
   private void getRobotFinance() {
      ConnectionManager.getInstance().requestGetRobotFinance(robotId, true, this);
   }

   /**
    * As the casts show, 9015 carries the robot info, 9014 the position list and 9017 the finance
    * series; a response with a non-zero status code changes nothing on screen.
    */
   @Override protected void onNetworkAction(int cmd, Response response) {
      if (cmd == 9015) {
         RobotInfoResponse resp = (RobotInfoResponse) response;
         if (resp.getStatusCode() == 0) {
            loadRobotInfo(resp.robot);
         }
      } else if (cmd == 9014) {
         RobotPositionListResponse resp = (RobotPositionListResponse) response;
         if (resp.getStatusCode() == 0) {
            // The holding count is the size of the returned list, so an empty list shows 0.
            holdNumberTxt.setText("" + resp.robotPositionArr.size());
         }
      } else if (cmd == 9017) {
         RobotFinanceListResponse resp = (RobotFinanceListResponse) response;
         if (resp.getStatusCode() == 0) {
            setLineChartData(resp.robotArr);
         }
      }
   }

   /**
    * Styles the chart once: dashed grid lines, a light border, no right axis, legend or
    * description, and zoom along X only. The left axis uses the abbreviating formatter, and the
    * marker view is attached sharing profitArr and xDataArr with setLineChartData.
    */
   private void initLineChart() {
      lineChart.setNoDataText("没有仿真交易数据呢");
      lineChart.setExtraBottomOffset(10f);
      lineChart.getAxisLeft().setDrawGridLines(true);
      lineChart.getXAxis().setAxisLineColor(Color.TRANSPARENT);
      lineChart.getXAxis().enableGridDashedLine(5f, 5f, 1f);
      lineChart.getAxisLeft().setAxisLineColor(Color.TRANSPARENT);
      lineChart.getAxisLeft().enableGridDashedLine(5f, 5f, 1f);
      lineChart.setDrawBorders(true);
      lineChart.setBorderWidth(1f);
      lineChart.setBorderColor(ColorTemplate.rgb("#EBEBEB"));
      lineChart.getAxisLeft().setValueFormatter(new MyYWAxisValueFormatter());
      lineChart.setScaleYEnabled(false);
      lineChart.setScaleXEnabled(true);
      lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
      // Leaves room for 4 x-units after the last point; the x formatter returns empty labels
      // there.
      lineChart.getXAxis().setSpaceMax(4f);
      lineChart.getXAxis().setLabelCount(3);
      lineChart.getAxisLeft().setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
      lineChart.getDescription().setEnabled(false);
      lineChart.getAxisRight().setEnabled(false);
      lineChart.setDoubleTapToZoomEnabled(false);
      lineChart.getLegend().setEnabled(false);
      lineChart.setMaxVisibleValueCount(4);
      lineChart.setTouchEnabled(true);

      // create a custom MarkerView (extend MarkerView) and specify the layout
      // to use for it
      XYMarkerView mv = new XYMarkerView(this, profitArr, xDataArr);
      mv.setChartView(lineChart); // For bounds control
      lineChart.setMarker(mv); // Set the marker to the chart
   }

   /**
    * Walks dataArr from its last element to its first and appends to the shared lists, so another
    * call adds to the points already held.
    */
   @SuppressLint("DefaultLocale") private void setLineChartData(ArrayList<RobotFinanceElement> dataArr) {
      RobotFinanceElement element;
      for (int i = dataArr.size() - 1; i >= 0; i--) {
         element = dataArr.get(i);
         if (maxYData < element.mRobotTotalValue) {
            maxYData = element.mRobotTotalValue;
         }
         if (minYData > element.mRobotTotalValue) {
            minYData = element.mRobotTotalValue;
         }
         // The last server element becomes x = 0: with three elements, indices 2, 1, 0 map to x 0,
         // 1, 2.
         yDataArr.add(new Entry((dataArr.size() - 1) - i, element.mRobotTotalValue));
         profitArr.add(element.mRobotProfitRate);
         xDataArr.add(element.mRobotCreateDate);
      }

      // Maps an x value back to the date string at that index, truncating it, e.g. 1.7 uses index
      // 1, and reads the string as epoch milliseconds; values at or past the list size get an
      // empty label.
      IAxisValueFormatter formatter = new IAxisValueFormatter() {
         @Override public String getFormattedValue(float value, AxisBase axis) {
            return value < xDataArr.size() ? DateUtil.getDateTimeFromMillisecond(Long.valueOf(xDataArr.get((int) value)))
                : "";
         }
      };
      lineChart.getXAxis().setValueFormatter(formatter);

      // With no points the formatter is still set but no data set is made, so the chart keeps its
      // no-data text.
      if (yDataArr.size() == 0)
         return;
      loadLineChartData(yDataArr);

      // Pads the Y range 20% past the extremes, e.g. a max of 120000 gives a top of 144000 and a
      // min of 80000 gives a bottom of 64000.
      lineChart.getAxisLeft().setAxisMaximum(maxYData * 1.2f);
      lineChart.getAxisLeft().setAxisMinimum(minYData * 0.8f);
      lineChart.getAxisLeft().setValueFormatter(new MyYWAxisValueFormatter());
      lineChart.invalidate();
      lineChart.notifyDataSetChanged();
   }

   /**
    * If the chart already has a data set, the first one gets the new entries, and both the data
    * and the chart are notified so the axes recompute. Otherwise a new line is built without
    * circles or values, given the typeface, animated along Y over 1400 ms and limited to 100
    * visible x-units.
    */
   private void loadLineChartData(ArrayList<Entry> dataArr) {

      if (lineChart.getData() != null && lineChart.getData().getDataSetCount() > 0) {
         LineDataSet set1 = (LineDataSet) lineChart.getData().getDataSetByIndex(0);
         set1.setValues(dataArr);
         lineChart.getData().notifyDataChanged();
         lineChart.notifyDataSetChanged();
      } else {
         // create a dataset and give it a type
         LineDataSet set1 = new LineDataSet(dataArr, "");

         set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
         set1.setDrawCircleHole(false);
         set1.setDrawCircles(false);
         set1.setDrawFilled(false);
         set1.setDrawValues(false);
         set1.setColor(ColorTemplate.rgb("#52BEF1"));
         set1.setLineWidth(1.1f);
         set1.setCircleRadius(3.6f);
         set1.setHighlightEnabled(true);
         set1.setHighLightColor(ColorTemplate.rgb("#52BEF1"));

         ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
         dataSets.add(set1); // add the datasets

         // create a data object with the datasets
         LineData lineData = new LineData(dataSets);
         lineData.setValueTypeface(mTf);
         lineData.setValueTextSize(8f);
         lineData.setValueTextColor(Color.DKGRAY);

         lineChart.setData(lineData);
         lineChart.animateY(1400, Easing.EasingOption.EaseInOutQuart);

         lineChart.setVisibleXRangeMaximum(100);
      }
   }

   /**
    * Abbreviates axis values with one decimal and digit grouping: above 10000 they are divided by
    * 10000 with suffix "w", from 100000000 up divided by 100000000 with "亿", otherwise printed as
    * is. E.g. 123456 gives "12.3w", 5000 gives "5,000.0", 10000 gives "10,000.0" and 250000000
    * gives "2.5亿".
    */
   private class MyYWAxisValueFormatter implements IAxisValueFormatter {

      private DecimalFormat mFormat;

      MyYWAxisValueFormatter() {
         this.mFormat = new DecimalFormat("###,###,###,##0.0");
      }

      @Override public String getFormattedValue(float value, AxisBase axis) {
         return value > 10000 ? value < 100000000 ? mFormat.format(value / 10000) + "w"
             : mFormat.format(value / 100000000) + "亿" : mFormat.format(value);
      }
   }
}
