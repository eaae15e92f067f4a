/*
 * Shows one full-length ranking of stock signals, picked by the integer "fromIndex" intent extra.
 * onCreate reads that extra and builds the screen. initViews wires the list and then calls
 * initByMode, which sets the title and column headers, creates the one adapter for that mode and
 * sends one request through RemoteApi with this activity as the receiver. onResponse then fills in
 * stock names and industries from the local StockDao and hands the rows to that adapter. Tapping a
 * row opens the realtime chart for that stock.
 */
package com.norvoto.app.ui.screen.more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.ui.adapter.NearSaleAdapter;
import app.ui.adapter.RecommendRankAdapter;
import app.ui.adapter.RecommendNearBuyAdapter;
import app.ui.adapter.RecommendRobotAdapter2;
import app.config.RemoteApi;
import app.database.StockDao;
import app.model.rank.StockInfo;
import app.model.rank.StockQuote;
import app.net.response.Response;
import app.net.response2.ProtoMessage9020;

import com.telvavan.app.lib.ui.view.RefreshListView;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.client.LazyNavigationActivity;
import com.norvoto.app.ui.screen.stock.RealtimePortraitActivity;
import com.dorsalin.game.engine.ui.client.R;

public class RecommendListActivity extends LazyNavigationActivity {
    /**
     * Set in onCreate. Its user info decides the last constructor flag of whichever adapter
     * initByMode builds.
     */
    public LazyApplication app;

    /**
     * Column header labels above the list; initByMode sets their text for each mode.
     */
    public TextView oneHint;
    public TextView twoHint;
    public TextView threeHint;
    public RefreshListView recommendList;

    /**
     * Mode chosen by the caller: 0 buy signals, 2 optimal profit, 3 stop loss, 4 one-year rank.
     * Without the extra it is -1, which matches no case, so no adapter is built and nothing is
     * requested.
     */
    public int fromIndex;

    /**
     * Only the adapter for the current mode is ever created; the other three stay null. The click
     * handler picks an adapter by fromIndex and onResponse picks one by request code, so both rely
     * on that pairing.
     */
    public RecommendRankAdapter yearRankAdapter;
    public RecommendRobotAdapter2 buySignalAdapter;
    public NearSaleAdapter stopLossAdapter;
    public RecommendNearBuyAdapter optimalProfitAdapter;

    @SuppressLint("SetTextI18n")
    public final void initByMode() {
        // Each case sets the headers, then attaches the adapter, and only then loads, so the
        // adapter is in place before any response is handled. The last adapter argument is true
        // only when the user's tags contain "AI".
        switch (fromIndex) {
            // 最近一年收益排名
            case 4:
                setTitleText("最近一年收益排行");
                oneHint.setText("股票");
                twoHint.setText("现价");
                threeHint.setText("年收益");

                yearRankAdapter = new RecommendRankAdapter(this, 1, app.getUserInfo().tags.contains("AI"));
                recommendList.setAdapter(yearRankAdapter);
                loadYearRankSignals();
                break;

            // 神经元最优收益排行
            case 2:
                setTitleText("神经元信号最优收益排行");
                oneHint.setText("股票");
                twoHint.setText("现价/买价");
                threeHint.setText("最近收益");

                optimalProfitAdapter = new RecommendNearBuyAdapter(this, 1, app.getUserInfo().tags.contains("AI"));
                recommendList.setAdapter(optimalProfitAdapter);
                loadOptimalProfitSignals();
                break;

            // 神经元止损排行
            case 3:
                setTitleText("神经元信号止损排行");
                oneHint.setText("股票");
                twoHint.setText("现价/卖价");
                threeHint.setText("止损");

                stopLossAdapter = new NearSaleAdapter(this, 0, app.getUserInfo().tags.contains("AI"));
                recommendList.setAdapter(stopLossAdapter);
                loadStopLossSignals();
                break;

            // 今日神经元买入信号
            case 0:
                setTitleText("今日神经元买入信号");
                oneHint.setText("股票");
                twoHint.setText("现价");
                threeHint.setText("神经元信号");

                buySignalAdapter = new RecommendRobotAdapter2(this, 2, app.getUserInfo().tags.contains("AI"));
                recommendList.setAdapter(buySignalAdapter);
                loadBuySignals();
                break;
        }
    }


    /**
     * All four loaders ask RemoteApi for 100 rows with an empty market string and pass this
     * activity to receive the result. Only loadOptimalProfitSignals passes true as the third
     * argument.
     */
    public final void loadBuySignals() {
        RemoteApi remoteApi = RemoteApi.getInstance();
        remoteApi.getSignalRankFlag3("", 100, false, this);
    }

    public final void loadStopLossSignals() {
        RemoteApi remoteApi = RemoteApi.getInstance();
        remoteApi.getSignalRankFlag0A("", 100, false, this);
    }

    @SuppressLint("SimpleDateFormat")
    public final void initViews() {
        // Views are looked up first because the click listener and initByMode both use them; the
        // setText calls in initByMode would fail on null headers otherwise.
        recommendList = (RefreshListView) findViewById(R.id.recommend_list);
        oneHint = (TextView) findViewById(R.id.recommend_list_one_hint);
        twoHint = (TextView) findViewById(R.id.recommend_list_two_hint);
        threeHint = (TextView) findViewById(R.id.recommend_list_three_hint);

        recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is ignored and every other position is shifted down by one, so list
                // position n is adapter item n-1. For example, tapping position 1 opens the first
                // ranked stock.
                if (position > 0) {
                    StockQuote stockQuote = null;
                    boolean isStopLossStock = false;
                    if (fromIndex == 0) {
                        stockQuote = (StockQuote) buySignalAdapter.getItem(position - 1);
                    } else if (fromIndex == 2) {
                        stockQuote = (StockQuote) optimalProfitAdapter.getItem(position - 1);
                    } else if (fromIndex == 3) {
                        stockQuote = (StockQuote) stopLossAdapter.getItem(position - 1);
                        isStopLossStock = true;
                    } else if (fromIndex == 4) {
                        stockQuote = (StockQuote) yearRankAdapter.getItem(position - 1);
                    }

                    // stockQuote stays null when fromIndex is none of the four modes, so a tap
                    // then does nothing.
                    if (stockQuote != null) {
                        // Only the symbol and name are copied into the chart package's StockQuote,
                        // which travels as the "stock" extra.
                        app.chart.data.StockQuote sq = new app.chart.data.StockQuote();
                        sq.symbol = stockQuote.symbol;
                        sq.stockName = stockQuote.stockName;

                        Intent intent = new Intent(RecommendListActivity.this, RealtimePortraitActivity.class);
                        intent.putExtra("stock", sq);
                        intent.putExtra("seeBS", true);
                        // Stop-loss rows always get seeName true. In the other modes only
                        // positions 1 to 3 do: position 3 gives true and position 4 gives false.
                        intent.putExtra("seeName", isStopLossStock ? true : (position < 4 ? true : false));
                        startActivity(intent);
                    }
                }
            }
        });
        // Runs last, so the headers and the list already exist when the adapter is attached and
        // the request goes out.
        initByMode();
    }

    public final void loadYearRankSignals() {
        RemoteApi remoteApi = RemoteApi.getInstance();
        remoteApi.getSignalRankFlag2("", 100, false, this);
    }

    public final void loadOptimalProfitSignals() {
        RemoteApi remoteApi = RemoteApi.getInstance();
        remoteApi.getSignalRankFlag1("", 100, true, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (LazyApplication) getApplication();
        fromIndex = getIntent().getIntExtra("fromIndex", -1);
        // The layout must be set before initTitleBar and initViews, which both look up views
        // inside it.
        setContentView(R.layout.screen_recommend_list);
        initTitleBar();
        setLeftText("返回");
        initViews();
    }

    @Override
    public void onResponse(int requestCode, Response response) {
        // Each request code feeds one adapter: 9021 optimalProfitAdapter, 9023 buySignalAdapter,
        // 9024 stopLossAdapter and 9025 yearRankAdapter. Only a response code of 0 is handled; any
        // other code leaves the list as it was.
        if (requestCode == 9021) {
            ProtoMessage9020 _response = (ProtoMessage9020) response;
            if (_response.getCode() == 0) {
                // A quote whose symbol is found in StockDao gets its name and industry replaced
                // from the local record. A symbol that is not found keeps whatever the server
                // sent.
                for (StockQuote quote : _response.items) {
                    StockInfo stockInfo = StockDao.getInstance(this).findByCode(quote.symbol);
                    if (stockInfo != null) {
                        quote.stockName = stockInfo.name;
                        quote.tag = stockInfo.industry;
                    }
                }
                optimalProfitAdapter.addItems(_response.items);
            }
        } else if (requestCode == 9023) {
            ProtoMessage9020 _response = (ProtoMessage9020) response;
            if (_response.getCode() == 0) {
                for (StockQuote quote : _response.items) {
                    StockInfo stockInfo = StockDao.getInstance(this).findByCode(quote.symbol);
                    if (stockInfo != null) {
                        quote.stockName = stockInfo.name;
                        quote.tag = stockInfo.industry;
                    }
                }
                buySignalAdapter.addItems(_response.items);
            }
        } else if (requestCode == 9024) {
            ProtoMessage9020 _response = (ProtoMessage9020) response;
            if (_response.getCode() == 0) {
                for (StockQuote quote : _response.items) {
                    StockInfo stockInfo = StockDao.getInstance(this).findByCode(quote.symbol);
                    if (stockInfo != null) {
                        quote.stockName = stockInfo.name;
                        quote.tag = stockInfo.industry;
                    }
                }
                stopLossAdapter.addItems(_response.items);
            }
        } else if (requestCode == 9025) {
            ProtoMessage9020 _response = (ProtoMessage9020) response;
            if (_response.getCode() == 0) {
                for (StockQuote quote : _response.items) {
                    StockInfo stockInfo = StockDao.getInstance(this).findByCode(quote.symbol);
                    if (stockInfo != null) {
                        quote.stockName = stockInfo.name;
                        quote.tag = stockInfo.industry;
                    }
                }
                yearRankAdapter.addItems(_response.items);
            }
        }
    }
}
