/*
 * Full-screen landscape detail screen for one stock, with four tabs over a three-page pager: a
 * minute chart with a five-level order book, a daily or weekly K-line, the same K-line in signal
 * mode, and a profit analysis chart. A background thread requests a quote every five seconds while
 * the screen is not paused. Responses come back through onResponseSuccess by request id: quotes
 * refresh the header and order book, minute points are fitted to fixed time slots, and the day-bar
 * response fills a daily series and a second series that is grouped into weekly bars. Whether
 * buy/sell signals show, and whether the VIP layout covers the K-line, depends on the user's tags,
 * the application's string list and the seeBS extra. The paused and destroyed flags are shared
 * between the lifecycle callbacks and the polling thread.
 */
package com.norvoto.app.ui.screen.stock;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.net.response.Response;
import app.ui.base.BaseActivity;
import app.toolkit.DateUtils;
import app.toolkit.DensityUtils;
import app.toolkit.StringUtils;
import app.adapter.ImagePagerAdapter;
import app.config.MarketConfig;
import app.config.RemoteApi;
import app.indicator.IndicatorConfig;
import app.indicator.TimeLevels;
import app.indicator.TrendAnalyzer;
import app.indicator.TrendIndicators;
import app.chart.data.BarSeries;
import app.chart.data.DailyBar;
import app.chart.data.SignalInfo;
import app.chart.data.StockQuote;
import app.chart.data.TrendPoint;
import app.model.rank.StockInfo;
import app.net.response2.IndexBoardResponse;
import app.net.response2.QuoteResponse;
import app.net.response2.TrendListResponse;
import app.database.StockDao;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import com.github.mikephil.charting.charts.LineChart;
import com.telvavan.app.lib.ui.view.UnScrollViewPager;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.ui.html.PayWebActivity;
import com.norvoto.app.ui.popup.AppRemarkLandscapeActivity;
import com.norvoto.app.ui.popup.ChooseYearLandscapeActivity;
import com.norvoto.app.ui.popup.StockBuySureLandscapeActivity;
import com.norvoto.app.ui.popup.StockShareVipLandscapeActivity;
import com.norvoto.app.ui.views.realtime.KlineView;
import com.norvoto.app.ui.views.realtime.MinuteView;
import com.dorsalin.game.engine.ui.client.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;

/**
 * Fields are public and shared by the lifecycle callbacks, the click listeners, the polling thread
 * and the response handler; the view fields are assigned once, in the bind methods called from
 * bindViews.
 */
public class RealtimeLandscapeActivity extends BaseActivity {
	public StockQuote stock;
	public StockInfo stockInfo;
	/**
	 * Comes from the seeBS extra and is forced true in onResume for users tagged AI or for symbols
	 * in the application's string list; while false, tab 2 shows the VIP layout and
	 * updateSignalView hides the signal text.
	 */
	public boolean showBuySell = false; //是否一定显示买卖点
	/**
	 * Comes from the seeName extra, default true; setTabsVisible hides the cover view when it is
	 * true.
	 */
	public boolean showName = false;
	/**
	 * Selected tab, 0 to 3; it is returned as curIndex on exit and is checked by onResume and by
	 * the day tab's second-tap logic.
	 */
	public int currentTab = 0;

	// TabPage0 Views
	public TextView[] skView = new TextView[5];
	/**
	 * With skView these hold the five order-book levels bound in bindMinuteViews, index 0 being
	 * level 1: sell prices (skView), sell volumes (sotView), buy prices (bkView) and buy volumes
	 * (botView).
	 */
	public TextView[] sotView = new TextView[5];
	public TextView[] bkView = new TextView[5];
	public TextView[] botView = new TextView[5];

	// TabPage1 Views
	public Button[] indicatorButtons = new Button[7];

	public TextView tvName, tvCode, tvNormal, tvRise, tvHigh, tvLow,tvOpen, tvShareText, tvTurnover,tvPrevClose;
	public View vipLayout, coverView, indexLayout;

	public MinuteView minuteView;
	public KlineView klineView;

	/**
	 * Tab labels in order: minute, day/week K-line, signal K-line, analysis; switchTab recolours
	 * all four.
	 */
	public TextView[] tabViews = new TextView[4];

	public UnScrollViewPager viewPager;
	public LineChart profitChart;
	/**
	 * Rebuilt by updatePriceChart with one point per trend point: price change in percent here,
	 * index change in avgEntries, and the point's label in dateLabels.
	 */
	public ArrayList<Entry> priceEntries = new ArrayList<>();
	public ArrayList<String> dateLabels = new ArrayList<>();
	public ArrayList<Entry> avgEntries = new ArrayList<>();

	/**
	 * Re-run by bindSignalStats; its points, rises and trend flag fill the whole analysis page.
	 */
	public TrendAnalyzer signalStats;
	public BarSeries periodDataA = new BarSeries();//原始数据
	public BarSeries periodDataB = new BarSeries();//周K线数据
	/**
	 * Weekly bars, oldest first, built from the second series of the 9001 response; they are
	 * copied into periodDataB.bars only when the weekly menu item is chosen.
	 */
	public ArrayList<DailyBar> klineList;

	public TextView tvProfitYear, tvPeriod, tvPeriodRise, tvNearRise, tvRobotProfit, tvIndexProfit, tvHighProfit, tvLowProfit, tvSignal;
	public TextView tvDate1, tvDate2, tvDate3, tvDate4;
	public ImageView signalImage;
	public RelativeLayout signalLayout;

	public Typeface typeface;
	/**
	 * Holds only the opened symbol and is passed to every quote request.
	 */
	public ArrayList<String> codeList = new ArrayList<>();

	public RefreshThread refreshThread;
	public LazyApplication app;

	/**
	 * Number of bars the analyzer looks back over: 240, 480 or 720 for the one-, two- and
	 * three-year choices; updateChartData also turns it into the chart's visible X range.
	 */
	public int visibleBars = 240;
	public IndicatorConfig settings;
	/**
	 * Written on the main thread and read by RefreshThread. paused also turns true when a quote
	 * reports time 1500, which stops polling until onResume clears it.
	 */
	public volatile boolean destroyed, paused;

	/**
	 * True selects the daily series periodDataA and merges each live quote into its last bar;
	 * false selects the weekly bars and passes quotes to KlineView.mergeRealtime instead.
	 */
	public boolean realtimeMode = true;//绘制当日K线

	@Override
	public void onBackPressed() {
		// Gives the same result as the back button: the current tab goes back under curIndex with
		// code 500.
		Intent intent = new Intent();
		intent.putExtra("curIndex",currentTab);
		finishWithResultIntent(500, intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_realtime_landscape);
		//设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		app = (LazyApplication) getApplication();

		System.out.println("  OnCreate  ..................");

		int curIndex = getIntent().getIntExtra("index",0);
		// The stock has to be read here, before bindViews, because bindViews reads its symbol and
		// name straight away.
		stock = (StockQuote) getIntent().getSerializableExtra("stock");
		this.codeList.add(stock.symbol);

		// This is null when the symbol has no local record; bindMinuteViews and bindQuote both
		// check for that.
		stockInfo = StockDao.getInstance(this).findByCode(stock.symbol);

		showBuySell = getIntent().getBooleanExtra("seeBS", false);
		showName = getIntent().getBooleanExtra("seeName", true);

		typeface = Typeface.createFromAsset(getAssets(), "fonts/DIN-Regular.otf");

		settings = new IndicatorConfig(this);
		signalStats = new TrendAnalyzer();

		// Views are bound before the thread starts and before the first request, because responses
		// write straight into them; switchTab comes after bindViews because it recolours tabViews.
		bindViews();
		startRefreshThread();
		requestDailyKline();
		initStatusBar();

		switchTab(curIndex);
		setTabsVisible(showName);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 256 is the year chooser opened from the analysis page; only result code 512
		// applies its result index, which defaults to 0, one year.
		if (requestCode == 256 && resultCode == 512) onPeriodSelected(data.getIntExtra("result", 0));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The polling loop sees this at its next check, which can be up to five seconds later.
		destroyed = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// RefreshThread skips requests while this is set, but keeps sleeping and looping.
		paused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;

		// Redraws the charts with whatever data they already hold, since data may have changed
		// while the screen was hidden.
		klineView.drawChart();
		minuteView.invalidate();

		refreshIndicatorButtons();

		// Users tagged AI unlock signals and names, and the VIP layout is removed. A symbol in the
		// application's list unlocks only the signals.
		if (app.getUserInfo().tags.contains("AI")) {
			showBuySell = true;
			showName = true;
			vipLayout.setVisibility(View.GONE);
			tvName.setText(stock.stockName);
			tvCode.setText(stock.symbol.substring(2));

		} else if (app.getStringList().contains(stock.symbol)) {
			showBuySell = true;
			vipLayout.setVisibility(View.GONE);
		} else if (currentTab == 2 ) {
			if (!showBuySell) vipLayout.setVisibility(View.VISIBLE);
			else vipLayout.setVisibility(View.GONE);
		}
	}

	public final void bindViews() {
		coverView = findViewById(R.id.view_cover);
		// The cover is shown only when showName is false; tapping it opens the share screen for
		// this symbol.
		coverView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivityWithExtra(StockShareVipLandscapeActivity.class, "stockCode", stock.symbol);

			}
		});

		tvName = (TextView) findViewById(R.id.tv_name);
		tvName.setText(stock.stockName);
		tvCode = (TextView) findViewById(R.id.tv_code);
		// substring(2) drops the first two characters of the symbol, so the shown code omits its
		// prefix; symbols shorter than two characters would throw.
		tvCode.setText(stock.symbol.substring(2));

		tvNormal = (TextView) findViewById(R.id.tv_normal);
		tvRise = (TextView) findViewById(R.id.tv_rise);
		tvHigh = (TextView) findViewById(R.id.tv_high);
		tvLow = (TextView) findViewById(R.id.tv_low);

		tvOpen = (TextView) findViewById(R.id.tv_open);
		tvPrevClose = (TextView) findViewById(R.id.tv_prclose);
		tvShareText = (TextView) findViewById(R.id.tv_share);
		tvTurnover = (TextView) findViewById(R.id.tv_turnover);

		((ImageView) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("curIndex",currentTab);
				finishWithResultIntent(500, intent);
			}
		});

		// The pager holds three pages, in this order: minute (0), K-line (1) and analysis (2).
		// Tabs 1 and 2 share page 1.
		viewPager = (UnScrollViewPager) findViewById(R.id.view_pager);

		ImagePagerAdapter adapter = new ImagePagerAdapter();

		viewPager.setAdapter(adapter);

		View minutePage = inflateView(R.layout.page_realtime_minute_landscape);
		bindMinuteViews(minutePage);
		adapter.addView(minutePage);

		View klinePage = inflateView(R.layout.page_realtime_kline_landscape);
		bindKlineViews(klinePage);
		adapter.addView(klinePage);

		View analysisPage = inflateView(R.layout.page_ticket_new_ai_analysis_landscape);
		bindAnalysisViews(analysisPage);
		adapter.addView(analysisPage);

		tabViews[0] = (TextView) findViewById(R.id.tv_minute);
		tabViews[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(0);
			}
		});

		tabViews[1] = (TextView) findViewById(R.id.tv_day);
		tabViews[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//日k/周K选择界面
				if(currentTab != 1) {
					switchTab(1);
					if (realtimeMode) {
						applyKlineData(periodDataA);
					} else {
						applyKlineData(periodDataB);
					}
				}
				else{
					// Already on this tab: a tap opens the period menu.
					showPeriodMenu(v);
				}
			}
		});

		tabViews[2] = (TextView) findViewById(R.id.tv_neuron);
		tabViews[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Always loads the daily series, whatever the day tab's period is. realtimeMode is
				// left unchanged, so after choosing weekly the live quote is not merged into this
				// series.
				applyKlineData(periodDataA);
				switchTab(2);
			}
		});

		tabViews[3] = (TextView) findViewById(R.id.tv_analyse);
		tabViews[3].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(3);
			}
		});

		// The indicator button row, hidden by switchTab on the minute and analysis tabs.
		indexLayout = findViewById(R.id.layout_index);

		// Tags 1 to 7 identify the indicators. indicatorClick puts 1, 5 and 6 in the main-chart
		// slot and the others in the sub-chart slot.
		indicatorButtons[0] = (Button) findViewById(R.id.btn_ma);
		indicatorButtons[0].setOnClickListener(indicatorClick);
		indicatorButtons[0].setTag(Integer.valueOf(1));

		indicatorButtons[1] = (Button) findViewById(R.id.btn_macd);
		indicatorButtons[1].setOnClickListener(indicatorClick);
		indicatorButtons[1].setTag(Integer.valueOf(2));

		indicatorButtons[2] = (Button) findViewById(R.id.btn_rsi);
		indicatorButtons[2].setOnClickListener(indicatorClick);
		indicatorButtons[2].setTag(Integer.valueOf(3));

		indicatorButtons[3] = (Button) findViewById(R.id.btn_dmi);
		indicatorButtons[3].setOnClickListener(indicatorClick);
		indicatorButtons[3].setTag(Integer.valueOf(4));

		indicatorButtons[4] = (Button) findViewById(R.id.btn_sar);
		indicatorButtons[4].setOnClickListener(indicatorClick);
		indicatorButtons[4].setTag(Integer.valueOf(5));

		indicatorButtons[5] = (Button) findViewById(R.id.btn_boll);
		indicatorButtons[5].setOnClickListener(indicatorClick);
		indicatorButtons[5].setTag(Integer.valueOf(6));

		indicatorButtons[6] = (Button) findViewById(R.id.btn_kdj);
		indicatorButtons[6].setOnClickListener(indicatorClick);
		indicatorButtons[6].setTag(Integer.valueOf(7));
	}

	public final void bindMinuteViews(View v) {
		minuteView = (MinuteView) v.findViewById(R.id.minute_view);
		View layoutPort = v.findViewById(R.id.layout_port);
		// A record whose indexing is "0" (any case) hides the layout_port section; a missing
		// record leaves it visible.
		if (stockInfo != null && stockInfo.indexing != null && stockInfo.indexing.equalsIgnoreCase("0")) {
			layoutPort.setVisibility(View.GONE);
		}
		skView[0] = (TextView) v.findViewById(R.id.tv_sell_price1);
		skView[1] = (TextView) v.findViewById(R.id.tv_sell_price2);
		skView[2] = (TextView) v.findViewById(R.id.tv_sell_price3);
		skView[3] = (TextView) v.findViewById(R.id.tv_sell_price4);
		skView[4] = (TextView) v.findViewById(R.id.tv_sell_price5);

		sotView[0] = (TextView) v.findViewById(R.id.tv_sell_volume1);
		sotView[1] = (TextView) v.findViewById(R.id.tv_sell_volume2);
		sotView[2] = (TextView) v.findViewById(R.id.tv_sell_volume3);
		sotView[3] = (TextView) v.findViewById(R.id.tv_sell_volume4);
		sotView[4] = (TextView) v.findViewById(R.id.tv_sell_volume5);

		bkView[0] = (TextView) v.findViewById(R.id.tv_buy_price1);
		bkView[1] = (TextView) v.findViewById(R.id.tv_buy_price2);
		bkView[2] = (TextView) v.findViewById(R.id.tv_buy_price3);
		bkView[3] = (TextView) v.findViewById(R.id.tv_buy_price4);
		bkView[4] = (TextView) v.findViewById(R.id.tv_buy_price5);

		botView[0] = (TextView) v.findViewById(R.id.tv_buy_volume1);
		botView[1] = (TextView) v.findViewById(R.id.tv_buy_volume2);
		botView[2] = (TextView) v.findViewById(R.id.tv_buy_volume3);
		botView[3] = (TextView) v.findViewById(R.id.tv_buy_volume4);
		botView[4] = (TextView) v.findViewById(R.id.tv_buy_volume5);
	}

	public final void bindKlineViews(View pageView) {
		klineView = (KlineView) pageView.findViewById(R.id.kline_view);

		// The VIP layout sits on the K-line page, so it covers both K-line tabs.
		vipLayout = pageView.findViewById(R.id.layout_vip);
		tvPeriod = (TextView) pageView.findViewById(R.id.tv_period);
		tvPeriodRise = (TextView) pageView.findViewById(R.id.period_rise);
		tvNearRise = (TextView) pageView.findViewById(R.id.near_rise);

		((Button) pageView.findViewById(R.id.btn_try)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivityWithExtra(StockBuySureLandscapeActivity.class, "stock", stock);
			}
		});
		((Button) pageView.findViewById(R.id.btn_vip)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(PayWebActivity.class);
			}
		});
	}

	public final void bindAnalysisViews(View pageView) {
		pageView.findViewById(R.id.robot_finance_profit_year_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen year comes back through onActivityResult as request 256.
				openActivityForResult(ChooseYearLandscapeActivity.class, 256);
			}
		});

		// 弹出相关解释
		pageView.findViewById(R.id.layout_remark_profit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RealtimeLandscapeActivity.this, AppRemarkLandscapeActivity.class);
				intent.putExtra("title", getResources().getString(R.string.remark_signal_profit_title));
				intent.putExtra("content", getResources().getString(R.string.remark_signal_profit_content));
				startActivity(intent);
				overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
			}
		});
		pageView.findViewById(R.id.layout_remark_trend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RealtimeLandscapeActivity.this, AppRemarkLandscapeActivity.class);
				intent.putExtra("title", getResources().getString(R.string.remark_increase_trend_title));
				intent.putExtra("content", getResources().getString(R.string.remark_increase_trend_content));
				startActivity(intent);
				overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
			}
		});

		tvProfitYear = (TextView) pageView.findViewById(R.id.robot_finance_profit_year_number);
		tvRobotProfit = (TextView) pageView.findViewById(R.id.analysis_robot_profit);
		tvIndexProfit = (TextView) pageView.findViewById(R.id.analysis_index_profit);

		profitChart = (LineChart) pageView.findViewById(R.id.ticket_stock_new_lineChart);
		tvDate1 = (TextView) pageView.findViewById(R.id.analysis_date_01);
		tvDate2 = (TextView) pageView.findViewById(R.id.analysis_date_02);
		tvDate3 = (TextView) pageView.findViewById(R.id.analysis_date_03);
		tvDate4 = (TextView) pageView.findViewById(R.id.analysis_date_04);

		tvHighProfit = (TextView) pageView.findViewById(R.id.analysis_high_profit);
		tvLowProfit = (TextView) pageView.findViewById(R.id.analysis_low_profit);
		tvSignal = (TextView) pageView.findViewById(R.id.analysis_signal);
		signalLayout = (RelativeLayout) pageView.findViewById(R.id.analysis_signal_layout);
		signalImage = (ImageView) pageView.findViewById(R.id.analysis_signal_img);

		// setupChart must run after profitChart is bound above.
		setupChart();
	}

	public final void applyKlineData(BarSeries data) {
		System.out.println("^^^^^^^^^^^^^^^^^" + data.name + "^^^^" + data.code + "^^^^" + (data.bars == null ? 0 : data.bars.size()));
		// A null or empty series shows the no-K-line toast and clears the K-line view; the
		// indicators and the analysis page keep their previous state.
		if (data.bars == null || data.bars.size() <= 0) {
			showToast("暂无相关K线");
			klineView.setData(null, settings);
			return;
		}
		// In daily mode the latest quote either overwrites the last bar or is appended as a new
		// one, so today's candle is drawn.
		if(realtimeMode){
			//构建一个当日的数据
			appendTodayBar(data,stock);
		}
		// Indicators are calculated before setData so the view draws the indicator pair currently
		// selected.
		TrendIndicators.getInstance().calculate(data, settings);
		klineView.setData(data, settings);

		// The analysis needs more than three bars; with three or fewer the analysis page keeps its
		// last values.
		if (data.bars.size() > 3)
			bindSignalStats(data);

		refreshIndicatorButtons();
	}

	public View.OnClickListener indicatorClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int idx = (int) v.getTag();
			// ma、sar、boll 为主图指标，其余为副图指标
			if (idx == 1 || idx == 5 || idx == 6)
				IndicatorConfig.pairIndices[0] = idx;    // 主图指标
			else
				IndicatorConfig.pairIndices[1] = idx;    // 副图指标
			// Recalculates on the series the view already holds, so switching indicators keeps the
			// daily or weekly choice.
			TrendIndicators.getInstance().calculate(klineView.getDataSource(), settings);
			klineView.setData(klineView.getDataSource(), settings);
			refreshIndicatorButtons();
		}
	};

	public final void refreshIndicatorButtons() {
		int idx;
		// Every button is first reset to the tip colour and then highlighted if its tag matches
		// either slot, so at most two buttons are highlighted.
		for (Button button : indicatorButtons) {
			idx = (int) button.getTag();
			button.setTextColor(ContextCompat.getColor(this, R.color.color_font_tip));
			if (idx == IndicatorConfig.pairIndices[0]) button.setTextColor(ContextCompat.getColor(this, R.color.color_ticket_choose));
			if (idx == IndicatorConfig.pairIndices[1]) button.setTextColor(ContextCompat.getColor(this, R.color.color_ticket_choose));
		}
	}

	public final void switchTab(int tabId) {
		currentTab = tabId;
		for (int i = 0; i < 4; i++) {
			tabViews[i].setTextColor(ContextCompat.getColor(this, i == tabId ? R.color.color_ticket_choose : R.color.color_font_second));
		}

		// Tabs 1 and 2 differ only in the K-line's neuron flag and the VIP overlay. Values other
		// than 0 to 3 only recolour the tabs.
		switch (tabId) {
			case 0:
				viewPager.setCurrentItem(0);
				break;
			case 1:
				klineView.setNeuron(false);
				vipLayout.setVisibility(View.GONE);
				viewPager.setCurrentItem(1);
				indexLayout.setVisibility(View.VISIBLE);
				break;
			case 2:
				klineView.setNeuron(true);
				if (!showBuySell) {
					vipLayout.setVisibility(View.VISIBLE);
				} else {
					vipLayout.setVisibility(View.GONE);
				}
				viewPager.setCurrentItem(1);
				indexLayout.setVisibility(View.VISIBLE);
				break;
			case 3:
				viewPager.setCurrentItem(2);
				break;
		}

		// 分时页和分析页隐藏指标选择
		if (tabId == 0 || tabId == 3) {
			indexLayout.setVisibility(View.INVISIBLE);
		}
	}

	public final void setTabsVisible(boolean vis) {
		// The mapping is inverted: true hides the cover and false shows it.
		int vison = vis == true ? View.GONE : View.VISIBLE;
		coverView.setVisibility(vison);
	}

	public final void setupChart() {
		profitChart.setNoDataText("正在加载分析数据...");
		profitChart.setExtraBottomOffset(0f);
		profitChart.getAxisLeft().setDrawGridLines(true);
		profitChart.getXAxis().setDrawGridLines(false);
		profitChart.getXAxis().setAxisLineColor(Color.TRANSPARENT);
		profitChart.getAxisLeft().setAxisLineColor(Color.TRANSPARENT);
		profitChart.getAxisLeft().enableGridDashedLine(5, 5, 1.0f);
		profitChart.setDrawBorders(false);
		// The left axis shows one-decimal percents and right-axis values are disabled;
		// updatePriceChart sets the real bounds later.
		profitChart.getAxisLeft().setValueFormatter(new PercentAxisFormatter());
		profitChart.getAxisLeft().setTextColor(ColorTemplate.rgb("#B5B5B5"));
		profitChart.setScaleYEnabled(false);
		profitChart.setScaleXEnabled(false);
		/**
		 * 设置x轴坐标显示
		 */
		profitChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
		profitChart.getXAxis().setSpaceMax(0f);
		profitChart.getXAxis().setLabelCount(4, true);
		//X轴坐标
		profitChart.getXAxis().setTextColor(ColorTemplate.rgb("#B5B5B5"));
		profitChart.getAxisLeft().setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART); // 设置刻度显示在图形外侧
		profitChart.getAxisLeft().setLabelCount(7, true);

		profitChart.getDescription().setEnabled(false);
		profitChart.getAxisRight().setEnabled(false);// 右侧值

		profitChart.setDoubleTapToZoomEnabled(false);
		profitChart.getLegend().setEnabled(false);
		// With touch disabled and highlighting off, the selection listener below has nothing to
		// react to.
		profitChart.setMaxVisibleValueCount(3);
		profitChart.setTouchEnabled(false);

		profitChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
			@Override
			public void onValueSelected(Entry e, Highlight highlight) {
			}

			@Override
			public void onNothingSelected() {
			}
		});
	}


	public final void onPeriodSelected(int which) {
		// 0, 1 and 2 choose one, two or three years. Any other value leaves the labels and
		// visibleBars unchanged, but the analysis still re-runs.
		if (which == 0) {
			tvProfitYear.setText("统计一年");
			tvPeriod.setText("最近1年收益");
			visibleBars = 240;
		} else if (which == 1) {
			tvProfitYear.setText("统计二年");
			tvPeriod.setText("最近2年收益");
			visibleBars = 480;
		} else if (which == 2) {
			tvProfitYear.setText("统计三年");
			tvPeriod.setText("最近3年收益");
			visibleBars = 720;
		}

		// Re-runs the analysis on the daily series only, even when the K-line tab shows weekly
		// bars.
		if (periodDataA.bars.size() > 3)
			bindSignalStats(periodDataA);
	}

	/**
	 * Linear search of the time slots. An unknown time maps to slot 0, so buildPriceLevels then
	 * emits only the first slot.
	 */
	public final int indexOfPeriod(int period) {
		for (int i = 0, len = TimeLevels.levels.length; i < len; i++) {
			if (period == TimeLevels.levels[i]) return i;
		}
		return 0;
	}

	/**
	 * Expects data sorted by ascending time2: it stops at the first larger time and returns null
	 * when the period is absent.
	 */
	public final SignalInfo findPriceLevel(ArrayList<SignalInfo> data, int period) {
		for (SignalInfo info : data) {
			if (info.time2 == period)
				return info;
			else if (info.time2 > period)
				break;
		}
		return null;
	}

	/**
	 * Polls until destroyed is set: it requests quotes when not paused, then sleeps five seconds.
	 * Any exception is printed and the loop carries on.
	 */
	public class RefreshThread extends Thread {
		@Override
		public synchronized void run() {
			while (destroyed == false) {
				try {
					if (paused == false) {
						requestRealtimeHistory();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public class PercentAxisFormatter implements IAxisValueFormatter {
		/**
		 * The value is already a percent: 20 gives "20.0%", and 1234.5 gives "1,234.5%" with the
		 * default locale's separators.
		 */
		public DecimalFormat decimalFormat = new DecimalFormat("###,###,###,##0.0");

		@Override
		public String getFormattedValue(float value, AxisBase axis) {
			return decimalFormat.format(value) + "%";
		}
	}

	public final void startRefreshThread() {
		// Creates the thread once and starts it only if it is not running.
		if (this.refreshThread == null) {
			this.refreshThread = new RefreshThread();
		}
		if (refreshThread.isAlive() == false) {
			refreshThread.start();
		}
	}

	public final void requestRealtimeHistory() {
		RemoteApi.getInstance().getQuotes(codeList, false, this);
	}

	public final void requestDailyKline() {
		RemoteApi.getInstance().getDayTicks(stock.symbol, null, 1500, false, this);
	}

	public final void requestQuote() {
		RemoteApi.getInstance().getMinuteTicks(stock.symbol, null, false, this);
	}

	/**
	 * Signals are shown to users tagged AI, for listed symbols, or when showBuySell is set. Trend
	 * flags map as follows: -1 is sell, -2 hold cash, 1 buy, 2 hold stock, and any other flag
	 * shows none.
	 */
	public final void updateSignalView() {
		int resId = R.drawable.shape_bg_signal;
		if (app.getUserInfo().tags.contains("AI")
				|| app.getStringList().contains(stock.symbol)
				|| showBuySell) {
			signalImage.setVisibility(View.GONE);
			tvSignal.setVisibility(View.VISIBLE);
			if (signalStats.getTrendFlag() == -1) {
				resId = MarketConfig.downBackground;
				tvSignal.setText("卖出");
			} else if (signalStats.getTrendFlag() == -2) {
				resId = MarketConfig.downBackground;
				tvSignal.setText("持币");
			} else if (signalStats.getTrendFlag() == 1) {
				resId = MarketConfig.upBackground;
				tvSignal.setText("买入");
			} else if (signalStats.getTrendFlag() == 2) {
				resId = MarketConfig.upBackground;
				tvSignal.setText("持股");
			} else {
				resId = R.drawable.shape_bg_signal;
				tvSignal.setText("无");
			}
		} else {
			signalImage.setVisibility(View.VISIBLE);
			tvSignal.setVisibility(View.GONE);
		}
		// When signals are locked, resId stays shape_bg_signal, so the lock image shows on the
		// neutral background.
		signalLayout.setBackgroundResource(resId);
	}

	@SuppressLint({"SetTextI18n", "DefaultLocale"})
	public final void bindSignalStats(BarSeries series) {
		// The analysis runs over the last visibleBars bars before the chart and texts read its
		// results.
		signalStats.analyze(series, visibleBars);

		if (profitChart.getData() != null) {
			// clear() drops the old chart data, so updateChartData below builds new data sets
			// rather than updating old ones.
			profitChart.clear();
		}

		updatePriceChart(signalStats.getPoints());

		// Ratios are shown as percents with two decimals, so 0.1234 becomes 12.34%. Positive
		// values get "+" and the upColor colour, negative values the downColor colour, and
		// zero white_50.
		tvPeriodRise.setText(String.format("%.2f", signalStats.getPeriod() * 100) + "%");
		tvNearRise.setText(String.format("%.2f", signalStats.getNearRise() * 100) + "%");
		// The texts set just above already carry a minus sign for negative values, so only the
		// positive branches rewrite tvPeriodRise and tvNearRise to add "+". tvRobotProfit shows
		// the same period figure.
		if (signalStats.getPeriod() > 0) {
			tvPeriodRise.setTextColor(getResources().getColor(MarketConfig.upColor));
			tvPeriodRise.setText("+" + String.format("%.2f", signalStats.getPeriod() * 100) + "%");
			tvRobotProfit.setTextColor(getResources().getColor(MarketConfig.upColor));
			tvRobotProfit.setText("+" + String.format("%.2f", signalStats.getPeriod() * 100) + "%");
		} else if (signalStats.getPeriod() < 0) {
			tvPeriodRise.setTextColor(getResources().getColor(MarketConfig.downColor));
			tvRobotProfit.setTextColor(getResources().getColor(MarketConfig.downColor));
			tvRobotProfit.setText("" + String.format("%.2f", signalStats.getPeriod() * 100) + "%");
		} else {
			tvPeriodRise.setTextColor(getResources().getColor(R.color.color_white_50));
			tvRobotProfit.setTextColor(getResources().getColor(R.color.color_white_50));
			tvRobotProfit.setText("" + String.format("%.2f", signalStats.getPeriod() * 100) + "%");
		}

		if (signalStats.getNearRise() > 0) {
			tvNearRise.setTextColor(getResources().getColor(MarketConfig.upColor));
			tvNearRise.setText("+" + String.format("%.2f", signalStats.getNearRise() * 100) + "%");
		} else if (signalStats.getNearRise() < 0) {
			tvNearRise.setTextColor(getResources().getColor(MarketConfig.downColor));
		} else {
			tvNearRise.setTextColor(getResources().getColor(R.color.color_white_50));
		}


		// Last, high and low rises follow the same sign and colour rule, and each branch sets its
		// own text.
		if (signalStats.getLastRise()>0) {
			tvIndexProfit.setText("+" + String.format("%.2f", signalStats.getLastRise() * 100) + "%");
			tvIndexProfit.setTextColor(getResources().getColor(MarketConfig.upColor));
		} else if (signalStats.getLastRise() < 0) {
			tvIndexProfit.setText(String.format("%.2f", signalStats.getLastRise() * 100) + "%");
			tvIndexProfit.setTextColor(getResources().getColor(MarketConfig.downColor));
		} else {
			tvIndexProfit.setText(String.format("%.2f", signalStats.getLastRise() * 100) + "%");
			tvIndexProfit.setTextColor(getResources().getColor(R.color.color_white_50));
		}
		if (signalStats.getHighRise()>0) {
			tvHighProfit.setText("+" + String.format("%.2f", signalStats.getHighRise() * 100) + "%");
			tvHighProfit.setTextColor(getResources().getColor(MarketConfig.upColor));
		} else if (signalStats.getHighRise() < 0) {
			tvHighProfit.setText(String.format("%.2f", signalStats.getHighRise() * 100) + "%");
			tvHighProfit.setTextColor(getResources().getColor(MarketConfig.downColor));
		} else {
			tvHighProfit.setText(String.format("%.2f", signalStats.getHighRise() * 100) + "%");
			tvHighProfit.setTextColor(getResources().getColor(R.color.color_white_50));
		}
		if (signalStats.getLowRise() > 0) {
			tvLowProfit.setText("+" + String.format("%.2f", signalStats.getLowRise() * 100) + "%");
			tvLowProfit.setTextColor(getResources().getColor(MarketConfig.upColor));
		} else if (signalStats.getLowRise() < 0) {
			tvLowProfit.setText(String.format("%.2f", signalStats.getLowRise() * 100) + "%");
			tvLowProfit.setTextColor(getResources().getColor(MarketConfig.downColor));
		} else {
			tvLowProfit.setText(String.format("%.2f", signalStats.getLowRise() * 100) + "%");
			tvLowProfit.setTextColor(getResources().getColor(R.color.color_white_50));
		}

		// Runs last because it reads the trend flag that analyze set.
		updateSignalView();
	}

	@SuppressLint("DefaultLocale")
	public final void updatePriceChart(ArrayList<TrendPoint> data) {
		// The three lists are shared with the axis formatter and the chart, so they are cleared
		// and refilled in place.
		this.priceEntries.clear();
		this.avgEntries.clear();
		this.dateLabels.clear();

		// data must be non-empty with a non-zero first price, since every price change is measured
		// against it.
		float basePrice = data.get(0).price;
		float max = 0, min = 0;

		for (int i = 0; i < data.size(); i++) {
			TrendPoint trendInfo = data.get(i);

			float priceRise, indexRise, dataIndex;
			//价格相对于起始值的涨幅
			priceRise = (trendInfo.price - basePrice) * 100 / basePrice;
			//指数相对于起始值的涨幅
			indexRise = (trendInfo.rise - 100000) * 100 / 100000;

			// Example: with a base of 10.00, a price of 11.50 gives priceRise 15, and a rise of
			// 112000 gives indexRise 12. max and min start at 0, so the range always spans zero;
			// every branch raises max to the larger of the two rises and lowers min to the
			// smaller.
			if (priceRise > indexRise) {
				if(max<priceRise){
					max = priceRise;
				}
				if(min>indexRise){
					min = indexRise;
				}
			}else if(priceRise < indexRise){
				if(max<indexRise){
					max=indexRise;
				}
				if(min>priceRise){
					min = priceRise;
				}
			}else{
				if(max<indexRise){
					max=indexRise;
				}
				if(min>priceRise){
					min = priceRise;
				}
			}

			// X is the point's position, so both lines share the same X values.
			dataIndex = i;
			priceEntries.add(new Entry(dataIndex, priceRise));
			avgEntries.add(new Entry(dataIndex, indexRise));
			dateLabels.add(trendInfo.label);
		}

		// The four labels sit at the start, one third, two thirds and the end. With 241 points
		// they are at indices 0, 80, 160 and 240; with one point all four show index 0.
		tvDate1.setText(dateLabels.get(0));
		tvDate2.setText(dateLabels.get((dateLabels.size() - 1) / 3));
		tvDate3.setText(dateLabels.get((dateLabels.size() - 1) * 2 / 3));
		tvDate4.setText(dateLabels.get( dateLabels.size() - 1));

		// X轴不显示文字
		IAxisValueFormatter formatter = new IAxisValueFormatter() {
			@Override
			public String getFormattedValue(float value, AxisBase axis) {
				// Both paths return an empty string, so the chart's X axis shows no text and the
				// four date views act as its labels.
				if (value < priceEntries.size() - 1) {
					return "";
				}
				return "";
			}
		};

		profitChart.getXAxis().setValueFormatter(formatter);

		if (priceEntries.size() != 0) {

			updateChartData(priceEntries, avgEntries);

			// The larger of |max| and |min| is divided by 3 and rounded up to the next step: 5,
			// 10, 20, 30, 50, 80, 100 or 150, or 200 when the quotient is 150 or more. Example:
			// max 40, min -10 gives 13, so the step is 20.
			int range = 200;

			if (Math.abs(max) > Math.abs(min)) {
				int tempRange = (int) (Math.abs(max) / 3);
				if (tempRange >= 5) {
					if (tempRange < 10) {
						range = 10;
					} else if (tempRange < 20) {
						range = 20;
					} else if (tempRange < 30) {
						range = 30;
					} else if (tempRange < 50) {
						range = 50;
					} else if (tempRange < 80) {
						range = 80;
					} else if (tempRange < 100) {
						range = 100;
					} else if (tempRange < 150) {
						range = 150;
					}
				} else {
					range = 5;
				}
			} else {
				int tempRange = (int) (Math.abs(min) / 3);
				if (tempRange >= 5) {
					if (tempRange < 10) {
						range = 10;
					} else if (tempRange < 20) {
						range = 20;
					} else if (tempRange < 30) {
						range = 30;
					} else if (tempRange < 50) {
						range = 50;
					} else if (tempRange < 80) {
						range = 80;
					} else if (tempRange < 100) {
						range = 100;
					} else if (tempRange < 150) {
						range = 150;
					}
				} else {
					range = 5;
				}
			}

			// The axis spans plus and minus three steps, and the seven forced labels fall on
			// multiples of the step: step 20 gives -60%, -40% and so on up to 60%.
			profitChart.getAxisLeft().setAxisMaximum(Math.abs(range * 3));
			profitChart.getAxisLeft().setAxisMinimum(-Math.abs(range * 3));
			profitChart.getAxisLeft().setValueFormatter(new PercentAxisFormatter());
			profitChart.invalidate();
			profitChart.notifyDataSetChanged();
		}
	}

	public final void updateChartData(ArrayList<Entry> priceValues, ArrayList<Entry> avgValues) {
		// Existing data sets are updated in place. Otherwise both lines are built from scratch:
		// price in orange and index in purple.
		if (profitChart.getData() != null && ((LineData) profitChart.getData()).getDataSetCount() > 0) {
			DataSet priceSet = (LineDataSet) ((LineData) profitChart.getData()).getDataSetByIndex(0);
			DataSet avgSet = (LineDataSet) ((LineData) profitChart.getData()).getDataSetByIndex(1);
			priceSet.setValues(priceValues);
			avgSet.setValues(avgValues);
			((LineData) profitChart.getData()).notifyDataChanged();
			profitChart.notifyDataSetChanged();
		} else {
			LineDataSet lineDataSet1 = new LineDataSet(priceValues, "");
			lineDataSet1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
			lineDataSet1.setDrawCircleHole(false);
			lineDataSet1.setDrawCircles(false);
			lineDataSet1.setDrawFilled(false);
			lineDataSet1.setDrawValues(false);
			lineDataSet1.setColor(ColorTemplate.rgb("#FF9A25"));
			lineDataSet1.setLineWidth(1.1f);
			lineDataSet1.setCircleRadius(3.6f);// 值圆点大小
			lineDataSet1.setHighlightEnabled(false);
			LineDataSet lineDataSet2 = new LineDataSet(avgValues, "");
			lineDataSet2.setMode(LineDataSet.Mode.CUBIC_BEZIER);
			lineDataSet2.setDrawCircleHole(false);
			lineDataSet2.setDrawCircles(false);
			lineDataSet2.setDrawFilled(false);
			lineDataSet2.setDrawValues(false);
			lineDataSet2.setColor(ColorTemplate.rgb("#8657FF"));
			lineDataSet2.setLineWidth(1.1f);
			lineDataSet2.setCircleRadius(3.6f);// 值圆点大小
			lineDataSet2.setHighlightEnabled(false);

			LineData data = new LineData(lineDataSet1, lineDataSet2);
			data.setValueTypeface(typeface);
			data.setValueTextSize(8f);

			profitChart.setData(data);
			// The visible X range is set only when data is first built, and only after setData;
			// for 240, 480 and 720 bars it allows 250, 500 and 750 points.
			profitChart.animateY(1400, Easing.EasingOption.EaseInOutQuart);
			// 有数据时才可以调用此方法
			if (visibleBars == 240) profitChart.setVisibleXRangeMaximum(250);
			else if (visibleBars == 480) profitChart.setVisibleXRangeMaximum(500);
			else if (visibleBars == 720) profitChart.setVisibleXRangeMaximum(750);
		}
	}

	@SuppressLint({"DefaultLocale", "SetTextI18n"})
	public final void bindQuote(StockQuote quote) {
		// The volume difference is taken against the previous quote before stock is replaced; it
		// stays 0 on the first quote, when the old volume is 0. Only weekly mode uses it.
		float volDfx = 0;
		if (stock.volume != 0) {
			volDfx = stock.volume - quote.volume;
		}

		// From here on, colorForPrice compares against this quote's prevClose.
		stock = quote;

		// date2 is read as yyyyMMdd and rebuilt as yyyy-MM-dd for comparison; it needs at least 8
		// characters.
		String dayDate = quote.date2 == null ? null : quote.date2.substring(0, 4) + "-" + quote.date2.substring(4, 6) + "-" + quote.date2.substring(6);
		if (dayDate != null && stockInfo != null && !StringUtils.isEmpty(stockInfo.stopDate)) {
			String regDate = DateUtils.formatDate(Long.valueOf(stockInfo.stopDate));
			String mobileDate = DateUtils.formatDateFromCalendar(Calendar.getInstance());
			// If the formatted stopDate is later than the quote's day and today's formatted date
			// is not before stopDate, only the suspended text is shown and the rest of the quote
			// is ignored. The comparison is by string order.
			if (regDate.compareTo(dayDate) > 0
					&& mobileDate.compareTo(regDate) >= 0) {
				tvNormal.setText("停牌");
				return;
			}
		}

		// The minute view's price range is set from the previous close and the day's high and low.
		minuteView.setPriceBounds(quote.prevClose, quote.high, quote.low);

		if (realtimeMode){
			klineView.setRealtime(quote);
		}
		else {
			klineView.mergeRealtime(quote,volDfx);
		}


		if(quote.stockName.equalsIgnoreCase("B1A0001")){
			quote.volume= quote.volume*100;
		}

		// A close of about zero is replaced by the previous close with no change. Example: close
		// 10.50 and prevClose 10.00 give dft 0.50 and percent 5, shown as "+0.50  +5.00%".
		float dft = quote.close - quote.prevClose;
		if (quote.close < 0.00001f) {
			quote.close = quote.prevClose;
			dft = 0;
		}
		float percent = dft * 100 / quote.prevClose;
		// 总体参数
		tvNormal.setText(String.format("%.2f", quote.close));
		tvHigh.setText(String.format("%.2f", quote.high));
		tvLow.setText(String.format("%.2f", quote.low));
		tvOpen.setText(String.format("%.2f", quote.open));

		// Volume is shown in units of 10^4, or 10^8 when above one such unit: 250,000,000 gives
		// "2.50亿", and 5,000,000 gives "500.00万".
		float dftWan = quote.volume / 10000;
		float dftYi = dftWan / 10000;
		if (dftYi > 1) {
			tvShareText.setText(String.format("%.2f", dftYi) + "亿");
		} else {
			tvShareText.setText(String.format("%.2f", dftWan) + "万");
		}

		float cjzeWan = quote.amount / 10000;
		float cjzeYi = cjzeWan / 10000;
		if (cjzeYi > 1) {
			tvTurnover.setText(String.format("%.2f", cjzeYi) + "亿");
		} else {
			tvTurnover.setText(String.format("%.2f", cjzeWan) + "万");
		}

		tvPrevClose.setText(String.format("%.2f", quote.prevClose));

		if (quote.close > quote.prevClose) {
			tvRise.setText("+" + String.format("%.2f", dft) + "  +" + String.format("%.2f", percent) + "%");
		} else {
			tvRise.setText(String.format("%.2f", dft) + "  " + String.format("%.2f", percent) + "%");
		}

		tvNormal.setTextColor(colorForPrice(quote.close));
		tvRise.setTextColor(colorForPrice(quote.close));
		tvOpen.setTextColor(colorForPrice(quote.open));
		tvHigh.setTextColor(colorForPrice(quote.high));
		tvLow.setTextColor(colorForPrice(quote.low));

		// 买卖盘口参数
		int i;
		// The loops follow the quote's array lengths but write to five-view arrays, and the colour
		// lines read indices 0 to 4, so each price and volume array needs exactly five levels. An
		// empty level (price 0) shows blank text and takes the down colour.
		for (i = 0; i < quote.sellPrices.length; i++) {
			if (quote.sellPrices[i] > 0)
				skView[i].setText(String.format("%.2f", quote.sellPrices[i]));
			else
				skView[i].setText("");
		}
		skView[0].setTextColor(colorForPrice((float) quote.sellPrices[0]));
		skView[1].setTextColor(colorForPrice((float) quote.sellPrices[1]));
		skView[2].setTextColor(colorForPrice((float) quote.sellPrices[2]));
		skView[3].setTextColor(colorForPrice((float) quote.sellPrices[3]));
		skView[4].setTextColor(colorForPrice((float) quote.sellPrices[4]));

		for (int j = 0; j < quote.sellVolumes.length; j++) {
			// Volumes above 10000 show in units of 10^4 (12500 gives "1.25万"), positive volumes
			// show whole, and zero or less shows "-".
			if (quote.sellVolumes[j] > 10000) {
				sotView[j].setText(String.format("%.2f", quote.sellVolumes[j] / 10000) + "万");
			} else if (quote.sellVolumes[j] > 0) {
				sotView[j].setText(String.format("%.0f", quote.sellVolumes[j]));
			} else {
				sotView[j].setText("-");
			}

			sotView[j].setTextColor(getResources().getColor(R.color.color_yellow));
		}

		for (i = 0; i < quote.buyPrices.length; i++) {
			if (quote.buyPrices[i] > 0)
				bkView[i].setText(String.format("%.2f", quote.buyPrices[i]));
			else
				bkView[i].setText("");
		}
		bkView[0].setTextColor(colorForPrice((float) quote.buyPrices[0]));
		bkView[1].setTextColor(colorForPrice((float) quote.buyPrices[1]));
		bkView[2].setTextColor(colorForPrice((float) quote.buyPrices[2]));
		bkView[3].setTextColor(colorForPrice((float) quote.buyPrices[3]));
		bkView[4].setTextColor(colorForPrice((float) quote.buyPrices[4]));

		for (int j = 0; j < quote.buyVolumes.length; j++) {
			if (quote.buyVolumes[j] > 10000) {
				botView[j].setText(String.format("%.2f", (quote.buyVolumes[j] / 10000)) + "万");
			} else if (quote.buyVolumes[j] > 0) {
				botView[j].setText(String.format("%.0f", quote.buyVolumes[j]));
			} else {
				botView[j].setText("-");
			}
			botView[j].setTextColor(getResources().getColor(R.color.color_yellow));
		}
	}

	public final int colorForPrice(float price) {
		// Prices above the previous close get upColor, prices below get downColor, and equal
		// prices get white.
		if (price > this.stock.prevClose) {
			return getResources().getColor(MarketConfig.upColor);
		} else if (price < this.stock.prevClose) {
			return getResources().getColor(MarketConfig.downColor);
		} else {
			return getResources().getColor(R.color.color_white);
		}
	}

	@Override
	public void onResponseSuccess(int requestId, Response response) {
		// 实时行情
		if (requestId == 9003) {
			// Responses with id 9003 carry quotes keyed by symbol; a missing name or symbol is
			// filled from the current stock before binding.
			QuoteResponse res = (QuoteResponse) response;
			if (res.getCode() == 0) {
				if (res.symbolMap.containsKey(stock.symbol)) {
					StockQuote v = res.symbolMap.get(stock.symbol);
					if (StringUtils.isEmpty(v.symbol)) v.symbol = stock.symbol;
					if (StringUtils.isEmpty(v.stockName)) v.stockName = stock.stockName;
					if ((v.symbol.equals("sh000001")|| v.symbol.equals("sh000016")))
						v.volume = v.volume * 100;
					bindQuote(v);

					if (Integer.parseInt(v.time) == 1500) {
						paused = true;
					}
				} else {
					// A successful response without this symbol marks the stock as suspended.
					tvNormal.setText("停牌");
				}
			}

			// Minute ticks are requested after every 9003 response, whatever its code, so the
			// minute chart follows each quote.
			requestQuote();
		} else if (requestId == 9001) {
			IndexBoardResponse res = (IndexBoardResponse) response;
			if (res.getCode() == 0) {
				// The first series drives the daily K-line and analysis; the second is grouped
				// into weeks below.
				periodDataA = res.primaryBoard;
				periodDataB = res.secondaryBoard;//周K
				ArrayList<DailyBar> bars = periodDataB.bars;

				// bars must be non-empty. Dates compare as yyyyMMdd after removing "-" or "/".
				String lastBarDate = bars.get(bars.size() - 1).date.replace("-", "").replace("/", "");
				if (lastBarDate.equalsIgnoreCase(stock.date2) == false && !StringUtils.isEmpty(stock.date2)) {
					//不包含当天数据，补齐
					DailyBar todayBar = new DailyBar();
					todayBar.open = stock.open;
					todayBar.high = stock.high;
					todayBar.low = stock.low;
					todayBar.close = stock.close;
					todayBar.volume = stock.volume;
					String date = stock.date2.substring(0, 4) + "-" + stock.date2.substring(4, 6) + "-" + stock.date2.substring(6);
					// The added bar gets a timestamp on the quote's day, because the weekly
					// grouping below reads timestamps, not date strings.
					todayBar.timestamp = DateUtils.parseDateTime(date + " 10:03").getTime();
					todayBar.date = DateUtils.formatYearMonthDay(todayBar.timestamp);
					periodDataB.bars.add(todayBar);
				}

				//周K线转化
				Calendar cal = Calendar.getInstance();

				//按周拆分
				ArrayList<Object> weeks = new ArrayList<Object>();
				ArrayList<DailyBar> itemW = null;
				int week = -1,idx;
				boolean newWeek=false;
				// Walks bars from newest to oldest and groups them by WEEK_OF_YEAR. A group is
				// closed when the week changes, when a Friday (idx 5) is added after the first
				// bar, or at the oldest bar; newWeek records whether the current group is still
				// open. weeks ends up newest first, and each group lists its bars newest first.
				for(int i=periodDataB.bars.size()-1;i>=0;i--){
					DailyBar bar = bars.get(i);
					cal.setTimeInMillis(bar.timestamp);
					idx = cal.get(Calendar.DAY_OF_WEEK)-1;//周天是0，周一是1...周六是6
					int dif = cal.get(Calendar.WEEK_OF_YEAR);

					if(week!=dif){
						if(newWeek==true){
							weeks.add(itemW);
						}
						itemW = new ArrayList<DailyBar>();
						itemW.add(bar);
						week=dif;
						newWeek=true;
						if(i==0){
							weeks.add(itemW);
						}
					}
					else{
						itemW.add(bar);
						if(idx==5||i==0) {
							weeks.add(itemW);
							newWeek=false;
						}
					}
				}

				//合并为周K线
				DailyBar dest=null;
				klineList = new ArrayList<DailyBar>();
				// Merges the weeks oldest first. The oldest bar of a week gives the open and the
				// starting values, the newest gives the close and the date, and the high, low and
				// volume are accumulated. Example: Monday to Friday of one week give Monday's
				// open, Friday's close and Friday's date.
				for(int i=weeks.size()-1;i>=0;i--){
					itemW = (ArrayList<DailyBar>) weeks.get(i);
					for(int j=itemW.size()-1;j>=0;j--){
						DailyBar src = itemW.get(j);
						if(j==itemW.size()-1){
							dest=new DailyBar();
							dest.date=src.date;
							dest.open=src.open;
							dest.high=src.high;
							dest.close=src.close;
							dest.low = src.low;
							dest.volume+=src.volume;
						}
						else{
							dest.volume+=src.volume;
							if(dest.high<src.high){
								dest.high=src.high;
							}
							if(dest.low>src.low){
								dest.low=src.low;
							}
							if(j==0){
								dest.date = src.date;
								dest.close=src.close;
							}
						}
					}
					klineList.add(dest);

				}

				// The daily series is shown whatever the current period; klineList is applied only
				// from the weekly menu.
				applyKlineData(periodDataA);
			}
		} else if (requestId == 9005) {
			TrendListResponse res = (TrendListResponse) response;
			if (res.getCode() == 0) {
				if( res.trendList.size()>0) {
					SignalInfo info = new SignalInfo();
					// Builds a point for the current time from the latest quote. Its weight is the
					// quote's volume minus the share of the last returned point.
					info.time2 = Integer.parseInt(stock.time);
					info.nominal = stock.close;
					info.weight = stock.volume - res.trendList.get(res.trendList.size() - 1).share;

					res.trendList.add(info);

					ArrayList<SignalInfo> data = buildPriceLevels(res.trendList);
					data.add(info);

					// The slotted list, with the current point appended again at its end, replaces
					// the minute view's data.
					minuteView.setMinuteData(data);
				}
			}
		}
	}

	//按时间刻度补齐分时数据
	public final ArrayList<SignalInfo> buildPriceLevels(ArrayList<SignalInfo> source) {
		// Returns one entry per TimeLevels.levels slot, from the first slot up to the slot of
		// stock.time. A slot with no point takes prevClose if it is the first slot. Otherwise it
		// gets a new entry with the previous slot's price and a weight of 0. An empty source
		// gives an empty list.
		ArrayList<SignalInfo> result = new ArrayList<>();
		if (source.size() > 0) {
			// The current time decides how many slots are filled; its parseInt throws on a
			// non-numeric time.
			int idx = indexOfPeriod(Integer.parseInt(this.stock.time));
			SignalInfo info;
			for (int i = 0; i <= idx; i++) {
				info = findPriceLevel(source, TimeLevels.levels[i]);
				if (info == null) {
					if (i == 0) {
						info = new SignalInfo();
						info.time2 = TimeLevels.levels[i];
						info.nominal = stock.prevClose;
					} else {
						info = new SignalInfo();
						info.time2 = TimeLevels.levels[i];
						// Example: with slots A, B and C, points at A and C, and time at C, the
						// result is A's point, a new B carrying A's price and weight 0, and C's
						// point.
						info.nominal = result.get(i - 1).nominal;
						info.weight = 0;
					}
				}

				result.add(info);
			}
		}

		return result;
	}

	/** 显示日K/周K时间周期 */
	public final void showPeriodMenu(View anchor) {
		// The focusable popup, given a transparent background, is dismissed by a tap outside it.
		View contentView = LayoutInflater.from(this).inflate(R.layout.popup_menu_time_landscape, null);

		final PopupWindow popupMenu = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		contentView.findViewById(R.id.menu_copy_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Daily mode: the tab is relabelled and the daily series is reloaded with today's
				// quote merged in.
				realtimeMode = true;
				tabViews[1].setText("日K");
				applyKlineData(periodDataA);
				popupMenu.dismiss();
			}
		});

		contentView.findViewById(R.id.menu_forward_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				realtimeMode = false;
				tabViews[1].setText("周K");

				// Weekly mode swaps the weekly bars into periodDataB; before the 9001 response
				// klineList is null, and applyKlineData then shows the empty toast.
				periodDataB.bars = klineList;
				applyKlineData(periodDataB);
				popupMenu.dismiss();
			}
		});

		popupMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int width = contentView.getMeasuredWidth();
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// The popup is measured first so that it can be centred over the anchor and placed 80 dp
		// above it. Example: an anchor at x 400, 100 px wide, with a popup 120 px wide gives x =
		// 400 + 50 - 60 = 390.
		popupMenu.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + anchor.getWidth() / 2 - width / 2, location[1] - DensityUtils.dpToPx(this, 80));
	}

	/**
	 * 用当日行情更新最后一根K线，日期不同时追加为新的K线
	 */
	public void appendTodayBar(BarSeries barData, StockQuote value) {
		// Nothing changes for an empty series or a quote without date2.
		if(barData==null||barData.bars.size()==0)return;

		if(value.date2==null){
			//服务端没有返回date2字段
			return;
		}
		DailyBar newBar=null;//当日

		DailyBar dayBar = barData.bars.get(barData.bars.size()-1);//最后一天
		// The last bar's date, with separators removed, must equal date2 (yyyyMMdd) to be
		// overwritten; otherwise a new bar is appended.
		String dateStr = dayBar.date.replace("-", "").replace("/", "");

		//放到最后一天K线上
		if(dateStr.equalsIgnoreCase(value.date2)){
			dayBar.open = value.open;
			dayBar.high = value.high;
			dayBar.low = value.low;
			dayBar.close= value.close;
			dayBar.volume= value.volume;
		}
		else {
			//追加到最后
			newBar = new DailyBar();

			newBar.open = value.open;
			newBar.high = value.high;
			newBar.low = value.low;
			newBar.close= value.close;
			newBar.volume= value.volume;
			// The appended bar gets a date in yyyy/MM/dd form, which the comparison above also
			// accepts on the next call, so a later quote for the same day updates it.
			String date = value.date2.substring(0, 4) + "/" + value.date2.substring(4, 6) + "/" + value.date2.substring(6);
			newBar.date = date;
			barData.bars.add(newBar);
		}
	}

}
