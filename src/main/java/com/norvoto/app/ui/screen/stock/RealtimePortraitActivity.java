package com.norvoto.app.ui.screen.stock;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import app.adapter.ImagePagerAdapter;
import app.chart.data.BarSeries;
import app.chart.data.DailyBar;
import app.chart.data.SignalInfo;
import app.chart.data.StockQuote;
import app.chart.data.TrendPoint;
import app.config.MarketConfig;
import app.config.RemoteApi;
import app.database.NewsReadDao;
import app.database.SelfStockDb;
import app.database.StockDao;
import app.indicator.IndicatorConfig;
import app.indicator.TimeLevels;
import app.indicator.TrendAnalyzer;
import app.indicator.TrendIndicators;
import app.model.rank.Comment;
import app.model.rank.FinancialIndicators;
import app.model.rank.Forecast;
import app.model.rank.Holding;
import app.model.rank.Media;
import app.model.rank.NewsItem;
import app.model.rank.Position;
import app.model.rank.Robot;
import app.model.rank.StockInfo;
import app.model.rank.UserInfo;
import app.model.rank.ValueHolder;
import app.net.response.Response;
import app.net.response2.AccountResponse;
import app.net.response2.EntryResponse;
import app.net.response2.ForecastResponse2;
import app.net.response2.IndexBoardResponse;
import app.net.response2.ModelResponse;
import app.net.response2.ProtoMessage9007;
import app.net.response2.PagedListResponse;
import app.net.response2.ResultResponse;
import app.net.response2.ItemDetailResponse;
import app.net.response2.StringResponse;
import app.net.response2.QuoteResponse;
import app.net.response2.TrendListResponse;
import app.toolkit.DateUtils;
import app.toolkit.DensityUtils;
import app.toolkit.StringUtils;
import app.ui.adapter.FeedAdapter;
import app.ui.popup.ImageBrowser;
import app.ui.preview.PreviewItem;

import com.github.mikephil.charting.charts.LineChart;
import com.telvavan.app.lib.ui.view.UnScrollViewPager;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.client.LazyNavigationActivity;
import com.norvoto.app.ui.html.PayWebActivity;
import com.norvoto.app.ui.html.WebViewActivity;
import com.norvoto.app.ui.popup.AppRemarkActivity;
import com.norvoto.app.ui.popup.ChooseYearActivity;
import com.norvoto.app.ui.popup.StockBuySureActivity;
import com.norvoto.app.ui.popup.StockForecastReleaseActivity;
import com.norvoto.app.ui.popup.StockShareVipActivity;
import com.norvoto.app.ui.popup.StockSimulationBuyActivity;
import com.norvoto.app.ui.popup.StockSimulationSellActivity;
import com.norvoto.app.ui.screen.user.ForecastDetailsActivity;
import com.norvoto.app.ui.screen.user.UserDetailsActivity;
import com.norvoto.app.ui.views.realtime.KlineView;
import com.norvoto.app.ui.views.realtime.MinuteView;
import com.dorsalin.game.engine.ui.client.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;

/**
 * 股票详情
 */
public class RealtimePortraitActivity extends LazyNavigationActivity {
    /**
     * Static, so the chosen top tab outlives this instance: onCreate reopens whichever tab the
     * last screen left selected, and the landscape screen's result writes it back. Values 0 to 3
     * mean minute chart, plain candles, candles with signals, and analysis.
     */
    public static int selectedTab = 0;
    /**
     * Static contest entry id shared by every instance. It is set from the race-entry response or
     * from a trade screen's result, passed to getHold when looking up contest positions, and
     * returned to the caller when a contest trade finishes.
     */
    public static String matchId = "";
    /**
     * Passed together with the bar data to TrendIndicators and klineView; the chosen main and sub
     * indicators themselves live in the static IndicatorConfig.pairIndices.
     */
    public IndicatorConfig indicatorConfig;
    public Typeface chartTypeface;
    /**
     * Current quote for this screen. updateQuote replaces the whole object on every polled quote,
     * and getChangeColor, the limit checks and the trade intents all read it, so they see the
     * newest prevClose and order book.
     */
    public StockQuote stock;
    /**
     * Runs the profit analysis over the last statDays bars; its getters are read only after
     * analyze has been called on a series in updateProfitStats.
     */
    public TrendAnalyzer profitCalculator;
    public StockInfo stockInfo;
    public ListView mainList;
    public FeedAdapter listAdapter;
    public RelativeLayout similarLayout;
    /**
     * Weekly candles built in the bar-history response, one per calendar-week group, oldest week
     * first; they are copied into weeklySeries.bars only when the weekly option is picked from the
     * time menu.
     */
    public ArrayList<DailyBar> weeklyKlines;
    public View emptyView;
    public RelativeLayout similarNoVipLayout;
    public TextView emptyTip;
    public RelativeLayout similarVipLayout;
    public LinearLayout shareLayout;
    public RelativeLayout bottomLayout;
    public TextView matchTxt;
    public LinearLayout actionLayout;
    public LinearLayout matchLayout;
    public View navigateLayout;
    public UnScrollViewPager viewPager;
    public TextView priceText;
    public View financialView;
    public TextView valueText;
    public TextView totalsText;
    public TextView gainText;
    public TextView totalAssetsText;
    public TextView highText;
    public TextView liquidAssetsText;
    public TextView lowText;
    public TextView fixedAssetsText;
    public TextView openText;
    public TextView outstandingText;
    public TextView shareText;
    public TextView peText;
    public TextView prevCloseText;
    public TextView pbText;
    public TextView turnoverText;
    public TextView espText;
    public TextView bvpsText;
    public TextView reservedText;
    public TextView reservedPerShareText;
    public MinuteView minuteView;
    public TextView gprText;
    public TextView nprText;
    public TextView revText;
    public TextView profitText;
    public TextView perUndpText;
    public KlineView klineView;
    public TextView undpText;
    public TextView industryText;
    public View vipLayout;
    public TextView areaText;
    public TextView periodText;
    public TextView timeToMarketText;
    public TextView periodRiseText;
    public TextView holdersText;
    public TextView nearRiseText;
    public ImageView followIcon;
    public LineChart lineChart;
    public TextView followText;
    public TextView date1Text;
    public SelfStockDb followManager;
    public TextView date2Text;
    public TextView date3Text;
    public TextView date4Text;
    /**
     * Created and started once from onCreate; it keeps polling quotes until destroyed becomes
     * true.
     */
    public RefreshThread refreshThread;
    public TextView yearProfitText;
    /**
     * Volatile because the UI thread writes it and RefreshThread reads it. It turns true once a
     * quote reports time 1500, which pauses polling, and onResume clears it so polling starts
     * again.
     */
    public volatile boolean auctionClosed;
    public TextView robotProfitText;
    /**
     * Set in onDestroy; RefreshThread sees it at its next loop check, so at most one more sleep
     * and quote request can happen after the screen closes.
     */
    public volatile boolean destroyed;
    public TextView indexProfitText;
    /**
     * While true, each quote response broadcasts the best bid and ask so an open buy or sell
     * screen gets live prices. It is set just before a trade screen opens and cleared in onResume,
     * that is, once this screen is back in front.
     */
    public boolean tradePending;
    public TextView nearProfitText;
    public TextView highProfitText;
    public LazyApplication app;
    public TextView lowProfitText;
    public TextView signalText;
    public LinearLayout signalLayout;
    public ImageView signalImg;
    /**
     * Unlocks the buy/sell signal view on the candle chart and the analysis signal text. Users
     * tagged "AI" and symbols in app.getStringList() force it to true; otherwise it comes from the
     * launching intent.
     */
    public boolean seeBs = false;
    /**
     * When false the stock name is hidden, the action bars are hidden and actionClickListener
     * ignores every tap, so no follow, trade, forecast or similarity action can start.
     */
    public boolean seeName = false;
    /**
     * Which lower list is showing: 0 news, 1 forecasts, 2 comments, 3 financial data. The news,
     * forecast and comment response handlers check it before touching the adapter, so a late
     * response for another tab only refills that tab's cache.
     */
    public int selectedBottomTab = 0;
    /**
     * Per-tab caches of list rows that survive switching between bottom tabs; a tab whose cache is
     * empty fetches again when it is selected.
     */
    public ArrayList<ValueHolder> normalItems = new ArrayList<>();
    public ArrayList<ValueHolder> forecastItems = new ArrayList<>();
    public ArrayList<ValueHolder> replyItems = new ArrayList<>();
    /**
     * Indexed like selectedTab, 0 to 3; selectTabIndex colors the text and shows the underline
     * only for the chosen index.
     */
    public LinearLayout[] tabLayouts = new LinearLayout[4];
    public TextView[] tabTexts = new TextView[4];
    public View[] tabViews = new View[4];
    /**
     * Five price levels per side. updateQuote fills texts for as many entries as the quote arrays
     * hold but sets colors for indexes 0 to 4, so quote arrays are expected to carry exactly five
     * levels.
     */
    public TextView[] sellPriceTexts = new TextView[5];
    public TextView[] sellVolumeTexts = new TextView[5];
    public TextView[] buyPriceTexts = new TextView[5];
    public TextView[] buyVolumeTexts = new TextView[5];
    /**
     * Seven indicator buttons whose tags 1 to 7 are compared with IndicatorConfig.pairIndices to
     * pick the highlighted ones.
     */
    public Button[] indicatorButtons = new Button[7];
    /**
     * The two series of the analysis chart, rebuilt by fillChartPoints; each entry's x is its
     * index in the analyzer's point list, and xLabels holds the label for the same index.
     */
    public ArrayList<Entry> gainPoints = new ArrayList<>();
    public ArrayList<String> xLabels = new ArrayList<>();
    public ArrayList<Entry> assetPoints = new ArrayList<>();
    /**
     * Thirteen day labels above the similarity seek bar, indexed by seek bar progress 0 to 12.
     */
    public TextView[] dayButtons = new TextView[13];
    /**
     * True only while the seek bar progress is 12 or below, which is the condition for opening the
     * similar-candle search.
     */
    public boolean chartDaysSet = false;
    /**
     * Number of candles to match, computed as 15 minus the seek bar progress, so it ranges from 15
     * down to 3.
     */
    public int chooseDays = 0;
    public LinearLayout[] bottomTabLayouts = new LinearLayout[4];
    public TextView[] bottomTabTexts = new TextView[4];
    public View[] bottomTabViews = new View[4];
    // 0 发布预测，1 买入，2 卖出
    public int tradeAction = 0;
    /**
     * The robot holding chosen for sale in the robot response. It starts as an empty Holding, so
     * the symbol emptiness check there also rejects the case where nothing was ever assigned.
     */
    public Holding holding = new Holding();
    /**
     * Empty placeholders until the bar-history response replaces both; a tab tap before then
     * reaches the no-bars branch of applyTrendData.
     */
    public BarSeries dailySeries = new BarSeries();
    public BarSeries weeklySeries = new BarSeries();
    /**
     * One-element list holding this stock's symbol, sent to getQuotes on every poll; the quote
     * response looks up stock.symbol in the returned map.
     */
    public ArrayList<String> watchedCodes = new ArrayList<>();
    /**
     * Set from the stored stopDate in updateQuote; while true, buy, sell and forecast taps only
     * show a toast.
     */
    public boolean suspended = false;
    /**
     * True when the local stock record has indexing "0"; indices cannot be followed or traded and
     * skip the limit-up check when releasing a forecast.
     */
    public boolean isIndex = false;
    /**
     * Chooses daily or weekly candles; it decides whether the live quote is merged into the series
     * and whether the similarity panel may show.
     */
    public boolean dailyChart = true;
    /**
     * Read from the intent extra "isDefault". False switches the action bar to the contest layout,
     * hides the bottom navigation, routes sells through contest positions and makes a finished
     * trade close this screen with the contest id.
     */
    public boolean isDefaultMode = true;
    /**
     * Bars covered by the profit analysis: 240, 480 or 720 for one, two or three years;
     * updateChart also maps it to the visible x range.
     */
    public int statDays = 240;
    /**
     * Tells the race-entry response whether to go on and load contest positions for a sell; a buy
     * clears it so the entry id is only stored.
     */
    public boolean pendingMatchSell = false;
    /**
     * Opens a tapped row according to the bottom tab: news in a web view, forecasts and comments
     * in their detail screens; rows on the financial tab open nothing.
     */
    public AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 列表带有头部，需减一
            int itemIndex = position - 1;
            // Position 0 is the list header, so it and any index past the adapter's items are
            // ignored; for example position 3 opens adapter item 2.
            if (itemIndex < listAdapter.getCount() && position >= 1 && listAdapter.getCount() > 0) {
                ValueHolder item = (ValueHolder) listAdapter.getItem(itemIndex);
                int bottomTab = selectedBottomTab;
                if (bottomTab == 0) {
                    Object value = item.value;
                    if (value instanceof NewsItem) {
                        NewsItem news = (NewsItem) value;
                        // Marks the item read in the adapter at once so the row restyles, and the
                        // store below records it per user so the next news load flags it as read.
                        listAdapter.markNewsRead(news.newsId);
                        Intent intent = new Intent(RealtimePortraitActivity.this, WebViewActivity.class);
                        intent.putExtra("url", news.url);
                        intent.putExtra("fromIndex", 0);
                        intent.putExtra("title", news.title);
                        intent.putExtra("content",
                                "示例App运用人工智能神经元网络算法，学习高抛低吸操作，生成神经元买卖信号。");
                        intent.putExtra("icon", news.icon);
                        startActivity(intent);
                        NewsReadDao.getInstance(RealtimePortraitActivity.this)
                                .markRead(app.getUserInfo().userId, news.newsId);
                    }
                } else if (bottomTab == 1) {
                    Object value = item.value;
                    if (value instanceof Forecast) {
                        openActivityWithExtra(ForecastDetailsActivity.class, "forecastEl", (Forecast) value);
                    }
                } else if (bottomTab == 2) {
                    Object value = item.value;
                    if (value instanceof Comment) {
                        openActivityWithExtra(StockReplyDetailsActivity.class, "replyEl", (Comment) value);
                    }
                }
            }
        }
    };
    /**
     * Single handler for the normal action bar, the contest action bar and the similarity panel
     * buttons; it returns at once when the name is hidden.
     */
    public View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!seeName) {
                return;
            }
            switch (view.getId()) {
                case R.id.layout_realtime_addself:
                    if (isIndex) {
                        showToast("指数不支持添加自选");
                        return;
                    }
                    // Toggles follow state by what the local store holds; the store itself is
                    // changed only after the server confirms, in the add and remove responses.
                    if (followManager.exists(app.getUserInfo().userId, stock.symbol)) {
                        requestRemoveSelf();
                        return;
                    }
                    requestAddSelf();
                    return;
                case R.id.layout_realtime_buyin:
                case R.id.layout_realtime_match_buyin:
                    // A suspended stock is refused first, then an index; otherwise the buy flow
                    // continues in the trading-time response with tradeAction 1.
                    if (!suspended) {
                        if (!isIndex) {
                            tradeAction = 1;
                            requestTradeTime();
                            return;
                        }
                        showToast("指数不支持模拟买入功能");
                        return;
                    }
                    showToast("该股票已停牌，暂不能模拟买入");
                    return;
                case R.id.layout_realtime_comment:
                    openActivityWithExtra(StockReplyActivity.class, "stockCode", stock.symbol);
                    return;
                case R.id.layout_realtime_forecast:
                    if (!suspended) {
                        // Percentage change from the previous close; prevClose 10.00 and close
                        // 11.00 give 10.0, which exceeds the 9.95 limit and is treated as
                        // limit-up. Names starting with "ST" or "*ST" use 4.95, so close 10.50 is
                        // already blocked. An ask price of 0 on the first level is treated as
                        // limit-up as well.
                        float change = (stock.close - stock.prevClose) * 100.0F / stock.prevClose;
                        float limit = !stock.stockName.startsWith("*ST") && !stock.stockName.startsWith("ST") ? 9.95F
                                : 4.95F;
                        // Indices skip the limit-up test but open the same forecast release screen
                        // with request code 256.
                        if (!isIndex) {
                            if (change > limit || stock.sellPrices[0] == 0.0) {
                                showToast("该股已涨停，暂不能预测");
                                return;
                            }
                            openActivityForResultWithExtra(StockForecastReleaseActivity.class, "ticketEl", stock, 256);
                        } else {
                            openActivityForResultWithExtra(StockForecastReleaseActivity.class, "ticketEl", stock, 256);
                        }
                        // Applied right after starting the screen so it slides in from the bottom.
                        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
                        return;
                    }
                    showToast("该股票已停牌，暂不能预测");
                    return;
                case R.id.layout_realtime_match_sellout:
                case R.id.layout_realtime_sellout:
                    // Mirrors the buy case with tradeAction 2; the limit-down and holding checks
                    // happen later in the response handlers.
                    if (!suspended) {
                        if (!isIndex) {
                            tradeAction = 2;
                            requestTradeTime();
                            return;
                        }
                        showToast("指数不支持模拟卖出功能");
                        return;
                    }
                    showToast("该股票已停牌，暂不能模拟卖出");
                    return;
                case R.id.stock_similar_match_txt:
                    // The end date is the candle currently selected in klineView, with slashes
                    // turned into dashes, and chooseDays is already between 3 and 15 whenever
                    // chartDaysSet is true.
                    if (chartDaysSet) {
                        Intent intent = new Intent(RealtimePortraitActivity.this, SimilarKLineActivity.class);
                        intent.putExtra("stockCode", stock.symbol);
                        intent.putExtra("stockName", stock.stockName);
                        intent.putExtra("chooseDays", chooseDays);
                        intent.putExtra("endDate", klineView.getCurrent().date.replace("/", "-"));
                        startActivity(intent);
                        return;
                    }
                    showToast("匹配天数需大于等于3天");
                    return;
                case R.id.stock_similar_to_pay:
                    openActivity(PayWebActivity.class);
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Moves the tapped indicator into the main or sub slot, recomputes indicators on the candles
     * the view currently shows, redraws and recolors the buttons.
     */
    public View.OnClickListener indicatorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int indicator = (Integer) view.getTag();
            // MA、SAR、BOLL 为主图指标，其余为副图指标
            if (indicator != 1 && indicator != 5 && indicator != 6) {
                IndicatorConfig.pairIndices[1] = indicator;
            } else {
                IndicatorConfig.pairIndices[0] = indicator;
            }
            // Works on klineView's own data source, so the change applies equally to daily and
            // weekly candles.
            TrendIndicators.getInstance().calculate(klineView.getDataSource(), indicatorConfig);
            klineView.setData(klineView.getDataSource(), indicatorConfig);
            refreshIndicatorButtons();
        }
    };

    /**
     * Binds the activity views and builds the list header that holds the quote, chart pager,
     * similarity panel, bottom tabs and financial table. Click handlers read shared fields such as
     * stock, selectedTab and dailyChart when clicked, not when bound, so later data changes are
     * picked up.
     */
    public final void initViews() {
        mainList = (ListView) findViewById(R.id.list_main);
        bottomLayout = (RelativeLayout) findViewById(R.id.layout_realtime_bottom);
        actionLayout = (LinearLayout) findViewById(R.id.layout_realtime_action);
        matchLayout = (LinearLayout) findViewById(R.id.layout_realtime_match);
        View headView = inflateView(R.layout.list_head_realtime);
        shareLayout = (LinearLayout) headView.findViewById(R.id.stock_share_layout);

        headView.findViewById(R.id.btn_share_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivityWithExtra(StockShareVipActivity.class, "stockCode", stock.symbol);
            }
        });
        headView.findViewById(R.id.btn_share_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(PayWebActivity.class);
            }
        });

        priceText = (TextView) headView.findViewById(R.id.tv_normal);
        valueText = (TextView) headView.findViewById(R.id.tv_value);
        gainText = (TextView) headView.findViewById(R.id.tv_gain);
        highText = (TextView) headView.findViewById(R.id.tv_high);
        lowText = (TextView) headView.findViewById(R.id.tv_low);
        openText = (TextView) headView.findViewById(R.id.tv_open);
        shareText = (TextView) headView.findViewById(R.id.tv_share);
        prevCloseText = (TextView) headView.findViewById(R.id.tv_prclose);
        turnoverText = (TextView) headView.findViewById(R.id.tv_turnover);
        viewPager = (UnScrollViewPager) headView.findViewById(R.id.view_pager_center);

        // Pages are added in the order minute, candles, analysis, which gives pager positions 0, 1
        // and 2; selectTabIndex relies on this order when it calls setCurrentItem.
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter();
        tabLayouts[0] = (LinearLayout) headView.findViewById(R.id.ticket_stock_new_center_one_layout);
        tabLayouts[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTabIndex(0);
            }
        });
        tabTexts[0] = (TextView) headView.findViewById(R.id.ticket_stock_new_center_one_txt);
        tabViews[0] = headView.findViewById(R.id.ticket_stock_new_center_one_view);

        tabLayouts[1] = (LinearLayout) headView.findViewById(R.id.ticket_stock_new_center_two_layout);
        tabLayouts[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap switches to plain candles and loads the current series; a second
                // tap on the already selected tab opens the daily/weekly menu instead.
                if (selectedTab != 1) {
                    selectTabIndex(1);
                    applyTrendData(dailyChart ? dailySeries : weeklySeries);
                } else {
                    showTimeMenu(view);
                }
            }
        });
        tabTexts[1] = (TextView) headView.findViewById(R.id.ticket_stock_new_center_two_txt);
        tabViews[1] = headView.findViewById(R.id.ticket_stock_new_center_two_view);

        tabLayouts[2] = (LinearLayout) headView.findViewById(R.id.ticket_stock_new_center_three_layout);
        tabLayouts[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Always loads the daily series before selecting tab 2, so the signal view never
                // shows weekly candles even if weekly was chosen on tab 1.
                applyTrendData(dailySeries);
                selectTabIndex(2);
            }
        });
        tabTexts[2] = (TextView) headView.findViewById(R.id.ticket_stock_new_center_three_txt);
        tabViews[2] = headView.findViewById(R.id.ticket_stock_new_center_three_view);

        tabLayouts[3] = (LinearLayout) headView.findViewById(R.id.ticket_stock_new_center_four_layout);
        tabLayouts[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTabIndex(3);
            }
        });
        tabTexts[3] = (TextView) headView.findViewById(R.id.ticket_stock_new_center_four_txt);
        tabViews[3] = headView.findViewById(R.id.ticket_stock_new_center_four_view);

        headView.findViewById(R.id.ticket_stock_new_center_five_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The landscape screen gets the stock, the current tab and the unlock flags, and
                // returns its tab index under request code 500.
                Intent intent = new Intent(RealtimePortraitActivity.this, RealtimeLandscapeActivity.class);
                intent.putExtra("stock", stock);
                intent.putExtra("index", selectedTab);
                intent.putExtra("seeBS", seeBs);
                intent.putExtra("seeName", seeName);
                startActivityForResult(intent, 500);
            }
        });

        // initMinutePage reads stockInfo, so onCreate has to load it before calling initViews.
        View minutePage = inflateView(R.layout.page_realtime_minute);
        initMinutePage(minutePage);
        pagerAdapter.addView(minutePage);

        View klinePage = inflateView(R.layout.page_realtime_kline);
        initKlinePage(klinePage);
        pagerAdapter.addView(klinePage);

        View analysisPage = inflateView(R.layout.page_ticket_new_ai_analysis);
        initAnalysisPage(analysisPage);
        pagerAdapter.addView(analysisPage);

        viewPager.setAdapter(pagerAdapter);

        similarLayout = (RelativeLayout) headView.findViewById(R.id.stock_similar_layout);
        similarNoVipLayout = (RelativeLayout) headView.findViewById(R.id.stock_similar_no_vip_layout);
        similarVipLayout = (RelativeLayout) headView.findViewById(R.id.stock_similar_vip_layout);
        headView.findViewById(R.id.stock_similar_to_pay).setOnClickListener(actionClickListener);

        // Every progress change, whether from the user or not, recomputes the match length and the
        // day labels.
        SeekBar seekBar = (SeekBar) headView.findViewById(R.id.stock_similar_days_seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                applyChooseDays(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        dayButtons[0] = (TextView) headView.findViewById(R.id.similar_days_01);
        dayButtons[1] = (TextView) headView.findViewById(R.id.similar_days_02);
        dayButtons[2] = (TextView) headView.findViewById(R.id.similar_days_03);
        dayButtons[3] = (TextView) headView.findViewById(R.id.similar_days_04);
        dayButtons[4] = (TextView) headView.findViewById(R.id.similar_days_05);
        dayButtons[5] = (TextView) headView.findViewById(R.id.similar_days_06);
        dayButtons[6] = (TextView) headView.findViewById(R.id.similar_days_07);
        dayButtons[7] = (TextView) headView.findViewById(R.id.similar_days_08);
        dayButtons[8] = (TextView) headView.findViewById(R.id.similar_days_09);
        dayButtons[9] = (TextView) headView.findViewById(R.id.similar_days_10);
        dayButtons[10] = (TextView) headView.findViewById(R.id.similar_days_11);
        dayButtons[11] = (TextView) headView.findViewById(R.id.similar_days_12);
        dayButtons[12] = (TextView) headView.findViewById(R.id.similar_days_13);

        matchTxt = (TextView) headView.findViewById(R.id.stock_similar_match_txt);
        matchTxt.setOnClickListener(actionClickListener);

        navigateLayout = headView.findViewById(R.id.layout_navigate);

        // Each bottom tab handler sets selectedBottomTab before anything else so responses route
        // to the right list, swaps in the cached rows, and either fetches when the cache is empty
        // or drops the empty-state footer.
        bottomTabLayouts[0] = (LinearLayout) headView.findViewById(R.id.ticket_stock_new_bottom_one_layout);
        bottomTabLayouts[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedBottomTab = 0;
                highlightBottomTab(0);
                financialView.setVisibility(View.GONE);
                listAdapter.clearItems();
                listAdapter.addItems(normalItems);
                if (normalItems.size() == 0) {
                    requestNews();
                } else if (mainList.getFooterViewsCount() > 0) {
                    mainList.removeFooterView(emptyView);
                }
            }
        });
        bottomTabTexts[0] = (TextView) headView.findViewById(R.id.ticket_stock_new_bottom_one_txt);
        bottomTabViews[0] = headView.findViewById(R.id.ticket_stock_new_bottom_one_view);
        bottomTabLayouts[1] = (LinearLayout) headView.findViewById(R.id.ticket_stock_new_bottom_two_layout);
        bottomTabLayouts[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedBottomTab = 1;
                highlightBottomTab(1);
                financialView.setVisibility(View.GONE);
                listAdapter.clearItems();
                listAdapter.addItems(forecastItems);
                if (forecastItems.size() == 0) {
                    requestForecasts();
                } else if (mainList.getFooterViewsCount() > 0) {
                    mainList.removeFooterView(emptyView);
                }
            }
        });
        bottomTabTexts[1] = (TextView) headView.findViewById(R.id.ticket_stock_new_bottom_two_txt);
        bottomTabViews[1] = headView.findViewById(R.id.ticket_stock_new_bottom_two_view);
        bottomTabLayouts[2] = (LinearLayout) headView.findViewById(R.id.ticket_stock_new_bottom_three_layout);
        bottomTabLayouts[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedBottomTab = 2;
                highlightBottomTab(2);
                financialView.setVisibility(View.GONE);
                listAdapter.clearItems();
                listAdapter.addItems(replyItems);
                if (replyItems.size() == 0) {
                    requestComments();
                } else if (mainList.getFooterViewsCount() > 0) {
                    mainList.removeFooterView(emptyView);
                }
            }
        });
        bottomTabTexts[2] = (TextView) headView.findViewById(R.id.ticket_stock_new_bottom_three_txt);
        bottomTabViews[2] = headView.findViewById(R.id.ticket_stock_new_bottom_three_view);
        bottomTabLayouts[3] = (LinearLayout) headView.findViewById(R.id.ticket_stock_new_bottom_four_layout);
        bottomTabLayouts[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The financial tab keeps no cache: it empties the list and fetches again on every
                // tap, showing the header table instead of rows.
                selectedBottomTab = 3;
                highlightBottomTab(3);
                financialView.setVisibility(View.VISIBLE);
                listAdapter.clearItems();
                listAdapter.notifyDataSetChanged();
                requestFinanceInfo();
            }
        });
        bottomTabTexts[3] = (TextView) headView.findViewById(R.id.ticket_stock_new_bottom_four_txt);
        bottomTabViews[3] = headView.findViewById(R.id.ticket_stock_new_bottom_four_view);

        financialView = headView.findViewById(R.id.financial_info_view);
        totalsText = (TextView) headView.findViewById(R.id.financial_info_totals);
        totalAssetsText = (TextView) headView.findViewById(R.id.financial_info_totalAssets);
        liquidAssetsText = (TextView) headView.findViewById(R.id.financial_info_liquidAssets);
        fixedAssetsText = (TextView) headView.findViewById(R.id.financial_info_fixedAssets);
        outstandingText = (TextView) headView.findViewById(R.id.financial_info_outstanding);
        peText = (TextView) headView.findViewById(R.id.financial_info_pe);
        pbText = (TextView) headView.findViewById(R.id.financial_info_pb);
        espText = (TextView) headView.findViewById(R.id.financial_info_esp);
        bvpsText = (TextView) headView.findViewById(R.id.financial_info_bvps);
        reservedText = (TextView) headView.findViewById(R.id.financial_info_reserved);
        reservedPerShareText = (TextView) headView.findViewById(R.id.financial_info_reservedPerShare);
        gprText = (TextView) headView.findViewById(R.id.financial_info_gpr);
        nprText = (TextView) headView.findViewById(R.id.financial_info_npr);
        revText = (TextView) headView.findViewById(R.id.financial_info_rev);
        profitText = (TextView) headView.findViewById(R.id.financial_info_profit);
        perUndpText = (TextView) headView.findViewById(R.id.financial_info_perundp);
        undpText = (TextView) headView.findViewById(R.id.financial_info_undp);
        industryText = (TextView) headView.findViewById(R.id.financial_info_industry);
        areaText = (TextView) headView.findViewById(R.id.financial_info_area);
        timeToMarketText = (TextView) headView.findViewById(R.id.financial_info_timeToMarket);
        holdersText = (TextView) headView.findViewById(R.id.financial_info_holders);

        // The header is attached before setAdapter, which older platform releases require for
        // ListView headers.
        mainList.addHeaderView(headView);

        // The first listener opens user pages from avatar taps, the second opens an image browser
        // from comment thumbnails; the adapter puts the clicked Forecast or Comment in each view's
        // tag.
        listAdapter = new FeedAdapter(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    // A forecast carries its user object; a comment only carries id, avatar and
                    // nickname, so a UserInfo is built from those three fields.
                    case R.id.item_home_two_user_icon: {
                        Forecast forecast = (Forecast) view.getTag();
                        openActivityWithExtra(UserDetailsActivity.class, "user", forecast.user);
                        break;
                    }
                    case R.id.item_icon: {
                        Comment comment = (Comment) view.getTag();
                        UserInfo user = new UserInfo();
                        user.userId = comment.userId;
                        user.avatar = comment.avatar;
                        user.nickname = comment.nickName;
                        openActivityWithExtra(UserDetailsActivity.class, "user", user);
                        break;
                    }
                    default:
                        break;
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Comment comment = (Comment) view.getTag();
                // Each image tap builds a browser over the comment's attachments: the single-image
                // layout shows only the first, while the two- and three-image layouts show all of
                // them and open at page 0, 1 or 2 according to the tapped thumbnail.
                ImageBrowser browser = new ImageBrowser(RealtimePortraitActivity.this, 0);
                switch (view.getId()) {
                    case R.id.item_reply_one_one_img:
                        browser.addItem(new PreviewItem(comment.attachments.get(0).url, R.mipmap.bg_img_loading));
                        browser.setCurrentPage(0);
                        break;
                    case R.id.item_reply_three_one_img:
                    case R.id.item_reply_two_one_img:
                        if (comment.attachments.size() > 0) {
                            for (Media media : comment.attachments) {
                                browser.addItem(new PreviewItem(media.url, R.mipmap.bg_img_loading));
                            }
                        }
                        browser.setCurrentPage(0);
                        break;
                    case R.id.item_reply_three_three_img:
                        if (comment.attachments.size() > 0) {
                            for (Media media : comment.attachments) {
                                browser.addItem(new PreviewItem(media.url, R.mipmap.bg_img_loading));
                            }
                        }
                        browser.setCurrentPage(2);
                        break;
                    case R.id.item_reply_three_two_img:
                    case R.id.item_reply_two_two_img:
                        if (comment.attachments.size() > 0) {
                            for (Media media : comment.attachments) {
                                browser.addItem(new PreviewItem(media.url, R.mipmap.bg_img_loading));
                            }
                        }
                        browser.setCurrentPage(1);
                        break;
                    default:
                        break;
                }
                browser.show();
            }
        });
        mainList.setAdapter(listAdapter);
        mainList.setOnItemClickListener(onItemClickListener);

        // Shown as a list footer when a list is empty or its request failed; handlers remove it
        // before adding so it is never attached twice.
        emptyView = inflateView(R.layout.empty_stock_view);
        emptyTip = (TextView) emptyView.findViewById(R.id.empty_tip);

        followIcon = (ImageView) findViewById(R.id.img_follow_status);
        followText = (TextView) findViewById(R.id.tv_follow_status);

        findViewById(R.id.layout_realtime_forecast).setOnClickListener(actionClickListener);
        findViewById(R.id.layout_realtime_comment).setOnClickListener(actionClickListener);

        findViewById(R.id.layout_realtime_buyin).setOnClickListener(actionClickListener);
        findViewById(R.id.layout_realtime_sellout).setOnClickListener(actionClickListener);
        findViewById(R.id.layout_realtime_addself).setOnClickListener(actionClickListener);

        findViewById(R.id.layout_realtime_match_buyin).setOnClickListener(actionClickListener);
        findViewById(R.id.layout_realtime_match_sellout).setOnClickListener(actionClickListener);

        // Needs followManager, app and stock, all set in onCreate before initViews runs.
        updateFollowButton();
    }

    /**
     * Wires the candle page: the try button opens a purchase confirmation for this stock, the VIP
     * button opens payment, and each indicator button gets tag 1 to 7 that the shared indicator
     * listener reads.
     */
    public final void initKlinePage(View page) {
        klineView = (KlineView) page.findViewById(R.id.kline_view);
        vipLayout = page.findViewById(R.id.layout_vip);
        Button tryBtn = (Button) page.findViewById(R.id.btn_try);
        tryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivityWithExtra(StockBuySureActivity.class, "stock", stock);
            }
        });

        Button vipBtn = (Button) page.findViewById(R.id.btn_vip);
        vipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(PayWebActivity.class);
            }
        });

        periodText = (TextView) page.findViewById(R.id.tv_period);
        periodRiseText = (TextView) page.findViewById(R.id.period_rise);
        nearRiseText = (TextView) page.findViewById(R.id.near_rise);

        // Tags 1, 5 and 6 (MA, SAR, BOLL) go to the main-chart slot in indicatorClickListener; the
        // other tags go to the sub-chart slot.
        indicatorButtons[0] = (Button) page.findViewById(R.id.btn_ma);
        indicatorButtons[0].setOnClickListener(indicatorClickListener);
        indicatorButtons[0].setTag(Integer.valueOf(1));
        indicatorButtons[1] = (Button) page.findViewById(R.id.btn_macd);
        indicatorButtons[1].setOnClickListener(indicatorClickListener);
        indicatorButtons[1].setTag(Integer.valueOf(2));
        indicatorButtons[2] = (Button) page.findViewById(R.id.btn_rsi);
        indicatorButtons[2].setOnClickListener(indicatorClickListener);
        indicatorButtons[2].setTag(Integer.valueOf(3));
        indicatorButtons[3] = (Button) page.findViewById(R.id.btn_dmi);
        indicatorButtons[3].setOnClickListener(indicatorClickListener);
        indicatorButtons[3].setTag(Integer.valueOf(4));
        indicatorButtons[4] = (Button) page.findViewById(R.id.btn_sar);
        indicatorButtons[4].setOnClickListener(indicatorClickListener);
        indicatorButtons[4].setTag(Integer.valueOf(5));
        indicatorButtons[5] = (Button) page.findViewById(R.id.btn_boll);
        indicatorButtons[5].setOnClickListener(indicatorClickListener);
        indicatorButtons[5].setTag(Integer.valueOf(6));
        indicatorButtons[6] = (Button) page.findViewById(R.id.btn_kdj);
        indicatorButtons[6].setOnClickListener(indicatorClickListener);
        indicatorButtons[6].setTag(Integer.valueOf(7));
    }

    /**
     * Wires the analysis page: the year chooser returns under request code 256, two remark buttons
     * open explanation screens with slide-up animation, and the line chart is styled once here.
     */
    public final void initAnalysisPage(View page) {
        page.findViewById(R.id.robot_finance_profit_year_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivityForResult(ChooseYearActivity.class, 256);
            }
        });

        page.findViewById(R.id.layout_remark_profit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RealtimePortraitActivity.this, AppRemarkActivity.class);
                intent.putExtra("title", getResources().getString(R.string.remark_signal_profit_title));
                intent.putExtra("content", getResources().getString(R.string.remark_signal_profit_content));
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
            }
        });
        page.findViewById(R.id.layout_remark_trend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RealtimePortraitActivity.this, AppRemarkActivity.class);
                intent.putExtra("title", getResources().getString(R.string.remark_increase_trend_title));
                intent.putExtra("content", getResources().getString(R.string.remark_increase_trend_content));
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
            }
        });
        yearProfitText = (TextView) page.findViewById(R.id.robot_finance_profit_year_number);
        robotProfitText = (TextView) page.findViewById(R.id.analysis_robot_profit);
        indexProfitText = (TextView) page.findViewById(R.id.analysis_index_profit);
        lineChart = (LineChart) page.findViewById(R.id.ticket_stock_new_lineChart);
        date1Text = (TextView) page.findViewById(R.id.analysis_date_01);
        date2Text = (TextView) page.findViewById(R.id.analysis_date_02);
        date3Text = (TextView) page.findViewById(R.id.analysis_date_03);
        date4Text = (TextView) page.findViewById(R.id.analysis_date_04);
        nearProfitText = (TextView) page.findViewById(R.id.analysis_near_profit);
        highProfitText = (TextView) page.findViewById(R.id.analysis_high_profit);
        lowProfitText = (TextView) page.findViewById(R.id.analysis_low_profit);
        signalText = (TextView) page.findViewById(R.id.analysis_signal);
        signalLayout = (LinearLayout) page.findViewById(R.id.analysis_signal_layout);
        signalImg = (ImageView) page.findViewById(R.id.analysis_signal_img);
        setupAnalysisChart();
    }

    /**
     * Binds the minute page; the extra panel is shown only when the local record's indexing equals
     * "1", ignoring case, and a missing record hides it.
     */
    public final void initMinutePage(View page) {
        minuteView = (MinuteView) page.findViewById(R.id.minute_view);

        View portView = page.findViewById(R.id.layout_port);
        StockInfo info = stockInfo;
        String type;
        if (info != null && (type = info.indexing) != null && type.equalsIgnoreCase("1")) {
            portView.setVisibility(View.VISIBLE);
        } else {
            portView.setVisibility(View.GONE);
        }

        sellPriceTexts[0] = (TextView) page.findViewById(R.id.tv_sell_price1);
        sellPriceTexts[1] = (TextView) page.findViewById(R.id.tv_sell_price2);
        sellPriceTexts[2] = (TextView) page.findViewById(R.id.tv_sell_price3);
        sellPriceTexts[3] = (TextView) page.findViewById(R.id.tv_sell_price4);
        sellPriceTexts[4] = (TextView) page.findViewById(R.id.tv_sell_price5);

        sellVolumeTexts[0] = (TextView) page.findViewById(R.id.tv_sell_volume1);
        sellVolumeTexts[1] = (TextView) page.findViewById(R.id.tv_sell_volume2);
        sellVolumeTexts[2] = (TextView) page.findViewById(R.id.tv_sell_volume3);
        sellVolumeTexts[3] = (TextView) page.findViewById(R.id.tv_sell_volume4);
        sellVolumeTexts[4] = (TextView) page.findViewById(R.id.tv_sell_volume5);

        buyPriceTexts[0] = (TextView) page.findViewById(R.id.tv_buy_price1);
        buyPriceTexts[1] = (TextView) page.findViewById(R.id.tv_buy_price2);
        buyPriceTexts[2] = (TextView) page.findViewById(R.id.tv_buy_price3);
        buyPriceTexts[3] = (TextView) page.findViewById(R.id.tv_buy_price4);
        buyPriceTexts[4] = (TextView) page.findViewById(R.id.tv_buy_price5);

        buyVolumeTexts[0] = (TextView) page.findViewById(R.id.tv_buy_volume1);
        buyVolumeTexts[1] = (TextView) page.findViewById(R.id.tv_buy_volume2);
        buyVolumeTexts[2] = (TextView) page.findViewById(R.id.tv_buy_volume3);
        buyVolumeTexts[3] = (TextView) page.findViewById(R.id.tv_buy_volume4);
        buyVolumeTexts[4] = (TextView) page.findViewById(R.id.tv_buy_volume5);
    }

    // 按交易分钟补齐分时数据
    public final ArrayList<SignalInfo> fillMinuteBars(ArrayList<SignalInfo> list) {
        // Produces one entry per trading-minute slot in TimeLevels.minutes, from the first slot up
        // to the slot of the current quote time, so the minute chart has no gaps; an empty input
        // list gives an empty result.
        ArrayList<SignalInfo> result = new ArrayList<>();
        if (list.size() > 0) {
            // stock.time is parsed as an integer minute such as "0935" becoming 935. findTimeIndex
            // returns 0 for a time missing from the table, so an unknown quote time yields only
            // the first slot.
            int lastIndex = findTimeIndex(Integer.parseInt(stock.time));
            for (int index = 0; index <= lastIndex; index++) {
                // findMinuteData stops at the first later time, so the input list must be sorted
                // by time2 ascending or matches will be missed.
                SignalInfo data = findMinuteData(list, TimeLevels.minutes[index]);
                if (data == null) {
                    // A missing first minute starts at the previous close. A missing later minute
                    // gets a new entry that repeats the previous slot's price with volume 0.
                    if (index == 0) {
                        data = new SignalInfo();
                        data.time2 = TimeLevels.minutes[index];
                        data.nominal = stock.prevClose;
                    } else {
                        // result.get(index - 1) is the slot just added, real or filled, so several
                        // missing minutes chain the same price forward: slots 3 and 4 missing
                        // after slot 2 at 12.30 both get 12.30 with weight 0.
                        SignalInfo previous = result.get(index - 1);
                        data = new SignalInfo();
                        data.time2 = TimeLevels.minutes[index];
                        data.nominal = previous.nominal;
                        data.share = previous.share;
                        data.weight = 0.0F;
                    }
                }
                result.add(data);
            }
        }
        return result;
    }

    /**
     * Folds the live quote into the last bar: on the same trading day the bar's open, high, low,
     * close and volume are overwritten, otherwise a new bar is appended. A null or empty series, a
     * quote without date2, or a null last bar leaves the series unchanged.
     */
    public void mergeLatestBar(BarSeries series, StockQuote quote) {
        if (series != null && series.bars.size() != 0) {
            if (quote.date2 == null) {
                return;
            }
            ArrayList<DailyBar> bars = series.bars;
            DailyBar lastBar = bars.get(bars.size() - 1);
            if (lastBar == null) {
                return;
            }
            // Bar dates may use dashes or slashes; removing both gives the yyyyMMdd form that
            // date2 uses, so the comparison ignores the separator.
            if (lastBar.date.replace("-", "").replace("/", "").equalsIgnoreCase(quote.date2)) {
                //是同一天
                lastBar.open = quote.open;
                lastBar.high = quote.high;
                lastBar.low = quote.low;
                lastBar.close = quote.close;
                lastBar.volume = quote.volume;
            } else {
                DailyBar otherBar = new DailyBar();
                otherBar.open = quote.open;
                otherBar.high = quote.high;
                otherBar.low = quote.low;
                otherBar.close = quote.close;
                otherBar.volume = quote.volume;
                // The appended bar's date is written as yyyy/MM/dd, cut from the eight-character
                // date2.
                otherBar.date = quote.date2.substring(0, 4) + "/" + quote.date2.substring(4, 6) + "/"
                        + quote.date2.substring(6);
                series.bars.add(otherBar);
            }
        }
    }

    /**
     * Asks the server whether the market is trading; the answer continues the flow selected by
     * tradeAction in onResponse.
     */
    public final void requestTradeTime() {
        RemoteApi.getInstance().checkTradeTime(false, this);
    }

    /**
     * Loads positions for the contest entry in matchId; onResponse continues the contest sell from
     * the returned holdings.
     */
    public final void requestMatchPositions() {
        RemoteApi.getInstance().getHold(matchId, false, this);
    }

    /**
     * Loads the user's contest entry; on success onResponse stores its id in matchId and, for a
     * pending contest sell, moves on to positions.
     */
    public final void requestRaceEntry() {
        RemoteApi.getInstance().getRaceEntry(false, this);
    }

    /**
     * Fetches the first page of news for this symbol.
     */
    public final void requestNews() {
        RemoteApi.getInstance().getNews(stock.symbol, 1, true, this);
    }

    /**
     * Requests the bar history; onResponse builds dailySeries, weeklySeries and weeklyKlines from
     * the board response.
     */
    public final void requestDayTicks() {
        RemoteApi.getInstance().getDayTicks(stock.symbol, null, 1500, false, this);
    }

    public final void requestMinuteTicks() {
        RemoteApi.getInstance().getMinuteTicks(stock.symbol, null, false, this);
    }

    @Override
    public void onRightClick() {
        openActivity(SearchActivity.class);
    }

    /**
     * Called from RefreshThread, not from the UI thread; onResponse then updates the header and
     * chains a minute-tick request.
     */
    public final void requestQuotes() {
        RemoteApi.getInstance().getQuotes(watchedCodes, false, this);
    }

    /**
     * Loads the user's simulated robot for default-mode sells; onResponse takes funds and the
     * sellable holding from it.
     */
    public final void requestRobot() {
        RemoteApi.getInstance().getSimulatedRobot(app.getUserInfo().userId, true, this);
    }

    public final void requestFinanceInfo() {
        RemoteApi.getInstance().getFinance(stock.symbol, true, this);
    }

    /**
     * Fetches the first page of comments for this symbol.
     */
    public final void requestComments() {
        RemoteApi.getInstance().getComments(stock.symbol, 1, 0, false, this);
    }

    /**
     * Highlights the chosen top tab and shows the matching pager page, toggling signal mode, the
     * VIP overlay and the similarity panel; an index outside 0 to 3 only changes the highlight.
     */
    public final void selectTabIndex(int index) {
        selectedTab = index;
        for (int tab = 0; tab < 4; tab++) {
            if (tab == index) {
                tabTexts[tab].setTextColor(ContextCompat.getColor(this, R.color.color_ticket_choose));
                tabViews[tab].setVisibility(View.VISIBLE);
            } else {
                tabTexts[tab].setTextColor(ContextCompat.getColor(this, R.color.color_font_second));
                tabViews[tab].setVisibility(View.INVISIBLE);
            }
        }

        if (index == 0) {
            viewPager.setCurrentItem(0);
        } else if (index == 1) {
            viewPager.setCurrentItem(1);
            // Tab 1 shows plain candles and never the VIP overlay; tab 2 reuses the same candle
            // page with signals, covered by the overlay unless seeBs is true.
            klineView.setNeuron(false);
            vipLayout.setVisibility(View.GONE);
            if (dailyChart) {
                similarLayout.setVisibility(View.VISIBLE);
                // Returns early so the last line, which hides the similarity panel, is skipped;
                // weekly candles fall through and hide it.
                return;
            }
        } else if (index == 2) {
            viewPager.setCurrentItem(1);
            klineView.setNeuron(true);
            if (seeBs) {
                vipLayout.setVisibility(View.GONE);
            } else {
                vipLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (index != 3) {
                return;
            }
            viewPager.setCurrentItem(2);
        }
        similarLayout.setVisibility(View.GONE);
    }

    /**
     * Turns the analyzer's points into the two chart series, four date labels and a symmetric
     * y-axis range, then hands the series to updateChart. The list must hold at least one point
     * because the first point's price is the base.
     */
    @SuppressLint("DefaultLocale")
    public final void fillChartPoints(ArrayList<TrendPoint> list) {
        gainPoints.clear();
        assetPoints.clear();
        xLabels.clear();
        // The stock line is percent change from the first point; prices 10 then 12 give 0 and 20.
        float startPrice = list.get(0).price;
        float maxRise = 0.0F;
        float minFall = 0.0F;
        for (int index = 0; index < list.size(); index++) {
            TrendPoint point = list.get(index);
            float gain = (point.price - startPrice) * 100.0F / startPrice;
            // The asset line is percent change from a fixed base of 100000; a rise of 115000 gives
            // 15.
            float assetGain = (point.rise - 100000.0F) * 100.0F / 100000.0F;
            // The branches keep maxRise as the largest of either line and minFall as the smallest;
            // both start at 0, so the range always includes zero.
            if (gain > assetGain) {
                if (maxRise < gain) {
                    maxRise = gain;
                }
                if (minFall > assetGain) {
                    minFall = assetGain;
                }
            } else if (gain < assetGain) {
                if (maxRise < assetGain) {
                    maxRise = assetGain;
                }
                if (minFall > gain) {
                    minFall = gain;
                }
            } else {
                if (maxRise < assetGain) {
                    maxRise = assetGain;
                }
                if (minFall > gain) {
                    minFall = gain;
                }
            }
            float x = index;
            gainPoints.add(new Entry(x, gain));
            assetPoints.add(new Entry(x, assetGain));
            xLabels.add(point.label);
        }
        // Labels at the start, one third, two thirds and the end; with 10 points the indexes are
        // 0, 3, 6 and 9.
        date1Text.setText(xLabels.get(0));
        date2Text.setText(xLabels.get((xLabels.size() - 1) / 3));
        date3Text.setText(xLabels.get((xLabels.size() - 1) * 2 / 3));
        date4Text.setText(xLabels.get(xLabels.size() - 1));
        // Returns an empty string for every x value, so the chart draws no x labels and the four
        // date texts serve as the axis labels.
        IAxisValueFormatter labelFormatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                float lastIndex = gainPoints.size() - 1;
                int position = value < lastIndex ? -1 : value == lastIndex ? 0 : 1;
                return "";
            }
        };
        lineChart.getXAxis().setValueFormatter(labelFormatter);
        if (gainPoints.size() != 0) {
            //设置y轴各距离
            int level;
            // Level is a third of the larger distance from zero, truncated; maxRise 40 and minFall
            // -10 give level 13.
            if (Math.abs(maxRise) > Math.abs(minFall)) {
                level = (int) (Math.abs(maxRise) / 3.0F);
            } else {
                level = (int) (Math.abs(minFall) / 3.0F);
            }
            // Level 13 falls in the below-20 bucket, so the step is 20; any level below 5 keeps
            // step 5 and any level of 300 or more gives 400.
            int riseStep = 5;
            if (level >= 5) {
                if (level < 10) {
                    riseStep = 10;
                } else if (level < 20) {
                    riseStep = 20;
                } else if (level < 30) {
                    riseStep = 30;
                } else if (level < 50) {
                    riseStep = 50;
                } else if (level < 80) {
                    riseStep = 80;
                } else if (level < 100) {
                    riseStep = 100;
                } else if (level < 150) {
                    riseStep = 150;
                } else if (level < 200) {
                    riseStep = 200;
                } else if (level < 300) {
                    riseStep = 300;
                } else {
                    riseStep = 400;
                }
            }
            // The axis spans three steps either side of zero, matching seven fixed labels; step 20
            // gives -60 to 60, step 5 gives -15 to 15.
            float height = riseStep * 3;
            lineChart.getAxisLeft().setAxisMaximum(Math.abs(height));
            lineChart.getAxisLeft().setAxisMinimum(-Math.abs(height));
            lineChart.getAxisLeft().setValueFormatter(new PercentAxisFormatter());
            lineChart.invalidate();
            lineChart.notifyDataSetChanged();
            updateChart(gainPoints, assetPoints);
        }
    }

    /**
     * Shows a small popup under the tapped tab offering daily or weekly candles; the choice
     * updates the tab text, the series shown and the similarity panel.
     */
    public final void showTimeMenu(View clickView) {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_menu_time, null);
        final PopupWindow popWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        view.findViewById(R.id.menu_copy_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dailyChart = true;
                tabTexts[1].setText("日K");
                applyTrendData(dailySeries);
                similarLayout.setVisibility(View.VISIBLE);
                popWindow.dismiss();
            }
        });
        view.findViewById(R.id.menu_forward_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dailyChart = false;
                tabTexts[1].setText("周K");
                // weeklyKlines are the per-week candles built in the bar-history response; they
                // become the weekly series only here, when the user picks weekly.
                weeklySeries.bars = weeklyKlines;
                applyTrendData(weeklySeries);
                similarLayout.setVisibility(View.GONE);
                popWindow.dismiss();
            }
        });
        popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Measuring with unspecified size gives the popup's natural width before it is shown,
        // which the centering below needs.
        view.measure(0, 0);
        int measuredWidth = view.getMeasuredWidth();
        //计算x坐标，菜单居中于点击的tab下方
        int[] location = new int[2];
        clickView.getLocationOnScreen(location);
        // x centers the menu under the tab: a tab at screen x 300 and width 200 with a 120-pixel
        // menu gives 300 + 100 - 60 = 340; y sits 26 dp below the tab's top.
        popWindow.showAtLocation(clickView, 0, location[0] + clickView.getWidth() / 2 - measuredWidth / 2,
                location[1] + DensityUtils.dpToPx(this, 26.0F));
    }

    /**
     * onCreate calls this once; a Thread object can only be started a single time, hence the
     * isAlive check and the lazy creation.
     */
    public final void startRefreshThread() {
        if (refreshThread == null) {
            refreshThread = new RefreshThread();
        }
        if (!refreshThread.isAlive()) {
            refreshThread.start();
        }
    }

    /**
     * Runs the profit analysis on series over statDays, redraws the chart, then writes each
     * percentage with sign and up, down or neutral color before refreshing the signal.
     */
    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    public final void updateProfitStats(BarSeries series) {
        profitCalculator.analyze(series, statDays);
        if (lineChart.getData() != null) {
            // Clearing the chart removes its data, so updateChart takes its build branch and
            // reapplies line style, animation and visible range.
            lineChart.clear();
        }
        fillChartPoints(profitCalculator.getPoints());

        // 统计收益率百分比
        periodRiseText.setText(String.format("%.2f", Float.valueOf(profitCalculator.getPeriod() * 100.0F)) + "%");
        nearRiseText.setText(String.format("%.2f", Float.valueOf(profitCalculator.getNearRise() * 100.0F)) + "%");

        // A ratio of 0.1234 prints as "+12.34%" in the up color; -0.05 keeps "-5.00%" in the down
        // color; exactly 0 prints "0.00%" in the half-white color.
        if (profitCalculator.getPeriod() > 0.0F) {
            periodRiseText.setTextColor(getResources().getColor(MarketConfig.upColor));
            periodRiseText.setText("+" + String.format("%.2f", Float.valueOf(profitCalculator.getPeriod() * 100.0F)) + "%");
            robotProfitText.setTextColor(getResources().getColor(MarketConfig.upColor));
            robotProfitText.setText("+" + String.format("%.2f", Float.valueOf(profitCalculator.getPeriod() * 100.0F)) + "%");
        } else if (profitCalculator.getPeriod() < 0.0F) {
            periodRiseText.setTextColor(getResources().getColor(MarketConfig.downColor));
            robotProfitText.setTextColor(getResources().getColor(MarketConfig.downColor));
            robotProfitText.setText("" + String.format("%.2f", Float.valueOf(profitCalculator.getPeriod() * 100.0F)) + "%");
        } else {
            periodRiseText.setTextColor(getResources().getColor(R.color.color_white_50));
            robotProfitText.setTextColor(getResources().getColor(R.color.color_white_50));
            robotProfitText.setText("" + String.format("%.2f", Float.valueOf(profitCalculator.getPeriod() * 100.0F)) + "%");
        }

        if (profitCalculator.getNearRise() > 0.0F) {
            nearRiseText.setTextColor(getResources().getColor(MarketConfig.upColor));
            nearRiseText.setText("+" + String.format("%.2f", Float.valueOf(profitCalculator.getNearRise() * 100.0F)) + "%");
        } else if (profitCalculator.getNearRise() < 0.0F) {
            nearRiseText.setTextColor(getResources().getColor(MarketConfig.downColor));
        } else {
            nearRiseText.setTextColor(getResources().getColor(R.color.color_white_50));
        }

        // The last, high and low rises follow the same pattern: ratio times 100 with two decimals,
        // "+" only for positive values, color by sign.
        if (profitCalculator.getLastRise() > 0.0F) {
            indexProfitText.setText("+" + String.format("%.2f", Float.valueOf(profitCalculator.getLastRise() * 100.0F)) + "%");
            indexProfitText.setTextColor(getResources().getColor(MarketConfig.upColor));
        } else if (profitCalculator.getLastRise() < 0.0F) {
            indexProfitText.setText(String.format("%.2f", Float.valueOf(profitCalculator.getLastRise() * 100.0F)) + "%");
            indexProfitText.setTextColor(getResources().getColor(MarketConfig.downColor));
        } else {
            indexProfitText.setText(String.format("%.2f", Float.valueOf(profitCalculator.getLastRise() * 100.0F)) + "%");
            indexProfitText.setTextColor(getResources().getColor(R.color.color_white_50));
        }

        if (profitCalculator.getNearRise() > 0.0F) {
            nearProfitText.setText("+" + String.format("%.2f", Float.valueOf(profitCalculator.getNearRise() * 100.0F)) + "%");
            nearProfitText.setTextColor(getResources().getColor(MarketConfig.upColor));
        } else if (profitCalculator.getNearRise() < 0.0F) {
            nearProfitText.setText(String.format("%.2f", Float.valueOf(profitCalculator.getNearRise() * 100.0F)) + "%");
            nearProfitText.setTextColor(getResources().getColor(MarketConfig.downColor));
        } else {
            nearProfitText.setText(String.format("%.2f", Float.valueOf(profitCalculator.getNearRise() * 100.0F)) + "%");
            nearProfitText.setTextColor(getResources().getColor(R.color.color_white_50));
        }

        if (profitCalculator.getHighRise() > 0.0F) {
            highProfitText.setText("+" + String.format("%.2f", Float.valueOf(profitCalculator.getHighRise() * 100.0F)) + "%");
            highProfitText.setTextColor(getResources().getColor(MarketConfig.upColor));
        } else if (profitCalculator.getHighRise() < 0.0F) {
            highProfitText.setText(String.format("%.2f", Float.valueOf(profitCalculator.getHighRise() * 100.0F)) + "%");
            highProfitText.setTextColor(getResources().getColor(MarketConfig.downColor));
        } else {
            highProfitText.setText(String.format("%.2f", Float.valueOf(profitCalculator.getHighRise() * 100.0F)) + "%");
            highProfitText.setTextColor(getResources().getColor(R.color.color_white_50));
        }

        if (profitCalculator.getLowRise() > 0.0F) {
            lowProfitText.setText("+" + String.format("%.2f", Float.valueOf(profitCalculator.getLowRise() * 100.0F)) + "%");
            lowProfitText.setTextColor(getResources().getColor(MarketConfig.upColor));
        } else if (profitCalculator.getLowRise() < 0.0F) {
            lowProfitText.setText(String.format("%.2f", Float.valueOf(profitCalculator.getLowRise() * 100.0F)) + "%");
            lowProfitText.setTextColor(getResources().getColor(MarketConfig.downColor));
        } else {
            lowProfitText.setText(String.format("%.2f", Float.valueOf(profitCalculator.getLowRise() * 100.0F)) + "%");
            lowProfitText.setTextColor(getResources().getColor(R.color.color_white_50));
        }

        // Runs after analyze so the signal reflects the trend flag of the series just analyzed.
        updateSignal();
    }

    /**
     * Applies a new quote to the header, order book, candle and minute views, or marks the stock
     * halted and stops early. It needs date2 as yyyyMMdd and time as HHmm, because both are cut by
     * fixed positions; "0935" shows as 09:35.
     */
    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    public final void updateQuote(StockQuote quote) {
        float lastVolume = stock.volume;
        float change = 0.0F;
        // The volume difference from the previous quote is what the weekly view merges in; it is 0
        // for the first quote, when the old volume is still 0.
        float volumeChange = lastVolume != 0.0F ? lastVolume - quote.volume : 0.0F;
        // The new quote becomes the screen's stock before any coloring, so getChangeColor compares
        // against this quote's previous close.
        stock = quote;
        String date = quote.date2.substring(0, 4) + "-" + quote.date2.substring(4, 6) + "-"
                + quote.date2.substring(6);
        String time = quote.time.substring(0, 2) + ":" + quote.time.substring(2);
        StockInfo info = stockInfo;
        // Halted when the stored stop date is after the quote's date and today is on or after the
        // stop date. The dates are compared as strings, so the rule depends on both formatters
        // producing the same fixed-width, year-first format.
        if (info != null && !StringUtils.isEmpty(info.stopDate)) {
            String suspendDate = DateUtils.formatDate(Long.valueOf(stockInfo.stopDate));
            String today = DateUtils.formatCalendar(Calendar.getInstance());
            if (suspendDate.compareTo(date) > 0 && today.compareTo(suspendDate) >= 0) {
                priceText.setText("停牌");
                suspended = true;
                return;
            }
            suspended = false;
        }
        // Minute chart bounds come from the previous close and the day's range; the candle view
        // then takes the quote as today's bar, or merges it into the current week.
        minuteView.setPriceBounds(quote.prevClose, quote.high, quote.low);
        if (dailyChart) {
            klineView.setRealtime(quote);
        } else {
            klineView.mergeRealtime(quote, volumeChange);
        }
        // Recomputed after the live bar changes so indicator lines include it.
        TrendIndicators.getInstance().calculate(klineView.getDataSource(), indicatorConfig);
        float close = quote.close;
        float prevClose = quote.prevClose;
        float diff = close - prevClose;
        // A close near zero means no trade yet: the displayed close falls back to the previous
        // close and change stays 0, so prevClose 10.00 with close 0 shows 10.00, 0.00 and 0.00%.
        if (close < 1e-05F) {
            quote.close = prevClose;
        } else {
            change = diff;
        }
        // prevClose 10.00 and close 10.35 give change 0.35 and percent 3.5, shown as "+0.35" and
        // "+3.50%".
        float percent = 100.0F * change / quote.prevClose;
        priceText.setText(String.format("%.2f", Float.valueOf(quote.close)));
        highText.setText(String.format("%.2f", Float.valueOf(quote.high)));
        lowText.setText(String.format("%.2f", Float.valueOf(quote.low)));
        openText.setText(String.format("%.2f", Float.valueOf(quote.open)));
        // Volume over 100 million shows in 亿, otherwise in 万: 250,000,000 shows "2.50亿" and
        // 5,000,000 shows "500.00万". Amount uses the same rule.
        float volumeWan = quote.volume / 10000.0F;
        float volumeYi = volumeWan / 10000.0F;
        if (volumeYi > 1.0F) {
            shareText.setText(String.format("%.2f", Float.valueOf(volumeYi)) + "亿");
        } else {
            shareText.setText(String.format("%.2f", Float.valueOf(volumeWan)) + "万");
        }
        float amountWan = quote.amount / 10000.0F;
        float amountYi = amountWan / 10000.0F;
        if (amountYi > 1.0F) {
            turnoverText.setText(String.format("%.2f", Float.valueOf(amountYi)) + "亿");
        } else {
            turnoverText.setText(String.format("%.2f", Float.valueOf(amountWan)) + "万");
        }
        prevCloseText.setText(String.format("%.2f", Float.valueOf(quote.prevClose)));
        if (quote.close > quote.prevClose) {
            valueText.setText("+" + String.format("%.2f", Float.valueOf(change)));
            gainText.setText("+" + String.format("%.2f", Float.valueOf(percent)) + "%");
        } else {
            valueText.setText(String.format("%.2f", Float.valueOf(change)));
            gainText.setText("" + String.format("%.2f", Float.valueOf(percent)) + "%");
        }
        priceText.setTextColor(getChangeColor(quote.close));
        valueText.setTextColor(getChangeColor(quote.close));
        gainText.setTextColor(getChangeColor(quote.close));
        openText.setTextColor(getChangeColor(quote.open));
        highText.setTextColor(getChangeColor(quote.high));
        lowText.setTextColor(getChangeColor(quote.low));
        // Zero or negative prices leave the level blank; colors compare each level with the
        // previous close, so a blank level gets the down color.
        for (int index = 0; index < quote.sellPrices.length; index++) {
            if (quote.sellPrices[index] > 0.0) {
                sellPriceTexts[index].setText(String.format("%.2f", Double.valueOf(quote.sellPrices[index])));
            } else {
                sellPriceTexts[index].setText("");
            }
        }
        sellPriceTexts[0].setTextColor(getChangeColor((float) quote.sellPrices[0]));
        sellPriceTexts[1].setTextColor(getChangeColor((float) quote.sellPrices[1]));
        sellPriceTexts[2].setTextColor(getChangeColor((float) quote.sellPrices[2]));
        sellPriceTexts[3].setTextColor(getChangeColor((float) quote.sellPrices[3]));
        sellPriceTexts[4].setTextColor(getChangeColor((float) quote.sellPrices[4]));
        for (int index = 0; index < quote.sellVolumes.length; index++) {
            // Over 10000 shows in 万 with two decimals, 12345 becoming "1.23万"; from 1 to 10000
            // shows whole units; 0 shows "-".
            if (quote.sellVolumes[index] > 10000.0) {
                sellVolumeTexts[index].setText(String.format("%.2f", Double.valueOf(quote.sellVolumes[index] / 10000.0)) + "万");
            } else if (quote.sellVolumes[index] > 0.0) {
                sellVolumeTexts[index].setText(String.format("%.0f", Double.valueOf(quote.sellVolumes[index])));
            } else {
                sellVolumeTexts[index].setText("-");
            }
            sellVolumeTexts[index].setTextColor(getResources().getColor(R.color.color_yellow));
        }
        for (int index = 0; index < quote.buyPrices.length; index++) {
            if (quote.buyPrices[index] > 0.0) {
                buyPriceTexts[index].setText(String.format("%.2f", Double.valueOf(quote.buyPrices[index])));
            } else {
                buyPriceTexts[index].setText("");
            }
        }
        buyPriceTexts[0].setTextColor(getChangeColor((float) quote.buyPrices[0]));
        buyPriceTexts[1].setTextColor(getChangeColor((float) quote.buyPrices[1]));
        buyPriceTexts[2].setTextColor(getChangeColor((float) quote.buyPrices[2]));
        buyPriceTexts[3].setTextColor(getChangeColor((float) quote.buyPrices[3]));
        buyPriceTexts[4].setTextColor(getChangeColor((float) quote.buyPrices[4]));
        for (int index = 0; index < quote.buyVolumes.length; index++) {
            if (quote.buyVolumes[index] > 10000.0) {
                buyVolumeTexts[index].setText(String.format("%.2f", Double.valueOf(quote.buyVolumes[index] / 10000.0)) + "万");
            } else if (quote.buyVolumes[index] > 0.0) {
                buyVolumeTexts[index].setText(String.format("%.0f", Double.valueOf(quote.buyVolumes[index])));
            } else {
                buyVolumeTexts[index].setText("-");
            }
            buyVolumeTexts[index].setTextColor(getResources().getColor(R.color.color_yellow));
        }
        // The subtitle shows the quote's own date and time, not the device time.
        setNavigationSubtitle(date + " " + time + " 更新");
        getSubtitleView().setTextColor(getResources().getColor(R.color.color_font_second));
    }

    /**
     * Default mode shows the normal action bar and the shared bottom view; contest mode shows the
     * contest buy and sell bar and hides the bottom view.
     */
    public final void updateTradeButtons() {
        if (isDefaultMode) {
            actionLayout.setVisibility(View.VISIBLE);
            matchLayout.setVisibility(View.GONE);
            getBottomView().setVisibility(View.VISIBLE);
        } else {
            actionLayout.setVisibility(View.GONE);
            matchLayout.setVisibility(View.VISIBLE);
            getBottomView().setVisibility(View.GONE);
        }
    }

    /**
     * Resets all four bottom tabs, then colors and underlines the one at index, which must be 0 to
     * 3.
     */
    public final void highlightBottomTab(int index) {
        for (int tab = 0; tab < 4; tab++) {
            bottomTabTexts[tab].setTextColor(ContextCompat.getColor(this, R.color.color_font_second));
            bottomTabViews[tab].setVisibility(View.INVISIBLE);
        }
        bottomTabTexts[index].setTextColor(ContextCompat.getColor(this, R.color.color_ticket_choose));
        bottomTabViews[index].setVisibility(View.VISIBLE);
    }

    /**
     * Progress above 12 disables matching and clears the candle highlight; progress 0 to 12 sets
     * chooseDays = 15 - progress, so 0 gives 15 candles and 12 gives 3, and the match button gets
     * one of two fixed background colors.
     */
    @SuppressLint("SetTextI18n")
    public final void applyChooseDays(int progress) {
        if (progress > 12) {
            chartDaysSet = false;
            klineView.setChooseDays(0);
            matchTxt.setBackgroundColor(-13026988);
            if (dayButtons[12].getVisibility() == View.VISIBLE) {
                dayButtons[12].setVisibility(View.INVISIBLE);
            }
        } else {
            chartDaysSet = true;
            matchTxt.setBackgroundColor(-12171656);
            chooseDays = 15 - progress;
            klineView.setChooseDays(chooseDays);
            klineView.setDrawYellow(false);
            highlightDayButton(progress);
        }
    }

    /**
     * Year choice 0, 1 or 2 sets 240, 480 or 720 bars and the labels; any other value keeps
     * statDays but still recomputes. The analysis always uses the daily series and needs more than
     * three bars.
     */
    public final void applyProfitYears(int years) {
        if (years == 0) {
            yearProfitText.setText("统计一年");
            periodText.setText("最近1年收益");
            statDays = 240;
        } else if (years == 1) {
            yearProfitText.setText("统计二年");
            periodText.setText("最近2年收益");
            statDays = 480;
        } else if (years == 2) {
            yearProfitText.setText("统计三年");
            periodText.setText("最近3年收益");
            statDays = 720;
        }
        if (dailySeries.bars.size() > 3) {
            updateProfitStats(dailySeries);
        }
    }

    /**
     * Compares a price with the stock's previous close: higher uses the up color, lower the down
     * color, equal plain white.
     */
    public final int getChangeColor(float amount) {
        float prevClose = stock.prevClose;
        if (amount > prevClose) {
            // 涨颜色
            return getResources().getColor(MarketConfig.upColor);
        } else if (amount < prevClose) {
            // 跌颜色
            return getResources().getColor(MarketConfig.downColor);
        } else {
            // 平颜色
            return getResources().getColor(R.color.color_white);
        }
    }

    /**
     * Shows series on the candle view: daily series get the live quote merged in first, then
     * indicators are computed, the view updated and, with more than three bars, the profit
     * analysis refreshed. A null or empty series shows a toast and clears the view.
     */
    public final void applyTrendData(BarSeries series) {
        System.out.println("^^^^^^^^^^^^^^^^^" + series.name + "^^^^" + series.code + "^^^^"
                + (series.bars == null ? 0 : series.bars.size()));
        ArrayList<DailyBar> bars = series.bars;
        if (bars != null && bars.size() > 0) {
            if (dailyChart) {
                mergeLatestBar(series, stock);
            }
            TrendIndicators.getInstance().calculate(series, indicatorConfig);
            klineView.setData(series, indicatorConfig);
            if (series.bars.size() > 3) {
                updateProfitStats(series);
            }
            refreshIndicatorButtons();
            return;
        }
        showToast("暂无相关K线");
        klineView.setData(null, indicatorConfig);
    }

    /**
     * Hides and dims every day label, then shows the chosen one in white and keeps label 0 visible
     * as the fixed start marker.
     */
    public final void highlightDayButton(int progress) {
        int unchosenColor = ContextCompat.getColor(this, R.color.color_white_50);
        int chosenColor = ContextCompat.getColor(this, R.color.color_white);
        for (int index = 0; index < 13; index++) {
            dayButtons[index].setTextColor(unchosenColor);
            dayButtons[index].setVisibility(View.INVISIBLE);
        }
        dayButtons[progress].setTextColor(chosenColor);
        dayButtons[progress].setVisibility(View.VISIBLE);
        dayButtons[0].setVisibility(View.VISIBLE);
    }

    /**
     * Every button is reset to the tip color first, then the ones whose tag equals either selected
     * slot turn highlighted, so at most two are highlighted.
     */
    public final void refreshIndicatorButtons() {
        for (Button indicator : indicatorButtons) {
            int index = (Integer) indicator.getTag();
            indicator.setTextColor(ContextCompat.getColor(this, R.color.color_font_tip));
            if (index == IndicatorConfig.pairIndices[0]) {
                indicator.setTextColor(ContextCompat.getColor(this, R.color.color_ticket_choose));
            }
            if (index == IndicatorConfig.pairIndices[1]) {
                indicator.setTextColor(ContextCompat.getColor(this, R.color.color_ticket_choose));
            }
        }
    }

    /**
     * Linear search of the minute table; a time not in it yields 0, the first slot.
     */
    public final int findTimeIndex(int time) {
        int length = TimeLevels.minutes.length;
        for (int index = 0; index < length; index++) {
            if (time == TimeLevels.minutes[index]) {
                return index;
            }
        }
        return 0;
    }

    /**
     * Request 256 with result 512 carries a year choice; 259 with 512 in contest mode closes this
     * screen and returns the contest id, keeping an existing matchId over the one returned; 500
     * restores the tab chosen in landscape.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 256 && resultCode == 512) {
            applyProfitYears(data.getIntExtra("result", 0));
        } else if (requestCode == 259 && resultCode == 512 && !isDefaultMode) {
            Intent result = new Intent();
            if (StringUtils.isEmpty(matchId)) {
                matchId = data.getStringExtra("matchId");
            }
            result.putExtra("matchId", matchId);
            finishWithResultIntent(512, result);
        }
        if (requestCode == 500) {
            // The landscape screen's tab index is stored in the static field and reapplied; the
            // current tab is the fallback when the extra is missing.
            selectTabIndex(selectedTab = data.getIntExtra("curIndex", selectedTab));
        }
    }

    /**
     * Reads permissions and the stock from the intent, normalizes the symbol, loads local records,
     * builds the views, starts polling and requests bar history. The order matters: stockInfo and
     * followManager are used while building views, and selectTabIndex needs the built views.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        app = (LazyApplication) getApplication();
        setContentView(R.layout.screen_realtime_portrait);
        // Users tagged "AI" see signals and the name regardless of intent extras; other users
        // default to hidden signals and a visible name.
        if (app.getUserInfo().tags.contains("AI")) {
            seeBs = true;
            seeName = true;
        } else {
            seeBs = getIntent().getBooleanExtra("seeBS", false);
            seeName = getIntent().getBooleanExtra("seeName", true);
        }
        stock = (StockQuote) getIntent().getSerializableExtra("stock");
        isDefaultMode = getIntent().getBooleanExtra("isDefault", true);
        // A leading "A" maps to the "sz" market prefix and "B" to "sh", so "A000001" becomes
        // "sz000001"; replace changes every matching letter, not just the first.
        if (stock.symbol.startsWith("A")) {
            stock.symbol = stock.symbol.replace("A", "sz");
        } else if (stock.symbol.startsWith("B")) {
            stock.symbol = stock.symbol.replace("B", "sh");
        }
        watchedCodes.add(stock.symbol);
        stockInfo = StockDao.getInstance(this).findByCode(stock.symbol);
        indicatorConfig = new IndicatorConfig(this);
        profitCalculator = new TrendAnalyzer();
        initNavigation();
        setNavigationSubtitle("");
        setRightIcon(R.mipmap.ic_search);
        chartTypeface = Typeface.createFromAsset(getAssets(), "fonts/DIN-Regular.otf");
        followManager = SelfStockDb.getInstance(this);
        StockInfo indexInfo = StockDao.getInstance(this).findByCode(stock.symbol);
        // A missing local record counts as not an index.
        isIndex = indexInfo != null && indexInfo.indexing.equals("0");
        initViews();
        // Polling starts before bar history loads, so quotes may update the header before candles
        // exist.
        startRefreshThread();
        requestDayTicks();
        selectTabIndex(selectedTab);
        highlightBottomTab(0);
        initTitle(seeName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets RefreshThread leave its loop; nothing interrupts its sleep.
        destroyed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Restarts polling, clears a pending trade, redraws both charts and reapplies the
     * permission-driven layout, then reloads the selected bottom list. When the name is hidden the
     * method returns before the list reload.
     */
    @Override
    public void onResume() {
        super.onResume();
        auctionClosed = false;
        tradePending = false;
        klineView.drawChart();
        minuteView.invalidate();
        updateSimilarVip();
        refreshIndicatorButtons();
        if (app.getUserInfo().tags.contains("AI")) {
            seeBs = true;
            seeName = true;
            vipLayout.setVisibility(View.GONE);
            navigateLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            updateTradeButtons();
            shareLayout.setVisibility(View.GONE);
            setNavigationTitle(stock.stockName + "(" + stock.symbol.substring(2) + ")");
        } else {
            // Symbols in app.getStringList() unlock signals for this stock only; otherwise the
            // overlay follows seeBs, but only when the signal tab is the current one.
            if (app.getStringList().contains(stock.symbol)) {
                seeBs = true;
                vipLayout.setVisibility(View.GONE);
            } else if (selectedTab == 2) {
                if (!seeBs) {
                    vipLayout.setVisibility(View.VISIBLE);
                } else {
                    vipLayout.setVisibility(View.GONE);
                }
            }
            if (!seeName) {
                navigateLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                shareLayout.setVisibility(View.VISIBLE);
                return;
            }
            navigateLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            updateTradeButtons();
            shareLayout.setVisibility(View.GONE);
        }
        if (selectedBottomTab == 0) {
            requestNews();
        } else if (selectedBottomTab == 1) {
            requestForecasts();
        } else if (selectedBottomTab == 2) {
            requestComments();
        } else if (selectedBottomTab == 3) {
            requestFinanceInfo();
        }
    }

    /**
     * Scans a list sorted by time2 and returns the entry with exactly time, or null once a later
     * time shows the slot is missing.
     */
    public final SignalInfo findMinuteData(ArrayList<SignalInfo> list, int time) {
        for (SignalInfo data : list) {
            int dataTime = data.time2;
            if (dataTime == time) {
                return data;
            }
            if (dataTime > time) {
                break;
            }
        }
        return null;
    }

    /**
     * One-time styling of the analysis chart: dashed horizontal grid, percent labels on the left
     * axis only, two fixed x labels, seven fixed y labels, and no touch, zoom, legend or
     * description.
     */
    public final void setupAnalysisChart() {
        //折线图
        lineChart.setNoDataText("正在加载分析数据...");
        lineChart.setExtraBottomOffset(0.0F);
        lineChart.getAxisLeft().setDrawGridLines(true);
        lineChart.getXAxis().setDrawGridLines(false);
        lineChart.getXAxis().setAxisLineColor(Color.TRANSPARENT);
        lineChart.getAxisLeft().setAxisLineColor(Color.TRANSPARENT);
        lineChart.getAxisLeft().enableGridDashedLine(5.0F, 5.0F, 1.0F);
        lineChart.setDrawBorders(false);
        //left轴上的百分号
        lineChart.getAxisLeft().setValueFormatter(new PercentAxisFormatter());
        lineChart.getAxisLeft().setTextColor(ColorTemplate.rgb("#B5B5B5"));
        lineChart.setScaleEnabled(false);

        //x轴
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart.getXAxis().setSpaceMax(0.0F);
        lineChart.getXAxis().setLabelCount(2, true);
        lineChart.getXAxis().setTextColor(ColorTemplate.rgb("#B5B5B5"));

        lineChart.getAxisLeft().setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        lineChart.getAxisLeft().setLabelCount(7, true);
        lineChart.getDescription().setEnabled(false);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.setDoubleTapToZoomEnabled(false);//禁止双击
        lineChart.getLegend().setEnabled(false);
        lineChart.setMaxVisibleValueCount(3);
        lineChart.setTouchEnabled(false);
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight highlight) {
            }

            @Override
            public void onNothingSelected() {
            }
        });
    }

    /**
     * Shows the text signal for unlocked users and an image placeholder for locked ones. Trend
     * flag -1 shows sell and -2 hold cash on the down background; 1 shows buy and 2 hold shares on
     * the up background; any other flag, or a locked user, keeps the default background.
     */
    public final void updateSignal() {
        boolean isAi = app.getUserInfo().tags.contains("AI");
        int background = R.drawable.shape_bg_signal;
        if (isAi || app.getStringList().contains(stock.symbol) || seeBs) {
            signalImg.setVisibility(View.GONE);
            signalText.setVisibility(View.VISIBLE);
            if (profitCalculator.getTrendFlag() == -1) {
                signalText.setText("卖出");
                background = MarketConfig.downBackground;
            } else if (profitCalculator.getTrendFlag() == -2) {
                signalText.setText("持币");
                background = MarketConfig.downBackground;
            } else if (profitCalculator.getTrendFlag() == 1) {
                signalText.setText("买入");
                background = MarketConfig.upBackground;
            } else if (profitCalculator.getTrendFlag() == 2) {
                signalText.setText("持股");
                background = MarketConfig.upBackground;
            } else {
                signalText.setText("无");
            }
        } else {
            signalImg.setVisibility(View.VISIBLE);
            signalText.setVisibility(View.GONE);
        }
        signalLayout.setBackgroundResource(background);
    }

    /**
     * More than two user tags shows the similarity controls; otherwise the payment prompt.
     */
    public final void updateSimilarVip() {
        if (app.getUserInfo().tags.size() > 2) {
            similarNoVipLayout.setVisibility(View.GONE);
            similarVipLayout.setVisibility(View.VISIBLE);
        } else {
            similarNoVipLayout.setVisibility(View.VISIBLE);
            similarVipLayout.setVisibility(View.GONE);
        }
    }

    public final void updateFollowButton() {
        if (followManager.exists(app.getUserInfo().userId, stock.symbol)) {
            followText.setText("已加自选");
            followIcon.setImageResource(R.mipmap.ic_follow_s);
        } else {
            followText.setText("添加自选");
            followIcon.setImageResource(R.mipmap.ic_follow);
        }
    }

    /**
     * A visible name sets the title from the symbol without its two-letter market prefix and loads
     * news; a hidden name shows the VIP title and hides navigation and actions behind the share
     * panel.
     */
    public final void initTitle(boolean showName) {
        if (showName) {
            setNavigationTitle(stock.stockName + "(" + stock.symbol.substring(2) + ")");
            requestNews();
        } else {
            setNavigationTitle("VIP服务(购买查看)");
            navigateLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            shareLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Single callback for every request this screen makes, dispatched on the request code; each
     * branch casts response to the type its request returns. Several branches continue a flow
     * started elsewhere, so tradeAction, pendingMatchSell, matchId and selectedBottomTab must be
     * set before the matching request is sent.
     */
    @Override
    public void onResponse(int requestCode, Response response) {
        // Shared by the robot and contest-position branches to record whether a sellable holding
        // was found.
        boolean found = false;
        String message;
        if (requestCode == 9003) {
            QuoteResponse quoteResponse = (QuoteResponse) response;
            if (quoteResponse.getCode() == 0) {
                // A quote missing from the map shows the stock as halted; the header is otherwise
                // left unchanged.
                if (quoteResponse.symbolMap.containsKey(stock.symbol)) {
                    StockQuote quote = quoteResponse.symbolMap.get(stock.symbol);
                    // Fills empty symbol and name from the current stock so later code and the
                    // title never see blanks.
                    if (StringUtils.isEmpty(quote.symbol)) {
                        quote.symbol = stock.symbol;
                    }
                    if (StringUtils.isEmpty(quote.stockName)) {
                        quote.stockName = stock.stockName;
                    }
                    //指数量*100
                    if (quote.symbol.equals("sh000001") || quote.symbol.equals("sh000016")) {
                        // Scaled before updateQuote so the header and the weekly merge both see
                        // the same volume.
                        quote.volume *= 100.0F;
                    }
                    updateQuote(quote);
                    // Sends the fresh best bid and ask to an open trade screen while a trade is in
                    // progress.
                    if (tradePending) {
                        Intent intent = new Intent();
                        intent.setAction("task_stock_price_update");
                        System.out.println("########传递买1价：" + quote.buyPrices[0] + "卖1价："
                                + quote.sellPrices[0]);
                        intent.putExtra("stockCode", quote.symbol);
                        intent.putExtra("buyPrice", quote.buyPrices[0]);
                        intent.putExtra("sellPrice", quote.sellPrices[0]);
                        sendBroadcast(intent);
                    }
                    if (Integer.parseInt(quote.time) == 1500) {
                        auctionClosed = true;
                    }
                } else {
                    priceText.setText("停牌");
                }
            }
            // Asked after every quote response, including failed ones, so the minute chart
            // refreshes on each poll.
            requestMinuteTicks();
        } else if (requestCode == 9001) {
            IndexBoardResponse boardResponse = (IndexBoardResponse) response;
            if (boardResponse.getCode() == 0) {
                // The primary board becomes the daily series and the secondary board the source
                // for weekly candles.
                dailySeries = boardResponse.primaryBoard;
                weeklySeries = boardResponse.secondaryBoard;
                ArrayList<DailyBar> bars = weeklySeries.bars;
                String lastDate = bars.get(bars.size() - 1).date.replace("-", "").replace("/", "");
                System.out.println("@@@@@@@@@@@@@" + !lastDate.equalsIgnoreCase(stock.date2));
                // When the last bar's date differs from the quote's date and the quote has one,
                // today's quote is added as a bar, with its timestamp parsed at a fixed intraday
                // time of the quote's date.
                if (!lastDate.equalsIgnoreCase(stock.date2) && !StringUtils.isEmpty(stock.date2)) {
                    //增加一条
                    DailyBar todayBar = new DailyBar();
                    todayBar.open = stock.open;
                    todayBar.high = stock.high;
                    todayBar.low = stock.low;
                    todayBar.close = stock.close;
                    todayBar.volume = stock.volume;
                    System.out.println("-----------" + stock.date2);
                    todayBar.timestamp = DateUtils.parseDateTime(stock.date2.substring(0, 4) + "-"
                            + stock.date2.substring(4, 6) + "-" + stock.date2.substring(6) + " 10:03").getTime();
                    todayBar.date = DateUtils.formatYearMonthDay(todayBar.timestamp);
                    weeklySeries.bars.add(todayBar);
                }
                // 按自然周分组，从最新一天往前遍历
                Calendar calendar = Calendar.getInstance();
                ArrayList<ArrayList<DailyBar>> weeks = new ArrayList<>();
                int lastWeek = -1;
                ArrayList<DailyBar> weekBars = null;
                boolean weekOpen = false;
                // Walks bars from newest to oldest, starting a new group whenever the week number
                // changes; a finished group is stored when the next week begins, or when a bar in
                // the same week is the oldest bar or falls on a Friday.
                for (int index = weeklySeries.bars.size() - 1; index >= 0; index--) {
                    DailyBar bar = weeklySeries.bars.get(index);
                    calendar.setTimeInMillis(bar.timestamp);
                    // 星期几（0 周日，1 周一 …… 5周五，6周六）
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                    int week = calendar.get(Calendar.WEEK_OF_YEAR);
                    if (lastWeek != week) {
                        if (weekOpen) {
                            weeks.add(weekBars);
                        }
                        weekBars = new ArrayList<>();
                        weekBars.add(bar);
                        lastWeek = week;
                        weekOpen = true;
                    } else {
                        weekBars.add(bar);
                        if (dayOfWeek == 5 || index == 0) {
                            weeks.add(weekBars);
                            weekOpen = false;
                        }
                    }
                }
                // 每周合并成一根周K
                weeklyKlines = new ArrayList<>();
                DailyBar weekBar = null;
                // Weeks were collected newest first, so walking them backwards makes weeklyKlines
                // oldest first; inside a week the walk also runs oldest to newest.
                for (int weekIndex = weeks.size() - 1; weekIndex >= 0; weekIndex--) {
                    ArrayList<DailyBar> days = weeks.get(weekIndex);
                    for (int dayIndex = days.size() - 1; dayIndex >= 0; dayIndex--) {
                        DailyBar day = days.get(dayIndex);
                        // The oldest day of a week gives the open; highs and lows widen over the
                        // rest; the newest day gives the close and the date. A week with one day
                        // takes everything from that day.
                        if (dayIndex == days.size() - 1) {
                            weekBar = new DailyBar();
                            weekBar.date = day.date;
                            weekBar.open = day.open;
                            weekBar.high = day.high;
                            weekBar.close = day.close;
                            weekBar.low = day.low;
                            weekBar.volume += day.volume;
                        } else {
                            weekBar.volume += day.volume;
                            if (weekBar.high < day.high) {
                                weekBar.high = day.high;
                            }
                            if (weekBar.low > day.low) {
                                weekBar.low = day.low;
                            }
                            if (dayIndex == 0) {
                                weekBar.date = day.date;
                                weekBar.close = day.close;
                            }
                        }
                    }
                    weeklyKlines.add(weekBar);
                }
                // Only the daily series is shown here; weekly candles wait until the user picks
                // them.
                applyTrendData(dailySeries);
            }
        } else if (requestCode == 9005) {
            TrendListResponse trendResponse = (TrendListResponse) response;
            if (trendResponse.getCode() == 0 && trendResponse.trendList.size() > 0) {
                SignalInfo latest = new SignalInfo();
                // The live quote becomes the last minute point, with weight equal to today's
                // volume minus the last tick's cumulative share.
                latest.time2 = Integer.parseInt(stock.time);
                latest.nominal = stock.close;
                float volume = stock.volume;
                ArrayList<SignalInfo> trendList = trendResponse.trendList;
                latest.weight = volume - trendList.get(trendList.size() - 1).share;
                trendResponse.trendList.add(latest);
                ArrayList<SignalInfo> minuteList = fillMinuteBars(trendResponse.trendList);
                minuteList.add(latest);
                minuteView.setMinuteData(minuteList);
            }
        } else if (requestCode == 9007) {
            ProtoMessage9007 newsResponse = (ProtoMessage9007) response;
            if (newsResponse.getCode() == 0) {
                normalItems.clear();
                for (NewsItem news : newsResponse.news) {
                    // Read news from the local store is flagged so the adapter can style it.
                    if (NewsReadDao.getInstance(this).isRead(app.getUserInfo().userId, news.newsId)) {
                        news.pinned = true;
                    }
                    normalItems.add(new ValueHolder(news));
                }
                // A response for a tab no longer shown only refreshes its cache.
                if (selectedBottomTab != 0) {
                    return;
                }
                // The footer is removed first; the method then returns if rows exist, otherwise
                // falls through to the empty-state footer below. A failed request reaches the same
                // footer.
                listAdapter.clearItems();
                listAdapter.addItems(normalItems);
                if (mainList.getFooterViewsCount() > 0) {
                    mainList.removeFooterView(emptyView);
                }
                if (listAdapter.getCount() != 0) {
                    return;
                }
            } else if (mainList.getFooterViewsCount() > 0) {
                mainList.removeFooterView(emptyView);
            }
            mainList.addFooterView(emptyView);
            emptyTip.setText("暂无相关资讯信息");
        } else if (requestCode == 6003) {
            ForecastResponse2 forecastResponse = (ForecastResponse2) response;
            if (forecastResponse.getCode() == 0) {
                forecastItems.clear();
                for (Forecast forecast : forecastResponse.forecasts) {
                    // A forecast whose symbol is in the local store gets that stock's name as its
                    // summary.
                    StockInfo info = StockDao.getInstance(this).findByCode(forecast.symbol);
                    if (info != null) {
                        forecast.summary = info.name;
                    }
                    forecastItems.add(new ValueHolder(forecast));
                }
                if (selectedBottomTab != 1) {
                    return;
                }
                listAdapter.clearItems();
                listAdapter.addItems(forecastItems);
                if (mainList.getFooterViewsCount() > 0) {
                    mainList.removeFooterView(emptyView);
                }
                if (listAdapter.getCount() != 0) {
                    return;
                }
            } else if (mainList.getFooterViewsCount() > 0) {
                mainList.removeFooterView(emptyView);
            }
            mainList.addFooterView(emptyView);
            emptyTip.setText("暂无相关预测信息");
        } else if (requestCode == 9009) {
            // Comments follow the same cache, tab check and footer rules as news.
            PagedListResponse commentResponse = (PagedListResponse) response;
            if (commentResponse.getCode() == 0) {
                replyItems.clear();
                for (Comment comment : commentResponse.pagedItems) {
                    replyItems.add(new ValueHolder(comment));
                }
                if (selectedBottomTab != 2) {
                    return;
                }
                listAdapter.clearItems();
                listAdapter.addItems(replyItems);
                if (mainList.getFooterViewsCount() > 0) {
                    mainList.removeFooterView(emptyView);
                }
                if (listAdapter.getCount() != 0) {
                    return;
                }
            } else if (mainList.getFooterViewsCount() > 0) {
                mainList.removeFooterView(emptyView);
            }
            mainList.addFooterView(emptyView);
            emptyTip.setText("暂无相关评论信息");
        } else if (requestCode == 9008) {
            AccountResponse accountResponse = (AccountResponse) response;
            if (accountResponse.getCode() == 0) {
                if (mainList.getFooterViewsCount() > 0) {
                    mainList.removeFooterView(emptyView);
                }
                // Success fills the financial table, which itself shows the empty footer when the
                // data lacks totals.
                fillFinancials(accountResponse.account);
                return;
            }
            financialView.setVisibility(View.GONE);
            if (mainList.getFooterViewsCount() > 0) {
                mainList.removeFooterView(emptyView);
            }
            mainList.addFooterView(emptyView);
            emptyTip.setText("暂无相关财务信息");
        } else if (requestCode == 5001) {
            ResultResponse collectResponse = (ResultResponse) response;
            if (collectResponse.getCode() == 0) {
                // The local follow record gets the current time as its sequence, then the button
                // is refreshed from the store.
                stock.sequence = String.valueOf(System.currentTimeMillis());
                followManager.insert(app.getUserInfo().userId, stock, "CN");
                updateFollowButton();
                message = "添加成功";
            } else {
                message = collectResponse.getMessage();
            }
            showToast(message);
        } else if (requestCode == 5002) {
            ResultResponse removeResponse = (ResultResponse) response;
            if (removeResponse.getCode() == 0) {
                followManager.delete(app.getUserInfo().userId, stock.symbol);
                updateFollowButton();
                message = "移除成功";
            } else {
                message = removeResponse.getMessage();
            }
            showToast(message);
        } else if (requestCode == 6021) {
            ResultResponse resultResponse = (ResultResponse) response;
            if (resultResponse.getCode() == 0) {
                openActivityForResultWithExtra(StockForecastReleaseActivity.class, "ticketEl", stock, 256);
                overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
                return;
            }
            showToast("发起预测失败：" + resultResponse.getMessage());
        } else if (requestCode == 6020) {
            StringResponse tradeTimeResponse = (StringResponse) response;
            if (tradeTimeResponse.getCode() != 0) {
                return;
            }
            // The text "1" means the market is trading; otherwise the message depends on
            // tradeAction, and any other action returns silently.
            if (!tradeTimeResponse.text.equals("1")) {
                if (tradeAction == 0) {
                    message = "当前不在交易时间，暂不能发布预测";
                } else if (tradeAction == 1) {
                    message = "当前不在交易时间，暂不能进行买入操作";
                } else if (tradeAction == 2) {
                    message = "当前不在交易时间，暂不能进行卖出操作";
                } else {
                    return;
                }
            } else if (tradeAction == 1) {
                // Repeats the limit-up test at trade time with the latest polled quote, since the
                // price may have moved since the tap.
                float change = (stock.close - stock.prevClose) * 100.0F / stock.prevClose;
                float limit = !stock.stockName.startsWith("*ST") && !stock.stockName.startsWith("ST") ? 9.95F : 4.95F;
                if (change > limit || stock.sellPrices[0] == 0.0) {
                    message = "该股已涨停，不能进行买入操作";
                } else if (Float.valueOf(app.getUserInfo().defaultScore) > 0.0F) {
                    pendingMatchSell = false;
                    requestRaceEntry();
                    tradePending = true;
                    Intent intent = new Intent(this, StockSimulationBuyActivity.class);
                    intent.putExtra("ticketEl", stock);
                    intent.putExtra("isDefault", isDefaultMode);
                    startActivityForResult(intent, 259);
                    overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
                    return;
                } else {
                    message = "可用资金余额不足";
                }
            } else if (tradeAction == 2) {
                float change = (stock.close - stock.prevClose) * 100.0F / stock.prevClose;
                // Limit-down uses -9.95, or -4.95 for "ST" and "*ST" names; prevClose 10.00 and
                // close 9.00 give -10.0, which blocks the sell, as does a zero first bid.
                float limit = !stock.stockName.startsWith("*ST") && !stock.stockName.startsWith("ST") ? -9.95F : -4.95F;
                if (!(change < limit) && stock.buyPrices[0] != 0.0) {
                    // Default mode checks robot holdings; contest mode loads the entry first and
                    // then its positions.
                    if (isDefaultMode) {
                        requestRobot();
                        return;
                    }
                    pendingMatchSell = true;
                    requestRaceEntry();
                    return;
                }
                message = "该股已跌停，不能进行卖出操作";
            } else {
                return;
            }
            showToast(message);
        } else if (requestCode == 10001) {
            ItemDetailResponse robotResponse = (ItemDetailResponse) response;
            if (robotResponse.getCode() != 0) {
                return;
            }
            UserInfo user = app.getUserInfo();
            Robot robot = robotResponse.detailRecord;
            // The robot's funds are copied into the user info, which later buy checks read.
            user.defaultScore = robot.funds;
            // 只有持有且非当天买入的股票才能卖出
            for (Holding item : robot.logs) {
                // A holding can be sold when its shares exceed the locked shares or its lock date
                // is not today; with several matches the last one is kept.
                if (item.symbol.equals(stock.symbol) && (item.shares > item.locks
                        || !DateUtils.formatDate(Long.valueOf(item.lockDate))
                        .equals(DateUtils.formatDate(System.currentTimeMillis())))) {
                    holding = item;
                    found = true;
                }
            }
            if (!found || StringUtils.isEmpty(holding.symbol)) {
                showToast("未持有该股或者您持有该股时间未隔天，暂不能卖出");
                return;
            }
            tradePending = true;
            Intent intent = new Intent(this, StockSimulationSellActivity.class);
            intent.putExtra("ticketEl", stock);
            intent.putExtra("isDefault", isDefaultMode);
            intent.putExtra("holdEl", holding);
            startActivityForResult(intent, 259);
            overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
        } else if (requestCode == 100200) {
            EntryResponse entryResponse = (EntryResponse) response;
            if (entryResponse.getCode() == 0) {
                // The entry id is kept for buys too, while only a pending contest sell moves on to
                // loading positions.
                matchId = entryResponse.entryId;
                if (pendingMatchSell) {
                    requestMatchPositions();
                }
            }
        } else if (requestCode == 100202) {
            ModelResponse positionResponse = (ModelResponse) response;
            if (positionResponse.getCode() == 0) {
                Position position = null;
                for (Position item : positionResponse.modelInfo.holdings) {
                    // Same sellability rule as the robot holdings, using quality, buy-lock quality
                    // and buy-lock date; the last match is kept.
                    if (item.stockCode.equals(stock.symbol) && (item.quality > item.buyLockQuality
                            || !DateUtils.formatDate(item.buyLockDate)
                            .equals(DateUtils.formatDate(System.currentTimeMillis())))) {
                        position = item;
                        found = true;
                    }
                }
                if (!found || StringUtils.isEmpty(position.stockCode)) {
                    showToast("未持有该股或者您持有该股时间未隔天，暂不能卖出");
                    return;
                }
                tradePending = true;
                Intent intent = new Intent(this, StockSimulationSellActivity.class);
                intent.putExtra("ticketEl", stock);
                intent.putExtra("isDefault", isDefaultMode);
                intent.putExtra("holdEl", position);
                startActivityForResult(intent, 259);
                overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
                return;
            }
            showToast(positionResponse.getMessage());
        }
    }

    /**
     * With existing data both series are replaced in place and the visible range is left as is;
     * otherwise two cubic lines are built, animated and limited to a visible range of 300, 600 or
     * 900 for 240, 480 or 720 days. The update path needs the chart's data to hold at least two
     * sets.
     */
    public final void updateChart(ArrayList<Entry> gainList, ArrayList<Entry> assetList) {
        if (lineChart.getData() != null && ((LineData) lineChart.getData()).getDataSetCount() > 0) {
            DataSet gainSet = (LineDataSet) ((LineData) lineChart.getData()).getDataSetByIndex(0);
            DataSet assetSet = (LineDataSet) ((LineData) lineChart.getData()).getDataSetByIndex(1);
            gainSet.setValues(gainList);
            assetSet.setValues(assetList);
            ((LineData) lineChart.getData()).notifyDataChanged();
            lineChart.notifyDataSetChanged();
        } else {
            LineDataSet gainSet = new LineDataSet(gainList, "");
            gainSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            gainSet.setDrawCircleHole(false);
            gainSet.setDrawCircles(false);
            gainSet.setDrawFilled(false);
            gainSet.setDrawValues(false);
            gainSet.setColor(ColorTemplate.rgb("#FF9A25"));
            gainSet.setLineWidth(1.1F);
            gainSet.setCircleRadius(3.6F);
            gainSet.setHighlightEnabled(false);
            LineDataSet assetSet = new LineDataSet(assetList, "");
            assetSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            assetSet.setDrawCircleHole(false);
            assetSet.setDrawCircles(false);
            assetSet.setDrawFilled(false);
            assetSet.setDrawValues(false);
            assetSet.setColor(ColorTemplate.rgb("#8657FF"));
            assetSet.setLineWidth(1.1F);
            assetSet.setCircleRadius(3.6F);
            assetSet.setHighlightEnabled(false);
            LineData lineData = new LineData(gainSet, assetSet);
            lineData.setValueTypeface(chartTypeface);
            lineData.setValueTextSize(8.0F);
            lineChart.setData(lineData);
            ((LineData) lineChart.getData()).notifyDataChanged();
            lineChart.notifyDataSetChanged();
            lineChart.animateY(1400, Easing.EasingOption.EaseInOutQuart);
            float range;
            if (statDays == 240) {
                range = 300.0F;
            } else if (statDays == 480) {
                range = 600.0F;
            } else {
                // A statDays other than the three known values returns before any range limit is
                // applied.
                if (statDays != 720) {
                    return;
                }
                range = 900.0F;
            }
            lineChart.setVisibleXRangeMaximum(range);
        }
    }

    /**
     * Empty totals are treated as no data: the table is hidden and the empty-state footer shown.
     * Otherwise each value is shown with its unit, and the market date appears only when it has
     * exactly eight characters, yyyyMMdd written as yyyy-MM-dd.
     */
    @SuppressLint("SetTextI18n")
    public final void fillFinancials(FinancialIndicators quote) {
        if (!StringUtils.isEmpty(quote.totals)) {
            financialView.setVisibility(View.VISIBLE);
            totalsText.setText(quote.totals + "亿");
            totalAssetsText.setText(quote.totalAssets + "万");
            liquidAssetsText.setText(quote.liquidAssets + "万");
            fixedAssetsText.setText(quote.fixedAssets + "万");
            outstandingText.setText(quote.outstanding + "亿");
            peText.setText("" + quote.pe);
            pbText.setText("" + quote.pb);
            espText.setText("" + quote.esp);
            bvpsText.setText("" + quote.bvps);
            reservedText.setText("" + quote.reserved);
            reservedPerShareText.setText("" + quote.reservedPerShare);
            gprText.setText(quote.gpr + "%");
            nprText.setText(quote.npr + "%");
            revText.setText(quote.rev + "%");
            profitText.setText(quote.profit + "%");
            perUndpText.setText("" + quote.perundp);
            undpText.setText(quote.undp + "万");
            industryText.setText("" + quote.industry);
            areaText.setText("" + quote.area);
            if (!StringUtils.isEmpty(quote.timeToMarket) && quote.timeToMarket.length() == 8) {
                String date = quote.timeToMarket.substring(0, 4) + "-" + quote.timeToMarket.substring(4, 6) + "-"
                        + quote.timeToMarket.substring(6);
                timeToMarketText.setText(date);
            }
            holdersText.setText(quote.holders + "人");
        } else {
            financialView.setVisibility(View.GONE);
            if (mainList.getFooterViewsCount() > 0) {
                mainList.removeFooterView(emptyView);
            }
            mainList.addFooterView(emptyView);
            emptyTip.setText("暂无相关财务信息");
        }
    }

    /**
     * The server call comes first; the local follow record is written only after success.
     */
    public final void requestAddSelf() {
        RemoteApi.getInstance().addUserStock(stock.symbol, "CN", true, this);
    }

    public final void requestRemoveSelf() {
        RemoteApi.getInstance().removeUserStock(stock.symbol, true, this);
    }

    /**
     * Fetches the first page of forecasts for this symbol.
     */
    public final void requestForecasts() {
        RemoteApi.getInstance().getForecastList("", stock.symbol, 1, true, this);
    }

    /**
     * Formats left-axis values with grouping and one decimal followed by a percent sign: 12.34
     * gives "12.3%", 1500 gives "1,500.0%".
     */
    public class PercentAxisFormatter implements IAxisValueFormatter {
        public DecimalFormat format = new DecimalFormat("###,###,###,##0.0");

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return format.format(value) + "%";
        }
    }

    // 每5秒刷新一次行情，收盘后停止
    public class RefreshThread extends Thread {
        public RefreshThread() {
        }

        /**
         * Each loop requests quotes unless the market has closed, then sleeps 5000 ms. Exceptions
         * from the request are printed and the loop continues; only destroyed ends it.
         */
        @Override
        public synchronized void run() {
            while (!destroyed) {
                try {
                    if (!auctionClosed) {
                        requestQuotes();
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
}
