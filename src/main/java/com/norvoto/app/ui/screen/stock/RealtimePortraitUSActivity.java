/*
 * Shows a live portrait quote screen for one US stock, with a K-line page and a profit-analysis
 * page in a pager. onCreate reads the quote from the intent, looks up its profile, builds the
 * views, starts a background thread that requests a fresh quote every five seconds, and asks once
 * for daily bars. All replies arrive in onResponseSuccess and are routed by request type: quotes
 * refresh the header, bar series are stored, trimmed and folded into weekly bars, then rendered,
 * and favourite replies update the local table. Rendering merges the live bar into the history,
 * computes indicators for KlineView and feeds TrendAnalyzer, whose results fill the chart,
 * percentages and signal badge.
 */
package com.norvoto.app.ui.screen.stock;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.net.response.Response;
import app.toolkit.DateUtils;
import app.toolkit.DensityUtils;
import app.toolkit.StringUtils;
import app.adapter.ImagePagerAdapter;
import app.config.MarketConfig;
import app.config.RemoteApi;
import app.database.SelfStockDb;
import app.database.StockDao;
import app.indicator.IndicatorConfig;
import app.indicator.TrendAnalyzer;
import app.indicator.TrendIndicators;
import app.chart.data.BarSeries;
import app.chart.data.DailyBar;
import app.chart.data.StockQuote;
import app.chart.data.TrendPoint;
import app.model.rank.StockInfo;
import app.net.response2.IndexBoardResponse;
import app.net.response2.ResultResponse;
import app.net.response2.QuoteResponse;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import com.github.mikephil.charting.charts.LineChart;
import com.telvavan.app.lib.ui.view.UnScrollViewPager;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.client.LazyNavigationActivity;
import com.norvoto.app.ui.html.PayWebActivity;
import com.norvoto.app.ui.popup.ChooseYearActivity;
import com.norvoto.app.ui.views.realtime.KlineView;
import com.dorsalin.game.engine.ui.client.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import android.support.v4.content.ContextCompat;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;

public class RealtimePortraitUSActivity extends LazyNavigationActivity {
    /**
     * Read by PollingThread on its own thread, hence volatile; the loop ends once isDestroyed is
     * true and skips requests while isPaused is true.
     */
    public volatile boolean isDestroyed, isPaused;
    public Typeface dinTypeface;
    /**
     * Forced to true for users tagged "AI", otherwise taken from intent extras that default to
     * true; they decide the VIP overlay, the title text and whether the trading signal is shown.
     */
    public boolean showSignals = false, showStockName = false;
    /**
     * Replaced by each successful quote in updateRealtimeQuote, so pickPriceColor and
     * mergeRealtimeBar always work against the latest quote's prevClose and prices.
     */
    public StockQuote stockInfo;
    /**
     * Local profile row for the symbol; initViews reads its symbol and updateVipVisibility its
     * name, so the lookup in onCreate must find the stock.
     */
    public StockInfo stockProfile;
    public PollingThread pollingThread;
    public LineChart profitChart;
    public TrendAnalyzer profitCalculator;
    public LazyApplication application;

    // 顶部布局
    public TextView titleView, stockCodeView, updateTimeView;
    public RelativeLayout topRightLayout;
    public ImageView topRightImage;

    // 顶部价格布局
    public TextView latestPriceView, changeView, changePercentView, highView, lowView, openView, volumeView, prevCloseView, turnoverView;

    // 切换布局
    public static int selectedTab = 0;
    /**
     * The three tab arrays are indexed alike: 0 is the K-line tab, 1 the same K-line page in
     * neuron mode, 2 the analysis page.
     */
    public LinearLayout[] tabLayouts = new LinearLayout[3];
    public TextView[] tabTexts = new TextView[3];
    public View[] tabIndicators = new View[3];

    // 内容布局
    public UnScrollViewPager contentPager;

    // K线布局
    public KlineView klineView;
    public View vipLayout;
    public IndicatorConfig chartHelper;
    public TextView periodLabelView, periodRiseView, nearRiseView;
    /**
     * Seven indicator buttons carrying tags 1 to 7, which indicatorClickListener reads to pick the
     * indicator.
     */
    public Button[] indicatorButtons = new Button[7];
    public boolean useDailyHistory = true; //true=日 ，false =周
    /**
     * Weekly bars built from secondaryHistory in the 9001 reply; stays null until that reply
     * arrives, and is copied into secondaryHistory.bars when the weekly menu item is chosen.
     */
    public ArrayList<DailyBar> weeklyKlines;

    // 分析布局
    public TextView yearProfitView, robotProfitView, indexProfitView;
    public TextView analysisDate1, analysisDate2, analysisDate3, analysisDate4;
    public TextView nearProfitView, highProfitView, lowProfitView, signalView;
    public LinearLayout signalLayout;
    public ImageView signalImage;

    // 数据变量
    public ArrayList<Entry> returnEntries = new ArrayList<>();
    public ArrayList<Entry> valueEntries = new ArrayList<>();
    public ArrayList<String> dateLabels = new ArrayList<>();
    /**
     * Both are replaced by the series from the 9001 reply; they start empty so renderHistory and
     * the tab listeners have an object to work with before then.
     */
    public BarSeries dailyHistory = new BarSeries(), secondaryHistory = new BarSeries();
    /**
     * Holds only this stock's symbol and is the list handed to the quote request on every poll.
     */
    public ArrayList<String> stockCodes = new ArrayList<>();
    /**
     * Analysis window in trading days: 240, 480 or 720 for one, two or three years, passed to
     * TrendAnalyzer.analyze and used to pick the chart's visible x range.
     */
    public int visibleDays = 240;

    @Override
    public void onCreate(Bundle savedState) {
        // The profile, helpers and analyzer are created before initViews because the views and
        // selectTab use them; polling starts only after the views exist because quote replies
        // write into them.
        super.onCreate(savedState);
        application = (LazyApplication) getApplication();
        setContentView(R.layout.screen_realtime_portrait_us);
        if (application.getUserInfo().tags.contains("AI")) {
            showSignals = true;
            showStockName = true;
        } else {
            showSignals = getIntent().getBooleanExtra("seeBS", true);
            showStockName = getIntent().getBooleanExtra("seeName", true);
        }
        dinTypeface = Typeface.createFromAsset(getAssets(), "fonts/DIN-Regular.otf");
        // The "stock" extra is required: its symbol is used immediately, so a missing extra stops
        // the screen here.
        stockInfo = (StockQuote) getIntent().getSerializableExtra("stock");
        stockCodes.add(stockInfo.symbol);
        stockProfile = StockDao.getInstance(this).findByCode(stockInfo.symbol);
        chartHelper = new IndicatorConfig(this);
        profitCalculator = new TrendAnalyzer();
        initViews();
        startPolling();
        fetchDayKline();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only raises the flag; the polling loop sees it after its current sleep, so up to five
        // seconds may pass before the thread ends.
        isDestroyed = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the chart and re-reads the user's tags, since an upgrade elsewhere may have
        // added "AI"; on tab 1 a non-AI user sees the VIP overlay unless showSignals is set.
        isPaused = false;
        klineView.drawChart();
        if (application.getUserInfo().tags.contains("AI")) {
            showSignals = true;
            showStockName = true;
            vipLayout.setVisibility(View.GONE);
        } else {
            if (selectedTab == 1) {
                if (!showSignals) vipLayout.setVisibility(View.VISIBLE);
                else vipLayout.setVisibility(View.GONE);
            }
        }
        updateVipVisibility();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 256 is the request code used when opening ChooseYearActivity, and 512 the result code
        // that carries the chosen position in the "result" extra.
        if (requestCode == 256 && resultCode == 512) {
            onYearRangeChanged(data.getIntExtra("result", 0));
        }
    }

    /**
     * Maps the chosen position 0, 1 or 2 to labels and to 240, 480 or 720 days; any other position
     * leaves them as they were but still recomputes the stats. Stats are recomputed only from the
     * daily series and only when it has more than three bars, the same limit renderHistory uses.
     */
    public final void onYearRangeChanged(int yearPosition) {
        if (yearPosition == 0) {
            yearProfitView.setText("统计一年");
            periodLabelView.setText("最近1年收益");
            visibleDays = 240;
        } else if (yearPosition == 1) {
            yearProfitView.setText("统计二年");
            periodLabelView.setText("最近2年收益");
            visibleDays = 480;
        } else if (yearPosition == 2) {
            yearProfitView.setText("统计三年");
            periodLabelView.setText("最近3年收益");
            visibleDays = 720;
        }
        if (dailyHistory.bars.size() > 3) updateProfitStats(dailyHistory);
    }

    public final void addFavorite() {
        // Only sends the request; the local favourites table and the icon change in
        // onResponseSuccess once the server reports success.
        RemoteApi.getInstance().addUserStock(stockInfo.symbol, "US", true, this);
    }

    public final void removeFavorite() {
        RemoteApi.getInstance().removeUserStock(stockInfo.symbol, true, this);
    }

    public final void updateFollowIcon() {
        // The star reflects the local favourites table for the current user, not the server, so it
        // changes only after a success reply has updated that table.
        if (SelfStockDb.getInstance(this).exists(application.getUserInfo().userId, stockInfo.symbol))
            topRightImage.setImageResource(R.mipmap.ic_follow_s_us);
        else topRightImage.setImageResource(R.mipmap.ic_follow_us);
    }

    /**
     * Builds two pager pages, the K-line page at position 0 and the analysis page at position 1;
     * tabs 0 and 1 both show page 0. The pages must be inflated before selectTab(0) at the end,
     * which needs klineView, vipLayout and the pager adapter.
     */
    public final void initViews() {
        titleView = findViewById(R.id.top_center_label);
        topRightImage = findViewById(R.id.top_right_other_img);
        findViewById(R.id.top_left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        topRightLayout = findViewById(R.id.top_right_other_layout);
        topRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Membership is checked at tap time, so one control toggles between add and
                // remove.
                if (SelfStockDb.getInstance(RealtimePortraitUSActivity.this).exists(application.getUserInfo().userId, stockInfo.symbol))
                    removeFavorite();
                else addFavorite();
            }
        });

        findViewById(R.id.top_right_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(SearchActivity.class);
            }
        });

        stockCodeView = findViewById(R.id.ticket_stock_stock_code);
        // Drops the first three characters of the profile symbol for display, so that symbol must
        // be at least three characters long.
        stockCodeView.setText(stockProfile.symbol.substring(3));
        updateTimeView = findViewById(R.id.ticket_stock_update_time);

        latestPriceView = findViewById(R.id.tv_normal);
        changeView = findViewById(R.id.tv_value);
        changePercentView = findViewById(R.id.tv_gain);
        highView = findViewById(R.id.tv_high);
        lowView = findViewById(R.id.tv_low);
        openView = findViewById(R.id.tv_open);
        volumeView = findViewById(R.id.tv_share);
        prevCloseView = findViewById(R.id.tv_prclose);
        turnoverView = findViewById(R.id.tv_turnover);

        contentPager = findViewById(R.id.view_pager_center);
        ImagePagerAdapter adapter = new ImagePagerAdapter();

        tabLayouts[0] = findViewById(R.id.ticket_stock_center_two_layout);
        tabLayouts[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coming from another tab redraws whichever series the period flag points to. A
                // tap on the already selected tab opens the period menu.
                if (selectedTab != 0) {
                    selectTab(0);
                    renderHistory(useDailyHistory ? dailyHistory : secondaryHistory);
                } else {
                    showTimeMenu(v);
                }
            }
        });

        tabTexts[0] = findViewById(R.id.ticket_stock_center_two_txt);
        tabIndicators[0] = findViewById(R.id.ticket_stock_center_two_view);
        tabLayouts[1] = findViewById(R.id.ticket_stock_center_three_layout);
        tabLayouts[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab 1 always renders the daily series, whatever the period flag, before
                // switching on neuron mode.
                renderHistory(dailyHistory);
                selectTab(1);
            }
        });

        tabTexts[1] = findViewById(R.id.ticket_stock_center_three_txt);
        tabIndicators[1] = findViewById(R.id.ticket_stock_center_three_view);
        tabLayouts[2] = findViewById(R.id.ticket_stock_center_four_layout);
        tabLayouts[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
            }
        });

        tabTexts[2] = findViewById(R.id.ticket_stock_center_four_txt);
        tabIndicators[2] = findViewById(R.id.ticket_stock_center_four_view);

        findViewById(R.id.ticket_stock_new_center_five_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the current quote, tab and visibility flags to the landscape screen so it
                // opens in the same state.
                Intent intent = new Intent(RealtimePortraitUSActivity.this, RealtimeLandscapeUSActivity.class);
                intent.putExtra("stock", stockInfo);
                intent.putExtra("index", selectedTab);
                intent.putExtra("seeBS", showSignals);
                intent.putExtra("seeName", showStockName);
                startActivityForResult(intent, 500);
            }
        });

        View klinePage = inflateView(R.layout.page_realtime_kline);
        initKlineViews(klinePage);
        adapter.addView(klinePage);

        View analysisPage = inflateView(R.layout.page_ticket_new_ai_analysis);
        initAnalysisViews(analysisPage);
        adapter.addView(analysisPage);

        contentPager.setAdapter(adapter);
        updateFollowIcon();
        selectTab(0);
    }

    public final void initKlineViews(View root) {
        klineView = root.findViewById(R.id.kline_view);
        vipLayout = root.findViewById(R.id.layout_vip);
        root.findViewById(R.id.btn_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        root.findViewById(R.id.btn_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the payment page from the VIP overlay.
                openActivity(PayWebActivity.class);
            }
        });

        periodLabelView = root.findViewById(R.id.tv_period);
        periodRiseView = root.findViewById(R.id.period_rise);
        nearRiseView = root.findViewById(R.id.near_rise);
        // Tags 1, 5 and 6 go to the main-chart indicator slot and all other tags to the sub-chart
        // slot, as decided in indicatorClickListener.
        indicatorButtons[0] = root.findViewById(R.id.btn_ma);
        indicatorButtons[0].setOnClickListener(indicatorClickListener);
        indicatorButtons[0].setTag(1);
        indicatorButtons[1] = root.findViewById(R.id.btn_macd);
        indicatorButtons[1].setOnClickListener(indicatorClickListener);
        indicatorButtons[1].setTag(2);
        indicatorButtons[2] = root.findViewById(R.id.btn_rsi);
        indicatorButtons[2].setOnClickListener(indicatorClickListener);
        indicatorButtons[2].setTag(3);
        indicatorButtons[3] = root.findViewById(R.id.btn_dmi);
        indicatorButtons[3].setOnClickListener(indicatorClickListener);
        indicatorButtons[3].setTag(4);
        indicatorButtons[4] = root.findViewById(R.id.btn_sar);
        indicatorButtons[4].setOnClickListener(indicatorClickListener);
        indicatorButtons[4].setTag(5);
        indicatorButtons[5] = root.findViewById(R.id.btn_boll);
        indicatorButtons[5].setOnClickListener(indicatorClickListener);
        indicatorButtons[5].setTag(6);
        indicatorButtons[6] = root.findViewById(R.id.btn_kdj);
        indicatorButtons[6].setOnClickListener(indicatorClickListener);
        indicatorButtons[6].setTag(7);
    }

    public final void initAnalysisViews(View root) {
        root.findViewById(R.id.robot_finance_profit_year_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the year chooser with request code 256, which onActivityResult matches to
                // apply the choice.
                openActivityForResult(ChooseYearActivity.class, 256);
            }
        });

        root.findViewById(R.id.layout_remark_profit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        root.findViewById(R.id.layout_remark_trend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        yearProfitView = root.findViewById(R.id.robot_finance_profit_year_number);
        robotProfitView = root.findViewById(R.id.analysis_robot_profit);
        indexProfitView = root.findViewById(R.id.analysis_index_profit);
        profitChart = root.findViewById(R.id.ticket_stock_new_lineChart);
        analysisDate1 = root.findViewById(R.id.analysis_date_01);
        analysisDate2 = root.findViewById(R.id.analysis_date_02);
        analysisDate3 = root.findViewById(R.id.analysis_date_03);
        analysisDate4 = root.findViewById(R.id.analysis_date_04);
        nearProfitView = root.findViewById(R.id.analysis_near_profit);
        highProfitView = root.findViewById(R.id.analysis_high_profit);
        lowProfitView = root.findViewById(R.id.analysis_low_profit);
        signalView = root.findViewById(R.id.analysis_signal);
        signalLayout = root.findViewById(R.id.analysis_signal_layout);
        signalImage = root.findViewById(R.id.analysis_signal_img);
        // Runs after profitChart is found, since initChart configures it.
        initChart();
    }

    /**
     * Reuses the first two data sets when the chart already has data, otherwise creates and styles
     * them: orange for the stock return, purple for the rise series. Because updateProfitStats
     * clears the chart before each refresh, the creation branch runs on each stats update, so the
     * animation and the visible range are applied each time.
     */
    public final void updateChartData(ArrayList<Entry> returnValues, ArrayList<Entry> riseValues) {
        LineDataSet returnSet, riseSet;
        if (profitChart.getData() != null && profitChart.getData().getDataSetCount() > 0) {
            returnSet = (LineDataSet) profitChart.getData().getDataSetByIndex(0);
            riseSet = (LineDataSet) profitChart.getData().getDataSetByIndex(1);
            returnSet.setValues(returnValues);
            riseSet.setValues(riseValues);
            profitChart.getData().notifyDataChanged();
            profitChart.notifyDataSetChanged();
        } else {
            returnSet = new LineDataSet(returnValues, "");
            returnSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            returnSet.setDrawCircleHole(false);
            returnSet.setDrawCircles(false);
            returnSet.setDrawFilled(false);
            returnSet.setDrawValues(false);
            returnSet.setColor(ColorTemplate.rgb("#FF9A25"));
            returnSet.setLineWidth(1.1f);
            returnSet.setCircleRadius(3.6f);
            returnSet.setHighlightEnabled(false);

            riseSet = new LineDataSet(riseValues, "");
            riseSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            riseSet.setDrawCircleHole(false);
            riseSet.setDrawCircles(false);
            riseSet.setDrawFilled(false);
            riseSet.setDrawValues(false);
            riseSet.setColor(ColorTemplate.rgb("#8657FF"));
            riseSet.setLineWidth(1.1f);
            riseSet.setCircleRadius(3.6f);
            riseSet.setHighlightEnabled(false);

            LineData data = new LineData(returnSet, riseSet);
            data.setValueTypeface(dinTypeface);
            data.setValueTextSize(8.0f);
            profitChart.setData(data);
            profitChart.getData().notifyDataChanged();
            profitChart.notifyDataSetChanged();
            profitChart.animateY(1400, Easing.EasingOption.EaseInOutQuart);
            // The visible range is about 1.25 times the analysis window: 240 days shows 300
            // points, 480 shows 600 and 720 shows 900.
            if (visibleDays == 240) {
                profitChart.setVisibleXRangeMaximum(300.0f);
            } else if (visibleDays == 480) {
                profitChart.setVisibleXRangeMaximum(600.0f);
            } else if (visibleDays == 720) {
                profitChart.setVisibleXRangeMaximum(900.0f);
            }
        }
    }

    @SuppressLint("DefaultLocale")
    public final void updateProfitChart(ArrayList<TrendPoint> trendPoints) {
        returnEntries.clear();
        valueEntries.clear();
        dateLabels.clear();
        float startPrice = trendPoints.get(0).price;
        float maxRise = 0.0f;
        float minRise = 0.0f;
        for (int i = 0; i < trendPoints.size(); i++) {
            TrendPoint point = trendPoints.get(i);
            // Return against the first point's price: a start of 50 and a price of 55 give (55 -
            // 50) * 100 / 50 = 10%.
            float returnPercent = (point.price - startPrice) * 100 / startPrice;
            // The rise series is measured from a base of 100000: a value of 112000 gives (112000 -
            // 100000) * 100 / 100000 = 12%.
            float risePercent = (point.rise - 100000.0f) * 100 / 100000.0f;
            // maxRise and minRise start at 0 and take the higher and lower of the two series at
            // each point, so the final range spans both lines and always includes 0.
            if (returnPercent > risePercent) {
                if (maxRise < returnPercent) maxRise = returnPercent;
                if (minRise > risePercent) minRise = risePercent;
            } else if (returnPercent < risePercent) {
                if (maxRise < risePercent) maxRise = risePercent;
                if (minRise > returnPercent) minRise = returnPercent;
            } else {
                if (maxRise < risePercent) maxRise = risePercent;
                if (minRise > returnPercent) minRise = returnPercent;
            }
            returnEntries.add(new Entry((float) i, returnPercent));
            valueEntries.add(new Entry((float) i, risePercent));
            dateLabels.add(point.label);
        }
        // Four date labels below the chart show the first point, the points at one third and two
        // thirds, and the last point: with 241 labels the indices are 0, 80, 160 and 240.
        analysisDate1.setText(dateLabels.get(0));
        analysisDate2.setText(dateLabels.get((dateLabels.size() - 1) / 3));
        analysisDate3.setText(dateLabels.get((dateLabels.size() - 1) * 2 / 3));
        analysisDate4.setText(dateLabels.get(dateLabels.size() - 1));

        int yMax;
        // Returns an empty string for every x value, so the axis itself prints no dates and the
        // four text views above carry them.
        IAxisValueFormatter xAxisFormatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                float maxIndex = returnEntries.size() - 1;
                if (value < maxIndex) return "";
                else if (value == maxIndex) {
                }
                return "";
            }
        };

        profitChart.getXAxis().setValueFormatter(xAxisFormatter);
        if (returnEntries.size() == 0) {
            return;
        }
        // The larger absolute extreme sets the scale. It is divided by 3, truncated, and rounded
        // up to the next step of 5, 10, 20, 30, 50, 80, 100, 150, 200, 300 or 400; for example a
        // maximum of 40% gives 13, so yMax is 20.
        if (Math.abs(maxRise) > Math.abs(minRise)) {
            int temp = (int) (Math.abs(maxRise) / 3);
            if (temp < 5) {
                yMax = 5;
            } else if (temp < 10) {
                yMax = 10;
            } else if (temp < 20) {
                yMax = 20;
            } else if (temp < 30) {
                yMax = 30;
            } else if (temp < 50) {
                yMax = 50;
            } else if (temp < 80) {
                yMax = 80;
            } else if (temp < 100) {
                yMax = 100;
            } else if (temp < 150) {
                yMax = 150;
            } else if (temp < 200) {
                yMax = 200;
            } else if (temp < 300) {
                yMax = 300;
            } else {
                yMax = 400;
            }
        } else {
            int temp = (int) (Math.abs(minRise) / 3);
            if (temp < 5) {
                yMax = 5;
            } else if (temp < 10) {
                yMax = 10;
            } else if (temp < 20) {
                yMax = 20;
            } else if (temp < 30) {
                yMax = 30;
            } else if (temp < 50) {
                yMax = 50;
            } else if (temp < 80) {
                yMax = 80;
            } else if (temp < 100) {
                yMax = 100;
            } else if (temp < 150) {
                yMax = 150;
            } else if (temp < 200) {
                yMax = 200;
            } else if (temp < 300) {
                yMax = 300;
            } else {
                yMax = 400;
            }
        }

        // The axis spans plus and minus three times yMax, and with seven fixed labels the ticks
        // fall on multiples of yMax: yMax 20 gives -60, -40, -20, 0, 20, 40 and 60.
        profitChart.getAxisLeft().setAxisMaximum(Math.abs(yMax * 3));
        profitChart.getAxisLeft().setAxisMinimum(-Math.abs(yMax * 3));
        profitChart.getAxisLeft().setValueFormatter(new PercentAxisFormatter());
        profitChart.invalidate();
        profitChart.notifyDataSetChanged();
        updateChartData(returnEntries, valueEntries);
    }

    /**
     * Sets up a static chart: touch, scaling and double-tap zoom are off, the right axis, legend
     * and description are hidden, and the left axis has dashed grid lines with exactly seven
     * percent labels.
     */
    public final void initChart() {
        profitChart.setNoDataText("正在加载分析数据...");
        profitChart.setExtraBottomOffset(0);
        profitChart.getAxisLeft().setDrawGridLines(true);
        profitChart.getXAxis().setDrawGridLines(false);
        profitChart.getXAxis().setAxisLineColor(Color.TRANSPARENT);
        profitChart.getAxisLeft().setAxisLineColor(Color.TRANSPARENT);
        profitChart.getAxisLeft().enableGridDashedLine(5.0f, 5.0f, 1.0f);
        profitChart.setDrawBorders(false);
        profitChart.getAxisLeft().setValueFormatter(new PercentAxisFormatter());
        profitChart.getAxisLeft().setTextColor(ColorTemplate.rgb("#B5B5B5"));
        profitChart.setScaleEnabled(false);
        profitChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        profitChart.getXAxis().setSpaceMax(0.0f);
        profitChart.getXAxis().setLabelCount(2, true);
        profitChart.getXAxis().setTextColor(ColorTemplate.rgb("#B5B5B5"));
        profitChart.getAxisLeft().setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        profitChart.getAxisLeft().setLabelCount(7, true);
        profitChart.getDescription().setEnabled(false);
        profitChart.getAxisRight().setEnabled(false);
        profitChart.setDoubleTapToZoomEnabled(false);
        profitChart.getLegend().setEnabled(false);
        profitChart.setMaxVisibleValueCount(3);
        profitChart.setTouchEnabled(false);
        profitChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight highlight) {
            }

            @Override
            public void onNothingSelected() {
            }
        });
    }

    /**
     * Updates the history in place with the live quote so the last bar matches the header. If the
     * last bar's date, with "-" and "/" removed, equals the quote's eight-digit date2, that bar
     * takes the live OHLC and volume; otherwise a new bar is appended, dated by splitting date2
     * into four, two and two digits joined by slashes. Empty history or a missing date2 leaves the
     * series unchanged.
     */
    public void mergeRealtimeBar(BarSeries historyData, StockQuote realtime) {
        if (historyData == null || historyData.bars.size() == 0) return;
        if (realtime.date2 == null) return;
        DailyBar lastBar = historyData.bars.get(historyData.bars.size() - 1);
        if (lastBar.date.replace("-", "").replace("/", "").equalsIgnoreCase(realtime.date2)) {
            lastBar.open = realtime.open;
            lastBar.high = realtime.high;
            lastBar.low = realtime.low;
            lastBar.close = realtime.close;
            lastBar.volume = realtime.volume;
        } else {
            DailyBar newBar = new DailyBar();
            newBar.open = realtime.open;
            newBar.high = realtime.high;
            newBar.low = realtime.low;
            newBar.close = realtime.close;
            newBar.volume = realtime.volume;
            newBar.date = realtime.date2.substring(0, 4) + "/" + realtime.date2.substring(4, 6) + "/" + realtime.date2.substring(6);
            historyData.bars.add(newBar);
        }
    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    public final void updateRealtimeQuote(StockQuote quote) {
        stockInfo = quote;
        String dateStr = quote.date2.substring(0, 4) + "-" + quote.date2.substring(4, 6) + "-" + quote.date2.substring(6);
        String timeStr = quote.rawTime.substring(0, 2) + ":" + quote.rawTime.substring(2);
        // A profile with a stop date counts as suspended when that date sorts after the quote's
        // date and today sorts on or after it; the comparison is between strings, and the screen
        // then shows 停牌 and leaves every other field as it was.
        if (stockProfile != null && !StringUtils.isEmpty(stockProfile.stopDate)) {
            String stopDate = DateUtils.formatDate(Long.valueOf(stockProfile.stopDate));
            String currentDate = DateUtils.formatDateFromCalendar(Calendar.getInstance());
            if (stopDate.compareTo(dateStr) > 0 && currentDate.compareTo(stopDate) >= 0) {
                latestPriceView.setText("停牌");
                return;
            }
        }
        klineView.setRealtime(quote);
        // Indicators are recomputed over KlineView's current series once the live quote has been
        // set on it.
        TrendIndicators.getInstance().calculate(klineView.getDataSource(), chartHelper);
        float change = quote.close - quote.prevClose;
        // A close this close to zero counts as no trade: the price is shown as the previous close
        // with zero change.
        if (quote.close < 1e-05f) {
            quote.close = quote.prevClose;
            change = 0;
        }
        float gainPercent = change * 100.00f / quote.prevClose;
        latestPriceView.setText(new DecimalFormat("0.000").format(quote.close));
        // volume / 10000 * 100 is volume / 100. The result is shown in 万, or in 亿 once it passes
        // 10000: a volume of 5,000,000 gives 50000, and 50000 / 10000 = 5, so the label reads
        // "5.00亿".
        float buyVolumes = quote.volume / 10000.0f * 100;
        highView.setText(new DecimalFormat("0.000").format(quote.high));
        lowView.setText(new DecimalFormat("0.000").format(quote.low));
        openView.setText(new DecimalFormat("0.000").format(quote.open));
        volumeView.setText(String.valueOf((buyVolumes / 10000) > 1 ? String.format("%.2f", (buyVolumes / 10000)) + "亿" : String.format("%.2f", buyVolumes) + "万"));
        // Turnover is shown in 万, or in 亿 once it passes 10000 万: an amount of 250,000,000 is
        // 25000 万, which becomes "2.50亿".
        turnoverView.setText(String.valueOf(((quote.amount / 10000.0f) / 10000) > 1 ? String.format("%.2f", ((quote.amount / 10000.0f) / 10000)) + "亿" : String.format("%.2f", (quote.amount / 10000.0f)) + "万"));
        prevCloseView.setText(new DecimalFormat("0.000").format(quote.prevClose));
        // Only a close above the previous close gets a "+" sign; a negative change already carries
        // its own minus.
        if (quote.close > quote.prevClose) {
            changeView.setText("+" + new DecimalFormat("0.000").format(change));
            changePercentView.setText("+" + String.format("%.2f", gainPercent) + "%");
        } else {
            changeView.setText(new DecimalFormat("0.000").format(change));
            changePercentView.setText("" + String.format("%.2f", gainPercent) + "%");
        }
        latestPriceView.setTextColor(pickPriceColor(quote.close));
        changeView.setTextColor(pickPriceColor(quote.close));
        changePercentView.setTextColor(pickPriceColor(quote.close));
        openView.setTextColor(pickPriceColor(quote.open));
        highView.setTextColor(pickPriceColor(quote.high));
        lowView.setTextColor(pickPriceColor(quote.low));
        updateTimeView.setText(dateStr + " " + timeStr + " 更新");
    }

    public final void fetchDayKline() {
        // Asks for up to 1500 daily bars; the 9001 branch of onResponseSuccess keeps only the
        // latest 720.
        RemoteApi.getInstance().getDayTicks(stockInfo.symbol, null, 1500, false, this);
    }

    public final void fetchIndexKline() {
        // Called from PollingThread, so the request is started on that background thread every
        // five seconds.
        RemoteApi.getInstance().getQuotes(stockCodes, false, this);
    }

    /**
     * An empty or null series shows a toast and clears the K-line view. Otherwise the live bar is
     * merged in, indicators are computed, the view is refilled, stats are updated when more than
     * three bars exist, and the indicator buttons are recoloured. Stats use whichever series is
     * passed in, so the weekly series drives the analysis too when it is shown.
     */
    public final void renderHistory(BarSeries historyData) {
        System.out.println("^^^^^^^^^^^^^^^^^" + historyData.name + "^^^^" + historyData.code + "^^^^" + (historyData.bars == null ? 0 : historyData.bars.size()));
        if (historyData.bars == null || historyData.bars.size() <= 0) {
            showToast("暂无相关K线");
            klineView.setData(null, chartHelper);
            return;
        }
        mergeRealtimeBar(historyData, stockInfo);
        TrendIndicators.getInstance().calculate(historyData, chartHelper);
        klineView.setData(historyData, chartHelper);
        if (historyData.bars.size() > 3) updateProfitStats(historyData);
        refreshTabButtons();
    }

    /**
     * Colours a price against the previous close: above uses the up colour, below the down colour,
     * and equal gives white.
     */
    public final int pickPriceColor(float price) {
        float prevClose = stockInfo.prevClose;
        if (price > prevClose) return getResources().getColor(MarketConfig.upColor);
        if (price < prevClose) return getResources().getColor(MarketConfig.downColor);
        return getResources().getColor(R.color.color_white);
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    public final void updateProfitStats(BarSeries closePrices) {
        profitCalculator.analyze(closePrices, visibleDays);
        if (profitChart.getData() != null) profitChart.clear();
        updateProfitChart(profitCalculator.getPoints());
        // These two lines set unsigned text that the branches below keep for negative or zero
        // values and replace with a signed version when the value is positive.
        periodRiseView.setText(String.format("%.2f", profitCalculator.getPeriod() * 100) + "%");
        nearRiseView.setText(String.format("%.2f", profitCalculator.getNearRise() * 100) + "%");
        if (profitCalculator.getPeriod() > 0) {
            periodRiseView.setTextColor(getResources().getColor(MarketConfig.upColor));
            periodRiseView.setText("+" + String.format("%.2f", profitCalculator.getPeriod() * 100) + "%");
            robotProfitView.setTextColor((getResources().getColor(MarketConfig.upColor)));
            robotProfitView.setText("+" + String.format("%.2f", profitCalculator.getPeriod() * 100) + "%");
        } else if (profitCalculator.getPeriod() < 0) {
            periodRiseView.setTextColor(getResources().getColor(MarketConfig.downColor));
            robotProfitView.setTextColor((getResources().getColor(MarketConfig.downColor)));
            robotProfitView.setText("" + String.format("%.2f", profitCalculator.getPeriod() * 100) + "%");
        } else {
            periodRiseView.setTextColor(getResources().getColor(R.color.color_white_50));
            robotProfitView.setTextColor(getResources().getColor(R.color.color_white_50));
            robotProfitView.setText("" + String.format("%.2f", profitCalculator.getPeriod() * 100) + "%");
        }
        if (profitCalculator.getNearRise() > 0) {
            nearRiseView.setTextColor(getResources().getColor(MarketConfig.upColor));
            nearRiseView.setText("+" + String.format("%.2f", profitCalculator.getNearRise() * 100) + "%");
        } else if (profitCalculator.getNearRise() < 0) {
            nearRiseView.setTextColor(getResources().getColor(MarketConfig.downColor));
        } else {
            nearRiseView.setTextColor(getResources().getColor(R.color.color_white_50));
        }
        if (profitCalculator.getLastRise() > 0) {
            indexProfitView.setText("+" + String.format("%.2f", profitCalculator.getLastRise() * 100) + "%");
            indexProfitView.setTextColor(getResources().getColor(MarketConfig.upColor));
        } else if (profitCalculator.getLastRise() < 0) {
            indexProfitView.setText(String.format("%.2f", profitCalculator.getLastRise() * 100) + "%");
            indexProfitView.setTextColor(getResources().getColor(MarketConfig.downColor));
        } else {
            indexProfitView.setText(String.format("%.2f", profitCalculator.getLastRise() * 100) + "%");
            indexProfitView.setTextColor(getResources().getColor(R.color.color_white_50));
        }
        if (profitCalculator.getNearRise() > 0) {
            nearProfitView.setText("+" + String.format("%.2f", profitCalculator.getNearRise() * 100) + "%");
            nearProfitView.setTextColor(getResources().getColor(MarketConfig.upColor));
        } else if (profitCalculator.getNearRise() < 0) {
            nearProfitView.setText(String.format("%.2f", profitCalculator.getNearRise() * 100) + "%");
            nearProfitView.setTextColor(getResources().getColor(MarketConfig.downColor));
        } else {
            nearProfitView.setText(String.format("%.2f", profitCalculator.getNearRise() * 100) + "%");
            nearProfitView.setTextColor(getResources().getColor(R.color.color_white_50));
        }
        if (profitCalculator.getHighRise() > 0) {
            highProfitView.setText("+" + String.format("%.2f", profitCalculator.getHighRise() * 100) + "%");
            highProfitView.setTextColor(getResources().getColor(MarketConfig.upColor));
        } else if (profitCalculator.getHighRise() < 0) {
            highProfitView.setText(String.format("%.2f", profitCalculator.getHighRise() * 100) + "%");
            highProfitView.setTextColor(getResources().getColor(MarketConfig.downColor));
        } else {
            highProfitView.setText(String.format("%.2f", profitCalculator.getHighRise() * 100) + "%");
            highProfitView.setTextColor(getResources().getColor(R.color.color_white_50));
        }
        if (profitCalculator.getLowRise() > 0) {
            lowProfitView.setText("+" + String.format("%.2f", profitCalculator.getLowRise() * 100) + "%");
            lowProfitView.setTextColor(getResources().getColor(MarketConfig.upColor));
        } else if (profitCalculator.getLowRise() < 0) {
            lowProfitView.setText(String.format("%.2f", profitCalculator.getLowRise() * 100) + "%");
            lowProfitView.setTextColor(getResources().getColor(MarketConfig.downColor));
        } else {
            lowProfitView.setText(String.format("%.2f", profitCalculator.getLowRise() * 100) + "%");
            lowProfitView.setTextColor(getResources().getColor(R.color.color_white_50));
        }
        // The badge is refreshed last so it reads the trend flag from the analysis just run.
        updateSignalBadge();
    }

    /**
     * Shows the signal to users tagged "AI", for symbols in the application's string list, or when
     * showSignals is set; everyone else sees the locked image. Flags -1 (sell) and -2 (hold cash)
     * use the down background, 1 (buy) and 2 (hold shares) the up background, and any other value
     * shows 无 on the default background.
     */
    public final void updateSignalBadge() {
        int bgColor = R.drawable.shape_bg_signal;
        if (application.getUserInfo().tags.contains("AI") || application.getStringList().contains(stockInfo.symbol) || showSignals) {
            signalImage.setVisibility(View.GONE);
            signalView.setVisibility(View.VISIBLE);
            if (profitCalculator.getTrendFlag() == -1) {
                signalView.setText("卖出");
                bgColor = MarketConfig.downBackground;
            } else if (profitCalculator.getTrendFlag() == -2) {
                signalView.setText("持币");
                bgColor = MarketConfig.downBackground;
            } else if (profitCalculator.getTrendFlag() == 1) {
                signalView.setText("买入");
                bgColor = MarketConfig.upBackground;
            } else if (profitCalculator.getTrendFlag() == 2) {
                signalView.setText("持股");
                bgColor = MarketConfig.upBackground;
            } else {
                signalView.setText("无");
            }
        } else {
            signalImage.setVisibility(View.VISIBLE);
            signalView.setVisibility(View.GONE);
        }
        signalLayout.setBackgroundResource(bgColor);
    }

    /**
     * Creates the thread at most once, and starts it only if it is not running; a thread that has
     * already finished cannot be started again, so this must be called only before the first
     * start.
     */
    public final void startPolling() {
        if (pollingThread == null) pollingThread = new PollingThread();
        if (!pollingThread.isAlive()) pollingThread.start();
    }

    /**
     * Highlights the chosen tab and switches the pager. Tab 0 shows the K-line page with neuron
     * mode off and hides the overlay. Tab 1 shows the same page with neuron mode on and the
     * overlay unless showSignals is set. Tab 2 shows the analysis page and leaves the overlay as
     * it was.
     */
    public final void selectTab(int index) {
        selectedTab = index;
        for (int i = 0; i < 3; i++) {
            if (i == index) {
                tabTexts[i].setTextColor(ContextCompat.getColor(this, R.color.color_ticket_choose));
                tabIndicators[i].setVisibility(View.VISIBLE);
            } else {
                tabTexts[i].setTextColor(ContextCompat.getColor(this, R.color.color_font_second));
                tabIndicators[i].setVisibility(View.INVISIBLE);
            }
        }
        if (index == 0) {
            contentPager.setCurrentItem(0);
            klineView.setNeuron(false);
        } else if (index == 1) {
            contentPager.setCurrentItem(0);
            klineView.setNeuron(true);
            if (!showSignals) vipLayout.setVisibility(View.VISIBLE);
            else vipLayout.setVisibility(View.GONE);
            return;
        } else {
            // An index outside 0 to 2 only recolours the tabs and changes no page.
            if (index == 2) contentPager.setCurrentItem(1);
            return;
        }
        vipLayout.setVisibility(View.GONE);
    }

    public final void showTimeMenu(View anchorView) {
        // The popup is focusable, so a tap outside dismisses it; the two items switch the K-line
        // tab between daily and weekly bars and relabel it.
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_menu_time, null);
        PopupWindow window = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupView.findViewById(R.id.menu_copy_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useDailyHistory = true;
                tabTexts[0].setText("日K");
                renderHistory(dailyHistory);
                window.dismiss();
            }
        });
        popupView.findViewById(R.id.menu_forward_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useDailyHistory = false;
                tabTexts[0].setText("周K");
                // Before the 9001 reply weeklyKlines is null, so renderHistory gets no bars and
                // shows its "no K-line" toast.
                secondaryHistory.bars = weeklyKlines;
                renderHistory(secondaryHistory);
                window.dismiss();
            }
        });
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupWidth = popupView.getMeasuredWidth();
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // Centres the popup under the anchor, 26dp below its top: an anchor at x 100 with width
        // 200 and a popup 120 wide gives x = 100 + 100 - 60 = 140.
        int x = location[0] + anchorView.getWidth() / 2 - popupWidth / 2;
        int y = location[1] + DensityUtils.dpToPx(this, 26.0F);
        window.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
    }

    @SuppressLint("SetTextI18n")
    public final void updateVipVisibility() {
        if (showStockName) {
            titleView.setText(stockProfile.name);
            topRightLayout.setVisibility(View.VISIBLE);
        } else {
            titleView.setText("VIP服务(购买查看)");
            stockCodeView.setText("VIP服务(购买查看)");
            topRightLayout.setVisibility(View.GONE);
        }
    }

    public View.OnClickListener indicatorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Slots are stored in static IndicatorConfig.pairIndices, so the choice is shared with
            // other screens using that class. Tags 1, 5 and 6 set the main-chart slot and the rest
            // the sub-chart slot, then indicators are recomputed for the series already in the
            // view.
            int indicatorIndex = (int) v.getTag();
            if (indicatorIndex == 1 || indicatorIndex == 5 || indicatorIndex == 6) IndicatorConfig.pairIndices[0] = indicatorIndex;
            else IndicatorConfig.pairIndices[1] = indicatorIndex;
            TrendIndicators.getInstance().calculate(klineView.getDataSource(), chartHelper);
            klineView.setData(klineView.getDataSource(), chartHelper);
            refreshTabButtons();
        }
    };

    /**
     * Resets all seven buttons to the tip colour, then marks the one or two whose tag matches a
     * current slot.
     */
    public final void refreshTabButtons() {
        for (Button btn : indicatorButtons) {
            int idx = (int) btn.getTag();
            btn.setTextColor(ContextCompat.getColor(this, R.color.color_font_tip));
            if (idx == IndicatorConfig.pairIndices[0]) btn.setTextColor(ContextCompat.getColor(this, R.color.color_ticket_choose));
            if (idx == IndicatorConfig.pairIndices[1]) btn.setTextColor(ContextCompat.getColor(this, R.color.color_ticket_choose));
        }
    }

    /**
     * Polls for a quote every five seconds until the screen is destroyed. An exception from a
     * request is printed and the loop carries on, and an interrupted sleep does not end it.
     */
    public class PollingThread extends Thread {
        @Override
        public synchronized void run() {
            while (!isDestroyed) {
                try {
                    if (!isPaused) fetchIndexKline();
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

    // 将坐标轴数值格式化为百分比
    public class PercentAxisFormatter implements IAxisValueFormatter {
        /**
         * Groups thousands and keeps one decimal: 60 prints as "60.0%", 1234.5 as "1,234.5%".
         */
        public DecimalFormat decimalFormat = new DecimalFormat("###,###,###,##0.0");

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return this.decimalFormat.format(value) + "%";
        }
    }

    @Override
    public void onResponseSuccess(int requestType, Response response) {
        if (requestType == 9003) {
            QuoteResponse result = (QuoteResponse) response;
            if (result.getCode() == 0) {
                // A reply that lacks this symbol shows the stock as suspended (停牌) and leaves the
                // other fields unchanged.
                if (result.symbolMap.containsKey(stockInfo.symbol)) {
                    StockQuote quote = result.symbolMap.get(stockInfo.symbol);
                    // An empty symbol or name in the reply is filled from the previous quote, so
                    // later lookups by stockInfo.symbol keep working.
                    if (StringUtils.isEmpty(quote.symbol)) quote.symbol = stockInfo.symbol;
                    if (StringUtils.isEmpty(quote.stockName)) quote.stockName = stockInfo.stockName;
                    // For these two symbols the volume is multiplied by 100 before display.
                    if (quote.symbol.equals("sh000001") || quote.symbol.equals("sh000016")) quote.volume *= 100;
                    updateRealtimeQuote(quote);
                } else {
                    latestPriceView.setText("停牌");
                }
            }
        } else if (requestType == 9001) {
            IndexBoardResponse result = (IndexBoardResponse) response;
            if (result.getCode() == 0) {
                this.dailyHistory = result.primaryBoard;
                this.secondaryHistory = result.secondaryBoard;
                // This removes the oldest bars and keeps the latest 720. If 1500 bars arrive, 720
                // remain; a list of 720 or fewer is left whole.
                if (dailyHistory.bars.size() > 720) dailyHistory.bars.subList(0, dailyHistory.bars.size() - 720).clear();
                // 将日K按周分组，再把每周合成一根周K
                Calendar calendar = Calendar.getInstance();
                // Groups the secondary bars into weeks by walking from newest to oldest. A change
                // of WEEK_OF_YEAR (taken from each bar's timestamp) closes the open group and
                // starts a new one. flag records whether a group is still open, so the last one is
                // added after the loop.
                ArrayList<ArrayList<DailyBar>> weeks = new ArrayList<>();
                ArrayList<DailyBar> week = null;
                int lastWeek = -1;
                boolean flag = false;
                for (int i = secondaryHistory.bars.size() - 1; i >= 0; i--) {
                    DailyBar kline = secondaryHistory.bars.get(i);
                    calendar.setTimeInMillis(kline.timestamp);
                    int weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                    int weekNum = calendar.get(Calendar.WEEK_OF_YEAR);
                    if (lastWeek != weekNum) {
                        if (flag) {
                            weeks.add(week);
                        }
                        week = new ArrayList<>();
                        week.add(kline);
                        lastWeek = weekNum;
                        flag = true;
                    } else {
                        week.add(kline);
                        // weekday is DAY_OF_WEEK minus 1, so 5 is Friday. The check applies only
                        // to a bar joining an already open group, and it closes that group early.
                        if (weekday == 5) {
                            weeks.add(week);
                            flag = false;
                        }
                    }
                }
                if (flag) weeks.add(week);
                weeklyKlines = new ArrayList<>();
                // weeks is newest first, so walking it backwards yields weekly bars oldest first.
                // Each week's list is also newest first: the last element seeds the open, the
                // first (j == 0) sets the close and date, and high, low and volume gather across
                // all of them. With bars Fri, Thu, Wed, Wednesday supplies the open and Friday the
                // close and date.
                for (int i = weeks.size() - 1; i >= 0; i--) {
                    week = weeks.get(i);
                    DailyBar combinedWeek = null;
                    for (int j = week.size() - 1; j >= 0; j--) {
                        DailyBar kline = week.get(j);
                        // A one-bar week takes only this branch, since j is then both the last
                        // index and 0, so its date and close come from that single bar.
                        if (j == week.size() - 1) {
                            combinedWeek = new DailyBar();
                            combinedWeek.date = kline.date;
                            combinedWeek.open = kline.open;
                            combinedWeek.high = kline.high;
                            combinedWeek.close = kline.close;
                            combinedWeek.low = kline.low;
                            combinedWeek.volume += kline.volume;
                        } else {
                            combinedWeek.volume += kline.volume;
                            if (combinedWeek.high < kline.high) combinedWeek.high = kline.high;
                            if (combinedWeek.low > kline.low) combinedWeek.low = kline.low;
                            if (j == 0) {
                                combinedWeek.date = kline.date;
                                combinedWeek.close = kline.close;
                            }
                        }
                    }
                    weeklyKlines.add(combinedWeek);
                }
                // After a new reply the daily series is always drawn first, whatever the period
                // flag says.
                renderHistory(dailyHistory);
            }
        } else if (requestType == 5001) {
            ResultResponse result = (ResultResponse) response;
            String toastMsg;
            if (result.getCode() == 0) {
                // On success the quote is stamped with the current time as its sequence, stored
                // under the current user with market "US", and the star refreshed. On failure only
                // the server's message is shown.
                stockInfo.sequence = String.valueOf(System.currentTimeMillis());
                SelfStockDb.getInstance(this).insert(application.getUserInfo().userId, stockInfo, "US");
                updateFollowIcon();
                toastMsg = "添加成功";
            } else {
                toastMsg = result.getMessage();
            }
            showToast(toastMsg);
        } else if (requestType == 5002) {
            ResultResponse result = (ResultResponse) response;
            String toastMsg;
            if (result.getCode() == 0) {
                // The local row is removed only after the server confirms; a failure leaves the
                // table and icon unchanged and shows the server's message.
                SelfStockDb.getInstance(this).delete(application.getUserInfo().userId, stockInfo.symbol);
                updateFollowIcon();
                toastMsg = "移除成功";
            } else {
                toastMsg = result.getMessage();
            }
            showToast(toastMsg);
        }
    }
}
