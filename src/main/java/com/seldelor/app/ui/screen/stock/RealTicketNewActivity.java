/*
 * Shows the quote page for one stock and keeps it up to date. The page has a header with the
 * latest price figures, a centre pager and a bottom tab strip whose content fills one ListView.
 * The centre pager holds the intraday minute chart, a day/week K-line with indicator buttons, and
 * AI signal statistics with a two-line profit chart. The bottom tabs show news, forecasts,
 * same-sector stocks or a financial table. Every request goes through ConnectionManager with this
 * activity as the listener. onNetworkAction branches on the numeric command, casts the reply to
 * its response type and fills views or per-tab caches. A background thread asks for a fresh quote
 * every 5 seconds while the page is not paused, and each quote reply then triggers a minute-data
 * request.
 */
package com.seldelor.app.ui.screen.stock;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.ui.adapter.GeneralPagerAdapter;
import com.telvavan.app.lib.ui.view.UnScrollViewPager;
import com.telvavan.app.lib.utils.DateUtil;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteSelfAIStockObject;
import com.seldelor.app.dbase.sqlite.SqliteSelfStockObject;
import com.seldelor.app.elements.CouponElement;
import com.seldelor.app.elements.FinancialElement;
import com.seldelor.app.elements.ForecastElement;
import com.seldelor.app.elements.MinuteElement;
import com.seldelor.app.elements.NewsElement;
import com.seldelor.app.elements.ObjectTag;
import com.seldelor.app.elements.RiseRateElement;
import com.seldelor.app.elements.TicketElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.FinancialInfoResponse;
import com.seldelor.app.response.PlateStockListResponse;
import com.seldelor.app.response.PowerAIStockResponse;
import com.seldelor.app.response.ResultStatusResponse;
import com.seldelor.app.response.RiseRateListResponse;
import com.seldelor.app.response.StockForecastListResponse;
import com.seldelor.app.response.StockInfoListResponse;
import com.seldelor.app.response.StockKlineResponse;
import com.seldelor.app.response.StockMinuteResponse;
import com.seldelor.app.response.StockNewsResponse;
import com.seldelor.app.response.StockRecommendResponse;
import com.seldelor.app.stock.AnalyzeManager;
import com.seldelor.app.stock.SMapRequest;
import com.seldelor.app.stock.StockConst;
import com.seldelor.app.stock.StockHisDayData;
import com.seldelor.app.ui.adapters.RealTimeNewsListAdapter;
import com.seldelor.app.ui.html.WebViewActivity;
import com.seldelor.app.ui.screen.user.SearchActivity;
import com.seldelor.app.ui.view.klinewhite.KlineView;
import com.seldelor.app.ui.view.klinewhite.MinuteView;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Relies on LazyNavigationActivity for the head bar, inflate, the startActivity shortcuts and
 * showToast. Replies to the ConnectionManager requests made here come back through the
 * onNetworkAction override further down.
 */
public class RealTicketNewActivity extends LazyNavigationActivity {

    /**
     * Supplies the signed-in user's userId, used as the key for both local SQLite tables, and the
     * coupon list that the AI purchase flow reads and shrinks.
     */
    private LazyApplication mApp;
    private ListView listView;
    private TextView tvNormal,tvValue,tvGain,tvHigh,tvLow,tvOpen,tvShare,tvPrclose,tvTurnover;
    /**
     * The three arrays below are indexed by centre tab number 0 to 3. changeCenterUI recolours the
     * label and shows the underline of exactly one of them.
     */
    private LinearLayout centerLayout[] = new LinearLayout[4];
    private TextView centerTxt[] =  new TextView[4];
    private View centerView[] =  new View[4];
    private MinuteView minuteView;
    private KlineView klineView;
    /**
     * Holds the stock being shown. After onCreate its code carries a one-letter prefix.
     * updatePrice replaces the whole object with each fresh quote, so later requests and inserts
     * use the most recent element.
     */
    private TicketElement ticketEl;
    private RealTimeNewsListAdapter newsAdapter;
    /**
     * Both flags are written on the UI thread and read by the SynchThread loop, which is why they
     * are volatile. pause skips a poll; exit ends the loop.
     */
    private volatile boolean exit,pause;
    private SynchThread synchThread;
    /**
     * Local table of the user's self-selected stocks. confirmExist on userId and prefixed code
     * drives the add/remove toggle and its label.
     */
    private SqliteSelfStockObject sqliteObject;
    /**
     * Local table of stocks whose AI signals the user has bought. An entry here lets the AI button
     * skip the purchase popup.
     */
    private SqliteSelfAIStockObject sqliteObject1;
    private ImageView userStockImg;
    private TextView userStockTxt;
    /**
     * Carries the indicator selection: indexs[0] for the main chart and indexs[1] for the sub
     * chart. AnalyzeManager and klineView both read it, so it must be updated before either of
     * them is called.
     */
    private SMapRequest mTask;
    /**
     * Shown as a list footer when a tab has no rows. Every handler removes it before adding it
     * again, so the footer never appears twice.
     */
    private View emptyFooter;
    private TextView emptyTip;
    private Typeface mTf;
    /**
     * Stays null until showConfirmRelease runs. The purchase reply dismisses it, and that is only
     * reachable from the button inside it.
     */
    private PopupWindow popupWindow;
    /**
     * Cached daily K-line data from the K-line reply. While it is null, tapping the day tab sends
     * a request; otherwise the cached data is re-analysed and shown.
     */
    public StockHisDayData stock_day;
    /**
     * Cached weekly K-line data, handled the same way by the week tab.
     */
    public StockHisDayData stock_week;
    /**
     * Shows the AI rise-rate and profit-rate curves on centre page 3. It is configured once in
     * initLineChart and filled by setLineChartData.
     */
    private LineChart lineChart;

    /**
     * Labels on the AI page. The "0%" text of tvYearProfitRate doubles as the marker that the
     * rise-rate data has not been loaded yet.
     */
    private TextView tvSignalCount,tvProfitCount,tvYearProfitRate,tvLastProfitRate;

    /**
     * The three arrays below are indexed by bottom tab number 0 to 3, matching currIndex.
     */
    private LinearLayout bottomLayout[] = new LinearLayout[4];
    private TextView bottomTxt[] =  new TextView[4];
    private View bottomView[] =  new View[4];
    /**
     * The selected bottom tab. Reply handlers refill the list only when this still matches their
     * tab. Item clicks use it to decide how to read the tapped row.
     */
    private int currIndex = 0;
    /**
     * Per-tab row caches for news, forecasts and sector stocks. Switching tabs shows the cache and
     * only sends a request when the cache is empty.
     */
    private ArrayList<ObjectTag> newsArr = new ArrayList<>();
    private ArrayList<ObjectTag> forestArr = new ArrayList<>();
    private ArrayList<ObjectTag> plateArr = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before anything calls findViewById, which registerComponent does
        // below.
        super.onCreate(savedInstanceState);
        mApp = (LazyApplication) getApplication();
        setContentView(R.layout.screen_real_ticket_new);
        // The launching Intent must carry a TicketElement under "ticket". Every later step reads
        // its code and name.
        ticketEl = (TicketElement) getIntent().getSerializableExtra("ticket");
        // Only bare six-digit codes get a prefix. For example "600000" becomes "B600000" and
        // "000001" becomes "A000001". Codes of any other length are taken to be prefixed already
        // and are used as they stand.
        if (ticketEl.code.length() == 6) {
            if(ticketEl.code.startsWith("6")){
                ticketEl.code = "B" + ticketEl.code;
            }else{
                ticketEl.code = "A" + ticketEl.code;
            }
        }
        mTask = new SMapRequest(this);
        registerHeadComponent();
        // substring(1) drops the one-letter prefix, so "B600000" shows as 600000 in the title.
        setHeadTitle(ticketEl.name + "(" + ticketEl.code.substring(1) + ")");
        setSubTitle(DateUtil.getDateTimeFromMillisecond(System.currentTimeMillis()));
        setRighImage(R.mipmap.search_ic);
        // The typeface is applied to the line chart's value text when the chart data is first
        // created.
        mTf = Typeface.createFromAsset(getAssets(),"OpenSans-Regular.ttf");

        // Both database objects must exist before registerComponent, because initUserStockUI
        // inside it queries sqliteObject.
        sqliteObject = SqliteSelfStockObject.getInstance(this);
        sqliteObject1 = SqliteSelfAIStockObject.getInstance(this);
        registerComponent();
    }
    @Override
    protected void onRightAction() {
        // The right-hand head image set above opens the stock search screen.
        startActivity(SearchActivity.class);
    }
    /**
     * Builds the list header with all tabs and pages and wires every click. It then selects tab 0
     * in both strips, starts polling, and requests the daily K-line and the news.
     */
    private void registerComponent() {
        listView = (ListView) findViewById(R.id.list_main);
        userStockImg = (ImageView) findViewById(R.id.ticket_stock_new_user_stock_img);
        userStockTxt = (TextView) findViewById(R.id.ticket_stock_new_user_stock_txt);
        findViewById(R.id.ticket_stock_new_ai_stock_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到AI选股（横屏），未购买时弹出购买框
                if(sqliteObject1.confirmExist(mApp.getUserElement().userId, ticketEl.code)){
                    Intent intent = new Intent(RealTicketNewActivity.this, RealTicketLandscapeActivity2.class);
                    intent.putExtra("ticket", ticketEl);
                    intent.putExtra("robot", true);
                    intent.putExtra("hasAIStockPower", true);
                    startActivity(intent);
                }else {
                    showConfirmRelease();
                }
            }
        });
        findViewById(R.id.ticket_stock_new_release_forecast_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发布预测
                    Intent intent = new Intent(RealTicketNewActivity.this,StockForecastReleaseActivity.class);
                    intent.putExtra("ticket", ticketEl);
                    // Hands over whatever K-line data the view currently holds. It is the daily or
                    // weekly set, depending on which was shown last.
                    intent.putExtra("stock", klineView.getDataSource());
                    // Request code 256 is matched in onActivityResult, which reloads the forecast
                    // list when the result code is 512.
                    startActivityForResult(intent, 256);
            }
        });
        findViewById(R.id.ticket_stock_new_reply_stock_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    startActivity(RealTicketReplyActivity.class, "ticket", ticketEl);
            }
        });
        findViewById(R.id.ticket_stock_new_user_stock_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //加入或删除自选
                if (sqliteObject.confirmExist(mApp.getUserElement().userId, ticketEl.code)) {
                    ConnectionManager.getInstance().requestDeleteSelfStock(ticketEl.code, true, RealTicketNewActivity.this);
                } else {
                    onAddSelfAction();
                }
            }
        });
        // Everything above the list rows lives in this view, which becomes the ListView header. As
        // a result, list positions are offset by one from adapter positions.
        View headView = inflate(R.layout.list_head_real_ticket_new);

        tvNormal = (TextView) headView.findViewById(R.id.tv_normal);
        tvValue = (TextView) headView.findViewById(R.id.tv_value);
        tvGain = (TextView) headView.findViewById(R.id.tv_gain);
        tvHigh = (TextView) headView.findViewById(R.id.tv_high);
        tvLow = (TextView) headView.findViewById(R.id.tv_low);
        tvOpen = (TextView) headView.findViewById(R.id.tv_open);
        tvShare = (TextView) headView.findViewById(R.id.tv_share);
        tvPrclose = (TextView) headView.findViewById(R.id.tv_prclose);
        tvTurnover = (TextView) headView.findViewById(R.id.tv_turnover);
        centerLayout[0] = (LinearLayout) headView.findViewById(R.id.ticket_stock_new_center_one_layout);
        centerLayout[0].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeCenterUI(0);
                // Centre tab 0 maps to pager page 0, the minute chart.
                viewPageCenter.setCurrentItem(0);
            }
        });
        centerTxt[0] = (TextView) headView.findViewById(R.id.ticket_stock_new_center_one_txt);
        centerView[0] = (View) headView.findViewById(R.id.ticket_stock_new_center_one_view);

        centerLayout[1] = (LinearLayout) headView.findViewById(R.id.ticket_stock_new_center_two_layout);
        centerLayout[1].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeCenterUI(1);
                // The day and week tabs share pager page 1 and the same klineView. The tab only
                // decides which data set is loaded into it.
                viewPageCenter.setCurrentItem(1);
                if (stock_day == null) {
                    requestRealKline();
                } else {
                    // The cached data is analysed again because the indicator selection in mTask
                    // may have changed while the other period was on screen.
                    AnalyzeManager.getInstance().analyzeIndex(stock_day, mTask);
                    klineView.setDataSource(mTask, stock_day);
                }
            }
        });
        centerTxt[1] = (TextView) headView.findViewById(R.id.ticket_stock_new_center_two_txt);
        centerView[1] = (View) headView.findViewById(R.id.ticket_stock_new_center_two_view);

        centerLayout[2] = (LinearLayout) headView.findViewById(R.id.ticket_stock_new_center_three_layout);
        centerLayout[2].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeCenterUI(2);
                // Tab 2 also uses page 1. The centre tab numbers 0 to 3 map to pages 0, 1, 1 and
                // 2.
                viewPageCenter.setCurrentItem(1);
                if (stock_week == null) {
                    requestKLineOfWeek();
                } else {
                    AnalyzeManager.getInstance().analyzeIndex(stock_week, mTask);
                    klineView.setDataSource(mTask, stock_week);
                }
            }
        });

        centerTxt[2] = (TextView) headView.findViewById(R.id.ticket_stock_new_center_three_txt);
        centerView[2] = (View) headView.findViewById(R.id.ticket_stock_new_center_three_view);

        centerLayout[3] = (LinearLayout) headView.findViewById(R.id.ticket_stock_new_center_four_layout);
        centerLayout[3].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeCenterUI(3);
                viewPageCenter.setCurrentItem(2);

                // The request runs only while the label still reads exactly "0%". Once
                // initRiseRateData fills it, the text carries one decimal place (for example
                // "0.0%"), so later taps do not reload.
                if (tvYearProfitRate.getText().toString().equals("0%")){
                    requestRiseRateByDay();

                }
            }
        });

        centerTxt[3] = (TextView) headView.findViewById(R.id.ticket_stock_new_center_four_txt);
        centerView[3] = (View) headView.findViewById(R.id.ticket_stock_new_center_four_view);

        viewPageCenter = (UnScrollViewPager) headView.findViewById(R.id.view_pager_center);
        GeneralPagerAdapter adapterCenter = new GeneralPagerAdapter();

        View centerPage1 = inflate(R.layout.page_ticket_new_minute);
        minuteView = (MinuteView) centerPage1.findViewById(R.id.minute_view);
        adapterCenter.addView(centerPage1);

        View centerPage2 = inflate(R.layout.page_ticket_new_kline);
        klineView = (KlineView) centerPage2.findViewById(R.id.kline_view);
        registerKlineScreen(centerPage2);
        adapterCenter.addView(centerPage2);

        View centerPage3 = inflate(R.layout.page_ticket_new_ai_stock);
        tvSignalCount = (TextView) centerPage3.findViewById(R.id.ticket_stock_new_signal_count);//历史信号次数
        tvProfitCount = (TextView) centerPage3.findViewById(R.id.ticket_stock_new_profit_count);//盈利次数信号
        tvYearProfitRate = (TextView) centerPage3.findViewById(R.id.ticket_stock_new_year_profit_rate);//年化收益
        tvLastProfitRate = (TextView) centerPage3.findViewById(R.id.ticket_stock_new_last_profit_rate);//近期收益
        lineChart = (LineChart) centerPage3.findViewById(R.id.ticket_stock_new_lineChart);//股票收益曲线

        adapterCenter.addView(centerPage3);

        viewPageCenter.setAdapter(adapterCenter);

        bottomLayout[0] = (LinearLayout) headView.findViewById(R.id.ticket_stock_new_bottom_one_layout);
        bottomLayout[0].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // currIndex is set first so that a reply arriving after this click sees the new
                // tab.
                currIndex = 0;
                changeBottomUI(0);
                plateInfoView.setVisibility(View.GONE);
                financialView.setVisibility(View.GONE);

                // The cached rows replace whatever another tab left in the adapter. An empty cache
                // sends a request, and its reply refills the list if this tab is still selected.
                newsAdapter.clear();
                newsAdapter.addItems(newsArr);
                if (newsArr.size() == 0) {
                    requestRealTimeNews();
                } else {
                    // Clears an empty-tip footer that another tab may have left behind.
                    listView.removeFooterView(emptyFooter);
                }
            }
        });
        bottomTxt[0] = (TextView) headView.findViewById(R.id.ticket_stock_new_bottom_one_txt);
        bottomView[0] = (View) headView.findViewById(R.id.ticket_stock_new_bottom_one_view);

        bottomLayout[1] = (LinearLayout) headView.findViewById(R.id.ticket_stock_new_bottom_two_layout);
        bottomLayout[1].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currIndex = 1;
                changeBottomUI(1);
                plateInfoView.setVisibility(View.GONE);
                financialView.setVisibility(View.GONE);
                newsAdapter.clear();
                newsAdapter.addItems(forestArr);
                if (forestArr.size() == 0) {
                    // Loads the forecast list, the same request that onActivityResult sends after
                    // a forecast is released.
                    onOtherForecastAction();
                } else {
                    listView.removeFooterView(emptyFooter);
                }
            }
        });

        bottomTxt[1] = (TextView) headView.findViewById(R.id.ticket_stock_new_bottom_two_txt);
        bottomView[1] = (View) headView.findViewById(R.id.ticket_stock_new_bottom_two_view);

        bottomLayout[2] = (LinearLayout) headView.findViewById(R.id.ticket_stock_new_bottom_three_layout);
        bottomLayout[2].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currIndex = 2;
                changeBottomUI(2);
                // The sector tab is the only one that shows the industry name strip above the
                // rows.
                plateInfoView.setVisibility(View.VISIBLE);
                financialView.setVisibility(View.GONE);
                newsAdapter.clear();
                newsAdapter.addItems(plateArr);
                if (plateArr.size() == 0) {
                    requestListOfPlateStock();
                } else {
                    listView.removeFooterView(emptyFooter);
                }
            }
        });
        bottomTxt[2] = (TextView) headView.findViewById(R.id.ticket_stock_new_bottom_three_txt);
        bottomView[2] = (View) headView.findViewById(R.id.ticket_stock_new_bottom_three_view);

        bottomLayout[3] = (LinearLayout) headView.findViewById(R.id.ticket_stock_new_bottom_four_layout);
        bottomLayout[3].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currIndex = 3;
                changeBottomUI(3);
                plateInfoView.setVisibility(View.GONE);
                financialView.setVisibility(View.VISIBLE);
                newsAdapter.clear();
                // The financial tab shows its data in financialView rather than in list rows. It
                // empties the list and asks for the figures again on every click.
                listView.removeFooterView(emptyFooter);
                requestStockFinancialInfo();
            }
        });

        bottomTxt[3] = (TextView) headView.findViewById(R.id.ticket_stock_new_bottom_four_txt);
        bottomView[3] = (View) headView.findViewById(R.id.ticket_stock_new_bottom_four_view);

        // These views live in the header and are filled by loadStockFinancial and by the sector
        // reply.
        plateInfoView = headView.findViewById(R.id.plate_info_view);
        financialView = headView.findViewById(R.id.financial_info_view);
        industryNameTxt = (TextView) headView.findViewById(R.id.industry_name);
        totalsTxt=(TextView) headView.findViewById(R.id.financial_info_totals);
        totalAssetsTxt=(TextView) headView.findViewById(R.id.financial_info_totalAssets);
        liquidAssetsTxt=(TextView) headView.findViewById(R.id.financial_info_liquidAssets);
        fixedAssetsTxt=(TextView) headView.findViewById(R.id.financial_info_fixedAssets);
        outstandingTxt=(TextView) headView.findViewById(R.id.financial_info_outstanding);
        peTxt=(TextView) headView.findViewById(R.id.financial_info_pe);
        pbTxt=(TextView) headView.findViewById(R.id.financial_info_pb);
        espTxt=(TextView) headView.findViewById(R.id.financial_info_esp);
        bvpsTxt=(TextView) headView.findViewById(R.id.financial_info_bvps);
        reservedTxt=(TextView) headView.findViewById(R.id.financial_info_reserved);
        reservedPerShareTxt=(TextView) headView.findViewById(R.id.financial_info_reservedPerShare);
        gprTxt=(TextView) headView.findViewById(R.id.financial_info_gpr);
        nprTxt=(TextView) headView.findViewById(R.id.financial_info_npr);
        revTxt=(TextView) headView.findViewById(R.id.financial_info_rev);
        profitTxt=(TextView) headView.findViewById(R.id.financial_info_profit);
        perundpTxt=(TextView) headView.findViewById(R.id.financial_info_perundp);
        undpTxt=(TextView) headView.findViewById(R.id.financial_info_undp);
        industryTxt=(TextView) headView.findViewById(R.id.financial_info_industry);
        areaTxt=(TextView) headView.findViewById(R.id.financial_info_area);
        timeToMarketTxt=(TextView) headView.findViewById(R.id.financial_info_timeToMarket);
        holdersTxt=(TextView) headView.findViewById(R.id.financial_info_holders);


        // The header is added before setAdapter, an order that older ListView versions require.
        listView.addHeaderView(headView);
        emptyFooter = inflate(R.layout.empty_view);
        emptyTip = (TextView) emptyFooter.findViewById(R.id.empty_tip);
        newsAdapter = new RealTimeNewsListAdapter(this);
        listView.setAdapter(newsAdapter);
        listView.setOnItemClickListener(itemClickListener);
        // Sets the initial state to the minute page with the news tab, matching the news request
        // sent below.
        viewPageCenter.setCurrentItem(0);
        changeCenterUI(0);
        changeBottomUI(0);

        // Sets the self-select label and icon from the local table before any network reply
        // arrives.
        initUserStockUI();
        initLineChart();

        // Polling starts before the first requests. The first quote reply then also leads to the
        // first minute-data request.
        startThread();
        requestRealKline();
        requestRealTimeNews();

    }

    /**
     * Fills the AI page from a successful rise-rate reply. Rates are printed with one decimal, so
     * 12.345 shows as "12.3%". Above zero is red, below zero is green, and exactly zero uses the
     * main font colour.
     */
    private void initRiseRateData(RiseRateListResponse resp){
        tvSignalCount.setText(resp.signalCount+"次");
        tvProfitCount.setText(resp.profitCount+"次");
        tvYearProfitRate.setText(String.format("%.1f",resp.yearProfitRate)+"%");
        tvLastProfitRate.setText(String.format("%.1f",resp.lastProfitRate)+"%");
        if (resp.yearProfitRate>0){
            tvYearProfitRate.setTextColor(ContextCompat.getColor(this, R.color.color_red));
        }else if (resp.yearProfitRate<0 ){
            tvYearProfitRate.setTextColor(ContextCompat.getColor(this, R.color.color_ticket_green));
        }else {
            tvYearProfitRate.setTextColor(ContextCompat.getColor(this, R.color.color_font_main));
        }
        if (resp.lastProfitRate>0){
            tvLastProfitRate.setTextColor(ContextCompat.getColor(this, R.color.color_red));
        }else if (resp.lastProfitRate<0){
            tvLastProfitRate.setTextColor(ContextCompat.getColor(this, R.color.color_ticket_green));
        }else {
            tvLastProfitRate.setTextColor(ContextCompat.getColor(this, R.color.color_font_main));
        }
        // The chart receives the same reply's series, one entry per element with its date as the x
        // label.
        setLineChartData(resp.riseRateArr);
    }


    /**
     * Reads membership for this user and the prefixed code. It runs again after each successful
     * add or delete reply so the label follows the local table.
     */
    private void initUserStockUI() {
        if (sqliteObject.confirmExist(mApp.getUserElement().userId, ticketEl.code)) {
            userStockTxt.setText("已加入自选");
            userStockImg.setImageResource(R.mipmap.ic_ticket_user_stock_s);
        } else {
            userStockTxt.setText("加入自选");
            userStockImg.setImageResource(R.mipmap.ic_ticket_user_stock);
        }
    }

    /**
     * Seven indicator buttons on the K-line page. Their tags 1 to 7 are the values stored in
     * mTask.indexs.
     */
    private Button btnDay[] = new Button[7];

    private void registerKlineScreen(View v) {
        btnDay[0] = (Button) v.findViewById(R.id.btn_ma);
        btnDay[0].setOnClickListener(listener);
        // Tags 1, 5 and 6 (MA, SAR, BOLL) go to the main-chart slot in the click listener below.
        // All other tags go to the sub-chart slot.
        btnDay[0].setTag(1);
        btnDay[1] = (Button) v.findViewById(R.id.btn_macd);
        btnDay[1].setOnClickListener(listener);
        btnDay[1].setTag(2);
        btnDay[2] = (Button) v.findViewById(R.id.btn_rsi);
        btnDay[2].setOnClickListener(listener);
        btnDay[2].setTag(3);

        btnDay[3] = (Button) v.findViewById(R.id.btn_dmi);
        btnDay[3].setOnClickListener(listener);
        btnDay[3].setTag(4);
        btnDay[4] = (Button) v.findViewById(R.id.btn_sar);
        btnDay[4].setOnClickListener(listener);
        btnDay[4].setTag(5);
        btnDay[5] = (Button) v.findViewById(R.id.btn_boll);
        btnDay[5].setOnClickListener(listener);
        btnDay[5].setTag(6);


        btnDay[6] = (Button) v.findViewById(R.id.btn_kdj);
        btnDay[6].setOnClickListener(listener);
        btnDay[6].setTag(7);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            // For example, tapping RSI (tag 3) sets indexs[1] to 3 and leaves the main indicator
            // unchanged. Tapping BOLL (tag 6) replaces indexs[0] instead.
            int state = ((Integer) v.getTag()).intValue();
            if(state==1||state==5||state==6){ //这些主图指标
                mTask.indexs[0] = state;
            }else {
                mTask.indexs[1] = state;
            }
            // The data already in the view is analysed again with the new selection and passed
            // back in, so no network request is needed.
            AnalyzeManager.getInstance().analyzeIndex(klineView.getDataSource(), mTask);
            klineView.setDataSource(mTask, klineView.getDataSource());
            focusIndex();
        }
    };
    private void updatePrice(TicketElement ticketEl) {
        // The reply element becomes the page's stock from here on. Its name was copied over by the
        // caller.
        this.ticketEl = ticketEl;
        // The minute chart gets the previous close and the day's range, which it uses together
        // with the minute points.
        minuteView.setRealTime(ticketEl.prvClose, ticketEl.high, ticketEl.low);
        // For this single code the share figure is scaled by 100 before display.
        if (ticketEl.code.equalsIgnoreCase("B1A0001")) {
            ticketEl.share *= 100;
        }

        float value = ticketEl.close - ticketEl.prvClose;
        // A close below 0.00001 is treated as no trade yet. The close falls back to the previous
        // close, so the change is 0 and all labels use the neutral colour.
        if (ticketEl.close < 0.00001f) {
            value = 0;
            ticketEl.close = ticketEl.prvClose;
        }
        // The percentage change is relative to the previous close. For example, a previous close
        // of 10.00 and a close of 10.50 give a value of 0.50 and a rise of 5.00.
        float rise = value * 100 / ticketEl.prvClose;
        tvNormal.setText(String.format("%.2f", ticketEl.close));
        tvHigh.setText(String.format("%.2f", ticketEl.high));
        tvLow.setText(String.format("%.2f", ticketEl.low));
        tvOpen.setText(String.format("%.2f", ticketEl.open));
        // The figure is divided by 10,000 and, above another 10,000, is shown in 亿. For example,
        // 250,000,000 becomes 25000, shows as "2.50亿"; 5,000,000 becomes 500 and shows as
        // "500.00万".
        float share = ticketEl.share / 10000.0f;
        if (share / 10000 > 1) {
            tvShare.setText(String.format("%.2f", share / 10000) +"亿");
        } else {
            tvShare.setText(String.format("%.2f", share) +"万");
        }

        // Turnover uses the same two-step scaling and unit choice as the share figure above.
        float turnover = ticketEl.turnover / 10000.0f;
        if (turnover / 10000 > 1) {
            tvTurnover.setText(String.format("%.2f", turnover / 10000) +"亿");
        } else {
            tvTurnover.setText(String.format("%.2f", turnover)+"万" );
        }
        tvPrclose.setText(String.format("%.2f", ticketEl.prvClose));
        // Price, change and percentage share one colour: red above the previous close, green below
        // it, black when equal.
        if (ticketEl.close > ticketEl.prvClose) {
            tvValue.setText("+" + String.format("%.2f", value));
            tvGain.setText("+" + String.format("%.2f", rise) + "%");
            tvNormal.setTextColor(ContextCompat.getColor(this, R.color.color_red));
            tvValue.setTextColor(ContextCompat.getColor(this, R.color.color_red));
            tvGain.setTextColor(ContextCompat.getColor(this, R.color.color_red));
        } else if (ticketEl.close < ticketEl.prvClose) {
            // value and rise are negative here, the sign is added separately
            tvValue.setText("-" + String.format("%.2f", -value));
            tvGain.setText("-" + String.format("%.2f", -rise) + "%");
            tvNormal.setTextColor(ContextCompat.getColor(this, R.color.color_ticket_green));
            tvValue.setTextColor(ContextCompat.getColor(this, R.color.color_ticket_green));
            tvGain.setTextColor(ContextCompat.getColor(this, R.color.color_ticket_green));
        } else {
            tvValue.setText(String.format("%.2f", value));
            tvGain.setText(String.format("%.2f", rise) + "%");
            tvNormal.setTextColor(ContextCompat.getColor(this, R.color.color_black));
            tvValue.setTextColor(ContextCompat.getColor(this, R.color.color_black));
            tvGain.setTextColor(ContextCompat.getColor(this, R.color.color_black));
        }
        // Open, high and low are each coloured by their own comparison with the previous close,
        // independent of the close.
        if (ticketEl.open > ticketEl.prvClose) {
            tvOpen.setTextColor(ContextCompat.getColor(this, R.color.color_red));
        } else if (ticketEl.open < ticketEl.prvClose) {
            tvOpen.setTextColor(ContextCompat.getColor(this, R.color.color_ticket_green));
        } else {
            tvOpen.setTextColor(ContextCompat.getColor(this, R.color.color_black));
        }

        if (ticketEl.high > ticketEl.prvClose) {
            tvHigh.setTextColor(ContextCompat.getColor(this, R.color.color_red));
        } else if (ticketEl.high < ticketEl.prvClose) {
            tvHigh.setTextColor(ContextCompat.getColor(this, R.color.color_ticket_green));
        } else {
            tvHigh.setTextColor(ContextCompat.getColor(this, R.color.color_black));
        }

        if (ticketEl.low > ticketEl.prvClose) {
            tvLow.setTextColor(ContextCompat.getColor(this, R.color.color_red));
        } else if (ticketEl.low < ticketEl.prvClose) {
            tvLow.setTextColor(ContextCompat.getColor(this, R.color.color_ticket_green));
        } else {
            tvLow.setTextColor(ContextCompat.getColor(this, R.color.color_black));
        }

        // The date is split as four, two and the remaining characters, and the time as two and the
        // rest. For example, time "0930" shows as 09:30. The date needs at least six characters
        // and the time at least two.
        String updateTime = ticketEl.date.substring(0, 4) + "-" + ticketEl.date.substring(4, 6) + "-"
                + ticketEl.date.substring(6) + " " + ticketEl.time.substring(0, 2) + ":"
                + ticketEl.time.substring(2);
        setSubTitle(updateTime);
    }

    private void changeCenterUI(int tag) {
        // Resets all four tabs first, so exactly one label is highlighted afterwards. tag must be
        // 0 to 3.
        for (int i = 0; i < 4; i++) {
            centerTxt[i].setTextColor(ContextCompat.getColor(this, R.color.color_font_main));
            centerView[i].setVisibility(View.INVISIBLE);
        }
        centerTxt[tag].setTextColor(ContextCompat.getColor(this, R.color.color_ticket_choose));
        centerView[tag].setVisibility(View.VISIBLE);
    }

    private void changeBottomUI(int tag) {
        // Works the same way as changeCenterUI, for the bottom strip.
        for (int i = 0; i < 4; i++) {
            bottomTxt[i].setTextColor(ContextCompat.getColor(this, R.color.color_font_main));
            bottomView[i].setVisibility(View.INVISIBLE);
        }
        bottomTxt[tag].setTextColor(ContextCompat.getColor(this, R.color.color_ticket_choose));
        bottomView[tag].setVisibility(View.VISIBLE);
    }

    /**
     * The centre pager. The centre tab clicks set its page directly.
     */
    private UnScrollViewPager viewPageCenter;

    /**
     * Holds the industry name line. It is visible only on the sector tab, and is hidden again when
     * the sector list comes back empty or fails.
     */
    private View plateInfoView;
    private TextView industryNameTxt;
    private View financialView;

    private TextView totalsTxt;
    private TextView totalAssetsTxt;
    private TextView liquidAssetsTxt;
    private TextView fixedAssetsTxt;
    private TextView outstandingTxt;
    private TextView peTxt;
    private TextView pbTxt;
    private TextView espTxt;
    private TextView bvpsTxt;
    private TextView reservedTxt;
    private TextView reservedPerShareTxt;
    private TextView gprTxt;
    private TextView nprTxt;
    private TextView revTxt;
    private TextView profitTxt;
    private TextView perundpTxt;
    private TextView undpTxt;
    private TextView industryTxt;
    private TextView areaTxt;
    private TextView timeToMarketTxt;
    private TextView holdersTxt;

    /**
     * Copies each figure as it arrives from the server and only appends a unit. Numbers are not
     * rescaled or rounded here.
     */
    private void loadStockFinancial(FinancialElement element) {
        totalsTxt.setText(element.totals+"亿");
        totalAssetsTxt.setText(element.totalAssets+"万");
        liquidAssetsTxt.setText(""+element.liquidAssets);
        fixedAssetsTxt.setText(""+element.fixedAssets);
        outstandingTxt.setText(element.outstanding+"亿");
        peTxt.setText(""+element.pe);
        pbTxt.setText(""+element.pb);
        espTxt.setText(""+element.esp);
        bvpsTxt.setText(""+element.bvps);
        reservedTxt.setText(""+element.reserved);
        reservedPerShareTxt.setText(""+element.reservedPerShare);
        gprTxt.setText(element.gpr+"%");
        nprTxt.setText(element.npr+"%");
        revTxt.setText(element.rev+"%");
        profitTxt.setText(element.profit+"%");
        perundpTxt.setText(""+element.perundp);
        undpTxt.setText(""+element.undp);
        industryTxt.setText(""+element.industry);
        areaTxt.setText(""+element.area);
        // The listing time goes through Long.valueOf and is shown with the same formatter used for
        // the subtitle.
        timeToMarketTxt.setText(""+DateUtil.getDateTimeFromMillisecond(Long.valueOf(element.timeToMarket)));
        holdersTxt.setText(element.holders+"人");
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
            // Position 0 is the header, hence the minus one. The upper check also rejects the
            // footer position that follows the last row.
            if(position-1<newsAdapter.getCount()&&position>=1){
                ObjectTag tag = (ObjectTag)newsAdapter.getItem(position-1);
                // Rows are interpreted by the current tab: news opens a web page, forecasts open
                // the detail screen, sector stocks open a new quote page. The financial tab has no
                // rows.
                if(currIndex==0){
                    NewsElement newsEl = (NewsElement)tag.obj;
                    // The news detail URL is built from the server host and the news id.
                    String url = ConnectionManager.APP_SERVER_HOST +"/news/newsDetail.do?newsId="+newsEl.newsid;
                    startActivity(WebViewActivity.class,"url",url);
                }else if(currIndex==1){
                    Intent intent = new Intent(RealTicketNewActivity.this,StockForecastDetails2Activity.class);
                    intent.putExtra("stockName",ticketEl.name);
                    intent.putExtra("stockCode",ticketEl.code);
                    intent.putExtra("forecast",(ForecastElement)tag.obj);
                    // Passes the K-line data currently in the view, daily or weekly, along with
                    // the forecast.
                    intent.putExtra("stock",klineView.getDataSource());
                    intent.putExtra("forecastId",((ForecastElement)tag.obj).forecastId);
                    intent.putExtra("realTime", true);
                    startActivity(intent);
                }else if(currIndex==2){
                    TicketElement ticketEl = (TicketElement)tag.obj;
                    startActivity(RealTicketNewActivity.class, "ticket", ticketEl);
                    // The current page is closed, so switching between sector stocks replaces the
                    // screen instead of stacking quote pages.
                    finish();
                }
            }
        }
    };
    private void focusIndex() {
        // Every button is first dimmed, then highlighted if its tag matches either slot. At most
        // two buttons end up highlighted.
        for (Button b : btnDay) {
            int index = ((Integer) b.getTag()).intValue();
            b.setTextColor(ContextCompat.getColor(this, R.color.color_font_tip));
            if (index == mTask.indexs[0]) {
                b.setTextColor(ContextCompat.getColor(this, R.color.color_ticket_choose));
            }
            if (index == mTask.indexs[1]) {
                b.setTextColor(ContextCompat.getColor(this, R.color.color_ticket_choose));
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a return from the forecast release screen (request 256) with result 512 reloads the
        // forecast list.
        if(requestCode==256&&resultCode==512){
            onOtherForecastAction();
        }
    }

    private void requestRealKline(){
        // Together with the wrappers below, this sends the prefixed code. The reply comes back
        // through onNetworkAction.
        ConnectionManager.getInstance().requestRealtimeKline(ticketEl.code, false, this);
    }

    private void requestKLineOfWeek(){
        ConnectionManager.getInstance().requestRealtimeWeekKline(ticketEl.code, true, this);
    }
    /**
     * Called from the SynchThread loop, so this request is issued from the background thread.
     */
    private void requestRealTime(){
        ConnectionManager.getInstance().requestGetSelfStockInfo(ticketEl.code, false, this);
    }
    private void requestRiseRateByDay(){
        // Loads the AI signal statistics for the AI tab.
        ConnectionManager.getInstance().requestRiseRateByDay(ticketEl.code, false, this);
    }

    private void requestRealTimeNews() {
        // The news request is the only one that sends the code without its one-letter prefix.
        ConnectionManager.getInstance().requestRealtimeNews(ticketEl.code.substring(1),1,true,this);
    }
    private void onOtherForecastAction(){
        ConnectionManager.getInstance().requestOtherStockForecast(ticketEl.code, 1, true, this);
    }
    private void requestListOfPlateStock(){
        ConnectionManager.getInstance().requestListOfPlateStock(ticketEl.code, true, this);
    }
    private void requestStockFinancialInfo(){
        ConnectionManager.getInstance().requestStockFinancialInfo(ticketEl.code, true, this);
    }
    private void requestBuyPowerAIStock(){
        // The first coupon in the application's list is offered, if any exist; otherwise couponNo
        // stays empty. A successful reply removes that same first coupon locally.
        String couponNo = "";
        if(mApp.getCouponArr().size()>0){
            couponNo = ((CouponElement) mApp.getCouponArr().get(0)).mCouponNo;
        }
        ConnectionManager.getInstance().requestBuyAIStockPower(ticketEl.code,ticketEl.name,couponNo, false, this);
    }
    private void onAddSelfAction() {
        // Sends both code and name. The local insert happens only in the reply handler.
        ConnectionManager.getInstance().requestAddSelfStock(ticketEl.code, ticketEl.name, true, this);
    }
    @Override
    protected void onNetworkAction(int cmd, Response response) {
        // Each branch handles one command. Most branches act only when the status code is 0. The
        // purchase, add, delete and rise-rate branches show the server message on failure.
        if (cmd == 9001) {
            // 日K线
            StockKlineResponse resp = (StockKlineResponse) response;
            if (resp.getStatusCode() == 0) {
                // Every daily tick's share value is multiplied by 100 before analysis. A reply
                // without tickets leaves the chart and the cache as they were.
                if (resp.stock.tickets != null) {
                    for (TicketElement el : resp.stock.tickets) {
                        el.share *= 100;
                    }
                    AnalyzeManager.getInstance().analyzeIndex(resp.stock, mTask);
                    // Caching the daily data lets later day-tab clicks skip the request.
                    stock_day = resp.stock;
                    klineView.setDataSource(mTask, resp.stock);
                    focusIndex();
                }
            }
        } else if (cmd == 9021) {
            // 周K线
            StockRecommendResponse resp = (StockRecommendResponse) response;
            if (resp.getStatusCode() == 0) {
                // A weekly reply without tickets clears the K-line view instead of keeping old
                // data.
                if (resp.stock.tickets == null) {
                    klineView.setDataSource(mTask, null);
                    return;
                }
                for (TicketElement el : resp.stock.tickets) {
                    el.share *= 100;
                }
                AnalyzeManager.getInstance().analyzeIndex(resp.stock, mTask);
                stock_week = resp.stock;
                klineView.setDataSource(mTask, resp.stock);
                focusIndex();
            }
        } else if (cmd == 9003) {
            // 实时行情，随后请求分时数据
            StockInfoListResponse resp = (StockInfoListResponse) response;
            if (resp.getStatusCode() == 0) {
                // The quote map is keyed by the prefixed code. The reply element gets the page's
                // name before updatePrice replaces ticketEl.
                if (resp.dataMap.containsKey(ticketEl.code)) {
                    TicketElement temp = resp.dataMap.get(ticketEl.code);
                    temp.name=ticketEl.name;
                    updatePrice(temp);
                }
            }
            // This request sits outside the status check, so each quote reply, even a failed one,
            // is followed by a minute-data request.
            ConnectionManager.getInstance().requestRealTimeMinute(ticketEl.code, false, this);
        } else if (cmd == 9005) {
            StockMinuteResponse resp = (StockMinuteResponse) response;
            if (resp.getStatusCode() == 0) {
                // The raw minute list is padded into one entry per trading minute up to the quote
                // time before it is drawn.
                ArrayList<MinuteElement> arr = repairMinute(resp.dataArr);
                minuteView.setMinuteData(arr);
            }
        } else if (cmd == 9006) {
            StockNewsResponse resp = (StockNewsResponse) response;
            if (resp.getStatusCode() == 0) {
                // The cache is rebuilt from scratch, so a repeated reply does not duplicate rows.
                newsArr.clear();
                for(NewsElement el:resp.dataArr){
                    newsArr.add(new ObjectTag(el));
                }
                // If the user has switched tabs, the rows are only cached and get shown when the
                // news tab is chosen again.
                if(currIndex==0){
                    newsAdapter.clear();
                    newsAdapter.addItems(newsArr);
                    // The footer is removed first and then added back only when the list is empty,
                    // so it appears at most once.
                    listView.removeFooterView(emptyFooter);
                    if (newsAdapter.getCount() == 0) {
                        listView.addFooterView(emptyFooter);
                        emptyTip.setText("暂无相关新闻");
                    }
                }
            }
        } else if (cmd == 6003) {
            StockForecastListResponse resp = (StockForecastListResponse) response;
            if (resp.getStatusCode() == 0) {
                // Works the same way as the news branch, for forecasts and tab 1.
                forestArr.clear();
                for(ForecastElement el: resp.forecastArr){
                    forestArr.add(new ObjectTag(el));
                }
                if(currIndex==1){
                    newsAdapter.clear();
                    newsAdapter.addItems(forestArr);
                    listView.removeFooterView(emptyFooter);
                    if (newsAdapter.getCount() == 0) {
                        listView.addFooterView(emptyFooter);
                        emptyTip.setText("暂无预测信息");
                    }
                }
            }
        } else if (cmd == 9007) {
            FinancialInfoResponse resp = (FinancialInfoResponse) response;
            if (resp.getStatusCode() == 0) {
                // The figures are written into the financial views whatever tab is selected. Those
                // views are only visible on tab 3.
                loadStockFinancial(resp.fianancialEl);
            }
        } else if (cmd == 9016) {
            PlateStockListResponse resp = (PlateStockListResponse) response;
            if (resp.getStatusCode() == 0) {
                // Works the same way as the news branch, for sector stocks and tab 2. An empty
                // result also hides the industry line.
                plateArr.clear();
                for(TicketElement el: resp.stockArr){
                    plateArr.add(new ObjectTag(el));
                }
                if(currIndex==2){
                    newsAdapter.clear();
                    newsAdapter.addItems(plateArr);
                    listView.removeFooterView(emptyFooter);
                    if (newsAdapter.getCount() == 0) {
                        plateInfoView.setVisibility(View.GONE);
                        listView.addFooterView(emptyFooter);
                        emptyTip.setText("暂无相关板块信息");
                    }
                }
                // The industry name is set even when another tab is selected, ready for when the
                // sector tab is shown.
                industryNameTxt.setText(resp.industryName);
            }else{
                // On failure the sector tab shows the empty tip and hides the industry line.
                if(currIndex==2){
                    plateInfoView.setVisibility(View.GONE);
                    listView.removeFooterView(emptyFooter);
                    listView.addFooterView(emptyFooter);
                    emptyTip.setText("暂无相关板块信息");
                }
            }
        } else if (cmd == 9010) {
            PowerAIStockResponse resp = (PowerAIStockResponse) response;
            if (resp.getStatusCode() == 0) {
                // Closes the purchase popup whether or not the server granted the access.
                if(popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                if(resp.hasAIStockPower){
                    // Removes the coupon that requestBuyPowerAIStock sent, keeping the local list
                    // in step with the server.
                    if(mApp.getCouponArr().size()>0){
                        mApp.getCouponArr().remove(0);
                    }
                    showToast("购买成功");
                    // Recording the stock locally makes the next AI button tap open the landscape
                    // view directly.
                    sqliteObject1.insert(mApp.getUserElement().userId, ticketEl);
                    Intent intent = new Intent(this, RealTicketLandscapeActivity2.class);
                    intent.putExtra("ticket", ticketEl);
                    intent.putExtra("robot", true);
                    intent.putExtra("hasAIStockPower", true);
                    startActivity(intent);
                }else{
                    showToast("购买失败");
                }
            }else{
                showToast(resp.getMsg());
            }
        } else if (cmd == 5001) {
            ResultStatusResponse resp = (ResultStatusResponse) response;
            if (resp.getStatusCode() == 0) {
                // A fresh timestamp is stored as the serial with the new self-select row.
                ticketEl.serial = String.valueOf(System.currentTimeMillis());
                sqliteObject.insert(mApp.getUserElement().userId, ticketEl);
                initUserStockUI();
                showToast("添加成功");
            } else {
                showToast(resp.getMsg());
            }
        } else if (cmd == 5002) {
            ResultStatusResponse resp = (ResultStatusResponse) response;
            if (resp.getStatusCode() == 0) {
                // The local row is deleted only after the server confirms, then the label is
                // refreshed.
                sqliteObject.delete(mApp.getUserElement().userId, ticketEl.code);
                initUserStockUI();
                showToast("删除成功");
            } else {
                showToast(resp.getMsg());
            }
        } else if (cmd == 9020) {
            RiseRateListResponse resp = (RiseRateListResponse) response;
            if (resp.getStatusCode() == 0) {
                // initRiseRateData also feeds the line chart, so one reply updates the labels and
                // the curves.
                initRiseRateData(resp);
            }else{
                showToast(resp.getMsg());
            }
        }
    }
    private void showConfirmRelease() {
        // Builds a full-screen, focusable popup. With coupons left it offers a free pick and
        // states the count; otherwise it shows the coin payment layout.
        View contentView = inflate(R.layout.popup_recommend_buy_vertical);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        LinearLayout coinsLayout = (LinearLayout) contentView.findViewById(R.id.recommend_buy_coins_layout);
        Button buyBtn = (Button) contentView.findViewById(R.id.recommend_buy_power);
        buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buy button only sends the request. The reply handler closes the popup and
                // opens the AI view on success.
                requestBuyPowerAIStock();
            }
        });
        TextView couponTxt = (TextView) contentView.findViewById(R.id.recommend_buy_coupon_txt);
        if(mApp.getCouponArr().size()>0){
            buyBtn.setText("免费选股");
            couponTxt.setVisibility(View.VISIBLE);
            coinsLayout.setVisibility(View.INVISIBLE);
            // The message shows the current size of the coupon list in its first line.
            couponTxt.setText("您还剩"+ mApp.getCouponArr().size()+"张智能选股免费券\n您可以使用1张智能选股免费券\n免费获得该股");
        }else{
            buyBtn.setText("玩币支付");
            coinsLayout.setVisibility(View.VISIBLE);
            couponTxt.setVisibility(View.GONE);
            couponTxt.setText("");
        }
        ImageView imgClose = (ImageView)contentView.findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
            }
        });
        // The popup is not shown over an activity that is already finishing, since its window
        // would be torn down.
        if (!isFinishing()){
            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    private void startThread() {
        // Creates the thread once, and starts it only if it is not already running.
        if (synchThread == null) {
            synchThread = new SynchThread();
        }
        if (!synchThread.isAlive()) {
            synchThread.start();
        }
    }

    @Override
    public void onDestroy() {
        // Closes a still-open popup before the window goes away.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDestroy();
        // The polling loop sees this flag at its next check, which can be up to 5 seconds later
        // because of the sleep.
        exit = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling resumes on the next loop pass. Both charts are repainted because their data may
        // have changed while the page was hidden.
        pause = false;
        klineView.repaint();
        minuteView.repaint();
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused the thread keeps sleeping in 5-second steps but sends no requests.
        pause = true;
    }

    // 每5秒刷新一次实时行情，暂停时跳过
    private class SynchThread extends Thread {
        /**
         * The loop runs until exit is set. Any exception, including an interrupted sleep, is
         * printed and the loop continues.
         */
        public synchronized void run() {
            while (!exit) {
                try {
                    if (!pause) {
                        requestRealTime();
                    }
                    // The 5-second sleep runs even while paused, so resuming waits for the current
                    // sleep to end.
                    Thread.sleep(5000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    // 按交易分钟补齐分时数据，缺失的分钟沿用上一分钟
    private ArrayList<MinuteElement> repairMinute(ArrayList<MinuteElement> arr) {
        // An empty input gives an empty result, so the minute chart receives an empty list.
        ArrayList<MinuteElement> list = new ArrayList<MinuteElement>();
        if (arr.size() > 0) {
            // The quote time is parsed as an integer (for example "0930" becomes 930) and looked
            // up in StockConst.MINUTES. A time not in that table gives index 0, and the result is
            // empty.
            int index = getIndex(Integer.parseInt(ticketEl.time));
                // Only minutes strictly before the quote time's slot are filled, so the list has
                // exactly index entries.
                for (int i = 0; i < index; i++) {
                    // For example, if the raw data holds slots 0 and 2 and index is 3, the result
                    // is the raw slot 0, a filler for slot 1 copying slot 0's price with total 0,
                    // and then the raw slot 2.
                    MinuteElement temp = getItem(arr, StockConst.MINUTES[i]);
                    if (temp == null) {
                        // A gap at the first minute gets a new element priced at the previous
                        // close. A later gap gets a new element carrying the previous minute's
                        // price, with its total set to 0.
                        if (i == 0) {
                            temp = new MinuteElement();
                            temp.time = StockConst.MINUTES[i];
                            temp.nominal = ticketEl.prvClose;
                        } else {
                            // list already holds i entries at this point, so the previous slot
                            // always exists.
                            MinuteElement prev = list.get(i - 1);
                            temp = new MinuteElement();
                            temp.time = StockConst.MINUTES[i];
                            temp.nominal = prev.nominal;
                            temp.total = 0;
                        }
                    }
                    list.add(temp);
                }
        }
        return list;
    }
    private int getIndex(int time) {
        // Linear search over the trading-minute table. A time that is not found maps to slot 0.
        int size = StockConst.MINUTES.length;
        for (int i = 0; i < size; i++) {
            if (time == StockConst.MINUTES[i]) {
                return i;
            }
        }
        return 0;
    }
    private MinuteElement getItem(ArrayList<MinuteElement> arr, int time) {
        // Assumes the raw list is sorted by ascending time. The scan stops with null as soon as it
        // passes the wanted minute, instead of reading the rest.
        for (MinuteElement temp : arr) {
            if (temp.time > time) {
                return null;
            } else if (temp.time == time) {
                return temp;
            }
        }
        return null;
    }


    private void initLineChart() {

        lineChart.setNoDataText("没有智能买卖信号数据呢");
        lineChart.setExtraBottomOffset(0);
        lineChart.getAxisLeft().setDrawGridLines(true);            //左边的y轴的虚线
        lineChart.getXAxis().setDrawGridLines(false);
        lineChart.getXAxis().setAxisLineColor(Color.TRANSPARENT);      //x轴线不显示
        lineChart.getAxisLeft().setAxisLineColor(Color.TRANSPARENT);       //左边的y轴线不显示
        lineChart.getAxisLeft().enableGridDashedLine( 5, 5, 1);    //左边的y轴的虚线数据设置
        lineChart.setDrawBorders(false);             //最外围边框不要显示
        // Y labels are percentages with one decimal, through the formatter class at the end of
        // this class.
        lineChart.getAxisLeft().setValueFormatter(new MyYWAxisValueFormatter());  //y轴的数据格式
        lineChart.setScaleYEnabled(false);    //y轴的放大缩小
        lineChart.setScaleXEnabled(false);   //x轴的放大缩小

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Leaves three x units of empty space after the last point.
        xAxis.setSpaceMax(3f);   //x轴右侧留出空白
        lineChart.getXAxis().setLabelCount(5);

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);    //y轴数值显示位置

        lineChart.getDescription().setEnabled(false);   //不显示图表右下的描述

        lineChart.getAxisRight().setEnabled(false);   //设置图表右边的y轴禁用
        lineChart.setDoubleTapToZoomEnabled(false);    //设置触摸 双击时 的缩放
        lineChart.getLegend().setEnabled(false);    //不显示线所对应的名称

        lineChart.setMaxVisibleValueCount(3);    //控制能否绘制图的值
        // With touch disabled, the chart cannot be scrolled or tapped, so selection has no effect
        // here.
        lineChart.setTouchEnabled(false);  //禁止触摸
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
            }

            @Override
            public void onNothingSelected() {
            }
        });

    }
    /**
     * yDataArr holds the rise-rate series, yDataArr1 the profit-rate series and xDataArr the date
     * labels. All three share the index i of the source list.
     */
    private ArrayList<Entry> yDataArr = new ArrayList<Entry>();         //y轴的数据
    private ArrayList<String> xDataArr = new ArrayList<String>();  //x轴的数据
    private ArrayList<Entry> yDataArr1 = new ArrayList<Entry>();         //y轴的数据
    private float maxYData = 0;  //y轴数据的最大值
    private float minYData = 0;  //y轴数据的最小值

    /**
     * The maximum and minimum are taken over both series, starting from 0. The axis therefore
     * always includes 0.
     */
    @SuppressLint("DefaultLocale")
    private void setLineChartData(ArrayList<RiseRateElement> dataArr) {

        // All three lists and both bounds are reset, so a second reply replaces the chart instead
        // of appending to it.
        yDataArr.clear();
        yDataArr1.clear();
        xDataArr.clear();
        maxYData = 0;
        minYData = 0;
        for (int i = 0; i < dataArr.size(); i++) {
            float riseRateVal = dataArr.get(i).riseRate;

            float profitRateVal = dataArr.get(i).profitRate;

            // The larger of the two rates can raise the maximum and the smaller can lower the
            // minimum. The equal case goes through the third branch with the same effect.
            if (riseRateVal > profitRateVal) {
                if (maxYData < riseRateVal) {
                    maxYData = riseRateVal;
                }
                if (minYData > profitRateVal) {
                    minYData = profitRateVal;
                }
            }else if (riseRateVal < profitRateVal) {
                if (maxYData < profitRateVal) {
                    maxYData = profitRateVal;
                }
                if (minYData > riseRateVal) {
                    minYData = riseRateVal;
                }
            }else {
                if (maxYData < profitRateVal) {
                    maxYData = profitRateVal;
                }
                if (minYData > riseRateVal) {
                    minYData = riseRateVal;
                }
            }

            yDataArr.add(new Entry(i, riseRateVal));
            yDataArr1.add(new Entry(i, profitRateVal));

            // The date string becomes the x label for entry i through the formatter below.
            xDataArr.add(dataArr.get(i).date);

        }

        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Maps an x value to its date label by truncating it to an index. Positions past
                // the last entry, such as the extra right-hand space, get an empty label.
                return value<=yDataArr.size()-1?xDataArr.get((int) value):"";    // x轴的数据设置
            }
        };

        lineChart.getXAxis().setValueFormatter(formatter);

        // An empty series stops here after the lists and formatter are reset. The chart keeps any
        // earlier data or its no-data text.
        if (yDataArr.size() == 0) {
            return;
        }

        loadLineChartData(yDataArr,yDataArr1);

        // Both bounds are stretched by 20%. For example, a maximum of 5 and a minimum of -3 give
        // an axis from -3.6 to 6.
        lineChart.getAxisLeft().setAxisMaximum(maxYData * 1.2f);
        lineChart.getAxisLeft().setAxisMinimum(minYData * 1.2f);
        lineChart.getAxisLeft().setValueFormatter(new MyYWAxisValueFormatter());

        // The chart is redrawn after the data and axis bounds are set.
        lineChart.invalidate();
        lineChart.notifyDataSetChanged();
    }




    private void loadLineChartData(ArrayList<Entry> dataArr,ArrayList<Entry> dataArr1) {

        // Once the chart holds data, both existing sets get the new entries in place. This path
        // expects the two sets that the first load creates.
        if (lineChart.getData() != null && lineChart.getData().getDataSetCount() > 0) {

            LineDataSet set1 = (LineDataSet) lineChart.getData().getDataSetByIndex(0);
            LineDataSet set2 = (LineDataSet) lineChart.getData().getDataSetByIndex(1);
            set1.setValues(dataArr);
            set2.setValues(dataArr1);
            lineChart.getData().notifyDataChanged();
            lineChart.notifyDataSetChanged();

        } else {    //第一次走这里
            // create a dataset
            LineDataSet set1 = new LineDataSet(dataArr, "");   // 线的名称
            // On the first load two smooth lines without circles, fills, values or highlight are
            // built. set1 carries the rise rates and set2 the profit rates, each in its own
            // colour.
            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);   // 平滑曲线
            set1.setDrawCircleHole(false); //设置空心点的spot  不显示

            set1.setDrawCircles(false);   //点的spot
            set1.setDrawFilled(false);    //设置填充 曲线图下方的填充
            set1.setDrawValues(false);  //设置每个点数值的显示

            set1.setColor(ColorTemplate.rgb("#FF9A25"));
            set1.setLineWidth(1.1f);    //设置线的宽度
            set1.setCircleRadius(3.6f);    //设置小点的半径
            set1.setHighlightEnabled(false);      //选中拐点，是否开启高亮效果(显示十字线)
            // The profit-rate line uses the same styling as set1, with a different colour.
            LineDataSet set2 = new LineDataSet(dataArr1, "");   // 线的名称
            set2.setMode(LineDataSet.Mode.CUBIC_BEZIER);   // 平滑曲线
            set2.setDrawCircleHole(false); //设置空心点的spot  不显示

            set2.setDrawCircles(false);   //点的spot
            set2.setDrawFilled(false);    //设置填充 曲线图下方的填充
            set2.setDrawValues(false);  //设置每个点数值的显示

            set2.setColor(ColorTemplate.rgb("#8657FF"));
            set2.setLineWidth(1.1f);    //设置线的宽度
            set2.setCircleRadius(3.6f);    //设置小点的半径
            set2.setHighlightEnabled(false);      //选中拐点，是否开启高亮效果(显示十字线)

            // create a data object with the data sets
            LineData lineData = new LineData(set1,set2);
            lineData.setValueTypeface(mTf);
            lineData.setValueTextSize(8f);

            lineChart.setData(lineData);
            // The 1.4-second animation runs only on this first load. Later updates go through the
            // reuse path above without animating.
            lineChart.animateY(1400, Easing.EasingOption.EaseInOutQuart);
            // At most 250 points are visible at once. Since scaling and touch are disabled, longer
            // series are not fully shown.
            lineChart.setVisibleXRangeMaximum(250);    //一个界面最多显示250个数据点

        }
    }


    //设置收益率y 轴的值
    private class MyYWAxisValueFormatter implements IAxisValueFormatter {

        /**
         * Groups thousands and always prints one decimal place, using the default locale's
         * separators.
         */
        private DecimalFormat mFormat;
        MyYWAxisValueFormatter() {
            mFormat = new DecimalFormat("###,###,###,##0.0");
        }

        /**
         * For example, 12345.67 becomes "12,345.7%" and -3.6 becomes "-3.6%".
         */
        @Override
        public String getFormattedValue(float value, AxisBase axis) { return mFormat.format(value) + "%";
        }
    }
}
