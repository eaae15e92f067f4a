/*
 * Shows how one robot performs over time. It reads the Robot passed in the launching Intent, fills
 * the summary text, sets up the chart, asks RemoteApi for the robot's reports, and shows the
 * first-year image. When a FinanceResponse arrives, computeChartData turns each report into three
 * points that share an x index: the drawdown, the index change from the first open, and a zero
 * baseline. It then hands these to updateChartData and scales the y axis from the largest absolute
 * value seen. The year picker sends its result back through onActivityResult to selectYear.
 */
package com.norvoto.app.ui.screen.robot;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import app.net.response.Response;
import app.ui.popup.ImageBrowser;
import app.ui.preview.PreviewItem;
import app.toolkit.DateUtils;
import app.toolkit.StringUtils;
import com.github.mikephil.charting.charts.LineChart;
import app.config.MarketConfig;
import app.config.RemoteApi;
import app.model.rank.FundSummary;
import app.model.rank.Robot;
import app.net.response2.FinanceResponse;
import app.view.ChartMarkerView;
import com.norvoto.app.client.LazyNavigationActivity;
import com.norvoto.app.ui.popup.ChooseYearActivity;
import com.norvoto.app.view.TextViewMedium;
import com.dorsalin.game.engine.ui.client.R;

import java.io.Serializable;
import java.util.ArrayList;
import android.support.v4.content.ContextCompat;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

public class RobotFinanceActivity extends LazyNavigationActivity {

    public TextView dateText;
    public TextViewMedium totalCapitalText;
    public TextViewMedium totalProfitRateText;
    public TextViewMedium startCapitalText;
    public TextViewMedium profitLossText;
    public TextViewMedium startTimeText;
    public TextViewMedium transactionCountText;
    public TextViewMedium marketProfitRateText;
    public LineChart lineChart;
    public TextView yearProfitText;
    public Typeface dinTypeface;

    /**
     * The three entry lists and the dates list are filled together, so index i in each refers to
     * reports.get(i); the x value of every entry is that same i.
     */
    public ArrayList<Entry> baselineEntries = new ArrayList<>();
    public ArrayList<Entry> indexEntries = new ArrayList<>();
    public ArrayList<Entry> drawdownEntries = new ArrayList<>();
    public ArrayList<String> dates = new ArrayList<>();
    /**
     * Largest absolute percentage met across both the drawdown and index series; it sets the
     * symmetric y range.
     */
    public float maxAbsValue = 0;
    public ArrayList<FundSummary> reports = new ArrayList<>();
    public Robot robot;

    /**
     * Slot k of yearLayouts and yearImages is the year k+1 view; selectYear shows exactly one
     * layout.
     */
    public LinearLayout[] yearLayouts = new LinearLayout[4];
    public ImageView[] yearImages = new ImageView[4];
    /**
     * Rows are chosen by robot.status (0 to 2) and columns by year slot (0 to 3), matching the
     * tags set in initViews.
     */
    public int[][] yearImageResources = new int[][] {
            new int[] {R.mipmap.b1_1year, R.mipmap.b1_2year, R.mipmap.b1_3year, R.mipmap.b1_4year},
            new int[] {R.mipmap.b2_1year, R.mipmap.b2_2year, R.mipmap.b2_3year, R.mipmap.b2_4year},
            new int[] {R.mipmap.b3_1year, R.mipmap.b3_2year, R.mipmap.b3_3year, R.mipmap.b3_4year},
    };

    /**
     * Opens the tapped year's picture in an ImageBrowser. The picture comes from the same status
     * row the thumbnails use.
     */
    public View.OnClickListener imageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The tag is the year slot 0 to 3 set in initViews; it picks the column of
            // yearImageResources.
            int position = (Integer)view.getTag();

            ImageBrowser dialog = new ImageBrowser(RobotFinanceActivity.this, 0);
            dialog.addItem(new PreviewItem(null, yearImageResources[robot.status][position]));
            dialog.show();
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Read before initViews, because initViews, updateSummary and requestProfitData all
        // dereference robot.
        robot = (Robot)getIntent().getSerializableExtra("robot");

        setContentView(R.layout.screen_robot_finance);
        initNavigation();
        setNavigationTitle("收益曲线");
        getNavigationRightView().setVisibility(View.GONE);

        // Loaded before initViews, so the typeface is already set whenever updateChartData builds
        // LineData with it.
        dinTypeface = Typeface.createFromAsset(getAssets(), "fonts/DIN-Regular.otf");
        initViews();
    }

    /**
     * Only request code 9016 is handled, and its response is cast to FinanceResponse. A non-zero
     * code or an empty report list leaves the chart showing its no-data text.
     */
    @Override
    public void onResponse(int requestCode, Response response) {
        if (requestCode == 9016) {
            FinanceResponse financeResponse = (FinanceResponse) response;
            if (financeResponse.getCode() == 0) {
                // The list is replaced, but computeChartData appends to the entry and date lists
                // and does not clear them first.
                reports = financeResponse.reports;

                if (reports.size() > 0){
                    computeChartData();
                }
            }
        }
    }

    @SuppressLint({"SetTextI18n"})
    public final void initViews() {
        dateText = (TextView)findViewById(R.id.robot_finance_time);
        totalCapitalText = (TextViewMedium)findViewById(R.id.robot_finance_total_capital);
        totalProfitRateText = (TextViewMedium)findViewById(R.id.robot_finance_profit_rate_total);
        startCapitalText = (TextViewMedium)findViewById(R.id.robot_finance_start_capital);
        profitLossText = (TextViewMedium)findViewById(R.id.robot_finance_profit_loss_number);
        marketProfitRateText = (TextViewMedium)findViewById(R.id.robot_finance_profit_rate_market);
        startTimeText = (TextViewMedium)findViewById(R.id.robot_finance_start_time);
        transactionCountText = (TextViewMedium)findViewById(R.id.robot_finance_transaction_number);
        TextView index_name = (TextView)findViewById(R.id.robot_finance_index_name);
        lineChart = (LineChart)findViewById(R.id.robot_finance_lineChart);
        yearProfitText = (TextView)findViewById(R.id.robot_finance_profit_year_number);
        LinearLayout robotFinanceHistoryLayout = (LinearLayout)findViewById(R.id.robot_finance_history_layout);

        yearLayouts[0] = (LinearLayout)findViewById(R.id.item_img01_layout);
        yearImages[0] = (ImageView)findViewById(R.id.item_img01);
        yearImages[0].setTag(0);
        yearImages[0].setOnClickListener(imageClickListener);

        yearLayouts[1] = (LinearLayout)findViewById(R.id.item_img02_layout);
        yearImages[1] = (ImageView)findViewById(R.id.item_img02);
        yearImages[1].setTag(1);
        yearImages[1].setOnClickListener(imageClickListener);

        yearLayouts[2] = (LinearLayout)findViewById(R.id.item_img03_layout);
        yearImages[2] = (ImageView)findViewById(R.id.item_img03);
        yearImages[2].setTag(2);
        yearImages[2].setOnClickListener(imageClickListener);

        yearLayouts[3] = (LinearLayout)findViewById(R.id.item_img04_layout);
        yearImages[3] = (ImageView)findViewById(R.id.item_img04);
        yearImages[3].setTag(3);
        yearImages[3].setOnClickListener(imageClickListener);

        // A status of -1 hides the yearly history block; the index label then depends only on
        // marketType, "US" versus any other value.
        if (robot.status == -1){
            robotFinanceHistoryLayout.setVisibility(View.GONE);
            if( robot.marketType.equals("US")){
                index_name.setText("参照指数");
            }else{
                index_name.setText("上证指数");
            }
        }else {
            // Statuses 0, 1 and 2 each name a different index label. Any other non-negative status
            // falls back to the generic reference-index label.
            if (robot.status == 0) {
                index_name.setText("上证指数");
            } else if (robot.status == 1) {
                index_name.setText("沪深300");
            } else if (robot.status == 2) {
                index_name.setText("上证50");
            } else {
                index_name.setText("参照指数");
            }
            robotFinanceHistoryLayout.setVisibility(View.VISIBLE);

            for (int i = 0; i < yearImages.length; i++){
                // Statuses of 3 and above fold into 0 to 2 by modulo 3. For example, 4 becomes 1.
                // This overwrites robot.status, so imageClickListener later reads the same row
                // used here.
                if (robot.status >= 3){
                    robot.status = robot.status % 3;
                }
                yearImages[i].setImageResource(yearImageResources[robot.status][i]);
            }
        }

        // Opens ChooseYearActivity with request code 0x100; onActivityResult waits for that code.
        findViewById(R.id.robot_finance_profit_year_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startChildActivity(ChooseYearActivity.class, "status", true, 0x100);
            }
        });

        // The chart is configured before data exists. updateSummary needs only the Robot, and the
        // report request fills the chart later through onResponse.
        setupChart();
        updateSummary();
        requestProfitData();
        selectYear(0);
    }

    /**
     * Hides all four year layouts, then shows the one for index and sets the matching label. The
     * index must be 0 to 3, or yearLayouts[index] is out of bounds.
     */
    public final void selectYear(int index) {
        for (LinearLayout element: yearLayouts) {
            element.setVisibility(View.GONE);
        }

        if (index == 0) {
            yearProfitText.setText("一年收益");
        } else if (index == 1) {
            yearProfitText.setText("二年收益");
        }else if (index == 2) {
            yearProfitText.setText("三年收益");
        }else if (index == 3) {
            yearProfitText.setText("四年收益");
        }

        yearLayouts[index].setVisibility(View.VISIBLE);
    }

    /**
     * Sets the look of the chart once. Only the left y axis is shown, with percent labels; zoom
     * and legend are off; the marker reads the dates list.
     */
    public final void setupChart() {
        lineChart.setNoDataText("暂无AI机器人收益信息");//没有数据时显示的文字
        lineChart.setExtraBottomOffset(10);
        lineChart.getAxisLeft().setDrawGridLines(true);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setAxisLineColor(Color.TRANSPARENT);
        xAxis.enableGridDashedLine(5f, 5f, 1f);
        // Despite its name, this variable holds the left axis, which is the only y axis left
        // enabled further down.
        YAxis rightAxis = lineChart.getAxisLeft();
        rightAxis.setAxisLineColor(Color.TRANSPARENT);
        rightAxis.enableGridDashedLine(5f, 5f, 1f);
        rightAxis.setTextColor(Color.WHITE);
        // 设置左侧Y轴分割的线数
        rightAxis.setLabelCount(5);
        // 设置边框
        lineChart.setDrawBorders(true);
        lineChart.setBorderWidth(1);
        // 设置边框颜色
        lineChart.setBorderColor(ColorTemplate.rgb("#3C3E46"));
        // This formatter is set again in computeChartData after the axis range changes.
        rightAxis.setValueFormatter(new PercentAxisFormatter());
        // 禁止Y轴缩放
        lineChart.setScaleYEnabled(false);
        // 禁止x轴缩放
        lineChart.setScaleXEnabled(false);
        // 设置x轴显示的位置
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setSpaceMax(4f);
        // 设置x轴分割的数量
        xAxis.setLabelCount(3);
        // 设置x轴显示字体的颜色
        xAxis.setTextColor(Color.WHITE);
        xAxis.setAvoidFirstLastClipping(true);
        rightAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        lineChart.getDescription().setEnabled(false);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.getLegend().setEnabled(false);
        // Lets the chart draw value labels only when fewer than 4 are visible. The datasets also
        // turn value drawing off.
        lineChart.setMaxVisibleValueCount(4);
        lineChart.setTouchEnabled(true);
        // The marker gets the same dates list that computeChartData fills, so its x indexes line
        // up with report order.
        ChartMarkerView mv = new ChartMarkerView(this, dates);
        mv.setChartView(lineChart);
        lineChart.setMarker(mv);
    }

    /**
     * Shows an axis value as a whole percent. For example, 12.6 gives "13%" and -4.2 gives "-4%".
     */
    public class PercentAxisFormatter implements IAxisValueFormatter {
        @SuppressLint("DefaultLocale")
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return String.format("%.0f", value)+"%";
        }
    }

    /**
     * Builds all chart series from reports in one pass and tracks the largest magnitude for the
     * axis range. The last report also sets the market profit text and its colour. It must run
     * only when reports is non-empty, since it reads reports.get(0).
     */
    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    public final void computeChartData(){

        float addData = reports.get(0).open; //起始集合竞价指数价格
        for(int i = 0; i<reports.size(); i++){
            FundSummary report = reports.get(i);
            // Percentage change of this close from the first report's open. With an open of 3000
            // and a close of 3150, sub is 5.0.
            float sub = (report.close-addData)/addData*100;

            // Keeps the larger of |returnRate| and |sub| as a candidate for maxAbsValue. With
            // returnRate -3.2 and sub 1.5, 3.2 is compared against the running maximum.
            if (Math.abs(report.returnRate) > Math.abs(sub)) {  //最大收盘回撤
                if(maxAbsValue<Math.abs(report.returnRate)){
                    maxAbsValue = Math.abs(report.returnRate);
                }
            }else{
                if(maxAbsValue<Math.abs(sub)){//指数涨跌幅
                    maxAbsValue = Math.abs(sub);
                }
            }

            // The baseline is a flat line at 0 for every x, so gains and losses read against zero.
            drawdownEntries.add(new Entry((float) i, report.returnRate)); //收盘回撤
            baselineEntries.add(new Entry((float) i, 0));
            indexEntries.add(new Entry((float) i, (float) sub));
            dates.add(report.created);

            System.out.println("#########"+addData+"------"+sub);

            // Only the final report's change is shown as the market profit rate. A positive value
            // gets a leading "+" and upColor, a negative one gets downColor, and zero gets white.
            if (i == reports.size()-1) {  //总盈百分比
                if(sub > 0){
                    marketProfitRateText.setText("+"+ String.format("%.2f", sub)+"%");
                    marketProfitRateText.setTextColor(ContextCompat.getColor(this,MarketConfig.upColor));
                }else if(sub < 0){
                    marketProfitRateText.setText(String.format("%.2f", sub)+"%");
                    marketProfitRateText.setTextColor(ContextCompat.getColor(this,MarketConfig.downColor));
                }else{
                    marketProfitRateText.setText(String.format("%.2f", sub)+"%");
                    marketProfitRateText.setTextColor(ContextCompat.getColor(this,R.color.color_white));
                }
            }
        }

        // Maps an x index back to its report date. Indexes at or past the end of dates give an
        // empty label.
        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                 if(value < dates.size()){
                     return DateUtils.formatMonthDayDot(Long.valueOf(dates.get((int) value)));
                 }
                 return "";
            }
        };

        lineChart.getXAxis().setValueFormatter(formatter);

        // Only reached with at least one report, so this early return covers the case where
        // nothing was appended.
        if (drawdownEntries.size() == 0 || indexEntries.size() == 0){
            return;
        }else {
            updateChartData(drawdownEntries, indexEntries, baselineEntries);
            // The range is symmetric around zero with 5 points of headroom. For maxAbsValue 3.2,
            // the axis runs from -8.2 to 8.2.
            lineChart.getAxisLeft().setAxisMaximum(Math.abs(maxAbsValue)+5);//收益上下区间
            lineChart.getAxisLeft().setAxisMinimum(-(Math.abs(maxAbsValue)+5));//收益上下区间
            lineChart.getAxisLeft().setValueFormatter(new PercentAxisFormatter());
            lineChart.invalidate();
            lineChart.notifyDataSetChanged();
        }
    }


    /**
     * Asks for this robot's reports, passing this activity as the callback owner; results are
     * handled in onResponse.
     */
    public final void requestProfitData() {
        RemoteApi.getInstance().getRobotReport(robot.robotId, true, this);
    }

    /**
     * Fills the summary block from the Robot alone, with no network data. The colour follows the
     * sign of totalGains, or for total capital how it compares with 100000.
     */
    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    public final void updateSummary() {
        dateText.setText("日期：" + DateUtils.formatYearMonthDay(Long.valueOf(robot.created))+" 至今");
        // Total capital is funds plus marketValue minus sellMarketValue. Example: "80000" + 30000
        // - 5000 = 105000, which is above 100000.0 and so takes the upColor colour.
        double roomT = Double.valueOf(robot.funds) + robot.marketValue - robot.sellMarketValue;
        totalCapitalText.setText(""+ StringUtils.formatDecimal(roomT,2));

        if(roomT > 100000.0){
            totalCapitalText.setTextColor(ContextCompat.getColor(this,MarketConfig.upColor));
        }else if(roomT < 100000.0){
            totalCapitalText.setTextColor(ContextCompat.getColor(this,MarketConfig.downColor));
        }else{
            totalCapitalText.setTextColor(ContextCompat.getColor(this,R.color.color_white));
        }

        // Total profit rate is totalGains divided by the parsed startFunds, times 100. For
        // example, 5000 / 100000 * 100 prints "5.00%".
        totalProfitRateText.setText(String.format("%.2f", robot.totalGains/Float.parseFloat(robot.startFunds)*100)+"%");
        startCapitalText.setText(StringUtils.formatDecimal(Double.valueOf(robot.startFunds),2));
        profitLossText.setText(StringUtils.formatDecimal(robot.totalGains,2));
        startTimeText.setText(DateUtils.formatDate(Long.valueOf(robot.created)));
        transactionCountText.setText(robot.tradeCount);
        if(robot.totalGains > 0){
            totalProfitRateText.setTextColor(ContextCompat.getColor(this,MarketConfig.upColor));
            profitLossText.setTextColor(ContextCompat.getColor(this,MarketConfig.upColor));
        }else if(robot.totalGains < 0){
            totalProfitRateText.setTextColor(ContextCompat.getColor(this,MarketConfig.downColor));
            profitLossText.setTextColor(ContextCompat.getColor(this,MarketConfig.downColor));
        }else{
            totalProfitRateText.setTextColor(ContextCompat.getColor(this,R.color.color_white));
            profitLossText.setTextColor(ContextCompat.getColor(this,R.color.color_white));
        }
    }

    /**
     * Forwards to openActivityForResultWithExtra, putting object under the extra key name and
     * using the last argument as the request code.
     */
    private void startChildActivity(Class clazz, String name, Serializable object, int resultCode) {
        openActivityForResultWithExtra(clazz, name, object, resultCode);
    }

    /**
     * Acts only on the year picker's request code 0x100 with result 0x200. A missing "result"
     * extra defaults to 0, the first year.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == 0x100 && resultCode == 0x200) {
            int index = data.getIntExtra("result", 0);

            selectYear(index);
        }
    }

    /**
     * The arguments map by position to datasets 0, 1 and 2: drawdown, index change and baseline in
     * the call from computeChartData. If the chart already has data, the values are swapped in
     * place. Otherwise three smooth, circle-free lines are built in yellow, pink and blue.
     */
    public final void updateChartData(ArrayList<Entry> pointValues,ArrayList<Entry> pointValues1,ArrayList<Entry> pointValues2) {
        if (lineChart.getData() != null &&
                lineChart.getData().getDataSetCount() > 0) {
            // This branch assumes three datasets exist; the else branch is the one that creates
            // them.
            LineDataSet set1 = (LineDataSet) lineChart.getData().getDataSetByIndex(0);
            LineDataSet set2 = (LineDataSet) lineChart.getData().getDataSetByIndex(1);
            LineDataSet set3 = (LineDataSet) lineChart.getData().getDataSetByIndex(2);
            set1.setValues(pointValues);
            set2.setValues(pointValues1);
            set3.setValues(pointValues2);
            lineChart.getData().notifyDataChanged();
            lineChart.notifyDataSetChanged();
        } else {
            // create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(pointValues, "");
            set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            set1.setDrawCircleHole(false);
            set1.setDrawCircles(false);
            set1.setDrawFilled(false);//不显示图标
            set1.setDrawValues(false);//不显示The fill color the regions under the LineChart curve.
            set1.setColor(ColorTemplate.rgb("#ffe475"));//填充色颜色
            set1.setLineWidth(1.1f);
            set1.setCircleRadius(3.6f);//点的大小
            set1.setHighlightEnabled(true);
            set1.setHighLightColor(ColorTemplate.rgb("#ffe475"));

            LineDataSet set2 = new LineDataSet(pointValues1, "");
            set2.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            set2.setDrawCircleHole(false);
            set2.setDrawCircles(false);
            set2.setDrawFilled(false);//不显示图标
            set2.setDrawValues(false);//不显示The fill color the regions under the LineChart curve.
            set2.setColor(ColorTemplate.rgb("#ff8c8c"));//填充色颜色
            set2.setLineWidth(1.1f);
            set2.setCircleRadius(3.6f);//点的大小
            set2.setHighlightEnabled(true);
            set2.setHighLightColor(ColorTemplate.rgb("#ff8c8c"));

            // The third set carries the zero baseline passed as pointValues2.
            LineDataSet set3 = new LineDataSet(pointValues2, "");
            set3.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            set3.setDrawCircleHole(false);
            set3.setDrawCircles(false);
            set3.setDrawFilled(false);//不显示图标
            set3.setDrawValues(false);//不显示The fill color the regions under the LineChart curve.
            set3.setColor(ColorTemplate.rgb("#52bef1"));//填充色颜色
            set3.setLineWidth(1.1f);
            set3.setCircleRadius(3.6f);//点的大小
            set3.setHighlightEnabled(true);
            set3.setHighLightColor(ColorTemplate.rgb("#52bef1"));


            // create a data object with the datasets
            LineData data = new LineData(set1,set2,set3);
            data.setValueTypeface(dinTypeface);
            data.setValueTextSize(8f);
            data.setValueTextColor(Color.WHITE);
            // set data
            lineChart.setData(data);

            // The Y animation runs only on first creation; later updates refresh without
            // animating.
            lineChart.animateY(1400, Easing.EasingOption.EaseInOutQuart);

           //最大可见区域
            lineChart.setVisibleXRangeMaximum(400);
        }
    }
}
