/*
 * Runs a two-screen popup for buying a stock in a simulated market: a buy screen where a slider or
 * four preset boxes choose a share count, and a confirm screen that submits the order. The quote
 * arrives in the launching Intent, and its first sell price drives every figure. A broadcast
 * receiver overwrites that price and posts to priceHandler, which recomputes the affordable count,
 * the slider-derived count and the totals. Funds come either from the user's defaultScore in
 * default mode or from an entry response that also supplies the matchId returned on finish. Share
 * counts are kept in whole lots of 100.
 */
package com.norvoto.app.ui.popup;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.chart.data.StockQuote;
import app.config.RemoteApi;
import app.net.request.Request;
import app.net.response.Response;
import app.net.response2.EntryResponse;
import app.net.response2.ResultResponse;
import app.toolkit.StringUtils;
import app.ui.base.BaseActivity;

import com.norvoto.app.client.LazyApplication;
import com.dorsalin.game.engine.ui.client.R;

import java.util.Objects;

public class StockSimulationBuyActivity extends BaseActivity {

    public LazyApplication application;
    public PriceReceiver priceReceiver;                  //股价实时刷新广播

    public LinearLayout buyLayout;
    public LinearLayout sureLayout;
    public TextView nowPriceView;
    public TextView canUseMoneyView;
    public TextView numberView;
    public TextView moneyView;
    public TextView surePriceView;
    public TextView sureStockView;
    public TextView sureNumberView;
    public TextView sureAllPriceView;
    public TextView sureOkButton;
    public SeekBar numberSeekBar;
    public TextView[] choiceButtons = new TextView[4];

    /**
     * Read from the "ticketEl" extra. Only symbol, stockName and sellPrices[0] are used, and
     * sellPrices[0] is overwritten by price broadcasts.
     */
    public StockQuote ticket;  //接受传值
    public float availableMoney;   //可用资金
    public String matchId;
    /**
     * Rounded down to a multiple of 100 by refreshBuyState. Below 100 means not even one lot is
     * affordable, which disables the slider and all four boxes.
     */
    public int maxCount = 0;   //记录最大的可以购买的数量
    /**
     * Set as a side effect of calcBuyCount. It is the quantity shown, submitted and deducted from
     * defaultScore.
     */
    public int buyCount = 0;   //记录买入数量
    /**
     * True uses defaultScore as funds and routes the buy button through the confirm screen. False
     * loads funds from the entry response and submits straight from the buy screen.
     */
    public boolean isDefault = true;

    //选择框
    public View.OnClickListener choiceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the box index 0–3 assigned in initViews.
            int tag = (int) v.getTag();
            // Progress is set first because the slider listener calls highlightChoice(4), which
            // greys every box. Highlighting afterwards keeps the clicked box white.
            setSeekBarProgress(tag);    //设置滑动条的进度
            highlightChoice(tag);       //设置选中选择框颜色
        }
    };

    /**
     * 接受股票报价变化的广播
     */
    public class PriceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Objects.equals(action, "task_stock_price_update")) {
                // Defaults to 0 when the extra is absent. The buy buttons treat a zero price as
                // limit-up and refuse the order.
                double sellPrice = intent.getDoubleExtra("sellPrice", 0);   //intent获取数据
                if(intent.getStringExtra("stockCode").equals(ticket.symbol)){
                    System.out.println("############接收卖1价："+sellPrice);
                    ticket.sellPrices[0] = sellPrice;   //和要买的股票的Symbol匹配，卖一价赋给它
                    // The refresh runs in priceHandler on the main looper, which recomputes maxCount
                    // for the new price.
                    priceHandler.sendEmptyMessage(0);
                }
            }
        }
    }

    @SuppressLint("HandlerLeak")
    public Handler priceHandler = new Handler() {
        @Override
        @SuppressLint({"DefaultLocale", "SetTextI18n"})
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                System.out.println("#########" + ticket.sellPrices[0]);   //卖一价

                nowPriceView.setText("" + String.format("%.2f", ticket.sellPrices[0]));
                surePriceView.setText("" + String.format("%.2f", ticket.sellPrices[0]));//确认界面的现价
                refreshBuyState();
                // buyCount is recalculated from the slider for the new maxCount before the total is shown.
                numberView.setText("" + calcBuyCount(numberSeekBar.getProgress()));
                moneyView.setText(StringUtils.formatDecimal(buyCount * ticket.sellPrices[0], 2));
                sureNumberView.setText("" + buyCount);
                sureAllPriceView.setText("" + StringUtils.formatDecimal(ticket.sellPrices[0] * buyCount, 2));//确认界面的总价
            }
        }
    };

    //根据选择框设置滑动条进度
    public final void setSeekBarProgress(int tag) {
        // Maps the box index to a percent of maxCount: 0→25, 1→33, 2→50, 3→100. calcBuyCount reads
        // progress as that percent. Any other tag leaves the slider unchanged.
        switch (tag) {
            case 0:
                numberSeekBar.setProgress(25);
                break;
            case 1:
                numberSeekBar.setProgress(33);
                break;
            case 2:
                numberSeekBar.setProgress(50);
                break;
            case 3:
                numberSeekBar.setProgress(100);
                break;
            default:
                break;
        }
    }

    //选择框颜色变化判断
    public final void highlightChoice(int tag) {
        // A tag outside 0–3, such as the 4 passed by the slider listener, leaves every box in the
        // normal grey style.
        for (int i = 0; i < 4; i++) {
            if (i == tag) {
                choiceButtons[i].setTextColor(Color.WHITE);
                choiceButtons[i].setBackgroundResource(R.drawable.shape_bg_simulation_choose_pressed);
            } else {
                choiceButtons[i].setTextColor(0xffababab);
                choiceButtons[i].setBackgroundResource(R.drawable.shape_bg_simulation_choose_normal);
            }
        }
    }

    //根据滑动条进度和最大可买数量（maxCount）计算买入数量，按100股取整
    public final int calcBuyCount(int progress) {
        // Integer division works in lots, left to right. For example, maxCount 1200 at progress 33
        // gives 12 lots, then 12*33=396, then 396/100=3, so 300 shares. Progress 100 gives the
        // full 1200. For progress 0–100 the result is a multiple of 100 no larger than maxCount.
        buyCount = maxCount / 100 * progress / 100 * 100;
        return buyCount;
    }

    //根据最大可买数量（maxCount）决定选择框（买1 2 3 4）是否可点击
    public final void updateChoiceButtons() {
        // For the multiples of 100 that refreshBuyState produces: 100 enables only the 100% box,
        // 200 and 300 enable the 50% and 100% boxes, and 400 or more enables all four.
        if (maxCount == 100) {
            setButtonEnabled(choiceButtons[0], false);
            setButtonEnabled(choiceButtons[1], false);
            setButtonEnabled(choiceButtons[2], false);
            setButtonEnabled(choiceButtons[3], true);
        } else if (maxCount < 100) {
            setButtonEnabled(choiceButtons[0], false);
            setButtonEnabled(choiceButtons[1], false);
            setButtonEnabled(choiceButtons[3], false);
            setButtonEnabled(choiceButtons[2], false);
        } else if (maxCount * 0.25 >= 100) {
            setButtonEnabled(choiceButtons[0], true);
            setButtonEnabled(choiceButtons[1], true);
            setButtonEnabled(choiceButtons[2], true);
            setButtonEnabled(choiceButtons[3], true);
        } else if (maxCount * 0.25 < 100) {
            setButtonEnabled(choiceButtons[0], false);
            if (maxCount * 0.33 >= 100) {
                setButtonEnabled(choiceButtons[1], true);
                setButtonEnabled(choiceButtons[2], true);
                setButtonEnabled(choiceButtons[3], true);
            } else if (maxCount * 0.33 < 100) {
                setButtonEnabled(choiceButtons[1], false);
                if (maxCount * 0.5 >= 100) {
                    setButtonEnabled(choiceButtons[2], true);
                    setButtonEnabled(choiceButtons[3], true);
                } else if (maxCount * 0.5 < 100) {
                    setButtonEnabled(choiceButtons[2], false);
                    setButtonEnabled(choiceButtons[3], true);
                }
            }
        }
    }

    //根据可用资金和卖一价计算最大可买数量，并刷新滑动条与选择框状态
    public final void refreshBuyState() {
        // Example: availableMoney 10000 at price 8.50 gives 1176.47. The cast truncates this to
        // 1176, and lot rounding gives 1100.
        maxCount = ((int) (availableMoney / ticket.sellPrices[0])) / 100 * 100;
        //SeekBar是否可以做
        if (maxCount < 100) {   //不能买
            // All four flags change together so the slider neither reacts to touch nor appears
            // active.
            numberSeekBar.setClickable(false);
            numberSeekBar.setEnabled(false);
            numberSeekBar.setSelected(false);
            numberSeekBar.setFocusable(false);
        } else {
            numberSeekBar.setClickable(true);
            numberSeekBar.setEnabled(true);
            numberSeekBar.setSelected(true);
            numberSeekBar.setFocusable(true);
        }
        canUseMoneyView.setText(StringUtils.formatDecimal(availableMoney, 2));
        // Must follow the maxCount update, since the box states are derived from it.
        updateChoiceButtons();  //更改选择框的可点击情况
    }

    //转换至另一个界面
    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    public final void showSureLayout() {
        buyLayout.setVisibility(View.GONE);
        sureLayout.setVisibility(View.VISIBLE);

        // Filled from the price and buyCount at the moment of switching. Later broadcasts keep
        // these views current through priceHandler.
        surePriceView.setText("" + String.format("%.2f", ticket.sellPrices[0]));
        sureStockView.setText(ticket.stockName);
        sureNumberView.setText("" + buyCount);
        sureAllPriceView.setText("" + StringUtils.formatDecimal(ticket.sellPrices[0] * buyCount, 2));
    }

    public final void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("matchId", matchId);
        // Result code 512 carries matchId, which stays null unless an entry response has set it.
        finishWithResultIntent(500 + 12, data);
        overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
    }

    @SuppressLint("DefaultLocale")
    public final void initViews() {
        //购买与确认两个界面
        buyLayout = findViewById(R.id.simulation_buy_layout);
        sureLayout = findViewById(R.id.simulation_buy_sure_layout);

        //购买块
        nowPriceView = findViewById(R.id.stock_forecast_now_price);
        // Shows the quote's price before any broadcast arrives, so ticket must already be read in
        // onCreate.
        nowPriceView.setText(String.format("%.2f", ticket.sellPrices[0]));  //原始界面现价

        canUseMoneyView = findViewById(R.id.stock_simulation_buy_can_use_money);
        numberView = findViewById(R.id.stock_simulation_buy_number);

        //购买块中下侧滑动事件
        numberSeekBar = findViewById(R.id.stock_simulation_buy_number_seek_baar);
        numberSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Index 4 matches no box, so dragging the slider clears any preset highlight.
                highlightChoice(4);
                numberView.setText("" + calcBuyCount(progress));
                // calcBuyCount runs a second time here; it stores the same buyCount, which is then
                // multiplied by the current price.
                moneyView.setText(StringUtils.formatDecimal(calcBuyCount(progress) * ticket.sellPrices[0], 2));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        //购买块中的四个按钮
        choiceButtons[0] = findViewById(R.id.stock_simulation_buy_choose_1);
        choiceButtons[0].setOnClickListener(choiceClickListener);
        choiceButtons[0].setTag(0);

        choiceButtons[1] = findViewById(R.id.stock_simulation_buy_choose_2);
        choiceButtons[1].setOnClickListener(choiceClickListener);
        choiceButtons[1].setTag(1);

        choiceButtons[2] = findViewById(R.id.stock_simulation_buy_choose_3);
        choiceButtons[2].setOnClickListener(choiceClickListener);
        choiceButtons[2].setTag(2);

        choiceButtons[3] = findViewById(R.id.stock_simulation_buy_choose_4);
        choiceButtons[3].setOnClickListener(choiceClickListener);
        choiceButtons[3].setTag(3);

        moneyView = findViewById(R.id.stock_simulation_buy_money);

        //购买块中底部按钮
        findViewById(R.id.stock_simulation_buy_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero buyCount means either no lot was chosen or none is affordable. maxCount
                // tells the two cases apart for the message shown.
                if (buyCount != 0) {
                    // Default mode asks for confirmation first. Otherwise, unless the sell price is
                    // zero, the trade is sent at once with the current price and buyCount.
                    if (isDefault) {    //默认模式直接进入确认界面
                        showSureLayout();
                    } else if (ticket.sellPrices[0] == 0) {
                        showToast("该股已涨停，不能进行买入操作");
                    } else requestTradeConfirm();
                } else if (maxCount < 100) {
                    showToast("资金不足");
                } else showToast("买入数量不能为0");
            }
        });

        //以下内容指的是买入确认界面
        surePriceView = findViewById(R.id.stock_simulation_sure_price);
        sureStockView = findViewById(R.id.stock_simulation_sure_stock);
        sureNumberView = findViewById(R.id.stock_simulation_sure_number);
        sureAllPriceView = findViewById(R.id.stock_simulation_sure_price_all);
        findViewById(R.id.stock_simulation_sure_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the buy screen without changing buyCount, so the same quantity can be
                // confirmed again.
                buyLayout.setVisibility(View.VISIBLE);
                sureLayout.setVisibility(View.GONE);
            }
        });

        sureOkButton = findViewById(R.id.stock_simulation_sure_ok);
        sureOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The price is checked again because a broadcast may have set it to zero after the
                // confirm screen opened.
                if(ticket.sellPrices[0]==0){
                    showToast("该股已涨停，不能进行买入操作");
                }else{
                    submitBuy();
                    // Blocks a second submission. The button is re-enabled by onRequestError and
                    // by the 10000 response.
                    sureOkButton.setClickable(false);
                    sureOkButton.setEnabled(false);
                }
            }
        });

        // A tap on the outer layout, outside the content, closes the popup.
        findViewById(R.id.popup_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        // This empty listener takes clicks inside the content, so they don't reach the outer
        // layout and close the popup.
        findViewById(R.id.popup_content).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        if (isDefault) {
            // defaultScore is held as a string and parsed here. maxCount is computed immediately
            // from it.
            availableMoney = Float.valueOf(application.getUserInfo().defaultScore);
            refreshBuyState();
        } else {
            // Until the entry response arrives, maxCount stays 0, so the buy button reports
            // insufficient funds.
            requestQuote();
        }
    }

    public final void requestTradeConfirm() {
         // The double sell price is cast to float for the request, together with the current
         // buyCount.
         RemoteApi.getInstance().submitHoldAction(ticket.symbol, (float) ticket.sellPrices[0], buyCount, true, this);
    }

    public final void requestQuote() {
         RemoteApi.getInstance().getRaceEntry(false, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_transparent_stock_simulation_buy);
        application = (LazyApplication) getApplication();
        // Both extras must be read before initViews, which reads ticket and isDefault.
        ticket = (StockQuote) getIntent().getSerializableExtra("ticketEl");
        isDefault = getIntent().getBooleanExtra("isDefault", true);

        priceReceiver = new PriceReceiver();    //接受股票价格的广播

        IntentFilter filter = new IntentFilter();
        filter.addAction("task_stock_price_update");
        // On API 33 and later the receiver is registered as not exported, so it only gets
        // broadcasts sent within the app. Older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(priceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(priceReceiver, filter);
        }

        initViews();
        initStatusBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate.
        if (priceReceiver != null) {
            unregisterReceiver(priceReceiver);
        }
    }

    public final void setButtonEnabled(TextView button, boolean enable) {
        // Keeps all four interaction flags in step for a box.
        button.setClickable(enable);
        button.setEnabled(enable);
        button.setSelected(enable);
        button.setFocusable(enable);
    }

    public final void submitBuy() {
         // Submits the order with the current price and buyCount. The button handler has already
         // checked for a zero price.
         RemoteApi.getInstance().submitSimulatedAction((float) ticket.sellPrices[0], buyCount, ticket.symbol, true, this);
    }

    @Override
    public void onRequestError(int action, Request request) {
        super.onRequestError(action, request);
        // Restores the confirm button that was disabled on submit, so the order can be retried.
        sureOkButton.setClickable(true);
        sureOkButton.setEnabled(true);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onResponseSuccess(int action, Response response) {
        ResultResponse resultResponse;
        switch (action) {
            case 10000:    //模拟炒股
                resultResponse = ((ResultResponse) response);
                // The button is re-enabled whatever the result code, so a failed order can be
                // retried.
                sureOkButton.setClickable(true);
                sureOkButton.setEnabled(true);

                if (resultResponse.getCode() == 0) {
                    // The cost is deducted locally and rounded to a whole number. Example: "10000"
                    // minus 8.50*1100 = 650, stored as "650".
                    application.getUserInfo().defaultScore = String.format("%.0f", Float.valueOf(application.getUserInfo().defaultScore) - ticket.sellPrices[0] * buyCount);

                    showToast("买入成功");
                    finishWithResult();
                } else {
                    showToast("买入失败," + resultResponse.getMessage());
                }
                break;
            case 100200:
                EntryResponse entryResponse = (EntryResponse) response;
                if (entryResponse.getCode() == 0) {
                    // Kept for the result Intent built by finishWithResult.
                    matchId = entryResponse.entryId;
                    availableMoney = entryResponse.cash;
                    // Recomputes maxCount and the box states from the cash just received.
                    refreshBuyState();
                }
                break;
            case 100201:
                resultResponse = (ResultResponse) response;
                // Unlike case 10000, success here finishes without changing defaultScore.
                if (resultResponse.getCode() == 0) {
                    showToast("买入成功");
                    finishWithResult();
                } else {
                    showToast("买入失败," + resultResponse.getMessage());
                }
                break;
        }
    }
}
