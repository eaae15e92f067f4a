/*
 * Shows one stock ticket's live quote screen and keeps it updated. A background thread polls the
 * quote every five seconds. Each quote reply refreshes the header figures and then asks for minute
 * data for the intraday chart. The first page is a list with two header rows: the minute chart,
 * and four tabs (news, forecasts, replies, financial info). All four tabs share one adapter,
 * filled from per-tab caches. The second page draws the kline with selectable indicators. Every
 * network reply comes back through onNetworkAction keyed by a command number. The currIndex and
 * pause/exit fields tie the UI, the replies and the thread together.
 */
package com.seldelor.app.ui.screen.stock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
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
import com.seldelor.app.elements.ForecastReplyElement;
import com.seldelor.app.elements.MinuteElement;
import com.seldelor.app.elements.NewsElement;
import com.seldelor.app.elements.ObjectTag;
import com.seldelor.app.elements.TicketElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.FinancialInfoResponse;
import com.seldelor.app.response.PowerAIStockResponse;
import com.seldelor.app.response.ResultStatusResponse;
import com.seldelor.app.response.StockForecastListResponse;
import com.seldelor.app.response.StockInfoListResponse;
import com.seldelor.app.response.StockKlineResponse;
import com.seldelor.app.response.StockMinuteResponse;
import com.seldelor.app.response.StockNewsResponse;
import com.seldelor.app.response.StockReplyResponse;
import com.seldelor.app.stock.AnalyzeManager;
import com.seldelor.app.stock.SMapRequest;
import com.seldelor.app.stock.StockConst;
import com.seldelor.app.ui.adapters.RealTimeNewsListAdapter;
import com.seldelor.app.ui.html.WebViewActivity;
import com.seldelor.app.ui.screen.user.SearchActivity;
import com.seldelor.app.ui.view.klinewhite.KlineView;
import com.seldelor.app.ui.view.klinewhite.MinuteView;

import java.util.ArrayList;

public class RealTicketActivity extends LazyNavigationActivity {
    /**
     * Header quote labels; updatePrice rewrites all of them on every polled quote reply.
     */
    private TextView tvNormal,tvValue,tvGain,tvHigh,tvLow,tvOpen,tvShare,tvPrclose,tvDate,tvTime;
    private TextView tvChoose1,tvChoose2,tvChoose3;
    private UnScrollViewPager viewPage;

    private ListView listView;
    private TextView emptyTip;
    private View emptyFooter,replyView;
    private View financialView;
    private TextView totalsTxt,totalAssetsTxt,liquidAssetsTxt,fixedAssetsTxt,
            outstandingTxt,peTxt,pbTxt,espTxt,bvpsTxt,reservedTxt,
            reservedPerShareTxt,gprTxt,nprTxt,revTxt,profitTxt,
            perundpTxt,undpTxt,industryTxt,areaTxt,timeToMarketTxt,
            holdersTxt;

    /**
     * Tab currently shown in the shared list (0 news, 1 forecasts, 2 replies, 3 financial).
     * Replies only push data into the adapter when their tab is current, and row clicks are
     * interpreted by this value.
     */
    private int currIndex = 0;
    /**
     * Per-tab caches, so switching back to a tab refills the list without a new request. A request
     * is made only when the cache is empty.
     */
    private ArrayList<ObjectTag> newsArr = new ArrayList<>();
    private ArrayList<ObjectTag> forestArr = new ArrayList<>();
    private ArrayList<ObjectTag> replyArr = new ArrayList<>();

    private PopupWindow popupWindow;
    /**
     * Only read in the shown code, so news is requested with page 1.
     */
    private int pageNo1 = 1;
    private RealTimeNewsListAdapter newsAdapter;
    /**
     * The seven indicator buttons of the kline page; their tags 1 to 7 identify the indicator.
     */
    private Button[] btns = new Button[7];
    /**
     * Its indexs array holds two selected indicator tags: slot 0 takes tags 1, 5 and 6, slot 1
     * takes the others. Both AnalyzeManager and KlineView read it.
     */
    private SMapRequest mTask;

    private MinuteView minuteView;

    private KlineView klineView;
    /**
     * Local record of the user's own stock list, keyed by user id and ticket code; it decides the
     * right-hand icon and whether a tap adds or deletes.
     */
    private SqliteSelfStockObject sqliteObject;
    /**
     * Local record of stocks the user holds AI-stock power for; it decides whether the third
     * choose button opens the landscape screen or the purchase popup.
     */
    private SqliteSelfAIStockObject sqliteObject1;
    private TicketElement ticketEl;
    private LazyApplication mApp;

    private SynchThread synchThread;
    /**
     * Both flags are written on the UI thread and read by the polling loop, hence volatile.
     */
    private volatile boolean pause;
    private volatile boolean exit;
    private Button btnSwitch1,btnSwitch2,btnSwitch3,btnSwitch4;
    private GeneralPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (LazyApplication) getApplication();
        setContentView(R.layout.screen_real_ticket);
        // The caller must put a TicketElement under the "ticket" extra; everything below reads
        // ticketEl.
        ticketEl = (TicketElement)getIntent().getSerializableExtra("ticket");
        //判断代码为深交所 还是 上交所
        if (ticketEl.code.length()==6){
            if (ticketEl.code.startsWith("6")){
                ticketEl.code = "B"+ticketEl.code;
            }else{
                ticketEl.code = "A"+ticketEl.code;
            }
        }

        mTask = new SMapRequest(this);
        registerHeadComponent();
        setHeadTitle(ticketEl.name);
        // Dropping the first character shows the bare code, e.g. "B601234" shows as "601234".
        setSubTitle(ticketEl.code.substring(1));
        setRightOtherImage(R.mipmap.search_ic);

        // Both database helpers must exist before setRightName and registerComponent, which query
        // them.
        sqliteObject = SqliteSelfStockObject.getInstance(this);
        sqliteObject1 = SqliteSelfAIStockObject.getInstance(this);
        setRightName();
        registerComponent();
    }

    /**
     * Swaps the right-hand icon between delete and add according to local membership; it is called
     * again after each add or delete reply.
     */
    private void setRightName() {
        if (sqliteObject.confirmExist(mApp.getUserElement().userId,ticketEl.code)) {
            getRightImg().setImageResource(R.mipmap.self_del);
        } else {
            getRightImg().setImageResource(R.mipmap.self_add);
        }
    }

    @Override
    protected void onRightAction() {
        // Membership is checked against the local table, not the server; the server reply arrives
        // as command 5002 (delete) or 5001 (add).
        if (sqliteObject.confirmExist(mApp.getUserElement().userId,ticketEl.code)) {
            ConnectionManager.getInstance().requestDeleteSelfStock(ticketEl.code,true,this);
        } else {
            onAddSelfAction();
        }
    }

    @Override
    protected void onRightOtherAction() {
        startActivity(SearchActivity.class);
    }

    /**
     * Builds both pager pages and wires all buttons, then starts polling and the one-off kline and
     * news requests. It must run after ticketEl, mTask and the database helpers are set.
     */
    private void registerComponent() {
        //一些基本数据
        tvNormal = (TextView) findViewById(R.id.tv_normal);
        tvValue = (TextView) findViewById(R.id.tv_value);
        tvGain = (TextView) findViewById(R.id.tv_gain);
        tvHigh = (TextView) findViewById(R.id.tv_high);
        tvLow = (TextView) findViewById(R.id.tv_low);
        tvOpen = (TextView) findViewById(R.id.tv_open);
        tvShare = (TextView) findViewById(R.id.tv_share);
        tvPrclose = (TextView) findViewById(R.id.tv_prclose);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvTime = (TextView) findViewById(R.id.tv_time);

        viewPage = (UnScrollViewPager) findViewById(R.id.view_pager);
        viewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        adapter = new GeneralPagerAdapter();
        // Page 0 is a list whose first two positions are header rows (minute chart, then tab
        // switch), which is why row clicks are offset by 2.
        View pager1 = inflate(R.layout.page_realtime_minute);
        listView = (ListView) pager1.findViewById(R.id.list_news);
        listView.setOnItemClickListener(itemClickListener);

        View headView = inflate(R.layout.list_head_minute);
        minuteView = (MinuteView)headView.findViewById(R.id.minute_view);
        listView.addHeaderView(headView);

        View switchView = inflate(R.layout.list_head_switch);
        replyView = switchView.findViewById(R.id.reply_view);
        replyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 200 pairs with the reply branch in onActivityResult.
                startActivityForResult(StockReplyActivity.class, "stockCode", ticketEl.code, 200);
            }
        });
        financialView = switchView.findViewById(R.id.financial_info_view);
        totalsTxt = (TextView)switchView.findViewById(R.id.financial_info_totals);
        totalAssetsTxt = (TextView)switchView.findViewById(R.id.financial_info_totalAssets);
        liquidAssetsTxt = (TextView)switchView.findViewById(R.id.financial_info_liquidAssets);
        fixedAssetsTxt = (TextView)switchView.findViewById(R.id.financial_info_fixedAssets);
        outstandingTxt = (TextView)switchView.findViewById(R.id.financial_info_outstanding);
        peTxt = (TextView)switchView.findViewById(R.id.financial_info_pe);
        pbTxt = (TextView)switchView.findViewById(R.id.financial_info_pb);
        espTxt = (TextView)switchView.findViewById(R.id.financial_info_esp);
        bvpsTxt = (TextView)switchView.findViewById(R.id.financial_info_bvps);
        reservedTxt = (TextView)switchView.findViewById(R.id.financial_info_reserved);
        reservedPerShareTxt = (TextView)switchView.findViewById(R.id.financial_info_reservedPerShare);
        gprTxt = (TextView)switchView.findViewById(R.id.financial_info_gpr);
        nprTxt = (TextView)switchView.findViewById(R.id.financial_info_npr);
        revTxt = (TextView)switchView.findViewById(R.id.financial_info_rev);
        profitTxt = (TextView)switchView.findViewById(R.id.financial_info_profit);
        perundpTxt = (TextView)switchView.findViewById(R.id.financial_info_perundp);
        undpTxt = (TextView)switchView.findViewById(R.id.financial_info_undp);
        industryTxt = (TextView)switchView.findViewById(R.id.financial_info_industry);
        areaTxt = (TextView)switchView.findViewById(R.id.financial_info_area);
        timeToMarketTxt = (TextView)switchView.findViewById(R.id.financial_info_timeToMarket);
        holdersTxt = (TextView)switchView.findViewById(R.id.financial_info_holders);

        btnSwitch1 = (Button)switchView.findViewById(R.id.btn_switch1);
        btnSwitch1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchNews(0);
            }
        });
        btnSwitch2 = (Button)switchView.findViewById(R.id.btn_switch2);
        btnSwitch2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchNews(1);
            }
        });
        btnSwitch3 = (Button)switchView.findViewById(R.id.btn_switch3);
        btnSwitch3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchNews(2);
            }
        });
        btnSwitch4 = (Button)switchView.findViewById(R.id.btn_switch4);
        btnSwitch4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchNews(3);
            }
        });

        // Added after the minute header, so the tab switch sits at position 1 and data rows start
        // at 2.
        listView.addHeaderView(switchView);

        // Inflated once but not attached here; each list reply removes it and re-adds it only when
        // that tab's list turns out empty.
        emptyFooter = inflate(R.layout.empty_view);
        emptyTip = (TextView) emptyFooter.findViewById(R.id.empty_tip);

        newsAdapter = new RealTimeNewsListAdapter(this);
        listView.setAdapter(newsAdapter);
        adapter.addView(pager1);

        //k线走势 部分
        View pager2 = inflate(R.layout.page_realtime_kline_white);
        klineView = (KlineView) pager2.findViewById(R.id.kline_view);
        registerKlineScreen(pager2);
        adapter.addView(pager2);
        // Set only after both pages are added, so page 0 is the minute list and page 1 the kline.
        viewPage.setAdapter(adapter);

        tvChoose1 = (TextView) findViewById(R.id.btn_choose1);
        tvChoose1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeBtnStyle(0);
                viewPage.setCurrentItem(0);
            }
        });
        tvChoose2 = (TextView) findViewById(R.id.btn_choose2);
        tvChoose2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeBtnStyle(1);
                viewPage.setCurrentItem(1);
            }
        });
        tvChoose3 = (TextView) findViewById(R.id.btn_choose3);
        tvChoose3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // This button never changes the page. With local AI power it opens the landscape
               // screen with the robot extras; otherwise it shows the purchase popup, whose
               // success reply (9010) opens the same screen.
               changeBtnStyle(2);
                if (sqliteObject1.confirmExist(mApp.getUserElement().userId, ticketEl.code)) {
                    Intent intent = new Intent(RealTicketActivity.this, RealTicketLandscapeActivity2.class);
                    intent.putExtra("ticket", ticketEl);
                    intent.putExtra("robot", true);
                    intent.putExtra("hasAIStockPower", true);
                    startActivity(intent);
                } else {
                    showConfirmRelease();
                }
            }
        });

        Button forecastBtn = (Button)findViewById(R.id.btn_forest);
        forecastBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RealTicketActivity.this, StockForecastReleaseActivity.class);
                intent.putExtra("ticket", ticketEl);
                // Hands the currently drawn kline data to the release screen; request code 256
                // with result 512 makes onActivityResult reload forecasts.
                intent.putExtra("stock", klineView.getDataSource());
                 startActivityForResult(intent, 256);
            }
        });

        ImageView imgFull = (ImageView)findViewById(R.id.img_fulll);
        imgFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RealTicketActivity.this,RealTicketLandscapeActivity2.class);
                intent.putExtra("ticket",ticketEl);
                // The landscape screen is told which page was showing.
                intent.putExtra("index",viewPage.getCurrentItem());
                startActivityForResult(intent,256);
            }
        });

        // Polling starts at once; the kline and news are fetched a single time here.
        startThread();
        requestRealKline();
        requestRealTimeNews();
    }

    /**
     * Tags set here are read by listener to pick the indicator slot and by focusIndex to
     * highlight.
     */
    private void registerKlineScreen(View v) {
        btns[0] = (Button) v.findViewById(R.id.btn_ma);
        btns[0].setOnClickListener(listener);
        btns[0].setTag(1);

        btns[1] = (Button) v.findViewById(R.id.btn_macd);
        btns[1].setOnClickListener(listener);
        btns[1].setTag(2);

        btns[2] = (Button) v.findViewById(R.id.btn_rsi);
        btns[2].setOnClickListener(listener);
        btns[2].setTag(3);

        btns[3] = (Button) v.findViewById(R.id.btn_dmi);
        btns[3].setOnClickListener(listener);
        btns[3].setTag(4);

        btns[4] = (Button) v.findViewById(R.id.btn_sar);
        btns[4].setOnClickListener(listener);
        btns[4].setTag(5);

        btns[5] = (Button) v.findViewById(R.id.btn_boll);
        btns[5].setOnClickListener(listener);
        btns[5].setTag(6);

        btns[6] = (Button) v.findViewById(R.id.btn_kdj);
        btns[6].setOnClickListener(listener);
        btns[6].setTag(7);
    }

    private void updatePrice(TicketElement ticketEl) {
        // The polled element replaces ticketEl, so later requests, database inserts and extras use
        // the fresh quote and its code.
        this.ticketEl = ticketEl;
        minuteView.setRealTime(ticketEl.prvClose, ticketEl.high, ticketEl.low);
        // KlineView gets the same object that the lines below still modify (share scaling, close
        // correction).
        klineView.setRealtime(ticketEl);

        if (ticketEl.code.equalsIgnoreCase("B1A0001")) {//上证指数的 成交量要乘以100
            ticketEl.share = ticketEl.share * 100;
        }

        // Example: close 10.50, prvClose 10.00 gives value 0.50 and rise 5.00.
        float value = ticketEl.close - ticketEl.prvClose;
        if (ticketEl.close<0.00001f){//如果当前价为0则修正为昨收
            value = 0f;
            ticketEl.close = ticketEl.prvClose;
        }
        // Computed after the zero-close correction, so a missing price shows 0.00 change.
        float rise = 100 * value / ticketEl.prvClose;

        tvNormal.setText(String.format("%.2f",ticketEl.close));
        tvValue.setText(String.format("%.2f",value));
        tvGain.setText(String.format("%.2f",rise)+"%");
        tvHigh.setText(String.format("%.2f",ticketEl.high));
        tvLow.setText(String.format("%.2f",ticketEl.low));
        tvOpen.setText(String.format("%.2f",ticketEl.open));

        // Shown in units of 10,000, switching to units of 100,000,000 above 1. Example:
        // 250,000,000 gives 25,000, then 2.5, shown "2.50亿". 5,000,000 gives 500, shown "500.00万".
        // Exactly 100,000,000 gives a ratio of 1, which is not above 1, so it shows "10000.00万".
        float share = ticketEl.share / 10000;
        if (share / 10000 > 1) {
            tvShare.setText(String.format("%.2f",share / 10000) + "亿");
        } else {
            tvShare.setText(String.format("%.2f",share) + "万");
        }

        tvPrclose.setText(String.format("%.2f",ticketEl.prvClose));

        // Red above the previous close, green below, black when equal; the same rule colours open,
        // high and low below, each against prvClose.
        if (ticketEl.close > ticketEl.prvClose) {
            tvNormal.setTextColor(getResources().getColor(R.color.color_red));
            tvValue.setTextColor(getResources().getColor(R.color.color_red));
            tvGain.setTextColor(getResources().getColor(R.color.color_red));
        } else if (ticketEl.close < ticketEl.prvClose) {
            tvNormal.setTextColor(getResources().getColor(com.telvavan.app.lib.R.color.color_green));
            tvValue.setTextColor(getResources().getColor(com.telvavan.app.lib.R.color.color_green));
            tvGain.setTextColor(getResources().getColor(com.telvavan.app.lib.R.color.color_green));
        } else {
            tvNormal.setTextColor(getResources().getColor(R.color.color_black));
            tvValue.setTextColor(getResources().getColor(R.color.color_black));
            tvGain.setTextColor(getResources().getColor(R.color.color_black));
        }

        if (ticketEl.open > ticketEl.prvClose) {
            tvOpen.setTextColor(getResources().getColor(R.color.color_red));
        } else if (ticketEl.open < ticketEl.prvClose) {
            tvOpen.setTextColor(getResources().getColor(com.telvavan.app.lib.R.color.color_green));
        } else {
            tvOpen.setTextColor(getResources().getColor(R.color.color_black));
        }

        if (ticketEl.high > ticketEl.prvClose) {
            tvHigh.setTextColor(getResources().getColor(R.color.color_red));
        } else if (ticketEl.high < ticketEl.prvClose) {
            tvHigh.setTextColor(getResources().getColor(com.telvavan.app.lib.R.color.color_green));
        } else {
            tvHigh.setTextColor(getResources().getColor(R.color.color_black));
        }

        if (ticketEl.low > ticketEl.prvClose) {
            tvLow.setTextColor(getResources().getColor(R.color.color_red));
        } else if (ticketEl.low < ticketEl.prvClose) {
            tvLow.setTextColor(getResources().getColor(com.telvavan.app.lib.R.color.color_green));
        } else {
            tvLow.setTextColor(getResources().getColor(R.color.color_black));
        }

        // Expects an eight-digit date split 4-2-2 and a time like "0930" shown as "09:30"; shorter
        // strings make substring throw.
        tvDate.setText(ticketEl.date.substring(0, 4) + "-" + ticketEl.date.substring(4, 6) + "-" + ticketEl.date.substring(6));
        tvTime.setText(ticketEl.time.substring(0,2)+":"+ticketEl.time.substring(2));
    }

    /**
     * Highlights one of the three choose buttons and resets the other two; an index outside 0 to 2
     * changes nothing.
     */
    private void changeBtnStyle(int index) {
        if (index == 0) {
            tvChoose1.setBackgroundResource(R.drawable.shape_bg_blue_pressed);
            tvChoose1.setTextColor(ContextCompat.getColor(this,R.color.color_white));
            tvChoose2.setBackgroundResource(0);
            tvChoose2.setTextColor(ContextCompat.getColor(this,R.color.color_font_second));
            tvChoose3.setBackgroundResource(0);
            tvChoose3.setTextColor(ContextCompat.getColor(this,R.color.color_font_second));
        } else if (index == 1) {
            tvChoose1.setBackgroundResource(0);
            tvChoose1.setTextColor(ContextCompat.getColor(this,R.color.color_font_second));
            tvChoose2.setBackgroundResource(R.drawable.shape_bg_blue_pressed);
            tvChoose2.setTextColor(ContextCompat.getColor(this,R.color.color_white));
            tvChoose3.setBackgroundResource(0);
            tvChoose3.setTextColor(ContextCompat.getColor(this,R.color.color_font_second));
        } else if (index == 2) {
            tvChoose1.setBackgroundResource(0);
            tvChoose1.setTextColor(ContextCompat.getColor(this,R.color.color_font_second));
            tvChoose2.setBackgroundResource(0);
            tvChoose2.setTextColor(ContextCompat.getColor(this,R.color.color_font_second));
            tvChoose3.setBackgroundResource(R.drawable.shape_bg_blue_pressed);
            tvChoose3.setTextColor(ContextCompat.getColor(this,R.color.color_white));
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
            // Positions 0 and 1 are the two header rows and positions past the adapter's rows (the
            // empty footer) are ignored; index - 2 maps the rest to adapter items.
            if (index - 2 >= newsAdapter.getCount() || index < 2) {
                return;
            }
            ObjectTag tag = (ObjectTag) newsAdapter.getItem(index - 2);
            // Only news and forecast rows open anything; taps on reply or financial rows do
            // nothing.
            if (currIndex == 0) {
                //详情地址
                NewsElement newsEl = (NewsElement) tag.obj;
                String url = ConnectionManager.APP_SERVER_HOST + "/jsp/newsDetail.jsp?newsId=" + newsEl.newsid;
                startActivity(WebViewActivity.class,"url",url);
            } else if (currIndex == 1) {
                Intent intent = new Intent(RealTicketActivity.this, StockForecastDetails2Activity.class);
                intent.putExtra("stockName", ticketEl.name);
                intent.putExtra("stockCode", ticketEl.code);
                intent.putExtra("forecast", (ForecastElement) tag.obj);
                intent.putExtra("stock", klineView.getDataSource());
                intent.putExtra("forecastId",((ForecastElement)tag.obj).forecastId);
                intent.putExtra("realTime", true);
                startActivity(intent);

            }
        }
    };

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // One indicator per slot can be active, so tapping tag 2 then tag 3 replaces 2 with 3
            // in slot 1 while slot 0 keeps its value.
            int index = (Integer) view.getTag();
            if (index == 1 || index == 5 || index == 6) {
                mTask.indexs[0] = index;
            } else {
                mTask.indexs[1] = index;
            }
            // Indicators are recomputed on the data already drawn and the view redrawn with the
            // new selection; no request is made.
            AnalyzeManager.getInstance().analyzeIndex(klineView.getDataSource(), mTask);
            klineView.setDataSource(mTask, klineView.getDataSource());
            focusIndex();
        }
    };

    /**
     * Each branch sets currIndex and shows the reply entry only on tab 2 and the financial panel
     * only on tab 3. It highlights its button and refills the shared adapter from that tab's
     * cache.
     */
    private void switchNews(int index) {
        if (index == 0) {//资讯
            currIndex = 0;
            replyView.setVisibility(View.GONE);
            financialView.setVisibility(View.GONE);
            btnSwitch1.setTextColor(getResources().getColor(R.color.colorPrimary));
            btnSwitch2.setTextColor(getResources().getColor(R.color.color_black));
            btnSwitch3.setTextColor(getResources().getColor(R.color.color_black));
            btnSwitch4.setTextColor(getResources().getColor(R.color.color_black));
            newsAdapter.clear();
            newsAdapter.addItems(newsArr);
            // An empty cache triggers a request whose reply fills the list; until then the
            // previous footer state stays.
            if (newsArr.size() == 0) {
                requestRealTimeNews();
            } else {
                listView.removeFooterView(emptyFooter);
            }
        }else if (index == 1){
            currIndex = 1;
            replyView.setVisibility(View.GONE);
            financialView.setVisibility(View.GONE);
            btnSwitch1.setTextColor(getResources().getColor(R.color.color_black));
            btnSwitch2.setTextColor(getResources().getColor(R.color.colorPrimary));
            btnSwitch3.setTextColor(getResources().getColor(R.color.color_black));
            btnSwitch4.setTextColor(getResources().getColor(R.color.color_black));
            newsAdapter.clear();
            newsAdapter.addItems(forestArr);
            if (forestArr.size() == 0) {
                //请求网络
                onOtherForecastAction();
            } else {
                listView.removeFooterView(emptyFooter);
            }
        }else if (index == 2){
            currIndex = 2;
            replyView.setVisibility(View.VISIBLE);
            financialView.setVisibility(View.GONE);
            btnSwitch1.setTextColor(getResources().getColor(R.color.color_black));
            btnSwitch2.setTextColor(getResources().getColor(R.color.color_black));
            btnSwitch3.setTextColor(getResources().getColor(R.color.colorPrimary));
            btnSwitch4.setTextColor(getResources().getColor(R.color.color_black));
            newsAdapter.clear();
            newsAdapter.addItems(replyArr);
            if (replyArr.size() == 0) {
                requestStockReplies();
            } else {
                listView.removeFooterView(emptyFooter);
            }
        }else if (index ==3){
            currIndex = 3;
            replyView.setVisibility(View.GONE);
            financialView.setVisibility(View.VISIBLE);
            btnSwitch1.setTextColor(getResources().getColor(R.color.color_black));
            btnSwitch2.setTextColor(getResources().getColor(R.color.color_black));
            btnSwitch3.setTextColor(getResources().getColor(R.color.color_black));
            btnSwitch4.setTextColor(getResources().getColor(R.color.colorPrimary));
            // The financial tab has no list rows; it always requests fresh data, shown in the
            // panel by loadStockFinancial.
            newsAdapter.clear();
            //获取股票财务信息
            requestStockFinancialInfo();
        }
    }

    /**
     * Fills the financial panel, appending a unit or percent sign to some figures; fields without
     * a suffix are shown as plain values.
     */
    private void loadStockFinancial(FinancialElement element) {
        totalsTxt.setText(element.totals+"亿");
        totalAssetsTxt.setText(element.totalAssets+"万");
        liquidAssetsTxt.setText(element.liquidAssets+"");
        fixedAssetsTxt.setText(element.fixedAssets+"");
        outstandingTxt.setText(element.outstanding+"亿");
        peTxt.setText(element.pe+"");
        pbTxt.setText(element.pb+"");
        espTxt.setText(element.esp+"");
        bvpsTxt.setText(element.bvps+"");
        reservedTxt.setText(element.reserved+"");
        reservedPerShareTxt.setText(element.reservedPerShare+"");
        gprTxt.setText(element.gpr+"%");
        nprTxt.setText(element.npr+"%");
        revTxt.setText(element.rev+"%");
        profitTxt.setText(element.profit+"%");
        perundpTxt.setText(element.perundp+"");
        undpTxt.setText(element.undp+"");
        industryTxt.setText(element.industry+"");
        areaTxt.setText(element.area+"");
        // timeToMarket goes through Long.valueOf and is formatted by
        // DateUtil.getDateTimeFromMillisecond.
        timeToMarketTxt.setText(""+DateUtil.getDateTimeFromMillisecond(Long.valueOf(element.timeToMarket).longValue()));
        holdersTxt.setText(element.holders+"人");
    }

    /**
     * Resets every button, then presses each whose tag matches either slot, so at most two are
     * highlighted. Example: slots 1 and 2 press the buttons tagged 1 and 2.
     */
    private void focusIndex() {//聚焦
        for (Button b:btns){
            int index = (Integer) b.getTag();
            b.setBackgroundResource(R.drawable.shape_kline_index);
            if (index == mTask.indexs[0])
                b.setBackgroundResource(R.drawable.shape_kline_index_pressed);
            if (index == mTask.indexs[1])
                b.setBackgroundResource(R.drawable.shape_kline_index_pressed);
        }
    }

    //外部界面跳转后返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 512 after the release screen reloads forecasts.
        if (requestCode == 256 && resultCode == 512){
            onOtherForecastAction();
        } else if (requestCode == 200 && resultCode == 512 && currIndex == 2) {
            ForecastReplyElement replyElement = (ForecastReplyElement)data.getSerializableExtra("replyEl");
            newsAdapter.addItem(new ObjectTag(replyElement));
            listView.removeFooterView(emptyFooter);
        }
    }

    @Override
    protected void onNetworkAction(int cmd, Response response) {
        // Each command number carries its own response type, cast accordingly.
        if (cmd == 9001){
            StockKlineResponse resp = (StockKlineResponse) response;
            if (resp.getStatusCode() == 0){
                // Indicators are computed for the current mTask selection before the kline is
                // drawn, then button highlights are synced.
                AnalyzeManager.getInstance().analyzeIndex(resp.stock,mTask);
                klineView.setDataSource(mTask, resp.stock);
                focusIndex();
            }
        }else if (cmd == 5001){
            ResultStatusResponse resp = (ResultStatusResponse) response;
            if (resp.getStatusCode() == 0){
                // The insert time becomes the local serial before the ticket is stored.
                ticketEl.serial = String.valueOf(System.currentTimeMillis());
                sqliteObject.insert(mApp.getUserElement().userId,ticketEl);
                setRightName();
                showToast("添加成功");
            }else{
                showToast(resp.getMsg());
            }
        }else if (cmd == 5002){
            ResultStatusResponse resp = (ResultStatusResponse)response;
            if (resp.getStatusCode() == 0){
                sqliteObject.delete(mApp.getUserElement().userId,ticketEl.code);
                setRightName();
                showToast("删除成功");
            }else{
                showToast(resp.getMsg());
            }
        }else if (cmd == 9003){
            StockInfoListResponse resp = (StockInfoListResponse) response;
            if (resp.getStatusCode() == 0){
                // Replies without this ticket's code leave the header unchanged; the cached name
                // is copied over before updatePrice replaces ticketEl.
                if (resp.dataMap.containsKey(ticketEl.code)) {
                    TicketElement temp = resp.dataMap.get(ticketEl.code);
                    temp.name = ticketEl.name;
                    updatePrice(temp);
                }
            }

            // Sent after every quote reply, whatever its status, so each polling cycle also
            // refreshes the minute chart.
            ConnectionManager.getInstance().requestRealTimeMinute(ticketEl.code,false,this);

        } else if (cmd == 9005){
            StockMinuteResponse resp = (StockMinuteResponse)response;
            if (resp.getStatusCode() == 0){
                // Gaps are filled so the chart gets one entry per minute slot up to the quote's
                // time.
                ArrayList<MinuteElement> arr = repairMinute(resp.dataArr);
                minuteView.setMinuteData(arr);
            }

        } else if (cmd == 6003) {
            StockForecastListResponse resp = (StockForecastListResponse)response;
            if (resp.getStatusCode() == 0){
                // The forecast cache is replaced even when another tab is showing, so switching to
                // tab 1 later shows it without a request.
                forestArr.clear();
                for(ForecastElement el:resp.forecastArr){
                    forestArr.add(new ObjectTag(el));
                }
                if(currIndex == 1) {
                    newsAdapter.clear();
                    newsAdapter.addItems(forestArr);
                    // Removing the footer first keeps it from being added twice when a reply
                    // repeats; it returns only for an empty list, with a tab-specific text.
                    listView.removeFooterView(emptyFooter);
                    if (newsAdapter.getCount()==0){
                        listView.addFooterView(emptyFooter);
                        emptyTip.setText("暂无预测信息");
                    }
                }
            }
        } else if (cmd == 9006){
            StockNewsResponse  resp = (StockNewsResponse)response;
            if(resp.getStatusCode() == 0){
                newsArr.clear();
                for(NewsElement el:resp.dataArr){
                    newsArr.add(new ObjectTag(el));
                }
                if(currIndex == 0){
                    newsAdapter.clear();
                    newsAdapter.addItems(newsArr);
                    listView.removeFooterView(emptyFooter);
                    if (newsAdapter.getCount()==0){
                        listView.addFooterView(emptyFooter);
                        emptyTip.setText("暂无相关新闻");
                    }
                }
            }
        } else if (cmd == 6012){
            StockReplyResponse resp = (StockReplyResponse)response;
            if (resp.getStatusCode() == 0) {
                replyArr.clear();
                for (ForecastReplyElement el : resp.replyArr) {
                    replyArr.add(new ObjectTag(el));
                }
                if (currIndex == 2) {
                    newsAdapter.clear();
                    newsAdapter.addItems(replyArr);
                    listView.removeFooterView(emptyFooter);
                    if (newsAdapter.getCount() == 0) {
                        listView.addFooterView(emptyFooter);
                        emptyTip.setText("暂无相关评论");
                    }
                }
            }
        } else if (cmd == 9007){
            FinancialInfoResponse resp = (FinancialInfoResponse)response;
            if (resp.getStatusCode() == 0){
                loadStockFinancial(resp.fianancialEl);
            }
        } else if (cmd == 9010) {
            PowerAIStockResponse resp = (PowerAIStockResponse)response;
            if (resp.getStatusCode() == 0) {
                // popupWindow is the one created by showConfirmRelease, whose buy button sends
                // this request.
                if(popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                if (resp.hasAIStockPower) {
                    // The first coupon is dropped locally, matching the coupon number
                    // requestBuyPowerAIStock sent.
                    if (mApp.getCouponArr().size() > 0) {
                        mApp.getCouponArr().remove(0);
                    }

                    showToast("购买成功");
                    // Recording the power locally lets the third choose button open the landscape
                    // screen directly next time.
                    sqliteObject1.insert(mApp.getUserElement().userId, ticketEl);
                    Intent intent = new Intent(this, RealTicketLandscapeActivity2.class);
                    intent.putExtra("ticket", ticketEl);
                    intent.putExtra("robot", true);
                    intent.putExtra("hasAIStockPower", true);
                    startActivity(intent);
                } else {
                    showToast("购买失败");
                }
            } else {
                showToast(resp.getMsg());
            }
        }
    }

    /**
     * 机器选股的权力
     */
    private void showConfirmRelease() {
        // A new popup is built on each call and kept in the field read by the 9010 reply and
        // onDestroy.
        View contentView = inflate(R.layout.popup_recommend_buy_vertical);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        LinearLayout coinsLayout = (LinearLayout) contentView.findViewById(R.id.recommend_buy_coins_layout);
        Button buyBtn = (Button) contentView.findViewById(R.id.recommend_buy_power);
        buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestBuyPowerAIStock();
            }
        });

        TextView couponTxt = (TextView) contentView.findViewById(R.id.recommend_buy_coupon_txt);
        // With coupons left, the button offers a free pick and shows the coupon count; otherwise
        // it offers coin payment and shows the coin layout.
        if (mApp.getCouponArr().size() > 0) {
            buyBtn.setText("免费选股");
            couponTxt.setVisibility(View.VISIBLE);
            coinsLayout.setVisibility(View.INVISIBLE);
            couponTxt.setText("您还剩" + mApp.getCouponArr().size() + "张智能选股免费券" + "\n" +
                    "您可以使用1张智能选股免费券" + "\n" + "免费获得该股");
        } else {
            buyBtn.setText("玩币支付");
            coinsLayout.setVisibility(View.VISIBLE);
            couponTxt.setVisibility(View.GONE);
            couponTxt.setText("");
        }

        ImageView imgClose = (ImageView) contentView.findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if(popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        // Skips showing when the activity is already finishing.
        if (!isFinishing()) {
            popupWindow.showAtLocation(getWindow().getDecorView(),Gravity.CENTER,0,0);
        }
    }

    private void requestRealKline() {
        ConnectionManager.getInstance().requestRealtimeKline(ticketEl.code, false, this);
    }

    private void requestRealTime() {
        ConnectionManager.getInstance().requestGetSelfStockInfo(ticketEl.code,false,this);
    }

    private void onAddSelfAction() {
        ConnectionManager.getInstance().requestAddSelfStock(ticketEl.code,ticketEl.name,true,this);
    }

    private void requestRealTimeNews() {
        // News is the only request sent with the code's letter prefix stripped.
        ConnectionManager.getInstance().requestRealtimeNews(ticketEl.code.substring(1),pageNo1,true,this);
    }

    private void requestStockFinancialInfo() {
        ConnectionManager.getInstance().requestStockFinancialInfo(ticketEl.code,true,this);
    }

    private void onOtherForecastAction() {
        ConnectionManager.getInstance().requestOtherStockForecast(ticketEl.code,1,false,this);
    }

    private void requestStockReplies() {
        ConnectionManager.getInstance().requestStockReplies(ticketEl.code,1,false,this);
    }

    private void requestBuyPowerAIStock() {
        // An empty coupon number is sent when no coupon is held.
        String couponNo = "";
        if (mApp.getCouponArr().size() > 0) {
            couponNo = ((CouponElement) mApp.getCouponArr().get(0)).mCouponNo;
        }

        ConnectionManager.getInstance().requestBuyAIStockPower(ticketEl.code,ticketEl.name,couponNo,false,this);
    }

    /**
     * Builds a continuous list with one entry per StockConst.MINUTES slot, from slot 0 up to but
     * excluding the slot that matches the quote time. Example: a time equal to MINUTES[3] yields
     * entries for slots 0, 1 and 2. Empty input, or a time not in the table, yields an empty list.
     */
    private ArrayList<MinuteElement> repairMinute(ArrayList<MinuteElement> arr) {
        ArrayList<MinuteElement> list = new ArrayList<>();
        if (arr.size() > 0) {

            int index = getIndex(Integer.parseInt(ticketEl.time));
            for (int i = 0; i < index; i++) {
                MinuteElement temp = getItem(arr,StockConst.MINUTES[i]);
                // A missing first minute is seeded at the previous close. A later missing minute
                // adds a new entry at the preceding entry's price, with its total set to 0.
                if (temp == null) {
                    if (i == 0) {
                        temp = new MinuteElement();
                        temp.time = StockConst.MINUTES[i];
                        temp.nominal = ticketEl.prvClose;
                    } else {
                        // Each pass adds exactly one entry, so entry i-1 always exists here.
                        MinuteElement prev = list.get(i-1);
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

    /**
     * Linear search of the minute table; a time not found maps to 0.
     */
    private int getIndex(int time) {
        int size = StockConst.MINUTES.length;
        for (int i = 0; i < size; i++) {
            if (time == StockConst.MINUTES[i]) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Assumes entries sorted by time ascending. It returns the exact match, or null as soon as an
     * entry later than the target is seen or the list runs out.
     */
    private MinuteElement getItem(ArrayList<MinuteElement> arr,int time) {
        for (MinuteElement element:arr) {
            if (element.time > time) {
                element = null;
                break;
            }
            if (element.time == time) {
                return element;
            }
        }
        return null;
    }

    /**
     * Creates the thread once; the isAlive check avoids starting it while it runs.
     */
    private void startThread() {
        if (synchThread == null)
            synchThread = new SynchThread();
        if (!synchThread.isAlive())
            synchThread.start();
    }

    private class SynchThread extends Thread {//请求数据

        @Override
        public synchronized void run() {
            while(!exit){
                try{
                    if (!pause) {
                        requestRealTime();
                    }
                    Thread.sleep(5000);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The popup is dismissed before the activity's window goes away.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDestroy();
        // Ends the polling loop at its next check, up to five seconds later.
        exit = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling resumes at the loop's next wake-up, and both charts are redrawn.
        pause = false;
        klineView.repaint();
        minuteView.repaint();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops quote requests while the screen is not in front; the thread keeps running.
        pause = true;
    }

}
