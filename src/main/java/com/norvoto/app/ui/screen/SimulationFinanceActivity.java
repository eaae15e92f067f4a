/*
 * Shows a simulated-trading robot's return screen: summary figures from the Robot passed in the
 * intent extra "robot", and a two-line chart built from report records fetched by the robot's id.
 * onCreate reads the robot, sets up navigation and the font, then initViews binds the views,
 * configures the chart, fills the summary at once and starts the remote request. When
 * onResponseSuccess gets command 9016 with code 0 and at least one record, buildChartEntries turns
 * the records into two entry lists and the dates list, which the marker view and the x-axis
 * formatter share, and updateChartData hands the entries to the chart. maxAbsValue, built up in
 * that loop, sets a y range symmetric around zero.
 */
package com.norvoto.app.ui.screen;

import android.support.v4.content.ContextCompat;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.config.MarketConfig;
import app.config.RemoteApi;
import app.model.rank.FundSummary;
import app.model.rank.Robot;
import app.net.response.Response;
import app.net.response2.FinanceResponse;
import app.toolkit.DateUtils;
import app.toolkit.StringUtils;
import app.view.ChartMarkerView;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.charts.LineChart;
import com.norvoto.app.client.LazyNavigationActivity;
import com.norvoto.app.view.TextViewMedium;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.utils.ColorTemplate;

public class SimulationFinanceActivity extends LazyNavigationActivity {

	public TextView timeText;

	public LineChart chart;
	/**
	 * percentEntries hold each record's close against the first record's open, in percent;
	 * amountEntries hold each record's own returnRate. In both lists the x value is the record's
	 * index.
	 */
	public ArrayList<Entry> percentEntries = new ArrayList<>();
	public ArrayList<Entry> amountEntries = new ArrayList<>();

	public TextViewMedium totalCapital;
	public TextViewMedium profitRateTotal;
	public TextViewMedium startCapital;
	public TextViewMedium profitLossNumber;
	public TextViewMedium startDate;
	public TextViewMedium profitRateMarket;

	public Typeface typeface;

	public Robot robot;
	/**
	 * Created strings in record order, shared by reference with the chart marker and the x-axis
	 * formatter, so index i labels the entries with x equal to i.
	 */
	public ArrayList<String> dates = new ArrayList<>();
	/**
	 * Largest absolute y value seen across both series; starts at 0 and only grows.
	 */
	public float maxAbsValue = 0f;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be present: initViews reads the robot's fields and robotId without a null check.
		robot = (Robot) this.getIntent().getSerializableExtra("robot");

		this.setContentView(R.layout.screen_simulation_finance);
		initNavigation();
		setNavigationTitle("收益曲线");
		getNavigationRightView().setVisibility(View.GONE);
		// Used only as the value typeface of the LineData built in updateChartData.
		typeface = Typeface.createFromAsset(getAssets(), "fonts/DIN-Regular.otf");
		initViews();
	}

	public final void initViews() {
		timeText = (TextView) findViewById(R.id.robot_finance_time);
		chart = (LineChart) findViewById(R.id.simulation_finance_lineChart);
		totalCapital = (TextViewMedium) findViewById(R.id.simulation_finance_total_capital);
		profitRateTotal = (TextViewMedium) findViewById(R.id.simulation_finance_profit_rate_total);
		startCapital = (TextViewMedium) findViewById(R.id.simulation_finance_start_capital);
		profitLossNumber = (TextViewMedium) findViewById(R.id.simulation_finance_profit_loss_number);
		startDate = (TextViewMedium) findViewById(R.id.simulation_finance_start_date);
		profitRateMarket = (TextViewMedium) findViewById(R.id.simulation_finance_profit_rate_market);

		// Runs before any data exists, so the chart shows its no-data text until the report
		// arrives.
		setupChart();

		// 绑定总资产信息
		bindSummary(robot);

		// 更新线图
		fetchFinance(robot.robotId);
	}

	public final void setupChart() {
		chart.setNoDataText("暂无模拟炒股收益信息");
		chart.setExtraBottomOffset(10f);

		// 左侧Y轴标签
		chart.getAxisLeft().setDrawGridLines(true);
		chart.getXAxis().setAxisLineColor(Color.TRANSPARENT);
		chart.getXAxis().enableGridDashedLine(5f, 5f, 1f);
		chart.getAxisLeft().setAxisLineColor(Color.TRANSPARENT);
		chart.getAxisLeft().enableGridDashedLine(5f, 5f, 1f);
		chart.getAxisLeft().setTextColor(Color.WHITE);
		chart.getAxisLeft().setLabelCount(5);
		chart.setDrawBorders(true);// 是否绘出图表边框
		chart.setBorderWidth(1.0f);// 图表边框粗细
		chart.setBorderColor(ColorTemplate.rgb("#3C3E46"));// 边框颜色

		chart.getAxisLeft().setValueFormatter(new PercentAxisFormatter());
		// Only horizontal zoom is allowed; the vertical range is fixed later from maxAbsValue.
		chart.setScaleYEnabled(false);
		chart.setScaleXEnabled(true);
		// 底部X轴标签
		chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
		// Leaves four x units of empty space after the last entry.
		chart.getXAxis().setSpaceMax(4f);
		chart.getXAxis().setLabelCount(3);
		chart.getXAxis().setTextColor(Color.WHITE);
		chart.getAxisLeft().setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);

		chart.getDescription().setEnabled(false);
		chart.getAxisRight().setEnabled(false);
		chart.setDoubleTapToZoomEnabled(false);

		chart.getLegend().setEnabled(false);
		chart.setMaxVisibleValueCount(4);
		chart.setTouchEnabled(true);

		// The marker gets the same dates list that buildChartEntries fills later, so it sees the
		// dates once they load.
		ChartMarkerView mv = new ChartMarkerView(this, dates);
		mv.setChartView(chart); // For bounds control
		chart.setMarker(mv); // Set the marker to the chart
	}

	/** 获取机器人交易数据 */
	public final void fetchFinance(String robotId) {
		// The activity itself is passed as the callback; replies are handled in onResponseSuccess.
		RemoteApi.getInstance().getRobotReport(robotId, true, this);
	}

	/**
	 * Replaced by the list from the report response; index 0 is the baseline for the market
	 * return.
	 */
	public ArrayList<FundSummary> records = new ArrayList<>();

	/** 绑定机器人总资产信息 */
	@SuppressLint({ "DefaultLocale", "SetTextI18n" })
	public void bindSummary(Robot robot) {
		// created is parsed with Long.valueOf, so a non-numeric string throws
		// NumberFormatException here.
		timeText.setText("日期：" + DateUtils.formatYearMonthDay(Long.valueOf(robot.created)) + " 至今");
		// Funds are a string and market value a number, e.g. "80000" + 25000 = 105000, which is
		// above 100000 and takes the MarketConfig.upColor colour. Exactly 100000 stays
		// white.
		double capital = Double.valueOf(robot.funds) + robot.marketValue;
		totalCapital.setText(StringUtils.formatDecimal(capital, 2) + "");
		if (capital > 100000) {
			totalCapital.setTextColor(ContextCompat.getColor(this, MarketConfig.upColor));
		} else if (capital < 100000) {
			totalCapital.setTextColor(ContextCompat.getColor(this, MarketConfig.downColor));
		} else {
			totalCapital.setTextColor(ContextCompat.getColor(this, R.color.color_white));
		}
		// startFunds is a string, parsed as a double for display here and as a float for the rate
		// below.
		startCapital.setText(StringUtils.formatDecimal(Double.valueOf(robot.startFunds), 2));
		double profit = (robot.totalGains);
		// Only positive gains get an explicit plus; negative values carry their own minus from
		// formatting. Example: totalGains 5000 with startFunds "100000" gives 5000 / 100000 * 100
		// = 5.00, shown as "+5.00%".
		if (profit > 0) {
			profitLossNumber.setText("+" + StringUtils.formatDecimal(robot.totalGains, 2));
			profitRateTotal.setText("+" + String.format("%.2f", robot.totalGains /
					Float.parseFloat(robot.startFunds) * 100) + "%");
			profitRateTotal.setTextColor(ContextCompat.getColor(this, MarketConfig.upColor));
			profitLossNumber.setTextColor(ContextCompat.getColor(this, MarketConfig.upColor));
		} else {
			profitLossNumber.setText("" + StringUtils.formatDecimal(robot.totalGains, 2));
			profitRateTotal.setText(String.format("%.2f", robot.totalGains /
					Float.parseFloat(robot.startFunds) * 100) + "%");

			// Reached with gains of zero or below: below zero takes the down colour, exactly zero
			// stays white.
			if (robot.totalGains < 0) {
				profitRateTotal.setTextColor(ContextCompat.getColor(this, MarketConfig.downColor));
				profitLossNumber.setTextColor(ContextCompat.getColor(this, MarketConfig.downColor));
			} else {
				profitRateTotal.setTextColor(ContextCompat.getColor(this, R.color.color_white));
				profitLossNumber.setTextColor(ContextCompat.getColor(this, R.color.color_white));
			}
		}
	}

	@SuppressLint({ "DefaultLocale", "SetTextI18n" })
	public final void buildChartEntries() {
		float base = records.get(0).open;
		for (int i = 0; i < records.size(); i++) {
			FundSummary record = records.get(i);
			float returnRate = (record.close - base) / base * 100;
			// Keeps the larger of the two absolute values per record; a stored returnRate of -8
			// against a computed 15 means 15 is compared with maxAbsValue.
			if (Math.abs(record.returnRate) > Math.abs(returnRate)) {
				if (maxAbsValue < Math.abs(record.returnRate)) {
					maxAbsValue = Math.abs(record.returnRate);
				}
			} else if (maxAbsValue < Math.abs(returnRate)) {
				maxAbsValue = Math.abs(returnRate);
			}
			amountEntries.add(new Entry(i, record.returnRate));
			percentEntries.add(new Entry(i, returnRate));
			dates.add(record.created);
			System.out.println("#########" + base + "------" + returnRate);
			// 收益率
			if (i == records.size() - 1) {
				if (returnRate > 0) {
					profitRateMarket.setText("+" + String.format("%.2f", returnRate) + "%");
					profitRateMarket.setTextColor(ContextCompat.getColor(this, MarketConfig.upColor));
				} else if (returnRate < 0) {
					profitRateMarket.setText(String.format("%.2f", returnRate) + "%");
					profitRateMarket.setTextColor(ContextCompat.getColor(this, MarketConfig.downColor));
				} else {
					profitRateMarket.setText(String.format("%.2f", returnRate) + "%");
					profitRateMarket.setTextColor(ContextCompat.getColor(this, R.color.color_white));
				}
			}
		}

		// The axis value is cut to an int index into dates; values at or past its size get an
		// empty label, and each date string must parse as a long.
		IAxisValueFormatter formatter = new IAxisValueFormatter() {
			@Override
			public String getFormattedValue(float value, AxisBase axis) {
				if (value < dates.size()) {
					return DateUtils.formatMonthDayDot(Long.valueOf(dates.get(((int) value))));
				}
				return "";
			}
		};
		chart.getXAxis().setValueFormatter(formatter);
		if (amountEntries.size() != 0 && percentEntries.size() != 0) {
			updateChartData(amountEntries, percentEntries);
			// Symmetric range with a margin of 5: a maxAbsValue of 15 gives an axis from -20 to
			// 20, keeping zero in the middle.
			chart.getAxisLeft().setAxisMaximum(Math.abs(maxAbsValue) + 5);
			chart.getAxisLeft().setAxisMinimum(-(Math.abs(maxAbsValue) + 5));
			chart.getAxisLeft().setValueFormatter(new PercentAxisFormatter());
			chart.invalidate();
			chart.notifyDataSetChanged();
		}
	}

	/**
	 * yVals1 becomes the first data set and yVals2 the second. The reuse branch expects the
	 * existing data to hold two sets at indices 0 and 1, as the first call builds them; only that
	 * first call styles the lines and runs the 1400 ms y animation.
	 */
	public final void updateChartData(ArrayList<Entry> yVals1, ArrayList<Entry> yVals2) {
		if (chart.getData() != null &&
				((LineData) chart.getData()).getDataSetCount() > 0) {
			LineDataSet set1 = (LineDataSet) ((LineData) chart.getData()).getDataSetByIndex(0);
			LineDataSet set2 = (LineDataSet) ((LineData) chart.getData()).getDataSetByIndex(1);
			set1.setValues(yVals1);
			set2.setValues(yVals2);
			((LineData) chart.getData()).notifyDataChanged();
			chart.notifyDataSetChanged();
		} else {
			// This set draws the stored return rates; set2 below draws the percent change from the
			// first open, in a different colour.
			LineDataSet set1 = new LineDataSet(yVals1, "");
			set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
			set1.setDrawCircleHole(false);
			set1.setDrawCircles(false);
			set1.setDrawFilled(false);
			set1.setDrawValues(false);
			set1.setColor(ColorTemplate.rgb("#52bef1"));
			set1.setLineWidth(1.1f);
			set1.setCircleRadius(3.6f);
			set1.setHighlightEnabled(true);
			set1.setHighLightColor(ColorTemplate.rgb("#52bef1"));

			LineDataSet set2 = new LineDataSet(yVals2, "");
			set2.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
			set2.setDrawCircleHole(false);
			set2.setDrawCircles(false);
			set2.setDrawFilled(false);
			set2.setDrawValues(false);
			set2.setColor(ColorTemplate.rgb("#ff8c8c"));
			set2.setLineWidth(1.1f);
			set2.setCircleRadius(3.6f);
			set2.setHighlightEnabled(true);
			set2.setHighLightColor(ColorTemplate.rgb("#ff8c8c"));

			LineData data = new LineData(set1, set2);
			data.setValueTypeface(typeface);
			data.setValueTextSize(8f);
			data.setValueTextColor(Color.WHITE);

			chart.setData(data);
			chart.animateY(1400, Easing.EasingOption.EaseInOutQuart);
			// Up to 400 x units show at once; longer histories are reached by scrolling or
			// horizontal zoom.
			chart.setVisibleXRangeMaximum(400f);
		}
	}

	@Override
	public void onResponseSuccess(int command, Response response) {
		// Other commands are ignored, and a non-zero code leaves the screen unchanged.
		if (command == 9016) {
			FinanceResponse r = (FinanceResponse) response;
			if (r.getCode() == 0) {
				// The response list replaces records rather than adding to it.
				records = r.reports;
				if (records.size() > 0) {
					startDate.setText(DateUtils.formatDate(Long.valueOf(records.get(0).created)));
					buildChartEntries();
				}
			}
		}
	}

	/**
	 * Formats y labels as whole percents; %.0f rounds, so 12.6 shows as "13%".
	 */
	public class PercentAxisFormatter implements IAxisValueFormatter {

		@SuppressLint("DefaultLocale")
		@Override
		public String getFormattedValue(float value, AxisBase axis) {
			return String.format("%.0f", value) + "%";
		}
	}
}
