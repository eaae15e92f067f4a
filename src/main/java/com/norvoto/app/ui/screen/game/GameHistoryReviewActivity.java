/*
 * Replays a finished game's K-line history. onCreate reads the GameDetail passed as "gameInfo",
 * and initReview colours the profit rate, reverses the bars, runs them through TrendIndicators and
 * shows them in the KlineGameView in review mode. It then rebuilds buy and sell pairs from the bar
 * markers into tradeRecords and at once opens GameResultActivity with those pairs and the game's
 * profit figures. A result code of 512 from that screen closes this one; the exit button reopens
 * the result screen, or closes directly when the view holds no data.
 */
package com.norvoto.app.ui.screen.game;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.ui.base.BaseActivity;
import app.toolkit.StringUtils;
import app.config.MarketConfig;
import app.indicator.IndicatorConfig;
import app.indicator.TrendIndicators;
import app.chart.data.DailyBar;
import app.model.rank.GameDetail;
import app.trade.account.Lot;

import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.ui.popup.GameResultActivity;
import com.norvoto.app.ui.views.realtime.KlineGameView;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;
import java.util.Collections;

public class GameHistoryReviewActivity extends BaseActivity {

    // 变量定义
    public LazyApplication app;

    public GameDetail gameRecord;
    public ArrayList<Lot> tradeRecords = new ArrayList<>();
    /**
     * Holds the latest buy while the loop waits to pair it with the next sell.
     */
    public Lot OrderRecord = null;

    // 指标定义
    public IndicatorConfig klineHelper;

    /**
     * Maps a position stored in preferences to an indicator number: with the defaults "0" and "3"
     * the pair becomes {1, 2}.
     */
    public static final int[] INDEX_ORDER = new int[] { 1, 5, 6, 2, 4, 3, 7 };

    // 视图
    public KlineGameView klineView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (LazyApplication) getApplication();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        gameRecord = (GameDetail) getIntent().getSerializableExtra("gameInfo");
        setContentView(R.layout.screen_game_history_review);
        klineHelper = new IndicatorConfig(this);

        initReview();
        initStatusBar();
    }

    @SuppressLint("SetTextI18n")
    public final void initReview() {
        findViewById(R.id.btn_analyse_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no bars the view was given null data, so there is nothing to summarise and
                // the screen just closes.
                if (klineView.getDataSource() == null) {
                    closeActivity();
                    return;
                }
                startResultActivity(klineView);
            }
        });

        klineView = (KlineGameView) findViewById(R.id.kline_view);
        TextView risePercent = (TextView) findViewById(R.id.tv_rise);
        risePercent.setText(StringUtils.formatDecimal(gameRecord.unusedRate, 2) + "%");

        // A positive rate uses the up colour, a negative one the down colour, and exactly zero
        // white.
        if (gameRecord.unusedRate > 0) {
            risePercent.setTextColor(ContextCompat.getColor(this, MarketConfig.upColor));
        } else if (gameRecord.unusedRate < 0) {
            risePercent.setTextColor(ContextCompat.getColor(this, MarketConfig.downColor));
        } else {
            risePercent.setTextColor(ContextCompat.getColor(this, R.color.color_white));
        }
        if (gameRecord.holding.bars == null || gameRecord.holding.bars.size() <= 0) {
            showToast("暂无相关K线");
            klineView.setData(null, klineHelper);
        } else {
            String up = app.getPrefs().getValueOrDefault("Up_Index", "0");
            String down = app.getPrefs().getValueOrDefault("Down_Index", "3");
            // Each stored preference must parse to an integer from 0 to 6 to index INDEX_ORDER.
            IndicatorConfig.pairIndices = new int[] { INDEX_ORDER[Integer.parseInt(up)], INDEX_ORDER[Integer.parseInt(down)]};
            //把K线数据翻转，用户历史游戏k线反向
            Collections.reverse(gameRecord.holding.bars);
            // Runs after the reversal so the indicator values line up with the bar order handed to
            // the view.
            TrendIndicators.getInstance().calculate(gameRecord.holding, klineHelper);
            klineView.setData(gameRecord.holding, klineHelper);
            klineView.setOffset(0);
            klineView.setDrawIndex(true);
            klineView.setReview(true);

            // 1 为买入点，-1 为卖出点
            for (DailyBar bar : gameRecord.holding.bars) {
                // Each 1 starts a new Lot at that bar's close, and each -1 sets the current Lot's
                // exit and stores it; markers 1, -1, 1, -1 yield two lots, while a final buy with
                // no sell is never added.
                if (bar.index == 1) {
                    OrderRecord = new Lot();
                    OrderRecord.entryPrice = bar.close;
                } else if (bar.index == -1) {
                    OrderRecord.exitPrice = bar.close;
                    tradeRecords.add(OrderRecord);
                }
            }

            // The result screen opens right after loading; the exit button lets the user bring it
            // back later.
            startResultActivity(klineView);
        }
    }

    public final void startResultActivity(KlineGameView view) {
        // Reads fixed bar positions 150 and 299 for the date range, so the data source must hold
        // at least 300 bars.
        String beginData = view.getDataSource().bars.get(150).date;
        String endData = view.getDataSource().bars.get(299).date;
        Intent intent = new Intent(GameHistoryReviewActivity.this, GameResultActivity.class);

        intent.putExtra("gameId", gameRecord.gameId);
        intent.putExtra("stockCode", view.getDataSource().code);
        intent.putExtra("date", beginData + " 至 " + endData);
        intent.putExtra("profit", gameRecord.unusedCost);
        intent.putExtra("profitRate", gameRecord.unusedRate);
        // The rebuilt trade pairs travel as the "record" extra, with isShow set to false.
        intent.putExtra("record", tradeRecords);
        intent.putExtra("isShow", false);
        startActivityForResult(intent, 256);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == 256) {
            // Only result 512 closes this screen; any other result leaves the chart open for
            // review.
            if (resultCode == 512) {
                closeActivity();
            }
        }
    }
}
