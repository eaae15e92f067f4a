/*
 * Runs a popup where the user picks a forecast horizon and an expected rise for one stock quote,
 * confirms them and posts the forecast. onCreate reads the quote and sets isTrialUser before
 * initViews, so refreshRangeLabels picks the matching scale. Two seek bars drive setRangePercent
 * and setCycleDays. The release button runs validateAndShowConfirm, which swaps to a confirmation
 * panel. That panel's OK button calls postForecast and stays disabled until onResponseSuccess
 * handles action 6002 and closes the popup.
 */
package com.norvoto.app.ui.popup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.chart.data.StockQuote;
import app.config.MarketConfig;
import app.config.RemoteApi;
import app.database.StockDao;
import app.net.response.Response;
import app.net.response2.ResultResponse;
import app.ui.base.BaseActivity;

import com.dorsalin.game.engine.ui.client.R;

/**
 * 发布预测
 */

public class StockForecastReleaseActivity extends BaseActivity {
    public TextView cycleText;
    public TextView rangeText;
    public TextView hintOneText;
    public TextView hintTwoText;
    public TextView hintThreeText;
    public TextView sureStockText;
    public TextView sureCycleText;
    public TextView sureRangeText;
    public TextView sureOkButton;

    /**
     * The defaults equal the non-trial result for progress 0; refreshRangeLabels resets
     * rangePercent to suit isTrialUser.
     */
    public int cycleDays = 2;
    public int rangePercent = 5;
    public boolean isTrialUser = false;

    /**
     * Quote taken from the "ticketEl" extra; its close, prevClose, symbol and stockName feed the
     * labels, the limit check and the post.
     */
    public StockQuote ticket;

    public LinearLayout contentLayout;
    public LinearLayout sureLayout;

    /**
     * Maps progress to a whole percent in two linear pieces whose ends match the hint labels:
     * non-trial 0→5, 50→15 (5+50×0.2), 100→30; trial 0→1, 50→5 (1+50×0.08), 100→10. The cast
     * truncates, so non-trial 35 gives 10 from 10.5. Above 100 it returns and keeps the old value.
     */
    public final void setRangePercent(int value) {
        int newRange = 0;
        if (value == 0) {
            newRange = isTrialUser ? 1 : 5;
        }
        else if (value <= 50) {
            double base = isTrialUser ? 1 : 5;
            double factor = isTrialUser ? 0.08 : 0.2;

            newRange = (int)(base + value * factor);
        }
        else if (value > 50 && value <= 100) {
            double factor = isTrialUser ? 0.1 : 0.3;
            newRange = (int)(value * factor);
        }
        else {
            return;
        }

        rangePercent = newRange;
    }

    /**
     * Maps progress to days in three pieces pinned at 0→2, 34→10, 66→20 and 100→30. Between those
     * points the cast truncates, e.g. 33→9 (2+7.92), 35→10 (10.85), 65→20 (20.15), 99→29 (29.7).
     * Above 100 it returns and keeps the old value.
     */
    public final void setCycleDays(int value) {
        int newCycle = 0;
        if (value == 0) {
            newCycle = 2;
        }
        else if (value < 34) {
            newCycle = 2 + (int)(value * 0.24);
        }
        else if (value == 34){
            newCycle = 10;
        }
        else if (value > 34 && value < 66){
            newCycle = (int)(value * 0.31);
        }
        else if (value == 66){
            newCycle = 20;
        }
        else if (value > 66 && value < 100){
            newCycle = (int)(value * 0.3);
        }
        else if (value == 100){
            newCycle = 30;
        }
        else {
            return;
        }

        cycleDays = newCycle;
    }

    /**
     * Shows the scale's hint labels and resets rangePercent to that scale's minimum: 1 for trial
     * and 5 otherwise, the same as setRangePercent(0). It reads isTrialUser, so it must run after
     * onCreate sets that flag.
     */
    @SuppressLint("SetTextI18n")
    public final void refreshRangeLabels() {
        if (isTrialUser) {
            rangeText.setText("+1%");
            hintOneText.setText("1%");
            hintTwoText.setText("5%");
            hintThreeText.setText("10%");

            rangePercent = 1;
        }
        else {
            rangeText.setText("+5%");
            hintOneText.setText("5%");
            hintTwoText.setText("15%");
            hintThreeText.setText("30%");

            rangePercent = 5;
        }
    }

    /**
     * Needs setContentView to have run and ticket to be set, since it reads ticket.close; it ends
     * by applying the range labels.
     */
    @SuppressLint("DefaultLocale")
    public final void initViews() {
        contentLayout = findViewById(R.id.forecast_content_layout);
        sureLayout = findViewById(R.id.forecast_sure_layout);

        TextView nowPrice = findViewById(R.id.stock_forecast_now_price);
        nowPrice.setText(String.format("%.2f", ticket.close));

        rangeText = findViewById(R.id.stock_forecast_range_txt);
        rangeText.setTextColor(ContextCompat.getColor(this, MarketConfig.upColor));

        SeekBar rangeSeekBar = (SeekBar) findViewById(R.id.stock_forecast_coins_seek_bar);
        rangeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            @SuppressLint({"SetTextI18n", "DefaultLocale"})
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Field first, then label, so the label shows what postForecast would send.
                setRangePercent(progress);
                rangeText.setText("+" + rangePercent + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        cycleText = findViewById(R.id.stock_forecast_cycle_txt);

        SeekBar cycleSeekBar = (SeekBar) findViewById(R.id.stock_forecast_cycle_seek_bar);
        cycleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setCycleDays(progress);
                cycleText.setText(cycleDays + " ");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        hintOneText = findViewById(R.id.stock_forecast_hint_one);
        hintOneText.setTextColor(ContextCompat.getColor(this, MarketConfig.upColor));

        hintTwoText = findViewById(R.id.stock_forecast_hint_two);
        hintTwoText.setTextColor(ContextCompat.getColor(this, MarketConfig.upColor));

        hintThreeText = findViewById(R.id.stock_forecast_hint_three);
        hintThreeText.setTextColor(ContextCompat.getColor(this, MarketConfig.upColor));

        sureStockText = findViewById(R.id.stock_forecast_sure_stock);
        sureStockText.setTextColor(ContextCompat.getColor(this, MarketConfig.upColor));

        sureCycleText = findViewById(R.id.stock_forecast_sure_cycle);
        sureCycleText.setTextColor(ContextCompat.getColor(this, MarketConfig.upColor));

        sureRangeText = findViewById(R.id.stock_forecast_sure_range);
        sureRangeText.setTextColor(ContextCompat.getColor(this, MarketConfig.upColor));

        sureOkButton = findViewById(R.id.stock_forecast_sure_ok);
        sureOkButton.setOnClickListener(clickListener);

        findViewById(R.id.stock_forecast_sure_cancel).setOnClickListener(clickListener);

        findViewById(R.id.popup_layout).setOnClickListener(clickListener);
        // popup_content has the listener but no case in the switch, so taps inside the panel are
        // consumed there instead of reaching popup_layout, which closes the popup.
        findViewById(R.id.popup_content).setOnClickListener(clickListener);

        findViewById(R.id.stock_forecast_release).setOnClickListener(clickListener);

        refreshRangeLabels();
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.stock_forecast_sure_ok:
                    // Disabling right after posting stops a second tap from posting again;
                    // onResponseSuccess enables the button again.
                    postForecast();
                    sureOkButton.setClickable(false);
                    sureOkButton.setEnabled(false);
                    break;
                case R.id.stock_forecast_sure_cancel:
                    contentLayout.setVisibility(View.VISIBLE);
                    sureLayout.setVisibility(View.GONE);
                    break;
                case R.id.stock_forecast_release:
                    validateAndShowConfirm();
                    break;
                case R.id.popup_layout:
                    closeActivity();
                    break;
                default:
                    break;
            }
        }
    };

    public final void postForecast(){
        // Sends the symbol, the chosen rise, the current close, the cycle in days and a true flag,
        // passing this activity as the last argument.
        RemoteApi.getInstance().postForecast(ticket.symbol, rangePercent, ticket.close, cycleDays, true, this);
    }

    @SuppressLint("SetTextI18n")
    public final void validateAndShowConfirm(){
        if (cycleDays == 0) {
            Toast.makeText(this, "请选择预测周期", Toast.LENGTH_LONG).show();
            return;
        }

        if (rangePercent == 0) {
            Toast.makeText(this, "请选择预测涨幅", Toast.LENGTH_LONG).show();
            return;
        }

        // Percent change from the previous close: prevClose 10.00 and close 11.00 give 10, which
        // is above 9.95. An upward forecast is then refused because the stock is at its daily
        // limit.
        float dif = 100 * (ticket.close - ticket.prevClose) / ticket.prevClose;
        if (dif > 9.95) {
            Toast.makeText(this, "该股已涨停，不能预测上涨", Toast.LENGTH_LONG).show();
            return;
        }

        contentLayout.setVisibility(View.GONE);
        sureLayout.setVisibility(View.VISIBLE);

        sureStockText.setText(ticket.stockName);
        sureCycleText.setText(cycleDays + "个交易日");
        sureRangeText.setText(rangePercent + "%");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_transparent_stock_forecast);

        Intent intent = getIntent();
        ticket = (StockQuote) intent.getSerializableExtra("ticketEl");

        // Must come before initViews because refreshRangeLabels reads it; the lookup expects a
        // stored record for ticket.symbol.
        isTrialUser = StockDao.getInstance(this).findByCode(ticket.symbol).indexing.equals("0");

        initViews();
        initStatusBar();
    }

    @Override
    public void onResponseSuccess(int action, Response response) {
        switch (action) {
            case 6002:
            {
                ResultResponse resultResponse = (ResultResponse) response;

                sureOkButton.setClickable(true);
                sureOkButton.setEnabled(true);

                // Code 0 is success; any other code shows the server message. The popup closes
                // either way.
                showToast(resultResponse.getCode() == 0 ? "发布预测成功" : "发布预测失败：" + resultResponse.getMessage());

                this.finish();
                this.overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
            }
            break;
            default:
                break;
        }
    }

}
