package com.norvoto.app.ui.screen;

import a.b.g.b.a_2;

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
import c.a.a.a.d.j;
import c.a.a.a.e.g;
import c.a.a.a.e.i;
import c.a.a.a.e.k;
import c.a.a.a.f.d;
import com.github.mikephil.charting.charts.LineChart;
import com.norvoto.app.client.LazyNavigationActivity;
import com.norvoto.app.view.TextViewMedium;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;

public class SimulationFinanceActivity extends LazyNavigationActivity {

	public TextView timeText;

	public LineChart chart;
	public ArrayList<i> percentEntries = new ArrayList<>();
	public ArrayList<i> amountEntries = new ArrayList<>();

	public TextViewMedium totalCapital;
	public TextViewMedium profitRateTotal;
	public TextViewMedium startCapital;
	public TextViewMedium profitLossNumber;
	public TextViewMedium startDate;
	public TextViewMedium profitRateMarket;

	public Typeface typeface;

	public Robot robot;
	public ArrayList<String> dates = new ArrayList<>();
	public float maxAbsValue = 0f;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A Robot must be passed under "robot"; initViews reads it through bindSummary and
		// robot.robotId with no null check.
		robot = (Robot) this.getIntent().getSerializableExtra("robot");

		this.setContentView(R.layout.screen_simulation_finance);
		initNavigation();
		setNavigationTitle("收益曲线");
		getNavigationRightView().setVisibility(View.GONE);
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

		// The chart is configured before the fetch starts, so the data that arrives in
		// onDataLoaded lands on a set-up chart.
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
		chart.getAxisLeft().G(true);
		chart.getXAxis().D(0);
		chart.getXAxis().j(5f, 5f, 1f);
		chart.getAxisLeft().D(0);
		chart.getAxisLeft().j(5f, 5f, 1f);
		chart.getAxisLeft().h(Color.WHITE);
		chart.getAxisLeft().H(5);
		chart.setDrawBorders(true);// 是否绘出图表边框
		chart.setBorderWidth(1.0f);// 图表边框粗细
		chart.setBorderColor(c.a.a.a.k.a_2.a("#3C3E46"));// 边框颜色

		chart.getAxisLeft().L(new PercentAxisFormatter());
		chart.setScaleYEnabled(false);
		chart.setScaleXEnabled(true);
		// 底部X轴标签
		chart.getXAxis().Q(c.a.a.a.d.i.a_2.BOTTOM);
		chart.getXAxis().J(4f);
		chart.getXAxis().H(3);
		chart.getXAxis().h(Color.WHITE);
		chart.getAxisLeft().b0(j.b_2.OUTSIDE_CHART);

		chart.getDescription().g(false);
		chart.getAxisRight().g(false);
		chart.setDoubleTapToZoomEnabled(false);

		chart.getLegend().g(false);
		chart.setMaxVisibleValueCount(4);
		chart.setTouchEnabled(true);

		// The marker gets the dates list while it is still empty; buildChartEntries fills it
		// later.
		ChartMarkerView mv = new ChartMarkerView(this, dates);
		mv.setChartView(chart); // For bounds control
		chart.setMarker(mv); // Set the marker to the chart
	}

	/** 获取机器人交易数据 */
	public final void fetchFinance(String robotId) {
		RemoteApi.getInstance().getRobotReport(robotId, true, this);
	}

	public ArrayList<FundSummary> records = new ArrayList<>();

	/** 绑定机器人总资产信息 */
	@SuppressLint({ "DefaultLocale", "SetTextI18n" })
	public void bindSummary(Robot robot) {
		// robot.created is parsed with Long.valueOf, so it must be a numeric string; anything else
		// throws NumberFormatException.
		timeText.setText("日期：" + DateUtils.formatYearMonthDay(Long.valueOf(robot.created)) + " 至今");
		// Funds are a string and market value a number, e.g. "80000" + 25000 = 105000, which is
		// above 100000 and takes the MarketConfig.selectedIndex colour. Exactly 100000 stays
		// white.
		double capital = Double.valueOf(robot.funds) + robot.marketValue;
		totalCapital.setText(StringUtils.formatDecimal(capital, 2) + "");
		if (capital > 100000) {
			totalCapital.setTextColor(a_2.b(this, MarketConfig.selectedIndex));
		} else if (capital < 100000) {
			totalCapital.setTextColor(a_2.b(this, MarketConfig.retryCount));
		} else {
			totalCapital.setTextColor(a_2.b(this, R.color.color_white));
		}
		startCapital.setText(StringUtils.formatDecimal(Double.valueOf(robot.startFunds), 2));
		double profit = (robot.totalGains);
		// Rate = totalGains / startFunds * 100, e.g. 1500 / 100000 * 100 gives "+1.50%". Only
		// positive values get an explicit "+", and negatives keep the sign from formatting. A
		// startFunds of "0" yields Infinity or NaN rather than an exception.
		if (profit > 0) {
			profitLossNumber.setText("+" + StringUtils.formatDecimal(robot.totalGains, 2));
			profitRateTotal.setText("+" + String.format("%.2f", robot.totalGains /
					Float.parseFloat(robot.startFunds) * 100) + "%");
			profitRateTotal.setTextColor(a_2.b(this, MarketConfig.selectedIndex));
			profitLossNumber.setTextColor(a_2.b(this, MarketConfig.selectedIndex));
		} else {
			profitLossNumber.setText("" + StringUtils.formatDecimal(robot.totalGains, 2));
			profitRateTotal.setText(String.format("%.2f", robot.totalGains /
					Float.parseFloat(robot.startFunds) * 100) + "%");

			if (robot.totalGains < 0) {
				profitRateTotal.setTextColor(a_2.b(this, MarketConfig.retryCount));
				profitLossNumber.setTextColor(a_2.b(this, MarketConfig.retryCount));
			} else {
				profitRateTotal.setTextColor(a_2.b(this, R.color.color_white));
				profitLossNumber.setTextColor(a_2.b(this, R.color.color_white));
			}
		}
	}

	@SuppressLint({ "DefaultLocale", "SetTextI18n" })
	public final void buildChartEntries() {
		// Every computed rate is measured against the first record's open, e.g. open 10.0 and
		// close 11.5 give 15.0%. The caller ensures records is non-empty.
		float base = records.get(0).open;
		for (int i = 0; i < records.size(); i++) {
			FundSummary record = records.get(i);
			float returnRate = (record.close - base) / base * 100;
			// maxAbsValue tracks the largest magnitude across both series, so the symmetric Y
			// range set below fits every point.
			if (Math.abs(record.returnRate) > Math.abs(returnRate)) {
				if (maxAbsValue < Math.abs(record.returnRate)) {
					maxAbsValue = Math.abs(record.returnRate);
				}
			} else if (maxAbsValue < Math.abs(returnRate)) {
				maxAbsValue = Math.abs(returnRate);
			}
			// The x value is the record index, which the X-axis formatter uses to look up dates.
			// amountEntries holds the server's returnRate, and percentEntries the rate computed
			// against base.
			amountEntries.add(new i(i, record.returnRate));
			percentEntries.add(new i(i, returnRate));
			dates.add(record.created);
			System.out.println("#########" + base + "------" + returnRate);
			// 收益率
			if (i == records.size() - 1) {
				if (returnRate > 0) {
					profitRateMarket.setText("+" + String.format("%.2f", returnRate) + "%");
					profitRateMarket.setTextColor(a_2.b(this, MarketConfig.selectedIndex));
				} else if (returnRate < 0) {
					profitRateMarket.setText(String.format("%.2f", returnRate) + "%");
					profitRateMarket.setTextColor(a_2.b(this, MarketConfig.retryCount));
				} else {
					profitRateMarket.setText(String.format("%.2f", returnRate) + "%");
					profitRateMarket.setTextColor(a_2.b(this, R.color.color_white));
				}
			}
		}

		d formatter = new d() {
			@Override
			public String a(float value, c.a.a.a.d.a_2 axis) {
				// x positions past the end of dates get an empty label instead of an index error.
				if (value < dates.size()) {
					return DateUtils.formatMonthDayDot(Long.valueOf(dates.get(((int) value))));
				}
				return "";
			}
		};
		chart.getXAxis().L(formatter);
		if (amountEntries.size() != 0 && percentEntries.size() != 0) {
			updateChartData(amountEntries, percentEntries);
			// The Y axis is symmetric about zero with 5 points of headroom, e.g. a maxAbsValue of
			// 12.3 gives -17.3 to 17.3.
			chart.getAxisLeft().E(Math.abs(maxAbsValue) + 5);
			chart.getAxisLeft().F(-(Math.abs(maxAbsValue) + 5));
			chart.getAxisLeft().L(new PercentAxisFormatter());
			chart.invalidate();
			chart.u();
		}
	}

	public final void updateChartData(ArrayList<i> yVals1, ArrayList<i> yVals2) {
		// If the chart already holds data sets, data sets 0 and 1 are reused and refilled.
		// Otherwise both are built, with the #52bef1 line for the first list and the #ff8c8c line
		// for the second.
		if (chart.getData() != null &&
				((c.a.a.a.e.j) chart.getData()).f() > 0) {
			k set1 = (k) ((c.a.a.a.e.j) chart.getData()).e(0);
			k set2 = (k) ((c.a.a.a.e.j) chart.getData()).e(1);
			set1.x0(yVals1);
			set2.x0(yVals2);
			((c.a.a.a.e.j) chart.getData()).r();
			chart.u();
		} else {
			k set1 = new k(yVals1, "");
			set1.F0(k.a_2.HORIZONTAL_BEZIER);
			set1.D0(false);
			set1.E0(false);
			set1.A0(false);
			set1.r0(false);
			set1.q0(c.a.a.a.k.a_2.a("#52bef1"));
			set1.B0(1.1f);
			set1.C0(3.6f);
			set1.s0(true);
			set1.z0(c.a.a.a.k.a_2.a("#52bef1"));

			k set2 = new k(yVals2, "");
			set2.F0(k.a_2.HORIZONTAL_BEZIER);
			set2.D0(false);
			set2.E0(false);
			set2.A0(false);
			set2.r0(false);
			set2.q0(c.a.a.a.k.a_2.a("#ff8c8c"));
			set2.B0(1.1f);
			set2.C0(3.6f);
			set2.s0(true);
			set2.z0(c.a.a.a.k.a_2.a("#ff8c8c"));

			g<c.a.a.a.h.b.e> data = new c.a.a.a.e.j(set1, set2);
			data.u(typeface);
			data.t(8f);
			data.s(Color.WHITE);

			chart.setData(data);
			chart.f(1400, c.a.a.a.a.b_2.c_2.EaseInOutQuart);
			// At most 400 x positions are visible at once; the rest are reached by X scaling and
			// scrolling.
			chart.setVisibleXRangeMaximum(400f);
		}
	}

	@Override
	public void onDataLoaded(int command, Response response) {
		// Only command 9016 with status 0 is handled. Empty summaries leave the chart showing its
		// no-data text.
		if (command == 9016) {
			FinanceResponse r = (FinanceResponse) response;
			if (r.getStatus() == 0) {
				records = r.summaries;
				if (records.size() > 0) {
					startDate.setText(DateUtils.formatDate(Long.valueOf(records.get(0).created)));
					buildChartEntries();
				}
			}
		}
	}

	public class PercentAxisFormatter implements d {

		@SuppressLint("DefaultLocale")
		@Override
		public String a(float value, c.a.a.a.d.a_2 axis) {
			// "%.0f" rounds to whole percent, e.g. 12.6 becomes "13%".
			return String.format("%.0f", value) + "%";
		}
	}
}
