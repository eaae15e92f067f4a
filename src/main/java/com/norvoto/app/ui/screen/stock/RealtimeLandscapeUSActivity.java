/*
 * Shows one stock full screen in landscape: a live quote header, a candlestick page with
 * selectable indicator pairs, and an analysis page that charts two percentage curves from
 * TrendAnalyzer over one to three years. onCreate reads the stock from the intent and binds the
 * views. It then starts a background thread that asks for a quote every five seconds while not
 * paused, and asks once for bar data. Replies reach onResponseSuccess. Quote replies refresh the
 * header and the live bar. Bar replies trim the daily series, build weekly bars and pass the
 * series to showKlineData, which computes indicators, draws the chart and refreshes the return
 * statistics. The paused and destroyed flags are shared between the lifecycle callbacks and the
 * refresh thread, and leaving the screen returns the selected tab index with result code 500.
 */
package com.norvoto.app.ui.screen.stock;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.ImagePagerAdapter;
import app.chart.data.BarSeries;
import app.chart.data.DailyBar;
import app.chart.data.StockQuote;
import app.chart.data.TrendPoint;
import app.config.MarketConfig;
import app.config.RemoteApi;
import app.database.StockDao;
import app.indicator.IndicatorConfig;
import app.indicator.TrendAnalyzer;
import app.indicator.TrendIndicators;
import app.model.rank.StockInfo;
import app.net.response.Response;
import app.net.response2.IndexBoardResponse;
import app.net.response2.QuoteResponse;
import app.toolkit.DateUtils;
import app.toolkit.DensityUtils;
import app.toolkit.StringUtils;
import app.ui.base.BaseActivity;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import com.github.mikephil.charting.charts.LineChart;
import com.telvavan.app.lib.ui.view.UnScrollViewPager;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.ui.html.PayWebActivity;
import com.norvoto.app.ui.popup.AppRemarkLandscapeActivity;
import com.norvoto.app.ui.popup.ChooseYearLandscapeActivity;
import com.norvoto.app.ui.popup.StockBuySureLandscapeActivity;
import com.norvoto.app.ui.popup.StockShareVipLandscapeActivity;
import com.norvoto.app.ui.views.realtime.KlineView;
import com.dorsalin.game.engine.ui.client.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import android.support.v4.content.ContextCompat;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;

/**
 * Helpers such as openActivityWithExtra, finishWithResultIntent, showToast and inflateView come
 * from BaseActivity, and network replies arrive through the overridden onResponseSuccess.
 */
public class RealtimeLandscapeUSActivity extends BaseActivity {

    /**
     * Created and started once by startRefreshThread from onCreate; it keeps looping until
     * destroyed is set.
     */
    public RefreshThread refreshThread;
    /**
     * Volatile because the main thread writes it (onPause, onResume, and a quote whose time is
     * 1500) while the refresh thread reads it. While it is true, polling stops until onResume
     * clears it.
     */
    public volatile boolean paused;
    /**
     * Set only in onDestroy. The refresh loop sees it at its next check, which can be up to five
     * seconds later because of the sleep.
     */
    public volatile boolean destroyed;
    /**
     * analyze must run before any getter is read, because the getters report the result of the
     * last analyze call.
     */
    public TrendAnalyzer returnAnalyzer;
    /**
     * Weekly bars merged from weeklyData in onResponseSuccess, oldest week first. They replace
     * weeklyData.bars when the weekly period is picked in the menu popup.
     */
    public ArrayList<DailyBar> weeklyKlines;
    public LazyApplication app;


    public ImageView signalImage;
    public TextView signalView;
    public TextView yearProfitView;
    public TextView robotProfitView;
    public TextView indexProfitView;
    public TextView highProfitView;
    public TextView lowProfitView;
    public TextView periodRiseView;
    public TextView nearRiseView;
    public TextView periodTitleView;
    public RelativeLayout signalLayout;
    public LineChart analysisChart;
    public View coverView;

    /**
     * Unlocks the trade signal and hides the VIP layout. It starts from the "seeBS" extra and is
     * forced true in onResume when the user has the "AI" tag or the symbol is in the app's string
     * list.
     */
    public boolean seeBuySell = false;
    /**
     * Comes from the "seeName" extra, default true, and is passed to setCoverHidden. False shows
     * the cover view, which opens the share screen when tapped.
     */
    public boolean showName = false;
    /**
     * 0 is the candle tab, 1 the neuron view of the same chart, 2 the analysis page. It is
     * returned as "curIndex" when the screen closes.
     */
    public int selectedTab = 0;

    public View indexLayout;
    public View vipLayout;
    public TextView nameView;
    public TextView codeView;
    public TextView priceView;
    public TextView highView;
    public TextView lowView;
    public TextView openPriceView;
    public TextView prevClosePriceView;
    public TextView turnoverView;
    public TextView changeView;
    public UnScrollViewPager viewPager;
    public TextView firstDateView;
    public TextView secondDateView;
    public TextView thirdDateView;
    public TextView lastDateView;
    /**
     * Tags 1 to 7 are set in bindViews and compared with IndicatorConfig.pairIndices to choose the
     * indicators and the highlight colors.
     */
    public Button indicatorButtons[] = new Button[7];
    public IndicatorConfig chartSettings;

    /**
     * These three lists are cleared and refilled on each updateChartData call. The X axis
     * formatter reads profitEntries' size, so the lists must stay in step.
     */
    public ArrayList<Entry> profitEntries = new ArrayList<Entry>();
    public ArrayList<String> dateLabels = new ArrayList<String>();
    public ArrayList<Entry> benchmarkEntries = new ArrayList<Entry>();

    public Typeface typeface;
    public TextView[] tabViews = new TextView[3];
    public KlineView klineView;
    public StockQuote stock;
    public StockInfo stockMeta;
    public BarSeries dailyData = new BarSeries();
    public BarSeries weeklyData = new BarSeries();
    public ArrayList<String> stockCodes = new ArrayList<String>();
    /**
     * Number of bars passed to TrendAnalyzer.analyze: 240, 480 or 720 for one, two or three years.
     * It also sets the analysis chart's visible range.
     */
    public int visibleBars = 240;
    /**
     * Records which series tab 0 shows, so returning to tab 0 redraws the same period.
     */
    public boolean showingDaily = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_realtime_landscape_us);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        app = (LazyApplication) getApplication();

        System.out.println("  OnCreate  ..................");
        // The "index" extra picks the starting tab and defaults to 0.
        int selectedIndex = this.getIntent().getIntExtra("index", 0);

        // The "stock" extra must be present; its symbol seeds stockCodes, which the quote requests
        // poll.
        this.stock = (StockQuote) this.getIntent().getSerializableExtra("stock");
        this.stockCodes.add(this.stock.symbol);

        // May be null when the symbol is not in the local database; applyStockQuote checks for
        // that before reading stopDate.
        this.stockMeta = StockDao.getInstance(this).findByCode(this.stock.symbol);

        this.seeBuySell = this.getIntent().getBooleanExtra("seeBS", false);
        this.showName = this.getIntent().getBooleanExtra("seeName", true);
        this.typeface = Typeface.createFromAsset(getAssets(), "fonts/DIN-Regular.otf");
        this.chartSettings = new IndicatorConfig(this);

        this.returnAnalyzer = new TrendAnalyzer();

        // bindViews runs before any request so the views the response handlers write to already
        // exist. selectTab comes after it because it uses klineView, vipLayout and viewPager,
        // which bindViews assigns.
        bindViews();
        startRefreshThread();
        requestKlineData();
        initStatusBar();

        selectTab(selectedIndex);
        setCoverHidden(showName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.destroyed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.paused = false;
        // Redraws the chart on every return to the foreground, after onPause may have stopped
        // quote updates.
        klineView.drawChart();
        System.out.println("  onResume  ..................");
        updateIndicatorButtonColors();

        // The unlock state is checked again on each resume. A purchase made in another screen can
        // change the tag or the list before the user comes back.
        if (app.getUserInfo().tags.contains("AI")) {
            this.seeBuySell = true;
            this.showName = true;
            vipLayout.setVisibility(View.GONE);
            nameView.setText(stock.stockName);
            codeView.setText(stock.symbol);

        } else if (app.getStringList().contains(stock.symbol)) {
            this.seeBuySell = true;
            vipLayout.setVisibility(View.GONE);
        } else {
            // Without the tag or a list entry, the VIP layout is changed here only while tab 2 is
            // selected. On tabs 0 and 1 it keeps the state selectTab gave it.
            if (this.selectedTab != 2) {
                return;
            }
            if (!this.seeBuySell) {
                vipLayout.setVisibility(View.VISIBLE);
            } else {
                vipLayout.setVisibility(View.GONE);
            }
        }
    }

    public final void bindViews() {
        // The info popup opens only while the cover is hidden; otherwise taps go to the cover view
        // instead.
        this.findViewById(R.id.stock_info_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (coverView.getVisibility() == View.GONE) {
                    showStockInfoPopup(v);
                }
            }
        });
        this.coverView = this.findViewById(R.id.view_cover);
        this.coverView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivityWithExtra(StockShareVipLandscapeActivity.class,
                        "stockCode", stock.symbol);
            }
        });
        this.nameView = (TextView) this.findViewById(R.id.tv_name);
        this.nameView.setText(this.stock.stockName);
        this.codeView = (TextView) this.findViewById(R.id.tv_code);
        // The header drops the first three characters of the symbol. onResume later shows the full
        // symbol to users with the "AI" tag.
        this.codeView.setText(this.stock.symbol.substring(3));
        this.priceView = (TextView) this.findViewById(R.id.tv_normal);
        this.changeView = (TextView) this.findViewById(R.id.tv_rise);
        this.highView = (TextView) this.findViewById(R.id.tv_high);
        this.lowView = (TextView) this.findViewById(R.id.tv_low);
        this.openPriceView = (TextView) this.findViewById(R.id.tv_open);
        this.prevClosePriceView = (TextView) this.findViewById(R.id.tv_prclose);
        this.turnoverView = (TextView) this.findViewById(R.id.tv_share);


        ImageView returnBtn = (ImageView) this.findViewById(R.id.btn_back);
        returnBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.putExtra("curIndex", selectedTab);
                // Same result as onBackPressed: code 500 with the current tab under "curIndex".
                finishWithResultIntent(500, intent);
            }
        });

        viewPager = (UnScrollViewPager) this.findViewById(R.id.view_pager);

        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        // Page order matters: the candle page is item 0 and the analysis page is item 1, matching
        // the setCurrentItem calls in selectTab.
        View klinePage = inflateView(R.layout.page_realtime_kline_landscape);
        this.bindKlinePageViews(klinePage);
        pagerAdapter.addView(klinePage);

        View ticketPage = inflateView(R.layout.page_ticket_new_ai_analysis_landscape);
        this.bindAnalysisPageViews(ticketPage);
        pagerAdapter.addView(ticketPage);

        tabViews[0] = (TextView) this.findViewById(R.id.tv_day);
        tabViews[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coming from another tab redraws whichever of daily or weekly was last chosen. On
                // tab 0 a tap opens the period popup.
                if (selectedTab != 0) {
                    selectTab(0);
                    showKlineData(showingDaily ? dailyData : weeklyData);
                } else if (showingDaily) {
                    selectTab(0);
                    showMenuPopup(v);
                } else {
                    showMenuPopup(v);
                }
            }
        });

        tabViews[1] = (TextView) this.findViewById(R.id.tv_neuron);
        tabViews[1].setOnClickListener(new View.OnClickListener() {
            // Tab 1 always shows the daily series, whatever tab 0 was showing.
            @Override
            public void onClick(View arg0) {
                showKlineData(dailyData);
                selectTab(1);
            }
        });

        tabViews[2] = (TextView) this.findViewById(R.id.tv_analyse);
        tabViews[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectTab(2);
            }
        });

        this.indexLayout = findViewById(R.id.layout_index);

        // Tags 1, 5 and 6 (MA, SAR, BOLL) fill the first indicator slot, and the other tags fill
        // the second; see indicatorClickListener.
        indicatorButtons[0] = (Button) this.findViewById(R.id.btn_ma);
        indicatorButtons[0].setOnClickListener(indicatorClickListener);
        indicatorButtons[0].setTag(1);

        indicatorButtons[1] = (Button) this.findViewById(R.id.btn_macd);
        indicatorButtons[1].setOnClickListener(indicatorClickListener);
        indicatorButtons[1].setTag(2);
        indicatorButtons[2] = (Button) this.findViewById(R.id.btn_rsi);

        indicatorButtons[2].setOnClickListener(indicatorClickListener);
        indicatorButtons[2].setTag(3);

        indicatorButtons[3] = (Button) this.findViewById(R.id.btn_dmi);
        indicatorButtons[3].setOnClickListener(indicatorClickListener);
        indicatorButtons[3].setTag(4);

        indicatorButtons[4] = (Button) this.findViewById(R.id.btn_sar);
        indicatorButtons[4].setOnClickListener(indicatorClickListener);
        indicatorButtons[4].setTag(5);
        indicatorButtons[5] = (Button) this.findViewById(R.id.btn_boll);
        indicatorButtons[5].setOnClickListener(indicatorClickListener);
        indicatorButtons[5].setTag(6);

        indicatorButtons[6] = (Button) this.findViewById(R.id.btn_kdj);
        indicatorButtons[6].setOnClickListener(indicatorClickListener);
        indicatorButtons[6].setTag(7);
    }

    public final void bindKlinePageViews(View pageView) {
        this.klineView = (KlineView) pageView.findViewById(R.id.kline_view);

        // The VIP layout lives on the candle page, so selectTab and onResume toggle it there even
        // when tab 2 shows the analysis page.
        this.vipLayout = pageView.findViewById(R.id.layout_vip);

        this.periodTitleView = (TextView) pageView.findViewById(R.id.tv_period);
        this.periodRiseView = (TextView) pageView.findViewById(R.id.period_rise);
        this.nearRiseView = (TextView) pageView.findViewById(R.id.near_rise);

        Button tryButton = (Button) pageView.findViewById(R.id.btn_try);
        tryButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                openActivityWithExtra(StockBuySureLandscapeActivity.class,
                        "stock", stock);
            }
        });

        Button vipButton = (Button) pageView.findViewById(R.id.btn_vip);
        vipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                openActivity(PayWebActivity.class);
            }
        });
    }

    public final void bindAnalysisPageViews(View pageView) {
        pageView.findViewById(R.id.robot_finance_profit_year_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Request code 256 is matched in onActivityResult, which expects result code 512
                // and an int "result" holding the period index.
                openActivityForResult(ChooseYearLandscapeActivity.class, 256);
            }
        });

        pageView.findViewById(R.id.layout_remark_profit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(RealtimeLandscapeUSActivity.this, AppRemarkLandscapeActivity.class);
                intent.putExtra("title", getResources().getString(R.string.remark_signal_profit_title));
                intent.putExtra("content", getResources().getString(R.string.remark_signal_profit_content));
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
            }
        });

        pageView.findViewById(R.id.layout_remark_trend).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(RealtimeLandscapeUSActivity.this, AppRemarkLandscapeActivity.class);
                intent.putExtra("title", getResources().getString(R.string.remark_increase_trend_title));
                intent.putExtra("content", getResources().getString(R.string.remark_increase_trend_content));
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
            }
        });

        this.yearProfitView = (TextView) pageView.findViewById(R.id.robot_finance_profit_year_number);
        this.robotProfitView = (TextView) pageView.findViewById(R.id.analysis_robot_profit);
        this.indexProfitView = (TextView) pageView.findViewById(R.id.analysis_index_profit);
        this.analysisChart = (LineChart) pageView.findViewById(R.id.ticket_stock_new_lineChart);
        this.firstDateView = (TextView) pageView.findViewById(R.id.analysis_date_01);
        this.secondDateView = (TextView) pageView.findViewById(R.id.analysis_date_02);
        this.thirdDateView = (TextView) pageView.findViewById(R.id.analysis_date_03);
        this.lastDateView = (TextView) pageView.findViewById(R.id.analysis_date_04);
        this.highProfitView = (TextView) pageView.findViewById(R.id.analysis_high_profit);
        this.lowProfitView = (TextView) pageView.findViewById(R.id.analysis_low_profit);
        this.signalView = (TextView) pageView.findViewById(R.id.analysis_signal);
        this.signalLayout = (RelativeLayout) pageView.findViewById(R.id.analysis_signal_layout);
        this.signalImage = (ImageView) pageView.findViewById(R.id.analysis_signal_img);

        // Must run after analysisChart is assigned above.
        setupChart();
    }


    public final void selectTab(int index) {
        selectedTab = index;

        int indicatorVisibility = View.VISIBLE;

        // Colors every tab, so exactly one tab is highlighted for an index from 0 to 2, and none
        // for any other index.
        for (int i = 0; i < 3; i++) {
            TextView tv = tabViews[i];

            if (i == index) {
                tv.setTextColor(ContextCompat.getColor(this, R.color.color_ticket_choose));
            } else {
                tv.setTextColor(ContextCompat.getColor(this, R.color.color_font_second));
            }
        }

        if (index == 0) {
            klineView.setNeuron(false);
            vipLayout.setVisibility(View.GONE);
            viewPager.setCurrentItem(0);

        } else if (index == 1) {
            klineView.setNeuron(true);
            if (!seeBuySell) {
                vipLayout.setVisibility(View.VISIBLE);
            } else {
                vipLayout.setVisibility(View.GONE);
            }
            viewPager.setCurrentItem(0);

        } else if (index == 2) {
            indicatorVisibility = View.INVISIBLE;
            viewPager.setCurrentItem(1);
        } else {
            return;
        }
        // The indicator button row is hidden only on the analysis tab; INVISIBLE keeps its space
        // in the layout.
        indexLayout.setVisibility(indicatorVisibility);
    }


    public final void requestQuoteList() {
        // Called every five seconds from the refresh thread. The reply comes back through
        // onResponseSuccess with this activity as the callback.
        RemoteApi.getInstance().getQuotes(stockCodes, false, this);
    }

    @Override
    public void onResponseSuccess(int requestCode, Response response) {
        if (requestCode == 9003) {
            // Quote branch: the reply is looked up by the current symbol, and a missing entry
            // shows a fixed text in the price field.
            QuoteResponse symbolResp = (QuoteResponse) response;
            if (symbolResp.getCode() == 0) {
                if (symbolResp.symbolMap.containsKey(this.stock.symbol)) {
                    StockQuote quote = symbolResp.symbolMap.get(stock.symbol);
                    // Empty symbol or name fields are filled from the current stock. Later code
                    // compares quote.symbol and quote.stockName, and applyStockQuote replaces
                    // this.stock with the quote.
                    if (StringUtils.isEmpty(quote.symbol)) {
                        quote.symbol = this.stock.symbol;
                    }
                    if (StringUtils.isEmpty(quote.stockName)) {
                        quote.stockName = this.stock.stockName;
                    }
                    // For these two symbols only, the volume is multiplied by 100 before display.
                    if (quote.symbol.equals("sh000001") || quote.symbol.equals("sh000016")) {
                        quote.volume *= 100;
                    }
                    applyStockQuote(quote);

                    // quote.time must be a plain integer string. Exactly 1500 sets paused, which
                    // stops polling until the next onResume; 1459 keeps polling.
                    int time = Integer.parseInt(quote.time);

                    if (time == 1500) {
                        paused = true;
                    }
                } else {
                    priceView.setText("停牌");
                }
            }
        } else if (requestCode == 9001) {
            IndexBoardResponse indexResp = (IndexBoardResponse) response;
            if (indexResp.getCode() == 0) {
                // Bar branch: the whole series objects are replaced, so references to earlier
                // BarSeries no longer reach the new bars.
                dailyData = indexResp.primaryBoard;
                weeklyData = indexResp.secondaryBoard;

                // Keep only the most recent 720 daily bars
                if (dailyData.bars.size() > 720) {
                    dailyData.bars.subList(0, dailyData.bars.size() - 720).clear();
                }

                // Group the bars by calendar week, walking from the newest bar backwards
                Calendar calendar = Calendar.getInstance();
                ArrayList<ArrayList<DailyBar>> barList = new ArrayList<ArrayList<DailyBar>>();
                int preWeek = -1;

                boolean lastWeek = false;
                ArrayList<DailyBar> aWeekBar = null;

                // A new group starts whenever WEEK_OF_YEAR changes. A bar on day index 5 (Friday,
                // since DAY_OF_WEEK counts Sunday as 1) that is not the group's first bar closes
                // the group. lastWeek records whether the current group still needs adding, so the
                // next week change or the end of the loop adds it exactly once.
                for (int index = weeklyData.bars.size() - 1; index >= 0; --index) {
                    DailyBar bar = weeklyData.bars.get(index);
                    calendar.setTimeInMillis(bar.timestamp);
                    int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                    int week = calendar.get(Calendar.WEEK_OF_YEAR);
                    if (preWeek != week) {
                        if (lastWeek) {
                            barList.add(aWeekBar);
                        }
                        aWeekBar = new ArrayList<DailyBar>();
                        preWeek = week;
                        aWeekBar.add(bar);
                        lastWeek = true;
                    } else {
                        aWeekBar.add(bar);
                        if (day == 5) {
                            barList.add(aWeekBar);
                            lastWeek = false;
                        }
                    }
                }
                if (lastWeek) {
                    barList.add(aWeekBar);
                }

                // Merge each week's bars into a single weekly bar
                weeklyKlines = new ArrayList<DailyBar>();
                DailyBar bar = null;
                // barList holds the newest week first and each group holds the newest bar first.
                // Both loops therefore run backwards, which gives weeklyKlines oldest week first
                // and walks each week from its oldest bar.
                for (int i = barList.size() - 1; i >= 0; --i) {
                    ArrayList<DailyBar> barArray = barList.get(i);
                    for (int j = barArray.size() - 1; j >= 0; --j) {
                        DailyBar lbar = barArray.get(j);
                        // The oldest bar of the week seeds open, high, low, close and date. Later
                        // bars widen high and low and add volume. The newest bar (j == 0) sets
                        // close and date. Example: a Monday bar with open 10, high 12, low 9 and a
                        // Friday bar with high 14, low 10.5, close 13 give open 10, high 14, low
                        // 9, close 13, the Friday date, and summed volume. A one-bar week keeps
                        // that bar's values.
                        if (j == barArray.size() - 1) {
                            bar = new DailyBar();
                            bar.date = lbar.date;
                            bar.open = lbar.open;
                            bar.high = lbar.high;
                            bar.close = lbar.close;
                            bar.low = lbar.low;
                            bar.volume += lbar.volume;
                        } else {
                            bar.volume += lbar.volume;
                            if (bar.high < lbar.high) {
                                bar.high = lbar.high;
                            }
                            if (bar.low > lbar.low) {
                                bar.low = lbar.low;
                            }
                            if (j == 0) {
                                bar.date = lbar.date;
                                bar.close = lbar.close;
                            }
                        }
                    }
                    this.weeklyKlines.add(bar);
                }
                // The daily series is shown first each time bar data arrives, even if the weekly
                // period was chosen before.
                showKlineData(this.dailyData);
            }
        }
    }

    public final void showKlineData(BarSeries series) {
        System.out.println("^^^^^^^^^^^^^^^^^" + series.name + "^^^^" + series.code + "^^^^"
                + (series.bars == null ? 0 : series.bars.size()));
        if (series.bars != null && series.bars.size() > 0) {
            // Adds or updates today's bar from the latest quote before indicators are computed, so
            // they include the live price.
            appendTodayBar(series, this.stock);

            TrendIndicators.getInstance().calculate(series,
                    chartSettings);
            klineView.setData(series, chartSettings);

            // Return statistics need more than three bars; with fewer, the analysis page keeps its
            // previous content.
            if (series.bars.size() > 3) {
                updateReturnStats(series);
            }
            updateIndicatorButtonColors();
        } else {
            showToast("暂无相关K线");
            // An empty series clears the chart and shows a fixed toast text.
            klineView.setData(null, chartSettings);
        }
    }

    public final void requestKlineData() {
        // The reply is handled in the bar branch of onResponseSuccess, which fills both dailyData
        // and weeklyData.
        RemoteApi.getInstance().getDayTicks(stock.symbol, null, 1500, false, this);
    }

    public void appendTodayBar(BarSeries series, StockQuote stock) {
        if (series == null || series.bars.size() == 0) {
            return;
        }

        // date2 is read as an eight-digit yyyyMMdd string, both here and in applyStockQuote.
        if (stock.date2 == null) {
            return;
        }

        DailyBar lastBar = series.bars.get(series.bars.size() - 1);
        // A last-bar date in yyyy-MM-dd or yyyy/MM/dd form becomes yyyyMMdd so it can be compared
        // with date2. The same day overwrites that bar, so repeated calls on one day never add
        // duplicates. A new day appends a bar dated yyyy/MM/dd.
        String lastDate = lastBar.date.replace("-", "").replace("/", "");
        if (lastDate.equalsIgnoreCase(stock.date2)) {
            lastBar.open = stock.open;
            lastBar.high = stock.high;
            lastBar.low = stock.low;
            lastBar.close = stock.close;
            lastBar.volume = stock.volume;
        } else {
            lastBar = new DailyBar();
            lastBar.open = stock.open;
            lastBar.high = stock.high;
            lastBar.low = stock.low;
            lastBar.close = stock.close;
            lastBar.volume = stock.volume;
            lastBar.date = stock.date2.substring(0, 4) + "/" + stock.date2.substring(4, 6)
                    + "/" + stock.date2.substring(6);
            series.bars.add(lastBar);
        }
    }

    public OnClickListener indicatorClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag set in bindViews, from 1 to 7.
            int indicatorId = (Integer) view.getTag();

            // IndicatorConfig.pairIndices is static, so the choice outlives this activity.
            // Example: tapping RSI (tag 3) puts 3 in slot 1 and leaves the MA, SAR or BOLL choice
            // in slot 0.
            if (indicatorId == 1 || indicatorId == 5 || indicatorId == 6) {
                IndicatorConfig.pairIndices[0] = indicatorId;
            } else {
                IndicatorConfig.pairIndices[1] = indicatorId;
            }

            // Indicators are recomputed on the series the chart shows now, daily or weekly, then
            // redrawn.
            TrendIndicators.getInstance().calculate(klineView.getDataSource(),
                    chartSettings);

            klineView.setData(klineView.getDataSource(), chartSettings);
            updateIndicatorButtonColors();
        }
    };

    public final void updateIndicatorButtonColors() {
        // Each button is reset first and then highlighted if its tag matches either slot. Tags are
        // unique, so at most two buttons are highlighted.
        for (Button btn : indicatorButtons) {
            int indicatorId = (Integer) btn.getTag();
            btn.setTextColor(ContextCompat.getColor(this, R.color.color_font_tip));
            if (indicatorId == IndicatorConfig.pairIndices[0]) {
                btn.setTextColor(ContextCompat.getColor(this, R.color.color_ticket_choose));
            }
            if (indicatorId == IndicatorConfig.pairIndices[1]) {
                btn.setTextColor(ContextCompat.getColor(this, R.color.color_ticket_choose));
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("curIndex", selectedTab);
        finishWithResultIntent(500, intent);
    }

    public final void showMenuPopup(View anchor) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View popupView = inflater.inflate(R.layout.popup_menu_time_landscape, null);

        // -2 is WRAP_CONTENT for both sizes; the final true makes the popup focusable.
        int width = -2, height = -2;
        final PopupWindow popup = new PopupWindow(popupView, width, height, true);

        popupView.findViewById(R.id.menu_copy_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The daily item switches tab 0's label and redraws the daily series.
                showingDaily = true;
                tabViews[0].setText("日K");
                showKlineData(dailyData);
                popup.dismiss();
            }
        });

        popupView.findViewById(R.id.menu_forward_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showingDaily = false;
                tabViews[0].setText("周K");
                // The weekly item swaps the merged weekly bars into weeklyData before drawing,
                // replacing whatever bars the board reply held.
                weeklyData.bars = weeklyKlines;
                showKlineData(weeklyData);
                popup.dismiss();
            }
        });

        popup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Measuring with 0, 0 (UNSPECIFIED) gives the popup's natural width before it is shown,
        // for centering.
        popupView.measure(0, 0);

        int viewWidth = popupView.getMeasuredWidth();

        int location[] = new int[2];
        anchor.getLocationOnScreen(location);

        // Centered over the anchor and raised 80 dp above its top. Example: anchor x 100, anchor
        // width 60, popup width 120 gives x = 100 + 30 - 60 = 70.
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY,
                location[0] + anchor.getWidth() / 2 - viewWidth / 2,
                location[1] - DensityUtils.dpToPx(this, 80));
    }

    public final void showStockInfoPopup(View anchor) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View popupView = inflater.inflate(R.layout.popup_stock_info, null);

        int width = -2, height = -2;
        final PopupWindow popup = new PopupWindow(popupView, width, height, true);

        TextView codeView = (TextView) popupView.findViewById(R.id.tv_code);
        codeView.setText(this.stock.symbol);
        TextView nameView = (TextView) popupView.findViewById(R.id.tv_name);
        nameView.setText(this.stock.stockName);

        popup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        popupView.measure(0, 0);


        // Placed at fixed screen pixels (0, 140) regardless of where the anchor is.
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 140);
    }

    public final void setupChart() {
        analysisChart.setNoDataText("正在加载分析数据...");

        analysisChart.setExtraBottomOffset(0);

        analysisChart.getAxisLeft().setDrawGridLines(true);
        analysisChart.getXAxis().setDrawGridLines(false);

        analysisChart.getXAxis().setAxisLineColor(android.graphics.Color.TRANSPARENT);
        analysisChart.getAxisLeft().setAxisLineColor(android.graphics.Color.TRANSPARENT);

        analysisChart.getAxisLeft().enableGridDashedLine(5, 5, 1);

        analysisChart.setDrawBorders(false);
        // The left axis shows percentages, matching the percent values that updateChartData puts
        // into the entries.
        analysisChart.getAxisLeft().setValueFormatter(new PercentFormatter());

        analysisChart.getAxisLeft().setTextColor(ColorTemplate.rgb("#B5B5B5"));
        analysisChart.setScaleYEnabled(false);
        analysisChart.setScaleXEnabled(false);

        analysisChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        analysisChart.getXAxis().setSpaceMax(0f);
        // Forcing 4 X labels lines the grid up with the four date text views filled in
        // updateChartData.
        analysisChart.getXAxis().setLabelCount(4, true);
        analysisChart.getXAxis().setTextColor(ColorTemplate.rgb("#B5B5B5"));

        analysisChart.getAxisLeft().setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // 7 forced labels on the symmetric range that updateChartData sets make each step one
        // third of the maximum. For example, ±30 is labeled -30, -20, ..., 30.
        analysisChart.getAxisLeft().setLabelCount(7, true);

        analysisChart.getDescription().setEnabled(false);
        analysisChart.getAxisRight().setEnabled(false);
        analysisChart.setDoubleTapToZoomEnabled(false);

        analysisChart.getLegend().setEnabled(false);

        analysisChart.setMaxVisibleValueCount(3);
        // Touch is off, so the selection listener below never fires and its bodies are empty.
        analysisChart.setTouchEnabled(false);
        analysisChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight highlight) {
            }

            @Override
            public void onNothingSelected() {
            }
        });
    }

    @SuppressLint("DefaultLocale")
    public final void updateChartData(ArrayList<TrendPoint> trendPoints) {
        profitEntries.clear();
        benchmarkEntries.clear();
        dateLabels.clear();
        // Each point is compared with the first point's price, so trendPoints must not be empty
        // here.
        float firstPrice = trendPoints.get(0).price;
        float maxY = 0;
        float minY = 0;

        for (int i = 0; i < trendPoints.size(); i++) {
            TrendPoint point = trendPoints.get(i);

            // Percent change from the first price: a first price of 20 and a point price of 25
            // give 25.
            float price = (point.price - firstPrice) * 100.0f / firstPrice;
            // rise is measured against a base of 100000: 112000 becomes 12 and 95000 becomes -5.
            float rise = (point.rise - 100000f) * 100.0f / 100000.0f;

            // maxY and minY start at 0, so the range always includes zero. Each point widens it
            // with the larger and the smaller of the two curves.
            if (price > rise) {
                if (maxY < price) maxY = price;
                if (minY > rise) minY = rise;

            } else if (price < rise) {
                if (maxY < rise) maxY = rise;
                if (minY > price) minY = price;

            } else {
                if (maxY < rise) maxY = rise;
                if (minY > price) minY = price;
            }

            profitEntries.add(new Entry(i, price));
            benchmarkEntries.add(new Entry(i, rise));
            dateLabels.add(point.label);
        }

        // The four date views show indexes 0, (n-1)/3, 2(n-1)/3 and n-1. With n = 241 that is 0,
        // 80, 160, 240.
        this.firstDateView.setText(dateLabels.get(0));
        this.secondDateView.setText(dateLabels.get((dateLabels.size() - 1) / 3));
        this.thirdDateView.setText(dateLabels.get((dateLabels.size() - 1) * 2 / 3));
        this.lastDateView.setText(dateLabels.get((dateLabels.size() - 1) * 1));

        // X axis labels are left blank; the date views above show them
        IAxisValueFormatter XValueFormatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (value < profitEntries.size() - 1) {
                    return "";
                } else if (value == profitEntries.size() - 1) {
                    return "";

                } else {
                    return "";
                }
            }
        };

        analysisChart.getXAxis().setValueFormatter(XValueFormatter);

        if (profitEntries.size() == 0) {
            return;
        }
        updateChartLines(profitEntries, benchmarkEntries);

        int minInter;

        // The larger of the two extremes is divided by 3, truncated, and rounded up to the next
        // step in the ladder from 5 to 200. Multiplying by 3 below gives a symmetric axis.
        // Example: maxY 40 and minY -10 give 13, then 20, then an axis of ±60 with grid steps of
        // 20.
        if (Math.abs(maxY) > Math.abs(minY)) {
            int tmpInter = (int) (Math.abs(maxY) / 3);
            if (tmpInter < 5) {
                minInter = 5;
            } else if (tmpInter < 10) {
                minInter = 10;
            } else if (tmpInter < 20) {
                minInter = 20;
            } else if (tmpInter < 30) {
                minInter = 30;
            } else if (tmpInter < 50) {
                minInter = 50;
            } else if (tmpInter < 80) {
                minInter = 80;
            } else if (tmpInter < 100) {
                minInter = 100;
            } else if (tmpInter < 150) {
                minInter = 150;
            } else {
                minInter = 200;
            }

        } else {
            int tmpInter = (int) (Math.abs(minY) / 3);
            if (tmpInter < 5) {
                minInter = 5;
            } else if (tmpInter < 10) {
                minInter = 10;
            } else if (tmpInter < 20) {
                minInter = 20;
            } else if (tmpInter < 30) {
                minInter = 30;
            } else if (tmpInter < 50) {
                minInter = 50;
            } else if (tmpInter < 80) {
                minInter = 80;
            } else if (tmpInter < 100) {
                minInter = 100;
            } else if (tmpInter < 150) {
                minInter = 150;

            } else {
                minInter = 200;
            }
        }

        minInter *= 3;
        analysisChart.getAxisLeft().setAxisMaximum(Math.abs(minInter));
        analysisChart.getAxisLeft().setAxisMinimum(-Math.abs(minInter));
        analysisChart.getAxisLeft().setValueFormatter(new PercentFormatter());

        analysisChart.invalidate();
        analysisChart.notifyDataSetChanged();
    }

    public final void updateChartLines(ArrayList<Entry> netRiseEntries,
                                  ArrayList<Entry> indexRiseEntries) {

        // Existing data sets are updated in place: index 0 holds the price curve and index 1 the
        // rise curve. Otherwise both sets are built from scratch, styled and animated.
        if (analysisChart.getData() != null && ((LineData) analysisChart.getData()).getDataSetCount() > 0) {
            LineDataSet netRiseSet = (LineDataSet) ((LineData) analysisChart.getData())
                    .getDataSetByIndex(0);
            LineDataSet indexRiseSet = (LineDataSet) ((LineData) analysisChart.getData())
                    .getDataSetByIndex(1);
            netRiseSet.setValues(netRiseEntries);
            indexRiseSet.setValues(indexRiseEntries);
            ((LineData) analysisChart.getData()).notifyDataChanged();
            analysisChart.notifyDataSetChanged();

        } else {
            LineDataSet netRiseSet = new LineDataSet(netRiseEntries, "");
            netRiseSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            netRiseSet.setDrawCircleHole(false);

            netRiseSet.setDrawCircles(false);
            netRiseSet.setDrawFilled(false);

            netRiseSet.setDrawValues(false);
            netRiseSet.setColor(ColorTemplate.rgb("#FF9A25"));
            netRiseSet.setLineWidth(1.1f);
            netRiseSet.setCircleRadius(3.6f);

            netRiseSet.setHighlightEnabled(false);
            LineDataSet indexRiseSet = new LineDataSet(indexRiseEntries, "");
            indexRiseSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            indexRiseSet.setDrawCircleHole(false);

            indexRiseSet.setDrawCircles(false);
            indexRiseSet.setDrawFilled(false);

            indexRiseSet.setDrawValues(false);
            indexRiseSet.setColor(ColorTemplate.rgb("#8657FF"));
            indexRiseSet.setLineWidth(1.1f);
            indexRiseSet.setCircleRadius(3.6f);

            indexRiseSet.setHighlightEnabled(false);
            LineData netRiseData = new LineData(netRiseSet, indexRiseSet);
            netRiseData.setValueTypeface(typeface);
            netRiseData.setValueTextSize(8f);
            analysisChart.setData(netRiseData);

            analysisChart.animateY(1400, Easing.EasingOption.EaseInOutQuart);

            // The visible X range is set only when the sets are created. It is slightly above the
            // bar count (240 to 250, 480 to 500, 720 to 750); any other visibleBars value leaves
            // the library default.
            if (visibleBars == 240) {
                analysisChart.setVisibleXRangeMaximum(250f);
            } else if (visibleBars == 480) {
                analysisChart.setVisibleXRangeMaximum(500f);
            } else if (visibleBars == 720) {
                analysisChart.setVisibleXRangeMaximum(750f);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 256
                && resultCode == 512) {
            // Indexes other than 0 to 2 keep the current visibleBars, and the statistics are
            // recomputed with it.
            int result = data.getIntExtra("result", 0);
            setStatPeriod(result);
        }
    }

    public final void setStatPeriod(int index) {
        if (index == 0) {
            yearProfitView.setText("统计一年");
            visibleBars = 240;
            periodTitleView.setText("最近1年收益");

        } else if (index == 1) {
            yearProfitView.setText("统计二年");
            visibleBars = 480;
            periodTitleView.setText("最近2年收益");

        } else if (index == 2) {
            yearProfitView.setText("统计三年");
            visibleBars = 720;
            periodTitleView.setText("最近3年收益");
        }

        // The statistics always use the daily series, even while the weekly candles are shown.
        if (dailyData.bars.size() > 3) {
            updateReturnStats(dailyData);
        }
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    public final void updateReturnStats(BarSeries stockHistory) {
        // Every getter used below reflects this analyze call with the current visibleBars.
        returnAnalyzer.analyze(stockHistory, visibleBars);
        if (analysisChart.getData() != null) {
            // Clearing first removes the old curves before updateChartData adds the new ones.
            analysisChart.clear();
        }
        updateChartData(returnAnalyzer.getPoints());

        // Default text, overwritten with a "+" prefix when positive. For negative or zero values
        // only the color changes, and the minus sign comes from the formatting. Example: 0.1234
        // becomes "+12.34%".
        periodRiseView.setText(String.format("%.2f",
                returnAnalyzer.getPeriod() * 100.0f) + "%");

        nearRiseView.setText(String.format("%.2f",
                returnAnalyzer.getNearRise() * 100.0f) + "%");

        if (returnAnalyzer.getPeriod() > 0) {
            periodRiseView.setTextColor(getResources().getColor(MarketConfig.upColor));
            periodRiseView.setText("+" + String.format("%.2f",
                    returnAnalyzer.getPeriod() * 100.0f) + "%");
            robotProfitView.setTextColor(getResources().getColor(MarketConfig.upColor));
            robotProfitView.setText("+" + String.format("%.2f",
                    returnAnalyzer.getPeriod() * 100.0f) + "%");

        } else if (returnAnalyzer.getPeriod() < 0) {
            periodRiseView.setTextColor(getResources().getColor(MarketConfig.downColor));
            robotProfitView.setTextColor(getResources().getColor(MarketConfig.downColor));
            robotProfitView.setText("" + String.format("%.2f",
                    returnAnalyzer.getPeriod() * 100.0f) + "%");

        } else {
            periodRiseView.setTextColor(getResources().getColor(R.color.color_white_50));
            robotProfitView.setTextColor(getResources().getColor(R.color.color_white_50));
            robotProfitView.setText("" + String.format("%.2f",
                    returnAnalyzer.getPeriod() * 100.0f) + "%");
        }

        if (returnAnalyzer.getNearRise() > 0) {
            nearRiseView.setTextColor(getResources().getColor(MarketConfig.upColor));
            nearRiseView.setText("+" + String.format("%.2f",
                    returnAnalyzer.getNearRise() * 100.0f) + "%");

        } else if (returnAnalyzer.getNearRise() < 0) {
            nearRiseView.setTextColor(getResources().getColor(MarketConfig.downColor));

        } else {
            nearRiseView.setTextColor(getResources().getColor(R.color.color_white_50));
        }

        if (returnAnalyzer.getLastRise() > 0) {
            indexProfitView.setText("+" + String.format("%.2f",
                    returnAnalyzer.getLastRise() * 100.0f) + "%");
            indexProfitView.setTextColor(getResources().getColor(MarketConfig.upColor));

        } else if (returnAnalyzer.getLastRise() < 0) {
            indexProfitView.setText("" + String.format("%.2f",
                    returnAnalyzer.getLastRise() * 100.0f) + "%");
            indexProfitView.setTextColor(getResources().getColor(MarketConfig.downColor));

        } else {
            indexProfitView.setText(String.format("%.2f",
                    returnAnalyzer.getLastRise() * 100.0f) + "%");
            indexProfitView.setTextColor(getResources().getColor(R.color.color_white_50));
        }

        if (returnAnalyzer.getHighRise() > 0) {
            highProfitView.setText("+" + String.format("%.2f",
                    returnAnalyzer.getHighRise() * 100.0f) + "%");
            highProfitView.setTextColor(getResources().getColor(MarketConfig.upColor));

        } else if (returnAnalyzer.getHighRise() < 0) {
            highProfitView.setText(String.format("%.2f",
                    returnAnalyzer.getHighRise() * 100.0f) + "%");
            highProfitView.setTextColor(getResources().getColor(MarketConfig.downColor));

        } else {
            highProfitView.setText(String.format("%.2f",
                    returnAnalyzer.getHighRise() * 100.0f) + "%");

            highProfitView.setTextColor(getResources().getColor(R.color.color_white_50));
        }

        if (returnAnalyzer.getLowRise() > 0) {
            lowProfitView.setText("+" + String.format("%.2f",
                    returnAnalyzer.getLowRise() * 100.0f) + "%");
            lowProfitView.setTextColor(getResources().getColor(MarketConfig.upColor));

        } else if (returnAnalyzer.getLowRise() < 0) {
            lowProfitView.setText(String.format("%.2f",
                    returnAnalyzer.getLowRise() * 100.0f) + "%");
            lowProfitView.setTextColor(getResources().getColor(MarketConfig.downColor));

        } else {
            lowProfitView.setText(String.format("%.2f",
                    returnAnalyzer.getLowRise() * 100.0f) + "%");
            lowProfitView.setTextColor(getResources().getColor(R.color.color_white_50));
        }

        // The badge comes last because it reads getTrendFlag from the same analyze call.
        updateSignalBadge();
    }

    public final void updateSignalBadge() {
        // The signal is shown when any one of three conditions holds: the "AI" tag, the symbol in
        // the app's string list, or seeBuySell. Otherwise an image replaces the text and the
        // default shape background stays.
        boolean isVip = app.getUserInfo().tags.contains("AI");

        int background = R.drawable.shape_bg_signal;
        if (isVip || app.getStringList().contains(stock.symbol) || seeBuySell) {
            signalImage.setVisibility(View.GONE);
            signalView.setVisibility(View.VISIBLE);

            // Flags -1 and -2 use the MarketConfig.downBackground background, 1 and 2 use
            // MarketConfig.upBackground, and any other flag keeps the default shape.
            if (returnAnalyzer.getTrendFlag() == -1) {
                signalView.setText("卖出");
                background = MarketConfig.downBackground;
            } else if (returnAnalyzer.getTrendFlag() == -2) {
                signalView.setText("持币");
                background = MarketConfig.downBackground;
            } else if (returnAnalyzer.getTrendFlag() == 1) {
                signalView.setText("买入");
                background = MarketConfig.upBackground;
            } else if (returnAnalyzer.getTrendFlag() == 2) {
                signalView.setText("持股");
                background = MarketConfig.upBackground;
            } else {
                signalView.setText("无");
            }
        } else {
            signalImage.setVisibility(View.VISIBLE);
            signalView.setVisibility(View.GONE);
        }
        signalLayout.setBackgroundResource(background);
    }

    public final void setCoverHidden(boolean hidden) {
        coverView.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    public final void applyStockQuote(StockQuote quote) {
        // The quote replaces the stock first, so getChangeColor and later appendTodayBar calls use
        // this quote's prevClose and date2.
        this.stock = quote;

        // date2 (yyyyMMdd) becomes yyyy-MM-dd. It is compared as a string with the formatted stop
        // date, so both must use the same zero-padded pattern.
        String date2 = quote.date2.substring(0, 4) + "-"
                + quote.date2.substring(4, 6) + "-"
                + quote.date2.substring(6);

        if (stockMeta != null && !StringUtils.isEmpty(stockMeta.stopDate)) {
            String stopDate = DateUtils.formatDate(Long.valueOf(stockMeta.stopDate));
            Calendar calendar = Calendar.getInstance();
            String today = DateUtils.formatDateFromCalendar(calendar);
            // When the stop date is after the quote's date and today has reached it, only the
            // fixed text is shown. The method returns before the chart or any other header field
            // changes.
            if (stopDate.compareTo(date2) > 0 && today.compareTo(stopDate) >= 0) {
                priceView.setText("停牌");
                return;
            }
        }

        klineView.setRealtime(quote);

        // For this one name, volume is multiplied by 100 before turnover is derived.
        if (quote.stockName.equalsIgnoreCase("B1A0001")) {
            quote.volume *= 100;
        }

        float price = quote.close - quote.prevClose;
        // A close near zero counts as no trade yet: the change is set to 0 and close falls back to
        // prevClose, so the header shows the previous close, uncolored.
        if (quote.close < 0.00001f) {
            price = 0;
            quote.close = quote.prevClose;
        }

        // Change as a percentage of prevClose: a close of 10.5 over 10 gives 0.5 and 5.00.
        float ratio = price * 100 / quote.prevClose;

        priceView.setText(new DecimalFormat("0.000").format(quote.close));

        highView.setText(new DecimalFormat("0.000").format(quote.high));

        lowView.setText(new DecimalFormat("0.000").format(quote.low));
        openPriceView.setText(new DecimalFormat("0.000").format(quote.open));

        // turnover is volume / 100 and turnoverInYi is that / 10000. A volume of 5,000,000 gives
        // 50000 and 5, shown as "5.00" with the second label. A volume of 500,000 gives 0.5, so
        // "5000.00" is shown with the first label.
        float turnover = quote.volume / 10000f;
        turnover *= 100f;
        float turnoverInYi = turnover / 10000f;
        if (turnoverInYi > 1) {
            turnoverView.setText(String.format("%.2f", turnoverInYi) + "亿");

        } else {
            turnoverView.setText(String.format("%.2f", turnover) + "万");
        }

        prevClosePriceView.setText(new DecimalFormat("0.000").format(quote.prevClose));

        // A "+" is added only when rising. Falling values carry their own minus sign, and an
        // unchanged price shows "0.000  0.00%".
        if (quote.close > quote.prevClose) {
            changeView.setText("+" + new DecimalFormat("0.000").format(price)
                    + "  +" + String.format("%.2f", ratio) + "%");

        } else {
            changeView.setText(new DecimalFormat("0.000").format(price)
                    + "  " + String.format("%.2f", ratio) + "%");
        }

        priceView.setTextColor(getChangeColor(quote.close));
        changeView.setTextColor(getChangeColor(quote.close));
        openPriceView.setTextColor(getChangeColor(quote.open));
        highView.setTextColor(getChangeColor(quote.high));
        lowView.setTextColor(getChangeColor(quote.low));
    }

    /**
     * Rising prices use MarketConfig.upColor, falling ones MarketConfig.downColor, and
     * prices equal to prevClose stay white.
     */
    public final int getChangeColor(float price) {
        int color = getResources().getColor(R.color.color_white);
        // Compares with stock.prevClose, so applyStockQuote assigns the new quote to stock before
        // calling this.
        if (price > stock.prevClose) {
            color = getResources().getColor(MarketConfig.upColor);

        } else if (price < stock.prevClose) {
            color = getResources().getColor(MarketConfig.downColor);
        }
        return color;
    }

    public final void startRefreshThread() {
        // Called only from onCreate; the thread is created at most once per activity.
        if (this.refreshThread == null) {
            this.refreshThread = new RefreshThread();
        }
        if (!this.refreshThread.isAlive()) {
            this.refreshThread.start();
        }
    }

    public class RefreshThread extends Thread {
        @Override
        public synchronized void run() {

            // Each pass requests quotes unless paused, then sleeps five seconds. The loop, and
            // with it the thread, ends once destroyed is seen.
            while (!destroyed) {
                try {
                    if (!paused) {
                        requestQuoteList();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(5000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Formats axis values as percentages with one decimal and grouping: 12.5 becomes "12.5%" and
     * 1234 becomes "1,234.0%".
     */
    public class PercentFormatter implements IAxisValueFormatter {

        public DecimalFormat formatter;

        public PercentFormatter() {
            this.formatter = new DecimalFormat("###,###,###,##0.0");
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return this.formatter.format(value) + "%";
        }
    }
}
