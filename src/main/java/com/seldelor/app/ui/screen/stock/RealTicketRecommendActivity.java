/*
 * Shows one stock's recommendation screen: a K-line chart with selectable indicators, a live price
 * panel, a profit figure simulated from the bars' ms1 signals, and a cover that blocks the chart
 * until a purchase is confirmed. onCreate reads the ticket from the intent and prefixes six-digit
 * codes; registerComponent then binds views, starts a thread that polls the quote every five
 * seconds, and requests 250 bars. Every reply arrives in onNetworkAction, keyed by command number:
 * bar data goes through AnalyzeManager with mTask into the chart and getHistoryProfit, quotes go
 * to updatePrice, and power replies show or hide the cover. The volatile exit and pause flags are
 * written by lifecycle callbacks and read by the polling thread, and updatePrice replaces
 * ticketEl, which checkColor reads.
 */
package com.seldelor.app.ui.screen.stock;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.base.BaseActivity;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteSelfAIStockObject;
import com.seldelor.app.elements.CouponElement;
import com.seldelor.app.elements.TicketElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.PowerAIStockResponse;
import com.seldelor.app.response.StockInfoListResponse;
import com.seldelor.app.response.StockRecommendResponse;
import com.seldelor.app.stock.AnalyzeManager;
import com.seldelor.app.stock.SMapRequest;
import com.seldelor.app.ui.view.klineblack.KlineRecommendView;

/**
 * 股票推荐界面
 */
public class RealTicketRecommendActivity extends BaseActivity {
    // 当前股票
    private TicketElement ticketEl;
    /**
     * Its current data source is reused by the indicator listener, so switching indicators
     * re-analyzes the loaded bars without a new request.
     */
    private KlineRecommendView klineView;
    private TextView tvSuggestStatus, tvHistoryProfit, tvNowProfit, tvNormal, tvValue, tvHigh, tvLow, tvOpen, tvShare, tvTimeSelect;
    /**
     * Created once and started from startThread; it stops only when exit becomes true.
     */
    private SynchThread synchThread;
    /**
     * Its indexs array holds the two selected indicator tags and is passed to both AnalyzeManager
     * and the chart.
     */
    private SMapRequest mTask;
    private LazyApplication mApp;
    private SqliteSelfAIStockObject sqliteObject;
    /**
     * Volatile because the main thread sets them in onPause, onResume and onDestroy while
     * SynchThread reads them in its loop.
     */
    private volatile boolean exit, pause;
    //策略按钮
    private Button[] btns = new Button[7];
    /**
     * The five period entries of the time menu; showPopWindows refills these arrays from a freshly
     * inflated view each time.
     */
    private View[] menuViews = new View[5];
    private TextView[] menuTxt = new TextView[5];
    /**
     * Last chosen period, 0 to 4, used to highlight the entry when the menu reopens; 0 matches the
     * 250-bar request sent at startup.
     */
    private int menuIndex = 0;
    /**
     * When true, the cover is never made visible, whatever the power replies say.
     */
    private boolean isShow = false;
    /**
     * Purchase panel; replaced by a new window on each cover tap and dismissed by the buy reply.
     */
    private PopupWindow popupWindow;
    private View coverView;
    /**
     * Period menu, recreated on each tap of tvTimeSelect.
     */
    private PopupWindow mPopWindow;

    /**
     * 策略按钮点击事件
     */
    private OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //from v get tag
            int tag = (Integer) v.getTag();
            // Tags 1, 5 and 6 (MA, SAR, BOLL) fill slot 0 and the rest (MACD, RSI, DMI, KDJ) fill
            // slot 1, so one indicator per group stays selected; clicking RSI sets indexs[1] to 3
            // and leaves any MA choice in indexs[0].
            if (tag == 1 || tag == 5 || tag == 6) {
                mTask.indexs[0] = tag;
            } else {
                mTask.indexs[1] = tag;
            }
            // 重新分析当前指标
            AnalyzeManager.getInstance().analyzeIndex(klineView.getDataSource(), mTask);
            // 重新设置数据源
            klineView.setDataSource(mTask, klineView.getDataSource(), false);
            // 设置当前按钮焦点
            focusIndex();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (LazyApplication) getApplication();
        // Set before setContentView so the layout is laid out full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        isShow = getIntent().getBooleanExtra("isShow", false);
        ticketEl = (TicketElement) getIntent().getSerializableExtra("ticket");
        // A six-digit code gets a one-letter prefix: "600000" becomes "B600000" and "000001"
        // becomes "A000001"; codes of other lengths are left unchanged. The quote and power
        // requests send the prefixed code, while the display and the bar request strip it with
        // substring(1).
        if (ticketEl.code.length() == 6) {
            if (ticketEl.code.startsWith("6")) {
                ticketEl.code = "B" + ticketEl.code;
            } else {
                ticketEl.code = "A" + ticketEl.code;
            }
        }
        // Must come before registerComponent, whose findViewById calls need this layout.
        setContentView(R.layout.screen_realtime_recommend);
        registerComponent();
        sqliteObject = SqliteSelfAIStockObject.getInstance(RealTicketRecommendActivity.this);
        mTask = new SMapRequest(RealTicketRecommendActivity.this);
    }

    /**
     * 添加视图组件
     */
    private void registerComponent() {
        // Covers the chart until the power reply allows access; tapping it opens the purchase
        // panel.
        coverView = findViewById(R.id.view_cover);
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmRelease();
            }
        });
        TextView tvName = (TextView) findViewById(R.id.tv_name);
        tvName.setText(ticketEl.name);
        TextView tvCode = (TextView) findViewById(R.id.tv_code);
        // Drops the prefix letter added in onCreate.
        tvCode.setText(ticketEl.code.substring(1));
        tvNormal = (TextView) findViewById(R.id.tv_normal);
        tvValue = (TextView) findViewById(R.id.tv_rise);
        tvHigh = (TextView) findViewById(R.id.tv_high);
        tvLow = (TextView) findViewById(R.id.tv_low);
        tvOpen = (TextView) findViewById(R.id.tv_open);
        tvShare = (TextView) findViewById(R.id.tv_share);
        tvTimeSelect = (TextView) findViewById(R.id.recommend_time_select);
        tvTimeSelect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopWindows(tvTimeSelect);
            }
        });
        tvHistoryProfit = (TextView) findViewById(R.id.tv_history_profit);
        tvNowProfit = (TextView) findViewById(R.id.tv_now_profit);
        tvSuggestStatus = (TextView) findViewById(R.id.tv_suggest_status);
        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackAction();
            }
        });
        // Bound before the requests below so the bar reply can feed the chart.
        klineView = (KlineRecommendView) findViewById(R.id.kline_view);
        // 注册底部组件
        registerBottomComponet();
        // 启动同步线程
        startThread();
        // 请求实时的K线信息
        requestRealKline(250, false);
    }

    /**
     * 注册底部组件
     */
    private void registerBottomComponet() {
        // Tags 1 to 7 are the values the listener writes into mTask.indexs and that focusIndex
        // compares against.
        btns[0] = (Button) findViewById(R.id.btn_ma);
        btns[0].setOnClickListener(listener);
        btns[0].setTag(1);
        btns[1] = (Button) findViewById(R.id.btn_macd);
        btns[1].setOnClickListener(listener);
        btns[1].setTag(2);
        btns[2] = (Button) findViewById(R.id.btn_rsi);
        btns[2].setOnClickListener(listener);
        btns[2].setTag(3);
        btns[3] = (Button) findViewById(R.id.btn_dmi);
        btns[3].setOnClickListener(listener);
        btns[3].setTag(4);
        btns[4] = (Button) findViewById(R.id.btn_sar);
        btns[4].setOnClickListener(listener);
        btns[4].setTag(5);
        btns[5] = (Button) findViewById(R.id.btn_boll);
        btns[5].setOnClickListener(listener);
        btns[5].setTag(6);
        btns[6] = (Button) findViewById(R.id.btn_kdj);
        btns[6].setOnClickListener(listener);
        btns[6].setTag(7);
        // 请求是否购买股票推荐权限
        requestPowerHasAIStock();
    }

    /**
     * 当前指标焦点
     */
    private void focusIndex() {
        // Every button is first reset to the normal background, then any button whose tag equals
        // either slot is marked pressed.
        for (Button b : btns) {
            int index = (Integer) b.getTag();
            b.setBackgroundResource(R.drawable.shape_kline_index);
            if (index == mTask.indexs[0]) {
                b.setBackgroundResource(R.drawable.shape_kline_index_pressed);
            }
            if (index == mTask.indexs[1]) {
                b.setBackgroundResource(R.drawable.shape_kline_index_pressed);
            }
        }
    }

    /**
     * 更新走势图右侧时时价格信息
     *
     * @param ticketEl
     */
    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    private void updatePrice(TicketElement ticketEl) {
        // The fresh quote replaces the held ticket, so checkColor below compares against the new
        // prvClose; onNetworkAction copies the name in first because the reply lacks it.
        this.ticketEl = ticketEl;
        // For this code alone the share figure is multiplied by 100 before formatting.
        if (ticketEl.code.equalsIgnoreCase("B1A0001")) {
            ticketEl.share *= 100;
        }
        // value is the change from the previous close.
        float rise, cq, value = ticketEl.close - ticketEl.prvClose;
        // A close below 1e-5 counts as no trade yet: the change becomes 0 and the close shows the
        // previous close, so prvClose 10 with close 0 displays 10.00 and "0.00 0.00%".
        if (ticketEl.close < 1E-5f) {
            value = 0;
            ticketEl.close = ticketEl.prvClose;
        }
        // With prvClose 10 and close 10.5, value is 0.5 and rise is 5, giving "+0.50 5.00%"; a
        // prvClose of 0 gives an infinite or NaN float rather than an exception.
        rise = value * 100 / ticketEl.prvClose;
        tvNormal.setText(String.format("%.2f", ticketEl.close));
        // Only gains get an explicit "+"; negative numbers already format with their minus sign.
        if (value > 0) {
            tvValue.setText("+" + String.format("%.2f", value) + "\t" + String.format("%.2f", rise) + "%");
        } else {
            tvValue.setText(String.format("%.2f", value) + "\t" + String.format("%.2f", rise) + "%");
        }
        tvHigh.setText(String.format("%.2f", ticketEl.high));
        tvLow.setText(String.format("%.2f", ticketEl.low));
        tvOpen.setText(String.format("%.2f", ticketEl.open));
        // cq is the share count in units of 10,000; above 100,000,000 it is shown in 亿:
        // 250,000,000 gives cq 25000 and "2.50亿", 3,000,000 gives "300.00万", and exactly
        // 100,000,000 stays "10000.00万" because the test is strictly greater.
        cq = ticketEl.share / 10000;
        if (cq / 10000 > 1) {
            tvShare.setText(String.format("%.2f", cq / 10000) + "亿");
        } else {
            tvShare.setText(String.format("%.2f", cq) + "万");
        }
        // The change text takes the close's colour, so both read the same direction.
        tvNormal.setTextColor(checkColor(ticketEl.close));
        tvValue.setTextColor(checkColor(ticketEl.close));
        tvOpen.setTextColor(checkColor(ticketEl.open));
        tvHigh.setTextColor(checkColor(ticketEl.high));
        tvLow.setTextColor(checkColor(ticketEl.low));
    }

    /**
     * 验证当前颜色
     *
     * @return
     */
    private int checkColor(float price) {
        // Red above the previous close, green below, white when equal; it reads ticketEl, so
        // updatePrice must assign the new ticket before calling it.
        if (price > ticketEl.prvClose) {
            System.out.println(price + ">" + ticketEl.prvClose);
            return ContextCompat.getColor(RealTicketRecommendActivity.this, R.color.color_red);
        } else if (price < ticketEl.prvClose) {
            System.out.println(price + "<" + ticketEl.prvClose);
            return ContextCompat.getColor(RealTicketRecommendActivity.this, R.color.color_green_black);
        } else {
            System.out.println(price + "=" + ticketEl.prvClose);
            return ContextCompat.getColor(RealTicketRecommendActivity.this, R.color.color_white);
        }
    }

    /**
     * 请求实时的K线数据
     */
    private void requestRealKline(int size, boolean isShow) {
        // Sends the code without its prefix; size is the bar count, 250 per year in the period
        // menu.
        ConnectionManager.getInstance().requestRealTicketRecommend(ticketEl.code.substring(1), size, isShow, RealTicketRecommendActivity.this);
    }

    /**
     * 请求实时的股票信息
     */
    private void requestRealTime() {
        // Sends the full prefixed code, which is also the key onNetworkAction looks up in the
        // reply's dataMap.
        ConnectionManager.getInstance().requestGetSelfStockInfo(ticketEl.code, false, RealTicketRecommendActivity.this);
    }

    /**
     * 请求是否购买股票推荐权限
     */
    private void requestPowerHasAIStock() {
        // The reply arrives as command 9009 and decides whether the cover is shown.
        ConnectionManager.getInstance().requestHasAIStockPower(ticketEl.code, false, RealTicketRecommendActivity.this);
    }

    /**
     * 购买权限请求
     */
    private void requestBuyPowerAIStock() {
        // Sends the first coupon in the app's list, or an empty string when there is none; that
        // coupon is removed locally only after a successful buy reply.
        String couponNo = "";
        if (mApp.getCouponArr().size() > 0) {
            couponNo = ((CouponElement) mApp.getCouponArr().get(0)).mCouponNo;
        }
        ConnectionManager.getInstance().requestBuyAIStockPower(ticketEl.code, ticketEl.name, couponNo, false, RealTicketRecommendActivity.this);
    }

    /**
     * 弹出确认发布面板
     */
    private void showConfirmRelease() {
        View contentView = inflate(R.layout.popup_recommend_buy_horizontal);
        // -1 for width and height is MATCH_PARENT, and true makes the panel focusable.
        popupWindow = new PopupWindow(contentView, -1, -1, true);
        LinearLayout coinsLayout = (LinearLayout) contentView.findViewById(R.id.recommend_buy_coins_layout);
        Button buyBtn = (Button) contentView.findViewById(R.id.recommend_buy_power);
        buyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestBuyPowerAIStock();
            }
        });
        // 优惠券选股
        TextView couponTxt = (TextView) contentView.findViewById(R.id.recommend_buy_coupon_txt);
        // With coupons, the coin layout is hidden and the message states how many remain; without,
        // the coin layout shows instead.
        if (mApp.getCouponArr().size() > 0) {
            buyBtn.setText("免费选股");
            coinsLayout.setVisibility(View.GONE);
            couponTxt.setVisibility(View.VISIBLE);
            couponTxt.setText("您还剩" + mApp.getCouponArr().size() + "张智能选股免费券\n您可以使用1张智能选股免费券\n免费获得该股");
        } else {
            buyBtn.setText("玩币支付");
            coinsLayout.setVisibility(View.VISIBLE);
            couponTxt.setVisibility(View.GONE);
            couponTxt.setText("");
        }
        ImageView imgClose = (ImageView) contentView.findViewById(R.id.img_close);
        imgClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        // Avoids showing the panel on the window of a finishing activity.
        if (!isFinishing()) {
            popupWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }


    @Override
    protected void onNetworkAction(int cmd, Response response) {
        // Bar reply: indicators are computed for the new data with the current mTask before the
        // chart gets it, then profit and status are derived from the same bars.
        if (cmd == 9002) {
            StockRecommendResponse resp = (StockRecommendResponse) response;
            if (resp.getStatusCode() == 0) {
                AnalyzeManager.getInstance().analyzeIndex(resp.stock, mTask);
                klineView.setDataSource(mTask, resp.stock, false);
                // 计算历史收益
                RealTicketRecommendActivity.ResultProfit resultProfit = getHistoryProfit(resp.stock.tickets);
                initHistoryProfit(tvHistoryProfit, resultProfit.historyProfit);
                initHistoryProfit(tvNowProfit, resultProfit.nearProfit);
                // The status needs two bars, comparing the last bar's ms1 with the previous one's.
                if (resp.stock.tickets.length >= 2) {
                    initStatus(resp.stock.tickets[resp.stock.tickets.length - 1].ms1, resp.stock.tickets[resp.stock.tickets.length - 2].ms1);
                }
                focusIndex();
            }
        } else if (cmd == 9003) {
            StockInfoListResponse resp = (StockInfoListResponse) response;
            if (resp.getStatusCode() == 0) {
                // Only the current code is used; other entries in the map are ignored.
                if (resp.dataMap.containsKey(ticketEl.code)) {
                    TicketElement temp = resp.dataMap.get(ticketEl.code);
                    temp.name = ticketEl.name;
                    // 更新走势图右侧时时价格信息
                    updatePrice(temp);
                }
            }
        } else if (cmd == 9009) {
            PowerAIStockResponse resp = (PowerAIStockResponse) response;
            if (resp.getStatusCode() == 0) {
                // The cover appears only when power is lacking and isShow is false.
                if (!resp.hasAIStockPower && !isShow) {
                    coverView.setVisibility(View.VISIBLE);
                } else {
                    coverView.setVisibility(View.GONE);
                }
            }
        } else if (cmd == 9010) {
            PowerAIStockResponse resp = (PowerAIStockResponse) response;
            if (resp.getStatusCode() == 0) {
                System.out.println("@@@@@@@@@@" + resp.hasAIStockPower);
                // popupWindow exists here because this command follows only a buy press in
                // showConfirmRelease.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // 判断购买权限和获取的请求状态码
                if (resp.hasAIStockPower) {
                    if (mApp.getCouponArr().size() > 0) {
                        mApp.getCouponArr().remove(0);
                    }
                    showToast("购买成功");
                    sqliteObject.insert(mApp.getUserElement().userId, ticketEl);
                    coverView.setVisibility(View.GONE);
                } else {
                    showToast("购买失败");
                    if (isShow) {
                        coverView.setVisibility(View.GONE);
                    } else {
                        coverView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // A non-zero status shows the server message and leaves the panel and cover as
                // they are.
                showToast(resp.getMsg());
            }
        }
    }

    /**
     * Previous ms1 above 0 with current below 0 gives buy (red); previous above 0 otherwise gives
     * hold cash (green); previous 0 or below with current above 0 gives sell (green); otherwise
     * hold stock (red). For example previous 0.3 and current -0.1 gives 推荐买入.
     */
    private void initStatus(float nowValue, float UpValue) {
        if (UpValue > 0) {
            if (nowValue < 0) {
                tvSuggestStatus.setText(" 推荐买入 ");
                tvSuggestStatus.setBackgroundResource(R.drawable.shape_btn_red);
            } else {
                tvSuggestStatus.setText(" 持币 ");
                tvSuggestStatus.setBackgroundResource(R.drawable.shape_btn_green);
            }
        } else {
            if (nowValue > 0) {
                tvSuggestStatus.setText(" 推荐卖出 ");
                tvSuggestStatus.setBackgroundResource(R.drawable.shape_btn_green);
            } else {
                tvSuggestStatus.setText(" 持股 ");
                tvSuggestStatus.setBackgroundResource(R.drawable.shape_btn_red);
            }
        }
    }

    /**
     * 初始化历史收益
     */
    private void initHistoryProfit(TextView textView, float value) {
        // Exactly zero shows as "0%", otherwise two decimals; zero and gains are red, losses
        // green.
        textView.setText(value == 0 ? "0%" : String.format("%.2f", value) + "%");
        if (value < 0) {
            textView.setTextColor(ContextCompat.getColor(RealTicketRecommendActivity.this, R.color.color_green_black));
        } else {
            textView.setTextColor(ContextCompat.getColor(RealTicketRecommendActivity.this, R.color.color_red));
        }
    }

    /**
     * 根据推荐数据计算出收益率
     *
     * @param mTicketArr
     * @return
     */
    private RealTicketRecommendActivity.ResultProfit getHistoryProfit(TicketElement[] mTicketArr) {
        // Simulates trading 10,000 of capital: a bar with ms1 below 0 buys at the next bar's open
        // when no position is held, and one above 0 sells at the next bar's open. If bar 0 is
        // negative with bar 1 opening at 10, and bar 2 is positive with bar 3 opening at 11,
        // capital becomes 11,000 and nearProfit 10. An empty array leaves both results at 0.
        float buyPrice = 0f;
        float nearProfit = 0f;
        float capital = 10000;
        for (int i = 0; i < mTicketArr.length; i++) {
            TicketElement el = mTicketArr[i];
            // The last bar has no next bar, so an open position is valued at its close instead and
            // is not reset.
            if (i != mTicketArr.length - 1) {
                TicketElement tempEl = mTicketArr[i + 1];
                if (el.ms1 < 0) {
                    // Further negative signals while holding keep the first buy price.
                    if (buyPrice == 0f) {
                        buyPrice = tempEl.open;
                    }
                } else if (el.ms1 > 0) {
                    // A positive signal with no position is ignored.
                    if (buyPrice != 0) {
                        capital = capital * (1 + (tempEl.open - buyPrice) / buyPrice);
                        //计算最近一次收益
                        nearProfit = (tempEl.open - buyPrice) / buyPrice * 100;
                        buyPrice = 0;
                    }
                }
            } else {
                if (buyPrice != 0) {
                    capital = capital * (1 + (el.close - buyPrice) / buyPrice);
                    nearProfit = (el.close - buyPrice) / buyPrice * 100;
                }
            }
            Log.i("recommend", "####" + el.ms1 + "#####" + el.open + "#####" + el.close);
        }
        RealTicketRecommendActivity.ResultProfit resultProfit = new RealTicketRecommendActivity.ResultProfit();
        // Percentage change of capital: 11,000 gives (11000 - 10000) / 10000 * 100 = 10.
        resultProfit.historyProfit = (capital - 10000) / 10000 * 100;
        resultProfit.nearProfit = nearProfit;
        return resultProfit;
    }

    /**
     * 改变收益分类的样式
     */
    private void changeMenuStyle(int index) {
        // Resets all five entries before highlighting one; needs the arrays filled by
        // showPopWindows first.
        for (int i = 0; i < menuViews.length; i++) {
            menuViews[i].setBackgroundResource(0);
            menuTxt[i].setTextColor(ContextCompat.getColor(this, R.color.color_font_main));
        }
        menuViews[index].setBackgroundResource(R.drawable.shape_btn_blue_8);
        menuTxt[index].setTextColor(ContextCompat.getColor(this, R.color.color_white));
    }
    /**
     * 弹出菜单
     *
     * @param v
     */
    private void showPopWindows(View v) {
        // Each call inflates a new view and repoints menuViews and menuTxt to it.
        View mPopView = LayoutInflater.from(this).inflate(R.layout.popup_recommend_time_menu, null);
        mPopWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        menuViews[0] = mPopView.findViewById(R.id.menu_one_view);
        menuViews[0].setTag(0);
        menuViews[0].setOnClickListener(clickListener);
        menuTxt[0] = (TextView) mPopView.findViewById(R.id.menu_one_txt);
        menuViews[1] = mPopView.findViewById(R.id.menu_two_view);
        menuViews[1].setTag(1);
        menuViews[1].setOnClickListener(clickListener);
        menuTxt[1] = (TextView) mPopView.findViewById(R.id.menu_two_txt);
        menuViews[2] = mPopView.findViewById(R.id.menu_three_view);
        menuViews[2].setTag(2);
        menuViews[2].setOnClickListener(clickListener);
        menuTxt[2] = (TextView) mPopView.findViewById(R.id.menu_three_txt);
        menuViews[3] = mPopView.findViewById(R.id.menu_four_view);
        menuViews[3].setTag(3);
        menuViews[3].setOnClickListener(clickListener);
        menuTxt[3] = (TextView) mPopView.findViewById(R.id.menu_four_txt);
        menuViews[4] = mPopView.findViewById(R.id.menu_five_view);
        menuViews[4].setTag(4);
        menuViews[4].setOnClickListener(clickListener);
        menuTxt[4] = (TextView) mPopView.findViewById(R.id.menu_five_txt);
        changeMenuStyle(menuIndex);
        // Transparent background drawable for the popup.
        mPopWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Measured before showing so its width is known; the popup is centred on v, so v at x 100
        // and width 200 with a 120-wide popup gives x 140. The y position comes from mHeight, v's
        // height and a fixed 150.
        mPopView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupWidth = mPopView.getMeasuredWidth();
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        mPopWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2 - popupWidth / 2, mHeight / 5 - v.getHeight() + 150);
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tags 0 to 4 request 250, 500, 750, 1000 and 1250 bars, 250 per year, each with
            // isShow true and a matching label.
            menuIndex = (Integer) v.getTag();
            if (menuIndex == 0) {
                // 获取近一年的数据
                requestRealKline(250, true);
                tvTimeSelect.setText("近一年收益：");
            } else if (menuIndex == 1) {
                // 获取近二年的数据
                requestRealKline(500, true);
                tvTimeSelect.setText("近二年收益：");
            } else if (menuIndex == 2) {
                // 获取近三年的数据
                requestRealKline(750, true);
                tvTimeSelect.setText("近三年收益：");
            } else if (menuIndex == 3) {
                // 获取近四年的数据
                requestRealKline(1000, true);
                tvTimeSelect.setText("近四年收益：");
            } else if (menuIndex == 4) {
                // 获取近五年的数据
                requestRealKline(1250, true);
                tvTimeSelect.setText("近五年收益：");
            }
            // Placeholder until the bar reply overwrites it through initHistoryProfit.
            tvHistoryProfit.setText("正在计算..");
            if (mPopWindow.isShowing()) {
                mPopWindow.dismiss();
            }
        }
    };

    private void startThread() {
        // Creates the thread once and starts it only when not already alive; called from
        // registerComponent during onCreate.
        if (synchThread == null) {
            synchThread = new SynchThread();
        }
        if (!synchThread.isAlive()) {
            synchThread.start();
        }
    }

    @Override
    public void onDestroy() {
        // Both popups are dismissed before the activity's window goes away so they don't outlive
        // it.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        }
        super.onDestroy();
        // The polling loop sees this at its next check, which can be up to five seconds later
        // while it sleeps.
        exit = true;
    }

    /**
     * Each pass requests a quote unless paused, then sleeps five seconds; any exception, including
     * an interrupt, is printed and the loop continues until exit is set.
     */
    private class SynchThread extends Thread {
        @Override
        public synchronized void run() {
            while (!exit) {
                try {
                    if (!pause) {
                        requestRealTime();
                    }
                    Thread.sleep(5000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Holds the two percentages returned by getHistoryProfit: total simulated return and the most
     * recent trade's return.
     */
    private class ResultProfit {
        float historyProfit;
        float nearProfit;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes quote polling and redraws the chart.
        pause = false;
        klineView.repaint();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling requests are skipped while paused, though the thread keeps looping and sleeping.
        pause = true;
    }

}
