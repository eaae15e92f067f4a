/*
 * Shows a popup for selling shares of one simulated stock and submits the sale. onCreate reads the
 * quote and either a Holding or a Position from the intent, registers a receiver for live bid
 * updates, then builds the views. refreshHoldInfo works out the sellable count, which decides the
 * quick-ratio buttons and bounds the seek bar that sets sellCount. The sell button either switches
 * to an in-place confirm layout (Holding) or submits at once (Position), and the response handler
 * reports the outcome and finishes with result code 512. Bid updates are written into
 * ticket.buyPrices[0], which every shown price, total, gain and order price reads.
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
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import app.chart.data.StockQuote;
import app.config.MarketConfig;
import app.config.RemoteApi;
import app.model.rank.Holding;
import app.model.rank.Position;
import app.net.request.Request;
import app.net.response.Response;
import app.net.response2.ResultResponse;
import app.toolkit.DateUtils;
import app.toolkit.StringUtils;
import app.ui.base.BaseActivity;

import com.norvoto.app.client.LazyApplication;
import com.dorsalin.game.engine.ui.client.R;

import java.util.Objects;
import android.support.v4.content.ContextCompat;

public class StockSimulationSellActivity extends BaseActivity {
    public LazyApplication app;

    public LinearLayout sellLayout;
    public LinearLayout sureLayout;

    public TextView buyPriceView;
    public TextView sellRangeView;
    public TextView nowPriceView;
    public TextView canSellView;
    public TextView sellNumberView;
    public SeekBar seekBar;
    /**
     * Quick-ratio buttons, indexed 0 to 3 for 25, 33, 50 and 100 percent; each button's tag holds
     * its index.
     */
    public TextView[] choiceButtons = new TextView[4];


    /**
     * Quote for the stock being sold; buyPrices[0] is the current bid, and the price receiver
     * overwrites it in place.
     */
    public StockQuote ticket;
    /**
     * Only one of holding and position is set, chosen by isDefaultHold in onCreate; the other
     * stays null.
     */
    public Holding holding;
    public Position position;

    /**
     * Shares that may be sold now, recomputed by refreshHoldInfo; 0 until it first runs.
     */
    public int canSellCount = 0;

    /**
     * Order quantity; written only by computeSellCountForRatio and read by the sell button, the
     * confirm layout, both order calls and the score update.
     */
    public int sellCount = 0;

    /**
     * True when the intent carried a Holding (confirm layout, then submitSimulatedAction); false
     * for a Position (direct submitHoldAction).
     */
    public boolean isDefaultHold = true;

    public StockPriceReceiver priceReceiver;



    /** start sure*/
    public TextView surePriceView;
    public TextView sureStockView;
    public TextView sureNumberView;
    public TextView sureTotalView;
    public TextView sureOkButton;


    /**
     * Moves the seek bar to the button's percentage; an index outside 0..3 leaves it unchanged.
     * When the progress actually changes, the seek bar listener recomputes sellCount.
     */
    public final void setQuickRatio(int index){
        switch (index) {
            case 0:
                seekBar.setProgress(25);
                break;
            case 1:
                seekBar.setProgress(33);
                break;
            case 2:
                seekBar.setProgress(50);
                break;
            case 3:
                seekBar.setProgress(100);
                break;
        }
    }

    /**
     * Marks the button at index as pressed and resets the rest; an index outside 0..3, such as the
     * 4 passed from the seek bar listener, resets all four.
     */
    public final void highlightChoiceButton(int index) {
        for (int i = 0; i < 4; i++) {
            if (i == index) {
                choiceButtons[i].setTextColor(Color.WHITE);
                choiceButtons[i].setBackgroundResource(R.drawable
                        .shape_bg_simulation_choose_pressed);
            }
            else {
                choiceButtons[i].setTextColor(0xffb2aafa);
                choiceButtons[i].setBackgroundResource(R.drawable
                        .shape_bg_simulation_choose_normal);
            }
        }
    }

    public OnClickListener choiceClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (int) v.getTag();
            // Order matters: setting the progress fires onProgressChanged, which clears every
            // highlight, so the highlight is applied afterwards.
            setQuickRatio(index);
            highlightChoiceButton(index);
        }
    };


    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    public final void initViews() {

        sellLayout = (LinearLayout) findViewById(R.id.simulation_sell_layout);
        sureLayout = (LinearLayout) findViewById(R.id.simulation_sell_sure_layout);

        nowPriceView = (TextView) findViewById(R.id.stock_forecast_now_price);
        // Needs ticket already read from the intent in onCreate.
        nowPriceView.setText(String.format("%.2f",ticket.buyPrices[0]));

        canSellView = (TextView) findViewById(R.id.stock_simulation_can_sell_number);
        sellNumberView = (TextView) findViewById(R.id.stock_simulation_sell_number);

        // set up seek bar

        seekBar = (SeekBar) findViewById(R.id.stock_simulation_number_seek_bar);
        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(SeekBar seekBar, int ratio, boolean fromUser) {
                // Any progress change, by drag or by a quick button, clears the button highlight.
                highlightChoiceButton(4);
                System.out.println("##########"+computeSellCountForRatio(ratio));
                // Computing the count also stores it in sellCount, so the label and the quantity
                // later submitted stay in step.
                sellNumberView.setText(""+computeSellCountForRatio(ratio));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        choiceButtons[0] = (TextView) findViewById(R.id.stock_simulation_choose_1);
        choiceButtons[0].setOnClickListener(choiceClickListener);
        choiceButtons[0].setTag(0);

        choiceButtons[1] = (TextView) findViewById(R.id.stock_simulation_choose_2);
        choiceButtons[1].setOnClickListener(choiceClickListener);
        choiceButtons[1].setTag(1);

        choiceButtons[2] = (TextView) findViewById(R.id.stock_simulation_choose_3);
        choiceButtons[2].setOnClickListener(choiceClickListener);
        choiceButtons[2].setTag(2);

        choiceButtons[3] = (TextView) findViewById(R.id.stock_simulation_choose_4);
        choiceButtons[3].setOnClickListener(choiceClickListener);
        choiceButtons[3].setTag(3);


        buyPriceView = (TextView) findViewById(R.id.stock_simulation_buy_price);
        sellRangeView = (TextView) findViewById(R.id.stock_simulation_sell_range);

        findViewById(R.id.stock_simulation_sell_action).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A zero quantity, e.g. 50% of 150 shares, which floors to 0 whole lots, is
                // refused with a toast.
                if(sellCount!=0){
                    if(isDefaultHold){
                        showSureLayout();
                    }else{
                        openSellConfirm();
                    }

                }else{
                    showToast("卖出数量不能为0");
                }

            }
        });

        // Tapping the outer transparent area closes the popup; the empty listener on popup_content
        // takes taps inside the content so they do not reach it.
        findViewById(R.id.popup_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                closeActivity();
            }
        });

        findViewById(R.id.popup_content).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });

        /** start sure*/
        surePriceView = (TextView) findViewById(R.id.stock_simulation_sure_price);
        sureStockView = (TextView) findViewById(R.id.stock_simulation_sure_stock);
        sureNumberView = (TextView) findViewById(R.id.stock_simulation_sure_number);
        sureTotalView = (TextView)findViewById(R.id.stock_simulation_sure_price_all);
        findViewById(R.id.stock_simulation_sure_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sellLayout.setVisibility(View.VISIBLE);
                // Cancelling only swaps back to the sell layout; sellCount and the slider keep
                // their values.
                sureLayout.setVisibility(View.GONE);
            }
        });

        sureOkButton = (TextView) findViewById(R.id.stock_simulation_sure_ok);
        sureOkButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A zero bid refuses the order with a toast and leaves the button enabled.
                if(ticket.buyPrices[0]==0){
                    showToast("该股已跌停，不能进行卖出操作");
                    return;
                }
                sendSellOrder();
                // Disabled to block duplicate submissions; request type 10000 in onResponseSuccess
                // and onRequestError re-enable it.
                sureOkButton.setClickable(false);
                sureOkButton.setEnabled(false);
            }
        });

        // Runs last because it writes to the views and buttons found above.
        refreshHoldInfo();
    }

    /**
     * Toggles clickable, enabled, selected and focusable together, so a disabled button takes no
     * clicks.
     */
    public final void setChoiceEnabled(TextView textView, boolean isEnable){
        textView.setClickable(isEnable);
        textView.setEnabled(isEnable);
        textView.setSelected(isEnable);
        textView.setFocusable(isEnable);
    }

    /**
     * Enables a quick-ratio button only when its share of canSellCount yields at least one
     * 100-share lot; the 100% button needs at least 100 shares. Under 100 shares all four are off,
     * so only the seek bar can pick a quantity.
     */
    public final void refreshRatioButtons() {
        if (canSellCount == 100) {
            setChoiceEnabled(choiceButtons[0], false);
            setChoiceEnabled(choiceButtons[1], false);
            setChoiceEnabled(choiceButtons[2], false);
            setChoiceEnabled(choiceButtons[3], true);
        }
        else if (canSellCount < 100) {
            setChoiceEnabled(choiceButtons[0], false);
            setChoiceEnabled(choiceButtons[1], false);
            setChoiceEnabled(choiceButtons[3], false);
            setChoiceEnabled(choiceButtons[2], false);
        }
        else {
            if (canSellCount * 0.25 >= 100) {
                setChoiceEnabled(choiceButtons[0], true);
                setChoiceEnabled(choiceButtons[1], true);
                setChoiceEnabled(choiceButtons[2], true);
                setChoiceEnabled(choiceButtons[3], true);
            }
            else if (canSellCount * 0.25 < 100) {
                // Example: canSellCount 250 gives 62.5 for 25% (off), (2 * 33) / 100 = 0 lots for
                // 33% (off) and 125 for 50% (on), so only buttons 2 and 3 stay enabled.
                setChoiceEnabled(choiceButtons[0], false);
                // Uses the same whole-lot integer arithmetic as computeSellCountForRatio, so it
                // matches the count the 33% button would produce.
                if ((canSellCount / 100) * 33 / 100 >= 1) {
                    setChoiceEnabled(choiceButtons[1], true);
                    setChoiceEnabled(choiceButtons[2], true);
                    setChoiceEnabled(choiceButtons[3], true);
                }
                else if ((canSellCount / 100) * 33 / 100 < 1) {
                    setChoiceEnabled(choiceButtons[1], false);
                    if (canSellCount * 0.5 >= 100) {
                        setChoiceEnabled(choiceButtons[2], true);
                        setChoiceEnabled(choiceButtons[3], true);
                    }
                    else if (canSellCount * 0.5 < 100) {
                        setChoiceEnabled(choiceButtons[2], false);
                        setChoiceEnabled(choiceButtons[3], true);
                    }
                }
            }
        }
    }


    /**
     * 计算
     *
     * @param ratio
     */
    public final int computeSellCountForRatio(int ratio) {
        // Floors to whole 100-share lots, scales back to shares and stores the result in
        // sellCount. Example: canSellCount 1250 and ratio 33 give 12 lots, 12 * 33 / 100 = 3, so
        // 300 shares; ratio 100 returns all 1250, odd lot included.
        sellCount = ((canSellCount / 100) * ratio / 100) * 100;
        if (ratio == 100) {
            sellCount = canSellCount;
        }
        return sellCount;
    }

    /**
     * Works out canSellCount from the holding or position, shows the cost price and the bid's
     * percentage gain over it, colours that gain and refreshes the ratio buttons; it reruns on
     * each bid update through priceHandler.
     */
    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    public final void refreshHoldInfo(){
        float range = 0;
        if(isDefaultHold){
            // When the lock date falls on today (compared as formatted dates), shares locked today
            // are subtracted; on any other day the whole holding is sellable.
            if(DateUtils.formatDate(Long.valueOf(holding.lockDate)).equals(DateUtils.formatDate(System.currentTimeMillis()))){
                canSellCount = holding.shares - holding.locks;
                canSellView.setText(""+canSellCount+"");
            }else{
                canSellCount = holding.shares;
                canSellView.setText(""+canSellCount+"");
            }
            buyPriceView.setText(String.format("%.2f",holding.price));
            // Gain as a percentage of cost: bid 11.00 over cost 10.00 gives (11 - 10) * 100 / 10 =
            // 10.00%.
            range = ((float)ticket.buyPrices[0] - holding.price)*100/holding.price;
            sellRangeView.setText(""+String.format("%.2f",range)+"%");

        }else{
            if(DateUtils.formatDate(position.buyLockDate).equals(DateUtils.formatDate(System.currentTimeMillis()))){
                canSellCount = position.quality - position.buyLockQuality;
                canSellView.setText(""+canSellCount+"");
            }else{
                canSellCount = position.quality;
                canSellView.setText(""+canSellCount+"");
            }
            buyPriceView.setText(String.format("%.2f",position.price));
            range = ((float)ticket.buyPrices[0] - position.price)*100/position.price;
            sellRangeView.setText(""+String.format("%.2f",range)+"%");
        }

        // Positive gain uses the market up colour, negative the down colour, zero the main font
        // colour.
        if(range>0){
            sellRangeView.setTextColor(ContextCompat.getColor(this, MarketConfig.upColor));
        }else if(range<0){
            sellRangeView.setTextColor(ContextCompat.getColor(this, MarketConfig.downColor));
        }else{
            sellRangeView.setTextColor(ContextCompat.getColor(this, R.color.color_font_main));
        }

        // The ratio buttons depend on the canSellCount just computed, so this must come after it.
        refreshRatioButtons();

    }

    /**
     * show sure layout with order info
     */
    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    public final void showSureLayout() {
        // Fills the confirm layout with the bid, stock name, sellCount and total bid * sellCount
        // to two decimals; priceHandler keeps price and total current while it shows.
        sellLayout.setVisibility(View.GONE);
        sureLayout.setVisibility(View.VISIBLE);
        surePriceView.setText(""+String.format("%.2f",ticket.buyPrices[0]));
        sureStockView.setText(ticket.stockName);
        sureNumberView.setText(""+sellCount+"");
        sureTotalView.setText(""+StringUtils.formatDecimal(ticket.buyPrices[0]*sellCount,2));
    }


    /**
     * 返回结果并关闭
     */
    public final void finishWithResult() {
        // Closes with result code 512 and an empty intent, then plays the slide-out animation.
        Intent intent = new Intent();
        int resultCode;
        resultCode = 512;
        finishWithResultIntent(resultCode, intent);
        this.overridePendingTransition(R.anim.bottom_silent,
                R.anim.bottom_out);
    }

    public final void openSellConfirm(){
        // Sends the quantity negated, the sign StockSimulationSureActivity also uses for sells;
        // the bid is narrowed to float.
        RemoteApi.getInstance().submitHoldAction(ticket.symbol, (float) ticket.buyPrices[0],-sellCount,true,this);
    }

    /**
     * send sell action order
     */
    public final void sendSellOrder() {
        // Places the simulated sell at the current bid with a negative quantity; the reply arrives
        // in onResponseSuccess or onRequestError.
        RemoteApi.getInstance().submitSimulatedAction((float) ticket.buyPrices[0],-sellCount,ticket.symbol,true,this);
    }

    /**
     * 股票价格广播接收器
     */
    public class StockPriceReceiver extends BroadcastReceiver {
        /**
         * When stockCode matches this quote, stores buyPrice (0 if absent) as the new bid and
         * posts message 0 so priceHandler refreshes the views.
         */
        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (Objects.equals(intent.getAction(), "task_stock_price_update")) {
                double price =  intent.getDoubleExtra("buyPrice",0);

                String code = intent.getStringExtra("stockCode");

                if(code.equals(ticket.symbol)){

                    System.out.println("############接收买1价："+price);
                    ticket.buyPrices[0] = price;

                    priceHandler.sendEmptyMessage(0);
                }
            }
        }
    }


    /**
     * Message 0 refreshes the bid on both layouts, recomputes the confirm total with the current
     * sellCount, then reruns refreshHoldInfo so sellable count, gain and buttons follow the new
     * bid; other codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    public Handler priceHandler = new Handler() {
        @SuppressLint({"DefaultLocale", "SetTextI18n" })
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    System.out.println("#########"+ticket.buyPrices[0]);
                    nowPriceView.setText(""+String.format("%.2f",ticket.buyPrices[0]));
                    surePriceView.setText(""+String.format("%.2f",ticket.buyPrices[0]));
                    sureTotalView.setText(""+StringUtils.formatDecimal(ticket.buyPrices[0]*sellCount,2));

                    refreshHoldInfo();

                    break;
            }
        }
    };



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_transparent_stock_simulation_sell);

        app =  (LazyApplication) getApplication();

        // 获取用户选择的股票信息
        ticket = (StockQuote) getIntent().getSerializableExtra("ticketEl");
        // 获取用户持仓
        isDefaultHold = getIntent().getBooleanExtra("isDefault",true);
        if(isDefaultHold){
            holding = (Holding) getIntent().getSerializableExtra("holdEl");
        }else{
            position = (Position) getIntent().getSerializableExtra("holdEl");
        }


        // 注册广播，监听当前股票的实时价格动态
        priceReceiver = new StockPriceReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("task_stock_price_update");
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps
        // are not delivered; older versions take no flag.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(priceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(priceReceiver, filter);
        }

        // Must follow the extras above, since it shows the bid and calls refreshHoldInfo, which
        // reads holding or position.
        initViews();

        initStatusBar();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters the receiver registered in onCreate.
        if(priceReceiver!=null)unregisterReceiver(priceReceiver);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onResponseSuccess(int requestType, Response response) {
        switch (requestType){
            // Request 10000 re-enables the confirm button first, so a failed sale can be retried.
            case 10000:
                sureOkButton.setClickable(true);
                sureOkButton.setEnabled(true);

                ResultResponse result2 = (ResultResponse) response;
                if(result2.getCode()==0){
                    // On success the sale's value is added to defaultScore, kept as a string with
                    // no decimals: "5000" plus 10.50 * 200 gives "7100".
                    app.getUserInfo().defaultScore = String.format("%.0f",Float.valueOf(app.getUserInfo().defaultScore).floatValue()+ticket.buyPrices[0]* sellCount);
                    showToast("卖出成功");
                    finishWithResult();
                }else{
                    showToast("卖出失败,"+result2.getMessage());
                }
                break;
            // Request 100201 reports the outcome the same way but leaves defaultScore unchanged.
            case 100201:

                ResultResponse result1 = (ResultResponse) response;
                if(result1.getCode()==0){
                    showToast("卖出成功");
                    finishWithResult();
                }else{
                    showToast("卖出失败,"+result1.getMessage());
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onRequestError(int requestType, Request request) {
        super.onRequestError(requestType, request);

        // Re-enables the confirm button after a failed request so the order can be sent again.
        sureOkButton.setClickable(true);
        sureOkButton.setEnabled(true);
    }
}
